package uk.org.minerio.common.edp.db.cache;

import java.util.EventListener;

import org.jboss.cache.Fqn;

/**
 * Told about the rows added to, changed in and deleted from a CachedDBTable. Called on the
 * table's own notification thread.
 */
public interface CachedDBTableListener extends EventListener
{
    void rowAdded(CachedDBTable cachedDBTable, Fqn fqn);

    void rowChanged(CachedDBTable cachedDBTable, Fqn fqn);

    void rowDeleted(CachedDBTable cachedDBTable, Fqn fqn);
}
