package com.soldelin.appvpn.vpn.model;

/**
 * A VPN server as the backend lists it.
 */
public class Server {

    public int id;
    public String countryCode;
    public String countryName;
    public String cityName;
    public int load;

    public Server(int id, String countryCode, String countryName, String cityName, int load) {
        this.id = id;
        this.countryCode = countryCode;
        this.countryName = countryName;
        this.cityName = cityName;
        this.load = load;
    }
}
