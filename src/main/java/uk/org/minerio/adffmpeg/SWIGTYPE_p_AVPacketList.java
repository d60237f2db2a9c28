/*
 * Wraps a native address as an opaque SWIG object. The no-argument constructor delegates with
 * zero, and getCPtr also maps a null wrapper to zero.
 */
package uk.org.minerio.adffmpeg;

public class SWIGTYPE_p_AVPacketList extends SWIG{
  private long swigCPtr;

  protected SWIGTYPE_p_AVPacketList(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_AVPacketList() {
    this(0, false);
  }

  protected static long getCPtr(SWIGTYPE_p_AVPacketList obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected long getPointer(){
	  return swigCPtr;
  }
}
