/*
 * The mirror of the next-event icon in a 12 by 12 box: a 3-pixel bar on the left edge, then a
 * filled triangle pointing left, its point at x+4 mid-height and its base on the right edge.
 */
package uk.org.minerio.observer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * "Go to previous event": a bar before a left-pointing triangle, grey when disabled.
 */
final class PreviousEventIcon implements Icon {
    private final boolean enabled;

    PreviousEventIcon(boolean enabled) {
        this.enabled = enabled;
    }

    public int getIconWidth() {
        return 12;
    }

    public int getIconHeight() {
        return 12;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        g.setColor(enabled ? c.getForeground() : Color.GRAY);
        g.fillRect(x, y, 3, 12);
        g.fillPolygon(new int[]{x + 12, x + 4, x + 12}, new int[]{y, y + 6, y + 12}, 3);
    }
}
