package uk.org.minerio.common.edp.db.cache;

import org.jboss.cache.TreeCache;

import uk.org.minerio.common.edp.maps.converters.TypedMapConverter;

/**
 * AlarmAction rows stored as children of the "alarmAction" node, one node per alarmActionId.
 */
class MutableAlarmActionTable extends MutableCachedDBTable<AlarmAction>
{
    public MutableAlarmActionTable(TreeCache treeCache)
    {
        super(treeCache, "alarmAction", "alarmActionId", new TypedMapConverter().integers("alarmActionId", "actionId").longs("time"), AlarmAction.class);
    }
}
