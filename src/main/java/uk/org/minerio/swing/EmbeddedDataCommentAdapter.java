package uk.org.minerio.swing;

import uk.org.minerio.event.CommentEvent;
import uk.org.minerio.event.CommentListener;
import uk.org.minerio.event.ConnectionEvent;
import uk.org.minerio.event.ConnectionListener;

/**
 * Hears the viewer's comments (embedded data) and connection changes; nothing reads them from it,
 * so it keeps none.
 */
public final class EmbeddedDataCommentAdapter implements CommentListener, ConnectionListener
{
    public void processCommentEvent(final CommentEvent event)
    {
    }

    public void processConnectionEvent(final ConnectionEvent event)
    {
    }
}
