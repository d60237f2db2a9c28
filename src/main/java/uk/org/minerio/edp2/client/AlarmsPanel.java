package uk.org.minerio.edp2.client;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;

import uk.org.minerio.common.edp.db.cache.Alarm;
import uk.org.minerio.swing.JSiteTree;
import uk.org.minerio.swing.MineRioDevice;

/**
 * The logged-in card of the remote event list: the EDP's alarms, the alarm the operator is
 * handling, and the close-alarm and logout buttons.
 */
public class AlarmsPanel extends JPanel implements SessionListener
{
    private static final ResourceBundle RESOURCES = ResourceBundle.getBundle(EDPPanel.class.getName());

    private final AlarmsTable _table = new AlarmsTable();
    private final JLabel _session = new JLabel(RESOURCES.getString("No_alarm_session"));
    private final JButton _closeAlarm = new JButton(RESOURCES.getString("Close_alarm"));
    private final JButton _logout = new JButton();
    private JSiteTree _siteTree;
    /** The alarm whose sound is looping, or -1. */
    private int _soundingAlarm = -1;

    public AlarmsPanel()
    {
        super(new BorderLayout());
        add(_session, BorderLayout.NORTH);
        add(new JScrollPane(_table), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(_closeAlarm);
        buttons.add(_logout);
        add(buttons, BorderLayout.SOUTH);
        _closeAlarm.setEnabled(false);
        _closeAlarm.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                CloseAlarmManager.getCloseAlarmManager().closeCurrentAlarm();
            }
        });
    }

    public JButton getLogoutButton()
    {
        return _logout;
    }

    public AlarmsTable getTable()
    {
        return _table;
    }

    /** Follows the alarm sessions of the EDP these settings give. */
    public void setEdpSettings(Settings settings)
    {
        _siteTree = settings.getSiteTree();
        EventDistributionPointFactory.getEdp(settings).addSessionListener(this);
    }

    /** Empties the card once the client has logged out. */
    public void performLogoutActions()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                _table.setTreeTableModel(null);
                showSession(null);
            }
        });
    }

    public void notifyNewAlarmSession(final Alarm alarm)
    {
        final String text = MessageFormat.format(RESOURCES.getString("Alarm_session"), alarm.getArcId(), alarm.getChannelNumber());
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                showSession(text);
                if (_siteTree != null)
                    _siteTree.toFrontOnAlarmRequest();
            }
        });
        if (_siteTree != null)
        {
            // The site's own alsite.wav loops until the session closes; it is played off this thread.
            final DefaultMutableTreeNode site = (DefaultMutableTreeNode) _siteTree.getImageServerNodeFromSiteID(alarm.getArcId());
            _soundingAlarm = alarm.getAlarmId();
            new Thread(new Runnable()
            {
                public void run()
                {
                    JSiteTree.playAlsiteWAV(site == null ? null : (MineRioDevice) site.getUserObject(), alarm.getAlarmId());
                }
            }, "Alarm sound").start();
        }
    }

    public void notifyAlarmSessionClosed(String alarmSessionId)
    {
        if (_soundingAlarm != -1)
        {
            JSiteTree.stopAlsiteWAV(_soundingAlarm);
            _soundingAlarm = -1;
        }
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                showSession(null);
            }
        });
    }

    private void showSession(String text)
    {
        _session.setText(text == null ? RESOURCES.getString("No_alarm_session") : text);
        _closeAlarm.setEnabled(text != null);
    }

    /**
     * The table of alarms; its model is an AlarmsTreeTableModel while logged in.
     */
    public static class AlarmsTable extends JTable
    {
        /** Shows the model's alarms; the previous model stops following its EDP. Null empties it. */
        public void setTreeTableModel(AlarmsTreeTableModel model)
        {
            if (getModel() instanceof AlarmsTreeTableModel)
            {
                ((AlarmsTreeTableModel) getModel()).destroy();
            }
            setModel(model == null ? new DefaultTableModel() : model);
        }
    }
}
