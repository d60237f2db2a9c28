/*
 * Callbacks for one database search; partial and final results both arrive as lists of
 * EventDBEvent.
 */
package uk.org.minerio.event;

import java.util.EventListener;
import java.util.List;

import uk.org.minerio.control.EventDBEvent;

/**
 * Follows an event or activity database search.
 */
public interface SearchEventListener extends EventListener {

    void searchStarted();

    void searchUpdateAvailable(List<EventDBEvent> events);

    void searchFinished(List<EventDBEvent> events);
}
