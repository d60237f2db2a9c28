package uk.org.minerio.common.edp.db.cache;

import org.jboss.cache.Fqn;
import org.jboss.cache.TreeCache;

/**
 * One login of a user; logoutTime is 0 while logged in.
 */
public class UserSession extends CachedDBObject
{
    public UserSession(TreeCache treeCache, Fqn fqn)
    {
        super(treeCache, fqn);
    }

    public long getLogoutTime()
    {
        return getLong("logoutTime");
    }
}
