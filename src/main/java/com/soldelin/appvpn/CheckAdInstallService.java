/*
 * Polls every ten seconds, after a start intent, to check whether the advertised app named in the
 * intent is installed. Once it is, the service marks the app's stored record as installed and
 * grants the bonus chosen by the intent's bonus type into shared preferences. It then cancels its
 * polling, stops itself, and shows a bonus dialog over other apps if the overlay permission is
 * granted. The traffic bonus uses the same per-day counter keys as the ad reward in
 * ConnectedActivity, and the VIP bonus extends the same expiration key that screen reads.
 */
package com.soldelin.appvpn;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldelin.appvpn.Realm.AdInstallApp;
import com.soldelin.appvpn.Realm.RealmHelper;
import com.soldelin.appvpn.pref.Prefs;
import com.soldelin.appvpn.utils.AppUtils;
import com.soldelin.zenvpn.R;

import org.joda.time.DateTime;

public class CheckAdInstallService extends Service {


    public static final String PACKAGE_NAME = "packageName";
    public static final String SERVICE = "CheckAdInstallService";
    /**
     * Delay before the first check and between later checks, in milliseconds.
     */
    private static final int INTERVAL_IN_MILLIS = 10000;
    /**
     * Converts seconds to milliseconds, so two VIP days come to 86400 * 2 * 1000 = 172,800,000 ms.
     */
    private static final long THOUSAND = 1000;
    public static final String BONUS_TYPE = "bonusType";
    /**
     * Accepted values of the bonus-type extra; any other value, including the -1 read when the
     * extra is absent, stops the service with no bonus and no dialog.
     */
    public static final int BONUS_TYPE_50_MB_FREE = 50;
    public static final int BONUS_TYPE_2_DAYS_VIP = 2;
    private static final long DAY_SECONDS = 86400;
    private static final long FREE_VIP_DAYS_COUNT = 2;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding yields no interface.
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command creates its own handler on the main looper, where onStartCommand
        // runs, and starts its own polling loop, so repeated starts poll side by side.
        final Handler handler = new Handler();
        final String packageName = intent.getStringExtra(PACKAGE_NAME);
        final int bonusType = intent.getIntExtra(BONUS_TYPE, -1);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Rescheduling comes first so polling goes on while the app is absent or the
                // package name is empty; the branches below must cancel this queued run before
                // stopping.
                handler.postDelayed(this, INTERVAL_IN_MILLIS);
                if (!TextUtils.isEmpty(packageName)) {
                    if (AppUtils.isAppAvailable(CheckAdInstallService.this, packageName)) {
                        AdInstallApp app = RealmHelper.getAdInstallApp(packageName);
                        // A package with no stored record still earns the bonus; only the
                        // installed flag is skipped.
                        if (app != null) {
                            RealmHelper.setAdAppInstalled(app, true);
                        }
                        //give app bonus for app install
                        String bonusTypeLabel;
                        Prefs prefs = Prefs.instance();
                        switch (bonusType) {
                            case BONUS_TYPE_50_MB_FREE:
                                bonusTypeLabel = getString(R.string.bonus_type_50mb);
                                // This daily counter is shared with the ad-open reward and drops
                                // to 0 when the stored day-of-year is unset or differs from
                                // today's.
                                float dayTrafficIncrease = prefs.getFloat("TRAFFIC_INCREASE_PER_DAY", 0);
                                int currentDay = prefs.getInt("CURRENT_DAY", -1);
                                int currentSessionDay = new DateTime(System.currentTimeMillis()).getDayOfYear();
                                if (currentDay == -1 || currentDay != currentSessionDay) {
                                    dayTrafficIncrease = 0;
                                }
                                // Grants 200 only while today's counter is below 200: the first
                                // install today goes 0 -> 200 and adds 200 to the balance, a
                                // second the same day finds 200 and adds nothing, and after a 50
                                // ad reward it goes 50 -> 250.
                                if (dayTrafficIncrease < 200) {
                                    dayTrafficIncrease += 200f;
                                    float balance = prefs.getFloat("TRAFFIC_BALANCE", 0);
                                    balance += 200f;
                                    prefs.putFloat("TRAFFIC_INCREASE_PER_DAY", dayTrafficIncrease);
                                    prefs.putInt("CURRENT_DAY", currentSessionDay);
                                    prefs.putFloat("TRAFFIC_BALANCE", balance);
                                }
                                // Removes the run queued at the top of run(), which ends the poll
                                // loop before the service stops.
                                handler.removeCallbacksAndMessages(null);
                                stopSelf();
                                break;
                            case BONUS_TYPE_2_DAYS_VIP:
                                bonusTypeLabel = getString(R.string.bonus_type_2days);
                                long vipExpirationDate = prefs.getLong("VIP_EXPIRATION_DATE", 0);
                                long nextProlongatorDate = prefs.getLong("VIP_FREE_PROLONGATOR_NEXT_AVAILABLE_DATE", 0);
                                // The VIP bonus is granted only after the stored next-available
                                // time has passed; that time reads as 0 when unset.
                                if (nextProlongatorDate < System.currentTimeMillis()) {

                                    // Active VIP is extended by two days from its current end,
                                    // while lapsed VIP runs two days from now; for example, an end
                                    // one day away becomes three days away.
                                    if (vipExpirationDate > System.currentTimeMillis()) {
                                        vipExpirationDate += DAY_SECONDS * FREE_VIP_DAYS_COUNT * THOUSAND;
                                    } else {
                                        vipExpirationDate = System.currentTimeMillis() + DAY_SECONDS * FREE_VIP_DAYS_COUNT * THOUSAND;
                                    }
                                    // The next free extension opens only after this new expiration
                                    // has passed.
                                    prefs.putLong("VIP_FREE_PROLONGATOR_NEXT_AVAILABLE_DATE", vipExpirationDate);
                                    prefs.putLong("VIP_EXPIRATION_DATE", vipExpirationDate);
                                }
                                handler.removeCallbacksAndMessages(null);
                                stopSelf();
                                break;
                            default:
                                handler.removeCallbacksAndMessages(null);
                                stopSelf();
                                // Returning instead of breaking skips the dialog for an unknown
                                // type.
                                return;
                        }

                        // The dialog appears only with the overlay permission, because a service
                        // has no activity window to attach it to.
                        int permissionCheck = ContextCompat.checkSelfPermission(CheckAdInstallService.this,
                                Manifest.permission.SYSTEM_ALERT_WINDOW);
                        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                            LayoutInflater inflater = (LayoutInflater) getSystemService
                                    (LAYOUT_INFLATER_SERVICE);
                            RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.dialog_bonus_activated, null);
                            TextView vipBonusType = (TextView) layout.findViewById(R.id.vip_bonus_type_label);
                            // Inserts the label picked in the switch into the bonus template
                            // string.
                            vipBonusType.setText(getString(R.string.bonus_type_label, bonusTypeLabel));
                            final AlertDialog alertDialog = new AlertDialog.Builder
                                    (CheckAdInstallService.this, R.style.TransparentProgressDialog).setTitle(null).setCancelable(true).setView(layout).create();
                            Button enjoyAppButton = (Button) layout.findViewById(R.id.enjoy_app);
                            enjoyAppButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.cancel();
                                }
                            });

                            // The system-alert window type lets a dialog started from a service
                            // appear over the current screen, and it has to be set before show().
                            alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                            // The transparent background leaves only the inflated layout visible.
                            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            alertDialog.show();
                        }
                    }
                }
            }
        }, INTERVAL_IN_MILLIS);

        // A service killed while polling is restarted with this intent again, never a null one.
        return START_REDELIVER_INTENT;
    }
}
