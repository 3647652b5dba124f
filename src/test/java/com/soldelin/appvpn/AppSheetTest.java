package com.soldelin.appvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.soldelin.appvpn.Realm.App;
import com.soldelin.appvpn.Realm.RealmHelper;
import com.soldelin.zenvpn.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

public class AppSheetTest extends AppTestBase {

    /** Installs a package with a launcher activity. */
    private void install(String packageName) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        pm.installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
    }

    private MainActivity main() {
        launchedBefore();
        MainActivity main = startMain(null);
        layout(main);
        return main;
    }

    private static View tile(MainActivity main, int position) {
        return main.appSheetRecyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theSheetShowsTheDefaultAppsAndTheAddTile() {
        MainActivity main = main();
        assertEquals(4, main.appSheetRecyclerView.getAdapter().getItemCount());
        assertEquals("Facebook", text(tile(main, 0).findViewById(R.id.app_sheet_name)));
        assertEquals("Add", text(tile(main, 3).findViewById(R.id.app_sheet_name)));
        assertEquals(R.drawable.ic_app_facebook, shadowOf(
                ((android.widget.ImageView) tile(main, 0).findViewById(R.id.app_sheet_icon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anInstalledAppLaunchesAndAMissingOneOpensItsStorePage() {
        install("com.whatsapp");
        MainActivity main = main();
        tile(main, 1).performClick();
        assertEquals("com.whatsapp", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
        tile(main, 0).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getData().toString().endsWith("id=com.facebook.katana"));
    }

    private RecyclerView openPicker(MainActivity main) {
        tile(main, main.appSheetRecyclerView.getAdapter().getItemCount() - 1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View content = dialog.getWindow().getDecorView();
        content.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, 720, content.getMeasuredHeight());
        return (RecyclerView) dialog.findViewById(R.id.servers_recycler);
    }

    private static CheckBox row(RecyclerView list, int position) {
        return (CheckBox) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.app_show_check);
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void pickingAnAppSavesItToTheSheetAndCancelChangesNothing() {
        install("com.example.notes");
        MainActivity main = main();
        RecyclerView list = openPicker(main);
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(row(list, 0).isChecked());
        CheckBox notes = row(list, 3);
        assertEquals(false, notes.isChecked());
        notes.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(4, RealmHelper.getApps().size());
        assertEquals(1, RealmHelper.getAppsByPackageName("com.example.notes").size());
        layout(main);
        assertEquals(5, main.appSheetRecyclerView.getAdapter().getItemCount());
        App facebook = RealmHelper.getAppsByPackageName("com.facebook.katana").get(0);
        assertEquals("com.soldelin.zenvpn:drawable/ic_app_facebook", facebook.getIconResource());

        list = openPicker(main);
        row(list, 0).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(4, RealmHelper.getApps().size());
        assertEquals(4, openPicker(main).getAdapter().getItemCount());
        controller.pause().resume();
        assertEquals(4, openPicker(main).getAdapter().getItemCount());
    }
}
