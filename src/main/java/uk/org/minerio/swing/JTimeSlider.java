/*
 * A slider over a recording's range in whole seconds, with the matching date beside it. start sets
 * the range. Moving the knob by hand seeks the viewer and plays once the drag ends, and julianTime
 * events from the control set move the knob to follow playback. The following flag marks knob
 * moves made by code, so the change listener does not seek the viewer back to where it already is.
 */
package uk.org.minerio.swing;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import uk.org.minerio.control.ControlSet;
import uk.org.minerio.control.ViewerProperties;

/**
 * Seeks through local replay: the slider spans the recording's first to last second; letting go
 * plays from there. The knob follows the viewer's time.
 */
public class JTimeSlider extends JPanel {
    private final EDT<JSlider> slider = EDT.create(new JSlider(0, 0, 0));
    private final JLabel time = new JLabel(" ");
    private ControlSet controlSet;
    private boolean useGMTOffset;
    private int utcOffset;
    /**
     * True only while code sets the slider value on the event thread.
     */
    private boolean following;
    private final PropertyChangeListener listener = new PropertyChangeListener() {
        public void propertyChange(final PropertyChangeEvent evt) {
            // the viewer sets the time back to 0 once its stream has started from it: not a time to show
            if (ViewerProperties.julianTime.matches(evt) && ViewerProperties.julianTime.newValue(evt).orSome(0) > 0) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // A drag in progress wins over playback updates, so the knob does not jump
                        // under the user's hand.
                        if (slider.get().getValueIsAdjusting()) return;
                        following = true;
                        slider.get().setValue(ViewerProperties.julianTime.newValue(evt).some());
                        following = false;
                    }
                });
            }
        }
    };

    public JTimeSlider() {
        super(new BorderLayout());
        add(slider.get(), BorderLayout.CENTER);
        add(time, BorderLayout.EAST);
        slider.get().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                showTime();
                final JViewer viewer = controlSet == null ? null : controlSet.getViewerControl();
                // While the knob is being dragged only the time label updates; the single seek
                // comes with the final change, when adjusting ends.
                if (following || slider.get().getValueIsAdjusting() || viewer == null) return;
                // Read here on the event thread, before the Worker runs setJulianTime and then
                // play off it.
                final int seconds = slider.get().getValue();
                new Worker() {
                    protected void doInBackground() {
                        viewer.setJulianTime(seconds);
                        viewer.play();
                    }
                }.execute();
            }
        });
    }

    public EDT<JSlider> getSlider() {
        return slider;
    }

    /**
     * Disabling a panel leaves its children enabled, so the slider is set as well.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        slider.get().setEnabled(enabled);
    }

    public void setUseGMTOffset(boolean use) {
        useGMTOffset = use;
        showTime();
    }

    public void setControlSet(ControlSet cs) {
        if (controlSet != null) controlSet.removePropertyChangeListener(listener);
        controlSet = cs;
        if (cs != null) cs.addPropertyChangeListener(listener);
    }

    /** Range from start to end (milliseconds); the offset (seconds) is added to the time shown when GMT offsets are used. */
    public void start(long start, long end, int utcOffset, boolean isVideoLog) {
        this.utcOffset = utcOffset;
        following = true;
        // Milliseconds become seconds: a start of 5,000 and an end of 65,000 give a range of 5 to
        // 65.
        slider.get().setMinimum((int) (start / 1000));
        slider.get().setMaximum((int) (end / 1000));
        slider.get().setValue((int) (start / 1000));
        following = false;
        slider.get().setToolTipText(isVideoLog ? "Video log" : "Recording");
        showTime();
    }

    private void showTime() {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Always formatted as UTC, with the offset added by hand: a value of 3,600 with an offset
        // of 3,600 and GMT offsets on shows 01/01/1970 02:00:00.
        long seconds = slider.get().getValue() + (useGMTOffset ? utcOffset : 0);
        // A maximum of 0 is the unset range from the constructor, and it shows as a blank.
        time.setText(slider.get().getMaximum() == 0 ? " " : format.format(new Date(seconds * 1000L)));
    }
}
