/*
 * Shows radar text from incoming comments under each panel that shows the matching camera. apply
 * attaches the listener to the viewer. Each radar string in a comment queues a task on the Swing
 * event thread. The task checks every connection at panel positions 1 to
 * getNumberOfViewerPanels(). Where the connection's host equals the comment's host and its camera
 * number as a string equals the comment's number, the panel's subtext is set. The subtext is added
 * to the bottom of the video card the first time only.
 */
package uk.org.minerio.swing;

import java.awt.BorderLayout;

import javax.swing.SwingUtilities;

import uk.org.minerio.awt.ViewerConnection;
import uk.org.minerio.event.CommentEvent;
import uk.org.minerio.event.CommentListener;

/**
 * Shows the radar text of incoming comments below the panels showing the matching camera.
 */

public class RadarStrip
{
    public final JViewer viewer;

    public RadarStrip(JViewer viewer)
    {
        this.viewer = viewer;
    }

    public final CommentListener listener = new CommentListener()
    {
        @Override
        public void processCommentEvent(final CommentEvent comment)
        {
            // Each radar string queues its own task and the tasks run in order, so a panel ends up
            // showing the comment's last radar string.
            for (final String radar : comment.getRadar())
            {
                SwingUtilities.invokeLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Panel positions start at 1, so j + 1 is used for both the panel and
                            // its connections.
                            for (int j = 0;
                                    j < viewer.getNumberOfViewerPanels(); j++)
                            {
                                JViewerPanel panel = viewer.getViewerPanelAtPosition(j + 1);
                                for (ViewerConnection connection : viewer.getConnectionAtPosition(j + 1))
                                {
                                    // Camera 7 becomes "7", so a comment number with a leading
                                    // zero such as "07" does not match.
                                    if (comment.getHost().equals(connection.getHost()) &&
                                       String.valueOf(connection.getCamera()).equals(comment.getNumber()))
                                    {
                                        panel.subtext.setText(radar);
                                        // A subtext with no parent has not been added yet, so it
                                        // is added and laid out once; later comments only change
                                        // its text.
                                        if (panel.subtext.getParent() == null)
                                        {
                                            panel.getVideoCard().add(panel.subtext, BorderLayout.SOUTH);
                                            panel.revalidate();
                                        }
                                    }
                                }
                            }
                        }
                    });

            }
        }
    };

    public static void apply(JViewer viewer)
    {
        RadarStrip strip = new RadarStrip(viewer);
        viewer.addCommentListener(strip.listener);
    }
}
