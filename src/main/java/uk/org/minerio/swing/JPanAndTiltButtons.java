/*
 * Builds a three-by-three pad of camera movement buttons on the inherited telemetry. The eight
 * compass moves surround a stop button, and every button is given the same stop action as its
 * second runnable. setDefaultSpeed passes a speed straight on to the telemetry.
 */
package uk.org.minerio.swing;

import java.awt.GridLayout;

/**
 * Pan and tilt: eight direction buttons around a stop button. A direction moves the camera while
 * its button is held down.
 */
public class JPanAndTiltButtons extends TelemetryButtons {
    public JPanAndTiltButtons() {
        super(new GridLayout(3, 3));
        // All nine buttons share this one stop action, and the centre button uses it for both of
        // its actions.
        final Runnable stop = new Runnable() {
            public void run() {
                telemetry.allStop();
            }
        };
        // GridLayout fills row by row, so this add order puts north-west top left, stop in the
        // centre and south-east bottom right.
        add(hold("\u2196", new Runnable() { public void run() { telemetry.moveNorthWest(); } }, stop));
        add(hold("\u2191", new Runnable() { public void run() { telemetry.moveNorth(); } }, stop));
        add(hold("\u2197", new Runnable() { public void run() { telemetry.moveNorthEast(); } }, stop));
        add(hold("\u2190", new Runnable() { public void run() { telemetry.moveWest(); } }, stop));
        add(hold("\u25a0", stop, stop));
        add(hold("\u2192", new Runnable() { public void run() { telemetry.moveEast(); } }, stop));
        add(hold("\u2199", new Runnable() { public void run() { telemetry.moveSouthWest(); } }, stop));
        add(hold("\u2193", new Runnable() { public void run() { telemetry.moveSouth(); } }, stop));
        add(hold("\u2198", new Runnable() { public void run() { telemetry.moveSouthEast(); } }, stop));
    }

    public void setDefaultSpeed(int speed) {
        telemetry.setDefaultSpeed(speed);
    }
}
