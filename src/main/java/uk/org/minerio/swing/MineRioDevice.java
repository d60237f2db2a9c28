/*
 * Represents one configured device as a drag-and-drop list entry with text, tooltip and icon,
 * backed by the ini file that SiteInfo manages. New devices take their settings from the shared
 * MineRioDeviceDefaults instance, either when an ini file is created or when a device is built
 * from a host address, which writes a temporary ini file deleted on exit. The camera list is
 * cached in the file's CACHED DATA section as semicolon-separated comma records: saveCameras
 * writes it and loadCameras parses it back. The device transfers itself under its single data
 * flavour.
 */
package uk.org.minerio.swing;

import fj.P;
import fj.P2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JLabel;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

import uk.org.minerio.control.Camera;
import uk.org.minerio.control.Host;
import uk.org.minerio.control.Hosts;
import uk.org.minerio.control.IMineRioDevice;
import uk.org.minerio.control.SiteInfo;
import uk.org.minerio.control.TranscodeProfiles;

public class MineRioDevice extends SiteInfo implements Transferable, IMineRioDevice {
    /**
     * The flavour's representation class is this class, and getTransferData hands over the device
     * object itself rather than a copy.
     */
    public static final DataFlavor IMAGE_SERVER_DATA_FLAVOR = new DataFlavor(MineRioDevice.class, "MineRioDevice");

    private Host temporaryAddress;

    private MineRioDeviceDefaults mineRioDeviceDefaults;

    private Logger _log;

    public MineRioDevice(File iniFile) throws IOException {
        this(iniFile, false);
    }

    public MineRioDevice(File iniFile, boolean create) throws IOException {
        super(iniFile, create);
        // Defaults are applied only to newly created files; an existing file keeps its stored
        // values. This branch also writes the quad and n-way resolutions, which the host-address
        // constructor does not.
        if (create) {
            mineRioDeviceDefaults = MineRioDeviceDefaults.getImageServerDefaults();
            setBandwidth(String.valueOf(mineRioDeviceDefaults.getBandwidth()));
            setImageFormat(mineRioDeviceDefaults.getImageFormat());
            setLiveResolution(mineRioDeviceDefaults.getLiveResolution());
            setQuadResolution(mineRioDeviceDefaults.getQuadResolution());
            setNWayResolution(mineRioDeviceDefaults.getNWayResolution());
            setReplayResolution(mineRioDeviceDefaults.getReplayResolution());
            setMultiMode(mineRioDeviceDefaults.getMultiMode());
            setShowDisconnectedCameras(mineRioDeviceDefaults.getShowDisconnectedCameras());
            setAlwaysShowTelemetryControls(mineRioDeviceDefaults.getAlwaysShowTelemetryControls());
            setStartCam(mineRioDeviceDefaults.getStartCam());
            setWanMode(mineRioDeviceDefaults.getWanMode());
            setDefaultTranscodeProfile(TranscodeProfiles.NO_TRANSCODING);
        }
        setIcon();
    }

    public MineRioDevice(Host address, String name) throws IOException{
        // The file is named temp_siteinfo_<n>.ini inside the defaults' temporary directory and
        // created at once by SiteInfo.
        super(new File(MineRioDeviceDefaults.getTempMineRioDeviceDir(), MineRioDeviceDefaults.getNextTempFilename()), true);
        iniFile.deleteOnExit();
        setName(name);
        // The host is rendered to a string and any protocol prefix split off; an address with no
        // recognised prefix is kept whole with HTTP.
        final P2<Protocol, String> protocolAndAddress = parseIntoProtocolAndAddress(Hosts.toString.f(address), Protocol.HTTP);
        setAddress(protocolAndAddress._2());
        setProtocol(protocolAndAddress._1());
        mineRioDeviceDefaults = MineRioDeviceDefaults.getImageServerDefaults();
        setBandwidth(String.valueOf(mineRioDeviceDefaults.getBandwidth()));
        setImageFormat(mineRioDeviceDefaults.getImageFormat());
        setLiveResolution(mineRioDeviceDefaults.getLiveResolution());
        setReplayResolution(mineRioDeviceDefaults.getReplayResolution());
        setMultiMode(mineRioDeviceDefaults.getMultiMode());
        setShowDisconnectedCameras(mineRioDeviceDefaults.getShowDisconnectedCameras());
        setAlwaysShowTelemetryControls(mineRioDeviceDefaults.getAlwaysShowTelemetryControls());
        setStartCam(mineRioDeviceDefaults.getStartCam());
        setWanMode(mineRioDeviceDefaults.getWanMode());
        setDefaultTranscodeProfile(TranscodeProfiles.NO_TRANSCODING);
        setIcon();
    }

    static P2<Protocol, String> parseIntoProtocolAndAddress(final String address, final Protocol defaultProtocol) {
        for (Protocol protocol : Protocol.values()) {
            // Only the address is upper-cased, so a match needs the protocol's toString to be
            // upper case; the first protocol in declaration order whose name plus ':' prefixes the
            // address wins.
            if (address.toUpperCase(Locale.ENGLISH).startsWith(protocol.toString() + ':')) {
                return P.p(protocol, address.substring(protocol.toString().length() + 1)
                        .replaceAll(Pattern.quote("//"), ""));
            }
        }
        return P.p(defaultProtocol, address);
    }

    public boolean renameTo(File newName) {
        try {
            IO.moveFile(iniFile, newName);
            return true;
        }
        catch (IOException e) {
            // A failed move is printed and reported as false.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Type 1 gets the round ServerIcon and type 2 the square DecoderIcon; any other type leaves
     * the icon null.
     */
    private void setIcon() {
        if (getSiteInfoType() == 1) {
            _icon = new ServerIcon();
        }
        else if (getSiteInfoType() == 2) {
            _icon = new DecoderIcon();
        }
    }

    private Logger getLog() {
        if (_log == null) {
            _log = Logger.getLogger(MineRioDevice.class);
        }
        return _log;
    }

    @Nullable
    public Camera[] loadCameras() {
        final String cachedCameras = getParameter("CACHED DATA", "cameras");

        // No cache, or an empty one, gives null rather than an empty array, so callers must check.
        if (cachedCameras == null || cachedCameras.equals("")) {
            return null;
        }

        final StringTokenizer cameraTokenizer = new StringTokenizer(cachedCameras, ";");

        final Camera[] cameras = new Camera[cameraTokenizer.countTokens()];

        // extra information may be written so we must be able
        // to parse accordingly.
        for (int c = 0; c < cameras.length; c++) {
            final String cameraToken = cameraTokenizer.nextToken();
            final StringTokenizer propertyTokenizer = new StringTokenizer(cameraToken, ",");
            final int cameraTokens = propertyTokenizer.countTokens();
            String name = "";
            // A channel that fails to parse falls back to the record's 1-based position; the third
            // record "x,true,1" gets channel 3.
            int channel = c + 1;
            boolean enabled;
            int telemetryStatus = 1;

            // Only a record of exactly four fields is read as starting with a name; three-field
            // records have no name and get "".
            if (cameraTokens == 4) {
                name = propertyTokenizer.nextToken();
            }
            try {
                // nextToken consumes the field before parsing, so a bad channel still leaves the
                // enabled and telemetry fields aligned.
                channel = Integer.parseInt(propertyTokenizer.nextToken());
            }
            catch (NumberFormatException ex) {
                if (getLog().isEnabledFor(Level.DEBUG)) {
                    getLog().debug("Channel number format error : " + ex.getMessage());
                }
            }
            try {
                enabled = Boolean.valueOf(propertyTokenizer.nextToken()).booleanValue();
            }
            catch (NoSuchElementException exception) {
                exception.printStackTrace();
                // A record with only one field ends here with the record text as the message; a
                // two-field record fails at the telemetry read below, whose NoSuchElementException
                // is not caught.
                throw new NoSuchElementException(cameraToken);
            }

            try {
                // A telemetry field that fails to parse keeps the default of 1, logged only at
                // debug level.
                telemetryStatus = Integer.parseInt(propertyTokenizer.nextToken());
            }
            catch (NumberFormatException ex) {
                if (getLog().isEnabledFor(Level.DEBUG)) {
                    getLog().debug("Telemetry status format error : " + ex.getMessage());
                }
            }
            cameras[c] = new Camera(name, channel, enabled);
            cameras[c].setTelemetryStatus(telemetryStatus);
        }

        return cameras;
    }


    public void saveCameras(@Nullable Camera[] cameras) {
        // Null or empty input writes nothing, so the previous cache stays in the file.
        if (cameras == null || cameras.length <= 0)
            return;

        final StringBuffer sb = new StringBuffer();

        for (int c = 0; c < cameras.length; c++) {
            // loadCameras parses what is written here, splitting records on ";" and fields on ",",
            // so each CSV string must follow that field order.
            sb.append(cameras[c].toCSVString());
            if (c < cameras.length - 1)
                sb.append(";");
        }
        setParameter("CACHED DATA", "cameras", sb.toString());
        try {
            // A save failure is only logged at debug level; the parameter stays set in memory.
            save();
        }
        catch (IOException ex) {
            if (getLog().isEnabledFor(Level.DEBUG)) {
                getLog().debug(ex.getMessage());
            }
        }
    }

    public Host getTemporaryAddress() {
        return temporaryAddress;
    }

    public void setTemporaryAddress(Host temporaryAddress) {
        this.temporaryAddress = temporaryAddress;
    }

    @Nullable
    public Object getTransferData(DataFlavor flavor)
            throws UnsupportedFlavorException, IOException {
        // An unsupported flavour yields null instead of an UnsupportedFlavorException.
        if (isDataFlavorSupported(flavor)) {
            return this;
        }
        return null;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return flavor != null && flavor.equals(IMAGE_SERVER_DATA_FLAVOR);
    }

    public DataFlavor[] getTransferDataFlavors() {
        final DataFlavor[] supportedDataFlavors = new DataFlavor[1];

        supportedDataFlavors[0] = IMAGE_SERVER_DATA_FLAVOR;

        return supportedDataFlavors;
    }

    public Icon getIcon() {
        return _icon;
    }

    /**
     * Set only by setIcon during construction and null for unrecognised types.
     */
    private Icon _icon = null;

    public String getText() {
        return getFriendlyName();
    }

    public String getToolTipText() {
        return Hosts.toString.f(getAddress());
    }

    public static class DecoderIcon implements Icon {
        private static final int width = 6, height = width*2;

        /**
         * The colour is read once from a fresh label's foreground, so later look-and-feel changes
         * do not affect an existing icon.
         */
        private final Color color = new JLabel().getForeground();

        public int getIconHeight() {
            return height;
        }

        public int getIconWidth() {
            return width;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            final Graphics2D g2d = (Graphics2D)g;

            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);

            g2d.setColor(color);
            int halfHeight = height / 2;
            // Three overlapping 6-pixel squares start at y, y+3 and y+6; drawRect covers width
            // plus one pixel, so the stack spans 13 rows against the reported height of 12.
            g2d.drawRect(x, y, width, width);
            g2d.drawRect(x, y + width / 2, width, width);
            g2d.drawRect(x, y + width, width, width);
        }
    }

    private static class ServerIcon implements Icon {
        private static final int width = 6, height = width*2;

        private final Color color = new JLabel().getForeground();

        public ServerIcon() {
        }

        public int getIconHeight() {
            return height;
        }

        public int getIconWidth() {
            return width;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            final Graphics2D g2d = (Graphics2D)g;

            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);

            g2d.setColor(color);

            int halfHeight = height / 2;
            // Same stacking as the decoder icon but with circles: tops at y, y+3 and y+6, each 6
            // pixels across.
            g2d.drawOval(x, y, width, width);
            g2d.drawOval(x, y + width / 2, width, width);
            g2d.drawOval(x, y + width, width, width);
        }
    }
}
