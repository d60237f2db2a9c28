package com.selsara.utils.sitemap;

import java.awt.datatransfer.Transferable;

import com.selsara.swing.transfer.DMCameraHandle;
import com.selsara.swing.transfer.DMTransferable;

/**
 * Makes the data of a drag that starts on a map icon. Only cameras are dragged, and only while
 * the map is being designed (the drag copies the camera).
 */
public class DragFromSiteMapVisitor implements SiteMapComponentVisitor
{
    private final MapDisplay mapDisplay;
    private Transferable transferable;

    public DragFromSiteMapVisitor(MapDisplay mapDisplay)
    {
        this.mapDisplay = mapDisplay;
    }

    @Override
    public void visitSiteMapNode(SiteMapNode node)
    {
        transferable = null;
    }

    @Override
    public void visitCameraLeaf(CameraLeaf camera)
    {
        transferable = mapDisplay.isDesignMode()
                ? new DMTransferable(new DMCameraHandle(camera.getHostAddress(), camera.getCameraNumber())) : null;
    }

    /** null when the visited icon can't be dragged. */
    public Transferable getDMTransferableData()
    {
        return transferable;
    }
}
