package uk.org.minerio.geocoding;

/**
 * A postal address as a location service gives it. Parts the service leaves out are null.
 */
public final class StreetAddress {

	private final String houseNumber;
	private final String road;
	private final String town;
	private final String county;
	private final String postcode;
	private final String country;

	public StreetAddress(String houseNumber, String road, String town, String county, String postcode, String country) {
		this.houseNumber = houseNumber;
		this.road = road;
		this.town = town;
		this.county = county;
		this.postcode = postcode;
		this.country = country;
	}

	public String getHouseNumber() {
		return houseNumber;
	}

	public String getRoad() {
		return road;
	}

	public String getTown() {
		return town;
	}

	public String getPostcode() {
		return postcode;
	}

	/** The parts present, in postal order: "12 High Street, Town, County, Postcode, Country". */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		for (String part : new String[] { houseNumber == null ? road : road == null ? houseNumber : houseNumber + ' ' + road,
				town, county, postcode, country }) {
			if (part != null && part.length() > 0)
				sb.append(sb.length() == 0 ? "" : ", ").append(part);
		}
		return sb.toString();
	}
}
