// Stand-in for the OpenVPN for Android engine's helper class: embedding
// referenced files into a profile, unique profile names and a simple dialog.
package de.blinkt.openvpn.core;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Base64;

import de.blinkt.openvpn.VpnProfile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class CommonUtils {
    private CommonUtils() {
    }

    public static String embedFile(String filename) {
        return embedFile(filename, false);
    }

    /**
     * Returns the inline tag plus the file's content (text, or base64 of the
     * bytes when base64 is true). Null stays null, already inline values are
     * returned as is, and an unreadable file leaves the name unchanged.
     */
    public static String embedFile(String filename, boolean base64) {
        if (filename == null) {
            return null;
        }
        if (filename.startsWith(VpnProfile.INLINE_TAG)) {
            return filename;
        }
        byte[] data;
        try {
            data = readAll(new File(filename));
        } catch (IOException e) {
            return filename;
        }
        if (base64) {
            return VpnProfile.INLINE_TAG + Base64.encodeToString(data, Base64.NO_WRAP);
        }
        try {
            return VpnProfile.INLINE_TAG + new String(data, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return filename;
        }
    }

    private static byte[] readAll(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Names the profile "converted Profile", or "converted Profile N" if taken. */
    public static void setUniqueProfileName(Context context, ProfileManager manager, VpnProfile profile) {
        String base = "converted Profile";
        String name = base;
        int i = 0;
        while (manager.getProfileByName(name) != null) {
            i++;
            name = base + " " + i;
        }
        profile.mName = name;
    }

    public static void showDialog(Context context, String title, String message, int iconRes) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setIcon(iconRes)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
