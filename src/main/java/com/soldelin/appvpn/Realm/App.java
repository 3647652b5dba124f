package com.soldelin.appvpn.Realm;

import io.realm.RealmObject;

/**
 * An app saved to the app sheet. iconResource names the bundled icon of an app that is not
 * installed.
 */
public class App extends RealmObject {

    String name;
    String packageName;
    boolean isInstalled;
    String iconResource;

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isInstalled() {
        return isInstalled;
    }

    public String getIconResource() {
        return iconResource;
    }
}
