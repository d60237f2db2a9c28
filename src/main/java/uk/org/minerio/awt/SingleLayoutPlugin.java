package uk.org.minerio.awt;

import uk.org.minerio.control.Layout;
import uk.org.minerio.swing.JViewer;

/**
 * Keeps the viewer to one position whatever layout is asked for (spot mode).
 */
public class SingleLayoutPlugin extends DefaultLayoutPlugin {

	public SingleLayoutPlugin(JViewer viewer) {
		super(viewer);
	}

	@Override
	public void setLayout(Layout layout) {
		super.setLayout(Layout.SINGLE);
	}
}
