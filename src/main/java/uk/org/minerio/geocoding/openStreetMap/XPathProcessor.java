package uk.org.minerio.geocoding.openStreetMap;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import uk.org.minerio.geocoding.StreetAddress;
import uk.org.minerio.util.MineRioLog;

/**
 * Reads a reverse-geocoding reply of the OpenStreetMap service:
 * <pre>
 * &lt;reversegeocode&gt;
 *   &lt;result lat=".." lon=".."&gt;12, High Street, Town, County, Postcode, Country&lt;/result&gt;
 *   &lt;addressparts&gt;&lt;house_number/&gt;&lt;road/&gt;&lt;town/&gt; (or city, village)&lt;county/&gt;&lt;postcode/&gt;&lt;country/&gt;&lt;/addressparts&gt;
 * &lt;/reversegeocode&gt;
 * </pre>
 * or, where the service knows no address, <code>&lt;reversegeocode&gt;&lt;error&gt;Unable to geocode&lt;/error&gt;&lt;/reversegeocode&gt;</code>.
 */
public class XPathProcessor {

	public static final String STATUS_OK = "OK";
	public static final String STATUS_INVALID_REPLY = "Invalid reply";

	private final XPath xpath = XPathFactory.newInstance().newXPath();
	/** null when the reply is not XML. */
	private Document document;

	public XPathProcessor(String xml) {
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			MineRioLog.logError(XPathProcessor.class, "Unreadable geocoding reply", e);
		}
	}

	/** "OK" when the reply holds an address, else the service's error text. */
	public String getStatus() {
		if (document == null)
			return STATUS_INVALID_REPLY;
		final String error = text("/reversegeocode/error");
		if (error != null)
			return error;
		return text("/reversegeocode/result") != null ? STATUS_OK : STATUS_INVALID_REPLY;
	}

	/** The address as one line, or null when the reply holds none. */
	public String getFormattedAddress() {
		return text("/reversegeocode/result");
	}

	/** The address parts, or null when the reply holds none. */
	public StreetAddress parseAsAddress() {
		if (text("/reversegeocode/addressparts") == null)
			return null;
		String town = part("city");
		if (town == null)
			town = part("town");
		if (town == null)
			town = part("village");
		return new StreetAddress(part("house_number"), part("road"), town, part("county"), part("postcode"), part("country"));
	}

	private String part(String name) {
		return text("/reversegeocode/addressparts/" + name);
	}

	/** The text of the first node at the path, or null if there is none (or no document). */
	private String text(String path) {
		if (document == null)
			return null;
		try {
			return xpath.evaluate("count(" + path + ")", document, XPathConstants.NUMBER).equals(0.0)
					? null : xpath.evaluate(path, document).trim();
		} catch (XPathExpressionException e) {
			throw new IllegalArgumentException(path, e);
		}
	}
}
