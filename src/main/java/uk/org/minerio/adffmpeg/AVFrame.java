/*
 * Wraps a native frame by address and exposes only its pts field through ADFFMPEGJNI, with delete
 * freeing the struct only when this wrapper owns it.
 */
package uk.org.minerio.adffmpeg;

public class AVFrame extends SWIG {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected AVFrame(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(AVFrame obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ADFFMPEGJNI.delete_AVFrame(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected long getPointer() { 
    return swigCPtr;
  }

  /** 
   * presentation timestamp in time_base units
   */
  public void setPts(long value) {
    ADFFMPEGJNI.AVFrame_pts_set(swigCPtr, this, value);
  }

  public long getPts() {
    return ADFFMPEGJNI.AVFrame_pts_get(swigCPtr, this);
  }

  /**
   * Allocates a new native frame owned by this wrapper.
   */
  public AVFrame() {
    this(ADFFMPEGJNI.new_AVFrame(), true);
  }

}
