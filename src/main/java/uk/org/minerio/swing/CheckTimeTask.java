/*
 * Asks the server for its time with the "current_julian" request and stores the number it replies
 * in the host data.
 */
package uk.org.minerio.swing;

import java.net.MalformedURLException;

import uk.org.minerio.control.HostData;
import uk.org.minerio.util.Strings;

/**
 * Reads the server's current time (Unix seconds) into HostData.setCurrentJulian.
 */
class CheckTimeTask
		extends GetTask
{
	CheckTimeTask(JViewer jViewer, HostData hostData)
			throws MalformedURLException
	{
		super(jViewer, hostData, "current_julian");
	}

	void handleResponse(final String line)
	{
		// "undefined", in any letter case, leaves the stored time unchanged.
		if (Strings.equalsIgnoreCase(line, "undefined"))
		{
			return;
		}
		try
		{
			hostData.setCurrentJulian(Long.parseLong(line));
		}
		catch (NumberFormatException e)
		{
			// A reply that is not a number is only logged, and the stored time stays as it was.
			new RuntimeException(line + " cannot be parsed to a long.", e).printStackTrace();
		}
	}
}
