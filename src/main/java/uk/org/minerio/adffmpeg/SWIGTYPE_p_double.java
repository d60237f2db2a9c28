/*
 * Wraps one long value that only a constructor sets, and hands it back through two getters.
 */
package uk.org.minerio.adffmpeg;

public class SWIGTYPE_p_double extends SWIG{
  private long swigCPtr;

  protected SWIGTYPE_p_double(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_double() {
    swigCPtr = 0;
  }

  /**
   * Null yields 0, like an empty wrapper.
   */
  protected static long getCPtr(SWIGTYPE_p_double obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected long getPointer(){
	  return swigCPtr;
  }
}
