/*
 * Starts a device with flags --no-rtc, --no-varlist and --no-mdns on fixed ports, connects a fresh
 * JViewer to its camera 1 and reads back the device's current_julian variable. The first
 * connection must bring that clock within 5 seconds of the host's time in seconds. After the test
 * writes a fixed value to it over HTTP, a second connection must leave it within 5 of that value.
 */
package uk.org.minerio.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URL;

import org.junit.After;
import org.junit.Test;

import stubs.device.Device;
import uk.org.minerio.control.Host;
import uk.org.minerio.control.HostData;
import uk.org.minerio.control.Hosts;
import uk.org.minerio.control.ImageSources;

/** Connecting to a device without a real-time clock (the stand-in) sets its clock only while it is unset. */
public class JViewerClockTest {
    private final Device device;
    /**
     * The port here must match the --port flag given to Device.start.
     */
    private final Host host = Hosts.fromString("127.0.0.1:18395");

    /**
     * JUnit 4 builds a new instance for each test method, so each test gets its own device,
     * stopped again in tearDown.
     */
    public JViewerClockTest() throws Exception {
        device = Device.start("--port", "18395", "--cameras", "2", "--no-rtc", "--no-varlist", "--no-mdns",
                "--telm-port", "18396", "--rtp-port", "18397");
    }

    @After
    public void tearDown() throws Exception {
        device.stop();
    }

    private long deviceClockAfterConnecting() throws Exception {
        // Resets the host's cached camera list before each connection, so the second connection
        // does not start from what the first left.
        HostData.getHostData(host).setCameras(null);
        assertTrue(new JViewer().addConnection(ImageSources.fromHostProtocolAndCamera(host, Protocol.HTTP, 1), 1).isRight());
        return Long.parseLong(device.variable("current_julian"));
    }

    @Test
    public void setsTheClockOfADeviceStillAt1970ButLeavesASetOneAlone() throws Exception {
        // The device clock is in seconds, so the host's milliseconds are divided by 1000 before
        // comparing.
        assertTrue(Math.abs(deviceClockAfterConnecting() - System.currentTimeMillis() / 1000) < 5);

        // The stream is opened only to send the GET that sets the variable, and is closed at once.
        new URL("http://127.0.0.1:18395/variable.cgi?current_julian=100000000").openStream().close(); // March 1973
        assertEquals(100000000, deviceClockAfterConnecting(), 5);
    }
}
