/*
 * Wraps a native output-format record behind a Java object that holds only its address and an
 * ownership flag. Each getter and setter forwards that address to a native accessor in
 * ADFFMPEGJNI. Codec fields cross as integer codes through CodecID. Pointer fields cross as
 * addresses, and come back as non-owning wrappers, or null for address zero. The public
 * constructor allocates a record that this wrapper owns, and delete, called directly or from
 * finalize, frees it only in that case.
 */
package uk.org.minerio.adffmpeg;

public class AVOutputFormat extends SWIG {
  /**
   * Address of the native record; set to zero once delete has run, after which every accessor
   * forwards zero.
   */
  private long swigCPtr;
  /**
   * True only while this wrapper must free the record; delete clears it before freeing, so the
   * record is released at most once.
   */
  protected boolean swigCMemOwn;
  
  protected AVOutputFormat(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  /**
   * Lets other wrappers pass this record to native calls; a null wrapper maps to address zero.
   */
  protected static long getCPtr(AVOutputFormat obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * Runs delete when the collector reclaims the wrapper, so an owned record that was never deleted
   * explicitly is still freed.
   */
  protected void finalize() {
    delete();
  }
  
  /**
   * Synchronized so an explicit call racing the finalizer frees the record only once, and a second
   * call does nothing because the address is already zero. The address is cleared even for
   * non-owning wrappers, so this object stops pointing at memory it never owned.
   */
  public synchronized void delete() {
    if(swigCPtr != 0 && swigCMemOwn) {
      swigCMemOwn = false;
      ADFFMPEGJNI.delete_AVOutputFormat(swigCPtr);
    }
    swigCPtr = 0;
  }
  
  protected long getPointer() {
    return swigCPtr;
  }
  
  public void setName(String value) {
    // Each accessor passes this along with the address, which keeps the wrapper, and so its owned
    // record, reachable for the length of the native call.
    ADFFMPEGJNI.AVOutputFormat_name_set(swigCPtr, this, value);
  }
  
  public String getName() {
    return ADFFMPEGJNI.AVOutputFormat_name_get(swigCPtr, this);
  }
  
  public void setLong_name(String value) {
    ADFFMPEGJNI.AVOutputFormat_long_name_set(swigCPtr, this, value);
  }
  
  public String getLong_name() {
    return ADFFMPEGJNI.AVOutputFormat_long_name_get(swigCPtr, this);
  }
  
  public void setMime_type(String value) {
    ADFFMPEGJNI.AVOutputFormat_mime_type_set(swigCPtr, this, value);
  }
  
  public String getMime_type() {
    return ADFFMPEGJNI.AVOutputFormat_mime_type_get(swigCPtr, this);
  }
  
  public void setExtensions(String value) {
    ADFFMPEGJNI.AVOutputFormat_extensions_set(swigCPtr, this, value);
  }
  
  public String getExtensions() {
    return ADFFMPEGJNI.AVOutputFormat_extensions_get(swigCPtr, this);
  }
  
  public void setPriv_data_size(int value) {
    ADFFMPEGJNI.AVOutputFormat_priv_data_size_set(swigCPtr, this, value);
  }
  
  public int getPriv_data_size() {
    return ADFFMPEGJNI.AVOutputFormat_priv_data_size_get(swigCPtr, this);
  }
  
  public void setAudio_codec(CodecID value) {
    // The codec crosses as its integer code, so a null value throws NullPointerException before
    // any native call.
    ADFFMPEGJNI.AVOutputFormat_audio_codec_set(swigCPtr, this, value.swigValue());
  }
  
  public CodecID getAudio_codec() {
    return CodecID.swigToEnum(ADFFMPEGJNI.AVOutputFormat_audio_codec_get(swigCPtr, this));
  }
  
  public void setVideo_codec(CodecID value) {
    ADFFMPEGJNI.AVOutputFormat_video_codec_set(swigCPtr, this, value.swigValue());
  }
  
  public CodecID getVideo_codec() {
    return CodecID.swigToEnum(ADFFMPEGJNI.AVOutputFormat_video_codec_get(swigCPtr, this));
  }
  
  public void setWrite_header(SWIGTYPE_p_f_p_struct_AVFormatContext__int value) {
    ADFFMPEGJNI.AVOutputFormat_write_header_set(swigCPtr, this, SWIGTYPE_p_f_p_struct_AVFormatContext__int.getCPtr(value));
  }
  
  public SWIGTYPE_p_f_p_struct_AVFormatContext__int getWrite_header() {
    long cPtr = ADFFMPEGJNI.AVOutputFormat_write_header_get(swigCPtr, this);
    // Returns null for address zero; any other address is wrapped without ownership, so deleting
    // the result never frees the callback.
    return (cPtr == 0) ? null : new SWIGTYPE_p_f_p_struct_AVFormatContext__int(cPtr, false);
  }
  
  public void setWrite_packet(SWIGTYPE_p_f_p_struct_AVFormatContext_p_struct_AVPacket__int value) {
    ADFFMPEGJNI.AVOutputFormat_write_packet_set(swigCPtr, this, SWIGTYPE_p_f_p_struct_AVFormatContext_p_struct_AVPacket__int.getCPtr(value));
  }
  
  public SWIGTYPE_p_f_p_struct_AVFormatContext_p_struct_AVPacket__int getWrite_packet() {
    long cPtr = ADFFMPEGJNI.AVOutputFormat_write_packet_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_f_p_struct_AVFormatContext_p_struct_AVPacket__int(cPtr, false);
  }
  
  public void setWrite_trailer(SWIGTYPE_p_f_p_struct_AVFormatContext__int value) {
    ADFFMPEGJNI.AVOutputFormat_write_trailer_set(swigCPtr, this, SWIGTYPE_p_f_p_struct_AVFormatContext__int.getCPtr(value));
  }
  
  public SWIGTYPE_p_f_p_struct_AVFormatContext__int getWrite_trailer() {
    long cPtr = ADFFMPEGJNI.AVOutputFormat_write_trailer_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_f_p_struct_AVFormatContext__int(cPtr, false);
  }
  
  public void setFlags(int value) {
    ADFFMPEGJNI.AVOutputFormat_flags_set(swigCPtr, this, value);
  }
  
  public int getFlags() {
    return ADFFMPEGJNI.AVOutputFormat_flags_get(swigCPtr, this);
  }
  
  public void setDummy(SWIGTYPE_p_void value) {
    ADFFMPEGJNI.AVOutputFormat_dummy_set(swigCPtr, this, SWIGTYPE_p_void.getCPtr(value));
  }
  
  public SWIGTYPE_p_void getDummy() {
    long cPtr = ADFFMPEGJNI.AVOutputFormat_dummy_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_void(cPtr, false);
  }
  
  public void setInterleave_packet(SWIGTYPE_p_f_p_struct_AVFormatContext_p_struct_AVPacket_p_struct_AVPacket_int__int value) {
    ADFFMPEGJNI.AVOutputFormat_interleave_packet_set(swigCPtr, this, SWIGTYPE_p_f_p_struct_AVFormatContext_p_struct_AVPacket_p_struct_AVPacket_int__int.getCPtr(value));
  }
  
  public SWIGTYPE_p_f_p_struct_AVFormatContext_p_struct_AVPacket_p_struct_AVPacket_int__int getInterleave_packet() {
    long cPtr = ADFFMPEGJNI.AVOutputFormat_interleave_packet_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_f_p_struct_AVFormatContext_p_struct_AVPacket_p_struct_AVPacket_int__int(cPtr, false);
  }
  
  public void setCodec_tag(SWIGTYPE_p_p_AVCodecTag value) {
    ADFFMPEGJNI.AVOutputFormat_codec_tag_set(swigCPtr, this, SWIGTYPE_p_p_AVCodecTag.getCPtr(value));
  }
  
  public SWIGTYPE_p_p_AVCodecTag getCodec_tag() {
    long cPtr = ADFFMPEGJNI.AVOutputFormat_codec_tag_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_p_AVCodecTag(cPtr, false);
  }
  
  public void setSubtitle_codec(CodecID value) {
    ADFFMPEGJNI.AVOutputFormat_subtitle_codec_set(swigCPtr, this, value.swigValue());
  }
  
  public CodecID getSubtitle_codec() {
    return CodecID.swigToEnum(ADFFMPEGJNI.AVOutputFormat_subtitle_codec_get(swigCPtr, this));
  }
  
  public void setPriv_class(SWIGTYPE_p_AVClass value) {
    ADFFMPEGJNI.AVOutputFormat_priv_class_set(swigCPtr, this, SWIGTYPE_p_AVClass.getCPtr(value));
  }
  
  public SWIGTYPE_p_AVClass getPriv_class() {
    long cPtr = ADFFMPEGJNI.AVOutputFormat_priv_class_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_AVClass(cPtr, false);
  }
  
  public void setNext(AVOutputFormat value) {
    // Passes the wrapper itself as well as its address, so that object stays reachable during the
    // call; a null value passes address zero.
    ADFFMPEGJNI.AVOutputFormat_next_set(swigCPtr, this, AVOutputFormat.getCPtr(value), value);
  }
  
  public AVOutputFormat getNext() {
    long cPtr = ADFFMPEGJNI.AVOutputFormat_next_get(swigCPtr, this);
    // Links come back non-owning, so walking the chain with getNext and deleting the results never
    // frees the linked records.
    return (cPtr == 0) ? null : new AVOutputFormat(cPtr, false);
  }
  
  /**
   * Allocates a fresh native record and owns it, so this wrapper's delete or finalizer is what
   * frees it.
   */
  public AVOutputFormat() {
    this(ADFFMPEGJNI.new_AVOutputFormat(), true);
  }
  
}
