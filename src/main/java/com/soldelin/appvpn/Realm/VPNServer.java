/*
 * Realm row for one server, filled by RealmHelper.createServer; paid has no getter and is read
 * only through RealmHelper's queries on that field name.
 */
package com.soldelin.appvpn.Realm;

import io.realm.RealmObject;

/**
 * A stored VPN server; paid marks the VIP ones.
 */
public class VPNServer extends RealmObject {

    int id;
    String countryCode;
    String countryName;
    String cityName;
    int load;
    boolean paid;

    public int getId() {
        return id;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCityName() {
        return cityName;
    }

    public int getLoad() {
        return load;
    }
}
