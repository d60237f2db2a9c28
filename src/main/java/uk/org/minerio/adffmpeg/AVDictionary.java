/*
 * Wraps a dictionary through a pointer, with count and elems accessors that pass that pointer to
 * ADFFMPEGJNI. delete frees the dictionary only when this wrapper owns it, and finalize calls
 * delete.
 */
package uk.org.minerio.adffmpeg;

public class AVDictionary extends SWIG {
  
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected AVDictionary(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(AVDictionary obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ADFFMPEGJNI.delete_AVDictionary(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  protected long getPointer() {
    return swigCPtr;
    
  }
  
  public void setCount(int value) {
    ADFFMPEGJNI.AVDictionary_count_set(swigCPtr, this, value);
  }
  
  public int getCount() {
    return ADFFMPEGJNI.AVDictionary_count_get(swigCPtr, this);
  }
  
  public void setElems(AVDictionaryEntry value) {
    ADFFMPEGJNI.AVDictionary_elems_set(swigCPtr, this, AVDictionaryEntry.getCPtr(value), value);
  }
  
  /**
   * The returned wrapper does not own the entry, so deleting it never frees the entry; a zero
   * pointer yields null.
   */
  public AVDictionaryEntry getElems() {
    long cPtr = ADFFMPEGJNI.AVDictionary_elems_get(swigCPtr, this);
    return (cPtr == 0) ? null : new AVDictionaryEntry(cPtr, false);
  }
  
  /**
   * Creates a new dictionary that this wrapper owns.
   */
  public AVDictionary() {
    this(ADFFMPEGJNI.new_AVDictionary(), true);
  }
}
