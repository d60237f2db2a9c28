/*
 * Requests the RS485 telemetry mask and marks each matching camera SERIAL, leaving every other
 * camera's status as it was.
 */
package uk.org.minerio.swing;

import java.net.MalformedURLException;

import uk.org.minerio.control.Camera;
import uk.org.minerio.control.HostData;
import uk.org.minerio.util.Strings;

/**
 * Reads the mask of cameras with RS485 (serial) telemetry and marks those cameras SERIAL.
 */
class GetRS485TelemTask
		extends GetTask
{
	GetRS485TelemTask(JViewer jViewer, HostData hostData)
			throws MalformedURLException
	{
		super(jViewer, hostData, "rs485_telm_enable_mask[]");
	}

	void handleResponse(final String line)
	{
		if (Strings.equalsIgnoreCase(line, "undefined") || hostData.getCameras() == null)
		{
			return;
		}
		// The same two-half 64-bit mask as live_cam[]: for example "4,0" sets bit 2, so only the
		// camera on channel 3 becomes SERIAL.
		final long mask = GetLiveCamTask.parseMask(line);
		for (Camera camera : hostData.getCameras())
		{
			if (GetLiveCamTask.isSet(mask, camera.getChannel()))
			{
				camera.setTelemetryStatus(Camera.TELEMETRY_STATUS_ENABLED_SERIAL);
			}
		}
	}
}
