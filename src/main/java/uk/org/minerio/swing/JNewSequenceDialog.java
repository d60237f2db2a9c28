package uk.org.minerio.swing;

import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * File > Save Preset Sequence: the sequence editor in its own window.
 */
public class JNewSequenceDialog extends JZDialog {
    private JNewSequencePanel panel;

    public JNewSequenceDialog(JFrame owner) {
        super(owner);
        setTitle("Preset Sequence");
    }

    /** Made on first call: JZDialog's constructor asks for it before this class's fields are set. */
    public JComponent getMainPanel() {
        if (panel == null) panel = new JNewSequencePanel();
        return panel;
    }

    public void tidyOnClose() {
        panel.stopSequence();
    }
}
