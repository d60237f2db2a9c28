/*
 * Shows a chosen date and time as a label with an arrow button that toggles an undecorated popup
 * holding a JDateChooser. The popup edits a clone of dropDownCalendar, so only OK writes back: it
 * passes the chooser's instant and zone to updateDisplayedTime, then notifies the registered
 * change listeners. Cancel, a second arrow press or loss of focus just dispose the popup. A time
 * of 0 means no value and blanks the label.
 */
package uk.org.minerio.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicArrowButton;

import uk.org.minerio.i18n.Common;

public class JDateChooserDropDown {
    public final JComponent component;
    private final JLabel label;
    private final SimpleDateFormat format;
    private final BasicArrowButton dropDownButton;
    private final List<ChangeListener> changeListeners;
    /**
     * Non-null exactly while a popup is open; the arrow button uses it to toggle.
     */
    public JDialog displayedDialog;

    /**
     * Seed for each popup and the source of getTimeZone.
     */
    private Calendar dropDownCalendar = Calendar.getInstance();
    private long timeInMillis = System.currentTimeMillis();
    
    public JDateChooserDropDown() {
        new JDateChooser(Calendar.getInstance());
        component = new JPanel(new BorderLayout());
        format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z");
        label = new JLabel(format.format(Calendar.getInstance().getTime()));
        component.add(label);
        
        dropDownButton = new BasicArrowButton(BasicArrowButton.SOUTH);
        changeListeners = new ArrayList<ChangeListener>();
        dropDownButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (displayedDialog == null) {
                    Container ancestor = component.getTopLevelAncestor();
                    
                    final JDialog dialog = (ancestor instanceof Frame ? new JDialog((Frame)ancestor) : new JDialog((Dialog)ancestor));
                    JPanel panel = new JPanel(new BorderLayout());
                    dialog.setContentPane(panel);
                    panel.setBorder(BorderFactory.createLineBorder(Color.black));
                    // setCalendar makes the format use dropDownCalendar itself, so from then on
                    // the zone set in updateDisplayedTime is also the zone getTimeZone returns.
                    format.setCalendar(dropDownCalendar);
                    // When no time is stored, the calendar keeps its current reading.
                    if (timeInMillis != 0) {
                        dropDownCalendar.setTimeInMillis(timeInMillis);
                    }
                    // The chooser edits a copy, so Cancel or a lost focus leaves dropDownCalendar
                    // untouched.
                    final JDateChooser chooser = new JDateChooser((Calendar)dropDownCalendar.clone());
                    dialog.add(chooser.component);
                    
                    JButton ok = new JButton(Common.OK);
                    ok.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // Copies the result back before listeners run, so they can read
                            // getSelectedTime and getTimeZone.
                            updateDisplayedTime(chooser.getSelectedTime(), chooser.getTimeZone());

                            for (ChangeListener listener : changeListeners) {
                                listener.stateChanged(new ChangeEvent(dialog));
                            }
                            dialog.dispose();
                            displayedDialog = null;
                        }
                    });
                    JButton cancel = new JButton(Common.CANCEL);
                    cancel.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            dialog.dispose();
                            displayedDialog = null;
                        }
                    });
                    JPanel buttonPanel = new JPanel();
                    buttonPanel.add(ok);
                    buttonPanel.add(cancel);
                    dialog.add(buttonPanel, BorderLayout.SOUTH);
                    dialog.setResizable(false);
                    // Must come before pack and setVisible, since decorations cannot change once
                    // the dialog is displayable.
                    dialog.setUndecorated(true);
                    dialog.setLocation(component.getLocationOnScreen());
                    Rectangle screenBounds = dialog.getGraphicsConfiguration().getBounds();
                    Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(dialog.getGraphicsConfiguration());
                    dialog.pack();
                    // Opens just below the component, raised if it would cross the bottom of the
                    // usable screen. Example: component at y 900 and 25 high, dialog 300 high,
                    // 1080-high screen with a 40 px bottom inset gives min(925, 740) = 740.
                    dialog.setLocation(dialog.getX(), Math.min(dialog.getY() + component.getHeight(), screenBounds.y + screenBounds.height - dialog.getHeight() - screenInsets.bottom));
                    dialog.setVisible(true);
                    // Clicking anywhere else dismisses the popup without applying.
                    dialog.addWindowFocusListener(new WindowFocusListener() {
                        @Override
                        public void windowGainedFocus(WindowEvent e) {
                        }

                        @Override
                        public void windowLostFocus(WindowEvent e) {
                            // A press on the arrow button closes the popup through the button itself.
                            if (dropDownButton.getMousePosition() != null) {
                                return;
                            }
                            dialog.dispose();
                            displayedDialog = null;
                        }
                    });
                    displayedDialog = dialog;
                } else {
                    // A second press while open closes without applying.
                    displayedDialog.dispose();
                    displayedDialog = null;
                }
            }
        });
        component.add(dropDownButton, BorderLayout.EAST);
    }

    public void setEnabled(boolean enabled) {
        dropDownButton.setEnabled(enabled);
        label.setEnabled(enabled);
    }
    
    public void addChangeListener(ChangeListener l) {
        changeListeners.add(l);
    }

    /**
     * Shows the instant in the given zone; 0 clears the label. The calendar is updated only while
     * no popup is open, and the next opening reloads it from timeInMillis anyway.
     */
    public void updateDisplayedTime(long timeInMillis, TimeZone timeZone) {
        this.timeInMillis = timeInMillis;
        format.setTimeZone(timeZone);
        if (timeInMillis == 0) {
            label.setText("");
        } else {
            label.setText(format.format(new Date(timeInMillis)));
            if (displayedDialog == null) {
                dropDownCalendar.setTimeInMillis(timeInMillis);
            }
        }
    }

    /**
     * Starts at the construction time; 0 after being cleared.
     */
    public long getSelectedTime() {
        return timeInMillis;
    }

    public TimeZone getTimeZone() {
        return dropDownCalendar.getTimeZone();
    }
}
