/*
 * Shows either the comment text or the text-in-image lines of comment events for the camera in the
 * viewer's active position, and reports a rough events-per-second rate. setControlSet registers
 * the dialog with the control set's active-position watcher. setVisible adds or removes it as a
 * comment listener and starts or stops a one-second timer. Each comment event updates the text
 * area through an EDT task and then bumps a synchronized counter, which the timer drains. getPanel
 * must run before setVisible, because it creates the timer that setVisible uses.
 */
package uk.org.minerio.observer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;

import uk.org.minerio.control.ControlSet;
import uk.org.minerio.control.Host;
import uk.org.minerio.control.MineRioControl;
import uk.org.minerio.event.CommentEvent;
import uk.org.minerio.event.CommentListener;
import uk.org.minerio.swing.EDT;
import uk.org.minerio.swing.JViewer;
import uk.org.minerio.swing.MineRioDialog;
import uk.org.minerio.util.MineRioLog;
import uk.org.minerio.watch.ChangeAction;

public final class EmbeddedDataDialog extends MineRioDialog implements CommentListener, MineRioControl, ChangeAction<Integer> {
    
    /**
     * The bundle is looked up under this class's name; getString throws MissingResourceException
     * for an absent key, and here that happens while the class is being initialised.
     */
    private static final ResourceBundle resources = ResourceBundle.getBundle(EmbeddedDataDialog.class.getName());
    
    private static final String EMBEDDED_DIALOG_TITLE = resources.getString("EmbeddedDialogTitle");
    
    private static final String TEXT_DIALOG_TITLE = resources.getString("TextOnlyDialogTitle");

    private static final String NEWLINE = "\n";

    /**
     * Created lazily by getEmbeddedData; the panel, changed and processCommentEvent all write to
     * this one area.
     */
    private JTextArea _embeddedData;

    /* Comment events counted since the last timer tick,
     * used to show a rough frame rate.
     */
    private int _frames;

    /**
     * Created in getPanel and null until then, so setVisible needs getPanel to have run first.
     */
    private Timer _timer;
    /**
     * changed and processCommentEvent dereference this without a check, so they need a control set
     * to have been given.
     */
    private ControlSet _controlSet;

    /**
     * Chooses between showing the text-in-image lines and the trimmed comment, and which title is
     * used.
     */
    private boolean _textInImageOnly;

    JPanel contentPane;

    public EmbeddedDataDialog(JFrame frame, int x, int y, int width, int height) {
        super();
        // A failure while setting the parent or bounds is logged, and the dialog is still
        // constructed.
        try {
            this.setParent(frame);
            this.setBounds(new Rectangle(x, y, width, height));

        } catch (Exception ex) {
            MineRioLog.logError(EmbeddedDataDialog.class, "Unable to instantiate EmbeddedDataDialog class", ex);
        }
    }

    /* MineRioControl
     */

    @Override
    public void setControlSet(ControlSet controlSet) {
        // The old set's registration is removed before the new one is added, so the dialog stops
        // hearing about the previous set's position changes. Passing null just unregisters.
        ControlSet oldCS = _controlSet;
        _controlSet = controlSet;
        if (oldCS != null) {
            oldCS.activePosition().removeAction(this);
        }
        if (controlSet != null) {
            controlSet.activePosition().addAction(this);
        }
    }

    /* ChangeAction<Integer>
     */

    @Override
    public void changed(Integer oldValue, Integer newValue) {
        // The position is read from the viewer control, not from newValue.
        int activePosition = _controlSet.getViewerControl().getActivePosition();
        if (activePosition == 0) {
            if (isVisible()) {
                // Resetting the title drops the "name - " prefix that processCommentEvent adds.
                getDialog().setTitle(_textInImageOnly ? TEXT_DIALOG_TITLE : EMBEDDED_DIALOG_TITLE);
            }
            getEmbeddedData().setText("");
        }
    }

    /* MineRioControl
     */

    @Override
    public ControlSet getControlSet() {
        return _controlSet;
    }



    /* CommentListener
     */

    @Override
    public void processCommentEvent(final CommentEvent ev) {
        new EDT.Task<Void>() {
            @Override protected Void runOnEdt() {
                JViewer vc = _controlSet.getViewerControl();
                // An event matches only when a position is active, its host equals the viewer's
                // host (an absent host becomes null), and its number, parsed as an int, equals the
                // viewer's camera. For example, number "3" with camera 3 matches. A non-numeric
                // number throws NumberFormatException.
                if (vc.getActivePosition() > 0
                        && ev.getHost().equals(vc.getHost().orSome((Host) null))
                        && Integer.parseInt(ev.getNumber()) == vc.getCamera()) {

                    if (_textInImageOnly) {
                        String[] tii = ev.getTextInImage();
                        StringBuilder sb = new StringBuilder();
                        // A null array gives empty text. Each line is followed by a newline, so
                        // {"A", "B"} shows "A\nB\n".
                        if (tii != null) {
                            for (String s : tii) {
                                sb.append(s);
                                sb.append(NEWLINE);
                            }
                        }
                        getEmbeddedData().setText(sb.toString());
                        if (isVisible()) {
                            getDialog().setTitle(ev.getName() + " - " + TEXT_DIALOG_TITLE);
                        }
                    } else {
                        getEmbeddedData().setText(ev.getComment().trim());
                        if (isVisible()) {
                            getDialog().setTitle(ev.getName() + " - " + EMBEDDED_DIALOG_TITLE);
                        }
                    }


                }
                return null;
            }
        }.waitFor();

        // Do this outside the EDT task so all comment events are counted
        this.incFrames();
    }

    /* MineRioDialog
     */

    @Override
    public void setVisible(boolean visible) {
        // The comment listener follows visibility, so a hidden dialog receives no events.
        super.setVisible(visible);

        if (_controlSet != null) {
            JViewer vc = _controlSet.getViewerControl();
            if (vc != null) {
                if (visible) {
                    vc.addCommentListener(this);
                } else {
                    vc.removeCommentListener(this);
                }
            }
        }

        // Stopping and then starting means the first tick comes a full timer delay after the
        // dialog is shown.
        if (visible) {
            // Restart the timer if it is already running.
            if (_timer.isRunning()) {
                _timer.stop();
            }
            _timer.start();
        } else {
            _timer.stop();
        }
    }

    @Override
    public JPanel getPanel() {
        if (contentPane == null) {
            contentPane = new JPanel(new BorderLayout());
            contentPane.add(new JScrollPane(getEmbeddedData()), BorderLayout.CENTER);
            // A javax.swing.Timer fires on the EDT every 1000 ms, so each tick reads about one
            // second's events.
            _timer = new Timer(1000, new FramesPerSecondHandler());
            setTitle();
        }
        return contentPane;
    }

    private final class FramesPerSecondHandler implements ActionListener {

        /**
         * A sliding window of the last five per-second counts. It starts as zeros, so the shown
         * rate ramps up over the first five seconds.
         */
        final int[] frames = new int[5];
        
        @Override
        public void actionPerformed(ActionEvent ev) {
            // Shifts the window left by one and drops the oldest count.
            System.arraycopy(frames, 1, frames, 0, frames.length-1);
            frames[frames.length-1] = getFrames();
            int average = 0;
            for (int frame : frames) {
                average += frame;
            }
            // Integer division: counts 10, 12, 11, 9, 13 sum to 55 and give 11 fps, while a single
            // second of 20 events after startup gives 4.
            average /= frames.length;
            getStatusBar().setMainMessage(average + " fps");
            // Removes the counts just read, keeping any that arrived since for the next second.
            synchronized (EmbeddedDataDialog.this) {
                // Subtracting the value read, instead of zeroing, keeps events counted since the
                // read. For example, 12 are read, 2 more arrive, and 14 - 12 leaves 2.
                setFrames(getFrames() - frames[frames.length-1]);
            }
        }
    }

    private JTextArea getEmbeddedData() {
        if (_embeddedData == null) {
            _embeddedData = new JTextArea();
            _embeddedData.setBackground(Color.darkGray);
            _embeddedData.setForeground(Color.lightGray);
            _embeddedData.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        }
        return _embeddedData;
    }

    /**
     * These three accessors lock the dialog, the same lock the timer takes, so the
     * read-and-subtract there does not race an increment.
     */
    public synchronized void incFrames() {
        ++_frames;
    }

    public synchronized int getFrames() {
        return _frames;
    }

    public synchronized void setFrames(int frames) {
        _frames = frames;
    }

    /**
     * Picks the title for the current mode; setTitle(String) comes from MineRioDialog.
     */
    private void setTitle() {
        if (_textInImageOnly) {
            setTitle(TEXT_DIALOG_TITLE);
        } else {
            setTitle(EMBEDDED_DIALOG_TITLE);
        }
    }

    /**
     * The mode and title change at once, but the text area keeps its old content until the next
     * matching event.
     */
    public void setTextInImage(boolean tii) {
        _textInImageOnly = tii;
        setTitle();
    }
}
