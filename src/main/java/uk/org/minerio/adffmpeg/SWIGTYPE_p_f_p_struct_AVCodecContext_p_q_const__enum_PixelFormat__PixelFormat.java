/*
 * Keeps one native address for handing back to native calls; nothing is allocated or released
 * here.
 */
package uk.org.minerio.adffmpeg;

public class SWIGTYPE_p_f_p_struct_AVCodecContext_p_q_const__enum_PixelFormat__PixelFormat extends SWIG{
  private long swigCPtr;

  /**
   * The flag argument is ignored. Only the native address is stored.
   */
  protected SWIGTYPE_p_f_p_struct_AVCodecContext_p_q_const__enum_PixelFormat__PixelFormat(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_f_p_struct_AVCodecContext_p_q_const__enum_PixelFormat__PixelFormat() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_f_p_struct_AVCodecContext_p_q_const__enum_PixelFormat__PixelFormat obj) {
    // Null becomes 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected long getPointer(){
	  // The same address getCPtr gives for a non-null object.
	  return swigCPtr;
  }
}
