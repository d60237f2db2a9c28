/*
 * Copies a component's name, map image file, icon file and icon rectangle when made. Only the map
 * image file can be changed afterwards, so handing the memento back through setState can alter
 * just the background.
 */
package com.selsara.utils.sitemap;

/**
 * The displayed state of a component, taken from it and given back through setState, e.g. to
 * change a map's background image.
 */
public class SiteMapComponentMemento
{
    private final String name;
    /**
     * Not final: the one value a caller may replace.
     */
    private String imageFilename;
    private final String iconImageFilename;
    private final int iconPercentageX, iconPercentageY, iconPercentageWidth, iconPercentageHeight;

    /**
     * Each value is read once here, so later changes to the component do not reach the memento.
     */
    public SiteMapComponentMemento(SiteMapComponent component)
    {
        name = component.getName();
        imageFilename = component.getMapImageFilename();
        iconImageFilename = component.getIconImageFilename();
        iconPercentageX = component.getIconPercentageX();
        iconPercentageY = component.getIconPercentageY();
        iconPercentageWidth = component.getIconPercentageWidth();
        iconPercentageHeight = component.getIconPercentageHeight();
    }

    public String getName()
    {
        return name;
    }

    public String getImageFilename()
    {
        return imageFilename;
    }

    /**
     * Changes only the memento's copy, not the component it was taken from.
     */
    public void setImageFilename(String imageFilename)
    {
        this.imageFilename = imageFilename;
    }

    public String getIconImageFilename()
    {
        return iconImageFilename;
    }

    public int getIconPercentageX()
    {
        return iconPercentageX;
    }

    public int getIconPercentageY()
    {
        return iconPercentageY;
    }

    public int getIconPercentageWidth()
    {
        return iconPercentageWidth;
    }

    public int getIconPercentageHeight()
    {
        return iconPercentageHeight;
    }
}
