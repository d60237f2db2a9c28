/*
 * Callback taking a CommentEvent: one frame's comment text and its source host.
 */
package uk.org.minerio.event;

import java.util.EventListener;

public interface CommentListener extends EventListener {

    void processCommentEvent(CommentEvent event);
}
