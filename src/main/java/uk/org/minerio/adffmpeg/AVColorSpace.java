/*
 * Enumerates colour spaces as instances of a final class pairing a name with an int from an
 * ADFFMPEGJNI getter, with the last one numbered one past SMPTE240M's value. Constants are built
 * in declaration order, then the lookup array used by swigToEnum, then the counter reset.
 */
package uk.org.minerio.adffmpeg;

public final class AVColorSpace {
  public static final AVColorSpace AVCOL_SPC_RGB = new AVColorSpace("AVCOL_SPC_RGB", ADFFMPEGJNI.AVCOL_SPC_RGB_get());
  public static final AVColorSpace AVCOL_SPC_BT709 = new AVColorSpace("AVCOL_SPC_BT709", ADFFMPEGJNI.AVCOL_SPC_BT709_get());
  public static final AVColorSpace AVCOL_SPC_UNSPECIFIED = new AVColorSpace("AVCOL_SPC_UNSPECIFIED", ADFFMPEGJNI.AVCOL_SPC_UNSPECIFIED_get());
  public static final AVColorSpace AVCOL_SPC_FCC = new AVColorSpace("AVCOL_SPC_FCC", ADFFMPEGJNI.AVCOL_SPC_FCC_get());
  public static final AVColorSpace AVCOL_SPC_BT470BG = new AVColorSpace("AVCOL_SPC_BT470BG", ADFFMPEGJNI.AVCOL_SPC_BT470BG_get());
  public static final AVColorSpace AVCOL_SPC_SMPTE170M = new AVColorSpace("AVCOL_SPC_SMPTE170M", ADFFMPEGJNI.AVCOL_SPC_SMPTE170M_get());
  public static final AVColorSpace AVCOL_SPC_SMPTE240M = new AVColorSpace("AVCOL_SPC_SMPTE240M", ADFFMPEGJNI.AVCOL_SPC_SMPTE240M_get());
  /**
   * SMPTE240M's constructor set the counter to its value plus one, and this constant takes that
   * value before incrementing the counter again.
   */
  public static final AVColorSpace AVCOL_SPC_NB = new AVColorSpace("AVCOL_SPC_NB");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * With duplicate values, it returns the directly indexed constant if that one matches, and
   * otherwise the earliest match in the array.
   */
  public static AVColorSpace swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + AVColorSpace.class + " with value " + swigValue);
  }

  private AVColorSpace(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private AVColorSpace(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  /**
   * Copies another constant's value to make an alias, and moves the counter past it as the int
   * constructor does.
   */
  private AVColorSpace(String swigName, AVColorSpace swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static AVColorSpace[] swigValues = { AVCOL_SPC_RGB, AVCOL_SPC_BT709, AVCOL_SPC_UNSPECIFIED, AVCOL_SPC_FCC, AVCOL_SPC_BT470BG, AVCOL_SPC_SMPTE170M, AVCOL_SPC_SMPTE240M, AVCOL_SPC_NB };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
