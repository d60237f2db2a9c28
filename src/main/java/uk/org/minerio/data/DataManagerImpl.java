/*
 * Creates data streams after checking that the URI string is absolute and has an authority part.
 */
package uk.org.minerio.data;

import java.net.URI;
import java.net.URISyntaxException;

class DataManagerImpl extends DataManager {

	@Override
	public DataStream createDataStream(String uri, String username,
			String password) {
	
		try {
			// Only the check uses the parsed URI, and the stream gets the original string.
			// "mailto:x@y" is absolute but has no authority, so it is rejected. A null uri makes
			// URI's constructor throw NullPointerException, which is rethrown with a clearer
			// message.
			URI _uri = new URI(uri);
			if (!_uri.isAbsolute()) throw new IllegalArgumentException("uri parameter is not absolute: " + uri);
			if (_uri.getAuthority() == null) throw new IllegalArgumentException("uri parameter is missing authority component: " + uri);
		} catch (NullPointerException e) {
			throw new NullPointerException("uri parameter cannot be null");
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException("uri parameter is not a valid URI: " + uri);
		}
		
		return new MineRioDataStream(uri, username, password);
	}

}
