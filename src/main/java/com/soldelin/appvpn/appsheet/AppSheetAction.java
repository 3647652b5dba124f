package com.soldelin.appvpn.appsheet;

import android.graphics.drawable.Drawable;

/**
 * A tile of the app sheet. A null packageName marks the add tile.
 */
public class AppSheetAction {

    public final String name;
    public final String packageName;
    public final boolean isInstalled;
    public final Drawable icon;

    public AppSheetAction(String name, String packageName, boolean isInstalled, Drawable icon) {
        this.name = name;
        this.packageName = packageName;
        this.isInstalled = isInstalled;
        this.icon = icon;
    }
}
