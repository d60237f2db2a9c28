/*
 * Plots one axis of accelerometer readings as a line over a ten-second window, drawn on top of a
 * cached grid image. Readings arrive through onNewReadings, which adds them to a sorted set, trims
 * the set to a span of 10000 timestamp units, updates the running maxima and asks for a repaint.
 * paint then draws a segment between each pair of neighbouring readings. A viewer state change
 * into or out of REWIND flips the rewinding flag and empties the set; rewinding moves the time
 * anchor to the left edge and mirrors the grid labels. The grid image is dropped on resize and on
 * any change of rewinding, so the next paint rebuilds it.
 */
package uk.org.minerio.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import uk.org.minerio.control.AccelerometerControlSupport;
import uk.org.minerio.control.AccelerometerReading;
import uk.org.minerio.control.ControlSet;
import uk.org.minerio.control.MinimalAccelerometerControl;
import uk.org.minerio.control.ViewerProperties;
import uk.org.minerio.swing.State;

@SuppressWarnings("AssignmentOrReturnOfFieldWithMutableType")
public final class AccelerometerLineGraph extends Component implements MinimalAccelerometerControl, PropertyChangeListener {

    /**
     * Each constant selects one component of a reading, so a graph plots the single axis chosen
     * when it is built.
     */
    public enum Axis {
        X {
            @Override
            public float get(final AccelerometerReading p) {
                return p.x;
            }
        },
        Y {
            @Override
            public float get(final AccelerometerReading p) {
                return p.y;
            }
        },
        Z {
            @Override
            public float get(final AccelerometerReading p) {
                return p.z;
            }
        };

        public abstract float get(AccelerometerReading v);
    }

    private final AccelerometerControlSupport gcs = new AccelerometerControlSupport(this);
    private final TreeSet<AccelerometerReading> readings = new TreeSet<AccelerometerReading>();
    private Color pen = Color.red;
    /**
     * Grid image kept between paints; null means it must be rebuilt at the current size before
     * drawing.
     */
    private Image background;
    private float maxValueA;
    private float maxValueB;
    /**
     * Decides whether the earliest reading or the newest one anchors the horizontal axis, and
     * which side the grid labels sit on.
     */
    private boolean rewinding;
    final Axis axis;

    public AccelerometerLineGraph(final ControlSet controlSet, final Axis axis) {
        this.axis = axis;

        // Clearing the cache here defers the rebuild to the next paint, when the new size is in
        // effect.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(final ComponentEvent e) {
                background = null;
            }
        });

        controlSet.addPropertyChangeListener(this);
        gcs.setControlSet(controlSet);
    }

    /**
     * Clear the values sent to us so far.
     */
    public void clear() {
        readings.clear();
        repaint();
    }

    /**
     * Return the largest positive value received so far.
     * 
     * @return the maximum positive value.
     */
    public float getMaxValueA() {
        return maxValueA;
    }

    /**
     * Return the largest magnitude among the values received so far that did
     * not raise the positive maximum.
     * 
     * @return the maximum magnitude.
     */
    public float getMaxValueB() {
        return maxValueB;
    }

    @Override
    public void paint(final Graphics g) {
        // Draws from a copy, so the loop walks a fixed snapshot rather than the field that
        // onNewReadings changes.
        final TreeSet<AccelerometerReading> readings= new TreeSet<AccelerometerReading>(this.readings);

        if (background == null)
            drawBackground();

        g.drawImage(background, 0, 0, null);

        g.setColor(pen);
        // The clip stops just inside the one-pixel frame from drawBackground, so values beyond ±2
        // are cut off without painting over the frame.
        g.setClip(1, 1, getWidth() - 2, getHeight() - 2);

        if (readings.size() > 1) {
            // While rewinding, the earliest reading sits at the left edge. Otherwise the newest
            // sits at the right edge, 10000 units after the left one: a last timestamp of 25000
            // puts the left edge at 15000.
            final long firstTimestamp = rewinding ? readings.first().timestamp : readings.last().timestamp - 10000;
            final Iterator<AccelerometerReading> iterator = readings.iterator();
            AccelerometerReading r1 = iterator.next();

            while (iterator.hasNext()) {
                final AccelerometerReading r2 = iterator.next();
                final float v1 = axis.get(r1) + 2;
                final float v2 = axis.get(r2) + 2;
                // The time offset is scaled with long division, so x is truncated before
                // Math.round sees it. With width 500, a reading 5000 units after the left edge
                // gives x = 250.
                final int x1 = Math.round((getWidth() * (r1.timestamp - firstTimestamp) / 10000));
                // Adding 2 maps the range -2..2 onto 0..height, with -2 at the top. With height
                // 200, a value of 1 gives y = 200*3/4 = 150.
                final int y1 = Math.round(getHeight() * v1 / 4);
                final int x2 = Math.round((getWidth() * (r2.timestamp - firstTimestamp) / 10000));
                final int y2 = Math.round(getHeight() * v2 / 4);

                g.drawLine(x1, y1, x2, y2);
                r1 = r2;
            }
        }
    }

    private void drawBackground() {
        final Dimension size = getSize();

        // With no area yet, no image is made and the cache stays null, so the next paint tries
        // again.
        if ((size.width > 0) && (size.height > 0)) {
            background = createImage(size.width, size.height);

            final Graphics g = background.getGraphics();

            g.setColor(Color.WHITE);
            g.fillRect(0, 0, size.width - 1, size.height - 1);
            g.setColor(Color.WHITE.darker());

            // Splits the width into ten columns, one per second of the window; the vertical lines
            // are measured from the right edge.
            final float step = size.width / 10f;

            for (int i = 1; i < 10; ++i) {
                final int x = Math.round(size.width - i * step);
                g.drawLine(x, 0, x, size.height);
            }

            for (int i = 1; i < 4; ++i) {
                final int y = Math.round((size.height * i) / 4f);
                g.drawLine(0, y, size.width, y);
            }

            g.setFont(getFont().deriveFont(10F));

            final FontMetrics fm = getFontMetrics(g.getFont());
            int x;
            // This baseline puts the top of the text at the image's top edge.
            int y = fm.getHeight() - fm.getDescent();

            for (int i = 1; i <= 10; ++i) {
                final String label = i + "s";

                // Normally label i sits just right of the line i seconds back from the right edge.
                // While rewinding, it is right-aligned to the line i columns from the left, so
                // time reads left to right.
                x = rewinding ? Math.round(i * step) - fm.stringWidth(label) - 2 : Math.round(size.width - i * step) + 2;
                g.drawString(label, x, y);
            }

            x = rewinding ? 2 : size.width - fm.stringWidth("2g") - 2;
            g.drawString("2g", x, y);

            // The 1g labels sit just below the upper quarter line and just above the lower one,
            // matching the ±1 positions of the scale in paint. The 2g labels mark the top and
            // bottom edges.
            y = Math.round((size.height / 4f) + fm.getHeight() - fm.getDescent());
            g.drawString("1g", x, y);

            y = Math.round((size.height * 3f) / 4f - fm.getDescent());
            g.drawString("1g", x, y);

            y = size.height - fm.getDescent();
            g.drawString("2g", x, y);

            g.setColor(Color.BLACK);
            g.drawRect(0, 0, size.width - 1, size.height - 1);
            g.dispose();
        }
    }

    @Override
    public void onNewReadings(final List<AccelerometerReading> readings) {
        final TreeSet<AccelerometerReading> s = this.readings;
        final boolean wasEmpty = s.isEmpty();

        // A reading that becomes the newest drops everything more than 10000 units older; one that
        // becomes the earliest drops everything more than 10000 units later. Neither loop can
        // empty the set, because the new reading is itself within range.
        for (final AccelerometerReading p : readings) {
            if (s.add(p)) {
                if (p.equals(s.last())) {
                    final long minTimestamp = p.timestamp - 10000;

                    while (s.first().timestamp < minTimestamp)
                        s.remove(s.first());
                } else {
                    if (p.equals(s.first())) {
                        final long maxTimestamp = p.timestamp + 10000;

                        while (s.last().timestamp > maxTimestamp)
                            s.remove(s.last());
                    }
                }
            } else {
                // A reading the set already holds is treated as a restart from that point, so all
                // later readings are dropped. A set holding 1000..5000 that receives 3000 again
                // keeps 1000..3000.
                while (s.last().timestamp > p.timestamp)
                    s.remove(s.last());
            }
        }

        // When the set already held readings, rewinding is inferred when the batch's first reading
        // ends up earliest in the set.
        if (!wasEmpty)
            setRewinding(readings.get(0).equals(s.first()));

        // The maxima are recomputed over the whole set on every batch but never lowered, and clear
        // does not reset them.
        for (AccelerometerReading v : s) {
            final float value = axis.get(v);

            // A value counts toward maxValueB whenever it does not raise maxValueA, so a positive
            // value below the current A counts too. Readings of 1.5 then 1.2 give A = 1.5 and B =
            // 1.2.
            if (value > 0 && value > maxValueA) {
                maxValueA = value;
            } else {
                if (Math.abs(value) > maxValueB) {
                    maxValueB = Math.abs(value);
                }
            }
        }

        repaint();
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // Only moves into or out of REWIND matter here; either one empties the set, so the graph
        // starts again in the new direction.
        if (ViewerProperties.state.matches(evt)) {
            if (ViewerProperties.state.newValue(evt).some().equals(State.REWIND)) {
                setRewinding(true);
                clear();
            } else if (ViewerProperties.state.oldValue(evt).some().equals(State.REWIND)) {
                setRewinding(false);
                clear();
            }
        }
    }

    private void setRewinding(final boolean rewinding) {
        final boolean oldValue = this.rewinding;

        // Only a real change drops the cached grid, because the labels change sides with the
        // direction.
        if (oldValue != rewinding) {
            this.rewinding = rewinding;
            background = null;
        }
    }
}
