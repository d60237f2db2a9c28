/*
 * Builds a date-and-time picker panel whose month arrows, day grid, hour/minute/second spinners
 * and time-zone picker all read and write one shared Calendar. Each calendar field is wrapped in a
 * Value that caches its last known reading and notifies listeners when set or added to. Controls
 * write through these Values and listen to them to refresh. Every field Value is bound to a single
 * counter Value, so a change in any field makes the others re-read the calendar and notify only if
 * their reading moved; this is how a carry, such as a minute rolling into the next hour, reaches
 * the other controls. Callers read the result with getSelectedTime and getTimeZone.
 */
package uk.org.minerio.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

final class JDateChooser {
  final JPanel component;
  /**
   * Stored by reference, not copied: every control mutates this instance, so the caller's Calendar
   * reflects edits immediately.
   */
  final Calendar calendar;

  /**
   * Picking a new zone keeps this instant and only changes how its fields read.
   */
  public long getSelectedTime() {
      return calendar.getTimeInMillis();
  }
  
  public TimeZone getTimeZone() {
      return calendar.getTimeZone();
  }
  
  interface Listener<T> {
    void changed(Value<? extends T> value, T newT);
  }

  /**
   * Caches the last value stored through set or add in t, while get reads live through getImpl.
   * Because set compares against the cache and not the live reading, set(get()) notifies exactly
   * when the source has drifted from the cache. Listeners run synchronously in registration order
   * and may re-enter set on other Values.
   */
  static abstract class Value<T> {
    List<Listener<? super T>> listeners = new ArrayList<Listener<? super T>>();
    private T t;

    Value(T t) {
      this.t = t;
    }

    T get() {
      return getImpl();
    }

    protected abstract T getImpl();

    /**
     * A null argument throws NullPointerException here. When t equals the cache, nothing is
     * written and no listener runs; this is what stops the mutual bind listeners from recursing
     * forever.
     */
    final void set(T t) {
      if (!t.equals(this.t)) {
        this.t = t;
        setImpl(t);
        for (Listener<? super T> listener : listeners) {
          listener.changed(this, t);
        }
      }
    }

    protected abstract void setImpl(T newValue);

    /**
     * Unlike set, there is no equality check: the cache becomes whatever addImpl returns, and
     * listeners run even for an amount of zero.
     */
    final void add(T amount) {
      t = addImpl(amount);
      for (Listener<? super T> listener : listeners) {
        listener.changed(this, t);
      }
    }

    protected abstract T addImpl(T amount);

    void addListener(Listener<? super T> listener) {
      listeners.add(listener);
    }
  }

  /**
   * Two-way link: a change in either Value makes the other call set(get()), so it notifies only if
   * its source now differs from its cache. Example: adding 1 to minute 59 carries the hour from 10
   * to 11; the hub fires, and the hour Value reads 11 against its cached 10 and notifies the hour
   * spinner.
   */
  static <T, U> void bind(final Value<T> one, final Value<U> two) {
    one.addListener(new Listener<T>() {
      public void changed(Value<? extends T> value, T newT) {
        two.set(two.get());
      }
    });
    two.addListener(new Listener<U>() {
      public void changed(Value<? extends U> value, U newT) {
        one.set(one.get());
      }
    });
  }

  static JSpinner spinnerWithRollover(final Value<Integer> value, final int min, final int max) {
    final JSpinner result = new JSpinner(new RolloverSpinnerNumberModel(value.get().intValue(), min, max, 1));
    // The pattern zero-pads the display, so 7 shows as 07.
    result.setEditor(new JSpinner.NumberEditor(result, "00"));
    final JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor) result.getEditor();
    editor.getTextField().addFocusListener(new FocusListener() {
      public void focusGained(FocusEvent e) {
        // Deferred so the selection happens after the focus change has been processed, not during
        // it.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            editor.getTextField().selectAll();
          }
        });
      }

      public void focusLost(FocusEvent e) {
        
      }
    });
    // True while a typed edit is pushed into value, so the value listener below does not write
    // back into the text field whose document is still dispatching this event.
    final boolean[] updating = new boolean[] { false };
    editor.getTextField().getDocument().addDocumentListener(new DocumentListener() {
      public void removeUpdate(DocumentEvent e) {
        updating[0] = true;
        try {
          // Only complete numbers within min..max reach the calendar; empty text, or 99 for
          // minutes, stays as typed and leaves value unchanged.
          int text = Integer.parseInt(editor.getTextField().getText());
          if (text < min || text > max) return;
          value.set(text);
        } catch (NumberFormatException ignored) {
        } finally {
          updating[0] = false;
        }
      }

      public void insertUpdate(DocumentEvent e) {
        removeUpdate(e);
      }

      public void changedUpdate(DocumentEvent e) {
        removeUpdate(e);
      }
    });
    result.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        // A jump from max to min, or min to max, is treated as a rollover and applied with add, so
        // Calendar.add carries into the next larger field. Example: at minute 59 the spinner steps
        // to 0, and minute.add(1) turns 10:59 into 11:00 instead of 10:00. Any other differing
        // value is a plain set; an equal one is ignored, which absorbs the echo from setValue
        // below.
        if (value.get().intValue() == max && Integer.valueOf(result.getValue().toString()).intValue() == min)
          value.add(1);
        else if (value.get().intValue() == min && Integer.valueOf(result.getValue().toString()).intValue() == max)
          value.add(-1);
        else if (value.get().intValue() != Integer.valueOf(result.getValue().toString()).intValue())
          value.set(Integer.valueOf(result.getValue().toString()));
      }
    });
    // Pushes changes made elsewhere, such as carries, onto the spinner; setValue re-enters the
    // change listener above, which sees equal values and does nothing.
    value.addListener(new Listener<Integer>() {
      public void changed(Value<? extends Integer> integerValue, Integer newT) {
        if (updating[0]) return;
        result.setValue(newT);
      }
    });
    return result;
  }

  /**
   * set writes the field directly, while add uses Calendar.add, so overflow carries into larger
   * fields and the cache becomes the field's new reading.
   */
  static Value<Integer> calendarValue(final Calendar calendar, final int field) {
    return new Value<Integer>(calendar.get(field)) {
      protected Integer getImpl() {
        return calendar.get(field);
      }

      protected void setImpl(Integer integer) {
        calendar.set(field, integer);
      }

      protected Integer addImpl(Integer amount) {
        calendar.add(field, amount);
        return calendar.get(field);
      }
    };
  }

  JDateChooser(final Calendar calendar) {
    this.calendar = calendar;
    // Hub for bind: getImpl increments x on every call, so get returns a number above the cache
    // and set(get()) here always notifies. Every field bound to it therefore re-reads the calendar
    // whenever any other bound field changes.
    final Value<Integer> pointOfContact = new Value<Integer>(0) {
      // Runs during construction: get raises x from 0 to 1, and the assignment leaves it at 1.
      int x = get();
      protected Integer addImpl(Integer amount) {
        return x += amount;
      }

      protected void setImpl(Integer integer) {
        this.x = integer;
      }

      protected Integer getImpl() {
        return ++x;
      }
    };

    final Value<Integer> hour = calendarValue(calendar, Calendar.HOUR_OF_DAY);
    bind(hour, pointOfContact);
    final JSpinner hourField = spinnerWithRollover(hour, 0, 23);

    final Value<Integer> minute = calendarValue(calendar, Calendar.MINUTE);
    bind(minute, pointOfContact);
    final JSpinner minuteField = spinnerWithRollover(minute, 0, 59);

    final Value<Integer> second = calendarValue(calendar, Calendar.SECOND);
    bind(second, pointOfContact);
    final JSpinner secondField = spinnerWithRollover(second, 0, 59);

    SimpleDateFormat oneShot = new SimpleDateFormat("MMMM yyyy");
    // The formatter adopts this calendar, so the heading is shown in the calendar's own zone.
    oneShot.setCalendar(calendar);
    final JLabel label = new JLabel(oneShot.format(calendar.getTime()), JLabel.CENTER);

    final Listener<Object> updateLabel = new Listener<Object>() {
      public void changed(Value<? extends Object> integerValue, Object newT) {
        SimpleDateFormat oneShot = new SimpleDateFormat("MMMM yyyy");
        oneShot.setCalendar(calendar);
        label.setText(oneShot.format(calendar.getTime()));
      }
    };
    hour.addListener(updateLabel);
    minute.addListener(updateLabel);
    second.addListener(updateLabel);
    // Re-reads the hour after each minute change so a minute rollover reaches the hour spinner;
    // the next listener does the same for minutes after seconds.
    minute.addListener(new Listener<Integer>() {
      public void changed(Value<? extends Integer> value, Integer newT) {
        hour.set(hour.get());
      }
    });
    second.addListener(new Listener<Integer>() {
      public void changed(Value<? extends Integer> value, Integer newT) {
        minute.set(minute.get());
      }
    });

    final Value<Integer> month = calendarValue(calendar, Calendar.MONTH);
    bind(month, pointOfContact);
    month.addListener(updateLabel);
    // Arrows step the month with Calendar.add, which clamps the day: 31 January plus one month
    // gives the last day of February.
    final JEditorPane arrowLeft = incrementingLinkLabel("&lt;", month, -1);
    final JEditorPane arrowRight = incrementingLinkLabel("&gt;", month, 1);

    final Value<Integer> date = calendarValue(calendar, Calendar.DAY_OF_MONTH);
    bind(date, pointOfContact);
    // One row of weekday initials plus up to six week rows.
    final JPanel grid = new JPanel(new GridLayout(7, 7));
    grid.setOpaque(true);
    final Listener<Integer> resetGrid = new Listener<Integer>() {
      public void changed(Value<? extends Integer> integerValue, Integer newT) {
        // Rebuilt from scratch because the leading blanks, month length and highlighted day all
        // depend on the date and month.
        grid.removeAll();

        // HEADINGS
        String[] days = DateFormatSymbols.getInstance().getShortWeekdays();
        for (int day : new int[] { Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY }) {
          // getShortWeekdays is indexed by the Calendar day constants, so this takes the first
          // letter of each name in Monday-first order.
          grid.add(new JLabel(days[day].substring(0, 1), JLabel.CENTER));
        }

        // OFFSET
        Calendar clone = (Calendar) calendar.clone();
        clone.set(Calendar.DAY_OF_MONTH, 1);
        int day = clone.get(Calendar.DAY_OF_WEEK);
        --day; // SUNDAY starts so 1.
        // Converts the Sunday-based index to Monday-based, Monday 0 to Sunday 6. Example: a month
        // starting on Wednesday gives DAY_OF_WEEK 4, then 3, then (3 + 6) % 7 = 2 blank cells for
        // Monday and Tuesday.
        day = (day + 6) % 7;
        for (int i = 0; i < day; ++i) {
          grid.add(new JLabel(""));
        }

        // DAYS
        for (int i = 1; i <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH); ++i) {
          JComponent field = day(String.valueOf(i), date, i);
          field.setOpaque(true);
          if (calendar.get(Calendar.DAY_OF_MONTH) == i) {
            field.setBackground(Color.pink);
          } else {
            field.setBackground(Color.white);
          }
          grid.add(field);
        }
        
        // Pads to 49 cells so every month has the same shape; at most 7 + 6 + 31 = 44 cells exist
        // before padding.
        int soFar = grid.getComponentCount();
        for (int i = 0; i < 7 * 7 - soFar; ++i) {
          grid.add(new JLabel(""));
        }

        grid.validate();
      }
    };
    // Builds the grid once before the listeners are attached; the arguments are ignored.
    resetGrid.changed(date, 0);
    date.addListener(resetGrid);
    month.addListener(resetGrid);
    
    // set compares zones with TimeZone.equals, and add leaves the zone unchanged.
    final Value<TimeZone> timeZone = new Value<TimeZone>(calendar.getTimeZone()) {
      @Override
      protected TimeZone getImpl() {
          return calendar.getTimeZone();
      }

      @Override
      protected TimeZone addImpl(TimeZone amount) {
          return get();
      }

      @Override
      protected void setImpl(TimeZone timeZone) {
          calendar.setTimeZone(timeZone);
      }
    };
    // Binding to the hub makes the hour and the other fields re-read after a zone change, since
    // the same instant reads differently in another zone.
    bind(timeZone, pointOfContact);
    timeZone.addListener(updateLabel);
    date.addListener(updateLabel);
    final JTimeZonePicker picker = JTimeZonePicker.create(calendar);
    picker.component.addItemListener(new ItemListener(){
		@Override
		public void itemStateChanged(ItemEvent e) {
			// Each selection event reaches set, which drops it when the zone is unchanged.
			timeZone.set(picker.getSelectedItem());
		}
    });

    component = new JPanel(new BorderLayout());
    {
      final JPanel arrowsAndTimeLabels = new JPanel(new BorderLayout());
      arrowsAndTimeLabels.add(arrowLeft, BorderLayout.WEST);
      arrowsAndTimeLabels.add(label, BorderLayout.CENTER);
      arrowsAndTimeLabels.add(arrowRight, BorderLayout.EAST);
      component.add(arrowsAndTimeLabels, BorderLayout.NORTH);
    }
    
    component.add(grid);
    {
      final JPanel spinnersAndTimeZoneCombo = new JPanel(new BorderLayout());
      JPanel spinners = new JPanel();
      spinners.add(hourField);
      spinners.add(minuteField);
      spinners.add(secondField);
      spinnersAndTimeZoneCombo.add(spinners);
      
      final JPanel timeZonePanel = new JPanel();
      timeZonePanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
      timeZonePanel.add(picker.component);
      spinnersAndTimeZoneCombo.add(timeZonePanel, BorderLayout.SOUTH);
      
      component.add(spinnersAndTimeZoneCombo, BorderLayout.SOUTH);
    }
  }
  
  /**
   * Read-only HTML pane styled as a link; activating it adds amount to value. The href only makes
   * the anchor render as a link.
   */
  private static JEditorPane incrementingLinkLabel(String htmlEscapedText, final Value<Integer> value, final int amount) {
    JEditorPane result = new JEditorPane("text/html", "<html><a href=\"blah\">" + htmlEscapedText + "</a></html>");
    result.setOpaque(false);
    result.setEditable(false);
    result.addHyperlinkListener(new HyperlinkListener() {
      public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
          value.add(amount);
        }
      }
    });
    return result;
  }
  
  /**
   * Pressing the cell sets value to that day of month, which triggers the grid rebuild.
   */
  private static JComponent day(final String text, final Value<Integer> value, final int to) {
    JLabel result = new JLabel("  " + text, JLabel.RIGHT);
    result.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createLineBorder(result.getBackground()),
        BorderFactory.createLineBorder(new Color(184, 207, 229))));
    result.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        value.set(to);
      }
    });
    return result;
  }

  /**
   * Standalone demo for the current time.
   */
  public static void main(String[] args) {
    final JFrame frame = new JFrame();
    frame.setLayout(new FlowLayout());
    frame.add(new JDateChooser(Calendar.getInstance()).component);
    frame.pack();
    frame.setVisible(true);
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
  }
}
