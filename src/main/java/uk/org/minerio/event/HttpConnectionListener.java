/*
 * Callback taking an HttpConnectionEvent: a request's state code or a plain message.
 */
package uk.org.minerio.event;

import java.util.EventListener;

public interface HttpConnectionListener extends EventListener {

    void processHttpConnectionEvent(HttpConnectionEvent event);
}
