package uk.org.minerio.control;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.TimeZone;

import uk.org.minerio.event.CommentEvent;
import uk.org.minerio.event.CommentListener;
import uk.org.minerio.swing.JViewer;

/**
 * Implements AccelerometerControl logic and interacts with the MinimalAccelerometerControl which uses it.
 * @see AccelerometerControl
 * @see MinimalAccelerometerControl
 */
public class AccelerometerControlSupport extends MineRioControlSupport implements AccelerometerControl, CommentListener {

	/** The MinimalAccelerometerControl that uses this. */
	private MinimalAccelerometerControl supportedClass = null;
	/** Formatter for the custom header date stamp on Lanceloets. */
	private final DateFormat dateFormatter = new SimpleDateFormat("dd/MM/yy");
	/** Formatter for the custom header time stamp on Lanceloets. */
	private final DateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss");
	
	/**
	 * Constructs the instance for the MinimalAccelerometerControl.
	 * @param creator the MinimalAccelerometerControl that is using this class.
	 */
	public AccelerometerControlSupport(MinimalAccelerometerControl creator) {
		supportedClass = creator;
		timeFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	
	/**
	 * When the viewer control changes, this listener moves comment registration from each old
	 * viewer to each new one.
	 */
	private final PropertyChangeListener listener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if (ControlSet.viewerControl.matches(evt)) {
				for (JViewer old : ControlSet.viewerControl.oldValue(evt)) {
					old.removeCommentListener(AccelerometerControlSupport.this);
				}
				for (JViewer newOne : ControlSet.viewerControl.newValue(evt)) {
					newOne.addCommentListener(AccelerometerControlSupport.this);
				}
			}
		}
	};
	
	@Override
	public PropertyChangeListener propertyChangeListener() {
		return listener;
	}
	
	/**
	 * Deregisters from the old viewer before switching sets and registers afterwards, so this is
	 * never listening on both.
	 */
	@Override
	public void setControlSet(ControlSet newCS) {
		ControlSet oldCS = getControlSet();
		JViewer vc;
		
		if (oldCS != null) {
			if ((vc = oldCS.getViewerControl()) != null) {
				vc.removeCommentListener(this);
			}
		}
		
		super.setControlSet(newCS);
		
		if (newCS != null) {
			JViewer newVc;
			if ((newVc = newCS.getViewerControl()) != null) {
				newVc.addCommentListener(this);
			}
		}
	}

	/**
	 * Processes a new comment event from a JViewer.
	 * 
	 * Creates several readings from the accelerometer field.
	 * These are added to a list, which is passed to the MinimalAccelerometerControl.
	 * 
	 * If any of the Timestamps from the incoming comment are invalid, or the comment
	 * doesn't have an accelerometer field, then the event is ignored.
	 * 
	 * Note that if the comment has fewer than 10 tokens in the accelerometer field,
	 * the junk values of "0.00" are used for Z.
	 * 
	 * @see uk.org.minerio.event.CommentListener
	 */
	@Override
	public void processCommentEvent(CommentEvent e) {
		
		String data = e.getAcceleration();
		
		if (data == null) return;
		
		long frameTimestamp;
		try {
			frameTimestamp = dateFormatter.parse(e.getData("Date: ")).getTime()
							+ timeFormatter.parse(e.getTime()).getTime()
							+ Integer.parseInt(e.getMillisecs());
		} catch (ParseException ex) {
			// This might happen if the layout of the custom header changes.
			// Just ignore this comment altogether.
			return;
		} catch (NumberFormatException ex) {
			// This probably means that the millisecs field wasn't present
			// in the comment.
			return;
		}
		
		// Truncate to the 100 ms reading interval.
		frameTimestamp -= frameTimestamp%100;
		
		StringTokenizer st = new StringTokenizer( data, "," );
		// A token count other than 10 or 15 only logs a warning; the comment is still processed.
		if ( st.countTokens() != 10 && st.countTokens() != 15 ) {
			System.err.printf("WARNING: Invalid number of tokens found (%d)\n", st.countTokens());
			System.err.println(e.getComment());
		}
		
		List<AccelerometerReading> readings = new ArrayList<AccelerometerReading>();
		
		long timestamp = frameTimestamp - ((5-1)*100);
		
		class AccelerometerReadingWithoutZ {
			final float x;
			final float y;
			
			AccelerometerReadingWithoutZ(float x, float y) {
				this.x = x;
				this.y = y;
			}
		}
		
		List<AccelerometerReadingWithoutZ> withoutZ = new ArrayList<AccelerometerReadingWithoutZ>();
		
		// Up to five coordinate pairs are read first, and the tokens left over are Z values in the
		// same order. With 15 tokens, tokens 11 to 15 are Z for readings 1 to 5. With 10 tokens
		// there is no Z, so every Z is 0.
		while (st.hasMoreTokens() && withoutZ.size() < 5) {
			float x = getFloatFromString(st.nextToken().trim());
			
			if (st.hasMoreTokens()) {
				float y = getFloatFromString(st.nextToken().trim());
				
				withoutZ.add(new AccelerometerReadingWithoutZ(x, y));
				timestamp += 100;
			} else {
				// An unpaired last token is dropped.
				break;
			}
		}
		
		for (int i = 0; i < withoutZ.size(); i++) {
			// Missing Z values default to zero.
			float z;
			try {
				z = getFloatFromString(st.nextToken().trim());
			} catch (NoSuchElementException ex) {
				z = 0f;
			}
			
			readings.add(new AccelerometerReading(timestamp - (withoutZ.size() - i) * 100L,
					withoutZ.get(i).x, withoutZ.get(i).y, z));
		}
		
		onNewReadings(readings);
	}

	/* (non-Javadoc)
	 * @see uk.org.minerio.control.AccelerometerControl#onNewReadings(java.util.List)
	 */
	@Override
	public void onNewReadings(List<AccelerometerReading> readings) {
		supportedClass.onNewReadings(readings);
	}
	
	/**
	 * Converts a string giving a float into a float.
	 * This will always work, as sometimes Lancelot sends "0.00"
	 * instead of 0 (invalid).
	 * @param string a String containing something that looks
	 *               like a float, maybe, hopefully.
	 * @return a float value or 0 if parsing fails.
	 */
	private static float getFloatFromString(String string) {
		// Any unparseable text yields 0 after a warning, so one bad field never drops the whole
		// comment.
		float f = 0f;
		
		try {
			f = Float.valueOf(string);
		} catch (NumberFormatException ex) {
			System.err.printf("WARNING: Invalid string supplied (\"%s\")\n", string);
		}
		
		return f;
	}

}
