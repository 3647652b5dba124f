/*
 * Application startup: initialises the Facebook SDK and event logging, the OpenVPN random-number
 * fixes and log cache, the preferences store and the default Realm database. It then sets a
 * starting traffic balance on first run.
 */
package com.soldelin.appvpn;

import android.app.Application;
import android.widget.RelativeLayout;

import com.soldelin.appvpn.pref.Prefs;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import de.blinkt.openvpn.core.PRNGFixes;
import de.blinkt.openvpn.core.VpnStatus;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class VPNApplication extends Application {

    public float currentSession = 0f;
    public static RelativeLayout adView;

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        PRNGFixes.apply();
        VpnStatus.initLogCache(getApplicationContext().getCacheDir());
        // Prefs must be initialised before any Prefs.instance() call, including the balance check
        // below.
        Prefs.init(this);
        RealmConfiguration config = new RealmConfiguration.Builder(this)
                .name("default")
                .schemaVersion(1)
                .deleteRealmIfMigrationNeeded()
                .build();
        Realm.setDefaultConfiguration(config);
        // A reading of -1 means no balance was stored yet, so only the first run writes the
        // starting 800.
        float balance = Prefs.instance().getFloat("TRAFFIC_BALANCE", -1);
        if (balance == -1) {
            Prefs.instance().putFloat("TRAFFIC_BALANCE", 800f);
        }
    }
}
