/*
 * The first test starts a device with two cameras and shows a JViewer in a frame. RadarStrip,
 * AnalyticsDisplay and a Z-axis AccelerometerLineGraph are attached to the viewer through one
 * ControlSet. Camera 2 is then connected at position 1 and made live, and the test waits for the
 * graph and the panel's subtext to fill. The second test needs no device: it feeds one
 * CommentEvent straight into AccelerometerControlSupport and checks the readings' timestamps.
 */
package uk.org.minerio.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

import stubs.device.Device;
import uk.org.minerio.awt.AccelerometerLineGraph;
import uk.org.minerio.control.AccelerometerControlSupport;
import uk.org.minerio.control.AccelerometerReading;
import uk.org.minerio.control.ControlSet;
import uk.org.minerio.control.Hosts;
import uk.org.minerio.control.ImageSources;
import uk.org.minerio.event.CommentEvent;
import uk.org.minerio.swing.analytics.AnalyticsDisplay;
import uk.org.minerio.swing.analytics.AnalyticsObject;

/** Live view of the stand-in's radar camera: the radar strip, the analytics boxes and the accelerometer graph follow its frames. */
public class LiveOverlaysTest {
    @Test
    public void radarStripAnalyticsAndAccelerometerGraphFollowTheFrames() throws Exception {
        // The ports are fixed; the try/finally idles the viewer and stops the device and frame
        // even when an assertion fails.
        final Device device = Device.start("--port", "18790", "--cameras", "2", "--no-mdns", "--telm-port", "18791", "--rtp-port", "18792");
        final JViewer viewer = new JViewer();
        final JFrame frame = new JFrame();
        try {
            SwingUtilities.invokeAndWait(() -> {
                frame.add(viewer);
                frame.setSize(400, 340);
                frame.setVisible(true);
            });
            // The overlays are all attached before the connection is made.
            final ControlSet controlSet = new ControlSet();
            controlSet.setViewerControl(viewer);
            RadarStrip.apply(viewer);
            new AnalyticsDisplay().setControlSet(controlSet);
            final AccelerometerLineGraph graph = new AccelerometerLineGraph(controlSet, AccelerometerLineGraph.Axis.Z);
            assertTrue(viewer.addConnection(ImageSources.fromHostProtocolAndCamera(Hosts.fromString("127.0.0.1:18790"), Protocol.HTTP, 2), 1).isRight());
            viewer.live();
            final JViewerPanel[] panel = new JViewerPanel[1];
            SwingUtilities.invokeAndWait(() -> panel[0] = viewer.getViewerPanelAtPosition(1));
            // Waits up to about 10 seconds until the graph has a non-zero maximum and the subtext
            // holds text.
            for (int i = 0; i < 100 && (graph.getMaxValueA() == 0 || panel[0].subtext.getText().isEmpty()); i++)
                Thread.sleep(100);
            // An empty invokeAndWait returns only after the events queued before it have run, so
            // the subtext is read after any update that was pending.
            SwingUtilities.invokeAndWait(() -> { });
            // The text must match the pattern, for example "Target 12 m, +30 km/h".
            assertTrue(panel[0].subtext.getText(), panel[0].subtext.getText().matches("Target \\d+ m, [-+]\\d+ km/h"));
            final List<AnalyticsObject> boxes = viewer.getAnalyticsObjects().getObjectsForSegment(1);
            // The camera's frames must give exactly one analytics box for segment 1.
            assertEquals(1, boxes.size());
            assertTrue("" + graph.getMaxValueA(), graph.getMaxValueA() >= 0.7f && graph.getMaxValueA() <= 1.3f); // z is 1 g +- 0.3
        } finally {
            viewer.idle();
            device.stop();
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    @Test
    public void theFiveAccelerometerReadingsOfAFrameAre100msApart() {
        final List<AccelerometerReading> readings = new ArrayList<>();
        // The ten accelerometer values of the frame give five readings, with MSec 250.
        new AccelerometerControlSupport(readings::addAll).processCommentEvent(new CommentEvent(this,
                "Date: 13/09/20\r\nTime: 12:26:40\r\nMSec: 250\r\nAccelerometer: 0.1,0.2,0.3,0.4,0.5,0.6,0.7,0.8,0.9,1.0\r\n", null));
        assertEquals(5, readings.size());
        for (int i = 1; i < 5; i++)
            assertEquals(readings.get(0).timestamp + i * 100, readings.get(i).timestamp);
    }
}
