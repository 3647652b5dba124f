/*
 * One picker row built through Builder and fixed after that, apart from isShowed, which the
 * picker's checkbox flips in place. The icon comes either as a Drawable or as a resource id.
 */
package com.soldelin.appvpn.appsheet;

import android.graphics.drawable.Drawable;

/**
 * A row of the app picker; isShowed is whether the app is to stand on the app sheet.
 */
public class AppInfo {

    public final String name;
    public final String packageName;
    public boolean isShowed;
    public final boolean isInstalled;
    public final Drawable icon;
    /**
     * Stays 0 unless setIconRes was called; AppShowDialogAdapter uses it only when icon is null.
     */
    public final int iconRes;

    private AppInfo(Builder builder) {
        name = builder.name;
        packageName = builder.packageName;
        isShowed = builder.isShowed;
        isInstalled = builder.isInstalled;
        icon = builder.icon;
        iconRes = builder.iconRes;
    }

    public static class Builder {
        private final String name;
        private final String packageName;
        private final boolean isShowed;
        private final boolean isInstalled;
        private Drawable icon;
        private int iconRes;

        public Builder(String name, String packageName, boolean isShowed, boolean isInstalled) {
            this.name = name;
            this.packageName = packageName;
            this.isShowed = isShowed;
            this.isInstalled = isInstalled;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder setIconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        /**
         * Copies the builder's current values, so one builder can produce several equal rows.
         */
        public AppInfo build() {
            return new AppInfo(this);
        }
    }
}
