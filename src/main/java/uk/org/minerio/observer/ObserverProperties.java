/*
 * Keeps the viewer's saved settings as typed accessors over one java.util.Properties table. Each
 * public field is a Property whose constructor writes the text form of its default into the
 * table's separate defaults table, so get falls back to that text for any key the loaded file
 * lacks. A Property converts values with its pair of FunctionalJava F functions: set stores the
 * text form, and get parses the stored or default text on each call. load replaces the values from
 * a stream, and store writes back only the values that were loaded or set. The server database
 * default is worked out for each new instance by checking the working directory and the user's
 * application data folder.
 */
package uk.org.minerio.observer;

import fj.F;
import fj.Function;

import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import uk.org.minerio.branding.MineRioBrandingHelper;
import uk.org.minerio.io.FileProcessing;
import uk.org.minerio.swing.State;
import uk.org.minerio.util.PlatformUtilities;

public final class ObserverProperties {
    /**
     * Must be declared before every Property field. Field initializers run in textual order, and
     * each Property constructor registers its default through this object, so moving it lower
     * would leave it null while those fields are built.
     */
    private final WrappedProperties wrapped = new WrappedProperties();
    
    /**
     * Resolved once, when the class is initialized. It is the default for most directory settings
     * and the parent folder of the sites and parlogs defaults.
     */
    private static final File appDataObserver = PlatformUtilities.getUserApplicationDataFolder("ObserVer");
    
    /**
     * The string given to each factory is the key written to the settings file, and it may differ
     * from the field name, as refImTop does for referenceImageTop. Changing a key makes existing
     * files fall back to the default for that setting.
     */
    public final Property<Integer> top = intProperty("top", 0);
    public final Property<Integer> left = intProperty("left", 0);
    public final Property<Integer> width = intProperty("width", 640);
    public final Property<Integer> height = intProperty("height", 480);        
    public final Property<Boolean> maximized = booleanProperty("maximized", false);
    public final Property<Color> foregroundColor = colorProperty("foregroundColour", Color.BLACK);
    public final Property<Color> backgroundColor = colorProperty("backgroundColour", Color.LIGHT_GRAY);
    public final Property<Integer> imagePanelBorderWidth = intProperty("imagePanelBorderWidth", 0);        
    public final Property<String> locationProvider = stringProperty("locationProvider", "OpenStreetMap");
    public final Property<Boolean> use24HourTimeFormat = booleanProperty("use24HourTimeFormat", false);
    public final Property<Boolean> hideTimezone = booleanProperty("hideTimezone", false);    
    public final Property<Boolean> showMillisecondsInPause = booleanProperty("showMillisInPause", false);
    public final Property<Boolean> showStreetAddress = booleanProperty("showStreetAddress", true);
    public final Property<Boolean> showVmdActivations = booleanProperty("showVMDActivations", false);
    public final Property<Boolean> showStorePresetButton = booleanProperty("showStorePresetButton", false);
    public final Property<Boolean> showRawTelemetryCommandButton = booleanProperty("showRawTelemetryCommandButton", false);
    public final Property<Integer> numberOfEvents = intProperty("numberOfEvents", 30);
    public final Property<Integer> eventPreAlarm = intProperty("eventPreAlarmSeconds", 0);
    /**
     * Stored as the code "1", not as a name; stateProperty holds the mapping.
     */
    public final Property<State> actionOnEventSelect = stateProperty("actionOnEventSelect", State.PLAY);
    public final Property<File> displayPresetDirectory = fileProperty("displayPresetDirectory", appDataObserver);        
    public final Property<File> videoDirectory = fileProperty("videoDirectory", appDataObserver);
    public final Property<File> parLogDirectory = fileProperty("parLogDirectory", appDataObserver);
    public final Property<File> imageDirectory = fileProperty("imageFileDirectory", appDataObserver);
    /**
     * The default comes from serverDatabaseDirectory(), which may copy a sites folder on disk
     * while this object is being built. If that copy fails, a RuntimeException escapes the
     * constructor.
     */
    public final Property<File> serverDatabaseDirectory = fileProperty("serverDatabaseDirectory", serverDatabaseDirectory());
    public final Property<File> arcParLogDirectory = fileProperty("arcPARLogDirectory", new File(appDataObserver, "parlogs"));
    public final Property<File> googleEarthLinkDirectory = fileProperty("googleEarthLinkDirectory", appDataObserver);    
    public final Property<Boolean> maintainAspectRatio = booleanProperty("maintainAspectRatio", false);            
    public final Property<Integer> connectionTimeout = intProperty("connectionTimeout", 10);
    public final Property<Integer> searchTimeout = intProperty("searchTimeout", 10);
    public final Property<Integer> transmissionTimeout = intProperty("transmissionTimeout", 10);        
    public final Property<Boolean> playWithFrameDrop = booleanProperty("PlayWithFrameDrop", false);        
    public final Property<Integer> activityLogTop = intProperty("activityLogTop", 0);
    public final Property<Integer> activityLogLeft = intProperty("activityLogLeft", 0);
    public final Property<Integer> activityLogWidth = intProperty("activityLogWidth", 800);
    public final Property<Integer> activityLogHeight = intProperty("activityLogHeight", 600);        
    public final Property<Integer> embeddedDataTop = intProperty("embeddedDataTop", 0);
    public final Property<Integer> embeddedDataLeft = intProperty("embeddedDataLeft", 0); 
    public final Property<Integer> embeddedDataWidth = intProperty("embeddedDataWidth", 640);
    public final Property<Integer> embeddedDataHeight = intProperty("embeddedDataHeight", 480);        
    public final Property<Integer> embeddedTextTop = intProperty("embeddedTextTop", 0);
    public final Property<Integer> embeddedTextLeft = intProperty("embeddedTextLeft", 0); 
    public final Property<Integer> embeddedTextWidth = intProperty("embeddedTextWidth", 640);
    public final Property<Integer> embeddedTextHeight = intProperty("embeddedTextHeight", 480);                    
    public final Property<Integer> defaultBandwidth = intProperty("defaultBandwidth", 0); 
    public final Property<String> defaultImageFormat = stringProperty("defaultImageFormat", "mp4");
    public final Property<String> defaultLiveResolution = stringProperty("defaultLiveResolution", "hi");
    public final Property<String> defaultQuadResolution = stringProperty("defaultQuadResolution", "med");
    public final Property<String> defaultNwayResolution = stringProperty("defaultNWayResolution", "lo");
    public final Property<String> defaultReplayResolution = stringProperty("defaultReplayResolution", "hi");        
    public final Property<String> defaultMultiMode = stringProperty("defaultMultiMode", "0");                
    public final Property<Boolean> defaultShowDisconnectedCameras = booleanProperty("defaultShowDisconnectedCameras", false);
    public final Property<Boolean> defaultAlwaysShowTelemetryControls = booleanProperty("defaultAlwaysShowTelemetryControls", false);
    public final Property<Integer> defaultStartCamera = intProperty("defaultStartCam",1);
    public final Property<Boolean> defaultWanMode = booleanProperty("defaultWanMode", false);
    public final Property<Integer> fastForwardMultiplier = intProperty("fastForwardMultiplier", 0);
    public final Property<File> downloadLocation = fileProperty("downloadLocation", appDataObserver);
    public final Property<Boolean> enableEmbeddedDataWithStats = booleanProperty("enableEmbbededDataWithStats", false);
    public final Property<String> selectedEventsView = stringProperty("selectedEventsView", "viewer");        
    public final Property<String> edpAddresses = stringProperty("edpAddresses", "127.0.0.1");
    public final Property<Integer> edpPort = intProperty("edpPort", 8080);        
    public final Property<Integer> embeddedDataStatsTop = intProperty("embeddedDataStatsTop", 0);
    public final Property<Integer> embeddedDataStatsLeft = intProperty("embeddedDataStatsLeft", 0);
    public final Property<Integer> embeddedDataStatsWidth = intProperty("embeddedDataStatsWidth", 480);
    public final Property<Integer> embeddedDataStatsHeight = intProperty("embeddedDataStatsHeight", 640);
    public final Property<Integer> embeddedDataStatsTopSplit = intProperty("embeddedDataStatsTopSplit", 200);
    public final Property<Integer> embeddedDataStatsBottomSplit = intProperty("embeddedDataStatsBottomSplit", 200);        
    public final Property<Boolean> remoteEventListVisible = booleanProperty("remoteEventListOn", false);
    public final Property<State> actionOnRemoteEvent = stateProperty("actionOnRemoteEvent", State.PLAY);
    public final Property<Boolean> showVsdOverlay = booleanProperty("drawVSDOverlay", false);
    public final Property<Boolean> showGraphicsOverlay = booleanProperty("drawGraphicsOverlay", false);
    /**
     * Written as "80,64", width first and then height.
     */
    public final Property<Dimension> defaultVmdResolution = dimensionProperty("defaultVMDResolution", new Dimension(80,64));
    /**
     * Keys are case-sensitive, so this entry is separate from the displayPresetDirectory key, even
     * though both default to the same folder.
     */
    public final Property<File> displayPresetLocation = fileProperty("DisplayPresetLocation", appDataObserver);
    public final Property<Boolean> embeddedDataStatsAlwaysOnTop = booleanProperty("embeddedDataStatsAlwaysOnTop", false);
    public final Property<Boolean> embeddedDataAlwaysOnTop = booleanProperty("embeddedDataAlwaysOnTop", false);
    public final Property<Boolean> embeddedTextAlwaysOnTop = booleanProperty("embeddedTextAlwaysOnTop", false);
    public final Property<Boolean> activityLogAlwaysOnTop = booleanProperty("ActivityLogAlwaysOnTop", false);
    public final Property<Boolean> toFrontOnAlarm = booleanProperty("ToFrontOnAlarm", true);        
    public final Property<Boolean> keyboardVisible = booleanProperty("KeyboardVisible", true);
    public final Property<Boolean> siteTreeVisible = booleanProperty("SiteTreeVisible", true);
    public final Property<Integer> referenceImageTop = intProperty("refImTop", 224);
    public final Property<Integer> referenceImageLeft = intProperty("refImLeft", 320);
    public final Property<Integer> referenceImageWidth = intProperty("refImWidth", 320);
    public final Property<Integer> referenceImageHeight = intProperty("refImHeight", 256);
    public final Property<Boolean> referenceImageAlwaysOnTop = booleanProperty("refImAlwaysOnTop", false);        
    public final Property<Integer> saveImTop = intProperty("saveImTop", 224);
    public final Property<Integer> saveImLeft = intProperty("saveImLeft", 320);
    public final Property<Integer> saveImWidth = intProperty("saveImWidth", 670);
    public final Property<Integer> saveImHeight = intProperty("saveImHeight", 630);
    public final Property<Integer> saveImSplitLocation = intProperty("saveImSplit", 131);
    public final Property<Integer> sequenceDialogTop = intProperty("seqDlgImTop", 224);
    public final Property<Integer> sequenceDialogLeft = intProperty("seqDlgImLeft", 320);
    public final Property<Integer> sequenceDialogWidth = intProperty("seqDlgImWidth", 364);
    public final Property<Integer> sequenceDialogHeight = intProperty("seqDlgImHeight", 308);
    public final Property<Boolean> sequenceDialogAlwaysOnTop = booleanProperty("seqDlgAlwaysOnTop", false);
    public final Property<String> commandToolbarLocation = stringProperty("CommandToolbarLocation", "North");
    public final Property<String> speedUnits = stringProperty("speedUnits", "Knots");
    public final Property<Boolean> useBlankingImageOnDisconnect = booleanProperty("useBlankingImageOnDisconnect", true);
    public final Property<Boolean> disableVideoDownloads = booleanProperty("disableVideoDownloads", false);
    public final Property<Boolean> liveKeysVisible = booleanProperty("liveKeysVisible", true);
    public final Property<Boolean> fastForwardWithFrames = booleanProperty("fastForwardWithPFrames", false); 
    public final Property<Integer> incidentFinderTop = intProperty("incidentFinderTop", 0);
    public final Property<Integer> incidentFinderLeft = intProperty("incidentFinderLeft", 0);
    public final Property<Integer> incidentFinderWidth = intProperty("incidentFinderWidth", 0);
    public final Property<Integer> incidentFinderHeight = intProperty("incidentFinderHeight", 0);
    public final Property<String> httpProxy = stringProperty("httpProxy", "");
    public final Property<Integer> httpProxyPort = intProperty("httpProxyPort", 0);
    public final Property<String> httpProxyUsername = stringProperty("httpProxyUsername", "");
    public final Property<String> httpProxyPassword = stringProperty("httpProxyPassword", "");
    public final Property<Boolean> autoPlay = booleanProperty("autoPlay", false);        
    public final Property<String> updateSite = stringProperty("updateSite", MineRioBrandingHelper.getUpdateSite());
    public final Property<Boolean> reportErrorsAutomatically = booleanProperty("reportErrorsAutomatically", true);        
    public final Property<String> blowfishKeyfile = stringProperty("blowfishKeyfile", "");

    /**
     * An inner, non-static class, so each Property reads and writes the table of its enclosing
     * instance. Values are never cached, so every get parses the current text again.
     */
    public final class Property<T> {
        public final String name;
        public final T defaultValue;        
        public final F<T,String> toString;
        private final F<String,T> fromString;        

        public Property(F<T, String> toString, F<String, T> fromString, String name, T defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
            this.toString = toString;
            this.fromString = fromString;
            // Constructing a Property has a side effect: the default is converted with toString
            // and put into the defaults table. The converter therefore has to accept the default
            // value as given.
            wrapped.getDefaults().setProperty(name, toString.f(defaultValue));
        }
        
        /**
         * The value is converted at once and goes into the main table, so a later store writes it
         * even when it equals the default.
         */
        public void set(T value){
            wrapped.setProperty(name, toString.f(value));
        }
        
        /**
         * Reads the loaded or set text, or else the registered default, and parses it on every
         * call. Malformed text from the file shows up here. A boolean reads as false unless its
         * text is "true" in any letter case.
         */
        public T get(){
            return fromString.f(wrapped.getProperty(name));
        }
    }
        
    private Property<Integer> intProperty(String name, int defaultValue) {
        return new Property<Integer> (
                new F<Integer, String>(){
                    @Override
                    public String f(Integer integer) {
                        return String.valueOf(integer);
                    }
                },
                new F<String, Integer>(){
                    @Override
                    public Integer f(String text) {
                        // Text such as "abc" or "3000000000" throws NumberFormatException from
                        // get; it does not fall back to the default.
                        return Integer.parseInt(text);
                    }        	
                },
                name, defaultValue);
    }
    private Property<Boolean> booleanProperty(String name, boolean defaultValue) {
        return new Property<Boolean> (
                new F<Boolean, String>(){
                    @Override
                    public String f(Boolean aBoolean) {
                        return String.valueOf(aBoolean);
                    }
                },
                new F<String, Boolean>(){
                    @Override
                    public Boolean f(String text) {
                        return Boolean.valueOf(text);
                    }        	
                },
                name, defaultValue);
    }
    
    private Property<State> stateProperty(String name, State defaultValue) {
        return new Property<State> (
                new F<State, String>(){
                    @Override
                    public String f(State value) {
                        // Any constant other than these four is written with its toString text,
                        // which the reader below tries to match first.
                        switch (value) {
                            case PAUSED: return "4";
                            case REWIND: return "3";
                            case FORWARD: return "2";
                            case PLAY: return "1";
                            default: return  value.toString();
                        }
                    }
                },                
                new F<String, State>(){
                    @Override
                    public State f(String text) {
                        // Matching by toString runs before the numeric codes, so the file may hold
                        // either the text of a state or its code.
                        for (State state : State.values()) {
                            if (state.toString().equals(text))
                                return state;
                        }
                        // numeric codes as written by the conversion above
                        if (text.equals("1")) return State.PLAY;
                        if (text.equals("2")) return State.FORWARD;
                        if (text.equals("3")) return State.REWIND;
                        if (text.equals("4")) return State.PAUSED;
                        // Any other text throws from get rather than falling back to the default.
                        throw new IllegalArgumentException(text);
                    }        	
                },
                name, defaultValue);
    }
    
    private Property<Color> colorProperty(String name, Color defaultValue) {
        return new Property<Color> (
                new F<Color, String>(){
                    @Override
                    public String f(Color color) {
                        // getRGB packs alpha too. Color.BLACK is written as -16777216 and
                        // Color.LIGHT_GRAY as -4144960.
                        return String.valueOf(color.getRGB());
                    }
                },
                new F<String, Color>(){
                    @Override
                    public Color f(String text) {
                        // The single-int Color constructor makes an opaque color, so any alpha in
                        // the stored number is not kept on reading.
                        return new Color(Integer.parseInt(text));
                    }        	
                },
                name, defaultValue);
    }
    
    private Property<File> fileProperty(String name, File defaultValue) {
        return new Property<File> (
                new F<File, String>(){
                    @Override
                    public String f(File file) {
                        // A null File is written as an empty string. A relative File is stored as
                        // its absolute path, resolved against the working directory at the time of
                        // conversion.
                        return file == null ? "" : file.getAbsolutePath();
                    }
                },
                new F<String, File>(){
                    @Override
                    public File f(String text) {
                        // Reading gives back a File built from the stored text, so a stored empty
                        // string gives a File with an empty path, not null.
                        return new File(text);
                    }        	
                },
                name, defaultValue);
    }
    
    /**
     * Strings are stored as given and returned as read, with no trimming or parsing, so get cannot
     * fail for these settings.
     */
    private Property<String> stringProperty(String name, String defaultValue) {
        return new Property<String> (
                Function.<String>identity(),
                Function.<String>identity(),                
                name, defaultValue);
    }       
    
    private Property<Dimension> dimensionProperty(String name, Dimension defaultValue) {
        return new Property<Dimension> (
                new F<Dimension, String>(){
                    @Override
                    public String f(Dimension dimension) {
                        // Uses no spaces. "80,64" reads back as width 80 and height 64.
                        return dimension.width + "," + dimension.height;
                    }
                },
                new F<String, Dimension>(){
                    @Override
                    public Dimension f(String text) {
                        if (text == null) return null;
                        // Text with no comma makes the second index throw
                        // ArrayIndexOutOfBoundsException, and a space, as in "80, 64", makes
                        // parseInt throw.
                        String[] dimensions = text.split(",");
                        return new Dimension(
                                Integer.parseInt(dimensions[0]),
                                Integer.parseInt(dimensions[1]));
                    }        	
                },
                name, defaultValue);
    }

    /**
     * Gives the outer class access to the protected defaults table, so that defaults can be added
     * one by one as each Property is built.
     */
    private static final class WrappedProperties extends Properties {
        private WrappedProperties() {
            // A new defaults table for each instance. Because it is kept apart from the main
            // table, load can clear the values without losing the defaults.
            super.defaults = new Properties();
        }
	
        Properties getDefaults() {
            return super.defaults;
        }        
    }
    
    /**
     * Replaces the current values: keys absent from the file take their default, and unknown keys
     * are kept and stored again. The caller closes the stream.
     */
    public void load(FileInputStream inputStream) throws IOException {
        // This works because clear empties only the main table. The defaults live in the separate
        // table made in the WrappedProperties constructor. Without this call, a value set earlier
        // would survive a reload of a file that lacks its key.
        wrapped.clear();
        wrapped.load(inputStream);
    }

    /**
     * Properties.store writes only the main table, so a setting still at its untouched default is
     * left out of the file. It flushes the stream but does not close it.
     */
    public void store(FileOutputStream fos, String comments) throws IOException {
        wrapped.store(fos, comments);
    }
    
    /**
     * Chooses the sites directory under the application data folder, unless a sites folder in the
     * working directory is the only one present. Example: user.dir is /opt/app, /opt/app/sites
     * exists and the app-data sites does not. A writable /opt/app keeps /opt/app/sites. A
     * read-only one has it copied into the app-data folder, and the copy is used.
     */
    private static File serverDatabaseDirectory() {
        String newDefault = appDataObserver + File.separator + "sites";
        try {
            String userDir = System.getProperty("user.dir");
            String oldDefault = userDir + File.separator + "sites";
            
            // Tests write access by creating and deleting a file in the working directory. This
            // runs before, and regardless of, the check for a sites folder there.
            boolean canWrite = canWriteToDir(userDir);
            if(new File(oldDefault).exists()) {  
                if(!new File(newDefault).exists()) { //only the old location exists: keep it if writable, otherwise copy it over
                    if(canWrite) {
                        return new File(oldDefault);                    
                    }
                    try {
                        FileProcessing.copyDirectory(new File(oldDefault), new File(newDefault));
                    } catch (IOException e) {
                        // Wrapped as an unchecked exception. Since this runs during field
                        // initialization, a failed copy escapes the ObserverProperties
                        // constructor.
                        throw new RuntimeException(e);
                    }                
                    return new File(newDefault);
                }                     
            } 
            // Reached when the working directory has no sites folder, or when both folders exist.
            // In that second case the app-data location wins.
            return new File(newDefault);
        } catch(SecurityException ex){
            // A SecurityException from reading user.dir or checking files prints its trace and
            // falls back to the app-data path.
            ex.printStackTrace();
            return new File(newDefault);
        }
    }
    
    /**
     * Returns true only if an empty file named deleteme.txt can be created and closed in the
     * directory. FileNotFoundException covers a missing or denied directory. The finally block
     * tries to delete the test file whether or not it was created.
     */
    private static boolean canWriteToDir(String userDir) {
        File dummy = new File(userDir + File.separator + "deleteme.txt");
        try {
            new FileOutputStream(dummy).close();
            return true;
        } catch(FileNotFoundException ex) {
            return false;
        } catch (IOException ex) {
            return false;
        } finally {
            dummy.delete();
        }
    }

}
