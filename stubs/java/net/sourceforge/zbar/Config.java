// Replacement for ZBar's Config (a native library), written from the app's calls: the setting codes, with ZBar's values.
package net.sourceforge.zbar;

public final class Config {
    public static final int X_DENSITY = 0x100;
    public static final int Y_DENSITY = 0x101;

    private Config() {
    }
}
