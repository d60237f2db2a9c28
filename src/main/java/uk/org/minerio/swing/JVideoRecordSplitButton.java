/*
 * The record button plus a drop-down arrow whose menu splits the recording, picks the record
 * folder or picks a PAR file to replay. Every action goes through the owning JVideoButtons.
 * Recording and splitting call its methods, and the folder and replay choices are fired through
 * its firer so that listeners on that panel receive them.
 */
package uk.org.minerio.swing;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.filechooser.FileNameExtensionFilter;

import uk.org.minerio.control.Property;
import uk.org.minerio.control.ViewerProperties;

/**
 * The record button with its menu: split the recording, choose the record folder, replay a video
 * log. Each choice is announced through the owning JVideoButtons' property listeners.
 */
public class JVideoRecordSplitButton extends JPanel {
    /**
     * Fired by JVideoButtons.record with the new recording state.
     */
    public static final Property<Boolean> record = new Property<Boolean>("JVideoRecordSplitButton.Record", Boolean.class);

    /**
     * Package-private: only JVideoButtons builds it, passing itself in.
     */
    JVideoRecordSplitButton(final JVideoButtons buttons) {
        super(new BorderLayout());
        JButton recordButton = new JButton("Rec");
        recordButton.setToolTipText("Record to a video log (Ctrl+1)");
        recordButton.setFocusable(false);
        recordButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                buttons.record();
            }
        });
        final JPopupMenu menu = new JPopupMenu();
        JMenuItem split = new JMenuItem("Split recording");
        split.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                buttons.splitRecording();
            }
        });
        JMenuItem folder = new JMenuItem("Record folder...");
        folder.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Starts in the current record folder; with none set, the chooser opens in its
                // default folder.
                JFileChooser chooser = new JFileChooser(buttons.recordingDirectory);
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                if (chooser.showOpenDialog(buttons) == JFileChooser.APPROVE_OPTION) {
                    // The old folder is kept so the fired change carries both values; a cancelled
                    // chooser changes nothing.
                    File old = buttons.recordingDirectory;
                    buttons.setRecordingDirectory(chooser.getSelectedFile());
                    ViewerProperties.parLogDirectory.changed(buttons.firer, old, chooser.getSelectedFile());
                }
            }
        });
        JMenuItem replay = new JMenuItem("Replay video log...");
        replay.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser(buttons.recordingDirectory);
                chooser.setFileFilter(new FileNameExtensionFilter("PAR video logs", "par"));
                if (chooser.showOpenDialog(buttons) == JFileChooser.APPROVE_OPTION) {
                    // The old value is null, and the replay itself is left to whoever listens on
                    // JVideoButtons.
                    ViewerProperties.parLogReplayState.changed(buttons.firer, null, chooser.getSelectedFile());
                }
            }
        });
        menu.add(split);
        menu.add(folder);
        menu.add(replay);
        final JButton arrow = new JButton("v");
        arrow.setFocusable(false);
        arrow.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Opens the menu just below the arrow, lined up with its left edge.
                menu.show(arrow, 0, arrow.getHeight());
            }
        });
        add(recordButton, BorderLayout.CENTER);
        add(arrow, BorderLayout.EAST);
    }
}
