package com.soldelin.appvpn.utils;

import android.content.res.Resources;

import com.soldelin.zenvpn.R;

/**
 * Bundled icons of the apps that the app sheet offers by default.
 */
public class ShareUtils {

    /**
     * The resource name of the bundled icon for a known package, a generic icon's otherwise.
     */
    public static String getIconByPackageName(Resources res, String packageName) {
        int icon;
        switch (packageName) {
            case "com.facebook.katana":
                icon = R.drawable.ic_app_facebook;
                break;
            case "com.whatsapp":
                icon = R.drawable.ic_app_whatsapp;
                break;
            case "com.google.android.youtube":
                icon = R.drawable.ic_app_youtube;
                break;
            default:
                icon = R.drawable.ic_app_default;
                break;
        }
        return res.getResourceEntryName(icon);
    }
}
