/*
 * Sets the site, camera, date, time and milliseconds on the exporter's chooser and selects its
 * default file under the JPEG filter. It then switches the filter to PDF and then RTF, expecting
 * the selected name to keep its stem while only the extension changes.
 */
package uk.org.minerio.swing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Choosing another type in the snapshot chooser gives the snapshot's name with that type's extension. */
public class SnapshotExporterTest {
    @Test
    public void switchingToPdfOrRtfRenamesTheDefaultFile() {
        SnapshotExporter exporter = new SnapshotExporter();
        SnapshotExporter.JImWTxtChooser chooser = exporter.getJImWTxtChooser();
        chooser.setSiteId("Yard");
        chooser.setCameraNumber("2");
        chooser.setDate("01/02/2020");
        chooser.setTime("10:11:12");
        chooser.setMilliseconds("5");
        chooser.setFileFilter(exporter.jpegFilter);
        chooser.setSelectedFile(chooser.getDefaultFile());
        // Slashes and colons become dashes and the milliseconds follow a dot: site Yard, camera 2,
        // 01/02/2020, 10:11:12 and 5 give "Yard_cam2_01-02-2020_10-11-12.5".
        assertEquals("Yard_cam2_01-02-2020_10-11-12.5.jpg", chooser.getSelectedFile().getName());

        chooser.setFileFilter(exporter.pdfFilter);
        assertEquals("Yard_cam2_01-02-2020_10-11-12.5.pdf", chooser.getSelectedFile().getName());
        // Choosing the PDF filter also sets the chooser's output format.
        assertEquals(SnapshotExporter.OutputFileFormat.PDF, chooser.getOutputFileFormat());
        chooser.setFileFilter(exporter.rtfFilter);
        assertEquals("Yard_cam2_01-02-2020_10-11-12.5.rtf", chooser.getSelectedFile().getName());
    }
}
