/*
 * Sets the static VideoLogRecorder.maxFileSize to 1000 bytes and records three JPEG frames that
 * differ only in the time in their comment. It then checks that the recorder lists three PAR
 * files, the last named log_2.PAR, and that the middle file holds the frame stamped 10:20:31. The
 * limit is static state shared with other tests, so it is set back after recording stops.
 */
package uk.org.minerio.io;

import static org.junit.Assert.*;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.org.minerio.control.Layout;
import uk.org.minerio.control.LayoutPlugin;
import uk.org.minerio.io.file.Data;
import uk.org.minerio.io.file.PARFile;
import uk.org.minerio.io.file.PartitionFile;

/** A video log that reaches the size limit goes on in a new PAR file, in a folder made for it. */
public class VideoLogRecorderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds SOI, a comment segment, an APP1 segment of length 0x0258 (600: two length bytes plus
     * 598 zero bytes), and EOI. That is 6 + text + 4 + 598 + 2 = text + 610 bytes, the allocated
     * size. The comment length's high byte is fixed at 0, so the text must stay under 254 bytes.
     */
    private static byte[] frame(String comment) {
        byte[] text = comment.getBytes();
        return ByteBuffer.allocate(text.length + 610).put(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xFE, 0,
                (byte) (text.length + 2) }).put(text).put(new byte[] { (byte) 0xFF, (byte) 0xE1, 2, 0x58 }).put(new byte[598])
                .put(new byte[] { (byte) 0xFF, (byte) 0xD9 }).array();
    }

    @Test
    public void splitsAtTheSizeLimit() throws Exception {
        VideoLogRecorder.maxFileSize = 1000;
        VideoLogRecorder recorder = new VideoLogRecorder();
        recorder.setRecordPath(new File(tmp.getRoot(), "parlogs"));
        recorder.setParFileName("log.PAR");
        recorder.startRecording(new LayoutPlugin() {
            public Layout getLayout() { return Layout.SINGLE; }
            public void setLayout(Layout layout) { }
            public int getMaxPosition() { return 1; }
            public void addPropertyChangeListener(PropertyChangeListener l) { }
            public void removePropertyChangeListener(PropertyChangeListener l) { }
        });
        for (int i = 0; i < 3; i++) {
            // Each comment is 61 bytes, so each frame is 671 bytes. Two frames together already
            // pass the 1000-byte limit, in line with the three files expected below.
            String comment = "Number: 1\nDate: 17/12/24\nTime: 10:20:3" + i + "\nMSec: 0\nUTCoffset: 0\n";
            recorder.recordImage(8, frame(comment), 64, 48, 0, comment);
        }
        recorder.stopRecording();
        VideoLogRecorder.maxFileSize = 4000000000L; // the other tests record with the real limit

        List<File> files = recorder.getPARFiles();
        assertEquals(3, files.size());
        assertEquals("log_2.PAR", files.get(2).getName());
        PartitionFile second = new PARFile(files.get(1));
        second.load();
        Data data = second.getData(second.getFirst(PartitionFile.DATATYPE_VIDEO_LOG_JPEG, -1L));
        assertTrue(new String(data.getData(), "ISO-8859-1").contains("Time: 10:20:31"));
        second.unload();
    }
}
