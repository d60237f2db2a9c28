/*
 * Checks that TelemetryControlSupport turns PTZ commands into single UDP datagrams sent to the
 * telemetry port stored for the host of the viewer's active camera. A loopback socket plays the
 * device, and each command's exact ASCII payload is read back in turn.
 */
package uk.org.minerio.control;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.swing.SwingUtilities;

import org.junit.Test;

import uk.org.minerio.swing.JViewer;
import uk.org.minerio.swing.Protocol;

/** The PTZ datagrams sent to the device's telemetry port for the viewer's camera. */
public class TelemetryControlSupportTest {

    /**
     * A datagram longer than 100 bytes is cut to that size, and only the received length is
     * decoded.
     */
    private static String receive(DatagramSocket socket) throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[100], 100);
        socket.receive(packet);
        return new String(packet.getData(), 0, packet.getLength(), "US-ASCII");
    }

    @Test
    public void moveZoomAndPresetDatagrams() throws Exception {
        // Port 0 picks a free port, and the timeout makes receive throw rather than hang if
        // nothing arrives.
        DatagramSocket device = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        device.setSoTimeout(5000);
        Host host = Hosts.fromString("127.0.0.1:7011");
        HostData.getHostData(host).setCameras(new Camera[] {new Camera("a", 1, true), new Camera("b", 2, true)});
        HostData.getHostData(host).setHostProperty(HostData.HOST_PROPERTY_TELEMETRY_PORT, device.getLocalPort());
        final JViewer[] viewer = new JViewer[1];
        // The viewer is built and switched to position 1 on the Swing event thread, and
        // invokeAndWait blocks until each step is done.
        SwingUtilities.invokeAndWait(() -> viewer[0] = new JViewer());
        viewer[0].addConnection(ImageSources.fromHostProtocolAndCamera(host, Protocol.HTTP, 2), 1);
        SwingUtilities.invokeAndWait(() -> viewer[0].setActivePosition(1));

        ControlSet controlSet = new ControlSet();
        // The wrapped control is a proxy whose every method returns null, so it does nothing.
        TelemetryControlSupport telemetry = new TelemetryControlSupport((TelemetryControl) Proxy.newProxyInstance(
                TelemetryControl.class.getClassLoader(), new Class<?>[] {TelemetryControl.class}, (proxy, method, args) -> null));
        telemetry.setControlSet(controlSet);
        controlSet.setViewerControl(viewer[0]);

        telemetry.moveNorth(5);
        assertEquals("*202~~#P2", receive(device));
        telemetry.startZoomIn();
        assertEquals("*202~~1", receive(device));
        telemetry.gotoPreset(7);
        assertEquals("*202~~*907", receive(device));
        device.close();
    }
}
