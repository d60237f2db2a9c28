package uk.org.minerio.swing;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import uk.org.minerio.swing.common.JStatusBar;

/**
 * Utility thread class to write an image to a JPEG file on a new thread (its text goes to a
 * .txt file beside it, through SaveTextThread).
 */
final class SaveThread extends Thread
{
    private final BufferedImage image;
    private final File f;

    SaveThread(BufferedImage image, File f)
    {
        this.image = image;
        this.f = f;
    }

    @Override
    public void run()
    {
        // JPEG has no alpha channel, so the image is copied onto an RGB one first.
        final BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        rgb.getGraphics().drawImage(image, 0, 0, null);
        try
        {
            if (!ImageIO.write(rgb, "jpg", f))
                throw new IOException("no JPEG writer");
            JStatusBar.getMainSystemStatusBar().setMainMessageAndClear(JViewer.JPEG_IMAGE_SAVED + f, 5000);
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            JStatusBar.getMainSystemStatusBar().setMainMessageAndClear(JViewer.FAILED_TO_WRITE_JPEG + JViewer.SEE_ACTIVITY_LOG, 5000);
        }
    }
}
