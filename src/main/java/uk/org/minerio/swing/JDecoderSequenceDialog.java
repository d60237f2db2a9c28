/*
 * Modal dialog that collects a camera list and a dwell time for a decoder sequence. The caller
 * builds it, may call setControlSet to prefill the list, shows it, and then checks isOk before
 * reading getCameraMask and getDwellTime. Only the OK button sets ok, so any other way of closing
 * leaves it false. The typed text is turned into a mask by the parser only when getCameraMask is
 * called, not while the dialog is open.
 */
package uk.org.minerio.swing;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import uk.org.minerio.control.Camera;
import uk.org.minerio.control.ControlSet;
import uk.org.minerio.control.EvedaSequenceInputParser;
import uk.org.minerio.control.HostData;
import uk.org.minerio.control.Host;
import uk.org.minerio.control.ISequenceUserInputParser;

/**
 * Asks which cameras (e.g. "1,3-5") a decoder monitor should cycle through, and for how many
 * seconds it shows each.
 */
final class JDecoderSequenceDialog extends JDialog
{
    private static final long serialVersionUID = 1L;
    private static final ResourceBundle res = ResourceBundle.getBundle("uk.org.minerio.swing.JDecoderSequenceDialog");

    private final ISequenceUserInputParser parser = new EvedaSequenceInputParser();
    private final JTextField cameras = new JTextField(15);
    /**
     * Dwell time starts at 5 and is held between 1 and 3600 seconds, in steps of 1.
     */
    private final JSpinner dwellTime = new JSpinner(new SpinnerNumberModel(5, 1, 3600, 1));
    /**
     * Stays false unless the OK button's listener runs.
     */
    private boolean ok;

    JDecoderSequenceDialog(final JFrame owner)
    {
        super(owner, res.getString("Title"), true);
        final JPanel form = new JPanel(new GridLayout(0, 2, 4, 4));
        form.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        form.add(new JLabel(res.getString("Cameras")));
        form.add(cameras);
        form.add(new JLabel(res.getString("DwellTime")));
        form.add(dwellTime);
        final JButton okButton = new JButton(res.getString("Ok"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // Set before dispose, so the caller, which resumes once the modal dialog closes,
                // already sees true.
                ok = true;
                dispose();
            }
        });
        Components.layOutFormDialog(this, form, okButton, res.getString("Cancel"), owner);
    }

    /** Offers all the cameras of the viewer's server ("1-N") to start with. */
    void setControlSet(final ControlSet controlSet)
    {
        // Without a viewer there are no hosts to count, and the field keeps whatever it already
        // holds.
        if (controlSet == null || controlSet.getViewerControl() == null)
            return;
        // Each host that has cameras overwrites the field, so with several hosts the last one
        // wins; 4 cameras give "1-4" and a single camera gives "1".
        for (final Host host : controlSet.getViewerControl().getHost())
        {
            final Camera[] all = HostData.getHostData(host).getCameras();
            if (all != null && all.length > 0)
                cameras.setText(all.length == 1 ? "1" : "1-" + all.length);
        }
    }

    boolean isOk()
    {
        return ok;
    }

    /** The chosen cameras as a hexadecimal mask, bit 0 for camera 1. */
    String getCameraMask()
    {
        return parser.parseInput(cameras.getText());
    }

    int getDwellTime()
    {
        // The number model was built from int arguments, so it holds Integer values and the cast
        // holds.
        return (Integer) dwellTime.getValue();
    }
}
