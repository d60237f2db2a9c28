/*
 * Handles an action by letting the user pick one sequence file, starting in the panel's preset
 * directory with a PresetFileFilter for "ops". On approval it stores the chosen directory on the
 * panel and on the sequencer, gives the directory and file to the panel's sequence table model,
 * and enables the sequence controls. It then syncs the loop button's selection, icon and label to
 * the Sequencer's static looping flag. A FileNotFoundException from these steps is shown in an
 * error dialog; cancelling changes nothing.
 */
package uk.org.minerio.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import uk.org.minerio.control.Sequencer;
import uk.org.minerio.control.SequencerControl;

final class EditSequenceHandler
        implements ActionListener
{

    /**
     * Owning panel, whose fields and table model this handler reads and writes directly.
     */
    private final JNewSequencePanel jNewSequencePanel;

    EditSequenceHandler(final JNewSequencePanel jNewSequencePanel)
    {
        this.jNewSequencePanel = jNewSequencePanel;
    }

    public void actionPerformed(final ActionEvent e)
    {
        final JFileChooser chooser =
                new JFileChooser(jNewSequencePanel.getPresetDirectory());
        chooser.addChoosableFileFilter(new PresetFileFilter("ops"));
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setMultiSelectionEnabled(false);
        // Modal: blocks until the user approves or cancels.
        final int option = chooser.showOpenDialog(jNewSequencePanel);
        if (option == JFileChooser.APPROVE_OPTION)
        {
            try
            {
                // The directory is stored first, so the panel keeps the new directory even if a
                // later step throws FileNotFoundException.
                jNewSequencePanel.setPresetDirectory(chooser.getCurrentDirectory());
                // The sequencer gets the absolute path of the directory just stored on the panel,
                // not the chooser's value directly.
                jNewSequencePanel.getSequencer().setPresetDirectoryname(jNewSequencePanel.getPresetDirectory().getAbsolutePath());
                jNewSequencePanel.newSequenceTableModel.setSequenceDirectory(chooser.getCurrentDirectory());
                jNewSequencePanel.newSequenceTableModel.setSequenceFile(chooser.getSelectedFile());
                jNewSequencePanel.setSequenceControls(true);

                // The selection, icon and label all follow the same flag, so the button shows loop
                // mode or single mode consistently.
                jNewSequencePanel.loop.setSelected(Sequencer.isLooping()); //Keep button state insync
                if (Sequencer.isLooping())
                {
                    jNewSequencePanel.loop.setIcon(JNewSequencePanel.LOOP_BTN_ICON);
                    jNewSequencePanel.loop.setText(JNewSequencePanel.LOOP_BTN_LABEL);
                }
                else
                {
                    jNewSequencePanel.loop.setIcon(jNewSequencePanel.single);
                    jNewSequencePanel.loop.setText(JNewSequencePanel.SINGLE_BTN_LABEL);
                }
            }
            catch (final FileNotFoundException ex)
            {
                // The dialog title comes from the sequencer's file-not-found error code, and the
                // body is the exception text.
                JOptionPane.showMessageDialog(
                        jNewSequencePanel,
                        ex.getMessage(),
                        SequencerControl.SequencerErrorCodes.SEQ_FILE_NOT_FOUND.getMessage(),
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
