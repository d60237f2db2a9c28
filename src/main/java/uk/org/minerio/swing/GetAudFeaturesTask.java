/*
 * Reads the host variable aud_features into HostData as an Option. An undefined reply, matched
 * ignoring case, and a reply that is not an integer are both stored as Some(0), never None.
 */
package uk.org.minerio.swing;

import fj.data.Option;

import java.net.MalformedURLException;

import uk.org.minerio.control.HostData;
import uk.org.minerio.util.Strings;

class GetAudFeaturesTask
		extends GetTask
{
	GetAudFeaturesTask(JViewer jViewer, HostData hostData)
			throws MalformedURLException
	{
		super(jViewer, hostData, "aud_features");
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
				// The parse failure is only logged, and audFeatures stays 0.
				new RuntimeException(line + " cannot be parsed to an int.", e).printStackTrace();
			}
		}
		hostData.setAudioFeatures(Option.some(audFeatures));
	}
}
