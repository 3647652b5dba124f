package com.soldelin.appvpn.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.BillingService;

import backend.BackendServer;
import de.blinkt.openvpn.core.OpenVPNService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part of running the app under Robolectric, as the phone and the user would do it:
 * the backend stand-in, answering bindService, the VPN permission dialog, and starting the
 * services that the app starts.
 */
public class Host {

    /** MainActivity's request code for the VPN permission. */
    public static final int VPN_PERMISSION_REQUEST = 70;

    private static BackendServer backend;

    /** The tunnel stand-in that the app binds to and starts. */
    public static ServiceController<OpenVPNService> vpnService;

    /** Robolectric lists bindService intents among the started ones: these are not started. */
    private static final List<Intent> boundIntents = new ArrayList<>();

    /**
     * Starts the backend stand-in once and points the app's backend setting at it; the remote
     * config setting gets the stand-in's published values unless one is given.
     */
    public static synchronized void startBackend() throws IOException {
        if (backend == null) {
            backend = new BackendServer(new File("stubs/backend/servers.json"));
        }
        System.setProperty("backend.url", backend.getBaseUrl());
        if (System.getProperty("remoteconfig.file") == null) {
            System.setProperty("remoteconfig.file", new File("stubs/remote-config.properties").getAbsolutePath());
        }
    }

    /**
     * Answers bindService for OpenVPNService with that service's binder, and for the store's
     * billing service with the given binder (the billing stand-in's when null).
     */
    public static void bindServices(Application app, IBinder billing) {
        vpnService = Robolectric.buildService(OpenVPNService.class).create();
        Intent vpn = new Intent(app, OpenVPNService.class).setAction("de.blinkt.openvpn.START_SERVICE");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(vpn,
                new ComponentName(app, OpenVPNService.class), vpnService.get().onBind(vpn));
        boundIntents.clear();
        boundIntents.add(vpn);
        if (billing == null) {
            billing = Robolectric.buildService(BillingService.class).create().get().onBind(null);
        }
        Intent store = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        boundIntents.add(store);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(store,
                new ComponentName("com.android.vending", BillingService.class.getName()), billing);
    }

    /**
     * Runs the main looper until done says so or the timeout passes, meanwhile answering the
     * activity's VPN permission request with vpnPermissionResult and starting each service that
     * the app starts. Returns whether done.
     */
    public static boolean settle(Activity activity, int vpnPermissionResult, BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        ShadowActivity shadowActivity = shadowOf(activity);
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult request = shadowActivity.peekNextStartedActivityForResult();
            if (request != null && request.requestCode == VPN_PERMISSION_REQUEST) {
                shadowActivity.getNextStartedActivityForResult();
                // Robolectric lists it among the started activities too: the dialog is answered.
                shadowActivity.getNextStartedActivity();
                shadowActivity.receiveResult(request.intent, vpnPermissionResult, null);
                continue;
            }
            Intent service = shadowOf(activity.getApplication()).getNextStartedService();
            if (service != null) {
                startService(service);
                continue;
            }
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void startService(Intent intent) {
        for (Intent bound : boundIntents) {
            if (bound.filterEquals(intent)) {
                return;
            }
        }
        String name = intent.getComponent().getClassName();
        if (name.equals(OpenVPNService.class.getName())) {
            vpnService.withIntent(intent).startCommand(0, 1);
            return;
        }
        try {
            Class<? extends Service> service = (Class<? extends Service>) Class.forName(name);
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
