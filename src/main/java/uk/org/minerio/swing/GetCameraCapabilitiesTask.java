/*
 * Reads camconfig[], a quoted list such as "a","b", and gives the host's cameras, in order, one
 * capability string each.
 */
package uk.org.minerio.swing;

import java.net.MalformedURLException;

import uk.org.minerio.control.Camera;
import uk.org.minerio.control.Host;
import uk.org.minerio.control.HostData;

public class GetCameraCapabilitiesTask extends GetTask
{
	GetCameraCapabilitiesTask(JViewer viewer, HostData hostData)
			throws MalformedURLException
	{
		super(viewer, hostData, "camconfig[]");
	}

	GetCameraCapabilitiesTask(Protocol protocol, Host host, int timeout, HostData hostData)
			throws MalformedURLException
	{
		super(protocol, host, timeout, hostData, "camconfig[]");
	}

	void handleResponse(final String line)
	{
		// Ignores an exact "Undefined" and any reply not wrapped in quotes; a lone quote fails the
		// length check.
		if (line.equals("Undefined") || line.length() < 2 || ! line.startsWith("\"") || ! line.endsWith("\""))
		{
			return;
		}
		final String cameraCapabilities = line.substring(1, line.length() - 1);
		// "a","b" becomes a","b after stripping the quotes, then splits into a and b; a limit of
		// -1 keeps empty trailing entries.
		final String[] cameraCapabilitiesArray = cameraCapabilities.split("\",\"", -1);
		int i = 0;
		for (Camera camera : hostData.getCameras())
		{
			// When the list is shorter, the remaining cameras keep their old capabilities; extra
			// entries are ignored.
			if (i >= cameraCapabilitiesArray.length)
			{
				break;
			}
			camera.setCapabilities(cameraCapabilitiesArray[i++]);
		}
	}
}
