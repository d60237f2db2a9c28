package uk.org.minerio.common.edp.db.cache;

import org.jboss.cache.TreeCache;

import uk.org.minerio.common.edp.maps.converters.TypedMapConverter;

/**
 * AlarmSession rows stored as children of the "alarmSession" node, one node per alarmSessionId.
 */
class MutableAlarmSessionTable extends MutableCachedDBTable<AlarmSession>
{
    public MutableAlarmSessionTable(TreeCache treeCache)
    {
        super(treeCache, "alarmSession", "alarmSessionId", new TypedMapConverter().integers("statusId", "reasonId").longs("openTime", "closeTime"), AlarmSession.class);
    }
}
