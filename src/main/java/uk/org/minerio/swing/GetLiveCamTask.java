package uk.org.minerio.swing;

import java.net.MalformedURLException;

import uk.org.minerio.control.Camera;
import uk.org.minerio.control.HostData;
import uk.org.minerio.util.Strings;

/**
 * Reads the mask of live cameras, "low ,high" (two signed 32-bit halves), and enables each camera
 * whose bit (channel - 1) is set.
 */
class GetLiveCamTask
		extends GetTask
{
	GetLiveCamTask(JViewer jViewer, HostData hostData)
			throws MalformedURLException
	{
		super(jViewer, hostData, "live_cam[]");
	}

	void handleResponse(final String line)
	{
		if (Strings.equalsIgnoreCase(line, "undefined") || hostData.getCameras() == null)
		{
			return;
		}
		final long mask = parseMask(line);
		for (Camera camera : hostData.getCameras())
		{
			camera.setEnabled(isSet(mask, camera.getChannel()));
		}
	}

	/** "3 ,1" gives 3 | 1L << 32. */
	static long parseMask(final String line)
	{
		final String[] halves = line.split(",");
		long mask = Long.parseLong(halves[0].trim()) & 0xffffffffL;
		if (halves.length > 1)
		{
			mask |= Long.parseLong(halves[1].trim()) << 32;
		}
		return mask;
	}

	static boolean isSet(final long mask, final int channel)
	{
		return channel >= 1 && channel <= 64 && (mask & 1L << channel - 1) != 0;
	}
}
