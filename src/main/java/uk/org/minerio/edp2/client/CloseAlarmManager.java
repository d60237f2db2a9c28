package uk.org.minerio.edp2.client;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import uk.org.minerio.common.edp.db.cache.AlarmAction;
import uk.org.minerio.common.edp.db.cache.Reason;

/**
 * Closes the operator's alarm session: at the operator's request, with a reason and a note, and
 * when the EDP closes it (alarm action 2).
 */
public class CloseAlarmManager
{
    private static final ResourceBundle RESOURCES = ResourceBundle.getBundle(EDPPanel.class.getName());
    private static final CloseAlarmManager INSTANCE = new CloseAlarmManager();

    private JFrame _parent;
    private EventDistributionPoint _edp;

    private CloseAlarmManager()
    {
    }

    public static CloseAlarmManager getCloseAlarmManager()
    {
        return INSTANCE;
    }

    public void setParent(JFrame parent)
    {
        _parent = parent;
    }

    /** The logged-in EDP whose alarm sessions are closed. */
    public void setEdp(EventDistributionPoint edp)
    {
        _edp = edp;
    }

    /** Forgets the EDP and window, after logout. */
    public void destroy()
    {
        _edp = null;
        _parent = null;
    }

    /**
     * Asks for a reason (from the EDP's reason table) and a note, then closes the client's alarm
     * session at the EDP; a refusal is shown with the EDP's error text. Call on the event thread.
     */
    public void closeCurrentAlarm()
    {
        final EventDistributionPoint edp = _edp;
        if (edp == null || edp.getAlarmSessionId() == null || edp.getCacheManager() == null)
        {
            return;
        }
        final JComboBox reasons = new JComboBox();
        for (Reason reason : (Reason[]) edp.getCacheManager().getTableFor(Reason.class).toArray(new Reason[0]))
        {
            reasons.addItem(new ReasonItem(reason));
        }
        JTextArea note = new JTextArea(4, 24);
        JPanel panel = new JPanel(new BorderLayout(4, 4));
        panel.add(reasons, BorderLayout.NORTH);
        panel.add(new JLabel(RESOURCES.getString("Note")), BorderLayout.WEST);
        panel.add(new JScrollPane(note), BorderLayout.CENTER);
        int answer = JOptionPane.showConfirmDialog(_parent, panel, RESOURCES.getString("Close_alarm"),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (answer != JOptionPane.OK_OPTION || reasons.getSelectedItem() == null)
        {
            return;
        }
        final String reasonId = "" + ((ReasonItem) reasons.getSelectedItem()).reasonId;
        final String text = note.getText().trim().length() == 0 ? null : note.getText();
        new Thread("Close alarm")
        {
            @Override
            public void run()
            {
                final HashMap<String, String> reply = edp.closeAlarm(reasonId, text);
                if (!EventDistributionPoint.wasRequestSuccesful(reply))
                {
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            JOptionPane.showMessageDialog(_parent, RESOURCES.getString("Close_failed") + "\n"
                                    + EventDistributionPoint.getErrorText(reply));
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * The EDP closed the client's alarm session; the client is busy until the operator has read
     * so, and then takes the next alarm.
     */
    public void closeAlarmSession(AlarmAction aa)
    {
        final EventDistributionPoint edp = _edp;
        if (edp == null)
        {
            return;
        }
        if (edp.getSessionListener() != null)
        {
            edp.getSessionListener().notifyAlarmSessionClosed(aa.getAlarmSessionId());
        }
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                JOptionPane.showMessageDialog(_parent, RESOURCES.getString("Closed_at_edp"));
                edp.setUserBusy(false);
                AcceptAlarm next = new AcceptAlarm(edp);
                next.setAcceptType(AcceptAlarm.ACCEPT_OLDEST);
                edp.performAcceptAttempt(next);
            }
        });
    }

    private static class ReasonItem
    {
        final int reasonId;
        final String description;

        ReasonItem(Reason reason)
        {
            reasonId = reason.getReasonId();
            description = reason.getDescription();
        }

        @Override
        public String toString()
        {
            return description;
        }
    }
}
