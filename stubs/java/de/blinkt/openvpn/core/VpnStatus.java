// Stand-in for the OpenVPN for Android engine's status hub: a static list of
// state listeners plus logging to android.util.Log.
package de.blinkt.openvpn.core;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Relays each state change to a copy of the listener list, so a listener may remove itself during
 * a callback; initLogCache only stores the folder, and errors go only to android.util.Log, with no
 * kept log like the library's.
 */
public final class VpnStatus {
    private static final String TAG = "VpnStatus";

    public enum ConnectionStatus {
        LEVEL_CONNECTED,
        LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
        LEVEL_NOTCONNECTED,
        LEVEL_WAITING_FOR_USER_INPUT
    }

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level);
    }

    private static final List<StateListener> listeners = new ArrayList<StateListener>();
    private static File logCacheDir;

    private VpnStatus() {
    }

    public static synchronized void initLogCache(File cacheDir) {
        logCacheDir = cacheDir;
    }

    public static void logError(int resid) {
        Log.e(TAG, "error resource " + resid);
    }

    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /** Registers a listener; it is not called back until the next state change. */
    public static synchronized void addStateListener(StateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void removeStateListener(StateListener listener) {
        listeners.remove(listener);
    }

    public static void updateStateString(String state, String msg, int resid, ConnectionStatus level) {
        List<StateListener> copy;
        synchronized (VpnStatus.class) {
            copy = new ArrayList<StateListener>(listeners);
        }
        for (StateListener l : copy) {
            l.updateState(state, msg, resid, level);
        }
    }
}
