/*
 * Runs the external disc tools through MkIsoFs and DvdBurn. The image test checks the progress
 * that MkIsoFs parses from the mkisofs output, and the burn test checks that a failing growisofs
 * run becomes an IOException. Each test is skipped when its tool is not on the PATH.
 */
package uk.org.minerio.dvd;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

import fj.Effect;
import fj.P2;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The disc tools as the exports run them, and the progress their output lines give. */
public class DiscToolsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Returns true when any PATH directory holds an executable file of that name.
     */
    static boolean installed(String tool) {
        for (String dir : System.getenv("PATH").split(File.pathSeparator))
            if (new File(dir, tool).canExecute()) return true;
        return false;
    }

    @Test
    public void mkisofsReportsRisingPercentagesWhileItMakesTheImage() throws Exception {
        assumeTrue(installed("mkisofs"));
        File folder = tmp.newFolder("disc");
        try (RandomAccessFile big = new RandomAccessFile(new File(folder, "big.bin"), "rw")) {
            // 24L << 20 is 25,165,824 bytes (24 MiB), made by setting the length, so the image
            // must be larger than that.
            big.setLength(24L << 20);
        }
        File iso = new File(tmp.getRoot(), "disc.iso");
        final List<Integer> progress = new ArrayList<Integer>();
        MkIsoFs.mkIsoFs(new Effect<P2<Integer, String>>() {
            public void e(P2<Integer, String> p) {
                assertEquals(MkIsoFs.PREPARING_DISC_IMAGE, p._2());
                progress.add(p._1());
            }
        }, MkIsoFs.o(iso), MkIsoFs.r(), MkIsoFs.J(), MkIsoFs.from(folder));

        assertTrue(iso.length() > 24L << 20);
        assertFalse(progress.isEmpty());
        List<Integer> sorted = new ArrayList<Integer>(progress);
        Collections.sort(sorted);
        // Sorting leaves the list unchanged only if the percentages never fall.
        assertEquals(sorted, progress);
        assertTrue(progress.get(progress.size() - 1) <= 100);
    }

    @Test
    public void theBurnerIsRunAndItsFailureReported() throws Exception {
        // The test runs only where no /dev/dvd exists, so the burner is sure to fail, and the
        // image it is given is an empty file.
        assumeTrue(installed("growisofs") && !new File("/dev/dvd").exists());
        File iso = tmp.newFile("dvd.iso");
        try {
            DvdBurn.dvdBurn(DvdBurn.drive('D'), DvdBurn.from(iso));
            fail("burnt without a drive");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("growisofs ended with exit code"));
        }
    }
}
