/*
 * Handles drag and drop on the site map: dragging an icon out exports camera data, and dropping a
 * camera onto the map either acts on the icon under the drop point or adds a new camera icon
 * there. Listener callbacks record the last mouse and drag positions, because the transfer methods
 * get no coordinates of their own. Dragging out and dropping on an icon both hand the work to a
 * visitor chosen by the component's concrete type. setMapControl and setMapDislay must be called
 * before any transfer, since both transfer paths dereference those references.
 */
package com.selsara.utils.sitemap;

import com.selsara.utils.common.Resolution;
import com.selsara.domainclasses.DMCamera;
import com.selsara.swing.transfer.DMCameraAndSourceComponentTransferData;
import com.selsara.swing.transfer.DMCameraHandle;
import com.selsara.swing.transfer.DMTransferHandler;
import com.selsara.swing.transfer.DMTransferable;
import com.selsara.utils.sitemap.swing.MapTransferHandler;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class SiteMapTransferHandler extends DMTransferHandler implements MouseMotionListener, DropTargetListener, MapTransferHandler
{
    private final static Logger LOGGER = Logger.getLogger("com.selsara.utils.sitemap");
    private MapControl mc;
    private MapDisplay mapDisplay;
    /**
     * Updated on every dragOver in map display pixels; importData and dropOnMapBackground read it
     * as the drop point.
     */
    private Point dropLocation = new Point();
    /**
     * Updated on every mouseMoved; createTransferable uses it to find which icon the drag starts
     * from.
     */
    private Point currentMousePos = new Point();


    @Override
    public void dragOver(DropTargetDragEvent dropTargetDragEvent) {
        dropLocation = dropTargetDragEvent.getLocation();
    }

    @Override
    public void dragEnter(DropTargetDragEvent dropTargetDragEvent) {

    }

    @Override
    public void dragExit(DropTargetEvent dropTargetDragEvent) {

    }

    @Override
    public void drop(DropTargetDropEvent dropTargetDragEvent) {

    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dropTargetDragEvent) {

    }

    @Override
    public void mouseDragged(MouseEvent mouseEvent) {

    }

    @Override
    public void mouseMoved(MouseEvent mouseEvent) {
        currentMousePos = mouseEvent.getPoint();
    }

    @Override
    protected Transferable createTransferable(JComponent sourceComponent) {

        if (LOGGER.isDebugEnabled()) LOGGER.debug("Data transfer out");

        // Looks up the icon under the last recorded mouse position in the map's current node.
        SiteMapComponent siteMapComponentDraggedFrom = mc.mapData.getCurrentNode().getReferenceToClickedIcon(mc, currentMousePos);

        // No icon under the pointer means nothing to export, so a null transferable is returned.
        if (siteMapComponentDraggedFrom == null) {
            if (LOGGER.isDebugEnabled()) LOGGER.debug("Component for source of drag is null!");
            return null;
        }

        if (LOGGER.isDebugEnabled()) LOGGER.debug("Over item");

        // The visitor builds the exported data to match the concrete type of the dragged
        // component.
        DragFromSiteMapVisitor dragFromSiteMapVisitor = new DragFromSiteMapVisitor(mapDisplay);
        siteMapComponentDraggedFrom.acceptVisitor(dragFromSiteMapVisitor);
        return dragFromSiteMapVisitor.getDMTransferableData();

    }

    @Override
    public int getSourceActions(JComponent sourceComponent) {
        // Only copying is offered, and exportDone does nothing, so dragging never changes the
        // source map.
        return TransferHandler.COPY;
    }

    @Override
    public boolean canImport(JComponent destinationComponent, DataFlavor[] flavors) {
        // Drops are accepted only in design mode and only when one of the two camera flavours is
        // offered.
        if (mapDisplay.isDesignMode()) {
            for (int i = 0; i < flavors.length; i++) {
                if (flavors[i].equals(DMTransferable.CAMERA_DATA_FLAVOUR) || flavors[i].equals(DMTransferable.CAMERA_HANDLE_DATA_FLAVOUR)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean importData(JComponent destinationComponent, Transferable transferable) {

        if (LOGGER.isEnabledFor(Level.DEBUG)) LOGGER.debug("In importData()");

        DMCamera dmCamera = null;

        // Full camera data is preferred; the handle flavour is tried only when that flavour is
        // absent. If neither is supported, dmCamera stays null and the method carries on.
        if (transferable.isDataFlavorSupported(DMTransferable.CAMERA_DATA_FLAVOUR)) {
            try {
                // Checks the runtime type of the payload before casting, returning false rather
                // than throwing on a mismatch.
                if (!(transferable.getTransferData(DMTransferable.CAMERA_DATA_FLAVOUR) instanceof DMCameraAndSourceComponentTransferData)) {
                    LOGGER.error("Not an instance of DMCameraIntermediateTransferData");
                    LOGGER.error("Transferable data is: " + transferable.getTransferData(DMTransferable.CAMERA_DATA_FLAVOUR).getClass().getName());
                    return false;
                }
                DMCameraAndSourceComponentTransferData dmCameraIntermediateTransferData = (DMCameraAndSourceComponentTransferData) transferable.getTransferData(DMTransferable.CAMERA_DATA_FLAVOUR);
                dmCamera = dmCameraIntermediateTransferData.getTransferData();
            } catch (UnsupportedFlavorException exception) {
                LOGGER.error("Can't extract camera from transferable.", exception);
                return false;
            } catch (IOException exception) {
                LOGGER.error("Can't extract camera from transferable.", exception);
                return false;
            }
        } else if (transferable.isDataFlavorSupported(DMTransferable.CAMERA_HANDLE_DATA_FLAVOUR)) {
            try {
                if (!(transferable.getTransferData(DMTransferable.CAMERA_HANDLE_DATA_FLAVOUR) instanceof DMCameraHandle)) {
                    LOGGER.error("Not an instance of DMCameraHandle");
                    LOGGER.error("Transferable data is: " + transferable.getTransferData(DMTransferable.CAMERA_HANDLE_DATA_FLAVOUR).getClass().getName());
                    return false;
                }
                DMCameraHandle dmCameraHandle = (DMCameraHandle) transferable.getTransferData(DMTransferable.CAMERA_HANDLE_DATA_FLAVOUR);
                // A handle carries no camera itself, so it is resolved to the camera object here.
                dmCamera = DMCamera.getDMCamera(dmCameraHandle);
            } catch (UnsupportedFlavorException exception) {
                LOGGER.error("Can't extract camera handle from transferable.", exception);
                return false;
            } catch (IOException exception) {
                LOGGER.error("Can't extract camera handle from transferable.", exception);
                return false;
            }
        }

        // With no current node this yields null, which is handled as a drop on the background.
        SiteMapComponent siteMapComponentDroppedOn = mc.mapData.getCurrentNode() == null ? null : mc.mapData.getCurrentNode().getReferenceToClickedIcon(mc, dropLocation);

        if (siteMapComponentDroppedOn == null) {

            // Reports success even when no current node exists and nothing is added.
            dropOnMapBackground(dmCamera);
            return true;
        }

        // The visitor gets the map data, current node and camera, so what happens depends on the
        // type of icon dropped on.
        DropOnSiteMapVisitor dropOnSiteMapVisitor = new DropOnSiteMapVisitor(mapDisplay, mc.mapData, mc.mapData.getCurrentNode(), dmCamera);
        siteMapComponentDroppedOn.acceptVisitor(dropOnSiteMapVisitor);

        return true;
    }

    @Override
    protected void exportDone(JComponent sourceComponent, Transferable transferable, int action) {

    }

    private void dropOnMapBackground(DMCamera dmCamera)

    {
        if (LOGGER.isDebugEnabled()) LOGGER.debug("Drop on blank area");

        if (LOGGER.isDebugEnabled()) LOGGER.debug("Creating new camera");

        final Dimension size = mapDisplay.getSize();

        final int wc = size.width;
        final int hc = size.height;

        // Converts the drop point to a percentage of the display size; a drop at x=200 on an
        // 800-pixel-wide display gives 200*100/800 = 25.
        double sx = dropLocation.getX() * 100 / wc;
        double sy = dropLocation.getY() * 100 / hc;

        if (mc.mapData.getCurrentNode() != null)
        {
            // The new icon is named host address plus camera number in brackets, placed at the
            // truncated percentages with width 10% and height 16% of the background.
            CameraLeaf newCameraLeaf = new CameraLeaf(dmCamera.getServerAddress().getHostAddress() + "(" + dmCamera.getCameraNumber() + ")",
                    null,
                    dmCamera.getServerAddress().getHostAddress(),
                    dmCamera.getCameraNumber(),
                    Resolution.HIGH, (int) sx, (int) sy, 10, 16);
            mc.mapData.getCurrentNode().addChild(newCameraLeaf);
        }

        try
        {
            if (LOGGER.isDebugEnabled())
                LOGGER.debug("Writing edit to disk");
            // Saved whether or not a camera was added; a failed write only logs a warning and the
            // in-memory edit remains.
            mc.mapData.saveMapData();
        } catch (IOException ioException)
        {
            if (LOGGER.isEnabledFor(Level.WARN))
                LOGGER.warn("Failed to write edit to disk");
        }
        // Repaints so the new icon appears at once.
        mapDisplay.repaint();

    }


    @Override
    public void setMapControl(MapControl mapControl) {
        // Supplies the map data whose current node is searched on drag and drop.
        mc = mapControl;
    }

    @Override
    public void setMapDislay(MapDisplay mapDisplay) {
        // Supplies the display used for the design-mode check, its size and repainting.
        this.mapDisplay = mapDisplay;
    }
}
