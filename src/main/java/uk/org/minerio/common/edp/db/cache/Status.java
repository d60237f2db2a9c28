/*
 * Binds an alarm session status to its TreeCache node through CachedDBObject, adding no accessors.
 */
package uk.org.minerio.common.edp.db.cache;

import org.jboss.cache.Fqn;
import org.jboss.cache.TreeCache;

/**
 * An alarm session status.
 */
public class Status extends CachedDBObject
{
    public Status(TreeCache treeCache, Fqn fqn)
    {
        super(treeCache, fqn);
    }
}
