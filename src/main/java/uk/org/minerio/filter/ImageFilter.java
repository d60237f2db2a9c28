package uk.org.minerio.filter;

import uk.org.minerio.graphics.PixMap;

/**
 * A filter the viewer applies to each decoded image before it is shown.
 */
public interface ImageFilter {
    /** Changes the image in place. */
    void filter(PixMap image);
}
