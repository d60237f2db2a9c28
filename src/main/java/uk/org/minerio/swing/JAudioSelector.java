/*
 * A combo box that both drives and follows the device's audio channel, where item index equals
 * channel number and index 0 means off. A user's pick goes to the callback and, on a background
 * worker, to the viewer. Channel changes, new channel counts and viewer state changes are applied
 * on the event thread. While they are applied, the following flag is set, so those changes do not
 * come back as user choices.
 */
package uk.org.minerio.swing;

import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import fj.Effect;
import fj.data.Option;

import uk.org.minerio.control.AudioControl;
import uk.org.minerio.control.AudioControlSupport;
import uk.org.minerio.control.ControlSet;

/**
 * Chooses which audio channel of the connected device is heard ("Off" or channel 1..n). Each
 * choice is also handed to the given effect (none for off).
 */
public class JAudioSelector extends JComboBox implements AudioControl {
    private static final String OFF = "Audio off";
    private final AudioControlSupport support = new AudioControlSupport(this);
    /**
     * True while the code itself changes the items or the selection, so the item listener ignores
     * the events this causes.
     */
    private boolean following;

    public JAudioSelector(final Effect<Option<Integer>> onChoice) {
        addItem(OFF);
        setEnabled(false);
        setFocusable(false);
        addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() != ItemEvent.SELECTED || following) return;
                final int channel = getSelectedIndex();
                // Index 0 is the off item, so it becomes none; index 2 becomes some(2).
                onChoice.e(channel == 0 ? Option.<Integer>none() : Option.some(channel));
                final JViewer viewer = getControlSet() == null ? null : getControlSet().getViewerControl();
                if (viewer != null) {
                    new Worker() {
                        protected void doInBackground() {
                            viewer.setAudioChannel(channel);
                        }
                    }.execute();
                }
            }
        });
    }

    public void setButtonMargins(Insets insets) {
        setBorder(javax.swing.BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right));
    }

    public void setControlSet(ControlSet cs) {
        support.setControlSet(cs);
    }

    public ControlSet getControlSet() {
        return support.getControlSet();
    }

    public void onAudioChannelChange(final int channel) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Channels outside the current items are dropped, for example any channel before
                // onHostChange has added items.
                if (channel >= 0 && channel < getItemCount()) {
                    following = true;
                    setSelectedIndex(channel);
                    following = false;
                }
            }
        });
    }

    public void onHostChange(final int channels) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                following = true;
                // Removing and adding items fires selection events; following keeps them from
                // reaching the callback and the viewer.
                removeAllItems();
                addItem(OFF);
                for (int c = 1; c <= channels; c++) addItem("Audio " + c);
                following = false;
                setEnabled(channels > 0);
            }
        });
    }

    public void onViewerControlStateChange(final State state) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Enabled only when the viewer is not idle and at least one channel item exists
                // beyond the off item.
                setEnabled(state != State.IDLE && getItemCount() > 1);
            }
        });
    }
}
