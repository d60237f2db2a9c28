package uk.org.minerio.control;

/**
 * An alarm control whose status can be broadcast to the network.
 */
public interface RemoteAlarmControl {

	/** The status text sent in each broadcast. */
	String getStatus();

	/**
	 * Starts broadcasting the control's status to port every frequency seconds; interrupt the
	 * thread returned to stop, which sends "gone".
	 */
	static Thread startStatusBroadcast(RemoteAlarmControl control, int port, int frequency) {
		Thread broadcaster = new StatusBroadcaster(control, port, frequency);
		broadcaster.start();
		return broadcaster;
	}
}
