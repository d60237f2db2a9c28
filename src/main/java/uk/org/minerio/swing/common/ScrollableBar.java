/*
 * Puts the component in a viewport at the center of a BorderLayout, with arrow buttons at the two
 * ends that fit the orientation. Each click moves the view by STEP pixels, clamped to the view's
 * ends. The arrows are shown only while the component's preferred length is more than the panel's
 * own, and this is checked again on each resize.
 */
package uk.org.minerio.swing.common;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * Holds a bar (a tool bar or button bar) and, when the bar is longer than the room it has, shows
 * arrow buttons at its ends that scroll it.
 */
public final class ScrollableBar extends JPanel
{
    private static final long serialVersionUID = 1L;
    /**
     * Pixels moved for each arrow click.
     */
    private static final int STEP = 32;

    private final JViewport viewport = new JViewport();
    private JButton back;
    private JButton forward;
    private int orientation;

    public ScrollableBar(final Component component)
    {
        this(component, SwingConstants.HORIZONTAL);
    }

    public ScrollableBar(final Component component, final int orientation)
    {
        super(new BorderLayout());
        add(viewport, BorderLayout.CENTER);
        // setComponent runs before the arrows exist, so its updateArrows returns early.
        // setOrientation then creates the arrows and checks them.
        setComponent(component);
        setOrientation(orientation);
        // Arrow visibility depends on the panel's size, so it is rechecked on every resize.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(final ComponentEvent e) {
                updateArrows();
            }
        });
    }

    public void setComponent(final Component component)
    {
        viewport.setView(component);
        updateArrows();
    }

    public void setOrientation(final int orientation)
    {
        this.orientation = orientation;
        // back is null only on the first call from the constructor. Later calls replace both
        // arrows.
        if (back != null)
        {
            remove(back);
            remove(forward);
        }
        final boolean horizontal = orientation == SwingConstants.HORIZONTAL;
        // The back arrow scrolls by -STEP.
        back = arrow(horizontal ? SwingConstants.WEST : SwingConstants.NORTH, -STEP);
        forward = arrow(horizontal ? SwingConstants.EAST : SwingConstants.SOUTH, STEP);
        add(back, horizontal ? BorderLayout.WEST : BorderLayout.NORTH);
        add(forward, horizontal ? BorderLayout.EAST : BorderLayout.SOUTH);
        updateArrows();
        // Revalidated because children were removed and added.
        revalidate();
    }

    private JButton arrow(final int direction, final int step)
    {
        final JButton button = new BasicArrowButton(direction);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                scroll(step);
            }
        });
        return button;
    }

    private void scroll(final int step)
    {
        final Component view = viewport.getView();
        if (view == null)
            return;
        final Dimension extent = viewport.getExtentSize();
        final Dimension size = view.getPreferredSize();
        final Point p = viewport.getViewPosition();
        // Clamped to [0, size - extent]. For example, with extent 100, size 300 and x 250, a +32
        // step gives min(200, 282) = 200. A view shorter than the extent makes the bound negative,
        // and max then pins it to 0.
        if (orientation == SwingConstants.HORIZONTAL)
            p.x = Math.max(0, Math.min(size.width - extent.width, p.x + step));
        else
            p.y = Math.max(0, Math.min(size.height - extent.height, p.y + step));
        viewport.setViewPosition(p);
    }

    private void updateArrows()
    {
        final Component view = viewport.getView();
        if (view == null || back == null)
            return;
        final Dimension size = view.getPreferredSize();
        // Compares with the whole panel's size, not the viewport's extent. A 320-pixel bar in a
        // 300-wide panel shows the arrows.
        final boolean tooLong = orientation == SwingConstants.HORIZONTAL
                ? size.width > getWidth() : size.height > getHeight();
        back.setVisible(tooLong);
        forward.setVisible(tooLong);
    }

    @Override
    public Dimension getPreferredSize()
    {
        final Component view = viewport.getView();
        // Reports the bar's own preferred size without the arrows, so a layout that honours it
        // leaves the arrows hidden.
        return view == null ? super.getPreferredSize() : view.getPreferredSize();
    }
}
