/*
 * Runs a stub device on a free port and points a new JViewer and ControlSet at it. A
 * DownloadControlSupport then downloads with a listener that only records failures, completions
 * and start counts. Each test calls a download method and then polls those lists from the test
 * thread until a result arrives or about 30 s pass.
 */
package uk.org.minerio.control;

import static org.junit.Assert.*;

import fj.data.Option;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.device.Device;
import uk.org.minerio.io.file.PARFile;
import uk.org.minerio.swing.JViewer;

/** The download dialog's downloads: a time window of the ticked cameras into one .PAR, or the raw partition files. */
public class FilteredDownloadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Device device;
    /**
     * Lists that allow concurrent use, since the test thread reads them while the download adds to
     * them.
     */
    private final List<String> failures = new CopyOnWriteArrayList<String>();
    private final List<Boolean> completions = new CopyOnWriteArrayList<Boolean>();
    private final List<Integer> starts = new CopyOnWriteArrayList<Integer>();

    /**
     * Stops the device each test started so that its port and threads do not outlive the test.
     */
    @After
    public void tearDown() throws Exception {
        if (device != null) device.stop();
    }

    /**
     * Starts the stub device with four cameras, mDNS off and port 0 for telemetry and RTP, plus
     * any files given. It then wires a viewer for host:port into the support that is returned.
     */
    private DownloadControlSupport support(String host, String... files) throws Exception {
        int port;
        // The socket is closed before the device binds, so the port is free but not reserved for
        // the device.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        List<String> args = new ArrayList<String>(Arrays.asList("--port", "" + port, "--cameras", "4", "--no-mdns", "--telm-port", "0", "--rtp-port", "0"));
        args.addAll(Arrays.asList(files));
        device = Device.start(args.toArray(new String[0]));
        final JViewer[] viewer = new JViewer[1];
        // The JViewer is built on the Swing event thread, and invokeAndWait makes the array hold
        // it before the next line.
        SwingUtilities.invokeAndWait(() -> viewer[0] = new JViewer());
        viewer[0].setHost(Option.some(Hosts.fromString(host + ":" + port)));
        ControlSet cs = new ControlSet();
        cs.setViewerControl(viewer[0]);
        // Only the fail, complete and start callbacks record anything. Every other member is an
        // empty stub or returns null or false.
        DownloadControlSupport support = new DownloadControlSupport(new DownloadControl() {
            public void onDownloadFail(String reason) {
                failures.add(reason);
            }

            public void onDownloadComplete(boolean succeeded) {
                completions.add(succeeded);
            }

            public void downloadPARDataBetween(long start, long end, long cameras, String destination) {
            }

            public void downloadPARDataBetween(long start, long end, long cameras, String destination, String suffix) {
            }

            public void downloadRawDataBetween(long start, long end, String destination) {
            }

            public String[] getFilesContainingVideoBetween(long start, long end) {
                return null;
            }

            public void abortDownload() {
            }

            public void onDownloadStart(int totalFilesToDownload) {
                starts.add(totalFilesToDownload);
            }

            public void onDownloadUpdate(int noFilesDownloaded, int totalFilesToDownload, String currentFile) {
            }

            public void onDownloadUpdate(String message) {
            }

            public boolean resumeAutomatically() {
                return false;
            }

            public boolean splitAt50Megabytes() {
                return false;
            }

            public void setControlSet(ControlSet controlSet) {
            }

            public ControlSet getControlSet() {
                return null;
            }
        }, true, DownloadProtocol.HTTP);
        support.setControlSet(cs);
        return support;
    }

    @Test
    public void downloadsTheTickedCamerasOfTheWindowAndRefusesAnEndBeforeTheStart() throws Exception {
        DownloadControlSupport support = support("127.0.0.1");
        // An hour back, in seconds, so the whole window is past and already recorded.
        long start = System.currentTimeMillis() / 1000 - 3600;
        File par = new File(tmp.getRoot(), "clip.PAR");

        // The end is 20 s before the start, so the failure is reported straight away and no file
        // is made.
        support.downloadPARDataBetween(start + 20, start, 5, par.getPath());
        assertEquals("Start time must be before finish time", failures.get(0));
        assertFalse(par.exists());

        support.downloadPARDataBetween(start, start + 8, 5, par.getPath());
        // Waits at most 300 x 100 ms for a completion or a second failure.
        for (int i = 0; i < 300 && completions.isEmpty() && failures.size() == 1; i++) Thread.sleep(100);
        // Still only the first failure, so the valid window raised none.
        assertEquals(1, failures.size());
        assertEquals(Boolean.TRUE, completions.get(0));
        PARFile recording = new PARFile(par);
        assertEquals(5, recording.getVideoBitmask()); // cameras 1 and 3
        assertTrue(recording.getFirstDataTime() >= start * 1000);
        // the last second of the window ends at start + 9 s; a frame in flight may follow it
        assertTrue(recording.getLastDataTime() < (start + 10) * 1000);
    }

    @Test
    public void rawDownloadFetchesThePartitionFilesOverHttp() throws Exception {
        File recording = tmp.newFile("gate.PAR");
        byte[] bytes = new byte[300000];
        // Seed 7 makes the bytes repeatable, and 300000 bytes is enough that the copy is not a
        // single small read.
        new java.util.Random(7).nextBytes(bytes);
        Files.write(recording.toPath(), bytes);
        // "localhost" is not this machine's address as the support compares it, so no local file copy
        DownloadControlSupport support = support("localhost", recording.getPath());
        File folder = tmp.newFolder("raw");
        long now = System.currentTimeMillis() / 1000;

        support.downloadRawDataBetween(now - 60, now, folder.getPath());
        for (int i = 0; i < 300 && completions.isEmpty() && failures.isEmpty(); i++) Thread.sleep(100);
        // Exactly one completion and it succeeded, so no second callback followed.
        assertEquals(Arrays.asList(Boolean.TRUE), completions);
        assertEquals(Arrays.asList(1), starts); // one file listed for the progress table
        // The file saved in the folder keeps the device file's name and is byte for byte the same.
        assertArrayEquals(bytes, Files.readAllBytes(new File(folder, "gate.PAR").toPath()));
    }
}
