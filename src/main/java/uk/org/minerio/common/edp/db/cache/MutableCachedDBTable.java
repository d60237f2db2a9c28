/*
 * Adds writing to a CachedDBTable whose rows are the child nodes of one root node, each named by
 * its id value. The constructor gives the base the root Fqn, a KeyValidator for the id key, the
 * map converter and a row factory. remove(map) and update(map) first validate the map, then derive
 * the node from its id. Updates are written only to nodes that already exist.
 */
package uk.org.minerio.common.edp.db.cache;

import fj.F;

import java.util.Map;

import org.jboss.cache.CacheException;
import org.jboss.cache.Fqn;
import org.jboss.cache.TreeCache;

import uk.org.minerio.common.edp.maps.converters.MapConverter;
import uk.org.minerio.common.edp.maps.validators.KeyValidator;

/**
 * A table whose rows are the children of one root node, one node per value of the id key
 * (e.g. "alarmSession/&lt;alarmSessionId&gt;"). Rows are built as new E(TreeCache, Fqn).
 */
abstract class MutableCachedDBTable<E extends CachedDBObject> extends CachedDBTable<E>
{
    private final String _root;
    private final String _idKey;

    MutableCachedDBTable(TreeCache treeCache, String root, String idKey, MapConverter converter, Class<E> rowClass)
    {
        super(treeCache, Fqn.fromString(root), new KeyValidator(idKey), converter, rows(treeCache, rowClass));
        _root = root;
        _idKey = idKey;
    }

    /**
     * Row factory: a missing node gives null; otherwise E's public (TreeCache, Fqn) constructor is
     * called, and a reflection failure becomes an IllegalStateException.
     */
    private static <E> F<Fqn, E> rows(final TreeCache treeCache, final Class<E> rowClass)
    {
        return new F<Fqn, E>()
        {
            @Override
            public E f(Fqn fqn)
            {
                if (!treeCache.exists(fqn))
                {
                    return null;
                }
                try
                {
                    return rowClass.getConstructor(TreeCache.class, Fqn.class).newInstance(treeCache, fqn);
                }
                catch (ReflectiveOperationException ex)
                {
                    throw new IllegalStateException(ex);
                }
            }
        };
    }

    public void clear()
    {
        _clear();
    }

    public void remove(int index)
    {
        try
        {
            // An index past the end of getFqnList is ignored, so nothing is removed.
            _remove(getFqnList().get(index));
        }
        catch (IndexOutOfBoundsException ex1)
        {
        }
    }

    public void remove(Map<String, String> map)
    {
        validateMap(map);

        _remove(getFqn(map));
    }

    /**
     * Changes existing rows only; add creates them.
     */
    public void update(Map<String, String> map)
    {
        validateMap(map);

        Fqn fqn = getFqn(map);
        if (getTreeCache().exists(fqn))
        {
            update(fqn, map);
        }
    }

    protected Fqn getFqn(Map<String, String> map)
    {
        // E.g. root alarmSession and alarmSessionId 42 give alarmSession/42; a map without the id
        // gives a child named null.
        return Fqn.fromString(_root + "/" + map.get(_idKey));
    }

    /**
     * Puts the typed values into the node; attributes the map does not name are kept.
     */
    protected void update(Fqn fqn, Map<String, String> map)
    {
        Map typedMap = getMapConvertor().convertToTypedMap(map);
        // A null typed map counts as a failed conversion and stops the write.
        if (typedMap == null)
        {
            throw new IllegalStateException();
        }

        try
        {
            getTreeCache().put(fqn, typedMap);
        }
        catch (CacheException ex1)
        {
            throw new RuntimeException(ex1);
        }
    }
}
