package uk.org.minerio.observer;

import uk.org.minerio.event.HttpConnectionEvent;
import uk.org.minerio.event.HttpConnectionListener;
import uk.org.minerio.i18n.Common;
import uk.org.minerio.swing.common.JStatusBar;

/**
 * Reports the viewer's failed HTTP connections (types 3, 4 and 9) and stalled streams (type 1)
 * in the main status bar and the log.
 */
final class JViewerHttpConnectionHandler implements HttpConnectionListener {
    private final MineRioObserVer observer;

    JViewerHttpConnectionHandler(MineRioObserVer observer) {
        this.observer = observer;
    }

    public void processHttpConnectionEvent(HttpConnectionEvent e) {
        int type = e.getType();
        if (type == 1 || type == 3 || type == 4 || type == 9) {
            String message = String.format(Common.CANNOT_REACH_XX, e.getURL().getHost());
            observer.log.warn(message + " (" + type + ')');
            JStatusBar.getMainSystemStatusBar().setMainMessageAndClear(message, 5000);
        }
    }
}
