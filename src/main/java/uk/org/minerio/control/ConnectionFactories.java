/*
 * Builds ConnectionFactory views of a URL. fromURL wraps a java.net.URL and opens HTTP
 * connections, and fromJpegURL keeps the raw string but relies on a parsed fromURL factory for its
 * parts. The fromString and toString functions convert between strings and factories for
 * Functional Java mapping.
 */
package uk.org.minerio.control;

import fj.F;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/** Factory functions for ConnectionFactory. */
public class ConnectionFactories {

	/** A factory for an HTTP URL; each connection opened is a new HttpURLConnection. */
	public static ConnectionFactory fromURL(final URL url) {
		return new ConnectionFactory() {
			public Connection openConnection() throws IOException {
				// The URL must open an HttpURLConnection, as http and https URLs do; any other
				// scheme fails this cast.
				return Connections.fromURLConnection((HttpURLConnection) url.openConnection());
			}

			public String toExternalForm() {
				return url.toExternalForm();
			}

			public String getHost() {
				return url.getHost();
			}

			public int getPort() {
				return url.getPort();
			}

			public String getQuery() {
				return url.getQuery();
			}

			public String getPath() {
				return url.getPath();
			}

			public Host getHostAsHost() {
				return Hosts.fromString(url.getPort() == -1 ? url.getHost() : url.getHost() + ':' + url.getPort());
			}

			@Override
			public String toString() {
				return toExternalForm();
			}
		};
	}

	/** A factory for a plain JPEG URL, whose host is known only by that URL. */
	public static ConnectionFactory fromJpegURL(final String url) {
		// Parsed once here, so a malformed string throws IllegalArgumentException from fromJpegURL
		// itself rather than later.
		final ConnectionFactory parts = fromString.f(url);
		return new ConnectionFactory() {
			public Connection openConnection() {
				return Connections.fromJpegURL(this, url);
			}

			public String toExternalForm() {
				return url;
			}

			public String getHost() {
				return parts.getHost();
			}

			public int getPort() {
				return parts.getPort();
			}

			public String getQuery() {
				return parts.getQuery();
			}

			public String getPath() {
				return parts.getPath();
			}

			public Host getHostAsHost() {
				return Hosts.fromJpegURL(url);
			}

			@Override
			public String toString() {
				return url;
			}
		};
	}

	/** Parses a URL string; a malformed one throws IllegalArgumentException. */
	public static final F<String, ConnectionFactory> fromString = new F<String, ConnectionFactory>() {
		@Override
		public ConnectionFactory f(String s) {
			try {
				return fromURL(new URL(s));
			} catch (MalformedURLException e) {
				// Rethrown unchecked because F.f cannot throw checked exceptions; the bad string
				// becomes the message.
				throw new IllegalArgumentException(s, e);
			}
		}
	};

	public static final F<ConnectionFactory, String> toString = new F<ConnectionFactory, String>() {
		@Override
		public String f(ConnectionFactory cf) {
			return cf.toExternalForm();
		}
	};
}
