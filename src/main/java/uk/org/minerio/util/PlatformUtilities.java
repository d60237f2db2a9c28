package uk.org.minerio.util;

import java.io.File;

/**
 * Where the user's settings live on each platform.
 */
public final class PlatformUtilities {

    private PlatformUtilities() {
    }

    /**
     * Windows: %APPDATA%\appName; Mac OS X: ~/Library/Application Support/appName; elsewhere
     * ~/.appName. The folder is not created here.
     */
    public static File getUserApplicationDataFolder(String appName) {
        String home = System.getProperty("user.home");
        switch (OperatingSystem.getOperatingSystem()) {
            case Windows:
                String appData = System.getenv("APPDATA");
                return new File(appData != null ? appData : home, appName);
            case MacOSX:
                return new File(home, "Library/Application Support/" + appName);
            default:
                return new File(home, '.' + appName);
        }
    }
}
