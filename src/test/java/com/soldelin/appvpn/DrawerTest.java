/*
 * Covers the navigation drawer and what its items lead to: the drawer targets, sharing, the FAQ
 * text, the connect-on-start setting, the exit dialog on back, the partner-app offer list and the
 * service that watches for an offered app's install and grants its bonus. Tests reach MainActivity
 * through startMain, mostly after launchedBefore. They read results back from started intents, the
 * latest dialog and the shared preferences.
 */
package com.soldelin.appvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.CheckBoxPreference;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.widget.ListView;

import com.soldelin.appvpn.Realm.RealmHelper;
import com.soldelin.appvpn.faq.FaqActivity;
import com.soldelin.appvpn.share.GetMoreUsageActivity;
import com.soldelin.appvpn.share.ShareActivity;
import com.soldelin.appvpn.vip.GetVipActivity;
import com.soldelin.zenvpn.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class DrawerTest extends AppTestBase {

    @Test
    public void eachDrawerItemOpensItsScreen() {
        launchedBefore();
        MainActivity main = startMain(null);
        Menu menu = main.navigationView.getMenu();
        // The feedback item is checked outside the loop because it opens a link, checked by its
        // data string, not a component of this app.
        main.onNavigationItemSelected(menu.findItem(R.id.nav_feedback));
        assertEquals(main.getString(R.string.facebook_page_link), shadowOf(main).getNextStartedActivity().getDataString());
        // screens and items are parallel arrays: the item at index i must start the activity at
        // the same index, so both must change together.
        Class<?>[] screens = {ShareActivity.class, GetVipActivity.class, GetMoreUsageActivity.class,
                SettingsActivity.class, FaqActivity.class};
        int[] items = {R.id.nav_share_app, R.id.nav_get_vip, R.id.nav_more_usage, R.id.nav_settings, R.id.nav_faq};
        for (int i = 0; i < items.length; i++) {
            main.onNavigationItemSelected(menu.findItem(items[i]));
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void shareAndFaqShowTheirContent() {
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // The share screen starts its chooser while being set up and is expected to finish itself
        // at once.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.soldelin.zenvpn"));
        assertTrue(share.isFinishing());

        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class).setup().get();
        // The FAQ text begins with the first question, a newline, then the first answer, both
        // taken from the two parallel string arrays.
        String text = text(faq.findViewById(R.id.faq_text));
        assertTrue(text.startsWith(faq.getResources().getStringArray(R.array.faq_questions)[0] + "\n"
                + faq.getResources().getStringArray(R.array.faq_answers)[0]));
    }

    @Test
    public void theConnectOnStartSettingConnectsToTheDefaultServer() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((CheckBoxPreference) settings.findPreference("start_connect_pref_key")).setChecked(true);
        launchedBefore();
        // With a stored default server as well, starting the main screen goes straight to
        // Connecting.
        prefs().putInt("DEFAULT_SERVER_ID", 2);
        MainActivity main = startMain(null);
        assertEquals("Connecting", text(main.connectAction));
    }

    @Test
    public void backClosesTheDrawerElseAsksBeforeLeaving() {
        launchedBefore();
        MainActivity main = startMain(null);
        layout(main);
        // Opened without animation, so the back press sees the drawer as fully open at once.
        main.drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        // With the drawer open, back only closes it and raises no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        main.drawer.closeDrawer(GravityCompat.START, false);
        main.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.leave_app_message_no_vpn), text(exit.findViewById(R.id.message_dialog_exit)));
        // The negative button keeps the activity; a second back press builds a new dialog whose
        // positive button finishes it.
        click(exit.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(main.isFinishing());

        main.onBackPressed();
        exit = (AlertDialog) ShadowDialog.getLatestDialog();
        click(exit.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(main.isFinishing());
    }

    @Test
    public void aPartnerAppOfferOpensItsStorePageAndWatchesForTheInstall() {
        GetMoreUsageActivity offers = Robolectric.buildActivity(GetMoreUsageActivity.class).setup().get();
        // Laid out so the list creates its rows; before layout, getChildAt gives null.
        layout(offers);
        ListView list = (ListView) offers.findViewById(R.id.offers);
        assertEquals(3, list.getCount());
        // Row 1 is the partner app: its click both opens the store page and starts the
        // install-watching service with the package and bonus type 50.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(shadowOf(offers).getNextStartedActivity().getDataString().endsWith("id=com.example.partner.cleaner"));
        Intent watch = shadowOf(offers).getNextStartedService();
        assertEquals(CheckAdInstallService.class.getName(), watch.getComponent().getClassName());
        assertEquals("com.example.partner.cleaner", watch.getStringExtra(CheckAdInstallService.PACKAGE_NAME));
        // -1 as the default makes a missing extra fail the check instead of passing as a zero.
        assertEquals(50, watch.getIntExtra(CheckAdInstallService.BONUS_TYPE, -1));
        // Row 0 is not a partner app; it opens the share screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(ShareActivity.class.getName(), shadowOf(offers).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Runs one service start with the package and bonus type as extras, then idles for 10000 ms so
     * the polling has time to look for the package.
     */
    private static void watchFor(String packageName, int bonusType) {
        Intent intent = new Intent().putExtra(CheckAdInstallService.PACKAGE_NAME, packageName)
                .putExtra(CheckAdInstallService.BONUS_TYPE, bonusType);
        CheckAdInstallService service = Robolectric.buildService(CheckAdInstallService.class, intent).create().get();
        // Killed while polling, the service is restarted with this intent, not a null one.
        assertEquals(Service.START_REDELIVER_INTENT, service.onStartCommand(intent, 0, 1));
        idleFor(10000);
    }

    @Test
    public void theInstallServiceGrantsEachBonusOnceItSeesThePackage() {
        PackageInfo partner = new PackageInfo();
        partner.packageName = "com.example.partner.cleaner";
        RealmHelper.createAdInstallApp(partner.packageName, "Phone Cleaner", 50);
        shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW);

        watchFor(partner.packageName, 50);
        // Before the package is installed the balance stays at its starting 800; bonus type 50 is
        // expected to add 200 once the install is seen.
        assertEquals(800f, prefs().getFloat("TRAFFIC_BALANCE", 0), 0f);
        shadowOf(app.getPackageManager()).installPackage(partner);
        idleFor(10000);
        // 800 + 200 = 1000: once the package is seen, the bonus is applied, the app row is marked
        // installed and a dialog reports it.
        assertEquals(1000f, prefs().getFloat("TRAFFIC_BALANCE", 0), 0f);
        assertTrue(RealmHelper.getAdInstallApp(partner.packageName).isInstalled());
        assertEquals("Bonus activated: 200MB of data",
                text(ShadowDialog.getLatestDialog().findViewById(R.id.vip_bonus_type_label)));
        // Repeating the same watch for the now-installed app grants nothing more: the balance
        // stays 1000.
        watchFor(partner.packageName, 50);
        assertEquals(1000f, prefs().getFloat("TRAFFIC_BALANCE", 0), 0f);

        // now is read before the watch so the expected end, two days on, has a lower bound; the
        // 60000 ms of slack covers the 10000 ms idle and the test's own run time.
        long now = System.currentTimeMillis();
        watchFor(partner.packageName, 2);
        long vipEnd = prefs().getLong("VIP_EXPIRATION_DATE", 0);
        assertTrue(vipEnd >= now + 2 * DAY && vipEnd < now + 2 * DAY + 60000);
        // Repeating type 2 leaves the end date exactly as it was.
        watchFor(partner.packageName, 2);
        assertEquals(vipEnd, prefs().getLong("VIP_EXPIRATION_DATE", 0));

        // With type 7, neither the balance nor the VIP end moves.
        watchFor(partner.packageName, 7);
        assertEquals(1000f, prefs().getFloat("TRAFFIC_BALANCE", 0), 0f);
        assertEquals(vipEnd, prefs().getLong("VIP_EXPIRATION_DATE", 0));
    }
}
