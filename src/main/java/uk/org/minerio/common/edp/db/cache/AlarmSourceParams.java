package uk.org.minerio.common.edp.db.cache;

import org.jboss.cache.Fqn;
import org.jboss.cache.TreeCache;

/**
 * A setting of an alarm source.
 */
public class AlarmSourceParams extends CachedDBObject
{
    public AlarmSourceParams(TreeCache treeCache, Fqn fqn)
    {
        super(treeCache, fqn);
    }
}
