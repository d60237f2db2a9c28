/*
 * Models audio service types as a closed set of instances of a final class, each pairing a name
 * with an int from an ADFFMPEGJNI getter. Static fields initialise top to bottom, so every
 * constant exists before the lookup array and the counter reset run. swigValue and toString give a
 * constant's int and name, and swigToEnum maps an int back to its constant.
 */
package uk.org.minerio.adffmpeg;

public final class AVAudioServiceType {
  public static final AVAudioServiceType AV_AUDIO_SERVICE_TYPE_MAIN = new AVAudioServiceType("AV_AUDIO_SERVICE_TYPE_MAIN", ADFFMPEGJNI.AV_AUDIO_SERVICE_TYPE_MAIN_get());
  public static final AVAudioServiceType AV_AUDIO_SERVICE_TYPE_EFFECTS = new AVAudioServiceType("AV_AUDIO_SERVICE_TYPE_EFFECTS", ADFFMPEGJNI.AV_AUDIO_SERVICE_TYPE_EFFECTS_get());
  public static final AVAudioServiceType AV_AUDIO_SERVICE_TYPE_VISUALLY_IMPAIRED = new AVAudioServiceType("AV_AUDIO_SERVICE_TYPE_VISUALLY_IMPAIRED", ADFFMPEGJNI.AV_AUDIO_SERVICE_TYPE_VISUALLY_IMPAIRED_get());
  public static final AVAudioServiceType AV_AUDIO_SERVICE_TYPE_HEARING_IMPAIRED = new AVAudioServiceType("AV_AUDIO_SERVICE_TYPE_HEARING_IMPAIRED", ADFFMPEGJNI.AV_AUDIO_SERVICE_TYPE_HEARING_IMPAIRED_get());
  public static final AVAudioServiceType AV_AUDIO_SERVICE_TYPE_DIALOGUE = new AVAudioServiceType("AV_AUDIO_SERVICE_TYPE_DIALOGUE", ADFFMPEGJNI.AV_AUDIO_SERVICE_TYPE_DIALOGUE_get());
  public static final AVAudioServiceType AV_AUDIO_SERVICE_TYPE_COMMENTARY = new AVAudioServiceType("AV_AUDIO_SERVICE_TYPE_COMMENTARY", ADFFMPEGJNI.AV_AUDIO_SERVICE_TYPE_COMMENTARY_get());
  public static final AVAudioServiceType AV_AUDIO_SERVICE_TYPE_EMERGENCY = new AVAudioServiceType("AV_AUDIO_SERVICE_TYPE_EMERGENCY", ADFFMPEGJNI.AV_AUDIO_SERVICE_TYPE_EMERGENCY_get());
  public static final AVAudioServiceType AV_AUDIO_SERVICE_TYPE_VOICE_OVER = new AVAudioServiceType("AV_AUDIO_SERVICE_TYPE_VOICE_OVER", ADFFMPEGJNI.AV_AUDIO_SERVICE_TYPE_VOICE_OVER_get());
  public static final AVAudioServiceType AV_AUDIO_SERVICE_TYPE_KARAOKE = new AVAudioServiceType("AV_AUDIO_SERVICE_TYPE_KARAOKE", ADFFMPEGJNI.AV_AUDIO_SERVICE_TYPE_KARAOKE_get());
  /**
   * Takes no getter value. The name-only constructor numbers it from the counter that KARAOKE's
   * constructor left, one past KARAOKE's value, so if that value were 8 this one would be 9.
   */
  public static final AVAudioServiceType AV_AUDIO_SERVICE_TYPE_NB = new AVAudioServiceType("AV_AUDIO_SERVICE_TYPE_NB");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Checks the slot whose index equals the value first, and accepts it only if that constant
   * really holds the value. Otherwise it scans in array order, so a duplicate value resolves to
   * the earliest match. Bounds are tested before indexing, so negative or oversized values reach
   * the scan and then the exception.
   */
  public static AVAudioServiceType swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + AVAudioServiceType.class + " with value " + swigValue);
  }

  private AVAudioServiceType(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private AVAudioServiceType(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private AVAudioServiceType(String swigName, AVAudioServiceType swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static AVAudioServiceType[] swigValues = { AV_AUDIO_SERVICE_TYPE_MAIN, AV_AUDIO_SERVICE_TYPE_EFFECTS, AV_AUDIO_SERVICE_TYPE_VISUALLY_IMPAIRED, AV_AUDIO_SERVICE_TYPE_HEARING_IMPAIRED, AV_AUDIO_SERVICE_TYPE_DIALOGUE, AV_AUDIO_SERVICE_TYPE_COMMENTARY, AV_AUDIO_SERVICE_TYPE_EMERGENCY, AV_AUDIO_SERVICE_TYPE_VOICE_OVER, AV_AUDIO_SERVICE_TYPE_KARAOKE, AV_AUDIO_SERVICE_TYPE_NB };
  /**
   * Runs only after every constant is built, so the constructors above read what the previous
   * constructor stored and never this zero.
   */
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
