package uk.org.minerio.common.edp.db.cache;

import org.jboss.cache.TreeCache;

import uk.org.minerio.common.edp.maps.converters.TypedMapConverter;

/**
 * Priority rows stored as children of the "priority" node, one node per priorityId.
 */
class MutablePriorityTable extends MutableCachedDBTable<Priority>
{
    public MutablePriorityTable(TreeCache treeCache)
    {
        super(treeCache, "priority", "priorityId", new TypedMapConverter().integers("priorityId"), Priority.class);
    }
}
