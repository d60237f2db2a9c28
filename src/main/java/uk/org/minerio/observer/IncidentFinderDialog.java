/*
 * Builds a dialog around an anonymous EventSearchPanel bound to its own ControlSet, which shares
 * only the viewer passed in. Apply either fills the activity query from the date range and runs
 * the activity filter, or fills the event query with the header text, range, forward order and CSV
 * format, applies the alarm type filter and starts the event search. Stop and closing the window
 * both call stopCurrentSearch; closing also detaches the viewer from the private control set.
 */
package uk.org.minerio.observer;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import uk.org.minerio.control.ActivityDBControlSupport;
import uk.org.minerio.control.ActivityQueryParams;
import uk.org.minerio.control.ControlSet;
import uk.org.minerio.control.EventQueryParams;
import uk.org.minerio.control.Host;
import uk.org.minerio.control.Hosts;
import uk.org.minerio.i18n.Common;
import uk.org.minerio.swing.HttpManager;
import uk.org.minerio.swing.JDateTimeRangePicker;
import uk.org.minerio.swing.JViewer;

/**
 * Finds incidents on the viewer's device: events whose image header holds a text, of some alarm
 * types, within a date range, or (Activity ticked) the device's activity records in that range.
 * Selecting one shows it in the viewer.
 */
final class IncidentFinderDialog extends JDialog {
    /**
     * Kept apart from the main window's control set; only the viewer is shared, set in the
     * constructor.
     */
    private final ControlSet controlSet = new ControlSet();
    /**
     * EventSearchPanel is abstract, so an empty anonymous subclass is used; it keeps the default
     * shown and lists every result.
     */
    final EventSearchPanel search = new EventSearchPanel() {
    };
    private final JTextField text = new JTextField(20);
    private final JDateTimeRangePicker range = new JDateTimeRangePicker(true);
    private final JCheckBox activity = new JCheckBox(ResourceBundle.getBundle(IncidentFinderDialog.class.getName()).getString("Activity"));

    IncidentFinderDialog(JFrame owner, JViewer viewer, Host host, HttpManager httpManager) {
        super(owner, host == null ? Common.INCIDENT_FINDER : Common.INCIDENT_FINDER + " - " + Hosts.toString.f(host));
        controlSet.setViewerControl(viewer);
        // Only the support gets the control set here; setControlSet on the panel would also pass
        // it to the alarm type list.
        search.support.setControlSet(controlSet, false);
        final ActivityDBControlSupport activities = controlSet.createActivityDBControlSupport(search);
        long now = System.currentTimeMillis();
        range.setMainTitle(Common.DATE_RANGE);
        range.setStartDateTitle(Common.FROM);
        // The default range is the last 24 hours: 24 * 3600 * 1000 = 86,400,000 ms before now,
        // computed as a long.
        range.setStartDateInMillis(now - 24 * 3600 * 1000L);
        range.setEndDateInMillis(now);
        JButton apply = new JButton(Common.APPLY);
        apply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (activity.isSelected()) {
                    ActivityQueryParams acts = activities.getActivityQueryParams();
                    acts.setStartTime(range.getStartDateInMillis());
                    acts.setEndTime(range.getEndDateInMillis());
                    acts.setForward();
                    activities.filter();
                    // The activity path ignores the header text, the alarm types and the CSV
                    // format; only the date range is used.
                    return;
                }
                EventQueryParams query = search.support.getEventQueryParams();
                // Leading and trailing spaces are removed, so a blank field sends an empty string.
                query.setText(text.getText().trim());
                query.setStartTime(range.getStartDateInMillis());
                query.setEndTime(range.getEndDateInMillis());
                query.setForward();
                query.setFormat(EventQueryParams.CSV);
                // The ticked alarm types are applied before startSearching, so the search begins
                // with the current ticks.
                search.alarmTypes.setFilter();
                search.support.startSearching();
            }
        });
        JButton stop = new JButton(Common.STOP);
        stop.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                search.stopCurrentSearch();
            }
        });
        JPanel textPanel = new JPanel(new BorderLayout());
        textPanel.add(new JLabel(Common.TEXT_IN_IMAGE_HEADER_SEARCH + ": "), BorderLayout.WEST);
        textPanel.add(text, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new GridLayout(1, 3));
        buttons.add(activity);
        buttons.add(apply);
        buttons.add(stop);
        JPanel north = new JPanel(new BorderLayout());
        north.add(textPanel, BorderLayout.NORTH);
        north.add(range, BorderLayout.CENTER);
        north.add(buttons, BorderLayout.EAST);
        // The panel's BorderLayout already holds the table in the centre and the status line in
        // the south, so the alarm list and controls fill its west and north.
        search.add(search.alarmTypes, BorderLayout.WEST);
        search.add(north, BorderLayout.NORTH);
        getContentPane().add(search, BorderLayout.CENTER);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                search.stopCurrentSearch();
                // Runs after the search is stopped, so the private control set is left without a
                // viewer once the dialog closes.
                controlSet.setViewerControl(null);
            }
        });
    }
}
