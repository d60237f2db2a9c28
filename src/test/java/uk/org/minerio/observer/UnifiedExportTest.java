/*
 * Runs UnifiedExport the way the download dialog does and checks what it leaves on disc. The
 * export helper clears the DISC_WRITER folder, ticks the requested check boxes on the event
 * thread, and runs the worker with a UserNotification that records each notify message and always
 * picks the first answer. It also closes any window that shows until the worker is done. Each test
 * then inspects files under the temporary folder and the ISO images written into DISC_WRITER,
 * listed with isoinfo. Tests are skipped, not failed, when DISC_WRITER or a needed tool is
 * missing.
 */
package uk.org.minerio.observer;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

import fj.data.Option;

import java.awt.Color;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.org.minerio.control.BitMask;
import uk.org.minerio.i18n.Common;
import uk.org.minerio.io.file.MasterIndexFile;
import uk.org.minerio.io.file.PARFile;
import uk.org.minerio.io.file.Recordings;
import uk.org.minerio.swing.UserNotification;
import uk.org.minerio.swing.Worker;
import uk.org.minerio.util.ResourceHelper;

/**
 * Exports of downloaded recordings to disc, as the download dialog runs them after a download, burnt by the disc
 * writer stand-in (stubs/disc): the build's second test run puts it first on the PATH and names its folder in
 * DISC_WRITER.
 */
public class UnifiedExportTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Read once per test instance; a null value makes every export call skip its test through the
     * assumeTrue below.
     */
    private final String writer = System.getenv("DISC_WRITER");

    /** Runs the export with the boxes ticked, choosing the first writer offered and no second copy. */
    private List<String> export(MasterIndexFile index, final boolean ntsc, final String... boxes) throws Exception {
        assumeTrue(writer != null);
        // Images left by earlier runs are deleted so the evidence test's filtered listing finds
        // exactly one new image; listFiles gives null when the folder does not exist, hence the
        // empty-array fallback.
        for (File old : new File(writer).listFiles() == null ? new File[0] : new File(writer).listFiles())
            old.delete();
        // A one-element array lets the lambda, which runs on the event thread, hand the
        // Swing-built export back to this thread.
        final UnifiedExport[] export = new UnifiedExport[1];
        SwingUtilities.invokeAndWait(() -> {
            export[0] = new UnifiedExport(new JFileChooser(tmp.getRoot()));
            // A box is ticked only when its label is among the names given, so passing "DVD-Video"
            // ticks the DVD box and clears the evidence-disc box.
            for (JCheckBox box : new JCheckBox[] { export[0].dvd, export[0].evidenceDisc })
                box.setSelected(Arrays.asList(boxes).contains(box.getText()));
            export[0].ntsc.setSelected(ntsc);
        });
        // Only notify messages are kept; both tests compare them with an exact two-message list,
        // so any extra notification fails the test.
        final List<String> told = new ArrayList<String>();
        Worker worker = export[0].worker(index, new BitMask(1), new UserNotification() {
            public void tell(String text) {
            }

            public void notify(String text) {
                told.add(text);
            }

            public void progress(int done, String description) {
            }

            // Always answering with the first choice is how the first writer offered gets picked.
            public Option<String> chooseOneOf(String question, String... answers) {
                return Option.some(answers[0]);
            }
        }, null, false);
        // The worker runs in the background, so this thread polls isDone every 50 ms and dismisses
        // any showing window meanwhile.
        worker.execute();
        while (!worker.isDone()) {
            for (Window dialog : Window.getWindows())
                if (dialog.isShowing()) SwingUtilities.invokeLater(dialog::dispose); // "Make another copy?": no
            Thread.sleep(50);
        }
        return told;
    }

    private static String listing(File iso) throws Exception {
        // isoinfo -f prints one path per line for every entry in the image, and -R reads Rock
        // Ridge names, so entries keep their case, as in "/video/gate.PAR".
        Process isoinfo = new ProcessBuilder("isoinfo", "-f", "-R", "-i", iso.getPath()).start();
        // readAllBytes returns only once isoinfo closes its output, so the listing is whole; its
        // exit status is not checked.
        return new String(isoinfo.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void dvdVideoIsAuthoredImagedAndBurnt() throws Exception {
        for (String tool : new String[] { "dvdauthor", "mkisofs", "isoinfo", "ffprobe" })
            assumeTrue(new File("/usr/bin", tool).canExecute());
        MasterIndexFile index = new MasterIndexFile(Option.none());
        index.importVideoPartition(new PARFile(Recordings.jpegRecording(tmp.newFile("gate.PAR"), Color.GREEN, 10)));
        List<String> told = export(index, true, "DVD-Video");

        // The DVD is authored into a "dvd" folder beside the chooser's start folder, the temporary
        // root.
        assertTrue(new File(tmp.getRoot(), "dvd/VIDEO_TS/VIDEO_TS.IFO").isFile());
        // With csv=p=0, ffprobe prints only the first video stream's height and frame rate, for
        // example "480,30000/1001".
        Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=height,r_frame_rate", "-of", "csv=p=0", new File(tmp.getRoot(), "export.m2v").getPath()).start();
        String stream = new String(ffprobe.getInputStream().readAllBytes(), StandardCharsets.US_ASCII);
        assertTrue(stream, stream.startsWith("480,30000/1001")); // NTSC's frame rate, as dvdauthor wants it
        File burnt = new File(writer, "dvd.iso");
        // The listing is taken twice: once as the failure message and once for the check.
        assertTrue(listing(burnt), listing(burnt).contains("/VIDEO_TS/VTS_01_1.VOB"));
        // The exact list also fixes the order: the blank-disc prompt comes first, then completion.
        assertEquals(Arrays.asList(Common.MAKE_SURE_THERE_IS_A_BLANK_DISC_IN_THE_DRIVE_BEFORE_PROCEEDING, Common.COMPLETE), told);
    }

    @Test
    public void evidenceDiscHoldsTheRecordingsThePlayerAndTheWatermarkReport() throws Exception {
        assumeTrue(new File("/usr/bin/mkisofs").canExecute() && new File("/usr/bin/isoinfo").canExecute());
        // The export reads resources through this helper, so this class's loader must be
        // registered first.
        ResourceHelper.getResourceHelper().addClassLoader(UnifiedExportTest.class); // as the program's start does
        MasterIndexFile index = new MasterIndexFile(Option.none());
        index.importVideoPartition(new PARFile(Recordings.jpegRecording(tmp.newFile("gate.PAR"), Color.RED, 4)));
        index.importVideoPartition(new PARFile(Recordings.jpegRecording(tmp.newFile("yard.PAR"), Color.BLUE, 6)));
        // The program runs from its one jar (java -jar), so its class path is that jar alone.
        String classPath = System.getProperty("java.class.path");
        // The class path becomes the single jar or folder that holds the fj library's Option
        // class; the finally block restores it even if the export throws, so later tests see the
        // real path.
        System.setProperty("java.class.path", new File(Option.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
        List<String> told;
        try {
            told = export(index, false, Common.EVIDENCE_CD_OR_DVD);
        } finally {
            System.setProperty("java.class.path", classPath);
        }

        assertEquals(Arrays.asList(Common.MAKE_SURE_THERE_IS_A_BLANK_DISC_IN_THE_DRIVE_BEFORE_PROCEEDING, Common.COMPLETE), told);
        // Only images whose names start with "evidence" are counted, so the check expects exactly
        // one such image.
        File[] burnt = new File(writer).listFiles((dir, name) -> name.startsWith("evidence"));
        assertEquals(1, burnt.length);
        // Each line of the listing is one absolute path inside the image, which containsAll
        // matches exactly.
        List<String> files = Arrays.asList(listing(burnt[0]).split("\n"));
        assertTrue(files.toString(), files.containsAll(Arrays.asList("/video/gate.PAR", "/video/yard.PAR", "/run.bat",
                "/autorun.inf", "/jre", "/observer/observer.bat", "/observer/favicon.ico", "/watermark.html", "/watermark.pdf")));
    }
}
