package uk.org.minerio.swing;

import uk.org.minerio.control.Connection;
import uk.org.minerio.control.ConnectionFactory;

/**
 * Opens one live or replay stream (display_pic.cgi / replay_pic.cgi). Once the server has
 * answered 200 the open connection is handed to the viewer's pipeline, whose reader thread parses
 * the stream from then on.
 */
class StartStreamTask
		extends HttpTask
{
	private final JViewer viewer;

	StartStreamTask(final JViewer viewer, final ConnectionFactory cgi)
	{
		super(cgi, viewer.getConnectionTimeout());
		this.viewer = viewer;
	}

	@Override
	public void onSuccessfulConnection(final Connection connection)
	{
		viewer.pipeline.addNewImageReader(connection);
	}
}
