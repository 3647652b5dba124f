// Stand-in for the OpenVPN for Android tunnel service. It opens no connection
// to any remote: starting it with a known profile only reports CONNECTING then
// CONNECTED, and stopping reports NOPROCESS. No traffic ever flows.
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import de.blinkt.openvpn.R;
import de.blinkt.openvpn.VpnProfile;

public class OpenVPNService extends Service {
    public static final String EXTRA_PROFILE_UUID = "de.blinkt.openvpn.profileUUID";

    /** Bytes moved through the tunnel; always 0 here. */
    public long totalTraffic;

    private final IBinder binder = new LocalBinder();
    private volatile boolean running;

    private final OpenVPNManagement management = new OpenVPNManagement() {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            running = false;
            VpnStatus.updateStateString("NOPROCESS", "", R.string.state_noprocess,
                    VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
            stopSelf();
            return true;
        }
    };

    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String uuid = intent == null ? null : intent.getStringExtra(EXTRA_PROFILE_UUID);
        VpnProfile profile = uuid == null ? null : ProfileManager.getInstance(this).get(uuid);
        if (profile == null) {
            VpnStatus.updateStateString("NOPROCESS", "", R.string.state_noprocess,
                    VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
            stopSelf();
            return START_NOT_STICKY;
        }
        running = true;
        VpnStatus.updateStateString("CONNECTING", "", R.string.state_connecting,
                VpnStatus.ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        VpnStatus.updateStateString("CONNECTED", "", R.string.state_connected,
                VpnStatus.ConnectionStatus.LEVEL_CONNECTED);
        return START_NOT_STICKY;
    }

    /** The management interface while running, else null. */
    public OpenVPNManagement getManagement() {
        return running ? management : null;
    }
}
