package uk.org.minerio.replayserver;

import java.io.IOException;
import java.math.BigInteger;
import java.net.Socket;
import java.util.Map;

/**
 * Handles replay_pic.cgi requests: reads the query, takes the client's replay context from the
 * pool and starts pushing recorded video (and inline audio) down the socket.
 * <pre>
 *  seq=hex mask | cam=n     cameras (cam=3 is mask 0x4); seq wins
 *  id=n                     the client's context
 *  control=PLAY|FFWD|RWND|STOP, ffmult=n (speed of FFWD and RWND), fields=n, duration=s
 *  time=julian s | local=local julian s (none: carry on from the context's last image)
 *  pframes=on, audio=n, audmask=hex, txmode=binary (the viewer and downloads both send it)
 * </pre>
 */
class ReplayPicCGI extends Thread
{
	private final String CGI;
	private final Socket client;
	private final ReplayContextPool contextPool;

	ReplayPicCGI( ThreadGroup group, String CGI, Socket client, ReplayContextPool contextPool )
	{
		super( group, "replay_pic.cgi" );
		this.CGI = CGI;
		this.client = client;
		this.contextPool = contextPool;
	}

	@Override public void run()
	{
		Map<String, String> query = HttpHeaders.parameters( CGI );
		try
		{
			long cameraMask = query.containsKey( "seq" ) ? new BigInteger( query.get( "seq" ), 16 ).longValue()
					: 1L << ( number( query, "cam", 1 ) - 1 );
			int mode = getMode( query.get( "control" ) );
			boolean localTime = query.containsKey( "local" );
			// seconds to milliseconds; no time, or a negative one, is -1: "carry on"
			long time = Math.max( -1, number( query, localTime ? "local" : "time", -1 ) * 1000L );
			// PLAY runs at the recorded speed. FFWD and RWND run at ffmult times it, or unpaced when no
			// multiplier is given, as downloads ask.
			int speed = mode == ReplayContext.MODE_PLAY ? 1 : number( query, "ffmult", 0 );
			Pace pace = speed == 0 ? Pace.NONE : Pace.RECORDED;
			int audio = number( query, "audio", 0 );
			int duration = number( query, "duration", 0 );
			int fields = number( query, "fields", 0 );
			long audioMask = audio > 0
					? Long.parseLong( query.containsKey( "audmask" ) ? query.get( "audmask" ) : "0", 16 ) : 0;

			ReplayContext context = contextPool.lock( number( query, "id", 0 ) );
			context.createVideoTask( time, localTime, cameraMask, mode, speed, duration,
					fields, "on".equalsIgnoreCase( query.get( "pframes" ) ), pace );
			if ( audio > 0 )
			{
				context.createAudioTask( time, localTime, audio, cameraMask, audioMask );
			}
			context.startServerPush( client, getThreadGroup() );
		}
		catch ( NumberFormatException e )
		{
			try
			{
				client.close();
			}
			catch ( IOException ignored )
			{
			}
		}
	}

	private static int number( Map<String, String> query, String name, int otherwise )
	{
		return query.containsKey( name ) ? Integer.parseInt( query.get( name ) ) : otherwise;
	}

	private static int getMode( String control )
	{
		if ( "FFWD".equalsIgnoreCase( control ) ) return ReplayContext.MODE_FFWD;
		if ( "RWND".equalsIgnoreCase( control ) ) return ReplayContext.MODE_RWND;
		if ( "STOP".equalsIgnoreCase( control ) ) return ReplayContext.MODE_STOP;
		return ReplayContext.MODE_PLAY;
	}
}
