package uk.org.minerio.common.edp.db.cache;

import org.jboss.cache.Fqn;
import org.jboss.cache.TreeCache;

/**
 * The recorder an alarm comes from, reached at ipAddress:port.
 */
public class AlarmSource extends CachedDBObject
{
    public AlarmSource(TreeCache treeCache, Fqn fqn)
    {
        super(treeCache, fqn);
    }

    public String getIpAddress()
    {
        return getString("ipAddress");
    }

    public int getPort()
    {
        return getInt("port");
    }
}
