/*
 * Reacts to property change events from the viewer and the record button. It stores a new PAR log
 * directory, opens a replay server connection for a chosen replay file and remembers that file's
 * folder, or enables or disables login while recording, depending on which property matched.
 */
package uk.org.minerio.observer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.SwingUtilities;

import uk.org.minerio.control.ViewerProperties;
import uk.org.minerio.replayserver.ReplayServerParameters;
import uk.org.minerio.swing.JVideoRecordSplitButton;

final class VideoButtonPropertyChangeHandler implements PropertyChangeListener {
    private final MineRioObserVer mineRioObserVer;

    /**
     * Constructs the video button property change handler.
     *
     * @param mineRioObserVer the minerio observer
     */
    VideoButtonPropertyChangeHandler(MineRioObserVer mineRioObserVer) {
        this.mineRioObserVer = mineRioObserVer;
    }

    @Override
    public void propertyChange(final PropertyChangeEvent ev) {
        if (ViewerProperties.parLogDirectory.matches(ev)) {
            // some() assumes every matching event carries a value.
            mineRioObserVer.properties.parLogDirectory.set(ViewerProperties.parLogDirectory.newValue(ev).some());
        } else if (ViewerProperties.parLogReplayState.matches(ev)) {
            final File replayFile = ViewerProperties.parLogReplayState.newValue(ev).some();
            final File[] files = {replayFile};
            final ReplayServerParameters rsp = new ReplayServerParameters(files);
            // Every replay server connection uses the one port held in
            // MineRioObserVer.replayServerPort.
            rsp.setPort(MineRioObserVer.replayServerPort);
            mineRioObserVer.handleReplayServerConnection(rsp);
            // The video directory is set to the replay file's folder only after the connection has
            // been handled.
            mineRioObserVer.properties.videoDirectory.set(files[0].getParentFile());
        } else if (JVideoRecordSplitButton.record.matches(ev)) {
            final boolean record = JVideoRecordSplitButton.record.newValue(ev).some();
            // invokeLater queues the visibility check and the login change onto the event dispatch
            // thread.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // Login is disabled while recording and enabled again when recording stops,
                    // but only if the child panel is visible at that moment.
                    if (mineRioObserVer.getJSiteTreePanel().isChildPanelVisible()) {
                        mineRioObserVer.edpPanel.setLoginEnabled(!record);
                    }
                }
            });
        }
    }

}
