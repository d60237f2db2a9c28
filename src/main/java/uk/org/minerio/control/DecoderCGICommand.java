package uk.org.minerio.control;

import java.util.List;

/**
 * The decoder requests shared by the decoder families. A request is the decoder's decoder.cgi
 * with "connections[i]" (segment i of the decoder, counted monitor by monitor), "layouts[m]" and
 * "commands[m]" (monitor m from 0) parameters. A connection is "address=A,camera=C" in quotes,
 * with ",seq=MASK,dwell=S" for a sequence; a command is the stream request the decoder makes, in
 * quotes. The decoder answers variable.cgi?variable=connections[] and layouts[] in the same forms.
 */
public abstract class DecoderCGICommand implements DecoderCgiCommandGenerator {

	protected Decoder _decoder;
	protected Monitor _monitor;
	protected Segment _segment;
	/** The monitors (codecs) and the segments per monitor of the decoder. */
	protected int _nCodecs, _nSegments;
	protected List<ConnectionFactory> _connectionsList;

	private boolean live = true;
	private String[] liveCgis, replayCgis;
	private DecoderConfigurationSource source = DecoderConfigurationSource.PROPERTY_SHEET;

	public DecoderCGICommand(Decoder decoder) {
		_decoder = decoder;
		_nCodecs = decoder.getMonitorCount();
		_nSegments = decoder.getSegmentCount();
	}

	/** The decoder's base URL, with http:// added when its address has no scheme. */
	protected String getBase() {
		String url = _decoder.getUrl();
		return url.contains("://") ? url : "http://" + url;
	}

	public String getCGI() {
		return getBase() + "/decoder.cgi";
	}

	public String getConnectionsCGI() {
		return getBase() + "/variable.cgi?variable=connections[]";
	}

	public String getLayoutsCGI() {
		return getBase() + "/variable.cgi?variable=layouts[]";
	}

	/** Joins the parts; the first parameter gets "?" when none has it. */
	public String makeCgi(String base, String connections, String layouts, String commands) {
		String query = (connections == null ? "" : connections) + (layouts == null ? "" : layouts) + (commands == null ? "" : commands);
		return base + (query.startsWith("&") ? "?" + query.substring(1) : query);
	}

	/**
	 * The current segment's connection, or null when it shows no camera; with first, prefixed by
	 * "?connections[i]=". A layout from the viewer sends single cameras, so no sequence.
	 */
	public String getConnectionString(boolean first, boolean fromObserverLayout) {
		if (_segment == null || _segment.getAddress().length() == 0) {
			return null;
		}
		String entry = "address=" + _segment.getAddress() + ",camera=" + _segment.getChannel();
		if (!fromObserverLayout && _segment.getSequenceMask().length() > 0) {
			entry += ",seq=" + _segment.getSequenceMask() + ",dwell=" + _segment.getDwellTime();
		}
		entry = '"' + entry + '"';
		return first ? "?connections[" + getConnectionIndex() + "]=" + entry : entry;
	}

	/** The current segment's place among all the decoder's segments. */
	public int getConnectionIndex() {
		return (_monitor.getId() - 1) * _nSegments + _segment.getSegmentId() - 1;
	}

	public String getLayout() {
		return "&layouts[" + (_monitor.getId() - 1) + "]=" + LayoutEnum.fromIndex(_monitor.getLayoutId()).getLayout();
	}

	public String getLiveCommand() {
		return command(liveCgis);
	}

	public String getReplayCommand() {
		return command(replayCgis);
	}

	/** The current segment's command (the monitor's first without a segment), or "" when none is set. */
	private String command(String[] cgis) {
		if (cgis == null || cgis.length == 0) {
			return "";
		}
		int i = _segment == null ? 0 : Math.min(_segment.getSegmentId(), cgis.length) - 1;
		return "&commands[" + (_monitor.getId() - 1) + "]=\"" + cgis[i] + '"';
	}

	public String[] getReplayCgis() {
		return replayCgis;
	}

	public String[] getCGICommands(String cgi) {
		return new String[] {cgi};
	}

	/** The request for the segment, or for every segment of the monitor, as edited. */
	public String getCgiCommandFromEditor() {
		Segment selected = _segment;
		String connections = "";
		for (int s = 0; s < _monitor.getChildCount(); s++) {
			_segment = (Segment) _monitor.getChildAt(s);
			if (selected == null || _segment == selected) {
				String c = getConnectionString(false, false);
				connections += (connections.length() == 0 ? "?connections[" + getConnectionIndex() + "]=" : ",") + (c == null ? "\"\"" : c);
			}
		}
		_segment = selected;
		return makeCgi(getCGI(), connections, getLayout(), isLive() ? getLiveCommand() : getReplayCommand());
	}

	@Override
	public ConnectionFactory[] getCgiCommands() {
		String[] cgis = getCgiCommand();
		ConnectionFactory[] out = new ConnectionFactory[cgis.length];
		for (int i = 0; i < cgis.length; i++) {
			out[i] = ConnectionFactories.fromString.f(cgis[i]);
		}
		return out;
	}

	public boolean isLive() {
		return live;
	}

	public void setLive(boolean live) {
		this.live = live;
	}

	public void setLiveCgis(String[] cgis) {
		liveCgis = cgis;
	}

	public void setReplayCgis(String[] cgis) {
		replayCgis = cgis;
	}

	public boolean isFromObserverLayout() {
		return source == DecoderConfigurationSource.OBSERVER_LAYOUT;
	}

	public DecoderConfigurationSource getCgiConnectionSource() {
		return source;
	}

	public void setCgiConnectionSource(DecoderConfigurationSource source) {
		this.source = source;
	}

	public void setMonitor(Monitor monitor) {
		_monitor = monitor;
	}
}
