// Stand-in for the OpenVPN for Android engine's PRNG fixes.
package de.blinkt.openvpn.core;

public final class PRNGFixes {
    private PRNGFixes() {
    }

    /**
     * Does nothing: the real one patches SecureRandom on very old Android
     * versions (4.1-4.3); the app's supported platforms don't need it.
     */
    public static void apply() {
    }
}
