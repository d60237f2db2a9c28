package uk.org.minerio.replayserver;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Locale;
import java.util.StringTokenizer;

import uk.org.minerio.io.file.MasterIndexFile;

/**
 * Handle variable.cgi requests. This class would typically be
 * used by the camera selection panel of imagereplay.
 * <p>
 * Not all the variables defined by the CGI interface will have meaningful
 * values, but this class should supply enough information for imagereplay to
 * display all available cameras and run properly.
 * </p>
 * If a variable is requested which this class does not understand, it will return
 * "Undefined". 
 */

class VariableCGI extends Thread
{
	/** Camera titles */
	private static final String C_TITLE = "C_TITLE[]";

	/** Bitmask of live cameras */
	private static final String LIVE_CAM = "LIVE_CAM[]";

	/** Number of ADHawk system cameras */
	private static final String SYS_CAMS = "SYS_CAMS";

	/** Are 6-rly expanders (RS485 telemetry) fitted */
	private static final String RELAY_CLOSE64 = "RELAY_CLOSE64";
	/** Reply to RELAY_CLOSE64 request */
	private static final String RELAY_CLOSE64_RESPONSE = "0 ,0"; // TODO: What does this mean?

	/** Bitmask of VMD enabled cameras */
	private static final String VMD_ENABLE = "VMD_ENABLE[]";
	/** Reply to VMD_ENABLE (theoretically a 64-bit wide bitmask) */
	private static final String VMD_ENABLE_RESPONSE = "0 ,0"; // TODO: What does this mean?

	/** Number of channels of VMD support */
	private static final String VMD_CHANNELS = "VMD_CHANNELS";
	/** Reply to VMD_CHANNELS request */
	private static final String VMD_CHANNELS_RESPONSE = "0"; // TODO: What does this mean?

	/** Number of audio channels present */
	private static final String AUD_CHANS = "AUD_CHANS";

	/** Bit mask of enabled channels for COAX telemetry. This is used by the display
	 * panel to determine which cameras should receive PTZ commands.
	 */
	private static final String COAX_TELM_ENABLE_MASK = "COAX_TELM_ENABLE_MASK[]";

	/** Bit mask of enabled channels for RS485 telemetry */
	private static final String RS485_TELM_ENABLE_MASK = "RS485_TELM_ENABLE_MASK[]";

	/** Horizontal resolution of each of the channels */
	private static final String CHANNEL_HORIZONTAL_PIXEL_RES = "VA_HORIZONTAL_RESOLUTION[]";
	/** Vertical resolution of each of the channels */
	private static final String CHANNEL_VERTICAL_PIXEL_RES = "VA_VERTICAL_RESOLUTION[]";

	/** What are the relay contacts detected by the unit */
	private static final String RELAY_CONTACTS = "RELAY_CONTACTS[]";

	/** What is the telemetry port */
	private static final String TELM_PORT = "TELM_PORT";

	/** Reply to COAX_TELM_ENABLE_MASK and RS485_TELM _ENABLE_MASK (theoretically a 64-bit wide bitmask) */
	private static final String COAX_TELM_ENABLE_MASK_RESPONSE = "0 ,0"; // TODO: What does this mean?
	private static final String RS485_TELM_ENABLE_MASK_RESPONSE = "0 ,0"; // TODO: What does this mean?

	/** Return Julian time in seconds */
	private static final String CURRENT_JULIAN = "CURRENT_JULIAN" ;

	/** Returns non-zero if unit has real time clock */
	private static final String HAS_RTC = "HAS_RTC";

	/** Returns the unit's UTC offset by reading one of the partitions */
	private static final String UTC_OFFSET = "UTC_OFFSET";

    /** Returned when we can't really respond to a request */
	private static final String UNDEFINED = "Undefined";
	/** Audio features */
	private static final String AUD_FEATURES = "AUD_FEATURES";


	/** The CGI to be handled */
	private String cgi = null;
	/** The requested variable, taken from the CGI data */
	private String variable = null;

	/** The index file which was supplied */
	private MasterIndexFile index = null;

	/** The client socket */
	private final Socket client;

	/**
	 * @param cgi The CGI to be handled. This should be in the form of 'variable=...'
	 * @param client The client socket; we'll respond to it and close it.
	 */
	public VariableCGI( String cgi, Socket client, MasterIndexFile index )
	{
    	// The stored index is read on every request for C_TITLE, LIVE_CAM, SYS_CAMS, AUD_CHANS,
    	// UTC_OFFSET and AUD_FEATURES, so it must be non-null for those variables.
    	this.cgi = cgi;
    	this.client = client;
    	this.index = index;
	}

	/** The main loop for a separate thread, which will send the response back to the client */
	@Override
	public void run()
	{
		try
		{
    		// The 200 header goes out before the CGI is parsed, so a missing or unknown variable
    		// still gets a 200 reply with "Undefined" as the body.
    		DataOutputStream out = new DataOutputStream( client.getOutputStream() );

    		// Send the HTTP response header...
            out.writeBytes( "HTTP/1.0 200 Document follows" );
            out.writeBytes( "\r\n" );
            out.writeBytes( "Server: ADH-Web" );
            out.writeBytes( "\r\n" );
            out.writeBytes( "Content-type: " );
            out.writeBytes( "text/plain" );
            out.writeBytes( "\r\n" );
            // Don't forget the blank line at the end!
            out.writeBytes( "\r\n" );

    		// First, extract the variable from the CGI part of the request
    		parseCGI();

    		// Null when the CGI did not split into exactly two '='-separated tokens; see parseCGI.
    		if ( variable != null )
    		{
    			if ( variable.equals( C_TITLE ) )
    			{
    				// Titles go out quoted and comma-separated, e.g. "Front","Rear"; an empty
    				// array gets the single fallback "Camera 1".
    				String[] cameraTitles = index.getCameraTitles();

    				// before we've had a chance to look in the index files, the master will probably be empty
        			if ( cameraTitles.length > 0 )
        			{
    					for ( int i=0; i<cameraTitles.length; i++ )
    					{
    						// The separator goes before every title except the first, so no
    						// trailing comma is sent.
    						if ( i > 0 ) out.writeBytes( "," );

    						// TODO: There's no check for commas in the camera titles; if they
    						//       contain commas, then these will mess up the receiver as it
    						//       wouldn't be able to parse the data reliably.
    						out.writeBytes( "\"" );
    						out.writeBytes( cameraTitles[ i ] );
    						out.writeBytes( "\"" );
    					}
        			}
        			else
        			{
        				out.writeBytes( "\"Camera 1\"" );
        			}
    			}
    			else if ( variable.equals( LIVE_CAM ) )
    			{
    				StringBuilder liveCamResponse = new StringBuilder();

    				// As the camera mask returned is actually a 64-bit long, we
    				// can't return a single integer as the value could be greater
    				// than Integer.MAX_VALUE (2147483647). Instead we return the
    				// low and high 32 bits as two integers separated by a comma.
    				long videoBitmask = index.getVideoBitmask();
    				// Each half is cast to a signed int. A mask of 0x0000000100000003 gives lsInt
    				// 3 and msInt 1. A set bit 31 or 63 makes that half negative, e.g. 0x80000000
    				// gives -2147483648.
    				int lsInt = (int)(videoBitmask & 0x00000000ffffffffL);
    				int msInt = (int)(videoBitmask>>32 & 0x00000000ffffffffL);

    				// If the low half is 0, report camera 1 as live so the mask is never
    				// mistaken for an empty one. This means that channel 1 always appears
    				// when only channels above 32 are captured.
    				if ( lsInt == 0 ) lsInt = 1;

    				// Written as "low ,high" with a space before the comma, the same layout as the
    				// fixed "0 ,0" replies.
    				liveCamResponse.append( lsInt );
    				liveCamResponse.append( " ," );
    				liveCamResponse.append( msInt );

    				out.writeBytes( liveCamResponse.toString() );
    			}
    			else if ( variable.equals( SYS_CAMS ) )
    			{
    				out.writeBytes( String.valueOf( index.getNumberOfSystemCameras() ) );
    			}
    			else if ( variable.equals( RELAY_CLOSE64 ) )
    			{
    				out.writeBytes( RELAY_CLOSE64_RESPONSE );
    			}
    			else if ( variable.equals( VMD_ENABLE ) )
    			{
    				out.writeBytes( VMD_ENABLE_RESPONSE );
    			}
    			else if ( variable.equals( VMD_CHANNELS ) )
    			{
    				out.writeBytes( VMD_CHANNELS_RESPONSE );
    			}
    			else if ( variable.equals( AUD_CHANS ) )
    			{
    				out.writeBytes( String.valueOf( index.getNumberOfAudioChannels() ) );
    			}
    			else if ( variable.equals( COAX_TELM_ENABLE_MASK ) )
    			{
    				out.writeBytes( COAX_TELM_ENABLE_MASK_RESPONSE );
    			}
    			else if ( variable.equals( RS485_TELM_ENABLE_MASK ) )
    			{
    				out.writeBytes( RS485_TELM_ENABLE_MASK_RESPONSE );
    			}
    			else if ( variable.equals( CURRENT_JULIAN ) )
    			{
    				// Whole seconds since the Unix epoch; integer division drops the milliseconds.
    				out.writeBytes( String.valueOf(System.currentTimeMillis()/1000));
    			}
    			else if ( variable.equals( HAS_RTC ) )
    			{
        			out.writeBytes( UNDEFINED );
    			}
    			else if ( variable.equals( UTC_OFFSET ) )
    			{
    				// This returns the offset of the UTC from the start of the first partition.
    				// DST offsets are not taken into account.
     				int offset = index.getFirstUTCOffset() / 1000;
        			// Integer division drops any remainder, rounding toward zero: 3600000 becomes
        			// 3600 and -5400500 becomes -5400.
        			out.writeBytes( String.valueOf(offset) );
    			}
    			else if ( variable.equals( CHANNEL_HORIZONTAL_PIXEL_RES ) )
    			{
        			out.writeBytes( UNDEFINED );
    			}
    			else if ( variable.equals( CHANNEL_VERTICAL_PIXEL_RES ) )
    			{
        			out.writeBytes( UNDEFINED );
    			}
    			else if ( variable.equals( RELAY_CONTACTS ) )
    			{
        			out.writeBytes( UNDEFINED );
    			}
    			else if ( variable.equals( TELM_PORT ) )
    			{
        			out.writeBytes( UNDEFINED );
    			}
    			else if ( variable.equals( AUD_FEATURES ) )
    			{
    				// "1" when the audio bitmask has any bit above the lowest two set
    				if (index.getAudioBitmask()>3){
    					out.writeBytes("1") ;
    				} else{
    					out.writeBytes("0");
    				}
    					
    			}
    			else
    			{
        			// The client only sees "Undefined"; the variable name appears only in the
        			// server's error log.
        			out.writeBytes( UNDEFINED );
    				System.err.println( "WARNING: Unable to respond to variable.cgi request for " + variable );
    			}
    		}
    		else
    		{
    			out.writeBytes( UNDEFINED );
    		}

    		out.flush();
    		out.close();
    		client.close();
		}
		catch ( IOException ex )
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				client.close();
			}
			catch ( IOException ex )
			{
				ex.printStackTrace();
			}
		}
	}

	/** Parse the CGI into the variable string */
	private void parseCGI()
	{
		// Extract the information from the CGI string
		StringTokenizer st = new StringTokenizer( cgi, "=" );
		// StringTokenizer skips empty tokens, so "variable=" gives one token and is rejected.
		// "a=b=c" gives three and is also rejected, while "variable==X" gives two and is accepted.
		if (st.countTokens() != 2 )
		{
    		return;
    	}

		// The key name itself is never checked; anything before the '=' is accepted.
		st.nextToken(); // skip first token

		// Upper-casing with a fixed English locale makes matching against the constants
		// case-insensitive, and no default locale can change letters such as 'i'.
		variable = st.nextToken().trim().toUpperCase(Locale.ENGLISH);
	}
}
