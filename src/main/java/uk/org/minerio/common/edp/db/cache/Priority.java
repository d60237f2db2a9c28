/*
 * Binds an alarm priority to its TreeCache node through CachedDBObject, adding no accessors.
 */
package uk.org.minerio.common.edp.db.cache;

import org.jboss.cache.Fqn;
import org.jboss.cache.TreeCache;

/**
 * An alarm priority.
 */
public class Priority extends CachedDBObject
{
    public Priority(TreeCache treeCache, Fqn fqn)
    {
        super(treeCache, fqn);
    }
}
