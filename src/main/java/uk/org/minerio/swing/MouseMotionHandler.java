/*
 * Hands each drag and move event to every listener in its list, in list order.
 */
package uk.org.minerio.swing;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Like MouseHandler, for mouse motion events.
 */
final class MouseMotionHandler implements MouseMotionListener
{
    /**
     * Copy-on-write, so listeners can be added or removed while an event is being handed on
     * without disturbing that loop.
     */
    final List<MouseMotionListener> mouseMotionListeners = new CopyOnWriteArrayList<MouseMotionListener>();

    public void mouseDragged(final MouseEvent e)
    {
        for (final MouseMotionListener l : mouseMotionListeners)
            l.mouseDragged(e);
    }

    public void mouseMoved(final MouseEvent e)
    {
        for (final MouseMotionListener l : mouseMotionListeners)
            l.mouseMoved(e);
    }
}
