package uk.org.minerio.control;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import uk.org.minerio.swing.JViewer;
import uk.org.minerio.watch.Watch;

/**
 * Holds the viewer that a group of controls work on. The controls listen here: a change of viewer
 * is fired as {@link #viewerControl} and every property change of the viewer is passed on.
 */
public class ControlSet implements PropertyChangeListener {

	public static final Property<JViewer> viewerControl = new Property<JViewer>("ControlSet.ViewerControl", JViewer.class);

	private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	private JViewer viewer;

	public JViewer getViewerControl() {
		return viewer;
	}

	public void setViewerControl(JViewer newViewer) {
		final JViewer old = viewer;
		if (old != null) {
			old.removePropertyChangeListener(this);
		}
		viewer = newViewer;
		if (newViewer != null) {
			newViewer.addPropertyChangeListener(this);
		}
		viewerControl.changed(PropertyFirers.getInstance(pcs), old, newViewer);
	}

	/** The active position of the viewer held. */
	public Watch<Integer> activePosition() {
		return viewer.activePosition();
	}

	/** Makes an activity search support for the control, joined to this set. */
	public ActivityDBControlSupport createActivityDBControlSupport(EventDBControl control) {
		return join(new ActivityDBControlSupport(control));
	}

	private <S extends MineRioControlSupport> S join(S support) {
		support.setControlSet(this);
		return support;
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		pcs.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		pcs.removePropertyChangeListener(l);
	}

	/** Passes on a property change of the viewer. */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		pcs.firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
	}
}
