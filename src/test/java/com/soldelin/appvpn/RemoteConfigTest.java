/*
 * Publishes a remote-config value before MainActivity starts, then checks the forced-update
 * dialog. With yes the dialog appears, cannot be cancelled, and its positive button opens the
 * store page and finishes the activity. With YES no dialog appears, so the match is
 * case-sensitive.
 */
package com.soldelin.appvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RemoteConfigTest extends AppTestBase {

    @Test
    public void forceUpdateYesShowsTheUpdateDialogWhoseButtonOpensTheStoreAndCloses() throws Exception {
        publishRemoteConfig("force_update_app=yes\n");
        launchedBefore();
        MainActivity main = startMain(null);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Update required", dialog.getTitleView().getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getData().toString().endsWith("id=com.soldelin.zenvpn"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void anyOtherValueShowsNoUpdateDialog() throws Exception {
        publishRemoteConfig("force_update_app=YES\n");
        launchedBefore();
        MainActivity main = startMain(null);
        // The 500 ms settle gives a late dialog time to appear before its absence is checked.
        settleFor(main, 500);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(main.isFinishing());
    }
}
