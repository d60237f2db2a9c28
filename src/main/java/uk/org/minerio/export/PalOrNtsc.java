/*
 * Two video standards, each fixing a frame rate and picture size: PAL is 25 fps at 720x576 and
 * NTSC is 30 fps at 720x480. Export formats read these through the getters.
 */
package uk.org.minerio.export;

public enum PalOrNtsc {

    PAL(25, 720, 576),
    NTSC(30, 720, 480);

    private final int framesPerSecond;
    private final int width;
    private final int height;

    private PalOrNtsc(int framesPerSecond, int width, int height) {
        this.framesPerSecond = framesPerSecond;
        this.width = width;
        this.height = height;
    }

    public int getFramesPerSecond() {
        return framesPerSecond;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
