package uk.org.minerio.swing;

import java.net.MalformedURLException;

import uk.org.minerio.control.Camera;
import uk.org.minerio.control.HostData;

/**
 * Reads the camera titles ("Front","Rear",...) and creates the host's cameras from them, one per
 * title, numbered from 1. An undefined reply leaves the cameras unset.
 */
class GetCameraTitlesTask
		extends GetTask
{
	GetCameraTitlesTask(JViewer jViewer, HostData hostData)
			throws MalformedURLException
	{
		super(jViewer, hostData, "c_title[]");
	}

	void handleResponse(final String line)
	{
		if (line.length() < 2 || !line.startsWith("\"") || !line.endsWith("\""))
		{
			return;
		}
		final String[] titles = line.substring(1, line.length() - 1).split("\",\"", -1);
		final Camera[] cameras = new Camera[titles.length];
		for (int i = 0; i < titles.length; i++)
		{
			cameras[i] = new Camera(titles[i], i + 1, true);
		}
		hostData.setCameras(cameras);
	}
}
