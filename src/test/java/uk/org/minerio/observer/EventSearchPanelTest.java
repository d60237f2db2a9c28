package uk.org.minerio.observer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import uk.org.minerio.control.EventDBEvent;
import uk.org.minerio.control.EventQueryParams;

/** The previous and next event buttons page back from the earliest event shown and on from the latest. */
public class EventSearchPanelTest {

    @Test
    public void previousPagesBackFromTheEarliestAndNextOnFromTheLatest() {
        EventSearchPanel panel = new EventSearchPanel() {
        };
        panel.support.searchComplete(new EventDBEvent[] {new EventDBEvent(1, "Gate", 1000, 0, true, 10), new EventDBEvent(2, "Door", 2000, 0, true, 10)});
        EventQueryParams query = panel.support.getEventQueryParams();
        panel.getPreviousAlarms(30);
        assertEquals(1000, query.getTime());
        assertEquals(-30, query.getListlength());
        panel.getNextAlarms(30);
        assertEquals(2000, query.getTime());
        assertEquals(30, query.getListlength());
    }
}
