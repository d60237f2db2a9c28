package uk.org.minerio.common.edp.db.cache;

import org.jboss.cache.CacheException;
import org.jboss.cache.Fqn;
import org.jboss.cache.TreeCache;

/**
 * Base of the row objects: a live view of one node of the TreeCache, whose attributes are read
 * from the node each time they are asked for.
 */
public abstract class CachedDBObject
{
    private final TreeCache _treeCache;
    private final Fqn _fqn;

    protected CachedDBObject(TreeCache treeCache, Fqn fqn)
    {
        _treeCache = treeCache;
        _fqn = fqn;
    }

    public Fqn getFqn()
    {
        return _fqn;
    }

    /**
     * @return the attribute's value, or null if the node or the attribute is gone.
     */
    protected Object get(String key)
    {
        try
        {
            return _treeCache.get(_fqn, key);
        }
        catch (CacheException ex)
        {
            throw new RuntimeException(ex);
        }
    }

    protected String getString(String key)
    {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    /** An absent attribute reads as 0. */
    protected int getInt(String key)
    {
        Object value = get(key);
        return value == null ? 0 : ((Number) value).intValue();
    }

    /** An absent attribute reads as 0. */
    protected long getLong(String key)
    {
        Object value = get(key);
        return value == null ? 0 : ((Number) value).longValue();
    }
}
