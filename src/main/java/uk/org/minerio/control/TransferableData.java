package uk.org.minerio.control;

import fj.data.Option;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import org.jetbrains.annotations.Nullable;

import com.selsara.domainclasses.DMCamera;
import com.selsara.swing.transfer.DMCameraAndSourceComponentTransferData;

import uk.org.minerio.swing.Protocol;
import uk.org.minerio.swing.State;

/**
 * This class is used to transfer within the app.
 */
public class TransferableData implements Transferable, DMCameraAndSourceComponentTransferData {
    /**
     * This is the only flavor offered, and its representation class is TransferableData.
     */
    public static final DataFlavor DATA_FLAVOR = new DataFlavor(TransferableData.class, "TransferableData");
	private final DataFlavor[] supportedDataFlavors = new DataFlavor[1];
	private int camera = 0;
	private Host host = null;
	private Protocol protocol;
	private State state = null;
	private Object source = null;
	/**
	 * Stays 0 until setJulianTime is called.
	 */
	private int julianTime = 0;
	private String friendlyName = null;
	private final Option<Integer> position;
/**
	 * We accept the source that produced the data being transfered.
	 *
	 * @param source 	the transfered object's source
	 * @param position	the position associated with the data, if any
	 */
	public TransferableData(Object source, Option<Integer> position) {
		// The array always holds exactly this one flavor.
		supportedDataFlavors[0] = DATA_FLAVOR;
		this.source = source;
		// Position is kept as given and may be none.
		this.position = position;
    }

	/**
	 * Retrieves the source that produced the dragged data.
	 *
	 * @return source object, may be null.
	 */
	public Object getSource() {
		return this.source;
	}

	/**
	 * Sets the camera associated with the dragged data.
	 *
	 * @param camera camera associated with host.
	 */
	public void setCamera(int camera) {
		this.camera = camera;
	}
	public int getCamera() {
		return this.camera;
	}

	/**
	 * Sets the host and protocol associated with the dragged data.
	 *
	 * @param host address associated with request
	 * @param protocol protocol associated with request
	 */
	public void setHost(Host host, Protocol protocol) {
		// The protocol is set only together with the host, and stays null until then.
		this.host = host;
		this.protocol = protocol;
	}
	public Host getHost() {
		return this.host;
	}

	/**
	 * State associated with host.
	 *
	 * @param state state associated with host.
	 */
	public void setState(State state) {
		this.state = state;
	}
	public State getState() {
		return this.state;
	}

	/**
	 * Replay time associated with host.
	 *
	 * @param about the time as a Julian time value.
	 */
	public void setJulianTime(int about) {
		this.julianTime = about;
	}
	public int getJulianTime() {
		return this.julianTime;
	}

	/**
	 * Returns the friendly name, the user will select this
	 *
	 * @return the friendly name, can be null
	 */
	public String getName() {
		return this.friendlyName;
	}

	/**
	 * Sets the friendly name, the user will select this.
	 *
	 * @param fn 	the name of the camera.
	 */
	public void setName(String fn) {
		this.friendlyName = fn;
	}

	/**
	 * @see Transferable#getTransferDataFlavors
	 */
	public DataFlavor[] getTransferDataFlavors() {
		// Returns the internal array itself, so a change by the caller alters this object's
		// flavors.
		return this.supportedDataFlavors;
	}

	/**
	 * @see Transferable#isDataFlavorSupported
	 */
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		if (flavor != null) {
			for (DataFlavor acceptable : this.supportedDataFlavors) {
				if (acceptable.equals(flavor))
					return true;
			}

		}
		return false;
	}

	/**
	 * @see Transferable#getTransferData
	 */
	@Nullable
	public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException {
		if (isDataFlavorSupported(flavor)) {
			// Returns this object itself, not a copy. An unsupported flavor gives null rather than
			// UnsupportedFlavorException.
			return this;
		}

		return null;
	}

	/** The dragged camera, for the site map. */
	public DMCamera getTransferData() {
		return new DMCamera(host.getInetAddress().some(), camera);
	}

	public Protocol getProtocol() {
		return protocol;
	}

	public Option<Integer> getPosition() {
		return this.position;
	}
}
