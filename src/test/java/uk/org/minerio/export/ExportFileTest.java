/*
 * Exports small generated .PAR recordings to AVI through ExportFile. The tests check the number of
 * frames in the output, that closing releases both the input and the output file, and that a file
 * which is not a recording is refused.
 */
package uk.org.minerio.export;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.org.minerio.io.file.Recordings;

/** Export of a .PAR recording as ParExportWorker runs it: open, transcode, close. */
public class ExportFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a recording of the given number of solid green JPEG frames to in.PAR in the temporary
     * folder and returns its absolute path.
     */
    private String recording(int frames) throws Exception {
        return Recordings.jpegRecording(tmp.newFile("in.PAR"), Color.GREEN, frames).getAbsolutePath();
    }

    private static ExportFile export(String input, File output, ExportFormat format) {
        ExportFile export = new ExportFile(output.getAbsolutePath(), 0, 0, format);
        export.setInputFilename(input);
        export.open();
        export.transcode();
        export.close();
        return export;
    }

    @Test
    public void exportsEveryFrameToAvi() throws Exception {
        File avi = new File(tmp.getRoot(), "out.avi");
        export(recording(5), avi, new AviFormat());

        // The output must hold more than 300 bytes a frame, so five frames need more than 1500
        // bytes.
        assertTrue(avi.length() > 5 * 300);
        try {
            // ffprobe decodes the first video stream and prints its codec and its counted frames
            // as one CSV line, which must read mjpeg,5.
            Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-count_frames", "-select_streams", "v:0",
                    "-show_entries", "stream=codec_name,nb_read_frames", "-of", "csv=p=0", avi.getPath()).start();
            String line = new BufferedReader(new InputStreamReader(ffprobe.getInputStream())).readLine();
            assertEquals(0, ffprobe.waitFor());
            assertEquals("mjpeg,5", line);
        } catch (java.io.IOException noFfprobe) {
            // ffprobe (Debian's ffmpeg) not installed: the size check above stands
        }
    }

    @Test
    public void closeLeavesNeitherFileOpen() throws Exception {
        File par = new File(recording(2)), avi = new File(tmp.getRoot(), "out.avi");
        export(par.getPath(), avi, new AviFormat());

        // On Linux each entry of /proc/self/fd is a link to a file this process holds open, and
        // canonical paths resolve those links so they can be compared with the two files.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(avi.getCanonicalPath(), fd.getCanonicalPath());
            assertNotEquals(par.getCanonicalPath(), fd.getCanonicalPath());
        }
    }

    @Test(expected = RuntimeException.class)
    public void refusesAFileThatIsNoRecording() throws Exception {
        File text = tmp.newFile("notes.par");
        // The file has a recording's extension but holds plain text.
        Files.write(text.toPath(), "not a recording".getBytes());
        export(text.getAbsolutePath(), new File(tmp.getRoot(), "out.avi"), new AviFormat());
    }
}
