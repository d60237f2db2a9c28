/*
 * saveTo writes the viewer's layout and connections to a properties file and loadFrom rebuilds the
 * viewer from one, both usable without a thread. run wraps loadFrom for the File menu: it
 * remembers the preset's folder, then starts the viewer, and on an I/O error shows a message box
 * on the event thread instead. The file is fully read before the viewer is changed.
 */
package uk.org.minerio.observer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import uk.org.minerio.awt.DefaultLayoutPlugin;
import uk.org.minerio.awt.ViewerConnection;
import uk.org.minerio.control.Host;
import uk.org.minerio.control.Hosts;
import uk.org.minerio.control.ImageSources;
import uk.org.minerio.control.Layout;
import uk.org.minerio.control.LayoutPlugin;
import uk.org.minerio.swing.JSiteTree;
import uk.org.minerio.swing.JViewer;
import uk.org.minerio.swing.MineRioDevice;
import uk.org.minerio.swing.State;

/**
 * Display presets (.odp): the viewer's layout and which camera of which image server is shown at
 * each position, as a properties file ("layout", then "position=host,camera"). As a thread it
 * loads one preset in the background and starts it live.
 */
final class PresetIO extends Thread {
    private static final String LAYOUT = "layout";
    private final JFrame frame;
    private final JViewer viewer;
    private final ObserverProperties properties;
    private final JSiteTree siteTree;
    private final File file;

    PresetIO(JFrame frame, JViewer viewer, ObserverProperties properties, JSiteTree siteTree, File file) {
        super("Display preset " + file.getName());
        this.frame = frame;
        this.viewer = viewer;
        this.properties = properties;
        this.siteTree = siteTree;
        this.file = file;
    }

    public void run() {
        try {
            loadFrom(viewer, file, siteTree);
            properties.displayPresetDirectory.set(file.getAbsoluteFile().getParentFile());
            // An idle viewer is started live; one that is already showing something is restarted
            // so the new connections take effect.
            if (viewer.getState().equals(uk.org.minerio.swing.State.IDLE)) viewer.live();
            else viewer.restart();
        } catch (final IOException e) {
            // run is on this thread, not the event thread, so the message box is handed to the
            // event thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    JOptionPane.showMessageDialog(frame, e.getMessage(), MineRioObserVer.UNABLE_TO_LOAD_DISPLAY_PRESET, JOptionPane.ERROR_MESSAGE);
                }
            });
        }
    }

    static void saveTo(JViewer viewer, File file) throws IOException {
        Properties preset = new Properties();
        preset.setProperty(LAYOUT, String.valueOf(viewer.getLayoutPlugin().getLayout()));
        for (ViewerConnection connection : viewer.getConnections()) {
            // Each connection becomes one key, its position, with the value host then camera after
            // the last comma; for example position 2 showing camera 3 stores "2=<host>,3".
            preset.setProperty(String.valueOf(connection.getPosition()), Hosts.toString.f(connection.getHost()) + ',' + connection.getCamera());
        }
        OutputStream out = new FileOutputStream(file);
        try {
            preset.store(out, "ObserVer display preset");
        } finally {
            out.close();
        }
    }

    /** Replaces what the viewer shows by the preset; the caller starts it. */
    static void loadFrom(JViewer viewer, File file, JSiteTree siteTree) throws IOException {
        Properties preset = new Properties();
        InputStream in = new FileInputStream(file);
        try {
            preset.load(in);
        } finally {
            in.close();
        }
        String layout = preset.getProperty(LAYOUT);
        // A file without the layout key is rejected before the viewer is touched, so the current
        // display stays as it was.
        if (layout == null) throw new IOException(file.getPath() + ": not a display preset");
        // Existing connections are dropped first, so only the preset's positions remain
        // afterwards.
        viewer.disconnect();
        LayoutPlugin plugin = new DefaultLayoutPlugin(viewer);
        plugin.setLayout(Layout.fromName(layout));
        viewer.setLayoutPlugin(plugin);
        for (String key : preset.stringPropertyNames()) {
            if (key.equals(LAYOUT)) continue;
            String value = preset.getProperty(key);
            // The last comma splits the value, so the host text may itself contain commas: "h,3"
            // gives host "h" and camera 3.
            int comma = value.lastIndexOf(',');
            Host host = Hosts.fromString(value.substring(0, comma));
            // A host the site tree knows uses that device's protocol; any other host uses the
            // viewer's own protocol.
            MineRioDevice device = siteTree.getImageServerFromAddress(host);
            viewer.addConnection(ImageSources.fromHostProtocolAndCamera(host, device == null ? viewer.getProtocol() : device.getProtocol(),
                    Integer.parseInt(value.substring(comma + 1).trim())), Integer.parseInt(key.trim()));
        }
    }
}
