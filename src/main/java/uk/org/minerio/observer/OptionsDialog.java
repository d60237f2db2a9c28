/*
 * Builds a modal settings dialog and binds each control to one property of a shared
 * ObserverProperties object. Tab builders run in the constructor, and each reads the current
 * property value into its control and then attaches a listener that writes every later edit
 * straight back into that object. Because of that, the properties already hold the edits when the
 * dialog closes, whichever button closed it, and the return code is the only record of OK versus
 * Cancel. The toolbar location is the exception: it is written only when OK is pressed. Transcode
 * profiles are kept in a table model that callers fill and read through setTranscodeProfiles and
 * getTranscodeProfiles.
 */
package uk.org.minerio.observer;

import fj.data.Option;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import net.miginfocom.swing.MigLayout;

import uk.org.minerio.control.TranscodeProfiles;
import uk.org.minerio.geocoding.Geocoder;
import uk.org.minerio.geocoding.google.GoogleGeocoder;
import uk.org.minerio.geocoding.openStreetMap.OpenStreetMapGeocoder;
import uk.org.minerio.i18n.Common;
import uk.org.minerio.io.FileProcessing;
import uk.org.minerio.io.file.GenericVideoHeader;
import uk.org.minerio.swing.CloseableDialog;
import uk.org.minerio.swing.LooseGridLayout;
import uk.org.minerio.swing.State;
import uk.org.minerio.util.SpeedUnits;
import uk.org.minerio.util.Strings;
import uk.org.minerio.util.Tracer;

/**
 * Modal dialog whose inner handler classes are non-static so they can reach getProperties, the
 * transcode table and the dialog itself as the parent of the pop-ups they open.
 */
final class OptionsDialog extends CloseableDialog {

	/**
	 * Used only by the location service tab, to warn when the stored provider name matches no
	 * offered geocoder.
	 */
	private static final Logger log = Logger.getLogger(OptionsDialog.class.getName());

	/**
	 * Values for getReturnCode: OK_OPTION is set by the OK handler, and CANCEL_OPTION by the
	 * Cancel handler and by the initial field value.
	 */
	public final static int OK_OPTION = 0;
	public final static int CANCEL_OPTION = 1;

	/**
	 * The bundle is found by this class's fully qualified name, and every label below is looked up
	 * when the class is initialised, so a missing key makes getString throw at that point rather
	 * than when a tab is built.
	 */
	private static final ResourceBundle resources = ResourceBundle.getBundle(OptionsDialog.class.getName());

	private static final String DIALOG_TITLE = resources.getString("DialogTitle"); //$NON-NLS-1$
	private static final String OK = resources.getString("OK"); //$NON-NLS-1$
	private static final String CANCEL = resources.getString("Cancel"); //$NON-NLS-1$
	/**
	 * Public, unlike most labels, and used as the first tab title, so it is a string the selected
	 * argument of createTabbedSheet can match.
	 */
	public static final String BEHAVIOUR = resources.getString("Behaviour"); //$NON-NLS-1$
	private static final String NETWORK_TAB = resources.getString("NetworkTab");
	private static final String ARC_TAB = resources.getString("ARCTab");
	private static final String APPEARANCE = resources.getString("Appearance"); //$NON-NLS-1$
	private static final String LOCATION_SERVICE = resources.getString("LocationService");
	private static final String NETWORK_OPTIONS = resources.getString("NetworkOptions");
	private static final String SET_TIMEOUT = resources.getString("SetTimeout");
	private static final String PLAY_WITH_FRAME_DROP = resources.getString("PlayWithFrameDrop");
	private static final String IMAGE_SERVER_TREE = resources.getString("ImageServerTree");
	private static final String GOOGLE_EARTH_LINK = resources.getString("GoogleEarthLink");
	private static final String CHOOSE_LINK_FOLDER = resources.getString("ChooseGELinkFolder");
	private static final String ARC_PAR_LOG_TREE = resources.getString("ArcParLogTree");
	private static final String DEFAULT_VIDEO_LOG_FOLDER = resources.getString("DefaultVideoLogFolder");
	private static final String CHOOSE_FOLDER = resources.getString("ChooseFolder");
	private static final String CHOOSE_SITE_FOLDER = resources.getString("ChooseSiteFolder");
	private static final String EVENT_DATABASE = resources.getString("EventDatabase");
	private static final String SET_EVENTS_PER_PAGE = resources.getString("SetEventsPerPage");
	private static final String SET_EVENT_PRE_ALARM = resources.getString("SetEventPreAlarm");
	private static final String SET_EVENT_SEARCH_TIMEOUT = resources.getString("SetEventTimeout");
	private static final String CHOOSE_ACTION_ON_EVENT_SELECT = resources.getString("ChooseActionOnEventSelect");
	private static final String LIVE = resources.getString("Live");
	private static final String PLAY = resources.getString("Play");
	private static final String PAUSE = resources.getString("Pause");
	private static final String FAST_FORWARD = resources.getString("FastForward");
	private static final String REWIND = resources.getString("Rewind");
	private static final String DISPLAY_OPTIONS = resources.getString("DisplayOptions");
	private static final String LOCATION_SERVICE_OPTIONS = resources.getString("LocationServiceOptions");
	private static final String SELECT_LOCATION_PROVIDER = resources.getString("SelectLocationProvider");
	private static final String CHOOSE_IMAGE_HEADER_COLOURS = resources.getString("ChooseImageHeaderColours"); //$NON-NLS-1$
	private static final String SHOW_ACTIVE_VMD_ZONES = resources.getString("ShowActiveVMDZones"); //$NON-NLS-1$
	private static final String SHOW_VSD_OVERLAY = resources.getString("ShowVSDOverlay"); //$NON-NLS-1$
	private static final String SHOW_GRAPHICS_OVERLAY = resources.getString("ShowGraphicsOverlay");
	private static final String MAINTAIN_ASPECT_RATIO = resources.getString("MaintainAspectRatio");
	private static final String USE_24_HOUR_FORMAT = resources.getString("Use24HourFormat");
	private static final String HIDE_TIMEZONE = resources.getString("HideTimezone");
	private static final String SHOW_MILLISECONDS_IN_PAUSE = resources.getString("ShowMillisecondsInPause");
	private static final String SHOW_STREET_ADDRESS_IN_MAP = resources.getString("ShowStreetAddress");
	private static final String IMAGE_PANEL_BORDER_WIDTH = resources.getString("ImagePanelBorderWidth");
	private static final String SHOW_STORE_PRESET_BUTTON = resources.getString("ShowStorePresetButton");
	private static final String SHOW_RAW_TELEMETRY_COMMAND_BUTTON = resources.getString("ShowRawTelemetryCommandButton");
	private static final String EXAMPLE = resources.getString("Example"); //$NON-NLS-1$
	private static final String CHANGE_FOREGROUND = resources.getString("ChangeForeground"); //$NON-NLS-1$
	private static final String CHANGE_BACKGROUND = resources.getString("ChangeBackground"); //$NON-NLS-1$
	private static final String EMBEDDED_DATA_SETTINGS = resources.getString("EmbeddedDataSettings");
	private static final String EMBEDDED_SHOW_STATS = resources.getString("showStats");
	private static final String EDP_ADDRESS = resources.getString("edpAddress");
	private static final String EDP_PORT = resources.getString("edpPort");
	private static final String ACTION_ON_ALARM = resources.getString("actionOnAlarm");
	private static final String LOGOUT_OF_EDP_TO_CHANGE = resources.getString("LogoutToChangeEdpSettings"); //$NON-NLS-1$
	// Display Preset
	private static final String DISPLAY_PRESET_TITLE = resources.getString("DisplayPresetFile");
	private static final String DISPLAY_PRESET_TEXT1 = resources.getString("DisplayPresetText1");
	private static final String DISPLAY_PRESET_TEXT2 = resources.getString("DisplayPresetText2");
	/**
	 * Not localised; it is the caption of the browse buttons built with it.
	 */
	private static final String ELLIPSIS = "...";
	private static final String DISPLAY_PRESET_FILE_DIALOG_TITLE = resources.getString("DisplayPresetFileDialogTitle");
	private static final String DISPLAY_PRESET_FILE_TITLE = resources.getString("DisplayPresetFileTitle");
	private static final String DISPLAY_SEQUENCE_FILE_TITLE = resources.getString("DisplaySequenceFileTitle");
	private static final String SET_LOCATION_CONTROL_TOOLBAR = resources.getString("ControlToolBarLocation");
	private static final String CONTROL_TOOLBAR_LOCATION_NORTH = resources.getString("ControlToolBarLocationNorth");
	private static final String CONTROL_TOOLBAR_LOCATION_SOUTH = resources.getString("ControlToolBarLocationSouth");
	private static final String CONTROL_TOOLBAR_LOCATION_EAST = resources.getString("ControlToolBarLocationEast");
	private static final String CONTROL_TOOLBAR_LOCATION_WEST = resources.getString("ControlToolBarLocationWest");
	private static final String SPEED_UNITS_LABEL = resources.getString("SpeedUnitsDisplay");
	private static final String DISCONNECT_OPTIONS_TITLE = resources.getString("DisconnectOptionsTitle");
	private static final String DISCONNECT_SHOW_BLANKING_IMAGE = resources.getString("DisconnectShowBlankingImage");

	private static final String TRANSCODE_OPTIONS = resources.getString("TranscodeOptions");
	private static final String ENTER_TRANSCODE_PROFILE_NAME = resources.getString("EnterTranscodeProfileName");
	private static final String PROFILE_NAME_CAN_ONLY_CONTAIN = resources.getString("ProfileNameCanOnlyContain");
	private static final String NAME = resources.getString("Name");
	private static final String PARAMETERS = resources.getString("Parameters");
	private static final String INVALID_PARAMETER_STRING = resources.getString("InvalidParameterString");
	private static final String ERROR = resources.getString("Error");
	private static final String DUPLICATE_PROFILE_NAME = resources.getString("DuplicateProfileName");

	private static final String FAST_FORWARD_WITH_PFRAMES = resources.getString("FastForwardWithPFrames");

	private static final String HTTP_PROXY_DETAILS = resources.getString("HttpProxyDetails");
	private static final String HOSTNAME = resources.getString("Hostname");
	private static final String PORT = resources.getString("Port");
	private static final String USERNAME = resources.getString("Username");
	private static final String PASSWORD = resources.getString("Password");

	private static final String UPDATE_SITE = resources.getString("UpdateSite");

	private static final String REPORT_ERRORS_AUTOMATICALLY = resources.getString("ReportErrorsAutomatically");

	private static final String N0_LOCATION_SERVICE_PROVIDER_FOUND_ERROR_MESSAGE = resources.getString("NoLocationServiceProviderFoundErrorMessage");

	/**
	 * Fixed order of the speed unit choices; getSpeedUnitsCombo selects the stored string by
	 * equality, so the stored value must be one of these exact strings to be shown.
	 */
	private static final String[] SPEED_OPTIONS;
	static {
		SPEED_OPTIONS = new String[] { SpeedUnits.KNOTS_SPEED_STRING,
				SpeedUnits.KILOMETRE_SPEED_STRING, SpeedUnits.MILES_SPEED_STRING };
	}

	/**
	 * Created with the dialog so it exists before createTranscodeOptions wraps it in the table and
	 * before setTranscodeProfiles, which callers may run after construction, fills it.
	 */
	private final TranscodeProfileTableModel transcodeProfileTableModel = new TranscodeProfileTableModel();
	/**
	 * Shared by the delete button, the add button and OKButtonHandler, which must finish any open
	 * cell edit before the dialog can close.
	 */
	private final JTable table = new JTable(transcodeProfileTableModel);

	/**
	 * The object every control reads from and writes to; set in initialise before any tab is
	 * built, since each builder dereferences it.
	 */
	private ObserverProperties _properties;

	/**
	 * Until a button handler sets this field it holds CANCEL_OPTION, so a dialog dismissed
	 * without OK reads as cancelled.
	 */
	private int _returnCode = CANCEL_OPTION;

	/**
	 * When true, the remote connection address, port and alarm action controls are disabled and a
	 * warning label replaces them in the layout.
	 */
	private final boolean _edpLoggedIn;

	/**
	 * Snapshot of the address and port taken in createARCOptions before the user edits anything;
	 * getEdpSettingsChanged compares the live properties against it.
	 */
	private String _edpAddresses;
	private int _edpPort;
	/**
	 * Built lazily by their getters and cached, so getControlToolBarLocation reads the very combo
	 * shown in the appearance tab rather than a new one.
	 */
	private JComboBox _controlToolBarCombo;
	private JComboBox _speedUnitsCombo;

	private static final String DEFAULT = resources.getString("Default");
	private static final String DISABLE = resources.getString("Disable");
	private static final String ENCRYPTION = resources.getString("Encryption");
	private static final String BLOWFISH_KEYFILE = resources.getString("BlowfishKeyfile");

	/**
	 * Builds the whole dialog at once; selected is the title of the tab to open on, and
	 * edpLoggedIn locks the remote connection settings.
	 */
	OptionsDialog(final JFrame frame, final ObserverProperties properties, final boolean edpLoggedIn, String selected) {
		super(frame);

		_edpLoggedIn = edpLoggedIn;

		initialise(properties, selected);

		// Placed after initialise because that method calls pack, and centring needs the final
		// size.
		setLocationRelativeTo(frame);
	}

	/**
	 * Returns true when the address text or the port differs from the snapshot taken while the ARC
	 * tab was built. Example: snapshot port 5000, the user spins to 5001, PortHandler stores 5001,
	 * and 5001 != 5000 gives true. It relies on the constructor having built that tab, so the
	 * snapshot is never null.
	 */
	public boolean getEdpSettingsChanged() {
		return !_properties.edpAddresses.get().equals(_edpAddresses) || _properties.edpPort.get() != _edpPort;
	}

	/**
	 * Stores the properties first, then builds the tabs and the button row, then fixes the title,
	 * modality and size.
	 */
	private void initialise(ObserverProperties properties, String selected) {
		final Container contentPane = getContentPane();

		// Must come before createTabbedSheet, whose builders all read _properties.
		_properties = properties;

		contentPane.setLayout(new BorderLayout());
		contentPane.add(createTabbedSheet(selected), BorderLayout.CENTER);
		contentPane.add(createButtons(), BorderLayout.SOUTH);

		setTitle(DIALOG_TITLE);
		// Being modal, showing the dialog blocks its caller until a button handler calls dispose,
		// after which getReturnCode can be read.
		setModal(true);
		setResizable(false);
		// Packs once with every tab built, and the dialog is not resizable, so this size holds for
		// its whole life.
		pack();
	}

	/**
	 * Creates the option tabs, selecting the one whose title matches the supplied one
	 */
	private JComponent createTabbedSheet(String selected) {
		// Each tab builder runs here, in this order, so each control takes the property values
		// current at construction time.
		final JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.addTab(BEHAVIOUR, createBehaviourTab());
		tabbedPane.addTab(NETWORK_TAB, createNetworkOptionsTab());
		tabbedPane.addTab(ARC_TAB, createARCOptionsTab());
		tabbedPane.addTab(APPEARANCE, createAppearanceTab());
		tabbedPane.addTab(LOCATION_SERVICE, createLocationServiceTab());
		tabbedPane.addTab(Common.UPDATE, updateTab());
		// Selects the last tab whose title equals selected; if none matches, or selected is null,
		// the first tab stays selected.
		for (int i=0; i<tabbedPane.getTabCount(); i++) {
			if (tabbedPane.getTitleAt(i).equals(selected))
				tabbedPane.setSelectedIndex(i);
		}
		return tabbedPane;
	}

	/**
	 * The network options row has weighty 0 and keeps its preferred height, while the proxy and
	 * transcode panels share the spare height equally.
	 */
	private JPanel createNetworkOptionsTab() {
		final JPanel networkTab = new JPanel(new GridBagLayout());

		networkTab.add(createNetworkOptions(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		networkTab.add(createProxyOptions(), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
		networkTab.add(createTranscodeOptions(), new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

		return networkTab;
	}

	private JPanel createARCOptionsTab() {
		final JPanel arcTab = new JPanel(new GridBagLayout());

		arcTab.add(createARCOptions(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		// An empty panel with weight 1.0 in both directions soaks up spare space so the ARC
		// options stay at the top of the tab.
		arcTab.add(new JPanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		return arcTab;
	}

	/**
	 * Stacks the option panels in one column; empty grid rows take no space in GridBagLayout, so
	 * the gaps in the row numbers leave no visible gap.
	 */
	private JComponent createBehaviourTab() {
		final JPanel panel = new JPanel(new GridBagLayout());

		panel.add(createServerDatabaseOptions(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

		panel.add(createEventDatabaseOptions(), new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));

		panel.add(createStatsOptions(), new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));

		panel.add(createDisconnectOptions(), new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
		panel.add(createDisplayPresetOptions(), new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
		panel.add(createGoogleEarthOptions(), new GridBagConstraints(0, 7, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));

		// The auto play check box gets the spare vertical space, which keeps the panels above it
		// packed at the top.
		panel.add(autoPlayOptions(), new GridBagConstraints(0, 9, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(blowfishOptions(), new GridBagConstraints(0, 10, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		return panel;
	}

	/**
	 * The key file field stays editable, unlike the folder fields, so a path can be typed as well
	 * as browsed to; either way BlowfishKeyfileHandler sees the change.
	 */
	private JComponent blowfishOptions() {
		final JPanel panel = new JPanel(new GridBagLayout());
		final JTextField blowfishKeyFile = new JTextField(_properties.blowfishKeyfile.get());
		final JButton browseButton = new JButton("...");
		blowfishKeyFile.setEditable(true);
		blowfishKeyFile.getDocument().addDocumentListener(new BlowfishKeyfileHandler());
		// Browses for files, not directories, with a filter on the keyfile extension; the filter
		// is wrapped in Option so BrowseButtonHandler can apply zero or one filter.
		browseButton.addActionListener(new BrowseButtonHandler(
				blowfishKeyFile, false, Option.some((FileFilter) new FileNameExtensionFilter(
				"Blowfish Keyfiles", "keyfile"))));
		panel.setBorder(BorderFactory.createTitledBorder(ENCRYPTION));
		panel.add(new JLabel(BLOWFISH_KEYFILE), new GridBagConstraints(0, 0,
				1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
		panel.add(blowfishKeyFile, new GridBagConstraints(0, 1, 1, 1, 1.0,
				0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		panel.add(browseButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0,
				0, 0, 5), 0, 0));
		return panel;
	}

	/**
	 * MigLayout places the update site row as label, field and two buttons, then wrap starts the
	 * row holding the error reporting check box.
	 */
	private JComponent updateTab() {
		JPanel panel = new JPanel(new MigLayout());
		panel.add(new JLabel(UPDATE_SITE));
		final JTextField textField = textFieldFor(_properties.updateSite, 60);
		panel.add(textField);
		// Resets the update site property to its default and shows it in the field.
		panel.add(buttonForDefault(_properties.updateSite, DEFAULT, textField));
		// Writes the given value into the update site property and shows it in the field.
		panel.add(buttonFor(_properties.updateSite, "", DISABLE, textField), "wrap");
		panel.add(new JLabel(REPORT_ERRORS_AUTOMATICALLY));
		panel.add(checkBoxFor(_properties.reportErrorsAutomatically));
		return panel;
	}

	/**
	 * Offers the geocoders in a combo and selects the one whose name matches the stored provider,
	 * ignoring case.
	 */
	private JComponent createLocationServiceTab() {

		boolean foundLocationServer = false;
		JPanel panel = new JPanel(new MigLayout("", "[]push[]", ""));

		Geocoder[] geocoders = {new OpenStreetMapGeocoder(), new GoogleGeocoder()};
		JComboBox actionOnEventSelect = new JComboBox(geocoders);

		String optionMapString = getProperties().locationProvider.get();

		// Scans from the last item down and stops at the first match, comparing the stored string
		// with each geocoder's toString.
		for (int i = actionOnEventSelect.getItemCount() - 1; i >= 0; i--) {

			Geocoder geocoder = (Geocoder) actionOnEventSelect.getItemAt(i);

			if (optionMapString.equalsIgnoreCase(geocoder.toString())) {

				actionOnEventSelect.setSelectedItem(geocoder);
				foundLocationServer = true;
				break;
			}
		}

		// When no name matches, a new OpenStreetMapGeocoder instance is passed to setSelectedItem
		// and a warning naming it is logged; the stored property is left unchanged.
		if (!foundLocationServer) {
			Geocoder tempGeocoder = new OpenStreetMapGeocoder();
			actionOnEventSelect.setSelectedItem(tempGeocoder);
			log.warning(N0_LOCATION_SERVICE_PROVIDER_FOUND_ERROR_MESSAGE + " " + tempGeocoder.toString());
		}

		// Attached after the initial selection, so opening the dialog does not change the shared
		// geocoder or the stored provider.
		actionOnEventSelect.addItemListener(new ActionOnLocationserviceEventHandler());
		panel.add(new JLabel(SELECT_LOCATION_PROVIDER));
		panel.add(actionOnEventSelect);
		panel.setBorder(BorderFactory.createTitledBorder(LOCATION_SERVICE_OPTIONS));
		return panel;
	}

	/**
	 * Makes a button that sets property to a fixed newValue and then shows that value in toUpdate,
	 * formatted by the property's own toString function.
	 */
	private <T> Component buttonFor(final ObserverProperties.Property<T> property, final T newValue, String text, final JTextField toUpdate) {
		JButton button = new JButton(text);
		button.addActionListener(new  ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				property.set(newValue);
				// Setting the text fires the field's document listener from textFieldFor, which
				// writes the same string back into the property.
				toUpdate.setText(property.toString.f(property.get()));
			}
		});
		return button;
	}

	/**
	 * Like buttonFor, but the value is read from property.defaultValue at click time.
	 */
	private <T> JButton buttonForDefault(final ObserverProperties.Property<T> property, String text, final JTextField toUpdate) {
		JButton button = new JButton(text);
		button.addActionListener(new  ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				property.set(property.defaultValue);
				toUpdate.setText(property.toString.f(property.get()));
			}
		});
		return button;
	}

	/**
	 * Makes a check box that starts from the property's value and writes every later toggle back
	 * into it.
	 */
	private JCheckBox checkBoxFor(final ObserverProperties.Property<Boolean> property) {
		final JCheckBox box = new JCheckBox();
		box.setSelected(property.get());
		// Attached after setSelected, so the initial state does not trigger a write.
		box.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				property.set(box.isSelected());
			}
		});
		return box;
	}

	/**
	 * Makes a text field that writes its full text into the property after every insert, removal
	 * or attribute change.
	 */
	private JTextField textFieldFor(final ObserverProperties.Property<String> property, int columns) {
		JTextField field = new JTextField(property.get(), columns);
		field.getDocument().addDocumentListener(new DocumentListener() {

			public void insertUpdate(DocumentEvent e) {
				changedUpdate(e);
			}

			public void removeUpdate(DocumentEvent e) {
				changedUpdate(e);
			}

			public void changedUpdate(DocumentEvent e) {
				try {
					property.set(e.getDocument().getText(0, e.getDocument().getLength()));
				} catch (BadLocationException e1) {
					// getText over the document's own full range cannot be out of bounds, so this
					// wrap is not expected to trigger.
					throw new RuntimeException(e1);
				}
			}
		});
		return field;
	}

	/**
	 * Builds the log folder, remote connection address, port and alarm action controls, and
	 * snapshots the address and port for getEdpSettingsChanged.
	 */
	private JComponent createARCOptions() {
		final JPanel panel = new JPanel(new GridBagLayout());
		final JTextField rootFolder = new JTextField(_properties.arcParLogDirectory.get().getAbsolutePath());
		final JButton browseButton = new JButton(ELLIPSIS); //$NON-NLS-1$
		final JTextField edpAddress = new JTextField();
		final JSpinner edpPort = new JSpinner(new SpinnerNumberModel(1, 1, 65535, 1));
		final JComboBox actionOnRemoteEvent = new JComboBox();

		((JSpinner.NumberEditor)edpPort.getEditor()).getFormat().setGroupingUsed(false);
		edpPort.setValue(_properties.edpPort.get());
		// Snapshot taken before any listener is attached, so it holds the values the dialog opened
		// with.
		_edpPort = _properties.edpPort.get();
		_edpAddresses = _properties.edpAddresses.get();

		// Read-only, so the folder changes only through the browse button; ARCLogFolderHandler
		// then stores whatever the button writes.
		rootFolder.setEditable(false);
		rootFolder.getDocument().addDocumentListener(new ARCLogFolderHandler());
		browseButton.addActionListener(new BrowseButtonHandler(rootFolder, true, Option.<FileFilter>none()));
		edpAddress.setText(_properties.edpAddresses.get());
		edpAddress.getDocument().addDocumentListener(new AddressHandler());
		// The address and port controls are disabled while logged in, and also left out of the
		// layout in that case by the branch below.
		edpAddress.setEnabled(!_edpLoggedIn);
		edpPort.addChangeListener(new PortHandler());
		edpPort.setEnabled(!_edpLoggedIn);

		actionOnRemoteEvent.addItem(PLAY);
		actionOnRemoteEvent.addItem(LIVE);
		actionOnRemoteEvent.addItem(PAUSE);
		actionOnRemoteEvent.addItem(FAST_FORWARD);
		actionOnRemoteEvent.addItem(REWIND);

		// The index order here must match the addItem order above and the switch in
		// ActionOnRemoteEventHandler. If the stored state matches none of the five, the combo
		// keeps its default first item, PLAY, without writing it.
		if (_properties.actionOnRemoteEvent.get().equals(State.PLAY)) actionOnRemoteEvent.setSelectedIndex(0);
		else if (_properties.actionOnRemoteEvent.get().equals(State.LIVE)) actionOnRemoteEvent.setSelectedIndex(1);
		else if (_properties.actionOnRemoteEvent.get().equals(State.PAUSED)) actionOnRemoteEvent.setSelectedIndex(2);
		else if (_properties.actionOnRemoteEvent.get().equals(State.FORWARD)) actionOnRemoteEvent.setSelectedIndex(3);
		else if (_properties.actionOnRemoteEvent.get().equals(State.REWIND)) actionOnRemoteEvent.setSelectedIndex(4);

		// Attached after the initial selection, so setSelectedIndex above does not write the
		// property back.
		actionOnRemoteEvent.addItemListener(new ActionOnRemoteEventHandler());
		actionOnRemoteEvent.setEnabled(!_edpLoggedIn);

		panel.setBorder(BorderFactory.createTitledBorder(ARC_PAR_LOG_TREE));
		panel.add(new JLabel(CHOOSE_FOLDER), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		panel.add(rootFolder, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
		panel.add(browseButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));

		// In the logged-in case only the warning row is added, spanning all three columns;
		// otherwise the address, port and alarm action rows are added.
		if (_edpLoggedIn) {
			final JLabel logoutMsg = new JLabel();
			logoutMsg.setText(LOGOUT_OF_EDP_TO_CHANGE);
			logoutMsg.setIcon(UIManager.getIcon("OptionPane.warningIcon"));
			panel.add(logoutMsg, new GridBagConstraints(0, 1, 3, 1, 1.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		} else {
			panel.add(new JLabel(EDP_ADDRESS), new GridBagConstraints(0, 1, 1, 1, 0.7, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
			panel.add(edpAddress, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0,
					GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
			panel.add(new JLabel(EDP_PORT), new GridBagConstraints(0, 2, 1, 1, 0.7, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
			panel.add(edpPort, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
			panel.add(new JLabel(ACTION_ON_ALARM), new GridBagConstraints(0, 3, 1, 1, 0.7, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
			panel.add(actionOnRemoteEvent, new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		}

		// Filler at grid row 99 takes the spare height, so it sits below every row that uses a
		// smaller number.
		panel.add(new JPanel(), new GridBagConstraints(0, 99, 3, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		
		panel.add(new JLabel(DEFAULT_VIDEO_LOG_FOLDER), new GridBagConstraints(0, 6, 3, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		// Shows the process working directory in quotes, read from the user.dir system property
		// each time the tab is built.
		panel.add(new JLabel("\"" + System.getProperty("user.dir") + "\""), new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));

		return panel;
	}

	/**
	 * Same folder picker pattern as the server database panel, storing the link folder through
	 * GoogleEarthLinkHandler.
	 */
	private JComponent createGoogleEarthOptions() {
		final JPanel panel = new JPanel(new GridBagLayout());
		final JTextField rootFolder = new JTextField(_properties.googleEarthLinkDirectory.get().getAbsolutePath());
		final JButton browseButton = new JButton(ELLIPSIS); //$NON-NLS-1$

		rootFolder.setEditable(false);
		rootFolder.getDocument().addDocumentListener(new GoogleEarthLinkHandler());
		browseButton.addActionListener(new BrowseButtonHandler(rootFolder, true, Option.<FileFilter>none()));

		panel.setBorder(BorderFactory.createTitledBorder(GOOGLE_EARTH_LINK));
		panel.add(new JLabel(CHOOSE_LINK_FOLDER), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
		panel.add(rootFolder, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(browseButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));

		return panel;
	}

	/**
	 * A single check box bound to the auto play property; the listener reads isSelected rather
	 * than the event, so it always stores the box's current state.
	 */
	private JComponent autoPlayOptions() {
		final JCheckBox autoPlay = new JCheckBox(Common.AUTOMATICALLY_PLAY_VIDEO_FROM_NEW_DRIVES, _properties.autoPlay.get());
		autoPlay.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				_properties.autoPlay.set(autoPlay.isSelected());
			}
		});
		return autoPlay;
	}

	/**
	 * Folder picker whose read-only field is changed only by the browse button; RootFolderHandler
	 * turns the field text into the server database directory.
	 */
	private JComponent createServerDatabaseOptions() {
		final JPanel panel = new JPanel(new GridBagLayout());
		final JTextField rootFolder = new JTextField(_properties.serverDatabaseDirectory.get().getAbsolutePath());
		final JButton browseButton = new JButton(ELLIPSIS); //$NON-NLS-1$

		rootFolder.setEditable(false);
		rootFolder.getDocument().addDocumentListener(new RootFolderHandler());
		browseButton.addActionListener(new BrowseButtonHandler(rootFolder, true, Option.<FileFilter>none()));

		panel.setBorder(BorderFactory.createTitledBorder(IMAGE_SERVER_TREE));
		panel.add(new JLabel(CHOOSE_SITE_FOLDER), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
		panel.add(rootFolder, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(browseButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));

		return panel;
	}

	private JComponent createEventDatabaseOptions() {
		final JPanel panel = new JPanel(new GridBagLayout());
		// Number of events runs 10 to 100 in steps of 5, pre-alarm 0 to 120 and search timeout 0
		// to 60 in steps of 1; the model's start values are replaced by the stored values just
		// below.
		final JSpinner numberOfEvents = new JSpinner(new SpinnerNumberModel(30, 10, 100, 5));
		final JSpinner eventPreAlarmSeconds = new JSpinner(new SpinnerNumberModel(0, 0, 120, 1));
		final JSpinner searchTimeoutSeconds = new JSpinner(new SpinnerNumberModel(10, 0, 60, 1));
		final JComboBox actionOnEventSelect = new JComboBox();

		// Each value is set before its listener is attached, so loading the stored value writes
		// nothing back.
		searchTimeoutSeconds.setValue(_properties.searchTimeout.get());
		searchTimeoutSeconds.addChangeListener(new SearchTimeoutHandler());
		numberOfEvents.setValue(_properties.numberOfEvents.get());
		numberOfEvents.addChangeListener(new NumberOfEventsHandler());
		eventPreAlarmSeconds.setValue(_properties.eventPreAlarm.get());
		eventPreAlarmSeconds.addChangeListener(new EventPreAlarmSecondsHandler());

		actionOnEventSelect.addItem(PLAY);
		actionOnEventSelect.addItem(PAUSE);
		actionOnEventSelect.addItem(FAST_FORWARD);
		actionOnEventSelect.addItem(REWIND);

		// Maps the stored state to the combo index using the addItem order above; IDLE and LIVE
		// are not offered here and make the builder throw IllegalArgumentException, so the dialog
		// cannot be built with either stored.
		switch (_properties.actionOnEventSelect.get()) {
			case PLAY:
				actionOnEventSelect.setSelectedIndex(0);
				break;
			case PAUSED:
				actionOnEventSelect.setSelectedIndex(1);
				break;
			case FORWARD:
				actionOnEventSelect.setSelectedIndex(2);
				break;
			case REWIND:
				actionOnEventSelect.setSelectedIndex(3);
				break;
			case IDLE:
				throw new IllegalArgumentException(State.IDLE.toString());
			case LIVE:
				throw new IllegalArgumentException(State.LIVE.toString());
		}

		// ActionOnEventHandler maps indices back to states with the same order.
		actionOnEventSelect.addItemListener(new ActionOnEventHandler());

		panel.add(new JLabel(SET_EVENTS_PER_PAGE), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 5, 2, 0), 0, 0));
		panel.add(numberOfEvents, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 0, 2, 0), 0, 0));

		panel.add(new JLabel(SET_EVENT_PRE_ALARM), new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 5, 2, 0), 0, 0));
		panel.add(eventPreAlarmSeconds, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 0, 2, 0), 0, 0));

		panel.add(new JLabel(SET_EVENT_SEARCH_TIMEOUT), new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 5, 2, 0), 0, 0));
		panel.add(searchTimeoutSeconds, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 0, 2, 0), 0, 0));

		panel.add(new JLabel(CHOOSE_ACTION_ON_EVENT_SELECT), new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 5, 2, 0), 0, 0));
		panel.add(actionOnEventSelect, new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(2, 0, 2, 0), 0, 0));

		panel.setBorder(BorderFactory.createTitledBorder(EVENT_DATABASE));

		return panel;

	}

	/**
	 * Builds the timeout spinner, range 0 to 60, and two playback check boxes, each loaded from
	 * its property before its listener is attached.
	 */
	private JComponent createNetworkOptions() {
		final JPanel panel = new JPanel(new GridBagLayout());
		final JSpinner networkTimeout = new JSpinner(new SpinnerNumberModel(10, 0, 60, 1));
		final JCheckBox playWithFrameDrop = new JCheckBox();

		final JCheckBox fastForwardWithPFrames = new JCheckBox();

		// The spinner starts from connectionTimeout, although NetworkTimeoutHandler writes both
		// the transmission and connection timeouts.
		networkTimeout.setValue(_properties.connectionTimeout.get());
		networkTimeout.addChangeListener(new NetworkTimeoutHandler());
		playWithFrameDrop.setSelected(_properties.playWithFrameDrop.get());
		playWithFrameDrop.addChangeListener(new PlayWithFrameDropHandler());

		fastForwardWithPFrames.setSelected(_properties.fastForwardWithFrames.get());
		// Writes the current check state to the fast forward property on every change event from
		// the box.
		fastForwardWithPFrames.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ev) {
				getProperties().fastForwardWithFrames.set(fastForwardWithPFrames.isSelected());
			}
		});

		panel.add(new JLabel(SET_TIMEOUT), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 0), 0, 0));
		panel.add(networkTimeout, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 0, 2, 5), 0, 0));

		panel.add(new JLabel(PLAY_WITH_FRAME_DROP), new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 0), 0, 0));
		panel.add(playWithFrameDrop, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 0, 2, 5), 0, 0));

		panel.add(new JLabel(FAST_FORWARD_WITH_PFRAMES), new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 0), 0, 0));
		panel.add(fastForwardWithPFrames, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 0, 2, 5), 0, 0));

		panel.setBorder(BorderFactory.createTitledBorder(NETWORK_OPTIONS));

		return panel;
	}

	/**
	 * Builds the profile table with add and remove buttons; the rows live in
	 * transcodeProfileTableModel until a caller reads them with getTranscodeProfiles.
	 */
	private JComponent createTranscodeOptions() {
		final JPanel panel = new JPanel(new GridBagLayout());
		final JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setPreferredSize(new Dimension(100, 100));
		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		final JButton delete = new JButton("-");
		final JButton add = new JButton("+");
		// getColumnClass reports String for every column, so this editor handles every editable
		// cell, which isCellEditable limits to the parameters column.
		table.setDefaultEditor(String.class, new ParametersEditor());

		delete.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				// Removes only when a row is selected; getSelectedRow returns -1 when none is.
				if (table.getSelectedRow() >= 0) {
					transcodeProfileTableModel.removeRow(table.getSelectedRow());
				}
			}
		});
		add.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				// Asks for a name and keeps asking, prefilled with the last entry, until the name
				// passes both checks or the user cancels, which returns null and ends the loop. A
				// bad name first shows the character rule, and a name already present, in any
				// letter case, shows the duplicate message.
				String profileName = JOptionPane.showInputDialog(OptionsDialog.this, ENTER_TRANSCODE_PROFILE_NAME);
				boolean profileNameIsValid = false;
				while (profileName != null && !profileNameIsValid) {
					if (!TranscodeProfiles.isValidName(profileName)) {
						JOptionPane.showMessageDialog(OptionsDialog.this, PROFILE_NAME_CAN_ONLY_CONTAIN);
					} else if (transcodeProfileTableModel.containsProfile(profileName)) {
						JOptionPane.showMessageDialog(OptionsDialog.this, DUPLICATE_PROFILE_NAME);
					} else {
						profileNameIsValid = true;
					}
					if (!profileNameIsValid) {
						profileName = JOptionPane.showInputDialog(OptionsDialog.this, ENTER_TRANSCODE_PROFILE_NAME, profileName);
					}
				}
				if (profileName != null) {
					// A new profile starts with format=mp4 as its parameter string, which the user
					// can then edit in the second column.
					transcodeProfileTableModel.addRow(new String[]{profileName, "format=mp4"});
				}
			}
		});

		buttons.add(delete);
		buttons.add(add);

		panel.setBorder(BorderFactory.createTitledBorder(TRANSCODE_OPTIONS));
		panel.add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
		panel.add(buttons, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 5, 5), 0, 0));

		return panel;
	}

	/**
	 * Builds four labelled text fields in a 4 by 2 grid, each writing its text into one proxy
	 * property on every document change.
	 */
	private JComponent createProxyOptions() {
		// Routes all three document events to one onChange method; the methods are final so each
		// subclass only supplies onChange.
		abstract class DocumentPropertyListener implements DocumentListener {

			public abstract void onChange();

			public final void insertUpdate(DocumentEvent e) {
				onChange();
			}

			public final void removeUpdate(DocumentEvent e) {
				onChange();
			}

			public final void changedUpdate(DocumentEvent e) {
				onChange();
			}
		}

		JPanel panel = new JPanel(new LooseGridLayout(4, 2));
		panel.add(new JLabel(HOSTNAME, JLabel.RIGHT));

		final JTextField hostname = new JTextField(_properties.httpProxy.get(), 10);
		hostname.getDocument().addDocumentListener(new DocumentPropertyListener() {

			public void onChange() {
				getProperties().httpProxy.set(hostname.getText());
			}
		});
		panel.add(hostname);
		panel.add(new JLabel(PORT, JLabel.RIGHT));

		final JTextField port = new JTextField(String.valueOf(_properties.httpProxyPort.get()), 5);
		// Kept so a valid entry can restore the colour after an invalid one turned the field pink.
		final Color original = port.getBackground();
		port.getDocument().addDocumentListener(new DocumentPropertyListener() {

			public void onChange() {
				try {
					// An empty field stores 0; text such as 80x throws NumberFormatException,
					// turns the field pink and leaves the stored port at its last valid value.
					int port1 = port.getText().isEmpty() ? 0 : Integer.valueOf(port.getText()); // avoid exception on empty string
					getProperties().httpProxyPort.set(port1);
					port.setBackground(original);
				} catch (NumberFormatException ignored) {
					port.setBackground(Color.pink);
				}
			}
		});
		panel.add(port);
		panel.add(new JLabel(USERNAME, JLabel.RIGHT));

		final JTextField username = new JTextField(_properties.httpProxyUsername.get(), 10);
		username.getDocument().addDocumentListener(new DocumentPropertyListener() {

			public void onChange() {
				getProperties().httpProxyUsername.set(username.getText());
			}
		});
		panel.add(username);
		panel.add(new JLabel(PASSWORD, JLabel.RIGHT));

		final JTextField password = new JTextField(_properties.httpProxyPassword.get(), 10);
		password.getDocument().addDocumentListener(new DocumentPropertyListener() {

			public void onChange() {
				getProperties().httpProxyPassword.set(password.getText());
			}
		});
		panel.add(password);

		JPanel titled = new JPanel(new BorderLayout());
		titled.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(HTTP_PROXY_DETAILS),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)
		));
		titled.add(panel);
		return titled;
	}

	/**
	 * One check box bound to the embedded data statistics property.
	 */
	private JComponent createStatsOptions() {
		final JPanel panel = new JPanel(new GridBagLayout());
		final JCheckBox useStats = new JCheckBox();

		// The listener is attached before setSelected, so when the stored value is true the
		// initial selection fires it and writes true back; a false value causes no change event.
		useStats.addChangeListener(new EmbeddedDataWithStatsHandler());

		useStats.setSelected(_properties.enableEmbeddedDataWithStats.get());

		panel.setBorder(BorderFactory.createTitledBorder(EMBEDDED_DATA_SETTINGS));
		panel.add(new JLabel(EMBEDDED_SHOW_STATS), new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
		panel.add(useStats, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));

		return panel;
	}

	/**
	 * One check box bound to the blanking image property.
	 */
	private JComponent createDisconnectOptions() {
		final JPanel panel = new JPanel(new GridBagLayout());
		final JCheckBox useBlankingImage = new JCheckBox();

		// As in createStatsOptions, the listener is attached first, so a stored true is written
		// back once while the dialog is built.
		useBlankingImage.addChangeListener(new BlankingImageHandler());
		useBlankingImage.setSelected(_properties.useBlankingImageOnDisconnect.get());

		panel.setBorder(BorderFactory.createTitledBorder(DISCONNECT_OPTIONS_TITLE));
		panel.add(new JLabel(DISCONNECT_SHOW_BLANKING_IMAGE), new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
		panel.add(useBlankingImage, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));

		return panel;
	}

	/**
	 * Shows the stored preset file path read-only, with a browse button that picks a new file and
	 * a clear button that removes it.
	 */
	private JComponent createDisplayPresetOptions() {
		final JPanel panel = new JPanel(new BorderLayout());
		final JTextField displayPresetLocation = new JTextField();
		final File location = _properties.displayPresetLocation.get();
		final JButton browseButton = new JButton(ELLIPSIS);
		final JButton clearFieldButton = new JButton("X");
		JPanel buttonPanel = new JPanel(new BorderLayout());

		buttonPanel.add(browseButton, BorderLayout.WEST);
		buttonPanel.add(clearFieldButton, BorderLayout.EAST);

		browseButton.addActionListener(new LoadDisplayPresetHandler(displayPresetLocation));

		// Clears the field and the stored display preset location.
		clearFieldButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				displayPresetLocation.setText("");
				displayPresetLocation.repaint();
				getProperties().displayPresetLocation.set(null);
			}
		});

		// A null location or one with an empty path shows an empty field instead of a path.
		String currentLocation = "";
		if ((location != null) && (location.getPath().length() != 0)) {
			currentLocation = location.getAbsolutePath();
		}
		displayPresetLocation.setText(currentLocation);
		displayPresetLocation.setEditable(false);

		panel.setBorder(BorderFactory.createTitledBorder(DISPLAY_PRESET_TITLE));
		// The HTML label lets the two text strings appear on separate lines.
		panel.add(new JLabel("<html>" + DISPLAY_PRESET_TEXT1 + "<br>" + DISPLAY_PRESET_TEXT2 + "</html>"),
				BorderLayout.NORTH);
		panel.add(displayPresetLocation, BorderLayout.CENTER);
		panel.add(buttonPanel, BorderLayout.EAST);

		return panel;
	}

	/**
	 * Stacks the display options and colour options at the top; the last, weighted filler takes
	 * the spare height.
	 */
	private JComponent createAppearanceTab() {
		JPanel panel = new JPanel(new GridBagLayout());

		panel.add(createDisplayOptions(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
		panel.add(createColourOptions(), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
		panel.add(new JPanel(), new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		return panel;
	}

	/**
	 * Shows an example panel and label in the stored header colours, with buttons that pick new
	 * foreground and background colours.
	 */
	private JComponent createColourOptions() {
		final JPanel panel = new JPanel(new GridBagLayout());
		final JPanel examplePanel = new JPanel();
		final JLabel exampleLabel = new JLabel(EXAMPLE);
		final JButton changeForeground = new JButton(CHANGE_FOREGROUND);
		final JButton changeBackground = new JButton(CHANGE_BACKGROUND);
		// Both example components are handed to the colour handlers so a new colour repaints both.
		final JComponent[] exampleComponents = {examplePanel, exampleLabel};

		examplePanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		examplePanel.add(exampleLabel);

		for (JComponent exampleComponent : exampleComponents) {
			exampleComponent.setBackground(_properties.backgroundColor.get());
			exampleComponent.setForeground(_properties.foregroundColor.get());
		}

		changeForeground.addActionListener(new ForegroundColorHandler(CHANGE_FOREGROUND, exampleComponents));
		changeBackground.addActionListener(new BackgroundColorHandler(CHANGE_BACKGROUND, exampleComponents));

		panel.setBorder(BorderFactory.createTitledBorder(CHOOSE_IMAGE_HEADER_COLOURS));
		panel.add(examplePanel, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 10, 2, 10), 0, 0));
		panel.add(changeForeground, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 5, 2, 0), 0, 0));
		panel.add(changeBackground, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 0, 2, 5), 0, 0));

		return panel;
	}

	/**
	 * Builds the display check boxes, the border width spinner and the two combos, each loaded
	 * from its property before its listener is attached.
	 */
	private JComponent createDisplayOptions() {
		final JPanel panel = new JPanel(new GridBagLayout());
		final JCheckBox use24HourTime = new JCheckBox();
		final JCheckBox hideTimezone = new JCheckBox();
		final JCheckBox maintainAspectRatio = new JCheckBox();
		final JCheckBox showActiveVMDZones = new JCheckBox();
		final JCheckBox showVSDOverlay = new JCheckBox();
		final JCheckBox showGraphicsOverlay = new JCheckBox();
		final JCheckBox showStreetAddress = new JCheckBox();
		// Border width runs from 0 to 10 in steps of 1.
		final JSpinner borderWidth = new JSpinner(new SpinnerNumberModel(0, 0, 10, 1));
		final JCheckBox showStorePresetButton = new JCheckBox();
		final JCheckBox showRawTelemetryCommandButton = new JCheckBox();
		final JCheckBox showMillisecondsInPause = new JCheckBox();

		maintainAspectRatio.setSelected(_properties.maintainAspectRatio.get());
		maintainAspectRatio.addChangeListener(new MaintainAspectRatioHandler());
		maintainAspectRatio.setHorizontalAlignment(SwingConstants.CENTER);

		showActiveVMDZones.setSelected(_properties.showVmdActivations.get());
		showActiveVMDZones.addChangeListener(new ShowActiveVMDZonesHandler());
		showActiveVMDZones.setHorizontalAlignment(SwingConstants.CENTER);

		showVSDOverlay.setSelected(_properties.showVsdOverlay.get());
		showVSDOverlay.addChangeListener(new ShowVSDOverlayHandler());
		showVSDOverlay.setHorizontalAlignment(SwingConstants.CENTER);

		showGraphicsOverlay.setSelected(_properties.showGraphicsOverlay.get());
		showGraphicsOverlay.addChangeListener(new ShowGraphicsOverlayHandler());
		showGraphicsOverlay.setHorizontalAlignment(SwingConstants.CENTER);

		use24HourTime.setSelected(_properties.use24HourTimeFormat.get());
		use24HourTime.addChangeListener(new Use24HourFormatHandler());
		use24HourTime.setHorizontalAlignment(SwingConstants.CENTER);

		hideTimezone.setSelected(_properties.hideTimezone.get());
		hideTimezone.addChangeListener(new HideTimezoneHandler());
		hideTimezone.setHorizontalAlignment(SwingConstants.CENTER);

		borderWidth.setValue(_properties.imagePanelBorderWidth.get());
		borderWidth.addChangeListener(new BorderWidthHandler());

		showStorePresetButton.setSelected(_properties.showStorePresetButton.get());
		showStorePresetButton.addChangeListener(new ShowStorePresetButtonHandler());
		showStorePresetButton.setHorizontalAlignment(SwingConstants.CENTER);

		showRawTelemetryCommandButton.setSelected(_properties.showRawTelemetryCommandButton.get());
		showRawTelemetryCommandButton.addChangeListener(new ShowRawTelemetryCommandButtonHandler());
		showRawTelemetryCommandButton.setHorizontalAlignment(SwingConstants.CENTER);

		showMillisecondsInPause.setSelected(_properties.showMillisecondsInPause.get());
		showMillisecondsInPause.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ev) {
				getProperties().showMillisecondsInPause.set(showMillisecondsInPause.isSelected());
			}
		});
		showStreetAddress.setSelected(_properties.showStreetAddress.get());
		showStreetAddress.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ev) {
				getProperties().showStreetAddress.set(showStreetAddress.isSelected());
			}
		});
		showMillisecondsInPause.setHorizontalAlignment(SwingConstants.CENTER);

		// Each label and its control share one row; row is incremented before each pair after the
		// first, so new settings can be inserted without renumbering.
		int row = 0;
		panel.add(new JLabel(IMAGE_PANEL_BORDER_WIDTH), new GridBagConstraints(0, row, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 0), 0, 0));
		panel.add(borderWidth, new GridBagConstraints(1, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 0, 2, 5), 0, 0));
		final JLabel maintainAspectRatioLabel = new JLabel(MAINTAIN_ASPECT_RATIO); //$NON-NLS-1$
		row++;
		panel.add(maintainAspectRatioLabel, new GridBagConstraints(0, row, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 0), 0, 0));
		panel.add(maintainAspectRatio, new GridBagConstraints(1, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 0, 2, 5), 0, 0));
		final JLabel showActiveVMDZonesLabel = new JLabel(SHOW_ACTIVE_VMD_ZONES); //$NON-NLS-1$
		row++;
		panel.add(showActiveVMDZonesLabel, new GridBagConstraints(0, row, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 0), 0, 0));
		panel.add(showActiveVMDZones, new GridBagConstraints(1, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 0, 2, 5), 0, 0));
		final JLabel showVSDOverlayLabel = new JLabel(SHOW_VSD_OVERLAY); //$NON-NLS-1$
		row++;
		panel.add(showVSDOverlayLabel, new GridBagConstraints(0, row, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 0), 0, 0));
		panel.add(showVSDOverlay, new GridBagConstraints(1, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 0, 2, 5), 0, 0));
		final JLabel showGraphicsOverlayLabel = new JLabel(SHOW_GRAPHICS_OVERLAY); //$NON-NLS-1$
		row++;
		panel.add(showGraphicsOverlayLabel, new GridBagConstraints(0, row, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 0), 0, 0));
		panel.add(showGraphicsOverlay, new GridBagConstraints(1, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 0, 2, 5), 0, 0));
		final JLabel use24HourFormatLabel = new JLabel(USE_24_HOUR_FORMAT); //$NON-NLS-1$
		row++;
		panel.add(use24HourFormatLabel, new GridBagConstraints(0, row, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 0), 0, 0));
		panel.add(use24HourTime, new GridBagConstraints(1, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 0, 2, 5), 0, 0));
		final JLabel hideTimezoneLabel = new JLabel(HIDE_TIMEZONE); //$NON-NLS-1$
		row++;
		panel.add(hideTimezoneLabel, new GridBagConstraints(0, row, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 0), 0, 0));
		panel.add(hideTimezone, new GridBagConstraints(1, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 0, 2, 5), 0, 0));
		final JLabel showStorePresetButtonLabel = new JLabel(SHOW_STORE_PRESET_BUTTON); //$NON-NLS-1$
		row++;
		panel.add(showStorePresetButtonLabel, new GridBagConstraints(0, row, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 0), 0, 0));
		panel.add(showStorePresetButton, new GridBagConstraints(1, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 0, 2, 5), 0, 0));
		final JLabel showRawTelemetryCommandButtonLabel = new JLabel(SHOW_RAW_TELEMETRY_COMMAND_BUTTON); //$NON-NLS-1$
		row++;
		panel.add(showRawTelemetryCommandButtonLabel, new GridBagConstraints(0, row, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 0), 0, 0));
		panel.add(showRawTelemetryCommandButton, new GridBagConstraints(1, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 0, 2, 5), 0, 0));
		final JLabel showMillisecondsInPauseLabel = new JLabel(SHOW_MILLISECONDS_IN_PAUSE); //$NON-NLS-1$
		row++;
		panel.add(showMillisecondsInPauseLabel, new GridBagConstraints(0, row, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 0), 0, 0));
		panel.add(showMillisecondsInPause, new GridBagConstraints(1, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 0, 2, 5), 0, 0));
		final JLabel showStreetAddressLabel = new JLabel(SHOW_STREET_ADDRESS_IN_MAP); //$NON-NLS-1$
		row++;
		panel.add(showStreetAddressLabel, new GridBagConstraints(0, row, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 0), 0, 0));
		panel.add(showStreetAddress, new GridBagConstraints(1, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 0, 2, 5), 0, 0));
		final JLabel controlToolBarLocationLabel = new JLabel(SET_LOCATION_CONTROL_TOOLBAR); //$NON-NLS-1$
		row++;
		panel.add(controlToolBarLocationLabel, new GridBagConstraints(0, row, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 0), 0, 0));
		panel.add(getLocationControlToolBar(), new GridBagConstraints(1, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 0, 2, 5), 0, 0));

		final JLabel speedUnitsLabel = new JLabel(SPEED_UNITS_LABEL);
		row++;
		panel.add(speedUnitsLabel, new GridBagConstraints(0, row, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 0), 0, 0));
		panel.add(getSpeedUnitsCombo(), new GridBagConstraints(1, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 0, 2, 5), 0, 0));

		panel.setBorder(BorderFactory.createTitledBorder(DISPLAY_OPTIONS));

		return panel;
	}

	/**
	 * Creates the speed units combo on first call and returns the same one afterwards.
	 * setSelectedItem runs before the listener is attached, and if the stored string is not in
	 * SPEED_OPTIONS the combo keeps its first item without writing it.
	 */
	private JComboBox getSpeedUnitsCombo() {
		if (_speedUnitsCombo == null) {
			String option = _properties.speedUnits.get();
			_speedUnitsCombo = new JComboBox(SPEED_OPTIONS);
			_speedUnitsCombo.setSelectedItem(option);
			_speedUnitsCombo.addActionListener(new SpeedUnitsHandler());
		}
		return _speedUnitsCombo;
	}

	/**
	 * Creates the toolbar location combo once; it has no listener, since OKButtonHandler reads it
	 * through getControlToolBarLocation.
	 */
	private JComboBox getLocationControlToolBar() {
		if (_controlToolBarCombo == null) {
			String[] options = { CONTROL_TOOLBAR_LOCATION_NORTH,
					CONTROL_TOOLBAR_LOCATION_SOUTH,
					CONTROL_TOOLBAR_LOCATION_EAST,
					CONTROL_TOOLBAR_LOCATION_WEST };
			JComboBox cb = new JComboBox(options);
			String currentLoc = _properties.commandToolbarLocation.get();
			// Lower-cases with a fixed English locale so the comparison does not depend on the
			// default locale; for example, stored SOUTH becomes south and selects the south label.
			// An unknown value leaves the first item, north, selected.
			currentLoc = currentLoc.toLowerCase(Locale.ENGLISH);
			if (currentLoc.equals("north")) {
				cb.setSelectedItem(CONTROL_TOOLBAR_LOCATION_NORTH);
			} else if (currentLoc.equals("south")) {
				cb.setSelectedItem(CONTROL_TOOLBAR_LOCATION_SOUTH);
			} else if (currentLoc.equals("east")) {
				cb.setSelectedItem(CONTROL_TOOLBAR_LOCATION_EAST);
			} else if (currentLoc.equals("west")) {
				cb.setSelectedItem(CONTROL_TOOLBAR_LOCATION_WEST);
			}
			_controlToolBarCombo = cb;
		}
		return _controlToolBarCombo;
	}

	/**
	 * Maps the selected localised label back to North, South, East or West. Example: the south
	 * label yields South. If nothing matches, North is returned.
	 */
	public String getControlToolBarLocation() {
		String retStr = "North";
		String cbSetting = (String) getLocationControlToolBar()
				.getSelectedItem();
		if (CONTROL_TOOLBAR_LOCATION_NORTH.equals(cbSetting)) {
			retStr = "North";
		} else if (CONTROL_TOOLBAR_LOCATION_SOUTH.equals(cbSetting)) {
			retStr = "South";
		} else if (CONTROL_TOOLBAR_LOCATION_EAST.equals(cbSetting)) {
			retStr = "East";
		} else if (CONTROL_TOOLBAR_LOCATION_WEST.equals(cbSetting)) {
			retStr = "West";
		}
		return retStr;
	}

	/**
	 * OK and Cancel are right-aligned in the trailing direction, so they follow the component
	 * orientation.
	 */
	private JComponent createButtons() {
		final JPanel panel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		final JButton okButton = new JButton(OK); //$NON-NLS-1$
		final JButton cancelButton = new JButton(CANCEL); //$NON-NLS-1$

		okButton.addActionListener(new OKButtonHandler());
		cancelButton.addActionListener(new CancelButtonHandler());

		panel.add(okButton);
		panel.add(cancelButton);

		return panel;
	}

	/**
	 * Stores the spinner value; the model was built from int values, so getValue returns an
	 * Integer and the cast holds.
	 */
	final class PortHandler implements ChangeListener {

		/** {@inheritDoc} */
		public void stateChanged(final ChangeEvent e) {
			JSpinner spinner = (JSpinner) e.getSource();
			getProperties().edpPort.set((Integer) spinner.getValue());
		}
	}

	/**
	 * Stores the check state from the event source; the cast to AbstractButton covers the
	 * JCheckBox it is attached to.
	 */
	final class EmbeddedDataWithStatsHandler implements ChangeListener {

		public void stateChanged(final ChangeEvent ev) {
			AbstractButton checkbox = (AbstractButton) ev.getSource();
			getProperties().enableEmbeddedDataWithStats.set(checkbox.isSelected());
		}
	}

	final class BlankingImageHandler implements ChangeListener {

		public void stateChanged(final ChangeEvent ev) {
			AbstractButton checkbox = (AbstractButton) ev.getSource();
			getProperties().useBlankingImageOnDisconnect.set(checkbox.isSelected());
		}
	}

	/**
	 * Opens a colour chooser starting from the stored foreground; on a pick, stores it and
	 * repaints every example component with it.
	 */
	final class ForegroundColorHandler implements ActionListener {

		final String title;
		final JComponent[] components;

		ForegroundColorHandler(final String title, final JComponent[] components) {
			this.title = title;
			this.components = components;
		}

		public void actionPerformed(final ActionEvent ev) {
			final Color color = JColorChooser.showDialog(OptionsDialog.this, title, getProperties().foregroundColor.get());

			// JColorChooser.showDialog returns null when the chooser is cancelled, so the stored
			// colour and the examples stay as they were.
			if (color != null) {
				getProperties().foregroundColor.set(color);

				for (JComponent c : components) {
					c.setForeground(color);
					c.repaint();
				}
			}
		}
	}

	/**
	 * Mirror of ForegroundColorHandler for the background colour.
	 */
	final class BackgroundColorHandler implements ActionListener {

		final String title;
		final JComponent[] components;

		BackgroundColorHandler(final String title, final JComponent[] components) {
			this.title = title;
			this.components = components;
		}

		public void actionPerformed(final ActionEvent ev) {
			final Color color = JColorChooser.showDialog(OptionsDialog.this, title, getProperties().backgroundColor.get());

			if (color != null) {
				getProperties().backgroundColor.set(color);

				for (JComponent c : components) {
					c.setBackground(color);
					c.repaint();
				}
			}
		}
	}

	/**
	 * Each of the check box handlers below reads isSelected from the event source and stores it in
	 * one boolean property; change events fire on rollover and press as well, but each only writes
	 * the current state again.
	 */
	final class MaintainAspectRatioHandler implements ChangeListener {

		public void stateChanged(final ChangeEvent ev) {
			AbstractButton maintainAspectRatio = (AbstractButton) ev.getSource();
			getProperties().maintainAspectRatio.set(maintainAspectRatio.isSelected());
		}
	}

	final class ShowActiveVMDZonesHandler implements ChangeListener {

		public void stateChanged(final ChangeEvent ev) {
			AbstractButton showActiveVMDZones = (AbstractButton) ev.getSource();
			getProperties().showVmdActivations.set(showActiveVMDZones.isSelected());
		}
	}

	final class ShowGraphicsOverlayHandler implements ChangeListener {

		public void stateChanged(final ChangeEvent ev) {
			AbstractButton showGraphicsOverlay = (AbstractButton) ev.getSource();
			getProperties().showGraphicsOverlay.set(showGraphicsOverlay.isSelected());
		}
	}

	final class ShowVSDOverlayHandler implements ChangeListener {

		public void stateChanged(final ChangeEvent ev) {
			AbstractButton showVSDOverlay = (AbstractButton) ev.getSource();
			getProperties().showVsdOverlay.set(showVSDOverlay.isSelected());
		}
	}

	final class Use24HourFormatHandler implements ChangeListener {

		public void stateChanged(final ChangeEvent ev) {
			AbstractButton use24HourFormat = (AbstractButton) ev.getSource();
			getProperties().use24HourTimeFormat.set(use24HourFormat.isSelected());
		}
	}

	final class HideTimezoneHandler implements ChangeListener {

		public void stateChanged(final ChangeEvent event) {
			getProperties().hideTimezone.set(((AbstractButton) event.getSource()).isSelected());
		}
	}

	final class ShowStorePresetButtonHandler implements ChangeListener {

		public void stateChanged(final ChangeEvent ev) {
			AbstractButton showStorePresetButton = (AbstractButton) ev.getSource();
			getProperties().showStorePresetButton.set(showStorePresetButton.isSelected());
		}
	}

	final class ShowRawTelemetryCommandButtonHandler implements ChangeListener {

		public void stateChanged(final ChangeEvent ev) {
			AbstractButton showRawTelemetryCommandButton = (AbstractButton) ev.getSource();
			getProperties().showRawTelemetryCommandButton.set(showRawTelemetryCommandButton.isSelected());
		}
	}

	/**
	 * Stores the spinner value as the image panel border width; the value stays within the model's
	 * 0 to 10 range.
	 */
	final class BorderWidthHandler implements ChangeListener {

		public void stateChanged(final ChangeEvent ev) {
			final JSpinner borderWidth = (JSpinner) ev.getSource();
			final Integer value = (Integer) borderWidth.getValue();
			getProperties().imagePanelBorderWidth.set(value);
		}
	}

	/**
	 * Turns the full text of the read-only log folder field into a File and stores it after every
	 * document change.
	 */
	final class ARCLogFolderHandler implements DocumentListener {

		/** {@inheritDoc} */
		public void changedUpdate(DocumentEvent ev) {
			updateARCLogFolderProperty(ev);
		}

		/** {@inheritDoc} */
		public void insertUpdate(DocumentEvent ev) {
			updateARCLogFolderProperty(ev);
		}

		/** {@inheritDoc} */
		public void removeUpdate(DocumentEvent ev) {
			updateARCLogFolderProperty(ev);
		}

		private void updateARCLogFolderProperty(DocumentEvent ev) {
			final Document document = ev.getDocument();

			try {
				final String path = document.getText(0, document.getLength());
				getProperties().arcParLogDirectory.set(new File(path));
			} catch (BadLocationException ex) {
				// Reading the document's own full range does not go out of bounds; any such
				// failure is only printed and the property keeps its previous value.
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Stores the full address text after every document change, so getEdpSettingsChanged sees each
	 * keystroke.
	 */
	final class AddressHandler implements DocumentListener {

		/** {@inheritDoc} */
		public void changedUpdate(DocumentEvent ev) {
			updateEDPAddress(ev);
		}

		/** {@inheritDoc} */
		public void insertUpdate(DocumentEvent ev) {
			updateEDPAddress(ev);
		}

		/** {@inheritDoc} */
		public void removeUpdate(DocumentEvent ev) {
			updateEDPAddress(ev);
		}

		private void updateEDPAddress(DocumentEvent ev) {
			final Document doc = ev.getDocument();

			try {
				getProperties().edpAddresses.set(doc.getText(0, doc.getLength()));
			} catch (BadLocationException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Same pattern as ARCLogFolderHandler, storing the link folder instead.
	 */
	final class GoogleEarthLinkHandler implements DocumentListener {

		public void changedUpdate(final DocumentEvent ev) {
			updateGELinkLocationProperty(ev);
		}

		public void insertUpdate(final DocumentEvent ev) {
			updateGELinkLocationProperty(ev);
		}

		public void removeUpdate(final DocumentEvent ev) {
			updateGELinkLocationProperty(ev);
		}

		private void updateGELinkLocationProperty(final DocumentEvent ev) {
			final Document document = ev.getDocument();

			try {
				final String path = document.getText(0, document.getLength());
				getProperties().googleEarthLinkDirectory.set(new File(path));
			} catch (BadLocationException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Same pattern again, storing the server database directory.
	 */
	final class RootFolderHandler implements DocumentListener {

		public void changedUpdate(final DocumentEvent ev) {
			updateServerFolderProperty(ev);
		}

		public void insertUpdate(final DocumentEvent ev) {
			updateServerFolderProperty(ev);
		}

		public void removeUpdate(final DocumentEvent ev) {
			updateServerFolderProperty(ev);
		}

		private void updateServerFolderProperty(final DocumentEvent ev) {
			final Document document = ev.getDocument();

			try {
				final String path = document.getText(0, document.getLength());
				getProperties().serverDatabaseDirectory.set(new File(path));
			} catch (BadLocationException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Stores the key file path and reloads the key into the static GenericVideoHeader.cipherKey
	 * field on every document change, so the key in use follows the field while the dialog is
	 * still open.
	 */
	final class BlowfishKeyfileHandler implements DocumentListener {

		public void changedUpdate(final DocumentEvent ev) {
			updateBlowfishKeyfileProperty(ev);
		}

		public void insertUpdate(final DocumentEvent ev) {
			updateBlowfishKeyfileProperty(ev);
		}

		public void removeUpdate(final DocumentEvent ev) {
			updateBlowfishKeyfileProperty(ev);
		}

		private void updateBlowfishKeyfileProperty(final DocumentEvent ev) {
			final Document document = ev.getDocument();

			try {
				final String path = document.getText(0, document.getLength());
				getProperties().blowfishKeyfile.set(path);
				// An empty path sets the key to none; otherwise the named file is read with
				// FileProcessing.readToByteArray, and the result is then passed to Tracer.trace.
				GenericVideoHeader.cipherKey = getProperties().blowfishKeyfile.get().isEmpty()
						? Option.<byte[]>none()
						: FileProcessing.readToByteArray(new File(getProperties().blowfishKeyfile.get()));
				Tracer.trace(GenericVideoHeader.cipherKey);
			} catch (BadLocationException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Opens a file chooser near the path in its field and writes the chosen absolute path back,
	 * which fires that field's document listener.
	 */
	final class BrowseButtonHandler implements ActionListener {

		private final JTextField textField;
		private final boolean directoriesOnly;
		private final Option<FileFilter> filter;

		BrowseButtonHandler(
				JTextField textField,
				boolean directoriesOnly,
				Option<FileFilter> filter
		) {
			this.textField = textField;
			this.directoriesOnly = directoriesOnly;
			this.filter = filter;
		}

		public boolean directoriesOnly() {
			return directoriesOnly;
		}

		public void actionPerformed(final ActionEvent ev) {
			// Walks up the parents until an existing directory is found. Example: an empty field
			// gives new File(""), which does not exist and has no parent, so the chooser opens in
			// the user.home directory.
			File directory = new File(textField.getText());
			while (!directory.exists() || !directory.isDirectory()) {
				directory = directory.getParentFile();
				if (directory == null) {
					directory = new File(System.getProperty("user.home"));
					break;
				}
			}
			JFileChooser fileChooser = new JFileChooser(directory);
			// Option is iterable, so this sets the single filter when one was given and does
			// nothing for none.
			for (FileFilter f : filter) {
				fileChooser.setFileFilter(f);
			}
			fileChooser.setMultiSelectionEnabled(false);
			if (directoriesOnly()) {
				fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			}

			// With an approved choice, the selected file is used; if there is none and only
			// directories are allowed, the chooser's current directory is written instead.
			if (fileChooser.showOpenDialog(OptionsDialog.this) == JFileChooser.APPROVE_OPTION) {
				if (fileChooser.getSelectedFile() != null) {
					textField.setText(fileChooser.getSelectedFile().getAbsolutePath());
				} else if (directoriesOnly) {
					textField.setText(fileChooser.getCurrentDirectory().getAbsolutePath());
				}
			}
		}
	}

	/**
	 * Stores the events per page spinner value, which the model keeps between 10 and 100.
	 */
	final class NumberOfEventsHandler implements ChangeListener {

		public void stateChanged(final ChangeEvent ev) {
			final JSpinner numberOfEvents = (JSpinner) ev.getSource();
			final Integer value = (Integer) numberOfEvents.getValue();
			getProperties().numberOfEvents.set(value);
		}
	}

	final class EventPreAlarmSecondsHandler implements ChangeListener {

		public void stateChanged(final ChangeEvent ev) {
			final JSpinner eventPreAlarmSeconds = (JSpinner) ev.getSource();
			final Integer value = (Integer) eventPreAlarmSeconds.getValue();
			getProperties().eventPreAlarm.set(value);
		}
	}

	/**
	 * Maps the selected index back to a state in the order PLAY, PAUSED, FORWARD and REWIND,
	 * matching the items in createEventDatabaseOptions.
	 */
	final class ActionOnEventHandler implements ItemListener {

		public void itemStateChanged(final ItemEvent ev) {
			// A selection change fires a DESELECTED event for the old item as well as SELECTED for
			// the new one; only the second is acted on.
			if (ev.getStateChange() == ItemEvent.SELECTED) {
				final JComboBox actionOnEventSelect = (JComboBox) ev.getSource();

				switch (actionOnEventSelect.getSelectedIndex()) {
					case 0:
						getProperties().actionOnEventSelect.set(State.PLAY);
						break;
					case 1:
						getProperties().actionOnEventSelect.set(State.PAUSED);
						break;
					case 2:
						getProperties().actionOnEventSelect.set(State.FORWARD);
						break;
					case 3:
						getProperties().actionOnEventSelect.set(State.REWIND);
				}
			}
		}
	}

	/**
	 * Same as ActionOnEventHandler, but this combo also has LIVE at index 1, so indices 1 to 4 are
	 * shifted against the event combo.
	 */
	final class ActionOnRemoteEventHandler implements ItemListener {

		public void itemStateChanged(final ItemEvent ev) {
			if (ev.getStateChange() == ItemEvent.SELECTED) {
				final JComboBox actionOnEventSelect = (JComboBox) ev.getSource();

				switch (actionOnEventSelect.getSelectedIndex()) {
					case 0:
						getProperties().actionOnRemoteEvent.set(State.PLAY);
						break;
					case 1:
						getProperties().actionOnRemoteEvent.set(State.LIVE);
						break;
					case 2:
						getProperties().actionOnRemoteEvent.set(State.PAUSED);
						break;
					case 3:
						getProperties().actionOnRemoteEvent.set(State.FORWARD);
						break;
					case 4:
						getProperties().actionOnRemoteEvent.set(State.REWIND);
				}
			}
		}
	}

	/**
	 * Applies a new geocoder choice as soon as it is selected.
	 */
	final class ActionOnLocationserviceEventHandler implements ItemListener {

		public void itemStateChanged(final ItemEvent ev) {
			if (ev.getStateChange() == ItemEvent.SELECTED) {
				final JComboBox actionOnEventSelect = (JComboBox) ev.getSource();

				// Writes the chosen geocoder into the static MapPanel.geoCoder field, shared
				// outside this dialog, then stores its toString as the provider name, which
				// createLocationServiceTab compares on the next opening.
				MapPanel.geoCoder = (Geocoder) actionOnEventSelect.getItemAt(actionOnEventSelect.getSelectedIndex());
				getProperties().locationProvider.set(MapPanel.geoCoder.toString());
				actionOnEventSelect.getEditor().setItem(MapPanel.geoCoder);
			}
		}
	}

	/**
	 * One spinner drives both timeouts, so they always hold the same value after an edit.
	 */
	final class NetworkTimeoutHandler implements ChangeListener {

		public void stateChanged(final ChangeEvent ev) {
			final JSpinner networkTimeout = (JSpinner) ev.getSource();
			final Integer value = (Integer) networkTimeout.getValue();
			getProperties().transmissionTimeout.set(value);
			getProperties().connectionTimeout.set(value);
		}
	}

	final class SearchTimeoutHandler implements ChangeListener {

		public void stateChanged(final ChangeEvent ev) {
			final JSpinner searchTimeout = (JSpinner) ev.getSource();
			final Integer value = (Integer) searchTimeout.getValue();
			getProperties().searchTimeout.set(value);
		}
	}

	final class PlayWithFrameDropHandler implements ChangeListener {

		public void stateChanged(final ChangeEvent ev) {
			final JCheckBox playWithFrameDrop = (JCheckBox) ev.getSource();

			getProperties().playWithFrameDrop.set(playWithFrameDrop.isSelected());
		}
	}

	/**
	 * Finishes the table edit, stores the toolbar location, marks OK and closes the dialog.
	 */
	final class OKButtonHandler implements ActionListener {

		public void actionPerformed(final ActionEvent ev) {
			// If a parameters cell is being edited and ParametersEditor rejects it, the handler
			// returns and the dialog stays open for correction.
			if (table.isEditing() && !table.getCellEditor().stopCellEditing()) return;
			// The toolbar location is the only setting written here rather than live, so it
			// changes only when OK is pressed.
			getProperties().commandToolbarLocation.set(getControlToolBarLocation());
			setReturnCode(OK_OPTION);
			dispose();
		}
	}

	/**
	 * Marks the dialog cancelled and closes it; edits already written to the properties are not
	 * touched.
	 */
	final class CancelButtonHandler implements ActionListener {

		public void actionPerformed(final ActionEvent ev) {
			setReturnCode(CANCEL_OPTION);
			dispose();
		}
	}

	public ObserverProperties getProperties() {
		return _properties;
	}

	/**
	 * Builds a new TranscodeProfiles from the table rows in order, column 0 as name and column 1
	 * as parameters; an empty table gives an empty result.
	 */
	public TranscodeProfiles getTranscodeProfiles() {
		final TranscodeProfiles profiles = new TranscodeProfiles();

		int rowCount = transcodeProfileTableModel.getRowCount();
		for (int r = 0; r < rowCount; ++r) {
			String name = (String) transcodeProfileTableModel.getValueAt(r, 0);
			String parameters = (String) transcodeProfileTableModel.getValueAt(r, 1);
			profiles.put(name, parameters);
		}

		return profiles;
	}

	/**
	 * Clears the table, then adds one row per key in the order keySet returns them.
	 */
	public void setTranscodeProfiles(TranscodeProfiles profiles) {
		transcodeProfileTableModel.setRowCount(0);
		for (String key : profiles.keySet()) {
			String value = profiles.get(key);
			transcodeProfileTableModel.addRow(new Object[]{key, value});
		}
	}

	public int getReturnCode() {
		return _returnCode;
	}

	/**
	 * Public, so code outside the button handlers can also set the result.
	 */
	public void setReturnCode(final int returnCode) {
		_returnCode = returnCode;
	}

	/**
	 * Opens a chooser for display preset or sequence files and stores the chosen file as the
	 * display preset location.
	 */
	final class LoadDisplayPresetHandler implements ActionListener {

		private final JTextField _presetPath;

		LoadDisplayPresetHandler(JTextField pp) {
			_presetPath = pp;
		}

		@Override
		public void actionPerformed(final ActionEvent ev) {
			JFileChooser fileChooser = new JFileChooser();
			fileChooser.setDialogTitle(DISPLAY_PRESET_FILE_DIALOG_TITLE);
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fileChooser.addChoosableFileFilter(new DisplaySequenceFileFilter());
			fileChooser.addChoosableFileFilter(new DisplayPresetFileFilter());

			// Use the currently selected file...
			String currentPath = "";
			if (_presetPath != null) {
				currentPath = _presetPath.getText();
			}
			// A path shorter than 5 characters, such as the empty text left by the clear button,
			// opens the chooser in the stored preset directory; a longer path is passed as is, and
			// JFileChooser uses the parent when it is given a file.
			if ((currentPath != null) && (currentPath.length() < 5)) {
				// ...unless it's very short. In that case use the
				// display preset directory.
				fileChooser.setCurrentDirectory(_properties.displayPresetDirectory.get());
			} else {
				// Use the existing display preset file.
				File displayPresetFile = new File(currentPath);
				fileChooser.setCurrentDirectory(displayPresetFile);
			}

			// The selected file is checked for null here, so on approval the field shows its
			// absolute path.
			if (fileChooser.showOpenDialog(getParent()) == JFileChooser.APPROVE_OPTION &&
					fileChooser.getSelectedFile() != null) {
				if (fileChooser.getSelectedFile() != null) {
					_presetPath.setText(fileChooser.getSelectedFile().getAbsolutePath());
				} else {
					_presetPath.setText(fileChooser.getCurrentDirectory().getAbsolutePath());
				}
				// Stores the File itself, which createDisplayPresetOptions later shows by its
				// absolute path.
				_properties.displayPresetLocation.set(fileChooser.getSelectedFile());
			}
		}
	}

	/**
	 * Accepts directories so the user can navigate, plus files ending in .odp in any letter case;
	 * lower-casing uses the English locale so the match does not depend on the default locale.
	 */
	static final class DisplayPresetFileFilter extends FileFilter {

		public boolean accept(final File f) {
			return f.isDirectory() || f.getName().toLowerCase(Locale.ENGLISH).endsWith(".odp");
		}

		public String getDescription() {
			return DISPLAY_PRESET_FILE_TITLE;
		}
	}

	/**
	 * Same as DisplayPresetFileFilter but for files ending in .ops.
	 */
	static final class DisplaySequenceFileFilter extends FileFilter {

		public boolean accept(final File f) {
			return f.isDirectory() || f.getName().toLowerCase(Locale.ENGLISH).endsWith(".ops");
		}

		public String getDescription() {
			return DISPLAY_SEQUENCE_FILE_TITLE;
		}
	}

	/**
	 * Stores the selected label; the labels come from SPEED_OPTIONS, so the stored value is always
	 * one of those strings.
	 */
	final class SpeedUnitsHandler implements ActionListener {

		@Override
		public void actionPerformed(final ActionEvent e) {
			final JComboBox cb = (JComboBox) e.getSource();
			final String unitsLabel = (String) cb.getSelectedItem();
			getProperties().speedUnits.set(unitsLabel);
		}
	}

	/**
	 * Two columns, name and parameters; names are fixed once added and only parameters can be
	 * edited.
	 */
	private static final class TranscodeProfileTableModel extends DefaultTableModel {

		TranscodeProfileTableModel() {
			setColumnIdentifiers(new Object[]{NAME, PARAMETERS});
		}

		@SuppressWarnings({"unchecked"})
		@Override
		public Class<String> getColumnClass(int column) {
			return String.class;
		}

		/**
		 * Column 0 is locked so a name cannot be changed into a duplicate or invalid one after the
		 * add dialog has checked it.
		 */
		@Override
		public boolean isCellEditable(int row, int column) {
			boolean editable = true;
			if (column == 0) {
				editable = false;
			}
			return editable;
		}

		/**
		 * Linear scan over the name column, comparing each name with Strings.equalsIgnoreCase and
		 * stopping at the first match; an empty table gives false.
		 */
		public boolean containsProfile(String name) {
			boolean containsProfile = false;
			for (int r = 0; r < getRowCount(); ++r) {
				String existingName = (String) getValueAt(r, 0);
				if (Strings.equalsIgnoreCase(existingName, name)) {
					containsProfile = true;
					break;
				}
			}
			return containsProfile;
		}
	}

	/**
	 * Cell editor that keeps editing open until the text passes
	 * TranscodeProfiles.isValidParameterString.
	 */
	private final class ParametersEditor extends DefaultCellEditor {

		ParametersEditor() {
			super(new JTextField());
		}

		@Override
		public boolean stopCellEditing() {
			boolean stopCellEditing = false;
			// Only a valid string lets the default editor commit; otherwise an error dialog is
			// shown and false is returned, so the cell stays in edit mode and OKButtonHandler will
			// not close the dialog.
			if (TranscodeProfiles.isValidParameterString((String) getCellEditorValue())) {
				stopCellEditing = super.stopCellEditing();
			} else {
				JOptionPane.showMessageDialog(OptionsDialog.this, INVALID_PARAMETER_STRING, ERROR, JOptionPane.ERROR_MESSAGE);
			}
			return stopCellEditing;
		}
	}
}
