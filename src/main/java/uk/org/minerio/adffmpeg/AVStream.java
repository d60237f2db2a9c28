/*
 * Wraps a stream record reached through a long handle and exposes each field as a getter/setter
 * pair. Each accessor forwards the handle, this object and the value to a matching static method
 * of ADFFMPEGJNI. The handle and an ownership flag are the only state: delete() releases the
 * record only when this object owns it, and finalize() calls delete() as a fallback. Nested
 * structures come back as new wrappers around child handles, marked as not owned, so a child's
 * delete() skips its release call. Enum fields cross as ints through swigValue() and swigToEnum().
 */
package uk.org.minerio.adffmpeg;

public class AVStream extends SWIG {
  /**
   * Handle to the wrapped record. It is 0 when there is none, either because it was never set or
   * because delete() cleared it, and every accessor passes it on unchanged.
   */
  private long swigCPtr;
  /**
   * True when this object is responsible for releasing the handle; delete() clears it before the
   * release call, so the release runs at most once.
   */
  protected boolean swigCMemOwn;

  /**
   * Wraps an existing handle. Pass cMemoryOwn as true only when this wrapper should release the
   * handle in delete(), as the public constructor does.
   */
  protected AVStream(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Returns 0 for a null wrapper, so setters given null pass a zero handle instead of throwing.
   */
  protected static long getCPtr(AVStream obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Fallback for callers that never call delete(); because delete() zeroes the handle, an earlier
   * explicit delete makes this do nothing.
   */
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so that two callers, such as an explicit call and the finalizer, cannot both see
   * ownership as true and release twice. The handle is zeroed even for non-owned wrappers, so any
   * accessor called afterwards passes 0.
   */
  public synchronized void delete() {
    if(swigCPtr != 0 && swigCMemOwn) {
      swigCMemOwn = false;
      ADFFMPEGJNI.delete_AVStream(swigCPtr);
    }
    swigCPtr = 0;
  }

  protected long getPointer() {
    return swigCPtr;
  }


  /**
   * Obtains a fresh handle from ADFFMPEGJNI.new_AVStream and takes ownership of it, so this
   * instance's delete() performs the release.
   */
  public AVStream() {
    this(ADFFMPEGJNI.new_AVStream(), true);
  }

  public void setIndex(int value) {
    // Plain int fields are forwarded directly with no range check on the Java side, so any int
    // reaches ADFFMPEGJNI as given.
    ADFFMPEGJNI.AVStream_index_set(swigCPtr, this, value);
  }

  public int getIndex() {
    return ADFFMPEGJNI.AVStream_index_get(swigCPtr, this);
  }

  public void setId(int value) {
    ADFFMPEGJNI.AVStream_id_set(swigCPtr, this, value);
  }

  public int getId() {
    return ADFFMPEGJNI.AVStream_id_get(swigCPtr, this);
  }

  /**
   * Passes both the handle and the wrapper itself; a null value sends handle 0 through getCPtr.
   */
  public void setCodec(AVCodecContext value) {
    ADFFMPEGJNI.AVStream_codec_set(swigCPtr, this, AVCodecContext.getCPtr(value), value);
  }

  /**
   * A zero handle yields null. Otherwise every call builds a new non-owning wrapper, so two calls
   * return distinct objects over the same handle, and == between them is false.
   */
  public AVCodecContext getCodec() {
    long cPtr = ADFFMPEGJNI.AVStream_codec_get(swigCPtr, this);
    return (cPtr == 0) ? null : new AVCodecContext(cPtr, false);
  }

  public void setR_frame_rate(AVRational value) {
    ADFFMPEGJNI.AVStream_r_frame_rate_set(swigCPtr, this, AVRational.getCPtr(value), value);
  }

  public AVRational getR_frame_rate() {
    long cPtr = ADFFMPEGJNI.AVStream_r_frame_rate_get(swigCPtr, this);
    return (cPtr == 0) ? null : new AVRational(cPtr, false);
  }

  /**
   * For SWIGTYPE_p_ types only the raw handle is passed, unlike the AVCodecContext-style setters,
   * which also pass the wrapper object.
   */
  public void setPriv_data(SWIGTYPE_p_void value) {
    ADFFMPEGJNI.AVStream_priv_data_set(swigCPtr, this, SWIGTYPE_p_void.getCPtr(value));
  }

  public SWIGTYPE_p_void getPriv_data() {
    long cPtr = ADFFMPEGJNI.AVStream_priv_data_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_void(cPtr, false);
  }

  public void setFirst_dts(long value) {
    ADFFMPEGJNI.AVStream_first_dts_set(swigCPtr, this, value);
  }

  public long getFirst_dts() {
    return ADFFMPEGJNI.AVStream_first_dts_get(swigCPtr, this);
  }

  public void setPts(AVFrac value) {
    ADFFMPEGJNI.AVStream_pts_set(swigCPtr, this, AVFrac.getCPtr(value), value);
  }

  public AVFrac getPts() {
    long cPtr = ADFFMPEGJNI.AVStream_pts_get(swigCPtr, this);
    return (cPtr == 0) ? null : new AVFrac(cPtr, false);
  }

  public void setTime_base(AVRational value) {
    ADFFMPEGJNI.AVStream_time_base_set(swigCPtr, this, AVRational.getCPtr(value), value);
  }

  public AVRational getTime_base() {
    long cPtr = ADFFMPEGJNI.AVStream_time_base_get(swigCPtr, this);
    return (cPtr == 0) ? null : new AVRational(cPtr, false);
  }

  public void setPts_wrap_bits(int value) {
    ADFFMPEGJNI.AVStream_pts_wrap_bits_set(swigCPtr, this, value);
  }

  public int getPts_wrap_bits() {
    return ADFFMPEGJNI.AVStream_pts_wrap_bits_get(swigCPtr, this);
  }

  public void setStream_copy(int value) {
    ADFFMPEGJNI.AVStream_stream_copy_set(swigCPtr, this, value);
  }

  public int getStream_copy() {
    return ADFFMPEGJNI.AVStream_stream_copy_get(swigCPtr, this);
  }

  /**
   * value.swigValue() is evaluated before the call, so a null argument throws NullPointerException
   * and nothing is written.
   */
  public void setDiscard(AVDiscard value) {
    ADFFMPEGJNI.AVStream_discard_set(swigCPtr, this, value.swigValue());
  }

  public AVDiscard getDiscard() {
    return AVDiscard.swigToEnum(ADFFMPEGJNI.AVStream_discard_get(swigCPtr, this));
  }

  public void setQuality(float value) {
    ADFFMPEGJNI.AVStream_quality_set(swigCPtr, this, value);
  }

  public float getQuality() {
    return ADFFMPEGJNI.AVStream_quality_get(swigCPtr, this);
  }

  public void setStart_time(long value) {
    ADFFMPEGJNI.AVStream_start_time_set(swigCPtr, this, value);
  }

  public long getStart_time() {
    return ADFFMPEGJNI.AVStream_start_time_get(swigCPtr, this);
  }

  public void setDuration(long value) {
    ADFFMPEGJNI.AVStream_duration_set(swigCPtr, this, value);
  }

  public long getDuration() {
    return ADFFMPEGJNI.AVStream_duration_get(swigCPtr, this);
  }

  /**
   * As with setDiscard, null throws before reaching ADFFMPEGJNI. The int sent is the constant's
   * declaration position, so AVSTREAM_PARSE_HEADERS sends 2.
   */
  public void setNeed_parsing(AVStreamParseType value) {
    ADFFMPEGJNI.AVStream_need_parsing_set(swigCPtr, this, value.swigValue());
  }

  /**
   * swigToEnum maps the stored int back to a constant: for example, 3 gives
   * AVSTREAM_PARSE_TIMESTAMPS, and any int outside 0 to 4 throws IllegalArgumentException.
   */
  public AVStreamParseType getNeed_parsing() {
    return AVStreamParseType.swigToEnum(ADFFMPEGJNI.AVStream_need_parsing_get(swigCPtr, this));
  }

  public void setParser(SWIGTYPE_p_AVCodecParserContext value) {
    ADFFMPEGJNI.AVStream_parser_set(swigCPtr, this, SWIGTYPE_p_AVCodecParserContext.getCPtr(value));
  }

  public SWIGTYPE_p_AVCodecParserContext getParser() {
    long cPtr = ADFFMPEGJNI.AVStream_parser_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_AVCodecParserContext(cPtr, false);
  }

  public void setCur_dts(long value) {
    ADFFMPEGJNI.AVStream_cur_dts_set(swigCPtr, this, value);
  }

  public long getCur_dts() {
    return ADFFMPEGJNI.AVStream_cur_dts_get(swigCPtr, this);
  }

  public void setLast_IP_duration(int value) {
    ADFFMPEGJNI.AVStream_last_IP_duration_set(swigCPtr, this, value);
  }

  public int getLast_IP_duration() {
    return ADFFMPEGJNI.AVStream_last_IP_duration_get(swigCPtr, this);
  }

  public void setLast_IP_pts(long value) {
    ADFFMPEGJNI.AVStream_last_IP_pts_set(swigCPtr, this, value);
  }

  public long getLast_IP_pts() {
    return ADFFMPEGJNI.AVStream_last_IP_pts_get(swigCPtr, this);
  }

  public void setIndex_entries(SWIGTYPE_p_AVIndexEntry value) {
    ADFFMPEGJNI.AVStream_index_entries_set(swigCPtr, this, SWIGTYPE_p_AVIndexEntry.getCPtr(value));
  }

  public SWIGTYPE_p_AVIndexEntry getIndex_entries() {
    long cPtr = ADFFMPEGJNI.AVStream_index_entries_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_AVIndexEntry(cPtr, false);
  }

  public void setNb_index_entries(int value) {
    ADFFMPEGJNI.AVStream_nb_index_entries_set(swigCPtr, this, value);
  }

  public int getNb_index_entries() {
    return ADFFMPEGJNI.AVStream_nb_index_entries_get(swigCPtr, this);
  }

  public void setIndex_entries_allocated_size(long value) {
    ADFFMPEGJNI.AVStream_index_entries_allocated_size_set(swigCPtr, this, value);
  }

  public long getIndex_entries_allocated_size() {
    return ADFFMPEGJNI.AVStream_index_entries_allocated_size_get(swigCPtr, this);
  }

  public void setNb_frames(long value) {
    ADFFMPEGJNI.AVStream_nb_frames_set(swigCPtr, this, value);
  }

  public long getNb_frames() {
    return ADFFMPEGJNI.AVStream_nb_frames_get(swigCPtr, this);
  }

  public void setDisposition(int value) {
    ADFFMPEGJNI.AVStream_disposition_set(swigCPtr, this, value);
  }

  public int getDisposition() {
    return ADFFMPEGJNI.AVStream_disposition_get(swigCPtr, this);
  }

  public void setProbe_data(SWIGTYPE_p_AVProbeData value) {
    ADFFMPEGJNI.AVStream_probe_data_set(swigCPtr, this, SWIGTYPE_p_AVProbeData.getCPtr(value));
  }

  public SWIGTYPE_p_AVProbeData getProbe_data() {
    // Unlike the other pointer getters, this one applies no zero check and marks the returned
    // wrapper as owned (true).
    return new SWIGTYPE_p_AVProbeData(ADFFMPEGJNI.AVStream_probe_data_get(swigCPtr, this), true);
  }

  public void setPts_buffer(SWIGTYPE_p_long_long value) {
    ADFFMPEGJNI.AVStream_pts_buffer_set(swigCPtr, this, SWIGTYPE_p_long_long.getCPtr(value));
  }

  public SWIGTYPE_p_long_long getPts_buffer() {
    long cPtr = ADFFMPEGJNI.AVStream_pts_buffer_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_long_long(cPtr, false);
  }

  public void setSample_aspect_ratio(AVRational value) {
    ADFFMPEGJNI.AVStream_sample_aspect_ratio_set(swigCPtr, this, AVRational.getCPtr(value), value);
  }

  public AVRational getSample_aspect_ratio() {
    long cPtr = ADFFMPEGJNI.AVStream_sample_aspect_ratio_get(swigCPtr, this);
    return (cPtr == 0) ? null : new AVRational(cPtr, false);
  }

  public void setMetadata(AVDictionary value) {
    ADFFMPEGJNI.AVStream_metadata_set(swigCPtr, this, AVDictionary.getCPtr(value), value);
  }

  public AVDictionary getMetadata() {
    long cPtr = ADFFMPEGJNI.AVStream_metadata_get(swigCPtr, this);
    return (cPtr == 0) ? null : new AVDictionary(cPtr, false);
  }

  public void setCur_ptr(SWIGTYPE_p_uint8_t value) {
    ADFFMPEGJNI.AVStream_cur_ptr_set(swigCPtr, this, SWIGTYPE_p_uint8_t.getCPtr(value));
  }

  public SWIGTYPE_p_uint8_t getCur_ptr() {
    long cPtr = ADFFMPEGJNI.AVStream_cur_ptr_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_uint8_t(cPtr, false);
  }

  public void setCur_len(int value) {
    ADFFMPEGJNI.AVStream_cur_len_set(swigCPtr, this, value);
  }

  public int getCur_len() {
    return ADFFMPEGJNI.AVStream_cur_len_get(swigCPtr, this);
  }

  public void setCur_pkt(AVPacket value) {
    ADFFMPEGJNI.AVStream_cur_pkt_set(swigCPtr, this, AVPacket.getCPtr(value), value);
  }

  public AVPacket getCur_pkt() {
    long cPtr = ADFFMPEGJNI.AVStream_cur_pkt_get(swigCPtr, this);
    return (cPtr == 0) ? null : new AVPacket(cPtr, false);
  }

  public void setReference_dts(long value) {
    ADFFMPEGJNI.AVStream_reference_dts_set(swigCPtr, this, value);
  }

  public long getReference_dts() {
    return ADFFMPEGJNI.AVStream_reference_dts_get(swigCPtr, this);
  }

  public void setProbe_packets(int value) {
    ADFFMPEGJNI.AVStream_probe_packets_set(swigCPtr, this, value);
  }

  public int getProbe_packets() {
    return ADFFMPEGJNI.AVStream_probe_packets_get(swigCPtr, this);
  }

  public void setLast_in_packet_buffer(SWIGTYPE_p_AVPacketList value) {
    ADFFMPEGJNI.AVStream_last_in_packet_buffer_set(swigCPtr, this, SWIGTYPE_p_AVPacketList.getCPtr(value));
  }

  public SWIGTYPE_p_AVPacketList getLast_in_packet_buffer() {
    long cPtr = ADFFMPEGJNI.AVStream_last_in_packet_buffer_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_AVPacketList(cPtr, false);
  }

  public void setAvg_frame_rate(AVRational value) {
    ADFFMPEGJNI.AVStream_avg_frame_rate_set(swigCPtr, this, AVRational.getCPtr(value), value);
  }

  public AVRational getAvg_frame_rate() {
    long cPtr = ADFFMPEGJNI.AVStream_avg_frame_rate_get(swigCPtr, this);
    return (cPtr == 0) ? null : new AVRational(cPtr, false);
  }

  public void setCodec_info_nb_frames(int value) {
    ADFFMPEGJNI.AVStream_codec_info_nb_frames_set(swigCPtr, this, value);
  }

  public int getCodec_info_nb_frames() {
    return ADFFMPEGJNI.AVStream_codec_info_nb_frames_get(swigCPtr, this);
  }

  public void setStream_identifier(int value) {
    ADFFMPEGJNI.AVStream_stream_identifier_set(swigCPtr, this, value);
  }

  public int getStream_identifier() {
    return ADFFMPEGJNI.AVStream_stream_identifier_get(swigCPtr, this);
  }

  public void setRequest_probe(int value) {
    ADFFMPEGJNI.AVStream_request_probe_set(swigCPtr, this, value);
  }

  public int getRequest_probe() {
    return ADFFMPEGJNI.AVStream_request_probe_get(swigCPtr, this);
  }

  /**
   * Read-only: info has no setter. The result is a non-owning AVStream_info wrapper, or null for a
   * zero handle.
   */
  public AVStream_info getInfo() {
    long cPtr = ADFFMPEGJNI.AVStream_info_get(swigCPtr, this);
    return (cPtr == 0) ? null : new AVStream_info(cPtr, false);
  }

}
