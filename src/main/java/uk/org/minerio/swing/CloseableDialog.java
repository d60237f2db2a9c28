/*
 * Lets Escape close a dialog by binding the key to an action that sends the dialog a
 * window-closing event. The dialog's close operation and its window listeners then act just as for
 * the close button.
 */
package uk.org.minerio.swing;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * A dialog that the Escape key closes, as the window's close button would.
 */
public class CloseableDialog extends JDialog {

    private static final String CLOSE = "CloseableDialog.close";

    public CloseableDialog(Frame owner) {
        this(owner, null, false);
    }

    public CloseableDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component inside the dialog has
        // focus.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), CLOSE);
        getRootPane().getActionMap().put(CLOSE, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // Sending WINDOW_CLOSING instead of calling dispose keeps the dialog's default
                // close operation in force.
                dispatchEvent(new WindowEvent(CloseableDialog.this, WindowEvent.WINDOW_CLOSING));
            }
        });
    }
}
