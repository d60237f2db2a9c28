package uk.org.minerio.swing;

import java.net.MalformedURLException;

import uk.org.minerio.control.HostData;
import uk.org.minerio.util.Strings;

/**
 * Reads the server's UTC offset in seconds into the host property ServerTimeOffset. An undefined
 * or unparsable reply leaves the property unset.
 */
class GetTimeOffsetTask
		extends GetTask
{
	GetTimeOffsetTask(JViewer jViewer, HostData hostData)
			throws MalformedURLException
	{
		super(jViewer, hostData, "utc_offset");
	}

	void handleResponse(final String line)
	{
		if (Strings.equalsIgnoreCase(line, "undefined"))
		{
			return;
		}
		try
		{
			hostData.setHostProperty(HostData.HOST_PROPERTY_SERVER_TIME_OFFSET, Integer.parseInt(line));
		}
		catch (NumberFormatException e)
		{
			new RuntimeException(line + " cannot be parsed to an int.", e).printStackTrace();
		}
	}
}
