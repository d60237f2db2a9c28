package uk.org.minerio.common.edp.db.cache;

import org.jboss.cache.TreeCache;

import uk.org.minerio.common.edp.maps.converters.TypedMapConverter;

/**
 * AlarmSourceParams rows stored as children of the "alarmSourceParams" node, one node per alarmSourceParamsId.
 */
class MutableAlarmSourceParamsTable extends MutableCachedDBTable<AlarmSourceParams>
{
    public MutableAlarmSourceParamsTable(TreeCache treeCache)
    {
        super(treeCache, "alarmSourceParams", "alarmSourceParamsId", new TypedMapConverter().integers("alarmSourceParamsId", "alarmSourceId"), AlarmSourceParams.class);
    }
}
