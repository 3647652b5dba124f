package com.soldelin.appvpn.Rate;

import com.soldelin.appvpn.pref.Prefs;

import java.util.concurrent.TimeUnit;

/**
 * Decides when ConnectedActivity asks for a rating: never again once the store was opened from
 * the prompt, otherwise when the last rating was given long enough ago.
 */
public class RateHelper {

    private static final long RATE_INTERVAL = TimeUnit.DAYS.toMillis(3);

    public static boolean isTimeForRate() {
        Prefs prefs = Prefs.instance();
        if (prefs.getBoolean("RATE_MARKET_TRANSITION", false)) {
            return false;
        }
        return System.currentTimeMillis() - prefs.getLong("RATE_LAST_CHECK", 0) > RATE_INTERVAL;
    }
}
