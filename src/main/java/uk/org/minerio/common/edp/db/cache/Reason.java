package uk.org.minerio.common.edp.db.cache;

import org.jboss.cache.Fqn;
import org.jboss.cache.TreeCache;

/**
 * A reason an operator can give for closing an alarm.
 */
public class Reason extends CachedDBObject
{
    public Reason(TreeCache treeCache, Fqn fqn)
    {
        super(treeCache, fqn);
    }

    public int getReasonId()
    {
        return getInt("reasonId");
    }

    public String getDescription()
    {
        return getString("description");
    }
}
