/*
 * Thin static wrappers over the default Realm: reads return Realm query results as Lists, and each
 * write opens a transaction, creates or deletes rows, and commits. Queries filter by field-name
 * strings, so renaming a field in VPNServer, App or AdInstallApp breaks them only at run time.
 */
package com.soldelin.appvpn.Realm;

import java.util.List;

import io.realm.Realm;

/**
 * Reads and writes the stored servers, app sheet apps and partner apps in the default Realm.
 */
public class RealmHelper {

    /**
     * Results come from the calling thread's Realm instance, and as Realm results are
     * thread-confined they must be read on that thread.
     */
    public static List<VPNServer> getFreeServers() {
        return Realm.getDefaultInstance().where(VPNServer.class).equalTo("paid", false).findAll();
    }

    public static List<VPNServer> getPaidServers() {
        return Realm.getDefaultInstance().where(VPNServer.class).equalTo("paid", true).findAll();
    }

    /**
     * Deletes every VPNServer row, free and paid alike.
     */
    public static void clearServers() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(VPNServer.class);
        realm.commitTransaction();
    }

    public static void createServer(int id, String countryCode, String countryName, String cityName, int load,
                                    boolean paid) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Fields are assigned between begin and commit because Realm rejects writes to a managed
        // object outside a transaction; nothing checks id, so two calls with the same id store two
        // rows.
        VPNServer server = realm.createObject(VPNServer.class);
        server.id = id;
        server.countryCode = countryCode;
        server.countryName = countryName;
        server.cityName = cityName;
        server.load = load;
        server.paid = paid;
        realm.commitTransaction();
    }

    public static List<App> getApps() {
        return Realm.getDefaultInstance().where(App.class).findAll();
    }

    /**
     * Can return several rows, as createApp does not reject a repeated package name.
     */
    public static List<App> getAppsByPackageName(String packageName) {
        return Realm.getDefaultInstance().where(App.class).equalTo("packageName", packageName).findAll();
    }

    public static void clearApps() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(App.class);
        realm.commitTransaction();
    }

    public static void createApp(String name, String packageName, boolean isInstalled, String iconResource) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        App app = realm.createObject(App.class);
        app.name = name;
        app.packageName = packageName;
        app.isInstalled = isInstalled;
        app.iconResource = iconResource;
        realm.commitTransaction();
    }

    public static List<AdInstallApp> getAdInstallApps() {
        return Realm.getDefaultInstance().where(AdInstallApp.class).findAll();
    }

    public static AdInstallApp getAdInstallApp(String packageName) {
        // findFirst returns null when no partner app has that package.
        return Realm.getDefaultInstance().where(AdInstallApp.class).equalTo("packageName", packageName).findFirst();
    }

    public static void createAdInstallApp(String packageName, String name, int bonusType) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        AdInstallApp app = realm.createObject(AdInstallApp.class);
        app.packageName = packageName;
        app.name = name;
        app.bonusType = bonusType;
        realm.commitTransaction();
    }

    /**
     * app must be a managed object of this Realm, such as one from getAdInstallApp, for the change
     * to be stored.
     */
    public static void setAdAppInstalled(AdInstallApp app, boolean installed) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        app.installed = installed;
        realm.commitTransaction();
    }
}
