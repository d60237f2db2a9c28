/*
 * Builds a toolbar with one button for each configured control. Each button sends its action to
 * the control set's current viewer on a background worker. Nothing happens when there is no
 * viewer, no action or no host.
 */
package uk.org.minerio.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JToolBar;

import uk.org.minerio.control.ControlSet;
import uk.org.minerio.io.file.ControlButtonData;

/**
 * The connected device's own control buttons. An action ":RELAY:n" toggles relay n, one starting
 * with '*' is sent as a telemetry command, anything else is requested from the device as a CGI.
 */
public class JControlToolBar extends JToolBar {
    private static final String RELAY = ":RELAY:";
    private final CombinationViewer.InnerTelemetryControl telemetry = new CombinationViewer.InnerTelemetryControl();
    private ControlSet controlSet;

    public JControlToolBar(String title, ArrayList<ControlButtonData> buttons) {
        super(title);
        for (final ControlButtonData data : buttons) {
            JButton button = new JButton(data.getLabel());
            button.setFocusable(false);
            // A null enabled flag means the button is enabled.
            button.setEnabled(data.getEnabled() == null || data.getEnabled());
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    run(data.getAction());
                }
            });
            add(button);
        }
    }

    private void run(final String action) {
        final JViewer viewer = controlSet == null ? null : controlSet.getViewerControl();
        if (viewer == null || action == null || viewer.getHost().isNone()) return;
        new Worker() {
            protected void doInBackground() throws Exception {
                if (action.startsWith(RELAY)) {
                    int relay = Integer.parseInt(action.substring(RELAY.length()).trim());
                    // The closed-relay bitmask holds bit n-1 for relay n, so ":RELAY:3" opens
                    // relay 3 when the mask is 4 and closes it when the mask is 0.
                    if ((viewer.getClosedRelayBitmask() & (1L << (relay - 1))) != 0) viewer.setRelayOpen(relay);
                    else viewer.setRelayClosed(relay);
                } else if (action.startsWith("*")) {
                    telemetry.sendCommand(action);
                } else {
                    // A leading slash is dropped before the path goes to the viewer; only the
                    // request matters, so the reply stream is closed unread.
                    viewer.makeHttpConnection(action.startsWith("/") ? action.substring(1) : action).getInputStream().close();
                }
            }
        }.execute();
    }

    public void setControlSet(ControlSet cs) {
        controlSet = cs;
        // The telemetry helper gets the same control set as the buttons.
        telemetry.setControlSet(cs);
    }

    /** Lets go of the control set and the buttons. */
    public void destroy() {
        // Passing null also clears the telemetry helper's control set.
        setControlSet(null);
        removeAll();
    }
}
