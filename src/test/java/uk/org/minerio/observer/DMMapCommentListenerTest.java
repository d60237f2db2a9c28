/*
 * Sends two comment events from one host to a DMMapCommentListener aimed at a temporary folder.
 * The first has a speed but no position and must write nothing. The second adds latitude and
 * longitude and must produce a KML file named from the host, the port and the camera number.
 */
package uk.org.minerio.observer;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import uk.org.minerio.control.Hosts;
import uk.org.minerio.event.CommentEvent;
import uk.org.minerio.util.SpeedUnits;

/**
 * Google Earth link files written from the GPS positions in the comments.
 */
public class DMMapCommentListenerTest {

    @Test
    public void linkFileFollowsThePosition() throws Exception {
        File folder = Files.createTempDirectory("ge").toFile();
        DMMapCommentListener listener = new DMMapCommentListener();
        listener.setGELinkLocation(folder);
        listener.setGESpeedUnitsId(SpeedUnits.KILOMETRE_SPEED_STRING);
        String comment = "Version: 0.02\r\nNumber: 2\r\nName: Van\r\n" + CommentEvent.SPEED + "10\r\n";

        listener.processCommentEvent(new CommentEvent(this, comment, Hosts.fromString("127.0.0.1:8081")));
        assertTrue(folder.list().length == 0);
        listener.processCommentEvent(new CommentEvent(this, comment + CommentEvent.LATITUDE + "53:19:57.9N\r\n"
                + CommentEvent.LONGITUDE + "2:38:28.9W\r\n", Hosts.fromString("127.0.0.1:8081")));

        String kml = new String(Files.readAllBytes(new File(folder, "127.0.0.1_8081_2.kml").toPath()), "UTF-8");
        assertTrue(kml, kml.contains("<name>Van</name>"));
        // The comment's speed of 10 is shown as 10 × 1.852 = 18.52 km/h.
        assertTrue(kml, kml.contains("18.52 km/h"));
        // KML puts longitude first. 2:38:28.9W is -(2 + 38/60 + 28.9/3600) ≈ -2.64136, and
        // 53:19:57.9N is 53 + 19/60 + 57.9/3600 = 53.33275.
        assertTrue(kml, kml.matches("(?s).*<coordinates>-2\\.6413\\d*,53\\.33275\\d*,0</coordinates>.*"));
    }
}
