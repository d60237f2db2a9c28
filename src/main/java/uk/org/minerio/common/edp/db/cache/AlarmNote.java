package uk.org.minerio.common.edp.db.cache;

import org.jboss.cache.Fqn;
import org.jboss.cache.TreeCache;

/**
 * A note an operator wrote on an alarm session.
 */
public class AlarmNote extends CachedDBObject
{
    public AlarmNote(TreeCache treeCache, Fqn fqn)
    {
        super(treeCache, fqn);
    }
}
