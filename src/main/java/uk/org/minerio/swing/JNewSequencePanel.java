/*
 * Edits a table model of display presets, with buttons to add, open, remove, reorder, save and run
 * them. Saving and starting both load the table's data and the loop toggle into Sequencer's static
 * sequence. Saving then writes that sequence to a file. Starting runs a Sequencer instance that
 * getSequencer creates on first use; its preset events are fired again from this panel, and its
 * terminate status stops the run. stopSequence drops that instance, so each Start builds a fresh
 * one. The START and STOP status changes are fired as this panel's own property changes.
 */
package uk.org.minerio.swing;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

import uk.org.minerio.control.Sequencer;
import uk.org.minerio.control.SequencerControl;
import uk.org.minerio.control.SequencerProperties;

/**
 * The preset sequence editor: display presets (.odp) with their dwell times, built from chosen
 * preset files or an existing sequence (.ops), reordered, saved, and run to try it. The run's
 * status and presets are passed on to this panel's property change listeners.
 */
public class JNewSequencePanel extends JPanel {
    /**
     * Icons are borrowed from the look and feel's file chooser. If the look and feel has no such
     * key, getIcon returns null and the toggle shows text only.
     */
    static final Icon LOOP_BTN_ICON = UIManager.getIcon("FileChooser.upFolderIcon");
    static final String LOOP_BTN_LABEL = "Loop";
    static final String SINGLE_BTN_LABEL = "Once";
    final Icon single = UIManager.getIcon("FileChooser.listViewIcon");
    final NewSequenceTableModel newSequenceTableModel = new NewSequenceTableModel();
    /**
     * Starts unselected, showing the Once label and icon; the listener below swaps both each time
     * it is toggled.
     */
    final JToggleButton loop = new JToggleButton(SINGLE_BTN_LABEL, single);
    private final JTable table = new JTable(newSequenceTableModel);
    private final JButton save = new JButton("Save...");
    private final JButton run = new JButton("Start");
    /**
     * Null until presets are added or a directory is set from outside; startSequence needs it to
     * be non-null.
     */
    private File presetDirectory;
    /**
     * Set only by getSequencer and cleared by stopSequence, so a non-null value marks a run that
     * has been started.
     */
    private Sequencer sequencer;

    public JNewSequencePanel() {
        super(new BorderLayout());
        JButton add = new JButton("Add presets...");
        JButton edit = new JButton("Open sequence...");
        JButton remove = new JButton("Remove");
        JButton up = new JButton("Up");
        JButton down = new JButton("Down");
        add.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A null directory makes JFileChooser open in the user's default directory.
                JFileChooser chooser = new JFileChooser(presetDirectory);
                chooser.setFileFilter(new PresetFileFilter(SequencerControl.PRESET_FILE_EXTENSION));
                chooser.setMultiSelectionEnabled(true);
                if (chooser.showOpenDialog(JNewSequencePanel.this) == JFileChooser.APPROVE_OPTION) {
                    // The chosen directory becomes where later choosers open and where a run looks
                    // for presets, and it is also passed to the model along with the selected
                    // files.
                    setPresetDirectory(chooser.getCurrentDirectory());
                    newSequenceTableModel.setSequenceDirectory(chooser.getCurrentDirectory());
                    newSequenceTableModel.setFiles(chooser.getSelectedFiles());
                    setSequenceControls(true);
                }
            }
        });
        edit.addActionListener(new EditSequenceHandler(this));
        remove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                newSequenceTableModel.deleteRow(table.getSelectedRow());
                // With no rows left, Save is disabled. Start is disabled too, unless a run is in
                // progress, in which case its Stop button stays usable so the run can still be
                // ended.
                if (newSequenceTableModel.getRowCount() == 0) {
                    save.setEnabled(false);
                    run.setEnabled(run.getText().equals("Stop"));
                }
            }
        });
        up.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int row = table.getSelectedRow();
                newSequenceTableModel.moveRowUp(row);
                // The selection follows the moved row. On the top row, or with no row selected
                // (row -1), the selection stays where it is.
                if (row > 0) table.setRowSelectionInterval(row - 1, row - 1);
            }
        });
        down.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int row = table.getSelectedRow();
                newSequenceTableModel.moveRowDown(row);
                // Mirrors Up: the selection moves only when a row exists below it.
                if (row >= 0 && row < table.getRowCount() - 1) table.setRowSelectionInterval(row + 1, row + 1);
            }
        });
        loop.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The toggle only changes the label and icon here; its state is read when the
                // sequence is saved or started.
                loop.setIcon(loop.isSelected() ? LOOP_BTN_ICON : single);
                loop.setText(loop.isSelected() ? LOOP_BTN_LABEL : SINGLE_BTN_LABEL);
            }
        });
        save.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser(presetDirectory);
                chooser.setFileFilter(new PresetFileFilter(SequencerControl.SEQUENCE_FILE_EXTENSION));
                if (chooser.showSaveDialog(JNewSequencePanel.this) == JFileChooser.APPROVE_OPTION) {
                    saveSequence(chooser.getSelectedFile());
                }
            }
        });
        run.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // One button both starts and stops a run, and its text shows which of the two the
                // next press will do.
                if (run.getText().equals("Start")) startSequence();
                else stopSequence();
            }
        });
        JPanel buttons = new JPanel(new GridLayout(0, 1));
        for (JButton b : new JButton[]{add, edit, remove, up, down}) buttons.add(b);
        buttons.add(loop);
        buttons.add(save);
        buttons.add(run);
        JPanel east = new JPanel(new BorderLayout());
        east.add(buttons, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(east, BorderLayout.EAST);
        // Save and Start stay disabled until presets are added.
        setSequenceControls(false);
    }

    public File getPresetDirectory() {
        return presetDirectory;
    }

    public void setPresetDirectory(File directory) {
        presetDirectory = directory;
    }

    /** The sequencer of a trial run (made on first use). */
    Sequencer getSequencer() {
        // Created on first use with a listener attached. Because stopSequence clears the field,
        // every run gets a new sequencer with its own listener.
        if (sequencer == null) {
            sequencer = new Sequencer();
            sequencer.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    if (SequencerProperties.preset.matches(evt)) {
                        // Passed on with a null old value, so PropertyChangeSupport delivers every
                        // preset change, even one equal to the last.
                        firePropertyChange(evt.getPropertyName(), null, evt.getNewValue());
                    } else if (SequencerProperties.status.matches(evt)
                            && evt.getNewValue() == SequencerControl.SequencerStatus.TERMINATE) {
                        // A terminate status from the run ends it as if Stop had been pressed.
                        stopSequence();
                    }
                }
            });
        }
        return sequencer;
    }

    /** Saving and running need at least one preset. */
    void setSequenceControls(boolean enabled) {
        save.setEnabled(enabled);
        run.setEnabled(enabled);
    }

    /** Writes the table as a sequence file (.ops added when missing). */
    void saveSequence(File file) {
        // The check ignores case, so "Night.OPS" is kept as it is and "night" becomes "night.ops".
        if (!file.getName().toLowerCase().endsWith('.' + SequencerControl.SEQUENCE_FILE_EXTENSION)) {
            file = new File(file.getPath() + '.' + SequencerControl.SEQUENCE_FILE_EXTENSION);
        }
        // The sequence and the loop flag are set on Sequencer statically, so saving and starting
        // share the same state.
        Sequencer.setSequence(newSequenceTableModel.getData());
        Sequencer.setLooping(loop.isSelected());
        try {
            Sequencer.saveSequence(file.getPath());
        } catch (FileNotFoundException ex) {
            // A file that cannot be opened for writing is reported with the exception's message;
            // the static sequence stays set.
            JOptionPane.showMessageDialog(this, ex.getMessage(), SequencerControl.SequencerErrorCodes.SEQ_FILE_IO_ERROR.getMessage(), JOptionPane.ERROR_MESSAGE);
        }
    }

    private void startSequence() {
        Sequencer.setSequence(newSequenceTableModel.getData());
        Sequencer.setLooping(loop.isSelected());
        try {
            // If the preset directory is not found, the run does not begin and the button keeps
            // its Start label.
            getSequencer().setPresetDirectoryname(presetDirectory.getAbsolutePath());
        } catch (FileNotFoundException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), SequencerControl.SequencerErrorCodes.SEQ_FILE_NOT_FOUND.getMessage(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        run.setText("Stop");
        // START is fired before start() is called, so listeners hear it before anything the
        // sequencer fires once it runs.
        SequencerProperties.status.changed(firer(), null, SequencerControl.SequencerStatus.START);
        getSequencer().start();
    }

    void stopSequence() {
        // Does nothing when no sequencer exists, for example when the window closes without a run.
        if (sequencer == null) return;
        Sequencer stopping = sequencer;
        // The field is cleared before stop(). A terminate event fired during stop() therefore
        // calls back into this method, finds null and returns, instead of stopping the run twice.
        sequencer = null;
        stopping.stop();
        run.setText("Start");
        SequencerProperties.status.changed(firer(), null, SequencerControl.SequencerStatus.STOP);
    }

    /**
     * Wraps this panel's firePropertyChange, so SequencerProperties.status reaches the listeners
     * registered on this panel.
     */
    private uk.org.minerio.control.PropertyFirer firer() {
        return new uk.org.minerio.control.PropertyFirer() {
            public void firePropertyChange(String name, Object oldValue, Object newValue) {
                JNewSequencePanel.this.firePropertyChange(name, oldValue, newValue);
            }
        };
    }
}
