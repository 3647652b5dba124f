/*
 * Exercises the server picker from both ends. MainActivity's country button starts VPNActivity for
 * a result; the test builds that activity from the captured intent, taps rows in a tab's fragment
 * and hands the result back with receiveResult. Further tests bind ServerAdapter rows directly to
 * check load icons, the default-server highlight on a recycled row and the round flag crop. The
 * request field carries the captured start from openPicker to the result delivery, so openPicker
 * must run first.
 */
package com.soldelin.appvpn.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.soldelin.appvpn.AppTestBase;
import com.soldelin.appvpn.MainActivity;
import com.soldelin.appvpn.Realm.RealmHelper;
import com.soldelin.appvpn.vip.GetVipActivity;
import com.soldelin.appvpn.vpn.model.Server;
import com.soldelin.zenvpn.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ServerPickerTest extends AppTestBase {

    /**
     * Set by openPicker and read when the picker's result goes back to MainActivity; each
     * openPicker call replaces it.
     */
    private ShadowActivity.IntentForResult request;

    private VPNActivity openPicker(MainActivity main) {
        click(main.findViewById(R.id.choose_server_country));
        // receiveResult later finds the request code again from this captured intent.
        request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1364, request.requestCode);
        // Built from the captured intent, so the picker gets the extras MainActivity sent.
        VPNActivity picker = Robolectric.buildActivity(VPNActivity.class, request.intent).setup().get();
        layout(picker);
        return picker;
    }

    /** The tab's fragment, once the backend's fresh list is shown. */
    private AbstractServerFragment tab(VPNActivity picker, int position) {
        // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, which is
        // how the tab's fragment is found without a reference from the activity.
        final AbstractServerFragment fragment = (AbstractServerFragment) picker.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.servers_pager + ":" + position);
        // Waits until the swipe refresh stops, after the request succeeds or fails, then lays out
        // again so the recycler has view holders for the new rows.
        assertTrue(settle(picker, () -> !fragment.swipeRefreshLayout.isRefreshing()));
        layout(picker);
        return fragment;
    }

    private static void clickRow(AbstractServerFragment fragment, int position) {
        // findViewHolderForAdapterPosition gives null for rows not laid out, which is why tab lays
        // out before returning.
        fragment.serversRecycler.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void pickingAFreeServerReturnsItsIdAndMainConnectsToIt() {
        launchedBefore();
        MainActivity main = startMain(null);
        VPNActivity picker = openPicker(main);
        // Row 1 of the free tab is server 2; a tap finishes the picker with RESULT_OK and
        // SERVER_ID 2.
        clickRow(tab(picker, 0), 1);

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(2, shadowOf(picker).getResultIntent().getIntExtra("SERVER_ID", -1));
        // Handing the picker's result back makes MainActivity store 2 as the default, show its
        // flag and start connecting.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(R.drawable.flag_de, drawableRes((ImageView) main.findViewById(R.id.choose_server_country)));
        assertEquals(2, prefs().getInt("DEFAULT_SERVER_ID", -1));
        assertEquals("Connecting", text(main.findViewById(R.id.connect_action)));
    }

    @Test
    public void theStoredListCanBePickedFromWhenTheRefreshFails() {
        launchedBefore();
        MainActivity main = startMain(null);
        // Waits until the first refresh has stored the four free servers, then points the backend
        // at port 1 on loopback so the picker's own refresh fails.
        assertTrue(settle(main, () -> RealmHelper.getFreeServers().size() == 4));
        System.setProperty("backend.url", "http://127.0.0.1:1/api/v2/");
        VPNActivity picker = openPicker(main);
        // Though the refresh fails, row 1 still returns server 2 from the stored list.
        clickRow(tab(picker, 0), 1);
        assertEquals(2, shadowOf(picker).getResultIntent().getIntExtra("SERVER_ID", -1));
    }

    @Test
    public void aFullServerIsRefused() {
        launchedBefore();
        VPNActivity picker = openPicker(startMain(null));
        // Row 2 is a full server: the picker stays open and shows a toast instead of returning it.
        clickRow(tab(picker, 0), 2);
        assertFalse(picker.isFinishing());
        assertEquals(picker.getString(R.string.full_server_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vipTabSendsAnExpiredVipToGetVipAndGivesAnActiveVipTheServer() {
        launchedBefore();
        // An expiry a day in the past makes the VIP tab show its notice and send a tap to
        // GetVipActivity, closing the picker.
        prefs().putLong("VIP_EXPIRATION_DATE", System.currentTimeMillis() - DAY);
        MainActivity main = startMain(null);
        AbstractServerFragment vip = tab(openPicker(main), 1);
        assertEquals(View.VISIBLE, vip.vipInf.getVisibility());
        clickRow(vip, 0);
        assertEquals(GetVipActivity.class.getName(),
                shadowOf(vip.getActivity()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(vip.getActivity().isFinishing());

        // Moving the expiry a day ahead before reopening hides the notice, and row 0 of the VIP
        // tab returns server 101.
        prefs().putLong("VIP_EXPIRATION_DATE", System.currentTimeMillis() + DAY);
        vip = tab(openPicker(main), 1);
        assertEquals(View.GONE, vip.vipInf.getVisibility());
        clickRow(vip, 0);
        assertEquals(101, shadowOf(vip.getActivity()).getResultIntent().getIntExtra("SERVER_ID", -1));
    }

    /**
     * Creates a holder only when none is given and otherwise rebinds the same one, as RecyclerView
     * does when it recycles a row; 0 is the view type passed.
     */
    private ServerAdapter.ServerViewHolder bind(ServerAdapter adapter, ServerAdapter.ServerViewHolder holder, int position) {
        if (holder == null) {
            holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        }
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void loadIconsFollowTheBuckets() {
        // Loads pair with icons at the same index, each on a bucket edge: 100 gives signal_0, 75
        // to 99 give 1, 50 to 74 give 2, 25 to 49 give 3, 0 to 24 give 4, and -1 and 101, outside
        // 0 to 100, give turbo.
        int[] loads = {100, 99, 75, 74, 50, 49, 25, 24, 0, -1, 101};
        int[] icons = {R.drawable.server_signal_0, R.drawable.server_signal_1, R.drawable.server_signal_1,
                R.drawable.server_signal_2, R.drawable.server_signal_2, R.drawable.server_signal_3,
                R.drawable.server_signal_3, R.drawable.server_signal_4, R.drawable.server_signal_4,
                R.drawable.server_signal_turbo, R.drawable.server_signal_turbo};
        List<Server> servers = new ArrayList<>();
        for (int load : loads) {
            servers.add(new Server(servers.size() + 1, "US", "United States", "New York", load));
        }
        ServerAdapter adapter = new ServerAdapter(app, servers, false);
        ServerAdapter.ServerViewHolder holder = null;
        // One holder is rebound for every load, so an icon left over from the previous bind would
        // fail the check.
        for (int i = 0; i < loads.length; i++) {
            holder = bind(adapter, holder, i);
            assertEquals("load " + loads[i], icons[i],
                    drawableRes((ImageView) holder.itemView.findViewById(R.id.server_status)));
        }
    }

    @Test
    public void aRecycledRowLosesTheDefaultServerMark() {
        // Server 1 is the default, so its row gets the gray background; rebinding the same holder
        // to server 2 must reset the colour to 0.
        prefs().putInt("DEFAULT_SERVER_ID", 1);
        List<Server> servers = new ArrayList<>();
        servers.add(new Server(1, "US", "United States", "New York", 30));
        servers.add(new Server(2, "DE", "Germany", "Frankfurt", 60));
        ServerAdapter adapter = new ServerAdapter(app, servers, false);
        ServerAdapter.ServerViewHolder holder = bind(adapter, null, 0);
        assertEquals(ContextCompat.getColor(app, R.color.gray), ((ColorDrawable) holder.itemView.getBackground()).getColor());
        bind(adapter, holder, 1);
        assertEquals(0, ((ColorDrawable) holder.itemView.getBackground()).getColor());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theFlagCircleFillsItsSquare() {
        // On a 100 by 100 red square, (10,50) and (50,90) lie 40 from the centre (50,50) and stay
        // red. The corner (2,2) lies about 68 away, outside the radius of 50, and must be fully
        // transparent.
        Bitmap square = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        Bitmap round = new ServerAdapter(app, new ArrayList<Server>(), false).new CircleTransform().transform(square);
        assertEquals(Color.RED, round.getPixel(10, 50));
        assertEquals(Color.RED, round.getPixel(50, 90));
        assertEquals(0, Color.alpha(round.getPixel(2, 2)));
    }
}
