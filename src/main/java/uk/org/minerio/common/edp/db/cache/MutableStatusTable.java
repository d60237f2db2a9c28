package uk.org.minerio.common.edp.db.cache;

import org.jboss.cache.TreeCache;

import uk.org.minerio.common.edp.maps.converters.TypedMapConverter;

/**
 * Status rows stored as children of the "status" node, one node per statusId.
 */
class MutableStatusTable extends MutableCachedDBTable<Status>
{
    public MutableStatusTable(TreeCache treeCache)
    {
        super(treeCache, "status", "statusId", new TypedMapConverter().integers("statusId"), Status.class);
    }
}
