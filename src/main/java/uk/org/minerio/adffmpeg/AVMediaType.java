/*
 * Fixed named constants for kinds of media, each paired with an int that matches the native
 * library. UNKNOWN's value is fetched from the library when the class loads; each later constant
 * takes the previous value plus one, and swigToEnum maps a value back to its constant.
 */
package uk.org.minerio.adffmpeg;

/**
 * The kind of data a stream carries. UNKNOWN is fetched from the native library; the others
 * count up from it.
 */
public final class AVMediaType {
  public static final AVMediaType AVMEDIA_TYPE_UNKNOWN = new AVMediaType("AVMEDIA_TYPE_UNKNOWN", ADFFMPEGJNI.AVMEDIA_TYPE_UNKNOWN_get());
  /**
   * For example, if the library gives u for UNKNOWN, then VIDEO is u+1, AUDIO is u+2 and NB is
   * u+6.
   */
  public static final AVMediaType AVMEDIA_TYPE_VIDEO = new AVMediaType("AVMEDIA_TYPE_VIDEO");
  public static final AVMediaType AVMEDIA_TYPE_AUDIO = new AVMediaType("AVMEDIA_TYPE_AUDIO");
  public static final AVMediaType AVMEDIA_TYPE_DATA = new AVMediaType("AVMEDIA_TYPE_DATA");
  public static final AVMediaType AVMEDIA_TYPE_SUBTITLE = new AVMediaType("AVMEDIA_TYPE_SUBTITLE");
  public static final AVMediaType AVMEDIA_TYPE_ATTACHMENT = new AVMediaType("AVMEDIA_TYPE_ATTACHMENT");
  public static final AVMediaType AVMEDIA_TYPE_NB = new AVMediaType("AVMEDIA_TYPE_NB");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static AVMediaType swigToEnum(int swigValue) {
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    // A value that matches no constant is an error, not null.
    throw new IllegalArgumentException("No enum " + AVMediaType.class + " with value " + swigValue);
  }

  private AVMediaType(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private AVMediaType(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    // Sets the counter so the constants that follow continue from this value.
    swigNext = swigValue+1;
  }

  /**
   * Must list every constant, since swigToEnum searches only this array.
   */
  private static AVMediaType[] swigValues = { AVMEDIA_TYPE_UNKNOWN, AVMEDIA_TYPE_VIDEO, AVMEDIA_TYPE_AUDIO, AVMEDIA_TYPE_DATA, AVMEDIA_TYPE_SUBTITLE, AVMEDIA_TYPE_ATTACHMENT, AVMEDIA_TYPE_NB };
  /**
   * Static fields initialise in textual order, so this reset to 0 runs after every constant is
   * built and does not change their values.
   */
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
