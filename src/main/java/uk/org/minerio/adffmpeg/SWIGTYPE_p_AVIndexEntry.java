/*
 * Stores one native address for the SWIG base class to compare and hash. The no-argument form
 * holds zero, as does getCPtr for null.
 */
package uk.org.minerio.adffmpeg;

public class SWIGTYPE_p_AVIndexEntry extends SWIG{
  private long swigCPtr;

  protected SWIGTYPE_p_AVIndexEntry(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_AVIndexEntry() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_AVIndexEntry obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected long getPointer(){
	  return swigCPtr;
  }
}
