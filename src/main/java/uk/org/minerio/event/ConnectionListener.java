/*
 * Callback told of each ConnectionEvent: a connection added, removed, or all removed.
 */
package uk.org.minerio.event;

import java.util.EventListener;

public interface ConnectionListener extends EventListener {

    void processConnectionEvent(ConnectionEvent event);
}
