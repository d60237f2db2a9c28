/*
 * Builds a panel of telemetry buttons. Six buttons, made by the inherited hold helper, run one
 * action when pressed and another when released. Four toggle buttons after them switch the
 * auxiliary outputs on and off through the inherited telemetry field's tcs. The layout starts as
 * two columns, and setButtonArrangement can change it to a single row.
 */
package uk.org.minerio.swing;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;

/**
 * Zoom, focus and iris (each acting while held down) and the four auxiliary outputs (toggles).
 */
public class JAuxTelemetryButtons extends TelemetryButtons {
    public JAuxTelemetryButtons() {
        // Zero rows with two columns lets the grid add a row for each pair of buttons, so the ten
        // buttons fill five rows.
        super(new GridLayout(0, 2));
        add(hold("Zoom +", new Runnable() { public void run() { telemetry.startZoomIn(); } }, new Runnable() { public void run() { telemetry.stopZoomIn(); } }));
        add(hold("Zoom -", new Runnable() { public void run() { telemetry.startZoomOut(); } }, new Runnable() { public void run() { telemetry.stopZoomOut(); } }));
        add(hold("Focus +", new Runnable() { public void run() { telemetry.startFocusIn(); } }, new Runnable() { public void run() { telemetry.stopFocusIn(); } }));
        add(hold("Focus -", new Runnable() { public void run() { telemetry.startFocusOut(); } }, new Runnable() { public void run() { telemetry.stopFocusOut(); } }));
        add(hold("Iris +", new Runnable() { public void run() { telemetry.startIrisOpen(); } }, new Runnable() { public void run() { telemetry.stopIrisOpen(); } }));
        add(hold("Iris -", new Runnable() { public void run() { telemetry.startIrisClose(); } }, new Runnable() { public void run() { telemetry.stopIrisClose(); } }));
        for (int aux = 1; aux <= 4; aux++) {
            // A final copy of the loop counter, because the listener must capture a value that is
            // fixed for this button.
            final int n = aux;
            final JToggleButton button = new JToggleButton("Aux " + aux);
            button.setFocusable(false);
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The toggle's state after the click picks start or stop; aux 4 takes the
                    // default branch.
                    boolean on = button.isSelected();
                    switch (n) {
                        case 1: if (on) telemetry.tcs.startAux1(); else telemetry.tcs.stopAux1(); break;
                        case 2: if (on) telemetry.tcs.startAux2(); else telemetry.tcs.stopAux2(); break;
                        case 3: if (on) telemetry.tcs.startAux3(); else telemetry.tcs.stopAux3(); break;
                        default: if (on) telemetry.tcs.startAux4(); else telemetry.tcs.stopAux4();
                    }
                }
            });
            add(button);
        }
    }

    /** 1: two columns; otherwise one row. */
    public void setButtonArrangement(int arrangement) {
        setLayout(arrangement == 1 ? new GridLayout(0, 2) : new GridLayout(1, 0));
        // revalidate makes the new layout take effect on the existing buttons.
        revalidate();
    }
}
