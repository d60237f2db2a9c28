/*
 * Wraps a per-stream info record behind a long handle with the same ownership rules as AVStream.
 * ADFFMPEGJNI accessors take the handle, delete() releases it only when owned, and instances
 * obtained from AVStream.getInfo() are not owned.
 */
package uk.org.minerio.adffmpeg;

public class AVStream_info extends SWIG {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected AVStream_info(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(AVStream_info obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Clears ownership before the release call and zeroes the handle afterwards, so repeated calls
   * or a later finalize() do nothing.
   */
  public synchronized void delete() {
    if(swigCPtr != 0 && swigCMemOwn) {
      swigCMemOwn = false;
      ADFFMPEGJNI.delete_AVStream_info(swigCPtr);
    }
    swigCPtr = 0;
  }

  protected long getPointer() {
    return swigCPtr;
  }


  public AVStream_info() {
    this(ADFFMPEGJNI.new_AVStream_info(), true);
  }

  public void setLast_dts(long value) {
    ADFFMPEGJNI.AVStream_info_last_dts_set(swigCPtr, this, value);
  }

  public long getLast_dts() {
    return ADFFMPEGJNI.AVStream_info_last_dts_get(swigCPtr, this);
  }

  public void setDuration_gcd(long value) {
    ADFFMPEGJNI.AVStream_info_duration_gcd_set(swigCPtr, this, value);
  }

  public long getDuration_gcd() {
    return ADFFMPEGJNI.AVStream_info_duration_gcd_get(swigCPtr, this);
  }

  public void setDuration_count(int value) {
    ADFFMPEGJNI.AVStream_info_duration_count_set(swigCPtr, this, value);
  }

  public int getDuration_count() {
    return ADFFMPEGJNI.AVStream_info_duration_count_get(swigCPtr, this);
  }

  /**
   * Only the raw handle of the SWIGTYPE_p_double is forwarded, and null sends 0.
   */
  public void setDuration_error(SWIGTYPE_p_double value) {
    ADFFMPEGJNI.AVStream_info_duration_error_set(swigCPtr, this, SWIGTYPE_p_double.getCPtr(value));
  }

  /**
   * Returns null for a zero handle; otherwise it returns a non-owning SWIGTYPE_p_double wrapper
   * built afresh on each call.
   */
  public SWIGTYPE_p_double getDuration_error() {
    long cPtr = ADFFMPEGJNI.AVStream_info_duration_error_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_double(cPtr, false);
  }

  public void setCodec_info_duration(long value) {
    ADFFMPEGJNI.AVStream_info_codec_info_duration_set(swigCPtr, this, value);
  }

  public long getCodec_info_duration() {
    return ADFFMPEGJNI.AVStream_info_codec_info_duration_get(swigCPtr, this);
  }

}
