/*
 * Callback taking a PluggableViewEvent, which carries a command name and its source.
 */
package uk.org.minerio.event;

import java.util.EventListener;

public interface PluggableViewListener extends EventListener {

    void processPluggableViewEvent(PluggableViewEvent event);
}
