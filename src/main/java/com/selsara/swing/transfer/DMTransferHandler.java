package com.selsara.swing.transfer;

import javax.swing.TransferHandler;

/**
 * Base of the transfer handlers that move cameras (DMTransferable's flavours) between components.
 */
public abstract class DMTransferHandler extends TransferHandler
{
}
