package uk.org.minerio.replayserver;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

import uk.org.minerio.eventdb.EventDatabase;
import uk.org.minerio.io.file.EventDatabaseFile;
import uk.org.minerio.io.file.MasterIndexFile;

/**
 * Handles events.cgi requests. The events come from the imported alarm.dbf or, without one, from
 * the alarm records of the recordings. The reply is CSV, one event a line:
 * <pre>
 *  number, camera, alarm text, julian start s, UTC offset s, file, exists|missing, pre-alarm s, duration s
 * </pre>
 * Query: time (s), range (s), listlength (negative searches back from time, 0 is no limit; default
 * 100), text, cammask, almmask (zones), vmdmask, gpsmask, sysmask (hex). Giving any of the last
 * four limits the list to camera events and the types given.
 */
class EventsCGI extends Thread implements HttpHeaders
{
	private final String CGI;
	private final Socket client;
	private final EventDatabase eventDB;
	private final MasterIndexFile index;
	private final DataOutputStream out;

	EventsCGI( String CGI, Socket client, EventDatabase eventDB, MasterIndexFile index ) throws IOException
	{
		super( "events.cgi" );
		this.CGI = CGI;
		this.client = client;
		this.eventDB = eventDB;
		this.index = index;
		out = new DataOutputStream( new BufferedOutputStream( client.getOutputStream() ) );
	}

	@Override public void run()
	{
		try
		{
			Map<String, String> query = HttpHeaders.parameters( CGI );
			long time = query.containsKey( "time" ) ? Long.parseLong( query.get( "time" ) ) * 1000L : -1;
			long range = query.containsKey( "range" ) ? Long.parseLong( query.get( "range" ) ) * 1000L : Long.MAX_VALUE;
			int listlength = query.containsKey( "listlength" ) ? Integer.parseInt( query.get( "listlength" ) ) : 100;
			String text = query.containsKey( "text" ) ? URLDecoder.decode( query.get( "text" ), "UTF-8" ).toUpperCase( Locale.ENGLISH ) : "";
			long cammask = hex( query.get( "cammask" ) );
			long vmdmask = hex( query.get( "vmdmask" ) );
			int almmask = (int) hex( query.get( "almmask" ) );
			int typeMask = EventDatabaseFile.EVENT_TYPE_CAMERA
					| ( query.containsKey( "almmask" ) ? EventDatabaseFile.EVENT_TYPE_ZONE : 0 )
					| ( query.containsKey( "vmdmask" ) ? EventDatabaseFile.EVENT_TYPE_VMD : 0 )
					| ( query.containsKey( "gpsmask" ) ? EventDatabaseFile.EVENT_TYPE_GPS : 0 )
					| ( query.containsKey( "sysmask" ) ? EventDatabaseFile.EVENT_TYPE_SYSTEM : 0 );
			if ( typeMask == EventDatabaseFile.EVENT_TYPE_CAMERA ) typeMask = EventDatabaseFile.EVENT_TYPE_ALL;
			boolean forwards = listlength >= 0;
			int maximum = listlength == 0 ? Integer.MAX_VALUE : Math.abs( listlength );

			// The window runs forwards from time, or backwards to it; either way it is read oldest
			// first, and a backward search keeps the newest events, newest first.
			long start, end;
			if ( forwards )
			{
				start = Math.max( 0, time );
				end = range > Long.MAX_VALUE - start ? Long.MAX_VALUE : start + range;
			}
			else
			{
				end = time < 0 ? Long.MAX_VALUE : time;
				start = Math.max( 0, end - range );
			}

			EventDatabaseFile events = eventDB;
			if ( events == null )
			{
				events = new EventDatabaseFile();
				events.buildFrom( index );
			}

			LinkedList<String> lines = new LinkedList<String>();
			for ( EventDatabaseFile.Record event = events.get( typeMask, cammask, vmdmask, almmask, start );
					event != null && event.getTimestamp() <= end && ( !forwards || lines.size() < maximum );
					event = events.getNext( event, typeMask, cammask, vmdmask, almmask ) )
			{
				if ( event.getAlarm().toUpperCase( Locale.ENGLISH ).contains( text ) )
				{
					if ( forwards ) lines.addLast( toCSV( event ) );
					else lines.addFirst( toCSV( event ) );
					if ( lines.size() > maximum ) lines.removeLast();
				}
			}

			out.writeBytes( HTTP_OK );
			out.writeBytes( SERVER );
			out.writeBytes( CONTENT_TYPE + "text/plain" + CRLF );
			out.writeBytes( CRLF );
			for ( String line : lines )
			{
				out.write( line.getBytes( "UTF-8" ) );
			}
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

	private String toCSV( EventDatabaseFile.Record event )
	{
		long timestamp = event.getTimestamp();
		// Video exists when the recordings span the event's time and hold its camera.
		boolean exists = timestamp >= index.getFirstDataTime() && timestamp <= index.getLastDataTime()
				&& ( index.getVideoBitmask() & ( 1L << ( event.getCamera() - 1 ) ) ) != 0;
		// Every field is written after ", " so none is empty, and commas in the texts would split
		// fields, so they become spaces.
		return event.getDatabaseIndex() + ", " + event.getCamera() + ", " + event.getAlarm().replace( ',', ' ' )
				+ ", " + timestamp / 1000L + ", " + event.getUTCOffset() / 1000L
				+ ", " + event.getFilename().replace( ',', ' ' ) + ", " + ( exists ? "exists" : "missing" )
				+ ", " + event.getPreAlarmDuration() / 1000L + ", " + event.getDuration() / 1000L + "\n";
	}

	/** A hex mask; none given is every bit. */
	private static long hex( String value )
	{
		return value == null ? -1L : new BigInteger( value, 16 ).longValue();
	}
}
