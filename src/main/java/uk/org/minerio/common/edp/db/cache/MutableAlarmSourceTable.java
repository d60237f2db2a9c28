package uk.org.minerio.common.edp.db.cache;

import org.jboss.cache.TreeCache;

import uk.org.minerio.common.edp.maps.converters.TypedMapConverter;

/**
 * AlarmSource rows stored as children of the "alarmSource" node, one node per alarmSourceId.
 */
class MutableAlarmSourceTable extends MutableCachedDBTable<AlarmSource>
{
    public MutableAlarmSourceTable(TreeCache treeCache)
    {
        super(treeCache, "alarmSource", "alarmSourceId", new TypedMapConverter().integers("alarmSourceId", "port"), AlarmSource.class);
    }
}
