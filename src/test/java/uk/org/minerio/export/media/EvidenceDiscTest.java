package uk.org.minerio.export.media;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

import fj.Effect;
import fj.P2;

import java.awt.Color;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.org.minerio.dvd.MkIsoFs;
import uk.org.minerio.io.file.PARFile;
import uk.org.minerio.io.file.Recordings;
import uk.org.minerio.util.ResourceHelper;

/** The evidence disc as UnifiedExport makes it: the player, the recordings and their watermark report. */
public class EvidenceDiscTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private List<String> recordings() throws Exception {
        return Arrays.asList(Recordings.jpegRecording(tmp.newFile("gate.PAR"), Color.RED, 4).getAbsolutePath(),
                Recordings.jpegRecording(tmp.newFile("yard.PAR"), Color.BLUE, 6).getAbsolutePath());
    }

    @Test
    public void watermarkReportListsEachRecordingWithItsDigest() throws Exception {
        List<String> files = recordings();
        Map<File, String> report = new WindowsMediaExportHandler().createWatermarkReport(files, "192.0.2.7");

        File html = null, pdf = null;
        for (Map.Entry<File, String> e : report.entrySet()) {
            if (e.getValue().equals("/watermark.html")) html = e.getKey();
            if (e.getValue().equals("/watermark.pdf")) pdf = e.getKey();
        }
        String text = new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("192.0.2.7"));
        for (String f : files) {
            assertTrue(text.contains("<td>" + new File(f).getName() + "</td>"));
            assertTrue(text.contains("<td>" + new PARFile(new File(f)).getWatermark(256) + "</td>"));
        }
        assertTrue(text.contains("<td align=\"right\">4</td><td align=\"right\">1</td>"));
        byte[] start = Arrays.copyOf(Files.readAllBytes(pdf.toPath()), 5);
        assertEquals("%PDF-", new String(start, StandardCharsets.US_ASCII));
    }

    @Test
    public void discImageHoldsThePlayerTheRecordingsAndTheReport() throws Exception {
        assumeTrue(new File("/usr/bin/mkisofs").canExecute() && new File("/usr/bin/isoinfo").canExecute());
        ResourceHelper.getResourceHelper().addClassLoader(EvidenceDiscTest.class);
        final File jre = tmp.newFolder("jre"); // the running JRE would make the image hundreds of MB
        File iso = new File(tmp.getRoot(), "evidence.iso");
        WindowsMediaExportHandler handler = new WindowsMediaExportHandler() {
            public File locateJRE() {
                return jre;
            }
        };
        List<String> files = recordings();
        Map<File, String> locations = new HashMap<File, String>();
        locations.putAll(handler.createObserver());
        locations.putAll(handler.copyVideoFiles(files));
        locations.putAll(handler.createWatermarkReport(files, "localhost"));
        MkIsoFs.mkIsoFs(new Effect<P2<Integer, String>>() {
            public void e(P2<Integer, String> p) {
            }
        }, MkIsoFs.o(iso), MkIsoFs.r(), MkIsoFs.J(), MkIsoFs.from(locations));

        Process isoinfo = new ProcessBuilder("isoinfo", "-f", "-R", "-i", iso.getPath()).start();
        List<String> listing = Arrays.asList(new String(isoinfo.getInputStream().readAllBytes(), StandardCharsets.UTF_8).split("\n"));
        assertEquals(0, isoinfo.waitFor());
        assertTrue(listing.toString(), listing.containsAll(Arrays.asList("/video/gate.PAR", "/video/yard.PAR", "/run.bat",
                "/autorun.inf", "/jre", "/observer/observer.bat", "/observer/favicon.ico", "/watermark.html", "/watermark.pdf")));
    }
}
