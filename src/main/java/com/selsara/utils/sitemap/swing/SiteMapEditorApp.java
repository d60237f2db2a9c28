/*
 * Opens one editor window on a sites folder: it loads the folder's map, wraps it in a design-mode
 * MapControl, and lays out a toolbar above the map display. The background button swaps the
 * current node's map image through a memento and saves. The Save button saves and repaints, using
 * the same save routine.
 */
package com.selsara.utils.sitemap.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.filechooser.FileNameExtensionFilter;

import com.selsara.utils.sitemap.MapControl;
import com.selsara.utils.sitemap.SiteMapComponentMemento;
import com.selsara.utils.sitemap.SiteMapData;
import com.selsara.utils.sitemap.SiteMapNode;

/**
 * The site map editor: a window on the map of a sites folder in design mode. Its background
 * image can be set, and cameras dragged from the site tree are dropped on it; every change is
 * saved to the folder's sitemap.xml.
 */
public final class SiteMapEditorApp
{
    /**
     * Holds the window's texts under the keys used below; the bundle is named after this class.
     */
    private static final ResourceBundle resources = ResourceBundle.getBundle(SiteMapEditorApp.class.getName());

    private SiteMapEditorApp()
    {
    }

    public static void start(File sitesDirectory)
    {
        final MapControl mapControl;
        try
        {
            // If the map can't be read, the error is shown and no window opens.
            mapControl = new MapControl(SiteMapData.load(sitesDirectory), true);
        }
        catch (IOException e)
        {
            JOptionPane.showMessageDialog(null, e.getMessage(), resources.getString("CannotReadMap"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        final JFrame frame = new JFrame(resources.getString("Title") + " - " + sitesDirectory);
        final JButton background = new JButton(resources.getString("SetBackgroundImage"));
        background.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The chooser starts in the sites folder and lists only the file types ImageIO can
                // read.
                final JFileChooser chooser = new JFileChooser(sitesDirectory);
                chooser.setFileFilter(new FileNameExtensionFilter(resources.getString("Images"), ImageIO.getReaderFileSuffixes()));
                // Cancelling leaves the map untouched and unsaved.
                if (chooser.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION)
                    return;
                final SiteMapNode node = mapControl.mapData.getCurrentNode();
                final SiteMapComponentMemento memento = new SiteMapComponentMemento(node);
                // The absolute path is stored, so the display can read the image whatever the
                // working folder; the other displayed values are carried over unchanged.
                memento.setImageFilename(chooser.getSelectedFile().getAbsolutePath());
                node.setState(memento);
                // Saved at once, so the new background is on disk.
                save(frame, mapControl);
            }
        });
        final JButton save = new JButton(resources.getString("Save"));
        save.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                save(frame, mapControl);
            }
        });
        final JToolBar toolBar = new JToolBar();
        toolBar.add(background);
        toolBar.add(save);
        // Only the display's preferred size is set; pack sizes the window around it and the
        // toolbar.
        mapControl.getMapDisplay().setPreferredSize(new Dimension(800, 600));
        frame.add(toolBar, BorderLayout.NORTH);
        frame.add(mapControl.getMapDisplay(), BorderLayout.CENTER);
        // Closing disposes of this window rather than exiting the program.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
    }

    /**
     * Shows a save failure in a dialog over the frame and repaints either way, so the display
     * shows the edit even when it is unsaved.
     */
    private static void save(JFrame frame, MapControl mapControl)
    {
        try
        {
            mapControl.mapData.saveMapData();
        }
        catch (IOException e)
        {
            JOptionPane.showMessageDialog(frame, e.getMessage(), resources.getString("CannotSaveMap"), JOptionPane.ERROR_MESSAGE);
        }
        mapControl.getMapDisplay().repaint();
    }
}
