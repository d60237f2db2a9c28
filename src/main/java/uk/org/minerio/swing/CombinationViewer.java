/*
 * Extends JViewer so one component also drives camera telemetry and RTP audio, with all three
 * sharing one ControlSet. setControlSet wires a set to the viewer, the inner telemetry adapter and
 * the audio transmit thread, so each holds the same instance; the constructor does this with a
 * fresh default set. The audio receive and transmit threads are created lazily on first use and
 * then reused. Telemetry calls go through an inner adapter that forwards them to a
 * TelemetryControlSupport.
 */
package uk.org.minerio.swing;

import uk.org.minerio.control.Camera;
import uk.org.minerio.control.ControlSet;
import uk.org.minerio.control.TelemetryControl;
import uk.org.minerio.control.TelemetryControlSupport;

/**
 * A {@link uk.org.minerio.swing.JViewer JViewer} that also offers telemetry
 * control of the current {@link ControlSet} and RTP audio receive and
 * transmit threads.
 */

public final class CombinationViewer
	extends JViewer
{
	/**
	 * The telemetry adapter is built by the field initializer, before the constructor body runs,
	 * so it already exists when the constructor calls setControlSet.
	 */
	private final InnerTelemetryControl telemetry =
		new InnerTelemetryControl();

	/**
	 * Null until getAudioTxThread first creates it; setControlSet, including the one the
	 * constructor triggers, does this.
	 */
	private RTPAudioTransmitThread audioTx;
	/**
	 * Null until the first audioRx_startReceiving or audioRx_stopReceiving call creates it through
	 * getAudioRxThread.
	 */
	private RTPAudioReceiveThread audioRx;
	/**
	 * Default set, used until setControlSet replaces it.
	 */
	private ControlSet controlSet = new ControlSet();

	public CombinationViewer()
	{
		// Routes the default set through setControlSet so the viewer, the telemetry adapter and
		// the transmit thread are wired to it from the start.
		setControlSet(controlSet);
	}

	/**
	 * newCS must be non-null, because setViewerControl is called on it at once. Passing it on to
	 * both the adapter and the transmit thread keeps telemetry and audio transmission on the
	 * current set.
	 */
	public void setControlSet(ControlSet newCS)
	{
		controlSet = newCS;
		controlSet.setViewerControl(this);
		telemetry.setControlSet(controlSet);
		getAudioTxThread().setControlSet(controlSet);
	}

	public ControlSet getControlSet()
	{
		return controlSet;
	}

	public void audioRx_startReceiving()
	{
		getAudioRxThread().startListening();
	}

	/**
	 * Calls flush on the receive thread and keeps the field, so a later audioRx_startReceiving
	 * reuses the same thread object.
	 */
	public void audioRx_stopReceiving()
	{
		getAudioRxThread().flush();
	}

	public void telemetry_sendCommand(String command)
	{
		telemetry.sendCommand(command);
	}

	/**
	 * Static nested, so it holds no reference to the viewer. The camera and state change callbacks
	 * and setAutoHidePolicy do nothing, and getAutoHidePolicy always returns 0. Every other method
	 * forwards to tcs.
	 */
	static final class InnerTelemetryControl
		implements TelemetryControl
	{
		/**
		 * The support object is given this adapter when it is created.
		 */
		TelemetryControlSupport
			tcs = new TelemetryControlSupport(this);
		public void onCameraChange(Camera camera)
		{
		}
		public void onStateChange(State state)
		{
		}
		public void setAutoHidePolicy(int policy)
		{
		}
		public int getAutoHidePolicy()
		{
			return 0;
		}
		public void setControlSet(ControlSet cs)
		{
			tcs.setControlSet(cs);
		}
		public ControlSet getControlSet()
		{
			return tcs.getControlSet();
		}
		public void setDefaultSpeed(int speed)
		{
			tcs.setDefaultSpeed(speed);
		}
		public int getDefaultSpeed()
		{
			return tcs.getDefaultSpeed();
		}
		public void moveNorth()
		{
			tcs.moveNorth();
		}
		public void moveNorth(int speed)
		{
			tcs.moveNorth(speed);
		}
		public void moveNorthEast()
		{
			tcs.moveNorthEast();
		}
		public void moveNorthEast(int speed)
		{
			tcs.moveNorthEast(speed);
		}
		public void moveEast()
		{
			tcs.moveEast();
		}
		public void moveEast(int speed)
		{
			tcs.moveEast(speed);
		}
		public void moveSouthEast()
		{
			tcs.moveSouthEast();
		}
		public void moveSouthEast(int speed)
		{
			tcs.moveSouthEast(speed);
		}
		public void moveSouth()
		{
			tcs.moveSouth();
		}
		public void moveSouth(int speed)
		{
			tcs.moveSouth(speed);
		}
		public void moveSouthWest()
		{
			tcs.moveSouthWest();
		}
		public void moveSouthWest(int speed)
		{
			tcs.moveSouthWest(speed);
		}
		public void moveWest()
		{
			tcs.moveWest();
		}
		public void moveWest(int speed)
		{
			tcs.moveWest(speed);
		}
		public void moveNorthWest()
		{
			tcs.moveNorthWest();
		}
		public void moveNorthWest(int speed)
		{
			tcs.moveNorthWest(speed);
		}
		public void allStop()
		{
			tcs.allStop();
		}
		public void startZoomIn()
		{
			tcs.startZoomIn();
		}
		public void startZoomIn(int speed)
		{
			tcs.startZoomIn(speed);
		}
		public void stopZoomIn()
		{
			tcs.stopZoomIn();
		}
		public void startZoomOut()
		{
			tcs.startZoomOut();
		}
		public void startZoomOut(int speed)
		{
			tcs.startZoomOut(speed);
		}
		public void stopZoomOut()
		{
			tcs.stopZoomOut();
		}
		public void startFocusIn()
		{
			tcs.startFocusIn();
		}
		public void stopFocusIn()
		{
			tcs.stopFocusIn();
		}
		public void startFocusOut()
		{
			tcs.startFocusOut();
		}
		public void stopFocusOut()
		{
			tcs.stopFocusOut();
		}
		public void startIrisOpen()
		{
			tcs.startIrisOpen();
		}
		public void stopIrisOpen()
		{
			tcs.stopIrisOpen();
		}
		public void startIrisClose()
		{
			tcs.startIrisClose();
		}
		public void stopIrisClose()
		{
			tcs.stopIrisClose();
		}
		public void startPatrol()
		{
			tcs.startPatrol();
		}
		public void stopPatrol()
		{
			tcs.stopPatrol();
		}
		public void startAutoPan()
		{
			tcs.startAutoPan();
		}
		public void stopAutoPan()
		{
			tcs.stopAutoPan();
		}
		public void setPreset(int preset)
		{
			tcs.setPreset(preset);
		}
		public void gotoPreset(int preset)
		{
			tcs.gotoPreset(preset);
		}
		public void clearPreset(int preset)
		{
			tcs.clearPreset(preset);
		}
		public void sendCommand(String command)
		{
			tcs.sendCommand(command);
		}
		public void setTelemetryPort(int newPort)
		{
			tcs.setTelemetryPort(newPort);
		}
		public int getTelemetryPort()
		{
			return tcs.getTelemetryPort();
		}
	}

	/**
	 * Lazily creates the receive thread on first call and returns the same instance afterwards.
	 */
	private RTPAudioReceiveThread getAudioRxThread()
	{
		if (audioRx == null)
		{
			audioRx = new RTPAudioReceiveThread();
		}
		return audioRx;
	}

	/**
	 * Lazily creates the transmit thread with 8000 as its only argument on first call, then reuses
	 * it.
	 */
	private RTPAudioTransmitThread getAudioTxThread()
	{
		if (audioTx == null)
		{
			audioTx = new RTPAudioTransmitThread(8000);
		}
		return audioTx;
	}
}
