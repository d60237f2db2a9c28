package uk.org.minerio.control;

/**
 * An alarm control whose status can be broadcast to the network.
 */
public interface RemoteAlarmControl {

	/** The status text sent in each broadcast. */
	String getStatus();
}
