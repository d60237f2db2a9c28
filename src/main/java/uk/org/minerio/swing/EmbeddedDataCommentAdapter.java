package uk.org.minerio.swing;

import fj.data.Option;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import uk.org.minerio.control.Host;
import uk.org.minerio.event.CommentEvent;
import uk.org.minerio.event.CommentListener;
import uk.org.minerio.event.ConnectionEvent;
import uk.org.minerio.event.ConnectionListener;

/**
 * Keeps the latest comment (embedded data) of each host and camera the viewer receives, and
 * forgets them when the viewer's connections are removed.
 */
public final class EmbeddedDataCommentAdapter implements CommentListener, ConnectionListener
{
    private final Map<String, CommentEvent> latest = new ConcurrentHashMap<String, CommentEvent>();

    public void processCommentEvent(final CommentEvent event)
    {
        if (event.getHost() != null && event.getNumber() != null)
            latest.put(key(event.getHost(), event.getNumber().trim()), event);
    }

    public void processConnectionEvent(final ConnectionEvent event)
    {
        // 1 = a connection removed, 2 = all removed
        if (event.getType() != 0)
            latest.clear();
    }

    /** The latest comment from the given camera of the given host, if any came. */
    public Option<CommentEvent> getLatestComment(final Host host, final int camera)
    {
        return Option.fromNull(latest.get(key(host, String.valueOf(camera))));
    }

    private static String key(final Host host, final String camera)
    {
        return host + "/" + camera;
    }
}
