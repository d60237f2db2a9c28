/*
 * Supplies the tree's icons. The folder icons are read from the current look and feel on each
 * call, so they follow a change of look and feel, while the two camera icons load once from images
 * beside this class.
 */
package uk.org.minerio.swing;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

/**
 * The icons of the site tree's folders and cameras.
 */
final class JSiteTreeIconFactory
{
    private static final Icon CAMERA = new ImageIcon(JSiteTreeIconFactory.class.getResource("images/camera.png"));
    private static final Icon INACTIVE_CAMERA = new ImageIcon(JSiteTreeIconFactory.class.getResource("images/camera_inactive.png"));

    private JSiteTreeIconFactory()
    {
    }

    static Icon getFolderIcon()
    {
        return UIManager.getIcon("Tree.closedIcon");
    }

    static Icon getOpenFolderIcon()
    {
        return UIManager.getIcon("Tree.openIcon");
    }

    static Icon getCameraIcon()
    {
        return CAMERA;
    }

    static Icon getInactiveCameraIcon()
    {
        return INACTIVE_CAMERA;
    }
}
