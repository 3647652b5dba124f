/*
 * Screen shown for an established connection: it displays the flag of the saved default server
 * country and, for users without VIP, either a rating prompt or a native ad. Views are bound by
 * ButterKnife in onCreate, so every helper relies on that binding having run. VIP status comes
 * from the same expiration timestamp the install-bonus service extends, and opening the ad adds 50
 * to the traffic balance and the shared per-day counter.
 */
package com.soldelin.appvpn;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.soldelin.appvpn.Rate.RateHelper;
import com.soldelin.appvpn.pref.Prefs;
import com.soldelin.appvpn.utils.AppUtils;
import com.soldelin.appvpn.vpn.ServerUtils;
import com.soldelin.zenvpn.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import org.joda.time.DateTime;

public class ConnectedActivity extends AppCompatActivity {
    @Bind(R.id.connect_country_flag)
    ImageView connectedCountryFlag;
    @Bind(R.id.rate_layout)
    RelativeLayout rateLayout;

    @Bind(R.id.activity_connected_google_native_express_ad)
    NativeExpressAdView nativeExpressAdView;

    /**
     * True only when the stored VIP expiration lies in the future; it decides whether the prompt
     * or the ad is offered at all.
     */
    private boolean isVip = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connected);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Binding must come after setContentView and before the flag is set below, or the view
        // fields would still be null.
        ButterKnife.bind(this);
        // Falls back to GB when no default server was saved.
        String code = Prefs.instance().getString("DEFAULT_SERVER_COUNTRY_CODE", "GB");
        connectedCountryFlag.setImageResource(ServerUtils.getServerFlagByCode(code));
        // An unset value reads as -1, which always lies in the past, so those users count as
        // non-VIP.
        long vipExpirationDate = Prefs.instance().getLong("VIP_EXPIRATION_DATE", -1);
        if (vipExpirationDate > System.currentTimeMillis()) {
            isVip = true;
        }
        if (!isVip) {
            initRateAdLayout();
        }

    }

    private void initRateAdLayout() {
        // The rating prompt and the ad are exclusive, and the ad is tried only when it is not time
        // to ask for a rating.
        if (!showRateLayout()) {
            showGoogleAd();
        }
    }

    private boolean showRateLayout() {
        boolean show = false;
        if (RateHelper.isTimeForRate()) {
            rateLayout.setVisibility(View.VISIBLE);
            RatingBar ratingBar = (RatingBar) rateLayout.findViewById(R.id.rate_the_app);
            Button rateAppButton = (Button) rateLayout.findViewById(R.id.rate_app_button);
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Only a user-made rating of 4 or more opens the Play Store, yet any change,
                    // including lower ratings, records the check time.
                    if (fromUser) {
                        if (rating >= 4) {
                            Intent rate = AppUtils.openPlayStore(ConnectedActivity.this, getPackageName());
                            startActivity(rate);
                            Prefs.instance().putBoolean("RATE_MARKET_TRANSITION", true);
                        }
                    }
                    Prefs.instance().putLong("RATE_LAST_CHECK", System.currentTimeMillis());
                }
            });
            rateAppButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent rate = AppUtils.openPlayStore(ConnectedActivity.this, getPackageName());
                    startActivity(rate);
                    Prefs.instance().putBoolean("RATE_MARKET_TRANSITION", true);
                }
            });
            // Reports that the rating prompt took the slot, so no ad is requested.
            show = true;
        }
        return show;
    }

    private void showGoogleAd() {
        // VIP is checked again here, and the ad shows only when the expiration is in the past or
        // unset.
        long vipExpirationDate = Prefs.instance().getLong("VIP_EXPIRATION_DATE", -1);
        if (vipExpirationDate < System.currentTimeMillis()) {
            nativeExpressAdView.setVisibility(View.VISIBLE);
            requestGoogleNativeAd();
        }
    }

    private void requestGoogleNativeAd() {
        nativeExpressAdView.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                // The reward is tied to the user opening the ad, not to the ad loading.
                onOpenAd();
                super.onAdOpened();
            }
        });
        nativeExpressAdView.loadAd(new AdRequest.Builder().build());
    }

    private void onOpenAd() {
        Prefs prefs = Prefs.instance();
        // Uses the same keys as the install bonus: the day counter resets to 0 on a new
        // day-of-year, then counter and balance each rise by 50 with no cap here, so a balance of
        // 800 becomes 850 and a fresh day's counter becomes 50.
        float balance = prefs.getFloat("TRAFFIC_BALANCE", 0);
        float dayTrafficIncrease = prefs.getFloat("TRAFFIC_INCREASE_PER_DAY", 0);
        int currentDay = prefs.getInt("CURRENT_DAY", -1);
        int currentSessionDay = new DateTime(System.currentTimeMillis()).getDayOfYear();
        if (currentDay == -1 || currentDay != currentSessionDay) {
            dayTrafficIncrease = 0;
        }
        dayTrafficIncrease += 50;

        balance += 50;
        prefs.putFloat("TRAFFIC_INCREASE_PER_DAY", dayTrafficIncrease);
        prefs.putInt("CURRENT_DAY", currentSessionDay);
        prefs.putFloat("TRAFFIC_BALANCE", balance);

        // Confirms the reward with a toast ten seconds later, posted on this thread's looper.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast(getString(R.string.bonus_type_label, getString(R.string.bonus_type_50mb_fb)));
            }
        }, 10000);
    }

    private void Toast(final String s) {
        Toast.makeText(this, s, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow acts like back, and all other items are reported as unhandled.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return false;
    }
}
