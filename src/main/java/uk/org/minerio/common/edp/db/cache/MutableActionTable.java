package uk.org.minerio.common.edp.db.cache;

import org.jboss.cache.TreeCache;

import uk.org.minerio.common.edp.maps.converters.TypedMapConverter;

/**
 * Action rows stored as children of the "action" node, one node per actionId.
 */
class MutableActionTable extends MutableCachedDBTable<Action>
{
    public MutableActionTable(TreeCache treeCache)
    {
        super(treeCache, "action", "actionId", new TypedMapConverter().integers("actionId"), Action.class);
    }
}
