/*
 * Starts a ReplayServerThread on a free local port over PAR files written by this test, then talks
 * to it over raw sockets with HTTP/1.0 GET requests. The serve helper starts the server and waits
 * until it reports running; get sends one request and reads until the server closes the socket.
 * The par and frame helpers build recordings whose JPEG comments carry camera number and UTC time,
 * so replies can be checked by searching for "Number:" and "Time:". Tests cover partition listing,
 * single-image and streamed replay, camera masks, event lists from alarm.dbf, error replies and
 * connection handling.
 */
package uk.org.minerio.replayserver;

import static org.junit.Assert.*;

import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import fj.data.Option;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.org.minerio.control.ConnectionFactories;
import uk.org.minerio.control.Layout;
import uk.org.minerio.control.LayoutPlugin;
import uk.org.minerio.io.ImageBuffer;
import uk.org.minerio.io.NetworkPipeline;
import uk.org.minerio.io.PipelineStage;
import uk.org.minerio.io.VideoLogRecorder;
import uk.org.minerio.io.file.PARFile;

/**
 * The replay server over recordings written by the program's own PARFile, fetched by a plain
 * HTTP client on 127.0.0.1.
 */
public class ReplayServerThreadTest {

    /** 13/09/2020 12:26:40 UTC */
    private static final long T0 = 1600000000000L;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ReplayServerThread server;

    @After
    public void stop() {
        server.stopServer();
    }

    @Test
    public void openingTwoParFilesListsBothInVparts() throws Exception {
        File a = par("a.par", T0, 2);
        File b = par("b.par", T0 + 60000, 1);
        serve(a, b);
        // With pathstyle=long, each listed partition carries its absolute path, which is what the
        // check matches.
        String csv = get("vparts.cgi?format=csv&listlength=0&pathstyle=long");
        assertTrue(csv, csv.contains(a.getAbsolutePath()) && csv.contains(b.getAbsolutePath()));
    }

    @Test
    public void replayPicStepsToTheImageAfterTheTimeAsked() throws Exception {
        serve(par("a.par", T0, 2));
        // The time asked is T0/1000+1 seconds, or 12:26:41. Camera 2's frames sit at T0+100, +300
        // … +1900 ms, so the first one after T0+1000 is at T0+1100, which reads "Time: 12:26:41".
        String reply = get("replay_pic.cgi?cam=2&id=1&control=STOP&time=" + (T0 / 1000 + 1));
        assertTrue(reply.startsWith("HTTP/1.0 200") && reply.contains("multipart/x-mixed-replace"));
        // STOP sends a single image, so the multipart reply holds exactly one JPEG.
        assertEquals(1, count(reply, "Content-type: image/jpeg"));
        assertTrue(reply, reply.contains("Number: 2") && reply.contains("Time: 12:26:41"));
    }

    @Test
    public void timesOutsideTheRecordingsGiveTheNearestImage() throws Exception {
        serve(par("a.par", T0, 1), par("b.par", T0 + 60000, 1));
        // Time 1 is before every recording, so the reply is a.par's first frame at 12:26:40. T0+30
        // s falls in the gap between a.par (ending at +1.8 s) and b.par (starting at +60 s), and
        // resolves to b.par's first frame at 12:27:40. T0+9999 s is after both files and gives
        // b.par's last frame at T0+61.8 s, which reads 12:27:41.
        assertTrue(get("replay_pic.cgi?cam=1&control=STOP&time=1").contains("Time: 12:26:40"));
        assertTrue(get("replay_pic.cgi?cam=1&control=STOP&time=" + (T0 / 1000 + 30)).contains("Time: 12:27:40"));
        assertTrue(get("replay_pic.cgi?cam=1&control=STOP&time=" + (T0 / 1000 + 9999)).contains("Time: 12:27:41"));
    }

    @Test
    public void cameraMasksPickTheCamerasServed() throws Exception {
        serve(par("a.par", T0, 2));
        // seq=3 sets bits 0 and 1, so cameras 1 and 2 each send one image; cam=5 names a camera
        // the file never recorded, since par wrote cameras 1 and 2 only.
        String both = get("replay_pic.cgi?seq=3&control=STOP&time=" + T0 / 1000);
        assertTrue(both, count(both, "Content-type: image/jpeg") == 2 && both.contains("Number: 1") && both.contains("Number: 2"));
        String none = get("replay_pic.cgi?cam=5&control=STOP&time=" + T0 / 1000);
        assertTrue(none.contains("Name: NoImage") && !none.contains("--0plm"));
    }

    @Test
    public void playKeepsTheRecordedPaceWhileDownloadsDoNot() throws Exception {
        serve(par("a.par", T0, 1));
        long start = System.nanoTime();
        // PLAY paces frames by their recorded times. Camera 1's frames are 200 ms apart, so the
        // elapsed time measures that pacing.
        assertEquals(9, count(get("replay_pic.cgi?cam=1&id=3&control=PLAY&duration=1&txmode=binary&time=" + T0 / 1000), "image/jpeg"));
        long play = (System.nanoTime() - start) / 1000000;
        start = System.nanoTime();
        // FFWD with pframes=on over the whole file returns all ten camera-1 frames without waiting
        // between them.
        assertEquals(10, count(get("replay_pic.cgi?seq=1&id=4&control=FFWD&pframes=on&txmode=binary&time=1"), "image/jpeg"));
        long download = (System.nanoTime() - start) / 1000000;
        // nine frames 200 ms apart take 1.6 s at the recorded pace
        assertTrue(play + " ms", play >= 1400);
        assertTrue(download + " ms", download < 1000);
    }

    @Test
    public void aVideoLogReplaysEveryCameraIntoItsSegment() throws Exception {
        VideoLogRecorder recorder = new VideoLogRecorder();
        recorder.setRecordPath(tmp.getRoot());
        recorder.setParFileName("log.PAR");
        // A QUAD layout with four positions puts each recorded camera into its own segment of the
        // log.
        recorder.startRecording(new LayoutPlugin() {
            public Layout getLayout() { return Layout.QUAD; }
            public void setLayout(Layout layout) { }
            public int getMaxPosition() { return 4; }
            public void addPropertyChangeListener(PropertyChangeListener l) { }
            public void removePropertyChangeListener(PropertyChangeListener l) { }
        });
        // Cameras 1 to 3 each get one frame, all stamped T0, so the log holds three images.
        for (int camera = 1; camera <= 3; camera++) {
            recorder.recordImage(8, frame(camera, T0), 160, 120, camera, null);
        }
        recorder.stopRecording();
        serve(recorder.getPARFile());

        final List<String> shown = new ArrayList<String>();
        NetworkPipeline pipeline = new NetworkPipeline(new PipelineStage() {
            public void enqueue(ImageBuffer buffer) { shown.add(buffer.getMIMEType()); }
            public void close() { }
        }, Option.<Integer>none());
        URL url = new URL("http://127.0.0.1:" + server.getPort() + "/replay_pic.cgi?cam=1&id=1&control=PLAY&txmode=binary&time=1");
        // join waits up to 10 s for the reader to finish consuming the stream; the order of
        // enqueued MIME types is then checked.
        pipeline.addNewImageReader(ConnectionFactories.fromURL(url).openConnection()).join(10000);
        // The layout record comes first, then one image per camera tagged with that camera's
        // segment number.
        assertEquals(Arrays.asList("data/layout", "image/jpeg;segment=1", "image/jpeg;segment=2", "image/jpeg;segment=3"), shown);
    }

    @Test
    public void displayPicGivesTheCameraFailImage() throws Exception {
        serve(par("a.par", T0, 1));
        // a.par has only camera 1, so camera 3 gets the camera-fail JPEG, with a comment naming
        // camera 3.
        String jpeg = body(get("display_pic.cgi?cam=3&"));
        assertTrue(jpeg.contains("Number: 3"));
        // The reply was decoded as ISO-8859-1, which maps bytes one to one, so re-encoding gives
        // back the exact JPEG bytes for ImageIO.
        assertEquals(160, ImageIO.read(new ByteArrayInputStream(jpeg.getBytes("ISO-8859-1"))).getWidth());
    }

    @Test
    public void eventsComeFromTheFoldersAlarmDbf() throws Exception {
        File folder = tmp.newFolder("disk");
        par("disk/a.par", T0, 2);
        DataOutputStream dbf = new DataOutputStream(new FileOutputStream(new File(folder, "alarm.dbf")));
        // The header is the record count, 3, as a big-endian int, followed by 88 zero bytes; event
        // then writes one fixed-size record per call.
        dbf.writeInt(3);
        dbf.write(new byte[88]);
        event(dbf, 1, T0 / 1000, "Door");
        event(dbf, 2, T0 / 1000 + 1, "Window");
        event(dbf, 1, T0 / 1000 + 100, "Gate");
        dbf.close();
        serve(folder);

        // listlength=0 lists all three events, one line each.
        assertEquals(3, count(body(get("events.cgi?format=csv&listlength=0")), "\n"));
        String camera2 = get("events.cgi?format=csv&cammask=2");
        // cammask=2 keeps only camera 2's event. "exists" fits the Window event at T0+1 s, which
        // lies inside a.par's span of about 1.9 s.
        assertTrue(camera2, camera2.contains(", 2, Window, " + (T0 / 1000 + 1) + ", 0, , exists, 2, 10\n") && !camera2.contains("Door"));
        // listlength=-1 returns only the newest event. Gate, at T0+100 s, lies past the recording,
        // hence "missing".
        String newest = get("events.cgi?format=csv&listlength=-1");
        assertTrue(newest, newest.contains("Gate") && newest.contains("missing") && !newest.contains("Window"));
    }

    @Test
    public void aBackwardVpartsSearchListsTheNewestPartition() throws Exception {
        File a = par("a.par", T0, 1);
        File b = par("b.par", T0 + 60000, 1);
        serve(a, b);
        // A backward search from the end lists only the newer partition, b.par, which starts 60 s
        // after a.par.
        String csv = get("vparts.cgi?format=csv&listlength=-1&pathstyle=long");
        assertTrue(csv, csv.contains(b.getAbsolutePath()) && !csv.contains(a.getAbsolutePath()));
    }

    @Test
    public void anUnknownRequestIsAnsweredWithAWellFormedNotFound() throws Exception {
        serve(par("a.par", T0, 1));
        String reply = get("nothing.cgi?x=1");
        // The body must be exactly the 404 heading with its CRLF, so nothing else may follow the
        // blank line.
        assertTrue(reply, reply.startsWith("HTTP/1.0 404") && body(reply).equals("<H1>404 Not Found</H1>\r\n"));
    }

    @Test
    public void aReplayRequestWithABadNumberIsClosedAndFreesItsContext() throws Exception {
        serve(par("a.par", T0, 1));
        Socket socket = new Socket("127.0.0.1", server.getPort());
        socket.setSoTimeout(5000);
        // The duration "x" is not a number; the server closes the connection without replying, so
        // the first read returns end of stream.
        socket.getOutputStream().write("GET /replay_pic.cgi?cam=1&id=7&duration=x HTTP/1.0\r\n\r\n".getBytes("US-ASCII"));
        assertEquals(-1, socket.getInputStream().read());
        socket.close();
        // The same id=7 is reused here, and it must still serve a frame once the failed request's
        // context is gone.
        assertTrue(get("replay_pic.cgi?cam=1&id=7&control=STOP&time=" + T0 / 1000).contains("Number: 1"));
    }

    @Test(timeout = 20000)
    public void aClientThatSendsNothingDoesNotHoldUpTheNextOne() throws Exception {
        serve(par("a.par", T0, 1));
        // The silent socket holds a connection open with no request; the 20 s timeout bounds the
        // test if the server waited on it.
        try (Socket silent = new Socket("127.0.0.1", server.getPort())) {
            assertTrue(get("vparts.cgi?format=csv&listlength=0&pathstyle=long").contains("a.par"));
        }
    }

    private void serve(File... files) throws InterruptedException {
        ReplayServerParameters parameters = new ReplayServerParameters(files);
        // Port 0 lets the system pick a free port, which getPort then reports to clients.
        parameters.setPort(0);
        server = new ReplayServerThread(parameters);
        server.start();
        // Polling until the status is running keeps get from connecting before the server listens.
        while (server.getStatus() != ReplayServerThread.STATUS_RUNNING) {
            Thread.sleep(10);
        }
    }

    private String get(String request) throws IOException {
        Socket socket = new Socket("127.0.0.1", server.getPort());
        // HTTP/1.0 makes the server close the connection after replying, which is what ends
        // readAllBytes below.
        socket.getOutputStream().write(("GET /" + request + " HTTP/1.0\r\n\r\n").getBytes("US-ASCII"));
        String reply = new String(socket.getInputStream().readAllBytes(), "ISO-8859-1");
        socket.close();
        return reply;
    }

    private static String body(String reply) {
        // Returns everything after the first blank line; if the reply has none, indexOf gives -1
        // and the substring starts at index 3.
        return reply.substring(reply.indexOf("\r\n\r\n") + 4);
    }

    private static int count(String s, String part) {
        // The limit -1 keeps trailing empty pieces, so "a\n" splits into two pieces and counts
        // one. part is a regular expression, and the patterns used here are read literally.
        return s.split(part, -1).length - 1;
    }

    /** Ten frames 200 ms apart for each camera, the way a video log records them. */
    private File par(String name, long start, int cameras) throws IOException {
        File file = new File(tmp.getRoot(), name);
        PARFile out = new PARFile(file, true);
        for (int i = 0; i < 10; i++) {
            for (int camera = 1; camera <= cameras; camera++) {
                // Camera 2 trails camera 1 by 100 ms, so frame i=5 of camera 2 is stamped
                // start+1100.
                long time = start + i * 200 + (camera - 1) * 100;
                out.addVideoData(1, frame(camera, time), camera, time, 160, 120, false, 0);
            }
        }
        out.closeOutputFile();
        return file;
    }

    /** A JPEG carrying the comment a recorder gives a frame. */
    private static byte[] frame(int camera, long time) throws IOException {
        // camfail.jpg is loaded from ReplayServerThread's own package.
        byte[] jpeg = ReplayServerThread.class.getResourceAsStream("camfail.jpg").readAllBytes();
        // For T0 this gives "Date: 13/09/2020", "Time: 12:26:40" and "MSec: 000" on CRLF-separated
        // lines; the UTC zone matches the UTCoffset of 0 in the comment.
        SimpleDateFormat format = new SimpleDateFormat("'Date: 'dd/MM/yyyy'\r\nTime: 'HH:mm:ss'\r\nMSec: 'SSS");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        byte[] comment = ("Number: " + camera + "\r\nName: Camera " + camera + "\r\n" + format.format(new Date(time))
                + "\r\nLocale: GMT\r\nUTCoffset: 0\r\n").getBytes("US-ASCII");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A JPEG COM segment (marker 0xFFFE) is spliced in at byte 20. Its two-byte big-endian
        // length counts itself, hence the +2. Only the low byte is set, so the comment must stay
        // under 254 bytes.
        out.write(jpeg, 0, 20);
        out.write(new byte[]{(byte) 0xFF, (byte) 0xFE, 0, (byte) (comment.length + 2)});
        out.write(comment);
        out.write(jpeg, 20, jpeg.length - 20);
        return out.toByteArray();
    }

    private static void event(DataOutputStream dbf, int camera, long seconds, String text) throws IOException {
        // DataOutputStream writes each int big-endian. The text is zero-padded or cut to exactly
        // 32 bytes by copyOf, so every record has the same size.
        dbf.writeInt((int) seconds);
        dbf.writeInt(0);
        dbf.writeInt(camera);
        dbf.write(Arrays.copyOf(text.getBytes("US-ASCII"), 32));
        dbf.write(new byte[24]);
        dbf.writeInt(1);
        dbf.writeInt(0x10);
        dbf.writeInt(10);
        dbf.writeInt(2);
        dbf.writeInt(0);
        dbf.writeInt(0);
    }
}
