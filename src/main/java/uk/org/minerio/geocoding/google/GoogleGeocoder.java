/*
 * Reverse and forward geocoding against the Google geocoding XML service. Each public lookup
 * builds a query string and hands it to request. request fetches the reply over HTTP through an
 * HttpTask, parses it into a DOM, and returns it only when the status is OK and a result is
 * present. The lookups then read fields from the first result with XPath, through text and
 * component. The status of the latest request is kept in one field, so getResponseStatus describes
 * whichever lookup ran last on this instance.
 */
package uk.org.minerio.geocoding.google;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import uk.org.minerio.control.Connection;
import uk.org.minerio.control.ConnectionFactories;
import uk.org.minerio.geocoding.GPSCoordinate;
import uk.org.minerio.geocoding.Geocoder;
import uk.org.minerio.geocoding.StreetAddress;
import uk.org.minerio.swing.HttpTask;
import uk.org.minerio.util.MineRioLog;

/**
 * Geocoding through the Google geocoding service's XML replies:
 * <pre>
 * &lt;GeocodeResponse&gt;&lt;status&gt;OK&lt;/status&gt;
 *   &lt;result&gt;&lt;formatted_address&gt;..&lt;/formatted_address&gt;
 *     &lt;address_component&gt;&lt;long_name&gt;..&lt;/long_name&gt;&lt;type&gt;route&lt;/type&gt;&lt;/address_component&gt;..
 *     &lt;geometry&gt;&lt;location&gt;&lt;lat&gt;..&lt;/lat&gt;&lt;lng&gt;..&lt;/lng&gt;&lt;/location&gt;&lt;/geometry&gt;
 *   &lt;/result&gt;
 * &lt;/GeocodeResponse&gt;
 * </pre>
 * A status other than OK (ZERO_RESULTS, OVER_QUERY_LIMIT, REQUEST_DENIED, INVALID_REQUEST) means
 * no result. The service has no zoom level, so the zoom is not sent.
 */
public class GoogleGeocoder implements Geocoder {

	/**
	 * Every query is appended with a leading '&', since this base already holds a parameter.
	 */
	private static final String GOOGLE_MAPS_API_URL = "http://maps.googleapis.com/maps/api/geocode/xml?sensor=true";
	private static final int TIMEOUT = 10;
	private static final String OK = "OK";

	private final XPath xpath = XPathFactory.newInstance().newXPath();
	/**
	 * Overwritten by every request, whether it succeeds or fails.
	 */
	private String responseStatus;

	@Override
	public StreetAddress getAddress(GPSCoordinate lonLat) {
		// For a position of 53.3, -2.6 this sends "&latlng=53.3,-2.6"; the lat comes first
		// although the parameter is named lonLat.
		final Document reply = request("&latlng=" + lonLat.getLat() + ',' + lonLat.getLng());
		if (reply == null)
			return null;
		// Components are matched by their type in the first result; administrative_area_level_2
		// becomes the county, and any type the reply lacks gives null.
		return new StreetAddress(component(reply, "street_number"), component(reply, "route"),
				component(reply, "locality"), component(reply, "administrative_area_level_2"),
				component(reply, "postal_code"), component(reply, "country"));
	}

	@Override
	public String getFormattedAddress(GPSCoordinate lonLat) {
		return getFormattedAddress(lonLat.getLat(), lonLat.getLng());
	}

	@Override
	public String getFormattedAddress(double latitude, double longitude) {
		final Document reply = request("&latlng=" + latitude + ',' + longitude);
		return reply == null ? null : text(reply, "/GeocodeResponse/result[1]/formatted_address");
	}

	@Override
	public String getFormattedAddress(double latitude, double longitude, int zoom) {
		// The zoom is ignored and the request is the same as without it.
		return getFormattedAddress(latitude, longitude);
	}

	@Override
	public GPSCoordinate geocode(StreetAddress address) {
		try {
			// The address is sent as its one-line toString, URL-encoded as UTF-8.
			final Document reply = request("&address=" + URLEncoder.encode(address.toString(), "UTF-8"));
			return reply == null ? null : new GPSCoordinate(
					Double.parseDouble(text(reply, "/GeocodeResponse/result[1]/geometry/location/lat")),
					Double.parseDouble(text(reply, "/GeocodeResponse/result[1]/geometry/location/lng")));
		} catch (IOException e) {
			// The encoding exception is a checked IOException, so it is wrapped unchecked here.
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getResponseStatus() {
		return responseStatus;
	}

	/**
	 * Sends the query and returns the reply when its status is OK, else null. The status (or why
	 * there is none) is kept for getResponseStatus.
	 */
	private Document request(String query) {
		// The callback fills this buffer, which is only read after call() returns.
		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			final boolean replied = new HttpTask(ConnectionFactories.fromURL(new URL(GOOGLE_MAPS_API_URL + query)), TIMEOUT) {
				@Override
				public void onSuccessfulConnection(Connection connection) {
					try {
						final InputStream in = connection.getInputStream();
						final byte[] buffer = new byte[4096];
						// The loop ends on any read that returns 0 or less, not only at end of
						// stream.
						for (int n; (n = in.read(buffer)) > 0;)
							body.write(buffer, 0, n);
						in.close();
					} catch (IOException e) {
						MineRioLog.logError(GoogleGeocoder.class, "Error reading the geocoding reply", e);
					} finally {
						// Disconnects in finally, so the connection is closed even when reading
						// fails.
						connection.disconnect();
					}
				}
			}.call();
			// A false result from call() is treated as no reply at all.
			if (!replied) {
				responseStatus = "No reply";
				return null;
			}
			final Document reply = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(body.toString("UTF-8"))));
			responseStatus = text(reply, "/GeocodeResponse/status");
			// A status such as ZERO_RESULTS is still kept in responseStatus, but null is returned.
			return OK.equals(responseStatus) && text(reply, "/GeocodeResponse/result") != null ? reply : null;
		} catch (Exception e) {
			MineRioLog.logError(GoogleGeocoder.class, "Geocoding request failed", e);
			// On any failure the status holds the exception's text instead of a service status.
			responseStatus = e.toString();
			return null;
		}
	}

	private String component(Document reply, String type) {
		// The predicate matches an address_component when any of its type children equals the
		// type.
		return text(reply, "/GeocodeResponse/result[1]/address_component[type='" + type + "']/long_name");
	}

	/** The text at the path, or null when there is no such node. */
	private String text(Document reply, String path) {
		try {
			// Counting first tells a missing node apart from an empty one, because evaluating a
			// path with no match yields "" rather than null.
			return ((Double) xpath.evaluate("count(" + path + ")", reply, javax.xml.xpath.XPathConstants.NUMBER)) == 0
					? null : xpath.evaluate(path, reply).trim();
		} catch (XPathExpressionException e) {
			throw new IllegalArgumentException(path, e);
		}
	}

	@Override
	public String toString() {
		return "Google";
	}
}
