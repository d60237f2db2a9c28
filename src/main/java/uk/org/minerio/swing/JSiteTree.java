/*
 * Shows stored, temporary and auto-discovered image servers and decoders in one Swing tree, and
 * turns presses, popup menu choices, keys and drops on it into viewer connections, changes under
 * the sites directory and decoder commands. mousePressed keeps the press event, and each later
 * handler and menu action finds its node again from that event's location, so menus act on the
 * pressed row rather than on the selection. Slower steps are run through Worker tasks or plain
 * threads, while node changes are announced through the one shared DefaultTreeModel. Decoder
 * monitors and segments are changed by building CGI commands and sending the first one through the
 * HttpManager.
 */
package uk.org.minerio.swing;

import fj.data.Either;
import fj.data.Option;

import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

import uk.org.minerio.awt.DefaultLayoutPlugin;
import uk.org.minerio.awt.ViewerConnection;
import uk.org.minerio.control.Camera;
import uk.org.minerio.control.ConnectionFactories;
import uk.org.minerio.control.ConnectionFactory;
import uk.org.minerio.control.ControlSet;
import uk.org.minerio.control.Decoder;
import uk.org.minerio.control.DecoderCgiCommandGenerator;
import uk.org.minerio.control.EvdaDecoderQueryParams;
import uk.org.minerio.control.Host;
import uk.org.minerio.control.HostData;
import uk.org.minerio.control.Hosts;
import uk.org.minerio.control.IDecoderNode;
import uk.org.minerio.control.IMineRioDevice;
import uk.org.minerio.control.ImageSources;
import uk.org.minerio.control.Layout;
import uk.org.minerio.control.LayoutEnum;
import uk.org.minerio.control.Monitor;
import uk.org.minerio.control.Segment;
import uk.org.minerio.control.TranscodeProfiles;
import uk.org.minerio.control.TransferableData;
import uk.org.minerio.control.VanguardDecoderCgiCommandGenerator;
import uk.org.minerio.i18n.Common;
import uk.org.minerio.util.ResourceHelper;
import uk.org.minerio.util.Strings;

/**
 * Tree of image servers and decoders.
 * <p>
 * The stored image servers branch mirrors the sites directory on disk: folders become folder nodes, a folder
 * holding a siteinfo.ini becomes an image server node and a folder holding a decoder.xml becomes a decoder node.
 * Temporary and auto-discovered image servers are kept under their own branches.
 * <p>
 * Right-clicking a node shows a popup menu for it. Single-clicking an image server loads its cameras and
 * connects the viewer. Folders, image servers and cameras can be dragged within the tree and onto decoder segments.
 */
@SuppressWarnings({"ClassNamePrefixedWithPackageName", "ClassHasNoToStringMethod"})
public final class JSiteTree extends JTree implements MouseListener, TreeExpansionListener{
    private static final Logger log = Logger.getLogger(JSiteTree.class);
    // The bundle is looked up under this class's name. Every label below is read while the class
    // initialises, so a key missing from the bundle makes getString throw MissingResourceException
    // and the class fails to load.
    private static final ResourceBundle resources = ResourceBundle.getBundle(JSiteTree.class.getName());
    private static final String STORED_SITES = resources.getString("StoredImageServers");
    private static final String TEMP_SITES = resources.getString("TemporaryImageServers");
    private static final String AUTO_DISCOVERED_SITES = resources.getString("AutoDiscoveredImageServers");
    private static final String UNABLE_TO_CREATE_TEMP_SERVER = resources.getString("UnableToCreateTempServer");
    private static final String UNABLE_TO_RETRIEVE_CAMERA_LIST = resources.getString("UnableToRetrieveCameraList");
    private static final String ERROR = resources.getString("Error");
    private static final String WARNING = resources.getString("Warning");
    private static final String ADD_IMAGE_SERVER = resources.getString("AddImageServer");
    private static final String ADD_NEW_DECODER = resources.getString("AddNewDecoder");
    private static final String DELETE = resources.getString("Delete");
    private static final String UNABLE_TO_ADD_IMAGE_SERVER = resources.getString("UnableToAddImageServer");
    private static final String CONFIRM_DELETE_IMAGE_SERVER = resources.getString("ConfirmDeleteImageServer");
    private static final String ARE_YOU_SURE = resources.getString("AreYouSure");
    private static final String ENTER_FOLDER_NAME = resources.getString("EnterFolderName");
    private static final String PROPERTIES = resources.getString("Properties");
    private static final String PROXY_MONITOR = resources.getString("ProxyMonitor");
    private static final String APPLY_TO_MONITOR = resources.getString("ApplyToMonitor");
    private static final String APPLY_SEQ_TO_MONITOR = resources.getString("ApplySeqToMonitor");
    private static final String RENAME = resources.getString("Rename");
    private static final String SORT = resources.getString("Sort");
    private static final String DISCONNECT_IMAGE_SERVER = resources.getString("DisconnectImageServer");
    private static final String DISCONNECT_ALL = resources.getString("DisconnectAll");
    private static final String DISCONNECT_CAMERA = resources.getString("DisconnectCamera");
    private static final String LAYOUT_NOT_SUPPORTED_ON_DECODER = resources.getString("ObserverLayoutNotAvailableAtDecoder");
    private static final String VIEW_REF_IMAGE = resources.getString("RefImage");
    // The folder marker for an image server. SiteInfoFilenameFilter matches it case-insensitively
    // when the tree is read from disk, while new files are created under exactly this spelling.
    private static final String SITEINFO_INI = "siteinfo.ini";
    /** The control set this tree drives. */
    public final ControlSet controlSet;
    // Fixed first child of the root. buildStoredServerBranch empties it and refills it from the
    // sites directory.
    private final DefaultMutableTreeNode storedImageServers;
    // Null until a temporary server is first added outside the local network. It is set back to
    // null when its last server is removed and the branch is taken off the root, so every reader
    // checks for null.
    private DefaultMutableTreeNode temporaryImageServers;
    // Created in the constructor. Unlike the temporary branch it stays under the root even when it
    // has no children.
    private DefaultMutableTreeNode autoDiscoveredImageServers;
    // The tree's selection captured at a non-left press. The renderer draws a border around this
    // node while clickedNode is set.
    private DefaultMutableTreeNode currentSelectedNode;
    // Set on non-left presses and releases and cleared by ClickedNodePopupListener when a popup
    // closes. The renderer draws its highlight border only while this is non-null.
    private DefaultMutableTreeNode clickedNode;
    // The sites directory. It stays null until setStoredImageServerDirectory succeeds, and actions
    // that need it call hasImageServersRootDir first.
    private File imageServersRootDir;
    /** The root node of this tree. */
    public final DefaultMutableTreeNode root;
    /** The decoder monitor node that the sequence dialog applies to. */
    public DefaultMutableTreeNode _monitorNode;
    // Every structural change is announced through this model via model.get(), so views update
    // without a full reload.
    private final EDT<DefaultTreeModel> model;
    private final SiteInfoFilenameFilter siteInfoFilter;
    private final DirectoryFilter directoryFilter;
    // The most recent press on the tree. Popup actions, drags and mouseReleased recover their node
    // from its coordinates. Before the first press it is null, and getTreeNodeFromMousePress then
    // returns null.
    private MouseEvent mousePressEvent;
    // Popup menus
    private JPopupMenu imageServerMenu;
    private JPopupMenu cameraMenu;
    private JPopupMenu folderMenu;
    private JPopupMenu rootDecoderMenu;
    private JPopupMenu decoderMonitorMenu;
    private JPopupMenu storedImageServerMenu;
    // Kept as fields so that setApplyToMonitorEnabled and setApplySeqToMonitorEnabled can switch
    // these items on and off after the menu is built.
    private JMenuItem applyToMonitor;
    private JMenuItem applySeqToMonitor;

    // Found and cached by getOwner on first use. It stays null while the tree is not inside a
    // JFrame.
    private JFrame owner;
    private DragSource dragSource;
    // Created on first use by getRefViewDialog.
    private JRefViewDialog _jRefViewDialog;
    private boolean toFrontOnAlarm = true;
    private final ClickedNodePopupListener clickedNodePopupListener = new ClickedNodePopupListener();
    // Bounds of the reference image dialog. displayRefImages applies them every time the dialog is
    // shown.
    private int _refImX;
    private int _refImY;
    private int _refImWidth;
    private int _refImHeight;
    private boolean _isRefImOnTop;
    private boolean _useBlankingImageOnDisconnect = true;
    // Set true just before a single left click is handled, which makes updateSelectedNode reload
    // the device from disk. It is set false only after a temporary server is added, so the new
    // server is not reloaded.
    private boolean _isNodeRefresh;
    public boolean _isDecoderSequence;
    // The decoder most recently acted on. setCurrentDecoder ignores null, so once set it is
    // replaced but never cleared.
    private Decoder _currentDecoder;
    // This one instance is handed to property dialogs. setTranscodeProfiles copies entries into it
    // instead of replacing it, so holders of the reference see the new profiles.
    private final TranscodeProfiles _transcodeProfiles = new TranscodeProfiles();
    // The node under the latest press of any button. The drop handler reads it to learn which node
    // is being dragged, because folder transfers carry no node.
    private DefaultMutableTreeNode lastPressedNode;
    private final HttpManager httpManager;
    // Site name to its addresses. addToSiteToServerMap refuses an address already listed under any
    // site, so each address belongs to at most one site.
    private Map<String, List<String>> siteToServerMap = new HashMap<>();
    private List<String> deletedAutoDiscoveredSiteList = new ArrayList<>();
    // Kept free of duplicates by the contains check when adding.
    private List<String> availableAutoDiscoveredSiteList = new ArrayList<>();
    // Static, so it is shared by every tree and keyed by alarm id. Each constructor replaces it
    // with a new empty map.
    private static Map<Integer, Clip> clipMap;


    // <editor-fold desc="Getters/Setters">

    /** Adds a site to the available site list (from discovery). */
    public void addToAvailableAutoDiscoveredSiteList(String address) {
        // The contains check keeps each address in the list at most once, so a single removal
        // clears it.
        if (!availableAutoDiscoveredSiteList.contains(address)) {
            availableAutoDiscoveredSiteList.add(address);
        }
    }

    /** Removes a site from the available site list (when removed from the tree). */
    public void removeFromAvailableAutoDiscoveredSiteList(String address) {
        if (availableAutoDiscoveredSiteList.contains(address)) {
            availableAutoDiscoveredSiteList.remove(address);
        }
    }

    /** Removes a site from the deleted site list. */
    public void removeFromDeletedAutoDiscoveredSiteList(String address) {
        if (deletedAutoDiscoveredSiteList.contains(address)) {
            deletedAutoDiscoveredSiteList.remove(address);
        }
    }

    /** Sets the auto-discovered tree node. */
    public synchronized void setAutoDiscoveredImageServers(DefaultMutableTreeNode autoDiscoveredImageServers) {
        this.autoDiscoveredImageServers = autoDiscoveredImageServers;
    }

    /** Sets the main tree node for temporary devices. */
    public synchronized void setTemporaryImageServers(DefaultMutableTreeNode temporaryImageServers) {
        this.temporaryImageServers = temporaryImageServers;
    }

    /** Returns the global constant for the auto-discovered tree node string. */
    public static String getAutoDiscoveredSites() {
        return AUTO_DISCOVERED_SITES;
    }

    /** Returns the global constant for the temporary site tree node string. */
    public static String getTempSites() {
        return TEMP_SITES;
    }

    /** Adds a site address to a site name in the local map. */
    public synchronized void addToSiteToServerMap(String site, String address) {
        // An address already listed under any site is ignored, even when a different site is
        // named. The first site an address was added to keeps it.
        if (isAddressInSiteToServerMap(address)) {
            return;
        }
        // See if it is a new one or whether we should add a second address.
        if (siteToServerMap.containsKey(site)) {
            List<String> addressList = siteToServerMap.get(site);
            if (addressList == null) {
                addressList = new ArrayList<>();
                addressList.add(address);
            } else if (!addressList.contains(address)) {
                addressList.add(address);
            }
        } else {
            // A site not yet in the map gets a one-element list. Adding site S with address A
            // stores S -> [A], and a second address B for S later gives S -> [A, B].
            List<String> addressList = new ArrayList<>();
            addressList.add(address);
            siteToServerMap.put(site, addressList);
        }
    }

    /** Returns whether a site is currently in the map. */
    public boolean isAddressInSiteToServerMap(String address) {
        // A linear scan over every site's list. Its cost grows with the total number of stored
        // addresses.
        for (String key : siteToServerMap.keySet()) {
            List<String> addressList = siteToServerMap.get(key);
            if (addressList.contains(address)) {
                return true;
            }
        }
        return false;
    }

    /** Get a site from the address list. */
    public Option<String> getSiteFromSiteToServerMap(String address) {
        // Because addToSiteToServerMap keeps addresses unique across sites, at most one key can
        // match. The result is Option.none() when no list holds the address.
        for (String key : siteToServerMap.keySet()) {
            List<String> addressList = siteToServerMap.get(key);
            if (addressList.contains(address)) {
                return Option.some(key);
            }
        }
        return Option.none();
    }
    // </editor-fold>

    /** Creates a new site tree. */
    public JSiteTree(HttpManager httpManager, ControlSet controlSet) {
        super();
        this.httpManager = httpManager;             // Needed when connecting to the decoder to apply the sequence / original layout.
        this.controlSet = controlSet;
        // propertyChangeListener is a field initialiser. Java runs field initialisers after
        // super() and before the rest of the constructor body, wherever they appear in the class,
        // so the listener is already built here.
        controlSet.addPropertyChangeListener(propertyChangeListener);
        // The root is hidden by setRootVisible(false), so its label is never shown. Its children
        // appear as the top rows.
        root = new DefaultMutableTreeNode("ROOT");
        // The stored branch is added first and the auto-discovered branch second. A temporary
        // branch created later is appended after both.
        storedImageServers = new DefaultMutableTreeNode(STORED_SITES);
        root.add(storedImageServers);
        autoDiscoveredImageServers = new DefaultMutableTreeNode(AUTO_DISCOVERED_SITES);
        root.add(autoDiscoveredImageServers);
        model = EDT.create(new DefaultTreeModel(root));
        setModel(model.get());
        setRootVisible(false);
        setShowsRootHandles(true);
        setCellRenderer(new CellRenderer());
        siteInfoFilter = new SiteInfoFilenameFilter();
        directoryFilter = new DirectoryFilter();
        // Setting selection mode and adding listeners.
        setSelectionModel(new TreeSelectionModel());
        addMouseListener(this);
        addTreeExpansionListener(this);
        // A JTree shows per-cell tooltips only when registered with the ToolTipManager. The
        // renderer's setToolTipText calls depend on this registration.
        ToolTipManager.sharedInstance().registerComponent(this);
        // Creating popup menus ...
        buildImageServerPopupMenu();
        buildCameraPopupMenu();
        buildFolderPopupMenu();
        buildRootDecoderPopupMenu();
        buildDecoderMonitorPopupMenu();
        buildStoredImageServerPopupMenu();
        // Runs after the menus exist, and after the tree becomes its own drop target. The gesture
        // recogniser it installs is what starts drags, since setDragEnabled is overridden to do
        // nothing.
        initialiseDragAndDrop();
        addKeyListener(new JSiteTreeKeyListener());
        // Any clips that earlier trees stored are no longer reachable through the map after this
        // assignment.
        clipMap = new HashMap<>();
    }

    JSiteTreePropertyChangeListener propertyChangeListener = new JSiteTreePropertyChangeListener(this);

    /** Set to true if the parent frame should be raised to front when an alarm is triggered. */
    public void setToFrontOnAlarm(boolean tfoa) {
        toFrontOnAlarm = tfoa;
    }

    /** Raises the parent frame to front if the user setting is true. */
    public void toFrontOnAlarmRequest() {
        if (toFrontOnAlarm) {
            // getRootPane is null until the tree is placed in a window, in which case nothing is
            // raised. The parent is cast to JFrame, so the tree must sit directly in a frame's
            // root pane.
            if (getRootPane() != null) {
                JFrame parent = ((JFrame) getRootPane().getParent());
                // Only the ICONIFIED bit is cleared, so other bits survive. For example, a state
                // of MAXIMIZED_BOTH | ICONIFIED (6 | 1 = 7) becomes 7 & ~1 = 6, and the frame
                // comes back maximised.
                if ((parent.getExtendedState() & JFrame.ICONIFIED) != 0) { //check if frame is iconified
                    int state = parent.getExtendedState();
                    state &= ~JFrame.ICONIFIED; // restore to previous state
                    parent.setExtendedState(state);
                    parent.setFocusable(true);
                    parent.setVisible(true);
                }
                // Always-on-top is set around toFront and then cleared, so the frame is lifted
                // above other windows but then goes back to normal stacking.
                parent.setAlwaysOnTop(true);
                parent.toFront();
                parent.requestFocus();
                parent.repaint();
                parent.setAlwaysOnTop(false);
            }
        }
    }

    /** Selects a path and scrolls it to visible. */
    public void performScrollOnPath(final TreePath path) {
        // Queued on the event thread, so callers on any thread can use this method.
        SwingUtilities.invokeLater(new Runnable(){
            @Override
            public void run() {
                setSelectionPath(path);
                scrollPathToVisible(path);
            }
        });
    }

    // <editor-fold desc="Mouse Listener and Helpers Methods">
    // Used to store the node before it is considered for a drag.
    private synchronized void setLastPressedNode(DefaultMutableTreeNode defaultMutableTreeNode) {
        lastPressedNode = defaultMutableTreeNode;
    }

    // Used to find the dragged node when a drop is accepted.
    private synchronized DefaultMutableTreeNode getLastPressedNode() {
        return lastPressedNode;
    }

    /** Handles all the bespoke mouse tasks. */
    @Override
    public void mousePressed(MouseEvent ev) {
        // Stored first, because getTreeNodeFromMousePress below and every later menu action read
        // their node from this event.
        mousePressEvent = ev;
        DefaultMutableTreeNode pressed = getTreeNodeFromMousePress();
        // Recorded for every button, including the left button that starts a drag. The drop
        // handler relies on this node as the dragged one.
        setLastPressedNode(getTreeNodeForLocation(mousePressEvent.getX(), mousePressEvent.getY()));

        // On any non-left press the highlight state is captured, and the repaint lets the renderer
        // draw the border at once.
        if (mousePressEvent.getButton() != MouseEvent.BUTTON1) {
            clickedNode = getTreeNodeFromMousePress();
            currentSelectedNode = ((DefaultMutableTreeNode) ((JTree) ev.getSource()).getLastSelectedPathComponent());
            ((Component) mousePressEvent.getSource()).repaint();
        }

        // Some platforms report the popup trigger on press and others on release, so the same
        // dispatch is repeated in mouseReleased. Decoder and monitor menus appear only there.
        if (mousePressEvent.isPopupTrigger() && (pressed != null)) {
            if (pressed.getUserObject() instanceof MineRioDevice) {
                imageServerMenu.show(mousePressEvent.getComponent(), mousePressEvent.getX(), mousePressEvent.getY());
            } else if (pressed.getUserObject() instanceof Camera) {
                cameraMenu.show(mousePressEvent.getComponent(), mousePressEvent.getX(), mousePressEvent.getY());
            } else if (pressed.getUserObject() instanceof File) {
                folderMenu.show(mousePressEvent.getComponent(), mousePressEvent.getX(), mousePressEvent.getY());
            } else if (pressed == storedImageServers) {
                storedImageServerMenu.show(mousePressEvent.getComponent(), mousePressEvent.getX(), mousePressEvent.getY());
            }
        }
    }

    /** Shows the popup menu for the released node, or connects to it on a single left click. */
    @Override
    public void mouseReleased(MouseEvent ev) {
        final DefaultMutableTreeNode pressed = getTreeNodeFromMousePress();

        // isPopupTrigger is true on press on some platforms and on release on others, so both
        // handlers show the menus. Decoder and monitor menus are shown only here, on any right release.
        if (ev.isPopupTrigger() || SwingUtilities.isRightMouseButton(ev) && (pressed instanceof Decoder || pressed instanceof Monitor)) {
            if (ev.getButton() != MouseEvent.BUTTON1) {
                clickedNode = pressed;
            }

            if (pressed != null) {
                if (pressed.getUserObject() instanceof MineRioDevice) {
                    imageServerMenu.show(ev.getComponent(), ev.getX(), ev.getY());
                } else if (pressed.getUserObject() instanceof Camera) {
                    cameraMenu.show(ev.getComponent(), ev.getX(), ev.getY());
                } else if (pressed.getUserObject() instanceof File) {
                    folderMenu.show(ev.getComponent(), ev.getX(), ev.getY());
                } else if (pressed == storedImageServers) {
                    storedImageServerMenu.show(ev.getComponent(), ev.getX(), ev.getY());
                } else if (pressed instanceof Decoder) {
                    rootDecoderMenu.show(ev.getComponent(), ev.getX(), ev.getY());
                    // Recorded so that the decoder menu's actions and later layout commands know
                    // which decoder they apply to.
                    setCurrentDecoder((Decoder) pressed);
                } else if (pressed instanceof Monitor) {
                    decoderMonitorMenu.show(ev.getComponent(), ev.getX(), ev.getY());
                    // Passing the parent decoder goes through updateSelectedNode's Decoder branch,
                    // which queries the decoder and reloads its node's structure.
                    new Worker(){
                        @Override
                        public void doInBackground() {
                            // Refresh the monitor's parent decoder.
                            updateSelectedNode((DefaultMutableTreeNode) pressed.getParent());
                        }
                    }.execute();
                }
            }
        } else {
            if ((ev.getButton() == MouseEvent.BUTTON1) && (pressed != null)) {
                // Only a click count of 1 connects. The second release of a double click reports 2
                // and is ignored, so a double click does not connect twice.
                if (ev.getClickCount() == 1) {
                    new Worker(){
                        @Override
                        public void doInBackground() {
                            // The flag makes updateSelectedNode reload the device from disk before
                            // connecting, so settings saved elsewhere are picked up.
                            setRefreshMineRioDevice(true);
                            updateSelectedNode(pressed);
                        }
                    }.execute();
                }
            }
        }
    }

    /** Ignored; dragging is handled by this tree's own drag and drop handlers. */
    @Override
    public void setDragEnabled(boolean dragEnabled) {
    }

    @Override
    public void mouseClicked(MouseEvent ev) {
        // Unused method.
    }

    @Override
    public void mouseEntered(MouseEvent ev) {
        // Unused method - no behaviour to apply yet.
    }

    @Override
    public void mouseExited(MouseEvent ev) {
        // Unused method - no behaviour to apply yet.
    }

    // </editor-fold>


    /** Returns the current site directory. */
    public File getStoredImageServerDirectory() {
        return imageServersRootDir;
    }

    /** Sets a new site directory. */
    @SuppressWarnings("ConstantConditions")
    public void setStoredImageServerDirectory(File directory) throws IOException {
        if (!SwingUtilities.isEventDispatchThread()) {
            throw null;
        }
        // File.equals compares paths. On the first call imageServersRootDir is null and
        // equals(null) is false, so the branch is always built then.
        if (directory.equals(imageServersRootDir)) {
            // Don't do the work to update the tree if it's the same location.
            return;
        }
        // An existing directory is used as it stands. Otherwise mkdirs tries to create it along
        // with any missing parents. A path that exists as a plain file fails both tests and leads
        // to the complaint dialog.
        if ((directory.exists() && directory.isDirectory()) || directory.mkdirs()) {
            setImageServersRootDir(directory);
            buildStoredServerBranch();
            // The rebuilt branch is expanded so the servers read from the new directory are
            // visible at once.
            setExpandedState(new TreePath(storedImageServers.getPath()), true);
            updateUI();
        } else {
            complainAboutInaccessibleSitesDirectory(directory.getAbsolutePath());
        }
    }

    private DefaultMutableTreeNode getDecoderMonitorNode() {
        return _monitorNode;
    }

    private void setDecoderMonitorNode(DefaultMutableTreeNode node) {
        _monitorNode = node;
    }

    private void complainAboutInaccessibleSitesDirectory(String directory) {
        // Options are returned by index: 0 (OK_OPTION) is browse, 1 (NO_OPTION) is retry, and 2
        // (cancel) or -1 (dialog closed) fall to the default case and return.
        int option = JOptionPane.showOptionDialog(
                this,
                Common.SITES_DIRECTORY_UNAVAILABLE,
                Common.SITES_DIRECTORY_UNAVAILABLE,
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null, new Object[]{Common.BROWSE_TO_THE_LOCATION, Common.RETRY, Common.CANCEL_YOU_WILL_NOT_BE_ABLE_TO_SAVE_SITES},
                Common.BROWSE_TO_THE_LOCATION
        );
        switch (option) {
            case JOptionPane.OK_OPTION:
                File name = new File(directory);
                try {
                    boolean found = false;
                    // Walks up to the nearest ancestor that exists. For a missing a/b/sites with
                    // only a existing, a is opened in the desktop browser.
                    while (name != null && !found) {
                        if (name.exists()) {
                            found = true;
                            Desktop.getDesktop().browse(name.toURI());
                        } else {
                            name = name.getParentFile();
                        }
                    }
                    if (!found) {
                        // When no ancestor exists at all, the explorer program is started instead
                        // of a specific folder.
                        Runtime.getRuntime().exec("explorer");
                    }
                } catch (IOException e) {
                    // Any IOException from browsing escapes as an unchecked exception, so the
                    // retry below is not reached.
                    throw new RuntimeException(e);
                }
                break;
            case JOptionPane.NO_OPTION:
                break;
            default:
                return;
        }
        // Both browsing and retrying try the directory again.
        try {
            // Both browse and retry end here. If the directory is still unusable, the complaint
            // dialog is shown again, and this repeats until the user cancels or the directory
            // becomes usable.
            setStoredImageServerDirectory(new File(directory));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean checkAddressInSiteTree(Host address, DefaultMutableTreeNode root) {
        boolean retBool = false;
        // Only the subtree under the given node is searched. A match is selected, scrolled to and
        // connected through updateSelectedNode, so adding a known address acts like clicking the
        // existing server.
        DefaultMutableTreeNode existingNode = getImageServerNodeFromAddress(address, root);
        if (existingNode != null) {
            TreePath path = new TreePath(existingNode.getPath());
            setSelectionPath(path);
            scrollPathToVisible(path);
            updateSelectedNode(existingNode);
            retBool = true;
        }

        return retBool;
    }

    private DefaultMutableTreeNode getImageServers(Host host) {
        // Local hosts go to the auto-discovered branch and all others to the temporary branch. The
        // temporary branch may still be null, in which case the caller creates it.
        if (JSiteTreePanel.isHostInLocalNetwork(host)) {
            return autoDiscoveredImageServers;
        } else {
            return temporaryImageServers;
        }
    }

    private synchronized void setImageServers(DefaultMutableTreeNode node) {
        // Matched by identity. Any node other than the current auto-discovered branch becomes the
        // temporary branch.
        if (node == autoDiscoveredImageServers) {
            setAutoDiscoveredImageServers(node);
        } else {
            setTemporaryImageServers(node);
        }
    }

    /**
     * This method adds a temporary image server to a tree.
     * If the address is already in the site tree it will not be added.
     */
    public void addTemporaryImageServer(Host address, String name) {
        // Check address not already in sitetree.
        if (checkAddressInSiteTree(address, root)) {
            return;
        }

        // At this point we could add a temp node. Check if there is a temp or discovered list in the tree first otherwise add.
        DefaultMutableTreeNode imageServers = getImageServers(address);
        // Reached when the chosen branch does not exist yet. A new branch labelled with the
        // temporary sites text is added at the end of the root.
        if (imageServers == null) {
            String site = TEMP_SITES;
            imageServers = new DefaultMutableTreeNode(site);
            root.add(imageServers);
            setImageServers(imageServers);
            // Only the new child index is reported, so the view inserts one row instead of
            // reloading the whole tree.
            int[] newChildrenIndices = new int[1];
            newChildrenIndices[0] = root.getIndex(imageServers);
            model.get().nodesWereInserted(root, newChildrenIndices);
        }

        try {
            // Set a new MineRioDevice and insert it.
            DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(new MineRioDevice(address, name));
            // insertImageServerInto keeps the servers in the branch sorted by name and expands the
            // branch.
            insertImageServerInto(newNode, imageServers);
            // Clearing the flag stops updateSelectedNode from reloading the new device from disk,
            // since it was built from an address and a name.
            _isNodeRefresh = false;

            updateSelectedNode(newNode);
        } catch (IOException ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(getOwner(), UNABLE_TO_CREATE_TEMP_SERVER, ERROR, JOptionPane.ERROR_MESSAGE);
        }
    }

    /** Returns the MineRioDevice with the given address, or null if there is none in the tree. */
    @Nullable
    public MineRioDevice getImageServerFromAddress(Host address) {
        // The search starts at the root, so stored, temporary and auto-discovered servers all
        // count, and the first depth-first match is returned.
        return getImageServerFromAddress(address, root);
    }


    /** Returns whether or not the supplied IP address is in the local tree. */
    public boolean isAddressInSiteTree(Host address) {
        // The helper accepts a null node and returns null for it, so a missing temporary branch
        // simply counts as not found.
        return getImageServerFromAddress(address, storedImageServers) != null
                || getImageServerFromAddress(address, temporaryImageServers) != null
                || getImageServerFromAddress(address, autoDiscoveredImageServers) != null;
    }

    /** Returns the stored image server node with the given site ID, or null if there is none. */
    public TreeNode getImageServerNodeFromSiteID(String siteID) {
        // Only the stored image servers are searched.
        return getImageServerNodeFromSiteID(siteID, storedImageServers);
    }

    /** Returns the number of temporary image servers. */
    public int getNumberOfTemporaryImageServers() {
        return (temporaryImageServers != null) ? temporaryImageServers.getChildCount() : 0;
    }

    /** Set bounds for reference images view */
    public void setRefImageBounds(int x, int y, int w, int h) {
        _refImX = x;
        _refImY = y;
        _refImWidth = w;
        _refImHeight = h;
    }

    /** Set always on top flag of reference images view */
    public void setRefImAlwaysOnTop(boolean b) {
        _isRefImOnTop = b;
    }

    public void setUseBlankingImageOnDisconnect(boolean bid) {
        _useBlankingImageOnDisconnect = bid;
    }

    public boolean useBlankingImageOnDisconnect() {
        return _useBlankingImageOnDisconnect;
    }

    /** This plays the alsite.wav sound in continuous loop. */
    public static void playAlsiteWAV(MineRioDevice mineRioDevice, final int alarmId) {
        try {
            // The sound is read from the device's directory, or from the package's resource (in the
            // jar) when no device is given or its directory has none.
            final File alsiteWAV = (mineRioDevice == null) ? null : new File(mineRioDevice.getDirectory(), "alsite.wav");
            // The stream comes from the device folder's alsite.wav when that file exists, and
            // otherwise from the packaged resource.
            AudioInputStream audioIn = (alsiteWAV != null && alsiteWAV.isFile()) ? AudioSystem.getAudioInputStream(alsiteWAV) : AudioSystem.getAudioInputStream(ResourceHelper.getUrl("uk/org/minerio/swing/alsite.wav"));
            Clip clip;
            DataLine.Info clipInfo = new DataLine.Info(Clip.class, audioIn.getFormat());
            clip = (Clip) AudioSystem.getLine(clipInfo);
            // The clip is stored under its alarm id before opening. A second play with the same id
            // replaces the map entry, and the earlier clip can then no longer be stopped through
            // stopAlsiteWAV.
            clipMap.put(alarmId, clip);
            clip.open(audioIn);
            // Clip.open reads the whole stream into the clip, so the input stream can be closed
            // straight away.
            audioIn.close();
            clip.loop(Clip.LOOP_CONTINUOUSLY);
            // When the clip is stopped, the listener closes its line and releases the audio
            // device.
            clip.addLineListener(
                new LineListener() {
                    @Override
                    public void update(LineEvent ev) {
                        if (ev.getType() == LineEvent.Type.STOP) {
                            ev.getLine().close();
                        }
                    }
                }
            );
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** This stops the alsite.wav sound in continuous loop. */
    public static void stopAlsiteWAV(final int alarmId) {
        // An id with no stored clip does nothing. Otherwise the clip is stopped, closed and
        // dropped from the map.
        if (clipMap.get(alarmId) != null) {
            clipMap.get(alarmId).stop();
            clipMap.get(alarmId).close();
            clipMap.remove(alarmId);
        }
    }

    /** Returns the top level branch node that contains the given node, or null. */
    public DefaultMutableTreeNode getImageServerNode(DefaultMutableTreeNode node) {
        // Climbs to the top-level branch. A device under folder F under the stored branch gives
        // the stored branch. The root itself is returned for the root, and null is returned for
        // nodes whose user object is neither a device, a File nor a String, such as cameras.
        Object userObject = node.getUserObject();
        TreeNode parent = node.getParent();
        if (userObject instanceof MineRioDevice) {
            if (parent instanceof DefaultMutableTreeNode) {
                return getImageServerNode((DefaultMutableTreeNode) parent);
            }
            return null;
        } else if ((userObject instanceof File) || (userObject instanceof String)) {
            if (node == root) {
                return node;
            } else if (parent == root) {
                return node;
            } else if (parent == null) {
                return null;
            }
            return getImageServerNode((DefaultMutableTreeNode) parent);
        }
        return null;
    }

    // <editor-fold defaultstate="expanded" desc="Build Popup menus (Image server, Camera Folder)">

    /*
     * Builds the popup menu for image server nodes.
     */
    private void buildImageServerPopupMenu() {
        JMenuItem disconnect = new JMenuItem(DISCONNECT_IMAGE_SERVER);
        JMenuItem disconnectAll = new JMenuItem(DISCONNECT_ALL);
        JMenuItem removeImageServer = new JMenuItem(DELETE);
        JMenuItem properties = new JMenuItem(PROPERTIES);

        // Creates ActionListener for each of the items in the popup menu...
        disconnect.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                // The node is read from the press location when the item is chosen, not when the
                // menu opened.
                final DefaultMutableTreeNode selected = getTreeNodeFromMousePress();
                if (selected != null) {
                    new Worker(){
                        @Override
                        public void doInBackground() {
                            disconnectSelectedNode(selected);
                        }
                    }.execute();
                }
            }
        });
        disconnectAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                // The viewer's disconnect removes every connection, whichever server the menu was
                // opened on.
                final JViewer vc = (controlSet == null) ? null : controlSet.getViewerControl();
                if (vc != null) {
                    new Worker(){
                        @Override
                        public void doInBackground() {
                            vc.disconnect();
                        }
                    }.execute();
                }
            }
        });
        removeImageServer.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                DefaultMutableTreeNode selected = getTreeNodeFromMousePress();
                if (selected != null) {
                    removeSelectedImageServer(selected);
                }
            }
        });

        properties.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                final DefaultMutableTreeNode selected = getTreeNodeFromMousePress();
                if ((selected == null) || (!(selected.getUserObject() instanceof MineRioDevice))) {
                    return;
                }
                final MineRioDevice mineRioDevice = (MineRioDevice)selected.getUserObject();
                // Reloaded from disk so the dialog shows the values last saved.
                refreshMineRioDevice(mineRioDevice);
                // Build properties dialog. This is all done on the EDT.
                JImageServerPropertiesDialog pl = new JImageServerPropertiesDialog(getOwner(), mineRioDevice, getTranscodeProfiles(), JSiteTree.this);
                pl.setVisible(true);
                // Refresh the camera nodes once the dialog has closed.
                addCamerasToImageServer(EDT.create(selected), mineRioDevice.loadCameras());
            }
        });

        // Constructs popup menu...
        imageServerMenu = new JPopupMenu();
        imageServerMenu.add(disconnect);
        imageServerMenu.add(disconnectAll);
        imageServerMenu.addSeparator();
        imageServerMenu.add(removeImageServer);
        imageServerMenu.addSeparator();
        imageServerMenu.add(properties);
        // The shared listener clears clickedNode when the menu closes, which removes the
        // renderer's highlight border.
        imageServerMenu.addPopupMenuListener(clickedNodePopupListener);
    }

    /** Builds the popup menu for camera nodes. */
    private void buildCameraPopupMenu() {
        JMenuItem viewRefImage = new JMenuItem(VIEW_REF_IMAGE);
        JMenuItem disconnect = new JMenuItem(DISCONNECT_CAMERA);
        JMenuItem disconnectServer = new JMenuItem(DISCONNECT_IMAGE_SERVER);
        JMenuItem disconnectAll = new JMenuItem(DISCONNECT_ALL);


        disconnect.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                DefaultMutableTreeNode selected = getTreeNodeFromMousePress();
                if (selected != null) {
                    disconnectSelectedNode(selected);
                }
            }
        });
        disconnectServer.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                DefaultMutableTreeNode selected = getTreeNodeFromMousePress();
                if (selected != null) {
                    // A camera node's parent is its image server node, so this disconnects every
                    // camera of that server.
                    selected = (DefaultMutableTreeNode) selected.getParent();
                    disconnectSelectedNode(selected);
                }
            }
        });
        disconnectAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                final JViewer vc = (controlSet == null) ? null : controlSet.getViewerControl();
                if (vc != null) {
                    new Worker(){
                        @Override
                        public void doInBackground() {
                            vc.disconnect();
                        }
                    }.execute();
                }
            }
        });
        viewRefImage.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                final DefaultMutableTreeNode selected = getTreeNodeFromMousePress();
                if ((selected != null) && (selected.getUserObject() instanceof Camera)) {
                    DefaultMutableTreeNode parent = (DefaultMutableTreeNode) selected.getParent();
                    // Gets camera....
                    final int chan = ((Camera) selected.getUserObject()).getChannel();
                    // The parent's user object is cast to MineRioDevice, so this assumes the
                    // camera sits directly under a server node.
                    final MineRioDevice mineRioDevice = (MineRioDevice) parent.getUserObject();
                    // Gets path to the reference images...
                    final String dirStr = mineRioDevice.getDirectory().getAbsolutePath() + System.getProperty("file.separator") + "ref_images";
                    final String imTitle = ((Camera) selected.getUserObject()).getTitle();
                    displayRefImages(imTitle, dirStr, chan);
                }
            }
        });


        // Constructs popup menu...
        cameraMenu = new JPopupMenu();
        cameraMenu.add(viewRefImage);
        cameraMenu.add(disconnect);
        cameraMenu.add(disconnectServer);
        cameraMenu.add(disconnectAll);

        cameraMenu.addPopupMenuListener(clickedNodePopupListener);
    }

    private void addNewDecoderPropertyAction() {
        // Used by both the folder menu and the stored branch menu. The pressed node decides where
        // the decoder folder goes.
        DefaultMutableTreeNode selected = getTreeNodeFromMousePress();
        if (selected == null) {
            return;
        }
        File fileLocation;
        if (selected.getUserObject() instanceof File) {
            fileLocation = (File) selected.getUserObject();
        } else {
            // We're dealing with the root of the stored image servers - if we can't find this, we will prompt.
            if (!hasImageServersRootDir()) {
                complainAboutInaccessibleSitesDirectory("");
                return;
            }
            fileLocation = getImageServersRootDir();
        }
        // showInputDialog returns null on cancel, and nothing is created then.
        String ip = JOptionPane.showInputDialog(Components.getRootFrame(this), "Please enter the IP address or hostname of the decoder");
        if (ip == null) {
            return;
        }
        // The folder is named from IO.sanitise of the text entered, and placed inside the chosen
        // location.
        File dir = new File(fileLocation, IO.sanitise(ip));
        // mkdir fails when the folder already exists or its parent is missing. Either way a
        // message is shown and no decoder.xml is written.
        if (!dir.mkdir()) {
            JOptionPane.showMessageDialog(Components.getRootFrame(this),
                                          "Could not create " + dir);
            return;
        }
        File file = new File(dir, "decoder.xml");

        // Only the name and address are written; the rest is read from the decoder.
        writeDecoderXml(ip, ip, file);
        // Rebuilding the folder from disk makes addStoredServers find decoder.xml and insert a
        // Decoder node.
        refreshTree(selected);
        return;
    }

    private static void writeDecoderXml(String ip, String name, File file) {
        try {
            PrintWriter writer = new PrintWriter(
                new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
            try {
                writer.write(""
                        + "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                        + "<mineRioDevice>\n"
                        + "    <decoder>\n"
                        + "        <friendlyName>" + escapeXml(name) + "</friendlyName>\n"
                        + "        <address>" + escapeXml(ip) + "</address>\n"
                        + "    </decoder>\n"
                        + "</mineRioDevice>");
            } finally {
                // The finally block closes the writer even when write fails. Any IOException,
                // including a file that cannot be opened, becomes a RuntimeException.
                writer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /** Escapes the characters that would break the element text of the decoder xml. */
    private static String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        // '&' is replaced first. Otherwise the '&' inside '&lt;' and '&gt;' would be escaped
        // again. For example, 'a<b&c' becomes 'a&lt;b&amp;c'.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }


    /** Builds the popup menu for folder nodes. */
    private void buildFolderPopupMenu() {
        JMenuItem addSubFolder = new JMenuItem(Common.NEW_FOLDER);
        JMenuItem addImageServer = new JMenuItem(ADD_IMAGE_SERVER);
        JMenuItem addNewDecoder = new JMenuItem(ADD_NEW_DECODER);
        JMenuItem removeFolder = new JMenuItem(DELETE);
        JMenuItem rename = new JMenuItem(RENAME);
        JMenuItem sort = new JMenuItem(SORT);


        // Creates ActionListener for each of the items in the popup menu...
        addImageServer.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                DefaultMutableTreeNode selected = getTreeNodeFromMousePress();
                try {
                    if (selected != null) {
                        // An IOException while adding is shown as a generic failure message after
                        // the stack trace.
                        addImageServerToSelectedNode(selected);
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                    JOptionPane.showMessageDialog(getOwner(), UNABLE_TO_ADD_IMAGE_SERVER, ERROR, JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        addNewDecoder.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                addNewDecoderPropertyAction();
            }
        });
        addSubFolder.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                DefaultMutableTreeNode selected = getTreeNodeFromMousePress();
                if (selected != null) {
                    addSubFolderToSelectedNode(selected);
                }
            }
        });
        removeFolder.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                DefaultMutableTreeNode selected = getTreeNodeFromMousePress();
                if (selected != null) {
                    removeSelectedFolder(selected);
                }
            }
        });
        rename.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                renameFolder();
            }
        });
        sort.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                DefaultMutableTreeNode selected = getTreeNodeFromMousePress();
                if (selected != null) {
                    // refreshTree empties the folder node and reads it back from disk, which
                    // leaves children in sorted order.
                    refreshTree(selected);
                }
            }
        });
        // The accelerator labels the item with F5. The tree's own key listener also refreshes on
        // F5, starting from the selection.
        sort.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));


        // Constructs popup menu...
        folderMenu = new JPopupMenu();
        folderMenu.add(addImageServer);
        folderMenu.add(addNewDecoder);
        folderMenu.addSeparator();
        folderMenu.add(addSubFolder);
        folderMenu.add(removeFolder);
        folderMenu.add(rename);
        folderMenu.add(sort);
        folderMenu.addPopupMenuListener(clickedNodePopupListener);

    }

    private void setCurrentDecoder(Decoder d) {
        // A null decoder is ignored, so the current decoder keeps its last value.
        if (d != null) {
            _currentDecoder = d;
        }
    }

    private Decoder getCurrentDecoder() {
        return _currentDecoder;
    }

    /** Builds the popup menu for decoder monitor nodes. */
    private void buildDecoderMonitorPopupMenu() {

        JMenuItem proxyMonitor = new JMenuItem(PROXY_MONITOR);
        applyToMonitor = new JMenuItem(APPLY_TO_MONITOR);
        applySeqToMonitor = new JMenuItem(APPLY_SEQ_TO_MONITOR);

        proxyMonitor.addActionListener(new ActionListener() {
            /**
             * Reads the decoder's connection list and returns the values of the 'segments' entries starting at
             * 'offset', or null on failure.
             */
            private String[] getConnections(String urlStr, int offset, int segments) {
                // The first line of the reply is split on a quote followed by a comma, giving one
                // entry per segment. Entries from offset to offset + segments - 1 are read.
                try {
                    URL url = new URL(urlStr);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    List<String> values = new ArrayList<String>();
                    BufferedReader br = null;
                    try {
                        br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        // An empty reply makes readLine return null, and the resulting exception
                        // is caught below so null is returned.
                        String response = br.readLine().trim();                 // get first line
                        String[] slaveips = response.split("\",");
                        String[] retArray = null;
                        if ((slaveips != null) && (slaveips.length > 0)) {
                            for (int i = 0; i < segments;i++) {
                                // Quotes are dropped and each comma-separated key=value part gives
                                // its value. For example, an entry of ip=h1,cam=3 adds h1 and then
                                // 3, so the array holds host and camera pairs.
                                String str1 = slaveips[offset + i].replace("\"", "");
                                String[] ps = str1.split(",");
                                for (String p : ps) {
                                    String[] cs = p.split("=");
                                    // Parts without exactly one '=' add nothing.
                                    if (cs.length == 2) {
                                        values.add(cs[1]);
                                    }
                                }
                            }
                            retArray = values.toArray(new String[0]);
                        }
                        br.close();
                        return retArray;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (br != null) {
                            try {
                                br.close();
                            } catch (IOException ioEx) {
                                ioEx.printStackTrace();
                            }
                        }
                        connection.disconnect();
                        return null;
                    }
                } catch (MalformedURLException ex) {
                    ex.printStackTrace();
                    return null;
                } catch (IOException ex) {
                    ex.printStackTrace();
                    return null;
                }
            }


            private String[] getLayouts(String urlStr) {
                try {
                    URL url = new URL(urlStr);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    BufferedReader br = null;
                    try {
                        br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        // The first line holds one comma-separated layout number per monitor.
                        // Index 0 is monitor 1.
                        String response = br.readLine().trim();
                        String[] layouts = response.split(",");
                        br.close();
                        return layouts;

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (br != null) {
                            try {
                                br.close();
                            } catch (IOException ioEx) {
                                ioEx.printStackTrace();
                            }
                        }
                        connection.disconnect();
                        return null;
                    }
                } catch (MalformedURLException ex) {
                    ex.printStackTrace();
                    return null;
                } catch (IOException ex) {
                    ex.printStackTrace();
                    return null;
                }
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                // Captured before invokeLater, because a later press would change the node that
                // getTreeNodeFromMousePress returns.
                final DefaultMutableTreeNode selected = getTreeNodeFromMousePress();
                SwingUtilities.invokeLater(new Runnable(){
                    @Override
                    public void run() {
                        final JViewer vc = controlSet.getViewerControl();
                        if (vc != null) {
                            Monitor m = (Monitor) selected;
                            // A monitor's parent node is its decoder.
                            Decoder d = (Decoder) m.getParent();
                            setCurrentDecoder(d);
                            final String[] slaves;
                            final String[] layouts;
                            int dSegs = getCurrentDecoder().getSegmentCount();
                            // Monitor ids start at 1. For monitor 2 on a decoder with 4 segments,
                            // mId is 1 and offset is 4, so entries 4 to 7 are read.
                            int mId = m.getId() - 1;
                            int offset = mId * dSegs;
                            if (getCurrentDecoder().isDecoderTypeEveda()) {
                                EvdaDecoderQueryParams ccg = new EvdaDecoderQueryParams(getCurrentDecoder());
                                ccg.setModel(m);
                                // Both generator types give the connections and layouts URLs for
                                // the monitor set as their model.
                                slaves = getConnections(ccg.getConnectionsCGI(), offset, dSegs);
                                layouts = getLayouts(ccg.getLayoutsCGI());
                            } else {
                                VanguardDecoderCgiCommandGenerator ccg = new VanguardDecoderCgiCommandGenerator(getCurrentDecoder());
                                ccg.setModel(m);
                                slaves = getConnections(ccg.getConnectionsCGI(), offset, dSegs);
                                layouts = getLayouts(ccg.getLayoutsCGI());
                            }

                            // launch a viewer containing connections to the slaves in the decoder monitor with the required layout
                            if ((slaves != null) && (slaves.length > 0) && (layouts != null) && (layouts.length > 0)) {
                                // The monitor's entry is trimmed and parsed as an integer, so a
                                // non-numeric entry throws NumberFormatException.
                                final int decLayout = Integer.parseInt(layouts[m.getId() - 1].trim());                          // need to grab desired layout for given monitor
                                // need to get the observer layout that maps to the decoder layout.
                                Layout obsLayout = d.getObserverLayout(m.getId(), decLayout);
                                LayoutEnum le = LayoutEnum.fromName(obsLayout);
                                final int mSegs = le.getSegmentCount();
                                // The layout is stored on the monitor node and saved to the
                                // decoder's XML before the viewer is switched.
                                m.setLayoutId(le.getIndex());
                                m.rebuildNode();
                                getCurrentDecoder().getMineRioDeviceDom().writeXmlFile();
                                // Need to ensure current connection is dropped first.
                                vc.disconnect();
                                // A fresh layout plugin is set to the layout's name before the new
                                // connections are added.
                                final DefaultLayoutPlugin layoutPlugin = new DefaultLayoutPlugin(vc);
                                layoutPlugin.setLayout(le.getName());
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The slaves array holds address and camera pairs.
                                        for (int j = 0, k = 1, i = 0; i < mSegs; i++) {
                                             if (j < slaves.length) {
                                                 vc.addConnection(ImageSources.fromHostProtocolAndCamera(Hosts.fromString(slaves[j]), vc.getProtocol(), Integer.parseInt(slaves[j + 1])), k++);
                                                 j += 2;
                                             }
                                         }
                                       // The viewer goes live once all connections are added.
                                       vc.live();
                                    }
                                });
                            }
                        }
                    }
                });
            }
        });

        applySeqToMonitor.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                final DefaultMutableTreeNode selected = getTreeNodeFromMousePress();
                // The node is kept in _monitorNode so the dialog's result is applied to the
                // monitor that was pressed.
                setDecoderMonitorNode(selected);
                SwingUtilities.invokeLater(new Runnable(){
                    @Override
                    public void run() {

                        JDecoderSequenceDialog jdsd = new JDecoderSequenceDialog(owner);
                        jdsd.setControlSet(controlSet);
                        jdsd.setVisible(true);
                        // isOk is read as soon as setVisible returns, and the sequence is sent
                        // only when it is true.
                        if (jdsd.isOk()) {
                            applySequenceToDecoderMonitor(getDecoderMonitorNode(), jdsd.getCameraMask(), jdsd.getDwellTime());
                        }

                    }
                });
            }
        });


        applyToMonitor.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                final DefaultMutableTreeNode selected = getTreeNodeFromMousePress();
                // Starts its own thread that copies the viewer's layout and connections to the
                // monitor.
                applyObserverLayoutToDecoderMonitor(selected);
            }
        });


        // Constructs popup menu...
        decoderMonitorMenu = new JPopupMenu();
        decoderMonitorMenu.addSeparator();
        decoderMonitorMenu.add(proxyMonitor);
        decoderMonitorMenu.add(applyToMonitor);
        decoderMonitorMenu.add(applySeqToMonitor);
        decoderMonitorMenu.addPopupMenuListener(clickedNodePopupListener);

    }

    private void buildRootDecoderPopupMenu() {

        JMenuItem rename = new JMenuItem(RENAME);
        rename.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String newName = JOptionPane.showInputDialog(Components.getRootFrame(JSiteTree.this),
                        "Enter the new name for this decoder.");
                if (newName == null) {
                    return;
                }
                // This menu is shown only for Decoder nodes, so the cast holds for the pressed
                // node.
                Decoder decoder = (Decoder)getTreeNodeFromMousePress();
                // The folder holding decoder.xml is renamed to the new name within the same parent
                // folder.
                File file = decoder.getMineRioDeviceDom().getXmlFile().getParentFile();
                File newFilename = new File(file.getParent(), newName);
                // A failed rename throws on the event thread, and decoder.xml is left untouched.
                if (!file.renameTo(newFilename)) {
                    throw new RuntimeException("Cannot rename " + file + " to " + newFilename);
                }
                // The file is written again with the decoder's URL as the address and the new
                // name, replacing everything else in it.
                writeDecoderXml(decoder.getUrl(), newName,
                                new File(newFilename, "decoder.xml"));
                // Rebuilding the parent folder from disk replaces the old Decoder node with one
                // read from the renamed folder.
                refreshTree((DefaultMutableTreeNode) decoder.getParent());
            }
        });
        JMenuItem removeFolder = new JMenuItem(DELETE);

        removeFolder.addActionListener(new ActionListener() {
            Decoder _decoder;

            // The model is told about a change only when a decoder was already set, that is, from
            // the second delete onwards.
            private void setDecoder(Decoder d) {
                if (_decoder != null) {
                    _decoder = d;
                    model.get().nodeChanged(_decoder);
                } else {
                    _decoder = d;
                }
            }
            @Override
            public void actionPerformed(ActionEvent ev) {
                final DefaultMutableTreeNode selected = getTreeNodeFromMousePress();
                if (selected != null && selected instanceof Decoder) {
                    Decoder d = (Decoder) selected;
                    setDecoder(d);
                    File xmlFile = _decoder.getMineRioDeviceDom().getXmlFile();
                    File parentDir = xmlFile.getParentFile();
                    // decoder.xml is deleted first, then the folder. File.delete removes a
                    // directory only when it is empty, so other files keep the folder on disk.
                    xmlFile.delete();
                    parentDir.delete();
                    SwingUtilities.invokeLater(new Runnable(){
                        @Override
                        public void run() {
                            TreeNode parentNode = selected.getParent();
                            // The index is read before removeFromParent, because nodesWereRemoved
                            // needs the child's old position.
                            int idx = selected.getParent().getIndex(selected);
                            int[] childIndices = {idx};
                            Object[] removedChildren = {selected};
                            selected.removeFromParent();
                            model.get().nodesWereRemoved(parentNode, childIndices, removedChildren);
                            JSiteTree.this.repaint();
                        }
                    });
                }
            }
        });

        rootDecoderMenu = new JPopupMenu();
        rootDecoderMenu.add(rename);
        rootDecoderMenu.add(removeFolder);
        rootDecoderMenu.addPopupMenuListener(clickedNodePopupListener);
    }


    private void buildStoredImageServerPopupMenu() {
        JMenuItem addSubFolder = new JMenuItem(Common.NEW_FOLDER);
        JMenuItem addImageServer = new JMenuItem(ADD_IMAGE_SERVER);
        JMenuItem addNewDecoder = new JMenuItem(ADD_NEW_DECODER);
        JMenuItem sort = new JMenuItem(SORT);

        addNewDecoder.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                addNewDecoderPropertyAction();
            }
        });
        addSubFolder.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                // Acts on the stored branch itself, whichever row was pressed.
                addSubFolderToSelectedNode(storedImageServers);
            }
        });
        addImageServer.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                try {
                    addImageServerToSelectedNode(storedImageServers);
                } catch (IOException ex) {
                    // String.valueOf turns a null message into text instead of throwing. Failures
                    // to create the directory are expected, so only other failures print a stack
                    // trace. Every failure is shown to the user.
                    if (!String.valueOf(ex.getMessage()).startsWith("Could not create the directory")) {
                        ex.printStackTrace();
                    }
                    JOptionPane.showMessageDialog(getOwner(), ex.getMessage(), ERROR, JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        sort.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                DefaultMutableTreeNode selected = getTreeNodeFromMousePress();
                if (selected != null) {
                    refreshTree(selected);
                }
            }
        });
        sort.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));


        storedImageServerMenu = new JPopupMenu();
        storedImageServerMenu.add(addSubFolder);
        storedImageServerMenu.addSeparator();
        storedImageServerMenu.add(addImageServer);
        storedImageServerMenu.add(addNewDecoder);
        storedImageServerMenu.addSeparator();
        storedImageServerMenu.add(sort);
        storedImageServerMenu.addPopupMenuListener(clickedNodePopupListener);
    }

    // </editor-fold>

    /** Builds one CGI string per decoder segment from the viewer's commands, with the seq and cam parameters removed. */
    private static String[] getCGICommands(JViewer jv, int segments){
        // Each command's text after its last '/' is kept, and its seq and cam parameters are cut
        // out. For a/b?seq=2&cam=3&res=hi this gives b?seq=2&cam=3&res=hi, then b?cam=3&res=hi,
        // then b?res=hi.
        ConnectionFactory[] cgiCommands = jv.getCgiCommandGenerator().getCgiCommands();
        String[] retCGICommands = new String[segments];
        final String AMP = "&";
        final String CAM_TOKEN = "cam=";
        final String SEQ_TOKEN ="seq=";

        // single observer with one (or more) streams needs to be broadcast across segments
        if((cgiCommands.length == 1) && (cgiCommands.length < segments)) {
                String s = ConnectionFactories.toString.f(cgiCommands[0]).substring(ConnectionFactories.toString.f(cgiCommands[0]).lastIndexOf('/') + 1);
                int seqIndex = s.indexOf(SEQ_TOKEN);
                int endSeqIndex = s.indexOf(AMP,seqIndex);
                // A parameter is cut from its start up to and including the next '&'. When it is
                // the last parameter, everything from its start is cut, and any '&' before it
                // stays.
                String str = (seqIndex == -1) ? s : s.substring(0, seqIndex) + ((endSeqIndex == -1) ? "" : s.substring(endSeqIndex + 1));
                int camIndex = str.indexOf(CAM_TOKEN);
                int endCamIndex = str.indexOf(AMP,camIndex);
                str = (camIndex == -1) ? str : str.substring(0, camIndex) + ((endCamIndex == -1) ? "" : str.substring(endCamIndex + 1));
                for (int i = 0; i < retCGICommands.length; i++) {
                    retCGICommands[i] = str;
                }
                return retCGICommands;
        }

        // each stream is repeated across an equal share of the segments.
        if (cgiCommands.length <= segments) {
            int i = 0;
            // Each command fills segments / count slots in order. Two commands on four segments
            // give [c1, c1, c2, c2]. With three commands on four segments each fills one slot and
            // the last slot stays null. With more commands than segments, every slot stays null.
            int m = segments / cgiCommands.length;
            for (ConnectionFactory cgi : cgiCommands) {
                String s = ConnectionFactories.toString.f(cgi).substring(ConnectionFactories.toString.f(cgi).lastIndexOf('/') + 1);
                int seqIndex = s.indexOf(SEQ_TOKEN);
                int endSeqIndex = s.indexOf(AMP,seqIndex);
                String str = (seqIndex == -1) ? s : s.substring(0, seqIndex) + ((endSeqIndex == -1) ? "" : s.substring(endSeqIndex + 1));
                int camIndex = str.indexOf(CAM_TOKEN);
                int endCamIndex = str.indexOf(AMP,camIndex);
                str = (camIndex == -1) ? str : str.substring(0, camIndex) + ((endCamIndex == -1) ? "" : str.substring(endCamIndex + 1));
                for (int j = 0 ;j < m; j++) retCGICommands[i++] = str;
            }
        }

        return retCGICommands;
    }


    private void applySequenceToDecoderMonitor(final DefaultMutableTreeNode selected, final String sequence, final int dwell) {

        new Thread(new Runnable(){
            @Override
            public void run() {
                final JViewer vc = controlSet.getViewerControl();
                // Nothing is sent when the viewer has no connections. This early return also skips
                // the updateUI at the end.
                if ((vc == null) || (vc.getConnections().length == 0)) {
                    return;
                }

                if (selected instanceof Monitor) {

                    Monitor m = (Monitor) selected;
                    Decoder decoder = (Decoder) m.getParent();
                    setCurrentDecoder(decoder);

                    if (getCurrentDecoder().isDecoderTypeEveda()) {
                        EvdaDecoderQueryParams cgi = new EvdaDecoderQueryParams(getCurrentDecoder());
                        LayoutEnum le = LayoutEnum.fromName(Layout.SINGLE);                                             // A sequence is applied to a single layout.
                        int segs = le.getSegmentCount();
                        // Built for the single layout's segment count, so a multi-stream viewer is
                        // cut to what one segment can take.
                        String[] cgiCommands = getCGICommands(vc,segs);
                        m.setLayoutId(le.getIndex());

                        int layoutIndex = getCurrentDecoder().getLayoutIndex(m.getId(),le.name());                      // Get the corresponding index for the Monitor when referenced internally to the decoder.
                        m.setLayoutIndex(layoutIndex);
                        m.rebuildNode();

                        Segment s = (Segment) m.children().nextElement();                                               // fetch first sub-element - we need the index.
                        int id = s.getSegmentId();

                        cgi.setModel(s);

                        // getConnectionAtPosition gives an Option, so the loop body runs once when
                        // the segment's position has a connection and not at all otherwise. In the
                        // second case the segment keeps its old address.
                        for(ViewerConnection conn : vc.getConnectionAtPosition(id)) {
                            s.setAddress(conn.getHost(), conn.getProtocol());
                            s.setChannel(conn.getCamera());
                            s.setDwellTime(dwell);
                            s.setSequenceMask(sequence);
                            // The connection's camera is set and then replaced, so the segment
                            // always ends on channel 1 with the sequence mask and dwell time
                            // applied.
                            s.setChannel(1);
                        }

                        // The decoder's XML file is saved before any command is sent, so the
                        // stored settings change even if the request fails.
                        getCurrentDecoder().getMineRioDeviceDom().writeXmlFile();                                            // Write updates to the xml file
                        cgi.setCgiConnectionSource(DecoderCgiCommandGenerator.DecoderConfigurationSource.PROPERTY_SHEET);
                        // The viewer's state at send time decides whether the command carries live
                        // or replay streams.
                        if(vc.getState().equals(State.LIVE)) {
                            cgi.setLive(true);
                            cgi.setLiveCgis(cgiCommands);
                        } else {
                            cgi.setLive(false);
                            cgi.setReplayCgis(cgiCommands);
                        }
                        String[] cgiCommand = cgi.getCgiCommand();
                        // Only the first generated command is sent, with a timeout of 10 seconds.
                        // Nothing is sent when it is null.
                        if (cgiCommand[0] != null) {
                            try {
                                URL url = new URL(cgiCommand[0]);
                                HttpTask ht = new HttpTask(ConnectionFactories.fromURL(url),10);
                                try {
                                    // The request goes through the shared HttpManager as a single
                                    // task list.
                                    httpManager.isSuccessful(Arrays.asList(ht));
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                        }

                    } else { // Vanguard

                        // The same steps as the branch above, using the other command generator.
                        VanguardDecoderCgiCommandGenerator cgi = new VanguardDecoderCgiCommandGenerator(getCurrentDecoder());

                        LayoutEnum le = LayoutEnum.fromName(Layout.SINGLE);                                             // A sequence is applied to a single layout.
                        int segs = le.getSegmentCount();
                        String[] cgiCommands = getCGICommands(vc,segs);

                        m.setLayoutId(le.getIndex());

                        int layoutIndex = getCurrentDecoder().getLayoutIndex(m.getId(),le.name());                      // Get the corresponding index for the Monitor when referenced internally to the decoder.
                        m.setLayoutIndex(layoutIndex);
                        m.rebuildNode();

                        Segment s = (Segment) m.children().nextElement();                                               // fetch first sub-element - we need the index.
                        int id = s.getSegmentId();

                        cgi.setModel(s);

                        for(ViewerConnection conn : vc.getConnectionAtPosition(id)) {
                            s.setAddress(conn.getHost(), conn.getProtocol());
                            s.setChannel(conn.getCamera());
                            s.setDwellTime(dwell);
                            s.setSequenceMask(sequence);
                            s.setChannel(1);
                        }

                        getCurrentDecoder().getMineRioDeviceDom().writeXmlFile();                                         // Write updates to the xml file
                        cgi.setCgiConnectionSource(DecoderCgiCommandGenerator.DecoderConfigurationSource.PROPERTY_SHEET);
                        if(vc.getState().equals(State.LIVE)) {
                            cgi.setLive(true);
                            cgi.setLiveCgis(cgiCommands);
                        } else {
                            cgi.setLive(false);
                            cgi.setReplayCgis(cgiCommands);
                        }
                        String[] cgiCommand = cgi.getCgiCommand();
                        if (cgiCommand[0] != null) {
                            try {
                                URL url = new URL(cgiCommand[0]);
                                HttpTask ht = new HttpTask(ConnectionFactories.fromURL(url),10);
                                try {
                                    httpManager.isSuccessful(Arrays.asList(ht));
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }

                        }

                    }

                }

                // Queued on the event thread, because this method runs on its own thread.
                SwingUtilities.invokeLater(new Runnable(){
                    @Override
                    public void run() {
                        updateUI();
                    }
                });
            }

        }).start();
    }

    /** Apply the current observer layout (from the viewer) to the selected decoder monitor. */
    public void applyObserverLayoutToDecoderMonitor(final DefaultMutableTreeNode selected) {

        new Thread(new Runnable(){

            /** Builds one CGI string per decoder segment from the viewer's commands, with the seq and cam parameters removed. */
            private String[] getCGICommands(JViewer jv, int segments){
                // Behaves the same as the tree's static getCGICommands, including the null slots
                // when the command count does not divide the segment count.
                ConnectionFactory[] cgiCommands = jv.getCgiCommandGenerator().getCgiCommands();
                String[] retCGICommands = new String[segments];
                String ampersand = "&";
                String canEquals = "cam=";
                String seqEquals ="seq=";

                // single observer with one (or more) streams needs to be broadcast across segments
                if((cgiCommands.length == 1) && (cgiCommands.length < segments)) {

                    String s = ConnectionFactories.toString.f(cgiCommands[0]).substring(ConnectionFactories.toString.f(cgiCommands[0]).lastIndexOf('/') + 1);

                    int seqIndex = s.indexOf(seqEquals);
                    int endSeqIndex = s.indexOf(ampersand,seqIndex);
                    String str = (seqIndex == -1) ? s : s.substring(0, seqIndex) + ((endSeqIndex == -1) ? "" : s.substring(endSeqIndex + 1));
                    int camIndex = str.indexOf(canEquals);
                    int endCamIndex = str.indexOf(ampersand,camIndex);
                    str = (camIndex == -1) ? str : str.substring(0, camIndex) + ((endCamIndex == -1) ? "" : str.substring(endCamIndex + 1));

                    for (int i = 0; i < retCGICommands.length; i++) {
                        retCGICommands[i] = str;
                    }
                    return retCGICommands;
                }

                // each stream is repeated across an equal share of the segments.
                if (cgiCommands.length <= segments) {
                    int i = 0;
                    int m = segments / cgiCommands.length;
                    for (ConnectionFactory cgi : cgiCommands) {
                        String s = ConnectionFactories.toString.f(cgi).substring(ConnectionFactories.toString.f(cgi).lastIndexOf('/') + 1);

                        int seqIndex = s.indexOf(seqEquals);
                        int endSeqIndex = s.indexOf(ampersand,seqIndex);
                        String str = (seqIndex == -1) ? s : s.substring(0, seqIndex) + ((endSeqIndex == -1) ? "" : s.substring(endSeqIndex + 1));

                        int camIndex = str.indexOf(canEquals);
                        int endCamIndex = str.indexOf(ampersand,camIndex);
                        str = (camIndex == -1) ? str : str.substring(0, camIndex) + ((endCamIndex == -1) ? "" : str.substring(endCamIndex + 1));

                        for (int j = 0;j < m; j++) {
                            retCGICommands[i++] = str;
                        }
                    }
                }

                return retCGICommands;
            }

            @Override
            public void run() {
                // Without a viewer or with no connections there is nothing to copy. This return
                // also skips the final updateUI.
                final JViewer vc = controlSet.getViewerControl();
                if ((vc == null) || (vc.getConnections().length == 0)) {
                    return;
                }

                if (selected instanceof Monitor) {

                    Monitor m = (Monitor) selected;
                    Decoder decoder = (Decoder) m.getParent();
                    setCurrentDecoder(decoder);

                    if (getCurrentDecoder().isDecoderTypeEveda()) {

                        EvdaDecoderQueryParams cgi = new EvdaDecoderQueryParams(getCurrentDecoder());

                        // The layout is taken from the viewer's current plugin, so the monitor
                        // receives whatever the user is viewing.
                        Layout layout = vc.getLayoutPlugin().getLayout();

                        LayoutEnum le = LayoutEnum.fromName(layout);
                        int segs = le.getSegmentCount();
                        String[] cgiCommands = getCGICommands(vc, segs);

                        cgi.setModel(m);

                        int layoutIndex = getCurrentDecoder().getLayoutIndex(m.getId(), le.name());     // Get the corresponding index for the Monitor when referenced internally to the decoder.
                        if(layoutIndex == -1) {                                                         // The layout is not supported on the decoder.
                            JOptionPane.showMessageDialog(null, LAYOUT_NOT_SUPPORTED_ON_DECODER,"Error",JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        m.setLayoutId(le.getIndex());
                        m.setLayoutIndex(layoutIndex);
                        m.rebuildNode();

                        // Each segment is given the viewer connection at its own segment id.
                        // Segments whose position is empty keep their previous address and
                        // channel.
                        Enumeration<DefaultMutableTreeNode> segments = m.children();
                        while (segments.hasMoreElements()) {
                            Segment s = (Segment) segments.nextElement();
                            int id = s.getSegmentId();
                            for(ViewerConnection conn : vc.getConnectionAtPosition(id)) {
                                s.setAddress(conn.getHost(), conn.getProtocol());
                                s.setChannel(conn.getCamera());
                            }
                        }

                        getCurrentDecoder().getMineRioDeviceDom().writeXmlFile();                                 // Write updates to the xml file

                        // The OBSERVER_LAYOUT source marks these settings as copied from the
                        // viewer, unlike the PROPERTY_SHEET source used for sequences and drops.
                        cgi.setCgiConnectionSource(DecoderCgiCommandGenerator.DecoderConfigurationSource.OBSERVER_LAYOUT);
                        if(vc.getState().equals(State.LIVE)) {
                            cgi.setLive(true);
                            cgi.setLiveCgis(cgiCommands);
                        } else {
                            cgi.setLive(false);
                            cgi.setReplayCgis(cgiCommands);
                        }
                        String[] cgiCommand = cgi.getCgiCommand();
                        if (cgiCommand[0] != null) {
                            try {
                                URL url = new URL(cgiCommand[0]);
                                HttpTask ht = new HttpTask(ConnectionFactories.fromURL(url),10);
                                try {
                                    httpManager.isSuccessful(Arrays.asList(ht));
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                        }

                    } else {                                                            // Vanguard Decoder

                        VanguardDecoderCgiCommandGenerator cgi = new VanguardDecoderCgiCommandGenerator(getCurrentDecoder());

                        Layout layout = vc.getLayoutPlugin().getLayout();

                        LayoutEnum le = LayoutEnum.fromName(layout);
                        int segs = le.getSegmentCount();
                        String[] cgiCommands = getCGICommands(vc,segs);

                        int layoutIndex = getCurrentDecoder().getLayoutIndex(m.getId(), le.name());     // Get the corresponding index for the Monitor when referenced internally to the decoder.
                        if(layoutIndex == -1) {                                                         // The layout is not supported on the decoder.
                            JOptionPane.showMessageDialog(null, LAYOUT_NOT_SUPPORTED_ON_DECODER,"Error",JOptionPane.ERROR_MESSAGE);
                            return;
                        }

                        m.setLayoutId(le.getIndex());
                        m.setLayoutIndex(layoutIndex);
                        m.rebuildNode();

                        Enumeration<DefaultMutableTreeNode> segments = m.children();
                        while (segments.hasMoreElements()) {
                            Segment s = (Segment) segments.nextElement();
                            int id = s.getSegmentId();
                            for(ViewerConnection conn : vc.getConnectionAtPosition(id)) {
                                s.setAddress(conn.getHost(), conn.getProtocol());
                                s.setChannel(conn.getCamera());
                            }
                        }

                        getCurrentDecoder().getMineRioDeviceDom().writeXmlFile();                                         // Write updates to the xml file

                        // This branch gives the decoder and the monitor to the generator
                        // separately, while the branch above sets the monitor as the model.
                        cgi.setModel(getCurrentDecoder());
                        cgi.setMonitor(m);
                        cgi.setCgiConnectionSource(DecoderCgiCommandGenerator.DecoderConfigurationSource.OBSERVER_LAYOUT);
                        if(vc.getState().equals(State.LIVE)) {
                            cgi.setLive(true);
                            cgi.setLiveCgis(cgiCommands);
                        } else {
                            cgi.setLive(false);
                            cgi.setReplayCgis(cgiCommands);
                        }
                        String[] cgiCommand = cgi.getCgiCommand();
                        // Here the whole array is also checked for null before its first command
                        // is read.
                        if (cgiCommand != null) {
                            if (cgiCommand[0] != null) {
                                try {
                                    URL url = new URL(cgiCommand[0]);
                                    HttpTask ht = new HttpTask(ConnectionFactories.fromURL(url),10);
                                    httpManager.isSuccessful(Arrays.asList(ht));
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                }

                SwingUtilities.invokeLater(new Runnable(){
                    @Override
                    public void run() {
                        updateUI();
                    }
                });

            }

        }).start();
    }

    private void initialiseDragAndDrop() {
        // The recogniser on this tree starts every drag through DragGestureHandler. Creating the
        // DropTarget with the component registers it as this tree's drop target, with active set
        // to true.
        dragSource = DragSource.getDefaultDragSource();
        dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, new DragGestureHandler());
        new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, new DropTargetHandler(), true);
    }

    @Nullable
    private DefaultMutableTreeNode getTreeNodeFromMousePress() {
        // Because the location is read again each time, a tree reshaped since the press, for
        // example by a refresh, can give a different node or null.
        return (mousePressEvent == null) ? null : getTreeNodeForLocation(mousePressEvent.getX(), mousePressEvent.getY());
    }

    @Nullable
    private DefaultMutableTreeNode getTreeNodeForLocation(int x, int y) {
        TreePath path = getPathForLocation(x, y);
        if (path != null) {
            return (DefaultMutableTreeNode) path.getLastPathComponent();
        }
        return null;
    }

    private void addSubFolderToSelectedNode(DefaultMutableTreeNode selected) {
        String folderName = JOptionPane.showInputDialog(getOwner(), ENTER_FOLDER_NAME);
        if (folderName != null) {
            // The folder name is passed through IO.sanitise before it is used.
            folderName = IO.sanitise(folderName);

            File parent;
            // A folder node gives its own directory. Otherwise, meaning the stored branch, the
            // sites directory is used.
            if (selected.getUserObject() instanceof File) {
                // We have clicked on an existing folder.
                parent = (File) selected.getUserObject();
            } else {
                // We're dealing with the root of the stored image servers - if we can't find this, we will prompt.
                if (!hasImageServersRootDir()) {
                    complainAboutInaccessibleSitesDirectory("");
                    return;
                }
                parent = getImageServersRootDir();
            }
            File folder = new File(parent, folderName);
            folder.mkdir();
            DefaultMutableTreeNode folderNode = new DefaultMutableTreeNode(folder);
            // The new node is appended at the end rather than in sorted order. A later refresh
            // sorts it among its siblings.
            selected.add(folderNode);
            model.get().nodeStructureChanged(selected);
            scrollPathToVisible(new TreePath(folderNode.getPath()));
        }
    }

    private void removeSelectedFolder(DefaultMutableTreeNode selected) {
        // The folder is deleted on disk first, and the node is removed only when that succeeds, so
        // a failed delete leaves the tree unchanged.
        if (deleteFileAndHandleErrors((File) selected.getUserObject())) {
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode) selected.getParent();
            parent.remove(selected);
            model.get().nodeStructureChanged(parent);
        }
    }

    /** Returns a reference to the Reference Images dialog. */
    public JRefViewDialog getRefViewDialog() {
        if (_jRefViewDialog == null) {
            _jRefViewDialog = new JRefViewDialog(getOwner(), this);
            // The on-top flag and control set are applied only when the dialog is created. Later
            // setRefImAlwaysOnTop calls do not reach an existing dialog.
            _jRefViewDialog.setOnTop(_isRefImOnTop);
            _jRefViewDialog.setControlSet(controlSet);
        }
        return _jRefViewDialog;
    }

    public TranscodeProfiles getTranscodeProfiles() {
        return _transcodeProfiles;
    }

    /** Replaces the transcode profiles with the given ones. */
    public void setTranscodeProfiles(final TranscodeProfiles profiles) {
        if (profiles == null) {
            throw new NullPointerException("profiles == null");
        }
        // The existing map is cleared and refilled, so every holder of the shared instance sees
        // the new profiles.
        _transcodeProfiles.clear();
        for (String name : profiles.keySet()) {
            _transcodeProfiles.put(name, profiles.get(name));
        }
    }

    private void displayRefImages(final String title, final String dir, final int chan) {
        SwingUtilities.invokeLater(new Runnable(){
            @Override
            public void run() {
                // Images, bounds and visibility are set on the event thread each time, so moving
                // or resizing through setRefImageBounds takes effect the next time the dialog is
                // shown.
                getRefViewDialog().setReferenceImages(title, dir, chan);
                getRefViewDialog().setBounds(_refImX, _refImY, _refImWidth, _refImHeight);
                getRefViewDialog().setVisible(true);
            }
        });
    }

    /** Renames the folder under the last mouse press, from the folder popup menu. */
    private void renameFolder() {
        DefaultMutableTreeNode folderNode = getTreeNodeFromMousePress();
        File folder = (File) folderNode.getUserObject();
        String folderName = JOptionPane.showInputDialog(getOwner(), ENTER_FOLDER_NAME, folder.getName());
        if (folderName != null) {
            // The new name stays in the same parent folder and is passed through IO.sanitise.
            File temp = new File(folder.getParentFile(), IO.sanitise(folderName));
            try {
                // If the move fails, the message is shown and the node stays as it was.
                IO.moveFile(folder, temp);
            } catch (IOException e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(getOwner(), e.getMessage());
                return;
            }
            folder = temp;
            // The user object points at the new location and the children are read again from
            // there, because the servers below were built from paths under the old folder.
            folderNode.setUserObject(folder);
            folderNode.removeAllChildren();
            try {
                addStoredServers(folderNode, folder);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            model.get().nodeChanged(folderNode);
        }
        // Also runs when the dialog was cancelled, which reloads the folder from disk and restores
        // the selection.
        refreshTree(folderNode);
    }

    private void addImageServerToSelectedNode(DefaultMutableTreeNode selected) throws IOException {
        File parentFolder;
        if (selected.getUserObject() instanceof File) {
            parentFolder = (File) selected.getUserObject();
        } else {
            if (!hasImageServersRootDir()) {
                complainAboutInaccessibleSitesDirectory("");
                return;
            }
            parentFolder = getImageServersRootDir();
        }
        // The server starts in a folder named from the next temporary value. It is renamed once
        // the dialog has given it a name.
        File imageServerFolder = new File(parentFolder, String.valueOf(MineRioDeviceDefaults.getNextTempValue()));
        imageServerFolder.mkdir();
        File siteinfoIni = new File(imageServerFolder, SITEINFO_INI);
        MineRioDevice mineRioDevice = new MineRioDevice(siteinfoIni, true);
        // Build properties dialog. This is all done on the EDT.
        JImageServerPropertiesDialog pl = new JImageServerPropertiesDialog(getOwner(), mineRioDevice, _transcodeProfiles, this);
        pl.setVisible(true);
        // If the address is already in the site tree, select it and discard the new server.
        DefaultMutableTreeNode existingNode = getImageServerNodeFromAddress(mineRioDevice.getAddress(), root);
        if (existingNode != null) {
            TreePath path = new TreePath(existingNode.getPath());
            setSelectionPath(path);
            scrollPathToVisible(path);
            JOptionPane.showMessageDialog(getOwner(), Common.TEMP_SERVER_ALREADY_EXISTS);
            mineRioDevice.setName("");
        }
        // An empty name, from a cancelled dialog or from the duplicate case above, discards the
        // temporary folder and its siteinfo.ini.
        if (mineRioDevice.getName().isEmpty()) {
            siteinfoIni.delete();
            imageServerFolder.delete();
        } else {
            File temp = new File(parentFolder, IO.sanitise(mineRioDevice.getName()));
            // The folder is renamed after the sanitised name, and the device is built again from
            // the moved siteinfo.ini so its paths point into the new folder.
            IO.moveFile(imageServerFolder, temp);
            imageServerFolder = temp;
            siteinfoIni = new File(imageServerFolder, SITEINFO_INI);
            mineRioDevice = new MineRioDevice(siteinfoIni);
            DefaultMutableTreeNode imageServerNode = new DefaultMutableTreeNode(mineRioDevice);
            // Inserted in name order among the selected node's servers.
            insertImageServerInto(imageServerNode, selected);
        }
    }

    private void removeSelectedImageServer(final DefaultMutableTreeNode selected) {
        int confirmation =
                JOptionPane.showConfirmDialog(getOwner(), CONFIRM_DELETE_IMAGE_SERVER, ARE_YOU_SURE, JOptionPane.YES_NO_OPTION);
        final JViewer vc = (controlSet == null) ? null : controlSet.getViewerControl();

        // Get expanded state of the ROOT.
        final boolean rootExpanded = isExpanded(0);

        if (confirmation == JOptionPane.YES_OPTION) {
            // First disconnect the server in the viewer, then remove it from disk and the tree.
            new Worker(){
                @Override
                public void doInBackground() {
                    final MineRioDevice mineRioDevice = (MineRioDevice) selected.getUserObject();
                    // The connection removal is bracketed by beginUpdate and endUpdate on the
                    // viewer.
                    vc.beginUpdate();
                    final String address = mineRioDevice.getAddress().toString();
                    // The address leaves the available list and is offered again in the address
                    // field's device box.
                    removeFromAvailableAutoDiscoveredSiteList(address);
                    SwingUtilities.invokeLater(new Runnable(){
                        @Override
                        public void run() {
                            JSiteTreePanel.getAddressField().makeAvialInDeviceBox(address);
                        }
                    });
                    vc.removeAllConnectionsTo(mineRioDevice.getAddress());
                    vc.endUpdate();
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            File imageServerFolder = mineRioDevice.getDirectory();
                            DefaultMutableTreeNode parent = (DefaultMutableTreeNode) selected.getParent();
                            DefaultMutableTreeNode imageServers = getImageServerNode(selected);
                            // A server directly under the temporary or auto-discovered branch
                            // loses only its ini file. Any other server has its whole folder
                            // deleted.
                            if (deleteFileAndHandleErrors(
                                    (imageServers != null) && (parent != null) && ((parent == imageServers) && ((imageServers == temporaryImageServers) || (imageServers == autoDiscoveredImageServers))) ?
                                            mineRioDevice.getIniFile() :
                                            imageServerFolder)) {
                                if (parent != null) {
                                    parent.remove(selected);
                                }
                                model.get().nodeStructureChanged(parent);

                                // If the branch is now empty, remove it from the root (the auto-discovered branch stays).
                                if ((imageServers != null) && (imageServers.getChildCount() == 0) && (parent == imageServers)) {
                                    if (imageServers == autoDiscoveredImageServers) {
                                        removeFromAvailableAutoDiscoveredSiteList(address);
                                    } else {
                                        // The auto-discovered branch stays under the root when
                                        // empty. Any other emptied branch is taken off the root.
                                        root.remove(imageServers);
                                    }
                                    if (imageServers == temporaryImageServers) {
                                        temporaryImageServers = null;
                                    }
                                    model.get().nodeStructureChanged(root);
                                    if (rootExpanded) {
                                        expandRow(0);
                                    }
                                }
                            }
                        }
                    });
                }
            }.execute();
        }
    }

    private boolean deleteFileAndHandleErrors(File file) {
        // A file that is already missing counts as deleted.
        if (!file.exists()) {
            return true;
        }
        try {
            IO.deleteFile(file);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // On failure the message is shown and false is returned, so callers leave the tree as
            // it was.
            JOptionPane.showMessageDialog(getOwner(), e.getMessage());
        }
        return false;
    }

    private void disconnectSelectedNode(DefaultMutableTreeNode selected) {
        JViewer vc = (controlSet == null) ? null : controlSet.getViewerControl();
        if ((vc == null) || (selected == null)) {
            return;
        }
        // A server node drops every connection to its address. A camera node drops only the
        // connections to that address on the camera's channel.
        if (selected.getUserObject() instanceof MineRioDevice) {
            MineRioDevice mineRioDevice = (MineRioDevice) selected.getUserObject();
            vc.beginUpdate();
            vc.removeAllConnectionsTo(mineRioDevice.getAddress());
            vc.endUpdate();
        } else if (selected.getUserObject() instanceof Camera) {
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode) selected.getParent();
            MineRioDevice mineRioDevice = (MineRioDevice) parent.getUserObject();
            Camera camera = (Camera) selected.getUserObject();
            vc.beginUpdate();
            vc.removeAllConnectionsTo(mineRioDevice.getAddress(), camera.getChannel());
            vc.endUpdate();
        }
    }

    private void addImageServerPropertiesToHostData(MineRioDevice is) {
        if (is != null) {
            // Username, password and ArcId are filled only when HostData has no value yet, so
            // values set elsewhere take precedence. The append strings are always overwritten from
            // the device.
            HostData imageServerHd = HostData.getHostData(is.getAddress());
            if (imageServerHd.getUsername() == null) {
                imageServerHd.setUsername(is.getUserID());
            }
            if (imageServerHd.getPassword() == null) {
                imageServerHd.setPassword(is.getPassword().toCharArray());
            }
            if (imageServerHd.getHostProperty("HostData.ArcId") == null) {
                imageServerHd.setHostProperty("HostData.ArcId", is.getSiteID());
            }
            imageServerHd.setUniversalAppendString(is.getAppendAlways());
            imageServerHd.setHighResAppendString(is.getAppendToHiRes());
            imageServerHd.setMediumResAppendString(is.getAppendToMedRes());
            imageServerHd.setLowResAppendString(is.getAppendToLowRes());
            String transcodeParameters = null;
            if (is.getDefaultTranscodeProfile() != null) {
                // The device names a profile and the parameters are looked up in the shared
                // profiles. An unknown name leaves the host's defaultTranscodeProfile property
                // unchanged.
                transcodeParameters = _transcodeProfiles.get(is.getDefaultTranscodeProfile());
            }
            if (transcodeParameters != null) {
                imageServerHd.setHostProperty("defaultTranscodeProfile", transcodeParameters);
            }
        }
    }

    private void updateSelectedNode(final DefaultMutableTreeNode selected) {
        new Worker(){
            @Override
            public void doInBackground() {
                final JViewer vc = (controlSet == null) ? null : controlSet.getViewerControl();
                if ((vc == null) || (selected == null)) {
                    return;
                }

                // Captured before any connection is made, so the position choice below reflects
                // the viewer as it was when the click happened.
                final boolean viewerDisconnected = vc.getHost().isNone();
                final int oldActivePosition = vc.getActivePosition();
                // Positions count from 1, and 0 means no panel is active.
                final boolean activePositionSelected = oldActivePosition > 0;

                final MineRioDevice mineRioDevice;
                final Camera camera;
                if (selected.getUserObject() instanceof MineRioDevice) {
                    mineRioDevice = (MineRioDevice) selected.getUserObject();
                    if (isRefreshMineRioDevice()) {
                        refreshMineRioDevice(mineRioDevice);
                    }
                    addImageServerPropertiesToHostData(mineRioDevice);
                    // Loads or fetches the camera list the first time. On failure the warning has
                    // been queued and nothing connects.
                    if (!addCamerasToImageServer(selected, mineRioDevice)) {
                        return;
                    }
                    // A viewer that is not idle is left alone unless a panel is active and empty.
                    // For example, while live with empty position 3 active, the server fills
                    // position 3, but with position 3 occupied nothing happens.
                    if ((vc.getState().equals(State.IDLE) == false) && (activePositionSelected == false || (vc.getConnectionAtPosition(oldActivePosition).isSome()))) {
                        return;
                    }
                    camera = null;
                } else if (selected instanceof Decoder) {
                    final Decoder decoder = ((Decoder) selected);
                    // A decoder click queries the decoder and then redraws its node's children. An
                    // unreachable decoder is reported, and its node is still expanded.
                    boolean success = decoder.getDecoderQuery().initialiseFromDecoder(decoder.getUrl());
                    if (! success) {
                        JOptionPane.showMessageDialog(JSiteTree.this, String.format(Common.CANNOT_REACH_XX, decoder.getUrl()));
                    }
                    SwingUtilities.invokeLater(new Runnable(){
                        @Override
                        public void run() {
                            expandPath(new TreePath(selected.getPath()));
                            model.get().nodeStructureChanged(selected);
                        }
                    });
                    return;
                } else if (selected.getUserObject() instanceof Camera) {
                    DefaultMutableTreeNode parent = (DefaultMutableTreeNode) selected.getParent();
                    mineRioDevice = (MineRioDevice) parent.getUserObject();
                    addImageServerPropertiesToHostData(mineRioDevice);
                    camera = (Camera) selected.getUserObject();
                    // A disabled camera cannot be connected while the viewer is live or idle.
                    if ((camera.isEnabled() == false) && (vc.getState().equals(State.LIVE) || vc.getState().equals(State.IDLE))) {
                        return;
                    }
                } else if (selected instanceof Segment) {                   // single segments
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            Segment s = (Segment) selected;
                            final int pos;

                            // A disconnected single-panel viewer uses position 1, an active panel
                            // is reused, and otherwise position 1 or the viewer's current active
                            // position is used.
                            if (viewerDisconnected && (vc.getNumberOfViewerPanels() == 1)) {
                                pos = 1;
                            } else if (activePositionSelected) {
                                pos = oldActivePosition;
                            } else if (vc.getActivePosition() == 0) {
                                if (vc.getNumberOfViewerPanels() == 1) {
                                    pos = 1;
                                } else {
                                    pos = 1;
                                }
                            } else {
                                pos = vc.getActivePosition();
                            }

                            new Worker() {
                                @Override
                                protected void doInBackground() {
                                    // The segment's stored address, protocol and channel are
                                    // connected, and the viewer goes live.
                                    vc.addConnection(ImageSources.fromHostProtocolAndCamera(Hosts.fromString(s.getAddress()), s.getProtocol(), s.getChannel()), pos);
                                    vc.live();
                                }
                            }.execute();
                        }
                    });
                    return;
                } else {
                    return;
                }
                final int defaultCamera = getDefaultCamera(mineRioDevice);
                // A server click uses the default camera and a camera click uses its own channel.
                final int channel = (camera == null) ? defaultCamera : camera.getChannel();
                SwingUtilities.invokeLater(new Runnable(){
                    @Override
                    public void run() {
                        final int position;
                        // Decided on the event thread: a disconnected single-panel viewer uses 1,
                        // a panel active at click time is reused, no active panel on a
                        // single-panel viewer uses 1, and no active panel on a multi-panel viewer
                        // fills all positions instead.
                        if (viewerDisconnected && (vc.getNumberOfViewerPanels() == 1)) {
                            position = 1;
                        } else if (activePositionSelected) {
                            position = oldActivePosition;
                        } else if (vc.getActivePosition() == 0) {
                            if (vc.getNumberOfViewerPanels() == 1) {
                                position = 1;
                            } else {
                                // No active position: fill every position from this server, unless several sites are shown.
                                if (!vc.isConnectedToMultipleSites()) {
                                    new Worker() {
                                        @Override
                                        public void doInBackground() {
                                            updateAllPositions(mineRioDevice, channel);
                                        }
                                    }.execute();
                                }
                                return;
                            }
                        } else {
                            position = vc.getActivePosition();
                        }
                            new Worker() {
                                @Override
                                public void doInBackground() {
                                   updatePosition(mineRioDevice, camera, position);
                                }
                            }.execute();

                    }
                });
            }
        }.execute();
    }


    /** Helper method used in updateSelectedNode. */
    private static int getDefaultCamera(MineRioDevice mineRioDevice) {
        // getStartCamAsInt is 1-based. When the start camera is disabled, the first enabled camera
        // is used, so start 2 with cameras [on, off, on] gives 1. When none is enabled, the start
        // camera is kept.
        int defaultCamera = mineRioDevice.getStartCamAsInt();
        final HostData hostData = HostData.getHostData(mineRioDevice.getAddress());
        if ((hostData.getCameras() != null) && (hostData.getCameras()[defaultCamera - 1].isEnabled() == false)) {
            for (int a = 0; a < hostData.getCameras().length; a++) {
                if (hostData.getCameras()[a].isEnabled()) {
                    defaultCamera = a + 1;
                    break;
                }
            }
        }
        return defaultCamera;
    }

    private boolean isRefreshMineRioDevice() {
        return _isNodeRefresh;
    }

    private void setRefreshMineRioDevice(boolean refresh) {
        _isNodeRefresh = refresh;
    }

    private static void refreshMineRioDevice(MineRioDevice mineRioDevice) {
        try {
            mineRioDevice.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean addCamerasToImageServer(final DefaultMutableTreeNode node, final MineRioDevice mineRioDevice) {
        final JViewer vc = (controlSet == null) ? null : controlSet.getViewerControl();
        // Cameras are added only to a server node with no children, so each server fetches its
        // list once. Later clicks skip straight to returning true.
        if (node.getChildCount() == 0) {
            Camera[] cameras;
            if ((cameras = mineRioDevice.loadCameras()) == null) {
                // No stored camera list, so connect to the device to retrieve it.
                vc.addConnection(ImageSources.fromHostProtocolAndCamera(mineRioDevice.getAddress(), mineRioDevice.getProtocol(), 0), 0);
                // An Option iterated at most once. The cameras are read only when the probe
                // connection exists.
                for (ViewerConnection ignored : vc.getConnectionAtPosition(0)) {
                    cameras = vc.getCameras();
                    break;
                }
            }
            if (cameras == null) {
                // Warn the user and remove the node if it is a temporary server.
                SwingUtilities.invokeLater(new Runnable(){
                    @Override
                    public void run() {
                        final String address = mineRioDevice.getAddress().toString();
                        // Read on the event thread, so the site lookup sees the map as it is after
                        // the warning was queued.
                        Option<String> site = getSiteFromSiteToServerMap(address);
                        JOptionPane.showMessageDialog(getOwner(), UNABLE_TO_RETRIEVE_CAMERA_LIST, WARNING, JOptionPane.WARNING_MESSAGE);

                        SwingUtilities.invokeLater(new Runnable(){
                            @Override
                            public void run() {
                                JSiteTreePanel.getAddressField().makeAvialInDeviceBox(address);
                            }
                        });
                        DefaultMutableTreeNode imageServer = getImageServerNode(node);

                        if ((imageServer != null) && imageServer.isNodeDescendant(node)) {
                            // Iterates the Option, so it runs only when the address has a site.
                            // Only an address under the auto-discovered site leaves the available
                            // list.
                            for (String s : site) {
                                if (s.equals(AUTO_DISCOVERED_SITES)) {
                                    removeFromAvailableAutoDiscoveredSiteList(address);
                                }
                            }
                            // Only nodes under the temporary branch are removed. Stored and
                            // auto-discovered servers stay in the tree without cameras.
                            if ((temporaryImageServers != null) && temporaryImageServers.isNodeDescendant(node)) {
                                model.get().removeNodeFromParent(node);
                            }

                            if ((imageServer.getChildCount() == 0) && (imageServer == temporaryImageServers)) {
                                model.get().removeNodeFromParent(temporaryImageServers);
                                temporaryImageServers = null;
                            }
                        }
                    }
                });
                return false;
            }
            final Camera[] finalCameras = cameras;
            try {
                // invokeAndWait makes the camera nodes exist before the viewer is touched below.
                // An interrupt skips the wait silently.
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        addCamerasToImageServer(EDT.create(node), finalCameras);
                    }
                });
            } catch (InterruptedException ignored) {
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            }

            // The image format follows the device only when no panel is active.
            if (vc.getActivePosition() == 0) {
                if (mineRioDevice.getImageFormat().equals("mp4")) vc.setImageFormat("mp4");
                else vc.setImageFormat("jfif");
            }

            // When the viewer already has connections, the server's camera 1 is connected at the
            // active position, or at position 1 when none is active.
            if ((vc.getNumberOfConnections()) != 0) {
                vc.beginUpdate();
                vc.addConnection(ImageSources.fromHostProtocolAndCamera(mineRioDevice.getAddress(), mineRioDevice.getProtocol(), 1), Math.max(1, vc.getActivePosition()));
                vc.endUpdate();
            }
            // Saved so that the next loadCameras returns this list without a probe connection.
            mineRioDevice.saveCameras(cameras);
        }
        return true;
    }

    private void refreshTree() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) getLastSelectedPathComponent();
        // With nothing selected the whole stored branch is refreshed. A selected server, camera or
        // other non-folder node refreshes nothing.
        if (node == null) {
            node = storedImageServers;
        } else if ((node != storedImageServers) && (!(node.getUserObject() instanceof File))) {
            node = null;
        }
        if (node != null) {
            refreshTree(node);
        }
    }

    private void refreshTree(final DefaultMutableTreeNode node) {
        new Worker(){
            @Override
            public void doInBackground() {
                // The selection is saved before the rebuild and restored after it, made visible
                // when its parents were collapsed.
                TreePath selectedPath = getSelectionPath();

                if (node == storedImageServers) {
                    try {
                        // The stored branch is rebuilt directly inside the Worker, while folders
                        // are rebuilt inside invokeAndWait. Other nodes, such as the temporary
                        // branch, only get their selection restored.
                        buildStoredServerBranch();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                } else if (node.getUserObject() instanceof File) {
                    try {
                        // Waiting makes the rebuild finish before the selection is restored below.
                        SwingUtilities.invokeAndWait(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    node.removeAllChildren();
                                    addStoredServers(node, (File) node.getUserObject());
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                                model.get().nodeStructureChanged(node);
                            }
                        });
                    } catch (InterruptedException ignored) {
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e);
                    }
                }
                if (selectedPath != null) {
                    if (isVisible(selectedPath) == false) {
                        makeVisible(selectedPath);
                    }
                    setSelectionPath(selectedPath);
                }
            }

            @Override
            public void afterDone() {
                // updateUI runs once the Worker has finished, so rows are laid out again for the
                // new children.
                updateUI();
            }
        }.execute();
    }

    private void buildStoredServerBranch() throws IOException {
        // Read before the children are removed, so the branch can be expanded again afterwards.
        boolean expand = isExpanded(new TreePath(storedImageServers.getPath()));
        // The branch is rebuilt from the sites directory each time.
        storedImageServers.removeAllChildren();
        // Without a sites directory the branch is left empty.
        if (! hasImageServersRootDir()) {
            return;
        }
        addStoredServers(storedImageServers, getImageServersRootDir());
        if (expand) {
            // The expansion is queued on the event thread so it follows the rebuild.
            SwingUtilities.invokeLater(new Runnable(){
                @Override
                public void run() {
                    setExpandedState(new TreePath(storedImageServers.getPath()), true);
                }
            });
        }
    }

    private boolean hasImageServersRootDir() {
        return imageServersRootDir != null;
    }

    private static void sortStoredServers(List<IMineRioDevice> childNodes) {
        Collections.sort(childNodes, new Comparator<IMineRioDevice>() {
            @Override
            public int compare(IMineRioDevice a, IMineRioDevice b) {
                String strA = a.getText().trim();
                String strB = b.getText().trim();
                // An empty text compares equal to every other text. Collections.sort is stable, so
                // such entries keep the order in which listFiles returned them.
                if (strA.isEmpty() || strB.isEmpty()) {
                    return 0;
                }
                return Strings.compareToIgnoreCase(strA, strB);
            }
        });
    }

    private static void sortDirectories(List<File> childNodes) {
        Collections.sort(childNodes, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Names are trimmed and compared case-insensitively. Equal names keep their
                // listing order, since the sort is stable.
                return Strings.compareToIgnoreCase(a.getName().trim(), b.getName().trim());
            }
        });
    }

    /**
     * Adds the folders, image servers and decoders found in the given directory under the parent node,
     * recursing into sub folders.
     */
    private void addStoredServers(DefaultMutableTreeNode parent, File directory) throws IOException {
        // Only subfolders are considered. Files at this level are ignored, because each server or
        // decoder lives in a folder of its own.
        File[] directories = directory.listFiles(directoryFilter);
        // listFiles returns null for an unreadable folder, which is logged and treated as empty.
        if (directories == null) {
            directories = new File[0];
            log.warn(directory + " is not readable.");
        }
        List<IMineRioDevice> iServerList = new LinkedList<IMineRioDevice>();
        List<File> dirList = new LinkedList<File>();
        for (File directory1 : directories) {
            File[] files = directory1.listFiles(siteInfoFilter);

            if (files == null) {
                files = new File[0];
            }
            File[] decoders = directory1.listFiles(new DecoderFilenameFilter());
            if (decoders == null) decoders = new File[0];
            // Exactly one decoder.xml match makes the folder a decoder, even if it also holds
            // siteinfo.ini. On a case-sensitive file system, decoder.xml and DECODER.XML together
            // give two matches, and the folder is then treated as a server or a plain folder.
            if (decoders.length == 1) {
                File f = decoders[0];
                Decoder decoder = new Decoder(f);
                iServerList.add(decoder);
            } else if (files.length > 0) {
                // Add image server node with itself as the user object.
                MineRioDevice mineRioDevice = new MineRioDevice(files[0]);
                iServerList.add(mineRioDevice);
            } else {
                // Any other folder becomes a folder node and is searched recursively, including
                // folders that hold no servers.
                dirList.add(directory1);
            }
        }

        // Sort servers and insert them under the parent.
        sortStoredServers(iServerList);
        sortDirectories(dirList);
        for (File directory1 : dirList) {
            // Add a subfolder node with the corresponding folder as the user object.
            DefaultMutableTreeNode child = new DefaultMutableTreeNode(directory1);
            parent.add(child);
            // Recursively add subfolders/servers.
            addStoredServers(child, directory1);
        }
        // Folder nodes are added first, in sorted order. Servers and decoders are appended after all
        // of them, in sorted order.
        for (Object o : iServerList) {
            if (o instanceof MineRioDevice) {
                parent.add(new DefaultMutableTreeNode(o));
            } else if (o instanceof Decoder) {
                // A Decoder is itself a tree node, so it is added directly instead of being
                // wrapped.
                parent.add((MutableTreeNode) o);
            }
        }
    }

    @Nullable
    private static MineRioDevice getImageServerFromAddress(Host address, DefaultMutableTreeNode node) {
        // A null branch returns null, which lets callers pass the temporary branch before it
        // exists.
        if (node != null) {
            Object userObject = node.getUserObject();
            if (userObject instanceof MineRioDevice) {
                MineRioDevice mineRioDevice = (MineRioDevice) userObject;
                // A device matches on its address or on its temporary address. Its camera children
                // are never searched.
                if (mineRioDevice.getAddress().equals(address)) {
                    return mineRioDevice;
                }
                if ((mineRioDevice.getTemporaryAddress() != null) && mineRioDevice.getTemporaryAddress().equals(address)) {
                    return mineRioDevice;
                }
                return null;
            } else if ((userObject instanceof File) || (userObject instanceof String)) {
                // Folder and label nodes are searched depth-first in child order, and the first
                // match wins.
                Enumeration e = node.children();
                while (e.hasMoreElements()) {
                    MineRioDevice mineRioDevice;
                    if ((mineRioDevice = getImageServerFromAddress(address, (DefaultMutableTreeNode) e.nextElement())) != null) {
                        return mineRioDevice;
                    }
                }
            }
        }
        return null;
    }

    private static DefaultMutableTreeNode getImageServerNodeFromSiteID(String siteID, DefaultMutableTreeNode node) {
        DefaultMutableTreeNode serverNode = null, child;
        Object userObject = node.getUserObject();
        if (userObject instanceof MineRioDevice) {
            MineRioDevice mineRioDevice = (MineRioDevice) userObject;
            // Site IDs are compared case-insensitively, and the first matching server in child
            // order is returned.
            if (Strings.equalsIgnoreCase(mineRioDevice.getSiteID(), siteID)) {
                serverNode = node;
            }
        } else if ((userObject instanceof File) || (userObject instanceof String)) {
            for (final Enumeration e = node.children(); e.hasMoreElements(); ) {
                child = (DefaultMutableTreeNode) e.nextElement();
                if ((node = getImageServerNodeFromSiteID(siteID, child)) != null) {
                    serverNode = node;
                    break;
                }
            }
        }
        return serverNode;
    }

    @Nullable
    public static DefaultMutableTreeNode getImageServerNodeFromAddress(Host address, DefaultMutableTreeNode node) {

        // Unlike the search by address above, the node must not be null here. Callers pass the
        // root or an existing branch.
        final Object userObject = node.getUserObject();
        if (userObject instanceof MineRioDevice) {
            final MineRioDevice mineRioDevice = (MineRioDevice) userObject;
            return mineRioDevice.getAddress().equals(address) ? node :
                    ((mineRioDevice.getTemporaryAddress() != null) && mineRioDevice.getTemporaryAddress().equals(address)) ? node : null;
        } else if ((userObject instanceof File) || (userObject instanceof String)) {
            for (final Enumeration<?> e = node.children(); e.hasMoreElements(); ) {
                final DefaultMutableTreeNode child = (DefaultMutableTreeNode) e.nextElement();
                final DefaultMutableTreeNode serverNode;
                if ((serverNode = getImageServerNodeFromAddress(address, child)) != null) {
                    return serverNode;
                }
            }
        }
        return null;
    }

    public void addCamerasToImageServer(final EDT<DefaultMutableTreeNode> parent, @Nullable final Camera[] cameras) {
        // A null or empty list leaves the existing camera nodes untouched.
        if (cameras == null || cameras.length == 0) {
            return;
        }

        MineRioDevice mineRioDevice = (MineRioDevice) parent.get().getUserObject();
        boolean showDisconnectedCameras = mineRioDevice.getShowDisconnectedCamerasAsBoolean();

        // Removal or addition required.
        int originalNumberOfChildren = parent.get().getChildCount();
        // Existing nodes are reused in order. Three nodes and five cameras give three updated user
        // objects and two new nodes. Five nodes and three cameras update the first three and then
        // remove the last two.
        if (originalNumberOfChildren <= cameras.length) {
            for (int c = 0; c < originalNumberOfChildren; c++) {
                try {
                    DefaultMutableTreeNode child = (DefaultMutableTreeNode) parent.get().getChildAt(c);
                    child.setUserObject(cameras[c]);
                } catch (ArrayIndexOutOfBoundsException e) {
                    log.debug("The children were removed underneath us.", e);
                    log.debug(parent.get().getChildCount() + " children, c = " + c + ", cameras.length = " + cameras.length);
                }
            }
            // Add any leftover
            for (int c = originalNumberOfChildren; c < cameras.length; c++) {
                parent.get().add(new DefaultMutableTreeNode(cameras[c]));
            }
        } else {
            for (int c = 0; c < cameras.length; c++) {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode) parent.get().getChildAt(c);
                child.setUserObject(cameras[c]);
            }

            // Remove the surplus children.
            for (int c = originalNumberOfChildren - 1; c >= cameras.length; c--) {
                parent.get().remove(c);
            }
        }

        if (! showDisconnectedCameras) {
            int lastIndex = parent.get().getChildCount() - 1;
            // Walking backwards means removing child c never shifts a child that is still to be
            // checked.
            for (int c = lastIndex; c>=0; c--) {
                DefaultMutableTreeNode child = null;
                try {
                    child = (DefaultMutableTreeNode) parent.get().getChildAt(c);
                }catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                if (child != null) {
                    Camera camera = ((Camera) child.getUserObject());
                    if (! camera.isEnabled()) {
                        parent.get().remove(c);
                    }
                }
            }
        }

        // Queued on the event thread, because this method may be called from elsewhere. The whole
        // server node is reported as changed.
        SwingUtilities.invokeLater(new Runnable(){
            @Override
            public void run() {
                model.get().nodeStructureChanged(parent.get());
            }
        });
    }

    private void insertImageServerInto(DefaultMutableTreeNode imageServerNode, DefaultMutableTreeNode toNode) {
        // Scans from the end and stops at the first child that is not a server, or at a server
        // whose name sorts before the new one, and inserts just after it. Children [F, Alpha,
        // Delta] with a new server Charlie give position 2. A new server Aaron stops at F and goes
        // to position 1. An empty node gives 0.
        int insertPos = 0;
        MineRioDevice newServer = (MineRioDevice) imageServerNode.getUserObject();
        // Add the image server to the new node at the appropriate position
        // (alphabetically).
        for (int i = toNode.getChildCount() - 1; i >= 0; i--) {
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) toNode.getChildAt(i);
            if (! (childNode.getUserObject() instanceof MineRioDevice)) {
                insertPos = i + 1;
                break;
            }
            MineRioDevice existingServer = (MineRioDevice) childNode.getUserObject();
            if (Strings.compareToIgnoreCase(existingServer.getName(), newServer.getName()) < 0) {
                insertPos = i + 1;
                break;
            }
        }
        toNode.insert(imageServerNode, insertPos);
        // Only the one new index is reported to the model.
        model.get().nodesWereInserted(toNode, new int[]{insertPos});
        // The destination is expanded so the inserted server is visible.
        setExpandedState(new TreePath(toNode.getPath()), true);
    }

    private boolean moveStoredImageServer(DefaultMutableTreeNode imageServerNode, DefaultMutableTreeNode fromNode, DefaultMutableTreeNode toNode) {
        boolean success = false;
        // A drop on the current parent succeeds without moving anything.
        if (fromNode == toNode) {
            // Trying to drag and drop to the same.
            return true;
        }
        try {
            if (imageServerNode == null) {
                log.error("Supplied imageServer node is null");
                return success;
            }
            if (imageServerNode.getUserObject() instanceof MineRioDevice) {

                // Move the image server to either a folder or the root of the stored image servers.
                MineRioDevice mineRioDevice = (MineRioDevice) imageServerNode.getUserObject();
                File oldPath = mineRioDevice.getDirectory();
                File newPath = null;
                // The server keeps its folder name and moves to the sites directory or to the
                // target folder. Any other target leaves newPath null, and the move returns false.
                if (toNode == storedImageServers) {
                    newPath = new File(getImageServersRootDir(), oldPath.getName());
                } else if (toNode.getUserObject() instanceof File) {
                    newPath = new File((File) toNode.getUserObject(), oldPath.getName());
                }
                if (newPath != null) {
                    // The folder is moved on disk first. An IOException jumps to the catch below,
                    // and the tree is left unchanged.
                    IO.moveFile(oldPath, newPath);
                    int removalPos = fromNode.getIndex(imageServerNode);
                    fromNode.remove(imageServerNode);
                    model.get().nodesWereRemoved(fromNode, new int[]{removalPos}, new Object[]{imageServerNode});
                    // The device is built again from the moved siteinfo.ini so its paths point
                    // into the new folder.
                    MineRioDevice newServer = new MineRioDevice(new File(newPath, SITEINFO_INI));
                    imageServerNode.setUserObject(newServer);
                    insertImageServerInto(imageServerNode, toNode);
                    success = true;
                }
            } else if (imageServerNode.getUserObject() instanceof File) {
                // We are trying to drag a folder.
                // If we're moving to a descendant then raise an error.
                if (!imageServerNode.isNodeDescendant(toNode)) {
                    // Move the file to the new destination.
                    File oldPath = (File) imageServerNode.getUserObject();
                    File newPath = null;
                    if (toNode == storedImageServers) {
                        newPath = new File(getImageServersRootDir(), oldPath.getName());
                    } else if (toNode.getUserObject() instanceof File) {
                        newPath = new File((File) toNode.getUserObject(), oldPath.getName());
                    }
                    if (newPath != null) {
                        IO.moveFile(oldPath, newPath);
                        int removePos = fromNode.getIndex(imageServerNode);
                        fromNode.remove(imageServerNode);
                        // The folder node is appended at the end, and the refresh then reads the
                        // destination back from disk in sorted order.
                        toNode.insert(imageServerNode, toNode.getChildCount());
                        // Reload the destination so its children are sorted.
                        refreshTree(toNode);
                        setSelectionPath(new TreePath(imageServerNode.getPath()));
                        success = true;
                    }
                } else {
                    // isNodeDescendant counts a node as its own descendant, so dropping a folder
                    // on itself or inside its own subtree is refused.
                    JOptionPane.showMessageDialog(getOwner(), ((File) imageServerNode.getUserObject()).getName() + " Is Ancestor of " + ((File) toNode.getUserObject()).getName());
                    return false;
                }
            } else {
                // We are trying to drag something that is not an image server or a folder.
                log.warn("Drag/Drop attempt made onto a non image server node");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            success = false;
        }
        return success;
    }

    /** Creates the given directory and returns the siteinfo.ini file inside it. */
    private static File siteInfoFileIn(File folder) {
        // mkdir on an existing folder changes nothing, so siteInfoFileIn can be called again just to
        // build the returned path.
        folder.mkdir();
        return new File(folder, SITEINFO_INI);
    }

    /** Attempts to move the image server's ini file into the given directory, returning whether it succeeded. */
    private static boolean moveSiteInfoInto(MineRioDevice is, File newPath) {
        return is.renameTo(siteInfoFileIn(newPath));
    }

    /** Moves the image server's ini file into a folder named after it, or after its address; returns the new file or null. */
    @Nullable
    private static File moveToOwnFolder(File root, final MineRioDevice is) {
        // The folder named after the server is tried first. Only when that move reports failure is
        // the folder named after its address tried, and null means both failed.
        File fname = new File(root, IO.sanitise(is.getName()));
        File faddr = new File(root, IO.sanitise(Hosts.toString.f(is.getAddress())));

        return moveSiteInfoInto(is, fname) ? siteInfoFileIn(fname) : moveSiteInfoInto(is, faddr) ? siteInfoFileIn(faddr) : null;
    }

    private boolean moveTemporaryImageServer(DefaultMutableTreeNode imageServerNode, DefaultMutableTreeNode toNode) {
        MineRioDevice mineRioDevice = (MineRioDevice) imageServerNode.getUserObject();
        File newPath;
        if (toNode == storedImageServers) {
            // A server whose address is already stored is selected and connected instead of being
            // moved.
            if (checkAddressInSiteTree(mineRioDevice.getAddress(), storedImageServers)) {
                return false;
            }

            if (!hasImageServersRootDir()) {
                JOptionPane.showMessageDialog(owner, "The sites directory is inaccessible.", "Sites Directory Inaccessible", JOptionPane.ERROR_MESSAGE);
                return false;
            }

            newPath = moveToOwnFolder(getImageServersRootDir(), mineRioDevice);
        } else {
            // Branch labels and camera nodes have no folder to move into, so the drop is refused.
            if ((toNode.getUserObject() instanceof String) || (toNode.getUserObject() instanceof Camera)) {
                new IllegalStateException("Before ClassCastException - toNode.getUserObject() = " + toNode.getUserObject()).printStackTrace();
                return false;
            }

            newPath = moveToOwnFolder((File) toNode.getUserObject(), mineRioDevice);

        }

        boolean success = newPath != null;

        if (success) {
            try {
                // If reading the moved file fails, the old device object is kept as the node's
                // user object.
                mineRioDevice = new MineRioDevice(newPath);
            } catch (IOException ex) {
                log.debug("Problem encountered moving siteinfo.ini file", ex);
            }

            // Remove the image server from its branch.
            DefaultMutableTreeNode imageServers = getImageServerNode(imageServerNode);
            int removePos = imageServers.getIndex(imageServerNode);
            imageServers.remove(imageServerNode);
            // Refreshing the temporary or auto-discovered branch only restores the selection,
            // because refreshTree rebuilds only the stored branch and folder nodes.
            refreshTree(imageServers);
            if (imageServers.getChildCount() > 0) {
                model.get().nodesWereRemoved(imageServers, new int[]{removePos}, new Object[]{imageServerNode});
                setImageServers(imageServers);
            } else {
                // The emptied branch is removed from the root, except for the auto-discovered branch.
                if (!imageServers.equals(autoDiscoveredImageServers)) {
                    removePos = root.getIndex(imageServers);
                    root.remove(imageServers);
                    model.get().nodesWereRemoved(root, new int[]{removePos}, new Object[]{imageServers});
                    if (imageServers == temporaryImageServers) {
                        temporaryImageServers = null;
                    }
                }
                refreshTree(imageServers);
            }

            // Reset the user object of the imageServerNode to the new path of the siteinfo.ini
            // And insert the node into the new location.
            imageServerNode.setUserObject(mineRioDevice);
            // The node moves, with its new device, into the destination in name order.
            insertImageServerInto(imageServerNode, toNode);
        } else {
            // Problem moving siteinfo.ini.

            JOptionPane.showMessageDialog(getOwner(), Common.TEMP_SERVER_ALREADY_EXISTS + " - " + '\'' + mineRioDevice.getName() + '\'' + '!');
        }
        return success;
    }

    private JFrame getOwner() {
        if (owner == null) {
            Container parent = getParent();
            // Walks up the containers to the nearest JFrame and caches it. When there is none,
            // null is returned, and JOptionPane accepts a null parent.
            while (parent != null && !(parent instanceof JFrame)) {
                parent = parent.getParent();
            }
            if (parent != null) {
                owner = (JFrame) parent;
            }
        }
        return owner;
    }


    private void updatePosition(final MineRioDevice mineRioDevice, final Camera camera, final int position) {
        JViewer vc = (controlSet == null) ? null : controlSet.getViewerControl();
        final int channel = (camera == null) ? getDefaultCamera(mineRioDevice) : camera.getChannel();
        if (vc == null) return;
        // Every connection resets the aspect ratio to 4:3.
        vc.setAspectRatio(new Dimension(4,3));
        // With no host connected, the viewer takes its rate, buffering, format and resolutions
        // from this device before connecting.
        if (vc.getHost().isNone()) {
            // There are no connections, so set the viewer's parameters from the chosen device.
            final int rate = mineRioDevice.getBandwidthAsInt();
            vc.setRate(rate);
            // WAN mode uses one buffer and otherwise none.
            if (mineRioDevice.getWanModeAsBoolean()) vc.setNumberOfBuffers(1);
            else vc.setNumberOfBuffers(0);
            if (mineRioDevice.getImageFormat().equals("mp4")) vc.setImageFormat("mp4");
            else vc.setImageFormat("jfif");
            vc.setPlaybackResolution(parseResolution(mineRioDevice.getReplayResolution()));
            vc.setLiveResolution(parseResolution(mineRioDevice.getLiveResolution()));
            vc.setQuadResolution(parseResolution(mineRioDevice.getQuadResolution()));
            vc.setNWayResolution(parseResolution(mineRioDevice.getNWayResolution()));
            new EDT.Task<Void>(){
                @Override
                protected Void runOnEdt() {
                    DefaultLayoutPlugin layoutPlugin = new DefaultLayoutPlugin(vc);
                    vc.setLayoutPlugin(layoutPlugin);
                    // Multi mode 3 gives sixteen-way, 2 gives nine-way, 1 gives quad, and any
                    // other value gives a single view.
                    if (mineRioDevice.getMultiMode().equals("3")) layoutPlugin.setLayout(Layout.SIXTEEN_WAY);
                    else {
                        if (mineRioDevice.getMultiMode().equals("2")) layoutPlugin.setLayout(Layout.NINE_WAY);
                        else if (mineRioDevice.getMultiMode().equals("1")) layoutPlugin.setLayout(Layout.QUAD);
                        else  layoutPlugin.setLayout(Layout.SINGLE);
                    }
                    new Worker() {
                        @Override
                        @Nullable
                        public void doInBackground() {

                            // Positions 1 to the layout's maximum get consecutive channels.
                            // Starting at channel 5 in a quad layout gives channels 5, 6, 7 and 8.
                            for (int p = 1; p <= layoutPlugin.getMaxPosition(); p++) {
                                final Either<NoConnection, ViewerConnection> conn = vc.addConnection(ImageSources.fromHostProtocolAndCamera(mineRioDevice.getAddress(), mineRioDevice.getProtocol(), channel + p - 1), p);
                                // The Either's right side holds a successful connection, and only
                                // then is the follow-up queued.
                                for (ViewerConnection connection : conn.right()) {
                                    SwingUtilities.invokeLater(new Runnable(){
                                        @Override
                                        public void run() {
                                            vc.setLayoutPlugin(new DefaultLayoutPlugin(vc));
                                            new Worker(){
                                                @Override
                                                protected void doInBackground() throws Exception {
                                                    vc.idle();
                                                }
                                            };
                                        }
                                    });
                                    SwingUtilities.invokeLater(new Runnable(){
                                        @Override
                                        public void run() {
                                            vc.setActivePosition(0);
                                        }
                                    });
                                }
                            }
                            // Called after all positions have been tried, whether or not any
                            // connection succeeded.
                            vc.live();
                        }
                    }.execute();
                    return null;
                }
            }.waitFor();
        } else {
            // The setting is read once, so beginUpdate and endUpdate stay paired even if it
            // changes in between.
            final boolean localUseBlankingImageOnDisconnect = useBlankingImageOnDisconnect();
            if (localUseBlankingImageOnDisconnect) {
                vc.beginUpdate();
            }
            final Either<NoConnection, ViewerConnection> rr = vc.addConnection(ImageSources.fromHostProtocolAndCamera(mineRioDevice.getAddress(), mineRioDevice.getProtocol(), channel), position);
            // Only a successful connection changes the viewer state. An idle viewer goes live, and
            // a viewer in any other state is restarted.
            if (rr.isRight()) {
                if (vc.getState().equals(State.IDLE)) {
                    vc.live();
                } else {
                    vc.restart();
                }
            }
            if (localUseBlankingImageOnDisconnect) {
                vc.endUpdate();
            }
            // A viewer still without a host after the attempt is disconnected.
            if (vc.getHost().isNone()) {
                vc.disconnect();
            }
        }
    }


    public static String parseResolution(String resolution) {
        // Matching is exact and case-sensitive. Any value other than lo or med gives hi, so Lo and
        // HI both give hi.
        if (resolution.equals("lo")) {
            return "lo";
        } else if (resolution.equals("med")) {
            return "med";
        } else {
            return "hi";
        }
    }

    private void updateAllPositions(MineRioDevice mineRioDevice, int channel) {
        JViewer vc = controlSet.getViewerControl();
        final int maxPosition = vc.getLayoutPlugin().getMaxPosition();
        // All positions are changed inside one update. Channel c at position p becomes c + p - 1,
        // as in updatePosition.
        vc.beginUpdate();
        for (int p = 1; p <= maxPosition; p++) {
            vc.addConnection(ImageSources.fromHostProtocolAndCamera(mineRioDevice.getAddress(), mineRioDevice.getProtocol(), channel + p - 1), p);
        }
        vc.endUpdate();
    }

    private File getImageServersRootDir() {
        if (imageServersRootDir == null) {
            // Report the missing directory; null is still returned.
            new IllegalArgumentException().printStackTrace();
        }
        return imageServersRootDir;
    }

    private void setImageServersRootDir(File imageServersRootDir) {
        if (imageServersRootDir == null) {
            // We will ignore a request to set this to null.
            new IllegalArgumentException().printStackTrace();
            return;
        }
        this.imageServersRootDir = imageServersRootDir;
    }


    /**
     * This class does the drawing of the row in the Tree.
     */
    private class CellRenderer extends DefaultTreeCellRenderer {
        // Border drawn around the node that was right-clicked.
        private final Border lineBorder = UIManager.getBorder("List.focusCellHighlightBorder");

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            // The superclass sets the colours, the text from the user object's toString and the
            // default icons. The code below overrides only what it needs.
            super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            final DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;

            Object userObject = node.getUserObject();

            // The border marks the selection captured at a non-left press and lasts only while
            // clickedNode is set, that is, while a popup is open.
            if ((clickedNode != null)) {
                if ((node == currentSelectedNode)) {
                    setBorder(lineBorder);
                } else {
                    setBorder(null);
                }
            } else {
                setBorder(null);
            }

            // The renderer component is reused for every row, so the tooltip is cleared before
            // each row sets its own.
            setToolTipText(null);

            // Decoder, monitor and segment nodes provide their own icon, text and tooltip.
            if (node instanceof IDecoderNode) {
                IDecoderNode d = (IDecoderNode) node;
                setIcon(d.getIcon());
                setText(d.getText());
                setToolTipText(d.getToolTipText());
            } else {
                if (userObject instanceof MineRioDevice) {
                    MineRioDevice mineRioDevice = (MineRioDevice) userObject;
                    setIcon(mineRioDevice.getIcon());
                    setText(mineRioDevice.getText());
                    setToolTipText(mineRioDevice.getToolTipText());
                } else if (userObject instanceof File) {
                    File directory = (File) userObject;
                    setText(directory.getName());
                    if (expanded) {
                        setIcon(JSiteTreeIconFactory.getOpenFolderIcon());
                    } else {
                        setIcon(JSiteTreeIconFactory.getFolderIcon());
                    }
                } else if (userObject instanceof Camera) {
                    Camera camera = (Camera) userObject;
                    setText(camera.getTitle());
                    JViewer vc = (controlSet == null) ? null : controlSet.getViewerControl();
                    boolean enabled = camera.isEnabled();
                    if (vc != null) {
                        // && binds tighter than ||, so a disabled camera is still drawn enabled in
                        // any viewer state other than IDLE and LIVE.
                        enabled = enabled || !vc.getState().equals(State.IDLE) && !vc.getState().equals(State.LIVE);
                    }
                    setEnabled(enabled);

                    if (enabled)    setIcon(JSiteTreeIconFactory.getCameraIcon());
                    else setDisabledIcon(JSiteTreeIconFactory.getInactiveCameraIcon());
                    Dimension d = this.getMaximumSize();
                    d.setSize(d.width,JSiteTreeIconFactory.getCameraIcon().getIconHeight());
                    setMaximumSize(d);
                } else if (userObject instanceof String) {
                    // Branch label nodes use folder icons and keep the superclass's text.
                    if (expanded) {
                        setIcon(JSiteTreeIconFactory.getOpenFolderIcon());
                    } else {
                        setIcon(JSiteTreeIconFactory.getFolderIcon());
                    }
                }

            }
            return this;
        }
    }

    private static final class SiteInfoFilenameFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            // Matches siteinfo.ini in any letter case.
            return Strings.equalsIgnoreCase(name, SITEINFO_INI);
        }
    }

    private static final class DecoderFilenameFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            return Strings.equalsIgnoreCase(name, "decoder.xml");
        }
    }

    private static final class DirectoryFilter implements FileFilter {
        @Override
        public boolean accept(File file) {
            return file.isDirectory();
        }
    }

    private final class TreeSelectionModel extends DefaultTreeSelectionModel {
        TreeSelectionModel() {
            // Only one path can be selected at a time.
            selectionMode = SINGLE_TREE_SELECTION;
        }

        @Override
        protected boolean canPathsBeAdded(TreePath[] paths) {
            return super.canPathsBeAdded(paths);
        }

        @Override
        public void setSelectionPath(TreePath path) {
            // A null path is ignored, so clearing the selection through this method leaves it as
            // it was.
            if (path != null) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
                if (node.getUserObject() instanceof Camera) {
                    Camera camera = (Camera) node.getUserObject();
                    JViewer vc = controlSet.getViewerControl();
                    // A disabled camera cannot be selected while the viewer is idle or live, so
                    // the previous selection stays.
                    if (! camera.isEnabled() && (vc.getState().equals(State.IDLE) || vc.getState().equals(State.LIVE))) {
                        return;
                    }
                }
                try {
                    super.setSelectionPath(path);
                } catch(NullPointerException e) {
                    log.debug(null,e);
                }
            }
        }
    }

    private final class DragGestureHandler implements DragGestureListener {
        @Override
        public void dragGestureRecognized(DragGestureEvent ev) {
            // Taken from the press location, which is the node under the pointer when the drag
            // began.
            DefaultMutableTreeNode selected = getTreeNodeFromMousePress();
            final JViewer vc = (controlSet == null) ? null : controlSet.getViewerControl();
            try {
                if (selected == null) {
                    return;
                }
                if (selected.getUserObject() instanceof Camera) {
                    Camera camera = (Camera) selected.getUserObject();
                    DefaultMutableTreeNode parent = (DefaultMutableTreeNode) selected.getParent();
                    MineRioDevice mineRioDevice = (MineRioDevice) parent.getUserObject();
                    addImageServerPropertiesToHostData(mineRioDevice);
                    // The camera's host, protocol, channel and title travel in the transferable so
                    // a drop can connect without the tree.
                    final TransferableData transferableData = new TransferableData(JSiteTree.this, Option.none());
                    transferableData.setHost(mineRioDevice.getAddress(), mineRioDevice.getProtocol());
                    transferableData.setCamera(camera.getChannel());
                    transferableData.setName(camera.getTitle());
                    // An idle viewer marks the transfer as LIVE, so the drop starts live viewing.
                    if ((vc != null) && (vc.getState() == State.IDLE)) {
                        transferableData.setState(State.LIVE);
                    }
                    dragSource.startDrag(ev, DragSource.DefaultLinkNoDrop, transferableData, new CameraDragSourceHandler());
                } else if (selected.getUserObject() instanceof MineRioDevice) {
                    // The MineRioDevice itself is the transferable object.
                    dragSource.startDrag(ev, DragSource.DefaultMoveNoDrop, (MineRioDevice) selected.getUserObject(), new ImageServerDragSourceHandler());
                } else if (selected instanceof Segment) {
                    final Segment s = (Segment) selected;
                    final TransferableData transferableData = new TransferableData(JSiteTree.this, Option.none());
                    transferableData.setHost(Hosts.fromString(s.getAddress()), s.getProtocol());
                    transferableData.setCamera(s.getChannel());
                    transferableData.setName(s.getFriendlyName());
                    // A dragged segment always carries the LIVE state.
                    transferableData.setState(State.LIVE);
                    dragSource.startDrag(ev, DragSource.DefaultLinkNoDrop, transferableData, new SegmentDragSourceHandler());
                } else if (selected.getUserObject() instanceof File) {
                    TreePath path = new TreePath(selected.getPath());
                    if ((path != null) && (path.getPathCount() > 1)) {
                        final TransferableData transferableData = new TransferableData(JSiteTree.this, Option.none());
                        // Folder transfers carry no data. The drop handler finds the folder
                        // through the last pressed node.
                        dragSource.startDrag(ev, DragSource.DefaultMoveDrop, transferableData, new FolderDragSourceHandler());
                    }
                }
            } catch (InvalidDnDOperationException ignored) {
                // ignored
            }
        }
    }

    private static final class SegmentDragSourceHandler extends DragSourceAdapter {
        @Override
        public void dragEnter(DragSourceDragEvent ev) {
            // Cameras and segments use link cursors, showing a drop target only while over a valid
            // target.
            ev.getDragSourceContext().setCursor(DragSource.DefaultLinkDrop);
        }

        @Override
        public void dragExit(DragSourceEvent ev) {
            ev.getDragSourceContext().setCursor(DragSource.DefaultLinkNoDrop);
        }
    }


    private static final class CameraDragSourceHandler extends DragSourceAdapter {
        @Override
        public void dragEnter(DragSourceDragEvent ev) {
            ev.getDragSourceContext().setCursor(DragSource.DefaultLinkDrop);
        }

        @Override
        public void dragExit(DragSourceEvent ev) {
            ev.getDragSourceContext().setCursor(DragSource.DefaultLinkNoDrop);
        }
    }

    private static final class ImageServerDragSourceHandler extends DragSourceAdapter {
        @Override
        public void dragEnter(DragSourceDragEvent ev) {
            // Servers and folders use move cursors, because a drop moves them in the tree and on
            // disk.
            ev.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);
        }

        @Override
        public void dragExit(DragSourceEvent ev) {
            ev.getDragSourceContext().setCursor(DragSource.DefaultMoveNoDrop);
        }
    }

    private static final class FolderDragSourceHandler extends DragSourceAdapter {
        @Override
        public void dragEnter(DragSourceDragEvent ev) {
            ev.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);
        }

        @Override
        public void dragExit(DragSourceEvent ev) {
            ev.getDragSourceContext().setCursor(DragSource.DefaultMoveNoDrop);
        }
    }

    /**
     * This class handles drops on the JSiteTree. Image servers and folders dropped on folders are moved there;
     * connections dropped on a decoder segment are sent to the decoder.
     */
    private final class DropTargetHandler extends DropTargetAdapter {

        private void handleImageServerDrop(DropTargetDropEvent ev, DefaultMutableTreeNode destinationNode) {
            // The dragged node comes from the last press, not from the transferable.
            DefaultMutableTreeNode imageServerNode = getLastPressedNode();
            if (imageServerNode == null) {
                return;
            }
            DefaultMutableTreeNode sourceNode = (DefaultMutableTreeNode) imageServerNode.getParent();
            // Drops with no source parent or no destination, or onto the node's own parent, are
            // refused.
            if ((sourceNode == null) || (destinationNode == null) || (sourceNode == destinationNode)) {
                ev.rejectDrop();
                return;
            }
            // Either flavour is accepted, because folders travel as TransferableData and servers
            // as their own flavour.
            if (!ev.isDataFlavorSupported(MineRioDevice.IMAGE_SERVER_DATA_FLAVOR) && !ev.isDataFlavorSupported(TransferableData.DATA_FLAVOR)) {
                ev.rejectDrop();
                return;
            }

            // Only drags whose source allows moving can be dropped here.
            if ((ev.getSourceActions() & DnDConstants.ACTION_MOVE) == 0) {
                ev.rejectDrop();
                return;
            }

            // A server cannot hold another server, so a drop on one goes to its parent.
            if (destinationNode.getUserObject() instanceof MineRioDevice) {
                // The drop has occurred on an image server.
                // We will add it to the image server's parent
                destinationNode = (DefaultMutableTreeNode) destinationNode.getParent();
            }
            ev.acceptDrop(DnDConstants.ACTION_MOVE);
            // Servers under the stored branch, and nodes that are not servers, go through the
            // stored move. Other servers go through the temporary move.
            ev.dropComplete(imageServerNode.isNodeAncestor(storedImageServers) || !(imageServerNode.getUserObject() instanceof MineRioDevice) ?
                            moveStoredImageServer(imageServerNode, sourceNode, destinationNode) :
                            moveTemporaryImageServer(imageServerNode, destinationNode));
            // Sends a tree-expanded event for the moved node to the expansion listeners, then
            // selects the node.
            fireTreeExpanded(new TreePath(imageServerNode.getPath()));
            setSelectionPath(new TreePath(imageServerNode.getPath()));

        }

        private void handleSegmentDrop(DropTargetDropEvent ev, final DefaultMutableTreeNode destinationNode) {
            // A segment dropped onto itself is refused.
            DefaultMutableTreeNode sourceNode = getTreeNodeFromMousePress();
            final Segment s = (Segment)destinationNode;

            if ((s == null) || (sourceNode == destinationNode)) {
                ev.rejectDrop();
                return;
            }

            Transferable tf = ev.getTransferable();
            if (tf != null) {
               final TransferableData td;
               try {
                   // The copy is accepted before reading the data. A failure to read it completes
                   // the drop as failed.
                   ev.acceptDrop(DnDConstants.ACTION_COPY);
                   td = (TransferableData) tf.getTransferData(TransferableData.DATA_FLAVOR);
               } catch (UnsupportedFlavorException | IOException e) {
                   e.printStackTrace();
                   ev.dropComplete(false);
                   return;
               }
               // The drop is reported complete before the decoder is contacted, so the drag
               // finishes at once while the rest runs on its own thread.
               ev.dropComplete(true);
               new Thread() {
                @Override
                public void run() {
                  try {
                      // A segment's parent is its monitor and the monitor's parent is its decoder.
                      Decoder decoder = (Decoder)s.getParent().getParent();                                     // grab parent decoder
                      // The decoder's state is read again before the segment is changed and the
                      // command is built.
                      decoder.getDecoderQuery().initialiseFromDecoder(decoder.getUrl());
                      setCurrentDecoder(decoder);
                      s.setFriendlyName(td.getName());
                      s.setChannel(td.getCamera());
                      s.setAddress(td.getHost(),td.getProtocol());
                      SwingUtilities.invokeLater(new Runnable(){
                            @Override
                            public void run() {
                                // Only the segment's row is redrawn, on the event thread.
                                model.get().nodeChanged(s);
                            }
                      });
                      String[] cgiCommand;
                      if (getCurrentDecoder().isDecoderTypeEveda()) {
                          EvdaDecoderQueryParams edqp = new EvdaDecoderQueryParams(getCurrentDecoder());
                          edqp.setModel(s);
                          edqp.setCgiConnectionSource(DecoderCgiCommandGenerator.DecoderConfigurationSource.PROPERTY_SHEET);
                          cgiCommand = edqp.getCgiCommand();
                      } else {
                          VanguardDecoderCgiCommandGenerator cgi = new VanguardDecoderCgiCommandGenerator(getCurrentDecoder());
                          cgi.setModel(s);
                          cgi.setCgiConnectionSource(DecoderCgiCommandGenerator.DecoderConfigurationSource.PROPERTY_SHEET);
                          cgiCommand = cgi.getCgiCommand();
                      }

                      // Only the first generated command is sent, with a timeout of 10 seconds.
                      URL url = new URL(cgiCommand[0]);
                      HttpTask ht = new HttpTask(ConnectionFactories.fromURL(url),10);
                      try {
                          httpManager.isSuccessful(Arrays.asList(ht));
                      }catch (InterruptedException e) {
                          e.printStackTrace();
                      }
                  } catch (IOException e){
                      e.printStackTrace();
                  }
                 }
                }.start();
            }
        }

        @Override
        public void drop(DropTargetDropEvent ev) {
            // The node under the drop point decides the handling. Segments are set on the decoder,
            // and every other node is treated as a move.
            DefaultMutableTreeNode destinationNode = getTreeNodeForLocation((int) ev.getLocation().getX(), (int) ev.getLocation().getY());

            if (destinationNode instanceof Segment) {
                handleSegmentDrop(ev, destinationNode);
            } else {
                handleImageServerDrop(ev, destinationNode);
            }

        }

        /**
         * Called while a drag is over this tree. Drags over folders, image servers and the stored image servers
         * node, and over unlocked segments, are accepted; all others are rejected.
         */
        @Override
        public void dragOver(DropTargetDragEvent ev) {
            // Scrolls when the pointer is near an edge, so targets outside the visible part can be
            // reached.
            autoscroll(JSiteTree.this, ev.getLocation());
            TreePath path = getPathForLocation((int) ev.getLocation().getX(), (int) ev.getLocation().getY());
            if (path != null) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
                if ((node.getUserObject() instanceof File) || (node.getUserObject() instanceof MineRioDevice) || (node == storedImageServers)) {
                    // Hovering a non-leaf node sends a tree-expanded event for its path to the
                    // expansion listeners.
                    if (!node.isLeaf()) {
                        fireTreeExpanded(path);
                    }
                    // Folders, servers and the stored branch accept either flavour as a move.
                    if (ev.isDataFlavorSupported(MineRioDevice.IMAGE_SERVER_DATA_FLAVOR)) {
                        ev.acceptDrag(DnDConstants.ACTION_MOVE);
                        return;
                    }
                    if (ev.isDataFlavorSupported(TransferableData.DATA_FLAVOR)) {
                        ev.acceptDrag(DnDConstants.ACTION_MOVE);
                        return;
                    }
                } else if (node instanceof Segment) {
                    final Segment s = (Segment)node;
                    // A locked segment rejects drops, and an unlocked one accepts connection data
                    // as a copy.
                    if (!s.isLocked() && ev.isDataFlavorSupported(TransferableData.DATA_FLAVOR)) {
                        ev.acceptDrag(DnDConstants.ACTION_COPY);
                        return;
                    }
                }
            }

            ev.rejectDrag();
        }


        private void autoscroll(JTree tree, Point cursorLocation) {
            // Uses a 15-pixel margin. For a view 300 pixels tall starting at 0, a pointer at y 290
            // lies outside 15 to 285, so the strip from 275 to 305 is scrolled into view.
            Insets insets = new Insets(15, 15, 15, 15);
            Rectangle outer = tree.getVisibleRect();
            Rectangle inner = new Rectangle(outer.x + insets.left, outer.y + insets.top, outer.width - (insets.left + insets.right), outer.height - (insets.top + insets.bottom));
            if (!inner.contains(cursorLocation)) {
                Rectangle scrollRect = new Rectangle(cursorLocation.x - insets.left, cursorLocation.y - insets.top, insets.left + insets.right, insets.top + insets.bottom);
                tree.scrollRectToVisible(scrollRect);
            }
        }
    }


    private final class JSiteTreeKeyListener extends KeyAdapter {
        @Override
        public void keyReleased(KeyEvent e) {
            // Runs on key release. F5 refreshes from the selection, not from the pressed node.
            if (e.getKeyCode() == KeyEvent.VK_F5) refreshTree();
        }
    }

    private final class ClickedNodePopupListener implements PopupMenuListener {
        @Override
        public void popupMenuCanceled(PopupMenuEvent e) {
            // Clearing clickedNode ends the renderer's border, and the queued repaint removes it
            // from the screen.
            clickedNode = null;
            SwingUtilities.invokeLater(new Runnable(){
                @Override
                public void run() {
                    repaint();
                }
            });
        }

        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            clickedNode = null;
            SwingUtilities.invokeLater(new Runnable(){
                @Override
                public void run() {
                    repaint();
                }
            });
        }

        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        }
    }

    @Override
    public void treeCollapsed(TreeExpansionEvent event) {
        // A collapse is handled the same way, so collapsing a decoder also makes it the current
        // decoder.
        treeExpanded(event);
    }

    @Override
    public void treeExpanded(TreeExpansionEvent event) {
        TreePath path = event.getPath();
        final DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        // Expanding a decoder makes it the current decoder, which the monitor and segment actions
        // read.
        if (node instanceof Decoder) setCurrentDecoder((Decoder) node);
    }

    public void setApplyToMonitorEnabled(boolean b) {
        // The item is created when the tree is constructed, so this can be called any time after
        // construction.
        applyToMonitor.setEnabled(b);
    }

    public void setApplySeqToMonitorEnabled(boolean b) {
        applySeqToMonitor.setEnabled(b);
    }
}
