/*
 * Shows video streams from networked hosts in a grid of JViewerPanel positions and drives their
 * playback state: idle, live, play, pause, rewind and fast forward. Callers choose hosts and
 * cameras through setHost, setCamera, setCameraMask or addConnection, which fill a lazily built
 * ConnectionList. State methods such as live, play or pause then stop the NetworkPipeline, pick a
 * CGI command type and reopen streams through startStreams and the HttpManager. Most changes run
 * under the shared lock object, and multi-step changes are bracketed by beginUpdate and endUpdate
 * so that setters which would restart streaming wait until the update ends.
 */
package uk.org.minerio.swing;

import static fj.data.Option.none;
import static fj.data.Option.some;
import static java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment;
import static java.lang.Math.abs;
import static java.lang.Math.min;
import static java.util.Arrays.asList;
import static uk.org.minerio.control.HostData.getHostData;
import static uk.org.minerio.control.HostData.getHostProperty;
import static uk.org.minerio.swing.Components.getRootFrame;
import static uk.org.minerio.swing.HttpManager.getInstance;
import static uk.org.minerio.util.Strings.equalsIgnoreCase;

import fj.data.Either;
import fj.data.Option;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.awt.print.Printable;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.EventListenerList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import uk.org.minerio.awt.DefaultLayoutPlugin;
import uk.org.minerio.awt.SingleLayoutPlugin;
import uk.org.minerio.awt.ViewerConnection;
import uk.org.minerio.awt.ViewerDisplayer;
import uk.org.minerio.control.Camera;
import uk.org.minerio.control.CgiCommandGenerator;
import uk.org.minerio.control.Connection;
import uk.org.minerio.control.ConnectionFactories;
import uk.org.minerio.control.ConnectionFactory;
import uk.org.minerio.control.ConnectionList;
import uk.org.minerio.control.EventDBEvent;
import uk.org.minerio.control.EventQueryParams;
import uk.org.minerio.control.Host;
import uk.org.minerio.control.HostData;
import uk.org.minerio.control.Hosts;
import uk.org.minerio.control.ImageProcessing.PDFOrRTF;
import uk.org.minerio.control.ImageSource;
import uk.org.minerio.control.ImageSources;
import uk.org.minerio.control.Layout;
import uk.org.minerio.control.LayoutPlugin;
import uk.org.minerio.control.Property;
import uk.org.minerio.control.PropertyFirer;
import uk.org.minerio.control.ViewerPanel;
import uk.org.minerio.control.ViewerProperties;
import uk.org.minerio.event.CommentEvent;
import uk.org.minerio.event.CommentListener;
import uk.org.minerio.event.ConnectionListener;
import uk.org.minerio.event.HttpConnectionEvent;
import uk.org.minerio.event.HttpConnectionListener;
import uk.org.minerio.filter.ImageFilter;
import uk.org.minerio.io.NetworkPipeline;
import uk.org.minerio.swing.JViewerPopupActionListener.ImageInfo;
import uk.org.minerio.swing.analytics.AnalyticsObjects;
import uk.org.minerio.swing.common.JStatusBar;
import uk.org.minerio.watch.Watch;

public class JViewer extends JPanel implements 
            PropertyChangeListener, HttpConnectionListener, PropertyFirer
{
	private static final ResourceBundle res = ResourceBundle.getBundle("uk.org.minerio.swing.JViewer");
	
	/**
	 * Fired by setAspectRatio on this viewer and listed in VIEWER_PANEL_PROPERTIES2, so every
	 * registered panel hears aspect changes along with maintainAspectRatioProperty.
	 */
	static final Property<Dimension> aspectRatioProperty = new Property<Dimension>("defaultAspect", Dimension.class);
    static final Property<Boolean> maintainAspectRatioProperty = new Property<Boolean>("maintainAspect", Boolean.class);
    private static final int DEFAULT_BORDER_WIDTH = 2;
    /**
     * Component property names forwarded to each panel that is a PropertyChangeListener;
     * registerViewerPanel adds them and deRegisterViewerPanel removes them, so both walk this same
     * list and a name added here reaches panels in both directions.
     */
    private static final String[] VIEWER_PANEL_PROPERTIES = { "font", "background", "foreground" };
    /**
     * Viewer properties whose listener lists each panel joins in registerViewerPanel and leaves in
     * deRegisterViewerPanel; any property added here reaches every panel allocated afterwards
     * without further wiring.
     */
    private static final Property<?>[] VIEWER_PANEL_PROPERTIES2 = {
        ViewerProperties.state,
		aspectRatioProperty, 
		maintainAspectRatioProperty,
		TitleSettings.titleAlignmentProperty,
		TitleSettings.titlePositionProperty,
		TitleSettings.showMillisInPause,
		TitleSettings.use24HourFormat,
		TitleSettings.titlesVisibleProperty
	};
    static final String SAVE_IMAGE_MENU_LABEL = res.getString( "Save_" );
    static final String SAVE_ALL_SEGMENTS_MENU_LABEL = res.getString( "Save_all_segments" );
    static final String SAVE_IMAGE_CHOOSER_TITLE = res.getString( "Save_current_image_" );
    static final String SAVE_IMAGE_CHOOSER_BUTTON = res.getString( "Save_Image" );
    static final String SAVE_REF_IMAGE_MENU_LABEL = res.getString( "Save_as_reference" );
    static final String SAVE_REF_IMAGE_DAY_MENU_LABEL = res.getString( "Reference_day" );
    static final String SAVE_REF_IMAGE_NIGHT_MENU_LABEL = res.getString( "Reference_night" );
    static final String COPY_IMAGE_TO_CLIPBOARD_MENU_LABEL = res.getString( "Copy_to_clipboard" );
    static final String PRINT_IMAGE_MENU_LABEL = res.getString( "Print_" );
    static final String PRINT_IMAGE_PREVIEW_MENU_LABEL = res.getString( "Print_Preview_" );
    static final String PRINT_IMAGE_PAGE_SETUP_MENU_LABEL = res.getString( "Page_Setup_" );
    private static final String CANT_CONNECT_HEADING = res.getString( "Cant_Connect_to" );
    private static final String EXISTS = res.getString( "exists" );
    static final String JPEG_IMAGE_SAVED = res.getString( "JPEG_image_saved_to_" );
    static final String FAILED_TO_WRITE_JPEG = res.getString( "FAILED_TO_WRITE_JPEG" );
    static final String SEE_ACTIVITY_LOG = res.getString( "_see_Activity_log_for" );
    static final String PRINT_IMAGE_DIALOG_TITLE = res.getString( "Print_Preview_Dialog_Title" );
    static final String PRINT_IMAGE_KEEP_AR_LABEL = res.getString( "Print_Preview_Keep_AR" );
    static final String PRINT_IMAGE_SCALE_TO_FIT_LABEL = res.getString( "Print_Preview_Scale_TF" );
    static final String PRINT_IMAGE_CANCEL_BTN_LABEL = res.getString( "Print_Preview_Cancel_Btn_Lbl" );
    static final String PRINT_IMAGE_OK_BTN_LABEL = res.getString( "Print_Preview_Ok_Btn_Lbl" );
    static final String USER_IMAGE_TEXT_ID_LABEL = res.getString( "User_Image_Text_Lbl" );
    /**
     * Zero-offset time zone used by getLastImageTimeAsJulian, so the hour, minute and second
     * parsed from comment text are turned into epoch seconds with no local or daylight offset
     * applied.
     */
    private static final SimpleTimeZone SDK_TIMEZONE = new SimpleTimeZone( 0, "SDK" );
    /**
     * Equals 365 × 86400 seconds; getCameraDetailsFromServer sends a SetTimeTask to a host that
     * reports no real-time clock and whose current Julian time is below this value.
     */
    private static final long START_OF_1971 = 31536000L;
    /**
     * Text a host can return from variable.cgi; getNumberOfAudioChannels and getRelayData compare
     * the reply with it ignoring case and then leave their cached HostData values and flags
     * untouched.
     */
    static final String UNDEFINED_VARIABLE = "undefined";
	
	/**
	 * Added and removed by setSelectActivePosition through the overridden addMouseListener, so
	 * clicks on any panel reach it through mouseHandler.
	 */
	private MouseListener activeConnectionListener = new ActiveConnectionHandler(this);
	/**
	 * 1-based position of the active panel, 0 when none is active; setActivePosition only accepts
	 * values from 0 up to the panel count.
	 */
	private int activePosition;
    /**
     * Told of each change by setActivePosition with the old and new position, after the panel
     * borders have been swapped.
     */
    private final Watch<Integer> activePositionWatch = new Watch<Integer>();
	private Color activePositionColor = Color.red;
	private Color activeVMDZoneColor = Color.YELLOW;
	private final Dimension fourByThree = new Dimension(4,3);
	/**
	 * Starts as 4:3 and is replaced by setAspectRatio, which also fires aspectRatioProperty with
	 * the old and new ratio.
	 */
	private Dimension aspectRatio = fourByThree;
	private int audio;
	private boolean blankingAllowed = true;
	/**
     * If true, display will be filled with solid background colour
     * in the next update.
     */
	private boolean blankDisplays;
	/**
	 * Shown on every panel by startStreams when blanking is due, on newly allocated panels outside
	 * the idle state, and on the panel of a failed connection.
	 */
	private Image blankingImage;
	/**
	 * Width of the empty inactive border; createActiveBorder also uses it for the active line
	 * border, falling back to DEFAULT_BORDER_WIDTH when it is 0 or below.
	 */
	private int borderWidth = DEFAULT_BORDER_WIDTH;
    
	/**
	 * Mouse event that last opened the context menu; getJViewerPanelForPopupMenu maps it back to
	 * its panel and clears it when its source is not a JViewerPanel.
	 */
	MouseEvent popupMouseEvent;
	
	/** Registered comment listeners. */
	private List<CommentListener> commentListeners;
	/**
	 * Regenerated by idle and live, so each live session and each return to idle gets a fresh
	 * identifier; it is the decimal text of the absolute value of a random int.
	 */
	private String connectionID = Integer.toString(abs(new Random().nextInt()));
	private ConnectionList connections;
	/**
	 * Seconds handed to HttpTask for ordinary requests through makeHttpConnection and
	 * getCameraDetailsFromServer; setConnectionTimeout turns negatives into 0.
	 */
	private int connectionTimeout = 10;
	
	/**
	 * Written only by setState; restart reads it to choose the CGI command that reopens streams.
	 */
	State currentState = State.IDLE;
	/**
	 * Plugin that setHost, setCamera and cancelSpotMode fall back to; those methods compare the
	 * current plugin against it by identity, so it must stay the same object.
	 */
	private final LayoutPlugin defaultLayoutPlugin;
	
	private ViewerDisplayer displayer = new ViewerDisplayer(this);
	private boolean drawActiveVMDZones;
	private boolean drawVSDOverlay;
	private boolean drawPrimitiveGraphics;
	private boolean dropEnabled;
	private int ffmult;
	private String mp4mode;
	private Image idleImage;
	private String imageFormat = "mp4";
	private boolean internalDnDEnabled;
	private boolean isPlayWithFrameDrop;	/* whether to use the high-speed playback */
	private boolean fastForwardWithPFrames;
	/**
	 * Text in hour:minute:second:day:month:year order that getLastImageTimeAsJulian parses when no
	 * video log time is known; processEvent rebuilds it from every comment event.
	 */
	private String lastImageTime = "00:00:00:01:01:70";
	private int lastUTCOffset;
	private LayoutPlugin layoutPlugin;
	/**
	 * Live resolutions for single-position layouts, quad layouts and other multi-position layouts;
	 * getLiveResolution picks one by the current layout and setLiveResolution writes only the one
	 * for that layout.
	 */
	private String liveResSingle = "hi";
	private String liveResQuad = "med";
	private String liveResMultiway = "lo";
	private boolean maintainAspectRatio;
	private final MouseHandler mouseHandler = new MouseHandler();
	private final MouseMotionHandler mouseMotionHandler = new MouseMotionHandler();
	private int nbuffers;
	/**
	 * Replay start time in Julian seconds, set through setJulianTime; play moves it back from the
	 * last live image, and performCGIrequest resets it to 0 once streams start.
	 */
	private int nextJulian;
	private int nextLocalJulian;
	/**
	 * Saved by startSpotMode and restored by stopSpotMode together with the two layout fields
	 * below; cancelSpotMode clears all three without restoring them.
	 */
	private int originalActivePosition;
	private Layout originalLayout;
	private LayoutPlugin originalViewerLayout;
	private final ContextMenu contextMenu = new ContextMenu(this);
	private int packetSize;
	/**
	 * Handed to the pipeline when it is built; setThrottleLevel later updates both this field and
	 * the pipeline so they stay in step.
	 */
	private Option<Integer> throttleLevel = none();
	/** Streaming pipeline. */
	final NetworkPipeline pipeline = new NetworkPipeline(displayer, throttleLevel);									
	private String playbackRes = "hi";
	private int rate;
	private boolean selectActivePosition;
    private boolean spotModeActive;
    /**
     * Installed by setSpotModeOnDoubleClick; a double click on a panel toggles spot mode for that
     * panel's position.
     */
    private MouseListener spotModeListener = new MouseAdapter() 
    {
        @Override
        public void mouseReleased(final MouseEvent e) 
        {
            for ( final ViewerPanel viewerPanel : getEventViewerPanel( e ) )
            {
                // OR-ing BUTTON1_MASK into the modifiers gives BUTTON1_MASK only when no other
                // modifier bit is set, so a click with any other button or key held reaches the
                // break below and is ignored.
                if( ( e.getModifiers() | InputEvent.BUTTON1_MASK ) == InputEvent.BUTTON1_MASK )
                {
                    if ( e.getClickCount() >= 2 )
                    {
                        // Runs on a Worker so that starting or stopping spot mode, which takes the
                        // lock and reopens streams, happens off the event thread.
                        new Worker() {
                            @Override
                            public void doInBackground() 
                            {
                                // An active spot mode ends on any double click; otherwise it
                                // starts only when the layout has more than one position, because
                                // a single-position layout already shows one stream.
                                if ( isSpotModeActive() )
                                    stopSpotMode();
                                else if ( getLayoutPlugin().getMaxPosition()  != 1 )
                                {
                                    startSpotMode( viewerPanel.getPosition() );
                                }
                            }
                        }.execute();
                    }
                }
                else
                {
                    break;
                }
            }
        }   
    };
    private boolean spotModeOnDoubleClick;
	private String streamFormat = "binary";
	private String suffix;
	private String tempHost;
	private Image timeoutImage;
    private final TitleSettings titleSettings = new TitleSettings(this);
    private boolean unselectActivePosition = true;
    /**
     * True between beginUpdate and endUpdate; the rate, buffer, packet size, audio channel and
     * resolution setters skip their own restart while it is set, so endUpdate restarts once.
     */
    private boolean updateInProgress;
	private boolean flushStreams;

	/**
	 * Panels indexed by position minus 1 and replaced wholesale by allocateViewerPanels; null
	 * until that first call, so methods that read it before allocation fail.
	 */
	EDT<JViewerPanel[]> viewerPanels;

	Printable printerObj;
	/**
	 * Directory the PDF and RTF export helpers join with the chosen file name to build the
	 * destination.
	 */
	File saveDir;
	
	private String cText;
	private String userText;

	/**
	 * Resolution of the VMD grid, 80 by 64 until setVMDResolution replaces it.
	 */
	private Dimension vmdResolution = new Dimension(80, 64);
	
	private Border inactiveBorder;
	private Border activeBorder;
	
	/**
	 * Holds JViewerPopupActionListener registrations; the fire methods walk its alternating class
	 * and listener entries.
	 */
	private EventListenerList listenerList = new EventListenerList();
	private String textSearch;
	
	private boolean alarmStillMode;		/* whether the still alarm viewing mode is active */
	private boolean isShowJPopupMenu = true;
	private String cgiCommandType = "LIVE_PLAY";
	private CgiCommandGenerator commandGenerator;
	/**
	 * Recomputed by every startStreams call from the id of the current command generator.
	 */
	private boolean evedaDecoderProxy;
	
	/**
     * Unix timestamp contained in video log frames in seconds, if present.
     */
	private int videoLogRecTime;
	private String transcodeProfile;
	
	private final AnalyticsObjects analyticsObjects = new AnalyticsObjects();
	
	/**
	 * Kept as an Option; getImageFilter maps none back to null and setImageFilter maps null to
	 * none.
	 */
	private Option<ImageFilter> imageFilter = none();
	public final Object lock = new Object(); // Generic lock object to 
	                                         // synchronise stop, start commands
	private int fps;
    /**
     * Starts as the shared manager from getInstance; setHttpManager can swap it, and every
     * request, stream start and HTTP event forward then goes through the new one.
     */
    private HttpManager httpManager = getInstance();

    final void setHttpManager(final HttpManager httpManager) { this.httpManager = httpManager; }

    public JViewer()
	{	
	    // A copy-on-write list lets processEvent iterate the listeners while others are added or
	    // removed from other threads, without locking.
	    commentListeners = new CopyOnWriteArrayList<CommentListener>();
		enableEvents( 0L );
		// Setup borders
		createActiveBorder();
		createInactiveBorder();
		// Set default layout manager
		defaultLayoutPlugin = new DefaultLayoutPlugin(this);
		// setLayoutPlugin registers this viewer as the plugin's property listener and queues
		// setActivePosition(1) on the event thread.
		setLayoutPlugin(defaultLayoutPlugin);
		
		// Set default camera (and populate camera titles)
		new Thread() {
			@Override
			public void run() {
				// Runs on its own thread because setCamera takes the lock and can reach the host
				// over HTTP; with no cameras cached yet it returns at once.
				setCamera(1);			
			}
		}.start();
		
		// Pipeline HTTP events reach processHttpConnectionEvent, which shows timeout images and
		// forwards each event through httpManager.
		pipeline.addHttpConnectionListener(this);
		
		contextMenu.createPopupMenu();
		addListeners();
		setVisible(true);
	}
	
	public final void addCommentListener( final CommentListener listener )
	{
		this.commentListeners.add( listener );
	}
	
	/**
	 * Adds a connection for the image source at the given position and, when it is made, loads the
	 * host's camera details and fires host, camera and selection changes. When the details can't
	 * be loaded the connection is removed again and the can't-connect message shown. Runs under
	 * the lock and returns the list's result, whose left side means no connection was made.
	 */
	@NotNull
	public final Either<NoConnection, ViewerConnection> addConnection( final ImageSource imageSource, final int position )
	{
	    Either<NoConnection, ViewerConnection> either;
	    synchronized ( lock )
	    {
            // Previous host, needed for change notification (can be null)
            String oldHost = getHost().map( Hosts.toString ).orSome( (String)null );
	        // Previous camera, needed for change notification
	        final int oldCamera = getCamera();
	        JStatusBar.getMainSystemStatusBar().setMainMessage( "Attempting to connect to " + oldHost );
	        
	        either = getConnectionList().addConnection( imageSource, position );
	        int oldActivePosition = activePosition;
	        for ( ViewerConnection conn : either.right() )
	        {
	            // The active position briefly points at the new position because
	            // getCameraDetailsFromServer builds its URL from getHost and getProtocol, which
	            // follow the active position through getRelevantConnection; the old value is
	            // restored straight after.
	            activePosition = position;
	            final boolean gotCameraDetails = getCameraDetailsFromServer( imageSource.getHost() );
	            activePosition = oldActivePosition;
	            if ( gotCameraDetails ) 
	            {
	                // With no host found before the call, the host saved by beginUpdate is used
	                // for the comparison, as in setCamera, setCameraMask and spot mode, which
	                // remove all connections before adding new ones.
	                if ( oldHost == null )
	                    // Maybe new connection is spot mode related, try tempHost
	                    oldHost = tempHost;
                    // Inform listeners of host and camera change as necessary
                    if ( oldHost == null || ! equalsIgnoreCase( oldHost, Hosts.toString.f( conn.getHost() ) ) )
                    {
                        ViewerProperties.host.changed( this, 
                                        oldHost == null ? null : Hosts.fromString(oldHost), 
                                        conn.getHost() );
                    }
                    // Fire camera property if active position changes because of connection creation
                    if ( position == activePosition )
                    {
                        ViewerProperties.camera.changed( this, oldCamera, imageSource.getCamera() );
                    }
                    // Select active position if there is only one connection
                    if ( selectActivePosition && ! unselectActivePosition && getConnectionList().size() == 1 )
                    {
                        // Selecting is posted to the event thread because setActivePosition
                        // changes panel borders.
                        SwingUtilities.invokeLater(
                            new Runnable() {
                                @Override
                                public void run() {
                                    setActivePosition(position);
                                }
                        });
                    }
	            }
	            else 
                {
                    
                    // Remove failed connection if necessary (dropped over a position with existing connection)
                    final int pos = position > 0 ? position - 1 : position < 0 ? 0 : position;
                    
                    conn = null;

                    // The rejected connection is dropped; pos turns the 1-based position into an
                    // array index for the blanking image, so position 3 gives index 2 and any
                    // negative position gives 0.
                    removeConnectionAtPosition( position ); 
                    // Display blanking image with timeout warning dialog box
                    showBlankingImageAndConnectDialog( pos, ! currentState.equals(State.IDLE) );
                }
            }
            // When the list made no connection at all, the position is still cleared and the
            // message shown, but no panel is blanked.
            for ( final NoConnection ignored : either.left() )
            {
                removeConnectionAtPosition( position ); 
                // Display blanking image with timeout warning dialog box
                showBlankingImageAndConnectDialog( 0, false );
            }
	    }
	    return either;
	}


    public final void addConnectionListener( final ConnectionListener cl )
	{
		getConnectionList().addConnectionListener( cl );
	}
	
	
	public final void addHttpConnectionListener( final HttpConnectionListener l )
	{
	    this.httpManager.addHttpConnectionListener( l );
	}
	
	
	/**
	 * Listeners are kept by mouseHandler, which is attached to each panel; only the first
	 * registration attaches it to the existing panels, on the event thread, and
	 * allocateViewerPanels attaches it to panels created later.
	 */
	@Override
	public final void addMouseListener( final MouseListener l )
	{
		if ( this.mouseHandler.mouseListeners.isEmpty() )
		{
		    SwingUtilities.invokeLater( 
                new Runnable () { 
                    public void run() {
                        for ( final JViewerPanel viewerPanel : viewerPanels.get() )  
                        {
                            viewerPanel.addMouseListener( mouseHandler );
                        }
                    }
                }
            );
		}
		this.mouseHandler.mouseListeners.add( l );
	}
	
	
	public final void addMouseMotionListener( final MouseMotionListener l )
	{
		// Same scheme as addMouseListener: mouseMotionHandler is attached to the panels only when
		// its list goes from empty to one entry.
		if( this.mouseMotionHandler.mouseMotionListeners.isEmpty() )
		{
		    SwingUtilities.invokeLater( 
		        new Runnable()
		        {
                    public void run() {
                        for ( final JViewerPanel viewerPanel : viewerPanels.get() )
                        {
                            viewerPanel.addMouseMotionListener( mouseMotionHandler );
                        }
                    }
                }
            );
		}
		this.mouseMotionHandler.mouseMotionListeners.add( l );
	}

	private void showBlankingImageAndConnectDialog( final int pos, final boolean showBlank )
	{
        // On the event thread, blanks the panel at 0-based index pos when showBlank is set and
        // that index exists, then shows the can't-connect message on the main status bar.
        SwingUtilities.invokeLater(
            new Runnable() { 
                public void run() { 
                    if( showBlank )
                    {
                        final JViewerPanel[] copy = viewerPanels.get();
                        if ( pos < copy.length )
                        {
                            copy[pos].showBlankingImage( getBlankingImage() );
                        }
                    }
                    JStatusBar.getMainSystemStatusBar().setMainMessageAndClear( CANT_CONNECT_HEADING, 5000 );
                } 
            } 
    );
	}
	
    /**
     * Add <CODE>JViewer</CODE> event listener.
     * @param l the listener.
     */
	public final void addJViewerPopupActionListener(final JViewerPopupActionListener l) 
    {
        listenerList.add(JViewerPopupActionListener.class, l);
    }

	
	/**
     * Set the directory for image saves.
     * @param dir the directory for image saves.
     */
	public final void setImageDirectory(final File dir) 
    {
        saveDir = dir;
    }
	
	/**
	 * Passes a saved reference image to every popup action listener; nothing is fired when the
	 * connection or the panel is null, and the panel itself is not passed on.
	 */
	protected final void fireSaveReferenceImage( final ViewerConnection vc, 
                                                 final ViewerPanel vp,
                                                 final BufferedImage ref, 
                                                 final BufferedImage tn, 
                                                 final int index )
	{
	    
	    if ( vc != null &&  vp != null )
	    {
	        // getListenerList returns class and listener entries in pairs, so the walk steps by 2
	        // from the last pair and casts the entry after each matching class.
	        final Object[] listeners = listenerList.getListenerList();
	        // Process the listeners last to first, notifying those that are
	        // interested in this event.
	        for ( int i = listeners.length - 2; i >= 0; i -= 2 ) 
	        {
	            if ( listeners[i].equals( JViewerPopupActionListener.class ) )
	            {
	                ((JViewerPopupActionListener)listeners[i + 1]).saveReferenceImage( vc, ref, tn, index );
	            }
	        }
	    }
	}
	
	
    /**
     * Puts the image on the system clipboard from a Worker; the Transferable offers only
     * imageFlavor and throws UnsupportedFlavorException for any other flavor, and the null owner
     * means no lost-ownership callback.
     */
    protected static void fireCopyImageToClipboard( final BufferedImage image )
    {
        new Worker() {
            @Override
            public void doInBackground()
            {
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
                    new Transferable()
                    {
                        public DataFlavor[] getTransferDataFlavors()
                        {
                            return new DataFlavor[] { DataFlavor.imageFlavor };
                        }

                        public boolean isDataFlavorSupported(final DataFlavor flavor)
                        {
                            return DataFlavor.imageFlavor.equals(flavor);
                        }

                        public Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException
                        {
                            if (!DataFlavor.imageFlavor.equals(flavor))
                                throw new UnsupportedFlavorException(flavor);
                            return image;
                        }
                    },
                    null
                );
            }
        }.execute();
    }
	
	/**
	 * Hands an export of several images, with the user text and destination file, to every popup
	 * action listener in reverse registration order.
	 */
	protected final void fireExportAll( final PDFOrRTF pdfOrRtf,
                                        final String uText, 
                                        final File destination, 
                                        final ImageInfo... imageInfos )
    {
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying those that are
        // interested in this event.
        for ( int i = listeners.length - 2; i >= 0; i -= 2 ) 
        {
            if ( listeners[i].equals( JViewerPopupActionListener.class ) ) 
            {
                ((JViewerPopupActionListener)listeners[i + 1] ).exportAll( pdfOrRtf, uText, destination, imageInfos );
            }
        }
    }

	/**
	 * Tells every popup action listener, last registered first, of the chosen image save
	 * directory.
	 */
	protected final void fireSaveImageDirectory( final File dir )
	{
		final Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying those that are
		// interested in this event.
		for ( int i = listeners.length - 2; i >= 0; i -= 2 ) 
		{
			if (listeners[i].equals(JViewerPopupActionListener.class))
			{
				((JViewerPopupActionListener)listeners[i + 1]).saveImageDirectory( dir );
			}
		}
	}
	
    /**
     * Replaces the panel array with i new panels numbered 1 to i, dropping the old ones'
     * registrations first. Each new panel gets the shared borders and fonts, the idle or blanking
     * image that fits the current state, and any mouse handlers that already have listeners.
     * Returns the new EDT wrapper.
     */
    @NotNull
    public final EDT<JViewerPanel[]> allocateViewerPanels(final int i) 
	{
	    // i must be positive; 0 or a negative count throws before the old panels are touched.
	    if ( i <= 0 )
	        throw new IllegalArgumentException( "i (" + i + ") should be > 0" );
		// Old panels are deregistered and their slots nulled so they no longer receive this
		// viewer's property changes.
		if ( this.viewerPanels != null )
		{
		    for ( int p = 0; p < this.viewerPanels.get().length; p++ )
		    {
                deRegisterViewerPanel( viewerPanels.get()[p] );
                viewerPanels.get()[p] = null;
            }
		}

		// Create viewer panels
		this.viewerPanels = EDT.create(new JViewerPanel[i]);
		
		// Setup viewer panels
		int p = 0;
		// A failure while building panel p is printed and ends the loop, leaving that slot and all
		// later ones null; setIdleImage and startStreams check for null slots.
		try {
	        for ( ; p < viewerPanels.get().length; p++ )
	        {
	            viewerPanels.get()[p] = new JViewerPanel(this, p + 1);
	            registerViewerPanel( viewerPanels.get()[p] );
	            
	            // Idle panels show the idle image; in any other state the blanking image is shown
	            // only when one has been set.
	            if (currentState.equals(State.IDLE)) {
	                viewerPanels.get()[p].showIdleImage(idleImage);
	            } else if (blankingImage != null) {
	                viewerPanels.get()[p].showBlankingImage(blankingImage);
	            }
	            
	            // The handlers are attached here because addMouseListener and
	            // addMouseMotionListener attach them only on the first registration, before these
	            // panels existed.
	            if (!mouseHandler.mouseListeners.isEmpty())
	            {
	                viewerPanels.get()[p].addMouseListener(mouseHandler);
	            }
	            
	            if (!mouseMotionHandler.mouseMotionListeners.isEmpty())
	            {
	                viewerPanels.get()[p].addMouseMotionListener(mouseMotionHandler);
	            }
	        }
		}
		catch ( final Exception ex )
		{
		    ex.printStackTrace();
		}

		return viewerPanels;
	}

	/**
     * Mark the beginning of update.
     */
	public final void beginUpdate() 
	{
	    // Stops the streams and keeps the current host in tempHost so that setCamera,
	    // setCameraMask and spot mode can rebuild connections after removing them all. Each call
	    // must be paired with endUpdate, which clears tempHost and updateInProgress.
	    synchronized ( lock )
	    {
    		stopStreams();
			// Remember address
    		tempHost = getHost().map( Hosts.toString ).orSome( (String) null );
    		updateInProgress = true;
	    }
	}
	
	public final void cancelSpotMode() 
	{
        // Leaves spot mode without restoring the saved layout or active position, going back to
        // the default plugin in single layout; outside spot mode it does nothing.
        if ( spotModeActive ) {
            final LayoutPlugin defaultLP = defaultLayoutPlugin;
            getConnectionList().setSpotMode( false );
            originalActivePosition = 0;
    		originalViewerLayout = null;
    		originalLayout = null;
            spotModeActive = false;
            setLayoutPlugin( defaultLP );
            defaultLP.setLayout( Layout.SINGLE );
        }
	}
	
	/**
     * Disconnects from the current host (if any), clears caches ready for a change of host.
     */
	public final void disconnect()
	{
	    // setHost(none) idles the viewer and removes every connection; clearing the generator
	    // makes the next getCgiCommandGenerator call build a fresh default one.
	    synchronized ( lock )
	    {
    	    setHost(none());
    	    commandGenerator = null;
	    }
	}


	public final void endUpdate() 
	{
	    synchronized ( lock )
	    {
	        // Ends the update and always restarts streaming in the current state.
	        endUpdate( true );
	    }
	}
	
	/**
     * Mark the end of update.
     * @param restart whether to restart streaming.
     */
	public final void endUpdate( final boolean restart ) 
	{
	    synchronized ( lock )
	    {
    	    // blankDisplays makes the next startStreams blank every panel before the rebuilt
    	    // connections start streaming.
    	    tempHost = null;
    		blankDisplays = true;
    		updateInProgress = false;
    		if ( restart )
    		{
    			restart();
    		}
	    }
	}
	
	public final void fastForward()
	{
	    synchronized ( lock )
	    {
    	    // Switches to the FORWARD state with the FFWD command; performCGIrequest does nothing
    	    // when there is no host.
    	    performCGIrequest(State.FORWARD, "FFWD");
	    }
	}
	
	public final int getActivePosition() 
	{
		return activePosition;
	}

	public final Color getActiveVMDZoneColor()
	{
		return activeVMDZoneColor;
	}

	public final AnalyticsObjects getAnalyticsObjects()
	{
		return analyticsObjects;
	}

	public final int getAudioChannel() 
	{
		return audio;
	}
	
	public final int getAudioRecordSampleRate()
	{
        // The loop runs at most once, for the current host; with no host the method falls through
        // and returns 0.
        for (final Host host : getHost()) 
        {
            final HostData hostData = getHostData( host );
           
            // The host is queried only until the flag is set; a read or parse failure leaves it
            // unset so the next call asks again, while a timeout or refusal returns the cached
            // value unchanged.
            if ( ! hostData.gotAudioRecordSampleRate() )
            {
                Connection url;
                try {
                    url = makeHttpConnection( host, 
                        "variable.cgi?variable=aud_record_fs" );
                } catch( final SocketTimeoutException ignored ) {
                    return hostData.getAudioRecordSampleRate();
                } catch( final ForbiddenException ignored ) {
                    return hostData.getAudioRecordSampleRate();
                }
    
                if ( url != null ) 
                {
                    BufferedReader br = null;
                    try {
                        br = new BufferedReader( new InputStreamReader( url.getInputStream() ) );
                        
                        hostData.setAudioRecordSampleRate( Integer.parseInt( br.readLine().trim() ) );
                        hostData.setGotAudioRecordSampleRate( true );
                        
                        br.close();
                    } catch ( final Exception ex ) {
                        ex.printStackTrace();
                        if ( br != null )
                        {
                            try {
                                br.close();
                            } catch( final IOException ioEx ) {
                                ioEx.printStackTrace();
                            }
                        }
                    }
                    url.disconnect();
                } 
            }
            return hostData.getAudioRecordSampleRate();
        } 
	    return 0;
	}
	
    public final long getAvailableRelayBitmask()
    {
        // Returns 0 without a host; otherwise the available mask is fetched once through
        // getRelayData and then served from HostData.
        if ( getHost().isNone() )
            return 0;
        
        final HostData hostData = getHostData( Hosts.fromString( getHost().map( Hosts.toString ).orSome( (String) null ) ) );
        if ( ! hostData.gotRelayData() )
        {
            getRelayData( hostData );
        }    
        return hostData.getAvailableRelays();    
    }
	
	public final Image getBlankingImage()
	{
		return blankingImage;
	}
	
	public final int getCamera() 
	{
	    // The camera at the active position is returned. With no connection there, the first
	    // connection's camera is returned, and 0 when there is no connection at all.
	    for ( final ViewerConnection connection : getConnectionList().getConnectionAtPosition( activePosition ) )
			return connection.getCamera();
	    
	    for ( final ViewerConnection connection : getConnectionList() )
			return connection.getCamera();
	    
		return 0;
	}
	
	/**
     * Get available cameras on current host.
     * @return camera list for specified host or null if specified host is null
     * and current host is null.
     */
	@Nullable public final Camera[] getCameras( @Nullable Host hostName ) 
	{
		if ( hostName == null )
			hostName = getHost().orSome( (Host) null );
		Camera[] retCams = null;
		if (hostName != null) {
            final HostData hostData = getHostData( hostName );
            if (hostData != null) {
                retCams = hostData.getCameras();
            }
        }
        return retCams;
	}
	
	@Nullable public final Camera[] getCameras()
    {
        return getCameras( null );
    }


    public final long getClosedRelayBitmask()
	{
		if ( getHost().isNone() )
			return 0;
		
		// Unlike the available mask, the closed mask is re-read from the host on every call.
		final HostData hostData = getHostData( Hosts.fromString( getHost().map( Hosts.toString ).orSome( (String) null ) ) );
		getRelayData( hostData );

		return hostData.getClosedRelays();
	}
	
	@NotNull public final Option<ViewerConnection> getConnectionAtPosition( final int position ) 
	{
	    return getConnectionList().getConnectionAtPosition( position );
	}
	
	/**
     * Gets an array of all available connections.
     * @return the array of connections
     */
	public final ViewerConnection[] getConnections()
	{
	    return getConnectionList().getConnections();
	}
	
	/**
     * Get those connections that are supplying images from the specified host
     * and camera number (could correspond to more than one 
     * <CODE>ViewerConnection</CODE>).
     * @param host the host.
     * @param camera the camera.
     */
	public final ViewerConnection[] getConnections( final Host host, final int camera ) 
	{
	    return getConnectionList().getConnections( host, camera );		
	}
	
	public final int getConnectionTimeout() 
	{
		return connectionTimeout;
	}

	/**
     * Retrieves the current Julian time from the server, or 0 if it is not
     * available.
     */
	public final int getCurrentJulianTime() 
	{
		// Reads current_julian from the host; any timeout, refusal, read failure or parse failure
		// gives 0.
		Connection url;
        try {
            url = makeHttpConnection( getHost().orSome( (Host) null ),
                "variable.cgi?variable=current_julian" );
        } catch( final SocketTimeoutException ignored ) {
            return 0;
        } catch( final ForbiddenException ignored ) {
            return 0;
        }

		if ( url != null ) {
            BufferedReader br = null;
            try {
                br = new BufferedReader( new InputStreamReader( url.getInputStream() ) );
                
                final int julian = Integer.parseInt( br.readLine().trim() );

                br.close();

                return julian;
            } catch ( final Exception ex ) {
                ex.printStackTrace();
                if ( br != null )
                {
                    try {
                        br.close();
                    } catch( final IOException ioEx ) {
                        ioEx.printStackTrace();
                    }
                }
            }
		    url.disconnect();
		} 
		return 0;
	}
	
	/**
     * Gets the default aspect ratio.
     * @return the default aspect ratio as a <CODE>Dimension</CODE>.
     */
	public final Dimension getDefaultAspectRatio()
	{
		return aspectRatio;
	}
	
	/**
     * Get the default layout plugin.
     * @return the default layout plugin.
     */
	public final LayoutPlugin getDefaultLayoutPlugin() 
	{
		return defaultLayoutPlugin;
	}
	
	/**
     * Gets the details of entries in the event database matching the specified query.
     * @return a array of <CODE>EventDBEvent</CODE> or null if connection 
     * to the server did not succeed.
     */
	@Nullable public final EventDBEvent[] getEventDBEntries( EventQueryParams params )
	{
	    // Sends the query's CGI command to the current host and turns each reply line into an
	    // EventDBEvent. Returns null when there is no host; IO and refusal errors are rethrown as
	    // RuntimeException.
	    EventDBEvent[] returnArray = null;
        
		Connection url = null;
        BufferedReader in = null;

		try {
	        for ( final Host host : getHost() )   
	        {
	            url = makeHttpConnection( host, params.getCgiCommand() );
	        }
	        
	        if ( url == null )
	            return null;

			in = new BufferedReader( new InputStreamReader( url.getInputStream() ) );
	
			List<EventDBEvent> returnList;

			// The absolute list length only sizes the list; the reply lines decide how many events
			// are returned.
			returnList = new ArrayList<EventDBEvent>( abs( params.getListlength() ) );

			for ( String line = in.readLine(); line != null; line = in.readLine() ) { 
			    try {
				// Fields in order: an unused first field, camera, alarm, start time, offset, an
				// unused field, the exists flag compared with the EXISTS text ignoring case,
				// another unused field and duration. A line with fewer than nine fields throws
				// NoSuchElementException and is logged and skipped.
				StringTokenizer tokens = new StringTokenizer( line, ",", false );
				tokens.nextToken();

				int camera = Integer.parseInt( tokens.nextToken().trim() );
				String alarm = tokens.nextToken();
				int julianStart = Integer.parseInt( tokens.nextToken().trim() );
				int offset = Integer.parseInt( tokens.nextToken().trim() );
				tokens.nextToken();
				boolean exists = equalsIgnoreCase( tokens.nextToken().trim(), EXISTS );
				tokens.nextToken();
				int duration = Integer.parseInt( tokens.nextToken().trim() );
				returnList.add( new EventDBEvent( camera, alarm, julianStart, offset, exists, duration ) );
			    } catch ( final NoSuchElementException ignored ) {
		            System.err.println( "Failed to parse " + line + " in JViewer.getEventDBEntries." );
			    } 
			}
			returnArray = returnList.toArray( new EventDBEvent[returnList.size()] );
			in.close();
		} catch( final IOException e ) {
		    throw new RuntimeException( e );
		} catch( final ForbiddenException e ) {
            throw new RuntimeException( e );
        } finally {
		    if ( in != null )
		    {
                try {
                    in.close();
                } catch( final IOException ioEx ) {
                    ioEx.printStackTrace();
                }
		    }
		}
		url.disconnect();
		return returnArray;
	}
	
	public final int getFastForwardMultiplier() 
	{
		return ffmult;
	}
	

    public final int getHorizontalGap() 
	{
	    return borderWidth;
	}

	@Nullable private ViewerConnection getRelevantConnection()
    {
        // Falls back to the last connection when the active position has none; getHost and
        // getProtocol both go through here, so they follow the active position when there is one.
        ViewerConnection conn = getConnectionList().getConnectionAtPosition( activePosition ).orSome( (ViewerConnection) null );
        if ( conn == null )
           conn = getConnectionList().getLastConnection();
        return conn;
    }
	
    public final Watch<Integer> activePosition()
    {
        return activePositionWatch;
    }


    @NotNull public final Option<Host> getHost()
    {
        final ViewerConnection conn = getRelevantConnection();
        if ( conn == null )
            return none();
        final Host host = conn.getHost();
        if ( host == null )
            return none();
        return some( host ); 
    
    }
    
    public final Protocol getProtocol()
    {
        final ViewerConnection conn = getRelevantConnection();
        // With no connection at all, HTTP is assumed so URLs can still be built.
        return conn == null ? Protocol.HTTP : conn.getProtocol();
    }
    
	public final void setQuadResolution( final String resolution )
	{
		liveResQuad = resolution;
	}
	
	public final void setNWayResolution( final String resolution )
	{
		liveResMultiway = resolution;
	}
	
	/**
     * Gets the image format currently used for image requests (default is "mp4").
     * @return the format selected.
     */
	public final String getImageFormat() 
	{
		return imageFormat;
	}
	
	/**
     * Gets the current image request suffix string.
     * @return image request suffix 
     */
	public final String getImageRequestSuffix() 
	{
		return suffix;
	}
	
	/**
     * Returns the JViewerPanel for which the pop-up menu is currently being displayed.
     * @return the JViewerPanel for which the pop-up menu is currently being 
     * displayed, or none if the menu is not currently being displayed.
     */
	public final Option<JViewerPanel> getJViewerPanelForPopupMenu() 
	{	
	    // The loop runs at most once, for the panel that holds the event's source component.
	    if ( popupMouseEvent != null )
		{
            for ( final ViewerPanel viewerPanel : getEventViewerPanel( popupMouseEvent ) )
		    {
                if ( viewerPanel instanceof JViewerPanel )
                    return some( (JViewerPanel) viewerPanel );
		    }
			// Event source was not a JViewerPanel
			popupMouseEvent = null;
		}
		return none();		
	}

	/**
     * Gets the Julian time of the last image to be displayed.
     * @return the Julian time (UTC) of the last image displayed, as parsed 
     * from the stream comment metadata.
     */
	public final int getLastImageTimeAsJulian() 
	{
	    // A non-zero video log time, already in seconds, wins; otherwise the time is parsed from
	    // lastImageTime.
	    int retInt = this.videoLogRecTime;
	    
	    if ( retInt == 0 )
	    {
            final Calendar julian = Calendar.getInstance( SDK_TIMEZONE );

            // Tokens arrive as hour, minute, second, day, month and year; the month in the text
            // counts from 1 and is shifted to Calendar's 0-based months.
            final StringTokenizer st = new StringTokenizer( this.lastImageTime, ":" );
            
            julian.set( Calendar.HOUR_OF_DAY, Integer.parseInt( st.nextToken() ) );
            julian.set( Calendar.MINUTE, Integer.parseInt( st.nextToken() ) );
            julian.set( Calendar.SECOND, Integer.parseInt( st.nextToken() ) );
            
            julian.set( Calendar.DAY_OF_MONTH, Integer.parseInt( st.nextToken() ) );
            julian.set( Calendar.MONTH, Integer.parseInt( st.nextToken() ) - 1 );
    
            int year = Integer.parseInt( st.nextToken() );
            // Two-digit years are widened: values below 70 get 2000 added, 70 to 99 get 1900
            // added, and larger values are used as given.
            if ( year < 70 )
            {
                year += 2000;
            }
            else if ( year <= 99 )
            {
                year += 1900;
            }
            julian.set( Calendar.YEAR, year );
        
            // Milliseconds since the epoch are cut to whole seconds; the Calendar's millisecond
            // field is left from getInstance, and this division drops it.
            retInt = (int)( julian.getTime().getTime() / 1000 );
	    }
		
		return retInt;
	}
	
	public final int getLastUTCOffset() 
	{
		return this.lastUTCOffset;
	}
	
	public final LayoutPlugin getLayoutPlugin() 
	{
		return layoutPlugin;
	}

	/**
     * Returns the current resolution for live images requests.
     * @return the current resolution for live images ("hi", "med" or "lo").
     */
	public final String getLiveResolution() 
	{
		// A layout with a single position uses the single resolution even if it reports QUAD;
		// other layouts use the quad value only for QUAD and the multiway value otherwise.
		if ( layoutPlugin.getMaxPosition() == 1 ) 
		{
			return this.liveResSingle;
		}
		else if ( layoutPlugin.getLayout().equals( Layout.QUAD ) ) 
		{
			return this.liveResQuad;
		}
		else 
		{
			return this.liveResMultiway;
		}
	}
	
	/**
     * Get the number of audio channels configured for this device.
     * @return the number of audio channels.
     */
    public final int getNumberOfAudioChannels()
    {
    	// Cached per host like the sample rate; an "undefined" reply leaves the flag unset, so the
    	// host is asked again on the next call.
    	final Option<Host> cachedHost = getHost();
    	if ( cachedHost.isNone() ) 
    	{
    		return 0;
    	}
    	
    	final HostData hostData = getHostData( Hosts.fromString( cachedHost.map( Hosts.toString ).orSome( (String) null ) ) );
    	
    	if ( ! hostData.gotAudioChannelData() )
    	{
    		Connection url;
	        try {
	            url = makeHttpConnection( cachedHost.some(), 
	                "variable.cgi?variable=aud_chans" );
	        } catch( final SocketTimeoutException ignored ) {
	            return hostData.getNumberOfAudioChannels();
	        } catch( final ForbiddenException ignored ) {
	            return hostData.getNumberOfAudioChannels();
	        }
    		if ( url == null ) 
    		{
    			return hostData.getNumberOfAudioChannels();
    		} 
    		
    		BufferedReader br = null;
    		try {
    			br = new BufferedReader( new InputStreamReader( url.getInputStream() ) );
    			
    			final String response = br.readLine().trim();
    			if ( ! equalsIgnoreCase( response, UNDEFINED_VARIABLE ) ) 
    			{
    				hostData.setNumberOfAudioChannels( Integer.parseInt( response ) );
    				hostData.setGotAudioChannelData( true );
    			}
    			
    			br.close();
    		} catch ( final Exception ex ) {
    			ex.printStackTrace();
    			if ( br != null )
    			{
    				try {
    					br.close();
    				} catch( final IOException ioEx ) {
    					ioEx.printStackTrace();
    				}
    			} 			
    		}
    		url.disconnect();
    	}
    	return hostData.getNumberOfAudioChannels();
    }
    
	/**
     * Get the number of buffers configured for this device.
     * @return the number of buffers.
     */
    public final int getNumberOfBuffers() 
	{
		return nbuffers;
	}
	
    /**
     * Get the size of the connection list.
     * @return the number of connections currently in use in this JViewer.
     */
	public final int getNumberOfConnections() 
	{
	    return getConnectionList().size();
	}
	
	/**
     * Queries the number of JViewerPanel components currently rendering 
     * images in the UI.
     * @return number of JViewerPanel components.
     */
	public final int getNumberOfViewerPanels() 
	{		
		return this.viewerPanels.get().length;
	}
	
	public final int getPacketSize() 
	{
		return packetSize;
	}
	
	public final String getPlaybackResolution() 
	{
		return playbackRes;
	}
	
	/**
     * Gets the current frame-rate setting.
     * @return The current frame-rate setting as an integer.
     */
	public final int getRate() 
	{
		return rate;
	}
	
	public final State getState() 
	{
		return currentState;
	}
	
	public final String getStreamFormat() 
	{
		return streamFormat;
	}
	
	public final String getTranscodeProfile() 
	{
	    return transcodeProfile;
	}
	
	public final int getTransmissionTimeout() 
	{
		// The pipeline keeps milliseconds; integer division returns whole seconds, so 15500 ms is
		// reported as 15.
		return pipeline.getTimeout() / 1000;
	}
	
	/**
     * Get the specified JViewerPanel by position (1-based index).
     * @return a JViewerPanel at the specified position the call returns 
     * null if p > viewerPanels.length or p <=0.
     */
	@Nullable
	public final JViewerPanel getViewerPanelAtPosition( final int p ) 
	{
		// Positions are 1-based: position 1 is index 0, and 0, negatives or positions past the
		// panel count give null.
		return p <= viewerPanels.get().length && p > 0 ? viewerPanels.get()[p - 1] : null;
	}
	
	public final Dimension getVMDResolution() 
	{
		return vmdResolution;
	}
	
	/**
     * Set state to idle, stopping incoming streams (if any). At this point
     * images from the previous session may still be visible.
     */
	public final void idle() 
	{
	    synchronized ( lock )
	    {
    	    // Streams stop before the state becomes IDLE, and setState then shows the idle image
    	    // on every panel.
    	    stopStreams();
    	    setState(State.IDLE);
    	    connectionID = Integer.toString(abs( new Random().nextInt()));
	    }
	}
	
	/**
     * Check whether multiple hosts are being fed into current JViewer model.
     * @return <code>true</code> if multiple hosts are used; <code>false</code> otherwise.
     */
    public final boolean isConnectedToMultipleSites() 
	{
	    // Addresses are collected in a set, so four connections to the same host give one entry
	    // and the result is false.
	    final Set<InetAddress> addresses = new HashSet<InetAddress>();
	    for ( final ViewerConnection connection : getConnectionList() ) 
	    {
	        for ( final InetAddress address : connection.getInetAddress() )
	        {
	            addresses.add( address );
	        }
	    }
	    
	    return addresses.size() > 1;
	}
	
	/**
	 * @return whether active VMD zoning is allowed.
	 */
    public final boolean isDrawActiveVMDZones()
    {
    	return drawActiveVMDZones;
    }

    public final boolean isDrawVSDOverlay()
    {
        return drawVSDOverlay;
    }
	
	public final boolean isDrawPrimitiveGraphics() {
		return drawPrimitiveGraphics;
	}
	
	public final boolean isDropEnabled() 
	{
		return dropEnabled;
	}
	
	public final boolean isInternalDragAndDropEnabled() 
	{
		return internalDnDEnabled;
	}
	
	public final boolean isMaintainAspectRatio() 
	{
		return maintainAspectRatio;
	}
	
    /**
     * Check whether spot mode starts on double click.
     * @return whether spot mode starts on double click.
     */
    public final boolean isSpotModeOnDoubleClick() 
    {
        return spotModeOnDoubleClick;
    }
	
	/**
     * @return whether active positions are selectable by clicking on them
     * individually.
     */
	public final boolean isUnselectActivePosition() 
	{
		return unselectActivePosition;
	}

	/**
	 * @return the cgiCommandType
	 */
	public final String getCgiCommandType() 
	{
		return cgiCommandType;
	}
	
	public final CgiCommandGenerator getCgiCommandGenerator() 
    {
        // Built on first use and bound to this viewer; disconnect or setCgiCommandGenerator(null)
        // makes the next call build a fresh one.
        if ( commandGenerator == null ) 
        {
            // Try to derive default generator
            commandGenerator = new ImageServerCgiGenerator();
            commandGenerator.setModel( this );
        }
        return commandGenerator;
    }
    
    /**
     * Sets the Cgi command generator for the viewer model. If <code>null</code>
     * is passed then next call to {@link #getCgiCommandGenerator()} will
     * return derived default CGI command generator implementation.
     */
    public final void setCgiCommandGenerator( final CgiCommandGenerator ccg ) 
    {
        this.commandGenerator = ccg;
    }
    
	public final void live() 
	{	
	    synchronized( lock )
	    { 
    		// Acts only with a host: a new connection id, stopped streams, flushed decoder
    		// contexts, LIVE state and the LIVE_PLAY command; if the streams can't start, the
    		// message is shown and the viewer goes idle.
    		if ( getHost().isSome() ) {
    		    connectionID = Integer.toString(abs( new Random().nextInt()));
    		    
    			stopStreams();
    			pipeline.flushMPEG4Contexts();
    			setState(State.LIVE);
    			cgiCommandType = "LIVE_PLAY";
    			if ( ! startStreams() ) {
                    JStatusBar.getMainSystemStatusBar().setMainMessageAndClear( CANT_CONNECT_HEADING, 5000 );
    				idle();
    			}
    		}
	    }
	}
	
	public final String getConnectionId() 
	{
	    return connectionID;
	}
	
	public final Connection makeHttpConnection( final String cgi ) 
	   throws SocketTimeoutException, ForbiddenException 
	{
	    return makeHttpConnection( getHost().some(), cgi );
	}
	
	public final Connection makeHttpConnection( final String cgi, final int timeout )
        throws SocketTimeoutException, ForbiddenException
    {
        return makeHttpConnection( getHost().orSome( (Host)null ), cgi, timeout );
    }
	
	public final Connection makeHttpConnection( final Host host, final String cgi )
	   throws SocketTimeoutException, ForbiddenException
	{
	    return makeHttpConnection( host, cgi, connectionTimeout );
	}
	
	/**
	 * events.cgi requests skip the lock so they are not held up behind stream starts and stops;
	 * every other request is made while holding it.
	 */
	private Connection makeHttpConnection( final Host host, final String cgi, final int timeout )
	throws SocketTimeoutException, ForbiddenException
	{
        if( cgi.contains( "events.cgi" ) )
        {
            return unsynced( host, cgi, timeout );
        }
        synchronized( lock ) 
        {
            return unsynced( host, cgi, timeout );
        }
	}
    
    
    /**
     * Builds the URL from the current protocol, host text, a slash and the CGI path, then runs it
     * as a single HttpTask through httpManager. A null host throws a NullPointerException.
     */
    @NotNull private Connection unsynced( final Host host, final String cgi, final int timeout ) 
        throws SocketTimeoutException, ForbiddenException
    {
        if ( host == null )
            throw null;
        try {
            final URL url = new URL( getProtocol().prependTo( Hosts.toString.f( host ) + '/' + cgi ) );
            final HttpTask httpTask = new HttpTask( ConnectionFactories.fromURL( url ), timeout );
            if ( ! httpManager.isSuccessful( asList( httpTask ) ) ) 
            {
                // Failures are told apart: a timed-out task gives SocketTimeoutException, a
                // response code other than 200 gives ForbiddenException, 200 with a failed task
                // gives RuntimeException, and an IOException while reading the code gives
                // SocketTimeoutException.
                if ( httpTask.isTimedOut() )
                    throw new SocketTimeoutException( "Timed out connecting to " + httpTask.getURL() );
                try {
                    if ( httpTask.getHttpURLConnection().getResponseCode() != HttpURLConnection.HTTP_OK )
                        throw new ForbiddenException( "The connection to " + httpTask.getURL() + " was disallowed by the server (error code " + httpTask.getHttpURLConnection().getResponseCode() + ")." );
                    else
                        throw new RuntimeException( "Response code of 200 but " + httpTask + " failed, url = " + httpTask.getURL()  );
                } catch( final IOException e ) {
                    e.printStackTrace();
                    throw new SocketTimeoutException( e.getMessage() );
                }
            }	
            
            // The caller takes ownership of the returned connection and must disconnect it.
            return httpTask.getHttpURLConnection();
            
        } catch( final MalformedURLException e ) {
            throw new RuntimeException( e );
        } catch( final InterruptedException e ) { 
            throw new RuntimeException( e ); 
        }
	}


	public final void pause() 
	{
		pause(false);
	}

	/**
     * Performs request from the server to stop slideshow and optionally fetch 
     * a paused image. Changes state to <code>PAUSE</code>.
     * @param fetchPauseImage whether to acquire single paused image.
     */
	public final void pause( final boolean fetchPauseImage ) 
	{
	    synchronized( lock )
	    {
    		// Without a host nothing happens; fetching a pause image goes through stop, which
    		// sends STOP and opens streams in PAUSED state, while a plain pause only stops
    		// streams.
    		if ( getHost().isSome() ) 
    		{
    			pipeline.flushMPEG4Contexts();
    			
    			if ( fetchPauseImage ) 
    			{
    				stop();
    			} 
    			else 
    			{
    				stopStreams();
    				setState(State.PAUSED);
    			}	
    		}
	    }
	}


	public final void play() 
	{
	    synchronized( lock )
	    {
    		// Frame-drop playback asks for fast forward at multiplier 1 with P-frames; restart
    		// builds the same command string.
    		final String playMode = this.isPlayWithFrameDrop ? "FFWD&ffmult=1&pframes=on" : "PLAY"; 
    		
    		/* Start playback at least 60 seconds before the last live image. */
    		if ( currentState.equals( State.LIVE ) && 
    				nextJulian > getLastImageTimeAsJulian() - 60 )
    		{
    			// With the last live image at 10000 s, a start time of 9990 is moved back to 9940,
    			// while a start time of 9900 is kept.
    			setJulianTime( getLastImageTimeAsJulian() - 60 );
    		}
    		performCGIrequest( State.PLAY, playMode );
	    }
	}
	
	/**
     * Process events for this component.
     * @param evt an AWT event.
     */
	@Override
    public final void processEvent( final AWTEvent evt ) 
	{
		// CommentEvents carry stream metadata: they update the last image time and go to every
		// comment listener; all other events take the normal component path.
		if ( evt instanceof CommentEvent ) 
		{
		    final CommentEvent ce = ( CommentEvent ) evt;
		    
			if ( ce.getVideoLogRecTime() == 0 ) 
			{
				videoLogRecTime = 0;
				String date = ce.getData( "Date: " );
				if ( date != null )
					date = date.replace( '/', ':' );
				// Slashes in the date become colons so the stored text is one colon-separated
				// list; time "12:30:05" with date "a/b/c" gives "12:30:05:a:b:c", matching the
				// order getLastImageTimeAsJulian reads.
				lastImageTime = ce.getTime() + ':' + date;
				lastUTCOffset = Integer.parseInt( ce.getUTCOffset() );
			}
			else
			{
			    // The event's video log time is in milliseconds and is stored in seconds.
			    videoLogRecTime = (int) ( ce.getVideoLogRecTime() / 1000 );
			}
			
			// Notify comment listeners
			if ( ! this.commentListeners.isEmpty() ) 
            {
                for ( final CommentListener commentListener : this.commentListeners ) 
                {
                    commentListener.processCommentEvent( ce );
                }
            }
		}
		else
		{
		    super.processEvent( evt );
		}
	}
	
	@Override
    public final void processHttpConnectionEvent( final HttpConnectionEvent te )
    {
		final String host = te.getURL().getHost();
		// For events of type 1, every connection whose host text starts with the event URL's host
		// shows the timeout image; because this is a prefix test, a host stored as "cam:8080"
		// matches an event host of "cam".
		if( te.getType() == 1 ) 
		{
			for( final ViewerConnection connection : getConnectionList() ) 
			{
				final String tHost = Hosts.toString.f( connection.getHost() );
				
				if ( tHost.startsWith( host ) ) 
				{
					SwingUtilities.invokeLater( 
							new Runnable() { 
								public void run() { 
									final ViewerPanel vp = getViewerPanelAtPosition( connection.getPosition() );
									if ( vp != null )
									{
										vp.showTimeoutImage( timeoutImage );
									}
								} 
							} 
							);
				}
			}
		}
		
		// Every event, of any type, is passed on to the listeners added through
		// addHttpConnectionListener.
		httpManager.fireHttpConnectionEvent(te);
	}

	/* Forward property changes and keep the active position within the layout.
 	 * @param e the event.
 	 */
	@Override
	public final void propertyChange( final PropertyChangeEvent e ) 
	{
	    // Plugin property changes are re-fired from this viewer; on a layout change the active
	    // position is clamped to the new layout, so active position 5 under a four-position layout
	    // becomes 4.
	    firePropertyChange( e.getPropertyName(), e.getOldValue(), e.getNewValue() );
	    
		if ( ViewerProperties.layout.matches( e ) ) 
		{
			SwingUtilities.invokeLater( 
			    setActivePosition_( min( layoutPlugin.getMaxPosition(), activePosition ) ) 
			);
		}
	}
	
	/**
     * Detect whether current <CODE>JViewer</CODE> has an associated audio stream.
     * @return <CODE>true</CODE> if the currently selected host has an associated
     * audio stream.
     */
	public final boolean isAssociatedAudio()
	{
		// Uses the last connection's host; a host with no recorded audio features counts as 1 and
		// so has associated audio. With no connection it throws a NullPointerException.
		final ViewerConnection conn = getConnectionList().getLastConnection();
	    if ( conn == null )
	    	throw null;
		final HostData hostData = getHostData( conn.getHost() );
		return hostData.getAudioFeatures().orSome( 1 ) == 1;
	}
	
	/**
     * Cleans up the pool of connections.
     */
	public final void removeAllConnections()
	{
	    synchronized ( lock )
	    {
            // Release any cameras associated with current host connection
            for ( final ViewerConnection connection : getConnectionList().getConnections() )
            {
                // Each connection's host is released through HostData before the list is emptied.
                HostData.hostDisconnected(connection.getHost());
            }
            getConnectionList().removeAll();
	    }
	}
	
	/**
     * Remove all previous connections to the specified host.
     * @param host the host.
     */
	public final void removeAllConnectionsTo( final Host host ) 
	{
	    synchronized ( lock )
	    {
    	    getConnectionList().removeAllConnectionsTo( host );
    	    // Once no connection remains, disconnect also resets the host and the command
    	    // generator.
    	    if ( getConnectionList().connections.isEmpty() ) 
    	    {
    			// Release host (and camera dependent) data
    	    	disconnect();
    	    }
	    }
	}
	
	/**
     * Deregisters the specified host for the specified camera.
     * @param host the host.
     * @param camera the camera.
     */
	public final void removeAllConnectionsTo( final Host host, final int camera )
	{
	    synchronized ( lock )
	    {
    	    getConnectionList().removeAllConnectionsTo( host, camera );
	    }
	}
	
	/**
     * Removes the specified comment listener.
     * @param cl the comment listener.
     */
	public final void removeCommentListener( final CommentListener cl ) 
	{
		this.commentListeners.remove( cl );
	}

    
    public final void removeConnectionAtPosition( final int position )
    {
        synchronized ( lock )
        {
            // The active position is reset on the event thread before the connection is dropped:
            // to 0 when unselecting is allowed, otherwise to the layout's last position.
            final ViewerConnection vc = getConnectionList().getConnectionAtPosition( position ).orSome( (ViewerConnection) null );
          
        	if ( activePosition == position )
        	{
        		// Deactivate already active connection
        		if ( unselectActivePosition )
        			SwingUtilities.invokeLater( setActivePosition_( 0 ) );
        		else
        			SwingUtilities.invokeLater( setActivePosition_( layoutPlugin.getMaxPosition() ) );
        	}
            
        	if( vc != null )
        	    getConnectionList().removeConnection( vc );
        }
	}
	
	/**
     * Removes the specified host connection event listener.
     * @param cl the <CODE>ConnectionListener</CODE>.
     */
	public final void removeConnectionListener( final ConnectionListener cl ) 
	{
	    getConnectionList().removeConnectionListener(cl);
	}

	@Override
    public final void removeMouseListener( final MouseListener l ) 
	{
		this.mouseHandler.mouseListeners.remove( l );
		if ( this.mouseHandler.mouseListeners.isEmpty() )
		{
			for ( final ViewerPanel viewerPanel : viewerPanels.get() )
            {
                viewerPanel.removeMouseListener( mouseHandler );
            }
		}
	}
	

    @Override
    public final void removeMouseMotionListener( final MouseMotionListener l ) 
	{
		this.mouseMotionHandler.mouseMotionListeners.remove( l );
		if( this.mouseMotionHandler.mouseMotionListeners.isEmpty() )
		{
			for ( final ViewerPanel viewerPanel : viewerPanels.get() )
            {
                viewerPanel.removeMouseMotionListener( mouseMotionHandler );
            }
		}
	}
	
	/**
     * Restarts current mode of operation (restarting active connection, 
     * live view, replay, rewind or fast-forward).
     */
	public final void restart() 
	{
	    synchronized ( lock )
	    {
    		// Reopens streams in the current state with its matching command; IDLE, or any failure
    		// to start, leaves success false and calls idle.
    		stopStreams();
    		boolean success = false;
    		if ( currentState.equals( State.LIVE ) ) 
    		{
    			cgiCommandType = "LIVE_PLAY";
    			success = startStreams();
            } else if ( currentState.equals(State.PAUSED ) ) {
            	cgiCommandType = "STOP";
             	success = startStreams();
            } else if ( currentState.equals(State.PLAY ) ) {
    			cgiCommandType = isPlayWithFrameDrop ? "FFWD&ffmult=1&pframes=on" : "PLAY";
    			success = startStreams();
            } else if ( currentState.equals(State.REWIND ) ) {
            	cgiCommandType = "RWND";
             	success = startStreams();
    		} else if ( currentState.equals(State.FORWARD ) ) {
            	cgiCommandType = "FFWD";
             	success = startStreams();
            }

    		if ( !success )
    			idle();
	    }
	}


    public final void rewind() 
	{
	    synchronized ( lock )
	    {    
    		performCGIrequest( State.REWIND, "RWND" );
	    }
	}
	
	/**
     * Sets the active connection that will be used for test of vmd and 
     * alarms, etc.
     * @param position 1-based active position.
     */
	public final void setActivePosition( final int position ) 
	{
	    // Does nothing when selection is disabled or the position is outside 0 to the panel count;
	    // 0 clears the selection.
	    final int oldActivePosition = activePosition;
	    
		if ( ! this.selectActivePosition ) return;
		
		if ( position < 0 || position > viewerPanels.get().length )
			return; 
		
		activePosition = position;
		
		final ViewerConnection oldActiveConnection = oldActivePosition <= 0 ? null
		    : getConnectionList().getConnectionAtPosition( oldActivePosition ).orSome( (ViewerConnection) null );
		
		final ViewerConnection newActiveConnection = position <= 0 ? null
		    : getConnectionList().getConnectionAtPosition( position ).orSome( (ViewerConnection) null );
	
		// Fires host and camera changes for each transition between having and not having an
		// active connection; with neither an old nor a new connection nothing fires. Host changes
		// are posted to the event thread, while camera changes fire at once.
		if ( oldActiveConnection == null && newActiveConnection != null ) 
		{
			final ViewerConnection lastConnection = getConnectionList().getLastConnection();
			if ( lastConnection == null )
				throw null;
            final Host lastHost = lastConnection.getHost();
            SwingUtilities.invokeLater( 
                new Runnable() { 
                    public void run() {
                        ViewerProperties.host.changed( JViewer.this, lastHost, getHost().orSome( (Host) null ) ); 
                    }
                });
			ViewerProperties.camera.changed( this, lastConnection.getCamera(), getCamera() );
		}

		if ( oldActiveConnection != null && newActiveConnection == null ) {
            
            final ViewerConnection lastConnection = getConnectionList().getLastConnection();
            final Host lastHost = ( lastConnection == null ? null : lastConnection.getHost() );
            SwingUtilities.invokeLater( 
                new Runnable() { 
                    public void run() { 
                        ViewerProperties.host.changed( JViewer.this, oldActiveConnection.getHost(), lastHost ); 
                    }
            });
			ViewerProperties.camera.changed( this, oldActiveConnection.getCamera(), 
							 lastConnection == null ? 0 : lastConnection.getCamera() );
		}

		if ( oldActiveConnection != null && newActiveConnection != null )
		{
		    SwingUtilities.invokeLater( 
                new Runnable() { 
                    public void run() {
                        ViewerProperties.host.changed( JViewer.this, oldActiveConnection.getHost(), newActiveConnection.getHost() );
                    }
                }
            );
			ViewerProperties.camera.changed( this, oldActiveConnection.getCamera(), newActiveConnection.getCamera() );
		}
		
		
		// Show active border
		if( oldActivePosition > 0 && viewerPanels.get().length >= oldActivePosition )
		{
			// The old panel gets the inactive border only if it still exists, since the panel
			// array may have shrunk.
			viewerPanels.get()[oldActivePosition - 1].setBorder( inactiveBorder );
		}
		
		if ( position > 0 )
		{                        
			viewerPanels.get()[position - 1].setBorder( activeBorder );
		}
		activePosition().changed( oldActivePosition, position );
	}
	/**
	 * Runnable to set the active position from the event thread.
	 */
    public final Runnable setActivePosition_( final int position )
    {
        // Wraps setActivePosition in a Runnable so callers can post it to the event thread with
        // invokeLater.
        return new Runnable() { public void run() { setActivePosition( position); } };
    }
	
	/**
     * Changes the color associated with an active position.
     * @param c the color to be used for active positions.
     */
	public final void setActivePositionColor( final Color c ) 
	{
		this.activePositionColor = c;
		createActiveBorder();
	}
	
    public final void setAlarmEvent( final EventDBEvent newEvent )
	{
	    synchronized ( lock )
	    {
    	    // Moves replay to the alarm's start, sets the alarm search text, switches camera
    	    // without restarting streams, and fires alarmEvent with null as the old value.
    	    setJulianTime( newEvent.getJulianStartTime() );
    
    	    setAlarmText( newEvent.getAlarm() );
    	    setCamera( newEvent.getCamera(), false );
    	    ViewerProperties.alarmEvent.changed( this, null, newEvent );
	    }
	}


    public final void setAlarmStillMode( final boolean asm )
	{
		this.alarmStillMode = asm;
	}
	
    public final boolean isAlarmStillMode()
    {
        return alarmStillMode;
    }
    
	public final void setAudioChannel( final int newChannel )
	{
	    synchronized ( lock )
	    {
        	// audioChannel is fired even when the channel is unchanged; the restart happens only
        	// on a real change and outside an update.
        	ViewerProperties.audioChannel.changed( this, audio, newChannel );
    		if ( audio != newChannel ) {
    			audio = newChannel;
    			if( ! updateInProgress )
                    restart();
    		}
	    }
	}
	
	public final void setBlankingImage( final Image image )
	{
		this.blankingImage = image;
	}
	
	/**
     * Sets the width of the borders around each video stream.
     * @param borderWidth width of border around each video stream expressed in pixels.
     */
	public final void setBorderWidth( final int borderWidth ) 
	{
		// Both borders are rebuilt and reapplied so existing panels pick up the new width.
		this.borderWidth = borderWidth;
		createActiveBorder();
		createInactiveBorder();
	}


	public final void setCamera( final int camera ) 
	{
	    synchronized ( lock )
	    {
	        // Switches camera and restarts streaming once the switch is done.
	        setCamera( camera, true );
	    }
	}


	public final void setCamera( int newCamera, final boolean restart ) 
	{
		synchronized ( lock )
	    {
	        LayoutPlugin lp = layoutPlugin;
    		// Without known cameras for the host, or for a camera number of 0 or below, nothing
    		// changes; beginUpdate is reached only once both checks pass.
    		final Camera[] cameras = getCameras();
    		if ( cameras == null ) 
    		{
    			return;
    		}
    
    		if ( newCamera <= 0 ) 
    			return;
    
    		// beginUpdate stores the current host in tempHost, which the no-active-position branch
    		// needs after all connections are removed; with 4 cameras, a request for camera 5 then
    		// wraps to camera 1.
    		beginUpdate();
    		
    		// If required, wrap around to first camera
    		if ( newCamera > cameras.length )
    			newCamera = 1;
    		
    		final int oldCamera;
    		// With an active position only that position's connection is replaced; otherwise the
    		// viewer is forced back to the default single layout and rebuilt with one connection
    		// at position 1.
    		if ( activePosition > 0 ) 
    		{
                final Option<ViewerConnection> conn = getConnectionAtPosition( activePosition );
                oldCamera = conn.map( ViewerConnection.getCamera ).orSome( getCamera() );
    			
    			// Update the active connection with the new camera 
    			addConnection( 
                    ImageSources.fromHostProtocolAndCamera(
                        getHost().orSome( (Host) null ), 
                        getProtocol(), 
                        newCamera 
                    ), 
                    activePosition 
                );	            
            }
            else
            {
                if( lp != defaultLayoutPlugin )
                {
                    lp = defaultLayoutPlugin;
                    this.setLayoutPlugin( lp );
                    lp.setLayout( Layout.SINGLE );
                }
                
                if ( ! lp.getLayout().equals( Layout.SINGLE ) )
                {
                    // Force single layout
                    lp.setLayout( Layout.SINGLE );
                }
                
                final ViewerConnection conn = getConnectionList().connections.get( 0 );
                
    			// The first connection's camera is read as the old camera before every connection
    			// is removed.
    			oldCamera = conn.getCamera();
                
            	// Remove all connections at all positions 
            	removeAllConnections();

            	// Add this connection at position 1
            	addConnection( 
                    ImageSources.fromHostProtocolAndCamera(
                        Hosts.fromString( tempHost ), 
                        getProtocol(), 
                        newCamera 
                    ), 
                    1 
                );
            }
            
            ViewerProperties.camera.changed( this, oldCamera, newCamera );
            
    		// Ends the update; streams restart only when restart is true.
    		endUpdate( restart );
	    }
	}
	
	public final void setCameraMask( final long newSeq ) 
	{
	    synchronized ( lock )
	    {
    		// Bit x of the mask selects camera x + 1, placed at the next free position: a mask of
    		// binary 1010 puts camera 2 at position 1 and camera 4 at position 2. Without camera
    		// details all 64 bits of the long are scanned.
    		final Camera[] cameras = getCameras();
    		int maxCamera = 64;
    		
    		if ( cameras != null ) {
    			maxCamera = cameras.length;
    		}
    		
    		beginUpdate();
    		
            // Go through all previous connection and
            // remove them
    		blankDisplays = true;
    		removeAllConnections();
    
    		int numOfCamsInSeq = 0;
            int position;
    		for ( int x = 0; x < maxCamera; x++ ) {
                if (( newSeq & ( (long) 1 << x ) ) != 0 ) {
                	numOfCamsInSeq++;
                	position = numOfCamsInSeq;
                	
                	addConnection( 
                        ImageSources.fromHostProtocolAndCamera(
                            Hosts.fromString( tempHost ), 
                            getProtocol(), 
                            x + 1 
                        ), 
                        position
                    );
                }
            }
    
            // When unselecting is allowed, the active position is cleared so no panel is marked
            // active after the rebuild.
            if ( unselectActivePosition ) 
            {
            	activePosition = 0;
            }
    
            // Restart current connection(s), notify listeners of change(s)
            endUpdate();	    
    		
	    }	
	}
	
	/**
     * Changes the number of seconds the <CODE>JViewer</CODE> has to connect 
     * to the server when a connection is being made.  Default is 10 seconds.
     * Any value less than zero will be treated as zero!  Setting the timeout to
     * zero should be used with extreme caution! (A zero timeout means the connect
     * will wait indefinitely!) 
     * @param seconds the number of seconds to allow the <CODE>JViewer</CODE>
     * to connect before timing it.
     */
	public final void setConnectionTimeout(int seconds) 
	{
		// Negative values are stored as 0.
		if( seconds < 0 )
			seconds = 0;
		this.connectionTimeout = seconds;
	}
	
	/**
     * Set default aspect ratio.
     * @param newAspectRatio the new aspect ratio 
     * used to resize JViewerPanel components after startup.
     */
	public final void setAspectRatio( final Dimension newAspectRatio ) 
	{
	    Property aspectRatioProperty = JViewer.aspectRatioProperty;
		final Dimension aspectRatio = this.aspectRatio;
        // The old ratio is kept so the property change can report it.
        this.aspectRatio = newAspectRatio;
		aspectRatioProperty.changed( this, aspectRatio, newAspectRatio );
	}
	
	public final void setDrawActiveVMDZones( final boolean b )
	{
		this.drawActiveVMDZones = b;
	}
	
    public final void setDrawVSDOverlay( final boolean b )
    {
        this.drawVSDOverlay = b;
    }
    
    public final void setDrawPrimitiveGraphics(boolean b) 
	{
		this.drawPrimitiveGraphics = b;
	}
	
    /**
     * Enables/disables the dropping of hosts onto this <code>JViewer</code>
     * @param b <CODE>true</CODE> if drop is to be enabled; <CODE>false</CODE> otherwise.
     */
	public final void setDropEnabled( final boolean b ) 
	{
		this.dropEnabled = b;
	}
	
	
	public final void setFastForwardMultiplier( final int ffmult ) 
	{
		this.ffmult = ffmult;
	}
	
	/**
	 * Accessor.
	 * @return fastForwardWithPFrames
	 */
	public final boolean isFastForwardWithPFrames()
	{
		return this.fastForwardWithPFrames;
	}
	
	/**
	 * Mutator.
	 * @param pframes
	 */
	public final void setFastForwardWithPFrames( final boolean pframes )
	{
		fastForwardWithPFrames = pframes;
	}
	
	
	public final void setHorizontalGap( final int gap ) 
	{
		// The border width sets both gaps, so setHorizontalGap and setVerticalGap change the same
		// value.
		setBorderWidth( gap );
	}
	
	public final void setHost( final String host )
	{
		if( host == null ) 
		{		
		    setHost(none());
		} 
		else
		{
			setHost( some( Hosts.fromString( host ) ) );
		}
	}
	

    public final void setHost( @NotNull final Option<Host> newHost ) 
	{
	    // Switches the whole viewer to a new host, or to none. Existing connections are idled and
	    // removed, spot mode is cancelled when no host is given, the default plugin is forced into
	    // single layout on the event thread, and then camera 1 is connected at position 1.
	    synchronized ( lock )
	    {
    		// Previous host, needed for change notification
    		String oldHost = null;
    		
    		LayoutPlugin lp = layoutPlugin;
    
    		// The old host is taken from the last connection before everything is removed, for the
    		// change notification below.
    		if ( getConnectionList().size() > 0 ) 
    		{
    		    final ViewerConnection lastConnection = getConnectionList().getLastConnection();
                oldHost = lastConnection == null ? null : Hosts.toString.f(lastConnection.getHost());
                
            	// Drop back to idle now
    			idle();
    
    		}
    
    		if ( newHost.isNone() ) 
			{
    			cancelSpotMode();
			}
    
    		// Remove all previous connections to host(s)
    		removeAllConnections();
    
    		// Always set active position to the first stream/window
    		activePosition = 0;
    		
    		if ( lp != defaultLayoutPlugin )
    		{
    			lp = defaultLayoutPlugin;
    			setLayoutPlugin( lp );
    		}
    		
    		final LayoutPlugin finalLp = lp;
    		// Force single layout on the event thread
    		new EDT.Task<Void>() {
    		    @Override
    		    protected Void runOnEdt() {
    		        finalLp.setLayout( Layout.SINGLE );
    		        return null;
    		    }
    		}.waitFor();
    		
    		// With no host, or when camera 1 can't be connected, the viewer goes idle and the host
    		// property fires with the old host and null.
    		if ( newHost.isNone() || addConnection( ImageSources.fromHostProtocolAndCamera( newHost.some(), getProtocol(), 1 ), 1 ).isLeft() ) {
    		    oldHost = oldHost == null ? "0.0.0.0" : oldHost;
    			idle();
                // Inform listeners that host link has been lost
                ViewerProperties.host.changed( this, Hosts.fromString( oldHost ), null );
    		} else {
    			// Each further position p the layout offers gets camera p of the new host.
    			for ( int p = 2; p <= lp.getMaxPosition(); p++ ) {
    			    addConnection( 
                        ImageSources.fromHostProtocolAndCamera( 
                            newHost.some(), 
                            getProtocol(), 
                            p 
                        ), 
                        p
                    );
    			}           
    		}
	    }
	}
	
/**
 * Loads the supplied image as the idle image and shows it in all viewer
 * panels.
 * 
 * @param newImage - an <CODE>Image</CODE> object.
 */
	public final void setIdleImage( final Image newImage )
	{
	    // A MediaTracker blocks until the image has loaded, so panels never show a partly loaded
	    // idle image; an interrupt only ends the wait early.
	    idleImage = newImage;
    	MediaTracker mt = new MediaTracker(this);
    	mt.addImage(idleImage, 1);
    	try {
    	    mt.waitForID(1);
    	} catch ( final InterruptedException ignored ) {
    	}
    				  				
    	if ( viewerPanels != null ) {
    		for ( int v = 0; v < viewerPanels.get().length; v++ ) {
    			if ( viewerPanels.get()[v] != null )
    			    viewerPanels.get()[v].showIdleImage(idleImage);
    			else
    				(new RuntimeException("SetIdle image not able to update as viewerPanels["+v+"] == null")).printStackTrace();
    		}
    	} else {
    		(new RuntimeException("SetIdle image not able to update as viewerPanels == null")).printStackTrace();
    	}
	}
	
	public final void setIdleImage( final URL newImageUrl )
	{
		// Toolkit.getImage can return before the pixels load; the overload above waits for them.
		idleImage = Toolkit.getDefaultToolkit().getImage( newImageUrl );
		setIdleImage( idleImage );
	}
	
	
	public final void setImageFormat( final String newFormat )
	{
		final String oldFormat = this.imageFormat;
		
		// A null format is ignored and fires nothing.
		if ( newFormat != null ) 
		{
			this.imageFormat = newFormat;
			ViewerProperties.imageFormat.changed( this, oldFormat, newFormat );
		}
	}
	
	public final void setImageRequestSuffix( String suffix ) 
	{
		if ( suffix != null )
			suffix = suffix.trim();
		this.suffix = suffix;
	}
	
	public final void setInternalDragAndDropEnabled( final boolean b )
	{
		this.internalDnDEnabled = b;
	}

    public final int getJulianTime()
	{
		return nextJulian;
	}
	
	/**
	 * Mutator.
	 * @param time the Julian time.
	 */
	public final void setJulianTime( final int time )
	{
	    // On a change, the local Julian time is set to 0 first, displays are marked for blanking
	    // and julianTime fires with the old and new values; an unchanged value does nothing.
	    synchronized ( lock )
	    {
        	final int oldValue = nextJulian;
    		
    		if ( oldValue != time )
    		{
    			setLocalJulianTime( 0 );
    			nextJulian = time;
    			blankDisplays = true;
    			ViewerProperties.julianTime.changed( this, oldValue, time );
    		}
	    }
	}
	
	public final void setAlarmText( final String search )
	{
		this.textSearch = search != null ? search.trim() : null;
	}

    public final String getAlarmText( )
	{
		return this.textSearch;
	}
	public final void setLayoutPlugin( final LayoutPlugin lp ) 
	{	  
	    final LayoutPlugin oldLayout = this.layoutPlugin;

    	// A null plugin is replaced by a new DefaultLayoutPlugin, so the layout plugin is never
    	// null afterwards.
    	this.layoutPlugin = lp != null ? lp : new DefaultLayoutPlugin( this );
    	if ( oldLayout != null )
    	{
    	    oldLayout.removePropertyChangeListener( this );
    	    // The live resolution is pushed again when the new plugin falls in a different group,
    	    // single position versus several and quad versus not; going from quad to a larger grid
    	    // applies the multiway value, and setLiveResolution then restarts a live viewer.
    	    if (  ( oldLayout.getMaxPosition() == 1 ) != ( this.layoutPlugin.getMaxPosition() == 1 ) ||
    	        oldLayout.getLayout().equals( Layout.QUAD ) != this.layoutPlugin.getLayout().equals( Layout.QUAD )
    	    )
    	    {
    	        new Worker() { 
    	            @Override
    	            public void doInBackground() 
    	            { 
    	                setLiveResolution( getLiveResolution() ); 
    	            } 
    	        }.execute();
    	    }
    	}
        this.layoutPlugin.addPropertyChangeListener( this );
		
		// Notify of layout plugin property change
		ViewerProperties.viewerLayout.changed( this, oldLayout, this.layoutPlugin );
		
		// Every plugin change resets the active position to 1, posted to the event thread.
		SwingUtilities.invokeLater( setActivePosition_( 1 ) );
	}
	
	
	public final void setLiveResolution( final String newRes ) 
	{
	    synchronized ( lock )
	    {
    		// Only "hi", "med" or "lo" are stored, and only in the slot of the current layout
    		// group; other values are ignored, but a live viewer outside an update still restarts.
    		if ( newRes.equals( "hi" ) || newRes.equals( "med" ) || newRes.equals( "lo" ) ) 
    		{
    			if ( layoutPlugin.getMaxPosition() == 1 ) 
    			{
    				final String oldRes = liveResSingle;
    				liveResSingle = newRes;
        			ViewerProperties.liveResolution.changed( this, oldRes, newRes );
    			}
    			else if ( layoutPlugin.getLayout().equals( Layout.QUAD ) ) 
    			{
    				final String oldRes = liveResQuad;
	    			liveResQuad = newRes;
					ViewerProperties.liveResolution.changed( this, oldRes, newRes );			
    			}
    			else 
    			{
    				final String oldRes = liveResMultiway;
        			liveResMultiway = newRes;
					ViewerProperties.liveResolution.changed( this, oldRes, newRes );			
    			}
    		}
    		if ( currentState.equals( State.LIVE ) && ! updateInProgress )
    		{
    			restart();
    		}
	    }
	}
	
	/**
	 * Accessor.
	 * @return localJulianTime
	 */
	public final int getLocalJulianTime() 
	{
		return nextLocalJulian;
	}
	
	/**
	 * Mutator.
	 * @param time the local Julian time.
	 */
	public final void setLocalJulianTime( final int time )
	{
	    synchronized ( lock )
	    {
			// On a change, the Julian time is set to 0 first, displays are marked for blanking and
			// localJulianTime fires with the old and new values; an unchanged value does nothing.
			final int oldValue = nextLocalJulian;
			
			if ( oldValue != time )
			{
				setJulianTime( 0 );
				nextLocalJulian = time;
				blankDisplays = true;
				ViewerProperties.localJulianTime.changed( this, oldValue, time );
			}
	    }
	}
	public final void setMaintainAspectRatio( final boolean newValue )
	{
		boolean oldValue = maintainAspectRatio;
		maintainAspectRatio = newValue;
		maintainAspectRatioProperty.changed( this, oldValue, newValue );
	}
	
    public final void setNumberOfBuffers( final int newBuffers )
	{
	    synchronized ( lock )
	    {
    		nbuffers = newBuffers;
    		if( ! updateInProgress )
            {
    			restart();
            }
	    }
	}
	
	public final void setPacketSize( final int newSize ) 
	{
	    synchronized ( lock )
	    {
    		packetSize = newSize;
    		if ( ! updateInProgress )
    			restart();
	    }
	}
    
    public final void setPlaybackResolution( final String newRes ) 
	{
	    synchronized ( lock )
	    {    
    		// Only "hi", "med" or "lo" are stored; a restart follows only in the replay states,
    		// since live and idle don't use the playback resolution.
    		if ( newRes.equals( "hi" ) || newRes.equals( "med" ) || newRes.equals( "lo" ) ) 
    		{
			    final String oldRes = this.playbackRes;
    			this.playbackRes = newRes;			
    			ViewerProperties.playbackResolution.changed( this, oldRes, newRes );
    		}
    		
    		if ( ! currentState.equals( State.IDLE ) && ! currentState.equals( State.LIVE ) && ! updateInProgress ) 
    			restart();
	    }
	}
	
    public final void setPlayMode( boolean mode ) 
	{
		this.isPlayWithFrameDrop = mode;
	}

	
	public final void setRate( final int newRate ) 
	{
	    synchronized ( lock )
	    {
    		rate = newRate;
    		if ( ! updateInProgress )
    			restart();
	    }
	}

	public final void setRecordVideoLogEnabled( final boolean enabled ) 
	   throws IOException 
	{
	    synchronized ( lock ) 
	    {
    		// Enabling sets the mp4 mode to "gov" and starts recording inside an update, so
    		// streams restart with the new mode; disabling stops recording without restarting.
    		if ( enabled ) {
    			beginUpdate();
				mp4mode = "gov";
				displayer.startRecording();
    			endUpdate();	// Restart viewer with video log enabled.
    		} else {
    			displayer.stopRecording();
    			mp4mode = null;
    		}
	    }
	}

    public final void splitVideoLog() 
	{
		if ( displayer.isRecording() )
			displayer.splitRecording();
	}

	
    public final ViewerDisplayer getDisplayer() 
	{
		return displayer;
	}
	
	public final void setRelayClosed( final int relay ) 
	{
		// Runs on its own thread because it makes an HTTP request; a timeout is shown in a message
		// dialog and a refusal is printed.
		new Thread() { @Override
            public void run() {
			if ( getHost().isSome() ) 
			{
			    Connection url;

			    final HostData hostData = getHostData( Hosts.fromString( getHost().map( Hosts.toString ).orSome( (String) null ) ) );
			    try {
				    url = makeHttpConnection( getHost().orSome( (Host) null ), 
					      "aux.frm?relay_close=" + relay );
	            } catch( final SocketTimeoutException e ) {
	                JOptionPane.showMessageDialog( JViewer.this, e.getMessage() ); 
	                return;
	            } catch( final ForbiddenException e ) {
	                e.printStackTrace();
	                return;
	            }
			    

				if ( url != null ) {
					final long oldRelayStates = hostData.getClosedRelays();
					// The 1-based relay number sets bit relay - 1, so closing relay 3 ORs 4 into
					// the closed mask before the change fires.
					hostData.setClosedRelays( hostData.getClosedRelays() | 1L << relay - 1 );
					
					ViewerProperties.closedRelayBitmask.changed( JViewer.this, oldRelayStates, hostData.getClosedRelays() );
					
					url.disconnect();
				}
			}
		} }.start();
	}
	

    public final void setRelayOpen( final int relay ) 
	{
		new Thread() { @Override
	        public void run() { 
			if ( getHost().isSome() ) 
			{
			    Connection url;
                final HostData hostData = getHostData( Hosts.fromString( getHost().map( Hosts.toString ).orSome( (String) null ) ) );
                try {
                    url = makeHttpConnection( getHost().orSome( (Host) null ), 
                              "aux.frm?relay_open=" + relay );
                } catch( final SocketTimeoutException e ) {
                    JOptionPane.showMessageDialog( JViewer.this, e.getMessage() ); 
                    return;
                } catch( final ForbiddenException e ) {
                    e.printStackTrace();
                    return;
                }
				if ( url != null ) {
					final long oldRelayStates = hostData.getClosedRelays();
					// Opening relay 3 clears bit 2 from the closed mask with an AND of its
					// complement.
					hostData.setClosedRelays( hostData.getClosedRelays() & ~( 1L << relay - 1 ) );
					
					ViewerProperties.closedRelayBitmask.changed( JViewer.this, oldRelayStates, hostData.getClosedRelays() );
					
					url.disconnect();
				}
			}					
		} }.start();
	}

	
	public final void setSelectActivePosition( final boolean b )
	{
		// If we're selecting active connection need to listen for active connection
		if ( b && ! selectActivePosition )
		{
			addMouseListener( activeConnectionListener );
		}
		else if ( ! b && selectActivePosition )
		{
			removeMouseListener( activeConnectionListener );
		}
		
		// Turning selection off clears the active position and repaints the panel that was active.
		if ( ! b && activePosition > 0 )
		{
			try 
			{
				viewerPanels.get()[activePosition-1].repaint();
			}
			catch( final ArrayIndexOutOfBoundsException e ) 
			{
				e.printStackTrace();
			}
			activePosition = 0;
		}
		selectActivePosition = b;
	}

	
    /**
     * Turn on or off the spot-mode on double click functionality.
     * @param b <CODE>true</CODE> to turn on spot mode on double click; <CODE>false</CODE> otherwise.
     */
	public final void setSpotModeOnDoubleClick( final boolean b )
	{
		// The listener is added or removed only when the setting changes, so it is never
		// registered twice.
		if( b != this.spotModeOnDoubleClick )
		{
			this.spotModeOnDoubleClick = b;
			if( this.spotModeOnDoubleClick ) 
			{
				addMouseListener( this.spotModeListener );
			}
			else
			{
				removeMouseListener( this.spotModeListener );
			}
		}
	}

	public final void setStreamFormat( final String newFormat )
	{
		streamFormat = newFormat;
	}
	
	public final void setTimeoutImage( final Image timeoutImage )
	{
		this.timeoutImage = timeoutImage;
    	// Waits until the image has loaded so the timeout image is complete when
    	// processHttpConnectionEvent shows it.
    	MediaTracker mt = new MediaTracker(this);
    	mt.addImage(timeoutImage, 1);
    	try {
    	    mt.waitForID(1);
    	} catch ( final InterruptedException ex ) {
    		ex.printStackTrace();
    	}
	}
	
	/**
     * Set the transcode profile of the MP4 stream.
     */
    public final void setTranscodeProfile( final String profile ) { this.transcodeProfile = profile; }
	
	/**
     * Set the transmission timeout in seconds.
     * This dictates how long the client will wait for a stream of 
     * data to start from the server before timing-out.
     * @param seconds the number of seconds to allow for streaming to start
     * from the server before timing out the pipeline.
     */
	public final void setTransmissionTimeout( final int seconds )
	{
		// Stored by the pipeline in milliseconds, so 15 seconds becomes 15000.
		pipeline.setTimeout( seconds * 1000 );
	}
	

    public final void setUnselectActivePosition( final boolean b )
	{
		unselectActivePosition = b;
	}
	
	public final void setVerticalGap( final int gap ) 
	{
		setBorderWidth( gap );	
	}
	
	public final void setVMDResolution( final Dimension resolution ) 
	{
		vmdResolution = resolution;
	}
	
	public final void startSpotMode( final int position ) 
	{
        synchronized ( lock )
        {
            // Spot mode can't start while idle or while it is already active.
            if ( currentState.equals( State.IDLE ) || spotModeActive )
                return;

            // The loop runs only when a connection exists at the position; its host and camera are
            // then reconnected alone at position 1.
            for ( final ViewerConnection vc : getConnectionAtPosition( position ) )
            {
                beginUpdate();
                // Put connection list into spot mode
                getConnectionList().setSpotMode( true );

                originalActivePosition = activePosition;

                // Want to restore inactive border on current active stream
                SwingUtilities.invokeLater( setActivePosition_( 0 ) );

                originalViewerLayout = layoutPlugin;
                originalLayout = originalViewerLayout.getLayout();

                // The single-position plugin is installed through an EDT task and waited for, so
                // the connection added next lands in the single layout.
                new EDT.Task<Void>() {
                    protected Void runOnEdt() { 
                        setLayoutPlugin( new SingleLayoutPlugin( JViewer.this ) ); 
                        return null;
                    }
                }.waitFor();

                addConnection( 
                    ImageSources.fromHostProtocolAndCamera(
                        vc.getHost(), 
                        getProtocol(), 
                        vc.getCamera() 
                    ), 
                    1
                );

                spotModeActive = true;

                endUpdate();
            }
        }
	}
	
	public final ConnectionList getConnectionList() 
	{
	    // Built on first use with a JViewerConnectionHandler attached once, so every path that
	    // touches connections shares one list and one handler.
	    if ( connections == null )
	    {
	        connections = new ConnectionList();
	        connections.addConnectionListener( new JViewerConnectionHandler( this ) );
	    }
		return connections;
	}
	
	public final void stepBackward() 
	{
	    synchronized ( lock )
	    {    
    		// Frame steps keep the PAUSED state and differ only in the command sent.
    		performCGIrequest( State.PAUSED, "FRWND" );
	    }
	}

	
    public final void stepForward() 
	{
	    synchronized ( lock )
	    {    
    		performCGIrequest( State.PAUSED, "FADV" );
	    }
	}

	public final void stop() 
	{
	    synchronized ( lock )
	    {    
		    performCGIrequest( State.PAUSED, "STOP" );
	    }
	}
	
	/**
     * Checks input stream for active frame advance command, 
     * guards against issuing subsequent commands that haven't finished executing.
     * @return <code>true</code> if a frame advance is executing, <code>false</code> otherwise.
     */
    private boolean isFrameAdvanceInProgress() 
	{
		boolean frameAdvanceInProgress = false;   
		// True while a FADV command is still being read in PAUSED state; performCGIrequest uses it
		// to drop further frame advances.
		if ( currentState.equals( State.PAUSED ) && cgiCommandType.equals( "FADV" ) && pipeline.hasActiveReaders() ) 
		{
			frameAdvanceInProgress = true;			
		}
		return frameAdvanceInProgress;
	}
	
	private boolean isStopInProgress() 
    {
        boolean stopInProgress = false;   
        // True while a STOP command is still being read in PAUSED state; a frame advance is
        // refused until it ends.
        if ( currentState.equals( State.PAUSED ) && cgiCommandType.equals( "STOP" ) && pipeline.hasActiveReaders() ) 
        {
            stopInProgress = true;          
        }
        return stopInProgress;
    }

    /**
     * Perform a CGI command, stopping video streams and sending a further
     * command immediately.
     * @param state the intended current state. (May not be different from previous state if 
     *  the purpose of the command is to step forwards or backwards!)
     * @param replayCommand the CGI command to be performed.
     */
	private void performCGIrequest( final State state, final String replayCommand ) 
	{
	    synchronized ( lock )
	    {
    		if ( getHost().isNone() ) 
    		{
    			return;	// no-op!
    		}
    
    		// A frame advance is dropped while a previous FADV or STOP is still being read, so
    		// repeated presses don't stack.
    		if ( replayCommand.equals( "FADV" ) && ( isFrameAdvanceInProgress() || isStopInProgress() ) ) 
    		{
    			return;
    		}
    		
    		stopStreams();
    		
    		setState( state );
    		/* Flush the decoder contexts unless frame-advancing or fast-forwarding
    		 * a single connection. */
    		if ( getNumberOfConnections() > 1 || ! ( replayCommand.equals( "FADV" ) || replayCommand.equals( "FFWD" ) ) ) 
    		{
    			pipeline.flushMPEG4Contexts();
    		}
    		cgiCommandType = replayCommand;
    		
    		// Once the streams have started, both Julian times are reset to 0; if they can't
    		// start, the viewer goes idle.
    		if ( startStreams() ) {
    			setJulianTime( 0 );
    			setLocalJulianTime( 0 );
    		} else {
    			idle();
    		}
	    }
	}

    
    public final void stopSpotMode() 
    {
        synchronized ( lock )
        {
            // Only an active spot mode outside the idle state is undone; the saved plugin, layout
            // and active position are restored before streaming restarts.
            if ( ! spotModeActive || currentState.equals( State.IDLE ) )
                return;
            
            beginUpdate();
            getConnectionList().setSpotMode( false );
            
            setLayoutPlugin( originalViewerLayout );
            layoutPlugin.setLayout( originalLayout );
            
            SwingUtilities.invokeLater( setActivePosition_( originalActivePosition ) );
    
            originalActivePosition = 0;
            originalViewerLayout = null;
            originalLayout = null;
            spotModeActive = false;
            
            endUpdate();
        }
    }

    @Override
    public final void update( final Graphics g )
	{
		// While blanking is due, the whole panel is cleared before painting.
		if ( blankDisplays )
		{
			g.clearRect( 0, 0, getSize().width, getSize().height );
		}
		paint( g );
	}
	

    public final boolean isSpotModeActive() 
	{
		return spotModeActive;
	}
	
	public final boolean isShowPopupMenu()
	{
	    return isShowJPopupMenu;	    
	}
	
	public final void setShowPopupMenu(final boolean b) 
	{
	    isShowJPopupMenu = b;
	}

	private void addListeners() 
	{
		addMouseListener( new MouseAdapter() {
            @Override
            public void mousePressed( final MouseEvent e ) 
			{
				checkForTriggerEvent(e);
			}
            
            @Override
            public void mouseReleased( final MouseEvent e ) 
			{
				checkForTriggerEvent(e);
			}
            
            private void checkForTriggerEvent( final MouseEvent e ) {
                // The trigger is checked on both press and release because AWT platforms differ in
                // which of the two reports the popup trigger; the menu is shown only outside idle
                // and when popups are enabled.
                if ( !getState().equals(State.IDLE) && e.isPopupTrigger() && isShowPopupMenu() )
                {
                    popupMouseEvent = e;
                    if ( e.getComponent().isVisible() )
                    {
                        contextMenu.getJPopupMenu().show( e.getComponent(), e.getX(), e.getY() );
                    }
                }
            }
		} 
		);
	}
	
	private void createActiveBorder() 
	{
		// Border marking the active position
		int borderWidth_ = this.borderWidth > 0 ? this.borderWidth : DEFAULT_BORDER_WIDTH;
		// A width of 0 or below falls back to DEFAULT_BORDER_WIDTH, so setBorderWidth(0) leaves
		// the inactive border empty while the active line stays 2 pixels.
		this.activeBorder = BorderFactory.createLineBorder( activePositionColor, borderWidth_ );
		
		int localActivePosition = this.activePosition;
		if ( localActivePosition > 0 )
		{
		    JViewerPanel[] panels = viewerPanels.get();
			if ( localActivePosition <= panels.length )
				panels[localActivePosition-1].setBorder( activeBorder );
		}
	}
	
	private void createInactiveBorder()
	{
		int borderWidth_ = this.borderWidth;
		
		// The inactive border is empty space of the same width on all four sides, so panels keep
		// their size when the active line border replaces it.
		this.inactiveBorder = BorderFactory.createEmptyBorder( borderWidth_, borderWidth_, borderWidth_, borderWidth_ );
		
		// Set the inactive border on every panel except the active one
		ViewerPanel activePanel = null;
		
		if ( activePosition > 0 )
			activePanel = viewerPanels.get()[activePosition-1];

		if ( viewerPanels != null )
		{
	        for ( final ViewerPanel viewerPanel : viewerPanels.get() )
            {
                if ( viewerPanel != activePanel )
                    viewerPanel.setBorder( inactiveBorder );
            }
		}
	}
	
	/**
     * Switch main window to fullscreen mode using JViewer's custom JViewer
     * to display current JViewer model.
     */
    public final void fullScreen() 
    {		
        // Hides the main frame and shows, in an undecorated full-screen frame, a new JViewer with
        // the active position's connection, or position 1 when selection is off. A double left
        // click restores the original viewer and frame.
        getRootFrame(this).setVisible( false );
        final JFrame w = new JFrame();
        w.setUndecorated( true );
        
        final JViewer v = new JViewer();
        v.contextMenu.getFullScreenMenu().setEnabled( false );

        for ( final ViewerConnection originalConnection : getConnectionAtPosition( 
                selectActivePosition ? activePosition : 1 ) )
        {
            v.addConnection( originalConnection.imageSource, 1 );
        }

        w.add( v );
        
        final State originalState = currentState;

        // Update julian time
        v.setJulianTime( getLastImageTimeAsJulian() );
        
        v.restartViewer( originalState );
        
        w.validate();
        w.repaint();
        
        v.addMouseListener( new MouseAdapter() {
        	@Override
        	public void mouseClicked( final MouseEvent e ) {
        		if ( e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2 ) {
        	        getLocalGraphicsEnvironment().getDefaultScreenDevice().setFullScreenWindow( null );
        	        
        	        v.idle();
        	        // The full-screen viewer goes idle before the original restarts in the state
        	        // it had on entry.
        	        restartViewer( originalState );
        	        
        	        w.setVisible( false );
        	        getRootFrame(JViewer.this).setVisible( true );
        	        
        	        w.dispose();
        		}				
        	}
        });
        getLocalGraphicsEnvironment().getDefaultScreenDevice().setFullScreenWindow( w );
    }
	
	/**
     * Switch main window to fullscreen mode using JViewer's custom JViewer
     * to display current JViewer model.
     */
    public final void fullScreenAll() 
    {        
        // Like fullScreen, but the new viewer copies the layout and each position's connection;
        // pressing 'w' exits as well as a double left click.
        getRootFrame(this).setVisible( false );
        
        final JFrame w = new JFrame();
        w.setUndecorated( true );
        
        final JViewer v = new JViewer();
        v.setLayoutPlugin( new DefaultLayoutPlugin( v ) );
        v.layoutPlugin.setLayout( layoutPlugin.getLayout() );
        
        // The loop uses the new viewer's panel count, so positions beyond its layout are not
        // copied.
        for (int index = 0; index < v.getNumberOfViewerPanels(); index++) 
        {
            for ( final ViewerConnection originalConnection : getConnectionAtPosition( index + 1 ) )
            {
                v.addConnection( originalConnection.imageSource, index + 1 );
             }
        }

        w.add( v );
        
        final State originalState = currentState;
        
        final Runnable exit = new Runnable() { 
            public void run() {
                // Exit full screen
                getLocalGraphicsEnvironment().getDefaultScreenDevice().setFullScreenWindow( null );
                
                // Reset live jviewer parameters
                v.idle();
                restartViewer( originalState );
                
                w.setVisible( false );
                getRootFrame(JViewer.this).setVisible( true );
    
                w.dispose();
            }
        };
        
        // Can exit by pressing 'w' as well as double-clicking
        w.addKeyListener( new KeyAdapter(){
            @Override
            public void keyPressed( final KeyEvent e ){
                if ( e.getKeyChar() == 'w')
                    exit.run();
            }
        });
        
        v.restartViewer( originalState );

        w.validate();
        w.repaint();
        
        // Image is on new JViewer
        v.addMouseListener( new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                if ( e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2 ) 
                {
                    exit.run();
                }               
            }
        });
        getLocalGraphicsEnvironment().getDefaultScreenDevice().setFullScreenWindow( w );
    }
	
	/**
     * Resets JViewer model to refresh images and ensure model has the 
     * correct settings.
     */
    public final void restartViewer( final State state )
    {
        // The state decides which playback method brings the viewer back into it.
        state.applyTo( this );
    }
    
    /**
     * De-registers <code>JViewerPanel</code> from the active JViewer 
     * model, removing internal listeners in the process.
     * @param viewerPanel the <code>JViewerPanel</code> to be deregistered.
     */
    private void deRegisterViewerPanel( final ViewerPanel viewerPanel )
    {
        // Only panels that are PropertyChangeListeners were registered, so only they are removed
        // from both property lists.
        if ( viewerPanel instanceof PropertyChangeListener )
        {
            for ( final String property : VIEWER_PANEL_PROPERTIES ) {
                removePropertyChangeListener( property, 
                                (PropertyChangeListener) viewerPanel );
            }
            for ( final Property<?> property : VIEWER_PANEL_PROPERTIES2 )
                property.removeListener( this, (PropertyChangeListener) viewerPanel );
        }
    }
	
	/**
     * Retrieve camera details of the specified host from the server unless
     * they are already known.
	 * @param host
     * @return <code>true</code> if camera details are available.
     */
	private boolean getCameraDetailsFromServer( final Host host ) 
	{			
		// Loads camera details for a host unless its cameras are already known, first with one
		// batched varlist request and, when that isn't fully parsed, with separate requests.
		// Returns whether details are available; on failure the cameras are cleared so a later
		// call tries again.
		final HostData hostData = host.getHostData();
		boolean retBoolean = false;
    
		if ( hostData.getCameras() == null )
		{
			try {
                // Create tasks
                final List<GetTask> getTasks = new ArrayList<GetTask>();
                getTasks.add( new GetCameraTitlesTask( this, hostData ) );
                getTasks.add(new GetCameraCapabilitiesTask( this, hostData ) );
                getTasks.add( new GetTimeOffsetTask( this, hostData ) );
                getTasks.add( new GetLiveCamTask( this, hostData ) );
                getTasks.add( new GetCoaxTelemTask( this, hostData ) );
                getTasks.add( new GetRS485TelemTask( this, hostData ) );
                getTasks.add( new CheckRTCTask( this, hostData ) );
                getTasks.add( new CheckTimeTask( this, hostData ) );
                getTasks.add( new GetChanHorResTask( this, hostData ) );
                getTasks.add( new GetChanVerResTask( this, hostData ) );
                getTasks.add( new GetTelemetryPortTask( this, hostData ) );
                getTasks.add( new GetAudFeaturesTask( this, hostData ) );
                getTasks.add( new GetAudioChannelsTask( this, hostData ) );
                getTasks.add( new GetAudioAssociationMapTask( this, hostData ) );

                // Create variable list task
                final StringBuilder varlist = new StringBuilder();
                // Variable names are joined with commas and the trailing comma removed, so tasks
                // for a, b and c request "a,b,c".
                for ( final GetTask getTask : getTasks )
                    varlist.append( getTask.getVariableName() ).append( ',' );
                varlist.deleteCharAt( varlist.length() - 1 );
                // One-element arrays let the anonymous task and listener set flags that this
                // method reads afterwards.
                final boolean[] allVarlistParsed = { true };
                final HttpTask varlistTask = 
                    new HttpTask( 
                        ConnectionFactories.fromURL( new URL( getProtocol().prependTo( getHost().map( Hosts.toString ).orSome( (String) null ) +
                                "/variable.cgi?varlist=" + varlist )
                            ) 
                       ), 
                        getConnectionTimeout() 
                ) {
                     @Override
                    public void onSuccessfulConnection( final Connection c ) 
                    {
                        /* Read the known variables out of the response. */
                         try {
                             final BufferedReader br = 
                                 new BufferedReader( new InputStreamReader( c.getInputStream(), "UTF-8" ) );
                             try {
                                 boolean empty = true;            
                                 lines:
                                 for ( String line; ( line = br.readLine() ) != null; )
                                 {
                                     // Each name=value line goes to the task with that variable
                                     // name, which is removed from the list so it isn't answered
                                     // twice.
                                     if ( line.contains( "=" ) )
                                     {
                                         empty = false;
                                         final String name = line.substring( 0, line.indexOf( '=' ) );
                                         for ( final Iterator<GetTask> iterator = getTasks.iterator(); iterator.hasNext(); )
                                         {
                                             final GetTask getTask = iterator.next();
                                             if ( getTask.getVariableName().equals( name ) )
                                             {
                                                 iterator.remove();
                                                 getTask.handleResponse( line.substring( 
                                                     line.indexOf( '=' ) + 1 ).trim() );
                                                 
                                                 continue lines;
                                             }
                                         }
                                     }
                                     // Whole varlist not parsed
                                     allVarlistParsed[0] = false;
                                     // A line without '=' or with an unknown name stops parsing
                                     // and marks the batch incomplete.
                                     break;
                                 }
                                 // A reply with no name=value line is treated as unsupported;
                                 // otherwise every task left unanswered receives "Undefined".
                                 if ( empty )
                                 {
                                     // No variables returned; fall back to individual requests
                                     allVarlistParsed[0] = false;
                                 }
                                 else
                                 {
                                     // Remaining tasks should be sent an 'Undefined' response
                                     for ( final GetTask remainingTask : getTasks )
                                     {
                                         remainingTask.handleResponse( "Undefined" );
                                     }
                                 }
                             } finally {
                                 try {
                                     br.close();
                                 } catch ( final IOException e ) {
                                     e.printStackTrace();
                                 }
                             }
                         } catch ( final IOException e ) {
                             e.printStackTrace();
                             // A reply that could not be read falls back to individual requests
                             allVarlistParsed[0] = false;
                           }
                         }
                };
                
                // Some connection failures make querying the remaining variables pointless
                final boolean[] failedNoPointTryingOtherVariables = { false };
                // Events of type 3 or 4 from the manager set the flag that skips the separate
                // requests below.
                httpManager.addHttpConnectionListener( 
                    new HttpConnectionListener() {
                        public void processHttpConnectionEvent( final HttpConnectionEvent event )
                        {
                            if ( event.getType() == 3 || event.getType() == 4 )
                                failedNoPointTryingOtherVariables[0] = true;
                        }
                    }
                );
                // A successful, fully parsed batch ends the lookup; a failure after authorisation
                // attempts stops further requests.
                final boolean success = httpManager.isSuccessful( asList( varlistTask ) );
                if ( success && allVarlistParsed[0] )
                    return true;
                if ( ! success && varlistTask.getAuthorisationAttemptCount() != 0 )
                    failedNoPointTryingOtherVariables[0] = true;
                if ( failedNoPointTryingOtherVariables[0] )	
                    return retBoolean;

                // Send requests (at least one request gets cameras titles)
                getTasks.remove( 0 );
                // The head of the task list is removed and a fresh camera titles request is sent
                // alone; the remaining tasks run only once titles have produced a camera list.
                if( httpManager.isSuccessful( asList( new GetCameraTitlesTask( this, hostData ) ) ) && hostData.getCameras() != null )
                {
                    retBoolean = httpManager.isSuccessful( getTasks );
                    // A host without a real-time clock whose reported time is below START_OF_1971
                    // is sent the current time.
                    if ( retBoolean && ! hostData.isHasRealTimeClock() && hostData.getCurrentJulian() < START_OF_1971 )
                        retBoolean = httpManager.isSuccessful( asList( new SetTimeTask( this, hostData ) ) );
                }
                		
            } catch ( final MalformedURLException ex ) {
                ex.printStackTrace();
                retBoolean = false;
            } catch ( final InterruptedException ignored ) {
                retBoolean = false;
            }
		}
		else
		{
			// Cameras already known count as success without any request.
			retBoolean = true;
		}
		
		// Returning camera details failed
		if ( ! retBoolean ) 
		    hostData.setCameras( null );

		return retBoolean;
	}
	
    public final void getRelayData( final HostData hostData )
	{

        // Reads relay_contacts for the current host into HostData and, when defined, also reads
        // the closed relay mask. Timeouts and refusals leave url null, so the method returns with
        // nothing changed.
        Connection url = null;
        try {
            for ( final Host host : getHost() )
            {
                url = makeHttpConnection( host, 
                    "variable.cgi?variable=relay_contacts[]" );
            }
        } catch( final SocketTimeoutException ignored ) {
        } catch( final ForbiddenException ignored ) {
        }
		
        if ( url == null ) {
            return;
        }
            
        BufferedReader br = null;
        try {
            br = new BufferedReader( new InputStreamReader( url.getInputStream() ) );
            
            final String response = br.readLine().trim();
            if ( ! equalsIgnoreCase( response, UNDEFINED_VARIABLE ) ) 
            {
                final StringTokenizer st = new StringTokenizer( response, "," );
                // The first number gives the low 32 bits and an optional second number the high
                // 32; "5,1" gives 5 | (1 << 32).
                long lowBits = Long.parseLong( st.nextToken().trim() ) & 0xffffffffL;
                long highBits = 0;
                if ( st.hasMoreTokens() )
                {
                    highBits = Long.parseLong( st.nextToken().trim() ) << 32; 
                }
                hostData.setAvailableRelays( lowBits | highBits );
                readClosedMask( hostData );
            }
            
            br.close();
        } catch ( final Exception ex ) {
            ex.printStackTrace();
        }
        if ( br != null )
        {
            try {
                br.close();
            } catch( final IOException ioEx ) {
                ioEx.printStackTrace();
            }
        } 			
        url.disconnect();
	}
	
    private void readClosedMask( final HostData hostData )
    throws IOException, ForbiddenException
	{
        // The closed mask reply must hold two comma-separated numbers, combined like the available
        // relays; the relay data flag is then set and closedRelayBitmask fires with 0 as the old
        // value.
        final Connection url = 
            makeHttpConnection( getHost().orSome( (Host)null ),
                "variable.cgi?variable=relay_close_mask" );
                
        long lowBits;
        long highBits;
		
        if ( url != null )
        {
            final BufferedReader br = new BufferedReader( new InputStreamReader( url.getInputStream() ) );
            try {	
    		final StringTokenizer st = new StringTokenizer( br.readLine().trim(), "," );
            lowBits = Long.parseLong( st.nextToken().trim() ) & 0xffffffffL;
            highBits = Long.parseLong( st.nextToken().trim() ) << 32; 
            hostData.setClosedRelays( lowBits | highBits );
            } finally { br.close(); }
        }
        hostData.setGotRelayData(true);
        ViewerProperties.closedRelayBitmask.changed( this, 0L, hostData.getClosedRelays() );
	}
    
	/**
     * Checks if streams are currently being proxied through a local Eveda 
     * proxy server.
     */
	public final boolean isEvedaProxying() 
	{
		return evedaDecoderProxy;
	}
	

	
	private void registerViewerPanel( final ViewerPanel viewerPanel )
    {
        // A new panel takes the inactive border and this viewer's font and colours, then, when it
        // listens for property changes, joins both property lists so later changes reach it.
        if ( viewerPanel instanceof JComponent )
        {
            // Set borders of newly created viewer panel
        	final JComponent jComponent = (JComponent)viewerPanel;
        	jComponent.setBorder( inactiveBorder );				
        	jComponent.setFont( getFont() );
        	jComponent.setForeground( getForeground() );
        	jComponent.setBackground( getBackground() );
        	
            if ( viewerPanel instanceof PropertyChangeListener )
        	{
                for ( final String property : VIEWER_PANEL_PROPERTIES ) {
                addPropertyChangeListener( property, 
                                (PropertyChangeListener) viewerPanel );
                }
                for ( final Property<?> property : VIEWER_PANEL_PROPERTIES2 )
                    property.addListener( this, (PropertyChangeListener) viewerPanel );
        	}
        }        
    }
	
	private boolean startStreams()
	{
	    boolean result;
	    synchronized ( lock ) 
	    {
            // Gets the stream URLs from the current generator and opens each through a
            // StartStreamTask, stopping at the first failure. When blanking is due and allowed,
            // every panel shows the blanking image first and the flag is cleared, so blanking
            // happens once per update.
            final ConnectionFactory[] cgis = getCgiCommandGenerator().getCgiCommands();
    		evedaDecoderProxy = "EvedaCgiGenerator".equals( getCgiCommandGenerator().getCgiGeneratorId() );
            
    		if ( blankDisplays && blankingAllowed )
    		{
    			repaint();
    			blankDisplays = false;

    			if ( viewerPanels != null )
    			{
    				SwingUtilities.invokeLater( 
    						new Runnable() { 
    							public void run() { 
    								for ( int v = 0; v < viewerPanels.get().length; v++ ) {
    					    			if ( viewerPanels.get()[v] != null ) {
    					    			    viewerPanels.get()[v].showBlankingImage( blankingImage );
    					    			} else {
    					    				(new RuntimeException("startStreams setting blanking image not able to update as viewerPanels["+v+"] == null")).printStackTrace();
    					    			}
    					    		}
    							} 
    						} 
    						);
    			} else {
    				(new RuntimeException("SetIdle image not able to update as viewerPanels == null")).printStackTrace();
    			}
    		}

            boolean retBoolean = true;

            try {
            	if ( cgis != null && cgis.length > 0 ) {
    	            for ( final ConnectionFactory cgi : cgis )
    	            {
                        // Null URL entries are skipped; an empty or null list counts as success.
                        if ( cgi == null )
                            continue;
    	                // Open stream(s)
                        final StartStreamTask startStreamTask = new StartStreamTask( this, cgi );
                        retBoolean = httpManager.isSuccessful( asList( startStreamTask ) );
    
                        if (!retBoolean) {
                            JStatusBar.getMainSystemStatusBar().setMainMessageAndClear( CANT_CONNECT_HEADING, 5000 );
                        	break;
                        }
    	            }
            	}
            } catch ( final InterruptedException ignored ) {
                retBoolean = false;
            }
            result = retBoolean;
	    }
	    return result;
	}


    private void stopStreams() 
	{
	    synchronized ( lock )
	    {
    		pipeline.stopAll();
	    }
	}
	
	private void setState( final State newState )
	{
		final State oldState = currentState;
		// The state is stored before the property fires, so listeners that read getState see the
		// new value.
		currentState = newState;
        
        final PropertyFirer firer = new PropertyFirer() { 
            public void firePropertyChange( final String name, final Object oldValue, final Object newValue ) 
            {
                JViewer.super.firePropertyChange( name, oldValue, newValue );
            }
        };

        ViewerProperties.state.changed( firer, oldState, newState );
		
		// Entering IDLE posts the idle image to every allocated panel on the event thread.
		if ( newState.equals( State.IDLE ) ) 
		{	
			// Clear any existing frames
			SwingUtilities.invokeLater( 
					new Runnable() { 
						public void run() { 						
                            for ( final JViewerPanel viewerPanel : viewerPanels.get() )
                            {
                                if ( viewerPanel != null )
                                    viewerPanel.showIdleImage( idleImage );
                            }
						} 
					}
			);
		}
		
		if ( ! oldState.equals( newState ) && 
			 ( oldState.equals( State.LIVE ) && ! newState.equals( State.IDLE ) ) || 
			 ( ! oldState.equals( State.LIVE ) && newState.equals( State.LIVE ) ) )
		{
			blankDisplays = true;
		}
	}
	
	/**
     * Gets the calling viewer panel from within an event listener.
     * @return calling <code>ViewerPanel</code> or none if 
     * calling component is not a viewer panel.
     */
    @NotNull
    static Option<ViewerPanel> getEventViewerPanel( final EventObject e )
    {
        
        // Walks up the parent chain from the event source until it finds a ViewerPanel; reaching
        // the top without one gives none.
        Component source =  (Component)e.getSource();
        while ( source != null && ! ( source instanceof ViewerPanel ) )
        {
            source = source.getParent();
        }
        return source == null ?
            Option.<ViewerPanel>none() :
                Option.some( (ViewerPanel) source );
    }
    
    static int getRefImgCount()
    {
    	// Returns the hash of the current time, so the count changes as time passes.
    	return new Date().hashCode() ;
    }
    
	@SuppressWarnings("deprecation")
    final BufferedImage imageWithTitle( final BufferedImage img, final String title) {
    	final Graphics g = img.getGraphics();
        final FontMetrics fm = g.getFontMetrics();
        final int h = fm.getHeight();
        final int w = fm.stringWidth(title);
        // The new image is the source plus one text line and 2 pixels taller; the title is
        // centred, so a 640-pixel-wide image with a 100-pixel title starts the text at x = 270,
        // and the source is drawn at y = h + 2.
        final BufferedImage retImage = (BufferedImage) createImage( img.getWidth(), img.getHeight()+h+2 );
        final Graphics2D gc = (Graphics2D)retImage.getGraphics();
        final int offset = ( retImage.getWidth()-w )/2;
        gc.clearRect( 0, 0, retImage.getWidth(), retImage.getHeight() );
        gc.setColor( Color.black );
        gc.drawString( title, offset, h );
        gc.drawImage( img, 0, h+2, img.getWidth(), img.getHeight(), null );
        return retImage;
    }
    
    final String getCommentText(){
    	return cText;
    }
    
    final void setCommentText( String t ){
    	cText = t.trim();
    }
    
    final String getUserText(){
    	return userText;
    }
    
    final void setUserText( String t ){
    	userText = t;
    }
    
    public final String getMp4Mode() {
    	return mp4mode;
    }
    
    public final void shutdown() {
    	httpManager.shutdown();
    }
    
    final void firePDFOrRTFExport( final PDFOrRTF pdfOrRtf, 
                                   final ViewerPanel viewerPanel, 
                                   final BufferedImage img, final String lcFile ) {
    	// When the name already ends with the format's informal name, it is cut at that text's
    	// first occurrence, so the destination carries the suffix once.
    	String fn = lcFile;
    	if ( lcFile.endsWith( pdfOrRtf.getInformalName() ) ) 
    	{
    		int i1 = lcFile.indexOf( pdfOrRtf.getInformalName() );
    		fn = i1 == -1 ? lcFile : lcFile.substring( 0, i1 );
    	}
    	final File destination = new File( saveDir, fn + pdfOrRtf.getInformalName() );             
        
        // One image is exported with the panel's last comment text as its caption.
        final ImageInfo[] imageInfos = { new ImageInfo( viewerPanel.getLastCommentText(), img ) };
        fireExportAll( pdfOrRtf, userText, destination, imageInfos );
    }

    final void firePDFOrRTFExportAll( final PDFOrRTF pdfOrRtf, 
                                      final String lcFile ) {
        String fn = lcFile;
        if (lcFile.endsWith(pdfOrRtf.getInformalName()))
        {
            final int i1 = lcFile.indexOf( pdfOrRtf.getInformalName() );
            fn = i1 == -1 ? lcFile : lcFile.substring( 0, i1 );
        }
        
        final File destination = new File( saveDir, fn + pdfOrRtf.getInformalName() );
        
        final List<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
        
        // Every panel showing video adds its background image with its title drawn above; panels
        // that aren't showing video are left out.
        for ( final ViewerPanel viewerPanel : viewerPanels.get() ) 
        {
            if ( viewerPanel.isShowingVideo() ) 
            {
                for ( final BufferedImage backgroundImage : viewerPanel.getBackgroundImage() )
                {
                    final BufferedImage image = imageWithTitle( 
                        backgroundImage, 
                        viewerPanel.getTitleString() );
                    imageInfos.add( new ImageInfo( viewerPanel.getLastCommentText(), image ) );
                }
            }
        }
        fireExportAll( pdfOrRtf, 
                       userText, destination, 
                       imageInfos.toArray( new ImageInfo[imageInfos.size()] ) );
    }
    
    public final ImageFilter getImageFilter()
    {
        return imageFilter.orSome( (ImageFilter)null );
    }

    public final void setImageFilter( final ImageFilter imageFilter )
    {
        this.imageFilter = imageFilter == null ? Option.<ImageFilter>none() : some( imageFilter );
    }
    
    /**
     * Gets the telemetry port of the current host, or 1025 if not defined.
     * @return the telemetry port selected.
     */
    public final int getTelemetryPort() {             
        try {
            // Port 1025 is used when the host has no TelemetryPort property or its value isn't a
            // number.
            final Object hostProperty = getHostProperty( getHost().some(), "TelemetryPort" );
            if ( hostProperty == null )
                return 1025;
            return Integer.parseInt( hostProperty.toString() );
        } catch( final NumberFormatException ignored ) {
            return 1025;
        }
    }
    
    
    @Override
    public final void firePropertyChange( final String name, final Object oldValue, final Object newValue )
    { 
        super.firePropertyChange( name, oldValue, newValue ); 
    }
    
    public final void setFlushStreams( final boolean flushStreams ) 
    {
        this.flushStreams = flushStreams;
    }
    
    public final int getFps() { return fps; }
    
    public final void setFps( final int fps )
    {
        this.fps = fps;
    }
    
    public final void setThrottleLevel(final Option<Integer> throttleLevel)
    {
        this.throttleLevel = throttleLevel;
        // The pipeline is updated too, since it was built with the earlier throttle value.
        pipeline.setThrottleCpu(throttleLevel);
    }
    
    public final ContextMenu getContextMenu() { return contextMenu; }
    
    public final TitleSettings getTitleSettings() { return titleSettings; }

    /**
     * Whether to allow blank of a display when viewer display is updated.
     */
    public final void setDisplayBlankingAllowed( final boolean blankingAllowed ) 
    {
        this.blankingAllowed = blankingAllowed;
    }

    public final HttpManager getHttpManager() { return httpManager; }
}
