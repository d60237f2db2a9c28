/*
 * A base panel for button panels that shows or hides itself from the viewer's state and current
 * camera. setControlSet moves one shared listener from the old control set to the new one and
 * passes the set on to the telemetry control. Each relevant property change reruns applyAutoHide
 * on the Swing event thread, so the decision always reads the viewer's latest state.
 */
package uk.org.minerio.swing;

import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import uk.org.minerio.control.Camera;
import uk.org.minerio.control.ControlSet;
import uk.org.minerio.control.TelemetryControl;
import uk.org.minerio.control.ViewerProperties;

/**
 * Common part of the PTZ button panels: the telemetry of the current control set, and hiding by
 * the auto-hide policy (TelemetryControl.AUTOHIDE_*) in replay or for cameras without telemetry.
 */
abstract class TelemetryButtons extends JPanel {
    /**
     * Package-visible so subclasses can wire their buttons to it; it is given the same control set
     * as this panel in setControlSet.
     */
    final CombinationViewer.InnerTelemetryControl telemetry = new CombinationViewer.InnerTelemetryControl();
    private ControlSet controlSet;
    private int autoHidePolicy = TelemetryControl.AUTOHIDE_NEVER;
    /**
     * Events can arrive off the event thread, so setVisible is deferred with invokeLater. Changes
     * to other properties are ignored.
     */
    private final PropertyChangeListener listener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            if (ControlSet.viewerControl.matches(evt) || ViewerProperties.state.matches(evt) || ViewerProperties.camera.matches(evt)) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        applyAutoHide();
                    }
                });
            }
        }
    };

    TelemetryButtons(LayoutManager layout) {
        super(layout);
    }

    /** A button that calls start while pressed and stop when released. */
    JButton hold(String text, final Runnable start, final Runnable stop) {
        JButton button = new JButton(text);
        // Not focusable, so pressing it leaves keyboard focus where it was.
        button.setFocusable(false);
        button.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                start.run();
            }

            public void mouseReleased(MouseEvent e) {
                stop.run();
            }
        });
        return button;
    }

    public void setControlSet(ControlSet cs) {
        // The listener is removed from the old set first, so the panel never hears two sets. A
        // null set is allowed, and the panel is then judged as idle.
        if (controlSet != null) controlSet.removePropertyChangeListener(listener);
        controlSet = cs;
        telemetry.setControlSet(cs);
        if (cs != null) cs.addPropertyChangeListener(listener);
        applyAutoHide();
    }

    public void setAutoHidePolicy(int policy) {
        autoHidePolicy = policy;
        applyAutoHide();
    }

    public void setButtonMargins(Insets insets) {
        for (java.awt.Component c : getComponents()) {
            if (c instanceof AbstractButton) ((AbstractButton) c).setMargin(insets);
        }
    }

    private void applyAutoHide() {
        JViewer viewer = controlSet == null ? null : controlSet.getViewerControl();
        // With no control set or viewer the state counts as IDLE, which is not replay.
        State state = viewer == null ? State.IDLE : viewer.getState();
        // Replay is any state except LIVE and IDLE: PLAY, PAUSED, REWIND or FORWARD.
        boolean replay = state != State.LIVE && state != State.IDLE;
        Camera[] cameras = viewer == null ? null : viewer.getCameras();
        int camera = viewer == null ? 0 : viewer.getCamera();
        // Camera numbers are 1-based, so camera 2 checks cameras[1]. Camera 0, or one past the
        // array's end, gives noTelemetry false.
        boolean noTelemetry = cameras != null && camera > 0 && camera <= cameras.length && !cameras[camera - 1].isTelemetryEnabled();
        boolean hide;
        // Any other policy, AUTOHIDE_NEVER included, keeps the panel visible. For example,
        // AUTOHIDE_ALWAYS while PAUSED on a camera with telemetry hides it.
        switch (autoHidePolicy) {
            case TelemetryControl.AUTOHIDE_ALWAYS:
                hide = replay || noTelemetry;
                break;
            case TelemetryControl.AUTOHIDE_IN_REPLAY:
                hide = replay;
                break;
            case TelemetryControl.AUTOHIDE_NON_TELEMETRY_CAMERAS:
                hide = noTelemetry;
                break;
            default:
                hide = false;
        }
        setVisible(!hide);
    }
}
