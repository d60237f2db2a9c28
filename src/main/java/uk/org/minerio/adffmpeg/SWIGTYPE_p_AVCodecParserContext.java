/*
 * Holds a raw native address for the SWIG base class's equality and hashing. A null wrapper or the
 * no-argument constructor both map to address zero.
 */
package uk.org.minerio.adffmpeg;

public class SWIGTYPE_p_AVCodecParserContext extends SWIG{
  private long swigCPtr;

  protected SWIGTYPE_p_AVCodecParserContext(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_AVCodecParserContext() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_AVCodecParserContext obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected long getPointer(){
	  return swigCPtr;
  }
}
