/*
 * Type-safe enumeration of five parse modes, each pairing a name with an int. swigValue() gives
 * that int to AVStream's setter, and swigToEnum() turns a stored int back into the constant.
 */
package uk.org.minerio.adffmpeg;

public final class AVStreamParseType {
  public final static AVStreamParseType AVSTREAM_PARSE_NONE = new AVStreamParseType("AVSTREAM_PARSE_NONE");
  public final static AVStreamParseType AVSTREAM_PARSE_FULL = new AVStreamParseType("AVSTREAM_PARSE_FULL");
  public final static AVStreamParseType AVSTREAM_PARSE_HEADERS = new AVStreamParseType("AVSTREAM_PARSE_HEADERS");
  public final static AVStreamParseType AVSTREAM_PARSE_TIMESTAMPS = new AVStreamParseType("AVSTREAM_PARSE_TIMESTAMPS");
  public final static AVStreamParseType AVSTREAM_PARSE_FULL_ONCE = new AVStreamParseType("AVSTREAM_PARSE_FULL_ONCE");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static AVStreamParseType swigToEnum(int swigValue) {
    // Fast path: with default numbering, each constant sits at the index equal to its value, so
    // swigToEnum(2) returns swigValues[2]. The loop covers constants given explicit values, and no
    // match throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + AVStreamParseType.class + " with value " + swigValue);
  }

  private AVStreamParseType(String swigName) {
    this.swigName = swigName;
    // Constants take 0, 1, 2 and so on in declaration order, so NONE is 0 and FULL_ONCE is 4.
    this.swigValue = swigNext++;
  }

  private AVStreamParseType(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private AVStreamParseType(String swigName, AVStreamParseType swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static AVStreamParseType[] swigValues = { AVSTREAM_PARSE_NONE, AVSTREAM_PARSE_FULL, AVSTREAM_PARSE_HEADERS, AVSTREAM_PARSE_TIMESTAMPS, AVSTREAM_PARSE_FULL_ONCE };
  /**
   * This initializer runs after the constants above, which have already read the default 0 and
   * advanced it; only the constructors read it.
   */
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
