package uk.org.minerio.common.edp.db.cache;

import org.jboss.cache.TreeCache;

import uk.org.minerio.common.edp.maps.converters.TypedMapConverter;

/**
 * AlarmNote rows stored as children of the "alarmNote" node, one node per alarmNoteId.
 */
class MutableAlarmNoteTable extends MutableCachedDBTable<AlarmNote>
{
    public MutableAlarmNoteTable(TreeCache treeCache)
    {
        super(treeCache, "alarmNote", "alarmNoteId", new TypedMapConverter().integers("alarmNoteId", "reasonId").longs("time"), AlarmNote.class);
    }
}
