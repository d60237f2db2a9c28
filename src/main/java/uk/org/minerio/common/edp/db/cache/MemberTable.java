package uk.org.minerio.common.edp.db.cache;

import org.jboss.cache.TreeCache;

import uk.org.minerio.common.edp.maps.converters.TypedMapConverter;

/**
 * Member rows stored as children of the "member" node, one node per memberId.
 */
class MemberTable extends MutableCachedDBTable<Member>
{
    public MemberTable(TreeCache treeCache)
    {
        super(treeCache, "member", "memberId", new TypedMapConverter().integers("memberId"), Member.class);
    }
}
