package com.soldelin.appvpn.Realm;

import io.realm.RealmObject;

/**
 * A partner app whose install earns a bonus of bonusType (see CheckAdInstallService).
 */
public class AdInstallApp extends RealmObject {

    String packageName;
    String name;
    int bonusType;
    boolean installed;

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public int getBonusType() {
        return bonusType;
    }

    public boolean isInstalled() {
        return installed;
    }
}
