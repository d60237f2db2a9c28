/*
 * Builds a combo box of every available time zone, sorted by ID, and selects the given calendar's
 * zone. A zone whose ID is not in the available list, such as a custom GMT+05:30 zone, is added at
 * the end so that it can still be selected. The renderer shows each zone by its ID.
 */
package uk.org.minerio.swing;

import java.awt.Component;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * A combo box of all time zones, by ID, starting at the calendar's own zone.
 */
final class JTimeZonePicker
{
    final JComboBox<TimeZone> component = new JComboBox<TimeZone>();

    /**
     * Instances come only from create, which fills the combo box and selects the calendar's zone.
     */
    private JTimeZonePicker()
    {
    }

    static JTimeZonePicker create(final Calendar calendar)
    {
        final JTimeZonePicker picker = new JTimeZonePicker();
        final String[] ids = TimeZone.getAvailableIDs();
        Arrays.sort(ids);
        final String current = calendar.getTimeZone().getID();
        boolean found = false;
        for (final String id : ids)
        {
            picker.component.addItem(TimeZone.getTimeZone(id));
            found |= id.equals(current);
        }
        if (!found)
            picker.component.addItem(calendar.getTimeZone());
        // Matches by ID, because the listed zones are separate objects from the calendar's own
        // zone.
        for (int i = 0; i < picker.component.getItemCount(); i++)
            if (picker.component.getItemAt(i).getID().equals(current))
                picker.component.setSelectedIndex(i);
        picker.component.setRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;
            @Override
            public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index,
                    final boolean isSelected, final boolean cellHasFocus) {
                // Without this renderer the box would show each zone's toString text rather than
                // its ID.
                return super.getListCellRendererComponent(list, value == null ? "" : ((TimeZone) value).getID(),
                        index, isSelected, cellHasFocus);
            }
        });
        return picker;
    }

    TimeZone getSelectedItem()
    {
        return (TimeZone) component.getSelectedItem();
    }
}
