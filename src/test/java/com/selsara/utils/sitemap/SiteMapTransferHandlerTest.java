/*
 * Drives the map's transfer handler directly, without a real drag gesture, and reads the result
 * back through a second MapControl over the same folder. A second test paints a camera leaf whose
 * icon file does not exist.
 */
package com.selsara.utils.sitemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.Color;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import fj.data.Option;
import uk.org.minerio.control.Hosts;
import uk.org.minerio.control.TransferableData;
import uk.org.minerio.swing.Protocol;

/**
 * A camera dragged from the site tree and dropped on the map in design mode lands where it was
 * dropped (as a percentage of the map), is saved, and is there when the map is read again.
 */
public class SiteMapTransferHandlerTest {

    @Test
    public void cameraDroppedSavedAndReopened() throws Exception {
        // Both MapControls load from this one temporary folder, so the reopened map sees only what
        // the editor saved.
        File sites = Files.createTempDirectory("sites").toFile();
        MapControl editor = new MapControl(SiteMapData.load(sites), true);
        MapDisplay display = editor.getMapDisplay();
        // Percentages are taken against this 800x600 size: the drop at (400, 150) becomes 50%
        // across and 25% down.
        display.setSize(800, 600);
        SiteMapTransferHandler handler = (SiteMapTransferHandler) display.getTransferHandler();
        TransferableData camera = new TransferableData(this, Option.<Integer>none());
        camera.setHost(Hosts.fromString("127.0.0.1:8081"), Protocol.HTTP);
        camera.setCamera(3);

        // dragOver comes before importData because the drop point is taken from the drag event.
        handler.dragOver(new DropTargetDragEvent(display.getDropTarget().getDropTargetContext(), new Point(400, 150),
                DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY));
        handler.importData(display, camera);

        MapControl reopened = new MapControl(SiteMapData.load(sites), false);
        // At half the size, 50% and 25% place the icon at (200, 75). The click at (210, 80) is 10
        // and 5 pixels from that point and hits the leaf, while (100, 80) is 100 pixels left and
        // finds nothing.
        reopened.getMapDisplay().setSize(400, 300);
        CameraLeaf leaf = (CameraLeaf) reopened.mapData.getRoot().getNodeList().get(0);
        assertEquals("127.0.0.1", leaf.getHostAddress());
        assertEquals(3, leaf.getCameraNumber());
        assertEquals(50, leaf.getIconPercentageX());
        assertEquals(25, leaf.getIconPercentageY());
        assertSame(leaf, reopened.mapData.getCurrentNode().getReferenceToClickedIcon(reopened, new Point(210, 80)));
        assertNull(reopened.mapData.getCurrentNode().getReferenceToClickedIcon(reopened, new Point(100, 80)));
    }

    @Test
    public void cameraWithAMissingIconIsDrawnWithTheDefaultIcon() {
        CameraLeaf leaf = new CameraLeaf("gate", "no-such-icon.png", "127.0.0.1", 1, null, 10, 10, 10, 10);
        // A new TYPE_INT_RGB image is all black, so any other colour at (10, 10) shows that an
        // icon was painted.
        BufferedImage map = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        leaf.paintIcon(map.getGraphics(), 10, 10, 20, 20, true);
        assertNotEquals(Color.BLACK.getRGB(), map.getRGB(10, 10));
    }
}
