/*
 * A row view of one cached action node, adding no accessors.
 */
package uk.org.minerio.common.edp.db.cache;

import org.jboss.cache.Fqn;
import org.jboss.cache.TreeCache;

/**
 * A kind of alarm action.
 */
public class Action extends CachedDBObject
{
    /**
     * Must stay public: tables build rows reflectively through this signature.
     */
    public Action(TreeCache treeCache, Fqn fqn)
    {
        super(treeCache, fqn);
    }
}
