package uk.org.minerio.replayserver;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * The header lines of the replies the replay server sends. They copy those of the DVR's own web
 * server, so the viewer reads them as it reads the DVR's.
 */
interface HttpHeaders
{
	String HTTP_OK = "HTTP/1.0 200 Document follows\r\n";

	String SERVER = "Server: ADH-Web\r\n";

	String CONTENT_TYPE = "Content-type: ";

	String CONTENT_LENGTH = "Content-length: ";

	String CRLF = "\r\n";

	/**
	 * The parameters of a request's query, by lower-case name; a repeated name keeps its last
	 * value. For example "cam=2&Control=STOP" gives cam=2 and control=STOP.
	 */
	static Map<String, String> parameters( String query )
	{
		Map<String, String> parameters = new HashMap<String, String>();
		StringTokenizer st = new StringTokenizer( query, "&" );
		while ( st.hasMoreTokens() )
		{
			String param = st.nextToken();
			int equals = param.indexOf( '=' );
			if ( equals >= 0 )
			{
				parameters.put( param.substring( 0, equals ).toLowerCase( Locale.ENGLISH ), param.substring( equals + 1 ) );
			}
		}
		return parameters;
	}
}
