/*
 * Maps native discard levels to a fixed set of Java constants. Each constant reads its integer
 * from ADFFMPEGJNI when the class loads, swigValue gives that integer back, and swigToEnum turns a
 * native integer into the matching constant.
 */
package uk.org.minerio.adffmpeg;

public final class AVDiscard {
  public static final AVDiscard AVDISCARD_NONE = new AVDiscard("AVDISCARD_NONE", ADFFMPEGJNI.AVDISCARD_NONE_get());
  public static final AVDiscard AVDISCARD_DEFAULT = new AVDiscard("AVDISCARD_DEFAULT", ADFFMPEGJNI.AVDISCARD_DEFAULT_get());
  public static final AVDiscard AVDISCARD_NONREF = new AVDiscard("AVDISCARD_NONREF", ADFFMPEGJNI.AVDISCARD_NONREF_get());
  public static final AVDiscard AVDISCARD_BIDIR = new AVDiscard("AVDISCARD_BIDIR", ADFFMPEGJNI.AVDISCARD_BIDIR_get());
  public static final AVDiscard AVDISCARD_NONKEY = new AVDiscard("AVDISCARD_NONKEY", ADFFMPEGJNI.AVDISCARD_NONKEY_get());
  public static final AVDiscard AVDISCARD_ALL = new AVDiscard("AVDISCARD_ALL", ADFFMPEGJNI.AVDISCARD_ALL_get());

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Tries the value as an array index first; for example, 3 returns swigValues[3] when that
   * constant's value is 3. Otherwise a linear scan searches every constant, and a value that
   * matches none throws IllegalArgumentException.
   */
  public static AVDiscard swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + AVDiscard.class + " with value " + swigValue);
  }

  private AVDiscard(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private AVDiscard(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    // Moves the counter past this value so that a later name-only constructor numbers on from
    // here.
    swigNext = swigValue+1;
  }

  private AVDiscard(String swigName, AVDiscard swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * Listed in declaration order, so the index fast path works whenever the native values run 0, 1,
   * 2 and so on in this order.
   */
  private static AVDiscard[] swigValues = { AVDISCARD_NONE, AVDISCARD_DEFAULT, AVDISCARD_NONREF, AVDISCARD_BIDIR, AVDISCARD_NONKEY, AVDISCARD_ALL };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;

}
