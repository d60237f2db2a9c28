package uk.org.minerio.swing;

import java.net.MalformedURLException;

import uk.org.minerio.control.Camera;
import uk.org.minerio.control.HostData;
import uk.org.minerio.util.Strings;

/**
 * Reads the mask of cameras with coaxial telemetry: those cameras get COAX, the others DISABLED
 * (GetRS485TelemTask, which runs after this one, may then mark them SERIAL).
 */
class GetCoaxTelemTask
		extends GetTask
{
	GetCoaxTelemTask(JViewer jViewer, HostData hostData)
			throws MalformedURLException
	{
		super(jViewer, hostData, "coax_telm_enable_mask[]");
	}

	void handleResponse(final String line)
	{
		if (Strings.equalsIgnoreCase(line, "undefined") || hostData.getCameras() == null)
		{
			return;
		}
		final long mask = GetLiveCamTask.parseMask(line);
		for (Camera camera : hostData.getCameras())
		{
			camera.setTelemetryStatus(GetLiveCamTask.isSet(mask, camera.getChannel())
					? Camera.TELEMETRY_STATUS_ENABLED_COAX : Camera.TELEMETRY_STATUS_DISABLED);
		}
	}
}
