package uk.org.minerio.awt;

import java.awt.GridLayout;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import uk.org.minerio.control.Layout;
import uk.org.minerio.control.LayoutPlugin;
import uk.org.minerio.control.PropertyFirers;
import uk.org.minerio.control.ViewerProperties;
import uk.org.minerio.swing.EDT;
import uk.org.minerio.swing.JViewer;
import uk.org.minerio.swing.JViewerPanel;

/**
 * Lays a viewer's panels out in an even grid of the layout's columns and rows, filled row by row
 * from position 1. Starts in the layout the viewer already shows (single for a viewer with none).
 */
public class DefaultLayoutPlugin implements LayoutPlugin {

	private final JViewer viewer;
	private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
	private Layout layout;

	public DefaultLayoutPlugin(JViewer viewer) {
		this.viewer = viewer;
		setLayout(viewer.getLayoutPlugin() != null ? viewer.getLayoutPlugin().getLayout() : Layout.SINGLE);
	}

	@Override
	public Layout getLayout() {
		return layout;
	}

	/** Makes a panel for each position of the layout, on the event thread, and tells the listeners. */
	@Override
	public void setLayout(final Layout newLayout) {
		new EDT.Task<Void>() {
			@Override
			protected Void runOnEdt() {
				final JViewerPanel[] panels = viewer.allocateViewerPanels(newLayout.getPositions()).get();
				viewer.removeAll();
				viewer.setLayout(new GridLayout(newLayout.rows, newLayout.columns));
				for (JViewerPanel panel : panels) {
					viewer.add(panel);
				}
				viewer.revalidate();
				viewer.repaint();
				return null;
			}
		}.waitFor();
		final Layout old = layout;
		layout = newLayout;
		ViewerProperties.layout.changed(PropertyFirers.getInstance(pcs), old, newLayout);
	}

	@Override
	public int getMaxPosition() {
		return layout.getPositions();
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener l) {
		pcs.addPropertyChangeListener(l);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener l) {
		pcs.removePropertyChangeListener(l);
	}
}
