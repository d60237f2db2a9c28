/*
 * Loads one ResourceBundle when the class is initialised and exposes each localised label as a
 * public String constant, then fileChooserI18n copies a subset of those labels into UIManager so
 * Swing file choosers and option panes show them. Every constant is read in the static
 * initialiser, so a bundle or key that cannot be found makes class initialisation fail and no
 * constant is usable. The values follow the default locale at the moment the class is first used;
 * a later change of locale does not alter them.
 */
package uk.org.minerio.i18n;

import java.util.ResourceBundle;

import javax.swing.UIManager;

/**
 * Common strings common to most/all applications.
 * 
 */
public class Common {
	/**
	 * The base name is this class's fully qualified name, so the properties files are looked up
	 * beside this class on the classpath, with the variant for the default locale preferred over
	 * the base file.
	 */
	private static final ResourceBundle resources = ResourceBundle.getBundle( Common.class.getName() );
	/**
	 * These initialisers use resources, which must stay declared above them; a use before its
	 * declaration would not compile.
	 */
	public static final String SHOW_DISCONNECTED_CAMERAS = resources.getString("ShowDisconnectedCameras");
	public static final String HIDE_DISCONNECTED_CAMERAS = resources.getString("HideDisconnectedCameras");
	public static final String DELETE = resources.getString("Delete");
	public static final String CANNOT_DELETE = resources.getString("CannotDelete");
	/**
	 * Unlike most constants here, this name does not mirror its key, which is
	 * "ServerAlreadyExists".
	 */
	public static final String TEMP_SERVER_ALREADY_EXISTS = resources.getString("ServerAlreadyExists");

	/**
	 * Most constants from here on read a key that is the constant's name in camel case; getString
	 * throws MissingResourceException for any key absent from the bundle.
	 */
	public static final String ADDRESS = resources.getString("Address");
    public static final String DIGEST = resources.getString("Digest");
    public static final String INVESTIGATOR_COMMENTS = resources.getString("InvestigatorComments");
    public static final String WATERMARKING_REPORT = resources.getString("WatermarkingReport");
    public static final String GENERATED = resources.getString("Generated");
    public static final String MACHINE_DETAILS = resources.getString("MachineDetails");
    public static final String FILE = resources.getString("File");
    public static final String START_OR_END = resources.getString("StartOrEnd");
    public static final String ENTRIES = resources.getString("Entries");
    public static final String CAMERAS = resources.getString("Cameras");
    public static final String WATERMARK_STEP = resources.getString("WatermarkStep");
    public static final String SIGNATURE = resources.getString("Signature");
    public static final String COMPLETE = resources.getString("Complete");
    public static final String SITES_DIRECTORY_UNAVAILABLE = resources.getString("SitesDirectoryUnavailable");
	public static final String BROWSE_TO_THE_LOCATION = resources.getString("BrowseToTheLocation");
	public static final String RETRY = resources.getString("Retry");
	/**
	 * Shared by the file chooser's cancel button, its tooltip and the option pane's cancel button.
	 */
	public static final String CANCEL = resources.getString("Cancel");
	public static final String FROM = resources.getString("From");
	public static final String BROWSE = resources.getString("Browse");
	public static final String AVI = resources.getString("Avi");
    /**
     * This label and the rest are plain values; nothing in this class formats or fills them in.
     */
    public static final String ERROR = resources.getString("Error");
    /**
     * From here to DETAILS_VIEW, these labels are consumed by fileChooserI18n along with SAVE_IN
     * further down.
     */
    public static final String FILES_OF_TYPE = resources.getString("FilesOfType");
    public static final String LOOK_IN = resources.getString("LookIn");
    public static final String UP = resources.getString("Up");
    public static final String FILENAME = resources.getString("Filename");
    public static final String HOME = resources.getString("Home");
    public static final String NEW_FOLDER = resources.getString("NewFolder");
    public static final String LIST_VIEW = resources.getString("ListView");
    public static final String DETAILS_VIEW = resources.getString("DetailsView");
    /**
     * Used for both the file chooser's save button text and its tooltip.
     */
    public static final String SAVE = resources.getString("Save");
    public static final String OPEN = resources.getString("Open");
    public static final String UPDATE = resources.getString("Update");
    public static final String HELP = resources.getString("Help");
    public static final String NO = resources.getString("No");
    /**
     * The key is "Ok", so the bundle entry must use that spelling and case.
     */
    public static final String OK = resources.getString("Ok");
    public static final String YES = resources.getString("Yes");
    public static final String VIEWER = resources.getString("Viewer");
    public static final String FILTERING = resources.getString("Filtering");
    public static final String TEXT_IN_IMAGE_HEADER_SEARCH = resources.getString("TextInImageHeaderSearch");
    public static final String TEXT = resources.getString("Text");
    public static final String ALARM_TYPE_FILTER = resources.getString("AlarmTypeFilter");
    public static final String APPLY = resources.getString("Apply");
	public static final String STOP = resources.getString("Stop");
    /**
     * Declared among the other labels but consumed by fileChooserI18n for the save dialog's folder
     * label.
     */
    public static final String SAVE_IN = resources.getString("SaveIn");
	public static final String DATE_RANGE = resources.getString("DateRange");
	public static final String IMPORTING_VIDEO = resources.getString("ImportingVideo");
	public static final String SUCCESSFULLY_IMPORTED_VIDEO_PARTITION_FILE = resources.getString("SuccessfullyImportedVideoPartitionFile");
	/**
	 * The key keeps the constant's spelling, "XXSuccessfulImports".
	 */
	public static final String XX_SUCCESSFUL_IMPORTS = resources.getString("XXSuccessfulImports");
	public static final String INCIDENT_FINDER = resources.getString("IncidentFinder");
	public static final String NO_MATCHING_RECORDS = resources.getString("NoMatchingRecords");
	public static final String FULL_SCREEN_DOUBLE_CLICK_TO_EXIT = resources.getString("FullScreenDoubleClickToExit");
	public static final String SELECT_DISC_WRITER = resources.getString("SelectDiscWriter");
	public static final String EVIDENCE_CD_OR_DVD = resources.getString("EvidenceCdOrDvd");
	public static final String AVI_FOR_MEDIA_PLAYERS = resources.getString("AviForMediaPlayers");
	public static final String EXPORT_FORMAT = resources.getString("ExportFormat");
	public static final String MAKE_SURE_THERE_IS_A_BLANK_DISC_IN_THE_DRIVE_BEFORE_PROCEEDING = resources.getString("MakeSureThereIsABlankDiscInTheDriveBeforeProceeding");
	public static final String EXPORTING = resources.getString("Exporting");
	public static final String CREATING_DVD_STRUCTURE = resources.getString("CreatingDvdStructure");
	public static final String BURNING_DVD = resources.getString("BurningDvd");
	public static final String EXPORTING_VIDEO = resources.getString("ExportingVideo");
	public static final String SCANNING_FOR_DISC_WRITERS = resources.getString("ScanningForDiscWriters");
	public static final String EVERYTHING = resources.getString("Everything");
	public static final String EDIT_INTERACTIVE_MAP = resources.getString("EditInteractiveMap");
	public static final String BURNING_DISC_IMAGE = resources.getString("BurningDiscImage");
	public static final String AUTOMATICALLY_PLAY_VIDEO_FROM_NEW_DRIVES = resources.getString("AutomaticallyPlayVideoFromNewDrives");
	public static final String CANCEL_YOU_WILL_NOT_BE_ABLE_TO_SAVE_SITES = resources.getString("CancelYouWillNotBeAbleToSaveSites");
	/**
	 * Read from the key "CannotReachXX", spelled as the constant is.
	 */
	public static final String CANNOT_REACH_XX = resources.getString("CannotReachXX");
	public static final String FILE_IS_CORRUPT = resources.getString("FileIsCorrupt");
	public static final String FTP_DETAILS_REQUIRED = resources.getString("FtpDetailsRequired");
	public static final String THIS_SEGMENT = resources.getString("ThisSegment");
	public static final String ALL_SEGMENTS = resources.getString("AllSegments");
	/**
	 * Last label read from the bundle; any new constant needs a matching key in every properties
	 * file that could be loaded, or class initialisation fails.
	 */
	public static final String MAKE_ANOTHER_COPY = resources.getString("MakeAnotherCopy");

	
    /**
     * Localise strings used by JFileChooser and JOptionPane.
     */
    public static void fileChooserI18n() {
        // UIManager.put stores developer defaults, which take precedence over look and feel
        // defaults; Swing components read them when they are built, so this should run before the
        // dialogs it localises are created.
        UIManager.put("FileChooser.filesOfTypeLabelText", FILES_OF_TYPE);
        UIManager.put("FileChooser.lookInLabelText", LOOK_IN);
        UIManager.put("FileChooser.saveInLabelText", SAVE_IN);
        UIManager.put("FileChooser.upFolderToolTipText", UP);
        UIManager.put("FileChooser.fileNameLabelText", FILENAME);
        UIManager.put("FileChooser.homeFolderToolTipText", HOME);
        UIManager.put("FileChooser.newFolderToolTipText", NEW_FOLDER);
        UIManager.put("FileChooser.listViewButtonToolTipText", LIST_VIEW);
        UIManager.put("FileChooser.detailsViewButtonToolTipText", DETAILS_VIEW);
        // Button text and tooltip for each chooser action use the same label.
        UIManager.put("FileChooser.saveButtonText", SAVE);
        UIManager.put("FileChooser.openButtonText", OPEN);
        UIManager.put("FileChooser.cancelButtonText", CANCEL);
        UIManager.put("FileChooser.updateButtonText", UPDATE);
        UIManager.put("FileChooser.helpButtonText", HELP);
        UIManager.put("FileChooser.saveButtonToolTipText", SAVE);
        UIManager.put("FileChooser.openButtonToolTipText", OPEN);
        UIManager.put("FileChooser.cancelButtonToolTipText", CANCEL);
        UIManager.put("FileChooser.updateButtonToolTipText", UPDATE);
        UIManager.put("FileChooser.helpButtonToolTipText", HELP);
        // The option pane entries reuse the Cancel, No, Ok and Yes labels, so one translation
        // covers both dialog kinds.
        UIManager.put("OptionPane.cancelButtonText", CANCEL);
        UIManager.put("OptionPane.noButtonText", NO);
        UIManager.put("OptionPane.okButtonText", OK);
        UIManager.put("OptionPane.yesButtonText", YES);
    }
}
