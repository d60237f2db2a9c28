/*
 * A button that cycles the viewer's live resolution through hi, med and lo and back to hi. A click
 * works out the next value from the viewer and sets it on a background Worker. The click does not
 * change the button's text; the property listener does, refreshing it on the event thread when the
 * resolution, layout or viewer changes.
 */
package uk.org.minerio.swing;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import uk.org.minerio.control.ControlSet;
import uk.org.minerio.control.ViewerProperties;

/**
 * Steps the live resolution of the current layout through hi, med and lo.
 */
public class JResolutionToggle extends JButton {
    private static final List<String> RESOLUTIONS = Arrays.asList("hi", "med", "lo");
    private ControlSet controlSet;
    /**
     * Events may arrive on any thread, so the text is updated through invokeLater.
     */
    private final PropertyChangeListener listener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            if (ViewerProperties.liveResolution.matches(evt) || ViewerProperties.layout.matches(evt) || ControlSet.viewerControl.matches(evt)) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        showResolution();
                    }
                });
            }
        }
    };

    public JResolutionToggle() {
        super("hi");
        setToolTipText("Live resolution");
        setFocusable(false);
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                final JViewer viewer = controlSet == null ? null : controlSet.getViewerControl();
                if (viewer == null) return;
                // indexOf gives -1 for a value not in the list, which wraps to hi: med (1) goes to
                // lo (2), lo (2) goes to hi (0) and an unknown value (-1) goes to hi (0).
                final String next = RESOLUTIONS.get((RESOLUTIONS.indexOf(viewer.getLiveResolution()) + 1) % RESOLUTIONS.size());
                new Worker() {
                    protected void doInBackground() {
                        viewer.setLiveResolution(next);
                    }
                }.execute();
            }
        });
    }

    private void showResolution() {
        JViewer viewer = controlSet == null ? null : controlSet.getViewerControl();
        if (viewer != null) setText(viewer.getLiveResolution());
    }

    public void setButtonMargins(Insets insets) {
        setMargin(insets);
    }

    public void setControlSet(ControlSet cs) {
        // Moves the listener from the old control set to the new one, so only the current set
        // updates the text.
        if (controlSet != null) controlSet.removePropertyChangeListener(listener);
        controlSet = cs;
        if (cs != null) cs.addPropertyChangeListener(listener);
        showResolution();
    }
}
