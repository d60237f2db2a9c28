package uk.org.minerio.control;

/**
 * A control told of the accelerometer readings of the viewer's video.
 */
public interface AccelerometerControl extends MineRioControl, MinimalAccelerometerControl {
}
