package uk.org.minerio.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public final class Components {

    private Components() {
    }

    /**
     * The frame that holds the component (through owner windows if it is in a dialog), or
     * JOptionPane's shared root frame if there is none.
     */
    public static Frame getRootFrame(Component component) {
        Window window = component instanceof Window ? (Window) component : SwingUtilities.getWindowAncestor(component);
        while (window != null && !(window instanceof Frame))
            window = window.getOwner();
        return window != null ? (Frame) window : JOptionPane.getRootFrame();
    }

    /**
     * Lays out a form dialog: the form in the centre, and below it the OK button (the default
     * button) and a Cancel button that closes the dialog; packed and placed beside relativeTo.
     */
    public static void layOutFormDialog(final JDialog dialog, Component form, JButton ok, String cancelText, Component relativeTo) {
        final JButton cancel = new JButton(cancelText);
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                dialog.dispose();
            }
        });
        final JPanel buttons = new JPanel();
        buttons.add(ok);
        buttons.add(cancel);
        dialog.getContentPane().add(form, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.getRootPane().setDefaultButton(ok);
        dialog.pack();
        dialog.setLocationRelativeTo(relativeTo);
    }
}
