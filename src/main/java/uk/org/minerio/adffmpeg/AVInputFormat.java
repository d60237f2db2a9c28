/*
 * Holds the native address of an input format. Made through the public constructor, it owns that
 * memory and delete frees it once; wrapping an existing address with cMemoryOwn false leaves the
 * freeing to others.
 */
package uk.org.minerio.adffmpeg;

/**
 * A demuxer: the input format of a format context.
 */
public class AVInputFormat extends SWIG {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected AVInputFormat(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(AVInputFormat obj) {
    // Null maps to address 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Also runs from finalize; zeroing swigCPtr makes repeat calls no-ops.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ADFFMPEGJNI.delete_AVInputFormat(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected long getPointer() {
    return swigCPtr;
  }

  public AVInputFormat() {
    this(ADFFMPEGJNI.new_AVInputFormat(), true);
  }
}
