/*
 * Owns a JDashboard for the main frame. It creates the dashboard, loads its settings from a
 * properties file, adds its menu once, and saves the settings back when the frame's window is
 * closed. Pluggable-view events from the dashboard come back through
 * DashboardPluggableViewListener. setShowDashboard wraps each one in a new event with this handler
 * as source and passes it to the listeners registered here. _isDashboardAvailable is set true in
 * the constructor, so each check on it passes.
 */
package uk.org.minerio.observer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.event.EventListenerList;

import org.jetbrains.annotations.NotNull;

import uk.org.minerio.control.ControlSet;
import uk.org.minerio.event.PluggableViewEvent;
import uk.org.minerio.event.PluggableViewListener;
import uk.org.minerio.swing.JDashboard;
import uk.org.minerio.swing.PluggableView;
import uk.org.minerio.util.MineRioLog;

/**
 * Manages the dashboard view, its menu entry and its saved properties.
 */
public final class JDashboardHandler {
	
	private static final String ERROR_UNABLE_TO_SAVE_DASHBOARD_PROPERTIES = "Unable to save dashboard properties file";
    /**
     * A relative name, so the file is read and written in the process's current working directory.
     */
    private static final String PROPERTIES_FILE = "JDashboard_prefs.properties";
	
	private final PluggableView _dashboard;
	private final boolean _isDashboardAvailable;
	
    /**
     * Filled once at load, then replaced by what the dashboard returns when storing.
     */
    private Properties _properties;
    /**
     * Ensures the submenu is added once; a later call, even with another menu, does nothing.
     */
    private boolean createdMenu;
    private EventListenerList _listenerList;
    
    public JDashboardHandler(ControlSet controlSet, @NotNull JFrame parent){
    	_listenerList = new EventListenerList();
    	_dashboard = new JDashboard(controlSet);
    	_isDashboardAvailable = true;
    	_dashboard.setParentFrame(parent);
    	_properties = new Properties();
    	// The dashboard's own events are routed back through setShowDashboard to this handler's
    	// listeners.
    	_dashboard.addPluggableViewListener(new DashboardPluggableViewListener());

    	 // Save the dashboard properties when the window is closed.

    	 parent.addWindowListener(new MineRioObserverWindowListener());
    	 // The load runs at construction, so the dashboard gets its settings before any save.
    	 loadProperties();
    }
    
    public void addPluggableViewListener(PluggableViewListener listener) {
        if (_isDashboardAvailable) {
            if (_listenerList == null) {
                _listenerList = new EventListenerList();
            }
            _listenerList.add(PluggableViewListener.class, listener);
        }
    }
    
    void firePluggableViewEvent(PluggableViewEvent pve) {
        // Walking from the end notifies the listener added last first: after adding A and then B,
        // the array is [class, A, class, B], and B is called before A.
        Object[] listeners = _listenerList.getListenerList();
        // Each listener occupies two elements - the first is the listener class
        // and the second is the listener instance.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == PluggableViewListener.class) {
                ((PluggableViewListener) listeners[i + 1]).processPluggableViewEvent(pve);
            }
        }
    }
    
    public void setShowDashboard(String command) {
        if (_isDashboardAvailable) {
            // The new event carries only the command string, with this handler as its source.
            PluggableViewEvent pve = new PluggableViewEvent(command, this);
            firePluggableViewEvent(pve);
        }
    }

    public void addViewMenuOption(JMenu menu) {
        if (_isDashboardAvailable && !createdMenu) {
            createdMenu = true;
            // The dashboard's view is cast to JMenu, so any other view type throws
            // ClassCastException here.
            JMenu subMenu = (JMenu) _dashboard.getView();
            menu.add(subMenu);
        }
    }

    public void setControlSet(ControlSet newCS){
    	if( _isDashboardAvailable ){
    		_dashboard.setControlSet(newCS);
    	}
    }
    
    private void loadProperties() {
        // Restore the dashboard's saved properties.
        FileInputStream fis = null;
        try {
            // A missing file throws FileNotFoundException, an IOException, so the catch below
            // still gives the dashboard the empty or partly loaded properties.
            fis = new FileInputStream(PROPERTIES_FILE);
            _properties.load(fis);
            fis.close();
            if (_dashboard != null) {
                _dashboard.setProperties(_properties);
            }
        } catch (IOException ex) {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex1) {
                    ex1.printStackTrace();
                }
            }
            if (_dashboard != null) {
                _dashboard.setProperties(_properties);
            }
        }

    }

    private void storeProperties() {
        if (_isDashboardAvailable) {
            FileOutputStream fos = null;
            try {
                // The dashboard fills or replaces the properties before they are written.
                _properties = _dashboard.getProperties(_properties);
                fos = new FileOutputStream(PROPERTIES_FILE);
                // With a null comment, store writes only its usual timestamp line above the
                // entries.
                _properties.store(fos, null);
                fos.close();
            } catch (IOException ex) {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ex1) {
                        ex1.printStackTrace();
                    }
                }
                // The error is logged and not rethrown, so the window close carries on.
                MineRioLog.logError(JDashboardHandler.class, ERROR_UNABLE_TO_SAVE_DASHBOARD_PROPERTIES, ex);
            }
        }
    }

	
	private final class MineRioObserverWindowListener extends WindowAdapter {

        @Override
        public void windowClosed(WindowEvent e) {
            // windowClosed fires after the frame is disposed, so simply hiding the frame does not
            // save.
            storeProperties();
        }
    }
	
	private final class DashboardPluggableViewListener implements PluggableViewListener {

        @Override
        public void processPluggableViewEvent(PluggableViewEvent evt) {
            // Passes only the event's action string on, which setShowDashboard turns into a new
            // event.
            setShowDashboard(evt.getAction());
        }
    }

}
