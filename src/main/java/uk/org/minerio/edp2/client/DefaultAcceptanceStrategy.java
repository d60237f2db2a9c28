package uk.org.minerio.edp2.client;

import uk.org.minerio.common.edp.db.cache.Alarm;

/**
 * First come, first served: a logged-in, idle client takes any alarm nobody has accepted; while
 * in an alarm session it takes only further alarms of the sites it already deals with.
 */
public class DefaultAcceptanceStrategy extends AcceptanceStrategy
{
    @Override
    public boolean clientShouldAutoAcceptAlarm(EventDistributionPoint edp, Alarm alarm)
    {
        if (edp == null || alarm == null || !edp.isLoggedIn() || edp.isUserBusy())
        {
            return false;
        }
        String alarmSessionId = alarm.getAlarmSessionId();
        if (alarmSessionId != null && !alarmSessionId.equals(Alarm.NO_ALARM_SESSION))
        {
            return false;
        }
        return edp.getAlarmSessionId() == null
                || (edp.getValidArcIds().length > 0 && edp.isValidArcId(alarm.getArcId()));
    }

    @Override
    public String toString()
    {
        return "Default Acceptance Strategy";
    }
}
