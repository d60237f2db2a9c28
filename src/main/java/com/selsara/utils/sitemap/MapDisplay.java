package com.selsara.utils.sitemap;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

import org.apache.log4j.Logger;

/**
 * Shows the current map: its background image stretched over the display and its icons placed
 * by percentage. In design mode icons are outlined and cameras can be dropped on.
 */
public class MapDisplay extends JComponent
{
    private static final Logger LOGGER = Logger.getLogger("com.selsara.utils.sitemap");

    private final MapControl mapControl;
    private final boolean designMode;
    private String backgroundFilename;
    private Image background;

    public MapDisplay(MapControl mapControl, boolean designMode)
    {
        this.mapControl = mapControl;
        this.designMode = designMode;
    }

    public boolean isDesignMode()
    {
        return designMode;
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        final SiteMapNode node = mapControl.mapData.getCurrentNode();
        g.setColor(Color.white);
        g.fillRect(0, 0, getWidth(), getHeight());
        final Image image = background(node.getMapImageFilename());
        if (image != null)
            g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
        for (SiteMapComponent child : node.getChildren())
            child.paint(g, getWidth(), getHeight(), designMode);
    }

    /** The image of the file, read again only when the file name changes; null if none. */
    private Image background(String filename)
    {
        if (filename == null || filename.isEmpty())
            return null;
        if (!filename.equals(backgroundFilename))
        {
            backgroundFilename = filename;
            try
            {
                background = ImageIO.read(new File(filename));
            }
            catch (IOException e)
            {
                LOGGER.warn("Cannot read map image " + filename, e);
                background = null;
            }
        }
        return background;
    }
}
