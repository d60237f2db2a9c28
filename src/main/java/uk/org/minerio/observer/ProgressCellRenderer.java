package uk.org.minerio.observer;

import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Draws the progress column of the raw download table as a progress bar. A negative percent
 * (size not known yet) shows an indeterminate bar.
 */
final class ProgressCellRenderer extends JProgressBar implements TableCellRenderer {
    private final JDownloadDialog dialog;

    ProgressCellRenderer(JDownloadDialog dialog, int min, int max) {
        super(min, max);
        this.dialog = dialog;
        setStringPainted(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        int percent = value instanceof Number ? ((Number) value).intValue() : 0;
        setIndeterminate(percent < 0 && dialog.isVisible());
        setStringPainted(percent >= 0);
        setValue(Math.max(percent, 0));
        return this;
    }
}
