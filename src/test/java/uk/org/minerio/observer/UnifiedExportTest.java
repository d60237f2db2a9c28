package uk.org.minerio.observer;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

import fj.data.Option;

import java.awt.Color;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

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

/** Export of a downloaded recording to DVD-Video (NTSC), as the download dialog runs it after a download. */
public class UnifiedExportTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void dvdVideoIsAuthoredIntoAnImageAndHandedToTheBurner() throws Exception {
        for (String tool : new String[] { "dvdauthor", "mkisofs", "growisofs", "isoinfo", "ffprobe" })
            assumeTrue(new File("/usr/bin", tool).canExecute());
        assumeTrue(!new File("/dev/dvd").exists());
        MasterIndexFile index = new MasterIndexFile(Option.none());
        index.importVideoPartition(new PARFile(Recordings.jpegRecording(tmp.newFile("gate.PAR"), Color.GREEN, 10)));
        final UnifiedExport[] export = new UnifiedExport[1];
        SwingUtilities.invokeAndWait(() -> {
            export[0] = new UnifiedExport(new JFileChooser(tmp.getRoot()));
            export[0].dvd.setSelected(true);
            export[0].ntsc.setSelected(true);
        });
        final List<String> told = new ArrayList<String>();
        Worker worker = export[0].worker(index, new BitMask(1), new UserNotification() {
            public void tell(String text) {
            }

            public void notify(String text) {
                told.add(text);
            }

            public void progress(int done, String description) {
            }

            public Option<String> chooseOneOf(String question, String... answers) {
                return Option.none();
            }
        }, null, false);
        worker.execute();
        while (!worker.isDone()) Thread.sleep(50);

        File dvd = new File(tmp.getRoot(), "dvd");
        assertTrue(new File(dvd, "VIDEO_TS/VIDEO_TS.IFO").isFile());
        Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=height,r_frame_rate", "-of", "csv=p=0", new File(tmp.getRoot(), "export.m2v").getPath()).start();
        String stream = new String(ffprobe.getInputStream().readAllBytes(), StandardCharsets.US_ASCII);
        assertTrue(stream, stream.startsWith("480,30000/1001")); // NTSC's frame rate, as dvdauthor wants it
        Process isoinfo = new ProcessBuilder("isoinfo", "-f", "-i", new File(tmp.getRoot(), "dvd.iso").getPath()).start();
        String listing = new String(isoinfo.getInputStream().readAllBytes(), StandardCharsets.US_ASCII);
        assertTrue(listing, listing.contains("/VIDEO_TS/VTS_01_1.VOB;1"));
        // no drive here: the burner's failure is told, then the end of the export
        assertEquals(3, told.size());
        assertEquals(Common.MAKE_SURE_THERE_IS_A_BLANK_DISC_IN_THE_DRIVE_BEFORE_PROCEEDING, told.get(0));
        assertTrue(told.get(1).startsWith("growisofs ended with exit code"));
        assertEquals(Common.COMPLETE, told.get(2));
    }
}
