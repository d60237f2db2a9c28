package uk.org.minerio.swing.analytics;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * An object found by a device's video analytics: a box (in percent of the picture) with a label,
 * drawn over the video.
 */
public final class AnalyticsObject {

	private final int x, y, width, height;
	private final String label;

	public AnalyticsObject(int x, int y, int width, int height, String label) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.label = label;
	}

	/**
	 * Reads "x,y,width,height[,label]" (percent); null when it is not that.
	 */
	public static AnalyticsObject fromString(String s) {
		String[] f = s.split(",", 5);
		try {
			return f.length < 4 ? null : new AnalyticsObject(Integer.parseInt(f[0].trim()), Integer.parseInt(f[1].trim()),
					Integer.parseInt(f[2].trim()), Integer.parseInt(f[3].trim()), f.length == 5 ? f[4].trim() : "");
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Draws the box and its label, scaled to a picture of width by height pixels. */
	public void renderTo(Graphics2D g, int w, int h) {
		int px = x * w / 100, py = y * h / 100;
		g.setColor(Color.yellow);
		g.drawRect(px, py, width * w / 100, height * h / 100);
		if (label.length() > 0) {
			g.drawString(label, px + 2, py + g.getFontMetrics().getAscent());
		}
	}
}
