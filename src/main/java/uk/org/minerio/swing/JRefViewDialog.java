/*
 * Lists one camera's reference images from a folder as thumbnail buttons and shows the full image
 * of the one clicked, or the last one by name when the list is built. setReferenceImages does the
 * work: it stores the title, folder and channel, then filters and sorts the folder's files and
 * builds one button per image. propertyChange reruns it with those stored values when a File
 * arrives while the dialog is visible. The control set is only held here for callers.
 */
package uk.org.minerio.swing;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import uk.org.minerio.control.ControlSet;

/**
 * Shows the reference images saved for one camera (ref_images/ref_cam_CHANNEL_INDEX.jpg, with
 * _tn thumbnails): the thumbnails in a row, and the image of the one chosen. A new thumbnail
 * (RefImageControl.newThumbnail) shows at once while the dialog is open.
 */
public final class JRefViewDialog extends JDialog implements PropertyChangeListener
{
    private static final long serialVersionUID = 1L;
    private static final ResourceBundle res = ResourceBundle.getBundle("uk.org.minerio.swing.JRefViewDialog");

    private final JPanel thumbnails = new JPanel(new FlowLayout(FlowLayout.LEFT));
    private final JLabel image = new JLabel("", SwingConstants.CENTER);
    private ControlSet controlSet;
    private String title, dir;
    private int channel;

    public JRefViewDialog(final JFrame owner, final JSiteTree tree)
    {
        // Not modal, so the rest of the window stays usable while the dialog is open.
        super(owner, res.getString("Title"), false);
        getContentPane().add(new JScrollPane(thumbnails), BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(image), BorderLayout.CENTER);
        setLocationRelativeTo(tree);
    }

    public void setOnTop(final boolean onTop)
    {
        setAlwaysOnTop(onTop);
    }

    public void setControlSet(final ControlSet controlSet)
    {
        this.controlSet = controlSet;
    }

    public ControlSet getControlSet()
    {
        return controlSet;
    }

    /**
     * Only File values trigger a reload, and only while the dialog is shown; a hidden dialog is
     * rebuilt on its next setReferenceImages call instead.
     */
    public void propertyChange(final PropertyChangeEvent evt)
    {
        if (isVisible() && evt.getNewValue() instanceof File)
            setReferenceImages(title, dir, channel);
    }

    public void setReferenceImages(final String title, final String dir, final int channel)
    {
        this.title = title;
        this.dir = dir;
        this.channel = channel;
        setTitle(res.getString("Title") + " - " + title);
        thumbnails.removeAll();
        image.setIcon(null);
        image.setText(res.getString("NoImages"));
        // The trailing underscore keeps channels apart: for channel 3, ref_cam_3_2.jpg passes and
        // ref_cam_31_2.jpg does not, and ref_cam_3_2_tn.jpg is dropped as a thumbnail.
        final String prefix = "ref_cam_" + channel + '_';
        final File[] files = new File(dir).listFiles(new FilenameFilter() {
            public boolean accept(final File d, final String name) {
                return name.startsWith(prefix) && name.endsWith(".jpg") && !name.endsWith("_tn.jpg");
            }
        });
        // listFiles returns null when the folder is missing or unreadable, and the NoImages text
        // set above then stays.
        if (files != null)
        {
            // Sorting compares the paths as text, and the last entry is the one shown below, so
            // ref_cam_3_9.jpg sorts after ref_cam_3_10.jpg.
            Arrays.sort(files);
            for (final File file : files)
            {
                // The thumbnail sits beside the image, with _tn before .jpg; when it does not
                // exist, the full-size image serves as the button icon.
                final File tn = new File(file.getParentFile(), file.getName().replace(".jpg", "_tn.jpg"));
                final JButton button = new JButton(new ImageIcon((tn.exists() ? tn : file).getPath()));
                button.setToolTipText(file.getName());
                button.addActionListener(new ActionListener() {
                    public void actionPerformed(final ActionEvent e) {
                        show(file);
                    }
                });
                thumbnails.add(button);
            }
            if (files.length > 0)
                show(files[files.length - 1]);
        }
        thumbnails.revalidate();
        repaint();
    }

    private void show(final File file)
    {
        image.setText("");
        // read afresh: a newer image may have been saved under the same name
        image.setIcon(new ImageIcon(java.awt.Toolkit.getDefaultToolkit().createImage(file.getPath())));
    }
}
