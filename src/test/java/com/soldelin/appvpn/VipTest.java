/*
 * Checks how MainActivity and GetVipActivity turn billing results into VIP state. startMain takes
 * an optional billing service. With null the user stays free and a purchase is refused, while paid
 * builds one that owns a single subscription. VIP state is read from VIP_EXPIRATION_DATE, where
 * the -1 default means nothing was ever written.
 */
package com.soldelin.appvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.ListView;

import com.android.vending.billing.IInAppBillingService;
import com.soldelin.appvpn.vip.GetVipActivity;
import com.soldelin.zenvpn.R;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class VipTest extends AppTestBase {

    /** A billing service that reports one owned subscription; made here, for the tests alone. */
    private static IInAppBillingService.Stub paid(final String sku, final long purchaseTime) {
        return new IInAppBillingService.Stub() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                // 0 is the billing API's OK result, given for any version and type.
                return 0;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                Bundle refused = new Bundle();
                // Response code 6 is the billing API's error result, so every buy attempt fails.
                refused.putInt("RESPONSE_CODE", 6);
                return refused;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                ArrayList<String> data = new ArrayList<>();
                // Only subscription queries list the purchase; in-app queries get an empty list,
                // so the one owned item is a subscription.
                if (type.equals("subs")) {
                    // The purchase record holds only the sku and purchase time, with no token or
                    // signature.
                    data.add("{\"productId\":\"" + sku + "\",\"purchaseTime\":" + purchaseTime + "}");
                }
                Bundle owned = new Bundle();
                owned.putInt("RESPONSE_CODE", 0);
                owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                return owned;
            }
        };
    }

    @Test
    public void theUnpaidBillingStandInLeavesTheUserFree() {
        launchedBefore();
        MainActivity main = startMain(null);
        settleFor(main, 1500);
        assertEquals(-1, prefs().getLong("VIP_EXPIRATION_DATE", -1));
        assertEquals("800MB", text(main.trafficRestTextView));
    }

    @Test
    public void aMonthlySubscriptionInItsTermGrantsVip() {
        launchedBefore();
        // Bought a day ago, a one-month subscription is within its term, so VIP ends in the future
        // and VIP_TYPE is subs.
        MainActivity main = startMain(paid("1_month_sub", System.currentTimeMillis() - DAY));
        assertTrue(settle(main, () -> prefs().getLong("VIP_EXPIRATION_DATE", -1) > System.currentTimeMillis()));
        assertEquals("subs", prefs().getString("VIP_TYPE", ""));
        assertEquals(R.drawable.ic_crown_activated, drawableRes(main.getVipImageView));
    }

    @Test
    public void aMonthlySubscriptionPastItsTermGrantsNothing() {
        launchedBefore();
        // Bought 31 days ago, the subscription is past its term and no expiry is stored.
        MainActivity main = startMain(paid("1_month_sub", System.currentTimeMillis() - 31 * DAY));
        settleFor(main, 1500);
        assertEquals(-1, prefs().getLong("VIP_EXPIRATION_DATE", -1));
    }

    @Test
    public void thePurchaseScreenTellsTheStandInsRefusal() {
        startMain(null);
        GetVipActivity vip = Robolectric.buildActivity(GetVipActivity.class).setup().get();
        settleFor(vip, 1500);
        layout(vip);
        ListView plans = (ListView) vip.findViewById(R.id.vip_plans);
        // Three plans are listed; tapping the first asks for a buy intent, which is refused, so a
        // failure toast shows and no VIP is stored.
        assertEquals(3, plans.getCount());
        plans.performItemClick(plans.getChildAt(0), 0, 0);
        assertEquals(vip.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, prefs().getLong("VIP_EXPIRATION_DATE", -1));
    }
}
