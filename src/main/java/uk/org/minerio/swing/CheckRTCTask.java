package uk.org.minerio.swing;

import java.net.MalformedURLException;

import uk.org.minerio.control.HostData;
import uk.org.minerio.util.Strings;

/**
 * Asks whether the server has a real-time clock: a non-zero number means it has. An undefined
 * reply keeps the default (it has one).
 */
class CheckRTCTask
		extends GetTask
{
	CheckRTCTask(JViewer jViewer, HostData hostData)
			throws MalformedURLException
	{
		super(jViewer, hostData, "has_rtc");
	}

	void handleResponse(final String line)
	{
		if (Strings.equalsIgnoreCase(line, "undefined"))
		{
			return;
		}
		try
		{
			hostData.setHasRealTimeClock(Integer.parseInt(line) != 0);
		}
		catch (NumberFormatException e)
		{
			new RuntimeException(line + " cannot be parsed to an int.", e).printStackTrace();
		}
	}
}
