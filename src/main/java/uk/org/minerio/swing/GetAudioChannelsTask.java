/*
 * Reads the host variable aud_chans as the number of audio channels. It stores 0 when the reply is
 * undefined or is not an integer, and after each handled reply it marks the channel data as
 * received.
 */
package uk.org.minerio.swing;

import java.net.MalformedURLException;

import uk.org.minerio.control.HostData;
import uk.org.minerio.util.Strings;

public class GetAudioChannelsTask
		extends GetTask
{
	GetAudioChannelsTask(JViewer jViewer, HostData hostData)
			throws MalformedURLException
	{
		super(jViewer, hostData, "aud_chans");
	}

	public void handleResponse(final String line)
	{
		int audFeatures = 0;
		if (!Strings.equalsIgnoreCase(line, "undefined"))
		{
			try
			{
				audFeatures = Integer.parseInt(line);
			}
			catch (NumberFormatException e)
			{
				new RuntimeException(line + " cannot be parsed to an int.", e).printStackTrace();
			}
		}
		hostData.setNumberOfAudioChannels(audFeatures);
		// Set even when the count fell back to 0.
		hostData.setGotAudioChannelData(true);
	}
}
