package uk.org.minerio.swing;

import java.util.ResourceBundle;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import uk.org.minerio.control.EventDBEvent;

/**
 * The table of events found in a server's event database; also names the alarm types the event
 * search filters on.
 */
public class JEventDBTable
{
    private static final ResourceBundle res = ResourceBundle.getBundle("uk.org.minerio.swing.JEventDBTable");

    public static final String ALL = res.getString("All");
    public static final String GPS = res.getString("GPS");
    public static final String SYSTEM = res.getString("System");
    public static final String VMD = res.getString("VMD");
    public static final String ZONE = res.getString("Zone");

    private final DefaultTableModel model = new DefaultTableModel(new Object[] {
            res.getString("Camera"), res.getString("Alarm"), res.getString("Time") }, 0) {
        private static final long serialVersionUID = 1L;
        @Override
        public boolean isCellEditable(final int row, final int column) {
            return false;
        }
    };
    private final JTable table = new JTable(model);
    private EventDBEvent[] events = new EventDBEvent[0];

    public JTable getJTable()
    {
        return table;
    }

    /** Shows the given events, one a row. */
    public void setEvents(final EventDBEvent[] events)
    {
        this.events = events;
        model.setRowCount(0);
        for (final EventDBEvent event : events)
            model.addRow(new Object[] { event.getCamera(), event.getAlarm(),
                    new java.util.Date(event.getJulianStartTime() * 1000L) });
    }

    /** The event of the selected row, or null. */
    public EventDBEvent getSelectedEvent()
    {
        final int row = table.getSelectedRow();
        return row < 0 || row >= events.length ? null : events[row];
    }
}
