// Stand-in for the OpenVPN for Android profile store: profiles in memory by UUID,
// saved one file per profile plus a UUID list in SharedPreferences.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.SharedPreferences;

import de.blinkt.openvpn.VpnProfile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps profiles in memory by UUID in insertion order; getInstance ignores its context and starts
 * empty, never reading back the list or the .vp files the save methods write, unlike the library,
 * which loads saved profiles on first use; the connected profile lives only in a static field.
 */
public class ProfileManager {
    private static final String PREFS_NAME = "VPNList";
    private static final String PREFS_KEY = "vpnlist";

    private static ProfileManager instance;
    private static VpnProfile connectedProfile;

    private final Map<String, VpnProfile> profiles = new LinkedHashMap<String, VpnProfile>();

    private ProfileManager() {
    }

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileManager();
        }
        return instance;
    }

    public synchronized void addProfile(VpnProfile profile) {
        profiles.put(profile.getUUIDString(), profile);
    }

    public synchronized VpnProfile get(String uuid) {
        return uuid == null ? null : profiles.get(uuid);
    }

    public synchronized VpnProfile getProfileByName(String name) {
        for (VpnProfile vp : profiles.values()) {
            if (vp.mName != null && vp.mName.equals(name)) {
                return vp;
            }
        }
        return null;
    }

    /** Writes the profile with Java serialization to filesDir/&lt;uuid&gt;.vp. */
    public void saveProfile(Context context, VpnProfile profile) {
        File file = new File(context.getFilesDir(), profile.getUUIDString() + ".vp");
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(profile);
            out.flush();
        } catch (IOException e) {
            VpnStatus.logError("Saving VPN profile failed: " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                    // nothing more to do
                }
            }
        }
    }

    public synchronized void saveProfileList(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putStringSet(PREFS_KEY, new HashSet<String>(profiles.keySet())).apply();
    }

    public static synchronized void setConnectedVpnProfile(Context context, VpnProfile profile) {
        connectedProfile = profile;
    }

    public static synchronized void setConntectedVpnProfileDisconnected(Context context) {
        connectedProfile = null;
    }
}
