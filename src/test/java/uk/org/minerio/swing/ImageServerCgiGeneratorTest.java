/*
 * Checks the CGI URLs that a JViewer's command generator builds for live and replay viewing.
 * knownHost gives a host three cameras, connections are added at layout positions, and
 * getCgiCommands is then read back as strings. Live viewing yields one display_pic request per
 * host; replay yields a replay_pic request carrying the control, multiplier and time.
 */
package uk.org.minerio.swing;

import static org.junit.Assert.assertEquals;

import javax.swing.SwingUtilities;

import org.junit.Test;

import uk.org.minerio.control.Camera;
import uk.org.minerio.control.ConnectionFactories;
import uk.org.minerio.control.ConnectionFactory;
import uk.org.minerio.control.Host;
import uk.org.minerio.control.HostData;
import uk.org.minerio.control.Hosts;
import uk.org.minerio.control.ImageSources;
import uk.org.minerio.control.Layout;

/** The live and replay requests a viewer sends: one per device, its cameras as a sequence mask. */
public class ImageServerCgiGeneratorTest {

    private static Host knownHost(String address) {
        Host host = Hosts.fromString(address);
        // The three cameras, numbered 1 to 3, are attached to the host's shared data, so they are
        // known when the requests are built.
        HostData.getHostData(host).setCameras(new Camera[] {new Camera("a", 1, true), new Camera("b", 2, true), new Camera("c", 3, true)});
        return host;
    }

    @Test
    public void liveRequestPerHostWithSequenceOrCamera() throws Exception {
        final JViewer[] viewer = new JViewer[1];
        SwingUtilities.invokeAndWait(() -> {
            viewer[0] = new JViewer();
            viewer[0].getLayoutPlugin().setLayout(Layout.QUAD);
        });
        // Both hosts share an address and differ only in port, and each gets its own request.
        Host a = knownHost("127.0.0.1:7001"), b = knownHost("127.0.0.1:7002");
        // Host a's cameras 1 and 3 fill positions 1 and 2, and host b's camera 2 fills position 3.
        viewer[0].addConnection(ImageSources.fromHostProtocolAndCamera(a, Protocol.HTTP, 1), 1);
        viewer[0].addConnection(ImageSources.fromHostProtocolAndCamera(a, Protocol.HTTP, 3), 2);
        viewer[0].addConnection(ImageSources.fromHostProtocolAndCamera(b, Protocol.HTTP, 2), 3);
        ConnectionFactory[] cgis = viewer[0].getCgiCommandGenerator().getCgiCommands();
        String common = "&id=" + viewer[0].getConnectionId() + "&res=med&format=mp4&txmode=binary";
        assertEquals(2, cgis.length);
        // Cameras 1 and 3 set bits 0 and 2, which gives seq=5; host b has a single camera, so it
        // is sent as cam=2 instead.
        assertEquals("http://127.0.0.1:7001/display_pic.cgi?seq=5" + common, ConnectionFactories.toString.f(cgis[0]));
        assertEquals("http://127.0.0.1:7002/display_pic.cgi?cam=2" + common, ConnectionFactories.toString.f(cgis[1]));
    }

    @Test
    public void replayRequestCarriesTheCommandMultiplierAndChosenTime() throws Exception {
        final JViewer[] viewer = new JViewer[1];
        SwingUtilities.invokeAndWait(() -> viewer[0] = new JViewer());
        Host host = knownHost("127.0.0.1:7003"); // nothing listens there, so the stream itself fails
        viewer[0].addConnection(ImageSources.fromHostProtocolAndCamera(host, Protocol.HTTP, 2), 1);
        viewer[0].setFastForwardMultiplier(8);
        viewer[0].setJulianTime(1600000000);
        // Setting the multiplier and time before fastForward puts both into the FFWD request, as
        // ffmult=8 and time=1600000000.
        viewer[0].fastForward();
        ConnectionFactory[] cgis = viewer[0].getCgiCommandGenerator().getCgiCommands();
        assertEquals("http://127.0.0.1:7003/replay_pic.cgi?cam=2&id=" + viewer[0].getConnectionId()
                + "&control=FFWD&ffmult=8&time=1600000000&txmode=binary", ConnectionFactories.toString.f(cgis[0]));
    }
}
