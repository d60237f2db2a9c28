/*
 * Provides a pluggable view whose only component is a Dashboard menu; its Show item opens a
 * dialog, built on first use, with the speed gauge above the three axis graphs. Speeds arrive as
 * comment events from the control set's current viewer. A property listener moves that
 * subscription whenever the viewer changes and updates the units when the dashboard units property
 * changes. Each show or hide goes to the pluggable-view listeners as a SHOW or HIDE event. Window
 * bounds and visibility are saved to and restored from properties.
 */
package uk.org.minerio.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import uk.org.minerio.awt.AccelerometerLineGraph;
import uk.org.minerio.control.ControlSet;
import uk.org.minerio.control.ViewerProperties;
import uk.org.minerio.event.CommentEvent;
import uk.org.minerio.event.CommentListener;
import uk.org.minerio.event.PluggableViewEvent;
import uk.org.minerio.event.PluggableViewListener;
import uk.org.minerio.util.SpeedUnits;

/**
 * The dashboard: a speed gauge fed by the GPS speed (knots) in the viewer's comments, shown in the
 * chosen speed units, over graphs of the last ten seconds of accelerometer readings (X, Y and Z).
 * View > Dashboard shows or hides it; its place is kept in the properties.
 */
public class JDashboard implements PluggableView, CommentListener {
    /**
     * Command strings carried by the events that setShowing sends.
     */
    public static final String SHOW = "Dashboard.Show";
    public static final String HIDE = "Dashboard.Hide";
    private final GuagePanel gauge = new GuagePanel();
    private final JCheckBoxMenuItem show = new JCheckBoxMenuItem("Show Dashboard");
    private final JMenu menu = new JMenu("Dashboard");
    private final JPanel accelerometer = new JPanel(new GridLayout(0, 1));
    private final EventListenerList listeners = new EventListenerList();
    private JDialog window;
    private JFrame parent;
    private ControlSet controlSet;
    /**
     * Defaults to knots, the unit of the incoming speeds, until the units property changes.
     */
    private String speedUnits = SpeedUnits.KNOTS_SPEED_STRING;
    private final PropertyChangeListener listener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            // A units change with no new value is ignored, and the last units stay.
            if (ViewerProperties.dashSpeedUnits.matches(evt) && ViewerProperties.dashSpeedUnits.newValue(evt).isSome()) {
                speedUnits = ViewerProperties.dashSpeedUnits.newValue(evt).some();
                gauge.setUnitText(speedUnits);
            } else if (ControlSet.viewerControl.matches(evt)) {
                // Moving the comment listener from the old viewer to the new one means speeds come
                // only from the current viewer.
                if (ControlSet.viewerControl.oldValue(evt).isSome()) ControlSet.viewerControl.oldValue(evt).some().removeCommentListener(JDashboard.this);
                if (ControlSet.viewerControl.newValue(evt).isSome()) ControlSet.viewerControl.newValue(evt).some().addCommentListener(JDashboard.this);
            }
        }
    };

    public JDashboard(ControlSet cs) {
        gauge.setTitle("Speed");
        gauge.setUnitText(speedUnits);
        // The gauge maximum is in the shown units, for example 200 km/h, and it does not change
        // when the units change.
        gauge.setMaxValue(200);
        show.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setShowing(show.isSelected());
            }
        });
        menu.add(show);
        for (AccelerometerLineGraph.Axis axis : AccelerometerLineGraph.Axis.values()) {
            JPanel graph = new JPanel(new BorderLayout());
            graph.setBorder(BorderFactory.createTitledBorder("Acceleration " + axis));
            graph.add(new AccelerometerLineGraph(cs, axis));
            accelerometer.add(graph);
        }
        accelerometer.setPreferredSize(new Dimension(300, 300));
        setControlSet(cs);
    }

    /**
     * The dialog is built on first use, so setParentFrame must run before anything shows or
     * positions the window, or the dialog gets no owner frame.
     */
    private JDialog window() {
        if (window == null) {
            window = new JDialog(parent, "Dashboard");
            window.getContentPane().add(gauge, BorderLayout.CENTER);
            window.getContentPane().add(accelerometer, BorderLayout.SOUTH);
            window.setSize(300, 600);
            window.setLocationRelativeTo(parent);
            window.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    // Closing the window unticks the menu item and reports HIDE, just as unticking
                    // it by hand would.
                    show.setSelected(false);
                    setShowing(false);
                }
            });
        }
        return window;
    }

    void setShowing(boolean showing) {
        // Keeps the menu tick in step when this is called from properties or from the close
        // handler.
        show.setSelected(showing);
        window().setVisible(showing);
        PluggableViewEvent event = new PluggableViewEvent(showing ? SHOW : HIDE, this);
        for (PluggableViewListener l : listeners.getListeners(PluggableViewListener.class)) {
            l.processPluggableViewEvent(event);
        }
    }

    public void processCommentEvent(CommentEvent comment) {
        final String speed = comment.getSpeed();
        if (speed == null || speed.trim().length() == 0) return;
        try {
            double knots = Double.parseDouble(speed.trim());
            // Knots times 1.852 gives km/h and times 1.15077945 gives mph; for example, 10 knots
            // shows 19 in km/h (18.52 rounded) and 12 in mph (11.5 rounded).
            final double shown = SpeedUnits.KILOMETRE_SPEED_STRING.equals(speedUnits) ? knots * 1.852
                    : SpeedUnits.MILES_SPEED_STRING.equals(speedUnits) ? knots * 1.15077945 : knots;
            // The rounded value is set on the gauge on the event thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    gauge.setValue((int) Math.round(shown));
                }
            });
        } catch (NumberFormatException e) {
            // not a GPS speed
        }
    }

    public void setParentFrame(JFrame parent) {
        this.parent = parent;
    }

    public void addPluggableViewListener(PluggableViewListener l) {
        listeners.add(PluggableViewListener.class, l);
    }

    public JComponent getView() {
        return menu;
    }

    public void setControlSet(ControlSet cs) {
        if (controlSet != null) {
            controlSet.removePropertyChangeListener(listener);
            // The comment listener is also moved here, because the property listener only sees
            // viewer changes made after it was added.
            if (controlSet.getViewerControl() != null) controlSet.getViewerControl().removeCommentListener(this);
        }
        controlSet = cs;
        if (cs != null) {
            cs.addPropertyChangeListener(listener);
            if (cs.getViewerControl() != null) cs.getViewerControl().addCommentListener(this);
        }
    }

    public void setProperties(Properties properties) {
        String bounds = properties.getProperty("dashboard.bounds");
        if (bounds != null) {
            String[] b = bounds.split(",");
            // Expects "x,y,width,height" as getProperties writes it; a malformed value throws.
            window().setBounds(new Rectangle(Integer.parseInt(b[0]), Integer.parseInt(b[1]), Integer.parseInt(b[2]), Integer.parseInt(b[3])));
        }
        // A missing visible property parses as false, so the dashboard stays hidden.
        if (Boolean.parseBoolean(properties.getProperty("dashboard.visible"))) setShowing(true);
    }

    public Properties getProperties(Properties properties) {
        if (window != null) {
            Rectangle r = window.getBounds();
            properties.setProperty("dashboard.bounds", r.x + "," + r.y + ',' + r.width + ',' + r.height);
        }
        // Visibility is taken from the menu tick, which setShowing and the close handler keep in
        // step with the window.
        properties.setProperty("dashboard.visible", String.valueOf(show.isSelected()));
        return properties;
    }
}
