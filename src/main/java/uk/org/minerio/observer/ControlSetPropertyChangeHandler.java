/*
 * Reacts to viewer property change events by updating the main window on the Swing event thread. A
 * host change sets the connected state when a host appears or disappears and, when a different
 * host is selected, looks up its device in the site tree and refreshes the site information tab,
 * the site plan tab, the control buttons and telemetry auto-hide. A state change retitles the
 * first tab as live or replay, and an image-format change relabels the format button. The last
 * host seen is kept between events so that reselecting the same host does not reload its tabs.
 */
package uk.org.minerio.observer;

import fj.data.Option;

import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

import uk.org.minerio.control.Host;
import uk.org.minerio.control.Hosts;
import uk.org.minerio.control.ViewerProperties;
import uk.org.minerio.swing.JSiteTreePanel;
import uk.org.minerio.swing.MineRioDevice;
import uk.org.minerio.swing.State;

final class ControlSetPropertyChangeHandler implements PropertyChangeListener {
    /**
     * Host from the previous host event, or null when there was none; it is read and written only
     * inside the runnable queued by propertyChange.
     */
    private Host                                   oldHost;
    private final MineRioObserVer                    mineRioObserVer;

    ControlSetPropertyChangeHandler(final MineRioObserVer mineRioObserVer) {
        super();
        this.mineRioObserVer = mineRioObserVer;
    }

    private void handleSitePlan(final MineRioDevice mineRioDevice) {
        // Queued to the event thread because it changes the tabbed pane; a device with a plan
        // image shows that image and adds the tab once, while a device without one removes the tab
        // if present.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                final Image sitePlanImage = mineRioDevice.getSitePlanAsImage();

                if(sitePlanImage != null) {
                    mineRioObserVer.getSitePlanTab().setImage(sitePlanImage);
                    if(mineRioObserVer.tabbedPane.get().indexOfComponent(mineRioObserVer.getSitePlanTab()) == -1) {
                        mineRioObserVer.tabbedPane.get().add(mineRioObserVer.getSitePlanTab(), MineRioObserVer.SITE_PLAN_TAB);
                    }
                } else {
                    if(mineRioObserVer.tabbedPane.get().indexOfComponent(mineRioObserVer.getSitePlanTab()) != -1) {
                        mineRioObserVer.tabbedPane.get().remove(mineRioObserVer.getSitePlanTab());
                    }
                }
            }
        });
    }

    private void handleSiteInfo(final MineRioDevice mineRioDevice) {
        SwingUtilities.invokeLater(new Runnable() {
            public void runRTF() {

                // The device is given the tab's text pane, and its returned flag decides whether
                // the tab is shown.
                boolean siteInfoFlag = mineRioDevice.getSiteText(mineRioObserVer.getSiteInfoTab().getTextPane());

                if(siteInfoFlag) {
                    // Add site information tab if not already added
                    if(mineRioObserVer.tabbedPane.get().indexOfComponent(mineRioObserVer.getSiteInfoTab()) == -1) {
                      // The caret is moved to the start and the tab refreshed only when the tab is
                      // being added, so an already visible tab is left as it is.
                      mineRioObserVer.getSiteInfoTab().getTextPane().setCaretPosition(0);
                      mineRioObserVer.getSiteInfoTab().updateSiteInfo();
                      mineRioObserVer.tabbedPane.get().add(mineRioObserVer.getSiteInfoTab(), MineRioObserVer.SITE_INFO_TAB);
                    }
                } else {
                    // Disable site information tab
                    mineRioObserVer.tabbedPane.get().remove(mineRioObserVer.getSiteInfoTab());
                }
            }

            @Override
            public void run() {
                runRTF();
            }
        });
    }

    // Observe viewer property changes and update the display accordingly
    @Override
    public void propertyChange(final PropertyChangeEvent ev) {
        // All handling is queued onto the Swing event thread, where the tab pane and buttons are
        // changed.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The transcode combo box is repainted on every property event, whichever property
                // changed.
                mineRioObserVer.transcodeComboBox.repaint();

                if(ViewerProperties.host.matches(ev)) {
                    final Option<Host> newHost = ViewerProperties.host.newValue(ev);
                    final Option<String> oldValue = ViewerProperties.host.oldValue(ev).map(Hosts.toString);
                    // Connected changes only on an edge: none to some sets true, some to none sets
                    // false, and a switch between two hosts leaves it as it is.
                    if(oldValue.isNone() && newHost.isSome()) {
                        mineRioObserVer.setConnected(true);
                    } else if (oldValue.isSome() && newHost.isNone()) {
                        mineRioObserVer.setConnected(false);
                    }

                    if(newHost.isSome()) {
                        final MineRioDevice mineRioDevice = JSiteTreePanel.getJSiteTree().getImageServerFromAddress(newHost.some());
                        // Reloading is skipped when the new host equals the previous one; a host
                        // with no device in the site tree also changes nothing here.
                        if(!newHost.some().equals(oldHost)) {
                            if(mineRioDevice != null) {
                                handleSiteInfo(mineRioDevice);
                                handleSitePlan(mineRioDevice);
                                mineRioObserVer.handleControlButtonChange(mineRioDevice);
                                // Telemetry controls auto-hide unless the device asks to always
                                // show them.
                                mineRioObserVer.setTelemetryAutoHide(!mineRioDevice.getAlwaysShowTelemetryControlsAsBoolean());
                            }
                        }
                    } else {
                        mineRioObserVer.handleControlButtonChange(null);
                    }

                    // Recorded after handling so the next event compares against it; no host is
                    // stored as null, so any later host counts as changed.
                    oldHost = newHost.orSome((Host)null);
                } else if( ViewerProperties.state.matches(ev) ) {
                    // Any state other than LIVE or IDLE gives tab 0 the REPLAY title, and LIVE or
                    // IDLE give it LIVE; if the pane has no tab at index 0, the exception is
                    // logged as a warning and no title is set.
                    if (!ViewerProperties.state.newValue(ev).some().equals(State.LIVE) && !ViewerProperties.state.newValue(ev).some().equals(State.IDLE)) {
                           try {
                               mineRioObserVer.tabbedPane.get().setTitleAt(0, MineRioObserVer.REPLAY);
                           }
                           catch(ArrayIndexOutOfBoundsException ex) {
                               mineRioObserVer.log.warn("[2] Unable to select JViewer tab: "+ex.getMessage());
                           }
                       } else {
                           try {
                               mineRioObserVer.tabbedPane.get().setTitleAt(0, MineRioObserVer.LIVE);
                           }
                           catch(ArrayIndexOutOfBoundsException ex) {
                               mineRioObserVer.log.warn("[1] Unable to select JViewer tab: "+ex.getMessage());
                           }
                       }
                } else if (ViewerProperties.imageFormat.matches(ev)) {
                    // Only the exact value mp4 shows MPEG4; every other format is labelled MJPEG.
                    if(ViewerProperties.imageFormat.newValue(ev).some().equals("mp4")) {
                        mineRioObserVer.getImageFormatButton().setText("MPEG4");
                    } else {
                        mineRioObserVer.getImageFormatButton().setText("MJPEG");
                    }
                }
            }
        });
   }
}
