package uk.org.minerio.control;

import fj.data.Option;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import uk.org.minerio.swing.JViewer;
import uk.org.minerio.swing.State;
import uk.org.minerio.util.MineRioLog;

/**
 * Pan and tilt telemetry control.
 */
public class TelemetryControlSupport extends
		uk.org.minerio.control.MineRioControlSupport implements
		uk.org.minerio.control.TelemetryControl {

	private static final String ERROR_UNABLE_TO_CREATE_UDP_SEND_SOCKET = "unable to create UDP send socket for telemetry";

	private static final Logger log = Logger.getLogger(TelemetryControlSupport.class);

	/**
	 * Every command built here separates the camera selection from the following command with
	 * this.
	 */
	final static private String DELAY = "~~";

	/**
	 * All our commands will be sent via this socket, save us from repeatedly
	 * creating and destroying them.
	 */
	private static DatagramSocket socket = null;

	/**
	 * Reference to our creator, which receives camera and state changes.
	 */
	private TelemetryControl supported = null;
	/**
	 * The default speed.
	 */
	private int defaultSpeed = 0;

	/**
	 * The address to our camera.
	 */
	private Host address = null;

	/**
	 * The camera is selected
	 */
	private String camera = "01";

	/**
	 * Hide policy.
	 */
	private int autohidePolicy = AUTOHIDE_ALWAYS;

	public TelemetryControlSupport(TelemetryControl creator) {

		/**
		 * Save a reference to our creator.
		 */
		this.supported = creator;
	}

	/**
	 * Set the default speed settings.
	 * <br>
	 *
	 * @param speed The default PTZ speed: range 0 (slowest) to 15 (fastest).
	 * @see #getDefaultSpeed
	 * @see #MIN_SPEED
	 * @see #MAX_SPEED
	 */
	public void setDefaultSpeed(int speed) {
		// An out-of-range speed is ignored, and the previous default is kept.
		if (speed >= MIN_SPEED && speed <= MAX_SPEED) {
			this.defaultSpeed = speed;
		}
	}

	/**
	 * Retrieves the current default speed, as set by
	 * {@link #setDefaultSpeed(int) setDefaultSpeed()}.
	 * <br>
	 *
	 * @return the default PTZ speed: range 0 (slowest) to 15 (fastest).
	 */
	public int getDefaultSpeed() {
		return (this.defaultSpeed);
	}

	/**
	 * Move camera north at a default speed.
	 */
	public void moveNorth() {
		moveNorth(this.defaultSpeed);
	}

	/**
	 * Move the camera towards the north.
	 * <p/>
	 * This command lets you control PTZ (Pan Tilt Zoom) cameras.
	 *
	 * @param speed Scan speed.
	 * @see #moveNorth
	 */
	public void moveNorth(int speed) {
		// Example: camera "01" at speed 5 gives "*201~~#P2". Math.min clamps only the top, so
		// speed 20 uses index 15, while a negative speed throws ArrayIndexOutOfBoundsException.
		// The leading ALL_STOP comes before the new movement.
		sendCommand(CAMERA_SELECT + this.camera + DELAY + ALL_STOP
				+ TILT_SPEEDS[Math.min(speed, TILT_SPEEDS.length - 1)]
				+ TILT_UP);
	}

	/**
	 * Go north east using the default speed.
	 */
	public void moveNorthEast() {
		moveNorthEast(this.defaultSpeed);
	}

	/**
	 * Move north east.
	 */
	public void moveNorthEast(int speed) {
		// Diagonals send a tilt and a pan, each with its own prefix, both taken from the same
		// speed.
		sendCommand(CAMERA_SELECT + this.camera + DELAY + ALL_STOP
				+ TILT_SPEEDS[Math.min(speed, TILT_SPEEDS.length - 1)]
				+ TILT_UP
				+ PAN_SPEEDS[Math.min(speed, PAN_SPEEDS.length - 1)]
				+ PAN_RIGHT);
	}

	/**
	 * Move camera east at default speed.
	 */
	public void moveEast() {
		moveEast(this.defaultSpeed);
	}

	/**
	 * See command for more details.
	 *
	 * @param speed Scan speed.
	 * @see #moveNorth
	 */
	public void moveEast(int speed) {
		sendCommand(CAMERA_SELECT + this.camera + DELAY + ALL_STOP
				+ PAN_SPEEDS[Math.min(speed, PAN_SPEEDS.length - 1)]
				+ PAN_RIGHT);
	}

	/**
	 * Move camera south east with default speed.
	 */
	public void moveSouthEast() {
		moveSouthEast(this.defaultSpeed);
	}

	/**
	 * Move the camera south east.
	 *
	 * @param speed Scan speed: 0 = slowest; 15 = fastest.
	 * @see #moveNorth
	 */
	public void moveSouthEast(int speed) {
		sendCommand(CAMERA_SELECT + this.camera + DELAY + ALL_STOP
				+ TILT_SPEEDS[Math.min(speed, TILT_SPEEDS.length - 1)]
				+ TILT_DOWN
				+ PAN_SPEEDS[Math.min(speed, PAN_SPEEDS.length - 1)]
				+ PAN_RIGHT);
	}

	/**
	 * Move camera south at default speed.
	 */
	public void moveSouth() {
		moveSouth(this.defaultSpeed);
	}

	/**
	 * Move the camera facing south.
	 * <p/>
	 * See {@link #moveNorth} for more details.
	 *
	 * @param speed The movement speed: range 0 (slowest) to 15 (fastest).
	 * @see #moveNorth
	 */
	public void moveSouth(int speed) {
		sendCommand(CAMERA_SELECT + this.camera + DELAY + ALL_STOP
				+ TILT_SPEEDS[Math.min(speed, TILT_SPEEDS.length - 1)]
				+ TILT_DOWN);
	}

	/**
	 * Move camera south west at default speed.
	 * <p/>
	 * See default {@link #moveNorth} command.
	 */
	public void moveSouthWest() {
		moveSouthWest(this.defaultSpeed);
	}

	/**
	 * See command for {@link #moveNorth}.
	 *
	 * @param speed - the speed.
	 */
	public void moveSouthWest(int speed) {
		sendCommand(CAMERA_SELECT + this.camera + DELAY + ALL_STOP
				+ TILT_SPEEDS[Math.min(speed, TILT_SPEEDS.length - 1)] + TILT_DOWN
				+ PAN_SPEEDS[Math.min(speed, PAN_SPEEDS.length - 1)]
				+ PAN_LEFT);
	}

	/**
	 * Move camera west at default speed.
	 */
	public void moveWest() {
		moveWest(this.defaultSpeed);
	}

	/**
	 * Move the camera west at a given speed.
	 *
	 * @param speed Scan speed.
	 * @see #moveNorth
	 */
	public void moveWest(int speed) {
		sendCommand(CAMERA_SELECT + this.camera + DELAY + ALL_STOP
				+ PAN_SPEEDS[Math.min(speed, PAN_SPEEDS.length - 1)]
				+ PAN_LEFT);
	}

	/**
	 * Move the camera towards a north west heading.
	 */
	public void moveNorthWest() {
		moveNorthWest(this.defaultSpeed);
	}

	/**
	 * See command for {@link #moveNorth}.
	 */
	public void moveNorthWest(int speed) {
		sendCommand(CAMERA_SELECT + this.camera + DELAY + ALL_STOP
				+ TILT_SPEEDS[Math.min(speed, TILT_SPEEDS.length - 1)] + TILT_UP
				+ PAN_SPEEDS[Math.min(speed, PAN_SPEEDS.length - 1)]
				+ PAN_LEFT);
	}

	/**
	 * Zooming makes the current viewing image even bigger.
	 *
	 * @see #moveNorth
	 */
	public void startZoomIn() {
		sendCommand(CAMERA_SELECT + this.camera + DELAY + ZOOM_IN);
	}

	public void startZoomIn(int speed) {
		// Speed is not clamped here. Only 0 to 5 are valid, and other values throw
		// ArrayIndexOutOfBoundsException.
		sendCommand(CAMERA_SELECT + this.camera + DELAY + ZOOM_SPEEDS[speed]
				+ ZOOM_IN);
	}

	/**
	 * See {@link #moveNorth}.
	 */
	public void stopZoomIn() {
		sendCommand(CAMERA_SELECT + this.camera + DELAY + ZOOM_END);
	}

	/**
	 * See {@link #moveNorth}.
	 */
	public void startZoomOut() {
		sendCommand(CAMERA_SELECT + this.camera + DELAY + ZOOM_OUT);
	}

	public void startZoomOut(int speed) {
		sendCommand(CAMERA_SELECT + this.camera + DELAY + ZOOM_SPEEDS[speed]
				+ ZOOM_OUT);
	}

	/**
	 * Sends the same zoom end command as {@link #stopZoomIn}.
	 * See {@link #moveNorth}.
	 */
	public void stopZoomOut() {
		stopZoomIn();
	}

	/**
	 * Focus in... Literally sends the near command.
	 *
	 * @see #moveNorth
	 */
	public void startFocusIn() {
		sendCommand(CAMERA_SELECT + this.camera + DELAY + FOCUS_NEAR);
	}

	/**
	 * Stop focus in.
	 */
	public void stopFocusIn() {
		sendCommand(CAMERA_SELECT + this.camera + DELAY + FOCUS_END);
	}

	/**
	 * Focus out...
	 */
	public void startFocusOut() {
		sendCommand(CAMERA_SELECT + this.camera + DELAY + FOCUS_FAR);
	}

	/**
	 * Stop focus out
	 */
	public void stopFocusOut() {
		sendCommand(CAMERA_SELECT + this.camera + DELAY + FOCUS_END);
	}

	/**
	 * See {@link #moveNorth}.
	 */
	public void startIrisOpen() {
		sendCommand(CAMERA_SELECT + this.camera + DELAY + IRIS_OPEN);
	}

	/**
	 * See {@link #moveNorth}.
	 */
	public void stopIrisOpen() {
			sendCommand(CAMERA_SELECT + this.camera + DELAY + IRIS_END);
	}

	/**
	 * See {@link #moveNorth}.
	 */
	public void startIrisClose() {
		sendCommand(CAMERA_SELECT + this.camera + DELAY + "" + IRIS_CLOSE);
	}

	/**
	 * See method for {@link #moveNorth}.
	 */
	public void stopIrisClose() {
		// FOCUS_END equals IRIS_END, so this sends the same command as stopIrisOpen.
		sendCommand(CAMERA_SELECT + this.camera + DELAY + "" + FOCUS_END);
	}

	/**
	 * See method for {@link #moveNorth}.
	 */
	public void startPatrol() {
		sendCommand(CAMERA_SELECT + this.camera + DELAY + PATROL_ON);
	}

	/**
	 * See method {@link #moveNorth}.
	 */
	public void stopPatrol() {
		sendCommand(CAMERA_SELECT + this.camera + DELAY + PATROL_OFF);
	}

	public void startAutoPan() {
		sendCommand(CAMERA_SELECT + this.camera + DELAY + AUTO_PAN_ON);
	}

	public void stopAutoPan() {
		sendCommand(CAMERA_SELECT + this.camera + DELAY + AUTO_PAN_OFF);
	}

	public void startAux1() {
		sendCommand(CAMERA_SELECT + this.camera + DELAY + AUX1_ON);
	}

	public void stopAux1() {
		sendCommand(CAMERA_SELECT + this.camera + DELAY + AUX1_OFF);
	}

	public void startAux2() {
		sendCommand(CAMERA_SELECT + this.camera + DELAY + AUX2_ON);
	}

	public void stopAux2() {
		sendCommand(CAMERA_SELECT + this.camera + DELAY + AUX2_OFF);
	}

	public void startAux3() {
		sendCommand(CAMERA_SELECT + this.camera + DELAY + AUX3_ON);
	}

	public void stopAux3() {
		sendCommand(CAMERA_SELECT + this.camera + DELAY + AUX3_OFF);
	}

	public void startAux4() {
		sendCommand(CAMERA_SELECT + this.camera + DELAY + AUX4_ON);
	}

	public void stopAux4() {
		sendCommand(CAMERA_SELECT + this.camera + DELAY + AUX4_OFF);
	}

	public void setPreset(int preset) {

		String presetStr;

		// Pads to at least two digits: 5 gives "05". There is no upper bound, so 123 sends three
		// digits.
		if (preset < 10) {
			presetStr = "0" + preset;
		} else {
			presetStr = String.valueOf(preset);
		}

		sendCommand(CAMERA_SELECT + this.camera + DELAY + STORE_PRESET + presetStr);
	}

	public void gotoPreset(int preset) {

		String presetStr;

		// Same two-digit padding as setPreset.
		if (preset < 10) {
			presetStr = "0" + preset;
		} else {
			presetStr = String.valueOf(preset);
		}
		sendCommand(CAMERA_SELECT + this.camera + DELAY + GO_TO_PRESET + presetStr);
	}

	public void clearPreset(int preset) {
		if (preset > 999 || preset < 0) {
			return;
		}

		String presetStr;

		// Pads to three digits: 7 gives "007", 42 gives "042", 123 gives "123". Values outside 0
		// to 999 are dropped above, and nothing is sent.
		if (preset > 99) {
			presetStr = String.valueOf(preset);
		} else if (preset > 9) {
			presetStr = "0" + preset;
		} else {
			presetStr = "00" + preset;
		}
		sendCommand(CAMERA_SELECT + this.camera + DELAY + CLEAR_PRESET + presetStr);
	}

	/**
	 * Stop all movement.
	 */
	public void allStop() {
		sendCommand(CAMERA_SELECT + this.camera + DELAY + "" + ALL_STOP + ALL_STOP);
	}

	/**
	 * Sends a pan/tilt command to the remote camera via UDP, to the
	 * telemetry port of the current host. Nothing is sent if there is no host.
	 *
	 * @param command Pan/tilt command to send.
	 * @throws IllegalStateException if the host cannot handle telemetry commands.
	 */
	public void sendCommand(String command) {
		try {
			// With no host, the command is dropped silently.
			if (this.address != null) {
				final Option<DatagramPacket> packet =
						this.address.createDatagramPacket(command.getBytes(), command.length(), getTelemetryPort());
                // This is unchecked and is not caught below, so it reaches the caller.
                if (!packet.isSome())
                    throw new IllegalStateException(address + " is unable to handle telemetry commands.");
                getSocket().send(packet.some());
			}
		} catch (IOException ex) {
			System.err.println("Unable to send telemetry command:");
			if (log.isEnabledFor(Level.DEBUG)) {
				log.debug(ex.getMessage());
			}
		}
	}

    /**
	 * @see #getTelemetryPort()
	 */
	public void setTelemetryPort(int newPort) {
		// The port cannot be set here. The call only prints a stack trace and returns.
		new UnsupportedOperationException().printStackTrace();
	}

	public int getTelemetryPort() {
		// The port always comes from the viewer, so a control set with a viewer is required.
		return getControlSet().getViewerControl().getTelemetryPort();
	}

	/**
	 * Our property change listener looks for changes in host, state and camera.
	 * <p/>
	 * <ul>
	 * <li>Host will be used to address destination of telemetry control.</li>
	 * <li>Camera will be used to address intended camera destination.</li>
	 * <li>Status will be used to determine the availability of telemetry.</li>
	 * </ul>
	 */
	private final PropertyChangeListener listener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {

			if (ViewerProperties.host.matches(evt)
					|| ControlSet.viewerControl.matches(evt)) {

				JViewer vc;

				// A viewer without a host is treated like no viewer, and the else branch clears
				// the address.
				if ((vc = getControlSet().getViewerControl()) != null && vc.getHost().isSome()) {

					TelemetryControlSupport.this.address = vc.getHost().some();

					/**
					 * Set camera to match that selected.  Currently use a String, so pad
					 * out single digit cameras with leading zero as required by telemetry commands.
					 */
					if (vc.getCamera() < 10) {
						TelemetryControlSupport.this.camera = "0" + vc.getCamera();
					} else {
						TelemetryControlSupport.this.camera = String.valueOf(vc.getCamera());
					}

					onStateChange(vc.getState());

					Camera cam = null;

					// Camera numbers are 1-based, so camera 3 is cameras[2]. A number that is zero
					// or out of range gives null.
					if (vc.getCamera() > 0 && vc.getCameras() != null
							&& vc.getCamera() - 1 < vc.getCameras().length
                            ) {
						cam = vc.getCameras()[vc.getCamera() - 1];
                    }

					onCameraChange(cam);
				} else {
					// With a null address, sendCommand drops every command. The camera string
					// keeps its last value.
					TelemetryControlSupport.this.address = null;
					onStateChange(State.IDLE);
				}

			}

			else if (ViewerProperties.camera.matches(evt)) {
                // A missing new value becomes 0, which gives camera "00" and a null camera below.
                final int newCamera = (ViewerProperties.camera.newValue(evt).orSome(0));
				final JViewer vc = TelemetryControlSupport.this.getControlSet().getViewerControl();
				if (vc == null)
					log.warn("vc == null");
				else {
					/**
					 * Set camera to match that selected.  Currently use a String, so pad
					 * out single digit cameras with leading zero as required by telemetry commands.
					 */
					if (newCamera < 10)
						TelemetryControlSupport.this.camera = "0" + newCamera;
					else
						TelemetryControlSupport.this.camera = String.valueOf(newCamera);

                    final Camera[] cameras = vc.getCameras();
					// When there is no camera list, onCameraChange is not called at all.
					if (cameras == null)
						log
								.warn("cameras == null");
					else {
						if (newCamera > 0 && newCamera <= cameras.length)
							onCameraChange(cameras[newCamera - 1]);
						else
							onCameraChange(null);
					}
				}
			}

			else if (ViewerProperties.state.matches(evt)) {
				final JViewer viewerControl = TelemetryControlSupport.this.getControlSet().getViewerControl();
				if (viewerControl == null)
					log
							.warn("viewerControl == null");
				else {
					onStateChange(viewerControl.getState());
				}
			}
		}
	};

	/**
	 * This always returns the same listener instance, so it can be removed as well as added.
	 */
	public PropertyChangeListener propertyChangeListener() {
		return listener;
	}

	/**
	 * Copies the current host and camera from the new ControlSet. Without a
	 * viewer or a host, the camera falls back to "01" and the address is cleared.
	 */
	public void setControlSet(ControlSet controlSet) {
		// The superclass is updated first.
		super.setControlSet(controlSet);
		final JViewer vc;
		if (controlSet == null || (vc = controlSet.getViewerControl()) == null) {
			this.camera = "01";
			this.address = null;
		} else {

			if (vc.getCamera() < 10) {
				this.camera = "0" + vc.getCamera();
			} else {
				this.camera = String.valueOf(vc.getCamera());
			}
			if (vc.getHost().isSome()) {
				this.address = vc.getHost().some();
			} else {
				// With no host, the camera resets to "01" even though the viewer has a camera.
				this.camera = "01";
				this.address = null;
			}
		}
	}

	/**
	 * @see TelemetryControl#onCameraChange(Camera)
	 */
	public void onCameraChange(Camera cam) {
		// Changes are forwarded to the creator, which must not be null.
		supported.onCameraChange(cam);
	}

	public void onStateChange(State state) {
		supported.onStateChange(state);
	}

	public void setAutoHidePolicy(int policy) {
		// The policy is stored only and is not checked against the AUTOHIDE_* range.
		this.autohidePolicy = policy;
	}

	public int getAutoHidePolicy() {
		return this.autohidePolicy;
	}

	/**
	 * Synchronized so concurrent first calls create only one socket. If creation fails it stays
	 * null, and the next call tries again.
	 */
	private synchronized static DatagramSocket getSocket() {
		if (socket == null)
			try {
				socket = new DatagramSocket();
			} catch (SocketException ex) {
                MineRioLog.logError(TelemetryControlSupport.class, ERROR_UNABLE_TO_CREATE_UDP_SEND_SOCKET, ex);
				socket = null;
			}
		return socket;
	}

}
