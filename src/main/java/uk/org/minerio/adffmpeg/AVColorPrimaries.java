/*
 * Enumerates colour primaries as fixed instances of a final class, each holding a name and an int
 * from an ADFFMPEGJNI getter; the last gets the previous value plus one. Lookup by int goes
 * through swigToEnum and the array declared after the constants.
 */
package uk.org.minerio.adffmpeg;

public final class AVColorPrimaries {
  public static final AVColorPrimaries AVCOL_PRI_BT709 = new AVColorPrimaries("AVCOL_PRI_BT709", ADFFMPEGJNI.AVCOL_PRI_BT709_get());
  public static final AVColorPrimaries AVCOL_PRI_UNSPECIFIED = new AVColorPrimaries("AVCOL_PRI_UNSPECIFIED", ADFFMPEGJNI.AVCOL_PRI_UNSPECIFIED_get());
  public static final AVColorPrimaries AVCOL_PRI_BT470M = new AVColorPrimaries("AVCOL_PRI_BT470M", ADFFMPEGJNI.AVCOL_PRI_BT470M_get());
  public static final AVColorPrimaries AVCOL_PRI_BT470BG = new AVColorPrimaries("AVCOL_PRI_BT470BG", ADFFMPEGJNI.AVCOL_PRI_BT470BG_get());
  public static final AVColorPrimaries AVCOL_PRI_SMPTE170M = new AVColorPrimaries("AVCOL_PRI_SMPTE170M", ADFFMPEGJNI.AVCOL_PRI_SMPTE170M_get());
  public static final AVColorPrimaries AVCOL_PRI_SMPTE240M = new AVColorPrimaries("AVCOL_PRI_SMPTE240M", ADFFMPEGJNI.AVCOL_PRI_SMPTE240M_get());
  public static final AVColorPrimaries AVCOL_PRI_FILM = new AVColorPrimaries("AVCOL_PRI_FILM", ADFFMPEGJNI.AVCOL_PRI_FILM_get());
  /**
   * Numbered by the counter that FILM's constructor left at FILM's value plus one.
   */
  public static final AVColorPrimaries AVCOL_PRI_NB = new AVColorPrimaries("AVCOL_PRI_NB");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * BT709 comes before UNSPECIFIED in the array, so slot 0 holds BT709. If BT709's value were,
   * say, 1, slot 1 would hold a constant with another value, the direct check would fail, and the
   * loop would find BT709 at index 0.
   */
  public static AVColorPrimaries swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + AVColorPrimaries.class + " with value " + swigValue);
  }

  private AVColorPrimaries(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  /**
   * Storing the value plus one in the shared counter lets a following name-only constant continue
   * the numbering.
   */
  private AVColorPrimaries(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private AVColorPrimaries(String swigName, AVColorPrimaries swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static AVColorPrimaries[] swigValues = { AVCOL_PRI_BT709, AVCOL_PRI_UNSPECIFIED, AVCOL_PRI_BT470M, AVCOL_PRI_BT470BG, AVCOL_PRI_SMPTE170M, AVCOL_PRI_SMPTE240M, AVCOL_PRI_FILM, AVCOL_PRI_NB };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
