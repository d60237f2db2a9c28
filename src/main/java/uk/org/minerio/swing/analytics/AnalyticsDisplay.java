package uk.org.minerio.swing.analytics;

import java.util.ArrayList;
import java.util.List;

import uk.org.minerio.awt.ViewerConnection;
import uk.org.minerio.control.ControlSet;
import uk.org.minerio.control.MineRioControl;
import uk.org.minerio.event.CommentEvent;
import uk.org.minerio.event.CommentListener;
import uk.org.minerio.swing.JViewer;

/**
 * Puts the analytics objects each picture's comment carries (lines "Analytics: x,y,w,h,label",
 * one per object, in percent of the picture) on the viewer positions showing that camera, for
 * AnalyticsRenderer to draw. A picture without such lines clears its positions.
 */
public final class AnalyticsDisplay implements MineRioControl, CommentListener {

	private static final String TAG = "Analytics: ";

	private ControlSet controlSet;

	@Override
	public void setControlSet(ControlSet newCS) {
		if (controlSet != null && controlSet.getViewerControl() != null) {
			controlSet.getViewerControl().removeCommentListener(this);
		}
		controlSet = newCS;
		if (newCS != null && newCS.getViewerControl() != null) {
			newCS.getViewerControl().addCommentListener(this);
		}
	}

	@Override
	public ControlSet getControlSet() {
		return controlSet;
	}

	@Override
	public void processCommentEvent(CommentEvent e) {
		JViewer viewer = controlSet.getViewerControl();
		List<AnalyticsObject> objects = new ArrayList<AnalyticsObject>();
		for (String line : e.getComment().split("\r?\n")) {
			AnalyticsObject object = line.startsWith(TAG) ? AnalyticsObject.fromString(line.substring(TAG.length())) : null;
			if (object != null) {
				objects.add(object);
			}
		}
		int camera = Integer.parseInt(e.getNumber().trim());
		for (ViewerConnection connection : viewer.getConnections(e.getHost(), camera)) {
			viewer.getAnalyticsObjects().setObjectsForSegment(connection.getPosition(), objects);
		}
	}
}
