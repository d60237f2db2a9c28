/*
 * Wraps a native address as an opaque SWIG object. The no-argument constructor and getCPtr on null
 * both give address zero.
 */
package uk.org.minerio.adffmpeg;

public class SWIGTYPE_p_AVHWAccel extends SWIG{
  private long swigCPtr;

  protected SWIGTYPE_p_AVHWAccel(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_AVHWAccel() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_AVHWAccel obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected long getPointer(){
	  return swigCPtr;
  }
}
