package uk.org.minerio.common.edp.db.cache;

import org.jboss.cache.TreeCache;

import uk.org.minerio.common.edp.maps.converters.TypedMapConverter;

/**
 * AlarmTrigger rows stored as children of the "alarmTrigger" node, one node per alarmTriggerId.
 */
class MutableAlarmTriggerTable extends MutableCachedDBTable<AlarmTrigger>
{
    public MutableAlarmTriggerTable(TreeCache treeCache)
    {
        super(treeCache, "alarmTrigger", "alarmTriggerId", new TypedMapConverter().integers("alarmTriggerId"), AlarmTrigger.class);
    }
}
