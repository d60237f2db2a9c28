/*
 * Requests va_vertical_resolution[] and stores each camera's parsed height, using the same
 * per-camera parsing as the horizontal task.
 */
package uk.org.minerio.swing;

import java.net.MalformedURLException;

import uk.org.minerio.control.HostData;

/**
 * Reads the channels' vertical resolutions (see GetChanHorResTask) into
 * Camera.setChannelPixelHeight.
 */
class GetChanVerResTask
		extends GetTask
{
	GetChanVerResTask(JViewer jViewer, HostData hostData)
			throws MalformedURLException
	{
		super(jViewer, hostData, "va_vertical_resolution[]");
	}

	void handleResponse(final String line)
	{
		final Integer[] heights = GetChanHorResTask.perCamera(line, hostData);
		for (int i = 0; i < heights.length; i++)
		{
			// Null marks a missing or non-numeric entry, which keeps the camera's current height.
			if (heights[i] != null)
			{
				hostData.getCameras()[i].setChannelPixelHeight(heights[i]);
			}
		}
	}
}
