/*
 * Base for site-map entries that cannot hold children: addChild and removeChild are replaced so
 * the child list stays empty and each attempt is only logged as a warning.
 */
package com.selsara.utils.sitemap;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public abstract class SiteMapLeaf extends SiteMapComponent
{
    private static Logger logger = Logger.getLogger("com.selsara.utils.sitemap");	//$NON-NLS-1$

    public SiteMapLeaf(String name, 
                       String iconImageFilename, String defaultImageFilename, int iconPercentageX, int iconPercentageY, int iconPercentageWidth, int iconPercentageHeight)
    {
        // Goes through the parent constructor that stores an empty map image filename, so a leaf
        // never carries its own map background.
        super(name, iconImageFilename, defaultImageFilename, iconPercentageX, iconPercentageY, iconPercentageWidth, iconPercentageHeight);
    }

    /**
     * Leaves have no children; only logs a warning
     */
    public void addChild(SiteMapComponent child)
    {
      if (logger.isEnabledFor(Level.WARN)) 
	    logger.warn("Trying to add a child to a leaf node!!!");
    }

    /**
     * Leaves have no children; logs a warning and returns false
     */
    public boolean removeChild(SiteMapComponent child)
    {
      if (logger.isEnabledFor(Level.WARN)) 
	    logger.warn("Trying to remove a child from a leaf node!!!");
      return false;
    }
};
