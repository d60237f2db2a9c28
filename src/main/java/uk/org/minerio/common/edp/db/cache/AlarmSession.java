package uk.org.minerio.common.edp.db.cache;

import org.jboss.cache.Fqn;
import org.jboss.cache.TreeCache;

/**
 * An operator's handling of one or more alarms, from accept to close; statusId 2 is closed.
 */
public class AlarmSession extends CachedDBObject
{
    public AlarmSession(TreeCache treeCache, Fqn fqn)
    {
        super(treeCache, fqn);
    }

    public String getAlarmSessionId()
    {
        return getString("alarmSessionId");
    }

    public String getUserSessionId()
    {
        return getString("userSessionId");
    }

    public long getCloseTime()
    {
        return getLong("closeTime");
    }

    public int getStatusId()
    {
        return getInt("statusId");
    }
}
