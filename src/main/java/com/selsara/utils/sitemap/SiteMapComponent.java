package com.selsara.utils.sitemap;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.Serializable;
import java.net.URL;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Node of the site map tree. Icon position and size are held as percentages of the background
 * image, so the layout scales to any display size. Children live in nodeList and point back
 * through parentRef.
 */
public abstract class SiteMapComponent implements Serializable
{
    private static final Logger logger = Logger.getLogger("com.selsara.utils.sitemap"); //$NON-NLS-1$

    /**
     * The descriptive name of the component
     */
    protected String name;

    /**
     * The name of the background image to display, may be null
     */
    protected String mapImageFilename;

    /**
     * The name of the image for the icon
     */
    protected String iconImageFilename;

    /**
     * The Image object for the icon
     */
    private Image iconImage;

    /**
     * The location of the icon within the background image
     */
    protected int iconPercentageX, iconPercentageY, iconPercentageWidth, iconPercentageHeight;

    /**
     *  List of SiteMapComponents at the next level down
     */
    protected List<SiteMapComponent> nodeList;

    /**
     *  Reference to the parent SiteMapNode
     */
    protected SiteMapComponent parentRef;

    /**
     * Name of file used for default image for this component.
     */
    protected String defaultImageFilename;

    protected SiteMapComponent(String name, String mapImageFilename,
                             String iconImageFilename, String defaultImageFilename, int iconPercentageX, int iconPercentageY, int iconPercentageWidth, int iconPercentageHeight)
    {
        this.name = name;
        this.mapImageFilename = mapImageFilename;
        this.iconImageFilename = iconImageFilename;
        this.defaultImageFilename = defaultImageFilename;
        // The icon is loaded only after defaultImageFilename is assigned, because setIconImage
        // falls back to that default when the icon cannot be used.
        setIconImage(iconImageFilename);
        this.iconPercentageX = iconPercentageX;
        this.iconPercentageY = iconPercentageY;
        this.iconPercentageWidth = iconPercentageWidth;
        this.iconPercentageHeight = iconPercentageHeight;

        // Starts with room for one child and grows by one per add.
        nodeList = new Vector<SiteMapComponent>(1, 1);
    }

    /**
     * Creates a component with no map background.
     */
    protected SiteMapComponent(String name,
                             String iconImageFilename, String defaultImageFilename, int iconPercentageX, int iconPercentageY, int iconPercentageWidth, int iconPercentageHeight)
    {
        this.name = name;
        // An empty string rather than null, so this constructor never leaves the map filename
        // null.
        mapImageFilename = ""; //$NON-NLS-1$
        this.iconImageFilename = iconImageFilename;
        this.defaultImageFilename = defaultImageFilename;
        setIconImage(iconImageFilename);
        this.iconPercentageX = iconPercentageX;
        this.iconPercentageY = iconPercentageY;
        this.iconPercentageWidth = iconPercentageWidth;
        this.iconPercentageHeight = iconPercentageHeight;

        nodeList = new Vector<SiteMapComponent>(1, 1);
    }

    /**
     * Visitor pattern
     */
    public abstract void acceptVisitor(SiteMapComponentVisitor visitor);

    /**
     * The state is set once the component is constructed using this method
     */
    public final void setState(SiteMapComponentMemento memento)
    {
        // Overwrites all displayed state from the memento. The icon is reloaded only when its
        // filename changes, because each reload blocks until the image has fully loaded.
        name = memento.getName();

        if ((mapImageFilename == null) ||
                !mapImageFilename.equals(memento.getImageFilename()))
        {
            mapImageFilename = memento.getImageFilename();
        }
        if ((iconImageFilename == null) ||
                !iconImageFilename.equals(memento.getIconImageFilename()))
        {
            iconImageFilename = memento.getIconImageFilename();
            // A null icon filename leaves the current iconImage as it is.
            if (iconImageFilename != null)
                this.setIconImage(iconImageFilename);
        }
        iconPercentageX = memento.getIconPercentageX();
        iconPercentageY = memento.getIconPercentageY();
        iconPercentageWidth = memento.getIconPercentageWidth();
        iconPercentageHeight = memento.getIconPercentageHeight();
    }

    /**
     * Uses the filename to load in the image to paint
     */
    private void setIconImage(String filename)
    {
        // Lookup order is a file-system path, then a classpath resource relative to this class,
        // then defaultImageFilename as a resource. A null or empty filename skips the first two
        // steps and keeps whatever iconImage already holds.
        URL imageUrl;
        /* First try to open from file */
        if (filename != null && filename.length() != 0)
        {
            if (logger.isDebugEnabled())
                logger.debug("Loading image " + filename); //$NON-NLS-1$
            final File f = new File(filename);
            if (f.exists())
            {
                iconImage = Toolkit.getDefaultToolkit().getImage(f.getAbsolutePath());
            }
            else
            {
                /* Next try as a resource */
                imageUrl = this.getClass().getResource(filename);
                // A resource that cannot be found leaves no icon, so the default image below is
                // loaded instead.
                if (imageUrl == null)
                {
                    logger.debug("Failed to load image " + filename); //$NON-NLS-1$
                    iconImage = null;
                } else
                {
                    iconImage = Toolkit.getDefaultToolkit().getImage(imageUrl);
                }
            }
        }
        // A successful wait returns here. An interrupted wait falls through and replaces the icon
        // with the default image.
        if (iconImage != null)
        {
            try {
                setupImage(iconImage);
                return;
            } catch (InterruptedException e) {
                e.printStackTrace();
                if (logger.isEnabledFor(Level.WARN)) {
                    logger.warn("Interrupted loading image from filename");
                }
            }
        }
        if ((defaultImageFilename != null) && !defaultImageFilename.isEmpty()) {
            imageUrl = this.getClass().getResource(defaultImageFilename);
            if (logger.isDebugEnabled())
                logger.debug("URL filename is " + imageUrl);
            iconImage = Toolkit.getDefaultToolkit().getImage(imageUrl);
            try {
                setupImage(iconImage);
            } catch (InterruptedException e) {
                e.printStackTrace();
                if (logger.isDebugEnabled()) {
                    logger.warn("Interrupted loading default image");
                }
            }
            return;
        }
    }

    /**
     * This function creates a temporary JLable, MediaTracker and loads the image
     * The MediaTracker is required to ensure that the image data for the icons are buffered before use.
     */
    private static void setupImage(Image img) throws InterruptedException {
        // Blocks the calling thread until the image has loaded or failed. The JLabel serves only
        // as the component the MediaTracker requires.
        MediaTracker mediaTracker = new MediaTracker(new JLabel());
        mediaTracker.addImage(img, 1);
        mediaTracker.waitForID(1); //Wait till image fully loaded
    }

    /**
     * Adds a child to the nodelist and sets the child's parent pointer
     */
    public void addChild(SiteMapComponent child)
    {
        // The child is not removed from any earlier parent's list, and adding the same child twice
        // lists it twice.
        nodeList.add(child);
        child.parentRef = this;
    }

    /**
     * Removes the child from the nodelist, returning whether it was found
     */
    public boolean removeChild(SiteMapComponent child)
    {
        // Vector.remove drops only the first equal entry.
        return nodeList.remove(child);
    }

    /**
     * @return Vector<SiteMapComponent>
     */
    public final Vector<SiteMapComponent> getChildren()
    {
        // Returns a copy, so callers can alter it without changing the tree. getNodeList gives the
        // live list.
        return new Vector<SiteMapComponent>(nodeList);
    }

    /**
     * @return SiteMapComponent
     */
    public final SiteMapComponent getParent()
    {
        return parentRef;
    }

    /**
     * @return int
     */
    public final int getDepthInHierarchy()
    {
        // The root is depth 0 and a child of the root is 1. The parent chain is walked on every
        // call.
        if (parentRef == null)
            return 0;
        return (parentRef.getDepthInHierarchy() + 1);
    }

    //The painting of the component

    public final void paint(Graphics g, int backgroundPixelWidth, int backgroundPixelHeight, boolean editMode)
    {
        // Converts percent to pixels in double, then truncates: iconPercentageX 25 on an 800 pixel
        // background gives x 200.
        int pixelX = (int) (((double) iconPercentageX * backgroundPixelWidth / 100));
        int pixelY = (int) (((double) iconPercentageY * backgroundPixelHeight / 100));
        int pixelWidth = (int) (((double) iconPercentageWidth * backgroundPixelWidth / 100));
        int pixelHeight = (int) (((double) iconPercentageHeight * backgroundPixelHeight / 100));

        paintIcon(g, pixelX, pixelY, pixelWidth, pixelHeight, editMode);
        // The name label is placed directly below the icon's pixel area.
        paintName(g, pixelX, pixelY, pixelHeight);
    }

    /**
     * Paint the icon
     *
     * @param  g  Graphics
     */
    public final void paintIcon(Graphics g, int pixelX, int pixelY, int pixelWidth, int pixelHeight, boolean editMode)
    {

        // Without a loaded image nothing is drawn, not even the edit-mode outline.
        if (iconImage == null)
            return;

        if (editMode)
        { /*draw the highlight outline*/
            g.setColor(Color.black);
            g.draw3DRect(pixelX, pixelY, pixelWidth, pixelHeight, true);
            g.setColor(Color.white);
            // The white outline starts one pixel above and left of the black one.
            g.draw3DRect(pixelX - 1, pixelY - 1, pixelWidth + 1, pixelHeight + 1, true);
        }

        // paint semi-transparent when there is no icon filename
        float transparency = (float) 1.0;
        if ((iconImageFilename == null)
                || (iconImageFilename.length() == 0))
            transparency = (float) 0.10;

        // g must be a Graphics2D, or this cast throws ClassCastException.
        Graphics2D g2d = (Graphics2D) g;

        // Remember the original composite of the Graphics2D
        Composite oldComp = g2d.getComposite();

        // Create a composite object of ALPHA composite type
        Composite alphaComp = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, transparency);

        // The previous composite is put back after drawing, so later painting on g is not faded.
        g2d.setComposite(alphaComp);

        g.drawImage(iconImage, pixelX, pixelY, pixelWidth, pixelHeight, null,
                new ImageObserver()
                {
                    // Returning true asks for further image updates, which this observer ignores.
                    public boolean imageUpdate(Image img, int flags, int x, int y, int width, int height)
                    {
                        return true;
                    }
                });

        // Restore the old composite
        g2d.setComposite(oldComp);
    }

    /**
     * Paint the name
     *
     * @param  g  Graphics
     */
    private void paintName(Graphics g, int pixelX, int pixelY, int pixelHeight)
    {
        if (name == null)
            return;

        /*set font size*/
        g.setFont(new Font("Dialog", Font.BOLD, 14));
        // Setting the font changes g for any painting that follows.
        int strLength = g.getFontMetrics().stringWidth(name);

        /*draw the text box*/
        if (name.length() > 0)
        {
            g.setColor(Color.black);
            // The box is 16 pixels high and starts at the icon's bottom edge. The text baseline
            // sits 2 pixels above the box's bottom. An empty name draws nothing.
            g.drawRect(pixelX, pixelY + pixelHeight, strLength + 2, 16);
            g.setColor(Color.white);
            g.fillRect(pixelX + 1, pixelY + pixelHeight + 1, strLength + 1, 15);
            g.setColor(Color.black);
            g.drawString(name, pixelX + 2, pixelY + pixelHeight + 16 - 2);
        }
    } /*end of FUNCTION paintName*/

    /* ************************************************************************************* */

    final boolean isPointWithinThisIcon(int percentagePointX, int percentagePointY)
    {
        // Inclusive on all four edges, in the same percent units as the icon fields.
        return (percentagePointX >= iconPercentageX && percentagePointX <= iconPercentageX + iconPercentageWidth &&
                percentagePointY >= iconPercentageY && percentagePointY <= iconPercentageY + iconPercentageHeight);
    }

    final int getResizeModeForThisIcon(int percentagePointX, int percentagePointY)
    {
        // Bit flags are 1 left, 2 top, 4 right and 8 bottom, so the top-left corner gives 3 and
        // bottom-right gives 12. 0 means the point is not within 2 percent of an edge. Each axis
        // is tested on its own, so a point level with an edge but outside the icon still counts.
        // Left is tested before right, so on an icon under 4 percent wide left wins.
        int result = 0;
        if (Math.abs(iconPercentageX - percentagePointX) < 2)
        {
            result++; //left
        } else if (Math.abs(iconPercentageX + iconPercentageWidth - percentagePointX) < 2)
        {
            result += 4; //right
        }

        if (Math.abs(iconPercentageY - percentagePointY) < 2)
        {
            result += 2; //top
        } else if (Math.abs(iconPercentageY + iconPercentageHeight - percentagePointY) < 2)
        {
            result += 8; //bottom
        }

        return result;
    }

    /* ************************************************************************************* */
    /**
     * @return String
     */
    public final String getName()
    {
        return name;
    }

    /**
     * @return String
     */
    public final String getMapImageFilename()
    {
        return mapImageFilename;
    }

    /**
     * @return String
     */
    public final String getIconImageFilename()
    {
        return iconImageFilename;
    }

    /**
     * @return int
     */
    public final int getIconPercentageX()
    {
        return iconPercentageX;
    }

    /**
     * @return int
     */
    public final int getIconPercentageY()
    {
        return iconPercentageY;
    }

    /**
     * @return int
     */
    public final int getIconPercentageWidth()
    {
        return iconPercentageWidth;
    }

    /**
     * @param int
     */
    public final void setIconPercentageWidth(int iconPercentageWidth)
    {
        // No repaint is triggered here.
        this.iconPercentageWidth = iconPercentageWidth;
    }

    /**
     * @return int
     */
    public final int getIconPercentageHeight()
    {
        return iconPercentageHeight;
    }

    /**
     * @return List<SiteMapComponent>
     */
    public final List<SiteMapComponent> getNodeList()
    {
        // Returns the live list. Adding through it bypasses addChild, so the child's parentRef is
        // not set.
        return nodeList;
    }

    /**
     * @param int
     */
    public final void setIconPercentageHeight(int iconPercentageHeight)
    {
        this.iconPercentageHeight = iconPercentageHeight;
    }
}
