package uk.org.minerio.swing;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import uk.org.minerio.control.HostData;
import uk.org.minerio.util.Strings;

/**
 * Reads which physical audio input each logical audio channel uses: entry i of the
 * comma-separated reply is the (1-based) physical channel of logical channel i + 1. The map
 * stored in HostData is 0-based on both sides, as ImageReaderThread reads it. An undefined reply
 * leaves the map unset.
 */
class GetAudioAssociationMapTask
		extends GetTask
{
	GetAudioAssociationMapTask(JViewer jViewer, HostData hostData)
			throws MalformedURLException
	{
		super(jViewer, hostData, "aud_assoc_map[]");
	}

	void handleResponse(final String line)
	{
		if (Strings.equalsIgnoreCase(line, "undefined") || line.isEmpty())
		{
			return;
		}
		final String[] entries = line.split(",");
		final Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		for (int logical = 0; logical < entries.length; logical++)
		{
			map.put(logical, Integer.parseInt(entries[logical].trim()) - 1);
		}
		hostData.setAudioAssociationMap(map);
	}
}
