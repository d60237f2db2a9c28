/*
 * Takes buffers from the upstream pipeline and acts on each by MIME type, then forwards every
 * buffer it handles to all next stages. Video frames are rendered on the Swing event thread,
 * either to the panel named by a segment number in the MIME type or to the panels of the owner's
 * matching connections, and may be written to the video log. Bitmap overlays go to the panel that
 * last got video, ADPCM audio goes to a player thread, and layout data can swap the owner's layout
 * plugin. For live single-site MP4 the thread sleeps between frames so delivery follows the
 * comment timestamps. Recording goes through a lazily created recorder, which a property listener
 * tells about layout changes.
 */
package uk.org.minerio.awt;

import fj.data.Option;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

import uk.org.minerio.control.Layout;
import uk.org.minerio.control.LayoutPlugin;
import uk.org.minerio.control.ViewerPanel;
import uk.org.minerio.control.ViewerProperties;
import uk.org.minerio.event.CommentEvent;
import uk.org.minerio.io.ImageBuffer;
import uk.org.minerio.io.PipelineStage;
import uk.org.minerio.io.StopPipelineException;
import uk.org.minerio.io.VideoLogRecorder;
import uk.org.minerio.io.file.PartitionFile;
import uk.org.minerio.stats.ConnectionStatisticTreeModel;
import uk.org.minerio.swing.AudioPlayerThread;
import uk.org.minerio.swing.JViewer;
import uk.org.minerio.swing.State;
import uk.org.minerio.util.TimingContext;

public final class ViewerDisplayer extends PipelineStage {

	// Constant which holds search string

	private static final String SEGMENT = "segment=";

	// JViewer instance that we are added to
	private final JViewer owner;
	/**
	 * Recomputed at the start of every enqueue call and read by processVideo during that same
	 * call.
	 */
	private boolean paceOutput;

	/**
	 * Written on the event thread each time a video frame is routed, and read by processOverlay.
	 * Stays null until the first routed frame, and is set to null if the chosen position had no
	 * panel.
	 */
	private ViewerPanel lastPanel;

	/**
	 * Cleared for good when a player thread cannot be created or started. After that, audio
	 * buffers are dropped, and close does not set it back.
	 */
	private boolean audioSupported = true;
	@NotNull private Option<AudioPlayerThread> audioPlayer = Option.none();

	// Current sample rate of audio player
	private int currentSampleRate;
	// Last image timestamp as hh:mm:ss:ms:dd:mm:yy
	private final StringBuffer lastImageTime = new StringBuffer( 25 );
	// Calendar for time conversions
	private final Calendar julian = GregorianCalendar.getInstance( new SimpleTimeZone( 0, "SDK" ) );

	// Log instance for this class
	private final Logger log;

	// Video log recorder (lazily initialised).
	private VideoLogRecorder videoLogRecorder;

	// statistics model
	private final ConnectionStatisticTreeModel statisticsModel
			= ConnectionStatisticTreeModel.getConnectionStatisticTreeModel();

	/**
	 * Created on first use by getTimingContext.
	 */
	private TimingContext _timingContext;
	
	/**
	 * True until the first paced frame sets the clock start, and set back by close so the next
	 * session starts a new clock.
	 */
	private boolean _startOfSession = true;
	
	// ----------------------------------------------------------------
	// Public methods
	// ----------------------------------------------------------------
	
	public ViewerDisplayer( JViewer owner ) {
		this.owner = owner;
		// The handler is an inner class, so it uses this stage's recorder and log whenever the
		// owner reports a property change.
		owner.addPropertyChangeListener( new ViewerControlPropertyChangeHandler() );
		this.log = Logger.getLogger( ViewerDisplayer.class );
	}


	/**
	 * Only audio and the pacing clock are reset; the recorder and any recording in progress are
	 * left as they are.
	 */
	@Override public void close() {
		stopAudio();
		_startOfSession = true;
	}


	/**
	 * All recording accessors below delegate to the recorder, and whichever is called first
	 * creates it.
	 */
	public void setRecordingDirectory( @NotNull final File dir ) {
		getVideoLogRecorder().setRecordPath( dir );
	}


	public File getRecordingDirectory() {
		return getVideoLogRecorder().getRecordPath();
	}


	public void setRecordingFileName( final String fileName ) {
		getVideoLogRecorder().setParFileName( fileName );
	}


	public void setLocalTimeFileName() {
		getVideoLogRecorder().setParLocalTimeFileName();
	}


	public void setUTCTimeFileName() {
		getVideoLogRecorder().setParUTCTimeFileName();
	}


	public void appendParUTCTimeFileName( final String file ) {
		getVideoLogRecorder().appendParUTCTimeFileName( file );
	}


	public void storeVideoLogStatus() {
		getVideoLogRecorder().storeVideoLogStatus();
	}


	public void restoreVideoLogStatus() {
		getVideoLogRecorder().restoreVideoLogStatus();
	}


	public void startRecording() throws IOException {
		// Passes the owner's current layout plugin when the recording starts; later layout changes
		// reach the recorder through the property handler.
		getVideoLogRecorder().startRecording( owner.getLayoutPlugin() );
	}


	public void splitRecording() {
		getVideoLogRecorder().splitRecording();
	}


	public void stopRecording() {
		getVideoLogRecorder().stopRecording();
	}


	public boolean isLivePlay() {
		// The literal is on the left, so a null command type gives false.
		return "LIVE_PLAY".equals( owner.getCgiCommandType() );
	}


	public boolean isRecording() {
		return getVideoLogRecorder().isRecording();
	}


	public void setRecordToDefaultLoc() {
		getVideoLogRecorder().setDefaultRecordPath();
	}


	public boolean isRecordToDefaultFile() {
		return getVideoLogRecorder().isDefaultRecordFile();
	}


	public void setRecordToDefaultFile() {
		getVideoLogRecorder().setDefaultRecordFile();
	}


	public File getPARFile() {
		return getVideoLogRecorder().getPARFile();
	}


	public List< File > getPARFiles() {
		return getVideoLogRecorder().getPARFiles();
	}


	public void resetPARFiles() {
		getVideoLogRecorder().resetPARFiles();
	}


	public boolean isPARFileset() {
		return getVideoLogRecorder().isPARFileset();
	}


	@Override
	public void enqueue( final ImageBuffer buffer ) throws StopPipelineException {
		// This flag controls whether video delivery is paced against the
		// timestamps in the comment events: only for live MP4 from a single site.
		paceOutput = owner.getState().equals( State.LIVE )
				&& owner.getImageFormat().equals( "mp4" )
				&& !owner.isConnectedToMultipleSites();

		final String mimeType = buffer.getMIMEType();

		// Prefix tests let parameterised types match; for example "image/admp4i" and
		// "image/admp4p" both match "image/admp4". A buffer of any other type is not processed
		// here but is still forwarded.
		if( mimeType.startsWith( "image/jpeg" )
				|| mimeType.startsWith( "image/admp4" )
				|| mimeType.startsWith( "image/adh264" ) ) {
			try {
				processVideo( buffer );
			} catch( InterruptedException e ) {
				e.printStackTrace();
				// Restores the interrupt flag before turning it into a pipeline stop, so code
				// higher on this thread still sees the interrupt.
				Thread.currentThread().interrupt();
				throw new StopPipelineException( "Interrupted" );
			}
		} else if( mimeType.startsWith( "image/bmp" ) ) {
			processOverlay( buffer );
		} else if( mimeType.startsWith( "audio/adpcm" ) ) {
			processAudio( mimeType, buffer );
		} else if( mimeType.startsWith( "data/layout" ) ) {
			processLayout( buffer, this.owner, this.log );
		}

		// Forwarding happens only after processing has finished, which may include a pacing sleep
		// and waiting on the event thread.
		for( final PipelineStage stage : nextStage() ) {
			stage.enqueue( buffer );
		}
	}



	/**
	 * The data is read as text lines: the first line is skipped, the second holds the plugin class
	 * name and the third the layout name, each taken as the text after its first '='. For example,
	 * "x=a.b.C" gives "a.b.C"; a line without '=' is used whole, because indexOf gives -1 and the
	 * substring then starts at 0.
	 */
	static void processLayout(final ImageBuffer buffer, final JViewer owner, final Logger log) {

		final BufferedReader reader = new BufferedReader( 
				new InputStreamReader( new ByteArrayInputStream( buffer.getData() ) ) );
		
		try {
			// Skip the first line...
			reader.readLine();
			
			// Read the class name line...
			final String className = reader.readLine();
			// If there are fewer than two lines, the buffer is ignored.
			if( className == null ) return;

			// Extract actual class name...
			final String classN = className.substring( className.indexOf( "=" ) + 1, className.length() );
			
			// Load plugin class...
			final Class<?> layoutPluginClass = Class.forName( classN );
			
			// A class that is not a LayoutPlugin is ignored without a log entry.
			if(!LayoutPlugin.class.isAssignableFrom(layoutPluginClass)) {
				return;
			}
			
			// The plugin must have a public constructor taking a JViewer; otherwise the
			// NoSuchMethodException is rethrown unchecked.
			final Constructor<?> pluginConstructor = layoutPluginClass.getConstructor( JViewer.class );

			String tmp = reader.readLine();

			// Extract layout name...
			final String layoutName = tmp.substring( tmp.indexOf( "=" ) + 1, tmp.length() );

			// If this is a different layout or layout plugin, set the new layout plugin on JViewer...
			
			if( owner.getLayoutPlugin().getClass() != layoutPluginClass 
				|| !Layout.fromName( layoutName ).equals( owner.getLayoutPlugin().getLayout() ) ) {
			
				// A new plugin is built only when the class or the layout differs from the current
				// one. Building it on the event thread with invokeAndWait makes the pipeline
				// thread wait until the swap is done.
				SwingUtilities.invokeAndWait( new Runnable() {
					@Override
					public void run() {
						LayoutPlugin layoutPlugin = null;
						try {
							layoutPlugin = (LayoutPlugin) pluginConstructor.newInstance( owner );
						} catch (InstantiationException e) {
							throw new RuntimeException(e);
						} catch (IllegalAccessException e) {
							throw new RuntimeException(e);
						} catch (InvocationTargetException e) {
							throw new RuntimeException(e);
						}
						// The plugin is installed on the owner before its layout is set.
						owner.setLayoutPlugin( layoutPlugin );
						layoutPlugin.setLayout( Layout.fromName( layoutName ) );
					}
				} );
			}
		} catch( final ClassNotFoundException ex ) {	// Couldn't find layout plugin with this name...
			// An unknown class name is only logged; the other checked failures are rethrown as
			// unchecked exceptions.
			log.error(ex);
		} catch( final InterruptedException e ) {
			throw new RuntimeException( e );
		} catch( final InvocationTargetException e ) {
			throw new RuntimeException( e );
		} catch( final IOException e ) {
			throw new RuntimeException( e );
		} catch( final NoSuchMethodException e ) {
			throw new RuntimeException( e );
		} finally {
			try {
				// Runs on every path, including the early returns.
				reader.close();
			} catch( final IOException ioEx ) {
				ioEx.printStackTrace();
			}
		}

	}


	// ----------------------------------------------------------------
	// Private methods
	// ----------------------------------------------------------------

	private void processVideo( final ImageBuffer buffer ) throws InterruptedException {

			// Extract comment event, if there is one...

			final Option< CommentEvent > comment = buffer.getComment() == null
					? Option.none()
					: Option.some( new CommentEvent( owner, buffer.getComment(), buffer.getHost() ) );

			// Get the channel number from the thread name or comment event...

			int channel = Thread.currentThread().getName().contains( "/a:" ) ?
					1 :
					comment.isSome() ?
							Integer.parseInt( comment.some().getNumber() ) :
							1;

			// Get the viewer connection array for this channel...

			final ViewerConnection[] conns = owner.getConnections( buffer.getHost(), channel );

			// The first paced frame records the wall-clock start and the data start time. Later
			// frames sleep for the data time elapsed since that start minus the target elapsed
			// time from TimingContext, but only when this exceeds the shortest sleep time. For
			// example, data 2000 ms in with a target of 1500 gives a 500 ms sleep. Frames without
			// a comment are never delayed.
			if( paceOutput && comment.isSome() ) {
				// Check whether this is the first time through this loop...

				if( _startOfSession ) {
					// If it is, reset and start the thread clock...

					getTimingContext().setRealStartTime();
					getTimingContext().setDataStartTime( extractTimeFromComment( comment.some() ) );

					_startOfSession = false;

				} else {
					// It isn't, so lets check how much we have to sleep to make up time...
					
					final long timeDelta = getTimingContext().getDataElapsedTimeTo( extractTimeFromComment( comment.some() ) )
							- getTimingContext().getTargetElapsedTime();
					
					if( timeDelta > TimingContext.getShortestSleepTime() )
						Thread.sleep( timeDelta );
				}
			}

			final String mimeType = buffer.getMIMEType();
			final int segment;

			// Everything after "segment=" is parsed as the number, so it must end the MIME type.
			// For example, "image/jpeg;segment=3" gives 3, while trailing text would make parseInt
			// throw.
			int segmentIndex = mimeType.indexOf( SEGMENT );
			if( segmentIndex == -1 ) {
				// Without a segment, Eveda proxying sends the frame to position 1; otherwise -1
				// selects routing by connection below.
				if( owner.isEvedaProxying() ) {
					segment = 1;
				} else {
					segment = -1;
				}
			} else {
				segmentIndex += SEGMENT.length();
				segment = Integer.parseInt(
						mimeType.substring( segmentIndex, mimeType.length() ) );
			}

			try {
				SwingUtilities.invokeAndWait( new Runnable() {
					@Override
					public void run() {
						// The segment path renders the frame directly and never records it.
						if( segment != -1 ) {
							ViewerPanel panel = owner.getViewerPanelAtPosition( segment );

							if( panel != null )
								panel.renderImageBuffer( buffer );

							lastPanel = panel;
						} else {
							// Extract connection for this channel#

							if( channel != 0 && conns.length > 0 ) {

								// Based on current layout, find panel for this position and plot it...

								for( ViewerConnection conn : conns ) {

									// Positions must be from 1 to the panel count. One frame can
									// render to several panels when several connections for the
									// channel have valid positions.
									if( conn.getPosition() > 0 && conn.getPosition() <= owner.getNumberOfViewerPanels() ) {

										final ViewerPanel panel = owner.getViewerPanelAtPosition( conn.getPosition() );

										if( panel != null )
											panel.renderImageBuffer( buffer );

										lastPanel = panel;

										// saving stuff from here on down needs to be here where the conn.getPosition() is valid...

										if( isRecording() ) {
											// Copies only the first getDataLength bytes, so the
											// recorder gets its own array of exactly the frame's
											// length.
											byte[] imageData = new byte[ buffer.getDataLength() ];
											System.arraycopy( buffer.getData(), 0, imageData, 0, imageData.length );

											int dataType;

											// Only JPEG, admp4i and admp4p frames are recorded.
											// Anything else, such as image/adh264 or a bare
											// image/admp4, is logged and skipped while still being
											// rendered.
											if( mimeType.startsWith( "image/jpeg" ) ) {
												dataType = PartitionFile.DATATYPE_VIDEO_LOG_JPEG;
											} else if( mimeType.startsWith( "image/admp4i" ) ) {
												dataType = PartitionFile.DATATYPE_VIDEO_LOG_MPEG4I;
											} else if( mimeType.startsWith( "image/admp4p" ) ) {
												dataType = PartitionFile.DATATYPE_VIDEO_LOG_MPEG4P;
											} else {
												log.warn( "Trying to record an unsupported data type: " + mimeType );
												dataType = -1;
											}

											if( dataType > -1 ) {
												try {
													// The comment text is passed along when the frame
													// has one, otherwise null.
													getVideoLogRecorder().recordImage( dataType, imageData, buffer.getWidth(),
															buffer.getHeight(), conn.getPosition(), comment.map( CommentEvent.getComment ).orSome( ( String ) null ) );
												} catch( IOException e ) {
													// A write failure is printed and the frame is left
													// out of the log; rendering and the other
													// connections go on.
													e.printStackTrace();
												}
											}
										}
									} else {
										if( log.isEnabledFor( Level.WARN ) ) {
											log.warn( "No target position for this image: position - " + conn.getPosition() + ", panels - " + owner.getNumberOfViewerPanels() );
											log.warn( buffer.toString() );
										}

									}
								}
							} else {
								if( log.isEnabledFor( Level.WARN ) ) {
									log.warn( "No target position for this image: channel - " + channel + ", connections - " + conns.length );
									log.warn( buffer.toString() );
								}
							}
						}
					}
				} );
			} catch( InvocationTargetException e ) {
				throw new RuntimeException( e );
			}

			// Runs zero or one times. The comment event reaches the owner only after rendering has
			// finished, and the frame is then added to the statistics.
			for( CommentEvent c : comment ) {
				owner.processEvent( c );
			}

			// add statistical info...

			statisticsModel.addValue( buffer );
		}


	private void processOverlay( final ImageBuffer buffer ) {

		// Overlays depend on a video frame having set lastPanel first; with no frame yet, the
		// overlay fails with an exception.
		if( lastPanel != null ) {
			try {
				SwingUtilities.invokeAndWait( new Runnable() {
					@Override
					public void run() {
						lastPanel.renderImageBuffer( buffer );
					}
				} );
			} catch( InterruptedException e ) {
				throw new RuntimeException( e );
			} catch( InvocationTargetException e ) {
				throw new RuntimeException( e );
			}
		} else {
			throw new RuntimeException( "No target for VSD overlay" );
		}
	}


	private void processAudio( final String mimeType, final ImageBuffer buffer ) {

		if( !audioSupported )
			return;

		final int sampleRate;

		// The sample rate is the number after the last '='. For example, "audio/adpcm;rate=16000"
		// gives 16000, while a type with no '=' gives spos 0 and falls back to 8000.
		final int spos = mimeType.lastIndexOf( "=" ) + 1;

		sampleRate = spos > 0 ? Integer.parseInt( mimeType.substring( spos ) ) : 8000;

		// The player is created on the first audio buffer and recreated whenever the sample rate
		// changes. The old player is stopped before the new one starts.
		if( audioPlayer.isNone() || sampleRate != currentSampleRate ) {
			currentSampleRate = sampleRate;
			stopAudio();
			startAudio( sampleRate );
		}

		byte[] data = new byte[ buffer.getDataLength() ];

		// The player gets a copy of exactly the valid bytes.
		System.arraycopy( buffer.getData(), 0, data, 0, buffer.getDataLength() );

		for( final AudioPlayerThread player : audioPlayer ) {
			player.play( data );
		}
	}


	private void startAudio( final int sampleRate ) {
		try {
			// Any failure in creating or starting the thread disables audio and leaves audioPlayer
			// as none or as a player that did not start.
			audioPlayer = Option.some( new AudioPlayerThread( sampleRate ) );
			audioPlayer.some().start();
		} catch( Exception ex ) {
			ex.printStackTrace();
			audioSupported = false;
		}

	}


	private void stopAudio() {
		for( final AudioPlayerThread player : audioPlayer ) {
			try {
				// The finally clears the player even when stopRunning throws.
				player.stopRunning();
			} finally {
				audioPlayer = Option.none();
			}
		}
	}


	/**
	 * Builds "hh:mm:ss:ms:dd:mm:yy" from the comment and parses it into the shared zero-offset
	 * calendar. For example, time "12:34:56", milliseconds " 789" and date "01/02/23" give
	 * "12:34:56:789:01:02:23", which is 1 February 2023 12:34:56.789 at offset zero, in
	 * milliseconds.
	 */
	private long extractTimeFromComment( final CommentEvent comment ) {
		// Rebuild the time from the comment's time, milliseconds and date fields.
		lastImageTime.setLength( 0 );
		lastImageTime.append(comment.getTime());
		lastImageTime.append( ":" ).append( comment.getMillisecs().trim() ).append( ":" )
				.append( comment.getData( "Date: " ).replace( '/', ':' ) );

		StringTokenizer st = new StringTokenizer( lastImageTime.toString(), ":" );

		julian.set( Calendar.HOUR_OF_DAY, Integer.parseInt( st.nextToken() ) );
		julian.set( Calendar.MINUTE, Integer.parseInt( st.nextToken() ) );
		julian.set( Calendar.SECOND, Integer.parseInt( st.nextToken() ) );
		julian.set( Calendar.MILLISECOND, Integer.parseInt( st.nextToken() ) );
		julian.set( Calendar.DATE, Integer.parseInt( st.nextToken() ) );
		// Calendar months count from zero, so month 02 is stored as 1.
		julian.set( Calendar.MONTH, Integer.parseInt( st.nextToken() ) - 1 );

		// Years below 70 become 20xx, years from 70 to 99 become 19xx, and larger values are kept
		// as given.
		int year = Integer.parseInt( st.nextToken() );
		// convert two-digit year to four-digit
		if( year < 70 )
			year += 2000;
		else if( year <= 99 )
			year += 1900;

		julian.set( Calendar.YEAR, year );

		return julian.getTimeInMillis();
	}


	private final class ViewerControlPropertyChangeHandler implements PropertyChangeListener {
		@Override
		public void propertyChange( final PropertyChangeEvent ev ) {

			// The recorder is updated only while recording and only for the two layout properties.
			// A failure is logged at debug level and otherwise ignored.
			if( getVideoLogRecorder().isRecording() && ( ViewerProperties.layout.matches( ev )
					|| ViewerProperties.viewerLayout.matches( ev ) ) ) {
				try {
					getVideoLogRecorder().changeLayout( owner.getLayoutPlugin() );
				} catch( IOException ex ) {
					if( log.isEnabledFor( Level.DEBUG ) ) {
						log.debug( ex.getMessage() );
					}
				}
			}
		}
	}


	/**
	 * Not synchronized, unlike getTimingContext below.
	 */
	private VideoLogRecorder getVideoLogRecorder() {
		if( videoLogRecorder == null )
			videoLogRecorder = new VideoLogRecorder();
		return videoLogRecorder;
	}


	private TimingContext getTimingContext() {
		if( _timingContext == null ) {
			// acquire lock and check again
			synchronized( this ) {
				// Checked again under the lock so that two threads cannot both create a context.
				if( _timingContext == null )
					_timingContext = new TimingContext();
			}
		}
		return _timingContext;
	}
}
