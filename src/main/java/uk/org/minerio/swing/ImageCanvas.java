package uk.org.minerio.swing;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

/**
 * Prints one image, on one page, at the top left of the page's imageable area.
 */
final class ImageCanvas implements Printable
{
    private final BufferedImage image;

    ImageCanvas(BufferedImage image)
    {
        this.image = image;
    }

    public int print(final Graphics g, final PageFormat pf, final int pageIndex)
    {
        if (pageIndex > 0)
            return NO_SUCH_PAGE;
        g.drawImage(image, (int) pf.getImageableX(), (int) pf.getImageableY(), null);
        return PAGE_EXISTS;
    }
}
