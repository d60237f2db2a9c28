package uk.org.minerio.control;

import java.beans.PropertyChangeListener;

/**
 * Arranges the positions of a viewer. Implementations have a public constructor taking the
 * JViewer, as a device stream may name the plugin to use; a change of layout is fired as
 * ViewerProperties.layout.
 */
public interface LayoutPlugin {

	Layout getLayout();

	void setLayout(Layout layout);

	/** The highest position (positions run from 1). */
	int getMaxPosition();

	void addPropertyChangeListener(PropertyChangeListener l);

	void removePropertyChangeListener(PropertyChangeListener l);
}
