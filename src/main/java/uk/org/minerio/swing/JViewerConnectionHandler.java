package uk.org.minerio.swing;

import javax.swing.SwingUtilities;

import uk.org.minerio.event.ConnectionEvent;
import uk.org.minerio.event.ConnectionListener;

/**
 * Listens to the viewer's connection list: when connections are removed, every panel whose
 * position no longer has a connection stops showing that connection's last frame and shows the
 * blanking image (an idle viewer already shows its idle image everywhere).
 */
final class JViewerConnectionHandler implements ConnectionListener
{
    private final JViewer viewer;

    JViewerConnectionHandler(final JViewer viewer)
    {
        this.viewer = viewer;
    }

    public void processConnectionEvent(final ConnectionEvent event)
    {
        // 0 = added; 1 = one removed, 2 = all removed.
        if (event.getType() == 0)
            return;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (viewer.viewerPanels == null || viewer.getState().equals(State.IDLE))
                    return;
                for (final JViewerPanel panel : viewer.viewerPanels.get())
                {
                    if (panel != null && viewer.getConnectionAtPosition(panel.getPosition()).isNone())
                        panel.showBlankingImage(viewer.getBlankingImage());
                }
            }
        });
    }
}
