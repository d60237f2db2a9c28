package uk.org.minerio.swing;

import fj.P1;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * The viewer's pop-up menu: save the image (or all segments) with its text, save it as a
 * reference image, copy it to the clipboard, print it (with preview and page setup), and full
 * screen. The image items are carried out by an ItemHandler.
 */
public final class ContextMenu
{
    private static final ResourceBundle res = ResourceBundle.getBundle("uk.org.minerio.swing.ContextMenu");
    private static final String FULL_SCREEN = res.getString("FullScreen");

    private final JViewer viewer;
    private final SnapshotExporter snapshotExporter = new SnapshotExporter();
    private final JPopupMenu popupMenu = new JPopupMenu();
    private final JMenuItem fullScreenMenu = new JMenuItem(FULL_SCREEN);
    private final JMenuItem saveRefImageMenu = new JMenuItem(JViewer.SAVE_REF_IMAGE_MENU_LABEL);
    private P1<Boolean> hideRefImage = new P1<Boolean>() {
        @Override
        public Boolean _1() {
            return false;
        }
    };

    public ContextMenu(final JViewer viewer)
    {
        this.viewer = viewer;
    }

    public void createPopupMenu()
    {
        final ItemHandler itemHandler = new ItemHandler(viewer, snapshotExporter);
        for (final String label : new String[] {
                JViewer.SAVE_IMAGE_MENU_LABEL, JViewer.SAVE_ALL_SEGMENTS_MENU_LABEL, null,
                JViewer.COPY_IMAGE_TO_CLIPBOARD_MENU_LABEL, null,
                JViewer.PRINT_IMAGE_MENU_LABEL, JViewer.PRINT_IMAGE_PREVIEW_MENU_LABEL,
                JViewer.PRINT_IMAGE_PAGE_SETUP_MENU_LABEL, null })
        {
            if (label == null)
                popupMenu.addSeparator();
            else
                popupMenu.add(new JMenuItem(label)).addActionListener(itemHandler);
        }
        popupMenu.add(saveRefImageMenu).addActionListener(itemHandler);
        popupMenu.addSeparator();
        popupMenu.add(fullScreenMenu).addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                viewer.fullScreen();
            }
        });
        popupMenu.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(final PopupMenuEvent e) {
                saveRefImageMenu.setVisible(!hideRefImage._1());
            }

            public void popupMenuWillBecomeInvisible(final PopupMenuEvent e) {
            }

            public void popupMenuCanceled(final PopupMenuEvent e) {
            }
        });
    }

    /** Adds an item at the end of the menu. */
    public void addPopupMenuItem(final JMenuItem item)
    {
        popupMenu.add(item);
    }

    /** The reference-image item is hidden whenever this answers true as the menu opens. */
    public void setHideRefImage(final P1<Boolean> hideRefImage)
    {
        this.hideRefImage = hideRefImage;
    }

    public JPopupMenu getJPopupMenu()
    {
        return popupMenu;
    }

    public JMenuItem getFullScreenMenu()
    {
        return fullScreenMenu;
    }

    public SnapshotExporter getSnapshotExporter()
    {
        return snapshotExporter;
    }
}
