package uk.org.minerio.control;

import java.awt.Image;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JTextPane;

import uk.org.minerio.io.file.ControlButtonData;
import uk.org.minerio.io.file.LegacyButtonReaders;
import uk.org.minerio.swing.Protocol;

/**
 * A site (device) record kept in an ini file ("[SECTION]" lines, then "key=value" lines) in the
 * site's own folder. The settings are in section SITE; other sections (cached cameras, buttons)
 * are kept as they are. The folder may also hold the site text (sitetext.rtf), the site plan
 * (siteplan.jpg) and the control button files.
 */
public class SiteInfo {

	public static final int TYPE_SERVER = 1, TYPE_DECODER = 2;

	private static final String SITE = "SITE";

	protected File iniFile;

	private final Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();

	/**
	 * @param create true for a new site, whose file is written by save(); otherwise the file is
	 *               read now
	 */
	public SiteInfo(File iniFile, boolean create) throws IOException {
		this.iniFile = iniFile;
		if (!create) {
			load();
		}
	}

	public void load() throws IOException {
		sections.clear();
		BufferedReader in = new BufferedReader(new FileReader(iniFile));
		try {
			Map<String, String> section = null;
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				line = line.trim();
				int eq = line.indexOf('=');
				if (line.startsWith("[") && line.endsWith("]")) {
					section = section(line.substring(1, line.length() - 1));
				} else if (section != null && eq > 0) {
					section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				}
			}
		} finally {
			in.close();
		}
	}

	public void save() throws IOException {
		PrintWriter out = new PrintWriter(iniFile);
		for (Map.Entry<String, Map<String, String>> section : sections.entrySet()) {
			out.println("[" + section.getKey() + "]");
			for (Map.Entry<String, String> entry : section.getValue().entrySet()) {
				out.println(entry.getKey() + "=" + entry.getValue());
			}
		}
		out.close();
		if (out.checkError()) {
			throw new IOException("Unable to write " + iniFile);
		}
	}

	private Map<String, String> section(String name) {
		Map<String, String> section = sections.get(name);
		if (section == null) {
			section = new LinkedHashMap<String, String>();
			sections.put(name, section);
		}
		return section;
	}

	/** The value, or null when there is none. */
	public String getParameter(String section, String key) {
		Map<String, String> s = sections.get(section);
		return s == null ? null : s.get(key);
	}

	public void setParameter(String section, String key, String value) {
		section(section).put(key, value == null ? "" : value);
	}

	private String get(String key, String defaultValue) {
		String value = getParameter(SITE, key);
		return value == null ? defaultValue : value;
	}

	private void set(String key, Object value) {
		setParameter(SITE, key, String.valueOf(value));
	}

	private int getInt(String key, int defaultValue) {
		try {
			return Integer.parseInt(get(key, ""));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public File getIniFile() {
		return iniFile;
	}

	public File getDirectory() {
		return iniFile.getParentFile();
	}

	/** TYPE_SERVER (the default) or TYPE_DECODER. */
	public int getSiteInfoType() {
		return getInt("Type", TYPE_SERVER);
	}

	public String getName() {
		return get("Name", "");
	}

	public void setName(String name) {
		set("Name", name);
	}

	/** The name, or the address for a site without one. */
	public String getFriendlyName() {
		return getName().length() > 0 ? getName() : get("Address", "");
	}

	public Host getAddress() {
		return Hosts.fromString(get("Address", ""));
	}

	public void setAddress(String address) {
		set("Address", address);
	}

	public Protocol getProtocol() {
		return Protocol.valueOf(get("Protocol", Protocol.HTTP.name()));
	}

	public void setProtocol(Protocol protocol) {
		set("Protocol", protocol.name());
	}

	public String getSiteID() {
		return get("SiteID", "");
	}

	public String getUserID() {
		return get("UserID", "");
	}

	public String getPassword() {
		return get("Password", "");
	}

	/** Parameters added to every request, and to those of each resolution. */
	public String getAppendAlways() {
		return get("AppendAlways", "");
	}

	public String getAppendToHiRes() {
		return get("AppendToHiRes", "");
	}

	public String getAppendToMedRes() {
		return get("AppendToMedRes", "");
	}

	public String getAppendToLowRes() {
		return get("AppendToLowRes", "");
	}

	public String getDefaultTranscodeProfile() {
		return get("DefaultTranscodeProfile", TranscodeProfiles.NO_TRANSCODING);
	}

	public void setDefaultTranscodeProfile(String profile) {
		set("DefaultTranscodeProfile", profile);
	}

	/** The request rate limit; 0 for none. */
	public int getBandwidthAsInt() {
		return getInt("Bandwidth", 0);
	}

	public void setBandwidth(String bandwidth) {
		set("Bandwidth", bandwidth);
	}

	public boolean getWanModeAsBoolean() {
		return Boolean.parseBoolean(get("WanMode", "false"));
	}

	public void setWanMode(boolean wanMode) {
		set("WanMode", wanMode);
	}

	public String getImageFormat() {
		return get("ImageFormat", "mp4");
	}

	public void setImageFormat(String imageFormat) {
		set("ImageFormat", imageFormat);
	}

	public String getLiveResolution() {
		return get("LiveResolution", "hi");
	}

	public void setLiveResolution(String resolution) {
		set("LiveResolution", resolution);
	}

	public String getQuadResolution() {
		return get("QuadResolution", "hi");
	}

	public void setQuadResolution(String resolution) {
		set("QuadResolution", resolution);
	}

	public String getNWayResolution() {
		return get("NWayResolution", "hi");
	}

	public void setNWayResolution(String resolution) {
		set("NWayResolution", resolution);
	}

	public String getReplayResolution() {
		return get("ReplayResolution", "hi");
	}

	public void setReplayResolution(String resolution) {
		set("ReplayResolution", resolution);
	}

	/** The multi-camera layout: "1" quad, "2" nine-way, "3" sixteen-way. */
	public String getMultiMode() {
		return get("MultiMode", "0");
	}

	public void setMultiMode(String multiMode) {
		set("MultiMode", multiMode);
	}

	public boolean getShowDisconnectedCamerasAsBoolean() {
		return Boolean.parseBoolean(get("ShowDisconnectedCameras", "false"));
	}

	public void setShowDisconnectedCameras(boolean show) {
		set("ShowDisconnectedCameras", show);
	}

	public boolean getAlwaysShowTelemetryControlsAsBoolean() {
		return Boolean.parseBoolean(get("AlwaysShowTelemetryControls", "false"));
	}

	public void setAlwaysShowTelemetryControls(boolean show) {
		set("AlwaysShowTelemetryControls", show);
	}

	public int getStartCamAsInt() {
		return getInt("StartCam", 1);
	}

	public void setStartCam(int camera) {
		set("StartCam", camera);
	}

	/** The buttons of the control toolbar, from the folder's button files. */
	public ArrayList<ControlButtonData> getControlButtons() {
		return LegacyButtonReaders.read(getDirectory());
	}

	/** The site plan (siteplan.jpg), or null when there is none. */
	public Image getSitePlanAsImage() {
		File plan = new File(getDirectory(), "siteplan.jpg");
		try {
			return plan.exists() ? ImageIO.read(plan) : null;
		} catch (IOException e) {
			return null;
		}
	}

	/** Shows the site text (sitetext.rtf) in the pane; false when there is none. */
	public boolean getSiteText(JTextPane pane) {
		File text = new File(getDirectory(), "sitetext.rtf");
		if (!text.exists()) {
			return false;
		}
		try {
			InputStream in = new FileInputStream(text);
			try {
				pane.setContentType("text/rtf");
				pane.read(in, null);
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
