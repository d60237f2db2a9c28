/*
 * Wraps a native fraction of three long fields, val, num and den, each read and written through
 * ADFFMPEGJNI by address. Native memory is freed only by a wrapper that owns it, once, on delete
 * or finalize.
 */
package uk.org.minerio.adffmpeg;

/** 
 * Fractional number.
 */
public class AVFrac extends SWIG {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected AVFrac(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(AVFrac obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * The ownership flag is dropped before the native free so that repeated calls cannot free twice.
   * The address is always zeroed so that this wrapper stops pointing at the struct.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ADFFMPEGJNI.delete_AVFrac(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected long getPointer() { 
    return swigCPtr;
  }

  public void setVal(long value) {
    ADFFMPEGJNI.AVFrac_val_set(swigCPtr, this, value);
  }

  public long getVal() {
    return ADFFMPEGJNI.AVFrac_val_get(swigCPtr, this);
  }

  public void setNum(long value) {
    ADFFMPEGJNI.AVFrac_num_set(swigCPtr, this, value);
  }

  public long getNum() {
    return ADFFMPEGJNI.AVFrac_num_get(swigCPtr, this);
  }

  public void setDen(long value) {
    ADFFMPEGJNI.AVFrac_den_set(swigCPtr, this, value);
  }

  public long getDen() {
    return ADFFMPEGJNI.AVFrac_den_get(swigCPtr, this);
  }

  /**
   * Allocates a new native fraction that this wrapper owns and will free.
   */
  public AVFrac() {
    this(ADFFMPEGJNI.new_AVFrac(), true);
  }

}
