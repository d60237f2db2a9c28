/*
 * Mirrors the cache's alarm table as table rows. The constructor subscribes to the alarm and
 * alarm-session tables and refreshes once. Each row added, changed or deleted in either table then
 * calls refresh, which rebuilds all rows on the event thread and reselects the client's own
 * alarms. destroy unsubscribes and must run when the model is dropped, as
 * AlarmsTable.setTreeTableModel does.
 */
package uk.org.minerio.edp2.client;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.jboss.cache.Fqn;

import uk.org.minerio.common.edp.db.cache.Alarm;
import uk.org.minerio.common.edp.db.cache.AlarmSession;
import uk.org.minerio.common.edp.db.cache.CachedDBTable;
import uk.org.minerio.common.edp.db.cache.CachedDBTableListener;

/**
 * The EDP's alarms, oldest first: when raised, site, camera and who handles them. Follows the
 * alarm and alarm-session tables of the EDP's cache; the alarms of the operator's own session
 * are kept selected in the table.
 */
public class AlarmsTreeTableModel extends AbstractTableModel implements CachedDBTableListener
{
    private static final ResourceBundle RESOURCES = ResourceBundle.getBundle(EDPPanel.class.getName());
    /**
     * These are resource keys, not texts, and getColumnName looks each one up. Their order fixes
     * the column numbers used in getValueAt.
     */
    private static final String[] COLUMNS = {"Column_raised", "Column_site", "Column_camera", "Column_state"};

    private final EventDistributionPoint _edp;
    private final AlarmsPanel.AlarmsTable _table;
    private final CachedDBTable<Alarm> _alarms;
    private final CachedDBTable<AlarmSession> _sessions;
    private Alarm[] _rows = new Alarm[0];

    public AlarmsTreeTableModel(Settings settings, AlarmsPanel.AlarmsTable table)
    {
        _edp = EventDistributionPointFactory.getEdp(settings);
        _table = table;
        // Both tables come from the same cache manager. Without one, the model keeps zero rows and
        // never listens.
        _alarms = _edp.getCacheManager() == null ? null : _edp.getCacheManager().getTableFor(Alarm.class);
        _sessions = _edp.getCacheManager() == null ? null : _edp.getCacheManager().getTableFor(AlarmSession.class);
        if (_alarms != null)
        {
            _alarms.addCachedDBTableListener(this);
            // Session changes matter too, because the state column compares each alarm's session
            // with the client's.
            _sessions.addCachedDBTableListener(this);
            refresh();
        }
    }

    /** Stops following the cache. */
    public void destroy()
    {
        if (_alarms != null)
        {
            _alarms.removeCachedDBTableListener(this);
            _sessions.removeCachedDBTableListener(this);
        }
    }

    public int getRowCount()
    {
        return _rows.length;
    }

    public int getColumnCount()
    {
        return COLUMNS.length;
    }

    @Override
    public String getColumnName(int column)
    {
        return RESOURCES.getString(COLUMNS[column]);
    }

    public Object getValueAt(int row, int column)
    {
        Alarm alarm = _rows[row];
        switch (column)
        {
            case 0:
                // The raised time is read as milliseconds since 1970 and formatted in the default
                // locale and time zone on each call.
                return DateFormat.getDateTimeInstance().format(new Date(alarm.getTimeRaised()));
            case 1:
                return alarm.getArcId();
            case 2:
                return alarm.getChannelNumber();
            default:
                return RESOURCES.getString(state(alarm));
        }
    }

    private String state(Alarm alarm)
    {
        String alarmSessionId = alarm.getAlarmSessionId();
        if (alarmSessionId == null || alarmSessionId.equals(Alarm.NO_ALARM_SESSION))
        {
            return "State_waiting";
        }
        // For example, an alarm in session "s1" shows as mine while the client holds "s1", and as
        // taken once the client holds another session or none.
        return alarmSessionId.equals(_edp.getAlarmSessionId()) ? "State_mine" : "State_taken";
    }

    private void refresh()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // The snapshot, sort and swap all run on the event thread, so _rows is only ever
                // replaced there, before the table is told.
                Alarm[] rows = _alarms.toArray(new Alarm[0]);
                Arrays.sort(rows, Alarm.getComparator("timeRaised"));
                _rows = rows;
                fireTableDataChanged();
                // A refresh queued before this model was replaced must not touch the selection of
                // the table's newer model.
                if (_table.getModel() == AlarmsTreeTableModel.this)
                {
                    ListSelectionModel selection = _table.getSelectionModel();
                    // Any selection made by hand is lost on each refresh.
                    selection.clearSelection();
                    for (int i = 0; i < rows.length; i++)
                    {
                        if (state(rows[i]).equals("State_mine"))
                        {
                            selection.addSelectionInterval(i, i);
                        }
                    }
                }
            }
        });
    }

    public void rowAdded(CachedDBTable cachedDBTable, Fqn fqn)
    {
        // Every event rebuilds all rows; the table and Fqn passed in are ignored.
        refresh();
    }

    public void rowChanged(CachedDBTable cachedDBTable, Fqn fqn)
    {
        refresh();
    }

    public void rowDeleted(CachedDBTable cachedDBTable, Fqn fqn)
    {
        refresh();
    }
}
