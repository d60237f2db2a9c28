/*
 * Handles the viewer's popup-menu commands while playback is paused, dispatching on the menu
 * item's action command to save, print, preview, copy or store a reference image for the panel
 * under the popup. Each action finds its panel through the shared jViewer.popupMouseEvent and
 * takes the panel's background image as an Option, so a missing panel or image simply does
 * nothing. Printing shares one PrinterJob and PageFormat across page setup, preview and print, so
 * a page set up once shapes later previews and scaled prints. Saving fills the SnapshotExporter's
 * chooser with the image and the panel's last comment details, confirms overwrites, then hands
 * JPEG writes to save threads or PDF/RTF output to jViewer.
 */
package uk.org.minerio.swing;

import fj.F;
import fj.data.Option;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import uk.org.minerio.awt.ViewerConnection;
import uk.org.minerio.control.ImageProcessing;
import uk.org.minerio.control.ViewerPanel;

// The ItemHandler class handles events
// produced by the menu item "selection!"
class ItemHandler implements ActionListener {
    // The printer stuff...
    PrinterJob pj = PrinterJob.getPrinterJob();
    /**
     * The page format is replaced by page setup and read by preview and by the print scaling, so
     * all three see the same paper size and margins.
     */
    PageFormat pf = pj.defaultPage();

    /**
     * The viewer supplies the popup event, panels, save directory, printer object and fire
     * methods; the exporter supplies the chooser shared by both save actions.
     */
    private JViewer jViewer;
    private final SnapshotExporter snapshotExporter;

    public ItemHandler(JViewer jViewer, SnapshotExporter snapshotExporter) {
        this.jViewer = jViewer;
        this.snapshotExporter = snapshotExporter;
    }

    // This function calculates the height of the image header
    // (the space in which the text will be displayed)
    // It takes a buffered image and returns the height needed
    // for one line of text in the current font, scaled by the given factor.
    private static int getHeaderHeight(BufferedImage img, float scale) {
        // Graphics of the image...
        Graphics2D g = (Graphics2D) img.getGraphics();

        // Get the font...
        Font f = g.getFont();

        // Changing the font by size given...
        f = f.deriveFont(scale * f.getSize2D());

        // Setting the derived font on the image's graphics makes the returned metrics those of the
        // scaled font, so the height is ascent plus descent plus leading of that font, in pixels.
        g.setFont(f);

        // Getting the font metrics...
        FontMetrics fm = g.getFontMetrics();

        // Calculating the height of one line..
        return fm.getHeight();
    }

    // The image with its text on a page-sized image, rescaled if necessary
    // used by popup menu Print Image
    private BufferedImage scaledImageWithTitle(BufferedImage img, String title) {
        // The minimum font size. Don't make it smaller.
        float minFontSize = 10.0F;

        // Image sizes...
        int imWidth = img.getWidth();
        int imHeight = img.getHeight();

        // The page image sizes...
        double pgiWidth = pf.getImageableWidth();
        // The imageable area is the page less its margins, in points; the printed image is built
        // at exactly this size.
        double pgiHeight = pf.getImageableHeight();

        // Starts at zero so the first pass fits the bare image; each later pass adds the header
        // found on the pass before.
        int headerHeight = 0;

        // Width and height start as the image size, and each pass adds the latest header height to
        // both.
        int width = imWidth;
        int height = imHeight;

        // The printer image width and height...
        int pImHeight, pImWidth;
        // The local scaled image width and height...
        int lsImWidth, lsImHeight;
        // Offset
        int xOffset, yOffset;

        // Repeats until the scaled image plus its title fit vertically. Example: an 800x600 image
        // on a 468x648 imageable area gives scaleX 0.585 and scaleY 1.08, so scale 0.585 and a
        // 468x351 image; with a 10-pixel header yOffset is (648-351-10)/2 = 143, so one pass is
        // enough.
        do {
            // Making new height and width...
            height += headerHeight;
            // Growing the width too makes both scales shrink on every pass, so each retry gives a
            // smaller picture with more room for the header.
            width += headerHeight;

            // The scales for x and y resizing...
            double scaleX = pgiWidth / width;
            double scaleY = pgiHeight / height;

            // As scale must be the same for both direction we take min...
            double scale = Math.min(scaleX, scaleY);

            // and, finally, no up scaling, just down...
            scale = Math.min(scale, 1.0);

            // Getting the new header height...
            int header = getHeaderHeight(img, (float) scale);

            pImHeight = (int) pgiHeight;
            // The page image always covers the whole imageable area, with the picture centred
            // inside it.
            pImWidth = (int) pgiWidth;

            // Headers below ten pixels are raised to ten so the title stays readable; a computed 8
            // becomes 10, while 14 is kept.
            headerHeight = header > minFontSize ? header : (int) minFontSize;

            // The scaled image width...
            lsImWidth = (int) (scale * imWidth);

            // The scaled image height...
            lsImHeight = (int) (scale * imHeight);

            // Centered...
            xOffset = (pImWidth - lsImWidth) / 2;
            // Negative when picture plus header are taller than the page, which sends the loop
            // round again with the larger height.
            yOffset = (pImHeight - lsImHeight - headerHeight) / 2;
        } while (yOffset < 0); // Until we got our best scale...

        // Text...
        // Now we have the correct scale and header size...
        Graphics g = img.getGraphics();

        // Getting the font...
        Font f = g.getFont();

        // Changing the font by size given...
        f = f.deriveFont((float) headerHeight);

        // Creating a new image for printing...
        BufferedImage retImage = (BufferedImage) jViewer.createImage(pImWidth, pImHeight);

        // Getting the graphics class...
        Graphics2D gc = (Graphics2D) retImage.getGraphics();

        // Setting the font...
        gc.setFont(f);

        // Getting the font metrics...
        FontMetrics fm = gc.getFontMetrics();

        // Offset of the text...
        int offset;

        // The text width...
        int w = fm.stringWidth(title);

        // Centres the title across the page; a title wider than the page gives a negative offset
        // and is cut at both edges.
        offset = (retImage.getWidth() - w) / 2;

        // Clearing the whole image...
        gc.clearRect(0, 0, retImage.getWidth(), retImage.getHeight());

        // Now the black color...
        gc.setColor(Color.black);

        // Now we draw the title...
        gc.drawString(title, offset, yOffset + headerHeight);

        // At last, we draw the image...
        gc.drawImage(img, xOffset, yOffset + headerHeight, xOffset + lsImWidth, yOffset + headerHeight + lsImHeight, 0, 0, imWidth, imHeight, null);

        // And final result...
        return retImage;
    }
    
    // Retrieves the reference image from the selected panel.
    private Option<BufferedImage> getRefImage() {
        // Finds the panel under the stored popup event; bind flattens the nested Option, so no
        // panel and no image both give none.
        return JViewer.getEventViewerPanel(jViewer.popupMouseEvent).bind(new F<ViewerPanel, Option<BufferedImage>>() {
            @Override
            public Option<BufferedImage> f(ViewerPanel viewerPanel) {
                return viewerPanel.getBackgroundImage();
            }
        });
    }

    // Returns a thumbnail of the reference image
    private BufferedImage getThumbnailImage(BufferedImage img) {
        // Always 64x48, stretching the whole source into it whatever its aspect ratio.
        BufferedImage retImage = (BufferedImage) jViewer.createImage(64, 48);
        Graphics2D gc = (Graphics2D) retImage.getGraphics();
        gc.drawImage(img, 0, 0, 64, 48, 0, 0, img.getWidth(), img.getHeight(), null);
        return retImage;
    }

    private void printImagePageSetup() {
        // pageDialog hands back the passed format when the user cancels, so cancelling keeps the
        // current page settings.
        pf = pj.pageDialog(pf);
        // Registers the viewer's current printerObj with the chosen format on the shared job.
        pj.setPrintable(jViewer.printerObj, pf);
    }

    // Performs Print Preview function
    private void printImagePagePreview() {
        // Runs only when a panel is under the popup and it has a background image; this action
        // leaves popupMouseEvent set.
        for (ViewerPanel viewerPanel : JViewer.getEventViewerPanel(jViewer.popupMouseEvent)) {
            for (BufferedImage backgroundImage : viewerPanel.getBackgroundImage()) {
                // Preview uses the viewer's titled image, not the page-scaled one built for
                // printing, and also gets the plain image and title.
                BufferedImage imgWT = jViewer.imageWithTitle(backgroundImage, viewerPanel.getTitleString());
                PrintImagePreviewDialog ppd = new PrintImagePreviewDialog(jViewer, pj, pf, imgWT, backgroundImage, viewerPanel.getTitleString());
                // Sized to about half the page in points: a 612x792 page gives 326 wide by 396 +
                // 100 = 496 high.
                int ppdWidth = (int) (pf.getWidth() / 2.0) + 20;
                int ppdHeight = (int) (pf.getHeight() / 2.0);
                ppd.setSize(ppdWidth, ppdHeight + 100);
                ppd.setVisible(true);
            }
        }
    }

    private void performSaveAllImagesAndTextAction()
    {
        jViewer.setCommentText("");
        List<BufferedImage> images = new ArrayList<BufferedImage>();

        final int PADDING = 50;
        // Width starts at one padding for the left margin and each image adds its width plus one
        // padding. Example: two 320-wide images give 50 + 370 + 370 = 790, drawn at x 50 and 420,
        // leaving 50 on the right.
        int width = 50;
        int height = 0;
        ViewerPanel aViewerPanel = null;

        for (ViewerPanel viewerPanel : jViewer.viewerPanels.get())
        {
            for (BufferedImage original : viewerPanel.getBackgroundImage())
            {
                // Panels not showing video are skipped, so idle panels never enter the combined
                // image.
                if (original == null || !viewerPanel.isShowingVideo())
                    continue;
                aViewerPanel = viewerPanel; // grab ViewerPanel so we can access comment details of last added ViewerPanel
                final BufferedImage withTitle = jViewer.imageWithTitle(original, viewerPanel.getTitleString());
                images.add(withTitle);
                // The combined image is as tall as the tallest titled image; shorter ones sit at
                // the top over the white fill.
                height = Math.max(height, withTitle.getHeight());
                width += withTitle.getWidth() + PADDING;
            }
        }
        // For one image the total is 50 + w + 50, and taking off 100 leaves exactly w.
        if (images.size() == 1) // no padding around a single image
            width -= 2 * PADDING;

        // aViewerPanel is set whenever an image is added; it supplies site, camera and time fields
        // from the last panel included.
        if (!images.isEmpty() && aViewerPanel != null) {
            // TYPE_INT_RGB has no alpha, so the white fill gives the background between and below
            // the images.
            final BufferedImage preview = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics g = preview.getGraphics();
            g.setColor(Color.white);
            g.fillRect(0, 0, width, height);

            int startX = images.size() == 1 ? 0 : PADDING;
            for (final BufferedImage image : images)
            {
                preview.getGraphics().drawImage(image, startX, 0, null);
                startX += image.getWidth() + PADDING;
            }

            // The chooser is shared with the single-image save, so each field it shows is set
            // again here.
            snapshotExporter.getJImWTxtChooser().setCurrentDirectory(jViewer.saveDir);
            snapshotExporter.getJImWTxtChooser().setFileFilter(snapshotExporter.jpegFilter);
            snapshotExporter.getJImWTxtChooser().setPreviewImage(preview);
            snapshotExporter.getJImWTxtChooser().setUserText("");
            snapshotExporter.getJImWTxtChooser().setCommentText(jViewer.getCommentText());
            snapshotExporter.getJImWTxtChooser().setSiteId(aViewerPanel.getLastCommentSiteId());
            snapshotExporter.getJImWTxtChooser().setCameraNumber(aViewerPanel.getLastCommentCameraNumber());
            snapshotExporter.getJImWTxtChooser().setDate(aViewerPanel.getLastCommentDate());
            snapshotExporter.getJImWTxtChooser().setTime(aViewerPanel.getLastCommentTime());
            snapshotExporter.getJImWTxtChooser().setUTCOffset(aViewerPanel.getLastUTCOffset());
            snapshotExporter.getJImWTxtChooser().setMilliseconds(aViewerPanel.getLastCommentMilliseconds());

            // Starts from the chooser's default name and hides its own buttons; showDialog then
            // decides with the given button label.
            snapshotExporter.getJImWTxtChooser().setSelectedFile(snapshotExporter.getJImWTxtChooser().getDefaultFile());
            snapshotExporter.getJImWTxtChooser().setControlButtonsAreShown(false);

            if (snapshotExporter.getJImWTxtChooser().showDialog(jViewer.getParent(), JViewer.SAVE_IMAGE_CHOOSER_BUTTON)
                    == JFileChooser.APPROVE_OPTION) {
                // check to make sure the image file doesn't already exist, and ask to overwrite...
                if (snapshotExporter.getJImWTxtChooser().getSelectedFile() != null &&
                        okToWrite(snapshotExporter.getJImWTxtChooser().getSelectedFile())) {
                    // remember the user text for the text file...
                    jViewer.setUserText(snapshotExporter.getJImWTxtChooser().getUserText());
                    // get the image name from the activated filechooser and persist the location....
                    File file = snapshotExporter.getJImWTxtChooser().getSelectedFile();
                    // The directory the user browsed to becomes the viewer's save directory and is
                    // announced before anything is written.
                    jViewer.saveDir = snapshotExporter.getJImWTxtChooser().getCurrentDirectory();
                    jViewer.fireSaveImageDirectory(jViewer.saveDir);
                    String fn;
                    // The lowercased name drives both the extension stripping and the PDF/RTF
                    // export name, so the JPEG and text names are lowercase.
                    String lcFile = file.getName().toLowerCase(Locale.ENGLISH);

                    switch (snapshotExporter.getJImWTxtChooser().getOutputFileFormat()) {
                        case JPEG: {
                            int jpgIndex = -1, jpegIndex = -1;
                            // Cuts the name at the first .jpg or .jpeg it contains. Example:
                            // Site1.JPEG becomes site1.jpeg, jpegIndex is 5, and the files are
                            // site1.jpg and site1.txt; a name ending in neither keeps its whole
                            // lowercase name.
                            if (lcFile.endsWith(".jpg") || lcFile.endsWith(".jpeg")) {
                                jpgIndex = lcFile.indexOf(".jpg");
                                jpegIndex = lcFile.indexOf(".jpeg");
                                if (jpgIndex == -1) {
                                    if (jpegIndex == -1)
                                        fn = lcFile;
                                    else
                                        fn = lcFile.substring(0, jpegIndex);
                                } else
                                    fn = lcFile.substring(0, jpgIndex);
                            } else
                                fn = lcFile;
                            // rectify the selected file so it ends in .jpg
                            file = new File(jViewer.saveDir, fn + ".jpg");
                            // The selected file was already confirmed, so the .jpg is asked about
                            // again only when rectifying changed it; the .txt is always checked,
                            // and refusing either skips both writes.
                            if (!(file.equals(snapshotExporter.getJImWTxtChooser().getSelectedFile()) || okToWrite(file))
                                    || !okToWrite(new File(jViewer.saveDir, fn + ".txt")))
                                break;
                            // The image and text threads are started here and not joined; the text
                            // thread is given jViewer, which now holds the user text set above.
                            final SaveThread st = new SaveThread(preview, file);
                            st.start();
                            file = new File(jViewer.saveDir, fn + ".txt");
                            final SaveTextThread stt = new SaveTextThread(jViewer, file);
                            stt.start();
                            break;
                        }
                        case PDF:
                            // Combined PDF or RTF output is delegated to jViewer with only the
                            // lowercased file name.
                            jViewer.firePDFOrRTFExportAll(ImageProcessing.PDFOrRTF.PDF, lcFile);
                            break;
                        case RTF:
                            jViewer.firePDFOrRTFExportAll(ImageProcessing.PDFOrRTF.RTF, lcFile);
                            break;
                    }
                }
            }
            // Cleared only in this branch; when no image qualifies the popup event is left as it
            // was.
            jViewer.popupMouseEvent = null;
        } else
            JOptionPane.showMessageDialog(jViewer, "No valid image segments to save");
    }

    private void performSaveImgTxtAction()
    {
        for (ViewerPanel viewerPanel : JViewer.getEventViewerPanel(jViewer.popupMouseEvent)) {
            // An idle panel gets a message instead of a save.
            if (viewerPanel.isShowingVideo()) {
                // The panel's last comment becomes the viewer's comment text, which the chooser
                // then reads back.
                jViewer.setCommentText(viewerPanel.getLastCommentText());
                Option<BufferedImage> backgroundImage = viewerPanel.getBackgroundImage();
                // Returning here also skips clearing popupMouseEvent at the end of the method.
                if (backgroundImage.isNone())
                    return;
                BufferedImage img = jViewer.imageWithTitle(backgroundImage.some(), viewerPanel.getTitleString());
                // The chooser previews the titled image, and that same image is what the JPEG, PDF
                // or RTF output receives.
                snapshotExporter.getJImWTxtChooser().setPreviewImage(img);
                snapshotExporter.getJImWTxtChooser().setCurrentDirectory(jViewer.saveDir);
                snapshotExporter.getJImWTxtChooser().setFileFilter(snapshotExporter.jpegFilter);
                snapshotExporter.getJImWTxtChooser().setCommentText(jViewer.getCommentText());
                snapshotExporter.getJImWTxtChooser().setUserText("");
                snapshotExporter.getJImWTxtChooser().setSiteId(viewerPanel.getLastCommentSiteId());
                snapshotExporter.getJImWTxtChooser().setCameraNumber(viewerPanel.getLastCommentCameraNumber());
                snapshotExporter.getJImWTxtChooser().setDate(viewerPanel.getLastCommentDate());
                snapshotExporter.getJImWTxtChooser().setTime(viewerPanel.getLastCommentTime());
                snapshotExporter.getJImWTxtChooser().setUTCOffset(viewerPanel.getLastUTCOffset());
                snapshotExporter.getJImWTxtChooser().setMilliseconds(viewerPanel.getLastCommentMilliseconds());
                snapshotExporter.getJImWTxtChooser().setSelectedFile(snapshotExporter.getJImWTxtChooser().getDefaultFile());
                snapshotExporter.getJImWTxtChooser().setControlButtonsAreShown(false);

                if (snapshotExporter.getJImWTxtChooser().showDialog(jViewer.getParent(), JViewer.SAVE_IMAGE_CHOOSER_BUTTON)
                        == JFileChooser.APPROVE_OPTION) {
                    // check to make sure the image file doesn't already exist, and ask to overwrite...
                    if (snapshotExporter.getJImWTxtChooser().getSelectedFile() != null &&
                            okToWrite(snapshotExporter.getJImWTxtChooser().getSelectedFile())) {
                        // remember the user text for the text file...
                        jViewer.setUserText(snapshotExporter.getJImWTxtChooser().getUserText());
                        // get the image name from the activated filechooser and persist the location....
                        File file = snapshotExporter.getJImWTxtChooser().getSelectedFile();
                        jViewer.saveDir = snapshotExporter.getJImWTxtChooser().getCurrentDirectory();
                        jViewer.fireSaveImageDirectory(jViewer.saveDir);
                        String fn;
                        String lcFile = file.getName().toLowerCase(Locale.ENGLISH);

                        switch (snapshotExporter.getJImWTxtChooser().getOutputFileFormat()) {
                            case JPEG: {
                                int jpgIndex = -1, jpegIndex = -1;

                                if (lcFile.endsWith(".jpg") || lcFile.endsWith(".jpeg")) {
                                    jpgIndex = lcFile.indexOf(".jpg");
                                    jpegIndex = lcFile.indexOf(".jpeg");
                                    if (jpgIndex == -1) {
                                        if (jpegIndex == -1)
                                            fn = lcFile;
                                        else
                                            fn = lcFile.substring(0, jpegIndex);
                                    } else
                                        fn = lcFile.substring(0, jpgIndex);
                                } else
                                    fn = lcFile;

                                // rectify the selected file so it ends in .jpg
                                file = new File(jViewer.saveDir, fn + ".jpg");
                                // Same confirmation rule as the combined save: reask only for a
                                // changed .jpg name, always check the .txt.
                                if (!(file.equals(snapshotExporter.getJImWTxtChooser().getSelectedFile()) || okToWrite(file))
                                        || !okToWrite(new File(jViewer.saveDir, fn + ".txt")))
                                    break;
                                final SaveThread st = new SaveThread(img, file);
                                st.start();
                                file = new File(jViewer.saveDir, fn + ".txt");
                                final SaveTextThread stt = new SaveTextThread(jViewer, file);
                                stt.start();
                                break;
                            }
                            case PDF:
                                // Single-panel export passes the panel and the titled image,
                                // unlike the combined export, which passes only the name.
                                jViewer.firePDFOrRTFExport(ImageProcessing.PDFOrRTF.PDF, viewerPanel, img, lcFile);
                                break;
                            case RTF:
                                jViewer.firePDFOrRTFExport(ImageProcessing.PDFOrRTF.RTF, viewerPanel, img, lcFile);
                                break;
                        }
                    }
                }
            } else {
                JOptionPane.showMessageDialog(jViewer, "Cannot save the idle image.");
            }
        }
        jViewer.popupMouseEvent = null;
    }

    /**
     * @return <tt>true</tt> if okay to write file (not file exists or overwrite existing)
     */
    private boolean okToWrite(File file) {
        // No dialog appears for a new file; for an existing one only Yes allows writing, while No,
        // Cancel or closing the dialog refuse. The dialog opens over the chooser.
        return !file.exists() || JOptionPane.showConfirmDialog(
                snapshotExporter.getJImWTxtChooser(),
                "The file " + file.getName() + " exists.  Overwrite?")
                == JOptionPane.YES_OPTION;
    }

    private void performSaveRefImageAction(int index)
    {
        for (final ViewerPanel viewerPanel : JViewer.getEventViewerPanel(jViewer.popupMouseEvent)) {
            // orSome(null) turns an empty connection lookup into null, so a panel with no
            // connection at its position is skipped.
            final ViewerConnection conn = jViewer.getConnectionList()
                    .getConnectionAtPosition(viewerPanel.getPosition()).orSome((ViewerConnection)null);
            if (conn != null) {
                // getRefImage reads the same popup event, so it must run before the event is
                // cleared below; with no background image nothing fires.
                final Option<BufferedImage> refImage = getRefImage();
                for (BufferedImage refImageObtained : refImage) {
                    // The caller's reference index goes out with the full image and its 64x48
                    // thumbnail.
                    jViewer.fireSaveReferenceImage(conn, viewerPanel, refImageObtained,
                            getThumbnailImage(refImageObtained), index);
                }
            }
        }
        jViewer.popupMouseEvent = null;
    }

    private void performCopyImageToClipboard()
    {
        // Copies the titled image rather than the raw one, and leaves popupMouseEvent set.
        for (ViewerPanel viewerPanel : JViewer.getEventViewerPanel(jViewer.popupMouseEvent)) {
            for (BufferedImage backgroundImage : viewerPanel.getBackgroundImage()) {
                BufferedImage imgWT = jViewer.imageWithTitle(backgroundImage, viewerPanel.getTitleString());
                JViewer.fireCopyImageToClipboard(imgWT);
            }
        }
    }

    private void performPrintImageAction()
    {
        for (ViewerPanel viewerPanel : JViewer.getEventViewerPanel(jViewer.popupMouseEvent)) {
            for (BufferedImage backgroundImage : viewerPanel.getBackgroundImage()) {
                // Builds a page-sized image with the title above the scaled picture, using the
                // shared page format.
                BufferedImage img = scaledImageWithTitle(backgroundImage, viewerPanel.getTitleString());

                // The new canvas replaces the viewer's printerObj; PrintThread is given jViewer
                // and the shared job.
                jViewer.printerObj = new ImageCanvas(img);

                final PrintThread pt = new PrintThread(jViewer, pj);

                pt.start();
            }
        }
        jViewer.popupMouseEvent = null;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Menu commands are ignored unless the viewer is paused.
        if (jViewer.getState().equals(State.PAUSED)) {
            // The source must be a JMenuItem, since it is cast before its action command is
            // compared; the first matching label wins and an unmatched command does nothing.
            if (((JMenuItem) e.getSource()).getActionCommand().equals(JViewer.SAVE_IMAGE_MENU_LABEL))
                performSaveImgTxtAction();
            else if (((JMenuItem) e.getSource()).getActionCommand().equals(JViewer.SAVE_REF_IMAGE_MENU_LABEL))
            {
                // The reference slot comes from JViewer's current reference image count.
                performSaveRefImageAction(JViewer.getRefImgCount());
            } else if (((JMenuItem) e.getSource()).getActionCommand().equals(JViewer.PRINT_IMAGE_MENU_LABEL))
                performPrintImageAction();
            else if (((JMenuItem) e.getSource()).getActionCommand().equals(JViewer.PRINT_IMAGE_PREVIEW_MENU_LABEL))
                printImagePagePreview();
            else if (((JMenuItem) e.getSource()).getActionCommand().equals(JViewer.PRINT_IMAGE_PAGE_SETUP_MENU_LABEL))
                printImagePageSetup();
            else if (((JMenuItem) e.getSource()).getActionCommand().equals(JViewer.COPY_IMAGE_TO_CLIPBOARD_MENU_LABEL))
                performCopyImageToClipboard();
            else if (e.getActionCommand().equals(JViewer.SAVE_ALL_SEGMENTS_MENU_LABEL))
                performSaveAllImagesAndTextAction();
        }
    }
}
