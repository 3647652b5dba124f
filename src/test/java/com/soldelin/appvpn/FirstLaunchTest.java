/*
 * Checks how MainActivity gets its server list on first and later starts from the backend the test
 * setup points it at. It also covers an HTTP error and a start with no network, and the last test
 * exercises RealmHelper's server storage directly. settle waits for the asynchronous scan to reach
 * a stated condition before anything is asserted.
 */
package com.soldelin.appvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;

import com.soldelin.appvpn.Realm.RealmHelper;
import com.soldelin.appvpn.vpn.model.VPNServerClient;
import com.soldelin.zenvpn.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;

public class FirstLaunchTest extends AppTestBase {

    @Test
    public void firstRunScansStoresTheListPicksTheFirstFreeServerAndConnects() {
        MainActivity main = startMain(null);
        // On a first run the scan picks server 1, the first free one, and stores its country, with
        // 4 free and 3 paid servers saved.
        assertTrue(settle(main, () -> prefs().getInt("DEFAULT_SERVER_ID", -1) == 1));
        assertEquals("US", prefs().getString("DEFAULT_SERVER_COUNTRY_CODE", ""));
        assertEquals(4, RealmHelper.getFreeServers().size());
        assertEquals(3, RealmHelper.getPaidServers().size());
        assertEquals(R.drawable.flag_us, drawableRes(main.chooseServerImageView));
        // The traffic label is read after another 3000 ms idle and must show the starting 800MB.
        idleFor(3000);
        assertEquals("800MB", text(main.trafficRestTextView));
    }

    @Test
    public void laterStartRefreshesTheStoredListWithoutPicking() {
        launchedBefore();
        MainActivity main = startMain(null);
        // After a recorded launch the list is still refreshed, but DEFAULT_SERVER_ID stays unset
        // at -1 and the button stays on Connect.
        assertTrue(settle(main, () -> RealmHelper.getPaidServers().size() == 3));
        assertEquals(-1, prefs().getInt("DEFAULT_SERVER_ID", -1));
        assertEquals("Connect", text(main.connectAction));
    }

    @Test
    public void anHttpErrorEndsTheFirstScanAndATapConnects() {
        // Under this path no endpoint is served, so the list request gets an HTTP error and the
        // first scan ends in the Connect state.
        System.setProperty("backend.url", VPNServerClient.getBaseUrl() + "missing/");
        MainActivity main = startMain(null);
        assertTrue(settle(main, () -> text(main.connectAction).equals("Connect")));
        // A tap after the failed scan still starts connecting.
        click(main.connectMainLayout);
        assertEquals("Connecting", text(main.connectAction));
    }

    @Test
    public void offlineFirstRunShowsNetworkSettingsAndATapScansAgain() {
        ShadowConnectivityManager connectivity =
                shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // Removing the active network before start makes the first run show Retry and the network
        // panel; the original info is kept so it can be restored.
        connectivity.setActiveNetworkInfo(null);
        MainActivity main = startMain(null);
        assertEquals("Retry", text(main.connectAction));
        assertEquals(View.VISIBLE, main.networkConnectionLayout.getVisibility());
        click(main.openWiFiButton);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        click(main.openMobileButton);
        assertEquals(Settings.ACTION_NETWORK_OPERATOR_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // With the network back, a tap hides the panel and scans again until server 1 is picked.
        connectivity.setActiveNetworkInfo(network);
        click(main.connectMainLayout);
        assertEquals(View.GONE, main.networkConnectionLayout.getVisibility());
        assertTrue(settle(main, () -> prefs().getInt("DEFAULT_SERVER_ID", -1) == 1));
    }

    @Test
    public void realmHelperKeepsFreeAndPaidServersApartAndClearsThem() {
        // The last argument chooses the list: false files server 7 with the free servers, true
        // files server 8 with the paid ones.
        RealmHelper.createServer(7, "US", "United States", "Boston", 10, false);
        RealmHelper.createServer(8, "JP", "Japan", "Osaka", 20, true);
        assertEquals(1, RealmHelper.getFreeServers().size());
        assertEquals(7, RealmHelper.getFreeServers().get(0).getId());
        assertEquals(1, RealmHelper.getPaidServers().size());
        assertEquals(8, RealmHelper.getPaidServers().get(0).getId());
        // clearServers empties both lists, not just one.
        RealmHelper.clearServers();
        assertTrue(RealmHelper.getFreeServers().isEmpty());
        assertTrue(RealmHelper.getPaidServers().isEmpty());
    }
}
