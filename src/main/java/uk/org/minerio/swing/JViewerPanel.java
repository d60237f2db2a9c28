/*
 * Shows one position of the viewer. Frames arrive through renderImageBuffer, which keeps the last
 * frame and comment, hands the buffer to the analytics renderer before drawing it, and switches
 * the card layout to the video card on the first frame; BMP buffers go instead to the overlay
 * stacked above the video. The idle, blanking and timeout calls all go through showStill, which
 * clears the overlay and comment and switches back to the still card. The title is rebuilt from
 * the viewer's title settings and the last comment after each change. Mouse listeners added to the
 * panel also go to the renderer, and a drop target starts a DropTask for this position.
 */
package uk.org.minerio.swing;

import fj.data.Option;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.OverlayLayout;

import uk.org.minerio.control.TransferableData;
import uk.org.minerio.control.ViewerPanel;
import uk.org.minerio.event.CommentEvent;
import uk.org.minerio.graphics.PixMap;
import uk.org.minerio.io.ImageBuffer;
import uk.org.minerio.ui.swing.JImageRenderer;
import uk.org.minerio.ui.swing.SwingTools;
import uk.org.minerio.ui.swing.VolatileImageRenderer;

/**
 * One position of a JViewer: a title bar over either the video card (the decoded frames, drawn by
 * a VolatileImageRenderer with the analytics objects over them and, when the viewer draws them,
 * the VSD overlay bitmaps on top) or a still image (idle, blanking or timeout).
 */
public class JViewerPanel extends JPanel implements ViewerPanel, PropertyChangeListener
{
    private static final long serialVersionUID = 1L;
    /**
     * Names of the two cards held by content; cards.show switches between them by these strings.
     */
    private static final String VIDEO = "video";
    private static final String STILL = "still";

    /**
     * Something drawn with the video of a panel; it sees each frame before the frame is drawn.
     */
    public abstract static class RenderPane
    {
        public abstract void prepareToRender(ImageBuffer imageBuffer);
    }

    /** A line of text under the video (radar readings); added to the video card by its user. */
    public final JLabel subtext = new JLabel();

    private final JViewer viewer;
    private final int position;
    private final JLabel title = new JLabel(" ");
    private final CardLayout cards = new CardLayout();
    private final JPanel content = new JPanel(cards);
    private final JPanel videoCard = new JPanel(new BorderLayout());
    private final VolatileImageRenderer renderer = new VolatileImageRenderer();
    private final JImageRenderer overlay = new JImageRenderer();
    /**
     * Added to the renderer as an overlay renderer in the constructor and given each buffer before
     * its frame is drawn, so what it draws belongs to that frame.
     */
    private final AnalyticsRenderer analytics;
    private final StillImage still = new StillImage();

    /**
     * Kept only for getBackgroundImage; showStill does not clear it, so the last frame can still
     * be read after the panel has gone to a still image.
     */
    private PixMap lastPixMap;
    /**
     * Set only by frames that carry a comment, so a frame without one keeps the previous comment;
     * showStill clears it. The title and all the getLastComment getters read it.
     */
    private CommentEvent lastComment;
    /**
     * Tracks which card is up, so renderImageBuffer switches cards once per run of frames rather
     * than on every frame.
     */
    private boolean showingVideo;

    public JViewerPanel(final JViewer viewer, final int position)
    {
        super(new BorderLayout());
        this.viewer = viewer;
        this.position = position;
        analytics = new AnalyticsRenderer(viewer, position);
        renderer.addOverlayRenderer(analytics);

        // The overlay starts hidden and see-through; only a BMP buffer can make it visible, and
        // only when the viewer draws VSD overlays.
        overlay.setOpaque(false);
        overlay.setVisible(false);
        final JPanel screen = new JPanel() {
            private static final long serialVersionUID = 1L;
            @Override
            public boolean isOptimizedDrawingEnabled() {
                return false; // the overlay and the video overlap
            }
        };
        // OverlayLayout stacks the children at the same place; Swing paints the child at index 0
        // last, so the overlay, added first, lies on top of the video.
        screen.setLayout(new OverlayLayout(screen));
        screen.add(overlay);
        screen.add(renderer);
        // The AspectRatioBox sizes the stacked screen, so the overlay and the video always share
        // the same bounds.
        videoCard.add(new AspectRatioBox(screen), BorderLayout.CENTER);

        content.add(videoCard, VIDEO);
        content.add(still, STILL);
        add(content, BorderLayout.CENTER);
        title.setOpaque(true);
        layoutTitle();
        // The still card shows until the first frame arrives.
        cards.show(content, STILL);
        // A camera dropped here (from the site tree) is shown at this panel's position.
        new DropTarget(this, new DropTargetAdapter() {
            public void drop(final DropTargetDropEvent ev)
            {
                // Only the program's own transferable flavour is taken; anything else is rejected
                // before acceptDrop is called.
                if (!ev.isDataFlavorSupported(TransferableData.DATA_FLAVOR))
                {
                    ev.rejectDrop();
                    return;
                }
                ev.acceptDrop(ev.getDropAction());
                try
                {
                    // The drop is reported complete as soon as the DropTask is started; its
                    // outcome is not waited for.
                    new DropTask((TransferableData) ev.getTransferable().getTransferData(TransferableData.DATA_FLAVOR), viewer, position).start();
                    ev.dropComplete(true);
                }
                catch (final UnsupportedFlavorException | IOException e)
                {
                    // If the transfer data can't be read, the drop is reported as failed and no
                    // task is started.
                    ev.dropComplete(false);
                }
            }
        });
    }

    public int getPosition()
    {
        return position;
    }

    public Container getVideoCard()
    {
        return videoCard;
    }

    /** The digital zoom of the video, in percent; the program has none, so it is always 100. */
    public int getScaleFactor()
    {
        return 100;
    }

    public void renderImageBuffer(final ImageBuffer buffer)
    {
        // A missing or empty pixel map is ignored, leaving the card, the last frame and the title
        // as they were.
        final PixMap pixMap = buffer.getPixMap();
        if (pixMap == null || pixMap.isEmpty())
            return;
        // BMP buffers are not frames: they change neither the last frame, the comment, the card
        // nor the title.
        if (buffer.getMIMEType().startsWith(ImageBuffer.MIME_BMP))
        {
            // VSD overlay, drawn over the video of this panel
            overlay.setVisible(viewer.isDrawVSDOverlay());
            // Visibility is read from the viewer again with each bitmap, so a change to the
            // setting takes effect at the next bitmap; the bitmap is drawn even while the overlay
            // is hidden.
            overlay.renderImage(pixMap);
            return;
        }
        // A frame without a comment keeps the last one, so the title and the comment getters
        // describe the most recent commented frame.
        if (buffer.getComment() != null)
            lastComment = new CommentEvent(viewer, buffer.getComment(), buffer.getHost());
        lastPixMap = pixMap;
        // Must come before renderImage so the analytics drawn over this frame are prepared from
        // this buffer.
        analytics.prepareToRender(buffer);
        renderer.renderImage(pixMap);
        if (!showingVideo)
        {
            showingVideo = true;
            cards.show(content, VIDEO);
        }
        // Rebuilt on every frame, since the frame may have brought a new comment.
        updateTitle();
    }

    public void showIdleImage(final Image image)
    {
        showStill(image);
    }

    public void showBlankingImage(final Image image)
    {
        showStill(image);
    }

    public void showTimeoutImage(final Image image)
    {
        showStill(image);
    }

    /**
     * Clearing the comment takes the comment parts out of the title; clearing and hiding the
     * overlay keeps an old VSD bitmap from showing over the next video.
     */
    private void showStill(final Image image)
    {
        showingVideo = false;
        lastComment = null;
        overlay.clearDisplaySurface();
        overlay.setVisible(false);
        // StillImage paints from this field; the repaint below makes a new image show even when
        // the still card was already up.
        still.image = image;
        cards.show(content, STILL);
        still.repaint();
        updateTitle();
    }

    public boolean isShowingVideo()
    {
        return showingVideo;
    }

    /** The last frame shown, as an image (none before the first frame). */
    public Option<BufferedImage> getBackgroundImage()
    {
        // Read once into a local so the null check and the conversion use the same frame.
        final PixMap pixMap = lastPixMap;
        return pixMap == null ? Option.<BufferedImage>none() : SwingTools.createBufferedImageFromPixMap(pixMap);
    }

    public String getTitleString()
    {
        // The last comment may be null here; a null result from the title settings becomes an
        // empty string.
        final String s = viewer.getTitleSettings().createTitleString(viewer, lastComment);
        return s == null ? "" : s;
    }

    public String getLastCommentText()
    {
        return lastComment == null ? "" : lastComment.getComment();
    }

    public String getLastCommentSiteId()
    {
        return lastComment == null ? null : lastComment.getSiteId();
    }

    public String getLastCommentCameraNumber()
    {
        return lastComment == null ? null : lastComment.getNumber();
    }

    public String getLastCommentDate()
    {
        // The date is looked up in the comment's data by its "Date: " label.
        return lastComment == null ? null : lastComment.getData("Date: ");
    }

    public String getLastCommentTime()
    {
        return lastComment == null ? null : lastComment.getTime();
    }

    public int getLastUTCOffset()
    {
        try
        {
            // The offset text is trimmed and parsed, so " +60 " gives 60; with no comment, or with
            // text that makes trim or parseInt throw, the result is 0.
            return lastComment == null ? 0 : Integer.parseInt(lastComment.getUTCOffset().trim());
        }
        catch (final RuntimeException e)
        {
            return 0;
        }
    }

    public String getLastCommentMilliseconds()
    {
        return lastComment == null ? null : lastComment.getMillisecs();
    }

    /** Mouse listeners hear the video too, so their events come from the renderer there. */
    @Override
    public synchronized void addMouseListener(final MouseListener l)
    {
        super.addMouseListener(l);
        renderer.addMouseListener(l);
    }

    @Override
    public synchronized void removeMouseListener(final MouseListener l)
    {
        super.removeMouseListener(l);
        // Removed from both places so the listener stops hearing the renderer as well.
        renderer.removeMouseListener(l);
    }

    @Override
    public synchronized void addMouseMotionListener(final MouseMotionListener l)
    {
        super.addMouseMotionListener(l);
        renderer.addMouseMotionListener(l);
    }

    @Override
    public synchronized void removeMouseMotionListener(final MouseMotionListener l)
    {
        super.removeMouseMotionListener(l);
        renderer.removeMouseMotionListener(l);
    }

    /** The viewer's font and colours, and its title and aspect settings, reach the panel here. */
    public void propertyChange(final PropertyChangeEvent evt)
    {
        // Only font, foreground and background are applied here; any other property still falls
        // through to the re-layout below.
        final String name = evt.getPropertyName();
        if ("font".equals(name))
            setFont((java.awt.Font) evt.getNewValue());
        else if ("foreground".equals(name))
            title.setForeground((java.awt.Color) evt.getNewValue());
        else if ("background".equals(name))
            title.setBackground((java.awt.Color) evt.getNewValue());
        // Every property change places and refreshes the title again and lays the panel out anew,
        // which also reruns the AspectRatioBox layout for a changed aspect setting.
        layoutTitle();
        updateTitle();
        revalidate();
        repaint();
    }

    private void layoutTitle()
    {
        // Removing first lets the title move between north and south without being added twice.
        remove(title);
        // 16 (the default) puts the title above the picture, 17 below it.
        add(title, viewer.getTitleSettings().getTitlePosition() == 17 ? BorderLayout.SOUTH : BorderLayout.NORTH);
        viewer.getTitleSettings().applyTitleAlignment(title);
        // The title takes the panel's font, which propertyChange sets from the viewer's "font"
        // property.
        title.setFont(getFont());
        title.setVisible(viewer.getTitleSettings().isTitlesAreVisible());
    }

    private void updateTitle()
    {
        final String s = getTitleString();
        // An empty label would collapse to no height; a single space keeps the title bar its usual
        // height.
        title.setText(s.isEmpty() ? " " : s);
    }

    /** Draws the idle, blanking or timeout image scaled to the panel. */
    private static final class StillImage extends JComponent
    {
        private static final long serialVersionUID = 1L;
        Image image;

        @Override
        protected void paintComponent(final Graphics g)
        {
            // The background fill is what shows when there is no image or the image has
            // transparent parts.
            g.setColor(getParent().getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
            if (image != null)
                g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
        }
    }

    /** Centres its child at the viewer's aspect ratio when the viewer keeps it, else fills. */
    private final class AspectRatioBox extends JPanel
    {
        private static final long serialVersionUID = 1L;

        AspectRatioBox(final JComponent child)
        {
            // No layout manager: doLayout places the single child itself.
            super(null);
            add(child);
        }

        @Override
        public void doLayout()
        {
            final Dimension ar = viewer.getDefaultAspectRatio();
            int w = getWidth(), h = getHeight();
            if (viewer.isMaintainAspectRatio() && ar != null && ar.width > 0 && ar.height > 0)
            {
                // Cross-multiplying compares the box's ratio with the target without division: if
                // the box is wider, the width is cut to fit the height, else the height to fit the
                // width. E.g. 800x400 at 4:3: 800*3 = 2400 > 400*4 = 1600, so w = 400*4/3 = 533,
                // placed at x = (800-533)/2 = 133.
                if (w * ar.height > h * ar.width)
                    w = h * ar.width / ar.height;
                else
                    h = w * ar.height / ar.width;
            }
            // The child is centred; when the ratio is not kept or not valid, w and h are the box's
            // own and it fills the box at 0,0.
            getComponent(0).setBounds((getWidth() - w) / 2, (getHeight() - h) / 2, w, h);
        }
    }
}
