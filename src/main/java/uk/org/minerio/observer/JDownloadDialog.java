/*
 * Runs a Swing dialog where the user downloads recorded data as filtered PAR output (time range,
 * camera mask, audio choice) or as raw files into a folder, and where an export can follow. Start
 * requests go to a lazily created DownloadControlSupport on new threads; its callbacks (start,
 * update, complete, fail) come back here to drive the status bar, the start/abort button and the
 * optional pausing and restoring of the main viewer. After a successful filtered download, the
 * downloaded PAR and VID files are gathered into a MasterIndexFile, and an export worker may run
 * on it. Settings persist in download_settings.xml through JDOM, loaded once in the constructor
 * and written when the dialog is hidden. The UI is built on the first setVisible(true), so the
 * panels exist only after the dialog has been shown once.
 */
package uk.org.minerio.observer;

import fj.data.Option;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.SocketTimeoutException;
import java.util.Locale;
import java.util.Random;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.jetbrains.annotations.Nullable;

import uk.org.minerio.control.BitMask;
import uk.org.minerio.control.ControlSet;
import uk.org.minerio.control.DownloadControl;
import uk.org.minerio.control.DownloadControlSupport;
import uk.org.minerio.control.DownloadProtocol;
import uk.org.minerio.event.DownloadFile;
import uk.org.minerio.event.DownloadUpdateManager;
import uk.org.minerio.i18n.Common;
import uk.org.minerio.io.file.MasterIndexFile;
import uk.org.minerio.io.file.PARFile;
import uk.org.minerio.io.file.VIDFile;
import uk.org.minerio.replayserver.ReplayServerThread;
import uk.org.minerio.swing.CloseableDialog;
import uk.org.minerio.swing.EDT;
import uk.org.minerio.swing.ForbiddenException;
import uk.org.minerio.swing.HttpManager;
import uk.org.minerio.swing.JCameraCheckboxList;
import uk.org.minerio.swing.JDateTimeRangePicker;
import uk.org.minerio.swing.JViewer;
import uk.org.minerio.swing.UserNotification;
import uk.org.minerio.swing.Worker;
import uk.org.minerio.swing.common.JStatusBar;

/**
 * Serves both as the DownloadControl that DownloadControlSupport calls back into and as the
 * ItemListener for the filtered/raw radio buttons, so the download engine and the view switching
 * share this one object's state.
 */
public final class JDownloadDialog extends CloseableDialog implements DownloadControl, ItemListener {

    /**
     * Looked up by this class's name; a missing key in any getString below throws when the class
     * is first initialised, before any dialog exists.
     */
    private static final ResourceBundle resources = ResourceBundle.getBundle(JDownloadDialog.class.getName());

    // Static definitions
    private static final String TITLE = resources.getString("Title");
    public static final String START_DOWNLOAD = resources.getString("StartDownload");
    private static final String ABORT = resources.getString("AbortDownload");
    private static final String SAVE_FILE_AS = resources.getString("SaveFileAs");
    private static final String PAUSE_DURING_DOWNLOAD = resources.getString("PauseDuringDownload");
    private static final String SELECT_DOWNLOAD_TYPE = resources.getString("SelectDownloadType");
    private static final String SELECT_TIME_PERIOD = resources.getString("SelectTimePeriod");
    private static final String LABEL_TO = resources.getString("LabelTo");
    private static final String NO_FILENAME_SPECIFIED = resources.getString("NoFilenameSpecified");
    private static final String NO_CAMERAS_SELECTED = resources.getString("NoCamerasSelected");
    private static final String FILE_ALREADY_EXISTS = resources.getString("FileAlreadyExists");
    private static final String CONFIRM = resources.getString("Confirm");
    public static final String USER_CANCELLED = resources.getString("UserCancelled");
    public static final String DOWNLOADING = resources.getString("Downloading");
    public static final String DOWNLOADING_TO = resources.getString("DownloadingTo");
    private static final String DOWNLOAD_COMPLETE = resources.getString("DownloadComplete");
    private static final String DOWNLOAD_FAILED = resources.getString("DownloadFailed");
    private static final String SAVE_FILES_IN = resources.getString("SaveFilesIn");
    public static final String PLEASE_WAIT = resources.getString("PleaseWait");
    public static final String OPENING = resources.getString("Opening");
    public static final String CLOSING = resources.getString("Closing");

    private static final String NO_AUDIO = resources.getString("NoAudio");
    private static final String ASSOCIATED_AUDIO = resources.getString("AssociatedAudio");
    private static final String CHALLENGE_AUDIO = resources.getString("ChallengeAudio");

    /**
     * Root element name, used only when no readable settings file exists and a fresh document must
     * be created.
     */
    private static final String XML_ROOT_NODE = "DownloadSettings";

    /**
     * Stored as the download type in the settings and compared in componentShown to decide which
     * radio button to restore; any other stored value selects raw.
     */
    public static final String FILTERED_DOWNLOAD_KEY = "FilteredDownload";
    private static final String RAW_DOWNLOAD_KEY = "RawDownload";

    // GUI Components
    private final JPanel cameraPanel = new JPanel(new BorderLayout());
    private JPanel destinationPanel;
    private JPanel timePickerPanel;
    /**
     * Stays none unless the time picker panel is built while the observer has a replay server
     * thread; every check below treats none the same as an unchecked box.
     */
    public Option<JCheckBox> everything = Option.none();

    private JPanel downloadTypePanel;
    public JRadioButton noAudio;
    public JRadioButton associatedAudio;
    /**
     * Created eagerly, unlike the other two audio buttons, which getCamerasAndAudio creates and
     * groups with it.
     */
    public final JRadioButton challengeAudio = new JRadioButton(CHALLENGE_AUDIO);
    private JPanel downloadButtonPanel;
    private JPanel rawDownloadTablePanel;

    /**
     * The static labels declared further down are already set here, because static initialisers
     * run before any instance field initialiser.
     */
    public final JRadioButton filtered = new JRadioButton(FILTERED_DOWNLOAD);
    private final JRadioButton raw = new JRadioButton(RAW_DOWNLOAD);
    public final JStatusBar statusBar = new JStatusBar();
    private final TitledBorder fileTitle = BorderFactory.createTitledBorder(SAVE_FILE_AS);
    public final JTextField fileField = new JTextField();
    private final JFileChooser fileChooser = new JFileChooser();
    /**
     * Supplies the AVI/DVD/evidence-disc choices and the export worker that onDownloadComplete
     * starts.
     */
    private final UnifiedExport newDownloadButtonPanel = new UnifiedExport(fileChooser);
    public final JButton downloadButton = new JButton(START_DOWNLOAD);

    /**
     * Shared across threads and methods: set by the download entry points and read by their
     * background threads, and setVisible clears it once it has been copied into fileField.
     */
    private File destinationFile;
    /**
     * Set only when the dialog is shown without download controls; the hide path then deletes
     * files whose names start with its base name.
     */
    private File tempFile;
    private DownloadControlSupport controlSupport;
    /**
     * Null until getCamerasAndAudio first builds the list, which also adds it and the audio
     * buttons to cameraPanel.
     */
    private final EDT<JCameraCheckboxList> cameras = EDT.create(null);

    // Viewer page time limits (for comparison and restoration)
    public long startTime;
    public long endTime;

    // Time period selector
    public JDateTimeRangePicker timePicker = new JDateTimeRangePicker(true);

    // Download options
    private boolean firstShow = true;
    /**
     * Read when a download starts, to pause the viewer, and again at completion or failure, to
     * restore the viewer state recorded in previousViewerState.
     */
    public final JCheckBox pauseViewer = new JCheckBox(PAUSE_DURING_DOWNLOAD);

    // listeners and workers
    private uk.org.minerio.swing.State previousViewerState;
    private JTable rawDownloadTable;
    private CameraPropertyChangeListener cameraChangeListener;
    private EDT<ProgressCellRenderer> progressRenderer;
    private StartButtonActionListener startButtonActionListener;

    // persistence
    private Document document;
    /**
     * Cached root of the settings document; presumably read and updated by DownloadEditorSettings,
     * and written out whole by writeSettingsFile.
     */
    private Element root;
    private DownloadEditorSettings downloadEditorSettings;

    /**
     * Iterated by onDownloadComplete after a successful non-"everything" download, so it must be
     * non-null by then.
     */
    public Iterable<DownloadFile> downloadedFiles;
    /**
     * Last file named in the status bar; progress updates rewrite the message only when this
     * changes.
     */
    public File currentFile;
    /**
     * Fixed path inside the supplied settings directory; parse failures on it fall back to an
     * empty document.
     */
    private final File downloadSettingsXML;

    private static final String FILTERED_DOWNLOAD = resources.getString("FilteredDownload");
    private static final String RAW_DOWNLOAD = resources.getString("RawDownload");

    public final HttpManager httpManager;
    /**
     * Its replayServerThread decides whether the "everything" checkbox exists and supplies the
     * index exported when that box is checked.
     */
    private final MineRioObserVer observer;

    /**
     * Builds no visible UI; createUI waits for the first setVisible(true). The window and
     * component listeners are registered here so they cover every later show and close.
     */
    public JDownloadDialog(JFrame parent, MineRioObserVer observer, File settingsDirectory, HttpManager httpManager) {
        super(parent);
        this.observer = observer;
        this.httpManager = httpManager;
        downloadSettingsXML = new File(settingsDirectory, "download_settings.xml");
        getDownloadEditorSettings();//force settings file loading

        // On close, any running download is aborted first. The camera listener added by setVisible
        // is then removed, and the table model is cleared so a later show does not list stale
        // rows.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                abortDownload();
                if (getControlSet() != null) {
                    getControlSet().removePropertyChangeListener(getCameraChangeListener());
                }
                if (getRawDownloadTable().getModel() instanceof DownloadUpdateManager) {
                    ((DownloadUpdateManager) getRawDownloadTable().getModel()).clear();
                }
            }
        });

        // Each time the dialog appears, the radio button saved in the settings is reselected; when
        // the selection changes, itemStateChanged switches the view to match.
        addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent e) {
                (FILTERED_DOWNLOAD_KEY.equals(getDownloadEditorSettings().getDownloadType()) ? filtered : raw).setSelected(true);
            }
        });

        // Hiding rather than disposing keeps fields, the built UI and the control support alive
        // between shows.
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        pack();
    }

    /**
     * Lazy, so the constructor's call is the point where the settings file is first read.
     */
    private DownloadEditorSettings getDownloadEditorSettings() {
        if (downloadEditorSettings == null) {
            downloadEditorSettings = new DownloadEditorSettings(this);
        }
        return downloadEditorSettings;
    }

    public Element getRoot() {
        if (root == null) {
            // Computed once from getDocument; later changes to the document's root element would
            // not be seen here.
            root = getDocument().getRootElement();
        }
        return root;
    }

    /**
     * Parses download_settings.xml on first use. A missing or malformed file raises IOException or
     * JDOMException, leaving document null so the check below creates a new one.
     */
    private Document getDocument() {
        if (document == null) {
            if (downloadSettingsXML != null) {
                SAXBuilder sb = new SAXBuilder();
                try {
                    document = sb.build(downloadSettingsXML);
                } catch (JDOMException ignored) {
                    document = null; //just overwrite it when we write to it
                } catch (IOException ignored) {
                    document = null; //just overwrite it when we write to it
                }
            }
        }
        // Runs after a parse failure or when no settings path exists, giving every caller a
        // document with a DownloadSettings root.
        if (document == null) {
            Element root = new Element(XML_ROOT_NODE);
            document = new Document(root);
        }
        return document;
    }

    /**
     * Stacks the panels in one grid column; the getters build each panel on first call, so this
     * must run before any code reads those panels' children.
     */
    private void createUI() {
        setTitle(TITLE);
        Container cp = getContentPane();
        JPanel mainPanel = new JPanel(new BorderLayout());
        cp.add(mainPanel);
        JPanel mainCenter = new JPanel(new GridBagLayout());
        mainCenter.add(getDownloadType(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        mainCenter.add(getDateTimePickerPanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        mainCenter.add(getDestinationPanel(), new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        // The camera row and the raw table row both take extra height (weighty 1.0); the view
        // switches keep only one of them visible, so the visible one fills the space.
        mainCenter.add(cameraPanel, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        mainCenter.add(getRawDownloadTablePanel(), new GridBagConstraints(0, 5, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        mainCenter.add(newDownloadButtonPanel.newDownloadButtonPanel, new GridBagConstraints(0, 6, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        mainCenter.add(getDownloadButtonPanel(), new GridBagConstraints(0, 7, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        mainPanel.add(mainCenter, BorderLayout.CENTER);
        mainPanel.add(statusBar, BorderLayout.SOUTH);
    }

    private CameraPropertyChangeListener getCameraChangeListener() {
        if (cameraChangeListener == null) {
            cameraChangeListener = new CameraPropertyChangeListener(this);
        }
        return cameraChangeListener;
    }

    /**
     * Created once with this dialog as its callback target and the HTTP protocol; the update
     * listener is added only here, so it is never registered twice.
     */
    private DownloadControlSupport getDownloadControlSupport() {
        if (controlSupport == null) {
            controlSupport = new DownloadControlSupport(this, true, DownloadProtocol.HTTP);
            controlSupport.addDownloadUpdateListener(new DownloadEventListener(this));
        }
        return controlSupport;
    }

    /**
     * Cell selection is off because the table only displays raw download progress.
     */
    public JTable getRawDownloadTable() {
        if (rawDownloadTable == null) {
            rawDownloadTable = new JTable();
            rawDownloadTable.setColumnSelectionAllowed(false);
            rawDownloadTable.setRowSelectionAllowed(false);
        }
        return rawDownloadTable;
    }

    private JPanel getRawDownloadTablePanel() {
        if (rawDownloadTablePanel == null) {
            rawDownloadTablePanel = new JPanel(new BorderLayout());
            // Wrapping in a scroll pane makes the header visible and lets long file lists scroll.
            JScrollPane dlScrollPane = new JScrollPane(getRawDownloadTable());
            rawDownloadTablePanel.add(dlScrollPane, BorderLayout.CENTER);
        }
        return rawDownloadTablePanel;
    }

    /**
     * Filtered and raw share one ButtonGroup, so only one is selected; both report to
     * itemStateChanged, which swaps the panels.
     */
    private JPanel getDownloadType() {
        if (downloadTypePanel == null) {
            downloadTypePanel = new JPanel(new GridLayout(1, 2));
            TitledBorder titleBorder = BorderFactory.createTitledBorder(SELECT_DOWNLOAD_TYPE);
            ButtonGroup bg = new ButtonGroup();
            bg.add(filtered);
            bg.add(raw);
            // Filtered is the starting selection, matching the switchToFilterView call made on the
            // first show.
            bg.setSelected(filtered.getModel(), true);
            filtered.addItemListener(this);
            raw.addItemListener(this);
            downloadTypePanel.setBorder(titleBorder);
            downloadTypePanel.add(filtered);
            downloadTypePanel.add(raw);
        }
        return downloadTypePanel;
    }

    /**
     * Sets up the shared time picker with from/to titles. The "everything" checkbox is added only
     * when a replay server thread exists at build time.
     */
    private JPanel getDateTimePickerPanel() {
        if (timePickerPanel == null) {
            timePickerPanel = new JPanel(new BorderLayout());
            TitledBorder titleBorder = BorderFactory.createTitledBorder(SELECT_TIME_PERIOD);
            timePicker.setMainTitle(null);
            timePicker.setAlignment(1);
            timePicker.setStartDateTitle(Common.FROM);
            timePicker.setEndDateTitle(LABEL_TO);
            timePickerPanel.add(timePicker, BorderLayout.NORTH);
            timePickerPanel.setBorder(titleBorder);
            if (observer.replayServerThread != null) {
                everything = Option.some(new JCheckBox(Common.EVERYTHING, false));
                everything.some().addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Checking "everything" disables the time range and shows the raw layout;
                        // unchecking restores the picker and the filtered layout.
                        if (everything.some().isSelected()) {
                            timePicker.setEnabled(false);
                            switchToRawView();
                        } else {
                            timePicker.setEnabled(true);
                            switchToFilterView();
                        }
                    }
                });
                timePickerPanel.add(everything.some(), BorderLayout.SOUTH);
            }
        }
        return timePickerPanel;
    }

    private JPanel getDestinationPanel() {
        if (destinationPanel == null) {
            destinationPanel = new JPanel(new GridBagLayout());
            JButton fileButton = new JButton(Common.BROWSE);
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fileChooser.setFileFilter(new PARFileFilter());
            fileButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The typed path seeds the chooser's selected file and its directory, so
                    // browsing starts where the user last typed.
                    destinationFile = new File(fileField.getText());
                    fileChooser.setSelectedFile(destinationFile);
                    fileChooser.setCurrentDirectory(destinationFile);
                    fileChooser.rescanCurrentDirectory();
                    if (fileChooser.showSaveDialog(JDownloadDialog.this) == JFileChooser.APPROVE_OPTION) {
                        String path = fileChooser.getSelectedFile().getAbsolutePath();
                        // In filtered mode a chosen name without a .par extension gets ".PAR",
                        // e.g. "C:\out\site" becomes "C:\out\site.PAR"; raw mode keeps the chosen
                        // directory as is.
                        if (filtered.isSelected() && !path.toLowerCase(Locale.ENGLISH).endsWith(".par")) {
                            path = path + ".PAR";
                        }
                        fileField.setText(path);
                    }
                }
            });
            destinationPanel.setBorder(fileTitle);
            destinationPanel.add(fileField, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            destinationPanel.add(fileButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        }
        return destinationPanel;
    }

    /**
     * Built on first call: the camera checkbox list bound to the current control set, hiding
     * disconnected cameras, plus a row of three mutually exclusive audio buttons.
     */
    public JCameraCheckboxList getCamerasAndAudio() {
        if (cameras.get() == null) {
            cameras.set(new JCameraCheckboxList());
            cameras.get().setControlSet(getControlSet());
            cameras.get().rebuildCameraFilter();
            cameras.get().setShowingDisconnectedCameras(false);
            cameras.get().setBorder(null);
            cameraPanel.add(cameras.get(), BorderLayout.CENTER);

            ButtonGroup audioGroup = new ButtonGroup();
            noAudio = new JRadioButton(NO_AUDIO);
            associatedAudio = new JRadioButton(ASSOCIATED_AUDIO);
            audioGroup.add(noAudio);
            audioGroup.add(associatedAudio);
            audioGroup.add(challengeAudio);
            // No audio is the default until the user picks otherwise.
            noAudio.setSelected(true);

            JPanel audioPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            audioPanel.add(noAudio);
            audioPanel.add(associatedAudio);
            audioPanel.add(challengeAudio);
            cameraPanel.add(audioPanel, BorderLayout.SOUTH);
        }
        return cameras.get();
    }

    private StartButtonActionListener getStartButtonActionListener() {
        if (startButtonActionListener == null) {
            startButtonActionListener = new StartButtonActionListener(this);
        }
        return startButtonActionListener;
    }

    /**
     * The pause checkbox sits on the left and the start/abort button on the right; the empty panel
     * east of the button acts as a spacer.
     */
    private JPanel getDownloadButtonPanel() {
        if (downloadButtonPanel == null) {
            downloadButtonPanel = new JPanel(new BorderLayout());
            downloadButton.addActionListener(getStartButtonActionListener());
            downloadButtonPanel.add(pauseViewer, BorderLayout.WEST);
            JPanel east = new JPanel(new BorderLayout());
            east.add(new JPanel(), BorderLayout.EAST);
            east.add(downloadButton, BorderLayout.CENTER);
            downloadButtonPanel.add(east, BorderLayout.EAST);
        }
        return downloadButtonPanel;
    }

    // DownloadControl methods
    public void downloadPARDataBetween(long start, long end, long cameras, String destination) {
        // The four-argument form passes an empty suffix to the full method.
        downloadPARDataBetween(start, end, cameras, destination, "");
    }

    /**
     * Validates the destination on the calling thread, may ask to confirm an overwrite, then
     * starts the download on a new thread so the caller is not blocked.
     */
    public void downloadPARDataBetween(final long start, final long end, final long cameras, String destination, final String suffix) {
        destinationFile = new File(destination);
        // A directory or a path with an empty name gives a failure message instead of a download.
        if (destinationFile.isDirectory() || destinationFile.getName().length() == 0) {
            onDownloadFail(NO_FILENAME_SPECIFIED);
        } else {
            // A zero camera mask is allowed only when "everything" exists and is checked.
            if (cameras == 0 && (everything.isNone() || !everything.some().isSelected())) {
                onDownloadFail(NO_CAMERAS_SELECTED);
                return;
            }
            // The extension check ignores case: "site.par" stays as it is, "site" becomes
            // "site.PAR".
            if (!destination.toUpperCase(Locale.ENGLISH).endsWith(".PAR")) {
                destination += ".PAR";
            }

            destinationFile = new File(destination);
            if (destinationFile.exists()) {
                // prepare dialog to warn about overwriting the file
                if (JOptionPane.showConfirmDialog(JDownloadDialog.this, FILE_ALREADY_EXISTS, CONFIRM, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                    onDownloadFail(null);
                    return;
                }
                // After the user agrees to overwrite, the file is removed along with the split
                // parts named after it.
                destinationFile.delete();
                //also delete partial filed made earlier
                final String finalDestination = destinationFile.getName().toLowerCase(Locale.ENGLISH);
                File[] files = destinationFile.getAbsoluteFile().getParentFile().listFiles(new FileFilter() {
                    public boolean accept(File pathname) {
                        // The destination ends in .par (any case) after the step above, so indexOf
                        // finds it. For "Site.PAR" the prefix is "site_", which matches
                        // "site_1.par" but not "site.par" itself.
                        return pathname.getName().toLowerCase(Locale.ENGLISH).startsWith(finalDestination.substring(0, finalDestination.indexOf(".par")) + '_');
                    }
                });
                for (File file : files) {
                    file.delete();
                }
            }
            new Thread() {
                @Override
                public void run() {
                    // destinationFile is read when this thread runs, not when it is created, so a
                    // change to the field in between alters the target.
                    getDownloadControlSupport().downloadPARDataBetween(start, end, cameras, destinationFile.getAbsolutePath(), suffix);
                }
            }.start();
        }
    }

    /**
     * Starts a raw download of everything between start and end into the given location on a new
     * thread, with no validation or overwrite prompt.
     */
    public void downloadRawDataBetween(final long start, final long end, String destination) {
        destinationFile = new File(destination);
        new Thread() {
            @Override
            public void run() {
                DownloadControlSupport support = getDownloadControlSupport();
                support.downloadRawDataBetween(start, end, destinationFile.getAbsolutePath());
            }
        }.start();
    }

    /**
     * Delegates directly, so the forbidden and timeout exceptions from the support object reach
     * the caller unchanged.
     */
    public String[] getFilesContainingVideoBetween(long start, long end) throws ForbiddenException, SocketTimeoutException {
        return getDownloadControlSupport().getFilesContainingVideoBetween(start, end);
    }

    /**
     * The pause checkbox is unlocked at once, while the abort request runs on a background Worker
     * so the UI thread is not held up.
     */
    public void abortDownload() {
        pauseViewer.setEnabled(true);
        new Worker() {
            @Override
            public void doInBackground() {
                getDownloadControlSupport().abortDownload();
            }
        }.execute();
    }

    /**
     * Records the viewer's state before pausing it, so completion or failure can restore it; the
     * UI updates are queued to the event thread because this callback may arrive from the download
     * thread.
     */
    public void onDownloadStart(final int totalFilesToDownload) {
        // Pause the main viewer if required
        final ControlSet cs = getControlSet();
        final JViewer vc;
        // The assignment inside the condition fetches the viewer once; the viewer is paused only
        // when the box is ticked and a control set and viewer both exist.
        if (pauseViewer.isSelected() && cs != null && (vc = cs.getViewerControl()) != null) {
            previousViewerState = vc.getState();
            new Worker() {
                @Override
                public void doInBackground() {
                    vc.pause();
                }
            }.execute();
        }

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                statusBar.setMainMessage(DOWNLOADING + ' ');
                statusBar.setShowProgress(0, totalFilesToDownload);
                statusBar.setProgressStringPainted(true);
                // While a download runs, the start button becomes the abort button; completion or
                // failure sets it back.
                downloadButton.setText(ABORT);
            }
        });
    }

    /**
     * Progress callback, queued to the event thread. Progress is shown as downloaded files plus
     * one, so with 2 of 5 done the bar reads 3 of 5, counting the file in progress.
     */
    public void onDownloadUpdate(final int noFilesDownloaded, final int totalFilesToDownload, final String currentFile) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                statusBar.updateProgressValue(noFilesDownloaded + 1);
                File f = new File(currentFile);
                // The message is rebuilt only when the file changes, so repeated updates for one
                // file do not rewrite the status text.
                if (JDownloadDialog.this.currentFile == null || ! JDownloadDialog.this.currentFile.equals(f)) {
                    JDownloadDialog.this.currentFile = f;
                    statusBar.setMainMessage(DOWNLOADING + ' ' + JDownloadDialog.this.currentFile.getName());
                }
            }
        });
    }

    /**
     * Unlike the other callbacks, this sets the message directly on the calling thread.
     */
    public void onDownloadUpdate(String message) {
        statusBar.setMainMessage(message);
    }

    /**
     * After a successful download this indexes the files, optionally runs an export, and then
     * restores the button and the viewer; the status-bar part is queued to the event thread.
     */
    public void onDownloadComplete(final boolean succeeded) {
        // if the viewer was paused before the download, and the user wanted it paused after
        ControlSet cs = getControlSet();
        final JViewer vc;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                statusBar.setShowProgress(false);
                if (succeeded) {
                    statusBar.setMainMessage(DOWNLOAD_COMPLETE);
                } else {
                    downloadButton.setText(START_DOWNLOAD);
                }
            }
        });
        // On failure the progress bar goes, the failure message stays and the button can start a
        // download again. No export runs and the viewer state is not restored here.
        if (!succeeded) {
            return;
        }
        // Filled from the downloaded PAR and VID files, and exported unless "everything" is
        // checked, in which case the replay server's own index is exported instead.
        MasterIndexFile index = new MasterIndexFile(Option.none());
        if (everything.isNone() || !everything.some().isSelected()) {
            if (succeeded) {
                for (DownloadFile file : downloadedFiles) {
                    try {
                        // Entries whose full path equals DownloadUpdateManager.ALL are skipped.
                        // Each other name is resolved through massage and imported according to
                        // its extension; other extensions are ignored.
                        if (!file.getFullPathFilename().equals(DownloadUpdateManager.ALL)) {
                            File theFile = massage(destinationFile, file.getFilename());
                            if (theFile.getName().toLowerCase(Locale.ENGLISH).endsWith(".par")) {
                                index.importVideoPartition(new PARFile(theFile));
                            }
                            if (theFile.getName().toLowerCase(Locale.ENGLISH).endsWith(".vid")) {
                                index.importVideoPartition(new VIDFile(theFile));
                            }
                        }
                    } catch (IOException e) {
                        // An unreadable downloaded file aborts completion with an unchecked
                        // exception, so the button and viewer restore below do not run.
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        else {
            // In "everything" mode the temporary PAR destination created for a controls-free show
            // is deleted, since the export reads the replay server index.
            if (tempFile != null) {
                if (tempFile.exists()) {
                    tempFile.delete();
                }
            }
        }
        // create avi (like actually Export)

        if (newDownloadButtonPanel.avi.isSelected() || newDownloadButtonPanel.dvd.isSelected() || newDownloadButtonPanel.evidenceDisc.isSelected()) {
            // A zero popup delay makes the monitor appear at once, at 0%, for the export worker to
            // advance through the notification's progress method.
            final ProgressMonitor progressMonitor = new ProgressMonitor(this, Common.EXPORTING, "", 0, 100);
            progressMonitor.setMillisToDecideToPopup(0);
            progressMonitor.setMillisToPopup(0);
            progressMonitor.setProgress(0); // 0% at start.
            UserNotification user = new UserNotification() {
                public void tell(String message) {
                    statusBar.setMainMessage(message);
                }

                public void notify(String message) {
                    if (message != null) {
                        JOptionPane.showMessageDialog(JDownloadDialog.this, message);
                    }
                }

                public void progress(int percent, String action) {
                    progressMonitor.setProgress(percent);
                    progressMonitor.setNote(action);
                }

                // An empty first choice is prepended and preselected, so an unchanged selection or
                // a cancelled dialog returns none; any other pick returns Some(choice).
                public Option<String> chooseOneOf(String information, String... options) {
                    String[] actualOptions = new String[options.length + 1];
                    actualOptions[0] = "";
                    System.arraycopy(options, 0, actualOptions, 1, options.length);
                    Object result = JOptionPane.showInputDialog(
                            JDownloadDialog.this,
                            information,
                            information,
                            JOptionPane.QUESTION_MESSAGE,
                            null,
                            actualOptions,
                            actualOptions[0]);
                    return (result != null && !result.toString().isEmpty()) ? Option.some(result.toString()) : Option.<String>none();
                }
            };
            // The camera mask is read from the checkbox list through EDT.Task, since this callback
            // may run off the event thread.
            BitMask cameraMask = new EDT.Task<BitMask>() {
                public BitMask runOnEdt() {
                    return cameras.get().getCameraMask();
                }
            }.waitFor();

            // Exports from the replay server's index with temporary-PAR deletion off; if the
            // server thread has gone by now, nothing is exported.
            if (everything.isSome() && everything.some().isSelected()) {
                ReplayServerThread replayServerThread = observer.replayServerThread;
                if (replayServerThread != null) {
                    MasterIndexFile replayServerIndex = replayServerThread.getIndex();
                    Worker worker = newDownloadButtonPanel.worker(replayServerIndex, cameraMask, user, JDownloadDialog.this, false);
                    worker.execute();
                }
            } else {
                // The last argument comes from isTempPARDelete, which compares the picker against
                // the seeded time range.
                newDownloadButtonPanel.worker(index, cameraMask, user, JDownloadDialog.this, isTempPARDelete()).execute();
            }
        }

        // Restore the viewer state
        downloadButton.setText(START_DOWNLOAD);
        pauseViewer.setEnabled(true);
        // The viewer state is restored here on the calling thread, whereas onDownloadFail restores
        // it on a Worker.
        if (pauseViewer.isSelected() && cs != null && (vc = cs.getViewerControl()) != null && previousViewerState != null) {
            previousViewerState.applyTo(vc);
        }
    }

    /**
     * Resolves a downloaded name by trying, in order: the name inside dest when dest is a
     * directory, the name as a path containing a separator, a sibling of dest, and finally dest
     * itself. E.g. with dest "/out/a.PAR", filename "a_1.PAR" that exists as "/out/a_1.PAR"
     * resolves to that sibling.
     */
    private static File massage(File dest, String filename) {
        File file = new File(dest, filename);
        if (dest.isDirectory() && file.exists()) return file;
        File absoluteFile = new File(filename);
        if (absoluteFile.exists() && filename.contains(File.separator)) {
            return absoluteFile; // winter/dec/...
        }
        File sibling = new File(dest.getParent(), filename);
        return sibling.exists() ? sibling : dest;
    }

    /**
     * A null reason means the user cancelled and only the status bar changes. Any other reason
     * shows a modal error and a failure message; both paths reset the progress bar and the button.
     */
    public void onDownloadFail(@Nullable String reason) {
        // if the viewer was paused before the download, and the user wanted it paused after
        ControlSet cs = getControlSet();
        final JViewer vc;

        if (reason == null)
            statusBar.setMainMessage(USER_CANCELLED);
        else {
            JOptionPane.showMessageDialog(this, reason, Common.ERROR, JOptionPane.ERROR_MESSAGE);
            statusBar.setMainMessage(DOWNLOAD_FAILED + ' ' + reason);
        }
        statusBar.setShowProgress(false);
        downloadButton.setText(START_DOWNLOAD);

        // would the viewer have been playing downloading
        pauseViewer.setEnabled(true);
        // Restores the pre-download viewer state on a Worker, and only if a state was recorded at
        // start.
        if (pauseViewer.isSelected() && previousViewerState != null && cs != null && (vc = cs.getViewerControl()) != null) {
            new Worker() {
                @Override
                public void doInBackground() {
                    previousViewerState.applyTo(vc);
                }
            }.execute();
        }

    }

    /**
     * Fixed download policy read by DownloadControlSupport: interrupted transfers resume on their
     * own, and output is split at 50 megabytes.
     */
    public boolean resumeAutomatically() {
        return true;
    }

    public boolean splitAt50Megabytes() {
        return true;
    }

    /**
     * The control set lives in the support object, so both calls create that object if it does not
     * exist yet.
     */
    public void setControlSet(ControlSet cs) {
        getDownloadControlSupport().setControlSet(cs);
    }

    public ControlSet getControlSet() {
        return getDownloadControlSupport().getControlSet();
    }

    /**
     * A null path is ignored, leaving any earlier destination in place.
     */
    public void setDownloadLocation(File path) {
        if (path != null) {
            destinationFile = path;
        }
    }

    /**
     * Returns the folder part of the typed path, ending in a separator, e.g. "C:\out\a.PAR" gives
     * "C:\out\". It also overwrites destinationFile, and returns null when the typed path has no
     * parent.
     */
    public String getDownloadLocation() {
        destinationFile = new File(fileField.getText());
        String retStr = destinationFile.isDirectory() ? fileField.getText() : destinationFile.getParent();
        if ((retStr != null) && (retStr.length() != 0)) {
            String fs = System.getProperty("file.separator");
            if (!retStr.endsWith(fs)) {
                retStr += fs;
            }
        }
        return retStr;
    }

    /**
     * Copies the location, window bounds and pause choice into the settings, then writes the whole
     * document as UTF-8; an I/O failure is printed and otherwise ignored.
     */
    public void writeSettingsFile() {
        try {
            getDownloadEditorSettings().setRawPath(getDownloadLocation());
            getDownloadEditorSettings().setXpos(getX());
            getDownloadEditorSettings().setYpos(getY());
            getDownloadEditorSettings().setWidth(getWidth());
            getDownloadEditorSettings().setHeight(getHeight());
            getDownloadEditorSettings().setPauseVideo(pauseViewer.isSelected());

            XMLOutputter outputter = new XMLOutputter();
            // Opening the stream truncates the file, so a failure during output can leave it
            // partly written; the finally block still closes the writer.
            OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(downloadSettingsXML), "UTF-8");
            try {
                outputter.output(getDocument(), writer);
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //used when the parent component is to work out the hint for where
    //the downloader is more needed.
    public void setVisible(boolean s, boolean showDownloadControls) {
        // Showing reads the saved location and pause choice, builds the UI on the first show,
        // arranges the panels by showDownloadControls and refills the fields. Hiding aborts any
        // download, saves the settings only when controls were shown, and deletes temp files when
        // the destination panel is hidden.
        if (s) {
            final ControlSet cs = getControlSet();
            EDT.create(null);
            JCameraCheckboxList cameras = new JCameraCheckboxList();
            cameras.setControlSet(cs);
            DownloadEditorSettings des = getDownloadEditorSettings();
            setDownloadLocation(new File(des.getRawPath()));
            pauseViewer.setSelected(des.isPauseVideo());

            // determine the required page size
            if (firstShow) {
                // Runs once per dialog; the time range is seeded from the viewer only while
                // startTime is still zero.
                createUI();
                if (startTime == 0) {
                    final JViewer vc;
                    if (cs != null && (vc = cs.getViewerControl()) != null) {
                        // Scaled by 1000 into the millisecond values the time picker is given
                        // below.
                        startTime = vc.getCurrentJulianTime() * 1000L;
                    }
                    if (endTime == 0) {
                        endTime = startTime;
                    }
                }

                // set the most appropriate type of download view
                switchToFilterView();
                // Later shows reuse the built panels and skip the time seeding.
                firstShow = false;
            }

            getDownloadType().setVisible(showDownloadControls);
            getDestinationPanel().setVisible(showDownloadControls);
            // Without download controls the dialog always downloads filtered data into a new
            // temporary PAR file.
            if (!showDownloadControls) {
                getDownloadEditorSettings().setDownloadType(FILTERED_DOWNLOAD_KEY);
                getRawDownloadTablePanel().setVisible(false);
                filtered.setSelected(true);
                String tmpfilename;
                while (true) {
                    // Tries random "tmp<n>.PAR" names in the temp directory; an existing match is
                    // deleted and another name drawn, so the loop ends on a name that does not
                    // exist.
                    tmpfilename = System.getProperty("java.io.tmpdir") + File.separator + "tmp" + String.valueOf(new Random().nextInt(Integer.MAX_VALUE)) + ".PAR";
                    destinationFile = new File(tmpfilename);
                    if (destinationFile.exists()) {
                        destinationFile.delete();
                    } else {
                        break;
                    }
                }
                tempFile = destinationFile;
            } else {
                if (filtered.isSelected()) {
                    getDownloadEditorSettings().setDownloadType(FILTERED_DOWNLOAD_KEY);
                } else {
                    getDownloadEditorSettings().setDownloadType(RAW_DOWNLOAD_KEY);
                }
            }

            timePicker.setStartDateInMillis(startTime);
            timePicker.setEndDateInMillis(endTime);
            getCamerasAndAudio().rebuildCameraFilter();
            getCamerasAndAudio().setVisible(filtered.isSelected());

            // A directory destination gets a trailing separator in the field, marking it as a
            // folder; the field is then cleared so later calls read the location from the text
            // field.
            if (destinationFile != null) {
                if (destinationFile.isDirectory()) {
                    fileField.setText(destinationFile.getAbsolutePath() + File.separator);
                } else {
                    fileField.setText(destinationFile.getAbsolutePath());
                }
                destinationFile = null;
            } else {
                fileField.setText(null);
            }
            // ensure the right text is on the start/abort button, although this should never be an issue
            downloadButton.setText(START_DOWNLOAD);
            // getControlSet must be non-null here; the listener added on each show is removed in
            // the window-closing handler.
            getControlSet().addPropertyChangeListener(getCameraChangeListener());
        } else {
            abortDownload();
            if (showDownloadControls) {
                writeSettingsFile();
            }
            // A hidden destination panel means the temp PAR flow was used, so tempFile was set on
            // that show.
            if (!getDestinationPanel().isVisible()) {
                // delete temp files associated with observer
                // do this as worker because file delete can hang (e.g. network drive no longer available)
                new Worker() {
                    protected void doInBackground() throws Exception {
                        for (File file : tempFile.getParentFile().listFiles(new FilenameFilter() {
                            public boolean accept(File dir, String name) {
                                // Matches names that start with the temp base name up to its first
                                // dot, e.g. "tmp42.PAR" deletes "tmp42.PAR" and parts such as
                                // "tmp42_1.PAR".
                                return name.startsWith(tempFile.getName().substring(0, tempFile.getName().indexOf('.')));
                            }
                        })) {
                            file.delete();
                        }
                    }
                }.execute();
            }
        }
        // Packing only on show lets the layout resize to the panels made visible above; centring
        // and the real visibility change come last.
        if (s) {
            pack();
        }
        setLocationRelativeTo(getParent());
        super.setVisible(s);
    }

    /**
     * This tracks when the Raw / Filter radio buttons are changed.
     */
    public void itemStateChanged(ItemEvent e) {
        // Only SELECTED events act, so the DESELECTED event of the other button in the group is
        // ignored and each switch is handled once.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            if (e.getSource() == filtered) {
                switchToFilterView();
                getDownloadEditorSettings().setDownloadType(FILTERED_DOWNLOAD_KEY);
            } else {
                switchToRawView();
                getDownloadEditorSettings().setDownloadType(RAW_DOWNLOAD_KEY);
            }

            doLayout();
        }
    }

    /**
     * Set the column widths for the table and header.
     */
    public synchronized void initColumnSizes(JTable table, TableModel model) {
        // Auto-resize is off so the preferred widths set below take effect; widths come from the
        // font's measured text.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        FontMetrics fm = table.getFontMetrics(table.getFont());
        // The current on-screen width, so the last column can take up what the others leave.
        int tableWidth = table.getWidth(); // contrast JTable.getPreferredScrollableViewportSize().getWidth()

        int totalWidth = 0;
        // Every column except the last is sized to its widest text.
        for (int i = 0; i < table.getColumnCount() - 1; i++) {
            TableColumn c = table.getColumn(table.getColumnName(i));
            int colWidth = determineColumnWidth(c, model, fm);
            c.setPreferredWidth(colWidth);
            totalWidth += colWidth;
        }
        // Setting the last column to the remaining viewport Column.
        TableColumn c = table.getColumn(table.getColumnName(table.getColumnCount() - 1));
        // The last column gets the remaining width but at least 100, e.g. table 500 and others 450
        // gives 50, raised to 100.
        int lastColWidth = tableWidth - totalWidth;
        lastColWidth = (lastColWidth < 100) ? 100 : lastColWidth;
        c.setPreferredWidth(lastColWidth);
    }

    /**
     * True only when the picked range differs from the seeded startTime/endTime, the "everything"
     * box exists and it is unchecked; with no replay server the result is always false.
     */
    private boolean isTempPARDelete() {
        return ((timePicker.getStartDateInMillis() != startTime || timePicker.getEndDateInMillis() != endTime) && everything.isSome() && !everything.some().isSelected());
    }

    /**
     * Filtered mode: the chooser picks single files, filtered by PARFileFilter, the camera panel
     * shows, and the raw table hides; getCamerasAndAudio builds the camera list if this is the
     * first use.
     */
    private void switchToFilterView() {
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setFileFilter(new PARFileFilter());
        fileTitle.setTitle(SAVE_FILE_AS);
        getCamerasAndAudio();
        cameraPanel.setVisible(true);
        getRawDownloadTablePanel().setVisible(false);
    }

    /**
     * Raw mode: the chooser picks directories and the field is reduced to a folder.
     */
    private void switchToRawView() {
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.setFileFilter(fileChooser.getAcceptAllFileFilter());
        fileTitle.setTitle(SAVE_FILES_IN);
        File file = new File(fileField.getText());
        // Reads as (existing non-directory) or (name ending in .par), so "C:\out\a.PAR" becomes
        // "C:\out" whether or not the file exists.
        if (file.exists() && !file.isDirectory() || file.getName().toLowerCase(Locale.ENGLISH).endsWith(".par")) {
            fileField.setText(file.getAbsoluteFile().getParentFile().getAbsolutePath());
        }
        cameraPanel.setVisible(false);
        getRawDownloadTablePanel().setVisible(true);
    }

    /**
     * Returns the widest of the header and every cell, each measured with a dot on both sides,
     * plus 4 pixels; a null cell value throws here.
     */
    private static int determineColumnWidth(TableColumn col, TableModel model, FontMetrics fm) {
        // Get width of column header
        String value = (String) col.getHeaderValue();
        int headerWidth = fm.stringWidth('.' + value.trim() + '.');

        // Get maximum width of column data
        int columnNumber = col.getModelIndex();
        int max = headerWidth;
        int nrows = model.getRowCount();
        for (int i = 0; i < nrows; i++) {
            value = model.getValueAt(i, columnNumber).toString();
            int columnWidth = fm.stringWidth('.' + value.trim() + '.');
            if (columnWidth > max) {
                max = columnWidth;
            }
        }
        max += 4;
        return max;
    }

    /**
     * Created once, with 0 and 100 as its bounds.
     */
    public EDT<ProgressCellRenderer> getProgressRenderer() {
        if (progressRenderer == null) {
            progressRenderer = EDT.create(new ProgressCellRenderer(this, 0, 100));
        }
        return progressRenderer;
    }

    /**
     * Null or any text other than "true" (any case, trimmed) gives false.
     */
    public static boolean getBoolean(Element e) {
        return e != null && Boolean.parseBoolean(e.getTextTrim());
    }

    /**
     * Null or unparsable text gives 0; a parse failure is also printed.
     */
    public static int getInt(Element e) {
        int retInt = 0;
        if (e != null) {
            try {
                retInt = Integer.parseInt(e.getTextTrim());
            } catch (NumberFormatException e1) {
                e1.printStackTrace();
            }
        }
        return retInt;
    }

    /**
     * Returns the parent's existing child with e's name when there is one, else attaches e to the
     * parent and returns it; null returns null. E.g. a new "Width" element is added once, and
     * later calls return the stored one.
     */
    public static Element getElement(Element e, Element parent) {
        Element retElement = e;
        if (e != null) {
            String name = e.getName();
            Element newElement = parent.getChild(name);
            if (newElement != null) {
                retElement = newElement;
            } else {
                parent.addContent(e);
            }
        }
        return retElement;
    }

    @Override
    public void setVisible(boolean visible) {
        // Every plain show or hide goes through the two-argument form with download controls on,
        // so hiding this way also saves the settings.
        setVisible(visible, true);
    }

}
