// Stand-in for the OpenVPN for Android engine: the name of the config file the app writes.
package de.blinkt.openvpn.core;

public final class CustomerConfig {
    public static final String Config_File_Name = "client.ovpn";

    private CustomerConfig() {
    }
}
