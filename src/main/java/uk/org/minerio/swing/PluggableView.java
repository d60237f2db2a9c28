package uk.org.minerio.swing;

import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JFrame;

import uk.org.minerio.control.ControlSet;
import uk.org.minerio.event.PluggableViewListener;

/**
 * An optional view that a program plugs in: it offers its own menu (getView), follows a control
 * set, and keeps its settings in the properties it is given.
 */
public interface PluggableView {
    void setParentFrame(JFrame parent);

    void addPluggableViewListener(PluggableViewListener listener);

    JComponent getView();

    void setControlSet(ControlSet cs);

    void setProperties(Properties properties);

    /** Writes the view's settings into the given properties and returns them. */
    Properties getProperties(Properties properties);
}
