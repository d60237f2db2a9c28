package uk.org.minerio.observer;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * The show/hide events toggle: adds the Events tab and shows it, or removes it again. The next and
 * previous event buttons work only while the tab is there.
 */
final class ShowHideEventsHandler implements ItemListener {
    private final MineRioObserVer observer;

    ShowHideEventsHandler(MineRioObserVer observer) {
        this.observer = observer;
    }

    public void itemStateChanged(ItemEvent e) {
        boolean show = e.getStateChange() == ItemEvent.SELECTED;
        if (show) {
            observer.tabbedPane.get().add(observer.getJEventDBPanel(), MineRioObserVer.EVENTS_TAB);
            observer.tabbedPane.get().setSelectedComponent(observer.getJEventDBPanel());
        } else {
            observer.tabbedPane.get().remove(observer.getJEventDBPanel());
        }
        observer.gotoNextEventButton.setEnabled(show);
        observer.gotoPreviousEventButton.setEnabled(show);
    }
}
