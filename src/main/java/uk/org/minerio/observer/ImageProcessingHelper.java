/*
 * Writes thumbnails and reference images and exports images with text, each job on a new thread
 * from ThreadPerTaskExecutor, so callers return at once. Reference images and their thumbnails go
 * to a ref_images folder under the image server's directory, named by camera and index. After each
 * pair is written, a new-thumbnail change is fired through a PropertyFirer built on this helper's
 * PropertyChangeSupport. checkDir guards each write, creating the target folder when it is
 * missing.
 */
package uk.org.minerio.observer;

import fj.data.Option;

import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.concurrent.Executor;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import uk.org.minerio.awt.ViewerConnection;
import uk.org.minerio.control.ImageProcessing;
import uk.org.minerio.control.PropertyFirer;
import uk.org.minerio.control.PropertyFirers;
import uk.org.minerio.control.RefImageControl;
import uk.org.minerio.swing.JSiteTree;
import uk.org.minerio.swing.JViewerPopupActionListener;
import uk.org.minerio.swing.MineRioDevice;

/**
 * Runs image saving and export tasks, each on its own background thread.
 */
public final class ImageProcessingHelper {

    /**
     * Set lazily by getLog.
     */
    private Logger _log;
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    /**
     * The firer wraps the same pcs that addPropertyChangeListener registers on.
     */
    private final PropertyFirer firer = PropertyFirers.getInstance(pcs);

    /**
     * Save a scaled thumbnail of the given image file
     */
    public void saveThumbnailImage(File f) {
        new ThreadPerTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {

                BufferedImage ref = ImageProcessing.readImage(f);
                // The part from the first ".jpg" (case-sensitive) is replaced, else from the last
                // '.', if any. For example, "cam1.jpg" gives "cam1_tn.jpg".
                File tnFile = getThumbnailFile(f);
                // The write is skipped when the folder cannot be made; a file with no parent
                // folder passes the check.
                if (checkDir(tnFile.getParentFile())) {
                    BufferedImage thumb = ImageProcessing.scaleImage(ref, 64, 48);
                    // The name is computed again here, but it depends only on f, so it equals
                    // tnFile.
                    ImageProcessing.writeImage(thumb, getThumbnailFile(f), ImageProcessing.ImageFileTypes.JPEG.informalName());
                }
            }
        });
    }

    /**
     * Save the image as a reference image
     */
    public void saveReferenceImage(final JSiteTree tree, final ViewerConnection conn, final BufferedImage ref, final BufferedImage tn, final int index) {
        new ThreadPerTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // A null tree or connection ends the job without writing anything.
                if (tree != null && conn != null) {
                    // The Option yields zero or one file: none when the host has no image server,
                    // and then nothing is written or fired.
                    for (File refFile : getReferenceFile(tree, conn, index)) {
                        if (checkDir(refFile.getParentFile())) {
                            // The same lookup just found a server for this host, so the directory
                            // here matches refFile's.
                            File tnFile = getThumbnailFile(tree, conn, index);
                            ImageProcessing.writeImage(ref, refFile, ImageProcessing.ImageFileTypes.JPEG.informalName());
                            ImageProcessing.writeImage(tn, tnFile, ImageProcessing.ImageFileTypes.JPEG.informalName());

                            // Fired only after both writes, with the thumbnail's path as the new
                            // value.
                            fireNewThumbnailImage(tnFile);
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Static, so it fires no thumbnail event. The image infos are passed on unchanged to the
     * export on a new thread.
     */
    public static void exportImagesAndText(final ImageProcessing.PDFOrRTF pdfOrRtf, final  String uText, final File destination, final JViewerPopupActionListener.ImageInfo...imageInfos) {
        new ThreadPerTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ImageProcessing.exportImagesWithText(pdfOrRtf, uText, destination, imageInfos);
            }
        });
    }
    

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    /**
     * Each execute starts a separate thread with no pooling and no limit on concurrent jobs.
     */
    static final class ThreadPerTaskExecutor implements Executor {
        @Override
        public void execute(Runnable r) {
            new Thread(r).start();
        }
    }

    /**
     * Creates an Option containing the reference image file for a given host and camera.
     */
    private static Option<File> getReferenceFile(JSiteTree tree, ViewerConnection conn, int index) {
        MineRioDevice imageServer = tree.getImageServerFromAddress(conn.getHost());
        if (imageServer == null) {
            return Option.none();
        }
        // For example, directory /data, camera 2 and index 1 give
        // /data/ref_images/ref_cam_2_1.jpg.
        String dir = imageServer.getDirectory().getAbsolutePath() + System.getProperty("file.separator") + "ref_images";
        int chanNo = conn.getCamera();
        String refStr = "ref_cam_" + chanNo + '_' + index + ".jpg";
        return Option.some(new File(dir, refStr));
    }

    private static File getThumbnailFile(JSiteTree tree, ViewerConnection conn, int index) {
        String dir = tree.getImageServerFromAddress(conn.getHost()).getDirectory().getAbsolutePath() + System.getProperty("file.separator") + "ref_images";
        int chanNo = conn.getCamera();
        // With the same inputs this gives ref_cam_2_1_tn.jpg in that folder.
        String tnStr = "ref_cam_" + chanNo + '_' + index + "_tn" + ".jpg";
        return new File(dir, tnStr);
    }

    private static File getThumbnailFile(File f) {
        String name = f.getName();
        // "a.jpg.bak" gives "a_tn.jpg", "cam1.png" gives "cam1_tn.jpg", and a name with no dot,
        // such as "cam1", gives "cam1_tn.jpg".
        int end = name.indexOf(".jpg");
        if (end < 0) {
            end = name.lastIndexOf('.') < 0 ? name.length() : name.lastIndexOf('.');
        }
        return new File(f.getParentFile(), name.substring(0, end) + "_tn" + ".jpg");
    }

    private void fireNewThumbnailImage(File f) {
        // The change goes from null to the thumbnail file.
        RefImageControl.newThumbnail.changed(firer, null, f);
    }

    /**
     * Returns false when the directory cannot be created or the path is not a directory. A null
     * directory still yields true.
     */
    private boolean checkDir(File d) {
        boolean ret = true;
        if (d != null && !d.exists()) {
            try {
                // mkdirs returns false if the folder already exists, for example when another job
                // just made it, so isDirectory covers that case.
                ret = d.mkdirs() || d.isDirectory();
            } catch (SecurityException ex) {
                // The cause is logged only at debug level; the caller just sees false.
                if (getLog().isEnabledFor(Level.DEBUG)) {
                    getLog().debug("Reference image directory create - " + ex.getMessage());
                }
                ret = false;
            }
        } else if (d != null && !d.isDirectory()) {
            ret = false;
        }
        return ret;
    }

    private Logger getLog() {
        if (_log == null) {
            _log = Logger.getLogger(ImageProcessingHelper.class);
        }
        return _log;
    }
}
