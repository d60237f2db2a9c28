/*
 * Feeds TimeControlSupport picture comments and viewer state changes, and records in order what it
 * passes to a TimeControl. Only a comment carrying a date and time is reported, and only moves
 * into and out of PAUSED reach the pause callbacks.
 */
package uk.org.minerio.control;

import static org.junit.Assert.assertEquals;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

import uk.org.minerio.event.CommentEvent;
import uk.org.minerio.swing.State;

/** The time of each picture, and the viewer's pauses, reach the time control. */
public class TimeControlSupportTest {

    @Test
    public void pictureTimeAndPausesAreReported() {
        final List<String> told = new ArrayList<String>();
        TimeControlSupport support = new TimeControlSupport(new TimeControl() {
            public void setControlSet(ControlSet controlSet) {
            }

            public ControlSet getControlSet() {
                return null;
            }

            public void onNewTimeReceived(Calendar datetime, int offsetInSeconds) {
                // Each time is logged as epoch milliseconds, then a slash, then the offset in
                // seconds.
                told.add(datetime.getTimeInMillis() + "/" + offsetInSeconds);
            }

            public void onViewerPause() {
                told.add("pause");
            }

            public void onViewerUnPause() {
                told.add("unpause");
            }
        });
        // 01/01/1970 00:01:00 plus 250 ms is 60250 ms, and a UTCoffset of 60 arrives as 3600
        // seconds, which gives 60250/3600.
        support.processCommentEvent(new CommentEvent(this, "Number: 1\r\nDate: 01/01/1970\r\nTime: 00:01:00\r\nMSec: 250\r\nUTCoffset: 60\r\n",
                Hosts.fromString("127.0.0.1")));
        // A comment with no date or time adds nothing to the record.
        support.processCommentEvent(new CommentEvent(this, "Number: 1\r\n", Hosts.fromString("127.0.0.1")));
        support.propertyChangeListener().propertyChange(new PropertyChangeEvent(this, "ViewerControl.State", State.PLAY, State.PAUSED));
        support.propertyChangeListener().propertyChange(new PropertyChangeEvent(this, "ViewerControl.State", State.PAUSED, State.PLAY));
        // PLAY to LIVE is neither a pause nor an unpause, so the list ends after unpause.
        support.propertyChangeListener().propertyChange(new PropertyChangeEvent(this, "ViewerControl.State", State.PLAY, State.LIVE));
        assertEquals("[60250/3600, pause, unpause]", told.toString());
    }
}
