/*
 * Adds a view selector and an Apply button to the shared search panel; Apply sets the alarm type
 * filter and starts a search, while a change of view calls refresh. In the viewer view each result
 * list is narrowed, when shown, to events whose camera equals the viewer's current camera.
 * setProperties loads the list length, pre-alarm period, timeout, select action and view, and the
 * next and previous handlers page by the default number of alarms.
 */
package uk.org.minerio.observer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import uk.org.minerio.control.EventDBEvent;
import uk.org.minerio.i18n.Common;
import uk.org.minerio.swing.JEventDBTable;
import uk.org.minerio.swing.JViewer;

/**
 * The Events tab: the connected device's events, of the viewer's camera ("viewer" view) or of all
 * cameras ("all"), filtered by alarm type; the next and previous event buttons page through them.
 */
final class JObserverEventDBPanel extends EventSearchPanel {
    private static final String VIEWER_VIEW = "viewer";
    private static final String ALL_VIEW = "all";
    private final JViewer viewer;
    private final JComboBox view = new JComboBox(new String[]{VIEWER_VIEW, ALL_VIEW});

    JObserverEventDBPanel(MineRioObserVer observer, JViewer viewer) {
        this.viewer = viewer;
        JButton apply = new JButton(Common.APPLY);
        apply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                alarmTypes.setFilter();
                support.startSearching();
            }
        });
        view.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                refresh();
            }
        });
        JPanel west = new JPanel(new BorderLayout());
        west.add(view, BorderLayout.NORTH);
        west.add(alarmTypes, BorderLayout.CENTER);
        west.add(apply, BorderLayout.SOUTH);
        add(west, BorderLayout.WEST);
        // Called before rebuildFilter, so the alarm type list has the observer's control set when
        // it builds its filter.
        setControlSet(observer.getControlSet());
        alarmTypes.rebuildFilter();
    }

    EventDBEvent[] shown(EventDBEvent[] events) {
        // Any selection other than viewer, including null, passes the list through unchanged.
        if (!VIEWER_VIEW.equals(getCurrentViewName())) return events;
        List<EventDBEvent> mine = new ArrayList<EventDBEvent>();
        for (EventDBEvent event : events) {
            // The viewer's camera is read each time a list is shown, so a camera change affects
            // the next result list, not the rows already listed.
            if (event.getCamera() == viewer.getCamera()) mine.add(event);
        }
        return mine.toArray(new EventDBEvent[mine.size()]);
    }

    void setProperties(ObserverProperties properties) {
        setDefaultNumberOfAlarms(properties.numberOfEvents.get());
        setPreAlarmPeriod(properties.eventPreAlarm.get());
        support.setSearchTimeout(properties.searchTimeout.get());
        setActionOnEventSelect(properties.actionOnEventSelect.get());
        // Only the exact saved text "all" selects the all view; any other value, including null,
        // falls back to the viewer view.
        view.setSelectedItem(ALL_VIEW.equals(properties.selectedEventsView.get()) ? ALL_VIEW : VIEWER_VIEW);
    }

    JEventDBTable getJEventDBTable() {
        return table;
    }

    String getCurrentViewName() {
        return (String) view.getSelectedItem();
    }

    ActionListener getNextEventsHandler() {
        return new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Each click pages by the current default count, for example 20 events when
                // numberOfEvents was set to 20.
                getNextAlarms(getDefaultNumberOfAlarms());
            }
        };
    }

    ActionListener getPreviousEventsHandler() {
        return new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getPreviousAlarms(getDefaultNumberOfAlarms());
            }
        };
    }
}
