/*
 * Builds a JSiteTreePanel on the event thread, then works on its shared address box, a DeviceBox,
 * directly and through the mDNS ServiceListenerClass. The listener is fed hand-made ServiceEvents
 * carrying ServiceInfos with distinct addresses. The tests check the box's row-to-address map, the
 * colour marks that follow rows when a service goes, and that changes made from another thread
 * reach the box's model on the event thread.
 */
package uk.org.minerio.swing;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.Before;
import org.junit.Test;

import uk.org.minerio.control.ControlSet;

/** The address box of a freshly built site tree panel, fed by the mDNS listener as JmDNS feeds it. */
public class JSiteTreePanelTest {
    /**
     * A fresh listener per test; it reaches the box through the panel's static address field.
     */
    private final JSiteTreePanel.ServiceListenerClass listener = new JSiteTreePanel.ServiceListenerClass();
    private JSiteTreePanel.DeviceBox box;

    @Before
    public void setUp() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                new JSiteTreePanel(new JSiteTree(HttpManager.getInstance(), new ControlSet()), HttpManager.getInstance(), new ControlSet());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        // getAddressField is static, so it returns the box of the panel built just above.
        box = JSiteTreePanel.getAddressField();
    }

    @Test
    public void anAddressIsRemovedFromAnyRowAndItsLastRowIsReturned() {
        box.addToDeviceIndexSet(3, "a");
        box.addToDeviceIndexSet(4, "b");
        box.addToDeviceIndexSet(5, "a");
        // "a" sits in rows 3 and 5; removing it clears both rows and returns the last one, 5.
        assertEquals(5, box.removeFromDeviceIndexSet("a"));
        assertEquals(4, box.removeFromDeviceIndexSet("b"));
        assertFalse(box.isInDeviceIndexToAddressMap("a") || box.isInDeviceIndexToAddressMap("b"));
    }

    @Test
    public void whenTheMiddleServiceGoesTheLaterRowsKeepTheirAddressesAndMarks() throws Exception {
        final ServiceInfo a = service("127.0.0.1", "rows"), b = service("127.0.0.2", "rows"), c = service("127.0.0.3", "rows");
        SwingUtilities.invokeAndWait(() -> {
            // Added and resolved events both add a row: a goes to row 3, b to row 4 and c to row
            // 5, after the box's three earlier items.
            listener.serviceAdded(event(a));
            listener.serviceAdded(event(b));
            listener.serviceResolved(event(c));
            box.addToUsedDeviceIndexSet(5); // c is added to the tree
            // Removing b shifts c from row 5 to row 4, and the used mark moves with it.
            listener.serviceRemoved(event(b));

            assertEquals(5, box.getItemCount());
            assertEquals(new ServiceInfoWithNiceToString(c), box.getItemAt(4));
            assertEquals(Integer.valueOf(3), box.getIndexFromDeviceIndexToAddressMap("127.0.0.1"));
            assertEquals(Integer.valueOf(4), box.getIndexFromDeviceIndexToAddressMap("127.0.0.3"));
            assertFalse(box.isInDeviceIndexToAddressMap("127.0.0.2"));
            // Row 3 (a, not used) is drawn blue, and row 4 (c, marked used before the shift) is
            // drawn red.
            assertEquals(Color.BLUE, colour(3));
            assertEquals(Color.red, colour(4));
        });
    }

    @Test
    public void eventsFromANetworkThreadChangeTheBoxOnTheEventThread() throws Exception {
        final List<Boolean> onEventThread = new CopyOnWriteArrayList<>();
        box.getModel().addListDataListener(new ListDataListener() {
            @Override
            public void intervalAdded(ListDataEvent e) {
                onEventThread.add(SwingUtilities.isEventDispatchThread());
            }

            @Override
            public void intervalRemoved(ListDataEvent e) {
                onEventThread.add(SwingUtilities.isEventDispatchThread());
            }

            @Override
            public void contentsChanged(ListDataEvent e) {
                onEventThread.add(SwingUtilities.isEventDispatchThread());
            }
        });
        ServiceInfo a = service("127.0.0.1", "thread"), b = service("127.0.0.2", "thread");
        // The test's thread stands in for JmDNS's.
        listener.serviceAdded(event(a));
        listener.serviceResolved(event(b));
        // b is already present from its resolved event, so adding it again leaves the box
        // unchanged.
        listener.serviceAdded(event(b));
        listener.serviceRemoved(event(b));
        SwingUtilities.invokeAndWait(() -> {
            // After b's removal only a remains beyond the three earlier items, at row 3.
            assertEquals(4, box.getItemCount());
            assertEquals(new ServiceInfoWithNiceToString(a), box.getItemAt(3));
        });
        // Three model events: a added, b added, b removed; the repeated add of b fires none.
        assertEquals(3, onEventThread.size());
        assertFalse(onEventThread.contains(false));
    }

    private static ServiceInfo service(String host, String tag) {
        return ServiceInfo.create("_minerio-video._tcp.local.", host + ": MineRio Video Server " + tag, 8081, "");
    }

    private static ServiceEvent event(final ServiceInfo info) {
        // Only the four getters are overridden, each returning the given ServiceInfo's values.
        return new ServiceEvent(JSiteTreePanelTest.class) {
            @Override
            public JmDNS getDNS() {
                return null;
            }

            @Override
            public String getType() {
                return info.getType();
            }

            @Override
            public String getName() {
                return info.getName();
            }

            @Override
            public ServiceInfo getInfo() {
                return info;
            }
        };
    }

    private Color colour(int row) {
        // Asks the box's renderer to draw the row unselected and without focus, and reads the
        // colour it would use.
        return box.getRenderer().getListCellRendererComponent(new JList(), box.getItemAt(row), row, false, false).getForeground();
    }
}
