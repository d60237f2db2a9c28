package uk.org.minerio.geocoding;

/**
 * A location service that turns a GPS position into a street address (reverse geocoding) and
 * back. toString() gives the provider's name, which the options store to pick the service again.
 */
public interface Geocoder {

	/** The address at the position, or null when the service gave none. */
	StreetAddress getAddress(GPSCoordinate lonLat);

	/** The address at the position as one line of text, or null when the service gave none. */
	String getFormattedAddress(GPSCoordinate lonLat);

	String getFormattedAddress(double latitude, double longitude);

	/** As above, with the service's level of detail (a map zoom level). */
	String getFormattedAddress(double latitude, double longitude, int zoom);

	/** The position of the address, or null when the service gave none. */
	GPSCoordinate geocode(StreetAddress address);

	/** The status of the last reply: "OK", or the service's error text. */
	String getResponseStatus();
}
