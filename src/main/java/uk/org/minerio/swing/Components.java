package uk.org.minerio.swing;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JOptionPane;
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
}
