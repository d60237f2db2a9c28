package uk.org.minerio.edp2.client;

import org.jboss.cache.Fqn;

import uk.org.minerio.common.edp.db.cache.Alarm;
import uk.org.minerio.common.edp.db.cache.CachedDBTable;
import uk.org.minerio.common.edp.db.cache.CachedDBTableListener;

/**
 * Listens to the alarm table and queues an accept attempt for each new alarm; the acceptance
 * strategy then decides whether the client takes it.
 */
public class NewAlarmHandler implements CachedDBTableListener
{
    private final EventDistributionPoint _edp;

    public NewAlarmHandler(EventDistributionPoint edp)
    {
        _edp = edp;
    }

    public void rowAdded(CachedDBTable cachedDBTable, Fqn fqn)
    {
        Alarm alarm = (Alarm) cachedDBTable.get(fqn);
        if (alarm != null)
        {
            AcceptAlarm accept = new AcceptAlarm(_edp);
            accept.setAcceptType(AcceptAlarm.ACCEPT_GIVEN);
            accept.setAlarm(alarm);
            accept.setAcceptAll(EventDistributionPoint.ACCEPT_ALL_SUITABLE_ALARMS);
            accept.setAlarmSessionId(_edp.getAlarmSessionId());
            _edp.performAcceptAttempt(accept);
        }
    }

    public void rowChanged(CachedDBTable cachedDBTable, Fqn fqn)
    {
    }

    public void rowDeleted(CachedDBTable cachedDBTable, Fqn fqn)
    {
    }
}
