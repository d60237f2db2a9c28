package com.selsara.swing.transfer;

import com.selsara.domainclasses.DMCamera;

/**
 * A dragged camera together with the component it was dragged from (the program's site tree
 * drags one of these, see TransferableData).
 */
public interface DMCameraAndSourceComponentTransferData
{
    DMCamera getTransferData();

    Object getSource();
}
