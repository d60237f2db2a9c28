/*
 * A checkbox list of the viewer's cameras whose ticks are turned into a 64-bit camera mask on
 * demand. rebuildCameraFilter refills the list from the control set's viewer. setFilter reads the
 * ticks back into the stored mask that getCameraMask returns.
 */
package uk.org.minerio.swing;

import java.util.Vector;

import uk.org.minerio.control.BitMask;
import uk.org.minerio.control.Camera;
import uk.org.minerio.control.ControlSet;
import uk.org.minerio.i18n.Common;

/**
 * Ticks the cameras to download; the ticked ones become a camera bit mask (bit n-1 for camera n).
 */
public class JCameraCheckboxList extends JCheckboxListPanel<Camera> {
    private static final int MAX_CAMERAS = 64;
    private ControlSet controlSet;
    private boolean showingDisconnectedCameras;
    /**
     * Starts empty and changes only when setFilter runs, so it can lag behind the ticks.
     */
    private BitMask cameraMask = new BitMask(MAX_CAMERAS);

    public JCameraCheckboxList() {
        setGroupBoxTitle(Common.CAMERAS);
    }

    public void setControlSet(ControlSet cs) {
        controlSet = cs;
    }

    public void setShowingDisconnectedCameras(boolean show) {
        showingDisconnectedCameras = show;
        rebuildCameraFilter();
    }

    /** Lists the viewer's cameras, each ticked. */
    public void rebuildCameraFilter() {
        JViewer viewer = controlSet == null ? null : controlSet.getViewerControl();
        Camera[] cameras = viewer == null ? null : viewer.getCameras();
        Vector<Camera> shown = new Vector<Camera>();
        if (cameras != null) {
            for (Camera camera : cameras) {
                // Cameras that are not enabled are listed only while showingDisconnectedCameras is
                // true.
                if (camera != null && (showingDisconnectedCameras || camera.isEnabled())) shown.add(camera);
            }
        }
        setModel(shown);
        for (Camera camera : shown) setSelected(camera, true);
    }

    /** Takes the ticked cameras as the mask and returns it. */
    public BitMask setFilter() {
        JViewer viewer = controlSet == null ? null : controlSet.getViewerControl();
        Camera[] cameras = viewer == null ? null : viewer.getCameras();
        BitMask mask = new BitMask(MAX_CAMERAS);
        if (cameras != null) {
            for (Camera camera : cameras) {
                // Camera 1 sets bit 0 and camera 5 sets bit 4; cameras left out of the list have
                // no box, so isSelected is false and their bits stay clear.
                if (camera != null && isSelected(camera)) mask.set(camera.getChannel() - 1);
            }
        }
        cameraMask = mask;
        return mask;
    }

    public BitMask getCameraMask() {
        return cameraMask;
    }
}
