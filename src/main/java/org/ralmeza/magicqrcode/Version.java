/*
 * Holds a fixed version as three int constants and formats them as a dotted string.
 */
package org.ralmeza.magicqrcode;

public final class Version {
    public static final int MAJOR = 1;
    public static final int MINOR = 0;
    public static final int MAINTENANCE = 0;

    private Version() {
    }

    public static String getVersion() {
        // With the current constants this returns "1.0.0".
        return String.format("%d.%d.%d", MAJOR, MINOR, MAINTENANCE);
    }
}
