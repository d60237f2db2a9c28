package uk.org.minerio.control;

import java.util.Calendar;

/**
 * Shows the time of the viewer's video and seeks in it.
 */
public interface TimeControl extends MineRioControl {

	/** The time of the latest picture (UTC) and the device's offset from UTC in seconds. */
	void onNewTimeReceived(Calendar datetime, int offsetInSeconds);

	void onViewerPause();

	void onViewerUnPause();
}
