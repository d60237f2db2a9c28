/*
 * Alarm table over the alarm subtree of the shared cache. Rows are keyed by alarmId, validated and
 * converted to typed maps before being written, and read back as Alarm objects only while their
 * node still exists.
 */
package uk.org.minerio.common.edp.db.cache;

import fj.F;

import java.util.Map;

import org.jboss.cache.CacheException;
import org.jboss.cache.Fqn;
import org.jboss.cache.TreeCache;
import org.jetbrains.annotations.Nullable;

import uk.org.minerio.common.edp.maps.converters.AlarmConverter;
import uk.org.minerio.common.edp.maps.validators.AlarmValidator;

class MutableAlarmTable extends CachedDBTable<Alarm>
{
    private static final Fqn FQN_TABLE_ROOT = Fqn.fromString("alarm");

    public MutableAlarmTable(final TreeCache treeCache) {
        super(treeCache, FQN_TABLE_ROOT, AlarmValidator.getInstance(), AlarmConverter.getInstance(), new F<Fqn, Alarm>() {
            @Override @Nullable public Alarm f(final Fqn fqn) {
                return treeCache.exists(fqn) ? new Alarm(treeCache, fqn) : null;
            }
        });
    }

    public void clear()
    {
        _clear();
    }

    public void remove(int index)
    {
        try
        {
            // An index outside the fqn list is ignored, leaving the cache unchanged.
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

    public void update(Map<String, String> map)
    {
        validateMap(map);

        Fqn fqn = getFqn(map);

        // Only existing nodes are rewritten here; the inherited add writes only missing ones, so
        // the two never overlap.
        if (getTreeCache().exists(fqn))
        {
            update(fqn, map);
        }
    }

    public Fqn getFqn(Map<String, String> map)
    {

        // For example alarmId 42 gives alarm/42, a child of the table root that the base class
        // listener tracks.
        return Fqn.fromString("alarm/" + map.get("alarmId"));
    }

    public void update(Fqn fqn, Map<String, String> map)
    {
        Map typedMap = getMapConvertor().convertToTypedMap(map);
        if (typedMap == null)
        {
            // A map the converter cannot turn into a typed map is rejected before anything is
            // written to the cache.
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
