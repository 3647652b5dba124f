// Stand-in for the OpenVPN for Android engine's management interface.
package de.blinkt.openvpn.core;

public interface OpenVPNManagement {
    /** Stops the tunnel; returns true when it was stopped. */
    boolean stopVPN(boolean replaceConnection);
}
