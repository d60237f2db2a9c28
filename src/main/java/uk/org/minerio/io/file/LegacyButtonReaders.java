package uk.org.minerio.io.file;

import java.io.File;
import java.util.ArrayList;

/**
 * Reads a device folder's control buttons from both legacy button files (siteinfo.ini and
 * Relaytext.ini).
 */
public final class LegacyButtonReaders {

    private LegacyButtonReaders() {
    }

    public static ArrayList<ControlButtonData> read(File directory) {
        ArrayList<ControlButtonData> buttons = new ArrayList<ControlButtonData>();
        buttons.addAll(new AquaLegacyButtonReader().getLegacyButtons(directory));
        buttons.addAll(new MineRioClientLegacyButtonReader().getLegacyButtons(directory));
        return buttons;
    }
}
