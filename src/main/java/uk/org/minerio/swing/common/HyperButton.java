/*
 * A flat button drawn as underlined blue text with a hand cursor, which runs the given Runnable on
 * every action event.
 */
package uk.org.minerio.swing.common;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * A button that looks like a link (blue underlined text) and runs an action when clicked.
 */
public final class HyperButton extends JButton
{
    private static final long serialVersionUID = 1L;

    public HyperButton(final String text, final Runnable action)
    {
        // The text goes into the HTML as it is, so any markup in it is rendered.
        super("<html><u>" + text + "</u></html>");
        setForeground(Color.BLUE);
        // Border, fill and focus ring are all turned off, so only the text shows.
        setBorderPainted(false);
        setContentAreaFilled(false);
        setFocusPainted(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                action.run();
            }
        });
    }
}
