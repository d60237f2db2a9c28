package uk.org.minerio.edp2.client;

import uk.org.minerio.common.edp.db.cache.Alarm;

/**
 * Told when the client accepts an alarm into an alarm session and when it closes a session.
 */
public interface SessionListener
{
    void notifyNewAlarmSession(Alarm alarm);

    void notifyAlarmSessionClosed(String alarmSessionId);
}
