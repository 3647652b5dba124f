/*
 * Shared setup and helpers for Robolectric tests of MainActivity, where each test begins as a
 * fresh install. Before each test the base class takes the application, calls Host.startBackend
 * and publishes a remote config with both flags set to no. After each test it tears down any
 * activity a test started. Tests call startMain to bind services and build the activity, drive it
 * with click, idle, idleFor and layout, and wait on results with settle or settleFor. The
 * controller field links startMain to closeMain.
 */
package com.soldelin.appvpn;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.soldelin.appvpn.host.Host;
import com.soldelin.appvpn.pref.Prefs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Runs the app under the host with the backend stand-in; each test starts as a fresh install. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * One day in milliseconds, used to set dates relative to now, such as a VIP expiration a day
     * ahead.
     */
    protected static final long DAY = 24 * 60 * 60 * 1000L;

    protected Application app;
    protected ActivityController<MainActivity> controller;

    @Before
    public void startHost() throws IOException {
        app = RuntimeEnvironment.getApplication();
        Host.startBackend();
        publishRemoteConfig("force_update_app=no\nshow_advertisement_change_server=no\n");
    }

    @After
    public void closeMain() {
        // Null when the test never called startMain, so there is nothing to tear down.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    protected MainActivity startMain(IBinder billing) {
        // Bindings are made before setup(), which runs create, start and resume at once, so they
        // are in place when those callbacks run.
        Host.bindServices(app, billing);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Not a first launch: no scan, no auto-connect. */
    protected static void launchedBefore() {
        prefs().putLong("FIRST_LAUNCH_DATE", 1);
    }

    protected static boolean settle(Activity activity, BooleanSupplier done) {
        // Passes RESULT_OK and a 10000 limit to Host.settle; tests assert on the boolean it
        // returns.
        return Host.settle(activity, Activity.RESULT_OK, done, 10000);
    }

    /** Lets replies that are expected to change nothing arrive. */
    protected static void settleFor(Activity activity, long millis) {
        // The condition is never true, so the wait cannot end early and lasts the whole period.
        Host.settle(activity, Activity.RESULT_OK, () -> false, millis);
    }

    protected static Prefs prefs() {
        return Prefs.instance();
    }

    /** Publishes remote config values and activates them, as the console and a fetch would. */
    protected static void publishRemoteConfig(String properties) throws IOException {
        // Each call writes a new temp file, deleted when the JVM exits, and points the property at
        // it, so the latest values replace earlier ones.
        File file = File.createTempFile("remote-config", ".properties");
        file.deleteOnExit();
        Files.writeString(file.toPath(), properties);
        System.setProperty("remoteconfig.file", file.getPath());
        // A cache expiration of 0 keeps the fetch from being answered by a cached result;
        // activateFetched then makes the values current.
        FirebaseRemoteConfig.getInstance().fetch(0);
        FirebaseRemoteConfig.getInstance().activateFetched();
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static void idle() {
        // Runs the tasks already due on the main looper without moving its clock.
        shadowOf(getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        // Moves the main looper clock forward and runs tasks whose delays fall within it, such as
        // the 21000 ms wait in ConnectTest.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lays the activity out on a phone-sized screen, so lists bind their rows. */
    protected static void layout(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // EXACTLY specs force a 720 by 1280 size whatever the views ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
        idle();
    }

    protected static int drawableRes(ImageView view) {
        // Gives the resource id the drawable was loaded from, so tests compare icons by id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    protected static String text(View view) {
        // Throws ClassCastException when the view is not a TextView.
        return ((android.widget.TextView) view).getText().toString();
    }
}
