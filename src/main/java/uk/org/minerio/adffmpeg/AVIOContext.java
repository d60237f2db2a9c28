/*
 * Wraps the native address of a byte I/O context. The public constructor allocates one and owns
 * it; delete frees owned memory once, whether called by hand or from finalize.
 */
package uk.org.minerio.adffmpeg;

/**
 * Byte I/O context of a format context; filled in by avio_open.
 */
public class AVIOContext extends SWIG {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected AVIOContext(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(AVIOContext obj) {
    // A null wrapper stands for address 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Ownership is dropped and the address zeroed, so later delete or finalize calls do
        // nothing.
        swigCMemOwn = false;
        ADFFMPEGJNI.delete_AVIOContext(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected long getPointer() {
    return swigCPtr;
  }

  public AVIOContext() {
    this(ADFFMPEGJNI.new_AVIOContext(), true);
  }
}
