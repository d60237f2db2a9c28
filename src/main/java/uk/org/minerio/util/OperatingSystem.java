package uk.org.minerio.util;

import java.util.Locale;

/**
 * The platforms the program treats differently; every other platform is Unknown.
 */
public enum OperatingSystem {
    Windows, MacOSX, Unknown;

    public static OperatingSystem getOperatingSystem() {
        String name = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);
        if (name.startsWith("windows"))
            return Windows;
        if (name.startsWith("mac"))
            return MacOSX;
        return Unknown;
    }
}
