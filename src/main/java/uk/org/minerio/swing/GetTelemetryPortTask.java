/*
 * Reads the host variable telm_port into the TelemetryPort host property, using 1025 when the
 * reply is undefined or is not an integer.
 */
package uk.org.minerio.swing;

import java.net.MalformedURLException;

import uk.org.minerio.control.HostData;
import uk.org.minerio.util.Strings;

class GetTelemetryPortTask
		extends GetTask
{
	GetTelemetryPortTask(JViewer jViewer, HostData hostData)
			throws MalformedURLException
	{
		super(jViewer, hostData, "telm_port");
	}

	public void handleResponse(final String line)
	{
		int telemetryPort = 1025;
		if (!Strings.equalsIgnoreCase(line, "undefined"))
		{
			try
			{
				telemetryPort = Integer.parseInt(line);
			}
			catch (NumberFormatException e)
			{
				// Only logged: telemetryPort keeps its default of 1025.
				new RuntimeException(line + " cannot be parsed to an int.", e).printStackTrace();
			}
		}
		hostData.setHostProperty("TelemetryPort", telemetryPort);
	}
}
