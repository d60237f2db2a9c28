/*
 * Keeps a native address that SWIG uses for equality and hashing. The default constructor stores
 * zero, and getCPtr returns zero for a null wrapper.
 */
package uk.org.minerio.adffmpeg;

public class SWIGTYPE_p_AVProbeData extends SWIG{
  private long swigCPtr;

  protected SWIGTYPE_p_AVProbeData(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_AVProbeData() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_AVProbeData obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected long getPointer(){
	  return swigCPtr;
  }
}
