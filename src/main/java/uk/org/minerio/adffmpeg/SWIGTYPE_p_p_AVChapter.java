/*
 * Carries one long value, fixed when the object is built or 0 by default, and hands it back on
 * request.
 */
package uk.org.minerio.adffmpeg;

public class SWIGTYPE_p_p_AVChapter extends SWIG{
  private long swigCPtr;

  protected SWIGTYPE_p_p_AVChapter(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_p_AVChapter() {
    swigCPtr = 0;
  }

  /**
   * Null reads as 0.
   */
  protected static long getCPtr(SWIGTYPE_p_p_AVChapter obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected long getPointer(){
	  return swigCPtr;
  }
}
