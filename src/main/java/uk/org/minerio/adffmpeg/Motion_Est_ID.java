/*
 * Defines a closed set of ten named int-backed constants, and swigToEnum maps an int back to its
 * constant through the swigValues table. The first constant gets its number from the native layer.
 * Each later constant takes the next integer, because static initializers run in declaration order
 * and the constructors share the counter swigNext.
 */
package uk.org.minerio.adffmpeg;

public final class Motion_Est_ID {
  public final static Motion_Est_ID ME_ZERO = new Motion_Est_ID("ME_ZERO", ADFFMPEGJNI.ME_ZERO_get());
  public final static Motion_Est_ID ME_FULL = new Motion_Est_ID("ME_FULL");
  public final static Motion_Est_ID ME_LOG = new Motion_Est_ID("ME_LOG");
  public final static Motion_Est_ID ME_PHODS = new Motion_Est_ID("ME_PHODS");
  public final static Motion_Est_ID ME_EPZS = new Motion_Est_ID("ME_EPZS");
  public final static Motion_Est_ID ME_X1 = new Motion_Est_ID("ME_X1");
  public final static Motion_Est_ID ME_HEX = new Motion_Est_ID("ME_HEX");
  public final static Motion_Est_ID ME_UMH = new Motion_Est_ID("ME_UMH");
  public final static Motion_Est_ID ME_ITER = new Motion_Est_ID("ME_ITER");
  public final static Motion_Est_ID ME_TESA = new Motion_Est_ID("ME_TESA");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static Motion_Est_ID swigToEnum(int swigValue) {
    // The array is indexed directly only when slot n holds value n, which is true when ME_ZERO's
    // native value is 0. Otherwise, or for out-of-range input, every entry is scanned, and an
    // exception is thrown if none matches.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + Motion_Est_ID.class + " with value " + swigValue);
  }

  private Motion_Est_ID(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private Motion_Est_ID(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private Motion_Est_ID(String swigName, Motion_Est_ID swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static Motion_Est_ID[] swigValues = { ME_ZERO, ME_FULL, ME_LOG, ME_PHODS, ME_EPZS, ME_X1, ME_HEX, ME_UMH, ME_ITER, ME_TESA };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
