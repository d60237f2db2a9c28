/*
 * Wraps a native packet record. Timestamps, size, stream index, flags and position cross as Java
 * ints and longs through ADFFMPEGJNI accessors, and the payload crosses as a ByteBuffer. Pointer
 * fields come back as non-owning wrappers, or null for address zero. The public constructor
 * allocates and owns a record, and delete, called directly or from finalize, frees it only when
 * owned.
 */
package uk.org.minerio.adffmpeg;

import java.nio.ByteBuffer;

public class AVPacket extends SWIG {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected AVPacket(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(AVPacket obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Frees at most once: the flag is cleared under the lock before the native free, and the address
   * is zeroed even when the packet is not owned.
   */
  public synchronized void delete() {
    if(swigCPtr != 0 && swigCMemOwn) {
      swigCMemOwn = false;
      ADFFMPEGJNI.delete_AVPacket(swigCPtr);
    }
    swigCPtr = 0;
  }
  
  protected long getPointer() {
    return swigCPtr;
  }
  
  public void setPts(long value) {
    // Passing this with the address keeps the packet reachable while the native accessor runs, so
    // the finalizer cannot free it mid-call.
    ADFFMPEGJNI.AVPacket_pts_set(swigCPtr, this, value);
  }
  
  public long getPts() {
    return ADFFMPEGJNI.AVPacket_pts_get(swigCPtr, this);
  }
  
  public void setDts(long value) {
    ADFFMPEGJNI.AVPacket_dts_set(swigCPtr, this, value);
  }
  
  public long getDts() {
    return ADFFMPEGJNI.AVPacket_dts_get(swigCPtr, this);
  }
  
  public void setData(ByteBuffer value) {
    // The buffer goes to native code together with this wrapper and the packet address.
    ADFFMPEGJNI.AVPacket_data_set(swigCPtr, this, value);
  }
  
  public ByteBuffer getData() {
    return ADFFMPEGJNI.AVPacket_data_get(swigCPtr, this);
  }
  
  public void setSize(int value) {
    ADFFMPEGJNI.AVPacket_size_set(swigCPtr, this, value);
  }
  
  public int getSize() {
    return ADFFMPEGJNI.AVPacket_size_get(swigCPtr, this);
  }
  
  public void setStream_index(int value) {
    ADFFMPEGJNI.AVPacket_stream_index_set(swigCPtr, this, value);
  }
  
  public int getStream_index() {
    return ADFFMPEGJNI.AVPacket_stream_index_get(swigCPtr, this);
  }
  
  public void setFlags(int value) {
    ADFFMPEGJNI.AVPacket_flags_set(swigCPtr, this, value);
  }
  
  public int getFlags() {
    return ADFFMPEGJNI.AVPacket_flags_get(swigCPtr, this);
  }
  
  public void setSide_data_elems(int value) {
    ADFFMPEGJNI.AVPacket_side_data_elems_set(swigCPtr, this, value);
  }
  
  public int getSide_data_elems() {
    return ADFFMPEGJNI.AVPacket_side_data_elems_get(swigCPtr, this);
  }
  
  public void setDuration(int value) {
    ADFFMPEGJNI.AVPacket_duration_set(swigCPtr, this, value);
  }
  
  public int getDuration() {
    return ADFFMPEGJNI.AVPacket_duration_get(swigCPtr, this);
  }
  
  public void setDestruct(SWIGTYPE_p_f_p_struct_AVPacket__void value) {
    ADFFMPEGJNI.AVPacket_destruct_set(swigCPtr, this, SWIGTYPE_p_f_p_struct_AVPacket__void.getCPtr(value));
  }
  
  public SWIGTYPE_p_f_p_struct_AVPacket__void getDestruct() {
    long cPtr = ADFFMPEGJNI.AVPacket_destruct_get(swigCPtr, this);
    // An address of zero yields null; any other address is wrapped without ownership.
    return (cPtr == 0) ? null : new SWIGTYPE_p_f_p_struct_AVPacket__void(cPtr, false);
  }
  
  public void setPriv(SWIGTYPE_p_void value) {
    ADFFMPEGJNI.AVPacket_priv_set(swigCPtr, this, SWIGTYPE_p_void.getCPtr(value));
  }
  
  public SWIGTYPE_p_void getPriv() {
    long cPtr = ADFFMPEGJNI.AVPacket_priv_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_void(cPtr, false);
  }
  
  public void setPos(long value) {
    ADFFMPEGJNI.AVPacket_pos_set(swigCPtr, this, value);
  }
  
  public long getPos() {
    return ADFFMPEGJNI.AVPacket_pos_get(swigCPtr, this);
  }
  
  public void setConvergence_duration(long value) {
    ADFFMPEGJNI.AVPacket_convergence_duration_set(swigCPtr, this, value);
  }
  
  public long getConvergence_duration() {
    return ADFFMPEGJNI.AVPacket_convergence_duration_get(swigCPtr, this);
  }
  
  /**
   * Side data can only be read here, and it comes back as a non-owning wrapper, so deleting that
   * wrapper leaves the packet's side data in place.
   */
  public AVPacket_side_data getSide_data() {
    long cPtr = ADFFMPEGJNI.AVPacket_side_data_get(swigCPtr, this);
    return (cPtr == 0) ? null : new AVPacket_side_data(cPtr, false);
  }
  
  /**
   * Allocates a new native packet that this wrapper owns.
   */
  public AVPacket() {
    this(ADFFMPEGJNI.new_AVPacket(), true);
  }
  
}
