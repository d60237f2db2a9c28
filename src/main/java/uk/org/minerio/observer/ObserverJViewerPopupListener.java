package uk.org.minerio.observer;

import java.awt.image.BufferedImage;
import java.io.File;

import uk.org.minerio.awt.ViewerConnection;
import uk.org.minerio.control.ImageProcessing;
import uk.org.minerio.swing.JViewerPopupActionListener;

/**
 * The viewer's pop-up menu actions that need the program: reference images go into the site
 * folder, exports to PDF/RTF, and the last image folder is remembered in the options.
 */
final class ObserverJViewerPopupListener implements JViewerPopupActionListener {
    private final MineRioObserVer observer;

    ObserverJViewerPopupListener(MineRioObserVer observer) {
        this.observer = observer;
    }

    public void saveReferenceImage(ViewerConnection connection, BufferedImage ref, BufferedImage thumbnail, int index) {
        observer.getIPHelper().saveReferenceImage(observer.getJSiteTree(), connection, ref, thumbnail, index);
    }

    public void exportAll(ImageProcessing.PDFOrRTF pdfOrRtf, String userText, File destination, ImageInfo... images) {
        ImageProcessingHelper.exportImagesAndText(pdfOrRtf, userText, destination, images);
    }

    public void saveImageDirectory(File directory) {
        observer.properties.imageDirectory.set(directory);
    }
}
