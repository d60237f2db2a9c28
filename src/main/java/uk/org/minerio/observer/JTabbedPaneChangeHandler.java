package uk.org.minerio.observer;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Follows the main tabs: the show/hide events toggle stays in step with the Events tab being
 * there, and the Site Info tab is brought up to date when it is shown.
 */
final class JTabbedPaneChangeHandler implements ChangeListener {
    private final MineRioObserVer observer;

    JTabbedPaneChangeHandler(MineRioObserVer observer) {
        this.observer = observer;
    }

    public void stateChanged(ChangeEvent e) {
        JTabbedPane pane = (JTabbedPane) e.getSource();
        boolean eventsShown = pane.indexOfTab(MineRioObserVer.EVENTS_TAB) != -1;
        if (observer.showHideEventsButton.isSelected() != eventsShown) {
            observer.showHideEventsButton.setSelected(eventsShown);
        }
        if (pane.getSelectedIndex() != -1 && MineRioObserVer.SITE_INFO_TAB.equals(pane.getTitleAt(pane.getSelectedIndex()))) {
            observer.getSiteInfoTab().updateSiteInfo();
        }
    }
}
