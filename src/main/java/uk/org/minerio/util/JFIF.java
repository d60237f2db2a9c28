package uk.org.minerio.util;

/**
 * Reads facts out of JFIF (JPEG) data.
 */
public final class JFIF {
    private JFIF() {
    }

    /** The size of a JPEG image. */
    public static final class ImageDimensions {
        public final int width;
        public final int height;

        ImageDimensions(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * The width and height in the first start-of-frame segment, or null when the data has none
     * before the scan or ends early.
     */
    public static ImageDimensions getDimensions(byte[] jpeg) {
        int pos = 2;
        while (jpeg != null && pos + 9 < jpeg.length && (jpeg[pos] & 0xFF) == 0xFF) {
            int marker = jpeg[pos + 1] & 0xFF;
            if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
                return new ImageDimensions(((jpeg[pos + 7] & 0xFF) << 8) | (jpeg[pos + 8] & 0xFF),
                        ((jpeg[pos + 5] & 0xFF) << 8) | (jpeg[pos + 6] & 0xFF));
            }
            if (marker == 0xDA) {
                return null;
            }
            pos += 2 + (((jpeg[pos + 2] & 0xFF) << 8) | (jpeg[pos + 3] & 0xFF));
        }
        return null;
    }
}
