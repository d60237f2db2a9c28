/*
 * Draws a tiled map in a null-layout panel: paintComponent asks tile() for each visible tile, and
 * tile() either returns a cached image or queues a download on a shared pool, which repaints when
 * it finishes. The zoom level and the centre world pixel are the whole view state; a zoom change
 * rescales the centre, and every centre change goes through setCenterPosition, which updates the
 * status bar through showPosition. The tile cache, the set of tiles in flight and the failure
 * times are static, shared by every MapPanel and guarded by the cache's lock. Address lookups run
 * one at a time on their own thread and report back on the event thread.
 */
package uk.org.minerio.observer;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import uk.org.minerio.geocoding.Geocoder;
import uk.org.minerio.geocoding.google.GoogleGeocoder;
import uk.org.minerio.geocoding.openStreetMap.OpenStreetMapGeocoder;
import uk.org.minerio.swing.MineRioDialog;
import uk.org.minerio.util.MineRioLog;

/**
 * A map of 256-pixel tiles from the OpenStreetMap tile server, at zoom levels 0 to 18. Positions
 * are pixels of the whole world map at the current zoom (spherical Mercator). The owner's status
 * bar shows the centre's latitude and longitude and, if asked, its street address from the chosen
 * Geocoder. The overlay panel holds the zoom buttons; the mouse wheel zooms too.
 */
public class MapPanel extends JPanel {

    /** The location service for street addresses, chosen in the options. */
    public static Geocoder geoCoder = new OpenStreetMapGeocoder();

    /**
     * Tiles are fetched as this prefix plus "zoom/x/y.png", the same string that keys the cache.
     */
    private static final String TILE_SERVER = "http://tile.openstreetmap.org/";
    private static final int TILE_SIZE = 256;
    private static final int MAX_ZOOM = 18;
    private static final int TIMEOUT_MS = 10000;
    /**
     * A tile whose download failed is not asked for again until this many milliseconds have
     * passed.
     */
    private static final long RETRY_MS = 10000;
    /** Street addresses are looked up at most this often. */
    private static final long ADDRESS_INTERVAL_MS = 1000;

    /**
     * Two daemon threads serve every map panel, so at most two tiles download at once and the
     * loaders never keep the program alive on exit.
     */
    private static final ExecutorService tileLoader = Executors.newFixedThreadPool(2, daemon());
    /**
     * A single thread, so address lookups queue behind each other rather than run together.
     */
    private static final ExecutorService addressLoader = Executors.newSingleThreadExecutor(daemon());
    /**
     * Access-ordered: each get moves a tile to the end, so once a put makes more than 512 entries
     * the least recently drawn tile is dropped.
     */
    private static final Map<String, Image> tiles = new LinkedHashMap<String, Image>(64, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Image> eldest) {
            return size() > 512;
        }
    };
    /**
     * Keys being downloaded; with the failure times below it is read and written only while
     * holding the tiles lock.
     */
    private static final Set<String> loading = new HashSet<String>();
    private static final Map<String, Long> failed = new HashMap<String, Long>();

    private final MineRioDialog owner;
    private final boolean showStreetAddress;
    private final JPanel overlayPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
    /**
     * Zoom 0 shows the whole world as a single 256-pixel tile.
     */
    private int zoom;
    /** The world pixel at the panel's centre. */
    private Point center = new Point(TILE_SIZE / 2, TILE_SIZE / 2);
    private boolean addressPending;
    private String addressAskedFor;

    public MapPanel(MineRioDialog owner, boolean showStreetAddress) {
        // No layout manager, so the overlay keeps the fixed bounds set below, 4 pixels in from the
        // top-left corner.
        super(null);
        this.owner = owner;
        this.showStreetAddress = showStreetAddress;
        overlayPanel.setOpaque(false);
        overlayPanel.add(zoomButton("+", 1));
        overlayPanel.add(zoomButton("-", -1));
        overlayPanel.setBounds(4, 4, overlayPanel.getPreferredSize().width, overlayPanel.getPreferredSize().height);
        add(overlayPanel);
        addMouseWheelListener(new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent e) {
                // Rolling the wheel away from the user gives a negative rotation and so zooms in,
                // one level per notch.
                setZoom(zoom - e.getWheelRotation());
            }
        });
    }

    /** Picks the geocoder whose name is given (as the options store it); OpenStreetMap if none is. */
    public static void setGeocoder(String name) {
        // The fresh OpenStreetMap instance is both the fallback and the first candidate; a name
        // matching neither candidate's toString, null included, leaves it chosen.
        geoCoder = new OpenStreetMapGeocoder();
        for (Geocoder geocoder : new Geocoder[] { geoCoder, new GoogleGeocoder() }) {
            if (geocoder.toString().equalsIgnoreCase(name))
                geoCoder = geocoder;
        }
    }

    private JButton zoomButton(String label, final int step) {
        final JButton button = new JButton(label);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setZoom(zoom + step);
            }
        });
        return button;
    }

    /** Keeps the same place at the centre. */
    public void setZoom(int newZoom) {
        newZoom = Math.max(0, Math.min(MAX_ZOOM, newZoom));
        // Worked example: from zoom 3 to 4 the scale is 2 and centre (1000, 600) becomes (2000,
        // 1200); back to 3 it halves, truncating odd coordinates. The clamp comes first, so
        // zooming past 18 or below 0 gives scale 1 and nothing changes.
        final double scale = Math.pow(2, newZoom - zoom);
        zoom = newZoom;
        setCenterPosition(new Point((int) (center.x * scale), (int) (center.y * scale)));
    }

    public JComponent getOverlayPanel() {
        return overlayPanel;
    }

    /** The world pixel at the current zoom of a (longitude, latitude) in degrees. */
    public Point computePosition(Point2D.Double lonLat) {
        // The world is 256·2^zoom pixels square. Example at zoom 1: size 512, longitude 0 gives x
        // 256, and latitude 0 gives log(0 + 1) = 0, so y is 256, the middle of the world.
        final double size = TILE_SIZE * Math.pow(2, zoom);
        final double lat = Math.toRadians(lonLat.y);
        final double x = (lonLat.x + 180) / 360 * size;
        final double y = (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * size;
        return new Point((int) x, (int) y);
    }

    /** The (longitude, latitude) in degrees of a world pixel at the current zoom. */
    public Point2D.Double computeLonLat(Point position) {
        final double size = TILE_SIZE * Math.pow(2, zoom);
        // The inverse of computePosition; at zoom 1, pixel (256, 256) gives sinh(0) = 0 and so
        // returns (0, 0).
        return new Point2D.Double(position.x / size * 360 - 180,
                Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * position.y / size))));
    }

    public void setCenterPosition(Point position) {
        // An unchanged centre returns without touching the status bar or repainting, which is why
        // zooming to the level already shown does nothing.
        if (position.equals(center))
            return;
        center = new Point(position);
        showPosition();
        repaint();
    }

    public void clearStatusBar() {
        owner.getStatusBar().setMainMessage(" ");
    }

    @Override
    protected void paintComponent(Graphics g) {
        g.setColor(Color.lightGray);
        g.fillRect(0, 0, getWidth(), getHeight());
        // The world pixel at the panel's top-left corner; tile (tx, ty) is drawn at its world
        // position minus this offset.
        final int left = center.x - getWidth() / 2, top = center.y - getHeight() / 2;
        final int count = 1 << zoom;
        // Rows are clamped to the world, so grey shows above and below it; columns are not, and
        // floorMod wraps them so the world repeats sideways. floorDiv keeps negative pixels in
        // negative tiles: left = -100 gives column -1, fetched as column count-1 and drawn at x
        // -156.
        for (int ty = Math.max(0, Math.floorDiv(top, TILE_SIZE)); ty <= Math.min(count - 1, Math.floorDiv(top + getHeight(), TILE_SIZE)); ty++) {
            for (int tx = Math.floorDiv(left, TILE_SIZE); tx <= Math.floorDiv(left + getWidth(), TILE_SIZE); tx++) {
                final Image tile = tile(zoom, Math.floorMod(tx, count), ty);
                // A tile not loaded yet leaves the grey background; the loader's repaint draws it
                // later.
                if (tile != null)
                    g.drawImage(tile, tx * TILE_SIZE - left, ty * TILE_SIZE - top, null);
            }
        }
    }

    /** The tile if loaded; otherwise starts loading it (unless it failed a moment ago). */
    private Image tile(int z, int x, int y) {
        final String key = z + "/" + x + "/" + y;
        synchronized (tiles) {
            final Image tile = tiles.get(key);
            final Long failedAt = failed.get(key);
            // A cached tile is returned; otherwise null is returned while the key is in flight or
            // failed less than RETRY_MS ago. Marking it as loading inside the same lock means each
            // key is downloaded by only one task at a time.
            if (tile != null || loading.contains(key) || (failedAt != null && System.currentTimeMillis() - failedAt < RETRY_MS))
                return tile;
            loading.add(key);
        }
        tileLoader.execute(new Runnable() {
            public void run() {
                Image image = null;
                try {
                    final URLConnection connection = new URL(TILE_SERVER + key + ".png").openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    final InputStream in = connection.getInputStream();
                    try {
                        // ImageIO.read gives null for data it cannot decode, which is then handled
                        // the same as a failed download.
                        image = ImageIO.read(in);
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    MineRioLog.logError(MapPanel.class, "Cannot load map tile " + key, e);
                }
                synchronized (tiles) {
                    loading.remove(key);
                    if (image == null) {
                        // The failure time makes tile() skip this key for RETRY_MS; the first
                        // paint after that tries again.
                        failed.put(key, System.currentTimeMillis());
                    } else {
                        failed.remove(key);
                        tiles.put(key, image);
                    }
                }
                // repaint only queues a paint request, so it can be called from this loader
                // thread; the paint then finds the tile in the cache.
                repaint();
            }
        });
        return null;
    }

    /**
     * Shows the centre in the status bar and, if asked to, looks up its street address: one lookup
     * at a time, at most one a second; when one ends, the centre of that moment is looked up next.
     */
    private void showPosition() {
        final Point2D.Double lonLat = computeLonLat(center);
        // Latitude comes first, then longitude, each to five decimal places.
        final String position = String.format("%.5f, %.5f", lonLat.y, lonLat.x);
        if (!showStreetAddress) {
            owner.getStatusBar().setMainMessage(position);
            return;
        }
        // While a lookup runs, new centres are not looked up; when it ends, showPosition is called
        // again with the centre of that moment. A centre whose text equals the one last asked for
        // is not looked up twice.
        if (addressPending || position.equals(addressAskedFor))
            return;
        addressPending = true;
        addressAskedFor = position;
        // Captured now, so a setGeocoder call during the lookup cannot change which service's name
        // and status are reported with this answer.
        final Geocoder geocoder = geoCoder;
        addressLoader.execute(new Runnable() {
            public void run() {
                final long start = System.currentTimeMillis();
                String address;
                try {
                    address = geocoder.getFormattedAddress(lonLat.y, lonLat.x);
                    if (address == null)
                        address = geocoder.toString() + ": " + geocoder.getResponseStatus();
                } catch (RuntimeException e) {
                    address = geocoder.toString() + ": " + e.getMessage();
                }
                final String text = position + "  " + address;
                try {
                    // Pads each lookup to ADDRESS_INTERVAL_MS: one that took 300 ms then sleeps
                    // 700 ms, one that took longer does not sleep.
                    Thread.sleep(Math.max(0, ADDRESS_INTERVAL_MS - (System.currentTimeMillis() - start)));
                } catch (InterruptedException ignored) {
                    // shown at once
                }
                // Back on the event thread, the pending flag is cleared before showPosition runs
                // again, so that call can start the next lookup.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        addressPending = false;
                        owner.getStatusBar().setMainMessage(text);
                        showPosition();
                    }
                });
            }
        });
    }

    /**
     * Daemon threads named "MapPanel" for both executors.
     */
    private static java.util.concurrent.ThreadFactory daemon() {
        return new java.util.concurrent.ThreadFactory() {
            public Thread newThread(Runnable r) {
                final Thread thread = new Thread(r, "MapPanel");
                thread.setDaemon(true);
                return thread;
            }
        };
    }
}
