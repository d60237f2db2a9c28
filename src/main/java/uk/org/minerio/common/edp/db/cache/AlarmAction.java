package uk.org.minerio.common.edp.db.cache;

import org.jboss.cache.Fqn;
import org.jboss.cache.TreeCache;

/**
 * Something done to an alarm session; actionId 2 is a close made at the EDP.
 */
public class AlarmAction extends CachedDBObject
{
    public AlarmAction(TreeCache treeCache, Fqn fqn)
    {
        super(treeCache, fqn);
    }

    public int getActionId()
    {
        return getInt("actionId");
    }

    public String getAlarmSessionId()
    {
        return getString("alarmSessionId");
    }
}
