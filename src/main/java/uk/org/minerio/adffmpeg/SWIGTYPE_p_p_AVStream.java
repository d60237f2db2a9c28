/*
 * Holds one long value set at construction, or 0 by default, and hands it back unchanged.
 */
package uk.org.minerio.adffmpeg;

public class SWIGTYPE_p_p_AVStream extends SWIG{
  private long swigCPtr;

  protected SWIGTYPE_p_p_AVStream(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_p_AVStream() {
    swigCPtr = 0;
  }

  /**
   * Null yields 0.
   */
  protected static long getCPtr(SWIGTYPE_p_p_AVStream obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected long getPointer(){
	  return swigCPtr;
  }
}
