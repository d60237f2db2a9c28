/*
 * A panel of check boxes, one for each model item in model order, with a map from item to box for
 * ticking and reading by item. The exclusive rule is applied in each box's action listener, so it
 * covers user clicks but not setSelected calls.
 */
package uk.org.minerio.swing;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * A titled group of check boxes, one per item of its model. In exclusive mode the first item
 * stands for "all": ticking it unticks the others, and ticking any other unticks it.
 */
public class JCheckboxListPanel<T> extends JPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * Keyed by the items, so they rely on equals and hashCode; equal items share one map entry,
     * although each still adds a box to the panel.
     */
    private final Map<T, JCheckBox> boxes = new LinkedHashMap<T, JCheckBox>();
    private boolean exclusiveMode;
    private T first;

    public JCheckboxListPanel()
    {
        super(new GridLayout(0, 1));
    }

    public void setGroupBoxTitle(final String title)
    {
        setBorder(BorderFactory.createTitledBorder(title));
    }

    public void setExclusiveMode(final boolean exclusiveMode)
    {
        this.exclusiveMode = exclusiveMode;
    }

    public void setModel(final Vector<T> items)
    {
        removeAll();
        boxes.clear();
        // The first item acts as the "all" item; an empty model leaves none.
        first = items.isEmpty() ? null : items.get(0);
        for (final T item : items)
        {
            final JCheckBox box = new JCheckBox(String.valueOf(item));
            box.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    if (exclusiveMode && box.isSelected())
                    {
                        // Ticking the first item clears every other box, and ticking any other
                        // clears only the first; with items A, B and C, ticking B unticks A and
                        // leaves C.
                        for (final Map.Entry<T, JCheckBox> other : boxes.entrySet())
                            if (item.equals(first) ? !other.getKey().equals(first) : other.getKey().equals(first))
                                other.getValue().setSelected(false);
                    }
                }
            });
            boxes.put(item, box);
            add(box);
        }
        revalidate();
    }

    public boolean isSelected(final T item)
    {
        final JCheckBox box = boxes.get(item);
        return box != null && box.isSelected();
    }

    public void setSelected(final T item, final boolean selected)
    {
        final JCheckBox box = boxes.get(item);
        if (box != null)
            box.setSelected(selected);
    }
}
