/*
 * Keeps a combo box of all layouts in step with the viewer's layout, in both directions. When the
 * user picks an item, a background Worker asks the viewer's layout plugin to switch. Layout
 * changes reported as control-set property events are shown by selecting the item on the event
 * thread with following set, so the item listener does not send them back. Until setControlSet is
 * called with a non-null set, neither direction does anything.
 */
package uk.org.minerio.swing;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import uk.org.minerio.control.ControlSet;
import uk.org.minerio.control.Layout;
import uk.org.minerio.control.ViewerProperties;

/**
 * Chooses the viewer's screen layout and follows layout changes made elsewhere.
 */
public class JLayoutComboBox extends JComboBox {
    /**
     * Null until setControlSet is called; the item listener ignores selections while it is null.
     */
    private ControlSet controlSet;
    /**
     * True only while a selection mirrors an outside change; the item listener skips those
     * selections.
     */
    private boolean following;
    private final PropertyChangeListener listener = new PropertyChangeListener() {
        // A viewerLayout event with a new plugin takes that plugin's layout. Otherwise a layout
        // event gives its new value, or null if it has none, and any other property gives null and
        // is ignored.
        public void propertyChange(final PropertyChangeEvent evt) {
            // A new layout plugin (a display preset) brings its own layout.
            final Layout layout = ViewerProperties.viewerLayout.matches(evt) && ViewerProperties.viewerLayout.newValue(evt).isSome()
                ? ViewerProperties.viewerLayout.newValue(evt).some().getLayout()
                : ViewerProperties.layout.matches(evt) ? ViewerProperties.layout.newValue(evt).orSome((Layout) null) : null;
            if (layout != null) {
                // Deferred to the event dispatch thread, where Swing components are meant to be
                // changed.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // Set around the selection so the item listener does not send the layout
                        // straight back to the viewer.
                        following = true;
                        setSelectedItem(layout);
                        following = false;
                    }
                });
            }
        }
    };

    public JLayoutComboBox() {
        super(Layout.values());
        setFocusable(false);
        addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Only newly selected items count. Deselection events, mirrored changes and
                // anything before setControlSet are ignored.
                if (e.getStateChange() != ItemEvent.SELECTED || following || controlSet == null) return;
                final JViewer viewer = controlSet.getViewerControl();
                final Layout layout = (Layout) e.getItem();
                // No request is sent when the viewer already has this layout; this also covers
                // selections made by setControlSet, which does not set following.
                if (viewer != null && !layout.equals(viewer.getLayoutPlugin().getLayout())) {
                    // The plugin call runs off the event thread, through Worker.
                    new Worker() {
                        protected void doInBackground() {
                            viewer.getLayoutPlugin().setLayout(layout);
                        }
                    }.execute();
                }
            }
        });
    }

    public void setControlSet(ControlSet cs) {
        // The listener moves from the old control set to the new one, so only one set drives the
        // box at a time.
        if (controlSet != null) controlSet.removePropertyChangeListener(listener);
        controlSet = cs;
        if (cs != null) {
            cs.addPropertyChangeListener(listener);
            // Shows the viewer's current layout straight away. The item listener does see this
            // selection, but the equality check stops it from sending a request.
            if (cs.getViewerControl() != null) setSelectedItem(cs.getViewerControl().getLayoutPlugin().getLayout());
        }
    }
}
