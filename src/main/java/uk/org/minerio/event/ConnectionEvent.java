package uk.org.minerio.event;

import uk.org.minerio.awt.ViewerConnection;

/**
 * A change to a viewer's connection list. Types: 0 a connection was added (it is given by
 * getViewerConnection), 1 a connection was removed, 2 all connections were removed.
 */
public class ConnectionEvent {

    private final int type;
    private ViewerConnection viewerConnection;

    public ConnectionEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public ViewerConnection getViewerConnection() {
        return viewerConnection;
    }

    public void setViewerConnection(ViewerConnection viewerConnection) {
        this.viewerConnection = viewerConnection;
    }
}
