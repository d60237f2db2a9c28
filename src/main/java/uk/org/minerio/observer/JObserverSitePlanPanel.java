package uk.org.minerio.observer;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * The Site Plan tab: the connected image server's site plan, as large as fits, centred and in
 * proportion.
 */
public class JObserverSitePlanPanel extends JPanel {

    private Image image;

    public void setImage(Image image) {
        this.image = image;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (image == null || image.getWidth(this) <= 0 || image.getHeight(this) <= 0)
            return;
        final double scale = Math.min((double) getWidth() / image.getWidth(this), (double) getHeight() / image.getHeight(this));
        final int width = (int) (image.getWidth(this) * scale), height = (int) (image.getHeight(this) * scale);
        g.drawImage(image, (getWidth() - width) / 2, (getHeight() - height) / 2, width, height, this);
    }
}
