/*
 * Builds, once and on demand, a file chooser for saving a snapshot, whose dialog puts the standard
 * chooser above a preview of the image, its read-only comment text and a box for the user's text.
 * The caller fills in the image, the texts and the comment fields before showing it;
 * getDefaultFile turns those fields into a suggested file name, and getOutputFileFormat reads the
 * chosen type from the selected filter. The dialog's bounds and divider position are held in
 * fields and reported through two Watch values whenever the user moves, resizes or drags them.
 */
package uk.org.minerio.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.plaf.basic.BasicFileChooserUI;

import uk.org.minerio.watch.Watch;

/**
 * Holds the chooser in which the user saves a snapshot: the image with its title, its comment
 * text and a text of the user's own, as JPEG (plus a .txt file), PDF or RTF.
 */
public final class SnapshotExporter
{
    /**
     * The filters are compared by identity in getOutputFileFormat, so the chooser must use these
     * very instances.
     */
    final FileFilter jpegFilter = new FileNameExtensionFilter("JPEG (*.jpg)", "jpg", "jpeg");
    final FileFilter pdfFilter = new FileNameExtensionFilter("PDF (*.pdf)", "pdf");
    final FileFilter rtfFilter = new FileNameExtensionFilter("RTF (*.rtf)", "rtf");

    /**
     * Made on the first request and reused after it, so the chooser keeps its directory, filter,
     * bounds and texts between saves.
     */
    private JImWTxtChooser chooser;

    public JImWTxtChooser getJImWTxtChooser()
    {
        if (chooser == null)
            chooser = new JImWTxtChooser();
        return chooser;
    }

    /**
     * A file chooser with, under it, a preview of the image, its comment text and a box for the
     * user's text. Its dialog has its own Save and Cancel buttons.
     */
    public final class JImWTxtChooser extends JFileChooser
    {
        private static final long serialVersionUID = 1L;

        /**
         * Each change to the dialog's bounds or divider location is reported here with its old and
         * new values.
         */
        public final Watch<Rectangle> dialogBounds = new Watch<Rectangle>();
        public final Watch<Integer> dialogSplitLocation = new Watch<Integer>();

        private final JLabel preview = new JLabel();
        private final JTextArea commentText = new JTextArea(6, 30);
        private final JTextArea userText = new JTextArea(3, 30);
        /**
         * Null until setDimensions or a move or resize; while it is null, createDialog packs the
         * dialog instead.
         */
        private Rectangle bounds;
        /**
         * -1 means no location has been given, so the split pane keeps its own.
         */
        private int splitLocation = -1;
        private String siteId, cameraNumber, date, time, milliseconds;
        /**
         * Zero means no offset and leaves the offset out of the default name.
         */
        private int utcOffset;

        JImWTxtChooser()
        {
            addChoosableFileFilter(jpegFilter);
            addChoosableFileFilter(pdfFilter);
            addChoosableFileFilter(rtfFilter);
            setAcceptAllFileFilterUsed(false);
            commentText.setEditable(false);
            // A new type drops a chosen name that doesn't fit it; the type's default name takes its place.
            addPropertyChangeListener(FILE_FILTER_CHANGED_PROPERTY, new PropertyChangeListener() {
                public void propertyChange(final PropertyChangeEvent evt) {
                    // The default name is built at the time of the change, so it carries the newly
                    // chosen type's extension.
                    if (getSelectedFile() == null)
                        setSelectedFile(getDefaultFile());
                }
            });
        }

        /** Opens the dialog centred on the screen at its default size. */
        public void setDimensions()
        {
            final Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            // The default size of 670x630 is capped by the screen; e.g. on a 1920x1080 screen the
            // dialog is placed at (625, 225).
            final int w = Math.min(670, screen.width), h = Math.min(630, screen.height);
            bounds = new Rectangle((screen.width - w) / 2, (screen.height - h) / 2, w, h);
        }

        public void setSplitLocation(final int splitLocation)
        {
            this.splitLocation = splitLocation;
        }

        public void setPreviewImage(final BufferedImage image)
        {
            // shown at most 320 pixels wide
            final int w = Math.min(320, image.getWidth());
            // The height is scaled by the same factor as the width, so 1280x720 becomes 320x180;
            // an image narrower than 320 keeps its size.
            preview.setIcon(new ImageIcon(image.getScaledInstance(w, image.getHeight() * w / image.getWidth(), Image.SCALE_SMOOTH)));
        }

        public void setCommentText(final String text)
        {
            commentText.setText(text);
            // The caret goes back to the start so the scroll pane shows the top of a long comment.
            commentText.setCaretPosition(0);
        }

        public void setUserText(final String text)
        {
            userText.setText(text);
        }

        public String getUserText()
        {
            return userText.getText();
        }

        public void setSiteId(final String siteId)
        {
            this.siteId = siteId;
        }

        public void setCameraNumber(final String cameraNumber)
        {
            this.cameraNumber = cameraNumber;
        }

        public void setDate(final String date)
        {
            this.date = date;
        }

        public void setTime(final String time)
        {
            this.time = time;
        }

        public void setUTCOffset(final int utcOffset)
        {
            this.utcOffset = utcOffset;
        }

        public void setMilliseconds(final String milliseconds)
        {
            this.milliseconds = milliseconds;
        }

        /**
         * A name from the image's comment: site_camN_dd-MM-yyyy_HH-mm-ss.mmm_+offset plus the
         * chosen type's extension, in the current directory; "snapshot" when the image has none.
         */
        public File getDefaultFile()
        {
            // Each field is added only when set, so site "12" and camera "3" with nothing else
            // give "12_cam3"; slashes in the date and colons in the time become dashes.
            final StringBuilder name = new StringBuilder();
            if (siteId != null)
                name.append(siteId.trim());
            if (cameraNumber != null)
                name.append("_cam").append(cameraNumber.trim());
            if (date != null)
                name.append('_').append(date.trim().replace('/', '-'));
            if (time != null)
                name.append('_').append(time.trim().replace(':', '-'));
            if (milliseconds != null)
                name.append('.').append(milliseconds.trim());
            // The offset needs a date too; a positive offset gets a plus, while a negative one
            // brings its own minus sign.
            if (date != null && utcOffset != 0)
                name.append('_').append(utcOffset > 0 ? "+" : "").append(utcOffset);
            // Only names built from the comment go through IO.sanitise; the "snapshot" fallback is
            // used as it is.
            final String base = name.length() == 0 ? "snapshot" : IO.sanitise(name.toString());
            // The extension is the format's name in lower case with "jpeg" turned into "jpg": JPEG
            // gives .jpg, PDF .pdf and RTF .rtf.
            return new File(getCurrentDirectory(), base + '.' + getOutputFileFormat().name().toLowerCase(Locale.ENGLISH)
                    .replace("jpeg", "jpg"));
        }

        public OutputFileFormat getOutputFileFormat()
        {
            // Any filter other than the PDF and RTF ones, the JPEG filter included, means JPEG.
            if (getFileFilter() == pdfFilter)
                return OutputFileFormat.PDF;
            if (getFileFilter() == rtfFilter)
                return OutputFileFormat.RTF;
            return OutputFileFormat.JPEG;
        }

        @Override
        protected JDialog createDialog(final Component parent) throws HeadlessException
        {
            final JDialog dialog = super.createDialog(parent);
            // The dialog made by the chooser is kept, but its content is emptied and rebuilt below
            // with the chooser inside a split pane.
            dialog.getContentPane().removeAll();

            final JPanel texts = new JPanel(new BorderLayout());
            texts.add(new JScrollPane(commentText), BorderLayout.CENTER);
            final JPanel user = new JPanel(new BorderLayout());
            user.add(new JLabel(JViewer.USER_IMAGE_TEXT_ID_LABEL), BorderLayout.NORTH);
            user.add(new JScrollPane(userText), BorderLayout.CENTER);
            texts.add(user, BorderLayout.SOUTH);
            final JPanel details = new JPanel(new BorderLayout());
            details.add(preview, BorderLayout.WEST);
            details.add(texts, BorderLayout.CENTER);

            final JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, this, details);
            // The stored location is applied before the listener is attached, so setting it here
            // raises no change report.
            if (splitLocation >= 0)
                split.setDividerLocation(splitLocation);
            // Each divider move stores the new location and reports old and new to
            // dialogSplitLocation, so the next dialog from this chooser opens with it.
            split.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, new PropertyChangeListener() {
                public void propertyChange(final PropertyChangeEvent evt) {
                    final int old = splitLocation;
                    splitLocation = split.getDividerLocation();
                    dialogSplitLocation.changed(old, splitLocation);
                }
            });

            // An approve text set on the chooser is used when there is one, else the viewer's Save
            // label.
            final JButton save = new JButton(getApproveButtonText() != null ? getApproveButtonText() : JViewer.SAVE_IMAGE_CHOOSER_BUTTON);
            save.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    // The look and feel's approve action takes in a name typed into the file name field.
                    if (getUI() instanceof BasicFileChooserUI)
                        ((BasicFileChooserUI) getUI()).getApproveSelectionAction().actionPerformed(e);
                    else
                        approveSelection();
                }
            });
            // The Cancel label comes from the look and feel's own chooser text.
            final JButton cancel = new JButton(UIManager.getString("FileChooser.cancelButtonText"));
            cancel.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    cancelSelection();
                }
            });
            final JPanel buttons = new JPanel();
            buttons.add(save);
            buttons.add(cancel);

            dialog.getContentPane().setLayout(new BorderLayout());
            dialog.getContentPane().add(split, BorderLayout.CENTER);
            dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
            dialog.setTitle(JViewer.SAVE_IMAGE_CHOOSER_TITLE);
            // Stored bounds win over packing, so a reopened dialog comes back where it was last
            // moved or sized.
            if (bounds != null)
                dialog.setBounds(bounds);
            else
                dialog.pack();
            // Each move or resize stores the dialog's new bounds and reports them through
            // dialogBounds.
            dialog.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentMoved(final ComponentEvent e) {
                    boundsChanged(dialog);
                }

                @Override
                public void componentResized(final ComponentEvent e) {
                    boundsChanged(dialog);
                }
            });
            return dialog;
        }

        private void boundsChanged(final JDialog dialog)
        {
            final Rectangle old = bounds;
            // The old value is null the first time if the dialog was packed rather than given
            // bounds.
            bounds = dialog.getBounds();
            dialogBounds.changed(old, bounds);
        }
    }

    public enum OutputFileFormat { JPEG, PDF, RTF }
}
