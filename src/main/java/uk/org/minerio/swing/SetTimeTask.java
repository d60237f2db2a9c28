/*
 * Sends the current time in seconds to the viewer's host as an HTTP request; once the connection
 * succeeds, it records the same seconds in the host's data and disconnects.
 */
package uk.org.minerio.swing;

import java.net.MalformedURLException;
import java.net.URL;

import uk.org.minerio.control.Connection;
import uk.org.minerio.control.ConnectionFactories;
import uk.org.minerio.control.HostData;
import uk.org.minerio.control.Hosts;

/**
 * Sets the clock of a server without a real-time clock to this computer's time (Unix seconds),
 * with variable.cgi?current_julian=SECONDS.
 */
class SetTimeTask
		extends HttpTask
{
	private final HostData hostData;
	private final long seconds;

	SetTimeTask(final JViewer viewer, final HostData hostData)
			throws MalformedURLException
	{
		// Seconds are taken once here so that the URL and the value stored on success are the same
		// number.
		this(viewer, hostData, System.currentTimeMillis() / 1000);
	}

	private SetTimeTask(final JViewer viewer, final HostData hostData, final long seconds)
			throws MalformedURLException
	{
		super(ConnectionFactories.fromURL(new URL(viewer.getProtocol().prependTo(
				Hosts.toString.f(viewer.getHost().some()) + "/variable.cgi?current_julian=" + seconds))),
				viewer.getConnectionTimeout());
		this.hostData = hostData;
		this.seconds = seconds;
	}

	@Override
	public void onSuccessfulConnection(final Connection connection)
	{
		hostData.setCurrentJulian(seconds);
		connection.disconnect();
	}
}
