/*
 * Offers one check box per available relay of the current viewer. When Close is pressed, it sends
 * open or close commands only for boxes whose state differs from the last known one. Relay states
 * travel as 64-bit masks in which bit r stands for relay r+1, and closed keeps the last known mask
 * so that secureChanges has something to compare against.
 */
package uk.org.minerio.swing;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import uk.org.minerio.control.ControlSet;

/**
 * The relays of the connected device: each available relay is a box, ticked when closed. Close
 * applies the changes (secureChanges) and shuts the dialog.
 */
public class JRelaysDialog {
    private static final int MAX_RELAYS = 64;
    private final JDialog dialog;
    /**
     * Zero rows means any number of rows, with four boxes per row.
     */
    private final JPanel relays = new JPanel(new GridLayout(0, 4));
    /**
     * Indexed by bit number, and null where that relay is not available.
     */
    private final JCheckBox[] boxes = new JCheckBox[MAX_RELAYS];
    private ControlSet controlSet;
    private long closed;

    public JRelaysDialog(JFrame owner, boolean modal) {
        dialog = new JDialog(owner, "Relays", modal);
        JButton close = new JButton("Close");
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                secureChanges();
                dialog.dispose();
            }
        });
        dialog.getContentPane().add(relays, BorderLayout.CENTER);
        dialog.getContentPane().add(close, BorderLayout.SOUTH);
    }

    public void setControlSet(ControlSet cs) {
        controlSet = cs;
        relays.removeAll();
        JViewer viewer = viewer();
        long available = viewer == null ? 0 : viewer.getAvailableRelayBitmask();
        closed = viewer == null ? 0 : viewer.getClosedRelayBitmask();
        for (int r = 0; r < MAX_RELAYS; r++) {
            boxes[r] = null;
            // The shift uses 1L, not 1, because an int shift would wrap past bit 31. For example,
            // available 5 (bits 0 and 2) gives the boxes Relay 1 and Relay 3.
            if ((available & (1L << r)) != 0) {
                boxes[r] = new JCheckBox("Relay " + (r + 1), (closed & (1L << r)) != 0);
                relays.add(boxes[r]);
            }
        }
        if (relays.getComponentCount() == 0) relays.add(new JLabel("No relays"));
    }

    private JViewer viewer() {
        return controlSet == null ? null : controlSet.getViewerControl();
    }

    public JDialog getDialog() {
        return dialog;
    }

    /** Opens or closes each relay whose box was changed. */
    public void secureChanges() {
        JViewer viewer = viewer();
        if (viewer == null) return;
        for (int r = 0; r < MAX_RELAYS; r++) {
            // Skips missing relays and unchanged boxes; closed is updated after each command, so a
            // second call sends nothing new.
            if (boxes[r] == null || boxes[r].isSelected() == ((closed & (1L << r)) != 0)) continue;
            if (boxes[r].isSelected()) {
                viewer.setRelayClosed(r + 1);
                closed |= 1L << r;
            } else {
                viewer.setRelayOpen(r + 1);
                closed &= ~(1L << r);
            }
        }
    }
}
