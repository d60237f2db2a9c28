/*
 * Builds and runs the ObserVer desktop viewer. Its single frame holds either a site tree or a
 * replay camera list on the left, and a tabbed viewer with a swappable control keyboard on the
 * right, plus menus for presets, sequences, exports and options. Construction runs on the event
 * dispatch thread and wires the viewer and its controls to one shared ControlSet, whose property
 * events carry state between them. Settings live in an ObserverProperties object that is loaded
 * from a file, pushed into the widgets by applyProperties and written back by storeProperties.
 * Local video is replayed by starting a ReplayServerThread and pointing the viewer at it, which
 * swaps the left panel and the keyboard; disconnecting swaps them back.
 */
package uk.org.minerio.observer;

import com.selsara.utils.sitemap.swing.SiteMapEditorApp;

import fj.Effect;
import fj.P1;
import fj.data.Option;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.Authenticator;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.plaf.basic.BasicToolBarUI;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.helpers.LogLog;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import swing18n.Swing18n;

import uk.org.minerio.awt.Desktop;
import uk.org.minerio.branding.MineRioBrandingHelper;
import uk.org.minerio.control.Camera;
import uk.org.minerio.control.ControlSet;
import uk.org.minerio.control.Host;
import uk.org.minerio.control.HostData;
import uk.org.minerio.control.Hosts;
import uk.org.minerio.control.MineRioControl;
import uk.org.minerio.control.PropertyFirer;
import uk.org.minerio.control.RefImageControl;
import uk.org.minerio.control.Sequencer;
import uk.org.minerio.control.SequencerControl;
import uk.org.minerio.control.SequencerProperties;
import uk.org.minerio.control.TranscodeProfiles;
import uk.org.minerio.control.ViewerProperties;
import uk.org.minerio.edp2.client.CloseAlarmManager;
import uk.org.minerio.edp2.client.EDPPanel;
import uk.org.minerio.edp2.client.EventDistributionPoint;
import uk.org.minerio.edp2.client.EventDistributionPointFactory;
import uk.org.minerio.edp2.client.LegacyAcceptanceStrategy;
import uk.org.minerio.edp2.client.Settings;
import uk.org.minerio.edp2.client.SettingsProvider;
import uk.org.minerio.event.CommentEvent;
import uk.org.minerio.event.CommentListener;
import uk.org.minerio.i18n.Common;
import uk.org.minerio.io.FileProcessing;
import uk.org.minerio.io.file.ControlButtonData;
import uk.org.minerio.io.file.GenericVideoHeader;
import uk.org.minerio.observer.OptionsDialog.DisplayPresetFileFilter;
import uk.org.minerio.replayserver.ReplayServerParameters;
import uk.org.minerio.replayserver.ReplayServerThread;
import uk.org.minerio.stats.EmbeddedDataDialogWithStats;
import uk.org.minerio.swing.EDT;
import uk.org.minerio.swing.EmbeddedDataCommentAdapter;
import uk.org.minerio.swing.HttpManager;
import uk.org.minerio.swing.JAudioSelector;
import uk.org.minerio.swing.JAudioTransmitButton;
import uk.org.minerio.swing.JAuxTelemetryButtons;
import uk.org.minerio.swing.JCameraList;
import uk.org.minerio.swing.JControlToolBar;
import uk.org.minerio.swing.JDateChooserDropDown;
import uk.org.minerio.swing.JImage;
import uk.org.minerio.swing.JLayoutComboBox;
import uk.org.minerio.swing.JNewSequenceDialog;
import uk.org.minerio.swing.JNewSequencePanel;
import uk.org.minerio.swing.JPanAndTiltButtons;
import uk.org.minerio.swing.JRelaysDialog;
import uk.org.minerio.swing.JResolutionToggle;
import uk.org.minerio.swing.JSequenceProgressBar;
import uk.org.minerio.swing.JSiteTree;
import uk.org.minerio.swing.JSiteTreePanel;
import uk.org.minerio.swing.JTelemetryPresetButtonGrid;
import uk.org.minerio.swing.JTimeSlider;
import uk.org.minerio.swing.JVideoButtons;
import uk.org.minerio.swing.JViewer;
import uk.org.minerio.swing.MineRioDevice;
import uk.org.minerio.swing.MineRioDeviceDefaults;
import uk.org.minerio.swing.MineRioDialog;
import uk.org.minerio.swing.PointAndClickTelemetry;
import uk.org.minerio.swing.RadarStrip;
import uk.org.minerio.swing.State;
import uk.org.minerio.swing.Worker;
import uk.org.minerio.swing.analytics.AnalyticsDisplay;
import uk.org.minerio.swing.common.ErrorTracker;
import uk.org.minerio.swing.common.JStatusBar;
import uk.org.minerio.swing.common.ScrollableBar;
import uk.org.minerio.ui.swing.SwingTools;
import uk.org.minerio.util.EDTMonitor;
import uk.org.minerio.util.LoggingOutputStream;
import uk.org.minerio.util.MineRioLog;
import uk.org.minerio.util.OperatingSystem;
import uk.org.minerio.util.PlatformUtilities;
import uk.org.minerio.util.ResourceHelper;
import uk.org.minerio.watch.ChangeAction;

public final class MineRioObserVer {
    public static final String APPLICATION_NAME = "ObserVer";
    /**
     * Read from the Maven pom.properties resource in the static initialiser below, falling back to
     * "0.0.0-dev" when that resource is not on the classpath.
     */
    public static final String VERSION;
    /**
     * The three keyboard kinds that _keyboardSetting may hold and createKeyboard switches on; any
     * other value makes createKeyboard throw IllegalStateException.
     */
    private static final int FULL_KEYBOARD = 1;
    private static final int VIDEO_LOG_KEYBOARD = 2;
    private static final int LOCAL_REPLAY_KEYBOARD = 3;
    /**
     * Flags recognised by processCommandLineArgs. The log, key file, debug level, stdout/stderr
     * redirect and thread dump flags are acted on before the frame is built; -i, -s and -dp are
     * acted on only after the frame is shown.
     */
    private static final String ARG_IMPORT_VIDEO = "-i";
    private static final String ARG_LOG_FLAG = "-l";
    private static final String ARG_STATS_FLAG = "-s";
    private static final String ARG_KEYFILE_FLAG = "-k";
    private static final String ARG_DEBUG_EDP_ACCEPTANCE_FLAG = "--asDebugLevel";
    private static final String ARG_DEBUG_STD_OUT_ERR_OFF = "--stdRedirectOff";
    private static final String ARG_DISPLAY_PRESET_FLAG = "-dp";
    private static final String ARG_DISABLE_THREAD_DUMPS = "--disableThreadDumps";
    /**
     * Bundle named after this class, loaded in the static initialiser. All the UI string constants
     * below come from it, and ResourceBundle.getString throws MissingResourceException for an
     * absent key, which would abort class initialisation.
     */
    private static final ResourceBundle r;
    private static final String APPLICATION_TITLE;
    static final String LIVE;
    static final String REPLAY;
    static final String EVENTS_TAB;
    private static final String EVENTS_TOGGLE_TOOLTIP;
    private static final String DOWNLOAD_TOOLTIP;
    private static final String GO_TO_NEXT_EVENT_TOOLTIP;
    private static final String GO_TO_PREVIOUS_EVENT_TOOLTIP;
    private static final String IMAGE_FORMAT_TOOLTIP;
    static final String UNABLE_TO_LOAD_DISPLAY_PRESET;
    private static final String LOAD_DISPLAY_PRESET_PROBLEM;
    private static final String UNABLE_TO_LOAD_DISPLAY_PRESET_SEQUENCE;
    private static final String LOAD_DISPLAY_PRESET_SEQUENCE_PROBLEM;
    private static final String ALARMS_TAB;
    private static final String CLOSE_VIDEO;
    static final String SITE_INFO_TAB;
    static final String SITE_PLAN_TAB;
    private static final String CONFIRM_EXIT;
    private static final String CONFIRM;
    static final String DASH_ACK_TEXT;
    static final String DASH_ACK_TITLE;
    private static final String MENU_FILE;
    private static final String MENU_FILE_OPEN_VIDEO;
    private static final String MENU_FILE_EXPORT;
    private static final String MENU_FILE_LOAD_DISPLAY_PRESET;
    private static final String MENU_FILE_SAVE_DISPLAY_PRESET;
    private static final String MENU_FILE_LOAD_PRESET_SEQUENCE;
    private static final String MENU_FILE_SAVE_PRESET_SEQUENCE;
    private static final String MENU_FILE_EXIT;
    private static final String MENU_VIEW;
    private static final String MENU_VIEW_IMAGE_SERVER_TREE;
    private static final String MENU_VIEW_REMOTE_EVENT_LIST;
    private static final String MENU_VIEW_KEYBOARD;
    private static final String MENU_VIEW_ACTIVITY_LOG;
    private static final String MENU_VIEW_EMBEDDED_DATA;
    private static final String MENU_VIEW_EMBEDDED_TEXT;
    private static final String MENU_VIEW_RELAYS;
    private static final String MENU_TOOLS;
    private static final String MENU_TOOLS_OPTIONS;
    private static final String MENU_TOOLS_CONFIGURE_VIA_BROWSER;
    private static final String MENU_HELP;
    private static final String MENU_HELP_ABOUT;
    private static final String MENU_HELP_TRANSLATE;
    private static final String MENU_HELP_GO_TO_WEBSITE;
    private static final String MENU_HELP_GATHER_LOG_FILES;
    private static final String ZIP_FILES;
    private static final String CANNOT_CREATE_THE_SELECTED_FILE_XX;
    private static final String SEQUENCE_LOAD_MSG;
    private static final String SEQUENCE_START_MSG;
    private static final String SEQUENCE_STOP_MSG;
    private static final String JAVA_ERROR_UPDATE;
    /**
     * Labels shown on imageFormatButton. The button's handler reads its own text back and compares
     * it with these to decide which format to switch to, so the text and these constants must stay
     * equal.
     */
    static final String MJPEG = "MJPEG";
    static final String MPEG4 = "MPEG4";
    /**
     * The one application window, created when the class is initialised. Static helpers such as
     * bindKey and createHelpMenu use it directly, without going through an instance.
     */
    static final JFrame frame;
    @NotNull
    private final JViewer viewer;
    @NotNull
    private final ControlSet controlSet;
    private final EDT<JSiteTreePanel> siteTreePanel;
    private final JLayoutComboBox layoutComboBox;
    private final JTelemetryPresetButtonGrid telemetryPresetButtonGrid;
    private final JAuxTelemetryButtons auxTelemetryButtons;
    private final JPanAndTiltButtons panAndTiltButtons;
    private EDT<JCameraList> cameraList;
    private final EDT<JVideoButtons> videoButtons;
    public ReplayServerThread replayServerThread;
    /**
     * Port for the local replay server. It starts at 28080 and is overwritten by
     * setReplayServerThread with the port of each ReplayServerParameters it is given.
     */
    static int replayServerPort = 28080;
    private final MineRioBrandingHelper branding = MineRioBrandingHelper.getBrandingHelper();
    /**
     * Field initialisers like this one run before the constructor body. These buttons, with
     * tooltips from the static block, therefore exist before the keyboards that place them are
     * built.
     */
    final JToggleButton showHideEventsButton = makeShowHideEventsButton();
    final JButton gotoNextEventButton = makeGoToNextEventButton();
    private final JButton downloadDialogButton;
    final JButton gotoPreviousEventButton = makeGoToPreviousEventButton();
    private final JAudioSelector audioSelector;
    private final JAudioTransmitButton audioTransmitButton;
    private final JResolutionToggle resolutionToggle;
    private JDateChooserDropDown dateChooserDropDown;
    private EDT<JTimeSlider> timeSlider;
    private JDownloadDialog downloadDialog;
    private final JLabel corporateLogo;
    final EDT<JTabbedPane> tabbedPane;
    final Logger log;
    final ObserverProperties properties;
    private final JButton imageFormatButton;
    private MineRioDialog embeddedData;
    private MineRioDialog embeddedText;
    private final ActivityLogDialog activityLog;
    private JTextArea siteInfo;
    private JObserverSiteInfoPanel siteInfoTab;
    private JObserverSitePlanPanel sitePlanTab;
    private final EDT<JSplitPane> horizontalSplit;
    private final JPanel rightOfSplit;
    private final JPanel leftOfSplit;
    private JPanel replayPanel;
    private EDT<Keyboard> keyboard;
    private final JPanel mainPanel;
    private final JPanel toolBarMainPanel;
    private final JPanel transcodePanel;
    private JObserverEventDBPanel eventDBPanel;
    private JSequenceProgressBar sequenceProgressBar;
    private EDT<OpenVideoDialog> openVideoDialog;
    private Point previousLocation;
    private final DMMapHandler mapHandler;
    private final JDashboardHandler dashHandler;
    /**
     * Which keyboard createKeyboard builds. It is changed only through setKeyboard, which must
     * update it before calling createKeyboard.
     */
    private int _keyboardSetting;
    private JRelaysDialog relaysDialog;
    private final WindowListener relaysHandler;
    private JDialog relays;
    private JImage blankingImage;
    private final JCheckBoxMenuItem viewRemoteEventList;
    private final PropertyChangeListener propertyChangeHandler;
    final EDPPanel edpPanel;
    private final EDT<JMenuItem> openVideo;
    private final JMenuItem loadPresetSequence;
    private final JMenuItem savePresetSequence;
    private JPanel _jtbp;
    private JToolBar toolbar;
    private ImageProcessingHelper ipHelper;
    private Settings settings;
    private Settings newSettings;
    /**
     * Flipped each time the options dialog reports changed EDP settings. getEdpSettings uses it to
     * choose between the settings and newSettings objects.
     */
    private boolean edpSettingsSwap;
    /**
     * The EDP that last received propertyChangeHandler through getEDP. It is null until getEDP
     * first runs.
     */
    private EventDistributionPoint currentEdp;
    private JNewSequenceDialog newSequenceDialog;
    private Sequencer sequencer;
    private static final Host hostAddress = null;
    /**
     * Debug filter taken from --asDebugLevel and copied into either Settings object each time one
     * is fetched. It stays 0 when the flag is absent or is not a number.
     */
    private int lastDebugFilter;
    private JControlToolBar controlToolbar;
    /**
     * BorderLayout constraint used to place the control toolbar, or "Floating". It starts as
     * "North" and is replaced by the commandToolbarLocation property in applyProperties.
     */
    private String controlToolBarLocation;
    private ScrollableBar scrollableBar;
    private final EmbeddedDataCommentAdapter embeddedDataCommentAdapter;
    private final DMMapCommentListener dmMapCommentListener;
    private JMenuItem export;
    private boolean stdRedirect;
    final JComboBox transcodeComboBox;
    private final AnalyticsDisplay analyticsDisplay;
    private static final String LOG_PROPERTIES_FILE = "uk/org/minerio/observer/observerlog4j.properties";
    private boolean _logToFile;
    private final EDT<JCheckBoxMenuItem> viewKeyboard;
    private final JMenuItem configureViaBrowser;
    final File settingsDirectory;
    private final File observerProperties;
    private final File profilesXML;
    private final JSiteTree siteTree;
    /**
     * Set early in the constructor so that the static Handler can reach this instance's
     * ErrorTracker.
     */
    private static MineRioObserVer referenceJustForErrorHandling;
    final ErrorTracker tracker;
    final MineRioDialog dialog;
    /**
     * True while the viewer is pointed at the local replay server. It hides the record button and
     * feeds the reference-image hide predicate set up in makeJViewer.
     */
    private boolean isInReplayServer;

    /**
     * Returns the per-user application data folder, creating it if needed. On Windows it first
     * moves four settings files out of a home-directory .observer folder and a fixed list of
     * install folders, then deletes each of those folders that is left empty. The Windows case
     * falls through to the shared return. Any operating system value other than Windows, MacOSX or
     * Unknown throws IllegalStateException.
     */
    private static File moveSettingsToSystemSettingsLocation() {
        File applicationDataFolder = PlatformUtilities.getUserApplicationDataFolder("ObserVer");
        if (!applicationDataFolder.exists() && !applicationDataFolder.mkdirs())
            System.err.println("Cannot make directory " + applicationDataFolder);
        switch (OperatingSystem.getOperatingSystem()) {
            case Windows:
                String[] wellKnownLocations = {
                        System.getProperty("user.home") + File.separator + ".observer",
                        "C:\\Program Files\\AD MineRio ObserVer",
                        "C:\\Program Files\\DM MineRio ObserVer",
                        "C:\\Program Files\\MineRio ObserVer",
                        "C:\\Program Files\\NAVCO MineRio ObserVer",
                        "C:\\Program Files\\TSS MineRio ObserVer",
                        "C:\\Program Files\\DTEC MineRio ObserVer",
                        "C:\\Program Files\\Scotrail MineRio ObserVer",
                        "C:\\Program Files\\RemGuard MineRio ObserVer",
                        "C:\\Program Files\\DEMO MineRio ObserVer"
                };
                String[] fileNames = {
                        "profiles.xml",
                        "media_export_settings.xml",
                        "observer.properties",
                        "download_settings.xml"
                };
                for (String location : wellKnownLocations) {
                    File dir = new File(location);
                    if (dir.exists() && dir.isDirectory()) {
                        for (String fileName : fileNames) {
                            File source = new File(dir, fileName);
                            File destination = new File(applicationDataFolder, fileName);
                            // A file is moved only when the source exists and the destination does
                            // not, so a settings file already in the new folder is never
                            // overwritten. A failed rename is reported on stderr and the loop goes
                            // on to the next file.
                            if (source.exists() && !destination.exists() && !source.renameTo(destination))
                                System.err.println("Could not move " + source.getAbsolutePath() + " to " + destination.getAbsolutePath());
                        }
                        // If directory is now empty, delete it.
                        if (dir.listFiles().length == 0 && !dir.delete())
                            System.err.println("Could not delete empty directory " + dir.getAbsolutePath());
                    }
                }
            // The Windows case reaches here by falling through after the migration loop.
            case MacOSX:
            case Unknown:
                return applicationDataFolder;
            default:
                throw new IllegalStateException();
        }
    }

    static {
        // Stale temporary files are deleted on a separate thread, so class initialisation goes on
        // without waiting for the directory scan.
        new Thread() {
            public void run() {
                File[] files = new File(System.getProperty("java.io.tmpdir")).listFiles(new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        // Matches names that contain "adffmpeg" and have at most one dot:
                        // lastIndexOf equals indexOf both when there is exactly one dot and when
                        // there is none (-1 == -1). So "adffmpeg42.tmp" and "adffmpeg42" are
                        // deleted, while "adffmpeg42.part.tmp" is kept.
                        return name.contains("adffmpeg") && name.lastIndexOf('.') == name.indexOf('.');
                    }
                });
                for (File file : files) file.delete();
            }
        }.start();
    }

    static {
        // The look and feel and the file chooser strings are set before any Swing component is
        // created, including frame at the end of this block.
        MineRioBrandingHelper.setLookAndFeel();
        Common.fileChooserI18n();
        InputStream is = MineRioObserVer.class.getResourceAsStream("/META-INF/maven/uk-org-minerio/observer/pom.properties");
        String version = "0.0.0-dev";
        // With no pom.properties resource the development version string is kept. A load failure
        // is printed, and the default is kept in that case too.
        if (is != null) {
            Properties properties = new Properties();
            try {
                properties.load(is);
                version = properties.getProperty("version");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Installs a global ProxySelector that wraps the previous default. The original is
        // captured when this anonymous object is built, which happens before setDefault replaces
        // it, so delegating to it never loops back into this selector.
        ProxySelector.setDefault(new ProxySelector() {
            ProxySelector original = ProxySelector.getDefault();

            @Override
            public List<Proxy> select(URI uri) {
                // A URI with no host, such as a file URI, always goes direct.
                if (uri == null || uri.getHost() == null) return Arrays.asList(Proxy.NO_PROXY);
                // bypass addresses of the local network interfaces
                try {
                    Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
                    while (enumeration.hasMoreElements()) {
                        Enumeration<InetAddress> addresses = enumeration.nextElement().getInetAddresses();
                        while (addresses.hasMoreElements()) {
                            InetAddress address = addresses.nextElement();
                            if (address == null || uri.getHost().equals(address.getHostAddress()))
                                return Arrays.asList(Proxy.NO_PROXY);
                        }
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                }
                // bypass localhost
                if (uri.getHost().equals("localhost") || uri.getHost().equals("127.0.0.1"))
                    return Arrays.asList(Proxy.NO_PROXY);
                // Anything not matched above gets whatever the previous selector chooses.
                return original.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
                original.connectFailed(uri, sa, ioe);
            }
        });
        VERSION = version;
        r = ResourceBundle.getBundle(MineRioObserVer.class.getName());
        APPLICATION_TITLE = r.getString("ApplicationTitle");
        LIVE = r.getString("Live");
        REPLAY = r.getString("Replay");
        EVENTS_TAB = r.getString("EventsTab");
        EVENTS_TOGGLE_TOOLTIP = r.getString("EventsToggleTooltip");
        DOWNLOAD_TOOLTIP = r.getString("DownloadTooltip");
        GO_TO_NEXT_EVENT_TOOLTIP = r.getString("GoToNextEventTooltip");
        GO_TO_PREVIOUS_EVENT_TOOLTIP = r.getString("GoToPreviousEventTooltip");
        IMAGE_FORMAT_TOOLTIP = r.getString("ImageFormatTooltip");
        UNABLE_TO_LOAD_DISPLAY_PRESET = r.getString("UnableToLoadDisplayPreset");
        LOAD_DISPLAY_PRESET_PROBLEM = r.getString("LoadDisplayPresetProblem");
        UNABLE_TO_LOAD_DISPLAY_PRESET_SEQUENCE = r.getString("UnableToLoadDisplayPresetSequence");
        LOAD_DISPLAY_PRESET_SEQUENCE_PROBLEM = r.getString("LoadDisplayPresetSequenceProblem");
        ALARMS_TAB = r.getString("AlarmsTab");
        CLOSE_VIDEO = r.getString("CloseVideo");
        SITE_INFO_TAB = r.getString("SiteInfoTab");
        SITE_PLAN_TAB = r.getString("SitePlanTab");
        CONFIRM_EXIT = r.getString("ConfirmExit");
        CONFIRM = r.getString("Confirm");
        DASH_ACK_TEXT = r.getString("DashAckText");
        DASH_ACK_TITLE = r.getString("DashAckTitle");
        MENU_FILE = r.getString("File");
        MENU_FILE_OPEN_VIDEO = r.getString("OpenVideo");
        MENU_FILE_EXPORT = r.getString("Export");
        MENU_FILE_LOAD_DISPLAY_PRESET = r.getString("LoadDisplayPreset");
        MENU_FILE_SAVE_DISPLAY_PRESET = r.getString("SaveDisplayPreset");
        MENU_FILE_LOAD_PRESET_SEQUENCE = r.getString("LoadPresetSequence");
        MENU_FILE_SAVE_PRESET_SEQUENCE = r.getString("SavePresetSequence");
        MENU_FILE_EXIT = r.getString("Exit");
        MENU_VIEW = r.getString("View");
        MENU_VIEW_IMAGE_SERVER_TREE = r.getString("ViewImageServerTree");
        MENU_VIEW_REMOTE_EVENT_LIST = r.getString("ViewRemoteEventList");
        MENU_VIEW_KEYBOARD = r.getString("ViewKeyboard");
        MENU_VIEW_ACTIVITY_LOG = r.getString("ViewActivityLog");
        MENU_VIEW_EMBEDDED_DATA = r.getString("ViewEmbeddedData");
        MENU_VIEW_EMBEDDED_TEXT = r.getString("ViewEmbeddedText");
        MENU_VIEW_RELAYS = r.getString("ViewRelays");
        MENU_TOOLS = r.getString("Tools");
        MENU_TOOLS_OPTIONS = r.getString("ToolsOptions");
        MENU_TOOLS_CONFIGURE_VIA_BROWSER = r.getString("ToolsConfigureViaBrowser");
        MENU_HELP = r.getString("Help");
        MENU_HELP_ABOUT = r.getString("HelpAbout");
        MENU_HELP_TRANSLATE = r.getString("HelpTranslate");
        MENU_HELP_GO_TO_WEBSITE = r.getString("HelpGoToWebsite");
        MENU_HELP_GATHER_LOG_FILES = r.getString("HelpGatherLogFiles");
        ZIP_FILES = r.getString("ZipFiles");
        CANNOT_CREATE_THE_SELECTED_FILE_XX = r.getString("CannotCreateTheSelectedFileXX");
        SEQUENCE_LOAD_MSG = r.getString("SequenceLoad");
        SEQUENCE_START_MSG = r.getString("SequenceStart");
        SEQUENCE_STOP_MSG = r.getString("SequenceStop");
        JAVA_ERROR_UPDATE = r.getString("JavaErrorUpdate");
        // The frame subclass enables an extra AWT event mask in its instance initialiser. It is
        // created last in this block, so it is built with the look and feel set above.
        frame = new JFrame() {
            {
                enableEvents(64L);
            }
        };
    }

    public static void main( final String[] args ) {
        // Construction is moved onto the event dispatch thread. The class itself, including frame
        // and the strings, is already initialised by the time main runs.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new MineRioObserVer(args);
            }
        });
    }

    /**
     * Builds the whole UI in dependency order. Listeners and menu items that need no settings come
     * first, then the settings folder, logging and properties, then the viewer, control set and
     * site tree. Next come the controls that attach to them, then the menus, keyboards and split
     * panes that contain those controls. Finally the frame is shown and the post-show arguments
     * are handled. Most makers read fields set by earlier makers, so moving a step ahead of what
     * it reads leaves it with null fields.
     */
    private MineRioObserVer(String[] args) {
        mainPanel = new JPanel(new BorderLayout());
        toolBarMainPanel = new JPanel(new BorderLayout());
        // mainPanel sits inside toolBarMainPanel so that setControlToolBar can add the control
        // toolbar at one of toolBarMainPanel's BorderLayout edges around it.
        toolBarMainPanel.add(mainPanel, BorderLayout.CENTER);
        corporateLogo = makeLogo();

        _keyboardSetting = FULL_KEYBOARD;

        // When the relays window is closed, pending relay changes are secured, and both the dialog
        // wrapper and its JDialog are dropped so that the next View menu request builds fresh
        // ones.
        relaysHandler = new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                if (getRelaysDialog() != null) {
                    getRelaysDialog().secureChanges();
                    clearRelaysDialog();
                }
            }
        };

        // Listener that getEDP attaches to the current EDP. It reacts to two properties: the login
        // state and a record-on request.
        propertyChangeHandler = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (EventDistributionPoint.loggedIn.matches(evt)) {
                    // While logged in, the remote event list menu item is disabled, and the
                    // close-alarm manager is parented to the frame and bound to the current EDP.
                    // On logout the handler detaches itself from the current EDP, rebinds that EDP
                    // to the control set and destroys the close-alarm manager.
                    boolean loggedIn = EventDistributionPoint.loggedIn.newValue(evt).isSome();
                    viewRemoteEventList.setEnabled(!loggedIn);
                    if (loggedIn) {
                        CloseAlarmManager.getCloseAlarmManager().setParent(frame);
                        CloseAlarmManager.getCloseAlarmManager().setEdp(getCurrentEdp());
                    } else {
                        if (getCurrentEdp() != null) {
                            getCurrentEdp().removePropertyChangeListener(propertyChangeHandler);
                            getCurrentEdp().setControlSet(getControlSet());
                            CloseAlarmManager.getCloseAlarmManager().destroy();
                        }
                    }
                    // The record button is updated through invokeLater, so the change is made on
                    // the event dispatch thread whichever thread fired the event.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            videoButtons.get().setRecordButtonVisible(shouldShowRecordButton());
                            videoButtons.get().repaint();
                        }
                    });
                } else if (EventDistributionPoint.recordOn.matches(evt)) {
                    // Start recording to file...

                    Option<String> arcId = EventDistributionPoint.recordOn.newValue(evt);
                    if (arcId.isNone() || arcId.some().trim().length() == 0) {
                        String ipAddress = EventDistributionPoint.recordOn.oldValue(evt).some();
                        ipAddress = ipAddress.replace(".", "_");
                        arcId = Option.some(ipAddress);
                    }
                    File dir = properties.arcParLogDirectory.get();
                    String file = arcId.some() + '-';

                    // The displayer's current video-log status is stored before the directory and
                    // file name change, and only then is recording switched on. An IOException
                    // from switching it on is logged, not thrown.
                    getControlSet().getViewerControl().getDisplayer().storeVideoLogStatus();
                    getControlSet().getViewerControl().getDisplayer().setRecordingDirectory(dir);
                    getControlSet().getViewerControl().getDisplayer().appendParUTCTimeFileName(file);

                    try {
                        getControlSet().getViewerControl().setRecordVideoLogEnabled(true);
                    } catch (IOException e) {
                        MineRioLog.logError(MineRioObserVer.class, "Unable to start recording", e);
                    }
                }
            }
        };
        // Its action listener is added later, in createFileMenu.
        openVideo = EDT.create(SwingTools.mnemonic(new JMenuItem(MENU_FILE_OPEN_VIDEO)));
        // Both sequence menu items are disabled while the chooser is open. They are enabled again
        // at once on cancel or when the chosen file does not exist. After a valid choice they stay
        // disabled until a sequencer STOP or TERMINATE status event enables them.
        loadPresetSequence = SwingTools.mnemonic(componentWithActionListener(new JMenuItem(MENU_FILE_LOAD_PRESET_SEQUENCE), new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                JFileChooser jFileChooser = new JFileChooser();
                setSequenceMenuOptions(false);
                jFileChooser.setDialogTitle(MENU_FILE_LOAD_DISPLAY_PRESET);
                jFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                jFileChooser.setFileFilter(new FileFilter() {
                    public boolean accept(File f) {
                        // Directories must pass the filter or the chooser could not navigate into
                        // them. Files match on a case-insensitive ".ops" suffix, so "Night.OPS" is
                        // shown.
                        return f.isDirectory() || f.getName().toLowerCase(Locale.ENGLISH).endsWith(".ops");
                    }

                    public String getDescription() {
                        return "Observer Presets Sequence (*.OPS)";
                    }
                });
                jFileChooser.setCurrentDirectory(properties.displayPresetDirectory.get());
                if (jFileChooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
                    final File presetSequenceFile = jFileChooser.getSelectedFile();
                    if (presetSequenceFile != null && presetSequenceFile.exists()) {
                        // The chooser's current directory becomes the preset folder passed to
                        // loadSequence, which loads the sequence but does not start it.
                        final File f = jFileChooser.getCurrentDirectory();
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                loadSequence(f, presetSequenceFile);
                            }
                        });
                    } else {
                        setSequenceMenuOptions(true);
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                JOptionPane.showMessageDialog(null, LOAD_DISPLAY_PRESET_SEQUENCE_PROBLEM, UNABLE_TO_LOAD_DISPLAY_PRESET_SEQUENCE, JOptionPane.ERROR_MESSAGE);
                            }
                        });
                    }
                } else {
                    setSequenceMenuOptions(true);
                }
            }
        }));
        // Opens the sequence dialog, which getSeqDialog builds with its saved bounds the first
        // time it is asked for.
        savePresetSequence = SwingTools.mnemonic(componentWithActionListener(new JMenuItem(MENU_FILE_SAVE_PRESET_SEQUENCE), new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        getSeqDialog().setVisible(true);
                    }
                });
            }
        }));
        // These defaults hold until applyProperties reads commandToolbarLocation and until
        // --stdRedirectOff is seen by preInitialiseProcessCommandLineArgs.
        controlToolBarLocation = "North";
        stdRedirect = true;

        analyticsDisplay = new AnalyticsDisplay();
        configureViaBrowser = makeConfigureViaBrowser();

        // Must run before the properties and profiles files are resolved below, because legacy
        // copies are moved into this folder first.
        settingsDirectory = moveSettingsToSystemSettingsLocation();
        observerProperties = new File(settingsDirectory, "observer.properties");
        profilesXML = new File(settingsDirectory, "profiles.xml");

        // Published before anything else can fail, so Handler can report errors raised later in
        // construction.
        referenceJustForErrorHandling = this;

        // The tracker's extra action opens the options dialog on its update page, passing whether
        // the current EDP is logged in.
        tracker = new ErrorTracker(frame, "Observer", VERSION, Option.<Runnable>some(new Runnable() {
            public void run() {
                OptionsDialog optionsDialog = new OptionsDialog(frame, properties, currentEdp != null && currentEdp.isLoggedIn(), Common.UPDATE);
                optionsDialog.setVisible(true);
            }
        }));

        // Map dialog whose panel follows GPS positions carried in viewer comments. It keeps the
        // last fix and a speed in degrees per second, so painting can extrapolate the position
        // between fixes.
        dialog = new MineRioDialog(frame, "OpenStreetMap") {
            @Override
            public JPanel getPanel() {
                return new MapPanel(MineRioObserVer.this.dialog, properties.showStreetAddress.get()) {
                    double latitude;
                    double longitude;
                    double latSpeed;
                    double longSpeed;
                    long timeRecorded;

                    {
                        // The zoom and a fixed starting centre are used until the first position
                        // arrives.
                        setZoom(16);
                        setPreferredSize(new Dimension(600, 500));
                        getOverlayPanel().setVisible(false);
                        setSize(500, 500);
                        setCenterPosition(computePosition(new Point2D.Double(-2.641375, 53.332769)));
                        clearStatusBar();

                        getJViewer().addCommentListener(new CommentListener() {
                            @Override
                            public void processCommentEvent(final CommentEvent comment) {
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Each comment that has a latitude updates the fix on the
                                        // event thread. Speed is the change in degrees times 1e9
                                        // divided by the nanosecond gap: a latitude move of 0.001
                                        // over 500,000,000 ns gives 0.002 degrees per second. The
                                        // first fix, with timeRecorded still 0, gets speed 0, and
                                        // a repeated position is ignored entirely. If either
                                        // component comes out as 0 both are zeroed, so motion is
                                        // extrapolated only when latitude and longitude both
                                        // change.
                                        long newTime = System.nanoTime();
                                        if (comment.getLattitude().isEmpty()) return;
                                        double newLatitude = latOrLongToDouble(comment.getLattitude());
                                        double newLongitude = latOrLongToDouble(comment.getLongitude());
                                        if (newLatitude == latitude && newLongitude == longitude)
                                            return;
                                        long dt = timeRecorded == 0 ? 0 : newTime - timeRecorded;
                                        latSpeed = dt == 0 ? 0 : (newLatitude - latitude) * 1e9 / dt;
                                        longSpeed = dt == 0 ? 0 : (newLongitude - longitude) * 1e9 / dt;
                                        if (latSpeed == 0) longSpeed = 0;
                                        if (longSpeed == 0) latSpeed = 0;
                                        timeRecorded = newTime;
                                        latitude = newLatitude;
                                        longitude = newLongitude;
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void paintComponent(Graphics g) {
                        // A latitude of 0 is treated as no fix yet. For up to 2 s after the last
                        // fix the centre moves along the stored speed, so 0.002 degrees per second
                        // for 1.5 s adds 0.003 degrees; after that the centre stays on the fix.
                        // Point2D takes longitude as x and latitude as y.
                        if (latitude != 0) { // Some comment already received
                            long newTime = System.nanoTime();
                            if (newTime - timeRecorded <= 2000000000) {
                                double smoothLatitude = latitude + latSpeed * (newTime - timeRecorded) / 1e9;
                                double smoothLongitude = longitude + longSpeed * (newTime - timeRecorded) / 1e9;
                                setCenterPosition(computePosition(new Point2D.Double(smoothLongitude, smoothLatitude)));
                            } else {
                                setCenterPosition(computePosition(new Point2D.Double(longitude, latitude)));
                            }
                        }
                        super.paintComponent(g);
                        g.setColor(Color.black);
                        // A 10-pixel dot marks the panel centre, which is the tracked position.
                        g.fillOval(getWidth() / 2 - 5, getHeight() / 2 - 5, 10, 10);
                        // Asking for another repaint from inside paint keeps the extrapolation
                        // animating continuously once a fix exists.
                        if (latitude != 0) repaint();
                    }
                };
            }

            // Parses "degrees:minutes:seconds" followed by N, S, E or W into signed decimal degrees
            private double latOrLongToDouble(String latOrLong) {
                // For example "10:30:36W" splits into 10, 30 and "36W"; the W gives sign -1 and
                // the result is -(10 + 30/60 + 36/3600) = -10.51. Input that does not split into
                // exactly three parts throws IllegalArgumentException, and non-numeric parts throw
                // NumberFormatException.
                String[] parts = latOrLong.split(":");
                if (parts.length != 3) throw new IllegalArgumentException(latOrLong);
                // Any ending other than N or E, including no letter at all, gives a negative sign.
                int sign = latOrLong.endsWith("N") || latOrLong.endsWith("E") ? 1 : -1;
                return sign * (Integer.parseInt(parts[0]) + Integer.parseInt(parts[1]) / 60.0 + Double.parseDouble(parts[2].trim().replaceAll("[NWES]", ""))/ 3600);
            }
        };

        ignoreInvalidHttpsCertificates();
        // HttpManager becomes the JVM-wide default Authenticator, so credential requests from any
        // java.net connection go through it.
        Authenticator.setDefault(HttpManager.getInstance());
        try {
            activityLog = new ActivityLogDialog(frame);
            // Argument handling must come before makeLog and the log4j setup below, because it
            // sets the stdRedirect and _logToFile fields they read.
            final Map<String, String> parsedArgs = processCommandLineArgs(args);
            preInitialiseProcessCommandLineArgs(parsedArgs);

            if (_logToFile) {
                // With "-l on", log4j is configured from the bundled observerlog4j.properties
                // resource.
                Properties properties = ResourceHelper.getProperties(LOG_PROPERTIES_FILE);
                PropertyConfigurator.configure(properties);
            }

            // Closing is left to the window listener added further down, which runs
            // shutdownAndExit and can cancel the close.
            frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

            properties = new ObserverProperties();
            // The log must exist before loadProperties, which logs the path of the file it reads.
            log = makeLog();
            loadProperties();
            dmMapCommentListener = new DMMapCommentListener();
            dmMapCommentListener.setGELinkLocation(properties.googleEarthLinkDirectory.get());
            dmMapCommentListener.setGESpeedUnitsId(properties.speedUnits.get());

            embeddedDataCommentAdapter = new EmbeddedDataCommentAdapter();

            // This runs after preInitialiseProcessCommandLineArgs, so a non-empty keyfile property
            // replaces a key given with -k.
            if (!properties.blowfishKeyfile.get().isEmpty())
                GenericVideoHeader.cipherKey = FileProcessing.readToByteArray(new File(properties.blowfishKeyfile.get()));
            // Built only after the properties are loaded and both comment listeners exist, since
            // makeJViewer reads the image directory setting and registers both listeners.
            viewer = makeJViewer();
            RadarStrip.apply(viewer);
            GPSStrip.apply(viewer, properties.speedUnits);
            // The control set wraps the viewer, so it must follow it. The site tree, analytics
            // display and controls created below all attach to this control set.
            controlSet = makeControlSet();
            siteTree = new JSiteTree(HttpManager.getInstance(), controlSet);
            initialiseAnalyticsDisplay();
            // edpPanel must exist before makeJSiteTreePanel, which may add it to the panel and
            // always gives it a settings provider.
            edpPanel = new EDPPanel();
            telemetryPresetButtonGrid = makeJTelemetryPresetButtonGrid();
            // The checked state comes from the saved settings; propertyChangeHandler disables the
            // item while an EDP is logged in.
            viewRemoteEventList = SwingTools.mnemonic(new JCheckBoxMenuItem(MENU_VIEW_REMOTE_EVENT_LIST, properties.remoteEventListVisible.get()));

            siteTreePanel = EDT.create(makeJSiteTreePanel());
            transcodeComboBox = makeTranscodeComboBox();
            videoButtons = EDT.create(makeJVideoButtons());
            downloadDialogButton = makeDownloadButton();
            // applyProperties uses the video buttons, the download button, the preset grid, the
            // activity log and the site tree panel, all of which exist by now.
            applyProperties();

            viewKeyboard = EDT.create(makeViewKeyboard());
            tabbedPane = EDT.create(makeJTabbedPane());

            mapHandler = makeMapHandler();
            dashHandler = makeDashboardHandler();

            // createMenu reads viewKeyboard, mapHandler, dashHandler, openVideo and
            // configureViaBrowser, so it follows their creation.
            createMenu();
            leftOfSplit = makeLeftOfSplit();
            layoutComboBox = makeJLayoutComboBox();
            resolutionToggle = makeJResolutionToggle();

            imageFormatButton = makeImageFormatButton();

            // The transcode panel embeds the resolution toggle, the image format button and the
            // transcode combo, all created above.
            transcodePanel = makeTranscodePanel();

            audioSelector = makeJAudioSelector();
            audioTransmitButton = makeJAudioTransmitButton();
            dateChooserDropDown = makeDateChooserDropDown();
            panAndTiltButtons = makeJPanAndTiltButtons();
            auxTelemetryButtons = makeJAuxTelemetryButtons();
            // The first keyboard is the full one, built from the controls created just above.
            // makeRightOfSplit then needs this keyboard and tabbedPane.
            keyboard = EDT.create(createKeyboard());
            rightOfSplit = makeRightOfSplit();
            horizontalSplit = EDT.create(makeHorizontalSplit());
            createFrameContents();

            frame.setVisible(true);

            // Dialogs raised here, such as the missing-preset warning, are parented to the frame,
            // which is already visible.
            postInitialiseProcessCommandLineArgs(parsedArgs);

            // windowClosing runs the shutdown sequence, which ends by disposing the frame. The
            // windowClosed event that follows exits the JVM.
            frame.addWindowListener(new WindowAdapter(){
                public void windowClosing(WindowEvent e) {
                    shutdownAndExit();
                }

                public void windowClosed(WindowEvent e) {
                    System.exit(0);
                }
            });
            // When started with -i, drive polling, the update check and the automatic error
            // reporter are all skipped.
            if (!parsedArgs.containsKey(ARG_IMPORT_VIDEO)) {
                if (properties.autoPlay.get()) {
                    startPolling();
                }
                AutoUpdate.check(frame, VERSION, properties.updateSite.get());
                if (properties.reportErrorsAutomatically.get()) {
                    // Sends uncaught exceptions from any thread to Handler.handle. The
                    // sun.awt.exception.handler property names the same class so that exceptions
                    // on the AWT event thread reach it too.
                    Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
                        public void uncaughtException(Thread t, Throwable e) {
                            new Handler();
                            Handler.handle(e);
                        }
                    };
                    Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
                    System.setProperty("sun.awt.exception.handler", Handler.class.getName());
                }
            }

            HttpManager.getInstance().setOwner(frame);
        }
        catch( IOException ex ) {
            ex.printStackTrace();
            MineRioLog.logError( MineRioObserVer.class, "Unable to launch MineRio ObserVer", ex );
            throw new RuntimeException( ex );
        }
    }

    /**
     * Polls the filesystem roots every 10 s, after a first delay of 10 s, on a daemon timer set up
     * from a background worker. The first new root that holds video/vidctrl.dat starts a local
     * replay server on the event thread, with recursive folder scanning and no simulation. Roots
     * without that file are still recorded as known, so they are not examined again until they are
     * removed and attached again.
     */
    private void startPolling() {
        new Worker() {
            @Override
            public void doInBackground() {

                // The roots present at start-up are the baseline, so drives already attached never
                // trigger a replay.
                final List<File> knownDrives = new ArrayList<File>();
                knownDrives.addAll(Arrays.asList(File.listRoots()));

                TimerTask task = new TimerTask() {
                    public void run() {
                        List<File> newKnownDrives = newDrives(knownDrives, Arrays.asList(File.listRoots()));
                        if (newKnownDrives.isEmpty()) return;

                        for (final File root : newKnownDrives) {
                            if (new File(new File(root, "video"), "vidctrl.dat").exists()) {
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        ReplayServerParameters rsp = new ReplayServerParameters(root);
                                        rsp.setPort(replayServerPort);
                                        rsp.setRecurseFolders(true);
                                        rsp.setSimulation(false);
                                        handleReplayServerConnection(rsp);
                                    }
                                });
                                // Only the first matching new root is used in each poll.
                                break;
                            }
                        }
                    }
                };
                // A daemon timer does not keep the JVM alive on exit.
                new Timer("Poll for drives", true).schedule(task, 10000, 10000);
            }
        }.execute();
    }

    /** Brings the known drives up to the current roots and returns the roots that are new. */
    static List<File> newDrives(final List<File> knownDrives, final List<File> roots) {
        // Worked cases with knownDrives [C:\, D:\]: roots [C:\, D:\, E:\] return [E:\] and
        // knownDrives becomes all three; roots [C:\] return an empty list and knownDrives becomes
        // [C:\]. The same roots in a different order fail equals but pass containsAll, so
        // knownDrives is only reordered and nothing is returned.
        List<File> newKnownDrives = new ArrayList<File>(roots);
        if (newKnownDrives.equals(knownDrives)) return new ArrayList<File>(); // unchanged
        if (knownDrives.containsAll(newKnownDrives)) {
            knownDrives.clear();
            knownDrives.addAll(newKnownDrives);
            return new ArrayList<File>(); // removed
        }
        // When drives were both removed and added, only the added ones are returned, and
        // knownDrives is replaced by the full current list.
        newKnownDrives.removeAll(knownDrives);
        knownDrives.clear();
        knownDrives.addAll(roots);
        return newKnownDrives;
    }

    private static void ignoreInvalidHttpsCertificates() {
        TrustManager[] trustAllCerts = new TrustManager[]
                {
                        new X509TrustManager() {
                            public X509Certificate[] getAcceptedIssuers() {
                                return null;
                            }

                            public void checkClientTrusted(X509Certificate[] certs, String authenticationType) {
                            }

                            public void checkServerTrusted(X509Certificate[] certs, String authenticationType) {
                            }
                        }
                };
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustAllCerts, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                public boolean verify(String s, SSLSession ss) {
                    return true;
                }
            });
        } catch (KeyManagementException e) {
            throw new RuntimeException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The tabbed viewer is in the centre and the current keyboard panel at the bottom; setKeyboard
     * later swaps this panel's SOUTH component.
     */
    private JPanel makeRightOfSplit() {
        JPanel rightOfSplit = new JPanel(new BorderLayout());
        rightOfSplit.add(tabbedPane.get(), BorderLayout.CENTER);
        rightOfSplit.add(keyboard.get().panel, BorderLayout.SOUTH);
        return rightOfSplit;
    }

    /**
     * The logo sits above the site tree panel. connectToReplayServer and
     * disconnectFromReplayServer swap the CENTER component between the site tree and the replay
     * panel.
     */
    private JPanel makeLeftOfSplit() {
        JPanel leftOfSplit = new JPanel(new BorderLayout());
        leftOfSplit.add(corporateLogo, BorderLayout.NORTH);
        leftOfSplit.add(siteTreePanel.get(), BorderLayout.CENTER);
        return leftOfSplit;

    }

    /**
     * A null left component leaves the split showing only the right side. The View menu toggle
     * puts leftOfSplit back later.
     */
    private JSplitPane makeHorizontalSplit() {
        JPanel los = null;
        if (properties.siteTreeVisible.get().booleanValue())
            los = leftOfSplit; // for the case of site tree was
        // visible when preferences were saved

        return new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, los, rightOfSplit);
    }

    /**
     * Replaces the keyboard panel with one of the requested kind, keeps its visibility, and tells
     * the control set through a "PluggableView.KeyboardChange" event carrying the old and new
     * kinds. Asking for the kind already shown does nothing. The shared controls are moved into
     * the new panel when it is built, because a Swing component has only one parent, so the old
     * panel is simply discarded.
     */
    void setKeyboard(int kb) {
        final int oldKeyboard = _keyboardSetting;
        if (oldKeyboard != kb) {
            // Must be set before createKeyboard runs, because createKeyboard switches on this
            // field.
            _keyboardSetting = kb;
            JPanel panel = (JPanel) this.horizontalSplit.get().getRightComponent();
            panel.remove(keyboard.get().panel);
            boolean keyboardVisible = keyboard.get().panel.isVisible();
            keyboard = EDT.create(createKeyboard());
            keyboard.get().panel.setVisible(keyboardVisible);
            panel.add(keyboard.get().panel, BorderLayout.SOUTH);
            PropertyChangeEvent pce = new PropertyChangeEvent(this, "PluggableView.KeyboardChange", oldKeyboard, kb);
            controlSet.propertyChange(pce);
            panel.revalidate();
            panel.repaint();
        }
    }

    /**
     * Turns the arguments into a flag-to-value map. A token starting with "-" is a flag, and the
     * next token is its value unless that token also starts with "-", in which case the value is
     * "". Tokens that do not follow a flag are skipped, and a repeated flag keeps its last value.
     * For example {"-l", "on", "-s", "-i", "a.vlg,b.vlg", "stray"} gives -l=on, -s="" and
     * -i="a.vlg,b.vlg", and "stray" is dropped. A value that itself begins with "-", such as a
     * negative number, cannot be passed.
     */
    private static Map<String, String> processCommandLineArgs(String[] args) {
        int count = 0;
        String key;
        String value;
        Map<String, String> map = new HashMap<String, String>();
        while (count < args.length) {
            if (args[count].startsWith("-")) {

                key = args[count];
                count++;
                value = "";

                if (count < args.length) {
                    if (!args[count].startsWith("-")) {
                        value = args[count];
                        count++;
                    }
                }

                map.put(key, value);
            } else {
                count++;
            }
        }
        return map;
    }

    /**
     * Handles the flags that are needed before the log, properties and frame exist.
     */
    private void preInitialiseProcessCommandLineArgs(Map<String, String> args) {
        if (args == null || args.isEmpty()) return;

        if (args.containsKey(ARG_DEBUG_STD_OUT_ERR_OFF)) {
            stdRedirect = false;
        }

        String value = args.get(ARG_LOG_FLAG);
        if (value != null) {
            // Only the text "on", trimmed and in any case, turns file logging on; any other value
            // given with -l turns it off.
            _logToFile = (value.trim().toLowerCase(Locale.ENGLISH).equals("on")) ? true : false;
        }

        value = args.get(ARG_DEBUG_EDP_ACCEPTANCE_FLAG);
        if (value != null) {
            // A value that is not an integer is printed and replaced by 0, which is still passed
            // on as the filter.
            int v = 0;
            try {
                v = Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            setAcceptanceStrategyFilter(v);
        }

        if (args.containsKey(ARG_IMPORT_VIDEO)) {
        }
        // An existing key file is read into GenericVideoHeader.cipherKey; a file that does not
        // exist is only logged at debug level. The keyfile property read later in the constructor
        // can replace this key.
        if (args.containsKey(ARG_KEYFILE_FLAG)) {
            String keyfile = args.get(ARG_KEYFILE_FLAG);
            File key = new File(keyfile.trim());
            if (key.exists()) {
                GenericVideoHeader.cipherKey = FileProcessing.readToByteArray(key);
            } else {
                MineRioLog.logDebug(MineRioObserVer.class, "Unable to load key file - ", key.getPath());
            }
        }

        // Thread monitoring is on by default and is turned off only by --disableThreadDumps.
        if (!args.containsKey(ARG_DISABLE_THREAD_DUMPS)) {
            EDTMonitor.start(120 * 1000, 20 * 1000);
        }
    }

    /**
     * Runs after the frame is shown. -i takes comma-separated paths and starts a replay server
     * only when the first path is a directory. -s turns on the embedded-data-with-stats option,
     * and -dp overrides the saved start-up display preset. With no arguments at all the saved
     * preset is used.
     */
    private void postInitialiseProcessCommandLineArgs(Map<String, String> args) {

        File displayPreset;
        if (args == null || args.isEmpty()) {
            displayPreset = properties.displayPresetLocation.get();
        } else {
            String value = args.get(ARG_IMPORT_VIDEO);

            if (value != null) {
                // Tokens are trimmed, so "-i D:\video, E:\video" gives two File objects, and both
                // are handed to the replay server together if D:\video is a directory. If the
                // first path is a plain file, nothing is started here.
                StringTokenizer st = new StringTokenizer(value, ",");
                File[] files = new File[st.countTokens()];
                for (int f = 0; f < files.length; f++) {
                    files[f] = new File(st.nextToken().trim());
                }

                if (files.length > 0) {
                    if (files[0].isDirectory()) {
                        ReplayServerParameters rsp = new ReplayServerParameters(files);
                        rsp.setPort(replayServerPort);
                        rsp.setRecurseFolders(true);
                        rsp.setSimulation(false);
                        handleReplayServerConnection(rsp);
                    }
                }

            }

            // -s needs no value. Its absence leaves the saved option as it was rather than turning
            // it off.
            if (args.get(ARG_STATS_FLAG) != null)
                properties.enableEmbeddedDataWithStats.set(true);

            value = args.get(ARG_DISPLAY_PRESET_FLAG);
            displayPreset = (value != null) ? new File(value) : properties.displayPresetLocation.get();
        }
        
        // A preset opens only when -i was not given and the path is non-empty. An existing .odp
        // file is loaded by a PresetIO thread, and an existing .ops sequence is loaded and started
        // on the event thread. Suffixes are compared case-sensitively, so an existing "Site.ODP"
        // is ignored, and a file that does not exist only raises a warning dialog.
        if (args.get(ARG_IMPORT_VIDEO) == null && displayPreset != null && displayPreset.getPath().length() != 0) {
            if (displayPreset.exists()) {
                if (displayPreset.getName().trim().endsWith(".odp")) {
                    new PresetIO(frame, viewer, properties, siteTree, displayPreset).start();
                } else if (displayPreset.getName().trim().endsWith(".ops")) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            loadAndRunSequence(displayPreset);
                        }
                    });
                }
            } else {
                JOptionPane.showMessageDialog( frame, "Missing Observer Display Preset file:\n'"+displayPreset.getAbsolutePath()+'\'', "Missing ODP Start-Up File", JOptionPane.WARNING_MESSAGE );
            }
        }
    }

    JViewer getJViewer() {
        return viewer;
    }

    /**
     * Creates the viewer with branding images, drag and drop, spot mode on double-click and the
     * saved image directory, and registers the HTTP, connection, popup and comment listeners. The
     * snapshot exporter's dialog reports its bounds and split position through change actions into
     * the properties, so storeProperties saves them with the rest.
     */
    JViewer makeJViewer() {
        JViewer viewer = new JViewer();
        viewer.setIdleImage(branding.getIdleImageUrl());
        viewer.setTimeoutImage(branding.getTimeoutImage());
        viewer.setBlankingImage(branding.getBlankingImage());
        viewer.setInternalDragAndDropEnabled(true);
        viewer.setDropEnabled(true);
        viewer.setSelectActivePosition(true);
        viewer.setUnselectActivePosition(false);
        viewer.setSpotModeOnDoubleClick(true);
        viewer.setImageDirectory(properties.imageDirectory.get());
        viewer.addHttpConnectionListener(new JViewerHttpConnectionHandler(this));
        viewer.addConnectionListener(embeddedDataCommentAdapter);
        viewer.addJViewerPopupActionListener(new ObserverJViewerPopupListener(this));
        viewer.addCommentListener(dmMapCommentListener);
        viewer.addCommentListener(embeddedDataCommentAdapter);
        viewer.getContextMenu().getSnapshotExporter().getJImWTxtChooser().setDimensions();
        viewer.getContextMenu().getSnapshotExporter().getJImWTxtChooser().setSplitLocation(properties.saveImSplitLocation.get());
        viewer.getContextMenu().getSnapshotExporter().getJImWTxtChooser().dialogBounds.addAction(new ChangeAction<Rectangle>() {
            public void changed(Rectangle oldValue, Rectangle newValue) {
                properties.saveImLeft.set(newValue.x);
                properties.saveImTop.set(newValue.y);
                properties.saveImWidth.set(newValue.width);
                properties.saveImHeight.set(newValue.height);
            }
        });
        viewer.getContextMenu().getSnapshotExporter().getJImWTxtChooser().dialogSplitLocation.addAction(new ChangeAction<Integer>() {
            public void changed(Integer oldValue, Integer newValue) {
                properties.saveImSplitLocation.set(newValue);
            }
        });
        viewer.getContextMenu().addPopupMenuItem(getIncidentFinderMenuItem());
        // The context menu hides the reference image only while replaying through the local server
        // and the viewer's host is one the site tree knows. With no host, null is passed to the
        // site tree lookup.
        viewer.getContextMenu().setHideRefImage(new P1<Boolean>() {
            @Override
            public Boolean _1() {
                return isInReplayServer && JSiteTreePanel.getJSiteTree().isAddressInSiteTree(getJViewer().getHost().orSome((Host) null));
            }
        });

        // If point-and-click telemetry fails with a SocketException, the failure is logged and the
        // viewer is still returned without it.
        try {
            new PointAndClickTelemetry(viewer);
        } catch (SocketException e) {
            log.error("Unable to initialise point and click telemetry", e);
        }
        return viewer;
    }

    private void initialiseAnalyticsDisplay() {
        analyticsDisplay.setControlSet(controlSet);
    }

    ControlSet getControlSet() {
        return controlSet;
    }

    /**
     * The control set drives this viewer, and ControlSetPropertyChangeHandler receives its events
     * on behalf of this window.
     */
    private ControlSet makeControlSet() {
        ControlSet controlSet = new ControlSet();
        controlSet.setViewerControl(viewer);
        controlSet.addPropertyChangeListener(new ControlSetPropertyChangeHandler(this));
        return controlSet;
    }

    JSiteTreePanel getJSiteTreePanel() {
        return siteTreePanel.get();
    }

    /**
     * Creates the site tree panel and copies the alarm, reference-image and blanking settings into
     * the site tree reached through JSiteTreePanel.getJSiteTree(). An IOException from building
     * the panel is rethrown unchecked.
     */
    private JSiteTreePanel makeJSiteTreePanel() throws SocketException {
        JSiteTreePanel panel = null;
        try {
            panel = new JSiteTreePanel(siteTree, HttpManager.getInstance(), controlSet);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        JSiteTreePanel.getJSiteTree().setToFrontOnAlarm(properties.toFrontOnAlarm.get().booleanValue());
        JSiteTreePanel.getJSiteTree().setRefImageBounds(properties.referenceImageLeft.get().intValue(), properties.referenceImageTop.get().intValue(), properties.referenceImageWidth.get().intValue(), properties.referenceImageHeight.get().intValue());
        JSiteTreePanel.getJSiteTree().setRefImAlwaysOnTop(properties.referenceImageAlwaysOnTop.get().booleanValue());
        JSiteTreePanel.getJSiteTree().getRefViewDialog().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // A missing-thumbnail event from the reference view makes the image helper save a
                // thumbnail for the named file.
                if (RefImageControl.thumbnailMissing.matches(evt)) {
                    File f = RefImageControl.thumbnailMissing.newValue(evt).some();
                    System.out.println("Observer - got thumbnail missing event, file = "+f.getAbsolutePath());
                    getIPHelper().saveThumbnailImage(f);
                }
            }
        });
        if (properties.remoteEventListVisible.get()) {
            panel.addPanel(edpPanel);
        }
        // Each time the EDP panel asks for settings, getEDP runs first, so the EDP for those
        // settings is bound to the control set and carries propertyChangeHandler before the
        // settings are returned.
        edpPanel.setEdpSettingsProvider(new SettingsProvider() {
            @Override
            public Settings getEdpSettings() {
                getEDP().setControlSet(getControlSet());
                return MineRioObserVer.this.getEdpSettings();
            }
        });
        JSiteTreePanel.getJSiteTree().setUseBlankingImageOnDisconnect(properties.useBlankingImageOnDisconnect.get().booleanValue());
        return panel;
    }


    JSiteTree getJSiteTree() {
        return siteTree;
    }

    private JVideoButtons makeJVideoButtons() {
        JVideoButtons buttons = new JVideoButtons();
        buttons.setControlSet(controlSet);
        buttons.setDefaultFastForwardMultiplier(0);      
        // Recordings started from these buttons go to the parLogDirectory setting, while record-on
        // requests from an EDP use arcParLogDirectory.
        buttons.setRecordingDirectory(properties.parLogDirectory.get());
        buttons.addPropertyChangeListener(new VideoButtonPropertyChangeHandler(this));
        return buttons;
    }

    private JLayoutComboBox makeJLayoutComboBox() {
        JLayoutComboBox comboBox = new JLayoutComboBox();
        comboBox.setMinimumSize(new Dimension(48, 24));
        comboBox.setPreferredSize(new Dimension(48, 24));
        comboBox.setControlSet(controlSet);
        return comboBox;
    }

    /**
     * Builds the event panel on first use and returns the same one afterwards. The next and
     * previous event buttons get their action listeners only here, so they have none until this is
     * first called. Double-clicking a row selects the first tab, which holds the live viewer,
     * unless there is no control set.
     */
    JObserverEventDBPanel getJEventDBPanel() {
        if (eventDBPanel != null) {
            return eventDBPanel;
        }
        eventDBPanel = new JObserverEventDBPanel(this, viewer);
        eventDBPanel.setProperties(properties);
        eventDBPanel.getJEventDBTable().getJTable().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() > 1) {
                    if (controlSet == null) return;
                    tabbedPane.get().setSelectedIndex(0);
                }
            }
        });
        gotoNextEventButton.addActionListener(eventDBPanel.getNextEventsHandler());
        gotoPreviousEventButton.addActionListener(eventDBPanel.getPreviousEventsHandler());
        return eventDBPanel;
    }

    private JPanAndTiltButtons makeJPanAndTiltButtons() {
        JPanAndTiltButtons buttons = new JPanAndTiltButtons();
        buttons.setControlSet(controlSet);
        buttons.setDefaultSpeed(8);
        return buttons;
    }

    private JAuxTelemetryButtons makeJAuxTelemetryButtons() {
        JAuxTelemetryButtons buttons = new JAuxTelemetryButtons();
        buttons.setButtonArrangement(1);
        buttons.setControlSet(controlSet);
        return buttons;
    }

    private JTelemetryPresetButtonGrid makeJTelemetryPresetButtonGrid() {
        JTelemetryPresetButtonGrid buttons = new JTelemetryPresetButtonGrid();
        buttons.setControlSet(controlSet);
        buttons.setButtonMargins(new Insets(0, 0, 0, 0));
        return buttons;
    }

    private JAudioSelector makeJAudioSelector() {
        JAudioSelector audioSelector = new JAudioSelector(new Effect<Option<Integer>>() {
            @Override
            public void e(Option<Integer> integerOption) {}
        });
        audioSelector.setControlSet(controlSet);
        audioSelector.setButtonMargins(new Insets(0, 0, 0, 0));
        return audioSelector;
    }

    private JAudioTransmitButton makeJAudioTransmitButton() {
        JAudioTransmitButton audioTransmitButton = new JAudioTransmitButton();
        audioTransmitButton.setControlSet(controlSet);
        return audioTransmitButton;
    }

    private JResolutionToggle makeJResolutionToggle() {
        JResolutionToggle resolutionToggle = new JResolutionToggle();
        resolutionToggle.setControlSet(controlSet);
        resolutionToggle.setButtonMargins(new Insets(0, 4, 0, 4));
        return resolutionToggle;
    }

    /**
     * Built on first use and bound to the control set. Closing it disposes it, so the next call
     * builds a new dialog.
     */
    public JDownloadDialog getJDownloadDialog() {
        if (downloadDialog == null) {
            downloadDialog = new JDownloadDialog(frame, this, settingsDirectory, HttpManager.getInstance());
            downloadDialog.setControlSet(controlSet);
            downloadDialog.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    disposeJDownloadDialog();
                }
            });
        }
        return downloadDialog;
    }

    /**
     * Detaches the control set and removes every window listener, including the closing handler,
     * before disposal. It then clears the field so that getJDownloadDialog starts fresh.
     */
    private void disposeJDownloadDialog() {
        if (downloadDialog != null) {
            downloadDialog.setControlSet(null);
            WindowListener[] wl = downloadDialog.getWindowListeners();
            if (wl != null) {
                for (WindowListener w : wl) {
                    downloadDialog.removeWindowListener(w);
                }
            }
            downloadDialog.setVisible(false);
            downloadDialog.dispose();
            downloadDialog = null;
        }
    }

    /**
     * Each replay keyboard builds its own slider with this method; handleReplayServerConnection
     * then starts it with the replay index's time range.
     */
    private JTimeSlider makeTimeSlider() {
        JTimeSlider timeSlider = new JTimeSlider();
        timeSlider.getSlider().get().setValue(0);
        timeSlider.setEnabled(true);
        timeSlider.setUseGMTOffset(false);
        timeSlider.setControlSet(controlSet);
        return timeSlider;
    }

    /**
     * Assigns the field directly and also returns it. The ObserverTimeControl built here is given
     * the drop-down and the control set, but is not kept in a field.
     */
    private JDateChooserDropDown makeDateChooserDropDown() {
        dateChooserDropDown = new JDateChooserDropDown();
        ObserverTimeControl timeController = new ObserverTimeControl(this, dateChooserDropDown);
        timeController.setControlSet(controlSet);
        return dateChooserDropDown;
    }

    private JToggleButton makeShowHideEventsButton() {
        JToggleButton showHideEventsButton = new JToggleButton();
        showHideEventsButton.setIcon(new Icon() {
            private static final int width = 12;
            private static final int height = 12;

            public int getIconHeight() {
                return height;
            }

            public int getIconWidth() {
                return width;
            }

            // Draws a 12 by 12 outline with horizontal lines from y+2 to y+10 every 2 pixels, in
            // the component's foreground colour, so the icon follows the button's colour.
            public void paintIcon(Component c, Graphics g, int x, int y) {
                Graphics2D g2d = (Graphics2D) g;
                g2d.setColor(c.getForeground());
                g2d.drawRect(x, y, width, height);

                for (int line = 2; line < height; line += 2)
                    g2d.drawLine(x + 2, y + line, x + width - 2, y + line);
            }
        });
        showHideEventsButton.setToolTipText(EVENTS_TOGGLE_TOOLTIP);
        showHideEventsButton.addItemListener(new ShowHideEventsHandler(this));
        showHideEventsButton.setFocusable(false);
        return showHideEventsButton;
    }

    private JButton makeDownloadButton() {
        JButton downloadDialogButton = new JButton();
        downloadDialogButton.setToolTipText(DOWNLOAD_TOOLTIP);
        downloadDialogButton.setIcon(new Icon() {
            private static final int width = 13;
            private static final int height = 12;

            public int getIconHeight() {
                return height;
            }

            public int getIconWidth() {
                return width;
            }

            // Draws a seven-point down arrow on the right, with its tip at (x+10, y+12), next to a
            // cylinder on the left made from an oval top, two sides and a lower arc, all
            // antialiased in the foreground colour.
            public void paintIcon(Component c, Graphics g, int x, int y) {
                Graphics2D g2d = (Graphics2D) g;
                Polygon arrow = new Polygon();

                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                g2d.setColor(c.getForeground());

                arrow.addPoint(x + 7, y + 8);
                arrow.addPoint(x + 10, y + 12);
                arrow.addPoint(x + 13, y + 8);
                arrow.addPoint(x + 11, y + 8);
                arrow.addPoint(x + 11, y);
                arrow.addPoint(x + 9, y);
                arrow.addPoint(x + 9, y + 8);

                g2d.drawPolygon(arrow);

                g2d.drawOval(x, y, 6, 4);
                g2d.drawLine(x, y + 2, x, y + 10);
                g2d.drawLine(x + 6, y + 2, x + 6, y + 10);
                g2d.drawArc(x, y + 8, 6, 4, 180, 180);
            }
        });
        downloadDialogButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                // The start and end times are computed from the last image every time the dialog
                // opens, and the saved download location is pushed in again.
                prepareDownloadTimes();
                getJDownloadDialog().setDownloadLocation(properties.downloadLocation.get());
                getJDownloadDialog().setVisible(true);
            }
        });
        downloadDialogButton.setFocusable(false);
        return downloadDialogButton;
    }

    JButton getImageFormatButton() {
        return imageFormatButton;
    }

    private JButton makeImageFormatButton() {
        // The first label follows the viewer's current format: "jfif" shows MJPEG, and any other
        // format shows MPEG4.
        JButton imageFormatButton = new JButton(viewer.getImageFormat().equals("jfif") ? MJPEG : MPEG4);
        imageFormatButton.setToolTipText(IMAGE_FORMAT_TOOLTIP);
        imageFormatButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                // The toggle decides from the button text, switches the viewer to the other format
                // and restarts it, all on a new thread rather than the event dispatch thread.
                new Thread() {
                    public void run() {
                        if (getImageFormatButton().getText().equals(MPEG4)) {
                            getImageFormatButton().setText(MJPEG);
                            getJViewer().setImageFormat("jfif");
                            getJViewer().restart();
                        } else {
                            getImageFormatButton().setText(MPEG4);
                            getJViewer().setImageFormat("mp4");
                            getJViewer().restart();
                        }
                    }
                }.start();
            }
        });
        imageFormatButton.setFocusable(false);
        return imageFormatButton;
    }

    /**
     * The viewer is paused in the background while the finder opens for the viewer's current host.
     * The window bounds are saved when it closes and reused next time. A saved width of 0 means
     * none was saved yet, so the finder opens at full screen width and 250 pixels high, centred on
     * the frame.
     */
    private JMenuItem getIncidentFinderMenuItem() {
        JMenuItem item = SwingTools.mnemonic(new JMenuItem(Common.INCIDENT_FINDER));
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                new Worker() {
                    protected void doInBackground() throws Exception {
                        getJViewer().pause();
                    }
                }.execute();

                final IncidentFinderDialog finder = new IncidentFinderDialog(frame, getJViewer(), getJViewer().getHost().orSome((Host)null), HttpManager.getInstance());
                finder.search.setActionOnEventSelect(properties.actionOnEventSelect.get());
                finder.addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent windowEvent) {
                        Rectangle bounds = windowEvent.getWindow().getBounds();
                        properties.incidentFinderLeft.set(bounds.x);
                        properties.incidentFinderTop.set(bounds.y);
                        properties.incidentFinderWidth.set(bounds.width);
                        properties.incidentFinderHeight.set(bounds.height);
                    }
                });
                if (properties.incidentFinderWidth.get() > 0) {
                    finder.setBounds(properties.incidentFinderLeft.get(), properties.incidentFinderTop.get(), properties.incidentFinderWidth.get(), properties.incidentFinderHeight.get());
                } else { // very first time
                    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                    finder.setSize(screenSize.width, 250);
                    finder.setLocationRelativeTo(frame);
                }
                finder.setVisible(true);
            }
        });
        return item;
    }

    /**
     * Adds the listener and returns the same component with its own type, so the call can be used
     * inline in field initialisers.
     */
    private static <T extends AbstractButton> T componentWithActionListener(T component, ActionListener listener) {
        component.addActionListener(listener);
        return component;
    }

    private JMenu createFileMenu() {
        JMenu jMenu = SwingTools.mnemonic(new JMenu(MENU_FILE));
        JMenuItem loadDisplayPreset = SwingTools.mnemonic(new JMenuItem(MENU_FILE_LOAD_DISPLAY_PRESET));
        JMenuItem saveDisplayPreset = SwingTools.mnemonic(new JMenuItem(MENU_FILE_SAVE_DISPLAY_PRESET));
        JMenuItem exit = SwingTools.mnemonic(new JMenuItem(MENU_FILE_EXIT));
        openVideo.get().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // The selected files are read right after setVisible returns. A non-empty
                        // choice starts a replay server on them, remembers their folder for next
                        // time and shows Export; an empty choice does nothing.
                        OpenVideoDialog dialog = getOpenVideoDialog().get();
                        dialog.setCurrentDirectory(properties.videoDirectory.get());
                        dialog.setVisible(true);
                        File[] files = dialog.getFiles();
                        if (files != null && files.length > 0) {
                            ReplayServerParameters rsp = new ReplayServerParameters(files);
                            rsp.setPort(replayServerPort);
                            handleReplayServerConnection(rsp);
                            properties.videoDirectory.set(files[0].getParentFile());
                            export.setVisible(true);
                        }
                    }
                });
            }
        });
        loadDisplayPreset.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                JFileChooser jFileChooser = new JFileChooser();
                jFileChooser.setDialogTitle(MENU_FILE_LOAD_DISPLAY_PRESET);
                jFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                jFileChooser.setFileFilter(new DisplayPresetFileFilter());
                jFileChooser.setCurrentDirectory(properties.displayPresetDirectory.get());
                if (jFileChooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
                    final File displayPresetFile = jFileChooser.getSelectedFile();
                    // A null or non-existent choice shows an error and loads nothing. An existing
                    // file is loaded by a PresetIO thread, without waiting for it.
                    if (displayPresetFile == null || !displayPresetFile.exists()) {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                JOptionPane.showMessageDialog(null, LOAD_DISPLAY_PRESET_PROBLEM, UNABLE_TO_LOAD_DISPLAY_PRESET, JOptionPane.ERROR_MESSAGE);
                            }
                        });
                        return;
                    }

                    PresetIO presetIO = new PresetIO(frame, viewer, properties, siteTree, displayPresetFile);
                    presetIO.start();
                }
            }
        });
        saveDisplayPreset.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                JFileChooser jFileChooser = new JFileChooser();
                jFileChooser.setDialogTitle(MENU_FILE_SAVE_DISPLAY_PRESET);
                jFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                jFileChooser.setFileFilter(new DisplayPresetFileFilter());
                jFileChooser.setCurrentDirectory(properties.displayPresetDirectory.get());

                if (jFileChooser.showSaveDialog(frame) == JFileChooser.APPROVE_OPTION && jFileChooser.getSelectedFile() != null) {
                    File displayPresetFile = jFileChooser.getSelectedFile();
                    // The ".odp" suffix is added when it is missing in any case, so "lobby" is
                    // saved as "lobby.odp" while "Lobby.ODP" is kept as it is.
                    if (!displayPresetFile.getName().toLowerCase(Locale.ENGLISH).endsWith(".odp"))
                        displayPresetFile = new File(displayPresetFile.getPath() + ".odp");

                    final File finalDisplayPresetFile = displayPresetFile;
                    // The save runs in the background, and a failure is shown as a message. The
                    // folder is remembered at once, whether or not the save succeeds.
                    new Worker() {
                        public void doInBackground() {
                            try {
                                PresetIO.saveTo(getJViewer(), finalDisplayPresetFile);
                            } catch ( IOException e ) {
                                JOptionPane.showMessageDialog(frame, e.getMessage(), UNABLE_TO_LOAD_DISPLAY_PRESET, JOptionPane.ERROR_MESSAGE );
                            }
                        }
                    }.execute();
                    properties.displayPresetDirectory.set(displayPresetFile.getParentFile());
                }
            }
        });
        exit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                shutdownAndExit();
            }
        });

        export = SwingTools.mnemonic(new JMenuItem(MENU_FILE_EXPORT));
        export.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The viewer is paused in the background unless it is already paused. The dialog
                // then opens through its two-argument setVisible, with times from
                // prepareDownloadTimes.
                if (!getJViewer().getState().equals(State.PAUSED))
                    new Worker() {
                        public void doInBackground() {
                            getJViewer().pause();
                        }
                    }.execute();

                prepareDownloadTimes();
                getJDownloadDialog().setVisible(true, false);
            }
        });
        // Hidden until a video is opened or a replay connection shows it.
        export.setVisible(false);

        jMenu.add(openVideo.get());
        jMenu.add(export);
        jMenu.addSeparator();
        jMenu.add(loadDisplayPreset);
        jMenu.add(saveDisplayPreset);
        jMenu.addSeparator();
        jMenu.add(loadPresetSequence);
        jMenu.add(savePresetSequence);
        jMenu.addSeparator();
        jMenu.add(exit);
        return jMenu;
    }

    private JComboBox makeTranscodeComboBox() {
        JComboBox transcodeComboBox = new JComboBox(new TranscodeComboBoxModel(this));
        transcodeComboBox.setRenderer(new BasicComboBoxRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // list closed
                if (getJViewer().getHost().isSome() && index == -1 && value.equals(TranscodeProfiles.DEFAULTS) && !getJViewer().isConnectedToMultipleSites()) {
                    MineRioDevice device = getJSiteTree().getImageServerFromAddress(getJViewer().getHost().orSome((Host)null));
                    String profile = device == null ? null : device.getDefaultTranscodeProfile();
                    if (profile != null && profile.length() != 0) {
                        label.setText(profile + ' ' + TranscodeProfiles.DEFAULT);
                    }
                }
                return label;
            }
        });
        transcodeComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
                if (event.getStateChange() == ItemEvent.SELECTED) {
                    // The chosen key maps to a profile string: NO_TRANSCODING sends "", DEFAULTS
                    // sends null, and any other key is looked up in the transcode profiles, which
                    // gives null for a key not found there.
                    String key = (String) event.getItem();
                    String profile = null;
                    if (key.equals(TranscodeProfiles.NO_TRANSCODING)) {
                        profile = "";
                    } else if (!key.equals(TranscodeProfiles.DEFAULTS)) {
                        profile = getTranscodeProfiles().get(key);
                    }
                    getJViewer().setTranscodeProfile(profile);
                    // A restart, on a new thread, happens only in states other than IDLE, LIVE and
                    // PAUSED. In those three states the new profile is only stored on the viewer.
                    if (!getJViewer().getState().equals(State.IDLE) && !getJViewer().getState().equals(State.LIVE) && !getJViewer().getState().equals(State.PAUSED)) {
                        new Thread() {
                            public void run() {
                                getJViewer().restart();
                            }
                        }.start();
                    }
                }
            }
        });
        return transcodeComboBox;
    }

    TranscodeProfiles getTranscodeProfiles() {
        return siteTree.getTranscodeProfiles();
    }

    private void setTranscodeProfiles(TranscodeProfiles profiles) {
        siteTree.setTranscodeProfiles(profiles);
    }

    /**
     * Toggles the keyboard panel and saves its visibility. The item stays hidden until
     * setConnected shows it.
     */
    private JCheckBoxMenuItem makeViewKeyboard() {
        JCheckBoxMenuItem viewKeyboard = new JCheckBoxMenuItem(MENU_VIEW_KEYBOARD, properties.keyboardVisible.get().booleanValue());
        viewKeyboard.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                keyboard.get().panel.setVisible(!keyboard.get().panel.isVisible());
                properties.keyboardVisible.set(keyboard.get().panel.isVisible());
            }
        });
        viewKeyboard.setVisible(false);
        return viewKeyboard;
    }

    private JMenu createViewMenu() {
        JMenu jMenu = SwingTools.mnemonic(new JMenu(MENU_VIEW));
        JCheckBoxMenuItem viewImageServerTree = SwingTools.mnemonic(new JCheckBoxMenuItem(MENU_VIEW_IMAGE_SERVER_TREE, properties.siteTreeVisible.get().booleanValue()));
        JCheckBoxMenuItem viewRemoteEventList = this.viewRemoteEventList;
        JMenuItem viewActivityLog = SwingTools.mnemonic(new JMenuItem(MENU_VIEW_ACTIVITY_LOG));
        JMenuItem viewEmbeddedData = SwingTools.mnemonic(new JMenuItem(MENU_VIEW_EMBEDDED_DATA));
        viewEmbeddedData.setActionCommand("data");
        JMenuItem viewEmbeddedText = SwingTools.mnemonic(new JMenuItem(MENU_VIEW_EMBEDDED_TEXT));
        viewEmbeddedText.setActionCommand("text");
        JMenuItem viewRelays = SwingTools.mnemonic(new JMenuItem(MENU_VIEW_RELAYS));
        JMenuItem viewOpenStreetMap = SwingTools.mnemonic(new JMenuItem("OpenStreetMap"));
        viewImageServerTree.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                // The left component is either leftOfSplit or null. Toggling adds or removes
                // leftOfSplit and saves the choice, which makeHorizontalSplit reads at the next
                // start.
                if (horizontalSplit.get().getLeftComponent() == null) {
                    horizontalSplit.get().setLeftComponent(leftOfSplit);
                    properties.siteTreeVisible.set(true); //let's keep track of this
                } else {
                    horizontalSplit.get().remove(leftOfSplit);
                    properties.siteTreeVisible.set(false);
                }
            }
        });
        // Adds the remote event list panel to the site tree panel or removes it, saves the choice,
        // and recomputes whether the record button is shown.
        viewRemoteEventList.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                JCheckBoxMenuItem mi = (JCheckBoxMenuItem) ev.getSource();
                boolean state = mi.isSelected();
                if (state) {
                    getJSiteTreePanel().addPanel(edpPanel);
                } else {
                    getJSiteTreePanel().removePanel(edpPanel);
                }
                properties.remoteEventListVisible.set(state);
                videoButtons.get().setRecordButtonVisible(shouldShowRecordButton());
            }
        });
        viewActivityLog.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                activityLog.setVisible(true);
            }
        });
        // One handler serves both embedded dialogs: the action command "text" selects the text
        // dialog, and any other command selects the data dialog.
        ActionListener dataHandler = new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                MineRioDialog nvd = null;
                if (ev.getSource() instanceof JMenuItem) {
                    String action = ((AbstractButton) ev.getSource()).getActionCommand();
                    nvd = (action.equals("text")) ? getEmbeddedTextDialog() : getEmbeddedDataDialog();
                }
                if (nvd != null) {
                    nvd.setVisible(true);
                }
            }
        };
        viewEmbeddedData.addActionListener(dataHandler);
        viewEmbeddedText.addActionListener(dataHandler);
        viewOpenStreetMap.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dialog.setVisible(true);
            }
        });
        viewRelays.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                // The relays dialog is fetched, or built, on each request. If it is modal,
                // setVisible returns only after it closes, and it is cleared at once; otherwise
                // relaysHandler clears it when the window is closed.
                getRelays().setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
                getRelays().addWindowListener(relaysHandler);
                getRelays().pack();
                getRelays().setLocationRelativeTo(getJSiteTreePanel());
                getRelays().setVisible(true);
                if (getRelays().isModal()) {
                    clearRelaysDialog();
                }
            }
        });
        jMenu.add(viewImageServerTree);
        jMenu.add(viewRemoteEventList);
        jMenu.add(viewKeyboard.get());
        jMenu.addSeparator();
        jMenu.add(viewActivityLog);
        jMenu.add(viewEmbeddedData);
        jMenu.add(viewEmbeddedText);
        jMenu.add(viewRelays);
        jMenu.add(viewOpenStreetMap);
        // The map and dashboard handlers add their own items between the built-in ones.
        mapHandler.addViewMenuOption(jMenu);
        JMenuItem editInteractiveMap = new JMenuItem(Common.EDIT_INTERACTIVE_MAP);
        editInteractiveMap.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The site map editor is started with the saved server database folder.
                SiteMapEditorApp.start(properties.serverDatabaseDirectory.get());
            }
        });
        jMenu.add(editInteractiveMap);
        dashHandler.addViewMenuOption(jMenu);
        return jMenu;
    }

    /**
     * Hidden until a connection is made. It opens the connected host's address over http in the
     * system browser, and does nothing when there is no host.
     */
    private JMenuItem makeConfigureViaBrowser() {
        JMenuItem configureViaBrowser = SwingTools.mnemonic(new JMenuItem(MENU_TOOLS_CONFIGURE_VIA_BROWSER));
        configureViaBrowser.setVisible(false);
        configureViaBrowser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                String host = getJViewer().getHost().map(Hosts.toString).orSome((String) null);
                if (host != null) {
                    openNativeBrowserTo("http://" + host);
                }
            }
        });
        return configureViaBrowser;
    }

    private JMenu createToolsMenu() {
        JMenu jMenu = SwingTools.mnemonic(new JMenu(MENU_TOOLS));
        JMenuItem options = SwingTools.mnemonic(new JMenuItem(MENU_TOOLS_OPTIONS));
        options.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                // Properties are stored first, so the options dialog starts from the values
                // currently in effect, including window geometry.
                storeProperties();

                boolean isEdpLoggedIn = false;

                if (MineRioObserVer.this.getEDP() != null) {
                    isEdpLoggedIn = MineRioObserVer.this.getEDP().isLoggedIn();
                }

                OptionsDialog dialog = new OptionsDialog(frame, properties, isEdpLoggedIn, OptionsDialog.BEHAVIOUR);
                dialog.setTranscodeProfiles(getTranscodeProfiles());
                dialog.setVisible(true);
                // On OK, the transcode profiles are taken from the dialog, properties are saved,
                // and the embedded data dialog is rebuilt if its type changed. A changed EDP
                // configuration flips edpSettingsSwap, so getEdpSettings hands out the other
                // Settings object.
                if (dialog.getReturnCode() == JOptionPane.OK_OPTION) {
                    setTranscodeProfiles(dialog.getTranscodeProfiles());
                    storeProperties();
                    resetEmbeddedDataDialog();

                    if (dialog.getEdpSettingsChanged()) {
                        edpSettingsSwap = !edpSettingsSwap;
                    }

                    getJSiteTreePanel();
                    JSiteTreePanel.getJSiteTree().setUseBlankingImageOnDisconnect(properties.useBlankingImageOnDisconnect.get().booleanValue());

                } else { // User didn't press OK; remove any changes they may have made to properties
                    // Reloading from the file discards any edits the dialog made in memory. Both
                    // branches then end in applyProperties.
                    loadProperties();
                }
                applyProperties();
            }
        });

        jMenu.add(configureViaBrowser);
        jMenu.add(options);
        return jMenu;
    }

    /**
     * Static, so it relies only on the static frame and the string constants.
     */
    private static JMenu createHelpMenu() {
        JMenu jMenu = SwingTools.mnemonic(new JMenu(MENU_HELP));
        JMenuItem about = SwingTools.mnemonic(new JMenuItem(MENU_HELP_ABOUT));
        JMenuItem gotoWebsite = SwingTools.mnemonic(new JMenuItem(MENU_HELP_GO_TO_WEBSITE));
        JMenuItem gatherLogFiles = SwingTools.mnemonic(new JMenuItem(MENU_HELP_GATHER_LOG_FILES));
        JMenuItem translate = SwingTools.mnemonic(new JMenuItem(MENU_HELP_TRANSLATE));

        about.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                Dimension size = frame.getSize();
                Point location = frame.getLocation();
                AboutDialog aboutDialog = new AboutDialog(frame);
                Dimension dialogSize = aboutDialog.getSize();
                // Centres the dialog on the frame: a 1000 by 800 frame at (100, 50) and a 400 by
                // 300 dialog give (300 + 100, 250 + 50) = (400, 300).
                aboutDialog.setLocation((size.width - dialogSize.width) / 2 + location.x, (size.height - dialogSize.height) / 2 + location.y);
                aboutDialog.setVisible(true);
            }
        });
        gotoWebsite.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                openNativeBrowserTo(MineRioBrandingHelper.getWebsiteAddress());
            }
        });
        gatherLogFiles.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                JFileChooser chooser = new JFileChooser();
                chooser.setFileFilter(new FileNameExtensionFilter(ZIP_FILES, "zip"));
                if (chooser.showSaveDialog(frame) != JFileChooser.APPROVE_OPTION) return;
                File raw = chooser.getSelectedFile();
                // ".zip" is appended unless the name already ends with it in any case, so "logs"
                // becomes "logs.zip".
                final File selected = raw.getName().toLowerCase(Locale.ENGLISH).endsWith(".zip") ? raw : new File(raw.getAbsolutePath() + ".zip");
                new Worker() {
                    public void doInBackground() throws IOException {
                        ZipOutputStream zip = null;
                        try {
                            zip = new ZipOutputStream(new FileOutputStream(selected));
                            // Only log files that exist are added, so the archive can be empty.
                            if (stdErrLocation().exists()) writeZip(zip, "stdErr.log", stdErrLocation());
                            if (stdOutLocation().exists()) writeZip(zip, "stdOut.log", stdOutLocation());
                        } catch (FileNotFoundException e1) {
                            // When the file cannot be created, the message is shown and the same
                            // action runs again on the event thread, which reopens the chooser.
                            JOptionPane.showMessageDialog(frame, String.format(CANNOT_CREATE_THE_SELECTED_FILE_XX, e1.getMessage()));
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    actionPerformed(e);
                                }
                            });
                        } finally {
                            // The stream is closed even after the catch above has run.
                            if (zip != null) zip.close();
                        }
                    }
                }.execute();
            }
        });
        translate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Gathers the classes that have property files in the listed packages and gives
                // them to the Swing18n translation window.
                List<Class<?>> classes = Swing18n.classesWithPropertyFiles("uk.org.minerio");
                classes.addAll(Swing18n.classesWithPropertyFiles("swing18n"));
                classes.addAll(Swing18n.classesWithPropertyFiles("com.selsara.com"));
                classes.addAll(Swing18n.classesWithPropertyFiles("com.selsara.utils.sitemap"));
                Swing18n i18n = new Swing18n(APPLICATION_TITLE, Locale.getDefault(), "support@example.com", classes.toArray(new Class[classes.size()]));
                i18n.frame.setVisible(true);
            }
        });

        jMenu.add(gotoWebsite);
        jMenu.addSeparator();
        jMenu.add(gatherLogFiles);
        jMenu.add(about);
        // Offered only when the default locale is not equal to Locale.ENGLISH. That locale has no
        // country, so a default of en_GB still shows the item.
        if (!Locale.getDefault().equals(Locale.ENGLISH)) {
            jMenu.add(translate);
        }
        return jMenu;
    }

    /**
     * Copies the file into a new entry in chunks of 4096 bytes. The entry is left open here, and
     * the next putNextEntry or the stream's close ends it. The input is closed in finally, and a
     * failure to close is only printed.
     */
    private static void writeZip(ZipOutputStream zip, String name, File file) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        zip.putNextEntry(entry);

        FileInputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) > 0) zip.write(buffer, 0, length);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Menus are added in the order File, View, Tools, Help.
     */
    private void createMenu() {
        JMenuBar jMenuBar = new JMenuBar();
        jMenuBar.add(createFileMenu());
        jMenuBar.add(createViewMenu());
        jMenuBar.add(createToolsMenu());
        jMenuBar.add(createHelpMenu());
        frame.setJMenuBar(jMenuBar);
    }

    /**
     * Built once on first use and then reused for every Open video request.
     */
    private EDT<OpenVideoDialog> getOpenVideoDialog() {
        if (openVideoDialog == null) {
            openVideoDialog = EDT.create(new OpenVideoDialog(frame, true));
        }
        return openVideoDialog;
    }

    /**
     * The sequence progress bar sits at the east end of a floatable toolbar inside this panel,
     * which addToolbar puts at the north of mainPanel during a sequence.
     */
    private JPanel getToolBarPanel() {
        if (_jtbp == null) {
            _jtbp = new JPanel(new BorderLayout());
            _jtbp.add(getSeqToolBar(), BorderLayout.EAST);
        }
        return _jtbp;
    }

    private JToolBar getSeqToolBar() {
        if (toolbar == null) {
            toolbar = new JToolBar();
            toolbar.setOrientation(JToolBar.HORIZONTAL);
            toolbar.setFloatable(true);
            toolbar.setLayout(new BorderLayout());
            toolbar.setOpaque(true);
            toolbar.add(getSequenceProgressBar(), BorderLayout.EAST);
        }
        return toolbar;
    }

    private void createFrameContents() {
        frame.getContentPane().setLayout(new BorderLayout());
        // Ctrl+6 down to Ctrl+1 map to live, fast forward, play, rewind, pause and record on the
        // video buttons.
        bindKey(KeyEvent.VK_6, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                videoButtons.get().live();
            }
        });
        bindKey(KeyEvent.VK_5, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                videoButtons.get().fastForwardOrFrameAdvance();
            }
        });
        bindKey(KeyEvent.VK_4, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                videoButtons.get().play();
            }
        });
        bindKey(KeyEvent.VK_3, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                videoButtons.get().rewindOrFrameRewind();
            }
        });
        bindKey(KeyEvent.VK_2, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                videoButtons.get().pause();
            }
        });
        bindKey(KeyEvent.VK_1, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                videoButtons.get().record();
            }
        });
        mainPanel.add(horizontalSplit.get(), BorderLayout.CENTER);
        frame.getContentPane().add(JStatusBar.getMainSystemStatusBar(), BorderLayout.SOUTH);
        frame.getContentPane().add(toolBarMainPanel, BorderLayout.CENTER);
        JStatusBar.getMainSystemStatusBar().setParentWindow(frame);
        JStatusBar.getMainSystemStatusBar().setMainMessageAndClear(APPLICATION_TITLE + "  V" + VERSION, 1000);
        frame.setIconImage(branding.getCorporateIconImage());
        frame.setTitle(APPLICATION_TITLE);
        frame.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent ev) {
                // The size is saved only in the normal state, so maximising does not overwrite the
                // restored size.
                if (frame.getExtendedState() == JFrame.NORMAL) {
                    Dimension size = frame.getSize();
                    properties.width.set(size.width);
                    properties.height.set(size.height);
                }
            }

            public void componentMoved(ComponentEvent ev) {
                // The position saved so far is kept in previousLocation before the new position
                // replaces it.
                setPreviousLocation(new Point(properties.left.get().intValue(), properties.top.get().intValue()));
                Point location = frame.getLocation();
                properties.top.set(location.y);
                properties.left.set(location.x);
            }
        });
        frame.addWindowStateListener(new WindowAdapter() {
            public void windowStateChanged(WindowEvent ev) {
                // When the frame becomes maximised, the position saved before its last move is put
                // back from previousLocation, so left and top keep the normal window's place
                // rather than the maximised one. previousLocation is then cleared. Any other state
                // records maximized as false.
                if (frame.getExtendedState() == JFrame.MAXIMIZED_BOTH) {
                    if (getPreviousLocation() != null) {
                        properties.left.set(getPreviousLocation().x);
                        properties.top.set(getPreviousLocation().y);
                        setPreviousLocation(null);
                    }
                    properties.maximized.set(true);
                } else {
                    properties.maximized.set(false);
                }
            }
        });
    }

    /**
     * Binds Ctrl plus the key on the frame's root pane while the window has focus. A fresh Object
     * serves as the action map key, so each binding has its own key.
     */
    private static void bindKey(int keyCode, Action action) {
        Object o = new Object();
        frame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(keyCode, InputEvent.CTRL_DOWN_MASK), o);
        frame.getRootPane().getActionMap().put(o, action);
    }

    private JLabel makeLogo() {
        JLabel corporateLogo = new JLabel(branding.getCorporateLogoIcon());
        corporateLogo.setHorizontalAlignment(SwingConstants.LEFT);
        return corporateLogo;
    }

    /**
     * Built on first use as a read-only, line-wrapped area in black on white.
     */
    private JTextArea getSiteInfo() {
        if (siteInfo == null) {
            siteInfo = new JTextArea();
            siteInfo.setEditable(false);
            siteInfo.setLineWrap(true);
            siteInfo.setBackground(Color.white);
            siteInfo.setForeground(Color.black);
        }
        return siteInfo;
    }

    /**
     * Built on first call, so it is never null afterwards; the same holds for getSitePlanTab. The
     * null checks in setConnected therefore always pass, and they build the panels if needed.
     */
    JObserverSiteInfoPanel getSiteInfoTab() {
        if (siteInfoTab == null) {
            siteInfoTab = new JObserverSiteInfoPanel();
        }
        return siteInfoTab;
    }

    JObserverSitePlanPanel getSitePlanTab() {
        if (sitePlanTab == null) {
            sitePlanTab = new JObserverSitePlanPanel();
        }
        return sitePlanTab;
    }

    /**
     * The viewer is tab 0, titled LIVE. setConnected and the event table's double-click both rely
     * on index 0 being the viewer.
     */
    private JTabbedPane makeJTabbedPane() {
        JTabbedPane jTabbedPane = new JTabbedPane();
        jTabbedPane.setTabPlacement(JTabbedPane.BOTTOM);
        JPanel viewerPanel = new JPanel(new BorderLayout());
        viewerPanel.add(viewer, BorderLayout.CENTER);
        jTabbedPane.add(LIVE, viewerPanel);
        jTabbedPane.setSelectedIndex(0);
        jTabbedPane.addChangeListener(new JTabbedPaneChangeHandler(this));
        return jTabbedPane;
    }

    /**
     * Static so it can run in a field initialiser. It starts disabled, with separate icons for the
     * enabled and disabled states, and gets its action listener in getJEventDBPanel.
     */
    private static JButton makeGoToNextEventButton() {
        JButton gotoNextEventButton = new JButton();
        gotoNextEventButton.setIcon(new NextEventIcon(true));
        gotoNextEventButton.setDisabledIcon(new NextEventIcon(false));
        gotoNextEventButton.setToolTipText(GO_TO_NEXT_EVENT_TOOLTIP);
        gotoNextEventButton.setEnabled(false);
        gotoNextEventButton.setFocusable(false);
        return gotoNextEventButton;
    }

    private static JButton makeGoToPreviousEventButton() {
        JButton gotoPreviousEventButton = new JButton();
        gotoPreviousEventButton.setIcon(new PreviousEventIcon(true));
        gotoPreviousEventButton.setDisabledIcon(new PreviousEventIcon(false));
        gotoPreviousEventButton.setToolTipText(GO_TO_PREVIOUS_EVENT_TOOLTIP);
        gotoPreviousEventButton.setEnabled(false);
        gotoPreviousEventButton.setFocusable(false);
        return gotoPreviousEventButton;
    }

    private Keyboard createKeyboard() {
        // Builds the keyboard kind held in _keyboardSetting. Only the full keyboard reads the
        // liveKeysVisible setting.
        switch (_keyboardSetting) {
            case FULL_KEYBOARD:
                return createFullKeyboard(properties.liveKeysVisible.get());
            case VIDEO_LOG_KEYBOARD:
                return createVideoLogKeyboard();
            case LOCAL_REPLAY_KEYBOARD:
                return createLocalReplayKeyboard();
            default:
                throw new IllegalStateException("Unknown keyboard type: " + _keyboardSetting);
        }
    }

    /**
     * Record is shown unless video downloads are disabled or the local replay server is in use.
     */
    private boolean shouldShowRecordButton() {
        return !properties.disableVideoDownloads.get() && !isInReplayServer;
    }

    /**
     * Builds the two-column keyboard used for live sites. It has no time slider, and it starts
     * hidden.
     */
    private Keyboard createFullKeyboard(boolean liveKeysVisible) {
        JPanel jPanel = new JPanel(new GridLayout(1, 2, 20, 0));
        JPanel column1 = new JPanel(new GridBagLayout());
        JPanel column2 = new JPanel(new GridLayout(1, 3, 5, 0));
        JPanel audio = new JPanel(new GridBagLayout());
        JPanel time = new JPanel(new GridBagLayout());
        JPanel events = new JPanel(new GridLayout(1, 4));

        videoButtons.get().setShowLiveButton(true);
        videoButtons.get().setRecordButtonVisible(shouldShowRecordButton());
        videoButtons.get().validate();
        // Without live keys only the live button stays, and the time picker and event buttons are
        // left out below.
        if (!liveKeysVisible) videoButtons.get().onlyShowLiveButton();
        // In column 1, the video buttons span row 0; row 1 has the layout combo and then the audio
        // panel; the transcode panel spans rows 2 and 3 in column 0; the time picker is at (1, 2)
        // and the event buttons at (1, 3) when live keys are shown.
        column1.add(videoButtons.get(), new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
        column1.add(layoutComboBox, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
        column1.add(transcodePanel, new GridBagConstraints(0, 2, 1, 2, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        audio.add(audioSelector, new GridBagConstraints(0, 0, 2, 1, 2.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        audio.add(audioTransmitButton, new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        column1.add(audio, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        if (liveKeysVisible) {
            time.add(dateChooserDropDown.component, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            column1.add(time, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            events.add(gotoNextEventButton);
            events.add(gotoPreviousEventButton);
            events.add(showHideEventsButton);
            events.add(downloadDialogButton);
            column1.add(events, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        }
        jPanel.add(column1);
        // Column 2 gives pan and tilt, aux telemetry and presets equal thirds with 5-pixel gaps.
        column2.add(panAndTiltButtons);
        column2.add(auxTelemetryButtons);
        column2.add(telemetryPresetButtonGrid);
        jPanel.add(column2);
        jPanel.setPreferredSize(new Dimension(0, 100));
        // It starts hidden; setConnected or the View menu item shows it.
        jPanel.setVisible(false);
        return new Keyboard(jPanel, Option.<JTimeSlider>none());
    }


    /**
     * Card panel whose live card holds the resolution toggle and image format button, and whose
     * replay card holds the transcode combo above a filler panel.
     */
    private JPanel makeTranscodePanel() {
        final JPanel transcodePanel = new JPanel();
        final CardLayout cards = new CardLayout();
        JPanel live = new JPanel(new GridBagLayout());
        JPanel replay = new JPanel(new GridBagLayout());
        live.add(resolutionToggle, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
        live.add(imageFormatButton, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
        replay.add(transcodeComboBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
        replay.add(new JPanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        transcodePanel.setLayout(cards);
        transcodePanel.add(live, LIVE);
        transcodePanel.add(replay, REPLAY);

        controlSet.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                // Shows the LIVE card when the viewer state becomes LIVE and the REPLAY card when
                // it leaves LIVE. A change between two other states leaves the card as it is.
                if (ViewerProperties.state.matches(event)) {
                    if (ViewerProperties.state.newValue(event).some().equals(State.LIVE)) {
                        cards.show(transcodePanel, MineRioObserVer.LIVE);
                    } else if (ViewerProperties.state.oldValue(event).some().equals(State.LIVE)) {
                        cards.show(transcodePanel, MineRioObserVer.REPLAY);
                    }
                }
            }
        });
        return transcodePanel;
    }

    /**
     * The time slider fills the panel with the video buttons on its left; the live and record
     * buttons are hidden.
     */
    private Keyboard createVideoLogKeyboard() {
        final JPanel jPanel = new JPanel(new BorderLayout());
        videoButtons.get().setShowLiveButton(false);
        videoButtons.get().setRecordButtonVisible(false);
        videoButtons.get().validate();
        // The previous slider is detached from the control set before it is replaced, so only the
        // new slider stays attached.
        if (timeSlider != null) {
            timeSlider.get().setControlSet(null);
        }
        timeSlider = EDT.create(makeTimeSlider());
        jPanel.add(timeSlider.get(), BorderLayout.CENTER);
        jPanel.add(videoButtons.get(), BorderLayout.WEST);
        return new Keyboard(jPanel, Option.some(timeSlider.get()));
    }

    /**
     * Row 0 holds the video buttons, event buttons, audio selector and layout combo. Row 1 holds
     * the slider across three columns and the date picker in the fourth.
     */
    private Keyboard createLocalReplayKeyboard() {
        final JPanel retJPanel = new JPanel(new GridBagLayout());
        final JPanel events = new JPanel(new GridLayout(1, 4));
        events.add(gotoNextEventButton);
        events.add(gotoPreviousEventButton);
        events.add(showHideEventsButton);
        events.add(downloadDialogButton);
        videoButtons.get().setRecordButtonVisible(false);
        videoButtons.get().setShowLiveButton(false);
        retJPanel.add(videoButtons.get(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));
        retJPanel.add(events, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 4, 4), 0, 0));
        retJPanel.add(audioSelector, new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 4, 4), 0, 0));
        retJPanel.add(layoutComboBox, new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 4, 4), 0, 0));
        if (timeSlider != null) {
            timeSlider.get().setControlSet(null);
        }
        timeSlider = EDT.create(makeTimeSlider());
        retJPanel.add(timeSlider.get(), new GridBagConstraints(0, 1, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 4, 4, 4), 0, 0));
        retJPanel.add(dateChooserDropDown.component, new GridBagConstraints(3, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 4, 4), 0, 0));
        return new Keyboard(retJPanel, Option.some(timeSlider.get()));
    }


    /**
     * Built on first call with dragging on and disconnected cameras hidden. Because it is always
     * built here, the null check in disconnectFromReplayServer always passes.
     */
    private JCameraList getJCameraList() {
        if (cameraList == null) {
            cameraList = EDT.create(new JCameraList());
            cameraList.get().setDragEnabled(true);
            cameraList.get().setShowDisconnectedCameras(false);
        }
        return cameraList.get();
    }

    /**
     * The camera list is placed above a Close video button, which stops the replay and hides
     * Export.
     */
    private JPanel getReplayPanel() {
        if (replayPanel == null) {
            replayPanel = new JPanel(new BorderLayout());
            replayPanel.add(getJCameraList(), BorderLayout.CENTER);
            JButton endReplaySession = new JButton(CLOSE_VIDEO);
            endReplaySession.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    disconnectFromReplayServer();
                    export.setVisible(false);
                }
            });
            replayPanel.add(endReplaySession, BorderLayout.SOUTH);
        }
        return replayPanel;
    }

    /**
     * Returns the class logger. Unless --stdRedirectOff was given, it also routes System.err and
     * System.out through the "stdErr" and "stdOut" log4j loggers into rolling files in the user
     * application data folder, each up to 2048 KB with three backups. Additivity is turned off, so
     * these lines are not also sent to the root logger's appenders. If either appender cannot be
     * created, the trace is printed and that stream is left as it was.
     */
    private Logger makeLog() {
        Logger log = Logger.getLogger(MineRioObserVer.class);

        if (stdRedirect) {
            try {
                Logger stdErr = Logger.getLogger("stdErr");
                PatternLayout plErr = new PatternLayout("%d{DATE} %p [%t] - %m%n");
                RollingFileAppender rfaErr = new RollingFileAppender(plErr, stdErrLocation().getAbsolutePath(), true);
                rfaErr.setMaxBackupIndex(3);
                rfaErr.setMaxFileSize("2048KB");
                stdErr.setAdditivity(false);
                stdErr.addAppender(rfaErr);
                System.setErr(new PrintStream(new LoggingOutputStream(stdErr, Level.ERROR), true));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                Logger stdOut = Logger.getLogger("stdOut");
                PatternLayout plOut = new PatternLayout("%d{DATE} %p [%t] - %m%n");
                RollingFileAppender rfaOut = new RollingFileAppender(plOut, stdOutLocation().getAbsolutePath(), true);
                rfaOut.setMaxBackupIndex(3);
                rfaOut.setMaxFileSize("2048KB");
                stdOut.setAdditivity(false);
                stdOut.addAppender(rfaOut);
                System.setOut(new PrintStream(new LoggingOutputStream(stdOut, Level.INFO), true));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // log4j's own diagnostic messages are silenced; the two notices after this go through
            // the redirected streams.
            LogLog.setQuietMode(true);
            System.err.println("[stdErr]  Logging being redirected to log4j.");
            System.out.println("[stdOut]  Logging being redirected to log4j.");
        } else {
            System.err.println("[stdErr] Logging from stdOut and stdErr has been disabled by command line switch " + ARG_DEBUG_STD_OUT_ERR_OFF);
        }
        return log;
    }

    /**
     * Uses the same folder as moveSettingsToSystemSettingsLocation. The Help menu's gather action
     * zips these two files.
     */
    private static File stdErrLocation() {
        return new File(PlatformUtilities.getUserApplicationDataFolder("ObserVer"), "stdErr.log");
    }

    private static File stdOutLocation() {
        return new File(PlatformUtilities.getUserApplicationDataFolder("ObserVer"), "stdOut.log");
    }

    /**
     * The map handler follows site tree selections and adds its own content to the tabbed pane.
     */
    private DMMapHandler makeMapHandler() {
        DMMapHandler mapHandler = new DMMapHandler(frame);
        mapHandler.setControlSet(controlSet);
        mapHandler.setJTabbedPane(tabbedPane.get());
        JSiteTreePanel panel = siteTreePanel.get();
        JSiteTreePanel.getJSiteTree().addTreeSelectionListener(mapHandler);

        return mapHandler;
    }

    private JDashboardHandler makeDashboardHandler() {
        JDashboardHandler dashHandler = new JDashboardHandler(controlSet, frame);
        dashHandler.setControlSet(controlSet);
        return dashHandler;
    }

    private void connectToReplayServer(final int keyboard) {
        Host replayServerAddress;
        try {
            replayServerAddress = Hosts.fromString(InetAddress.getLocalHost().getHostAddress() + ':' + replayServerPort);
        } catch (UnknownHostException e1) {
            log.error("Unable to get localhost address", e1);
            replayServerAddress = Hosts.fromString("127.0.0.1:" + replayServerPort);
        }

        ReplayServerThread cached = replayServerThread;
        if (cached == null || !cached.isAlive()) {
            return;
        }

        setKeyboard(keyboard);
        final Host finalReplayServerAddress = replayServerAddress;
        getJSiteTreePanel();
        JSiteTreePanel.getJSiteTree().clearSelection();
        getJCameraList().setControlSet(controlSet);
        leftOfSplit.remove(getJSiteTreePanel());
        leftOfSplit.add(getReplayPanel(), BorderLayout.CENTER);
        leftOfSplit.repaint();

        HostData.deleteHostData(finalReplayServerAddress);

        new Worker() {
            public void doInBackground() throws UnknownHostException {
                // In the background the viewer drops any direct connection, is marked as replaying
                // and is pointed at the replay server. Then, on the event thread, it plays the
                // first listed camera's channel, or channel 1 if the list is empty, from Julian
                // time 1.
                getJViewer().disconnect(); // We are connecting to the replay server therefore disconnect from any direct connection
                isInReplayServer = true;
                getJViewer().setHost(Option.some(finalReplayServerAddress));

                // On connecting to the replay server we wish to connect to the first device that it presents
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (getJCameraList().getModel().getSize() > 0) {
                            final Camera camera = (Camera) getJCameraList().getModel().getElementAt(0);
                            new Worker() {
                                public void doInBackground() {
                                    getJViewer().setCamera(camera.getChannel());
                                    getJViewer().setJulianTime(1);
                                    getJViewer().play();
                                }
                            }.execute();

                        } else {
                            new Worker() {
                                public void doInBackground() {
                                    getJViewer().setCamera(1);
                                    getJViewer().setJulianTime(1);
                                    getJViewer().play();
                                }
                            }.execute();
                        }
                    }
                });
            }
        }.execute();
        // For local replay, Export is shown unless downloads are disabled; the video log keyboard
        // leaves Export as it was.
        if (keyboard != VIDEO_LOG_KEYBOARD) {
            export.setVisible(!properties.disableVideoDownloads.get());
        }
    }

    /**
     * Any previous thread is stopped after the viewer is disconnected from it. A null argument
     * only clears the field; otherwise a new thread is created and replayServerPort takes its
     * port.
     */
    private void setReplayServerThread(ReplayServerParameters rsp) {
        ReplayServerThread cached = replayServerThread;
        if (cached != null) {
            viewer.disconnect();
            cached.stopServer();
        }
        replayServerThread = rsp == null ? null : new ReplayServerThread(rsp);
        if ( rsp != null )
            replayServerPort = rsp.getPort();
    }

    /**
     * First tears down any existing replay, whose stop runs in its own worker, then creates the
     * new server thread in the background. When that is done, a launching dialog is shown and the
     * keyboard is chosen: a video log file gets the video log keyboard and no spot mode on
     * double-click, and anything else gets the local replay keyboard. The slider is then started
     * with the index's first and last data times and first UTC offset. If the keyboard kind did
     * not change, setKeyboard does nothing and the existing slider is restarted.
     */
    void handleReplayServerConnection(final ReplayServerParameters rsp) {
        disconnectFromReplayServer();
        new Worker() {
            public void doInBackground() {
                setReplayServerThread(rsp);
            }

            public void afterDone() {
                ReplayServerThread localReplayServerThread = replayServerThread;
                if (localReplayServerThread == null) return;

                new LaunchingReplayServerDialog(frame, localReplayServerThread).setVisible(true);
                int keyboard = LOCAL_REPLAY_KEYBOARD;
                if (localReplayServerThread.isVideoLogFile()) {
                    keyboard = VIDEO_LOG_KEYBOARD;
                }
                long start = localReplayServerThread.getIndex().getFirstDataTime();
                long end = localReplayServerThread.getIndex().getLastDataTime();
                int offset = localReplayServerThread.getIndex().getFirstUTCOffset();
                viewer.setSpotModeOnDoubleClick(!localReplayServerThread.isVideoLogFile());
                connectToReplayServer(keyboard);
                if (timeSlider != null) {
                    timeSlider.get().start(start, end, offset, localReplayServerThread.isVideoLogFile());
                }
            }
        }.execute();
    }

    /**
     * Stops the server in the background and restores spot mode and the replay flag. The panel and
     * keyboard are swapped back only while the camera list is still bound to this control set,
     * which connectToReplayServer arranges, so calling this when no replay is running leaves the
     * layout alone. Export is hidden in every case.
     */
    private void disconnectFromReplayServer() {
        new Worker() {
            @Override
            public void doInBackground() {
                stopReplayServer();
            }
        }.execute();

        viewer.setSpotModeOnDoubleClick(true);
        isInReplayServer = false;
        if (getJCameraList() != null && getJCameraList().getControlSet() == controlSet) {
            getJCameraList().setControlSet(null);
            leftOfSplit.remove(getReplayPanel());
            leftOfSplit.add(getJSiteTreePanel(), BorderLayout.CENTER);
            leftOfSplit.repaint();
            setKeyboard(FULL_KEYBOARD);
        }
        export.setVisible(false);
    }

    public void stopReplayServer() {
        // Only a running thread is stopped, through setReplayServerThread(null), which also
        // disconnects the viewer.
        if (replayServerThread != null && replayServerThread.isAlive()) {
            setReplayServerThread(null);
        }
    }

    void setTelemetryAutoHide(boolean autoHide) {
        // The same auto-hide policy goes to all three telemetry controls.
        final int autoHidePolicy = autoHide ? 3 : 2;
        panAndTiltButtons.setAutoHidePolicy(autoHidePolicy);
        telemetryPresetButtonGrid.setAutoHidePolicy(autoHidePolicy);
        auxTelemetryButtons.setAutoHidePolicy(autoHidePolicy);
    }

    /**
     * On disconnect the idle image comes back, site info is cleared, the first tab is retitled and
     * selected, extra tabs are removed, the events toggle is cleared and transcoding is reset to
     * defaults. On connect the idle image is removed. In both cases the keyboard, the
     * configure-via-browser item, the titles and active-position selection follow the connection
     * state.
     */
    void setConnected(boolean connected) {
        if (connected) {
            viewer.setIdleImage((Image) null);
        } else {
            viewer.setIdleImage(branding.getIdleImageUrl());
            getSiteInfo().setText("");
            tabbedPane.get().setTitleAt(0, LIVE);
            tabbedPane.get().setSelectedIndex(0);
            if (getSiteInfoTab() != null) {
                // Removing a tab that is not in the pane leaves the pane unchanged.
                tabbedPane.get().remove(getSiteInfoTab());
            }
            if (getSitePlanTab() != null) {
                tabbedPane.get().remove(getSitePlanTab());
            }
            // The event panel is removed only if it was ever built, so a disconnect does not
            // create it.
            if (eventDBPanel != null) {
                tabbedPane.get().remove(getJEventDBPanel());
            }
            showHideEventsButton.setSelected(false);
            transcodeComboBox.setSelectedItem(TranscodeProfiles.DEFAULTS);
        }
        viewKeyboard.get().setVisible(connected);
        // The keyboard is shown only when connected and when the View menu item is checked.
        keyboard.get().panel.setVisible(connected && viewKeyboard.get().isSelected());
        configureViaBrowser.setVisible(connected);
        viewer.getTitleSettings().setTitlesAreVisible(connected);
        viewer.setSelectActivePosition(connected);
    }

    /**
     * Rebuilds the embedded data dialog when the stats option no longer matches its class, for
     * example when stats are enabled while a plain EmbeddedDataDialog exists. A visible dialog is
     * disposed, and its replacement is shown and registered as a comment listener; a hidden one is
     * dropped and replaced. Nothing happens if the dialog was never created.
     */
    private void resetEmbeddedDataDialog() {
        if (embeddedData != null) {
            boolean statsEnabled = properties.enableEmbeddedDataWithStats.get();
            boolean statsInstantiated = getEmbeddedDataDialog() instanceof EmbeddedDataDialogWithStats;
            if ((!statsEnabled && statsInstantiated) || (statsEnabled && !statsInstantiated)) {
                boolean isVisible = getEmbeddedDataDialog().isVisible();
                viewer.removeCommentListener(getEmbeddedDataCommentListener());
                if (isVisible) {
                    getEmbeddedDataDialog().setVisible(false);
                    getEmbeddedDataDialog().dispose();
                }

                embeddedData = null;
                getEmbeddedDataDialog();
                if (isVisible) {
                    viewer.addCommentListener(getEmbeddedDataCommentListener());
                    getEmbeddedDataDialog().setVisible(true);
                }
            }
        }
    }

    /**
     * Picks the stats or plain dialog from the current property, each with its own saved bounds
     * and always-on-top setting. The casts rely on both classes being MineRioControl, and
     * getEmbeddedDataCommentListener relies on them being CommentListener.
     */
    private MineRioDialog getEmbeddedDataDialog() {
        if (embeddedData == null) {
            if (properties.enableEmbeddedDataWithStats.get()) {
                embeddedData = new EmbeddedDataDialogWithStats(frame, properties.embeddedDataStatsLeft.get(), properties.embeddedDataStatsTop.get(), properties.embeddedDataStatsWidth.get(), properties.embeddedDataStatsHeight.get(), controlSet);
                ((EmbeddedDataDialogWithStats) embeddedData).setBottomSplitLocation(properties.embeddedDataStatsBottomSplit.get());
                ((EmbeddedDataDialogWithStats) embeddedData).setTopSplitLocation(properties.embeddedDataStatsTopSplit.get());
                embeddedData.setAlwaysOnTop(properties.embeddedDataStatsAlwaysOnTop.get());
                ((MineRioControl) embeddedData).setControlSet(controlSet);
            } else {
                embeddedData = new EmbeddedDataDialog(frame, properties.embeddedDataLeft.get(), properties.embeddedDataTop.get(), properties.embeddedDataWidth.get(), properties.embeddedDataHeight.get());
                embeddedData.setAlwaysOnTop(properties.embeddedDataAlwaysOnTop.get());
                ((EmbeddedDataDialog) embeddedData).setTextInImage(false);
                ((MineRioControl) embeddedData).setControlSet(controlSet);
            }
        }
        return embeddedData;
    }

    /**
     * The text dialog is always the plain class with text-in-image on, and its bounds are saved
     * separately from the data dialog's.
     */
    private MineRioDialog getEmbeddedTextDialog() {
        if (embeddedText == null) {
            embeddedText = new EmbeddedDataDialog(frame, properties.embeddedTextLeft.get(), properties.embeddedTextTop.get(), properties.embeddedTextWidth.get(), properties.embeddedTextHeight.get());
            embeddedText.setAlwaysOnTop(properties.embeddedTextAlwaysOnTop.get());
            ((EmbeddedDataDialog) embeddedText).setTextInImage(true);
            ((MineRioControl) embeddedText).setControlSet(controlSet);
        }
        return embeddedText;
    }

    private CommentListener getEmbeddedDataCommentListener() {
        if (embeddedData == null) {
            getEmbeddedDataDialog();
        }
        return (CommentListener) embeddedData;
    }

    /**
     * Null when the file does not exist, in which case loadProperties keeps the defaults held by
     * ObserverProperties.
     */
    @Nullable private File getPropertiesFileLocation() {
        if (observerProperties.exists()) {
            return observerProperties;
        }
        return null;
    }

    /**
     * Reads observer.properties into the existing properties object and closes the stream in
     * finally. Errors are printed and logged, not thrown.
     */
    private void loadProperties() {
        try {
            File file = getPropertiesFileLocation();
            if (file != null) {
                log.info("Using properties file at location: " + file.getAbsolutePath());
                FileInputStream f = new FileInputStream(file);
                try {
                    properties.load(f);
                } finally {
                    f.close();
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            MineRioLog.logError(MineRioObserVer.class, "Unable to load properties file", ex);
        }
    }

    /**
     * Copies the device defaults and the geometry of open dialogs into the properties, then writes
     * observer.properties and profiles.xml into the settings folder, creating it if needed.
     * Dialogs that were never built are skipped, apart from the sequence dialog, which
     * getSeqDialog creates when it is missing. I/O errors are logged, not thrown.
     */
    private void storeProperties() {
        MineRioDeviceDefaults mineRioDeviceDefaults = MineRioDeviceDefaults.getImageServerDefaults();
        properties.defaultBandwidth.set(mineRioDeviceDefaults.getBandwidth());
        properties.defaultImageFormat.set(mineRioDeviceDefaults.getImageFormat());
        properties.defaultLiveResolution.set(mineRioDeviceDefaults.getLiveResolution());
        properties.defaultQuadResolution.set(mineRioDeviceDefaults.getQuadResolution());
        properties.defaultNwayResolution.set(mineRioDeviceDefaults.getNWayResolution());
        properties.defaultReplayResolution.set(mineRioDeviceDefaults.getReplayResolution());
        properties.defaultMultiMode.set(mineRioDeviceDefaults.getMultiMode());
        properties.defaultShowDisconnectedCameras.set(mineRioDeviceDefaults.getShowDisconnectedCameras());
        properties.defaultAlwaysShowTelemetryControls.set(mineRioDeviceDefaults.getAlwaysShowTelemetryControls());
        properties.defaultStartCamera.set(mineRioDeviceDefaults.getStartCam());
        properties.defaultWanMode.set(mineRioDeviceDefaults.getWanMode());
        properties.remoteEventListVisible.set(viewRemoteEventList.isSelected());

        if (eventDBPanel != null) {
            properties.selectedEventsView.set(getJEventDBPanel().getCurrentViewName());
        }
        if (activityLog != null) {
            properties.activityLogAlwaysOnTop.set(activityLog.isAlwaysOnTop());
        }
        if (embeddedData != null) {
            Rectangle rD = getEmbeddedDataDialog().getBounds();
            if (embeddedData instanceof EmbeddedDataDialog) {
                properties.embeddedDataAlwaysOnTop.set(embeddedData.isAlwaysOnTop());
                properties.embeddedDataWidth.set(rD.width);
                properties.embeddedDataHeight.set(rD.height);
                properties.embeddedDataTop.set(rD.y);
                properties.embeddedDataLeft.set(rD.x);
            } else {
                properties.embeddedDataStatsAlwaysOnTop.set(embeddedData.isAlwaysOnTop());
                properties.embeddedDataStatsWidth.set(rD.width);
                properties.embeddedDataStatsHeight.set(rD.height);
                properties.embeddedDataStatsTop.set(rD.y);
                properties.embeddedDataStatsLeft.set(rD.x);
                properties.embeddedDataStatsTopSplit.set(((EmbeddedDataDialogWithStats) getEmbeddedDataDialog()).getTopSplitLocation());
                properties.embeddedDataStatsBottomSplit.set(((EmbeddedDataDialogWithStats) getEmbeddedDataDialog()).getBottomSplitLocation());
            }
        }
        if (embeddedText != null) {
            Rectangle rT = getEmbeddedTextDialog().getBounds();
            properties.embeddedTextAlwaysOnTop.set(embeddedText.isAlwaysOnTop());
            properties.embeddedTextWidth.set(rT.width);
            properties.embeddedTextHeight.set(rT.height);
            properties.embeddedTextTop.set(rT.y);
            properties.embeddedTextLeft.set(rT.x);
        }
        if (activityLog != null) {
            Rectangle al = activityLog.getBounds();
            properties.activityLogAlwaysOnTop.set(activityLog.isAlwaysOnTop());
            properties.activityLogWidth.set(al.width);
            properties.activityLogHeight.set(al.height);
            properties.activityLogTop.set(al.y);
            properties.activityLogLeft.set(al.x);
        }
        // getSeqDialog builds the dialog on its first call, so this block also creates it when it
        // does not exist yet.
        if (getSeqDialog() != null) {
            Rectangle bounds = getSeqDialog().getBounds();
            properties.sequenceDialogTop.set(bounds.y);
            properties.sequenceDialogLeft.set(bounds.x);
            properties.sequenceDialogHeight.set(bounds.height);
            properties.sequenceDialogWidth.set(bounds.width);
            properties.sequenceDialogAlwaysOnTop.set(getSeqDialog().isAlwaysOnTop());
            properties.displayPresetDirectory.set(((JNewSequencePanel) getSeqDialog().getMainPanel()).getPresetDirectory());
        }
        try {
            File parentDirectory = observerProperties.getParentFile();
            if (!parentDirectory.exists() && !parentDirectory.mkdirs()) {
                System.err.println(" Cannot create the directory " + parentDirectory + "; File.mkdirs() failed.");
            }
            FileOutputStream fos = new FileOutputStream(observerProperties);
            try {
                properties.store(fos, null);
            } finally {
                fos.close();
            }
            if (!profilesXML.getParentFile().exists() && !profilesXML.getParentFile().mkdirs()) {
                log.warn("Could not make " + profilesXML.getParentFile());
            }
            getTranscodeProfiles().storeToXML(new FileOutputStream(profilesXML));
        } catch (IOException ex) {
            ex.printStackTrace();
            MineRioLog.logError( MineRioObserVer.class, "Unable to save properties file", ex );
        }
    }

    private void applyProperties() {
        // Bounds are applied when the frame is not yet shown or not maximised. At start-up the
        // frame is hidden, so the restored size is set first and maximisation is applied on top;
        // later calls leave a maximised frame alone.
        if (!frame.isVisible() || !properties.maximized.get()) {
            frame.setLocation(properties.left.get(), properties.top.get());
            frame.setSize(properties.width.get(), properties.height.get());
        }
        if (properties.maximized.get()) {
            frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
        }
        // Runs at start-up and after every options dialog, so each setting pushed here is applied
        // again each time.
        MapPanel.setGeocoder(properties.locationProvider.get());
        viewer.setBackground(properties.backgroundColor.get());
        viewer.setForeground(properties.foregroundColor.get());
        viewer.setBorderWidth(properties.imagePanelBorderWidth.get());
        viewer.getTitleSettings().setTitlesShowMillisInPause(properties.showMillisecondsInPause.get());
        viewer.getTitleSettings().setTitlesUse24HourFormat(properties.use24HourTimeFormat.get());
        viewer.getTitleSettings().setHideTimezone(properties.hideTimezone.get());
        viewer.setDrawActiveVMDZones(properties.showVmdActivations.get());
        viewer.setDrawVSDOverlay(properties.showVsdOverlay.get());
        viewer.setDrawPrimitiveGraphics(properties.showGraphicsOverlay.get());
        viewer.setMaintainAspectRatio(properties.maintainAspectRatio.get());
        viewer.setConnectionTimeout(properties.connectionTimeout.get());
        viewer.setTransmissionTimeout(properties.transmissionTimeout.get());
        viewer.setFastForwardMultiplier(properties.fastForwardMultiplier.get());
        viewer.setPlayMode(properties.playWithFrameDrop.get());
        viewer.setFastForwardWithPFrames(properties.fastForwardWithFrames.get());
        viewer.setVMDResolution(properties.defaultVmdResolution.get());
        telemetryPresetButtonGrid.setStoreEnabled(properties.showStorePresetButton.get().booleanValue());
        telemetryPresetButtonGrid.setCommandModeButtonVisible(properties.showRawTelemetryCommandButton.get().booleanValue());

        try {
            File siteFolder = properties.serverDatabaseDirectory.get();
            if (!siteFolder.exists()) {
                // mkdir does not create parent folders, so a missing parent makes this fail, and
                // the failure is only logged.
                if (!siteFolder.mkdir()) {
                    log.warn("Could not create " + siteFolder);
                }
            }
            getJSiteTreePanel();
            JSiteTreePanel.getJSiteTree().setStoredImageServerDirectory(siteFolder);
        } catch (IOException ex) {
            ex.printStackTrace();
            log.debug("Error processing site folder " + ex);
        }
        MineRioDeviceDefaults mineRioDeviceDefaults = MineRioDeviceDefaults.getImageServerDefaults();
        mineRioDeviceDefaults.setBandwidth(properties.defaultBandwidth.get());
        mineRioDeviceDefaults.setImageFormat(properties.defaultImageFormat.get());
        mineRioDeviceDefaults.setLiveResolution(properties.defaultLiveResolution.get());
        mineRioDeviceDefaults.setReplayResolution(properties.defaultReplayResolution.get());
        mineRioDeviceDefaults.setMultiMode(properties.defaultMultiMode.get());
        mineRioDeviceDefaults.setShowDisconnectedCameras(properties.defaultShowDisconnectedCameras.get());
        mineRioDeviceDefaults.setAlwaysShowTelemetryControls(properties.defaultAlwaysShowTelemetryControls.get());
        mineRioDeviceDefaults.setStartCam(properties.defaultStartCamera.get());
        mineRioDeviceDefaults.setWanMode(properties.defaultWanMode.get());

        if (eventDBPanel != null) {
            getJEventDBPanel().setProperties(properties);
        }

        setControlToolbarLocation(properties.commandToolbarLocation.get());

        // The speed units are fired into the control set as a change with null as the old value
        // and the saved units as the new one.
        ViewerProperties.dashSpeedUnits.changed(new PropertyFirer() {
            @Override
            public void firePropertyChange(String name, Object oldValue, Object newValue) {
                controlSet.propertyChange(new PropertyChangeEvent(MineRioObserVer.this, name, oldValue, newValue));
            }
        }, null, properties.speedUnits.get());
        dmMapCommentListener.setGESpeedUnitsId(properties.speedUnits.get());

        Rectangle r = new Rectangle(properties.activityLogLeft.get(), properties.activityLogTop.get(), properties.activityLogWidth.get(), properties.activityLogHeight.get());
        activityLog.setBounds(r);
        activityLog.setAlwaysOnTop(properties.activityLogAlwaysOnTop.get());
        videoButtons.get().setRecordButtonVisible(shouldShowRecordButton());
        downloadDialogButton.setEnabled(!properties.disableVideoDownloads.get());
        // Apply http proxy settings
        setOrClearSystemProperty("http.proxyHost", nullIfEmpty(properties.httpProxy.get()));
        setOrClearSystemProperty("http.proxyPort", nullIf0(String.valueOf(properties.httpProxyPort.get().intValue())));
        setOrClearSystemProperty("http.proxyUser", nullIfEmpty(properties.httpProxyUsername.get()));
        setOrClearSystemProperty("http.proxyPassword", nullIfEmpty(properties.httpProxyPassword.get()));
        try {
            File xml = profilesXML;
            // Profiles are loaded from profiles.xml when it exists; otherwise two MPEG4 profiles
            // are added to the existing set.
            if (xml.exists()) {
                getTranscodeProfiles().loadFromXML(new FileInputStream(xml));
            } else {
                getTranscodeProfiles().put("MPEG4 Low", "format=mp4&res=low");
                getTranscodeProfiles().put("MPEG4 Medium", "format=mp4&res=med");
            }
        } catch (IOException e) {
            log.error("Unable to load profiles.xml", e);
        }
    }

    private static void setOrClearSystemProperty(String propertyName, String value) {
        // Null clears the property; any other value, including an empty one, sets it.
        if (value == null) System.clearProperty(propertyName);
        else System.setProperty(propertyName, value);
    }

    @Nullable
    private static String nullIfEmpty(String s) {
        return (s == null || s.length() == 0) ? null : s;
    }

    @Nullable
    private static String nullIf0(String s) {
        // Called with String.valueOf of the proxy port, so port 0 is the only port value that
        // becomes null.
        return (s == null || s.equals("0")) ? null : s;
    }

    Settings getEdpSettings() {
        // Both Settings objects are filled identically from the properties, so switching between
        // them changes only which object is handed out.
        return (edpSettingsSwap) ? getNewEdpSettings() : getOrgEdpSettings();
    }

    private void setAcceptanceStrategyFilter(int f) {
        // Kept for the next Settings fetch, which copies it into the settings object.
        lastDebugFilter = f;
        // may be called from the command line handling before the logger exists
        if (log != null) {
            log.info("Setting debug level on Acceptance strategy to " + f);
        }
    }

    Settings getOrgEdpSettings() {
        // Created once with the site tree, then refreshed from the properties on every call, so
        // option changes take effect the next time settings are requested.
        if (settings == null) {
            settings = new Settings(siteTree);
        }
        settings.setIpAddress(properties.edpAddresses.get());
        settings.setPort(properties.edpPort.get());
        settings.setActionOnEvent(properties.actionOnRemoteEvent.get());
        settings.setDebugFilter(lastDebugFilter);
        settings.setAcceptanceStrategy(LegacyAcceptanceStrategy.class);
        return settings;
    }

    private Settings getNewEdpSettings() {
        if (newSettings == null) {
            newSettings = new Settings(siteTree);
        }
        newSettings.setIpAddress(properties.edpAddresses.get());
        newSettings.setPort(properties.edpPort.get());
        newSettings.setActionOnEvent(properties.actionOnRemoteEvent.get());
        newSettings.setDebugFilter(lastDebugFilter);
        newSettings.setAcceptanceStrategy(LegacyAcceptanceStrategy.class);
        return newSettings;
    }

    private EventDistributionPoint getCurrentEdp() {
        return currentEdp;
    }

    /**
     * Asks the factory for the EDP that matches the current settings. If that is a different
     * instance from the last one, the control set and propertyChangeHandler are attached to it and
     * it becomes currentEdp. The handler is removed before being added, so this path cannot
     * register it twice; the previous EDP keeps its handler.
     */
    private EventDistributionPoint getEDP() {
        EventDistributionPoint retEDP = EventDistributionPointFactory.getEdp(getEdpSettings());

        if (currentEdp != retEDP) {
            retEDP.removePropertyChangeListener(propertyChangeHandler);
            retEDP.setControlSet(controlSet);
            retEDP.addPropertyChangeListener(propertyChangeHandler);

            currentEdp = retEDP;

        }
        return retEDP;
    }

    /**
     * Warns about open alarms without stopping, asks for confirmation when temporary image servers
     * exist and returns if the user refuses, then saves the properties. One thread calls
     * System.exit after 10 s whatever else happens. Another stops recording, disconnects, cancels
     * and shuts down HTTP work, then disposes the frame on the event thread, whose windowClosed
     * handler exits at once.
     */
    private void shutdownAndExit() {
        if (currentEdp != null && currentEdp.isLoggedIn() && currentEdp.getAlarmSessionId() != null) {
            JOptionPane.showMessageDialog(frame, "Exiting Observer despite there being open alarms.", "Exiting Observer", JOptionPane.INFORMATION_MESSAGE);
        }
        getJSiteTreePanel();
        if (JSiteTreePanel.getJSiteTree().getNumberOfTemporaryImageServers() > 0) {
            if (JOptionPane.showConfirmDialog(frame, CONFIRM_EXIT, CONFIRM, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return;
            }
        }
        storeProperties();
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                System.exit(0);
            }
        }.start();
        new Thread() {
            public void run() {
                try {
                    getJViewer().setRecordVideoLogEnabled(false);
                    getJViewer().disconnect();
                    HttpManager.getInstance().cancelAll();
                    HttpManager.getInstance().shutdown();
                } catch ( IOException e ) {
                    e.printStackTrace();
                }
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        frame.dispose();
                    }
                });
            }
        }.start();
    }

    private Point getPreviousLocation() {
        return previousLocation;
    }

    private void setPreviousLocation(Point pl) {
        previousLocation = pl;
    }

    private JRelaysDialog getRelaysDialog() {
        // Built on first use and bound to the control set; clearRelaysDialog unbinds it and drops
        // it.
        if (relaysDialog == null) {
            relaysDialog = new JRelaysDialog(frame, true);
            relaysDialog.setControlSet(controlSet);
        }
        return relaysDialog;
    }

    private void clearRelays() {
        // The handler is removed before dispose, so disposing here does not run relaysHandler
        // again.
        if (relays != null) {
            relays.removeWindowListener(relaysHandler);
            relays.dispose();
            relays = null;
        }
    }

    private void clearRelaysDialog() {
        if (relaysDialog != null) {
            relaysDialog.setControlSet(null);
            relaysDialog = null;
        }
        clearRelays();
    }

    private JDialog getRelays() {
        // The JDialog comes from the current relays dialog wrapper and is cached until clearRelays
        // drops it.
        if (relays == null) {
            relays = getRelaysDialog().getDialog();
        }
        return relays;
    }

    /**
     * @return Returns the blankingImage.
     */
    JComponent getBlankingImage() {
        // Built on first use from the branding properties' BLANKING_IMAGE_FILE entry.
        if (blankingImage == null) {
            blankingImage = new JImage(MineRioBrandingHelper.getProperties().getProperty("BLANKING_IMAGE_FILE"));
        }
        return blankingImage;
    }

    private static void openNativeBrowserTo( String url ) {
        // A malformed URL is logged and no browser is opened.
        try {
            Desktop.browse( new URL( url ) );
        } catch( MalformedURLException ex ) {
            MineRioLog.logError( MineRioObserVer.class, "Unable to open browser to " + url, ex );
        }
    }

    // Sequencer functionality ...
    private JSequenceProgressBar getSequenceProgressBar() {
        // Built on first use and bound to the control set. On sequencer START it starts the
        // sequencer and disables the sequence menu items. On STOP it removes the toolbar, stops
        // and discards the sequencer so that the next getSequencer builds a new one, enables the
        // items and fires an unloadPreset event into the control set. On TERMINATE it removes the
        // toolbar and enables the items. A preset event loads that preset into the viewer.
        if (sequenceProgressBar == null) {
            sequenceProgressBar = new JSequenceProgressBar();
            sequenceProgressBar.setControlSet(controlSet);
            sequenceProgressBar.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent ev) {
                    if (SequencerProperties.status.matches(ev)) {
                        SequencerControl.SequencerStatus e = SequencerProperties.status.newValue(ev).some();
                        switch (e) {
                            case START:
                                getSequencer().start();
                                JStatusBar.getMainSystemStatusBar().setMainMessageAndClear("Sequence started", 3000);
                                setSequenceMenuOptions(false);
                                break;
                            case STOP:
                                removeToolbar();
                                getSequencer().stop();
                                JStatusBar.getMainSystemStatusBar().setMainMessageAndClear("Sequence stopped", 3000);
                                setSequenceMenuOptions(true);
                                resetSequencer();
                                ViewerProperties.unloadPreset.changed(new PropertyFirer() {
                                    @Override
                                    public void firePropertyChange(String name, Object oldValue, Object newValue) {
                                        controlSet.propertyChange(new PropertyChangeEvent(MineRioObserVer.this, name, oldValue, newValue));
                                    }
                                }, null, null);
                                break;
                            case TERMINATE:
                                removeToolbar();
                                setSequenceMenuOptions(true);
                                break;
                        }
                    } else if (SequencerProperties.preset.matches(ev)) {
                        final File f = SequencerProperties.preset.newValue(ev).some();
                        loadPreset(f);
                    }
                }
            });
        }
        return sequenceProgressBar;
    }
    
    /**
     * On the event thread, a device with control buttons gets a new non-floatable control toolbar
     * titled with its friendly name. A null device, or one with no buttons, removes the current
     * toolbar.
     */
    void handleControlButtonChange(final MineRioDevice mineRioDevice) {
		SwingUtilities.invokeLater(new Runnable() {
			  public void run() {
				  if (mineRioDevice != null) {
		                ArrayList<ControlButtonData> buttons = mineRioDevice.getControlButtons();
		                if (buttons == null || buttons.isEmpty()) {
		                    setControlToolBar(null);
		                } else {
		                	JControlToolBar ctb = new JControlToolBar(mineRioDevice.getFriendlyName(), buttons);
		                    ctb.setFloatable(false);
			                ctb.setControlSet(getControlSet());
			                setControlToolBar(ctb);
		                }
		            } else {
		            	setControlToolBar(null);
		            }
			  }
		});
    }    


    /**
     * Sets the download window to end at the last image time and start 60 before it, both
     * multiplied by 1000. If a replay index starts later, both ends move forward by the same
     * amount: a last image time of 1000 gives 940000 to 1000000, and a first data time of 950000
     * moves that to 950000 to 1010000.
     */
    private void prepareDownloadTimes() {
        long sTime = (viewer.getLastImageTimeAsJulian() - 60) * 1000L;
        long eTime =  viewer.getLastImageTimeAsJulian() * 1000L;
        ReplayServerThread replayServerThread = this.replayServerThread;
        if (replayServerThread != null && sTime < replayServerThread.getIndex().getFirstDataTime()) {
            long diff = replayServerThread.getIndex().getFirstDataTime() - sTime;
            sTime += diff;
            eTime += diff;
        }
        getJDownloadDialog().startTime = sTime;
        getJDownloadDialog().endTime = eTime;
    }

    private Sequencer getSequencer() {
        // Built on first use, with the progress bar registered as its listener; resetSequencer
        // drops it so the next call builds a fresh one.
        if (sequencer == null) {
            sequencer = new Sequencer();
            sequencer.addPropertyChangeListener(getSequenceProgressBar());
        }
        return sequencer;
    }

    private void resetSequencer() {
        sequencer = null;
    }

    private void resetSequenceProgressBar() {
        getSequenceProgressBar().resetUI();
    }

    private void addToolbar() {
        // The sequence toolbar goes inside mainPanel, while the control toolbar is placed in
        // toolBarMainPanel around it.
        mainPanel.add(getToolBarPanel(), BorderLayout.NORTH);
        mainPanel.validate();
        mainPanel.repaint();
    }

    private void removeToolbar() {
        mainPanel.remove(getToolBarPanel());
        mainPanel.validate();
        mainPanel.repaint();
    }
    
    private ScrollableBar getScrollableBar() {
		// Created once, wrapping the first control toolbar it sees. It stays null while no control
		// toolbar has been set.
		if (scrollableBar == null && controlToolbar != null) {
		    scrollableBar = new ScrollableBar(controlToolbar);
		}
		return scrollableBar;
    }

    /**
     * On the event thread, closes the old toolbar's floating window if it has one, and destroys
     * the old toolbar unless it equals the new one. It then places the new toolbar according to
     * controlToolBarLocation: "west" or "east" in any case make it vertical, and anything other
     * than "floating" makes it horizontal. Unless the location is exactly "Floating", the toolbar
     * is wrapped in the scrollable bar and added to toolBarMainPanel with the location as its
     * BorderLayout constraint. That location must therefore be a BorderLayout name such as
     * "North", which BorderLayout matches case-sensitively.
     */
    private void setControlToolBar(final JControlToolBar ctb) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
            	if (controlToolbar != null) {
					if (((BasicToolBarUI)controlToolbar.getUI()).isFloating()) {
						((Window)controlToolbar.getTopLevelAncestor()).dispose();
					}
					if (ctb == null || !ctb.equals(controlToolbar)) controlToolbar.destroy();
            	}
                controlToolbar = ctb;
                if (controlToolbar != null) {
    	            String locCi = getControlToolbarLocation();
    	            if (locCi != null) {
    	                locCi = locCi.toLowerCase(Locale.ENGLISH);
    	                if (locCi.equals("west") || locCi.equals("east")) {
    	                    controlToolbar.setOrientation(JToolBar.VERTICAL);
    	                    getScrollableBar().setOrientation(JToolBar.VERTICAL);
    	                } else if (locCi.equals("floating")) {
    	                	// A floating toolbar is first added at the north edge, then floated in
    	                	// a later event-thread pass, after the add has taken effect.
    	                	toolBarMainPanel.add(controlToolbar, BorderLayout.NORTH);
    	                	SwingUtilities.invokeLater(new Runnable() {
    	                		public void run() {
    	                		    ((BasicToolBarUI)controlToolbar.getUI()).setFloating(true, new Point(800, 800));
    	                			((BasicToolBarUI)controlToolbar.getUI()).setFloatingLocation(400, 400);
    	                		}
    	                	});
    	                } else {
    	                    controlToolbar.setOrientation(JToolBar.HORIZONTAL);
    	                    getScrollableBar().setOrientation(JToolBar.HORIZONTAL);
    	                }
    	            }
	                if (!getControlToolbarLocation().equals("Floating")) {
	                	getScrollableBar().setComponent(controlToolbar);
	                    toolBarMainPanel.add(getScrollableBar(), getControlToolbarLocation());
	                }
                }
                frame.getContentPane().validate();
                frame.getContentPane().repaint();
            }
        });
    }

    private String getControlToolbarLocation() {
        return controlToolBarLocation;
    }

    private void setControlToolbarLocation(String toolbarLocation) {
        // Rebuilds only when a previous location existed and the new one differs. The same toolbar
        // object is placed again, so it is not destroyed.
        final String oldControlToolBarLocation = controlToolBarLocation;
        controlToolBarLocation = toolbarLocation;
        if (oldControlToolBarLocation != null && !oldControlToolBarLocation.equals(toolbarLocation)) {
            setControlToolBar(controlToolbar);
        }
    }

    private JNewSequenceDialog getSeqDialog() {
        // Built on first use with the saved bounds, always-on-top state and preset folder. Its
        // panel's START and STOP events disable or enable the sequence menu items and update the
        // status bar; STOP also removes the toolbar, and preset events load presets just as the
        // progress bar's do.
        if (newSequenceDialog == null) {
            newSequenceDialog = new JNewSequenceDialog(frame);
            newSequenceDialog.setBounds(properties.sequenceDialogLeft.get(), properties.sequenceDialogTop.get(), properties.sequenceDialogWidth.get(), properties.sequenceDialogHeight.get());
            newSequenceDialog.setOnTop(properties.sequenceDialogAlwaysOnTop.get());
            newSequenceDialog.getMainPanel().addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent ev) {
                    if (SequencerProperties.status.matches(ev)) {
                        SequencerControl.SequencerStatus e = SequencerProperties.status.newValue(ev).some();
                        switch (e) {
                            case START:
                                setSequenceMenuOptions(false);
                                JStatusBar.getMainSystemStatusBar().setMainMessageAndClear(SEQUENCE_START_MSG, 3000);
                                break;
                            case STOP:
                                setSequenceMenuOptions(true);
                                removeToolbar();
                                JStatusBar.getMainSystemStatusBar().setMainMessageAndClear(SEQUENCE_STOP_MSG, 3000);
                                break;
                        }
                    } else if (SequencerProperties.preset.matches(ev)) {
                        final File f = SequencerProperties.preset.newValue(ev).some();
                        loadPreset(f);
                    }
                }
            });
            ((JNewSequencePanel) newSequenceDialog.getMainPanel()).setPresetDirectory(properties.displayPresetDirectory.get());
        }
        return newSequenceDialog;
    }

    private void loadAndRunSequence(File seqFile) {
        // The .ops file's folder becomes the preset folder and only its name is kept; the sequence
        // then starts at once.
        loadSequence(seqFile.getParentFile(), new File(seqFile.getName()));
        runSequence();
    }

    private void runSequence() {
        getSequenceProgressBar().startSequence();

    }

    /**
     * Shows the load message, resets the progress bar, adds the toolbar, remembers the preset
     * folder and loads the named sequence from it. A missing file and a NullPointerException
     * during loading are each shown as an error dialog with the matching sequencer error message.
     */
    private void loadSequence(File presetPath, File seqFile) {
        try {
            JStatusBar.getMainSystemStatusBar().setMainMessageAndClear(SEQUENCE_LOAD_MSG, 3000);
            resetSequenceProgressBar();
            addToolbar();
            properties.displayPresetDirectory.set(presetPath);
            getSequencer().setPresetDirectoryname(presetPath.getAbsolutePath());
            getSequencer().setSequenceFilename(seqFile.getName());
            getSequencer().loadSequence();
        } catch (FileNotFoundException ex) {
            JOptionPane.showMessageDialog(frame, ex.getMessage(), SequencerControl.SequencerErrorCodes.SEQ_FILE_NOT_FOUND.getMessage(), JOptionPane.ERROR_MESSAGE);
        } catch (NullPointerException ex) {
            JOptionPane.showMessageDialog(frame, ex.getMessage(), SequencerControl.SequencerErrorCodes.INVALID_SEQ.getMessage(), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Loads a preset into the viewer. An idle viewer goes live; in any other state the viewer
     * restarts. An IOException shows the unable-to-load message.
     */
    private void loadPreset(File f) {
        try {
            PresetIO.loadFrom(viewer, f, siteTree);
            if (viewer.getState().equals(State.IDLE)) {
                viewer.live();
            } else {
                viewer.restart();
            }
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(frame, UNABLE_TO_LOAD_DISPLAY_PRESET);
        }
    }

    private void setSequenceMenuOptions(boolean b) {
        // Both sequence items are always enabled or disabled together.
        loadPresetSequence.setEnabled(b);
        savePresetSequence.setEnabled(b);
    }

    ImageProcessingHelper getIPHelper() {
        // Built once, with the site tree's reference view dialog registered as its listener, so
        // thumbnails it saves are reported there.
        if (this.ipHelper == null) {
            this.ipHelper = new ImageProcessingHelper();
            ImageProcessingHelper ipHelper = this.ipHelper;
            JSiteTreePanel panel = getJSiteTreePanel();
            ipHelper.addPropertyChangeListener(JSiteTreePanel.getJSiteTree().getRefViewDialog());
        }
        return this.ipHelper;
    }

    /**
     * Static hook for uncaught exceptions, reached through the default thread handler and the
     * sun.awt.exception.handler property set in the constructor.
     */
    public static final class Handler {

        public static void handle(Throwable e) {
            e.printStackTrace();
            // Only Exceptions, ExceptionInInitializerErrors and Errors whose message is "some on
            // None" go further; other Throwables are only printed. Known platform exceptions are
            // then matched on type, message, stack frame and running Java version and are dropped,
            // some after offering a Java update. Anything not matched is reported through the
            // instance's ErrorTracker.
            if (e instanceof Exception || e instanceof Error && "some on None".equals(e.getMessage()) || e instanceof ExceptionInInitializerError) {
                if (e.getStackTrace()[0].getClassName().equals("com.sun.java.swing.plaf.windows.XPStyle$Skin") && e.getStackTrace()[0].getMethodName().equals("getWidth")) {
                    return; // do not log an exception with Java XP themes
                } else if (e.getStackTrace()[0].getClassName().equals("sun.font.FontDesignMetrics") && e.getStackTrace()[0].getMethodName().equals("charsWidth")) {
                    // isLaterThan on the fixed version means the running Java is older than it. On
                    // 1.6.0_17, for example, this holds and the update prompt is shown.
                    if (Version.version("1.6.0_18").isLaterThan(Version.version(System.getProperty("java.version")))) {
                        updateJava();
                    }
                    return;
                } else if (e instanceof NullPointerException && e.getStackTrace()[1].getClassName().equals("sun.swing.FilePane$2") && Version.version("1.7").isLaterThan(Version.version(System.getProperty("java.version")))) {
                	return;
                } else if (e instanceof NullPointerException && e.getStackTrace()[0].getMethodName().equals("pidIsEqual") && Version.version("1.6.0_21").isLaterThan(Version.version(System.getProperty("java.version")))) {
                    updateJava();
                    return;
                } else if (e instanceof SecurityException && "Cannot locate policy or framework files!".equals(e.getMessage())) {
                    // This case is reported with the class path added as a wrapping exception.
                    referenceJustForErrorHandling.tracker.reportError(new RuntimeException("classpath: " + System.getProperty("java.class.path"), e));
                    return;
                } else if (e instanceof ClassCastException && "sun.awt.Win32GraphicsConfig cannot be cast to sun.java2d.d3d.D3DGraphicsConfig".equals(e.getMessage())) {
                    // Problem in the Java 2D graphics subsystem; not reported
                    return;
                } else if (e.getStackTrace()[0].getClassName().equals("sun.print.Win32PrintService") && e.getStackTrace()[0].getMethodName().equals("getMediaTrays") && Version.version("1.7").isLaterThan(Version.version(System.getProperty("java.version")))) {
                    updateJava();
                	return;
                } else if (e instanceof NullPointerException && e.getStackTrace()[2].getClassName().equals("sun.awt.shell.Win32ShellFolderManager2") && e.getStackTrace()[2].getMethodName().equals("isFileSystemRoot") && Version.version("1.6.0_21").isLaterThan(Version.version(System.getProperty("java.version")))) {
                	updateJava();
                	return;
            	}
                // Reached for any exception not matched above; it needs the constructor to have
                // set referenceJustForErrorHandling.
                referenceJustForErrorHandling.tracker.reportError(e);
            }
        }
        
    	private static void updateJava() {
    		// On OK, opens the Java website in the browser, ignores a malformed address and exits
    		// the application; any other answer just returns.
    		int result = JOptionPane.showConfirmDialog(null, JAVA_ERROR_UPDATE);
    		if (result == JOptionPane.OK_OPTION) {
    			try {
					Desktop.browse(new URL("http://java.com"));
				} catch (MalformedURLException ignored) {}
				System.exit(0);
    		}
    	}
    }

}
