package com.selsara.utils.sitemap;

import com.selsara.utils.common.Resolution;

/**
 * A camera placed on a map: the image server's host address and the camera's number on it.
 */
public class CameraLeaf extends SiteMapLeaf
{
    /** Drawn when the camera has no icon of its own. */
    private static final String DEFAULT_ICON = "camera.png";

    private final String hostAddress;
    private final int cameraNumber;
    private final Resolution resolution;

    public CameraLeaf(String name, String iconImageFilename, String hostAddress, int cameraNumber, Resolution resolution,
                      int iconPercentageX, int iconPercentageY, int iconPercentageWidth, int iconPercentageHeight)
    {
        super(name, iconImageFilename, DEFAULT_ICON, iconPercentageX, iconPercentageY, iconPercentageWidth, iconPercentageHeight);
        this.hostAddress = hostAddress;
        this.cameraNumber = cameraNumber;
        this.resolution = resolution;
    }

    @Override
    public void acceptVisitor(SiteMapComponentVisitor visitor)
    {
        visitor.visitCameraLeaf(this);
    }

    public String getHostAddress()
    {
        return hostAddress;
    }

    public int getCameraNumber()
    {
        return cameraNumber;
    }

    public Resolution getResolution()
    {
        return resolution;
    }
}
