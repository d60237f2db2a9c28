/*
 * Maps native sample-format codes to Java constants. The first constant takes its code from native
 * code, and each later one takes the next integer in declaration order. swigToEnum reverses the
 * mapping.
 */
package uk.org.minerio.adffmpeg;

public final class AVSampleFormat {
  /**
   * This constructor sets swigNext to the native code plus one. If that code is v, U8 gets v+1,
   * S16 gets v+2, and so on up to NB at v+6.
   */
  public final static AVSampleFormat AV_SAMPLE_FMT_NONE = new AVSampleFormat("AV_SAMPLE_FMT_NONE", ADFFMPEGJNI.AV_SAMPLE_FMT_NONE_get());
  public final static AVSampleFormat AV_SAMPLE_FMT_U8 = new AVSampleFormat("AV_SAMPLE_FMT_U8");
  public final static AVSampleFormat AV_SAMPLE_FMT_S16 = new AVSampleFormat("AV_SAMPLE_FMT_S16");
  public final static AVSampleFormat AV_SAMPLE_FMT_S32 = new AVSampleFormat("AV_SAMPLE_FMT_S32");
  public final static AVSampleFormat AV_SAMPLE_FMT_FLT = new AVSampleFormat("AV_SAMPLE_FMT_FLT");
  public final static AVSampleFormat AV_SAMPLE_FMT_DBL = new AVSampleFormat("AV_SAMPLE_FMT_DBL");
  public final static AVSampleFormat AV_SAMPLE_FMT_NB = new AVSampleFormat("AV_SAMPLE_FMT_NB");
  
  public final int swigValue() {
    return swigValue;
  }
  
  public String toString() {
    return swigName;
  }
  
  public static AVSampleFormat swigToEnum(int swigValue) {
    // The index shortcut only hits when a constant's code equals its array position. Otherwise the
    // linear scan finds it, and a code with no constant throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + AVSampleFormat.class + " with value " + swigValue);
  }
  
  private AVSampleFormat(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }
  
  private AVSampleFormat(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }
  
  private AVSampleFormat(String swigName, AVSampleFormat swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }
  
  /**
   * Must follow the constants or it would capture nulls; the swigNext initialiser below runs only
   * after every constant is built, so it does not change their codes.
   */
  private static AVSampleFormat[] swigValues = { AV_SAMPLE_FMT_NONE, AV_SAMPLE_FMT_U8, AV_SAMPLE_FMT_S16, AV_SAMPLE_FMT_S32, AV_SAMPLE_FMT_FLT, AV_SAMPLE_FMT_DBL, AV_SAMPLE_FMT_NB };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
