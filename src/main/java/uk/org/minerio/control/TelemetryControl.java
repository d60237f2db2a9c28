package uk.org.minerio.control;

import uk.org.minerio.swing.State;

/**
 * Interface for controlling telemetry over a camera.
 */
public interface TelemetryControl extends MineRioControl {

	/**
	 * Define the telemetry control types...
	 */
	final static public String TILT_UP = "2";
	final static public String TILT_DOWN = "8";

	/**
	 * Tilt - used to say end.
	 */
	final static public String TILT_END = "A";

	/**
	 * The pan...
	 */
	final static public String PAN_RIGHT = "6";
	final static public String PAN_LEFT = "4";

	/**
	 * The pan - used to say end.
	 */
	final static public String PAN_END = "B";

	/**
	 * Zooms...
	 */
	final static public String ZOOM_IN = "1";
	final static public String ZOOM_OUT = "3";

	/**
	 * Zoom - used to say end.
	 */
	final static public String ZOOM_END = "C";

	/**
	 * Focus ...
	 */
	final static public String FOCUS_IN = "7";
	/**
	 * FOCUS_NEAR and FOCUS_IN are the same code, as are FOCUS_FAR and FOCUS_OUT.
	 */
	final static public String FOCUS_NEAR = FOCUS_IN;
	final static public String FOCUS_OUT = "9";
	final static public String FOCUS_FAR = FOCUS_OUT;

	/**
	 * Focus - used to say end.
	 */
	final static public String FOCUS_END = "D";

	/**
	 * Iris...
	 */
	final static public String IRIS_OPEN = "0";
	final static public String IRIS_CLOSE = "5";

	/**
	 * Iris - used to say end.
	 */
	final static public String IRIS_END = "D";

	/**
	 * Stop.
	 */
	final static public String ALL_STOP = "#";

	/**
	 * This is the appropriate pan speed.
	 */
	final static public String[] PAN_SPEEDS = {
			"k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w",
			"x", "y", "z"

	};

	/**
	 * This is the appropripate tilt speed.
	 */
	final static public String[] TILT_SPEEDS = {
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W",
			"X", "Y", "Z"

	};

	/**
	 * Maximum a minimum speeds.
	 */
	final static public int MIN_SPEED = 0;
	/**
	 * Speeds index PAN_SPEEDS and TILT_SPEEDS, so this range must match their 16 entries, indices
	 * 0 to 15.
	 */
	final static public int MAX_SPEED = 15;

	/**
	 * Auxiliary on and off.
	 */
	final static public String AUX1_ON = "*415";
	final static public String AUX1_OFF = "*410";

	final static public String AUX2_ON = "*425";
	final static public String AUX2_OFF = "*420";

	final static public String AUX3_ON = "*435";
	final static public String AUX3_OFF = "*430";

	final static public String AUX4_ON = "*445";
	final static public String AUX4_OFF = "*440";

	/**
	 * Patrol on off/
	 */
	final static public String PATROL_ON = "*854001";
	final static public String PATROL_OFF = "*854000";

	/**
	 * Auto pan on/off.
	 */
	final static public String AUTO_PAN_ON = "*858001";
	final static public String AUTO_PAN_OFF = "*858000";

	/**
	 * Every command starts with this followed by the two-digit camera number, for example "*201"
	 * for camera 1.
	 */
	final static public String CAMERA_SELECT = "*2";

	/**
	 * Stores a preset.
	 */
	final static public String STORE_PRESET = "*7";

	/**
	 * Selects a preset.
	 */
	final static public String GO_TO_PRESET = "*9";

	/**
	 * Clears a preset.
	 */
	final static public String CLEAR_PRESET = "*883";

	final static public int DEFAULT_UDP_PORT = 1025;

	/**
	 * Constants indicating whether the camera telemetry area should be hidden
	 * under various conditions.
	 */
	final static public int AUTOHIDE_NEVER = 0;
	final static public int AUTOHIDE_NON_TELEMETRY_CAMERAS = 1;
	final static public int AUTOHIDE_IN_REPLAY = 2;
	final static public int AUTOHIDE_ALWAYS = 3;

	/**
	 * Zoom speed prefixes, slowest first.
	 */
	final static public String[] ZOOM_SPEEDS = {
			"E", "F", "G", "H", "I", "J"
	};

	/**
	 * Sets the default speed.
	 *
	 * @param speed the speed for all movements.
	 */
	void setDefaultSpeed(int speed);

	/**
	 * Get the default speed for the PTZ settings.
	 *
	 * @return the default speed.
	 */
	int getDefaultSpeed();


	/**
	 * Move a camera north with the default speed.
	 */
	void moveNorth();


	/**
	 * Move the camera north at <code>speed</code>.
	 *
	 * @param speed speed for the north.
	 */
	void moveNorth(int speed);


	/**
	 * Move the camera north east at the default speed.
	 */
	void moveNorthEast();


	/**
	 * Move the camera up to the north east with a given
	 * speed.
	 *
	 * @param speed - the speed.
	 */
	void moveNorthEast(int speed);


	/**
	 * Move the camera east at the default speed.
	 */
	void moveEast();


	/**
	 * Move the camera up to the east
	 *
	 * @param speed - the speed to go.
	 */
	void moveEast(int speed);


	/**
	 * Move the camera south east at the default speed.
	 */
	void moveSouthEast();


	/**
	 * Move the camera south east with a given speed.
	 *
	 * @param speed - the speed at which the camera will move.
	 */
	void moveSouthEast(int speed);


	/**
	 * Move the camera south at a default speed.
	 */
	void moveSouth();


	/**
	 * Move the camera down to the south.
	 *
	 * @param speed - the speed at which the camera will progress.
	 */
	void moveSouth(int speed);


	/**
	 * Move the camera south west at the default speed.
	 */
	void moveSouthWest();


	/**
	 * Move the camera south west at a give speed.
	 *
	 * @param speed - the speed in which the camera shall move to the south west.
	 */
	void moveSouthWest(int speed);


	/**
	 * Move a camera in a westerly direction at the default speed.
	 */
	void moveWest();


	/**
	 * Move the camera to the west.
	 *
	 * @param speed - the speed at which the camera will move.
	 */
	void moveWest(int speed);


	/**
	 * Move the camera to the north west at a default speed.
	 */
	void moveNorthWest();


	/**
	 * Moves the camera north west at the given speed, 0 to 15.
	 */
	void moveNorthWest(int speed);


	/**
	 * Halts all movement on the selected camera.
	 */
	void allStop();


	/**
	 * Start zooming in at a given speed.
	 *
	 * @param speed - speed to move
	 */
	void startZoomIn(int speed);

	/**
	 * Starts zooming in without a speed prefix.
	 */
	void startZoomIn();


	/**
	 * Stop zooming in.
	 */
	void stopZoomIn();


	/**
	 * Start zooming out at a given speed.
	 *
	 * @param speed - speed to move
	 */
	void startZoomOut(int speed);

	/**
	 * Starts zooming out without a speed prefix.
	 */
	void startZoomOut();


	/**
	 * Stop zooming out.
	 */
	void stopZoomOut();

	/**
	 * Focus in...
	 */
	void startFocusIn();

	/**
	 * Stops focusing in the near direction.
	 */
	void stopFocusIn();


	/**
	 * Focus out.
	 */
	void startFocusOut();


	/**
	 * Stop the focus in the out direction.
	 */
	void stopFocusOut();

	/**
	 * Start the iris opening wide.
	 */
	void startIrisOpen();

	/**
	 * Stop the iris from opening wide.
	 */
	void stopIrisOpen();


	/**
	 * Start the iris close.
	 */
	void startIrisClose();

	/**
	 * Stops closing the iris.
	 */
	void stopIrisClose();

	/**
	 * Start patrolling.
	 */
	void startPatrol();

	/**
	 * Stop patrolling.
	 */
	void stopPatrol();

	/**
	 * Start auto pan.
	 */
	void startAutoPan();

	/**
	 * Stop auto pan.
	 */
	void stopAutoPan();


	/**
	 * Sets a camera preset at a given position.
	 *
	 * @param preset - preset number.
	 */
	void setPreset(int preset);


	/**
	 * Directed our camera to the given preset.
	 *
	 * @param preset - preset number.
	 */
	void gotoPreset(int preset);


	/**
	 * Clears a given preset.
	 *
	 * @param preset - preset number.
	 */
	void clearPreset(int preset);


	/**
	 * Send a prepared telemetry command.
	 *
	 * @param command the command to send.
	 */
	void sendCommand(java.lang.String command);

	/**
	 * Sets the port to which telemetry commands are sent.
	 *
	 * @param newPort the new value.
	 */
	void setTelemetryPort(int newPort);


	/**
	 * Returns the port telemetry commands are sent to.
	 */
	public int getTelemetryPort();


	/**
	 * Called whenever the associated viewer's state changes.
	 *
	 * @param state the new viewer state.
	 */
	void onStateChange(uk.org.minerio.swing.State state);


	/**
	 * Called whenever the associated viewer's camera changes.
	 *
	 * @param cam - the new camera, may be null
	 */
	void onCameraChange(uk.org.minerio.control.Camera cam);

	/**
	 * Policy is one of the AUTOHIDE_* constants.
	 */
	void setAutoHidePolicy(int policy);

	int getAutoHidePolicy();
}
