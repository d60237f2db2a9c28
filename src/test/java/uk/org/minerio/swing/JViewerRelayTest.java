/*
 * Each test starts a device with one camera and the given number of relays on its own port, and
 * points a JViewer at it with setHost alone. Relay state is checked both through the viewer's
 * bitmasks and through the device's relay_close_mask variable. The device is polled, since it may
 * show a change only after the viewer's call has returned.
 */
package uk.org.minerio.swing;

import static org.junit.Assert.assertEquals;

import fj.data.Option;

import org.junit.After;
import org.junit.Test;

import stubs.device.Device;
import uk.org.minerio.control.Hosts;

/** Relays of the stand-in device: listed, closed and opened through the viewer; none on a device without relays. */
public class JViewerRelayTest {
    /**
     * Set by viewerOf, so tearDown assumes each test has called it.
     */
    private Device device;

    @After
    public void tearDown() throws Exception {
        device.stop();
    }

    private JViewer viewerOf(int port, String relays) throws Exception {
        // Telemetry and RTP ports of 0 are passed, so these tests use no fixed ports but the HTTP
        // one.
        device = Device.start("--port", "" + port, "--cameras", "1", "--relays", relays, "--no-mdns",
                "--telm-port", "0", "--rtp-port", "0");
        JViewer viewer = new JViewer();
        viewer.setHost(Option.some(Hosts.fromString("127.0.0.1:" + port)));
        return viewer;
    }

    /**
     * Polls every 50 ms for up to 100 tries, so about 5 seconds, then asserts so a timeout fails
     * with both values shown.
     */
    private void waitForClosedMask(String mask) throws InterruptedException {
        for (int i = 0; i < 100 && !device.variable("relay_close_mask").equals(mask); i++)
            Thread.sleep(50);
        assertEquals(mask, device.variable("relay_close_mask"));
    }

    @Test
    public void closesAndOpensTheRelaysTheDeviceHas() throws Exception {
        JViewer viewer = viewerOf(18391, "3");
        // With relays set to 3, the viewer is expected to report mask 7, the low three bits.
        assertEquals(7, viewer.getAvailableRelayBitmask());
        viewer.setRelayClosed(2);
        // After setRelayClosed(2), the device's mask is expected to read "2,0" and the viewer's
        // closed bitmask 2.
        waitForClosedMask("2,0");
        assertEquals(2, viewer.getClosedRelayBitmask());
        viewer.setRelayOpen(2);
        waitForClosedMask("0,0");
        assertEquals(0, viewer.getClosedRelayBitmask());
    }

    @Test
    public void aDeviceWithoutRelaysListsNone() throws Exception {
        JViewer viewer = viewerOf(18392, "0");
        assertEquals(0, viewer.getAvailableRelayBitmask());
        assertEquals(0, viewer.getClosedRelayBitmask());
    }
}
