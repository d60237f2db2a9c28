package uk.org.minerio.observer;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * The Site Info tab: the connected device's site text, filled by SiteInfo.getSiteText.
 */
final class JObserverSiteInfoPanel extends JPanel {
    private final JTextPane textPane = new JTextPane();

    JObserverSiteInfoPanel() {
        super(new BorderLayout());
        textPane.setEditable(false);
        add(new JScrollPane(textPane), BorderLayout.CENTER);
    }

    JTextPane getTextPane() {
        return textPane;
    }

    /** Shows the text from its start. */
    void updateSiteInfo() {
        textPane.setCaretPosition(0);
        revalidate();
        repaint();
    }
}
