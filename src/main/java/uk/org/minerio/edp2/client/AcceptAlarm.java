package uk.org.minerio.edp2.client;

import uk.org.minerio.common.edp.db.cache.Alarm;

/**
 * One request to the client's accept queue (EventDistributionPoint.performAcceptAttempt).
 * Accept types: 1 the given alarm, 2 the oldest acceptable alarm, 3 all waiting alarms of the
 * sites the client deals with. The request runs only if the client is in no alarm session or
 * still in the one given here.
 */
public class AcceptAlarm
{
    public static final int ACCEPT_GIVEN = 1;
    public static final int ACCEPT_OLDEST = 2;
    public static final int ACCEPT_ALL_VALID_ARCS = 3;

    private final EventDistributionPoint _edp;
    private int _acceptType = ACCEPT_OLDEST;
    private Alarm _alarm;
    private boolean _acceptAll;
    private String _alarmSessionId;

    public AcceptAlarm(EventDistributionPoint edp)
    {
        _edp = edp;
    }

    public EventDistributionPoint getEdp()
    {
        return _edp;
    }

    public int getAcceptType()
    {
        return _acceptType;
    }

    public void setAcceptType(int acceptType)
    {
        _acceptType = acceptType;
    }

    public Alarm getAlarm()
    {
        return _alarm;
    }

    public void setAlarm(Alarm alarm)
    {
        _alarm = alarm;
    }

    /** Whether accepting the alarm also accepts the other waiting alarms of its site. */
    public boolean isAcceptAll()
    {
        return _acceptAll;
    }

    public void setAcceptAll(boolean acceptAll)
    {
        _acceptAll = acceptAll;
    }

    public String getAlarmSessionId()
    {
        return _alarmSessionId;
    }

    public void setAlarmSessionId(String alarmSessionId)
    {
        _alarmSessionId = alarmSessionId;
    }
}
