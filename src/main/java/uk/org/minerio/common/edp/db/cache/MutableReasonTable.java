package uk.org.minerio.common.edp.db.cache;

import org.jboss.cache.TreeCache;

import uk.org.minerio.common.edp.maps.converters.TypedMapConverter;

/**
 * Reason rows stored as children of the "reason" node, one node per reasonId.
 */
class MutableReasonTable extends MutableCachedDBTable<Reason>
{
    public MutableReasonTable(TreeCache treeCache)
    {
        super(treeCache, "reason", "reasonId", new TypedMapConverter().integers("reasonId"), Reason.class);
    }
}
