/*
 * Builds the CGI command strings sent to a decoder by walking the decoder's Monitor children and
 * each monitor's Segment children. To get per-segment values from inherited helpers such as
 * getConnectionString and getConnectionIndex, the code points the shared _monitor and _segment
 * fields at each child in turn, then clears or restores them. getCgiCommands builds one
 * whole-decoder string from three parts: connections, layouts and commands. getCgiCommand either
 * builds strings from the observer layout or converts the editor's command. setModel sets the
 * scope as a single monitor or a single segment.
 */
package uk.org.minerio.control;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.org.minerio.util.IPAddressValidator;

public class VanguardDecoderCgiCommandGenerator extends DecoderCGICommand {
	
	/**
	 * Returned by getCgiGeneratorId to identify this generator.
	 */
	public static final String ID = "VanguardCgiGenerator";
	
	public VanguardDecoderCgiCommandGenerator(Decoder decoder) {
		super(decoder);
	}

	@Override
	public ConnectionFactory[] getCgiCommands() {
		// The list is cleared first, so each call returns exactly one factory, built from the
		// single whole-decoder CGI string.
		getConnections().clear();
		getConnections().add(ConnectionFactories.fromString.f(
				createDecoderCgiString(new String[1])[0]));
		return getConnections().toArray(new ConnectionFactory[0]);

	}

	@Override
	public String[] getCgiCommand() {
		
		String[] retStr = new String[1];
		
		// With the observer layout as the source, the strings come from the monitor and segment
		// tree; any other source converts the editor's command.
		if (getCgiConnectionSource().equals(DecoderCgiCommandGenerator.DecoderConfigurationSource.OBSERVER_LAYOUT)) {
			retStr = getCgiCommandFromObserverConnections();
		}
		else {
			retStr = getCGICommands(getCgiCommandFromEditor());
		}
		
		return retStr;
	}
	
	public String[] getCgiCommandFromObserverConnections() {
		
		String[] retStr = null;
		
		// With no segment chosen, the result has one string per monitor: either the chosen
		// monitor, or every Monitor child of the decoder. With a segment chosen, the result is a
		// single string for that segment.
		if (_segment == null) {
			if (_monitor != null) {
				int segments = _monitor.getChildCount();
				retStr = createMonitorCgiStrings(new String[segments]);
			}
			else if (_decoder != null) {
				int childCount = _decoder.getChildCount();
				List<String> monitorCgis = new ArrayList<String>();
				for (int count = 0; count < childCount; count++) {
					// Each monitor is made current in turn so that createMonitorCgiStrings works
					// on it; only element 0 of each result carries a string.
					if (_decoder.getChildAt(count) instanceof Monitor) {
						Monitor m = (Monitor) _decoder.getChildAt(count);
						if (m != null) {
							_monitor = m;
							int segments  = _monitor.getChildCount();
							retStr = createMonitorCgiStrings(new String[segments]); 
							monitorCgis.add(retStr[0]);
						}
					}
				}
				// The monitor scope is cleared afterwards. If the decoder has no Monitor children,
				// retStr stays null.
				_monitor = null;
				if (!monitorCgis.isEmpty())
					retStr = monitorCgis.toArray(new String[0]);
			}
		}
		else {
			retStr = new String[1];
			// The true flag matches the first-segment case used in createMonitorCgiStrings.
			String connection = getConnectionString(true, isFromObserverLayout());
			String layout = getLayout();
			
			String commands = 
				isLive() ? getLiveCommand() : getReplayCommand();
			
			retStr[0] = makeCgi(getCGI(), connection, layout, commands);	
			
		}
		return retStr;
		
	}

	@Override
	public String getCgiGeneratorId() {
		return ID;
	}

	public void setConnectionsList(ConnectionList cl) {
	}
	@Override
	public void setModel(Object model) {
		// Null and any other model type leave the scope unchanged. A Monitor clears the segment,
		// while a Segment takes its parent as the monitor.
		if (model != null) {
			if (model instanceof Monitor) {
				_monitor = (Monitor) model;
				_segment = null;
			}
			else if (model instanceof Segment) {
				_segment = (Segment) model;
				_monitor = (Monitor) _segment.getParent();
			}
		}
	}
	
	public int getNCodecs() {
		return _nCodecs;
	}

	public void setNCodecs(int codecs) {
		_nCodecs = codecs;
	}

	public int getNSegments() {
		return _nSegments;
	}

	public void setNSegments(int segments) {
		_nSegments = segments;
	}

	public static boolean supportsSingleSetupCgi() {
		return true;
	}
	
	private ConnectionFactory[] getCGIGenConnections(String[] cgiStrings) {
		getConnections().clear();
		for (String cgiString : cgiStrings) {
			getConnections().add(ConnectionFactories.fromString.f(cgiString));
		}
		return getConnections().toArray(new ConnectionFactory[0]);
	}
	
	private List<ConnectionFactory> getConnections() {
		// The list is created lazily, and every caller shares it.
		if (_connectionsList == null) {
			_connectionsList = new ArrayList<ConnectionFactory>();
		}
		return _connectionsList;
	}
	
	private String[] createDecoderCgiString(String[] cgis) {
		
		String connections = getConnectionsStrings();
		String layouts = getLayouts();
		String command = getCommands();
		// _segment is cleared after the three parts are gathered, so later calls run at monitor or
		// decoder scope.
		_segment = null;
			
		cgis[0] = makeCgi(getCGI(), connections, layouts, command);
		return cgis;
	}
	
	private String[] createMonitorCgiStrings(String[] cgis) {
		
		if (_monitor != null) {
			String connections ="";
			int segments  = _monitor.getChildCount();
			for (int s = 0;s < segments; s++) {
				Object o = _monitor.getChildAt(s);
				if (o instanceof Segment) {
					Segment seg = (Segment) o;
					_segment = seg;
					// Only the first segment (s == 0) asks for the first-segment form of the
					// connection string.
					String conn = getConnectionString(
							(s == 0), isFromObserverLayout());
					if (connections.length() > 0) {
						connections += ",";		
					}
					if (conn != null) {
						connections  += conn;
					}
					else {
						// A segment with no connection gets an empty quoted placeholder, so
						// positions in the comma-separated list still line up with segment order.
						connections += "\"\"";
					}
				}
			}
			String layouts =getLayout();
			String command ="";
			command = isLive() ? getLiveCommand() : getReplayCommand();
			_segment =  null;
			cgis[0] = makeCgi(getCGI(),connections, layouts, command);
		}
		
		return cgis;
	}
	
	private static String getSlaveIpAddress(String address) {
		String retStr = address;
		// Only DNS-form names are resolved, to a numeric host address. Other formats are returned
		// unchanged, and a lookup failure returns null.
		if (IPAddressValidator.validate(address) == IPAddressValidator.ipFormat.DNS) {
				try {
					InetAddress ia = InetAddress.getByName(address);
					retStr = ia.getHostAddress();					
				} catch (UnknownHostException e) {
					e.printStackTrace();
					retStr = null;
				}
		}
		return retStr;
	}

	private String getConnectionsStrings() {
		
		// The connection values are keyed by getConnectionIndex, then written out in index order.
		// _monitor and _segment are restored at the end, so the caller's scope survives.
		StringBuilder connections = new StringBuilder("?connections[0]=");
		HashMap<Integer, String>connectionMap = new HashMap<Integer, String>();

		Decoder d = _decoder;
		Monitor oldMonitor = _monitor;
		Segment oldSegment = _segment;
		
		if (d != null) {
			int monCount = 0;
			for (int count=0;count<d.getChildCount();count++) {
				
				// Only the first _nCodecs monitors contribute.
				if (monCount >= _nCodecs) break;
				
				Object om = d.getChildAt(count);
				if (om instanceof Monitor) {
					Monitor m = (Monitor) om;
					if (m != null) {
						monCount++;
						_monitor = m;
						int segments = m.getChildCount();
						for (int s = 0;s < segments; s++) {
							Object os = m.getChildAt(s);
							if (os instanceof Segment) {
								Segment seg = (Segment) os;
								_segment = seg;
								String conn = getConnectionString(false, isFromObserverLayout());
								int cid = getConnectionIndex();
								connectionMap.put(cid, conn);
							}
						}
					}
				}
			}
			_segment = null;
			for (int m=0;m<d.getMonitorCount();m++) {
				for (int s = 0;s < d.getSegmentCount(); s++) {
					// The slot index is m * segmentCount + s. For example, with 4 segments,
					// monitor 1 and segment 2 give index 6. A comma precedes every slot except
					// index 0, and a slot with no value becomes "".
					int index = (m * d.getSegmentCount()) + s;
					String connectionString = connectionMap.get(index);
					if (index > 0) connections.append(",");
					if (connectionString != null) {
						connections.append( connectionString);
					}
					else {
						connections.append( "\"\"");
					}
				}
			}
		}
		_monitor = oldMonitor;
		_segment = oldSegment;
		return connections.toString();
	}
	
	private String getLayouts() {
		Decoder d = _decoder;
		String retStr = "";
		if (d != null) {
			int monCount = 0;
			for (int count=0;count<d.getChildCount();count++) {
				Object o = d.getChildAt(count);
				if (o instanceof Monitor && monCount < _nCodecs) {
					Monitor m = (Monitor) o;
					LayoutEnum l = LayoutEnum.fromIndex(m.getLayoutId());
					if (m != null) {
						monCount++;
						// Monitor ids start at 1, so id 1 fills layouts[0]. As with connections
						// and commands, only the first _nCodecs monitors are included.
						int mid = m.getId() -1;
						retStr += "&" + "layouts" + "[" + mid +"]" + "=" + l.getLayout();
					}
				}
			}
		}
		return retStr;
	}
	
	private String getCommands() {
		String retStr = "";
		Decoder d = _decoder;
		if (d != null) {
			int monCount = 0;
			for (int count=0;count<d.getChildCount();count++) {
				
				if (monCount >= _nCodecs) break;
				
				Object o = d.getChildAt(count);
				if (o instanceof Monitor) {
					Monitor m = (Monitor) o;
					if (m != null) {
						monCount++;
						int mid = m.getId() -1;
						String cgiCommand = null;
						// Live mode builds a query from each monitor with variable data off.
						// Replay mode reads getReplayCgis()[id - 1], so that array needs an entry
						// for every included monitor. The value is wrapped in double quotes.
						if (isLive()) {
							EvdaDecoderQueryParams edqp = new EvdaDecoderQueryParams(_decoder);
							edqp.setModel(m);
							edqp.setUseVariableData(false);
							cgiCommand = edqp.getCgiCommand()[0];
						}
						else {
							cgiCommand = getReplayCgis()[mid];
						}

						retStr += "&" + "commands" + "[" + mid +"]" + "="
						+ "\"" + cgiCommand + "\"";					
					}
				}
			}
		}
		return retStr;
	}
}
