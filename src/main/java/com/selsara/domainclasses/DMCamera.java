package com.selsara.domainclasses;

import java.net.InetAddress;
import java.net.UnknownHostException;

import com.selsara.swing.transfer.DMCameraHandle;

/**
 * A camera of an image server: the server's address and the camera's number on it.
 */
public class DMCamera
{
    private final InetAddress serverAddress;
    private final int cameraNumber;

    public DMCamera(InetAddress serverAddress, int cameraNumber)
    {
        this.serverAddress = serverAddress;
        this.cameraNumber = cameraNumber;
    }

    /**
     * The camera a handle names; the server's host name is resolved here.
     */
    public static DMCamera getDMCamera(DMCameraHandle handle) throws UnknownHostException
    {
        return new DMCamera(InetAddress.getByName(handle.getHostAddress()), handle.getCameraNumber());
    }

    public InetAddress getServerAddress()
    {
        return serverAddress;
    }

    public int getCameraNumber()
    {
        return cameraNumber;
    }
}
