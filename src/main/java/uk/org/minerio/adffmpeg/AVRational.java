/*
 * Wraps a native numerator and denominator pair; each value is read or written through ADFFMPEGJNI
 * at the stored address, and no arithmetic is done in Java.
 */
package uk.org.minerio.adffmpeg;

public class AVRational extends SWIG {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected AVRational(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(AVRational obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * An owned pair is freed only once; the address is zeroed either way.
   */
  public synchronized void delete() {
    if(swigCPtr != 0 && swigCMemOwn) {
      swigCMemOwn = false;
      ADFFMPEGJNI.delete_AVRational(swigCPtr);
    }
    swigCPtr = 0;
  }
  
  protected long getPointer() {
    return swigCPtr;
  }
  
  public void setNum(int value) {
    ADFFMPEGJNI.AVRational_num_set(swigCPtr, this, value);
  }
  
  public int getNum() {
    return ADFFMPEGJNI.AVRational_num_get(swigCPtr, this);
  }
  
  public void setDen(int value) {
    ADFFMPEGJNI.AVRational_den_set(swigCPtr, this, value);
  }
  
  public int getDen() {
    return ADFFMPEGJNI.AVRational_den_get(swigCPtr, this);
  }
  
  /**
   * Allocates a new native pair and owns it; the values are not set here, so assign them with
   * setNum and setDen.
   */
  public AVRational() {
    this(ADFFMPEGJNI.new_AVRational(), true);
  }
  
}
