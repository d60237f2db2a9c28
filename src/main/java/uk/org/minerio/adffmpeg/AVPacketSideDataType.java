/*
 * Models a native enumeration as a fixed set of Java constants, each pairing a name with the
 * integer code used across ADFFMPEGJNI; swigToEnum turns a code back into its constant.
 */
package uk.org.minerio.adffmpeg;

public final class AVPacketSideDataType {
  /**
   * Built by the name-only constructor while swigNext still holds its default zero, so this
   * constant's code is 0.
   */
  public final static AVPacketSideDataType AV_PKT_DATA_PALETTE = new AVPacketSideDataType("AV_PKT_DATA_PALETTE");
  
  public final int swigValue() {
    return swigValue;
  }
  
  public String toString() {
    return swigName;
  }
  
  public static AVPacketSideDataType swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    // Reached for any code other than 0, since that is the only code a constant carries.
    throw new IllegalArgumentException("No enum " + AVPacketSideDataType.class + " with value " + swigValue);
  }
  
  private AVPacketSideDataType(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }
  
  private AVPacketSideDataType(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }
  
  private AVPacketSideDataType(String swigName, AVPacketSideDataType swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }
  
  /**
   * Declared after the constant so the array holds it rather than null; swigNext's initialiser
   * runs later still and does not change the code already assigned.
   */
  private static AVPacketSideDataType[] swigValues = { AV_PKT_DATA_PALETTE };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
