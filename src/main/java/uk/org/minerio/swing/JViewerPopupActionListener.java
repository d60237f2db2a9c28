package uk.org.minerio.swing;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.EventListener;

import uk.org.minerio.awt.ViewerConnection;
import uk.org.minerio.control.ImageProcessing.PDFOrRTF;

/**
 * Receives what the user asks for from the viewer's pop-up menu that the viewer cannot do alone.
 */
public interface JViewerPopupActionListener extends EventListener
{
    void saveReferenceImage(ViewerConnection connection, BufferedImage reference, BufferedImage thumbnail, int index);

    void exportAll(PDFOrRTF pdfOrRtf, String userText, File destination, ImageInfo... imageInfos);

    void saveImageDirectory(File directory);

    /** An image to export with the comment text it came with. */
    final class ImageInfo
    {
        public final String commentText;
        public final BufferedImage image;

        public ImageInfo(final String commentText, final BufferedImage image)
        {
            this.commentText = commentText;
            this.image = image;
        }
    }
}
