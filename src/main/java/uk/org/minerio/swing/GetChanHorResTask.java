package uk.org.minerio.swing;

import java.net.MalformedURLException;

import uk.org.minerio.control.Camera;
import uk.org.minerio.control.HostData;
import uk.org.minerio.util.Strings;

/**
 * Reads the channels' horizontal resolutions, one comma-separated entry per camera in channel
 * order, into Camera.setChannelPixelWidth. Entries that are missing or not numbers are skipped.
 */
class GetChanHorResTask
		extends GetTask
{
	GetChanHorResTask(JViewer jViewer, HostData hostData)
			throws MalformedURLException
	{
		super(jViewer, hostData, "va_horizontal_resolution[]");
	}

	void handleResponse(final String line)
	{
		final Integer[] widths = perCamera(line, hostData);
		for (int i = 0; i < widths.length; i++)
		{
			if (widths[i] != null)
			{
				hostData.getCameras()[i].setChannelPixelWidth(widths[i]);
			}
		}
	}

	/** One value per camera (null where the reply has none), or none at all for an undefined reply. */
	static Integer[] perCamera(final String line, final HostData hostData)
	{
		if (Strings.equalsIgnoreCase(line, "undefined") || hostData.getCameras() == null)
		{
			return new Integer[0];
		}
		final String[] entries = line.split(",");
		final Integer[] values = new Integer[hostData.getCameras().length];
		for (int i = 0; i < values.length && i < entries.length; i++)
		{
			try
			{
				values[i] = Integer.valueOf(entries[i].replace("\"", "").trim());
			}
			catch (NumberFormatException ignored)
			{
				// left at the camera's default
			}
		}
		return values;
	}
}
