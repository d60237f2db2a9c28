/*
 * Holds the single shared set of default settings applied to new devices, plus static helpers that
 * name and place temporary device ini files. The instance is reachable only through
 * getImageServerDefaults, so a setter call changes the defaults for every device created
 * afterwards. Temporary files are named temp_siteinfo_<n>.ini, with n from a counter that starts
 * at a random point and wraps to 1 on overflow, inside a directory that defaults to
 * java.io.tmpdir.
 */
package uk.org.minerio.swing;

import java.io.File;
import java.io.IOException;

public class MineRioDeviceDefaults {
    /**
     * Initial defaults; MineRioDevice writes bandwidth via String.valueOf, so 0 is stored as "0".
     */
    private int bandwidth = 0;
    private String imageFormat = "mp4";
    private String liveResolution = "hi";
    private String quadResolution = "hi";
    private String nWayResolution = "hi";
    private String replayResolution = "hi";
    private String multiMode = "0";
    private boolean showDisconnectedCameras = false;
    private boolean alwaysShowTelemetryControls = false;
    private int startCam = 1;
    private boolean wanMode = false;
    
    /**
     * Null after an invalid directory is set; getTempMineRioDeviceDir then restores
     * java.io.tmpdir.
     */
    private static File tempMineRioDeviceDir = new File(System.getProperty("java.io.tmpdir"));
    /**
     * Private constructor plus this eager instance make it the only one.
     */
    private static final MineRioDeviceDefaults _mineRioDeviceDefaults = new MineRioDeviceDefaults();
    /**
     * MAX_VALUE times a value in [0, 1) truncates to 0 through MAX_VALUE-1, so the first increment
     * yields 1 through MAX_VALUE.
     */
    private static int tempNameSequence = (int)(Integer.MAX_VALUE * Math.random());

    public static MineRioDeviceDefaults getImageServerDefaults() {
        return _mineRioDeviceDefaults;
    }

    private MineRioDeviceDefaults() {
    }

    public static int getNextTempValue() {
        tempNameSequence++;
        // Incrementing from Integer.MAX_VALUE overflows to a negative value, which is reset to 1;
        // no value returned is ever zero or negative.
        if (tempNameSequence < 0) {
            tempNameSequence = 1;
        }
        return tempNameSequence;
    }

    public static File getTempMineRioDeviceDir() {
        // Read lazily so a cleared directory falls back to java.io.tmpdir on each call until
        // another is set.
        if (tempMineRioDeviceDir == null) {
            tempMineRioDeviceDir = new File(System.getProperty("java.io.tmpdir"));
        }
        return tempMineRioDeviceDir;
    }

    public static String getNextTempFilename() {
        // Names only differ by the counter; nothing here checks that the file does not already
        // exist.
        return new StringBuffer("temp_siteinfo_").append(getNextTempValue()).append(".ini").toString();
    }

    public static void setTemporaryImageServerDirectory(File directory) throws IOException {
        // Accepts only an existing directory; any other argument triggers the reset below.
        if (directory != null &&
                directory.exists() &&
                directory.isDirectory()) {
            tempMineRioDeviceDir = directory;
        }
        else {
            // A null directory, or one that does not exist or is not a directory, clears the
            // setting. getTempMineRioDeviceDir then falls back to java.io.tmpdir on its next call.
            tempMineRioDeviceDir = null;
        }
    }

    public void setBandwidth(int bandwidth) {
        this.bandwidth = bandwidth;
    }

    public int getBandwidth() {
        return bandwidth;
    }

    public void setImageFormat(String imageFormat) {
        this.imageFormat = imageFormat;
    }

    public String getImageFormat() {
        return imageFormat;
    }

    public void setLiveResolution(String liveResolution) {
        this.liveResolution = liveResolution;
    }

    public void setQuadResolution(String quadResolution) {
        this.quadResolution = quadResolution;
    }

    public void setNWayResolution(String nWayResolution) {
        this.nWayResolution = nWayResolution;
    }

    public String getLiveResolution() {
        return liveResolution;
    }

    public String getQuadResolution() {
        return quadResolution;
    }

    public String getNWayResolution() {
        return nWayResolution;
    }


    public void setReplayResolution(String replayResolution) {
        this.replayResolution = replayResolution;
    }

    public String getReplayResolution() {
        return replayResolution;
    }

    public void setMultiMode(String multiMode) {
        this.multiMode = multiMode;
    }

    public String getMultiMode() {
        return multiMode;
    }

    public void setShowDisconnectedCameras(boolean showDisconnectedCameras) {
        this.showDisconnectedCameras = showDisconnectedCameras;
    }

    public boolean getShowDisconnectedCameras() {
        return showDisconnectedCameras;
    }

    public void setAlwaysShowTelemetryControls(boolean alwaysShowTelemetryControls) {
        this.alwaysShowTelemetryControls = alwaysShowTelemetryControls;
    }

    public boolean getAlwaysShowTelemetryControls() {
        return alwaysShowTelemetryControls;
    }

    public void setStartCam(int startCam) {
        this.startCam = startCam;
    }

    public int getStartCam() {
        return startCam;
    }

    public void setWanMode(boolean wanMode) {
        this.wanMode = wanMode;
    }

    public boolean getWanMode() {
        return wanMode;
    }
}
