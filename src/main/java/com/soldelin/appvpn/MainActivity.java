/*
 * Runs the VPN screen. It picks a server, fetches credentials and an OpenVPN config for it over
 * HTTP, writes that config to a file and parses it into a VpnProfile. It then launches OpenVPN
 * after the system VPN permission step, which returns under request code 70. Progress comes back
 * through updateState and moves the connectionState field, which initUi and startConnection read
 * to decide what the screen shows and what a tap does. A data balance stored under TRAFFIC_BALANCE
 * is polled every two seconds, drawn with an animation, and reduced by the session traffic on
 * disconnect unless the VIP flag is set. onResume binds the VPN service and the state listener and
 * onPause releases them; billing, remote config, interstitial ads and an app launcher sheet share
 * the same activity state.
 */
package com.soldelin.appvpn;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.VpnService;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.soldelin.appvpn.Realm.App;
import com.soldelin.appvpn.Realm.RealmHelper;
import com.soldelin.appvpn.appsheet.AppInfo;
import com.soldelin.appvpn.appsheet.AppSheetAction;
import com.soldelin.appvpn.appsheet.AppSheetAdapter;
import com.soldelin.appvpn.appsheet.AppShowDialogAdapter;
import com.soldelin.appvpn.appsheet.VPNSheetActionsBuilder;
import com.soldelin.appvpn.bill.IabHelper;
import com.soldelin.appvpn.bill.IabResult;
import com.soldelin.appvpn.bill.Inventory;
import com.soldelin.appvpn.bill.Purchase;
import com.soldelin.appvpn.faq.FaqActivity;
import com.soldelin.appvpn.pref.Prefs;
import com.soldelin.appvpn.share.GetMoreUsageActivity;
import com.soldelin.appvpn.share.ShareActivity;
import com.soldelin.appvpn.utils.AppUtils;
import com.soldelin.appvpn.utils.ShareUtils;
import com.soldelin.appvpn.vip.DividerItemDecoration;
import com.soldelin.appvpn.vip.GetVipActivity;
import com.soldelin.appvpn.vip.VipUtils;
import com.soldelin.appvpn.vpn.ServerUtils;
import com.soldelin.appvpn.vpn.VPNActivity;
import com.soldelin.appvpn.vpn.model.Server;
import com.soldelin.appvpn.vpn.model.ServerConfig;
import com.soldelin.appvpn.vpn.model.ServerResponse;
import com.soldelin.appvpn.vpn.model.VPNServerClient;
import com.soldelin.zenvpn.R;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.CommonUtils;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.CustomerConfig;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.grantland.widget.AutofitTextView;

import org.joda.time.DateTime;

import retrofit2.Call;

/**
 * Implements four callbacks: drawer menu clicks, app sheet taps, billing inventory results and VPN
 * state changes. Only updateState posts its work to the UI thread before touching views.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, AppSheetAdapter.AppSheetActionListener,
        IabHelper.QueryInventoryFinishedListener, VpnStatus.StateListener {

    RelativeLayout adLayout;
    private RelativeLayout adViewConnected;

    public View dialogLayout;
    private RelativeLayout connectedLayout;

    private com.facebook.ads.InterstitialAd mInterstitialAdfb;

    /**
     * Bundle key under which connectionState survives recreation; onCreate reads it back.
     */
    private static final String STATE = "STATE";

    /**
     * Bundle key that keeps currentSessionTraffic across recreation, so traffic not yet charged is
     * still subtracted on a later disconnect.
     */
    private static final String CURRENT_TRAFFIC = "CURRENT_TRAFFIC";

    private static final float MAXIMUM_GESTURE_SENSITIVITY = 80f;

    private static final float MINIMUM_GESTURE_SENSITIVITY = 4f;

    private static final float MAXIMUM_CONNECT_LAYOUT_WEIGHT = 1f;

    private static final float MINIMUM_CONNECT_LAYOUT_WEIGHT = 0.5f;

    private static final int DEFAULT_COUNTDOWN_VALUE = 20;

    /**
     * Request code for the server picker, handled in onActivityResult apart from code 70, which
     * carries the VPN permission result.
     */
    private static final int GET_SERVER_REQUEST_CODE = 1364;
    private static final String DEBUG_TAG = "GestureDetector";
    /**
     * Every field marked with Bind is filled by the generated binder during ButterKnife.bind in
     * onCreate. The fields are null until then, and they must stay non-private so the binder can
     * write them.
     */
    @Bind(R.id.connect_main_layout)
    RelativeLayout connectMainLayout;

    @Bind(R.id.drawer_layout)
    DrawerLayout drawer;

    @Bind(R.id.anim_layout)
    LinearLayout animLayout;

    @Bind(R.id.connect_action)
    TextView connectAction;

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.nav_view)
    NavigationView navigationView;

    @Bind(R.id.get_vip)
    ImageView getVipImageView;

    @Bind(R.id.choose_server_country)
    ImageView chooseServerImageView;

    @Bind(R.id.network_connection_layout)
    LinearLayout networkConnectionLayout;

    @Bind(R.id.traffic_rest)
    AutofitTextView trafficRestTextView;

    @Bind(R.id.connect_background)
    RelativeLayout connectBackgroundLayout;

    @Bind(R.id.open_wifi)
    Button openWiFiButton;

    @Bind(R.id.open_mobile)
    Button openMobileButton;

    @Bind(R.id.app_sheet)
    RecyclerView appSheetRecyclerView;

    @Bind(R.id.main_layout)
    LinearLayout mainLayout;

    @Bind(R.id.connect_layout)
    LinearLayout connectLayout;

    @Bind(R.id.server_action_text)
    TextView serverActionText;

    /**
     * Main-thread handler that carries the self-reposting two second traffic poll started in
     * onCreate. onDestroy empties its queue, which ends the loop.
     */
    private Handler trafficHandler;

    /**
     * Current step of the connect flow. onCreate sets it from the saved bundle or to DISCONNECTED,
     * and the scan, connect, disconnect and updateState paths change it.
     */
    private ConnectionState connectionState;

    /**
     * Dialogs opened from the app sheet. showAppSheet checks them so that only one picker is open
     * at a time, and onPause dismisses and forgets them.
     */
    private List<Dialog> dialogs;

    /**
     * Volley queue for the credential request. Requests carry the TAG tag so that disconnect can
     * cancel any that are still pending.
     */
    private RequestQueue queue;

    /**
     * Rows of the app picker dialog. showAppSheet fills the list and it is emptied whenever the
     * dialog closes or the activity pauses; without that, rows would be added a second time on the
     * next opening.
     */
    private List<AppInfo> appInfoList = new ArrayList<>();

    /**
     * Receives the sheet's touch events. Every callback of its listener returns false.
     */
    private GestureDetector detector;

    private float[] previousY = { 0, 0 };

    /**
     * True once the stored VIP expiry date lies in the future or a running purchase is found. It
     * turns off ads and balance charging. No code here ever sets it back to false.
     */
    private boolean isUnlimitedVip = false;

    /**
     * Traffic of the session that has not yet been charged, in the same units as the balance.
     * disconnect subtracts it and resets it to 0.
     */
    private float currentSessionTraffic = 0;

    /**
     * Twenty second timeout of the current connect attempt. When it finishes, change_server runs;
     * a successful connection or ForceCancelTimer cancels it.
     */
    private CountDownTimer countDownTimer;

    private long timerValue = 60;

    /**
     * Server for the next connection. It is loaded from DEFAULT_SERVER_ID, set by the picker
     * result and by the first scan, and attached to analytics events; connectVPN rejects values of
     * 0 or below.
     */
    private int serverId;

    /**
     * Set by mConnection when the bind made in onResume completes, and cleared only if the service
     * connection is lost. unbindService does not clear it, so every use checks for null first.
     */
    protected OpenVPNService mService = null;

    /**
     * Profile stored by onSaveProfile. startVPN and StartOpenVpnThread read it, so onSaveProfile
     * must run before either of them.
     */
    private VpnProfile mSelectedProfile;

    /**
     * Countdown dialog of the current connect attempt. A new attempt dismisses the old dialog
     * before replacing it.
     */
    private MaterialDialog modalDialog;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Billing helper, created only in initUserState, which runs for users who are not VIP. It can
     * therefore still be null in onDestroy.
     */
    private IabHelper mHelper;

    /**
     * Holds the server id, user name, password and config of the current connection.
     * onSelectVPNProfile copies the credentials from here into the profile.
     */
    private ServerConfig jailbreakVpn;

    /**
     * Tag set on Volley requests; disconnect uses it to cancel them.
     */
    private static final String TAG = "jailbreakvpn";

    /**
     * Exposes the OpenVPN service through its local binder. disconnect needs it to stop the
     * tunnel, and showDisconnectDialog needs it to read the session traffic.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            OpenVPNService.LocalBinder binder = (OpenVPNService.LocalBinder) service;
            mService = binder.getService();
        }

        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };
    private NativeAd nativeAd;
    private LayoutInflater inflater;
    private RelativeLayout adView;
    RelativeLayout targetAdLayout;
    /**
     * Two AdMob interstitials that reload each other from their listeners, so one can be loading
     * while the other is shown.
     */
    private InterstitialAd mInterstitialAd;
    private InterstitialAd googleInterstitialAd;
    private InterstitialAd mInterstitialAd2;

    /**
     * Sets up views, billing, ads and remote config, restores the saved state, may start a scan or
     * an auto-connect, and starts the two second traffic poll.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        adViewConnected = VPNApplication.adView;

        // Must run before any bound field is used; setSupportActionBar below already reads
        // toolbar.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);

        navigationView.setNavigationItemSelectedListener(this);
        // A null tint keeps the menu icons in their own colours.
        navigationView.setItemIconTintList(null);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        dialogs = new ArrayList<>();

        inflater = LayoutInflater.from(this);

        queue = Volley.newRequestQueue(this);

        jailbreakVpn = new ServerConfig();
        Prefs prefs = Prefs.instance();

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The three interstitials are only created here. showInterstitialAd loads and shows them,
        // and both AdMob ads use the same ad unit id.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_ad_id));

        mInterstitialAd2 = new InterstitialAd(this);
        mInterstitialAd2.setAdUnitId(getString(R.string.admob_interstitial_ad_id));

        mInterstitialAdfb = new com.facebook.ads.InterstitialAd(this, getString(R.string.fb_interstitial_ad_id));

        // The receiver closes this activity when a broadcast with this action arrives. It is
        // unregistered in onDestroy.
        registerReceiver(closeReceiver, new IntentFilter("fucking_close_me"));

        // Restores traffic not yet charged, so that a later disconnect still subtracts it.
        if(savedInstanceState != null) {
            currentSessionTraffic = savedInstanceState.getFloat(CURRENT_TRAFFIC);
        }

        // A stored expiry later than now means VIP, and then billing and ads are skipped.
        // Otherwise the billing inventory is queried, which can still turn VIP on, and an
        // interstitial is requested. A missing key reads as -1, which is never in the future.
        long vipExpirationDate = Prefs.instance().getLong("VIP_EXPIRATION_DATE", -1);
        if (vipExpirationDate > System.currentTimeMillis()) {
            isUnlimitedVip = true;
        }else {
            initUserState();
            showInterstitialAd(false);
        }

        // A saved bundle without a state, like a fresh start, falls back to DISCONNECTED.
        if(savedInstanceState != null) {
            ConnectionState connectionState = (ConnectionState) savedInstanceState.getSerializable(STATE);
            if (connectionState != null) {
                this.connectionState = connectionState;
            } else {
                this.connectionState = ConnectionState.DISCONNECTED;
            }
        } else {
            this.connectionState = ConnectionState.DISCONNECTED;
        }

        // Auto-connect only applies when starting from DISCONNECTED, so a screen recreated in the
        // middle of connecting does not launch a second attempt. With no saved server the id is
        // -1, and connectVPN only shows its warning.
        if(this.connectionState == ConnectionState.DISCONNECTED) {
            String autoStartKey = getString(R.string.start_connect_pref_key);
            if(Prefs.instance().getBoolean(autoStartKey, false)) {
                serverId = Prefs.instance().getInt("DEFAULT_SERVER_ID", -1);
                connectVPN(serverId);
            }
        }

        // A missing FIRST_LAUNCH_DATE reads as Long.MAX_VALUE, which is later than any current
        // time, so the first run always scans. Storing the current time makes the test false on
        // later runs, which then scan only when restored in SCAN or RETRY_SCAN.
        if(prefs.getLong("FIRST_LAUNCH_DATE", Long.MAX_VALUE) > System.currentTimeMillis() ||
                (this.connectionState == ConnectionState.SCAN || this.connectionState == ConnectionState.RETRY_SCAN)) {
            prefs.putLong("FIRST_LAUNCH_DATE", System.currentTimeMillis());
            startScan();
        }

        // Refreshes the stored server list without connecting. A scan started above has already
        // issued its own connecting fetch.
        initServerInfo(false);

        // The app sheet is laid out as a three-column grid.
        LinearLayoutManager layoutManager = new GridLayoutManager(this, 3);
        GestureDetector.OnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
                // Do nothing
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }
        };
        detector = new GestureDetector(this, listener);

        initAdapter();
        // The touch listener hands the sheet's events to the detector and returns whatever the
        // detector returns.
        appSheetRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v == appSheetRecyclerView) {
                    return detector.onTouchEvent(event);
                }
                return false;
            }
        });
        // This is empty when no server was ever chosen, and then initChooseServerButton shows the
        // warning icon.
        String countryCode = Prefs.instance().getString("DEFAULT_SERVER_COUNTRY_CODE", "");

        initChooseServerButton(countryCode);

        appSheetRecyclerView.setLayoutManager(layoutManager);

        // Draws the controls for the state settled above. The scan and server callbacks draw them
        // again when they finish.
        initUi();

        // Firebase remote config

        Log("Initiating");

        // A cache expiration of 0 asks for fresh values on every launch. checkUpdate runs once at
        // once with the values already active, and again after a successful fetch has been
        // activated.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        long cacheExpiration = 0;

        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log("Fetch Succeeded");
                            // After config data is successfully fetched, it must be activated before newly fetched
                            // values are returned.
                            mFirebaseRemoteConfig.activateFetched();
                            Log("Initiating remote config");
                            Log("RemoteConfigLog:" + mFirebaseRemoteConfig.getString("force_update_app") + "'");
                            // The activated values now decide whether the force-update dialog
                            // appears.
                            checkUpdate();

                        } else {
                            Log("Fetch failed");
                        }

                    }
                });

        checkUpdate();

        // The poll runs on the main looper because updateTraffic changes views. The repost sits in
        // finally, so an exception in one beat does not stop the later ones.
        trafficHandler = new Handler(Looper.getMainLooper());
        trafficHandler.post(new Runnable() {
            @Override
            public void run() {

                    try {
                        updateTraffic();
                    } finally {
                        // 2 seconds beat delay
                        trafficHandler.postDelayed(this, TimeUnit.SECONDS.toMillis(2));
                    }
            }
        });
    }

    /**
     * When the remote flag force_update_app equals "yes", shows a dialog that cannot be cancelled.
     * Its only button opens the store page for this package and closes the activity; any other
     * value only writes a log line.
     */
    public void checkUpdate() {
        // update app version
        if (mFirebaseRemoteConfig.getString("force_update_app").equals("yes")) {
            new MaterialDialog.Builder(this)
                    .title(R.string.alert_version_expired_title)
                    .cancelable(false)
                    .content(R.string.alert_version_expired_content)
                    .positiveText(R.string.update)
                    .onPositive( new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Intent intent = AppUtils.openPlayStore(MainActivity.this, getPackageName());
                            startActivity(intent);
                            finish();
                        }
                    })
                    .show();
        }else{
            Log("App is upto date");
        }

    }

    /**
     * Back first closes an open drawer. Otherwise it asks before leaving, and confirming requests
     * an interstitial and finishes the activity. Any exception while the dialog is being built is
     * only logged.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            try {
                View exitDialogLayout = View.inflate(this, R.layout.dialog_exit, null);
                exitDialogLayout.setVisibility(View.VISIBLE);

                // With no VPN up, the dialog uses its message for leaving without a connection.
                if (connectionState == ConnectionState.DISCONNECTED) {
                    TextView message = (TextView) exitDialogLayout.findViewById(R.id.message_dialog_exit);
                    message.setText(getString(R.string.leave_app_message_no_vpn));
                }

                new AlertDialog.Builder(this)
                        .setView(exitDialogLayout)
                        .setPositiveButton(getString(R.string.alert_no_internet_exit), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                showInterstitialAd(false);
                                finish();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel_action), null)
                        .show();
            }
            catch(Exception e){
                Log("Adview is busy");
            }
        }
    }

    /**
     * Adds 50 to the balance and 50 to today's bonus counter. The counter restarts from 0 when the
     * stored day of the year differs from today. For example, with 120 stored for day 40, a call
     * on day 41 stores 50, and a call on day 40 stores 170.
     */
    private void give50MbData() {
        Prefs prefs = Prefs.instance();
        float restTraffic = prefs.getFloat("TRAFFIC_BALANCE", 0);
        final float dayTrafficIncrease = prefs.getFloat("TRAFFIC_INCREASE_PER_DAY", 0);
        int savedDay = prefs.getInt("CURRENT_DAY", -1);
        int currentDay = new DateTime(System.currentTimeMillis()).getDayOfYear();

        float trafficIncrease;
        if (savedDay == -1 || savedDay != currentDay) {
            trafficIncrease = 0;
        } else {
            trafficIncrease = dayTrafficIncrease;
        }

        // Both the counter and the balance are written back to Prefs below. The visible balance
        // catches up when updateTraffic next reads it, or when the delayed redraw runs.
        trafficIncrease += 50;
        restTraffic += 50;

        prefs.putFloat("TRAFFIC_INCREASE_PER_DAY", trafficIncrease);
        prefs.putInt("CURRENT_DAY", currentDay);

        prefs.putFloat("TRAFFIC_BALANCE", restTraffic);

        // The handler takes the looper of the calling thread. The toast and the redraw come 5
        // seconds later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                Toast(getString(R.string.bonus_type_label, getString(R.string.bonus_type_50mb_fb)));
                updateUITrafficBalance();
            }
        }, 5000);

    }

    /**
     * connect calls this when the balance is 0 or below. It grants the 50 bonus first and then
     * offers the share screen; the connect attempt goes on whichever button is pressed.
     */
    private void dataExpired() {
        try {
            give50MbData();
            View exitDialogLayout = View.inflate(this, R.layout.dialog_exit, null);
            exitDialogLayout.setVisibility(View.VISIBLE);

            TextView message = (TextView) exitDialogLayout.findViewById(R.id.message_dialog_exit);
            message.setText(getString(R.string.alert_no_data));

            new AlertDialog.Builder(this)
                    .setView(exitDialogLayout)
                    .setPositiveButton(getString(R.string.share_action), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(getBaseContext(), ShareActivity.class);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel_action), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    })
                    .show();
        }
        catch(Exception e){
            Log("Adview is busy");
        }
    }

    /**
     * Maps each drawer entry to a screen or a link. An unknown id opens nothing, but the drawer
     * still closes and the click counts as handled.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_feedback) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(getString(R.string.facebook_page_link)));
            startActivity(browserIntent);
        } else if (id == R.id.nav_share_app) {
            Intent intent = new Intent(this, ShareActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_get_vip) {
            openGetVipPage();
        } else if (id == R.id.nav_more_usage) {
            Intent intent = new Intent(this, GetMoreUsageActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_faq) {
            Intent intent = new Intent(this, FaqActivity.class);
            startActivity(intent);
        }

        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * An action with no package name is the sheet's add entry and opens the picker. Otherwise an
     * installed app is launched and a missing one opens its store page.
     */
    @Override
    public void onItemClick(AppSheetAction action) {
        if (action.packageName == null) {
            showAppSheet();
        } else {
            Intent intent;
            if (action.isInstalled) {
                // This can be null for a package that has no launcher activity, and then the tap
                // does nothing.
                intent = getPackageManager().getLaunchIntentForPackage(action.packageName);
            } else {
                intent = AppUtils.openPlayStore(this, action.packageName);
            }
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    @OnClick(R.id.get_vip)
    void openGetVipPage() {
        Intent intent = new Intent(this, GetVipActivity.class);
        startActivity(intent);
    }

    /**
     * The reply comes back under GET_SERVER_REQUEST_CODE and reaches the picker branch of
     * onActivityResult.
     */
    @OnClick(R.id.choose_server_country)
    void openChooseServer() {

        Intent intent = new Intent(this, VPNActivity.class);
        startActivityForResult(intent, GET_SERVER_REQUEST_CODE);
    }

    /**
     * Value the last balance animation ended on. It is static, so it carries over to a recreated
     * activity, which then animates from the old figure instead of from 0.
     */
    private static float previousTraffic = 0;

    /**
     * Users who are not VIP see the balance animate from previousTraffic to restTraffic over 2
     * seconds in whole units. For example, going from 800 to 762.4 counts 800 down to 762 and ends
     * on "762MB". VIP users see the VIP title in its own colour instead.
     */
    private void updateUITrafficBalance() {

        if (!isUnlimitedVip) {
            NumberFormat format = new DecimalFormat("#.##");
            String trafficRest = format.format(restTraffic);
            trafficRestTextView.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));

            ValueAnimator animator = new ValueAnimator();
            // Both ends are rounded to whole numbers, so the animator interpolates integers.
            animator.setObjectValues(Math.round(previousTraffic), Math.round(restTraffic));
            previousTraffic = restTraffic;
            animator.setDuration(2000);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    trafficRestTextView.setText(animation.getAnimatedValue() + "MB");
                }
            });
            animator.start();
            getVipImageView.setVisibility(View.VISIBLE);
            getVipImageView.setImageResource(R.mipmap.ic_crown);
        } else {
            trafficRestTextView.setText(R.string.title_activity_vip);
            trafficRestTextView.setTextColor(ContextCompat.getColor(this, R.color.y));
            getVipImageView.setVisibility(View.VISIBLE);
            getVipImageView.setImageResource(R.drawable.ic_crown_activated);
        }
    }

    /**
     * Balance as last read from Prefs by updateTraffic. disconnect lowers it and writes it back.
     */
    private float restTraffic;

    /**
     * Runs every 2 seconds. It reloads the balance and the VIP flag and redraws only when one of
     * them changed, so the animation does not restart on every beat.
     */
    private void updateTraffic() {
        float prevRestTraffic = restTraffic;
        Prefs prefs = Prefs.instance();
        restTraffic = prefs.getFloat("TRAFFIC_BALANCE", -1);
        // A missing key reads as -1 and seeds a starting balance of 800, which is stored at once.
        if (restTraffic == -1) {
            restTraffic = 800;
            prefs.putFloat("TRAFFIC_BALANCE", restTraffic);
        }

        boolean isPrevVIP = isUnlimitedVip;
        long vipExpirationDate = Prefs.instance().getLong("VIP_EXPIRATION_DATE", -1);
        if (vipExpirationDate > System.currentTimeMillis()) {
            isUnlimitedVip = true;
        }
        // A float comparison is enough here, because both values are read from the same stored
        // number.
        if(prevRestTraffic != restTraffic || isPrevVIP != isUnlimitedVip) {
            updateUITrafficBalance();
        }

    }


    /**
     * Steps of the connect flow. SCAN is a running server fetch, RETRY_SCAN means the device was
     * offline when a scan started, and CONNECTING covers the credential request and tunnel setup
     * until updateState reports connected.
     */
    private enum ConnectionState {

        CONNECTED,

        DISCONNECTED,

        SCAN,

        RETRY_SCAN,

        CONNECTING
    }

    /**
     * Sets the button label and what is visible for connectionState. Only RETRY_SCAN shows the
     * network layout with the WiFi and mobile buttons, and only CONNECTED and DISCONNECTED show
     * the balance. The connect background drawable is set by disconnect and updateState, not here.
     */
    private void initUi() {

        switch (connectionState) {

            case CONNECTED:

                connectAction.setText(R.string.disconnect_action);

                networkConnectionLayout.setVisibility(View.GONE);

                chooseServerImageView.setVisibility(View.GONE);

                trafficRestTextView.setVisibility(View.VISIBLE);

                getVipImageView.setVisibility(View.VISIBLE);

                serverActionText.setVisibility(View.VISIBLE);

                break;
            case DISCONNECTED:

                connectAction.setText(R.string.connect_action);

                chooseServerImageView.setVisibility(View.VISIBLE);

                networkConnectionLayout.setVisibility(View.GONE);

                trafficRestTextView.setVisibility(View.VISIBLE);

                getVipImageView.setVisibility(View.VISIBLE);

                serverActionText.setVisibility(View.VISIBLE);

                break;
            case CONNECTING:

                connectAction.setText(R.string.connecting_action);

                chooseServerImageView.setVisibility(View.VISIBLE);

                networkConnectionLayout.setVisibility(View.GONE);

                trafficRestTextView.setVisibility(View.GONE);

                getVipImageView.setVisibility(View.VISIBLE);

                serverActionText.setVisibility(View.VISIBLE);

                break;
            case SCAN:

                connectAction.setText(R.string.scanning_action);

                chooseServerImageView.setVisibility(View.VISIBLE);

                networkConnectionLayout.setVisibility(View.GONE);

                trafficRestTextView.setVisibility(View.GONE);

                getVipImageView.setVisibility(View.VISIBLE);

                serverActionText.setVisibility(View.VISIBLE);

                break;
            case RETRY_SCAN:

                connectAction.setText(R.string.retry_scanning_action);

                chooseServerImageView.setVisibility(View.GONE);

                networkConnectionLayout.setVisibility(View.VISIBLE);

                getVipImageView.setVisibility(View.VISIBLE);

                serverActionText.setVisibility(View.GONE);
                trafficRestTextView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Request code 70 carries the VPN permission prompt started by startVPN. startVPN also calls
     * this directly with RESULT_OK when permission is already held, and then data is null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 70:
                if (resultCode == RESULT_OK) {
                    try {
                        // The catch also starts the launch thread, so OpenVPN starts even when the
                        // timeout cannot be restarted, as happens once ForceCancelTimer has set
                        // the timer to null.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        countDownTimer.start();
                        new StartOpenVpnThread().start();
                    } catch (Exception e) {
                        new StartOpenVpnThread().start();
                    }
                }
                // The user declined the system prompt. A retry dialog is shown, and a tap on it
                // runs connect again.
                if (resultCode == RESULT_CANCELED) {
                    Log("user_cancelled_vpn");
                    try {
                        connectedLayout = (RelativeLayout) inflater.inflate(R.layout.dialog_user_canceled_vpn, null);
                        showInterstitialAd(false);
                        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                                        .title("")
                                        .cancelable(true)
                                        .customView(connectedLayout, false).build();
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();

                        RelativeLayout okConnected = (RelativeLayout) connectedLayout.findViewById(R.id.main_layout);
                        okConnected.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                connect();
                                Log("user_restarted_vpn");
                            }
                        });

                        Log("Vpn permission cancelled");
                        // Stops the countdown, dismisses the connect dialog and resets the state
                        // through disconnect.
                        ForceCancelTimer();

                    } catch (Exception e) {
                        Log(e.getMessage());
                    }
                }
                break;
            // A chosen server is connected at once. A result that is not OK falls through to the
            // superclass.
            case GET_SERVER_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    serverId = data.getIntExtra("SERVER_ID", -1);
                    // The flag comes from the stored DEFAULT_SERVER_COUNTRY_CODE, not from the
                    // reply, and falls back to GB.
                    String flagCode = Prefs.instance().getString("DEFAULT_SERVER_COUNTRY_CODE", "GB");
                    chooseServerImageView.setImageResource(ServerUtils.getServerFlagByCode(flagCode));
                    jailbreakVpn.setServerId(serverId);
                    connectVPN(serverId);
                    break;
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;
            // Any other request code redraws the balance before passing the result on.
            default:
                updateUITrafficBalance();
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * What a tap does depends on the state. When connected it asks before disconnecting; when
     * disconnected or already connecting it starts a fresh attempt, which replaces the countdown
     * dialog; after an offline start it scans again; and during SCAN it does nothing. connectVPN
     * also calls this, after setting the state to CONNECTING.
     */
    @OnClick(R.id.connect_main_layout)
    protected void startConnection() {

        switch (connectionState) {

            case CONNECTED:

                // Trying to disconnect
                showDisconnectDialog();
                break;

            case DISCONNECTED:
            case CONNECTING:

                Log("Connecting");

               connect();
                break;
            case RETRY_SCAN:

                startScan();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the session's traffic before the user confirms; the figure worked out here is what
     * disconnect later subtracts.
     */
    private void showDisconnectDialog() {
        try {
            dialogLayout = View.inflate(this, R.layout.dialog_disconnect, null);
            dialogLayout.setVisibility(View.VISIBLE);

            Dialog dialog = new AlertDialog.Builder(this).
                    setCancelable(true)
                    .setView(dialogLayout)
                    .setNegativeButton(getString(R.string.cancel_action), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    })
                    .setPositiveButton(getString(R.string.disconnect_action), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            disconnect();
                        }
                    })
                    .create();

            TextView usedDataTraffic = (TextView) dialogLayout.findViewById(R.id.used_data_traffic);
            // The computed value is floored at 1, so every session charges at least 1 MB from the
            // balance. With no bound service, the last known session traffic stays.
            if (mService != null) currentSessionTraffic = mService.totalTraffic / 1038336L;
            // For example, a service total below the divisor gives 0 and is charged as 1.
            if (currentSessionTraffic < 1) {
                currentSessionTraffic = 1;
            }
            String currentTrafficFormatted = new DecimalFormat("#.##").format(currentSessionTraffic);
            usedDataTraffic.setText(currentTrafficFormatted + getString(R.string.connect_action_mb));
            dialog.show();

        } catch (Exception e) {
            Log("Adview is busy");
        }
    }

    private void Toast(String string) {
        Toast.makeText(this, string, Toast.LENGTH_LONG).show();
    }

    /**
     * Cancels any pending credential request, marks the profile disconnected, and stops the tunnel
     * if the service is bound. This sets the label directly instead of calling initUi.
     */
    private void disconnect() {
        connectBackgroundLayout.setBackgroundResource(R.drawable.tap_to_sequre);
        // Stops a credential reply that is still in flight from calling onConnect after the user
        // disconnected.
        queue.cancelAll(TAG);
        connectionState = ConnectionState.DISCONNECTED;
        connectAction.setText(R.string.connect_action);

        ProfileManager.setConntectedVpnProfileDisconnected(this);
        // Passing false to stopVPN asks the service to stop the tunnel.
        if (mService != null && mService.getManagement() != null)
            mService.getManagement().stopVPN(false);
        if (!isUnlimitedVip) {
            // For example, a balance of 800 with 12 used in the session becomes 788. It is stored
            // so that the next updateTraffic beat sees no change.
            restTraffic = restTraffic - currentSessionTraffic;
            currentSessionTraffic = 0;
            Prefs.instance().putFloat("TRAFFIC_BALANCE", restTraffic);
        }
        updateUITrafficBalance();
    }

    /**
     * Runs when the countdown finishes or authentication fails. ForceCancelTimer ends the attempt
     * first, and then a dialog offers a way forward.
     */
    private void change_server() {

        Log("people_clicked_on_changing_server");
        try {
            ForceCancelTimer();
            connectedLayout = (RelativeLayout) inflater.inflate(R.layout.dialog_changer_server, null);

            final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title("")
                .cancelable(true)
                .customView(connectedLayout, false).build();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            RelativeLayout okConnected = (RelativeLayout) connectedLayout.findViewById(R.id.main_layout);
            TextView t = (TextView) connectedLayout.findViewById(R.id.connection_status);

            // When the remote flag show_advertisement_change_server equals "no", the button leads
            // to the server list. Any other value is used as a package id for a store link, and
            // promo_app_name appears in the label.
            if (mFirebaseRemoteConfig.getString("show_advertisement_change_server").equals("no")) {
                t.setText("Report & Change Server");
            } else {
                t.setText("Report & Try " + mFirebaseRemoteConfig.getString("promo_app_name"));
            }
            okConnected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Toast("Report has been submitted please wait few hours so that we fix this problem for you");
                    if (mFirebaseRemoteConfig.getString("show_advertisement_change_server").equals("no")) {
                        openChooseServer();
                    } else {
                        final String show_advertisement_change_server = mFirebaseRemoteConfig.getString("show_advertisement_change_server");
                        final Intent exceptionIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + show_advertisement_change_server));
                        exceptionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(exceptionIntent);
                    }
                }
            });

        } catch (Exception e) {
            Toast("Please try again");
        }

    }

    /**
     * Starts one connect attempt. It spins the connect animation, shows a dialog that cannot be
     * cancelled with a 20 second countdown, and requests credentials for the stored default
     * server. Each call replaces any earlier countdown and dialog, so only the newest attempt can
     * time out.
     */
    private void connect() {
        connectAction.setText(R.string.connecting_action);
        animLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate));


        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_connect, null);

        final TextView countDownTextView = (TextView) layout.findViewById(R.id.countdown);

        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title("")
                .cancelable(false)
                .customView(layout, false).build();

        // Dismissing the previous dialog keeps two countdown dialogs from piling up on repeated
        // taps.
        if (modalDialog != null) {
            modalDialog.dismiss();
        }
        modalDialog = dialog;


        if (null != countDownTimer) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Counts 20 seconds in ticks of 1 second. If no connected state arrives first, onFinish
        // hands over to change_server.
        countDownTimer = new CountDownTimer(20000, 1000) {

            @Override
            public void onTick(long leftTimeInMilliseconds) {
                // Whole seconds left, rounded down; for example, 19,990 ms shows 19.
                long seconds = leftTimeInMilliseconds / 1000;
                countDownTextView.setText(String.valueOf(seconds));
            }

            @Override
            public void onFinish() {
                change_server();
            }
        };
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        countDownTimer.start();

        // The id comes from Prefs, not from the serverId field, so connectVPN and the picker must
        // store it first.
        serverId = Prefs.instance().getInt("DEFAULT_SERVER_ID", -1);
        final String cmdURL = VPNServerClient.getBaseUrl() + "vpnc.php?desiredid=" + serverId;

        // An empty balance only brings up the bonus dialog; the request below is still sent.
        if (!isUnlimitedVip) {
            if (Prefs.instance().getFloat("TRAFFIC_BALANCE", 0) <= 0) {
                dataExpired();
            }
        }

        //Analytics

        Bundle params = new Bundle();
        params.putInt("server_id", serverId);
        mFirebaseAnalytics.logEvent("connectioned_started", params);
        Log(cmdURL);
        // A reply that starts with the vpnerror text is only logged, and the countdown then runs
        // out into change_server.
        StringRequest stringReq = new StringRequest(Request.Method.GET, cmdURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {

                        // The reply is one string of lines separated by "#". Lines starting with
                        // VPNUser:, VPNPassword: and VPNConfig: carry the credentials and the
                        // config.
                        if (result.startsWith(getString(R.string.vpnerror))) {

                            Log(result.replaceAll(getString(R.string.vpnerror), ""));

                        } else {

                            final String newlineDiv = "#";
                            final String userDelim = "VPNUser:";
                            final String passDeli = "VPNPassword:";
                            final String configDeli = "VPNConfig:";
                            final String sep = "<br>";

                            // Order matters here. onConnect runs at the config line and reads the
                            // user name and password stored so far, so those lines must come
                            // before it in the reply.
                            String[] lines = result.split(newlineDiv);

                            for (int i = 0; i < lines.length; i++) {
                                if (lines[i].startsWith(userDelim)) {
                                    String value = lines[i].replaceAll(userDelim, "");
                                    Log("Got VPN user :" + value);
                                    jailbreakVpn.setUserName(value);
                                } else if (lines[i].startsWith(passDeli)) {
                                    Log("Got VPN password");
                                    String value = lines[i].replaceAll(passDeli, "");
                                    Log("Got VPN password");
                                    jailbreakVpn.setPassWord(value);
                                } else if (lines[i].startsWith(configDeli)) {
                                    // Every <br> in the config becomes a CRLF line break before
                                    // the config is stored and written to disk.
                                    String config = lines[i].replaceAll(configDeli, "").replaceAll(sep, "\r\n");
                                    jailbreakVpn.setConfig(config);

                                    onConnect(config);
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            // A network failure offers retry, which is a fresh connect, or exit. The countdown of
            // this attempt is not cancelled here.
            @Override
            public void onErrorResponse(VolleyError error) {

                Log("internet_not_available");
                try {
                    new MaterialDialog.Builder(MainActivity.this)
                            .title(R.string.alert_no_internet_title)
                            .content(R.string.alert_no_internet_message)
                            .cancelable(true)
                            .positiveText(R.string.alert_no_internet_retry)
                            .negativeText(R.string.alert_no_internet_exit)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    connect();
                                }
                            })
                            .onNegative( new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    finish();
                                }
                            })
                            .show();
                } catch(Exception e){
                    Toast("Please try again");
                }
            }
        });

        // The tag lets disconnect cancel this request while it is still pending.
        stringReq.setTag(TAG);
        queue.add(stringReq);
    }

    /**
     * Stops the animation and the countdown, dismisses the connect dialog and disconnects. If
     * modalDialog is still null, the dismiss throws, disconnect is skipped, and a timeout toast is
     * shown instead.
     */
    private void ForceCancelTimer() {
        try {
            Log("Forcecanceling Timer");
            stopConnectLayoutAnimation();
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = null;
            // The timer has already been nulled at this point, so a later updateState finds
            // nothing to cancel.
            modalDialog.dismiss();
            disconnect();
        } catch (Exception e) {
            Toast.makeText(this, "Connection timeout", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the received config to the app's files directory under
     * CustomerConfig.Config_File_Name, replacing any earlier file, and then parses it back into a
     * profile. If the write fails, this returns without starting the VPN.
     */
    private void onConnect(String config) {

        try {
            Log("config : " + config);
            String fileName = CustomerConfig.Config_File_Name;
            ContextWrapper c = new ContextWrapper(this);
            String filePath = c.getFilesDir().getPath() + "/" + fileName;
            Log("using config from : " + filePath);
            // Makes sure the parent directory of the target path exists before the file is
            // written.
            File file = new File(filePath.substring(0, filePath.lastIndexOf("/")));
            if (!file.exists()) {
                file.mkdirs();
            }

            // The stream writes the config's bytes in the platform's default charset.
            OutputStream output = new FileOutputStream(filePath);
            output.write(config.getBytes());
            output.close();
        } catch (Exception e) {
            Log("Couldn't save vpn config : " + e.getMessage());
            return;
        }

        // A null profile means the file could not be read or parsed, so nothing is started.
        VpnProfile vp = onSelectVPNProfile();
        if (vp != null) {
            onSaveProfile(vp);
            startVPN();
        } else {
            Log("Vpn config is null!");
        }
    }

    /**
     * Saves the profile and returns quietly if checkProfile reports any error.
     */
    private void startVPN() {

        ProfileManager.getInstance(this).saveProfile(this, mSelectedProfile);
        // checkProfile returns a string resource id, and no_error_found is its success value.
        int result = mSelectedProfile.checkProfile(this);
        if (result != R.string.no_error_found) {
            return;
        }

        // prepare returns an intent only while the user has not yet granted VPN permission. The
        // prompt then answers under request code 70; with permission already held, the same OK
        // branch runs at once.
        Intent intent = VpnService.prepare(this);
        boolean shouldShow = true;
        if (!shouldShow)
            intent = null;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        boolean useTunFix = prefs.getBoolean("useCM9Fix", false);
        boolean loadTunModule = prefs.getBoolean("loadTunModule", false);

        if (intent != null) {
            VpnStatus.updateStateString("USER_VPN_PERMISSION", "", R.string.state_user_vpn_password,
                    VpnStatus.ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
            // Ask the user for the VPN permission
            try
            {
                startActivityForResult(intent, 70);
            } catch (ActivityNotFoundException ane)
            {
                // The system image has no VPN support
                VpnStatus.logError(R.string.no_vpn_support_image);
            }
        } else {
            // Permission is already held, so the OK branch of onActivityResult runs directly and
            // null is passed as its data.
            onActivityResult(70, RESULT_OK, null);
        }
    }

    /**
     * Gives the profile a unique name, adds it to the manager, saves it and the profile list, and
     * then makes it the selected profile that startVPN uses.
     */
    private void onSaveProfile(VpnProfile vp) {
        ProfileManager vpl = ProfileManager.getInstance(this);
        CommonUtils.setUniqueProfileName(this, vpl, vp);
        vpl.addProfile(vp);
        vpl.saveProfile(this, vp);
        vpl.saveProfileList(this);
        mSelectedProfile = vp;
    }

    /**
     * Parses the saved config file into a profile. It embeds the referenced CA, client
     * certificate, key, TLS auth and PKCS12 files, and sets the user name and password from the
     * last credential reply. It returns null when reading or parsing fails.
     */
    private VpnProfile onSelectVPNProfile() {
        ContextWrapper c = new ContextWrapper(this);
        String vpnProfilePath = c.getFilesDir().getPath() + "/" + CustomerConfig.Config_File_Name;
        try {
            File file = new File(vpnProfilePath);
            // With the file missing, a dialog is shown. Opening the file below then throws an
            // IOException, and the method returns null.
            if (!file.exists()) {
                CommonUtils.showDialog(this, "Error", "The Config File does not exist.", R.drawable.icon_user);
            }
            InputStream is = new FileInputStream(file);
            ConfigParser cp = new ConfigParser();
            InputStreamReader isr = new InputStreamReader(is);
            cp.parseConfig(isr);
            isr.close();
            VpnProfile profile = cp.convertProfile();
            // embedFile replaces each referenced file name on the profile with the value it
            // returns.
            profile.mCaFilename = CommonUtils.embedFile(profile.mCaFilename);
            profile.mClientCertFilename = CommonUtils.embedFile(profile.mClientCertFilename);
            profile.mClientKeyFilename = CommonUtils.embedFile(profile.mClientKeyFilename);
            profile.mTLSAuthFilename = CommonUtils.embedFile(profile.mTLSAuthFilename);
            profile.mPKCS12Filename = CommonUtils.embedFile(profile.mPKCS12Filename, true);

            // These are the credentials from the same reply as the config, stored before onConnect
            // ran.
            profile.mUsername = jailbreakVpn.getUserName();
            profile.mPassword = jailbreakVpn.getPassWord();

            return profile;
        } catch (IOException e) {
            Log("Couldn't set vpn config : " + e.getMessage());
        } catch (ConfigParser.ConfigParseError e) {
            Log("Couldn't set vpn config : " + e.getMessage());
        }

        return null;
    }

    private FirebaseAnalytics mFirebaseAnalytics;


    /**
     * VpnStatus calls this when the state changes. It maps the state's string resource to
     * connectionState and to the button label, and posts the work to the UI thread because it
     * changes views.
     */
    @Override
    public void updateState(final String status, String logmessage, final int resid, VpnStatus.ConnectionStatus level) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                switch (resid) {
                    case R.string.state_noprocess:

                        // The state changes without a redraw; the label stays until another path
                        // updates it.
                        connectionState = ConnectionState.DISCONNECTED;
                        break;
                    // STILL IN CONNECTING PROCESS
                    case R.string.state_tcp_connect:
                    case R.string.state_wait:
                    case R.string.state_resolve:
                    case R.string.state_get_config:
                    case R.string.state_auth:
                    case R.string.state_assign_ip:
                    case R.string.state_add_routes:
                    case R.string.state_connecting:

                        connectBackgroundLayout.setBackgroundResource(R.drawable.tap_to_sequre);
                        connectAction.setText(R.string.connecting_action);
                        break;

                    case R.string.state_reconnecting:

                        connectAction.setText(R.string.connecting_action);
                        connectBackgroundLayout.setBackgroundResource(R.drawable.tap_to_sequre);
                        Bundle reconnectingParams = new Bundle();
                        reconnectingParams.putInt("server_id", serverId);
                        mFirebaseAnalytics.logEvent("reconnecting", reconnectingParams);
                        break;
                    // A failed login ends the attempt and offers another server.
                    case R.string.state_auth_failed:
                        change_server();
                        break;
                        //CONFIRM CONNECTION
                    case R.string.state_connected:

                        connectAction.setText(R.string.connected_action);
                        // Only the first connected report in a session shows an ad and opens
                        // ConnectedActivity. Later reports only stop the animation and the
                        // timeout.
                        if (connectionState != ConnectionState.CONNECTED) {
                            connectionState = ConnectionState.CONNECTED;
                            connectBackgroundLayout.setBackgroundResource(R.drawable.connected);
                            // CONNECTING hid the balance; it shows again once connected.
                            trafficRestTextView.setVisibility(View.VISIBLE);
                            Bundle connectedParams = new Bundle();
                            connectedParams.putInt("server_id", serverId);
                            mFirebaseAnalytics.logEvent("Connected", connectedParams);

                            showInterstitialAd(false);

                            Intent intent = new Intent(MainActivity.this, ConnectedActivity.class);
                            startActivity(intent);
                        }
                        stopConnectLayoutAnimation();

                        // The timer or the dialog may already be null here, for example after
                        // ForceCancelTimer; the empty catch covers that case.
                        try {
                            countDownTimer.cancel();
                            modalDialog.dismiss();
                        } catch (Exception e) {}
                        break;

                    case R.string.state_exiting:
                    case R.string.state_disconnected:
                    case R.string.unknown_state:
                        // DISCONNECTED BY USER
                        connectionState = ConnectionState.DISCONNECTED;
                        break;


                }
                } catch (Exception e) {
                    Log("Activity is already dead");
                }

                // Every state is logged, including those with no case above.
                Log(getString(resid));
            }

        });
    }

    /**
     * Registers for VPN state, binds the service each time the screen comes back, and redraws the
     * balance. onPause undoes the listener and the bind.
     */
    @Override
    public void onResume() {
        super.onResume();

        VpnStatus.addStateListener(this);

        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction("de.blinkt.openvpn.START_SERVICE");
        // BIND_AUTO_CREATE creates the service if it is not already running.
        bindService(intent, mConnection, BIND_AUTO_CREATE);

        updateUITrafficBalance();
    }

    /**
     * Writes to logcat and also logs the text itself as a Firebase event name with no parameters.
     * mFirebaseAnalytics must already be set, so this cannot run earlier in onCreate than its
     * assignment.
     */
    public void Log(String data) {
        Log.v("jailbreakTAG", data);
        Bundle params = new Bundle();
        mFirebaseAnalytics.logEvent(data, params);
    }


    /**
     * Dialogs are dismissed here so none stays attached to a window that is going away. The app
     * picker's list is cleared with them, as its buttons would.
     */
    @Override
    protected void onPause() {
        // Paired with the bind in onResume. Unbinding does not trigger onServiceDisconnected, so
        // mService keeps its reference after this.
        unbindService(mConnection);
        VpnStatus.removeStateListener(this);

        super.onPause();

        // Each dialog of the app sheet is dismissed before the list is emptied.
        for (Dialog d : dialogs) {
            d.dismiss();
        }
        dialogs.clear();
        appInfoList.clear();
    }

    /**
     * Saves the state and the traffic not yet charged; onCreate restores both.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable(STATE, connectionState);
        outState.putFloat(CURRENT_TRAFFIC, currentSessionTraffic);
    }

    /**
     * Offline, this moves to RETRY_SCAN and shows the network buttons, and a tap then scans again.
     * Online, it spins both animations and calls initServerInfo(true), which connects to the first
     * server of the user's tier.
     */
    private void startScan() {
        if (!isOnline()) {
            connectionState = ConnectionState.RETRY_SCAN;
            networkConnectionLayout.setVisibility(View.VISIBLE);
            stopConnectLayoutAnimation();
        } else {
            connectionState = ConnectionState.SCAN;
            chooseServerImageView.setImageResource(R.drawable.icon_progressbar);
            animLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate));
            chooseServerImageView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate));
            Toast.makeText(this, R.string.main_notify_no_p2p, Toast.LENGTH_LONG).show();
            initServerInfo(true);
        }
        initUi();
    }

    @OnClick(R.id.open_wifi)
    protected void openWiFiSettings() {
        startActivity(new Intent(
                android.provider.Settings.ACTION_WIFI_SETTINGS));
    }

    @OnClick(R.id.open_mobile)
    protected void openMobileDataSettings() {
        startActivity(new Intent(
                android.provider.Settings.ACTION_NETWORK_OPERATOR_SETTINGS));
    }

    /**
     * Checks the active network only; a connected network without internet access still counts as
     * online.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network.
        return netInfo != null && netInfo.isAvailable() && netInfo.isConnected();
    }

    /**
     * Replaces the stored server list on every reply with a body, with free servers flagged false
     * and paid ones true. With isFirstStart, it picks the first server of the list matching VIP
     * status, saves it as default and connects.
     */
    private void initServerInfo(final boolean isFirstStart) {
        Call<ServerResponse> response = VPNServerClient.getService().servers();
        response.enqueue(new retrofit2.Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, retrofit2.Response<ServerResponse> response) {
                // An HTTP error has no body: it ends the scan as a failed fetch does.
                if (response.body() == null) {
                    onFailure(call, null);
                    return;
                }

                // The stored list is cleared only once a body has arrived, so a failed fetch keeps
                // the previous list.
                RealmHelper.clearServers();

                for (Server server : response.body().freeServers) {
                    RealmHelper.createServer(
                            server.id,
                            server.countryCode,
                            server.countryName,
                            server.cityName,
                            server.load,
                            false);
                }
                for (Server server : response.body().paidServers) {
                    RealmHelper.createServer(
                            server.id,
                            server.countryCode,
                            server.countryName,
                            server.cityName,
                            server.load,
                            true);
                }

                if (isFirstStart) {
                    List<Server> servers;
                    // VIP users start on the first paid server, and everyone else on the first
                    // free one.
                    if (isUnlimitedVip) {
                        servers = response.body().paidServers;
                    } else {
                        servers = response.body().freeServers;
                    }
                    if (servers.size() > 0) {
                        serverId = servers.get(0).id;
                        String countryCode = servers.get(0).countryCode;

                        Prefs.instance().putInt("DEFAULT_SERVER_ID", serverId);
                        Prefs.instance().putString("DEFAULT_SERVER_COUNTRY_CODE", countryCode);
                        stopChooseServerAnimation();
                        stopConnectLayoutAnimation();
                        initChooseServerButton(countryCode);
                        trafficRestTextView.setVisibility(View.VISIBLE);
                        connectVPN(serverId);
                    } else {
                        // No server for this tier: the scan ends as a failed fetch does.
                        onFailure(call, null);
                        return;
                    }
                }
                initUi();
            }

            // Shared end for a network failure, a reply without a body, and a tier with no
            // servers. It stops both animations and redraws the screen as DISCONNECTED.
            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                stopChooseServerAnimation();
                stopConnectLayoutAnimation();
                connectionState = ConnectionState.DISCONNECTED;
                chooseServerImageView.setVisibility(View.GONE);
                initUi();
            }
        });
    }

    private void stopConnectLayoutAnimation() {
        animLayout.clearAnimation();
    }

    private void stopChooseServerAnimation() {
        chooseServerImageView.clearAnimation();
    }

    /**
     * An empty or null code shows the warning icon; otherwise the flag for the code is shown.
     */
    private void initChooseServerButton(String countryCode) {
        if (!TextUtils.isEmpty(countryCode)) {
            chooseServerImageView.setImageResource(ServerUtils.getServerFlagByCode(countryCode));
        } else {
            chooseServerImageView.setImageResource(R.drawable.warning);
        }
    }

    /**
     * A failed query leaves VIP unchanged.
     */
    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        if (result.isFailure()) {
            return;
        }

        // 30 days
        long monthTimeInMillis = 30 * 24 * 60 * 60 * 1000L;
        long itemPurchaseTime;
        // Each known SKU is checked for a purchase. Month items last 30 days and the six month
        // item 180 days from purchase; for example, a 1_month item bought at time T ends at T +
        // 2,592,000,000 ms.
        for (String skuItem : VipUtils.SKU_ITEMS) {
            Purchase itemDetails = inventory.getPurchase(skuItem);
            if (itemDetails != null) {
                itemPurchaseTime = itemDetails.getPurchaseTime();
                long endTime;
                // Any SKU other than these three is skipped, whatever its purchase.
                if (skuItem.equals("1_month_sub") || skuItem.equals("1_month")) {
                    endTime = itemPurchaseTime + monthTimeInMillis;
                } else if (skuItem.equals("6_months_sub")) {
                    endTime = itemPurchaseTime + 6 * monthTimeInMillis;
                } else {
                    continue;
                }
                // The first purchase still running stores the VIP expiry and type and stops the
                // loop; expired ones are ignored.
                if (endTime > System.currentTimeMillis()) {
                    Prefs.instance().putLong("VIP_EXPIRATION_DATE", endTime);
                    Prefs.instance().putString("VIP_TYPE", itemDetails.getItemType());
                    isUnlimitedVip = true;
                    initUi();
                    // The traffic beat sees no change once the flag is set here, so redraw now.
                    updateUITrafficBalance();
                    return;
                }
            }
        }
    }

    /**
     * Launches OpenVPN off the UI thread with mSelectedProfile, which must be set before the
     * thread starts.
     */
    private class StartOpenVpnThread extends Thread {
        @Override
        public void run() {
            VPNLaunchHelper.startOpenVpn(mSelectedProfile, getBaseContext());
        }
    }

    /**
     * Releases the billing helper, stops the 2 second traffic loop and unregisters the close
     * receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHelper != null) mHelper.dispose();
        mHelper = null;

        if(trafficHandler != null) {
            trafficHandler.removeCallbacksAndMessages(null);
        }
        unregisterReceiver(closeReceiver);
    }

    /**
     * Stores a positive id as the default and starts the connect path through startConnection in
     * the CONNECTING state. An id of 0 or below, such as -1 when nothing is saved, only shows a
     * warning.
     */
    private void connectVPN(int serverId) {
        if (serverId > 0) {
            Prefs.instance().putInt("DEFAULT_SERVER_ID", serverId);
            connectionState = ConnectionState.CONNECTING;
            Log("Trying to connect");
            startConnection();
        } else {
            Toast.makeText(this, R.string.incorrect_server_warning, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a new adapter from the current sheet actions. It runs again after the picker saves,
     * so the sheet gets a fresh adapter.
     */
    private void initAdapter() {
        AppSheetAdapter appSheetAdapter = new AppSheetAdapter(
                new VPNSheetActionsBuilder().setupCopy(this).getShareActions(), this, this);
        appSheetRecyclerView.setAdapter(appSheetAdapter);
        appSheetAdapter.setListener(this);
    }

    /**
     * Opens at most one picker; while any tracked dialog is showing, nothing happens. The list
     * holds stored apps first, then every launcher app that has no stored entry, except this app
     * itself.
     */
    private void showAppSheet() {
        boolean isAllDialogDismissed = true;
        for (Dialog d : dialogs) {
            if (d.isShowing()) {
                isAllDialogDismissed = false;
                break;
            }
        }
        if (isAllDialogDismissed) {
            View dialogContent = View.inflate(this, R.layout.dialog_servers, null);
            RecyclerView appRecycler = (RecyclerView) dialogContent.findViewById(R.id.servers_recycler);
            appRecycler.setLayoutManager(new LinearLayoutManager(this));
            appRecycler.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

            Resources res = getResources();
            // Installed apps get their live icon. Apps that are not installed get a drawable found
            // by resource name.
            for (App app : RealmHelper.getApps()) {
                if (app.isInstalled()) {
                    appInfoList.add(new AppInfo.Builder(app.getName(), app.getPackageName(), true, true)
                            .setIcon(AppUtils.getIconFromPackageName(this, app.getPackageName())).build());
                } else {
                    String iconRes = app.getIconResource();
                    // With no stored icon name, one is looked up from the package name.
                    if (iconRes == null) {
                        iconRes = ShareUtils.getIconByPackageName(res, app.getPackageName());
                    }
                    appInfoList.add(new AppInfo.Builder(app.getName(), app.getPackageName(), true, false)
                            .setIconRes(res.getIdentifier(iconRes, "drawable", getPackageName())).build());
                }
            }

            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            PackageManager pm = getPackageManager();
            List<ResolveInfo> packageResourceList = pm.queryIntentActivities(mainIntent, 0);
            // Lists every activity in the launcher category; packages with several launcher
            // activities get one row for each.
            for (ResolveInfo resolveInfo : packageResourceList) {
                String name = resolveInfo.loadLabel(pm).toString();
                String packageName = resolveInfo.activityInfo.packageName;
                // Skips apps that are already stored and this app itself.
                if (RealmHelper.getAppsByPackageName(packageName).size() <= 0
                        && !TextUtils.equals(packageName, getPackageName())) {
                    appInfoList.add(new AppInfo.Builder(name, packageName, false, true)
                            .setIcon(AppUtils.getIconFromPackageName(this, packageName)).build());
                }
            }

            appRecycler.setAdapter(new AppShowDialogAdapter(appInfoList));
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog cannot be cancelled, so one of its two buttons, or onPause's dismissal,
            // clears appInfoList.
            Dialog dialog = builder.setCancelable(false)
                    .setTitle(getString(R.string.add_dialog_title))
                    .setView(dialogContent)
                    .setNegativeButton(getString(R.string.cancel_action), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            appInfoList.clear();
                        }
                    })
                    .setPositiveButton(getString(R.string.ok_action), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Replaces the stored apps with the rows still marked isShowed.
                            // Installed apps store no icon name; the others store the full
                            // resource name of their icon.
                            RealmHelper.clearApps();
                            for (AppInfo appInfo : appInfoList) {
                                if (appInfo.isShowed) {
                                    RealmHelper.createApp(appInfo.name,
                                            appInfo.packageName,
                                            appInfo.isInstalled,
                                            appInfo.isInstalled ? null :  getResources().getResourceName(appInfo.iconRes));
                                }
                            }
                            appInfoList.clear();
                            initAdapter();
                        }
                    }).create();
            // Tracking the dialog lets the next showAppSheet call and onPause find it.
            dialogs.add(dialog);
            dialog.show();
        }
    }

    /**
     * Starts the billing helper. After a successful setup it queries the inventory, with details
     * for VipUtils.SKU_ITEMS, and the result goes to onQueryInventoryFinished. A failed setup
     * leaves VIP unset.
     */
    private void initUserState() {
        mHelper = new IabHelper(this, getString(R.string.app_key));
        mHelper.enableDebugLogging(true);

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    List<String> additionalSkuList = new ArrayList<String>();
                    Collections.addAll(additionalSkuList, VipUtils.SKU_ITEMS);
                    mHelper.queryInventoryAsync(true, additionalSkuList, MainActivity.this);
                }
            }
        });

    }

    /**
     * For users who are not VIP, shows the first interstitial that is ready: the Facebook ad
     * first, then the first AdMob ad, then the second, and it logs an event when none is ready. It
     * then requests new ads and installs the listeners. Every caller in this class passes false
     * for showAdOnLoaded, and every exception is swallowed.
     */
    private void showInterstitialAd(final boolean showAdOnLoaded) {
        try {
            if (!isUnlimitedVip) {

                if (mInterstitialAdfb.isAdLoaded()) {

                    mInterstitialAdfb.show();

                } else {
                    // The Facebook ad is requested again whenever it was not ready.
                    mInterstitialAdfb.loadAd();
                    if (mInterstitialAd.isLoaded()) {

                        mInterstitialAd.show();

                    } else if (mInterstitialAd2.isLoaded()) {
                        mInterstitialAd2.show();
                    } else {
                        Bundle params = new Bundle();
                        params.putString("location", "Interestial");
                        mFirebaseAnalytics.logEvent("every_ad_failed_to_show", params);
                    }
                }
                com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                        .build();

                mInterstitialAd.loadAd(adRequest);

                // When this ad loads, fails or opens, the second ad is requested if it is not
                // loaded, so one stays available while the other is shown.
                mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdLoaded() {
                        if (!mInterstitialAd2.isLoaded()) {
                            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                                    .build();
                            mInterstitialAd2.loadAd(adRequest);
                            if (showAdOnLoaded) {
                                mInterstitialAd.show();
                            }
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Bundle params = new Bundle();
                        params.putString("location", "Interestial");
                        mFirebaseAnalytics.logEvent("ad_failed_to_load", params);
                        if (!mInterstitialAd2.isLoaded()) {
                            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                                    .build();
                            mInterstitialAd2.loadAd(adRequest);
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        if (!mInterstitialAd.isLoaded()) {
                            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                                    .build();

                            mInterstitialAd.loadAd(adRequest);
                        }
                        Bundle params = new Bundle();
                        params.putString("location", "Interestial");
                        mFirebaseAnalytics.logEvent("ad_opened", params);
                    }

                    @Override
                    public void onAdLeftApplication() {

                    }

                    @Override
                    public void onAdClosed() {
                        Bundle params = new Bundle();
                        params.putString("location", "Interestial");
                        mFirebaseAnalytics.logEvent("ad_closed", params);

                    }
                });
                com.google.android.gms.ads.AdRequest adRequest2 = new com.google.android.gms.ads.AdRequest.Builder()
                        .build();
                mInterstitialAd2.loadAd(adRequest2);

                // Mirror of the first ad's listener, with the two ads' roles swapped.
                mInterstitialAd2.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdLoaded() {
                        if (!mInterstitialAd.isLoaded()) {
                            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                                    .build();

                            if (showAdOnLoaded) {
                                mInterstitialAd2.show();
                            }
                            mInterstitialAd.loadAd(adRequest);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Bundle params = new Bundle();
                        params.putString("location", "Interestial");
                        mFirebaseAnalytics.logEvent("ad_failed_to_load", params);
                        if (!mInterstitialAd.isLoaded()) {
                            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                                    .build();

                            mInterstitialAd.loadAd(adRequest);
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        if (!mInterstitialAd2.isLoaded()) {
                            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                                    .build();
                            mInterstitialAd2.loadAd(adRequest);
                        }
                        Bundle params = new Bundle();
                        params.putString("location", "Interestial");
                        mFirebaseAnalytics.logEvent("ad_opened", params);
                    }

                    @Override
                    public void onAdLeftApplication() {

                    }

                    @Override
                    public void onAdClosed() {
                        Bundle params = new Bundle();
                        params.putString("location", "Interestial");
                        mFirebaseAnalytics.logEvent("ad_closed", params);
                    }
                });

                // A dismissed Facebook ad is reloaded, and with showAdOnLoaded true a newly loaded
                // one is shown at once.
                mInterstitialAdfb.setAdListener(new com.facebook.ads.InterstitialAdListener() {

                    @Override
                    public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

                        Bundle params = new Bundle();
                        params.putString("location", "Interestial");
                        mFirebaseAnalytics.logEvent("fb_interestial_displayed", params);

                    }

                    @Override
                    public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                        // Reloading on dismissal keeps the next call able to show a Facebook ad.
                        mInterstitialAdfb.loadAd();

                        Bundle params = new Bundle();
                        params.putString("location", "Interestial");
                        mFirebaseAnalytics.logEvent("fb_interestial_clicked", params);

                    }

                    @Override
                    public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                        Bundle params = new Bundle();
                        params.putString("location", "Interestial");
                        mFirebaseAnalytics.logEvent("ad_failed_to_load", params);
                    }

                    @Override
                    public void onAdLoaded(com.facebook.ads.Ad ad) {

                        Bundle params = new Bundle();
                        params.putString("location", "Interestial");
                        mFirebaseAnalytics.logEvent("fb_interestial_loaded", params);
                        if (showAdOnLoaded) {
                            mInterstitialAdfb.show();
                        }
                    }

                    @Override
                    public void onAdClicked(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(com.facebook.ads.Ad ad) {

                    }
                });
            }
        } catch(Exception e){

        }
    }

    /**
     * Registered for the close action in onCreate. Finishing goes through onPause and then
     * onDestroy, which unregisters it.
     */
    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
}
