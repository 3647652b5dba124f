/*
 * Drives MainActivity on Robolectric's main looper until it asks to start another activity, then
 * renders each activity's window to a PNG. Host.startBackend and Host.bindServices run before the
 * activity is built, so the app sees the backend properties and gets binders for its bindService
 * calls. Host.settle grants the VPN permission, and ConnectedActivity is built from the very
 * intent MainActivity started.
 */
package com.soldelin.appvpn.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.soldelin.appvpn.ConnectedActivity;
import com.soldelin.appvpn.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: launches MainActivity under Robolectric with the backend stand-in, lets it
 * settle (scan, connect through the stand-ins), then opens ConnectedActivity if the app started
 * it, and writes a screenshot of each activity to target/. Run by the README's start command; not
 * part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws IOException {
        Host.startBackend();
        Host.bindServices(RuntimeEnvironment.getApplication(), null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // done only peeks, so the started intent stays queued for getNextStartedActivity below;
        // after 10000 ms settle returns false, which is ignored, and the screenshot is taken
        // anyway.
        Host.settle(main, Activity.RESULT_OK, () -> shadowOf(main).peekNextStartedActivity() != null, 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        screenshot(main, "main");
        // Null when settle timed out, which skips the second activity.
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next != null && next.getComponent().getClassName().equals(ConnectedActivity.class.getName())) {
            // Passing next hands MainActivity's extras to ConnectedActivity.
            ConnectedActivity connected = Robolectric.buildActivity(ConnectedActivity.class, next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            screenshot(connected, "connected");
        }
    }

    /**
     * Lays out the decor view at exactly 720 by 1280 pixels and draws it into a bitmap; a name of
     * "main" writes target/screenshot-main.png relative to the working directory, and
     * FileOutputStream throws if target does not exist.
     */
    private static void screenshot(Activity activity, String name) throws IOException {
        View view = activity.getWindow().getDecorView();
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target", "screenshot-" + name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file.getAbsolutePath());
    }
}
