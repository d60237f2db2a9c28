package uk.org.minerio.control;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Named transcode profiles: each name maps to the request parameters (e.g. "format=mp4&res=low")
 * added to a replay request. Kept in the XML form of java.util.Properties.
 */
public class TranscodeProfiles extends LinkedHashMap<String, String> {

	private static final long serialVersionUID = 1L;

	/** Choice meaning: use each device's default profile. */
	public static final String DEFAULTS = "Defaults";
	/** Shown after the name of a device's default profile. */
	public static final String DEFAULT = "(default)";
	/** Choice meaning: ask for no transcoding. */
	public static final String NO_TRANSCODING = "No transcoding";

	/** A name is letters, digits, spaces, - and _, and not only spaces. */
	public static boolean isValidName(String name) {
		return name != null && name.trim().length() > 0 && name.matches("[\\p{L}\\p{Nd} _-]+");
	}

	/** Parameters are name=value pairs joined by &, e.g. "format=mp4&res=low", with no spaces. */
	public static boolean isValidParameterString(String parameters) {
		return parameters != null && parameters.matches("&?\\w+=[^&=\\s]+(&\\w+=[^&=\\s]+)*");
	}

	/** Writes the profiles as Properties XML and closes the stream. */
	public void storeToXML(OutputStream out) throws IOException {
		Properties properties = new Properties();
		properties.putAll(this);
		try {
			properties.storeToXML(out, null);
		} finally {
			out.close();
		}
	}

	/** Replaces the profiles with those of the Properties XML, in name order; closes the stream. */
	public void loadFromXML(InputStream in) throws IOException {
		Properties properties = new Properties();
		properties.loadFromXML(in);
		clear();
		for (String name : new TreeSet<String>(properties.stringPropertyNames())) {
			put(name, properties.getProperty(name));
		}
	}
}
