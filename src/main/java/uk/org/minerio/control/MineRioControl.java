package uk.org.minerio.control;

/**
 * A control that works on the viewer held by a ControlSet.
 */
public interface MineRioControl {

	void setControlSet(ControlSet controlSet);

	ControlSet getControlSet();
}
