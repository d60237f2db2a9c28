package uk.org.minerio.control;

import java.util.List;

/**
 * Told of the accelerometer readings carried by the video.
 */
public interface MinimalAccelerometerControl {

	void onNewReadings(List<AccelerometerReading> readings);
}
