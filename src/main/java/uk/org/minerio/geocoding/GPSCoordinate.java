package uk.org.minerio.geocoding;

/**
 * A position in decimal degrees: latitude north positive, longitude east positive.
 */
public final class GPSCoordinate {

	private final double lat;
	private final double lng;

	public GPSCoordinate(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}

	/**
	 * Reads a position as the GPS comment lines give it, "degrees:minutes:seconds" followed by
	 * N, S, E or W (e.g. "53:19:57.9N" and "2:38:28.9W").
	 */
	public static GPSCoordinate fromDegreesMinutesSeconds(String latitude, String longitude) {
		return new GPSCoordinate(degrees(latitude), degrees(longitude));
	}

	private static double degrees(String dms) {
		final String[] parts = dms.trim().split(":");
		if (parts.length != 3 || !dms.trim().matches(".*[NSEW]"))
			throw new IllegalArgumentException(dms);
		final int sign = dms.trim().endsWith("S") || dms.trim().endsWith("W") ? -1 : 1;
		return sign * (Integer.parseInt(parts[0]) + Integer.parseInt(parts[1]) / 60.0
				+ Double.parseDouble(parts[2].replaceAll("[NSEW]", "").trim()) / 3600);
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	@Override
	public String toString() {
		return lat + "," + lng;
	}
}
