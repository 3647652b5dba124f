/*
 * Drives the post-connection screen through Robolectric and checks which of the rate prompt and
 * the ad is shown, from values seeded in the shared preferences. It also checks what a rating or
 * the store button starts. Each check reopens the activity with open(), so state written by one
 * instance is seen only through the preferences on the next creation.
 */
package com.soldelin.appvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;

import com.soldelin.zenvpn.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ConnectedActivityTest extends AppTestBase {

    /**
     * Builds a new activity through Robolectric's full setup lifecycle on each call, so every
     * instance reads the preferences afresh instead of reusing an earlier one.
     */
    private ConnectedActivity open() {
        return Robolectric.buildActivity(ConnectedActivity.class).setup().get();
    }

    private static void rate(ConnectedActivity activity, float stars) {
        RatingBar bar = (RatingBar) activity.findViewById(R.id.rate_the_app);
        // Calls the listener directly with fromUser set to true, as a touch would, so the
        // activity's user-rating path runs.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, stars, true);
    }

    @Test
    public void showsTheServerFlagAndTheRatePromptUntilTheStoreWasOpened() {
        prefs().putString("DEFAULT_SERVER_COUNTRY_CODE", "DE");
        ConnectedActivity activity = open();
        assertEquals(R.drawable.flag_de, drawableRes(activity.connectedCountryFlag));
        assertEquals(View.VISIBLE, activity.rateLayout.getVisibility());
        assertEquals(View.GONE, activity.nativeExpressAdView.getVisibility());

        click(activity.findViewById(R.id.rate_app_button));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        // Reopening shows the effect of the store tap: the prompt stays hidden and the ad takes
        // its place.
        activity = open();
        assertEquals(View.GONE, activity.rateLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.nativeExpressAdView.getVisibility());
    }

    @Test
    public void fourStarsOpenTheStoreAndTwoStarsOnlyRecordTheCheck() {
        ConnectedActivity activity = open();
        rate(activity, 2);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(prefs().getLong("RATE_LAST_CHECK", 0) > 0);
        // Two stars start nothing but store the check time, which is enough to hide the prompt on
        // the next open.
        assertEquals(View.GONE, open().rateLayout.getVisibility());

        // Moving the last check four days back brings the prompt back on the next open.
        prefs().putLong("RATE_LAST_CHECK", System.currentTimeMillis() - 4 * DAY);
        activity = open();
        assertEquals(View.VISIBLE, activity.rateLayout.getVisibility());
        rate(activity, 4);
        // Four stars open the store page for the app's package and set the flag that the first
        // test relies on.
        assertTrue(shadowOf(activity).getNextStartedActivity().getData().toString().endsWith("id=com.soldelin.zenvpn"));
        assertTrue(prefs().getBoolean("RATE_MARKET_TRANSITION", false));
    }

    @Test
    public void aVipSeesNeitherPromptNorAd() {
        prefs().putLong("VIP_EXPIRATION_DATE", System.currentTimeMillis() + DAY);
        ConnectedActivity activity = open();
        assertEquals(View.GONE, activity.rateLayout.getVisibility());
        assertEquals(View.GONE, activity.nativeExpressAdView.getVisibility());
    }
}
