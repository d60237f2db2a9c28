/*
 * A grid of preset buttons 1 to 9 plus Store and Cmd, all acting on the inherited telemetry. Store
 * is a toggle that the preset buttons read: while it is down, a click saves the current position
 * to that preset and releases Store; otherwise the click goes to the preset.
 */
package uk.org.minerio.swing;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;

/**
 * Camera presets 1 to 9: a click goes to the preset, or stores the current position there while
 * "Store" is down. "Cmd" sends a raw telemetry command typed by the user.
 */
public class JTelemetryPresetButtonGrid extends TelemetryButtons {
    private final JToggleButton store = new JToggleButton("Store");
    private final JButton command = new JButton("Cmd");

    public JTelemetryPresetButtonGrid() {
        // Three columns: the presets fill three rows, and Store and Cmd start a fourth.
        super(new GridLayout(0, 3));
        for (int preset = 1; preset <= 9; preset++) {
            // Copied because each anonymous listener needs its own fixed number, not the loop
            // variable that keeps changing.
            final int n = preset;
            JButton button = new JButton(String.valueOf(preset));
            button.setFocusable(false);
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (store.isSelected()) {
                        telemetry.setPreset(n);
                        store.setSelected(false);
                    } else {
                        telemetry.gotoPreset(n);
                    }
                }
            });
            add(button);
        }
        store.setFocusable(false);
        command.setFocusable(false);
        command.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String raw = JOptionPane.showInputDialog(JTelemetryPresetButtonGrid.this, "Telemetry command");
                // A cancelled dialog returns null; blank input sends nothing, and any other
                // command is trimmed before it is sent.
                if (raw != null && raw.trim().length() > 0) telemetry.sendCommand(raw.trim());
            }
        });
        add(store);
        add(command);
    }

    public void setStoreEnabled(boolean enabled) {
        store.setVisible(enabled);
        // A hidden Store is also released, so clicks cannot go on storing while it can't be seen.
        if (!enabled) store.setSelected(false);
    }

    public void setCommandModeButtonVisible(boolean visible) {
        command.setVisible(visible);
    }
}
