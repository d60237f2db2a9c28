/*
 * Wraps a codec pointer held as a long, and frees it through ADFFMPEGJNI.delete_AVCodec only if
 * this wrapper owns it.
 */
package uk.org.minerio.adffmpeg;

public class AVCodec extends SWIG {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected AVCodec(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(AVCodec obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Clears ownership and the pointer, so repeated calls, including the one from finalize, free at
   * most once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ADFFMPEGJNI.delete_AVCodec(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  protected long getPointer() {
    return swigCPtr;
  }
  
  public AVCodec() {
    this(ADFFMPEGJNI.new_AVCodec(), true);
  }
  
}
