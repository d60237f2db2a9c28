/*
 * Lists colour transfer characteristics as five fixed instances of a final class. Four take their
 * int from ADFFMPEGJNI getters, and NB takes the counter, one past GAMMA28's value. swigToEnum
 * maps an int to its constant, and swigValue and toString go the other way.
 */
package uk.org.minerio.adffmpeg;

public final class AVColorTransferCharacteristic {
  public static final AVColorTransferCharacteristic AVCOL_TRC_BT709 = new AVColorTransferCharacteristic("AVCOL_TRC_BT709", ADFFMPEGJNI.AVCOL_TRC_BT709_get());
  public static final AVColorTransferCharacteristic AVCOL_TRC_UNSPECIFIED = new AVColorTransferCharacteristic("AVCOL_TRC_UNSPECIFIED", ADFFMPEGJNI.AVCOL_TRC_UNSPECIFIED_get());
  public static final AVColorTransferCharacteristic AVCOL_TRC_GAMMA22 = new AVColorTransferCharacteristic("AVCOL_TRC_GAMMA22", ADFFMPEGJNI.AVCOL_TRC_GAMMA22_get());
  public static final AVColorTransferCharacteristic AVCOL_TRC_GAMMA28 = new AVColorTransferCharacteristic("AVCOL_TRC_GAMMA28", ADFFMPEGJNI.AVCOL_TRC_GAMMA28_get());
  /**
   * If GAMMA28's getter returned 5, the counter would hold 6 and this constant would be 6.
   */
  public static final AVColorTransferCharacteristic AVCOL_TRC_NB = new AVColorTransferCharacteristic("AVCOL_TRC_NB");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Tries the direct slot only when the value is a valid index, then scans all five entries. No
   * match throws IllegalArgumentException naming the class and the value.
   */
  public static AVColorTransferCharacteristic swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + AVColorTransferCharacteristic.class + " with value " + swigValue);
  }

  private AVColorTransferCharacteristic(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private AVColorTransferCharacteristic(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private AVColorTransferCharacteristic(String swigName, AVColorTransferCharacteristic swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static AVColorTransferCharacteristic[] swigValues = { AVCOL_TRC_BT709, AVCOL_TRC_UNSPECIFIED, AVCOL_TRC_GAMMA22, AVCOL_TRC_GAMMA28, AVCOL_TRC_NB };
  /**
   * This reset runs after the constants and the array are initialised, so it leaves their values
   * untouched.
   */
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
