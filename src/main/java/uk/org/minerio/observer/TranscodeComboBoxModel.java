package uk.org.minerio.observer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

import uk.org.minerio.control.TranscodeProfiles;

/**
 * Choices of the replay transcode combo: the device defaults, no transcoding, then the profiles
 * named in Options (read afresh each time, so edits show at once).
 */
final class TranscodeComboBoxModel extends AbstractListModel implements ComboBoxModel {
    private final MineRioObserVer observer;
    private Object selected = TranscodeProfiles.DEFAULTS;

    TranscodeComboBoxModel(MineRioObserVer observer) {
        this.observer = observer;
    }

    private List<String> items() {
        List<String> items = new ArrayList<String>();
        items.add(TranscodeProfiles.DEFAULTS);
        items.add(TranscodeProfiles.NO_TRANSCODING);
        items.addAll(observer.getTranscodeProfiles().keySet());
        return items;
    }

    public int getSize() {
        return items().size();
    }

    public Object getElementAt(int index) {
        return items().get(index);
    }

    public void setSelectedItem(Object item) {
        selected = item;
        fireContentsChanged(this, -1, -1);
    }

    public Object getSelectedItem() {
        return selected;
    }
}
