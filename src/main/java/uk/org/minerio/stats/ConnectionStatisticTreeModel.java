package uk.org.minerio.stats;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import uk.org.minerio.io.ImageBuffer;

/**
 * Counts what arrives from each camera of each device: a tree of hosts, then cameras, each
 * camera node telling its pictures, bytes and last content type. One model serves the program.
 */
public final class ConnectionStatisticTreeModel extends DefaultTreeModel {

	private static final long serialVersionUID = 1L;

	private static final ConnectionStatisticTreeModel INSTANCE = new ConnectionStatisticTreeModel();

	private ConnectionStatisticTreeModel() {
		super(new DefaultMutableTreeNode("Connections"));
	}

	public static ConnectionStatisticTreeModel getConnectionStatisticTreeModel() {
		return INSTANCE;
	}

	/** Counts the buffer, on the event thread. */
	public void addValue(final ImageBuffer buffer) {
		final String host = String.valueOf(buffer.getHost());
		final int channel = buffer.getChannel();
		final int bytes = buffer.getDataLength();
		final String type = buffer.getMIMEType();
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				DefaultMutableTreeNode hostNode = child((DefaultMutableTreeNode) getRoot(), host);
				DefaultMutableTreeNode cameraNode = child(hostNode, channel);
				((CameraStatistic) cameraNode.getUserObject()).add(bytes, type);
				nodeChanged(cameraNode);
			}
		});
	}

	/** The child for the host, or the camera statistic of the channel, made when first seen. */
	private DefaultMutableTreeNode child(DefaultMutableTreeNode parent, Object key) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) parent.getChildAt(i);
			Object o = child.getUserObject();
			if (o.equals(key) || o instanceof CameraStatistic && ((CameraStatistic) o).channel == (Integer) key) {
				return child;
			}
		}
		DefaultMutableTreeNode child = new DefaultMutableTreeNode(key instanceof Integer ? new CameraStatistic((Integer) key) : key);
		insertNodeInto(child, parent, parent.getChildCount());
		return child;
	}

	/** The counts of one camera. */
	static final class CameraStatistic {
		final int channel;
		long pictures, bytes;
		String type = "";

		CameraStatistic(int channel) {
			this.channel = channel;
		}

		void add(int length, String mimeType) {
			pictures++;
			bytes += length;
			type = String.valueOf(mimeType);
		}

		@Override
		public String toString() {
			return "Camera " + channel + ": " + pictures + " pictures, " + bytes / 1024 + " kB, " + type;
		}
	}
}
