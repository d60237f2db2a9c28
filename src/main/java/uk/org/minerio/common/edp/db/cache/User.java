/*
 * Binds an operator to its TreeCache node through CachedDBObject, adding no accessors.
 */
package uk.org.minerio.common.edp.db.cache;

import org.jboss.cache.Fqn;
import org.jboss.cache.TreeCache;

/**
 * An EDP user (operator).
 */
public class User extends CachedDBObject
{
    public User(TreeCache treeCache, Fqn fqn)
    {
        super(treeCache, fqn);
    }
}
