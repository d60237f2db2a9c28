package uk.org.minerio.ui;

import uk.org.minerio.graphics.PixMap;

/**
 * A surface that shows decoded images.
 */
public interface IImageRenderer {
    /** Blanks the surface. */
    void clearDisplaySurface();

    /** Shows the image; @return true if it was taken. */
    boolean renderImage(PixMap image);
}
