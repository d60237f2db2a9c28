package uk.org.minerio.control;

import javax.swing.Icon;

/**
 * A device shown in the site tree (an image server or a decoder).
 */
public interface IMineRioDevice {

	String getName();

	String getText();

	Icon getIcon();

	String getToolTipText();
}
