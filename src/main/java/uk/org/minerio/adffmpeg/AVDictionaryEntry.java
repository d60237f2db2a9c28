/*
 * Wraps a native dictionary entry known only by its address, and each key or value get and set
 * goes straight to ADFFMPEGJNI with that address and this object. Whether delete frees the native
 * memory depends on the ownership flag given at construction.
 */
package uk.org.minerio.adffmpeg;

public class AVDictionaryEntry extends SWIG {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected AVDictionaryEntry(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(AVDictionaryEntry obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Clearing the ownership flag before the native free, and then zeroing the address, makes a
   * second call, or finalize after an explicit call, do nothing. A non-owning wrapper only forgets
   * its address.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ADFFMPEGJNI.delete_AVDictionaryEntry(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected long getPointer() { 
    return swigCPtr;
  }

  public void setKey(String value) {
    ADFFMPEGJNI.AVDictionaryEntry_key_set(swigCPtr, this, value);
  }

  public String getKey() {
    return ADFFMPEGJNI.AVDictionaryEntry_key_get(swigCPtr, this);
  }

  public void setValue(String value) {
    ADFFMPEGJNI.AVDictionaryEntry_value_set(swigCPtr, this, value);
  }

  public String getValue() {
    return ADFFMPEGJNI.AVDictionaryEntry_value_get(swigCPtr, this);
  }

  public AVDictionaryEntry() {
    // Allocates a fresh native entry and takes ownership of it.
    this(ADFFMPEGJNI.new_AVDictionaryEntry(), true);
  }

}
