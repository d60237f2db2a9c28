package uk.org.minerio.common.edp.db.cache;

import org.jboss.cache.TreeCache;

import uk.org.minerio.common.edp.maps.converters.TypedMapConverter;

/**
 * UserSession rows stored as children of the "userSession" node, one node per userSessionId.
 */
class MutableUserSessionTable extends MutableCachedDBTable<UserSession>
{
    public MutableUserSessionTable(TreeCache treeCache)
    {
        super(treeCache, "userSession", "userSessionId", new TypedMapConverter().integers("userId").longs("loginTime", "logoutTime"), UserSession.class);
    }
}
