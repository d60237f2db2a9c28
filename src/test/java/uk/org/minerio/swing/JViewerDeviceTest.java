package uk.org.minerio.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.FutureTask;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import fj.data.Option;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import uk.org.minerio.awt.DefaultLayoutPlugin;
import uk.org.minerio.control.Camera;
import uk.org.minerio.control.ControlSet;
import uk.org.minerio.control.EventDBEvent;
import uk.org.minerio.control.EventQueryParams;
import uk.org.minerio.control.Host;
import uk.org.minerio.control.HostData;
import uk.org.minerio.control.Hosts;
import uk.org.minerio.control.ImageSources;
import uk.org.minerio.control.Layout;

/** A viewer against a small image server of the test's own on 127.0.0.1. */
public class JViewerDeviceTest {
    /**
     * Header lines, each ended with CRLF, that jpegWithComment places in every frame; the snapshot
     * test later finds "Name: Front" in the saved text.
     */
    private static final String COMMENT = "Version: 0.02\r\nSite-Id: Yard\r\nNumber: 1\r\nName: Front\r\n"
            + "Date: 01/02/2020\r\nTime: 10:11:12\r\nMSec: 0\r\nLocale: GMT\r\nUTCoffset: 0\r\n";

    private HttpServer server;
    private Host host;
    /**
     * When false, a varlist query is answered with "Undefined", so the viewer has to ask for
     * variables one at a time.
     */
    private boolean varlistWorks = true;
    /**
     * Checked by authorised on every request to either context.
     */
    private String credentials; // "user:password" the server wants, or null
    /**
     * Filled on the server's handler threads, so each add is made while holding the lock of the
     * list itself.
     */
    private final List<String> variablesAsked = new ArrayList<String>();
    private JFrame frame;
    private JViewer viewer;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 asks for the system
        // default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/variable.cgi", this::variable);
        server.createContext("/display_pic.cgi", this::stream);
        server.start();
        // The host is built from the port actually bound, read back from the server.
        host = Hosts.fromString("127.0.0.1:" + server.getAddress().getPort());
        // Installs HttpManager as the JVM-wide default Authenticator and forbids its dialog, so a
        // 401 cannot block the test on a modal prompt and any login has to come from stored data.
        Authenticator.setDefault(HttpManager.getInstance());
        HttpManager.getInstance().setAuthenticationDialogAllowed(false);
        SwingUtilities.invokeAndWait(() -> {
            viewer = new JViewer();
            frame = new JFrame();
            frame.add(viewer);
            frame.setSize(400, 340);
            frame.setVisible(true);
        });
    }

    @After
    public void tearDown() throws Exception {
        // The viewer is idled first so that its streams stop before the server they read from goes
        // away.
        viewer.idle();
        server.stop(0);
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    /**
     * True when the server wants no login, or when the Authorization header exactly equals "Basic
     * " plus the Base64 of the credentials. Otherwise it sends a 401 with a Basic challenge and no
     * body (length -1), closes the exchange and returns false, so the caller must return at once.
     */
    private boolean authorised(final HttpExchange ex) throws IOException {
        final String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (credentials == null || ("Basic " + Base64.getEncoder().encodeToString(credentials.getBytes())).equals(auth))
            return true;
        ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"cams\"");
        ex.sendResponseHeaders(401, -1);
        ex.close();
        return false;
    }

    private void variable(final HttpExchange ex) throws IOException {
        if (!authorised(ex))
            return;
        final String query = ex.getRequestURI().getRawQuery();
        final StringBuilder reply = new StringBuilder();
        // A varlist query gets one name=value line per name, in the order asked; for example
        // "varlist=c_title[],live_cam[]" gives "c_title[]=\"Front\",\"Rear\"\r\n" followed by
        // "live_cam[]=1 ,0\r\n".
        if (query.startsWith("varlist=")) {
            if (varlistWorks)
                for (final String name : query.substring(8).split(","))
                    reply.append(name).append('=').append(value(name)).append("\r\n");
            else
                reply.append("Undefined");
        } else {
            // Any query that does not start with varlist= is taken to be variable=name, and the
            // name is what follows the first 9 characters.
            final String name = query.substring("variable=".length());
            synchronized (variablesAsked) {
                variablesAsked.add(name);
            }
            reply.append(value(name));
        }
        // The length is known before sending, so it goes in the headers and the body is written in
        // one piece.
        final byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /**
     * Only these two names have values; every other name, telm_port among them, gets "Undefined",
     * so the 1025 a test expects for the telemetry port is not sent by this server.
     */
    private static String value(final String name) {
        if (name.equals("c_title[]"))
            return "\"Front\",\"Rear\"";
        // Camera 1 is live and camera 2 is not, which leaves only "Front" under the server in the
        // site tree.
        if (name.equals("live_cam[]"))
            return "1 ,0";
        return "Undefined";
    }

    /**
     * Sends at most 100 parts with a 200 ms pause after each, so about 5 frames a second for up to
     * 20 seconds; each part is a boundary line, Content-type and Content-length headers, a blank
     * line, the JPEG and a closing CRLF.
     */
    private void stream(final HttpExchange ex) throws IOException {
        if (!authorised(ex))
            return;
        ex.getResponseHeaders().add("Content-Type", "multipart/x-mixed-replace;boundary=frame");
        // A length of 0 means the body is sent chunked, because the stream has no fixed length.
        ex.sendResponseHeaders(200, 0);
        final OutputStream out = ex.getResponseBody();
        try {
            for (int i = 0; i < 100; i++) {
                final byte[] jpeg = jpegWithComment();
                out.write(("--frame\r\nContent-type: image/jpeg\r\nContent-length: " + jpeg.length + "\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                out.write(jpeg);
                out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread.sleep(200);
            }
        } catch (IOException | InterruptedException stopped) {
            // the viewer closed the stream
        } finally {
            // Runs whether the loop ends early or finishes all 100 parts.
            ex.close();
        }
    }

    /**
     * Encodes a 64x48 image with a filled square, then copies it with a COM segment holding
     * COMMENT placed straight after the two-byte SOI marker.
     */
    private static byte[] jpegWithComment() throws IOException {
        final BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        final Graphics g = image.getGraphics();
        g.fillRect(8, 8, 20, 20);
        final ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        final byte[] plain = jpeg.toByteArray();
        final byte[] text = COMMENT.getBytes(StandardCharsets.US_ASCII);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(plain, 0, 2); // SOI, then a COM segment
        // The length field counts the text plus its own two bytes, high byte first: COMMENT is 124
        // bytes, so the field is 126, written as 0x00 then 0x7E.
        out.write(new byte[] { (byte) 0xff, (byte) 0xfe, (byte) ((text.length + 2) >> 8), (byte) (text.length + 2) });
        out.write(text);
        // The rest of the encoder's output follows unchanged from the byte after SOI.
        out.write(plain, 2, plain.length - 2);
        return out.toByteArray();
    }

    /** Reads the viewer's panels on the event thread, as the program does. */
    private static <T> T onEdt(final Callable<T> read) throws Exception {
        // If read throws, get rethrows it wrapped in an ExecutionException, so the test fails with
        // the cause.
        final FutureTask<T> task = new FutureTask<T>(read);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    /**
     * True only when addConnection returns Right and the connection has also stored a camera list
     * for the host; a refused login fails either check.
     */
    private boolean connect() {
        return viewer.addConnection(ImageSources.fromHostProtocolAndCamera(host, Protocol.HTTP, 1), 1).isRight()
                && HostData.getHostData(host).getCameras() != null;
    }

    @Test
    public void selectingAStoredServerShowsItsCamerasAndAFrameWithItsTitleAndSavesASnapshot() throws Exception {
        credentials = "admin:secret"; // only those in its siteinfo.ini: the login dialog is not allowed
        // The stored login matches credentials, so the viewer can authenticate without a dialog.
        final DefaultMutableTreeNode server = clickStoredServer("admin", "secret");
        final JViewerPanel panel = onEdt(() -> viewer.getViewerPanelAtPosition(1));
        // Polls up to 100 times, 100 ms apart, so about 10 seconds; each check runs on the event
        // thread.
        for (int i = 0; i < 100 && !onEdt(panel::isShowingVideo); i++)
            Thread.sleep(100);
        assertTrue(onEdt(panel::isShowingVideo));
        // "Rear" is not live (live_cam[]), so only "Front" shows under the server
        assertEquals(1, (int) onEdt(server::getChildCount));
        assertEquals("Front", ((Camera) ((DefaultMutableTreeNode) server.getFirstChild()).getUserObject()).getTitle());
        final String title = onEdt(panel::getTitleString);
        assertTrue(title, title.contains("Front"));
        // some() fails the test if the panel holds no frame yet.
        final BufferedImage frameImage = onEdt(panel::getBackgroundImage).some();
        // 64 is the width of every JPEG the server sends.
        assertEquals(64, frameImage.getWidth());

        final File dir = Files.createTempDirectory("snap").toFile();
        final BufferedImage withTitle = viewer.imageWithTitle(frameImage, title);
        // The comment text of the last frame comes from COMMENT, which is where "Name: Front" in
        // the saved text comes from.
        viewer.setCommentText(onEdt(panel::getLastCommentText));
        viewer.setUserText("gate left open");
        // run() is called directly, so each save finishes on the test thread before the files are
        // read back.
        new SaveThread(withTitle, new File(dir, "snap.jpg")).run();
        new SaveTextThread(viewer, new File(dir, "snap.txt")).run();
        // The saved JPEG must keep the height of the image with its title added.
        assertEquals(withTitle.getHeight(), ImageIO.read(new File(dir, "snap.jpg")).getHeight());
        final String text = new String(Files.readAllBytes(new File(dir, "snap.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("Name: Front"));
        assertTrue(text.contains("gate left open"));
    }

    @Test
    public void eachLineOfTheUserTextIsSavedOnALineOfItsOwn() throws Exception {
        viewer.setUserText("gate left open\nvan outside");
        final File file = new File(Files.createTempDirectory("snap").toFile(), "snap.txt");
        new SaveTextThread(viewer, file).run();
        final List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        // Only the last line is checked: it must hold the label followed by the second line of the
        // user text.
        assertEquals(JViewer.USER_IMAGE_TEXT_ID_LABEL + "van outside", lines.get(lines.size() - 1));
    }

    @Test
    public void asksEachVariableWhenTheVarlistIsNotUnderstood() {
        varlistWorks = false;
        assertTrue(connect());
        // Two cameras come from the two titles in c_title[], answered one variable at a time.
        assertEquals(2, HostData.getHostData(host).getCameras().length);
        assertTrue(variablesAsked.contains("telm_port"));
        // The server answered telm_port with "Undefined", so this value is not one it sent.
        assertEquals(1025, HostData.getHostData(host).getHostProperty(HostData.HOST_PROPERTY_TELEMETRY_PORT));
    }

    @Test
    public void sendsTheStoredCredentialsOnceAndGivesUpWhenTheyAreRefused() {
        credentials = "admin:secret";
        // The server wants admin:secret, and with the dialog forbidden the stored password is the
        // only one the viewer can send.
        HostData.getHostData(host).setUsername("admin");
        HostData.getHostData(host).setPassword("wrong".toCharArray());
        assertTrue(!connect());
        // A refused login leaves no camera list stored for the host.
        assertNull(HostData.getHostData(host).getCameras());

        // The same HostData is reused, so the only change is the corrected password.
        HostData.getHostData(host).setPassword("secret".toCharArray());
        assertTrue(connect());
        assertNotNull(HostData.getHostData(host).getCameras());
    }

    @Test
    public void anEventTheDeviceStillHoldsIsMarkedAsExisting() throws Exception {
        // The context is added to the running server, and replies with one CRLF-ended,
        // comma-separated record.
        server.createContext("/events.cgi", ex -> {
            final byte[] body = "7,2,Gate,1600000000,0,0,exists,10,10\r\n".getBytes(StandardCharsets.US_ASCII);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        assertTrue(connect());
        final EventDBEvent[] events = viewer.getEventDBEntries(new EventQueryParams(-30));
        assertEquals(1, events.length);
        // The fourth field of the record is what the viewer gives back as the start time, and the
        // word exists is what makes isExists true.
        assertEquals(1600000000, events[0].getJulianStartTime());
        assertTrue(events[0].isExists());
    }

    @Test
    public void aQuadLayoutHasFourPanelsAtPositionsOneToFour() throws Exception {
        SwingUtilities.invokeAndWait(() -> viewer.getLayoutPlugin().setLayout(Layout.QUAD));
        assertEquals(4, (int) onEdt(viewer::getNumberOfViewerPanels));
        for (int p = 1; p <= 4; p++) {
            final int position = p;
            // The loop variable is copied into a final local so that the lambda can use it.
            assertEquals(p, onEdt(() -> viewer.getViewerPanelAtPosition(position).getPosition()).intValue());
        }
        // A quad layout has no position 5, so the lookup gives null.
        assertNull(onEdt(() -> viewer.getViewerPanelAtPosition(5)));
    }

    @Test
    public void theViewersCameraIsTheOneAtItsActivePosition() throws Exception {
        SwingUtilities.invokeAndWait(() -> viewer.getLayoutPlugin().setLayout(Layout.QUAD));
        assertTrue(connect());
        // Camera 2 is placed at position 2, and the test then makes that position active.
        assertTrue(viewer.addConnection(ImageSources.fromHostProtocolAndCamera(host, Protocol.HTTP, 2), 2).isRight());
        SwingUtilities.invokeAndWait(() -> {
            viewer.setSelectActivePosition(true); // as the main window does
            viewer.setActivePosition(2);
        });
        // getCamera reports the camera of the active position, 2, not the one connected first.
        assertEquals(2, viewer.getCamera());
    }

    @Test
    public void aThrottleLevelSetOnTheViewerSlowsTheStreamsItStarts() throws Exception {
        // The listener is called off the test thread, so the count is atomic.
        final AtomicInteger frames = new AtomicInteger();
        viewer.addCommentListener(e -> frames.incrementAndGet());
        viewer.setThrottleLevel(Option.some(1)); // the device sends 5 a second
        clickStoredServer(null, null);
        // Unthrottled, the server's 5 frames a second would give about 15 comments in 3 seconds;
        // the test allows at most 5.
        Thread.sleep(3000);
        assertTrue(frames.toString(), frames.get() <= 5);
    }

    @Test
    public void aNewDefaultLayoutPluginKeepsTheLayoutTheViewerShows() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            viewer.getLayoutPlugin().setLayout(Layout.NINE_WAY);
            // The new plugin is built after the layout was changed, and must take over NINE_WAY
            // and not reset it.
            viewer.setLayoutPlugin(new DefaultLayoutPlugin(viewer)); // as the site tree's connect worker does
        });
        assertEquals(Layout.NINE_WAY, viewer.getLayoutPlugin().getLayout());
        assertEquals(9, (int) onEdt(viewer::getNumberOfViewerPanels));
    }

    @Test
    public void clickingAServerWithNoActivePositionFillsEveryPosition() throws Exception {
        SwingUtilities.invokeAndWait(() -> viewer.getLayoutPlugin().setLayout(Layout.QUAD));
        clickStoredServer(null, null);
        // Waits up to about 10 seconds for the four connections.
        for (int i = 0; i < 100 && viewer.getNumberOfConnections() < 4; i++)
            Thread.sleep(100);
        // The extra half second lets any connection beyond the four show up before the count is
        // checked.
        Thread.sleep(500);
        assertEquals(4, viewer.getNumberOfConnections());
    }

    /** Stores the device as the server "Yard" (with its login where one is given) and clicks it in the site tree. */
    private DefaultMutableTreeNode clickStoredServer(final String userId, final String password) throws Exception {
        // Each call uses a fresh temporary folder, holding a single server folder "Yard".
        final File sites = Files.createTempDirectory("sites").toFile();
        final File yard = new File(sites, "Yard");
        assertTrue(yard.mkdir());
        final MineRioDevice device = new MineRioDevice(new File(yard, "siteinfo.ini"), true);
        device.setName("Yard");
        device.setAddress(Hosts.toString.f(host));
        // With no user given, siteinfo.ini gets no UserID or Password entry.
        if (userId != null) {
            device.setParameter("SITE", "UserID", userId);
            device.setParameter("SITE", "Password", password);
        }
        device.save();
        final ControlSet controlSet = new ControlSet();
        controlSet.setViewerControl(viewer);
        // The tree is built, added and validated on the event thread, so its rows have bounds
        // before getRowBounds is called.
        final JSiteTree tree = onEdt(() -> {
            final JSiteTree t = new JSiteTree(HttpManager.getInstance(), controlSet);
            t.setStoredImageServerDirectory(sites);
            frame.add(t, BorderLayout.WEST);
            frame.validate();
            return t;
        });
        return onEdt(() -> {
            final Rectangle row = tree.getRowBounds(1); // the server, under "stored image servers"
            // A press and a release with button 1 and a click count of 1, 5 pixels inside the
            // server's row, both dispatched in the same event-thread task.
            for (final int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
                tree.dispatchEvent(new MouseEvent(tree, id, 0, 0, row.x + 5, row.y + 5, 1, false, MouseEvent.BUTTON1));
            // Returns the node of the clicked row, which the snapshot test reads for the server's
            // cameras.
            return (DefaultMutableTreeNode) tree.getPathForRow(1).getLastPathComponent();
        });
    }
}
