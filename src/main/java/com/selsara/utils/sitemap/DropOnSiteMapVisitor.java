/*
 * Turns a dropped camera into a camera leaf on the map, then saves the whole map and repaints. The
 * icon that accepts this visitor picks the case: a map node gets a new leaf, and a camera leaf is
 * swapped for the new one in the same place.
 */
package com.selsara.utils.sitemap;

import java.io.IOException;

import org.apache.log4j.Logger;

import com.selsara.domainclasses.DMCamera;
import com.selsara.utils.common.Resolution;

/**
 * Drops a camera onto a map icon: onto a camera it takes that camera's place; onto a map it is
 * added to that map, at its top left. The map is saved at once.
 */
public class DropOnSiteMapVisitor implements SiteMapComponentVisitor
{
    private static final Logger LOGGER = Logger.getLogger("com.selsara.utils.sitemap");

    private final MapDisplay mapDisplay;
    private final SiteMapData mapData;
    private final SiteMapNode currentNode;
    private final DMCamera camera;

    public DropOnSiteMapVisitor(MapDisplay mapDisplay, SiteMapData mapData, SiteMapNode currentNode, DMCamera camera)
    {
        this.mapDisplay = mapDisplay;
        this.mapData = mapData;
        this.currentNode = currentNode;
        this.camera = camera;
    }

    @Override
    public void visitSiteMapNode(SiteMapNode node)
    {
        // The new icon sits 5% in from the left and top, and spans 10% of the display's width and
        // 16% of its height.
        node.addChild(cameraLeaf(5, 5, 10, 16));
        saveAndShow();
    }

    @Override
    public void visitCameraLeaf(CameraLeaf replaced)
    {
        // The replaced leaf must be a child of the current node; the new leaf copies its position
        // and size.
        currentNode.removeChild(replaced);
        currentNode.addChild(cameraLeaf(replaced.getIconPercentageX(), replaced.getIconPercentageY(),
                replaced.getIconPercentageWidth(), replaced.getIconPercentageHeight()));
        saveAndShow();
    }

    private CameraLeaf cameraLeaf(int x, int y, int width, int height)
    {
        final String host = camera.getServerAddress().getHostAddress();
        // The name is the host address with the camera number in brackets, such as host(3); the
        // resolution is always HIGH.
        return new CameraLeaf(host + "(" + camera.getCameraNumber() + ")", null, host, camera.getCameraNumber(),
                Resolution.HIGH, x, y, width, height);
    }

    private void saveAndShow()
    {
        try
        {
            mapData.saveMapData();
        }
        catch (IOException e)
        {
            // A failed save is only logged; the repaint still runs and shows the edit.
            LOGGER.warn("Failed to write edit to disk", e);
        }
        mapDisplay.repaint();
    }
}
