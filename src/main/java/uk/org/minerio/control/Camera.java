package uk.org.minerio.control;

import java.io.Serializable;

public final class Camera
    implements Serializable
{
    //
    //  public constants
    //

    public static final int TELEMETRY_STATUS_UNKNOWN = 0;
    public static final int TELEMETRY_STATUS_DISABLED = 1;
    public static final int TELEMETRY_STATUS_ENABLED_COAX = 2;
    public static final int TELEMETRY_STATUS_ENABLED_SERIAL = 3;

    //
    //  private constants
    //

    // Default channel pixel dimensions.
    private static final int DEFAULT_CHAN_PIXEL_WIDTH = 320;
    private static final int DEFAULT_CHAN_PIXEL_HEIGHT = 256;

    // The supported aspect ratios for the source.
    private static final int[] ARW = { 16, 4 }; // width
    private static final int[] ARH = { 9, 3 }; // height

    //
    //  private fields
    //

    private final String title;
    private String capabilities;
    private final int channel;
    private boolean enabled;
    private int telemetryStatus = TELEMETRY_STATUS_UNKNOWN;
    private int _chanPixelHeight = DEFAULT_CHAN_PIXEL_HEIGHT;
    private int _chanPixelWidth = DEFAULT_CHAN_PIXEL_WIDTH;

    //
    //  public interface
    //

    public Camera(String title, int channel, boolean enabled)
    {
        this.title = title;
        this.channel = channel;
        this.enabled = enabled;
    }

    public String getTitle()
    {
        return title;
    }

    public int getChannel()
    {
        return channel;
    }

    public void setEnabled(boolean onoff)
    {
        enabled = onoff;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setCapabilities(final String capabilities)
    {
        this.capabilities = capabilities;
    }

    public synchronized void setTelemetryStatus(int telemetryStatus)
    {
        this.telemetryStatus = telemetryStatus;
    }

    public synchronized int getTelemetryStatus()
    {
        return telemetryStatus;
    }

    public boolean isTelemetryEnabled()
    {
        // UNKNOWN counts as enabled; only DISABLED gives false.
        return telemetryStatus != TELEMETRY_STATUS_DISABLED;
    }

    /**
     * Set the pixel width of the channel.
     * @param w
     * @see #getChannelPixelWidth()
     */
    public void setChannelPixelWidth(int w)
    {
        _chanPixelWidth = w;
    }

    /**
     * Get the pixel width of the camera's channel.
     * @return the channel's pixel width
     * @see #setChannelPixelWidth(int) 
     */
    public int getChannelPixelWidth()
    {
        return _chanPixelWidth;
    }

    /**
     * Set the pixel height of the channel.
     * @param h
     * @see #getChannelPixelHeight() 
     */
    public void setChannelPixelHeight(int h)
    {
        _chanPixelHeight = h;
    }

    /**
     * Get the pixel height of the camera's channel.
     * @return the channel's pixel height
     * @see #setChannelPixelHeight(int) 
     */
    public int getChannelPixelHeight()
    {
        return _chanPixelHeight;
    }

    @Override
    public String toString()
    {
        return channel + "-" + title;
    }

    public String toCSVString()
    {
        StringBuilder sb = new StringBuilder();

        // Field order is title, channel, enabled, telemetry status. The title is written unquoted.
        sb.append(title);
        sb.append(',');
        sb.append(channel);
        sb.append(',');
        sb.append(enabled);
        sb.append(',');
        sb.append(telemetryStatus);

        return sb.toString();
    }

    /**
     * Get the aspect ratio of the camera's channel.
     * @return the channel's aspect ratio
     */
    public String getCameraAR()
    {
        // Without capabilities, or without hres, the result is "4:3". A missing vres makes height
        // 1. A non-numeric value throws NumberFormatException, and a pixel_aspect without ':'
        // throws ArrayIndexOutOfBoundsException.
        String capability = this.capabilities;
        String ar = "4:3";

        if (capability != null)
        {
            // Camera's horizontal resolution
            String hres = "hres=";
            int start = capability.indexOf(hres);
            int end = capability.indexOf("&", start + hres.length());
            if (start < 0)
                return ar;

            int width = Integer.parseInt(end > -1 ? capability.substring(start + hres.length(), end)
                : capability.substring(start + hres.length()));

            // Camera's vertical resolution
            String vres = "vres=";
            start = capability.indexOf(vres);
            end = capability.indexOf("&", start + vres.length());
            int height = 1;
            if (start > -1)
            {

                height = Integer.parseInt(end > -1 ? capability.substring(start + vres.length(), end)
                    : capability.substring(start + vres.length()));
            }

            // Pixel aspect ratio
            String pixelAR = "pixel_aspect=";
            start = capability.indexOf(pixelAR);
            end = capability.indexOf("&", start + pixelAR.length());

            int pixelARH = 3; // default pixel height
            int pixelARW = 4; // default pixel width

            if (start > -1)
            {
                String[] pixAR = (end > -1 ? capability.substring(start + "pixel_aspect=".length(), end)
                    : capability.substring(start + "pixel_aspect=".length())).split(":");

                pixelARW = Integer.parseInt(pixAR[0]);
                pixelARH = Integer.parseInt(pixAR[1]);
            }

            // Crude integer ratio of width to height
            int crudeAR = (width / height);

            // Calculate the aspect ratio
            int arW = width * pixelARW; // width * pixel width aspect ratio
            // Example: hres=1920, vres=1080, pixel_aspect=1:1 gives arW 1920 and arH 1080. 1080
            // divides by 9, giving 120, and 1920/120 = 16, so "16:9". With 640x480 at 1:1, 480 is
            // not divisible by 9 but is by 3, so 640/160 = 4 gives "4:3".
            int arH = (height * pixelARH) * crudeAR; // height * pixel height aspect ratio * crude ratio

            // Filter out the aspect ratio that is the closest match
            int arHdiv = 3;
 
            for (int arh : ARH)
            {
                if (arH % arh  == 0)
                {
                    arHdiv = arh;
                    break;
                }
            }

            // Make sure we don't get a divide by zero
            int arWdiv = 4;

            // Guards against arH smaller than the divisor, e.g. arH 0 when width < height, which
            // would divide by zero.
            if ((arH / arHdiv) != 0)
            {
                for (int arw : ARW)
                {
                    // Needs an exact integer quotient. Any other value keeps the width term at 4.
                    if (arW / (arH / arHdiv) == arw)
                    {
                        arWdiv = arw;
                        break;
                    }
                }
            }

            // A height term of 9 is only valid with a width term of 16; otherwise fall back to 3.
            if (arHdiv == ARH[0] && arWdiv != ARW[0])
                arHdiv = ARH[1];

            // Keep colon as this makes parsing the string easier.
            ar = String.valueOf(arWdiv) + ":" + String.valueOf(arHdiv);
        }

        return ar;
    }
}
