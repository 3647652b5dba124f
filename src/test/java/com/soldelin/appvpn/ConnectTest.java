/*
 * End-to-end tests of the connect flow of MainActivity: a connect on a fresh install, an error
 * reply, no network, a refused VPN permission, disconnecting, and an empty data balance. Each test
 * first sets preferences or system properties, then starts the activity through startMain. It then
 * clicks views and waits with settle until a dialog or a started activity appears. Results are
 * checked through the connectAction label, the latest dialog, the activities the shadow records as
 * started, and values stored in Prefs.
 */
package com.soldelin.appvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.soldelin.appvpn.host.Host;
import com.soldelin.appvpn.vpn.VPNActivity;
import com.soldelin.zenvpn.R;

import java.io.File;
import java.nio.file.Files;

import de.blinkt.openvpn.core.CustomerConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ConnectTest extends AppTestBase {

    /**
     * No click is needed here: without launchedBefore the app auto-connects, and the wait ends
     * once it starts another activity.
     */
    private MainActivity connected() {
        MainActivity main = startMain(null);
        assertTrue(settle(main, () -> shadowOf(main).peekNextStartedActivity() != null));
        return main;
    }

    @Test
    public void connectsEndToEndAndOpensTheConnectedScreen() throws Exception {
        MainActivity main = connected();
        // getNextStartedActivity takes the intent that connected() only peeked at.
        assertEquals(ConnectedActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Connected", text(main.connectAction));
        assertEquals(View.VISIBLE, main.trafficRestTextView.getVisibility());
        String config = new String(Files.readAllBytes(new File(main.getFilesDir(), CustomerConfig.Config_File_Name).toPath()));
        // The remote line is matched with its CRLF line ends.
        assertTrue(config.contains("\r\nremote us1.service.example 1194\r\n"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        main.onBackPressed();
        assertEquals(main.getString(R.string.leave_app_message),
                text(ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_exit)));
    }

    @Test
    public void anErrorReplyOnlyEndsInTheChangeServerDialogWhichOpensThePicker() {
        launchedBefore();
        // With launchedBefore there is no auto-connect, so the click starts a connection to server
        // id 999.
        prefs().putInt("DEFAULT_SERVER_ID", 999);
        MainActivity main = startMain(null);
        click(main.connectMainLayout);
        settleFor(main, 1500);  // the reply comes and is only logged
        // No activity was started for a result, so the reply alone opened no picker.
        assertNull(shadowOf(main).peekNextStartedActivityForResult());

        // Only after the clock moves 21000 ms does the change-server dialog appear, with the label
        // back at Connect.
        idleFor(21000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Report & Change Server", text(dialog.findViewById(R.id.connection_status)));
        assertEquals("Connect", text(main.connectAction));
        // Clicking the dialog's main layout starts VPNActivity for a result.
        dialog.findViewById(R.id.main_layout).performClick();
        assertEquals(VPNActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    private static MaterialDialog noInternet(MainActivity main, Dialog previous) {
        // The dialog must differ from previous, so a second call finds the dialog shown after a
        // retry rather than the first one.
        assertTrue(settle(main, () -> ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString().equals("No internet")));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void noNetworkOffersARetryOrExit() {
        launchedBefore();
        prefs().putInt("DEFAULT_SERVER_ID", 1);
        // Port 1 on localhost, so requests reach no backend and the No internet dialog is
        // expected.
        System.setProperty("backend.url", "http://127.0.0.1:1/api/v2/");
        MainActivity main = startMain(null);
        click(main.connectMainLayout);
        MaterialDialog noInternet = noInternet(main, null);
        // Positive retries: the dialog goes away and the label returns to Connecting.
        noInternet.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(ShadowDialog.getLatestDialog() != noInternet);
        assertEquals("Connecting", text(main.connectAction));
        // The retry fails again; negative on the new dialog finishes the activity.
        noInternet(main, noInternet).getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aRefusedVpnPermissionOffersARetry() {
        MainActivity main = startMain(null);
        // RESULT_CANCELED here, where settle passes RESULT_OK, refuses the VPN permission; the
        // wait ends when a dialog with main_layout shows.
        Host.settle(main, Activity.RESULT_CANCELED, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.main_layout) != null, 10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Connect", text(main.connectAction));
        // Clicking the dialog retries: it closes and the label goes back to Connecting.
        dialog.findViewById(R.id.main_layout).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Connecting", text(main.connectAction));
    }

    private void disconnect(MainActivity main) {
        assertEquals("Connected", text(main.connectAction));
        click(main.connectMainLayout);
        // The disconnect dialog shows the session's used traffic, and its positive button stops
        // the tunnel.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("1MB", ((TextView) dialog.findViewById(R.id.used_data_traffic)).getText().toString());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Connect", text(main.connectAction));
        // getManagement returns null once the service is no longer running, which shows stopVPN
        // ran.
        assertNull(Host.vpnService.get().getManagement());
    }

    @Test
    public void disconnectStopsTheTunnelAndChargesTheSessionToAFreeUser() {
        MainActivity main = connected();
        disconnect(main);
        // The starting balance of 800 less the 1MB shown in the dialog gives 799.
        assertEquals(799f, prefs().getFloat("TRAFFIC_BALANCE", 0), 0f);
    }

    @Test
    public void disconnectChargesNothingToAVipUser() {
        // An expiration a day ahead makes the user VIP for this test.
        prefs().putLong("VIP_EXPIRATION_DATE", System.currentTimeMillis() + DAY);
        MainActivity main = connected();
        assertEquals(101, prefs().getInt("DEFAULT_SERVER_ID", -1));
        disconnect(main);
        // Nothing is charged, so the balance stays at its starting 800.
        assertEquals(800f, prefs().getFloat("TRAFFIC_BALANCE", 0), 0f);
    }

    @Test
    public void connectingWithNoDataLeftGrantsFiftyMegabytes() {
        launchedBefore();
        prefs().putInt("DEFAULT_SERVER_ID", 1);
        // With an empty balance the click tops it up to 50 and shows the no-data alert.
        prefs().putFloat("TRAFFIC_BALANCE", 0);
        MainActivity main = startMain(null);
        click(main.connectMainLayout);
        assertEquals(50f, prefs().getFloat("TRAFFIC_BALANCE", 0), 0f);
        assertEquals(app.getString(R.string.alert_no_data),
                text(ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_exit)));
    }
}
