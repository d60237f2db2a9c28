/*
 * Builds a JDownloadDialog on the event thread, starts a download and records the status text. It
 * then ends the download with failure and checks that the status text is unchanged and that the
 * download button reads as it did before the start.
 */
package uk.org.minerio.observer;

import static org.junit.Assert.assertEquals;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.org.minerio.swing.HttpManager;

/** The download dialog after a download ends without success. */
public class JDownloadDialogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aDownloadThatFailsIsNotReportedCompleteAndCanBeStartedAgain() throws Exception {
        final JDownloadDialog[] made = new JDownloadDialog[1];
        SwingUtilities.invokeAndWait(() -> made[0] = new JDownloadDialog(null, null, tmp.getRoot(), HttpManager.getInstance()));
        final JDownloadDialog dialog = made[0];
        final String start = dialog.downloadButton.getText();
        dialog.onDownloadStart(3);
        // Runs an empty task on the event thread and waits for it, so updates queued by
        // onDownloadStart have run before the status is read.
        SwingUtilities.invokeAndWait(() -> { });
        final String downloading = dialog.statusBar.getMainMessage().getText();

        dialog.onDownloadComplete(false);
        SwingUtilities.invokeAndWait(() -> { });
        // A failed download leaves the in-progress message in place rather than showing a
        // completion message.
        assertEquals(downloading, dialog.statusBar.getMainMessage().getText());
        assertEquals(start, dialog.downloadButton.getText());
    }
}
