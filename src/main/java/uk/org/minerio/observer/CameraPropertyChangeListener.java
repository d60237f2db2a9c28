/*
 * Narrows property change events to viewer control, host and camera changes, and hands each
 * matching one to the dialog's camera-and-audio panel to rebuild its camera filter.
 */
package uk.org.minerio.observer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

import uk.org.minerio.control.ControlSet;
import uk.org.minerio.control.ViewerProperties;

/**
 * Rebuilds the download dialog's camera list when the viewer, its host or its camera changes.
 */
final class CameraPropertyChangeListener implements PropertyChangeListener {
    private final JDownloadDialog dialog;

    CameraPropertyChangeListener(JDownloadDialog dialog) {
        this.dialog = dialog;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        if (ControlSet.viewerControl.matches(evt) || ViewerProperties.host.matches(evt) || ViewerProperties.camera.matches(evt)) {
            // The rebuild touches Swing components, so it is queued onto the event thread
            // whichever thread fired the event.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    dialog.getCamerasAndAudio().rebuildCameraFilter();
                }
            });
        }
    }
}
