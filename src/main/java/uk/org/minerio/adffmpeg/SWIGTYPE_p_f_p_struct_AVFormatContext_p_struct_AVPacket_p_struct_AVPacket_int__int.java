/*
 * Wraps a native address in a typed Java handle with no other state; the no-argument constructor
 * gives address 0, and getPointer returns the stored address.
 */
package uk.org.minerio.adffmpeg;

public class SWIGTYPE_p_f_p_struct_AVFormatContext_p_struct_AVPacket_p_struct_AVPacket_int__int extends SWIG{
  private long swigCPtr;

  /**
   * The flag argument is ignored. Only the native address is stored.
   */
  protected SWIGTYPE_p_f_p_struct_AVFormatContext_p_struct_AVPacket_p_struct_AVPacket_int__int(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_f_p_struct_AVFormatContext_p_struct_AVPacket_p_struct_AVPacket_int__int() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_f_p_struct_AVFormatContext_p_struct_AVPacket_p_struct_AVPacket_int__int obj) {
    // A null handle yields address 0, so null can be passed where the native side takes a pointer.
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected long getPointer(){
	  return swigCPtr;
  }
}
