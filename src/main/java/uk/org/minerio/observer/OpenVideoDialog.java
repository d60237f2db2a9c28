package uk.org.minerio.observer;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

/**
 * File > Open Video: picks the recordings to replay, any mix of video files (.par, .vid, .idx)
 * and folders (a folder of recordings, or a disk image holding video/vidctrl.dat).
 */
@SuppressWarnings("serial")
final class OpenVideoDialog extends JDialog {

    private static final ResourceBundle resources = ResourceBundle.getBundle(OpenVideoDialog.class.getName());

    private final JFileChooser chooser = new JFileChooser();

    private File[] files;

    OpenVideoDialog(final Frame owner, final boolean modal) {
        super(owner, resources.getString("Title"), modal);
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        chooser.setMultiSelectionEnabled(true);
        chooser.addChoosableFileFilter(new PARFileFilter());
        chooser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (JFileChooser.APPROVE_SELECTION.equals(e.getActionCommand())) {
                    files = chooser.getSelectedFiles();
                }
                setVisible(false);
            }
        });
        getContentPane().add(chooser);
        pack();
        setLocationRelativeTo(owner);
    }

    @Override
    public void setVisible(final boolean visible) {
        // a dialog closed without choosing gives no files, whatever it gave last time
        if (visible) {
            files = null;
        }
        super.setVisible(visible);
    }

    void setCurrentDirectory(final File directory) {
        chooser.setCurrentDirectory(directory);
    }

    /**
     * @return the files and folders chosen, or null if the dialog was cancelled
     */
    File[] getFiles() {
        return files;
    }
}
