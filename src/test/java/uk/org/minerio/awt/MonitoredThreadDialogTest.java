package uk.org.minerio.awt;

import static org.junit.Assert.assertTrue;

import java.awt.Frame;

import javax.swing.SwingUtilities;

import org.junit.Test;

import uk.org.minerio.util.MonitoredThread;

/**
 * The wait dialog lets its caller go on once the work ends, even when the work ends between the
 * dialog deciding to show itself and showing.
 */
public class MonitoredThreadDialogTest {

    @Test(timeout = 10000)
    public void workEndingAsTheDialogShowsReleasesTheCaller() throws Exception {
        final MonitoredThread work = new MonitoredThread() {
            @Override
            protected void task() {
                try {
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        MonitoredThreadDialog dialog = new MonitoredThreadDialog(new Frame()) {
            @Override
            public void setVisible(boolean visible) {
                if (visible) {
                    try {
                        work.join();
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
                super.setVisible(visible);
            }
        };
        final boolean[] completed = new boolean[1];
        SwingUtilities.invokeAndWait(() -> completed[0] = dialog.monitor(work)); // as a menu action calls it
        assertTrue(completed[0]);
    }
}
