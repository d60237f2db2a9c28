/*
 * A 12 by 12 icon: a filled triangle from the left edge to its point at x+8, mid-height, then a
 * 3-pixel bar from x+9 to the right edge. When enabled it takes the host component's foreground
 * colour.
 */
package uk.org.minerio.observer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * "Go to next event": a right-pointing triangle before a bar, grey when disabled.
 */
final class NextEventIcon implements Icon {
    private final boolean enabled;

    NextEventIcon(boolean enabled) {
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
        g.fillPolygon(new int[]{x, x + 8, x}, new int[]{y, y + 6, y + 12}, 3);
        g.fillRect(x + 9, y, 3, 12);
    }
}
