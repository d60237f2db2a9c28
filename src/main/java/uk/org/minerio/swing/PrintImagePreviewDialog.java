/*
 * Lets the user choose how a titled image sits on a printed page, then prints it. pageImage builds
 * the image as it will land on the page's imageable area from the two check boxes; the preview
 * paints that image on a white page scaled into the component. On OK the same image is stored in
 * the viewer's printerObj as an ImageCanvas before a PrintThread is started with the printer job,
 * and the dialog closes.
 */
package uk.org.minerio.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Shows how the image with its title will sit on the page (at its own size, or scaled to fit the
 * page, keeping its aspect ratio or not) and prints it that way on OK.
 */
final class PrintImagePreviewDialog extends JDialog
{
    private static final long serialVersionUID = 1L;

    private final JViewer jViewer;
    private final PrinterJob pj;
    private final PageFormat pf;
    private final BufferedImage image;
    private final JCheckBox keepAspectRatio = new JCheckBox(JViewer.PRINT_IMAGE_KEEP_AR_LABEL, true);
    private final JCheckBox scaleToFit = new JCheckBox(JViewer.PRINT_IMAGE_SCALE_TO_FIT_LABEL, true);

    PrintImagePreviewDialog(final JViewer jViewer, final PrinterJob pj, final PageFormat pf,
            final BufferedImage withTitle, final BufferedImage raw, final String title)
    {
        super(SwingUtilities.getWindowAncestor(jViewer), JViewer.PRINT_IMAGE_DIALOG_TITLE + " " + title, ModalityType.APPLICATION_MODAL);
        this.jViewer = jViewer;
        this.pj = pj;
        this.pf = pf;
        this.image = withTitle;

        final JComponent preview = new JComponent() {
            private static final long serialVersionUID = 1L;
            @Override
            protected void paintComponent(final Graphics g) {
                // The page, scaled into the component.
                final double s = Math.min(getWidth() / pf.getWidth(), getHeight() / pf.getHeight());
                // The page is scaled by the smaller of the two ratios so all of it fits; e.g. a
                // 612x792-point page in a 306x500 component gives s = min(0.5, 0.63) = 0.5.
                g.setColor(Color.white);
                g.fillRect(0, 0, (int) (pf.getWidth() * s), (int) (pf.getHeight() * s));
                ((Graphics2D) g).scale(s, s);
                // After scaling, page coordinates are used directly, so the image lands at the
                // imageable area's origin as it will on paper.
                g.drawImage(pageImage(), (int) pf.getImageableX(), (int) pf.getImageableY(), null);
            }
        };
        final ActionListener repaint = new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // Keeping the aspect ratio matters only when scaling to fit, so that box is
                // disabled otherwise; each change repaints the preview from a freshly built page
                // image.
                keepAspectRatio.setEnabled(scaleToFit.isSelected());
                preview.repaint();
            }
        };
        keepAspectRatio.addActionListener(repaint);
        scaleToFit.addActionListener(repaint);

        final JButton ok = new JButton(JViewer.PRINT_IMAGE_OK_BTN_LABEL);
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // The page image is built again from the current boxes, so what prints matches the
                // last preview; it is stored on the viewer before the print thread starts.
                jViewer.printerObj = new ImageCanvas(pageImage());
                new PrintThread(jViewer, pj).start();
                dispose();
            }
        });
        final JButton cancel = new JButton(JViewer.PRINT_IMAGE_CANCEL_BTN_LABEL);
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                dispose();
            }
        });
        final JPanel options = new JPanel();
        options.add(scaleToFit);
        options.add(keepAspectRatio);
        final JPanel buttons = new JPanel();
        buttons.add(ok);
        buttons.add(cancel);
        final JPanel south = new JPanel(new BorderLayout());
        south.add(options, BorderLayout.NORTH);
        south.add(buttons, BorderLayout.SOUTH);
        getContentPane().add(preview, BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        setLocationRelativeTo(jViewer);
    }

    /** The image as it goes on the page's imageable area. */
    private BufferedImage pageImage()
    {
        // The imageable size is truncated to whole pixels.
        final int pw = (int) pf.getImageableWidth(), ph = (int) pf.getImageableHeight();
        int w = image.getWidth(), h = image.getHeight();
        if (scaleToFit.isSelected())
        {
            if (keepAspectRatio.isSelected())
            {
                // The smaller ratio makes both sides fit; e.g. a 1000x500 image on a 500x700 area
                // gives s = min(0.5, 1.4) = 0.5, so 500x250. A smaller image is scaled up the same
                // way.
                final double s = Math.min((double) pw / w, (double) ph / h);
                w = (int) (w * s);
                h = (int) (h * s);
            }
            else
            {
                w = pw;
                h = ph;
            }
        }
        // The result is clipped to the imageable area, so an unscaled image larger than the page
        // loses its right and bottom edges, while a smaller one keeps its own size.
        final BufferedImage page = new BufferedImage(Math.min(w, pw), Math.min(h, ph), BufferedImage.TYPE_INT_RGB);
        page.getGraphics().drawImage(image, 0, 0, w, h, null);
        return page;
    }
}
