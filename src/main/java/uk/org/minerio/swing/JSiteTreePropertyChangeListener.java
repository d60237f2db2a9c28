package uk.org.minerio.swing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

import uk.org.minerio.control.ControlSet;
import uk.org.minerio.control.ViewerProperties;

/**
 * Redraws the site tree when the viewer it follows changes, or changes state, host or camera: the
 * tree draws cameras enabled or not by the viewer's state.
 */
final class JSiteTreePropertyChangeListener implements PropertyChangeListener
{
    private final JSiteTree tree;

    JSiteTreePropertyChangeListener(final JSiteTree tree)
    {
        this.tree = tree;
    }

    public void propertyChange(final PropertyChangeEvent evt)
    {
        if (ControlSet.viewerControl.matches(evt) || ViewerProperties.state.matches(evt)
                || ViewerProperties.host.matches(evt) || ViewerProperties.camera.matches(evt))
        {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    tree.repaint();
                }
            });
        }
    }
}
