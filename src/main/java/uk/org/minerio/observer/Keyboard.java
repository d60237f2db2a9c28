package uk.org.minerio.observer;

import fj.data.Option;

import javax.swing.JPanel;

import uk.org.minerio.swing.JTimeSlider;

/**
 * One variant of the bottom control panel: the panel itself and, for the replay variants, its time
 * slider.
 */
final class Keyboard {
    final JPanel panel;
    final Option<JTimeSlider> slider;

    Keyboard(JPanel panel, Option<JTimeSlider> slider) {
        this.panel = panel;
        this.slider = slider;
    }
}
