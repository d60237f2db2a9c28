/*
 * Lays out an event table and a status line, and implements EventDBControl mostly by handing calls
 * to one EventDBControlSupport, which the alarm type list also uses. Results from onHostChange and
 * searchComplete pass through the overridable shown method and are put into the table and status
 * line on the Swing thread. Subclasses add their own controls around the table and may narrow the
 * list by overriding shown. A click on the table with an event selected passes that event to
 * changeAlarmEvent.
 */
package uk.org.minerio.observer;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import uk.org.minerio.control.ControlSet;
import uk.org.minerio.control.EventDBControl;
import uk.org.minerio.control.EventDBControlSupport;
import uk.org.minerio.control.EventDBEvent;
import uk.org.minerio.i18n.Common;
import uk.org.minerio.swing.JAlarmTypeCheckboxList;
import uk.org.minerio.swing.JEventDBTable;
import uk.org.minerio.swing.State;

/**
 * An event search of the viewer's device: the alarm type filter, the table of events found and a
 * status line. Selecting an event sends the viewer to it. Shared by the Events tab and the
 * Incident Finder.
 */
abstract class EventSearchPanel extends JPanel implements EventDBControl {
    /**
     * Receives this panel as its EventDBControl; most control methods below simply forward to it.
     */
    final EventDBControlSupport support = new EventDBControlSupport(this);
    final JEventDBTable table = new JEventDBTable();
    final JAlarmTypeCheckboxList alarmTypes = new JAlarmTypeCheckboxList();
    final JLabel status = new JLabel(" ");

    EventSearchPanel() {
        super(new BorderLayout());
        // The alarm type list shares this support, so its filter applies to this panel's searches.
        alarmTypes.setEventDBControlSupport(support);
        table.getJTable().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                EventDBEvent event = table.getSelectedEvent();
                // A click that leaves no event selected is ignored.
                if (event != null) changeAlarmEvent(event);
            }
        });
        add(new JScrollPane(table.getJTable()), BorderLayout.CENTER);
        add(status, BorderLayout.SOUTH);
    }

    /** The events to list (all by default). */
    EventDBEvent[] shown(EventDBEvent[] events) {
        return events;
    }

    private void show(final EventDBEvent[] events) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Null results become an empty array before filtering, so shown never receives
                // null and the status shows the no-matching-records text.
                EventDBEvent[] list = shown(events == null ? new EventDBEvent[0] : events);
                table.setEvents(list);
                // For example, three events give a status of "3 " followed by the entries text.
                status.setText(list.length == 0 ? Common.NO_MATCHING_RECORDS : list.length + " " + Common.ENTRIES);
            }
        });
    }

    public void onHostChange(EventDBEvent[] newAlarms) {
        show(newAlarms);
    }

    public void searchStarting() {
        // Queued onto the Swing thread like the result updates, so status changes made from one
        // thread appear in call order.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                status.setText(Common.FILTERING + "...");
            }
        });
    }

    /**
     * Partial matches are not shown; the table changes only when a search completes or the host
     * changes.
     */
    public void searchUpdateAvailable(int foundSoFar, EventDBEvent latestMatch) {
    }

    public void searchComplete(EventDBEvent[] newAlarms) {
        show(newAlarms);
    }

    public void changeAlarmEvent(EventDBEvent newAlarm) {
        support.changeAlarmEvent(newAlarm);
    }

    public void setPreAlarmPeriod(int seconds) {
        support.setPreAlarmPeriod(seconds);
    }

    public int getPreAlarmPeriod() {
        return support.getPreAlarmPeriod();
    }

    public void setActionOnEventSelect(State action) {
        support.setActionOnEventSelect(action);
    }

    public State getActionOnEventSelect() {
        return support.getActionOnEventSelect();
    }

    public void setDefaultNumberOfAlarms(int listLength) {
        support.setDefaultNumberOfAlarms(listLength);
    }

    public int getDefaultNumberOfAlarms() {
        return support.getDefaultNumberOfAlarms();
    }

    public void getPreviousAlarms(int listLength) {
        support.getPreviousAlarms(listLength);
    }

    public void getPreviousAlarms(int listLength, int startTime) {
        support.getPreviousAlarms(listLength, startTime);
    }

    public void getNextAlarms(int listLength) {
        support.getNextAlarms(listLength);
    }

    public void getNextAlarms(int listLength, int startTime) {
        support.getNextAlarms(listLength, startTime);
    }

    public void refresh() {
        support.refresh();
    }

    public void stopCurrentSearch() {
        support.stopCurrentSearch();
    }

    /**
     * Sets the control set on the alarm list as well as on the support, while getControlSet reads
     * it back only from the support.
     */
    public void setControlSet(ControlSet cs) {
        support.setControlSet(cs);
        alarmTypes.setControlSet(cs);
    }

    public ControlSet getControlSet() {
        return support.getControlSet();
    }
}
