/*
 * Loads an image once from the class path and paints it stretched to fill the component, with the
 * preferred size set to the image's own size. If loading fails, the stack trace is printed, no
 * preferred size is set and nothing is painted.
 */
package uk.org.minerio.swing;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.JComponent;

import uk.org.minerio.util.ResourceHelper;

/**
 * An image from the class path, drawn scaled to the component's size.
 */
public class JImage extends JComponent {
    private BufferedImage image;

    public JImage(String resourcePath) {
        try {
            image = ResourceHelper.getImage(resourcePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (image != null) setPreferredSize(new Dimension(image.getWidth(), image.getHeight()));
    }

    protected void paintComponent(Graphics g) {
        if (image != null) g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
    }
}
