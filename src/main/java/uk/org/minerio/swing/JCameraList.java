/*
 * A list of the viewer's cameras. It rebuilds itself on the event thread whenever the control
 * set's viewer or the viewer's host changes, and it switches the viewer to the camera the user
 * selects. The following flag separates the list's own rebuilds from user selections, so refilling
 * the list never sends a camera change.
 */
package uk.org.minerio.swing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import uk.org.minerio.control.Camera;
import uk.org.minerio.control.ControlSet;
import uk.org.minerio.control.ViewerProperties;

/**
 * The cameras of the connected server (the replay server for local video); selecting one shows it.
 */
public class JCameraList extends JList {
    private ControlSet controlSet;
    private boolean showDisconnectedCameras;
    private boolean following;
    private final PropertyChangeListener listener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            // The rebuild is queued on the event thread, because Swing list data must be changed
            // there.
            if (ControlSet.viewerControl.matches(evt) || ViewerProperties.host.matches(evt)) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        rebuild();
                    }
                });
            }
        }
    };

    public JCameraList() {
        addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                final JViewer viewer = controlSet == null ? null : controlSet.getViewerControl();
                final Camera camera = (Camera) getSelectedValue();
                // Skips mid-drag changes, the list's own rebuilds and an empty selection;
                // setCamera then runs on a worker thread.
                if (e.getValueIsAdjusting() || following || viewer == null || camera == null) return;
                new Worker() {
                    protected void doInBackground() {
                        viewer.setCamera(camera.getChannel());
                    }
                }.execute();
            }
        });
    }

    private void rebuild() {
        JViewer viewer = controlSet == null ? null : controlSet.getViewerControl();
        Camera[] cameras = viewer == null ? null : viewer.getCameras();
        Vector<Camera> shown = new Vector<Camera>();
        if (cameras != null) {
            for (Camera camera : cameras) {
                if (camera != null && (showDisconnectedCameras || camera.isEnabled())) shown.add(camera);
            }
        }
        following = true;
        // setListData clears the selection, which fires a selection event; following keeps that
        // event from being taken as the user's choice.
        setListData(shown);
        following = false;
    }

    public void setShowDisconnectedCameras(boolean show) {
        showDisconnectedCameras = show;
        rebuild();
    }

    public void setControlSet(ControlSet cs) {
        // The listener moves from the old control set to the new one, so events from a replaced
        // set no longer rebuild this list.
        if (controlSet != null) controlSet.removePropertyChangeListener(listener);
        controlSet = cs;
        if (cs != null) cs.addPropertyChangeListener(listener);
        rebuild();
    }

    public ControlSet getControlSet() {
        return controlSet;
    }
}
