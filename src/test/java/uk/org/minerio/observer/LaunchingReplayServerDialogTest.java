/*
 * Points a ReplayServerThread at an empty temporary folder on port 0 and shows a
 * LaunchingReplayServerDialog for it. The test polls the dialog's components for a Close button.
 * It then expects the text area to report that no valid video files were found, the server thread
 * to have ended, and the dialog to be disposed once Close is pressed on the event thread.
 */
package uk.org.minerio.observer;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.org.minerio.replayserver.ReplayServerParameters;
import uk.org.minerio.replayserver.ReplayServerThread;

public class LaunchingReplayServerDialogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LaunchingReplayServerDialog dialog;

    @Test
    public void aFolderWithNoVideoShowsTheServersMessage() throws Exception {
        ReplayServerParameters parameters = new ReplayServerParameters(tmp.newFolder("empty"));
        parameters.setPort(0);
        final ReplayServerThread server = new ReplayServerThread(parameters);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                dialog = new LaunchingReplayServerDialog(null, server);
            }
        });
        // Uses invokeLater, so the test thread does not wait for setVisible to return and can go
        // on polling.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                dialog.setVisible(true);
            }
        });
        JButton close = null;
        // Up to 200 tries 25 ms apart, about five seconds.
        for (int i = 0; i < 200 && close == null; i++) {
            Thread.sleep(25);
            close = (JButton) find(dialog, c -> c instanceof JButton && "Close".equals(((JButton) c).getText()));
        }
        assertTrue(((JTextArea) find(dialog, c -> c instanceof JTextArea)).getText().contains("No valid video files found"));
        assertFalse(server.isAlive());
        final JButton button = close;
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
        // After Close the dialog is no longer displayable, meaning it has been disposed.
        assertFalse(dialog.isDisplayable());
    }

    /**
     * Searches nested containers depth-first and returns the first component the predicate
     * accepts, or null.
     */
    private static Component find(Container container, Predicate<Component> wanted) {
        for (Component component : container.getComponents()) {
            if (wanted.test(component)) {
                return component;
            }
            if (component instanceof Container) {
                Component found = find((Container) component, wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
