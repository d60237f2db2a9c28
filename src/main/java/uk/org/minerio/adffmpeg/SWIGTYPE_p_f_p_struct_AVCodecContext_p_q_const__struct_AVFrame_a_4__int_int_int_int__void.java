/*
 * Carries a native address unchanged between native calls, without owning or freeing the memory
 * behind it.
 */
package uk.org.minerio.adffmpeg;

public class SWIGTYPE_p_f_p_struct_AVCodecContext_p_q_const__struct_AVFrame_a_4__int_int_int_int__void extends SWIG{
  private long swigCPtr;

  /**
   * The flag argument is ignored. Only the native address is stored.
   */
  protected SWIGTYPE_p_f_p_struct_AVCodecContext_p_q_const__struct_AVFrame_a_4__int_int_int_int__void(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_f_p_struct_AVCodecContext_p_q_const__struct_AVFrame_a_4__int_int_int_int__void() {
    // Address 0 when made without one.
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_f_p_struct_AVCodecContext_p_q_const__struct_AVFrame_a_4__int_int_int_int__void obj) {
    // Returns 0 for a null object, otherwise the stored address.
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected long getPointer(){
	  return swigCPtr;
  }
}
