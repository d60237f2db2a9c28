/*
 * Wraps one native side-data entry of a packet by its address and an ownership flag. The payload
 * crosses as a ByteBuffer, its length as an int, and its kind as an AVPacketSideDataType code.
 */
package uk.org.minerio.adffmpeg;

import java.nio.ByteBuffer;

public class AVPacket_side_data extends SWIG {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected AVPacket_side_data(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(AVPacket_side_data obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Frees the entry only when this wrapper owns it; wrappers from AVPacket.getSide_data do not own
   * it, so deleting them leaves the packet intact.
   */
  public synchronized void delete() {
    if(swigCPtr != 0 && swigCMemOwn) {
      swigCMemOwn = false;
      ADFFMPEGJNI.delete_AVPacket_side_data(swigCPtr);
    }
    swigCPtr = 0;
  }
  
  protected long getPointer() {
    return swigCPtr;
  }
  
  public void setData(ByteBuffer value) {
    ADFFMPEGJNI.AVPacket_side_data_data_set(swigCPtr, this, value);
  }
  
  public ByteBuffer getData() {
    return ADFFMPEGJNI.AVPacket_side_data_data_get(swigCPtr, this);
  }
  
  public void setSize(int value) {
    ADFFMPEGJNI.AVPacket_side_data_size_set(swigCPtr, this, value);
  }
  
  public int getSize() {
    return ADFFMPEGJNI.AVPacket_side_data_size_get(swigCPtr, this);
  }
  
  public void setType(AVPacketSideDataType value) {
    // A null type throws NullPointerException before any native call.
    ADFFMPEGJNI.AVPacket_side_data_type_set(swigCPtr, this, value.swigValue());
  }
  
  public AVPacketSideDataType getType() {
    // A stored code with no matching constant makes swigToEnum throw IllegalArgumentException.
    return AVPacketSideDataType.swigToEnum(ADFFMPEGJNI.AVPacket_side_data_type_get(swigCPtr, this));
  }
  
  public AVPacket_side_data() {
    this(ADFFMPEGJNI.new_AVPacket_side_data(), true);
  }
  
}
