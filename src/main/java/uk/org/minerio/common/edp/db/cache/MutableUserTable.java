package uk.org.minerio.common.edp.db.cache;

import org.jboss.cache.TreeCache;

import uk.org.minerio.common.edp.maps.converters.TypedMapConverter;

/**
 * User rows stored as children of the "user" node, one node per userId.
 */
class MutableUserTable extends MutableCachedDBTable<User>
{
    public MutableUserTable(TreeCache treeCache)
    {
        super(treeCache, "user", "userId", new TypedMapConverter().integers("userId", "loginEnabled"), User.class);
    }
}
