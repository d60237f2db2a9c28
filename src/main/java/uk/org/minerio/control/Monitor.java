package uk.org.minerio.control;

import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jdom.Element;

/**
 * A monitor of a decoder, with a Segment child for each pane of its layout, kept in its
 * decoder.xml element.
 */
public class Monitor extends DefaultMutableTreeNode implements IDecoderNode {

	private static final long serialVersionUID = 1L;

	private final Element element;

	public Monitor(Element element) {
		this.element = element;
		rebuildNode();
	}

	/** The monitor's number, from 1. */
	public int getId() {
		return Integer.parseInt(element.getAttributeValue("id"));
	}

	/** The LayoutEnum index of the monitor's layout. */
	public int getLayoutId() {
		String id = element.getAttributeValue("layoutId");
		return id == null ? LayoutEnum.SINGLE.getIndex() : Integer.parseInt(id);
	}

	public void setLayoutId(int id) {
		element.setAttribute("layoutId", String.valueOf(id));
	}

	/** The decoder's own number for the layout. */
	public void setLayoutIndex(int index) {
		element.setAttribute("layoutIndex", String.valueOf(index));
	}

	/** Makes a segment for each pane of the layout, keeping the segments already set. */
	@SuppressWarnings("unchecked")
	public void rebuildNode() {
		int count = LayoutEnum.fromIndex(getLayoutId()).getSegmentCount();
		java.util.List<Element> segments = element.getChildren("segment");
		while (segments.size() > count) {
			segments.remove(segments.size() - 1);
		}
		while (segments.size() < count) {
			segments.add(new Element("segment").setAttribute("id", String.valueOf(segments.size() + 1)));
		}
		removeAllChildren();
		for (Element segment : segments) {
			add(new Segment(segment));
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Enumeration children() {
		return super.children();
	}

	@Override
	public Icon getIcon() {
		return null;
	}

	@Override
	public String getText() {
		return "Monitor " + getId() + " (" + LayoutEnum.fromIndex(getLayoutId()).getLayout() + ")";
	}

	@Override
	public String getToolTipText() {
		return null;
	}
}
