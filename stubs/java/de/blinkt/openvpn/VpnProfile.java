// Stand-in for the OpenVPN for Android VpnProfile: a plain, serializable holder
// of the settings the app reads from a config file. No native engine behind it.
package de.blinkt.openvpn;

import android.content.Context;

import java.io.Serializable;
import java.util.UUID;

public class VpnProfile implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Prefix marking a value that holds file content instead of a file name. */
    public static final String INLINE_TAG = "[[INLINE]]";

    public String mName;
    public UUID mUuid;
    public String mServerName;
    public String mServerPort = "1194";
    public boolean mUseUdp = true;
    public String mCaFilename;
    public String mClientCertFilename;
    public String mClientKeyFilename;
    public String mTLSAuthFilename;
    public String mPKCS12Filename;
    public String mUsername;
    public String mPassword;
    /** Set by the auth-user-pass directive. */
    public boolean mUseUserPassAuth;

    public VpnProfile() {
        mUuid = UUID.randomUUID();
    }

    public String getUUIDString() {
        return mUuid.toString();
    }

    /** Returns R.string.no_error_found when usable, otherwise the id of an error text. */
    public int checkProfile(Context context) {
        if (mServerName == null || mServerName.trim().length() == 0) {
            return R.string.no_remote_defined;
        }
        return R.string.no_error_found;
    }
}
