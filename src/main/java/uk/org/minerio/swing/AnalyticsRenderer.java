/*
 * Draws the analytics objects held for one view segment on top of a rendered image, as an overlay.
 * Each overlay pass turns antialiasing on, lets each object draw itself at the given size, then
 * puts back the previous hint.
 */
package uk.org.minerio.swing;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.List;

import uk.org.minerio.io.ImageBuffer;
import uk.org.minerio.swing.analytics.AnalyticsObject;
import uk.org.minerio.ui.swing.VolatileImageRenderer;

public class AnalyticsRenderer extends JViewerPanel.RenderPane implements VolatileImageRenderer.OverlayRenderer {
    private final JViewer jViewer;
    private final int segment;

    public AnalyticsRenderer(final JViewer jViewer, final int position) {
        this.jViewer = jViewer;
        segment = position;
    }

    /**
     * Nothing to prepare, since renderOverlay reads the current objects each time it draws.
     */
    @Override
    public void prepareToRender(final ImageBuffer imageBuffer) {
    }

    @Override
    public void renderOverlay(final Graphics g, final int width, final int height) {
        final Graphics2D g2d = (Graphics2D) g;
        final List<AnalyticsObject> objectsToDraw = jViewer.getAnalyticsObjects().getObjectsForSegment(segment);
        final Object originalAntiAlias = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        for (final AnalyticsObject object : objectsToDraw) {
            object.renderTo(g2d, width, height);
        }
        // Puts back the caller's hint, so painting on the same Graphics after the overlay is
        // unaffected.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, originalAntiAlias);
    }
}
