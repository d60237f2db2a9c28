package uk.org.minerio.control;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import fj.data.Option;

/**
 * A typed property key: its name is the property name of the PropertyChangeEvents fired for it,
 * and its class the type of their values.
 */
public class Property<T> {

    private final String name;
    private final Class<T> type;

    public Property(String name, Class<T> type) {
        this.name = name;
        this.type = type;
    }

    /**
     * Fires the change, under this property's name, through the firer.
     */
    public void changed(PropertyFirer firer, T oldValue, T newValue) {
        firer.firePropertyChange(name, oldValue, newValue);
    }

    public boolean matches(PropertyChangeEvent evt) {
        return name.equals(evt.getPropertyName());
    }

    public Option<T> oldValue(PropertyChangeEvent evt) {
        return Option.fromNull(type.cast(evt.getOldValue()));
    }

    public Option<T> newValue(PropertyChangeEvent evt) {
        return Option.fromNull(type.cast(evt.getNewValue()));
    }

    public void addListener(Component component, PropertyChangeListener listener) {
        component.addPropertyChangeListener(name, listener);
    }

    public void removeListener(Component component, PropertyChangeListener listener) {
        component.removePropertyChangeListener(name, listener);
    }
}
