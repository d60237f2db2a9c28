package uk.org.minerio.swing;

import fj.data.Option;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import uk.org.minerio.awt.ViewerConnection;
import uk.org.minerio.control.HostData;
import uk.org.minerio.control.ViewerPanel;

/**
 * The purpose of the class is to trap when the user selects/unselects the
 * ViewerPanel that is currently the active position.
 *
 * A single left mouse button click with no other modifiers has the following effect:
 * 1. ViewerPanel is not the active position... makes it the active position.
 * 2. ViewerPanel is the active position... clears the active position, if unselecting is enabled.
 */
final class ActiveConnectionHandler extends MouseAdapter {

    private final JViewer jViewer;

    ActiveConnectionHandler(final JViewer jViewer) {
        super();
        this.jViewer = jViewer;
    }

    @Override
    public void mouseReleased(final MouseEvent e) {
        final Option<ViewerPanel> viewerPanelOption = JViewer.getEventViewerPanel(e);
        if (!viewerPanelOption.isSome()) {
            return;
        }
        final ViewerPanel viewerPanel = viewerPanelOption.some();
        // Acts only outside IDLE, and only on a single click. ORing in BUTTON1_MASK leaves the
        // value equal to BUTTON1_MASK only when no other modifier bit is set, so Shift, Ctrl or
        // other buttons make the test fail.
        if (!jViewer.getState().equals(State.IDLE)
                && (e.getModifiers() | InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK
                && e.getClickCount() == 1) {
            for (ViewerPanel viewerPanel2 : jViewer.viewerPanels.get()) {
                if (viewerPanel2.getPosition() == viewerPanel.getPosition()) {
                    if (viewerPanel2.getPosition() == jViewer.getActivePosition()) {
                        // If user is selecting the same 'panel to disconnect it'
                        if (jViewer.isUnselectActivePosition()) {
                            // Position 0 is what clears the active position. A repeat click keeps
                            // the panel active when unselecting is disabled.
                            jViewer.setActivePosition(0);
                        }
                    } else {
                        //need to connect
                        jViewer.setActivePosition(viewerPanel2.getPosition());
                        //retrieve connection if ANY!
                        for (ViewerConnection connection : jViewer.getConnectionAtPosition(viewerPanel2.getPosition())) {
                            final HostData hostData = HostData.getHostData(connection.getHost());
                            final Option<Integer> audioFeatures = hostData.getAudioFeatures();
                            // An absent audio feature value defaults to 1, so a host with unknown
                            // features also restarts. Otherwise only bit 0 decides.
                            if ((audioFeatures.orSome(1) & 1) == 1) {
                                jViewer.restart();
                            }
                        }
                    }
                    // Only the first panel with a matching position is handled.
                    break;
                }
            }
        }
    }
}
