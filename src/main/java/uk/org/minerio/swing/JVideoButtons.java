/*
 * A one-row panel of transport buttons that send commands to the current viewer of the control
 * set. Every command goes through inBackground, which looks up the viewer on the calling thread
 * and, when there is one, runs the command on a Worker off the event thread; with no viewer the
 * click does nothing. The record button is built around this panel so that its menu can reach
 * recordingDirectory, firer and splitRecording. The property changes it fires come out of this
 * panel's listeners.
 */
package uk.org.minerio.swing;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JPanel;

import uk.org.minerio.control.ControlSet;
import uk.org.minerio.control.PropertyFirer;

/**
 * The video transport buttons: live, rewind, play, pause, fast forward and record. Rewind and fast
 * forward step one frame while paused. Property changes (record, record folder, video log to
 * replay) go to this component's property change listeners.
 */
public class JVideoButtons extends JPanel {
    private final JButton liveButton = button("Live", "Live view (Ctrl+6)");
    private final JButton rewindButton = button("<<", "Rewind or frame back (Ctrl+3)");
    private final JButton playButton = button(">", "Play (Ctrl+4)");
    private final JButton pauseButton = button("||", "Pause (Ctrl+2)");
    private final JButton fastForwardButton = button(">>", "Fast forward or frame on (Ctrl+5)");
    private final JVideoRecordSplitButton recordButton;
    private ControlSet controlSet;
    /**
     * Zero, the default, leaves the viewer's own fast forward multiplier unchanged.
     */
    private int fastForwardMultiplier;
    /**
     * Package-visible so the record menu can open its folder chooser here; null until it is set.
     */
    File recordingDirectory;
    /**
     * Forwards property changes to this panel, so listeners added to JVideoButtons hear record,
     * folder and replay events.
     */
    final PropertyFirer firer = new PropertyFirer() {
        public void firePropertyChange(String name, Object oldValue, Object newValue) {
            JVideoButtons.this.firePropertyChange(name, oldValue, newValue);
        }
    };

    public JVideoButtons() {
        super(new GridLayout(1, 0));
        // Built here rather than with the other buttons, because it needs this panel.
        recordButton = new JVideoRecordSplitButton(this);
        liveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                live();
            }
        });
        rewindButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                rewindOrFrameRewind();
            }
        });
        playButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                play();
            }
        });
        pauseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                pause();
            }
        });
        fastForwardButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fastForwardOrFrameAdvance();
            }
        });
        add(liveButton);
        add(rewindButton);
        add(playButton);
        add(pauseButton);
        add(fastForwardButton);
        add(recordButton);
    }

    private static JButton button(String text, String tip) {
        JButton button = new JButton(text);
        button.setToolTipText(tip);
        button.setFocusable(false);
        return button;
    }

    public void setControlSet(ControlSet controlSet) {
        this.controlSet = controlSet;
    }

    JViewer viewer() {
        return controlSet == null ? null : controlSet.getViewerControl();
    }

    public void setDefaultFastForwardMultiplier(int multiplier) {
        fastForwardMultiplier = multiplier;
    }

    public void setRecordingDirectory(File directory) {
        recordingDirectory = directory;
    }

    public void setRecordButtonVisible(boolean visible) {
        recordButton.setVisible(visible);
    }

    /**
     * Brings back the transport buttons that onlyShowLiveButton hides, whatever the value of show.
     */
    public void setShowLiveButton(boolean show) {
        liveButton.setVisible(show);
        rewindButton.setVisible(true);
        playButton.setVisible(true);
        pauseButton.setVisible(true);
        fastForwardButton.setVisible(true);
    }

    /** Live keys off: only the live button (and record) stay. */
    public void onlyShowLiveButton() {
        liveButton.setVisible(true);
        rewindButton.setVisible(false);
        playButton.setVisible(false);
        pauseButton.setVisible(false);
        fastForwardButton.setVisible(false);
    }

    private interface Command {
        void on(JViewer viewer) throws IOException;
    }

    /**
     * The viewer is captured now, so a later change of control set does not redirect a command
     * that is already queued.
     */
    private void inBackground(final Command command) {
        final JViewer viewer = viewer();
        if (viewer == null) return;
        new Worker() {
            protected void doInBackground() throws IOException {
                command.on(viewer);
            }
        }.execute();
    }

    public void live() {
        inBackground(new Command() {
            public void on(JViewer viewer) {
                viewer.live();
            }
        });
    }

    public void play() {
        inBackground(new Command() {
            public void on(JViewer viewer) {
                viewer.play();
            }
        });
    }

    public void pause() {
        inBackground(new Command() {
            public void on(JViewer viewer) {
                viewer.pause();
            }
        });
    }

    public void fastForwardOrFrameAdvance() {
        inBackground(new Command() {
            public void on(JViewer viewer) {
                // When paused this steps one frame on. Otherwise the multiplier is applied only if
                // a positive one was set, and then fast forward starts.
                if (viewer.getState() == State.PAUSED) {
                    viewer.stepForward();
                } else {
                    if (fastForwardMultiplier > 0) viewer.setFastForwardMultiplier(fastForwardMultiplier);
                    viewer.fastForward();
                }
            }
        });
    }

    public void rewindOrFrameRewind() {
        inBackground(new Command() {
            public void on(JViewer viewer) {
                // When paused this steps one frame back; in any other state it rewinds.
                if (viewer.getState() == State.PAUSED) viewer.stepBackward();
                else viewer.rewind();
            }
        });
    }

    /** Starts recording the live view to a PAR video log, or stops it. */
    public void record() {
        // A hidden record button stops recording from every caller, not only from the button
        // itself.
        if (!recordButton.isVisible()) return;
        inBackground(new Command() {
            public void on(JViewer viewer) throws IOException {
                // Toggles from the displayer's current recording state, and the folder is applied
                // only when recording starts.
                boolean on = !viewer.getDisplayer().isRecording();
                if (on && recordingDirectory != null) viewer.getDisplayer().setRecordingDirectory(recordingDirectory);
                viewer.setRecordVideoLogEnabled(on);
                // The old value is the opposite of the new one, so the change always differs:
                // starting fires false to true.
                JVideoRecordSplitButton.record.changed(firer, !on, on);
            }
        });
    }

    /**
     * Package-visible for the Split recording item of the record button's menu.
     */
    void splitRecording() {
        inBackground(new Command() {
            public void on(JViewer viewer) {
                viewer.splitVideoLog();
            }
        });
    }
}
