package uk.org.minerio.replayserver;

import java.util.ArrayList;
import java.util.List;

import uk.org.minerio.io.file.MasterIndexFile;

/**
 * Keeps the replay contexts of the server's clients, one per request id, so that a client's next
 * command (for example play after pause) carries on from the last image it was sent. When the
 * pool is full, a new id takes the place of the context that has been idle longest.
 */
final class ReplayContextPool {

    private final ReplayServerThread server;

    private final MasterIndexFile index;

    private final int size;

    private final List<ReplayContext> contexts = new ArrayList<ReplayContext>();

    ReplayContextPool(ReplayServerThread server, MasterIndexFile index, int size) {
        this.server = server;
        this.index = index;
        this.size = size;
    }

    /**
     * Returns the context for the id, locked for the caller. It waits while an earlier request
     * on the same context is still pushing; the task started on it unlocks it when done.
     */
    ReplayContext lock(int id) {
        ReplayContext context = find(id);
        context.lock();
        return context;
    }

    private synchronized ReplayContext find(int id) {
        ReplayContext idlest = null;
        for (ReplayContext context : contexts) {
            if (context.getID() == id) {
                return context;
            }
            if (!context.isLocked() && !context.hasPendingRequest()
                    && (idlest == null || context.getLastUsedTimestamp() < idlest.getLastUsedTimestamp())) {
                idlest = context;
            }
        }

        ReplayContext context = new ReplayContext(server, index, id);
        if (contexts.size() < size) {
            contexts.add(context);
        } else if (idlest != null) {
            contexts.set(contexts.indexOf(idlest), context);
        }
        // with every pooled context busy, the request is served from a context outside the pool
        return context;
    }
}
