package uk.org.minerio.control;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

import uk.org.minerio.event.SearchEventListener;
import uk.org.minerio.i18n.Common;
import uk.org.minerio.swing.JViewer;
import uk.org.minerio.util.Strings;

/**
 * Handles events returned from a DVR interface - it will ether advance to the event, place the viewer control into the correct state etc.
 * 
 * 
 */
public class ActivityDBControlSupport extends MineRioControlSupport implements
        EventDBControl {

    /**
     * The default alarm type for an alarm where the host resets itself. No alarm has occurred.
     */
    private static final String ACT_NONE = "Act_NONE";

    private static final Logger log = Logger
            .getLogger(ActivityDBControlSupport.class);

    private final EventDBControl supportedClass;

    private SearchThread search = null;

    private volatile EventDBEvent[] events;

    /** A class designer managable setting for the startings values */
    private int defaultListLength = -30;

    private uk.org.minerio.swing.State actionOnSelect = uk.org.minerio.swing.State.PAUSED;

    /** The number of seconds before an alarm that should be displayed */
    private int preAlarm = 0;

    /** Timeout used when searching through the list of events */
    private int _searchTimeout = 10;

    /** Holds the params sent to the server */
    private final ActivityQueryParams _aqp = new ActivityQueryParams(
            defaultListLength);

    /** Add the ability to hear search events */
    private EventListenerList _listenerList = null;

    public ActivityDBControlSupport(EventDBControl creator) {
        super();

        this.supportedClass = creator;
    }

    /**
     * Stores the number of seconds preceding an alarm that must be played
     */
    @Override
    public void setPreAlarmPeriod(int seconds) {
        // Zero or negative values become 0, which turns off the seek in changeAlarmEvent.
        if (seconds > 0) {
            preAlarm = seconds;
        } else {
            preAlarm = 0;
        }
    }

    /**
     * Retrieves the number of seconds preceding an alarm that must be played
     */
    @Override
    public int getPreAlarmPeriod() {
        return preAlarm;
    }

    /**
     * Stores the action to perform when an alarm is selected
     */
    @Override
    public void setActionOnEventSelect(uk.org.minerio.swing.State action) {
        actionOnSelect = action;
    }

    /**
     * Retrieves the currently selected action for an alarm selection
     */
    @Override
    public uk.org.minerio.swing.State getActionOnEventSelect() {
        return actionOnSelect;
    }

    private final PropertyChangeListener listener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {

            // A new viewer or host resets the query to the newest events, using the default list
            // length. It then fetches them on this thread. With no viewer, the supported class
            // receives null.
            if (ControlSet.viewerControl.matches(evt)
                    || ViewerProperties.host.matches(evt)) {
                JViewer vc = getControlSet().getViewerControl();
                if (vc != null) {
                    // Reset the query params
                    _aqp.setTime(Long.MIN_VALUE);
                    _aqp.setFormat("csv");
                    _aqp.setListlength(defaultListLength);
                    onHostChange(vc.getEventDBEntries(_aqp));
                } else {
                    onHostChange(null);
                }
            }

        }
    };

    @Override
    public PropertyChangeListener propertyChangeListener() {
        return listener;
    }

    /**
     * Cause the new alarm event to be played on the current viewer control(s) within the
     * control set - the state will be automatically set.
     */
    @Override
    public void changeAlarmEvent(EventDBEvent newAlarm) {
        JViewer vc;
        if (getControlSet() != null) {
            if ((vc = getControlSet().getViewerControl()) != null) {
                vc.setAlarmEvent(newAlarm);
                // The seek comes after setAlarmEvent so that it moves within the new event. The
                // state is applied last.
                if (preAlarm > 0) {
                    vc.setJulianTime(newAlarm.getJulianStartTime() - preAlarm);
                }
                actionOnSelect.applyTo(vc);
            }
        }
    }

    /**
     * Stores the new alarms and passes them on to the supported class
     */
    @Override
    public void onHostChange(EventDBEvent[] newAlarms) {
        // The stored list is the anchor for the paging calls getPreviousAlarms and getNextAlarms.
        this.events = newAlarms;
        supportedClass.onHostChange(newAlarms);
    }

    /**
     * Stop any search which is currently running
     */
    @Override
    public void stopCurrentSearch() {
        // Waits at most 2 s for the thread to end, then hands listeners whatever it has collected
        // so far. If this thread is interrupted while waiting, no finished event is sent.
        if (search != null && search.isAlive()) {
            try {
                search.interrupt();
                search.join(2000);
                fireSearchFinished(search.getCurrentResults());
            } catch (InterruptedException ex) {
                if (log.isEnabledFor(Level.DEBUG)) {
                    log.debug(ex.getMessage());
                }
            }
        }
    }

    /**
     * Set up the correct default starting date and time
     */
    public void resetRange() {
        _aqp.resetRange();
    }

    /**
     * A search is starting
     */
    @Override
    public void searchStarting() {
        supportedClass.searchStarting();
    }

    /**
     * A search update is available
     * 
     * @param foundSoFar=number
     *            of events found so far
     * @param latestMatch-latest
     *            match
     */
    @Override
    public void searchUpdateAvailable(int foundSoFar, EventDBEvent latestMatch) {
        supportedClass.searchUpdateAvailable(foundSoFar, latestMatch);
    }

    /**
     * Search is complete
     * 
     * @param newAlarms-new
     *            alarm list
     */
    @Override
    public void searchComplete(EventDBEvent[] newAlarms) {
        supportedClass.searchComplete(newAlarms);
    }

    /**
     * Allows the user accss to the QueryParams
     * 
     * @return The ActivityQueryParams for manipulating the list
     */
    public ActivityQueryParams getActivityQueryParams() {
        return _aqp;
    }

    /**
     * Simple method to allow delegation - we will start a search and if successful fire a host
     * change
     */
    public void filter() {
        // The search runs on its own thread. Its results arrive later through searchComplete and
        // the search listeners.
        ControlSet cs = getControlSet();
        if (cs != null) {
        	searchFor(_searchTimeout);
        	onHostChange(events);
        }
    }

    /**
     * Find some previous alarms
     */
    @Override
    public void getPreviousAlarms(int listLength) {
        ControlSet cs = getControlSet();
        JViewer vc = null;
        if (cs != null) {
            // Anchors on the first event's start time. A negative length asks for events before
            // it, so listLength 20 is sent as -20. Nothing happens when no events are held.
            if ((vc = cs.getViewerControl()) != null && events != null && events.length > 0) {
                _aqp.setTime(events[0].getJulianStartTime());
                _aqp.setFormat("csv");
                _aqp.setListlength((1 * listLength) * -1);
                events = vc.getEventDBEntries(_aqp);
                onHostChange(events);
            }
        }

    }

    /**
     * Find some following alarms
     * 
     * NB listlength must be positive or the first event on list is returned
     */
    @Override
    public void getNextAlarms(int listLength) {
        // Anchors on the last event held. The length is sent unchanged, so it must be positive.
        ControlSet cs = getControlSet();
        if(events!=null && events.length > 0){
            int lastIndex = events.length-1;
            JViewer vc = null;
            if (cs != null) {
                if ((vc = cs.getViewerControl()) != null) {

                    _aqp.setTime(events[lastIndex].getJulianStartTime());
                    _aqp.setFormat("csv");
                    _aqp.setListlength(listLength);
                    events = vc.getEventDBEntries(_aqp);
                    onHostChange(events);
                }
            }
        }
    }

    /**
     * Specify a number of seconds after which the search will terminate if no match is found
     * 
     * @param seconds
     *            the number of seconds the search should last.
     */
    public void setSearchTimeout(int seconds) {
        // Zero is accepted. Negative values fall back to 10 s.
        if (seconds >= 0) {
            _searchTimeout = seconds;
        } else {
            _searchTimeout = 10;
        }
    }

    /**
     * Refresh list from host
     */
    @Override
    public void refresh() {
        _aqp.setTime(Long.MIN_VALUE);
        _aqp.setFormat("csv");
        // Todo isnt this what RESet does?
        _aqp.setListlength(defaultListLength);
        _aqp.reset();
        filter();
    }

    /**
     * This one is a little tricky, remember from the time provided as the start time. MAke it
     * specific
     * 
     * @param listLength
     *            The number of events to be returned before and upto the start time.
     * @param startTime
     *            The time to start at (Julian seconds)
     */
    @Override
    public void getPreviousAlarms(int listLength, int startTime) {
        _aqp.setTime(startTime);
        _aqp.setFormat("csv");
        // specified listlength is always a -ve number
        _aqp.setListlength((1 * Math.abs(listLength)) * -1);
        filter();
    }

    /**
     * This one is a lot simpler than getPrevious.
     * 
     * @param listLength
     *            the number of events to be returned
     * @param startTime
     *            the Julian Time to start the list from
     */
    @Override
    public void getNextAlarms(int listLength, int startTime) {
        /* Set the time */
        _aqp.setTime(startTime);
        _aqp.setFormat("csv");
        // 20 and -20 both give 20. setForward then makes the count run after startTime.
        _aqp.setListlength(1 * Math.abs(listLength));
        // We want future events
        _aqp.setForward();
        filter();
    }

    /**
     * Specify the default number of events that are to be sent when a set-up is sent.
     */
    @Override
    public void setDefaultNumberOfAlarms(int listLength) {
        // Stored as a negative count, e.g. 50 becomes -50 and 0 stays 0. getDefaultNumberOfAlarms
        // returns the negative value.
        defaultListLength = listLength;
        if (defaultListLength > 0) {
            defaultListLength *= -1;
        }
        // Set the default
        _aqp.setDefaultListLength(defaultListLength);
        // now reset what we use
        _aqp.setListlength(defaultListLength);
    }

    /**
     * Retrieve the default number of events that are to be retrieved from the host.
     */
    @Override
    public int getDefaultNumberOfAlarms() {
        return defaultListLength;
    }

    /**
     * Add a SearchEventlistener
     * 
     * @param l-the
     *            listener
     */
    public void addSearchEventListener(SearchEventListener l) {
        getListenerList().add(SearchEventListener.class, l);

    }

    /**
     * Updates all search listeners that a search update event has occurred
     */
    protected void fireSearchUpdateAvailable(List<EventDBEvent> eventList) {
        // Guaranteed to return a non-null array
        Object[] listeners = getListenerList().getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            // The listener array holds pairs, so entry i is the listener class and entry i + 1 the
            // listener.
            if (listeners[i] == SearchEventListener.class) {

                ((SearchEventListener) listeners[i + 1])
                        .searchUpdateAvailable(eventList);

            }
        }
    }

    /**
     * Updates all search listeners that a search has finished
     */
    protected void fireSearchFinished(List<EventDBEvent> eventList) {
        // Guaranteed to return a non-null array
        Object[] listeners = getListenerList().getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == SearchEventListener.class) {
                ((SearchEventListener) listeners[i + 1])
                        .searchFinished(eventList);
            }
        }
    }

    /**
     * Updates all search listeners that a search has started
     */
    protected void fireSearchStarted() {
        // Guaranteed to return a non-null array
        Object[] listeners = getListenerList().getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == SearchEventListener.class) {
                ((SearchEventListener) listeners[i + 1]).searchStarted();
            }
        }
    }

    
    
    /**
     * Stops any running search first, waiting up to 2 s, so only one SearchThread started here is
     * active at a time.
     */
    private void searchFor(int timeout){
    	stopCurrentSearch();
    	search = new SearchThread(timeout);
    	search.start();
    }
    
    
    
    
    
    
    
    
  /**
   * Simple harness that allows SearchEvents to be generated on another thread
   */
  private class SearchThread extends Thread
  {
      private final LinkedList<EventDBEvent> results = new LinkedList<EventDBEvent>();
      private int timeout = 10;

      /**
       * Create a search thread - this will search over HTTP
       * 
       * @param timeout
       *            the seconds to wait before timing out the search
       */
      SearchThread(int timeout)
      {
          // A negative timeout keeps the default of 10 s.
          if (timeout >= 0)
          {
              this.timeout = timeout;
          }
          this.setName("ActSearchThread");
      }

      /**
       * Retrieve the most recent results from the search
       * 
       * @return Vector a vector containing the latest collection of events
       */
      public Vector<EventDBEvent> getCurrentResults()
      {
          // Returns a copy, so later additions by the search thread do not show up in it.
          return new Vector<EventDBEvent>(results);
      }

      @Override
      public void run()
      {
          // With no control set, viewer or host, the thread ends without any start, update or
          // finish callback.
          if (controlSet == null)
          {
              return;
          }

          JViewer vc = null;
          if ((vc = controlSet.getViewerControl()) == null)
          {
              return;
          }
          if(vc.getHost().isNone()){
        	  return;
          }
          // searchStarting runs on the search thread, while fireSearchStarted is posted to the
          // Swing event thread.
          searchStarting();
          
          SwingUtilities.invokeLater(new Runnable(){
				@Override
				public void run() {
					fireSearchStarted();
				}});

          BufferedReader in = null;
          InputStream is = null;
          EventDBEvent[] found = null;
          try
          {
              Connection http = vc.makeHttpConnection(getActivityQueryParams().getCgiCommand(), timeout);
              is = http.getInputStream();

              // Polls every 50 ms until data arrives or the timeout has passed. An interrupt during
              // sleep leads to the catch below, which reports finished with null.
              long waitUntil = System.currentTimeMillis() + timeout * 1000L;
              while (is.available() <= 0 && System.currentTimeMillis() < waitUntil)
              {
                  sleep(50);
              }
              in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
              // getResults catches its own exceptions, so a parse failure shows up here as null
              // rather than as an exception.
              found = getResults(in);
              events = found;
              in.close();
          }
          catch (Exception ex)
          {
              log.warn("Activity search failed", ex);
              if (in != null)
              {
                  try
                  {
                      in.close();
                  }
                  catch (IOException ioEx)
                  {
                      ioEx.printStackTrace();
                  }
              }
              else if (is != null)
              {
                  try
                  {
                      is.close();
                  }
                  catch (IOException ioEx)
                  {
                      ioEx.printStackTrace();
                  }
              }
              SwingUtilities.invokeLater(new Runnable()
              {
                  @Override
                  public void run()
                  {
                      fireSearchFinished(null);
                  }
              });
          }
          // This runs after both success and failure. After a failure, searchComplete receives null
          // and events still holds the list from before the search.
          searchComplete(found);
      }

      /**
       * <p>
       * Reads a previously opened connection for a list of events and decodes them into an array
       * which is then returned to the caller.
       * </p>
       * 
       * @return A list of events if successful or null if an error occurs
       */
      @Nullable
      private EventDBEvent[] getResults(BufferedReader in)
      {
          try
          {
              // Set up all the vars
              String line = in.readLine();
              StringTokenizer tokens = null;
              EventDBEvent previousAlarm = null;
              EventDBEvent latestAlarm = null;
              boolean exists = false;
              int offset = 0;
              int julianStart = 0;
              String alarm = null;
              int camera = 0;
              int event = 0;

              while (line != null && !isInterrupted())
              {
                  // Each line holds event number, camera, alarm name, start in Julian seconds,
                  // offset, two skipped fields and duration. Fewer than eight fields throw
                  // NoSuchElementException, which ends the search.
                  tokens = new StringTokenizer(line, ",", false);
                  event = Integer.parseInt(tokens.nextToken().trim());
                  camera = Integer.parseInt(tokens.nextToken().trim());
                  alarm = tokens.nextToken();
                  // TODO - this is a hack to fix a problem with
                  // the Minerio interface
                  if (alarm.equals("No matching records"))
                  {
                      alarm = Common.NO_MATCHING_RECORDS;
                  }
                  julianStart = Integer.parseInt(tokens.nextToken().trim());
                  offset = Integer.parseInt(tokens.nextToken().trim());
                  // Is the event real or not?
                  exists = !Strings.equalsIgnoreCase(alarm.trim(), ACT_NONE);
                  tokens.nextToken();
                  tokens.nextToken();
                  long duration = Integer.parseInt(tokens.nextToken().trim());

                  latestAlarm = new EventDBEvent(camera, alarm, julianStart, offset,
                          exists, duration);
                  // Algorithm to ensure that correct
                  // ordering of event has occurred
                  if (previousAlarm != null
                          && latestAlarm.getJulianStartTime() < previousAlarm.getJulianStartTime())
                  {
                      // Must insert it before previous one
                      results.add(results.indexOf(previousAlarm), latestAlarm);
                  }
                  else
                  {
                      // Easy - just add, previous one was
                      // before this
                      results.add(latestAlarm);
                  }

                  previousAlarm = latestAlarm;

                  searchUpdateAvailable(results.size(), latestAlarm);
                  final List<EventDBEvent> snapshot = new Vector<EventDBEvent>(results);
                  SwingUtilities.invokeLater(new Runnable()
                  {
                      @Override
                      public void run()
                      {
                          fireSearchUpdateAvailable(snapshot);
                      }
                  });

                  line = in.readLine();
                  // This sleep is where an interrupt from stopCurrentSearch is noticed, besides
                  // the loop condition.
                  sleep(1);
              }
              // This runs on the search thread, not on the Swing event thread.
              fireSearchFinished(results);
              return results.toArray(new EventDBEvent[results.size()]);
          }
          catch (Exception ex)
          {
              // An interrupt returns the partial results without firing finished here;
              // stopCurrentSearch fires it instead. Other errors fire finished with the partial
              // list but return null.
              if (ex instanceof InterruptedException)
              {
                  // We are not generally interested
                  return results.toArray(new EventDBEvent[results.size()]);
              }
              else
              {
                  if (log.isEnabledFor(Level.DEBUG))
                  {
                      log.debug(ex.getMessage());
                  }
                  fireSearchFinished(results);
                  return null;
              }
          }
      }
  }

	/**
	 * The listener list is created on first use.
	 */
	private EventListenerList getListenerList() {
		if (_listenerList == null) {
			_listenerList = new EventListenerList();
		}
		
		return _listenerList;
	}
}
