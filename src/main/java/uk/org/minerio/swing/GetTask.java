/*
 * Base for tasks that fetch one named variable from a host through variable.cgi over HTTP and pass
 * the first line of the reply to a subclass's handleResponse. The URL is built from the protocol,
 * host and variable name, and HttpTask gets the connection and timeout. onSuccessfulConnection
 * normalises the line, wraps any failure from handleResponse in an IllegalStateException, and
 * disconnects.
 */
package uk.org.minerio.swing;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import uk.org.minerio.control.Connection;
import uk.org.minerio.control.ConnectionFactories;
import uk.org.minerio.control.Host;
import uk.org.minerio.control.HostData;
import uk.org.minerio.control.Hosts;

abstract class GetTask
		extends HttpTask
{
	final HostData
			hostData;
	final String variableName;

	GetTask(final Protocol protocol, final Host host, final int timeout, final HostData hostData, String variableName)
			throws MalformedURLException
	{
		super(ConnectionFactories.fromURL(new URL(protocol.prependTo(Hosts.toString.f(host) + "/variable.cgi?variable=" + variableName))), timeout);
		this.hostData = hostData;
		this.variableName = variableName;
	}

	GetTask(final JViewer viewer, final HostData hostData, String variableName)
			throws MalformedURLException
	{
		// The viewer must have a host, since some() on an empty Option fails here.
		this(viewer.getProtocol(), viewer.getHost().some(), viewer.getConnectionTimeout(), hostData, variableName);
	}

	public String getVariableName()
	{
		return variableName;
	}

	abstract void handleResponse(final String line);

	public void onSuccessfulConnection(final Connection httpURLConnection) throws IOException
	{
		try
		{
			final BufferedReader
					br = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8"));
			try
			{
				String line = br.readLine();
				try
				{
					// A reply of exactly "0 " becomes undefined, and any other line is trimmed. If
					// there is no line at all, line is null, so equals throws and the reply is
					// reported as empty.
					handleResponse(line.equals("0 ") ? "undefined" : line.trim());
				}
				catch (NullPointerException e)
				{
					throw new IllegalStateException("In trying to get " + variableName + " from " + httpURLConnection.getURL() + " we have received an empty response.");
				}
				catch (RuntimeException e)
				{
					// Joins the first line with all remaining lines so the error message shows the
					// whole reply.
					final StringBuilder result = new StringBuilder(line);
					while ((line = br.readLine()) != null)
					{
						result.append('\n').append(line);
					}
					throw new IllegalStateException("In trying to get " + variableName + " from " + httpURLConnection.getURL() + " we have received " + result + " instead.", e);
				}
			}
			finally
			{
				try
				{
					br.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (IOException e)
		{
			// Rethrown so that call() reports the task as failed, as it does for a failed connect.
			httpURLConnection.disconnect();
			throw e;
		}
		// Not reached when a read or parse failure is rethrown above.
		httpURLConnection.disconnect();
	}
}
