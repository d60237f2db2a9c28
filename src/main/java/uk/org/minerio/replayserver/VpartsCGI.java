package uk.org.minerio.replayserver;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

import uk.org.minerio.io.file.MasterIndexFile;
import uk.org.minerio.io.file.PartitionFile;
import uk.org.minerio.util.Strings;

/**
 * Handle vparts.cgi requests
 */
class VpartsCGI
	extends Thread
	implements HttpHeaders
{
	// PRIVATE STATIC CONSTANTS
	// ========================
	private static final String MODE = "MODE=";
	private static final String TIME = "TIME=";
	private static final String RANGE = "RANGE=";
	private static final String WATERMARK = "WATERMARK=";
	private static final String WMARKSTEP = "WMARKSTEP=";
	private static final String FORMAT = "FORMAT=";
	private static final String LISTLENGTH = "LISTLENGTH=";
	private static final String PATHSTYLE = "PATHSTYLE=";

	private static final String MODE_PROTECT = "PROTECT";
	private static final String MODE_REINITIALISE = "REINITIALISE";

	private static final String FORMAT_JS = "JS";
	private static final String FORMAT_CSV = "CSV";

	// PRIVATE PARAMETERS
	// ==================
	private final String CGI;
	private final Socket client;
	private final MasterIndexFile index;
	private long startTime = 0;
	private long finishTime = 0;
	/**
	 * Long.MAX_VALUE means an open-ended search window when no RANGE is given.
	 */
	private long range = Long.MAX_VALUE;
	private boolean watermark = false;
	private int wmarkstep = 1;
	private String format = FORMAT_JS;
	/**
	 * A value of 0 from the CGI is turned into Integer.MAX_VALUE, meaning no limit. The sign of
	 * this field also picks the search direction in calculateStartAndFinishTimes.
	 */
	private int listlength = 100;
	private boolean longPathStyle = false;

	// PUBLIC METHODS
	// ==============

	/**
	 * Constructor
	 */
	public VpartsCGI( String CGI, Socket client, MasterIndexFile index )
	{
		this.CGI = CGI;
		this.client = client;
		this.index = index;
	}

	/** Start thread */
	@Override public void run()
	{
		try
		{
			if ( CGI != null )
			{
				// Output is buffered, so nothing reaches the client before close. Parsing runs
				// before any byte is written.
				DataOutputStream out = new DataOutputStream( new BufferedOutputStream( client.getOutputStream() ));

				// First, extract the parameters from the CGI part of the request
				parseCGI( CGI );

				// Calculate the start and finish times for the partitions
				calculateStartAndFinishTimes();

				// Output the HTTP header
				sendHTTPHeader( out, longPathStyle );

				// Provide the information to the client, limited to listlength entries
				PartitionFile[] files = index.getFilesCoveringTimePeriod(startTime, finishTime);
				// A negative listlength searches backwards; its magnitude is the limit, and the newest
				// files before TIME are sent, newest first.
				long limit = Math.abs( (long) listlength );
				// Positions sent to the client start at 1.
				for ( int i=0; i < files.length && i < limit; i++ )
				{
					sendIndexEntry( out, files[ listlength < 0 ? files.length - 1 - i : i ], i+1 );
				}

				// Finally, complete the JavaScript file; CSV needs no footer
				if ( format.equals( FORMAT_JS ) )
				{
					out.writeBytes( "\tthis.length = ");
					// this.length is the smaller of files.length and limit, which matches the
					// number of entries the loop wrote.
					if ( files.length < limit )
					{
						out.writeBytes( String.valueOf( files.length ) );
					}
					else
					{
						out.writeBytes( String.valueOf( limit ) );
					}

					out.writeBytes( "\n\treturn this\n}\n\n" );
				}

				// Finally, close the client connection:
				out.close();
				client.close();
			}
		}
		catch ( IOException ex )
		{
			ex.printStackTrace();
		}
		finally
		{
			if ( CGI != null )
			{
				try { client.close(); } catch ( IOException ex ) { ex.printStackTrace(); }
			}
		}
	}

	// PRIVATE METHODS
	// ===============

	/** Calculate the start and finish times of the search */
	private void calculateStartAndFinishTimes()
	{
		// Must run after parseCGI, because it reads startTime, range and listlength as parsed.
		boolean forwards = listlength >= 0;

		// The guard clamps to Long.MAX_VALUE. With startTime 1000 and the default range,
		// (MAX-MAX)-1000 is negative, so finishTime becomes Long.MAX_VALUE rather than wrapping
		// negative.
		if ( forwards )
		{
			// Avoid overflowing past Long.MAX_VALUE
			if ( (Long.MAX_VALUE-range)-startTime > 0) finishTime = startTime + range; else finishTime = Long.MAX_VALUE;
		}
		else
		{
			// backwards

			if (startTime == 0) startTime = Long.MAX_VALUE;
			// Searching backwards, TIME marks the end of the window. With TIME=3600 and RANGE=600,
			// the window runs from 3000000 ms to 3600000 ms; with no TIME it ends at
			// Long.MAX_VALUE.
			finishTime = startTime;
			startTime = startTime - range;

			// A positive startTime with the default range goes negative here, and the clamp turns
			// that into 0.
			if (startTime < 0) startTime = 0;
		}
	}

	/**
	 * Parse the CGI; should end up with:
	 * <pre>
	 *  MODE=(PROTECT|REINITIALISE)?
	 *  TIME=[(HH:MM:SS:DD:MM:YYYY)][time_secs]?
	 *  RANGE=[time_secs]?
	 *  WATERMARK=(true|false)?
	 *  WMARKSTEP=?
	 *  FORMAT=(JS|CSV)?
	 *  LISTLENGTH={0..}?
	 *  PATHSTYLE={SHORT,LONG}?
	 * </pre>
	 */
	private void parseCGI( String CGI )
	{
		// Split the CGI into its parameters
		StringTokenizer st = new StringTokenizer( CGI, "&" );
		String param = null;
		while ( st.hasMoreTokens() )
		{
			param = st.nextToken();

			// Keys match case-insensitively and need a non-empty value, so "TIME=" alone is
			// ignored and the default stays. A repeated key overrides earlier ones, and unknown
			// keys are skipped.
			if ( param.length() > MODE.length() && Strings.equalsIgnoreCase( param.substring( 0, MODE.length() ), MODE ) )
			{
				param = param.substring( MODE.length() );
				// The mode is accepted but has no effect
				if ( param.equals( MODE_PROTECT )) { }
				else if ( param.equals( MODE_REINITIALISE ) ) { }
			}
			else if ( param.length() > TIME.length() && Strings.equalsIgnoreCase( param.substring( 0, TIME.length() ), TIME ) )
			{
				startTime = extractTimeFromParam( param.substring( TIME.length() ) );
			}
			else if ( param.length() > RANGE.length() && Strings.equalsIgnoreCase( param.substring( 0, RANGE.length() ), RANGE ) )
			{
				// Seconds in int range, widened before multiplying so 3600 becomes 3600000 ms
				// without int overflow. A non-numeric value throws an unchecked
				// NumberFormatException, which is not caught by run's IOException handler.
				range = Integer.parseInt( param.substring( RANGE.length() ) ) * 1000L;
			}
			else if ( param.length() > WATERMARK.length() && Strings.equalsIgnoreCase( param.substring( 0, WATERMARK.length() ), WATERMARK ) )
			{
				// Only "true", in any case, gives true; any other value gives false.
				watermark = Boolean.valueOf( param.substring( WATERMARK.length() ) );
			}
			else if ( param.length() > WMARKSTEP.length() && Strings.equalsIgnoreCase( param.substring( 0, WMARKSTEP.length() ), WMARKSTEP ) )
			{
				wmarkstep = Integer.parseInt( param.substring( WMARKSTEP.length() ) );
			}
			else if ( param.length() > FORMAT.length() && Strings.equalsIgnoreCase( param.substring( 0, FORMAT.length() ), FORMAT ) )
			{
				param = param.substring( FORMAT.length() );
				// Any FORMAT value other than CSV, in any case, selects JS.
				if ( Strings.equalsIgnoreCase( param, FORMAT_CSV ) ) format = FORMAT_CSV;
				else format = FORMAT_JS;
			}
			else if ( param.length() > LISTLENGTH.length() && Strings.equalsIgnoreCase( param.substring( 0, LISTLENGTH.length() ), LISTLENGTH ) )
			{
				listlength = Integer.parseInt( param.substring( LISTLENGTH.length() ) );
				if ( listlength == 0 ) listlength = Integer.MAX_VALUE;
			}
			else if ( param.length() > PATHSTYLE.length() && Strings.equalsIgnoreCase( param.substring( 0, PATHSTYLE.length() ), PATHSTYLE ) )
			{
				// Only "LONG", in any case, selects long paths; every other value selects short.
				longPathStyle = param.substring(PATHSTYLE.length()).toUpperCase().equals("LONG");
			}
		}
	}

	/** Returns a time string (either proper date/time or number of seconds) as a number of ms */
	private static long extractTimeFromParam( String param )
	{
		// A colon selects the positional HH:MM:SS:DD:MM:YYYY form. Fewer than six fields throws
		// NoSuchElementException.
		if ( param.contains( ":" ))
		{
			// By definition, this will be HH:MM:SS:DD:MM:YYYY
			StringTokenizer values = new StringTokenizer( param, ":" );
			int hour = Integer.parseInt(values.nextToken());
			int minute = Integer.parseInt(values.nextToken());
			int second = Integer.parseInt(values.nextToken());

			int day = Integer.parseInt(values.nextToken());
			// GregorianCalendar months count from 0, so month 3 in the CGI becomes 2.
			int month = Integer.parseInt(values.nextToken()) - 1;
			int year = Integer.parseInt(values.nextToken());

			// Interpreted in the JVM's default time zone.
			GregorianCalendar datetime = new GregorianCalendar( year, month, day, hour, minute, second );
			return datetime.getTime().getTime();
		}

		// Plain seconds in int range, converted to milliseconds in long arithmetic.
		return Integer.parseInt( param ) * 1000L;
	}

	/** Send the HTTP header */
	private void sendHTTPHeader( DataOutputStream out, boolean longPaths ) throws IOException
	{
		out.writeBytes( "HTTP/1.0 200 Document follows" );
		out.writeBytes( "\r\n" );
		out.writeBytes( "Server: ADH-Web" );
		out.writeBytes( "\r\n" );
		out.writeBytes( "Content-type: " );
		out.writeBytes( "text/plain" );
		out.writeBytes( "\r\n" );
		// Don't forget the blank line at the end!
		out.writeBytes( "\r\n" );

		if ( format.equals( FORMAT_JS ))
		{
			out.writeBytes( "var partition_data = new partition_data_array();\n\n" );
			out.writeBytes( "function partition_data_entry(realm_path, filename, start_time, ");
			out.writeBytes( "end_time, expiry_time, n_entries, cam_mask, watermark )\n{\n" );
			if (!longPaths)
			{
				out.writeBytes( "\tthis.realm = realm_path;\n" );
			}
			out.writeBytes( "\tthis.file = filename;\n" );
			out.writeBytes( "\tthis.start_time = start_time;\n" );
			out.writeBytes( "\tthis.end_time = end_time;\n" );
			out.writeBytes( "\tthis.expiry_time = expiry_time;\n" );
			out.writeBytes( "\tthis.n_entries = n_entries;\n" );
			out.writeBytes( "\tthis.cam_mask = parseInt(cam_mask, 16);\n" );
			out.writeBytes( "\tthis.watermark = watermark;\n" );
			out.writeBytes( "\treturn this;\n}\n\n" );
			out.writeBytes( "function partition_data_array()\n{\n");
			out.writeBytes( "\tthis.length = 0;\n" );
		}
	}


// TODO: Can be optimised if wmarkstep != 1, as we do not need to fetch all entries from the partition
//       files when we don't end up using them...

 	/** Send an index entry
 	 *  @param out		The output stream
	 *  @param partition 		The partition file to be output
	 *  @param position		The position of the partition in the list of files
	 */
	private void sendIndexEntry( DataOutputStream out, PartitionFile partition, int position ) throws IOException
	{
		StringBuffer sb = new StringBuffer();

		if (format.equals(FORMAT_CSV))
		{
			// CSV columns: position, then realm and name (short style) or 0, partition number and
			// absolute path (long style), then first, last and expiry time in seconds, entry count
			// and mask, plus the watermark only when requested.
			sb.append(position);
			sb.append(", ");
			if (longPathStyle)
			{
				// A zero and the partition number (taken from the name) precede the path
				sb.append("0, ");
				String pName = partition.getName();
				int pNumber = 0;

				// Characters at index 3 to 7 of the name are read as the number, so "00042" there
				// gives 42. A shorter or non-numeric name leaves 0.
				if (pName.length() > 8)
				{
					try
					{
						pNumber = Integer.parseInt(pName.substring(3,8));
					}
					catch (NumberFormatException nfe)
					{
						// ignored!
					}
				}
				sb.append(pNumber);
				sb.append(", ");
				sb.append(partition.getAbsolutePath());
			}
			else
			{
				sb.append(partition.getRealm());
				sb.append(", ");
				sb.append(partition.getName());
			}
			sb.append(", ");
			// appendTimes ends with ", ", so the bitmask follows directly.
			appendTimes(sb, partition);
			appendBitmask(sb, partition, false);
			if (watermark)
			{
				sb.append(", ");
				sb.append(partition.getWatermark(wmarkstep));
			}
			sb.append("\n");
		}
		else
		{ // 'FORMAT=JS'
			sb.append("\tthis[");
			sb.append(position);
			sb.append("] = new partition_data_entry(");
			sb.append("\"");

			if (longPathStyle)
			{
				sb.append(partition.getAbsolutePath());
			}
			else
			{
				sb.append(partition.getRealm());
				sb.append("\", \"");
				sb.append(partition.getName());
			}
			sb.append("\", ");
			appendTimes(sb, partition);
			appendBitmask(sb, partition, true);
			// In JS the watermark argument is always present, as an empty string when not
			// requested. CSV omits that column entirely.
			sb.append(", \"");
			if (watermark)
			{
				sb.append(partition.getWatermark(wmarkstep));
			}
			sb.append("\");\n");
		}
		out.writeBytes(sb.toString());
	}

 	/** Append the various times to the string buffer
 	 * @param sb			The string buffer to append the data to
	 * @param partition 	The partition file being considered here
 	 */
	private static void appendTimes(StringBuffer sb, PartitionFile partition)
	{
		try
		{
			// load is outside the try, so a failed load skips unload. Its IOException is rethrown
			// unchecked and escapes run's IOException handler.
			partition.load();
		}
		catch (IOException ioe)
		{
			throw new RuntimeException(ioe);
		}
		try
		{
			// Milliseconds to whole seconds; the remainder is dropped.
			sb.append(partition.getFirstDataTime() / 1000L);
			sb.append(", " );
			sb.append(partition.getLastDataTime() / 1000L);
			sb.append(", " );
			sb.append(partition.getExpiryTime() / 1000L);
			sb.append(", " );
			sb.append(partition.getNumberOfEntries());
			sb.append(", " );
		}
		finally
		{
			// Runs even if a getter throws, so a loaded partition is always unloaded here.
			partition.unload();
		}
	}

 	/** Append the video bitmask to the string buffer
 	 * @param sb			The string buffer to append the data to
	 * @param partition 	The partition file being considered here
 	 */
	private void appendBitmask(StringBuffer sb, PartitionFile partition, boolean padWithZeros)
	{
		if (longPathStyle)
		{
			sb.append("0x");
			// toHexString has no leading zeros and shows negative masks as 16 two's-complement
			// digits.
			String cameraMask = Long.toHexString(partition.getVideoBitmask());
			if (padWithZeros)
			{
				// Pads to 16 digits, so a mask of 5 gives 0x0000000000000005 in JS but 0x5 in CSV.
				for (int i=16; i>cameraMask.length(); i--) sb.append("0");
			}
			sb.append(cameraMask);
		}
		else
		{ // decimal
			// Short style writes the mask as signed decimal, negative when bit 63 is set.
			sb.append(partition.getVideoBitmask());
		}
	}
}
