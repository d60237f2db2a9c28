/*
 * A row view of one cached member node, adding no accessors.
 */
package uk.org.minerio.common.edp.db.cache;

import org.jboss.cache.Fqn;
import org.jboss.cache.TreeCache;

/**
 * A member of the EDP.
 */
public class Member extends CachedDBObject
{
    /**
     * Must stay public: tables build rows reflectively through this signature.
     */
    public Member(TreeCache treeCache, Fqn fqn)
    {
        super(treeCache, fqn);
    }
}
