/*
 * Lists colour ranges as four fixed instances of a final class: three take ints from ADFFMPEGJNI
 * getters, and NB is one past JPEG's value. swigToEnum maps ints back using the array below.
 */
package uk.org.minerio.adffmpeg;

public final class AVColorRange {
  public static final AVColorRange AVCOL_RANGE_UNSPECIFIED = new AVColorRange("AVCOL_RANGE_UNSPECIFIED", ADFFMPEGJNI.AVCOL_RANGE_UNSPECIFIED_get());
  public static final AVColorRange AVCOL_RANGE_MPEG = new AVColorRange("AVCOL_RANGE_MPEG", ADFFMPEGJNI.AVCOL_RANGE_MPEG_get());
  public static final AVColorRange AVCOL_RANGE_JPEG = new AVColorRange("AVCOL_RANGE_JPEG", ADFFMPEGJNI.AVCOL_RANGE_JPEG_get());
  public static final AVColorRange AVCOL_RANGE_NB = new AVColorRange("AVCOL_RANGE_NB");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Values outside 0 to 3 skip the direct slot and go to the scan, which throws if nothing
   * matches.
   */
  public static AVColorRange swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + AVColorRange.class + " with value " + swigValue);
  }

  /**
   * Reads and then advances the shared counter, so a name-only constant gets the previous
   * constant's value plus one.
   */
  private AVColorRange(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private AVColorRange(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private AVColorRange(String swigName, AVColorRange swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * Declared after the constants so that it captures built instances rather than nulls.
   */
  private static AVColorRange[] swigValues = { AVCOL_RANGE_UNSPECIFIED, AVCOL_RANGE_MPEG, AVCOL_RANGE_JPEG, AVCOL_RANGE_NB };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
