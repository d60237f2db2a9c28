package uk.org.minerio.control;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Requests for the decoders that take one segment per request: decoder.cgi with "monitor",
 * "segment", "layout", "connection" and "command" parameters, one request for each segment of the
 * monitor or segment chosen. Also reads a decoder's monitors and their layouts.
 */
public class EvdaDecoderQueryParams extends DecoderCGICommand {

	public static final String ID = "EvedaCgiGenerator";

	private boolean useVariableData = true;

	public EvdaDecoderQueryParams(Decoder decoder) {
		super(decoder);
	}

	@Override
	public String getCgiGeneratorId() {
		return ID;
	}

	/** A Monitor, or a Segment (which also selects its monitor). */
	@Override
	public void setModel(Object model) {
		if (model instanceof Monitor) {
			_monitor = (Monitor) model;
			_segment = null;
		} else if (model instanceof Segment) {
			_segment = (Segment) model;
			_monitor = (Monitor) _segment.getParent();
		}
	}

	/**
	 * Without variable data, only the stream requests the segments are to make (the commands);
	 * with it, the whole decoder requests.
	 */
	public void setUseVariableData(boolean useVariableData) {
		this.useVariableData = useVariableData;
	}

	@Override
	public String[] getCgiCommand() {
		Segment selected = _segment;
		List<String> cgis = new ArrayList<String>();
		for (int s = 0; s < _monitor.getChildCount(); s++) {
			_segment = (Segment) _monitor.getChildAt(s);
			if (selected == null || _segment == selected) {
				String command = isLive() ? getLiveCommand() : getReplayCommand();
				if (!useVariableData) {
					cgis.add(command.length() == 0 ? "display_pic.cgi?cam=" + _segment.getChannel()
							: command.substring(command.indexOf("=\"") + 2, command.length() - 1));
				} else {
					String connection = getConnectionString(false, isFromObserverLayout());
					cgis.add(makeCgi(getCGI(), "?monitor=" + _monitor.getId() + "&segment=" + _segment.getSegmentId(),
							"&layout=" + LayoutEnum.fromIndex(_monitor.getLayoutId()).getLayout()
									+ (connection == null ? "" : "&connection=" + connection),
							command.replaceFirst("^&commands\\[\\d+\\]", "&command")));
				}
			}
		}
		_segment = selected;
		return cgis.toArray(new String[cgis.size()]);
	}

	/**
	 * Asks the decoder (at url) for its monitors' layouts, and makes the decoder's monitors match:
	 * one per entry of the reply, each with the layout it shows. False when the decoder cannot be
	 * asked.
	 */
	public boolean initialiseFromDecoder(String url) {
		_decoder.setUrl(url);
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new URL(getLayoutsCGI()).openStream(), "UTF-8"));
			String line;
			try {
				line = in.readLine();
			} finally {
				in.close();
			}
			if (line == null) {
				return false;
			}
			String[] layouts = line.trim().split(",");
			int[] layoutIds = new int[layouts.length];
			for (int m = 0; m < layouts.length; m++) {
				layoutIds[m] = LayoutEnum.fromName(_decoder.getObserverLayout(m + 1, Integer.parseInt(layouts[m].trim()))).getIndex();
			}
			_decoder.setMonitors(layoutIds);
			_decoder.getMineRioDeviceDom().writeXmlFile();
			return true;
		} catch (IOException e) {
			return false;
		} catch (NumberFormatException e) {
			return false;
		} catch (IndexOutOfBoundsException e) {
			return false;
		}
	}
}
