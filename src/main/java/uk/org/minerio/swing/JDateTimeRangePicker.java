/*
 * Lays out a start and an end date-time spinner, each under its own label, and reads or sets each
 * value as milliseconds since the epoch. The constructor adds the components as title, spinner,
 * title, spinner, so one row reads left to right and four rows stack them. The remaining setters
 * change only the border, the labels and the enabled state, never the values.
 */
package uk.org.minerio.swing;

import java.awt.GridLayout;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * Picks a start and an end date and time.
 */
public class JDateTimeRangePicker extends JPanel {
    /**
     * Each spinner gets its own date model, so the two values change independently; the editor
     * pattern shows the day first and a 24-hour clock to the second, so milliseconds are kept in
     * the value but not shown.
     */
    private final JSpinner start = spinner();
    private final JSpinner end = spinner();
    private final JLabel startTitle = new JLabel();
    private final JLabel endTitle = new JLabel();

    /** @param horizontal both pickers on one row, else one above the other */
    public JDateTimeRangePicker(boolean horizontal) {
        // One row gives four equal columns with 4-pixel gaps; four rows have no gaps. The add
        // order below decides which cell each component lands in.
        super(horizontal ? new GridLayout(1, 4, 4, 0) : new GridLayout(4, 1));
        add(startTitle);
        add(start);
        add(endTitle);
        add(end);
    }

    private static JSpinner spinner() {
        JSpinner spinner = new JSpinner(new SpinnerDateModel());
        spinner.setEditor(new JSpinner.DateEditor(spinner, "dd/MM/yyyy HH:mm:ss"));
        return spinner;
    }

    public void setMainTitle(String title) {
        // A null title removes the border altogether rather than drawing an empty titled one.
        setBorder(title == null ? null : BorderFactory.createTitledBorder(title));
    }

    /** A SwingConstants vertical alignment (TOP, CENTER, BOTTOM) for the two titles. */
    public void setAlignment(int alignment) {
        startTitle.setVerticalAlignment(alignment);
        endTitle.setVerticalAlignment(alignment);
    }

    public void setStartDateTitle(String title) {
        startTitle.setText(title);
    }

    public void setEndDateTitle(String title) {
        endTitle.setText(title);
    }

    public void setEnabled(boolean enabled) {
        // Disabling a JPanel does not reach its children, so both spinners are set as well; the
        // two labels are left as they are.
        super.setEnabled(enabled);
        start.setEnabled(enabled);
        end.setEnabled(enabled);
    }

    public long getStartDateInMillis() {
        // A SpinnerDateModel holds Date values, so the cast holds.
        return ((Date) start.getValue()).getTime();
    }

    public void setStartDateInMillis(long millis) {
        start.setValue(new Date(millis));
    }

    public long getEndDateInMillis() {
        return ((Date) end.getValue()).getTime();
    }

    public void setEndDateInMillis(long millis) {
        end.setValue(new Date(millis));
    }
}
