/*
 * Carries a native address as an opaque SWIG wrapper. getCPtr returns that address, or zero for
 * null, and the no-argument constructor stores zero.
 */
package uk.org.minerio.adffmpeg;

public class SWIGTYPE_p_AVFormatParameters extends SWIG{
  private long swigCPtr;

  protected SWIGTYPE_p_AVFormatParameters(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_AVFormatParameters() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_AVFormatParameters obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected long getPointer(){
	  return swigCPtr;
  }
}
