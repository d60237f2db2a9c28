package uk.org.minerio.control;

import javax.swing.Icon;

/**
 * A node of a decoder in the site tree: the decoder, a monitor or a segment.
 */
public interface IDecoderNode {

	Icon getIcon();

	String getText();

	String getToolTipText();
}
