package uk.org.minerio.control;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import uk.org.minerio.event.CommentEvent;
import uk.org.minerio.event.CommentListener;
import uk.org.minerio.swing.JViewer;
import uk.org.minerio.swing.State;

/**
 * Implements TimeControl logic: passes the time of each picture and the pauses of the viewer to the
 * TimeControl that uses it, and moves the viewer to a chosen time.
 */
public class TimeControlSupport extends MineRioControlSupport implements TimeControl, CommentListener {

	private final TimeControl supportedClass;

	private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

	private boolean useGMTOffset = true;

	public TimeControlSupport(TimeControl creator) {
		supportedClass = creator;
		dateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/** Moves comment registration from the old viewer to the new one, and reports pauses. */
	private final PropertyChangeListener listener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if (ControlSet.viewerControl.matches(evt)) {
				for (JViewer old : ControlSet.viewerControl.oldValue(evt)) {
					old.removeCommentListener(TimeControlSupport.this);
				}
				for (JViewer newOne : ControlSet.viewerControl.newValue(evt)) {
					newOne.addCommentListener(TimeControlSupport.this);
				}
			} else if (ViewerProperties.state.matches(evt)) {
				if (ViewerProperties.state.newValue(evt).orSome(State.IDLE) == State.PAUSED) {
					onViewerPause();
				} else if (ViewerProperties.state.oldValue(evt).orSome(State.IDLE) == State.PAUSED) {
					onViewerUnPause();
				}
			}
		}
	};

	@Override
	public PropertyChangeListener propertyChangeListener() {
		return listener;
	}

	@Override
	public void setControlSet(ControlSet newCS) {
		ControlSet oldCS = getControlSet();
		if (oldCS != null && oldCS.getViewerControl() != null) {
			oldCS.getViewerControl().removeCommentListener(this);
		}
		super.setControlSet(newCS);
		if (newCS != null && newCS.getViewerControl() != null) {
			newCS.getViewerControl().addCommentListener(this);
		}
	}

	public void setUseGMTOffset(boolean b) {
		useGMTOffset = b;
	}

	public boolean isUseGMTOffset() {
		return useGMTOffset;
	}

	/**
	 * Moves the viewer to the time (ms since 1970): the device's local time when the GMT offset is
	 * used, else UTC. A live or idle viewer starts playing from there; otherwise its state is
	 * applied again at the new time.
	 */
	public void gotoTime(long time) {
		ControlSet cs = getControlSet();
		JViewer vc = cs != null ? cs.getViewerControl() : null;
		if (vc == null || vc.getHost().isNone()) {
			return;
		}
		if (useGMTOffset) {
			vc.setLocalJulianTime((int) (time / 1000));
		} else {
			vc.setJulianTime((int) (time / 1000));
		}
		State state = vc.getState();
		(state == State.LIVE || state == State.IDLE ? State.PLAY : state).applyTo(vc);
	}

	/** Reads the picture's time from its Date, Time and MSec fields; comments without a time are ignored. */
	@Override
	public void processCommentEvent(CommentEvent e) {
		String date = e.getData("Date: "), time = e.getTime(), ms = e.getMillisecs();
		if (date == null || time == null) {
			return;
		}
		Calendar datetime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		try {
			datetime.setTime(dateTimeFormat.parse(date + " " + time));
			datetime.add(Calendar.MILLISECOND, ms == null ? 0 : Integer.parseInt(ms.trim()));
			onNewTimeReceived(datetime, Integer.parseInt(e.getUTCOffset().trim()) * 60);
		} catch (ParseException ex) {
			// not a time
		} catch (NumberFormatException ex) {
			// not a number
		}
	}

	@Override
	public void onNewTimeReceived(Calendar datetime, int offsetInSeconds) {
		supportedClass.onNewTimeReceived(datetime, offsetInSeconds);
	}

	@Override
	public void onViewerPause() {
		supportedClass.onViewerPause();
	}

	@Override
	public void onViewerUnPause() {
		supportedClass.onViewerUnPause();
	}
}
