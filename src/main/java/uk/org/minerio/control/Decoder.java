package uk.org.minerio.control;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jdom.Element;

import uk.org.minerio.io.file.MineRioDeviceDom;
import uk.org.minerio.swing.MineRioDevice;

/**
 * A video decoder in the site tree, with a Monitor child for each of its monitors. Kept in the
 * decoder.xml of its folder: a "decoder" element under the root, holding "friendlyName",
 * "address", optional "type" ("eveda" for the decoders set up one segment at a time) and
 * "segments" (the most segments a monitor shows, 16 when absent), and a "monitor" element (id,
 * layoutId, layoutIndex) per monitor with its "segment" elements.
 */
public class Decoder extends DefaultMutableTreeNode implements IDecoderNode, IMineRioDevice {

	private static final long serialVersionUID = 1L;

	private final MineRioDeviceDom dom;
	private final Element decoder;

	public Decoder(File decoderXml) {
		dom = new MineRioDeviceDom(decoderXml);
		Element root = dom.getDocument().getRootElement();
		Element d = root.getChild("decoder");
		if (d == null) {
			d = new Element("decoder");
			root.addContent(d);
		}
		decoder = d;
		buildMonitors();
	}

	public MineRioDeviceDom getMineRioDeviceDom() {
		return dom;
	}

	/** Reads the decoder's monitors and layouts from the decoder itself. */
	public EvdaDecoderQueryParams getDecoderQuery() {
		return new EvdaDecoderQueryParams(this);
	}

	public String getUrl() {
		return decoder.getChildTextTrim("address");
	}

	public void setUrl(String url) {
		child("address").setText(url);
	}

	@Override
	public String getName() {
		return decoder.getChildTextTrim("friendlyName");
	}

	public boolean isDecoderTypeEveda() {
		return "eveda".equalsIgnoreCase(decoder.getChildTextTrim("type"));
	}

	public int getMonitorCount() {
		return getChildCount();
	}

	public int getSegmentCount() {
		String segments = decoder.getChildTextTrim("segments");
		return segments == null ? 16 : Integer.parseInt(segments);
	}

	/** The layouts a monitor can show: those with no more segments than the decoder has. */
	private List<LayoutEnum> getLayouts() {
		List<LayoutEnum> layouts = new ArrayList<LayoutEnum>();
		for (LayoutEnum l : LayoutEnum.values()) {
			if (l.getSegmentCount() <= getSegmentCount()) {
				layouts.add(l);
			}
		}
		return layouts;
	}

	/** The viewer layout of the decoder's layout number for the monitor. */
	public Layout getObserverLayout(int monitorId, int decoderLayout) {
		return getLayouts().get(decoderLayout).getName();
	}

	/** The decoder's layout number for the LayoutEnum name, or -1 when the monitor cannot show it. */
	public int getLayoutIndex(int monitorId, String layoutName) {
		return getLayouts().indexOf(LayoutEnum.valueOf(layoutName));
	}

	/** Makes the monitors 1 to n, with the LayoutEnum indexes given, keeping their segments. */
	@SuppressWarnings("unchecked")
	void setMonitors(int[] layoutIds) {
		List<Element> monitors = decoder.getChildren("monitor");
		while (monitors.size() > layoutIds.length) {
			monitors.remove(monitors.size() - 1);
		}
		while (monitors.size() < layoutIds.length) {
			monitors.add(new Element("monitor").setAttribute("id", String.valueOf(monitors.size() + 1)));
		}
		for (int m = 0; m < layoutIds.length; m++) {
			monitors.get(m).setAttribute("layoutId", String.valueOf(layoutIds[m]));
			monitors.get(m).setAttribute("layoutIndex", String.valueOf(getLayouts().indexOf(LayoutEnum.fromIndex(layoutIds[m]))));
		}
		buildMonitors();
	}

	@SuppressWarnings("unchecked")
	private void buildMonitors() {
		removeAllChildren();
		for (Element monitor : (List<Element>) decoder.getChildren("monitor")) {
			add(new Monitor(monitor));
		}
	}

	private Element child(String name) {
		Element e = decoder.getChild(name);
		if (e == null) {
			e = new Element(name);
			decoder.addContent(e);
		}
		return e;
	}

	@Override
	public Icon getIcon() {
		return new MineRioDevice.DecoderIcon();
	}

	@Override
	public String getText() {
		return getName();
	}

	@Override
	public String getToolTipText() {
		return getUrl();
	}
}
