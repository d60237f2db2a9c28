/*
 * Drives EventSearchPanel in two ways. The first test feeds two found events straight into the
 * panel's support object. It checks that the previous and next calls rewrite the same
 * EventQueryParams, taking the time from the earliest or latest event and making the list length
 * negative going back and positive going on. The second test stands up a local HttpServer as the
 * device and wires a JViewer on that host into a ControlSet. It then waits for the search that
 * setControlSet starts to reach searchComplete, even though the events reply has no body.
 */
package uk.org.minerio.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import fj.data.Option;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;

import uk.org.minerio.control.ControlSet;
import uk.org.minerio.control.EventDBEvent;
import uk.org.minerio.control.EventQueryParams;
import uk.org.minerio.control.Hosts;
import uk.org.minerio.swing.JViewer;

/** The previous and next event buttons page back from the earliest event shown and on from the latest. */
public class EventSearchPanelTest {

    @Test
    public void previousPagesBackFromTheEarliestAndNextOnFromTheLatest() {
        EventSearchPanel panel = new EventSearchPanel() {
        };
        // Events at times 1000 and 2000, so the earliest is 1000 and the latest 2000.
        panel.support.searchComplete(new EventDBEvent[] {new EventDBEvent(1, "Gate", 1000, 0, true, 10), new EventDBEvent(2, "Door", 2000, 0, true, 10)});
        EventQueryParams query = panel.support.getEventQueryParams();
        panel.getPreviousAlarms(30);
        assertEquals(1000, query.getTime());
        // Going back is expressed as a negative list length, -30 for a request of 30.
        assertEquals(-30, query.getListlength());
        panel.getNextAlarms(30);
        assertEquals(2000, query.getTime());
        assertEquals(30, query.getListlength());
    }

    @Test
    public void aSearchWhoseReplyIsEmptyCompletes() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> { // the device: one camera, "Gate"
            // Replies to a c_title[] request with the one quoted title, and to every other request
            // with Undefined.
            byte[] body = (ex.getRequestURI().toString().endsWith("c_title[]") ? "\"Gate\"\r\n" : "Undefined\r\n").getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.createContext("/events.cgi", ex -> { // no events: an empty reply
            // A length of -1 sends the headers with no response body at all.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        try {
            final CountDownLatch done = new CountDownLatch(1);
            EventSearchPanel panel = new EventSearchPanel() {
                @Override
                public void searchComplete(EventDBEvent[] found) {
                    done.countDown();
                }
            };
            final JViewer[] viewer = new JViewer[1];
            // The viewer is built on the event thread, and the one-element array carries it out of
            // the lambda.
            SwingUtilities.invokeAndWait(() -> viewer[0] = new JViewer());
            viewer[0].setHost(Option.some(Hosts.fromString("127.0.0.1:" + server.getAddress().getPort())));
            ControlSet cs = new ControlSet();
            cs.setViewerControl(viewer[0]);
            panel.setControlSet(cs); // starts a search
            // Fails if searchComplete is not called within ten seconds.
            assertTrue(done.await(10, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
    }
}
