package uk.org.minerio.control;

/**
 * Whatever can fire a property change: a component, a PropertyChangeSupport (see
 * PropertyFirers) or an adapter that forwards to a ControlSet.
 */
public interface PropertyFirer {

    void firePropertyChange(String name, Object oldValue, Object newValue);
}
