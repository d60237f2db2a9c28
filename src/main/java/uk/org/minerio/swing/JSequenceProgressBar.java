/*
 * A panel that shows a preset sequence's current preset id and dwell progress and lets the user
 * start and stop it. Start and Stop fire a status property through firer, which re-fires it on
 * this panel, so the panel's listeners receive it. Events from the sequencer reach propertyChange.
 * A preset event is passed on at once on the caller's thread, the other values update the label
 * and bar on the event thread, and TERMINATE resets the buttons and is passed on as well.
 */
package uk.org.minerio.swing;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import uk.org.minerio.control.ControlSet;
import uk.org.minerio.control.PropertyFirer;
import uk.org.minerio.control.SequencerControl;
import uk.org.minerio.control.SequencerProperties;

/**
 * The toolbar of a loaded preset sequence: the current preset, its dwell progress and start and
 * stop. It listens to the sequencer and passes start, stop, the sequence's end and each preset to
 * load on to its own listeners.
 */
public class JSequenceProgressBar extends JPanel implements PropertyChangeListener {
    private final JLabel preset = new JLabel(" ");
    private final JProgressBar progress = new JProgressBar();
    private final JButton start = new JButton("Start");
    private final JButton stop = new JButton("Stop");
    private ControlSet controlSet;
    /**
     * Lets the shared property objects fire through this component's own firePropertyChange.
     */
    private final PropertyFirer firer = new PropertyFirer() {
        public void firePropertyChange(String name, Object oldValue, Object newValue) {
            JSequenceProgressBar.this.firePropertyChange(name, oldValue, newValue);
        }
    };

    public JSequenceProgressBar() {
        super(new BorderLayout(4, 0));
        start.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                startSequence();
            }
        });
        stop.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only the buttons change here; the label and bar keep their values until a
                // TERMINATE event resets them.
                start.setEnabled(true);
                stop.setEnabled(false);
                SequencerProperties.status.changed(firer, null, SequencerControl.SequencerStatus.STOP);
            }
        });
        JPanel buttons = new JPanel(new GridLayout(1, 2));
        buttons.add(start);
        buttons.add(stop);
        add(preset, BorderLayout.WEST);
        add(progress, BorderLayout.CENTER);
        add(buttons, BorderLayout.EAST);
        resetUI();
    }

    public void setControlSet(ControlSet cs) {
        controlSet = cs;
    }

    public ControlSet getControlSet() {
        return controlSet;
    }

    public void resetUI() {
        // A space, rather than an empty string, keeps the label's height while no preset is shown.
        preset.setText(" ");
        progress.setValue(0);
        start.setEnabled(true);
        stop.setEnabled(false);
    }

    public void startSequence() {
        start.setEnabled(false);
        stop.setEnabled(true);
        SequencerProperties.status.changed(firer, null, SequencerControl.SequencerStatus.START);
    }

    public void propertyChange(final PropertyChangeEvent evt) {
        if (SequencerProperties.preset.matches(evt)) {
            // With a null old value the forwarded event fires even when the same preset arrives
            // twice, because property change support skips only equal non-null pairs.
            firePropertyChange(evt.getPropertyName(), null, evt.getNewValue());
            return;
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (SequencerProperties.presetId.matches(evt)) {
                    preset.setText(String.valueOf(evt.getNewValue()));
                } else if (SequencerProperties.min.matches(evt)) {
                    // The min, max and progress events must carry Integer values; any status other
                    // than TERMINATE is ignored.
                    progress.setMinimum((Integer) evt.getNewValue());
                } else if (SequencerProperties.max.matches(evt)) {
                    progress.setMaximum((Integer) evt.getNewValue());
                } else if (SequencerProperties.progress.matches(evt)) {
                    progress.setValue((Integer) evt.getNewValue());
                } else if (SequencerProperties.status.matches(evt) && evt.getNewValue() == SequencerControl.SequencerStatus.TERMINATE) {
                    resetUI();
                    firePropertyChange(evt.getPropertyName(), null, evt.getNewValue());
                }
            }
        });
    }
}
