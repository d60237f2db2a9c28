/*
 * Adapts a PropertyChangeSupport to the PropertyFirer interface, so Property.changed can fire
 * through it.
 */
package uk.org.minerio.control;

import java.beans.PropertyChangeSupport;

public final class PropertyFirers {

    private PropertyFirers() {
    }

    public static PropertyFirer getInstance(final PropertyChangeSupport support) {
        return new PropertyFirer() {
            public void firePropertyChange(String name, Object oldValue, Object newValue) {
                support.firePropertyChange(name, oldValue, newValue);
            }
        };
    }
}
