/*
 * Builds the site panel: a tree of sites with a URL label above it and, below it, an editable
 * address box, an Add button and a disconnect-all button, all in the top half of a vertical split
 * pane whose lower half holds whatever child panel addPanel supplies. Tree selections update the
 * URL label, and Enter in the box or the Add button hands a typed address or a discovered service
 * to the site tree. Discovery runs through JmDNS: the box registers a listener per local interface
 * address for the MineRio video service type. That listener adds, marks and removes rows on the
 * event thread and keeps the box's row-index maps in step. The tree, the box and the list of
 * discovered services are static, so the discovery callbacks and static getters share the most
 * recently constructed panel's components.
 */
package uk.org.minerio.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import uk.org.minerio.control.Camera;
import uk.org.minerio.control.ControlSet;
import uk.org.minerio.control.Decoder;
import uk.org.minerio.control.Host;
import uk.org.minerio.control.Hosts;

public final class JSiteTreePanel extends JPanel implements TreeSelectionListener, ActionListener {

   /**
    * Strings come from a bundle named after this class's full name, so every label text can be
    * localised without touching the code.
    */
   @NotNull
   private static final ResourceBundle RESOURCES = ResourceBundle.getBundle(JSiteTreePanel.class.getName());

   @NotNull
   private static final String URL = RESOURCES.getString("URL"); // NOI18N
   @NotNull
   private static final String ENTER_IP_ADDRESS = RESOURCES.getString("EnterIPAddressOrDomainName"); // NOI18N
   @NotNull
   private static final String ADD = RESOURCES.getString("Add"); // NOI18N
   @NotNull
   private static final String DISCONNECT_FROM_ALL = RESOURCES.getString("DisconnectFromAll"); // NOI18N

   /**
    * Static and assigned on each constructor run, so getJSiteTree and the discovery listener reach
    * the tree of the latest panel.
    */
   @NotNull
   private static JSiteTree jSiteTree;
   @NotNull
   private final JLabel urlLabel;
   /**
    * Static like the tree; the discovery listener writes into this box directly, and
    * makeAvialInDeviceBox reaches it through getAddressField.
    */
   @NotNull
   private static DeviceBox addressField;
   /**
    * The wrapped button is reached through get(), both to register this panel as its listener and
    * to match the event source in actionPerformed.
    */
   @NotNull
   private final EDT<JButton> addButton;
   @NotNull
   private final JButton disconnectAllButton;
   @NotNull
   private final JSplitPane jSplitPane;
   /**
    * Set by addPanel when a second component goes into the split pane, cleared by removePanel.
    */
   private boolean isChildPanelVisible;

   @NotNull
   private static final String RECORDING_PAR_LOG_PLEASE_STOP = RESOURCES.getString("RecordingPARLogPleaseStop"); // NOI18N
   @NotNull
   private static final String CANNOT_DISCONNECT_WHILE_RECORDING_PAR_LOG_FILE = RESOURCES.getString("CannotDisconnectWhileRecordingPARLogFile"); // NOI18N

   @NotNull
   private final HttpManager httpManager;

   @NotNull
   private static final String DEVICEBOX_HEADING = RESOURCES.getString("Device_Heading"); // NOI18N
   @NotNull
   private static final String SEPARATOR = RESOURCES.getString("Separator"); // NOI18N
   @NotNull
   private final ControlSet controlSet;
   /**
    * Scratch shared by the listener callbacks: the editor's text field, whose caret is moved and
    * whose monitor is waited on after each row change.
    */
   @NotNull
   private static JTextField addressBoxEditor;
   /**
    * The editor's item saved before a row is added or removed, so it can be put back and the caret
    * placed at its end afterwards.
    */
   @NotNull
   private static Object addressBoxEditorText;

   /**
    * One JmDNS instance per local interface address, created when the class loads.
    */
   @NotNull
   private static final Map<InetAddress, JmDNS> dns = dns();

   /**
    * Returns the map at once; the SwingWorker fills it off the event thread, walking every address
    * of every network interface, so entries appear only as the worker reaches each address.
    */
   @NotNull
   private static Map<InetAddress, JmDNS> dns() {
      Map<InetAddress, JmDNS> map = new HashMap<>();
      new SwingWorker<Void, Void>() {
         @Override
         public Void doInBackground() throws IOException {
            // The Enumeration wrappers are single-pass, which suits one loop over each.
            for (NetworkInterface networkInterface : iterable(NetworkInterface.getNetworkInterfaces())) {
               for (InetAddress address : iterable(networkInterface.getInetAddresses())) {
                  // An IOException from JmDNS.create ends the loop for the remaining addresses;
                  // SwingWorker keeps it rather than throwing it here.
                  JmDNS dns = JmDNS.create(address);
                  // Queries the MineRio video service type on each new JmDNS instance.
                  dns.list("_minerio-video._tcp.local."); // NOI18N
                  map.put(address, dns);
               }
            }
            return null;
         }
      }.execute();
      return map;
   }

   /**
    * Returns the box of the most recently constructed panel, or null before any panel exists.
    */
   @NotNull
   public synchronized static DeviceBox getAddressField() {
      return addressField;
   }

   /**
    * Services already shown in the box, added by the listener's add paths and removed by
    * serviceRemoved; equality of ServiceInfoWithNiceToString drives both the duplicate checks and
    * removal.
    */
   @NotNull
   private static volatile Vector<ServiceInfoWithNiceToString> serviceInfo = new Vector<>();

   @NotNull
   public static Vector<ServiceInfoWithNiceToString> getServiceInfo() {
      return serviceInfo;
   }

   /**
    * Answers true as soon as Host.fromSame matches the given host against the host parsed from any
    * discovered service's text; with no services discovered the answer is false.
    */
   public static boolean isHostInLocalNetwork(@NotNull Host host) {
      boolean isLocal = false;
      try {
         InetAddress.getByName(host.toString().contains(":") ? host.toString().split(":")[0] : host.toString()); // NOI18N
      } catch (UnknownHostException e) {
      }

      for (ServiceInfoWithNiceToString s : serviceInfo) {
         if (host.fromSame(Hosts.fromString(s.toString()))) {
            isLocal = true;
            break;
         }
      }
      return isLocal;
   }

   /**
    * Registers this panel as listener on the tree, the Add button, the box and the disconnect
    * button, and replaces the static tree and box, so the static getters then return this panel's
    * components.
    */
   @SuppressWarnings("ThisEscapedInObjectConstruction")
   public JSiteTreePanel(@NotNull JSiteTree siteTree, @NotNull HttpManager httpManager, @NotNull ControlSet controlSet) throws IOException {
      super();
      this.setName("JSiteTreePanel");// NOI18N
      this.httpManager = httpManager;
      this.controlSet = controlSet;

      JPanel south = new JPanel(new GridBagLayout());
      JLabel enterAddressLabel = new JLabel(ENTER_IP_ADDRESS);
      jSiteTree = siteTree;
      urlLabel = new JLabel(URL);
      // Building the box starts mDNS listening, so discovered services can reach the listener as
      // soon as this runs.
      addressField = new DeviceBox();

      addButton = EDT.create(new JButton(ADD));
      addButton.get().setName("add");// NOI18N
      addButton.get().setFocusable(false);

      disconnectAllButton = new JButton(DISCONNECT_FROM_ALL);
      disconnectAllButton.setFocusable(false);

      jSiteTree.addTreeSelectionListener(this);
      addButton.get().addActionListener(this);
      addressField.addActionListener(this);
      disconnectAllButton.addActionListener(this);
      JPanel sitePanel = new JPanel(new BorderLayout());

      // Row 0 holds the prompt across both columns, row 1 the box (taking all spare width) beside
      // the fixed-width Add button, row 2 the disconnect button across both columns.
      south.add(enterAddressLabel, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 4, 0, 0), 0, 0));
      south.add(addressField, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 4, 0, 0), 0, 0));
      south.add(addButton.get(), new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
      south.add(disconnectAllButton, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

      setLayout(new BorderLayout());
      sitePanel.add(urlLabel, BorderLayout.NORTH);
      sitePanel.add(new JScrollPane(jSiteTree), BorderLayout.CENTER);
      sitePanel.add(south, BorderLayout.SOUTH);

      // The split pane holds the site panel on top; addPanel puts the second component below it,
      // and a resize weight of 0.5 shares extra height equally.
      jSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
      jSplitPane.setResizeWeight(0.5);
      jSplitPane.add(sitePanel);
      add(jSplitPane, BorderLayout.CENTER);
   }

   @NotNull
   public static JSiteTree getJSiteTree() {
      return jSiteTree;
   }

   /**
    * Clears the flag whatever is passed; removing a component the pane does not hold leaves the
    * pane as it was.
    */
   public void removePanel(@NotNull Component panel) {
      isChildPanelVisible = false;
      jSplitPane.remove(panel);
      revalidate();
   }

   /**
    * Before the first layout getHeight is 0 and the divider is left where the pane puts it;
    * otherwise it goes to half the panel height, e.g. 600 pixels gives 300.
    */
   public void addPanel(@NotNull Component panel) {
      isChildPanelVisible = true;
      jSplitPane.add(panel);
      if (getHeight() != 0) {
         jSplitPane.setDividerLocation(getHeight() / 2);
      }
      revalidate();
   }

   public boolean isChildPanelVisible() {
      return isChildPanelVisible;
   }

   @Override
   public void valueChanged(@NotNull TreeSelectionEvent ev) {
      // With nothing selected the label keeps its current text.
      DefaultMutableTreeNode selected = (DefaultMutableTreeNode) jSiteTree.getLastSelectedPathComponent();
      if (selected == null) {
         return;
      }

      // A Camera node takes the address of its MineRioDevice parent, so selecting a camera shows
      // its device's address; a camera under any other parent falls through.
      MineRioDevice mineRioDevice = null;
      if (selected.getUserObject() instanceof MineRioDevice) {
         mineRioDevice = (MineRioDevice) selected.getUserObject();
      } else if (selected.getUserObject() instanceof Camera) {
         DefaultMutableTreeNode parent = (DefaultMutableTreeNode) selected.getParent();
         if (parent != null && parent.getUserObject() instanceof MineRioDevice) {
            mineRioDevice = (MineRioDevice) parent.getUserObject();
         }
      }
      // A device address wins; failing that, a node that is itself a Decoder shows its URL, and
      // anything else resets the label to its bare prefix.
      if (mineRioDevice != null) {
         urlLabel.setText(URL + ' ' + mineRioDevice.getAddress());
      } else if (selected instanceof Decoder) {
         urlLabel.setText(URL + ' ' + ((Decoder) selected).getUrl());
      } else {
         urlLabel.setText(URL);
      }
   }

   @Override
   public void actionPerformed(@NotNull ActionEvent ev) {
      // JComboBox fires comboBoxChanged on every selection change, including arrow-key moves;
      // ignoring it means only Enter in the editor or the buttons act.
      if (ev.getActionCommand().equals("comboBoxChanged")) {
         return;
      }
      // && binds tighter than ||: the box counts only while its editor has focus, while the Add
      // button counts always.
      if (ev.getSource() == addressField && addressField.getEditor().getEditorComponent().isFocusOwner() || ev.getSource() == addButton.get()) {
         // The item is a String when the user typed an address, and a discovered service object
         // when a listed row was chosen and left unedited.
         Object o = addressField.getEditor().getItem();
         if (o instanceof String) {
            String address = (String) o;
            // An empty string adds nothing; a typed address goes to the temporary sites.
            if (address.length() > 0) {
               jSiteTree.addToSiteToServerMap(JSiteTree.getTempSites(), address);
               jSiteTree.addTemporaryImageServer(Hosts.fromString(address), address);
            }

         }

         if (o instanceof ServiceInfoWithNiceToString) {
            ServiceInfoWithNiceToString serviceInfoWithNiceToString = (ServiceInfoWithNiceToString) o;
            // Only the server name before any colon is used, e.g. "cam1.local:8080" becomes
            // "cam1.local".
            String address = serviceInfoWithNiceToString.info.getServer().split(":")[0]; // NOI18N
            if (address.length() > 0) {
               jSiteTree.addToSiteToServerMap(JSiteTree.getAutoDiscoveredSites(), address);
               jSiteTree.removeFromDeletedAutoDiscoveredSiteList(address);
               jSiteTree.addToAvailableAutoDiscoveredSiteList(address);
               jSiteTree.addTemporaryImageServer(Hosts.fromString(address), serviceInfoWithNiceToString.toString());
               // Marks the selected row as used, so the renderer paints it red.
               addressField.addToUsedDeviceIndexSet(addressField.getSelectedIndex());
            }
         }
      } else if (ev.getSource() == disconnectAllButton) {
         // With no viewer control the button does nothing.
         final JViewer vc = controlSet.getViewerControl();
         if (vc != null) {
            if (vc.getDisplayer().isRecording()) {
               JOptionPane.showMessageDialog(this, RECORDING_PAR_LOG_PLEASE_STOP, CANNOT_DISCONNECT_WHILE_RECORDING_PAR_LOG_FILE, JOptionPane.ERROR_MESSAGE);
            } else {
               // The cancel and disconnect are handed to a Worker rather than run inside the
               // handler itself.
               new Worker() {
                  @Override
                  public void doInBackground() {
                     httpManager.cancelAll();
                     vc.disconnect();
                  }
               }.execute();
            }
         }
      }
   }

   /**
    * Adapts an Enumeration for for-each loops; every iterator shares the one enumeration, so the
    * Iterable can be walked only once, and remove is refused.
    */
   @NotNull
   private static <T> Iterable<T> iterable(@Nullable final Enumeration<T> enumeration) {
      return new Iterable<T>() {
         @NotNull
         @Override
         public Iterator<T> iterator() {
            return new Iterator<T>() {
               @Override
               public boolean hasNext() {
                  return enumeration.hasMoreElements();
               }

               @Override
               public T next() {
                  return enumeration.nextElement();
               }

               @Override
               public void remove() {
                  throw new UnsupportedOperationException();
               }
            };
         }
      };
   }

   /**
    * Receives JmDNS events for the MineRio video service type and mirrors them in the static box
    * and the service list. Each callback re-posts itself to the event thread before changing the
    * box, so the box's items and its index maps are changed only there.
    */
   static class ServiceListenerClass implements ServiceListener {
      @Override
      public void serviceAdded(@NotNull ServiceEvent event) {
         // Services already listed are ignored, so repeated added or resolved events for one
         // service give a single row.
         if (getServiceInfo().contains(new ServiceInfoWithNiceToString(event.getInfo()))) {
            return;
         }
         // Taken before addItem appends, this is the row the new item will get: with only the
         // blank, heading and separator rows present it is 3.
         int itemCount = addressField.getItemCount();
         ServiceInfo info = event.getInfo();
         // The host is the name up to the first colon; a name that does not resolve is dropped
         // without a row.
         String address = event.getInfo().getName().split(":")[0]; // NOI18N
         try {
            InetAddress.getByName(address);
         } catch (UnknownHostException e) {
            return;
         }
         // The rest runs on the event thread; the look-up above stays on JmDNS's thread, and its
         // repeat there is answered from the JVM's address cache.
         if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(() -> serviceAdded(event));
            return;
         }
         // Only services whose names contain "minerio video server", in any case, are listed.
         if (info.getName().toLowerCase(Locale.ENGLISH).contains("minerio video server")) { // NOI18N
            // The typed text is saved before the row is added and put back after, with the caret
            // moved to its end, so the user's entry is kept.
            addressBoxEditorText = addressField.getEditor().getItem();
            addressField.addItem(new ServiceInfoWithNiceToString(info));
            addressField.getEditor().setItem(addressBoxEditorText);
            addressBoxEditor = (JTextField) addressField.getEditor().getEditorComponent();
            addressBoxEditor.setCaretPosition(addressBoxEditorText.toString().length());

            // waits up to 220 ms on the editor's monitor
            synchronized (addressBoxEditor) {
               try {
                  addressBoxEditor.wait(220L);
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }
            }
            // A service whose host is already in the site tree starts marked used, shown red.
            if (jSiteTree.isAddressInSiteTree(Hosts.fromString(address))) {
               addressField.addToUsedDeviceIndexSet(itemCount);
            }
            // The post-increment records the old count, i.e. the row just added, against the host
            // address.
            addressField.addToDeviceIndexSet(itemCount++, address);
            // Recorded last, so a later event for the same service meets the check at the top.
            getServiceInfo().add(new ServiceInfoWithNiceToString(info));
            addressField.repaint();
         }
      }

      /**
       * Hops to the event thread first and does no name look-up, so it runs even for services
       * whose names never resolved.
       */
      @Override
      public void serviceRemoved(@NotNull ServiceEvent event) {
         if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(() -> serviceRemoved(event));
            return;
         }
         addressBoxEditorText = addressField.getEditor().getItem();
         // Found before the item goes; -1 when the service is not in the box.
         int row = ((DefaultComboBoxModel) addressField.getModel()).getIndexOf(new ServiceInfoWithNiceToString(event.getInfo()));
         addressField.removeItem(new ServiceInfoWithNiceToString(event.getInfo()));
         addressField.getEditor().setItem(addressBoxEditorText);
         addressBoxEditor = (JTextField) addressField.getEditor().getEditorComponent();
         addressBoxEditor.setCaretPosition(addressBoxEditorText.toString().length());
         // waits up to 220 ms on the editor's monitor
         synchronized (addressBoxEditor) {
            try {
               addressBoxEditor.wait(220L);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }

         String address = event.getInfo().getName().split(":")[0]; // NOI18N
         // Drops every mapping for this host and returns the last row found, or -1; that row's
         // used and disabled marks are cleared with it.
         int index = addressField.removeFromDeviceIndexSet(address);
         addressField.removeFromUsedDeviceIndexSet(index);
         addressField.removeFromDisableIndex(index);
         // The rows below the removed one have moved up; a service that was not listed moved none.
         if (row >= 0) {
            // For example, removing row 4 turns mapped rows 3, 5 and 7 into 3, 4 and 6.
            addressField.moveIndexesDownAbove(row);
         }
         getServiceInfo().remove(new ServiceInfoWithNiceToString(event.getInfo()));
         addressField.repaint();

      }

      /**
       * Same steps as serviceAdded except that the row is mapped before the used check; itemCount
       * - 1 after the increment names the same row, e.g. 3 when itemCount was 3.
       */
      @Override
      public void serviceResolved(@NotNull ServiceEvent event) {
         if (getServiceInfo().contains(new ServiceInfoWithNiceToString(event.getInfo()))) {
            return;
         }
         int itemCount = addressField.getItemCount();
         ServiceInfo info = event.getInfo();
         String address = event.getInfo().getName().split(":")[0]; // NOI18N
         try {
            InetAddress.getByName(address);
         } catch (UnknownHostException e) {
            return;
         }
         if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(() -> serviceResolved(event));
            return;
         }
         if (info.getName().toLowerCase(Locale.ENGLISH).contains("minerio video server")) { // NOI18N
            addressBoxEditorText = addressField.getEditor().getItem();
            addressField.addItem(new ServiceInfoWithNiceToString(info));
            addressField.getEditor().setItem(addressBoxEditorText);
            addressBoxEditor = (JTextField) addressField.getEditor().getEditorComponent();
            addressBoxEditor.setCaretPosition(addressBoxEditorText.toString().length());
            // waits up to 220 ms on the editor's monitor
            synchronized (addressBoxEditor) {
               try {
                  addressBoxEditor.wait(220L);
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }
            }

            addressField.addToDeviceIndexSet(itemCount++, address);
            if (jSiteTree.isAddressInSiteTree(Hosts.fromString(address))) {
               addressField.addToUsedDeviceIndexSet(itemCount - 1);
            }
            getServiceInfo().add(new ServiceInfoWithNiceToString(info));
            addressField.repaint();
         }
      }
   }

   /**
    * Editable combo box whose first rows are a blank entry, a heading and a separator, followed by
    * discovered services. It keeps three collections keyed by row index (disabled rows, rows
    * mapped to host addresses, and used rows), and these indexes must be shifted whenever a row
    * above them is removed.
    */
   static final class DeviceBox extends JComboBox {

      /**
       * Rows that render greyed and can't be selected by click or arrow key.
       */
      @NotNull
      private final HashSet<Integer> disableIndexSet = new HashSet<>();
      /**
       * Row index to host address for rows added by the discovery listener.
       */
      @NotNull
      private final Map<Integer, String> deviceIndexToAddressMap = new HashMap<>();
      /**
       * Rows rendered red instead of blue, meaning their host is already taken into the site tree.
       */
      @NotNull
      private final HashSet<Integer> usedDeviceIndexSet = new HashSet<>();

      /**
       * Set when a disabled row is chosen, so that the next request to hide the popup is skipped
       * once.
       */
      private boolean isDisableIndex = false;

      /**
       * Adding a row already present, or removing one absent, changes nothing; the same holds for
       * the other set methods below.
       */
      public void addToDisableIndex(@NotNull Integer set) {
         if (!disableIndexSet.contains(set)) {
            disableIndexSet.add(set);
         }
      }

      public void removeFromDisableIndex(@NotNull Integer set) {
         if (disableIndexSet.contains(set)) {
            disableIndexSet.remove(set);
         }
      }

      public void addToUsedDeviceIndexSet(@NotNull Integer set) {
         if (!usedDeviceIndexSet.contains(set)) {
            usedDeviceIndexSet.add(set);
         }
      }

      public void removeFromUsedDeviceIndexSet(@NotNull Integer set) {
         if (usedDeviceIndexSet.contains(set)) {
            usedDeviceIndexSet.remove(set);
         }
      }

      /**
       * An existing mapping for the row is kept; a second address for the same row is ignored.
       */
      public void addToDeviceIndexSet(@NotNull Integer set, @NotNull String address) {
         if (!deviceIndexToAddressMap.containsKey(set)) {
            deviceIndexToAddressMap.put(set, address);
         }
      }

      /**
       * Removes every row mapped to the address and returns the last such row in the map's
       * iteration order, or -1 when there is none.
       */
      public int removeFromDeviceIndexSet(@NotNull String address) {
         int index = -1;
         if (deviceIndexToAddressMap.containsValue(address)) {
            for (Iterator<Integer> it = deviceIndexToAddressMap.keySet().iterator(); it.hasNext();) {
               int i = it.next();
               if (deviceIndexToAddressMap.get(i).equals(address)) {
                  it.remove();
                  index = i;
               }
            }
         }
         return index;
      }

      /**
       * Moves every index above the given row down by one, to follow the rows after it once it is
       * removed from the list.
       */
      public void moveIndexesDownAbove(int row) {
         // Rebuilt into a new map rather than edited in place, since keys change while being read.
         Map<Integer, String> moved = new HashMap<>();
         deviceIndexToAddressMap.forEach((i, address) -> moved.put(i > row ? i - 1 : i, address));
         deviceIndexToAddressMap.clear();
         deviceIndexToAddressMap.putAll(moved);
         // The disabled and used sets are shifted the same way, so the renderer's colours follow
         // their rows.
         for (HashSet<Integer> set : List.of(disableIndexSet, usedDeviceIndexSet)) {
            HashSet<Integer> old = new HashSet<>(set);
            set.clear();
            old.forEach(i -> set.add(i > row ? i - 1 : i));
         }
      }

      public boolean isInDeviceIndexToAddressMap(@NotNull String address) {
         if (deviceIndexToAddressMap.containsValue(address)) {
            return true;
         }

         return false;
      }

      /**
       * Returns the first row found in the map's iteration order, or null when the address is
       * unmapped.
       */
      @Nullable
      public Integer getIndexFromDeviceIndexToAddressMap(@NotNull String address) {
         if (deviceIndexToAddressMap.containsValue(address)) {
            for (int i : deviceIndexToAddressMap.keySet()) {
               if (deviceIndexToAddressMap.get(i).equals(address)) {
                  return i;
               }
            }
         }
         return null;
      }

      /**
       * For a mapped address, clears its used mark so the row renders blue again, and selects that
       * row's item in the static box's model; unknown addresses are ignored. The row's item must
       * be a ServiceInfoWithNiceToString, as rows added by the listener are.
       */
      public void makeAvialInDeviceBox(@NotNull String address) {
         if (!isInDeviceIndexToAddressMap(address)) {
            return;
         }
         Integer index = getIndexFromDeviceIndexToAddressMap(address);
         ServiceInfoWithNiceToString d = (ServiceInfoWithNiceToString) this.getItemAt(index);
         removeFromUsedDeviceIndexSet(index);
         // Selecting through the model bypasses this class's setSelectedIndex and its disabled-row
         // check.
         getAddressField().dataModel.setSelectedItem(d);
         super.repaint();


      }

      public DeviceBox() {
         super();

         // Starts the editor empty; the model set next holds the three fixed rows, which is why
         // discovered services begin at row 3.
         getEditor().setItem(""); // NOI18N
         setEditable(true);
         setModel(new DefaultComboBoxModel());

         setToolTipText(DEVICEBOX_HEADING);
         addItem(""); // NOI18N
         addItem(DEVICEBOX_HEADING);
         addItem(SEPARATOR);

         // Row 1 (heading) and row 2 (separator) are disabled; the blank row 0 stays selectable.
         addToDisableIndex(1);
         addToDisableIndex(2);
         setRenderer(new DefaultListCellRenderer() {
            @NotNull
            @Override
            public Component getListCellRendererComponent(@NotNull JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
               Component c;
               // Disabled rows are drawn without selection or focus highlight even under the
               // mouse.
               if (disableIndexSet.contains(index)) {
                  c = super.getListCellRendererComponent(list, value, index, false, false);
                  c.setEnabled(false);
               } else {
                  c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                  c.setEnabled(true);
                  // Enabled rows are red when used and blue otherwise.
                  if (usedDeviceIndexSet.contains(index)) {
                     c.setForeground(Color.red);
                  } else {
                     c.setForeground(Color.BLUE);
                  }
               }
               return c;
            }
         });

         // Up skips disabled rows: from row 3 it passes 2 and 1 and selects 0; when no earlier
         // enabled row exists the selection stays.
         Action up = new AbstractAction() {
            @Override
            public void actionPerformed(@NotNull ActionEvent e) {
               final int si = getSelectedIndex();
               for (int i = si - 1; i >= 0; i--) {
                  if (!disableIndexSet.contains(i)) {
                     DeviceBox.this.setSelectedIndex(i);
                     break;
                  }
               }
            }
         };

         // Down skips disabled rows: from row 0 it passes 1 and 2 and lands on 3; at the last
         // enabled row nothing changes.
         Action down = new AbstractAction() {
            @Override
            public void actionPerformed(@NotNull ActionEvent e) {
               final int si = getSelectedIndex();
               for (int i = si + 1; i < getModel().getSize(); i++) {
                  if (!disableIndexSet.contains(i)) {
                     DeviceBox.this.setSelectedIndex(i);
                     break;
                  }
               }
            }
         };

         ActionMap am = getActionMap();
         // Bound in the box's own input map, whose entries are looked up before the look and
         // feel's parent map, so the arrow keys use these actions.
         am.put("selectPrevious3", up); // NOI18N
         am.put("selectNext3", down); // NOI18N

         InputMap im = getInputMap();
         im.put(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_UP, 0), "selectPrevious3"); // NOI18N
         im.put(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_KP_UP, 0), "selectPrevious3"); // NOI18N
         im.put(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_DOWN, 0), "selectNext3"); // NOI18N
         im.put(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_KP_DOWN, 0), "selectNext3"); // NOI18N

          // Each interface address gets its own JmDNS instance and listener; an IOException ends
          // the loop for the remaining addresses and is printed.
          try {
            for (NetworkInterface networkInterface : iterable(NetworkInterface.getNetworkInterfaces())) {
               for (InetAddress address : iterable(networkInterface.getInetAddresses())) {
                  JmDNS dns = JmDNS.create(address);
                  dns.addServiceListener("_minerio-video._tcp.local.", new ServiceListenerClass());
               }
            }
         } catch (IOException e) {
              e.printStackTrace();
         }
      }

      /**
       * Swallows one hide request after a disabled row was chosen, keeping the popup open;
       * clearing the flag lets later hides work.
       */
      @Override
      public void setPopupVisible(boolean v) {
         if (!v && isDisableIndex) {
            isDisableIndex = false;
            return;
         }
         super.setPopupVisible(v);
      }

      /**
       * Disabled rows are never selected; the flag is set instead so the following popup hide is
       * skipped.
       */
      @Override
      public void setSelectedIndex(int index) {
         if (disableIndexSet.contains(index)) {
            isDisableIndex = true;
         } else {
            super.setSelectedIndex(index);
         }
      }
   }
}
