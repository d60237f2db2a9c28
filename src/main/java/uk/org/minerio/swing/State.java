package uk.org.minerio.swing;

/**
 * What a viewer is doing.
 */
public enum State {
    IDLE, LIVE, PLAY, PAUSED, REWIND, FORWARD;

    /** Puts the viewer into this state. */
    public void applyTo(JViewer viewer) {
        switch (this) {
            case IDLE: viewer.idle(); break;
            case LIVE: viewer.live(); break;
            case PLAY: viewer.play(); break;
            case PAUSED: viewer.stop(); break;
            case REWIND: viewer.rewind(); break;
            case FORWARD: viewer.fastForward(); break;
        }
    }
}
