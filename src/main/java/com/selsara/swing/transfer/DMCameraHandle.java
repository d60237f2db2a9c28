package com.selsara.swing.transfer;

import java.io.Serializable;

/**
 * Names a camera by its server's host and its number, for dragging cameras about.
 */
public class DMCameraHandle implements Serializable
{
    private final String hostAddress;
    private final int cameraNumber;

    public DMCameraHandle(String hostAddress, int cameraNumber)
    {
        this.hostAddress = hostAddress;
        this.cameraNumber = cameraNumber;
    }

    public String getHostAddress()
    {
        return hostAddress;
    }

    public int getCameraNumber()
    {
        return cameraNumber;
    }
}
