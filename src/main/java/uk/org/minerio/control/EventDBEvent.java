package uk.org.minerio.control;

/**
 * One entry of a device's event (or activity) database.
 */
public class EventDBEvent {

	private final int camera;
	private final String alarm;
	private final int julianStart;
	private final int offset;
	private final boolean exists;
	private final long duration;

	/**
	 * @param julianStart start in seconds since 1970 (UTC)
	 * @param offset the device's UTC offset
	 * @param exists whether the video of the event is still held
	 * @param duration in seconds
	 */
	public EventDBEvent(int camera, String alarm, int julianStart, int offset, boolean exists, long duration) {
		this.camera = camera;
		this.alarm = alarm;
		this.julianStart = julianStart;
		this.offset = offset;
		this.exists = exists;
		this.duration = duration;
	}

	public int getCamera() {
		return camera;
	}

	public String getAlarm() {
		return alarm;
	}

	public int getJulianStartTime() {
		return julianStart;
	}

	public int getOffset() {
		return offset;
	}

	public boolean isExists() {
		return exists;
	}

	public long getDuration() {
		return duration;
	}

	@Override
	public String toString() {
		return camera + "," + alarm + "," + julianStart;
	}
}
