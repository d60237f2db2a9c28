package uk.org.minerio.replayserver;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Handles display_pic.cgi (live video) requests. Recordings have no live video, so the reply is
 * the camera-fail JPEG of the first camera asked for.
 */
class DisplayPicCGI extends Thread implements HttpHeaders
{
	private final long cameraMask;
	private final Socket client;

	/**
	 * @param server the server the request came to; its camera-fail image needs nothing of it
	 */
	DisplayPicCGI( ReplayServerThread server, long cameraMask, Socket client )
	{
		super( "display_pic.cgi" );
		this.cameraMask = cameraMask;
		this.client = client;
	}

	@Override public void run()
	{
		// mask 0x6 gives camera 2; an empty mask gives camera 65, which the image labels camera 1
		byte[] jpeg = ReplayServerThread.getCameraFailImage( Long.numberOfTrailingZeros( cameraMask ) + 1 );
		try
		{
			DataOutputStream out = new DataOutputStream( new BufferedOutputStream( client.getOutputStream() ) );
			out.writeBytes( HTTP_OK );
			out.writeBytes( SERVER );
			out.writeBytes( CONTENT_TYPE + "image/jpeg" + CRLF );
			out.writeBytes( CONTENT_LENGTH + jpeg.length + CRLF );
			out.writeBytes( CRLF );
			out.write( jpeg );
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
}
