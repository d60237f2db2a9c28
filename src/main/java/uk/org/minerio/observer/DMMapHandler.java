/*
 * Keeps at most one MapControl for the map tab, built from the site map file in the stored image
 * server directory, and records that file's modification time in loaded. reloadIfChanged rebuilds
 * the map only when none is shown or the file's time differs, and puts the new display in the old
 * tab's place. It is called from the View menu item, the tab change listener and tree selections.
 * A click on a camera icon starts a live drop into the viewer, taking address and protocol from a
 * matching site tree device when there is one. setJTabbedPane and setControlSet must be called
 * before the menu item is used or a camera is clicked.
 */
package uk.org.minerio.observer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

import fj.data.Option;

import com.selsara.utils.sitemap.CameraLeaf;
import com.selsara.utils.sitemap.MapControl;
import com.selsara.utils.sitemap.SiteMapComponent;
import com.selsara.utils.sitemap.SiteMapData;

import uk.org.minerio.control.ControlSet;
import uk.org.minerio.control.Hosts;
import uk.org.minerio.control.TransferableData;
import uk.org.minerio.swing.DropTask;
import uk.org.minerio.swing.JSiteTree;
import uk.org.minerio.swing.JSiteTreePanel;
import uk.org.minerio.swing.JViewer;
import uk.org.minerio.swing.MineRioDevice;
import uk.org.minerio.swing.Protocol;
import uk.org.minerio.swing.State;

/**
 * The interactive map tab: the site map of the sites folder (made with Edit Interactive Map),
 * shown through View; a click on a camera shows it live in the viewer. The map is read again when
 * its file has changed, on showing the tab and on each selection in the site tree.
 */
public class DMMapHandler implements TreeSelectionListener {

    private static final ResourceBundle resources = ResourceBundle.getBundle(DMMapHandler.class.getName());
    private static final String MAP_TAB = resources.getString("MapTab");

    private final JFrame frame;
    private ControlSet controlSet;
    private JTabbedPane tabbedPane;
    private MapControl mapControl;
    /**
     * Modification time of the site map file at the last successful build, compared with the
     * file's current time to decide whether to rebuild.
     */
    private long loaded;

    public DMMapHandler(JFrame frame) {
        this.frame = frame;
    }

    public void setControlSet(ControlSet controlSet) {
        this.controlSet = controlSet;
    }

    public void setJTabbedPane(JTabbedPane tabbedPane) {
        this.tabbedPane = tabbedPane;
        tabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // Only a switch onto the map display itself triggers the check; selecting other
                // tabs does nothing here.
                if (mapControl != null && DMMapHandler.this.tabbedPane.getSelectedComponent() == mapControl.getMapDisplay())
                    reloadIfChanged();
            }
        });
    }

    public void addViewMenuOption(JMenu menu) {
        final JCheckBoxMenuItem item = new JCheckBoxMenuItem(MAP_TAB);
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Ticking builds the map if needed and brings it forward; unticking removes the
                // tab and drops the control, so the next tick loads the file again because
                // mapControl is null.
                if (item.isSelected()) {
                    reloadIfChanged();
                    if (mapControl != null)
                        tabbedPane.setSelectedComponent(mapControl.getMapDisplay());
                } else if (mapControl != null) {
                    tabbedPane.remove(mapControl.getMapDisplay());
                    mapControl = null;
                }
                // Keeps the tick in step with the outcome: if the load failed and no map existed,
                // mapControl is still null and the item is unticked again.
                item.setSelected(mapControl != null);
            }
        });
        menu.add(item);
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        // Tree selections only refresh a map already shown and never open the tab.
        if (mapControl != null)
            reloadIfChanged();
    }

    private void reloadIfChanged() {
        final File sites = JSiteTreePanel.getJSiteTree().getStoredImageServerDirectory();
        final File file = new File(sites, SiteMapData.FILE_NAME);
        // A rebuild happens when no map is shown, or when the file's time differs from the one
        // recorded at the last build.
        if (mapControl != null && file.lastModified() == loaded)
            return;
        final MapControl newControl;
        try {
            newControl = new MapControl(SiteMapData.load(sites), false);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(frame, e.getMessage(), MAP_TAB, JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Set only after a successful load, so a failed load leaves the old time and the file is
        // tried again on the next call.
        loaded = file.lastModified();
        newControl.getMapDisplay().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The listener uses newControl rather than the field, so each display hit-tests
                // against the map it was built from.
                final SiteMapComponent clicked = newControl.mapData.getCurrentNode().getReferenceToClickedIcon(newControl, e.getPoint());
                if (clicked instanceof CameraLeaf)
                    connect((CameraLeaf) clicked);
            }
        });
        // Replacing at the old index keeps the tab where it was; with no current map, or one whose
        // tab has been removed, the index is -1 and the tab is appended.
        final int index = mapControl == null ? -1 : tabbedPane.indexOfComponent(mapControl.getMapDisplay());
        if (index >= 0) {
            tabbedPane.setComponentAt(index, newControl.getMapDisplay());
        } else {
            tabbedPane.addTab(MAP_TAB, newControl.getMapDisplay());
        }
        mapControl = newControl;
    }

    /** Shows the camera live in the viewer, through its image server in the site tree if it is there. */
    private void connect(CameraLeaf camera) {
        final JViewer viewer = controlSet.getViewerControl();
        final MineRioDevice device = findDevice(JSiteTreePanel.getJSiteTree(), camera.getHostAddress());
        final TransferableData data = new TransferableData(this, Option.<Integer>none());
        if (device != null) {
            // A matching device supplies its own address and protocol; otherwise the map's host
            // string is parsed and HTTP is used.
            data.setHost(device.getAddress(), device.getProtocol());
        } else {
            data.setHost(Hosts.fromString(camera.getHostAddress()), Protocol.HTTP);
        }
        data.setCamera(camera.getCameraNumber());
        data.setState(State.LIVE);
        // The drop goes to the viewer's active position, or to position 1 when getActivePosition
        // returns 0 or less.
        new DropTask(data, viewer, Math.max(1, viewer.getActivePosition())).start();
        tabbedPane.setSelectedIndex(0);
    }

    /** The image server in the tree whose address is the host's (any port), or null. */
    private static MineRioDevice findDevice(JSiteTree tree, String hostAddress) {
        // Walks the whole tree depth-first and compares the host string with each resolved address
        // of every device as text, so the first device in that order with a match is returned.
        final Enumeration<?> nodes = ((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            final Object user = ((DefaultMutableTreeNode) nodes.nextElement()).getUserObject();
            if (user instanceof MineRioDevice) {
                for (InetAddress address : ((MineRioDevice) user).getAddress().getInetAddress()) {
                    if (address.getHostAddress().equals(hostAddress))
                        return (MineRioDevice) user;
                }
            }
        }
        return null;
    }
}
