/*
 * Wraps a Swing JDialog that is built anew each time the wrapper is shown and disposed each time
 * it is hidden. The wrapper keeps the title, modality, close operation, last bounds and one status
 * bar across those rebuilds. Subclasses supply the content through getPanel, which is laid out
 * above the status bar. The status bar's on-top toggle holds the always-on-top state: changing it
 * while the dialog is shown hides and reshows the wrapper, so the new JDialog is owned by the
 * parent window when on top and by a standalone frame otherwise. Window events from each inner
 * JDialog pass through one adaptor, are re-sourced to the wrapper and reach listeners added with
 * addWindowListener in a later event-dispatch turn.
 */
package uk.org.minerio.swing;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.EventListenerList;

import org.jetbrains.annotations.Nullable;

import uk.org.minerio.branding.MineRioBrandingHelper;
import uk.org.minerio.swing.common.JStatusBar;

public abstract class MineRioDialog {

    /**
     * The current inner dialog, null until the first show. Hiding disposes it but keeps the
     * reference, so isVisible and getBounds still read from it afterwards.
     */
    private JDialog _myDialog;

    /**
     * Owner used when always-on-top is selected; getParent fills it lazily with the standalone
     * frame if no owner was given.
     */
    private Window _parent;

    private String _title = "";

    private boolean _modal;

    private JStatusBar _statusBar;

    private OnTopSelectionListener _onTopSelectionListener;

    /**
     * Last known bounds, captured when a visible dialog is hidden and applied to the next JDialog;
     * null means the next show packs to preferred size.
     */
    private Rectangle _rectangle;

    /**
     * True while the on-top toggle is rebuilding the dialog, so the adaptor can drop the closing
     * and closed events that the rebuild causes.
     */
    private boolean _onTopSwitch;
    private MineRioDialogWindowAdaptor _windowAdaptor;

    private EventListenerList _listenerList;

    /**
     * With this default the close button does not hide the JDialog by itself; the adaptor's
     * windowClosing does it through setVisible(false).
     */
    private int _onCloseOperation = WindowConstants.DO_NOTHING_ON_CLOSE;

    public MineRioDialog() throws HeadlessException {

    }

    public MineRioDialog(Frame owner) {
        _parent = owner;
    }

    public MineRioDialog(Frame owner, String title) {
        _parent = owner;
        _title = title;
    }

    public MineRioDialog(Frame owner, String title, boolean modal)
            throws HeadlessException {
        _parent = owner;
        _title = title;
        _modal = modal;
    }

    public MineRioDialog(Dialog owner, String title, boolean modal)
            throws HeadlessException {
        _parent = owner;
        _title = title;
        _modal = modal;
    }

    /**
     * Listeners are held here rather than on a JDialog, so they survive every rebuild.
     */
    public final void addWindowListener(WindowListener l) {
        getListenerList().add(WindowListener.class, l);
    }

    /**
     * The state lives only in the status bar's toggle button.
     */
    public final boolean isAlwaysOnTop() {
        return getStatusBar().getOnTopToggleButton().isSelected();
    }

    /**
     * Changing the selection while the dialog is shown fires the item listener, which rebuilds it
     * with the matching owner; otherwise only the button changes and is read at the next show.
     */
    public final void setAlwaysOnTop(boolean aot) {
        getStatusBar().getOnTopToggleButton().setSelected(aot);
    }

    /**
     * Removing the item listener stops it being registered twice when createDialogContents adds it
     * again at the next show. Bounds are saved only while visible, so disposing an already hidden
     * dialog keeps the earlier bounds.
     */
    public final void dispose() {
        if (_myDialog != null) {
            getStatusBar().getOnTopToggleButton().removeItemListener(
                    getOnTopSelectionListener());
            if (_myDialog.isVisible()) {
                _rectangle = _myDialog.getBounds();
            }
            _myDialog.dispose();
        }
    }

    public final boolean isVisible() {
        boolean retBool = false;
        if (_myDialog != null) {
            retBool = _myDialog.isVisible();
        }
        return retBool;
    }

    public final void setDefaultCloseOperation(int oco){
    	_onCloseOperation = oco;
    }

    /**
     * Showing builds a new JDialog, hiding saves bounds and disposes it, and showing an already
     * visible wrapper only brings it to the front.
     */
    public void setVisible(final boolean visible) throws HeadlessException {

        if (visible != isVisible()) {
            if (visible) {
                // If we have any old pointers around, dispose of them
                if (_myDialog != null) {
                    dispose();
                }

                // Set up our new dialog
                if (isAlwaysOnTop()) {
                    // If we are always on top, we need the parent object
                    if (getParent() instanceof Frame) {
                        // The on-top effect comes only from ownership, since AWT keeps an owned
                        // window above its owner.
                        _myDialog = new JDialog((Frame) getParent(), _title,
                                _modal, null);
                        _myDialog.addWindowListener(getWindowAdaptor());
                    } else if (getParent() instanceof Dialog) {
                        _myDialog = new JDialog((Dialog) getParent(), _title,
                                _modal, null);
                        _myDialog.addWindowListener(getWindowAdaptor());
                    }
                } else {
                    // Otherwise we are happy with an orphan dialog
                    _myDialog = new JDialog(getUnParentedFrame(), _title,
                            _modal, null);
                    _myDialog.addWindowListener(getWindowAdaptor());
                }

                // Set the layout of the dialog
                createDialogContents(_myDialog);

                // If we have rectangle info, use it
                if (_rectangle != null) {
                    _myDialog.setBounds(_rectangle);
                    _myDialog.setSize(_rectangle.width, _rectangle.height);
                } else {
                    _myDialog.pack();
                }
                // Reapplied here because every show uses a fresh JDialog.
                _myDialog.setDefaultCloseOperation(_onCloseOperation);
                _myDialog.setVisible(true);
            } else if (_myDialog != null) {
                getStatusBar().getOnTopToggleButton().removeItemListener(
                        getOnTopSelectionListener());
                // Bounds are taken before dispose so the next show reopens in the same place.
                _rectangle = _myDialog.getBounds();
                dispose();
            }
        } else if (visible) {
            _myDialog.toFront();
        }
    }

    /**
     * Used as owner whenever the dialog is not on top, and as the default parent.
     */
    private static JFrame getUnParentedFrame() {
        return MineRioBrandingHelper.getApplicationIconJFrame();
    }

    /**
     * After setParent(null) the next call fetches the standalone frame again.
     */
    public final Window getParent() {
        if (_parent == null) {
            _parent = getUnParentedFrame();
        }
        return _parent;
    }

    public final void setParent(Window parent) {
        _parent = parent;
    }

    public final String getTitle() {
        return _title;
    }

    public final void setTitle(String title) {
        _title = title;
    }

    /**
     * Each call registers the on-top listener on the shared status bar, so it must be removed
     * before the next call. A null panel is only reported on standard error, and the dialog then
     * shows just the status bar.
     */
    private void createDialogContents(final JDialog d) {

        JPanel mainPanel = new JPanel(new BorderLayout());
        getStatusBar().getOnTopToggleButton().addItemListener(
                getOnTopSelectionListener());
        mainPanel.add(getStatusBar(), BorderLayout.SOUTH);

        JPanel delegatePanel = getPanel();
        if (delegatePanel != null) {
            mainPanel.add(getPanel(), BorderLayout.CENTER);
        } else {
            String error = "Failed to get delegatePanel for dialog: "
                    + getClass().getName();
            System.err.println(error);
        }
        d.setLayout(new BorderLayout());
        d.add(mainPanel, BorderLayout.CENTER);
    }

    /**
     * One status bar per wrapper, reused by every rebuilt JDialog, so the toggle state survives
     * hiding and reshowing.
     */
    public final JStatusBar getStatusBar() {
        if (_statusBar == null) {
            synchronized (this) {
                _statusBar = new JStatusBar();

            }
        }
        return _statusBar;
    }

    /**
     * Called at every show, since each show lays out a new JDialog.
     */
    public abstract JPanel getPanel();

    private OnTopSelectionListener getOnTopSelectionListener() {
        if (_onTopSelectionListener == null) {
            _onTopSelectionListener = new OnTopSelectionListener();
        }
        return _onTopSelectionListener;
    }

    /**
     * Returns the inner dialog's bounds when one exists, else the saved rectangle, which is null
     * before the first show unless setBounds was called.
     */
    public final Rectangle getBounds() {
        Rectangle retRect = _rectangle;
        if (_myDialog != null) {
            retRect = _myDialog.getBounds();
        }
        return retRect;
    }

    public final void setBounds(Rectangle rectangle) {
        this._rectangle = rectangle;
        // Takes effect the next time the dialog is shown.
    }

    @Nullable
    protected final JDialog getDialog() {
        return _myDialog;
    }

    private void setOnTopSwitch(boolean ots) {
        _onTopSwitch = ots;
    }

    protected final boolean isOnTopSwitch() {
        return _onTopSwitch;
    }

    /**
     * Rebuilds the dialog when the on-top toggle changes, so the new owner takes effect.
     */
    private final class OnTopSelectionListener implements ItemListener {

        public void itemStateChanged(ItemEvent e) {
            /* We are only interested in 'on top' selections */
            if (getDialog() != null) {
                // Set at once, before the queued hide runs, so the closed event that dispose posts
                // is ignored by the adaptor.
                setOnTopSwitch(true);

                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        setVisible(false);
                        // Queued after the events the hide posts, so the flag clears only once
                        // those events have been handled.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                setOnTopSwitch(false);
                            }
                        });
                        setVisible(true);
                    }
                });
            }
        }
    }

    /**
     * One adaptor serves every JDialog this wrapper builds.
     */
    private MineRioDialogWindowAdaptor getWindowAdaptor() {
        if (_windowAdaptor == null) {
            _windowAdaptor = new MineRioDialogWindowAdaptor();
        }
        return _windowAdaptor;
    }

    /**
     * Re-sources each event to this wrapper before forwarding, so listeners see the MineRioDialog
     * and not the inner JDialog.
     */
    private final class MineRioDialogWindowAdaptor implements WindowListener {

        public void windowOpened(WindowEvent e) {
            e.setSource(MineRioDialog.this);
            fireWindowOpened(e);
        }

        /**
         * The path by which the close button hides the wrapper; skipped during an on-top rebuild.
         */
        public void windowClosing(WindowEvent e) {
            if (!isOnTopSwitch()) {
                e.setSource(MineRioDialog.this);
                setVisible(false);
                fireWindowClosing(e);
            }
        }

        /**
         * Dropped during an on-top rebuild, whose dispose would otherwise look like a real close.
         */
        public void windowClosed(WindowEvent e) {
            if (!isOnTopSwitch()) {
                e.setSource(MineRioDialog.this);
                fireWindowClosed(e);
            }
        }

        public void windowIconified(WindowEvent e) {
            e.setSource(MineRioDialog.this);
            fireWindowIconified(e);
        }

        public void windowDeiconified(WindowEvent e) {
            e.setSource(MineRioDialog.this);
            fireWindowDeiconified(e);
        }

        public void windowActivated(WindowEvent e) {
            e.setSource(MineRioDialog.this);
            fireWindowActivated(e);
        }

        public void windowDeactivated(WindowEvent e) {
            e.setSource(MineRioDialog.this);
            fireWindowDeactivated(e);
        }
    }

    private EventListenerList getListenerList() {
        if (_listenerList == null) {
            _listenerList = new EventListenerList();
        }
        return _listenerList;
    }

    /**
     * EventListenerList holds class and listener pairs in one flat array; walking back from the
     * last pair in steps of two calls the most recently added WindowListener first. Delivery is
     * queued, so listeners run after the JDialog's own handling returns.
     */
    protected final void fireWindowOpened(final WindowEvent e) {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                Object[] listeners = getListenerList().getListenerList();
                for (int i = listeners.length - 2; i >= 0; i -= 2) {
                    if (listeners[i] == WindowListener.class) {
                        (( WindowListener ) listeners[i + 1]).windowOpened( e );
                    }
                }
            }
        });
    }

    /**
     * Same queued, last-added-first delivery as fireWindowOpened.
     */
    public final void fireWindowClosing(final WindowEvent e) {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                Object[] listeners = getListenerList().getListenerList();
                for (int i = listeners.length - 2; i >= 0; i -= 2) {
                    if (listeners[i] == WindowListener.class) {
                        (( WindowListener ) listeners[i + 1]).windowClosing( e );
                    }
                }
            }
        });
    }

    /**
     * Same pattern; the adaptor skips it during an on-top rebuild.
     */
    public final void fireWindowClosed(final WindowEvent e) {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                Object[] listeners = getListenerList().getListenerList();
                for (int i = listeners.length - 2; i >= 0; i -= 2) {
                    if (listeners[i] == WindowListener.class) {
                        (( WindowListener ) listeners[i + 1]).windowClosed( e );
                    }
                }
            }
        });
    }

    public final void fireWindowIconified(final WindowEvent e) {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                Object[] listeners = getListenerList().getListenerList();
                for (int i = listeners.length - 2; i >= 0; i -= 2) {
                    if (listeners[i] == WindowListener.class) {
                        (( WindowListener ) listeners[i + 1])
                                .windowIconified( e );
                    }
                }
            }
        });
    }

    public final void fireWindowDeiconified(final WindowEvent e) {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                Object[] listeners = getListenerList().getListenerList();
                for (int i = listeners.length - 2; i >= 0; i -= 2) {
                    if (listeners[i] == WindowListener.class) {
                        (( WindowListener ) listeners[i + 1])
                                .windowDeiconified( e );
                    }
                }
            }
        });
    }

    public final void fireWindowActivated(final WindowEvent e) {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                Object[] listeners = getListenerList().getListenerList();
                for (int i = listeners.length - 2; i >= 0; i -= 2) {
                    if (listeners[i] == WindowListener.class) {
                        (( WindowListener ) listeners[i + 1])
                                .windowActivated( e );
                    }
                }
            }
        });
    }

    /**
     * Same queued delivery as the other fire methods.
     */
    public final void fireWindowDeactivated(final WindowEvent e) {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                Object[] listeners = getListenerList().getListenerList();
                for (int i = listeners.length - 2; i >= 0; i -= 2) {
                    if (listeners[i] == WindowListener.class) {
                        (( WindowListener ) listeners[i + 1])
                                .windowDeactivated( e );
                    }
                }
            }
        });
    }
}
