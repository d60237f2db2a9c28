/*
 * Holds a pixel width and height fixed at creation, built only through the static factory, with
 * equality and hash both taken from the two sides.
 */
package uk.org.minerio.graphics;

/**
 * An immutable width and height in whole pixels.
 */
public final class Dimension {
    private final int width;
    private final int height;

    private Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static Dimension createDimension(int width, int height) {
        return new Dimension(width, height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        // A null argument fails the instanceof test, so it compares unequal without reaching the
        // casts.
        return o instanceof Dimension && ((Dimension) o).width == width && ((Dimension) o).height == height;
    }

    @Override
    public int hashCode() {
        // For example 640 by 480 hashes to 31*640+480 = 20320; equal sizes always share a hash, as
        // equals needs.
        return 31 * width + height;
    }
}
