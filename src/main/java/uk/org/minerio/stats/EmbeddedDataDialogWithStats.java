/*
 * Builds a dialog that shows the embedded comment of the viewer's latest picture above the shared
 * connection-statistics tree, with the chosen node's text beside the tree. getPanel builds the
 * panel once, and the split-location accessors call it first. Comments arrive through
 * processCommentEvent only while the dialog shows, because setVisible adds and removes this dialog
 * as a listener on the control set's viewer. setControlSet moves that listener to the new viewer.
 */
package uk.org.minerio.stats;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Rectangle;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import uk.org.minerio.control.ControlSet;
import uk.org.minerio.control.MineRioControl;
import uk.org.minerio.event.CommentEvent;
import uk.org.minerio.event.CommentListener;
import uk.org.minerio.swing.EDT;
import uk.org.minerio.swing.JViewer;
import uk.org.minerio.swing.MineRioDialog;

/**
 * The embedded data of the viewer's pictures with the connection statistics: the comment text of
 * the latest picture above, and below it the statistics tree beside the full text of the node
 * chosen in it.
 */
public final class EmbeddedDataDialogWithStats extends MineRioDialog implements MineRioControl, CommentListener {

	private ControlSet controlSet;
	private final JTextArea comment = new JTextArea();
	private final JTextArea details = new JTextArea();
	private JSplitPane top, bottom;
	private JPanel contentPane;

	public EmbeddedDataDialogWithStats(JFrame frame, int x, int y, int width, int height, ControlSet controlSet) {
		super();
		setParent(frame);
		setBounds(new Rectangle(x, y, width, height));
		setTitle("Embedded data");
		this.controlSet = controlSet;
	}

	@Override
	public JPanel getPanel() {
		// The panel is built on the first call only, and later calls return the same panel, so the
		// split panes exist from then on.
		if (contentPane == null) {
			comment.setBackground(Color.darkGray);
			comment.setForeground(Color.lightGray);
			details.setEditable(false);
			final JTree tree = new JTree(ConnectionStatisticTreeModel.getConnectionStatisticTreeModel());
			tree.addTreeSelectionListener(new TreeSelectionListener() {
				@Override
				public void valueChanged(TreeSelectionEvent e) {
					// A cleared selection has no path and empties the text. A camera node shows
					// its statistic's text, such as "Camera 2: 10 pictures, 40 kB, image/jpeg".
					details.setText(e.getPath() == null ? "" : String.valueOf(e.getPath().getLastPathComponent()));
				}
			});
			bottom = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), new JScrollPane(details));
			top = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(comment), bottom);
			contentPane = new JPanel(new BorderLayout());
			contentPane.add(top, BorderLayout.CENTER);
		}
		return contentPane;
	}

	/** Comments are followed while the dialog shows. */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// With no control set or viewer, the dialog still shows but its comment text stays as it
		// was.
		JViewer vc = controlSet == null ? null : controlSet.getViewerControl();
		if (vc != null) {
			if (visible) {
				vc.addCommentListener(this);
			} else {
				vc.removeCommentListener(this);
			}
		}
	}

	@Override
	public void setControlSet(ControlSet newCS) {
		// Hiding first removes the listener from the old viewer, and showing again adds it to the
		// new one. Without this the old viewer would keep sending comments and the new one would
		// send none.
		boolean following = isVisible();
		if (following) {
			setVisible(false);
		}
		controlSet = newCS;
		if (following) {
			setVisible(true);
		}
	}

	@Override
	public ControlSet getControlSet() {
		return controlSet;
	}

	@Override
	public void processCommentEvent(final CommentEvent e) {
		new EDT.Task<Void>() {
			@Override
			protected Void runOnEdt() {
				// The text area is changed through EDT.Task, since comment events may come from
				// threads other than Swing's event thread.
				comment.setText(e.getComment().trim());
				return null;
			}
		}.waitFor();
	}

	public int getTopSplitLocation() {
		// The panel is built first so that top is never null when it is read.
		getPanel();
		return top.getDividerLocation();
	}

	public void setTopSplitLocation(int location) {
		getPanel();
		top.setDividerLocation(location);
	}

	public int getBottomSplitLocation() {
		getPanel();
		return bottom.getDividerLocation();
	}

	public void setBottomSplitLocation(int location) {
		getPanel();
		bottom.setDividerLocation(location);
	}
}
