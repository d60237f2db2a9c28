package com.selsara.utils.sitemap;

import java.awt.Dimension;
import java.awt.Point;
import java.util.List;

/**
 * A map: a background image with the icons of its children placed on it.
 */
public class SiteMapNode extends SiteMapComponent
{
    public SiteMapNode(String name, String mapImageFilename, String iconImageFilename,
                       int iconPercentageX, int iconPercentageY, int iconPercentageWidth, int iconPercentageHeight)
    {
        super(name, mapImageFilename, iconImageFilename, null, iconPercentageX, iconPercentageY, iconPercentageWidth, iconPercentageHeight);
    }

    @Override
    public void acceptVisitor(SiteMapComponentVisitor visitor)
    {
        visitor.visitSiteMapNode(this);
    }

    /**
     * The child whose icon lies under the point of the map's display, the one painted last (on
     * top) first, or null if there is none.
     */
    public SiteMapComponent getReferenceToClickedIcon(MapControl mapControl, Point point)
    {
        final Dimension size = mapControl.getMapDisplay().getSize();
        if (size.width == 0 || size.height == 0)
            return null;
        final int percentageX = (int) (point.getX() * 100 / size.width);
        final int percentageY = (int) (point.getY() * 100 / size.height);
        final List<SiteMapComponent> children = getNodeList();
        for (int i = children.size() - 1; i >= 0; i--)
        {
            if (children.get(i).isPointWithinThisIcon(percentageX, percentageY))
                return children.get(i);
        }
        return null;
    }
}
