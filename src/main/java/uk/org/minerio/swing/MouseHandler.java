package uk.org.minerio.swing;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one listener JViewer attaches to each of its panels: it hands every mouse event on to the
 * listeners registered with the viewer.
 */
final class MouseHandler implements MouseListener
{
    final List<MouseListener> mouseListeners = new CopyOnWriteArrayList<MouseListener>();

    public void mouseClicked(final MouseEvent e)
    {
        for (final MouseListener l : mouseListeners)
            l.mouseClicked(e);
    }

    public void mousePressed(final MouseEvent e)
    {
        for (final MouseListener l : mouseListeners)
            l.mousePressed(e);
    }

    public void mouseReleased(final MouseEvent e)
    {
        for (final MouseListener l : mouseListeners)
            l.mouseReleased(e);
    }

    public void mouseEntered(final MouseEvent e)
    {
        for (final MouseListener l : mouseListeners)
            l.mouseEntered(e);
    }

    public void mouseExited(final MouseEvent e)
    {
        for (final MouseListener l : mouseListeners)
            l.mouseExited(e);
    }
}
