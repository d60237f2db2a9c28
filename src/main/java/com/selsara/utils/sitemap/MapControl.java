package com.selsara.utils.sitemap;

import java.awt.dnd.DropTarget;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.TooManyListenersException;

import javax.swing.TransferHandler;

/**
 * Joins a site map's data to its display: drops of cameras onto the display (in design mode),
 * and dragging a camera off it to copy it.
 */
public class MapControl
{
    public final SiteMapData mapData;
    private final MapDisplay mapDisplay;

    public MapControl(SiteMapData mapData, boolean designMode)
    {
        this.mapData = mapData;
        mapDisplay = new MapDisplay(this, designMode);
        final SiteMapTransferHandler transferHandler = new SiteMapTransferHandler();
        transferHandler.setMapControl(this);
        transferHandler.setMapDislay(mapDisplay);
        mapDisplay.setTransferHandler(transferHandler);
        mapDisplay.addMouseMotionListener(transferHandler);
        // The handler also hears the drag positions, for where a drop lands.
        final DropTarget dropTarget = mapDisplay.getDropTarget();
        try
        {
            if (dropTarget != null)
                dropTarget.addDropTargetListener(transferHandler);
        }
        catch (TooManyListenersException e)
        {
            throw new IllegalStateException(e);
        }
        if (designMode)
        {
            mapDisplay.addMouseMotionListener(new MouseAdapter()
            {
                @Override
                public void mouseDragged(MouseEvent e)
                {
                    transferHandler.exportAsDrag(mapDisplay, e, TransferHandler.COPY);
                }
            });
        }
    }

    public MapDisplay getMapDisplay()
    {
        return mapDisplay;
    }
}
