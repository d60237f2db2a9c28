/*
 * Builds an abstract dialog whose content is the subclass's main panel in the centre with a status
 * bar along the bottom. The status bar's on-top toggle button drives the window's always-on-top
 * state through an item listener, and setOnTop keeps the button and the window in step. A window
 * listener calls tidyOnClose when the user asks to close the window.
 */
package uk.org.minerio.swing;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;

import uk.org.minerio.swing.common.JStatusBar;

public abstract class JZDialog extends CloseableDialog {
    private JStatusBar _statusBar;

    public JZDialog(Frame owner) {
        super(owner);
        // init runs inside this constructor, so the subclass's getMainPanel is called before the
        // subclass's own field initialisers and constructor body have run; an implementation must
        // not depend on them.
        init();
    }

    private OnTopSelectionListener _onTopSelectionListener;

    private class OnTopSelectionListener implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            setToTop(e.getStateChange() == ItemEvent.SELECTED);
        }
    }

    public void setOnTop(boolean alwaysOnTop) {
        // Selecting the button fires the item listener only if its state actually changes, so the
        // direct call below applies the value even when the button already showed it.
        getStatusBar().getOnTopToggleButton().setSelected(alwaysOnTop);
        setToTop(alwaysOnTop);
    }

    public abstract JComponent getMainPanel();

    public abstract void tidyOnClose();

    private void setToTop(boolean onTop) {
        try {
            setAlwaysOnTop(onTop);
        }
        catch (SecurityException ex) {
            ex.printStackTrace();
        }

    }

    private void init() {
        initLayout();
        initListeners();
    }

    private void initListeners() {
        addWindowListener(new DialogWindowListener());
    }

    private void initLayout() {
        getContentPane().add(getMainPanel(), BorderLayout.CENTER);
        getContentPane().add(getStatusBar(), BorderLayout.SOUTH);
    }

    private JStatusBar getStatusBar() {
        if (_statusBar == null) {
            synchronized (this) {
                _statusBar = new JStatusBar();
                // The listener is attached only when the bar is created, so the button never gets
                // it twice.
                _statusBar.getOnTopToggleButton().addItemListener(getOnTopSelectionListener());
            }
        }
        return _statusBar;
    }

    private OnTopSelectionListener getOnTopSelectionListener() {
        if (_onTopSelectionListener == null) {
            _onTopSelectionListener = new OnTopSelectionListener();
        }
        return _onTopSelectionListener;
    }


    private class DialogWindowListener extends WindowAdapter {
        public void windowActivated(WindowEvent event) {
        }

        public void windowOpened(WindowEvent event) {
        }

        public void windowClosing(WindowEvent event) {
            // windowClosing fires on a user close request, so a dialog closed by dispose alone
            // never reaches tidyOnClose.
            tidyOnClose();
        }

        public void windowClosed(WindowEvent event) {
        }
    }
}
