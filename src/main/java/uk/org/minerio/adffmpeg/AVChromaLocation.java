/*
 * Lists chroma sample locations as fixed instances of a final class, each holding a name and an
 * int from an ADFFMPEGJNI getter, with the last one numbered one past the value before it.
 * swigToEnum turns an int back into a constant through the array, which is filled after all
 * constants exist.
 */
package uk.org.minerio.adffmpeg;

public final class AVChromaLocation {
  public static final AVChromaLocation AVCHROMA_LOC_UNSPECIFIED = new AVChromaLocation("AVCHROMA_LOC_UNSPECIFIED", ADFFMPEGJNI.AVCHROMA_LOC_UNSPECIFIED_get());
  public static final AVChromaLocation AVCHROMA_LOC_LEFT = new AVChromaLocation("AVCHROMA_LOC_LEFT", ADFFMPEGJNI.AVCHROMA_LOC_LEFT_get());
  public static final AVChromaLocation AVCHROMA_LOC_CENTER = new AVChromaLocation("AVCHROMA_LOC_CENTER", ADFFMPEGJNI.AVCHROMA_LOC_CENTER_get());
  public static final AVChromaLocation AVCHROMA_LOC_TOPLEFT = new AVChromaLocation("AVCHROMA_LOC_TOPLEFT", ADFFMPEGJNI.AVCHROMA_LOC_TOPLEFT_get());
  public static final AVChromaLocation AVCHROMA_LOC_TOP = new AVChromaLocation("AVCHROMA_LOC_TOP", ADFFMPEGJNI.AVCHROMA_LOC_TOP_get());
  public static final AVChromaLocation AVCHROMA_LOC_BOTTOMLEFT = new AVChromaLocation("AVCHROMA_LOC_BOTTOMLEFT", ADFFMPEGJNI.AVCHROMA_LOC_BOTTOMLEFT_get());
  public static final AVChromaLocation AVCHROMA_LOC_BOTTOM = new AVChromaLocation("AVCHROMA_LOC_BOTTOM", ADFFMPEGJNI.AVCHROMA_LOC_BOTTOM_get());
  /**
   * Its value comes from the shared counter, which the BOTTOM constructor set to BOTTOM's value
   * plus one.
   */
  public static final AVChromaLocation AVCHROMA_LOC_NB = new AVChromaLocation("AVCHROMA_LOC_NB");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * When values run 0, 1, 2 and so on in array order, value 4 hits slot 4 straight away. When a
   * slot holds another value, the loop scans the whole array, and an unmatched value throws
   * IllegalArgumentException.
   */
  public static AVChromaLocation swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + AVChromaLocation.class + " with value " + swigValue);
  }

  private AVChromaLocation(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private AVChromaLocation(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private AVChromaLocation(String swigName, AVChromaLocation swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * Declaration order here fixes the fast-path index of each constant and decides which duplicate
   * the scan finds first.
   */
  private static AVChromaLocation[] swigValues = { AVCHROMA_LOC_UNSPECIFIED, AVCHROMA_LOC_LEFT, AVCHROMA_LOC_CENTER, AVCHROMA_LOC_TOPLEFT, AVCHROMA_LOC_TOP, AVCHROMA_LOC_BOTTOMLEFT, AVCHROMA_LOC_BOTTOM, AVCHROMA_LOC_NB };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
