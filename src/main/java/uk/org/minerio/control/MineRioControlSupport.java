package uk.org.minerio.control;

import java.beans.PropertyChangeListener;

/**
 * Base of the control supports: keeps the ControlSet and moves the support's listener from the
 * old set to the new one.
 */
public abstract class MineRioControlSupport implements MineRioControl {

	protected ControlSet controlSet;

	/** The listener that is registered on the ControlSet. */
	public abstract PropertyChangeListener propertyChangeListener();

	@Override
	public void setControlSet(ControlSet newCS) {
		if (controlSet != null) {
			controlSet.removePropertyChangeListener(propertyChangeListener());
		}
		controlSet = newCS;
		if (newCS != null) {
			newCS.addPropertyChangeListener(propertyChangeListener());
		}
	}

	@Override
	public ControlSet getControlSet() {
		return controlSet;
	}
}
