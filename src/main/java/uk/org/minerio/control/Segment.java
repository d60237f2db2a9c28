package uk.org.minerio.control;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jdom.Element;

import uk.org.minerio.swing.Protocol;

/**
 * One segment (pane) of a decoder monitor and the camera it shows, kept in its decoder.xml
 * element.
 */
public class Segment extends DefaultMutableTreeNode implements IDecoderNode {

	private static final long serialVersionUID = 1L;

	private final Element element;

	public Segment(Element element) {
		this.element = element;
	}

	/** The segment's place in its monitor, from 1. */
	public int getSegmentId() {
		return Integer.parseInt(element.getAttributeValue("id"));
	}

	/** The address of the camera's device, or "" when the segment shows none. */
	public String getAddress() {
		return attribute("address", "");
	}

	public Protocol getProtocol() {
		return Protocol.valueOf(attribute("protocol", Protocol.HTTP.name()));
	}

	public void setAddress(Host host, Protocol protocol) {
		element.setAttribute("address", host.toString());
		element.setAttribute("protocol", protocol.name());
	}

	public int getChannel() {
		return Integer.parseInt(attribute("channel", "1"));
	}

	public void setChannel(int channel) {
		element.setAttribute("channel", String.valueOf(channel));
	}

	public String getFriendlyName() {
		return attribute("friendlyName", "");
	}

	public void setFriendlyName(String name) {
		element.setAttribute("friendlyName", name);
	}

	/** Seconds each camera of a sequence is shown. */
	public int getDwellTime() {
		return Integer.parseInt(attribute("dwell", "0"));
	}

	public void setDwellTime(int seconds) {
		element.setAttribute("dwell", String.valueOf(seconds));
	}

	/** The hex mask of the cameras the segment sequences through, or "" for one camera. */
	public String getSequenceMask() {
		return attribute("sequenceMask", "");
	}

	public void setSequenceMask(String mask) {
		element.setAttribute("sequenceMask", mask);
	}

	/** A locked segment keeps its camera when a layout is applied. */
	public boolean isLocked() {
		return Boolean.parseBoolean(attribute("locked", "false"));
	}

	private String attribute(String name, String defaultValue) {
		String value = element.getAttributeValue(name);
		return value == null ? defaultValue : value;
	}

	@Override
	public Icon getIcon() {
		return null;
	}

	@Override
	public String getText() {
		String name = getFriendlyName().length() > 0 ? getFriendlyName() : getAddress();
		return getSegmentId() + (name.length() > 0 ? ": " + name : "");
	}

	@Override
	public String getToolTipText() {
		return getAddress().length() > 0 ? getAddress() + ", camera " + getChannel() : null;
	}
}
