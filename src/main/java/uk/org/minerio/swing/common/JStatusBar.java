/*
 * A status bar panel laid out as one GridBag row: column 0 holds the main message, column 1 a
 * progress bar, column 2 a small message and column 3 a pin toggle. Each part is created lazily
 * and added or removed by its show setter. Timed messages in the main message use a single
 * one-shot Swing Timer whose firing calls revertMessage. Mouse-over hints put a registered text in
 * the main message and restore the earlier text when the mouse leaves. One shared instance is
 * exposed statically for callers such as the error reporter.
 */
package uk.org.minerio.swing.common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JToggleButton;
import javax.swing.MenuElement;
import javax.swing.Timer;
import javax.swing.table.JTableHeader;

import uk.org.minerio.swing.EDT;
import uk.org.minerio.util.ResourceHelper;

/**
 * Acts as the mouse listener for hinted components and as the action listener for its own timer.
 */
public final class JStatusBar extends JPanel implements MouseListener, ActionListener {

    /**
     * The public row container; every section is added to and removed from this panel.
     */
    public final JPanel mainPanel = new JPanel(new GridBagLayout());
    private JPanel _mainMessagePanel;
    private JPanel _progressPanel;
    private JPanel _smallPanel;
    private JLabel _mainMessage;
    private EDT<JProgressBar> _statusProgressBar;
    private JLabel _smallMessage;
    private boolean _showMainMessage;
    private boolean _showProgress;
    private boolean _showSmallMessage;

    private Map<Component, String> _hintMap;
    /**
     * The text that revertMessage restores; setMainMessage captures it from the label each time it
     * runs.
     */
    private String _revertMessage = " ";
    private Window _parent;
    private JToggleButton _onTopToggle;

    /**
     * Created on the first setTimer call and reused after that; it never repeats.
     */
    private Timer _timer;

    /**
     * Built when the class loads; getMainSystemStatusBar returns this same instance.
     */
    public static final JStatusBar mainStatusBar = new JStatusBar();

    public JStatusBar() {
        super();
        jbInit();
    }

    /**
     * All three flags start false, so only setShowMainMessage(true) changes anything; the two
     * false calls do nothing and leave progress and the small message hidden.
     */
    private void jbInit() {
        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);

        setShowMainMessage(true);
        setShowProgress(false);
        setShowSmallMessage(false);
    }

    public JToggleButton getOnTopToggleButton() {
        // Built once and placed in column 3 with no stretching; the first icon is for the
        // unselected state and the second for the selected state.
        if (_onTopToggle == null) {
            final ImageIcon iOff = ResourceHelper.getIcon("uk/org/minerio/swing/redpushpin2.png");
            _onTopToggle = new JToggleButton(iOff);
            final ImageIcon iOn = ResourceHelper.getIcon("uk/org/minerio/swing/redpushpin1.png");
            _onTopToggle.setSelectedIcon(iOn);
            mainPanel.add(_onTopToggle, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        }
        return _onTopToggle;
    }

    public void setShowMainMessage(final boolean sm) {
        // Repeating the current value does nothing, so the panel is never added twice; showing it
        // also resets the text to empty.
        if (_showMainMessage != sm) {
            _showMainMessage = sm;
            if (_showMainMessage) {
                setMainMessage("");
                getMainMessagePanel().add(getMainMessage(), BorderLayout.CENTER);
                // weightx 0.6 with horizontal fill; with progress shown at 0.4, spare width is
                // split 60/40.
                mainPanel.add(getMainMessagePanel(), new GridBagConstraints(0, 0, 1, 1, 0.6, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            } else {
                mainPanel.remove(getMainMessagePanel());
            }
        }
    }

    JPanel getMainMessagePanel() {
        if (_mainMessagePanel == null) {
            _mainMessagePanel = new JPanel(new BorderLayout());
            _mainMessagePanel.setBorder(BorderFactory.createEtchedBorder(Color.white, new Color(165, 163, 151)));
            // A one-space label on the west edge puts a small gap before the message text.
            _mainMessagePanel.add(new JLabel(" "), BorderLayout.WEST);
        }
        return _mainMessagePanel;
    }

    private JPanel getProgressPanel() {
        if (_progressPanel == null) {
            _progressPanel = new JPanel(new BorderLayout());
            _progressPanel.setBorder(BorderFactory.createEtchedBorder(Color.white, new Color(165, 163, 151)));
        }
        return _progressPanel;
    }

    /**
     * The bar is wrapped in EDT once, and every caller reaches the JProgressBar through get().
     */
    private EDT<JProgressBar> getProgressBar() {
        if (_statusProgressBar == null) {
            _statusProgressBar = EDT.create(new JProgressBar());
        }
        return _statusProgressBar;
    }

    public void setParentWindow(final Window parent) {
        if (_parent != null) {
        }
        _parent = parent;
        if (_parent != null) {
        }
    }

    public void setProgressStringPainted(final boolean b) {
        getProgressBar().get().setStringPainted(b);
    }

    /**
     * Switches to a determinate bar with this range; updateProgressValue then moves within it.
     */
    public void setShowProgress(final int minVal, final int maxVal) {
        setShowProgress(true);
        getProgressBar().get().setIndeterminate(false);
        getProgressBar().get().setMinimum(minVal);
        getProgressBar().get().setMaximum(maxVal);
    }

    public void setShowIndeterminateProgress() {
        setShowProgress(true);
        getProgressBar().get().setIndeterminate(true);
    }

    public void setShowProgress(final boolean sp) {
        if (_showProgress != sp) {
            _showProgress = sp;

            if (_showProgress) {
                mainPanel.add(getProgressPanel(), new GridBagConstraints(1, 0, 1, 1, 0.4, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                // Preferred size is 100 by 16, but BOTH fill lets the bar stretch with column 1.
                getProgressBar().get().setPreferredSize(new Dimension(100, 16));
                getProgressPanel().add(getProgressBar().get(), BorderLayout.CENTER);

            } else {
                mainPanel.remove(getProgressPanel());
            }
            // validate re-lays out the row after the panel is added or removed; the message and
            // small-panel setters do not call it.
            mainPanel.validate();
        }
    }

    private JPanel getSmallPanel() {
        if (_smallPanel == null) {
            _smallPanel = new JPanel(new BorderLayout());
            _smallPanel.setBorder(BorderFactory.createEtchedBorder(Color.white, new Color(165, 163, 151)));
        }
        return _smallPanel;
    }

    /**
     * Delay in ms. A value of 0 or less only stops any pending timer, so an earlier timed message
     * will no longer revert. A positive value restarts the countdown from now and replaces any
     * pending one.
     */
    private void setTimer(final int d) {
        if (_timer == null) {
            _timer = new Timer(d, this);
            _timer.setRepeats(false);
        }
        _timer.stop();
        if (d > 0) {
            _timer.setInitialDelay(d);
            _timer.restart();
        }
    }

    public void setShowSmallMessage(final boolean sm) {
        if (_showSmallMessage != sm) {
            _showSmallMessage = sm;
            if (_showSmallMessage) {
                getSmallPanel().add(getSmallMessage(), BorderLayout.CENTER);
                mainPanel.add(getSmallPanel(), new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            } else {
                mainPanel.remove(getSmallPanel());
            }
        }
    }

    public void updateProgressValue(final int val) {
        getProgressBar().get().setValue(val);
    }

    public JLabel getMainMessage() {
        if (_mainMessage == null) {
            _mainMessage = new JLabel();
        }
        return _mainMessage;
    }

    private void setRevertMessage() {
        _revertMessage = getMainMessage().getText();
    }

    /**
     * A null revert text becomes a single space.
     */
    private void setRevertMessage(String rm) {
        if (rm == null) {
            rm = " ";
        }
        _revertMessage = rm;
    }

    /**
     * Sets a timed message but empties the revert text, so the bar goes blank when the timer fires
     * instead of restoring the earlier text. For example, ErrorTracker passes 5000, which clears
     * its thank-you note after five seconds.
     */
    public void setMainMessageAndClear(final String message, final int duration) {
        setMainMessage(message, duration);
        setRevertMessage("");
    }

    /**
     * setMainMessage stops the timer, and setTimer then starts it again with this duration.
     */
    public void setMainMessage(final String message, final int duration) {
        setMainMessage(message);
        setTimer(duration);
    }

    /**
     * Order matters: the timer stops before the current text is saved as the revert text, and then
     * a null message becomes a single space.
     */
    public void setMainMessage(String message) {
        setTimer(0);
        setRevertMessage();
        if (message == null) {
            message = " ";
        }
        getMainMessage().setText(message);
    }

    public void revertMessage() {
        getMainMessage().setText(_revertMessage);
    }

    private JLabel getSmallMessage() {
        if (_smallMessage == null) {
            _smallMessage = new JLabel();
        }
        return _smallMessage;
    }

    /**
     * Keys are held weakly, so a registered hint does not keep a removed component alive.
     */
    private Map<Component, String> getHintMap() {
        if (_hintMap == null) {
            _hintMap = new WeakHashMap<Component, String>();
        }
        return _hintMap;
    }

    /**
     * Sets the hint shown in the main message while the mouse is over the component, once
     * enableHints has been called on it or on a container holding it.
     */
    public void setHint(final Component comp, final String hint) {
        getHintMap().put(comp, hint);
    }

    /**
     * Adds this bar as mouse listener to the component and, recursively, to its current children
     * and menu sub-elements; components added later are not covered.
     */
    public void enableHints(final Component comp) {
        comp.addMouseListener(this);
        if (comp instanceof Container) {
            final Component[] components = ((Container) comp).getComponents();
            for (final Component component1 : components) {
                enableHints(component1);
            }
        }
        if (comp instanceof MenuElement) {
            final MenuElement[] elements = ((MenuElement) comp).getSubElements();
            for (int i = 0; i < elements.length; i++) {
                enableHints(elements[i].getComponent());
            }
        }
    }

    /**
     * With no direct hint, a JLabel falls back to the hint of the component it labels and a
     * JTableHeader to its table's hint; anything else returns null.
     */
    private String getHintFor(final Component comp) {
        String hint = getHintMap().get(comp);
        if (hint == null) {
            if (comp instanceof JLabel) {
                hint = getHintMap().get(((JLabel) comp).getLabelFor());
            } else if (comp instanceof JTableHeader) {
                hint = getHintMap().get(((JTableHeader) comp).getTable());
            }
        }
        return hint;
    }

    // MouseListener interface ==========================
    @Override
    public void mouseEntered(final MouseEvent e) {
        // Walks from the entered component up through its parents and uses the first hint found;
        // for example, a button with no hint inside a panel that has one shows the panel's hint.
        Component comp = (Component) e.getSource();
        String hint;
        do {
            hint = getHintFor(comp);
            comp = comp.getParent();
        } while (hint == null && comp != null);
        if (hint != null) {
            // setMainMessage saves the current text, and mouseExited later restores it.
            setMainMessage(hint);
        }
    }

    @Override
    public void mouseExited(final MouseEvent e) {
        // Reverts even if entering showed no hint, restoring whatever text the last setMainMessage
        // call saved.
        revertMessage();
    }

    @Override
    public void mouseClicked(final MouseEvent e) {
    }

    @Override
    public void mousePressed(final MouseEvent e) {

    }

    @Override
    public void mouseReleased(final MouseEvent e) {
    }

    // end MouseListener interface ========================

    // ActionListener interface ========================
    @Override
    public void actionPerformed(final ActionEvent e) {
        // Called by the timer from setTimer when its delay ends.
        revertMessage();
    }

    // ===================== STATIC METHODS ==========================
    public static JStatusBar getMainSystemStatusBar() {
        return mainStatusBar;
    }

}
