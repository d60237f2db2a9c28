/*
 * Runs alarm-event searches for a viewer and forwards their progress to the creating
 * EventDBControl and to registered SearchEventListeners. Each search runs on a SearchThread that
 * requests a CSV listing over the viewer's HTTP connection, parses it line by line, keeps the
 * results sorted by start time and reports every new match. startSearching cancels and joins any
 * running search before starting the next one; all searches share a single EventQueryParams. The
 * start times of the first and last results are kept so that the previous and next calls can page
 * from them. Selecting an alarm drives the viewer on a background thread, and a sequence counter
 * makes older selections give way to newer ones.
 */
package uk.org.minerio.control;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import uk.org.minerio.event.SearchEventListener;
import uk.org.minerio.swing.JViewer;
import uk.org.minerio.util.Strings;

public final class EventDBControlSupport extends MineRioControlSupport implements
		EventDBControl {

	private static final Logger _log = org.apache.log4j.Logger
			.getLogger(EventDBControlSupport.class);

	private final EventDBControl _supportedClass;

	private SearchThread _search;

	/**
	 * Kept zero or negative: setDefaultNumberOfAlarms turns 50 into -50, and
	 * getDefaultNumberOfAlarms reports the absolute value.
	 */
	private int _defaultListLength = -100;

	private uk.org.minerio.swing.State _actionOnSelect = uk.org.minerio.swing.State.PAUSED;

	/**
	 * Seconds to rewind before an alarm's start when it is selected; setPreAlarmPeriod clamps it
	 * to 0 or more.
	 */
	private int _preAlarm;

	private int _searchTimeout = 10;

	private final EventQueryParams _eventQueryParams;

	private int _previousJulianStartTime;

	private int _nextJulianStartTime;

	private EventListenerList _listenerList;

	private static final String EXISTS = "exists";

	/**
	 * Set by setControlSet; when false, a host change only clears the list through
	 * onHostChange(null) and starts no search.
	 */
	private boolean refreshAutomaticallyOnHostChange = true;

	/**
	 * Incremented on every alarm selection so that a selection thread can tell whether a newer
	 * selection has started since.
	 */
	private final AtomicInteger _selectSeq = new AtomicInteger();

	public EventDBControlSupport(EventDBControl creator) {
		_supportedClass = creator;
		_eventQueryParams = new EventQueryParams(-30);
	}

	private EventListenerList getListenerList() {
		if (_listenerList == null)
			_listenerList = new EventListenerList();
		return _listenerList;
	}

	public void addSearchEventListener(SearchEventListener searchListener) {
		getListenerList().add(SearchEventListener.class, searchListener);
	}

	public EventQueryParams getEventQueryParams() {
		return _eventQueryParams;
	}

	public void setPreAlarmPeriod(int seconds) {
		_preAlarm = seconds > 0 ? seconds : 0;
	}

	public int getPreAlarmPeriod() {
		return _preAlarm;
	}

	public void setActionOnEventSelect(uk.org.minerio.swing.State action) {
		_actionOnSelect = action;
	}

	public uk.org.minerio.swing.State getActionOnEventSelect() {
		return _actionOnSelect;
	}

	/**
	 * Each call starts a thread that locks on the viewer and acts only if no later call has
	 * changed _selectSeq. For example, if selections 1 and 2 are made quickly and thread 1 gets
	 * the lock after 2 was issued, thread 1 does nothing. In alarm-still mode the viewer is always
	 * stopped. Otherwise, with a 5 s pre-alarm and a start time of 1000, it seeks to 995 before
	 * applying the chosen action.
	 */
	public void changeAlarmEvent(final EventDBEvent newAlarm) {
		ControlSet controlSet;
		if ((controlSet = getControlSet()) != null) {
			final JViewer vc = controlSet.getViewerControl();
			if (vc != null) {
				final int seq = _selectSeq.incrementAndGet();
				new Thread() {
					@Override
					public void run() {
						synchronized (vc) {
							if (seq != _selectSeq.get())
								return;
							vc.setAlarmEvent(newAlarm);
							if (vc.isAlarmStillMode()) {
								vc.stop();
							} else {
								if (getPreAlarmPeriod() > 0)
									vc.setJulianTime(newAlarm
											.getJulianStartTime()
											- getPreAlarmPeriod());
								switch (getActionOnEventSelect()) {
								case LIVE:
									vc.live();
									break;
								case PLAY:
									vc.play();
									break;
								case REWIND:
									vc.rewind();
									break;
								case FORWARD:
									vc.fastForward();
									break;
								case IDLE:
									vc.stop();
									break;
								case PAUSED:
									vc.stop();
									break;
								}
							}
						}
					}
				}
						.start();
			}
		}
	}

	public void onHostChange(final EventDBEvent[] newAlarms) {
		_supportedClass.onHostChange(newAlarms);
	}

	public void setControlSet(ControlSet newCS) {
		setControlSet(newCS, true);
	}

	/**
	 * With refresh on and a viewer present, the query is reset to all cameras, no text and CSV,
	 * and a search starts. With no viewer, listeners are told the list is empty.
	 */
	public void setControlSet(ControlSet newCS, boolean refresh) {
		super.setControlSet(newCS);
		refreshAutomaticallyOnHostChange = refresh;
		if (refresh) {
			if ((newCS != null) && (newCS.getViewerControl() != null)) {
				_eventQueryParams.clearCamMask();
				_eventQueryParams.setText("");
				_eventQueryParams.setFormat("csv");
				_eventQueryParams.setDefaultListLength(_defaultListLength);
				startSearching();
			} else {
				onHostChange(null);
			}
		}
	}

	/**
	 * On a viewer or host change, any running search is stopped and the query is reset. A new
	 * search then starts if a viewer exists; otherwise the list is cleared.
	 */
	private final PropertyChangeListener listener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			if (!refreshAutomaticallyOnHostChange
					&& ViewerProperties.host.matches(evt)) {
				onHostChange(null);
				return;
			}

			if (ControlSet.viewerControl.matches(evt)
					|| ViewerProperties.host.matches(evt)) {
				if (_search != null)
					stopCurrentSearch();
				_eventQueryParams.reset();
				_eventQueryParams.clearCamMask();
				_eventQueryParams.setText("");
				_eventQueryParams.setFormat("csv");
				if (getControlSet() != null) {
					if (getControlSet().getViewerControl() != null) {
						startSearching();
					} else {
						onHostChange(null);
					}
				} else {
					onHostChange(null);
				}
			}
		}
	};

	public PropertyChangeListener propertyChangeListener() {
		return listener;
	}

	/**
	 * Negative values fall back to 10 seconds; 0 is accepted.
	 */
	public void setSearchTimeout(int seconds) {
		_searchTimeout = seconds >= 0 ? seconds : 10;
	}

	public void startSearching() {
		stopCurrentSearch();
		_search = new SearchThread(_eventQueryParams, _searchTimeout);
		_search.start();
	}

	/**
	 * Pages back from the earliest start time of the last result set; a length of 20 is sent as
	 * -20.
	 */
	public void getPreviousAlarms(int listLength) {
		_eventQueryParams.setTime(_previousJulianStartTime);
		_eventQueryParams.setFormat("csv");
		_eventQueryParams.setListlength(-1 * listLength);
		startSearching();
	}

	public void getNextAlarms(int listLength) {
		_eventQueryParams.setTime(_nextJulianStartTime);
		_eventQueryParams.setFormat("csv");
		_eventQueryParams.setListlength(listLength);
		startSearching();
	}

	public void resetRange() {
		_eventQueryParams.resetRange();
	}

	public SearchThread getSearchThread() {
		return _search;
	}

	/**
	 * Cancelling closes the HTTP connection, interrupting breaks the read loop's sleep, and join
	 * waits for the thread to end. searchFinished is then sent on the Swing thread with the
	 * partial results, so listeners may receive it both from the thread and from here. If the join
	 * is interrupted, _search stays set.
	 */
	public void stopCurrentSearch() {
		if (_search != null && _search.isAlive()) {
			try {
				_search.cancelSearch();
				_search.interrupt();
				_search.join();
				final SearchThread thread = _search;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						fireSearchFinished(thread.getCurrentResults());
					}
				});
				_search = null;
			} catch (InterruptedException ex) {
				if (_log.isEnabledFor(Level.DEBUG)) {
					_log.debug(ex.getMessage());
				}
			}
		}
	}

	public void searchStarting() {
		_supportedClass.searchStarting();
	}

	public void searchUpdateAvailable(int foundSoFar, EventDBEvent latestMatch) {
		_supportedClass.searchUpdateAvailable(foundSoFar, latestMatch);
	}

	public void searchComplete(EventDBEvent[] newAlarms) {

		_supportedClass.searchComplete(newAlarms);

		if (newAlarms != null) {
			int lastIndex = newAlarms.length - 1;
			if (newAlarms.length > 0) {
				// The results are sorted by ascending start time. Previous uses the earliest start
				// in the list and next uses the latest. Null results leave both times unchanged.
				_previousJulianStartTime = newAlarms[0]
						.getJulianStartTime();
				_nextJulianStartTime = newAlarms[lastIndex].getJulianStartTime();
			} else {
				_previousJulianStartTime = 0;
				_nextJulianStartTime = 0;
			}
		}
	}

	public void refresh() {
		_eventQueryParams.reset();
		_eventQueryParams.setListlength(_defaultListLength);
		startSearching();
	}

	/**
	 * Math.abs makes the sign depend only on the direction, so 20 and -20 both ask for 20 events
	 * backwards from startTime.
	 */
	public void getPreviousAlarms(int listLength, int startTime) {
		_eventQueryParams.setTime(startTime);
		_eventQueryParams.setFormat("csv");
		_eventQueryParams.setListlength(-1 * Math.abs(listLength));
		_eventQueryParams.setBackward();
		startSearching();
	}

	public void getNextAlarms(int listLength, int startTime) {
		_eventQueryParams.setTime(startTime);
		_eventQueryParams.setFormat("csv");
		_eventQueryParams.setListlength(Math.abs(listLength));
		_eventQueryParams.setForward();
		startSearching();
	}

	public void setDefaultNumberOfAlarms(int listLength) {
		_defaultListLength = listLength;
		if (_defaultListLength > 0) {
			_defaultListLength *= -1;
		}
		_eventQueryParams.setDefaultListLength(_defaultListLength);
		_eventQueryParams.setListlength(_defaultListLength);
	}

	public int getDefaultNumberOfAlarms() {
		return Math.abs(_defaultListLength);
	}

	/**
	 * EventListenerList stores (class, listener) pairs, so the loop steps by two from the end. It
	 * runs on whatever thread calls it, which during a search is the SearchThread.
	 */
	protected void fireSearchUpdateAvailable(List<EventDBEvent> currentList) {
		Object[] listeners = getListenerList().getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == SearchEventListener.class) {
				((SearchEventListener) listeners[i + 1])
						.searchUpdateAvailable(currentList);
			}
		}
	}

	protected void fireSearchFinished(List<EventDBEvent> eventList) {
		Object[] listeners = getListenerList().getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == SearchEventListener.class) {
				((SearchEventListener) listeners[i + 1])
						.searchFinished(eventList);
			}
		}
	}

	protected void fireSearchStarted() {
		Object[] listeners = getListenerList().getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == SearchEventListener.class) {
				((SearchEventListener) listeners[i + 1]).searchStarted();
			}
		}
	}

	/**
	 * One run issues one query with the params given at construction and keeps its results in
	 * returnVector, which remains readable after the thread ends.
	 */
	public final class SearchThread extends Thread {

		private EventQueryParams _queryParams;
		private int timeout = 10;

		private final Vector<EventDBEvent> returnVector = new Vector<EventDBEvent>(
				100);
		private Connection http;
		private boolean cancelSearch;

		SearchThread(final EventQueryParams queryParams, final int timeout) {
			_queryParams = queryParams;
			setTimeout(timeout);
			setName("SearchThread");
		}

		private void setTimeout(final int seconds) {
			if (seconds >= 0)
				timeout = seconds;
		}

		public void cancelSearch() {
			cancelSearch = true;
			if (http != null)
				http.disconnect();
		}

		public Vector<EventDBEvent> getCurrentResults() {
			return returnVector;
		}

		/**
		 * Returns with no callbacks at all when there is no control set, no viewer, or the host is
		 * none.
		 */
		public void run() {
			if (controlSet == null)
				return;
			JViewer vc = controlSet.getViewerControl();
			if (vc == null)
				return;
			if (vc.getHost().isNone())
				return;
			cancelSearch = false;
			searchStarting();
			fireSearchStarted();
			BufferedReader in = null;
			EventDBEvent[] events = null;
			try {
				http = vc.makeHttpConnection(_queryParams.getCgiCommand(),
						timeout);
				InputStream is = new BufferedInputStream(http.getInputStream());
				// Waits until data arrives or the stream ends. Cancelling disconnects the
				// connection, which ends the wait.
				is.mark(1);
				is.read();
				is.reset();
				in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				events = getResults(in);
				in.close();
			} catch (Exception ex) {
				ex.printStackTrace();
				if (in != null) {
					try {
						in.close();
					} catch (IOException ioEx) {
						if (_log.isEnabledFor(Level.DEBUG)) {
							_log.debug(ioEx.getMessage());
						}
					}
				}
			}
			// Reached on every path past the early returns; events is null only if the connection
			// or the first read failed, and in that case the paging times stay unchanged.
			searchComplete(events);
		}

		/**
		 * Each line needs at least nine comma-separated fields: field 2 is the camera, 3 the alarm
		 * text, 4 the start time, 5 the offset, 7 the "exists" flag and 9 the duration. For
		 * example, "x,3,Motion,5000,12,y,exists,z,30" gives camera 3, start 5000, offset 12,
		 * exists true and duration 30. StringTokenizer skips empty fields, so a blank column
		 * shifts the rest. A short or bad line ends parsing, keeping what was already collected.
		 */
		private EventDBEvent[] getResults(BufferedReader in) {
			EventDBEvent[] returnArray = null;
			try {
				returnVector.clear();
				String line;
				while ((line = in.readLine()) != null && !isInterrupted()
						&& !cancelSearch) {
					StringTokenizer tokens = new StringTokenizer(line, ",",
							false);

					tokens.nextToken(); // don't need first token
					int camera = Integer.parseInt(tokens.nextToken().trim()
							.toString());

					String alarm = tokens.nextToken(); // keep third token

					int julianStart = Integer.parseInt(tokens.nextToken()
							.trim().toString());
					int offset = Integer.parseInt(tokens.nextToken().trim()
							.toString());

					tokens.nextToken(); // don't need sixth token

					boolean exists = Strings.equalsIgnoreCase(tokens.nextToken()
							.trim(), EXISTS);

					tokens.nextToken(); // don't need eighth token
					long duration = Integer.parseInt(tokens.nextToken().trim()
							.toString());

					EventDBEvent latestAlarm = new EventDBEvent(camera, alarm,
							julianStart, offset, exists, duration);

					returnVector.addElement(latestAlarm);

					// The vector is re-sorted after every line so that listeners always see the
					// events in ascending start order.
					Collections.sort(returnVector, new Comparator<EventDBEvent>() {
						public int compare(EventDBEvent a, EventDBEvent b) {
							return a.getJulianStartTime()
									- b.getJulianStartTime();
						}
					});
					searchUpdateAvailable(returnVector.size(), latestAlarm);
					fireSearchUpdateAvailable(returnVector);

					// The 1 ms pause lets an interrupt arrive as InterruptedException between
					// lines.
					sleep(1l);
				}
				// Reached at end of stream, on interrupt or on cancel; every exit returns and
				// announces the results gathered so far.
				returnArray = returnVector.toArray(new EventDBEvent[0]);
				fireSearchFinished(returnVector);
			} catch (InterruptedException iEx) {
				iEx.printStackTrace();
				returnArray = returnVector.toArray(new EventDBEvent[0]);
				fireSearchFinished(returnVector);
				try {
					in.close();
				} catch (Exception e) {
					if (_log.isEnabledFor(Level.DEBUG)) {
						_log.debug(e.getMessage());
					}
				}
			} catch (Exception ex) {
				System.err.println(ex.getMessage());
				if (_log.isEnabledFor(Level.DEBUG)) {
					_log.debug(ex.getMessage());
				}
				returnArray = returnVector.toArray(new EventDBEvent[0]);
				fireSearchFinished(returnVector);
				try {
					in.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			return returnArray;
		}
	}
}
