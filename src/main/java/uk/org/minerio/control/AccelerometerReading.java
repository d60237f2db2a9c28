/*
 * A final value class of a millisecond timestamp and three axis values.
 */
package uk.org.minerio.control;

/**
 * One accelerometer reading, ordered by its time.
 */
public final class AccelerometerReading implements Comparable<AccelerometerReading> {

	/** Milliseconds since 1970. */
	public final long timestamp;
	public final float x, y, z;

	public AccelerometerReading(long timestamp, float x, float y, float z) {
		this.timestamp = timestamp;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override
	public int compareTo(AccelerometerReading o) {
		// Orders by timestamp alone, so readings at the same millisecond compare as 0 even when
		// their axes differ and equals is false.
		return timestamp < o.timestamp ? -1 : timestamp == o.timestamp ? 0 : 1;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof AccelerometerReading)) {
			return false;
		}
		AccelerometerReading r = (AccelerometerReading) o;
		return timestamp == r.timestamp && x == r.x && y == r.y && z == r.z;
	}

	@Override
	public int hashCode() {
		// Hashes only the timestamp, folding its high 32 bits into the low ones, which stays
		// consistent with equals.
		return (int) (timestamp ^ (timestamp >>> 32));
	}
}
