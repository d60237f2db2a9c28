/*
 * Runs on its own thread to apply a dropped TransferableData to a JViewer at a position that
 * starts at 1. If the data names a host and a camera number above zero, it connects that camera at
 * the target position. If the data also carries a position, it re-adds the connection that was at
 * the target before, at that position. It then sets the Julian time when it is positive, and
 * applies the dropped State or restarts the viewer when there is none. The constructor checks all
 * three arguments, so run can use them without checks.
 */
package uk.org.minerio.swing;

import fj.data.Option;

import uk.org.minerio.awt.ViewerConnection;
import uk.org.minerio.control.ImageSources;
import uk.org.minerio.control.TransferableData;

/**
 * When a new TransferableData is dropped onto an instance of jViewer then
 * the DropTask updates the jViewer instance with the new data.
 *
 */
public final class DropTask
        extends Thread
{
    private static final String ERROR_POSITION_PARAMETER_MUST_BE_GREATER_THAN_ZERO = "position parameter must be greater than zero";

    private static final String ERROR_JVIEWER_PARAMETER_CANNOT_BE_NULL =
            "jViewer parameter cannot be null";

    private TransferableData _transferableData;
    private JViewer _jViewer;
    private int _position;

    public DropTask(TransferableData transferableData, JViewer jViewer, int position)
    {
        setTransferableData(transferableData);
        setJViewer(jViewer);
        setPosition(position);
    }

    /**
     * Zero or a negative position throws in the constructor, before the thread can be started.
     */
    private void setPosition(int position)
    {
        if (position < 1)
        {
            throw new RuntimeException(ERROR_POSITION_PARAMETER_MUST_BE_GREATER_THAN_ZERO);
        }
        _position = position;
    }

    private void setJViewer(JViewer jViewer)
    {
        if (jViewer == null)
        {
            throw new NullPointerException(ERROR_JVIEWER_PARAMETER_CANNOT_BE_NULL);
        }
        _jViewer = jViewer;
    }

    public void run()
    {
        final TransferableData transferableData = _transferableData;
        if (transferableData.getHost() != null && transferableData.getCamera() > 0)
        {
            // Captured before addConnection replaces it, so the previous connection can still be
            // re-added elsewhere.
            final Option<ViewerConnection> connectionAtPosition = _jViewer.getConnectionAtPosition(_position);
            _jViewer.addConnection(ImageSources.fromHostProtocolAndCamera(transferableData.getHost(), transferableData.getProtocol(), transferableData.getCamera()), _position);
            // Option iterates zero or one times, so nothing is moved when the target position was
            // empty.
            for (final ViewerConnection original : connectionAtPosition)
            {
                if (transferableData.getPosition().isSome())
                {
                    _jViewer.addConnection(ImageSources.fromHostProtocolAndCamera(original.getHost(), original.getProtocol(), original.getCamera()), transferableData.getPosition().some());
                }
            }
        }
        // A Julian time of zero or less leaves the viewer's time unchanged.
        if (transferableData.getJulianTime() > 0)
        {
            _jViewer.setJulianTime(transferableData.getJulianTime());
        }
        final uk.org.minerio.swing.State newState = transferableData.getState();
        // Exactly one of applyTo or restart runs, whether or not a connection was added above.
        if (newState != null)
        {
            newState.applyTo(_jViewer);
        }
        else
        {
            _jViewer.restart();
        }
    }

    private void setTransferableData(TransferableData transferableData)
    {
        if(transferableData == null)
        {
            throw new NullPointerException("transferableData parameter cannot be null");
        }
        _transferableData = transferableData;
    }
}
