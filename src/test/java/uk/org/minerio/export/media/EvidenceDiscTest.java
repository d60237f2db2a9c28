/*
 * Builds the watermark report for two generated recordings of four and six frames. The test checks
 * that its HTML page names the given address and lists each file with the watermark PARFile
 * computes for it, and that the PDF page starts with the PDF header.
 */
package uk.org.minerio.export.media;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.org.minerio.io.file.PARFile;
import uk.org.minerio.io.file.Recordings;

/** The watermark report of the evidence disc (UnifiedExportTest burns the disc itself). */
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
        // The report maps each written temporary file to its path on the disc, and the loop below
        // finds the two pages by those paths.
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
        // The four-frame recording's row has right-aligned cells holding 4 and then 1.
        assertTrue(text.contains("<td align=\"right\">4</td><td align=\"right\">1</td>"));
        // Only the first five bytes are compared: the %PDF- signature that every PDF file begins
        // with.
        byte[] start = Arrays.copyOf(Files.readAllBytes(pdf.toPath()), 5);
        assertEquals("%PDF-", new String(start, StandardCharsets.US_ASCII));
    }
}
