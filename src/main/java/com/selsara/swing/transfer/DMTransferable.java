package com.selsara.swing.transfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import uk.org.minerio.control.TransferableData;

/**
 * Carries a camera handle in a drag. Cameras come in two flavours: the handle, and the camera with
 * its source component that the program's site tree drags.
 */
public class DMTransferable implements Transferable
{
    public static final DataFlavor CAMERA_DATA_FLAVOUR = TransferableData.DATA_FLAVOR;
    public static final DataFlavor CAMERA_HANDLE_DATA_FLAVOUR = new DataFlavor(DMCameraHandle.class, "Camera");

    private final DMCameraHandle handle;

    public DMTransferable(DMCameraHandle handle)
    {
        this.handle = handle;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors()
    {
        return new DataFlavor[] { CAMERA_HANDLE_DATA_FLAVOUR };
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        return CAMERA_HANDLE_DATA_FLAVOUR.equals(flavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
    {
        if (!isDataFlavorSupported(flavor))
            throw new UnsupportedFlavorException(flavor);
        return handle;
    }
}
