package uk.org.minerio.common.edp.db.cache;

import org.jboss.cache.Fqn;
import org.jboss.cache.TreeCache;

/**
 * A kind of alarm trigger; 6 is a user patrol.
 */
public class AlarmTrigger extends CachedDBObject
{
    public AlarmTrigger(TreeCache treeCache, Fqn fqn)
    {
        super(treeCache, fqn);
    }
}
