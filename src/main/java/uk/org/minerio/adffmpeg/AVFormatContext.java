package uk.org.minerio.adffmpeg;

/** 
 * format I/O context
 * New fields can be added to the end with minor version bumps.
 * Removal, reordering and changes to existing fields require a major
 * version bump.
 * sizeof(AVFormatContext) must not be used outside libav*, use
 * avformat_alloc_context() to create an AVFormatContext.
 */
public class AVFormatContext extends SWIG {
  /**
   * Native address of the struct; delete() sets it to zero.
   */
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /**
   * cMemoryOwn decides whether delete() frees the struct. The wrappers built by the getters below
   * pass false, so dropping or deleting them never frees memory this context points at.
   */
  protected AVFormatContext(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Maps null to 0, so passing null to a setter such as setPb stores NULL in the C field.
   */
  protected static long getCPtr(AVFormatContext obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Runs only when the collector reaches this object, which may be late or never. Call delete() to
   * release native memory at a known point.
   */
  protected void finalize() {
    delete();
  }

  /**
   * Frees only an owned struct and zeroes the pointer either way, so repeat calls do nothing.
   * Ownership is cleared before the native free.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ADFFMPEGJNI.delete_AVFormatContext(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Raw address, valid only until delete(); after that it is 0.
   */
  protected long getPointer() { 
    return swigCPtr;
  }

  public void setAv_class(SWIGTYPE_p_AVClass value) {
    // Passing this keeps the wrapper reachable during the native call, so finalize() cannot free
    // the struct while it is being written.
    ADFFMPEGJNI.AVFormatContext_av_class_set(swigCPtr, this, SWIGTYPE_p_AVClass.getCPtr(value));
  }

  public SWIGTYPE_p_AVClass getAv_class() {
    long cPtr = ADFFMPEGJNI.AVFormatContext_av_class_get(swigCPtr, this);
    // A NULL field comes back as null. Otherwise each call builds a fresh non-owning wrapper, so
    // two calls give different objects for the same C struct and == cannot compare them.
    return (cPtr == 0) ? null : new SWIGTYPE_p_AVClass(cPtr, false);
  }

  public void setIformat(AVInputFormat value) {
    // The value object is passed beside its pointer only for this call, and this class keeps no
    // reference to it. The caller must keep that wrapper alive, and not deleted if it owns its
    // struct, for as long as the context uses it.
    ADFFMPEGJNI.AVFormatContext_iformat_set(swigCPtr, this, AVInputFormat.getCPtr(value), value);
  }

  public AVInputFormat getIformat() {
    long cPtr = ADFFMPEGJNI.AVFormatContext_iformat_get(swigCPtr, this);
    return (cPtr == 0) ? null : new AVInputFormat(cPtr, false);
  }

  public void setOformat(AVOutputFormat value) {
    ADFFMPEGJNI.AVFormatContext_oformat_set(swigCPtr, this, AVOutputFormat.getCPtr(value), value);
  }

  public AVOutputFormat getOformat() {
    long cPtr = ADFFMPEGJNI.AVFormatContext_oformat_get(swigCPtr, this);
    return (cPtr == 0) ? null : new AVOutputFormat(cPtr, false);
  }

  public void setPriv_data(SWIGTYPE_p_void value) {
    ADFFMPEGJNI.AVFormatContext_priv_data_set(swigCPtr, this, SWIGTYPE_p_void.getCPtr(value));
  }

  public SWIGTYPE_p_void getPriv_data() {
    long cPtr = ADFFMPEGJNI.AVFormatContext_priv_data_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_void(cPtr, false);
  }

  public void setPb(AVIOContext value) {
    ADFFMPEGJNI.AVFormatContext_pb_set(swigCPtr, this, AVIOContext.getCPtr(value), value);
  }

  public AVIOContext getPb() {
    long cPtr = ADFFMPEGJNI.AVFormatContext_pb_get(swigCPtr, this);
    return (cPtr == 0) ? null : new AVIOContext(cPtr, false);
  }

  /**
   * Should match the number of entries behind getStreams(). Setting it alone does not resize that
   * array.
   */
  public void setNb_streams(long value) {
    ADFFMPEGJNI.AVFormatContext_nb_streams_set(swigCPtr, this, value);
  }

  public long getNb_streams() {
    return ADFFMPEGJNI.AVFormatContext_nb_streams_get(swigCPtr, this);
  }

  public void setStreams(SWIGTYPE_p_p_AVStream value) {
    ADFFMPEGJNI.AVFormatContext_streams_set(swigCPtr, this, SWIGTYPE_p_p_AVStream.getCPtr(value));
  }

  public SWIGTYPE_p_p_AVStream getStreams() {
    long cPtr = ADFFMPEGJNI.AVFormatContext_streams_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_p_AVStream(cPtr, false);
  }

  /** 
   * input or output filename
   */
  public void setFilename(String value) {
    ADFFMPEGJNI.AVFormatContext_filename_set(swigCPtr, this, value);
  }

  public String getFilename() {
    return ADFFMPEGJNI.AVFormatContext_filename_get(swigCPtr, this);
  }

  /** 
   * timestamp in AV_TIME_BASE fractional seconds
   */
  public void setTimestamp(long value) {
    // In AV_TIME_BASE units, which are 1,000,000 per second; 2.5 seconds is 2500000.
    ADFFMPEGJNI.AVFormatContext_timestamp_set(swigCPtr, this, value);
  }

  public long getTimestamp() {
    return ADFFMPEGJNI.AVFormatContext_timestamp_get(swigCPtr, this);
  }

  /** 
   * AVFMTCTX_NOHEADER, ...
   */
  public void setCtx_flags(int value) {
    ADFFMPEGJNI.AVFormatContext_ctx_flags_set(swigCPtr, this, value);
  }

  public int getCtx_flags() {
    return ADFFMPEGJNI.AVFormatContext_ctx_flags_get(swigCPtr, this);
  }

  public void setPacket_buffer(SWIGTYPE_p_AVPacketList value) {
    ADFFMPEGJNI.AVFormatContext_packet_buffer_set(swigCPtr, this, SWIGTYPE_p_AVPacketList.getCPtr(value));
  }

  public SWIGTYPE_p_AVPacketList getPacket_buffer() {
    long cPtr = ADFFMPEGJNI.AVFormatContext_packet_buffer_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_AVPacketList(cPtr, false);
  }

  /** 
   * position of the first frame of the component, in
   * AV_TIME_BASE fractional seconds. NEVER set this value directly:
   * it is deduced from the AVStream values.
   */
  public void setStart_time(long value) {
    ADFFMPEGJNI.AVFormatContext_start_time_set(swigCPtr, this, value);
  }

  public long getStart_time() {
    return ADFFMPEGJNI.AVFormatContext_start_time_get(swigCPtr, this);
  }

  /** 
   * duration of the stream, in AV_TIME_BASE fractional
   * seconds. Only set this value if you know none of the individual stream
   * durations and also do not set any of them. This is deduced from the
   * AVStream values if not set.
   */
  public void setDuration(long value) {
    ADFFMPEGJNI.AVFormatContext_duration_set(swigCPtr, this, value);
  }

  /**
   * Same units as start_time; a 90-second file has 90000000.
   */
  public long getDuration() {
    return ADFFMPEGJNI.AVFormatContext_duration_get(swigCPtr, this);
  }

  /** 
   * total file size, in bytes.  -1 if unknown.
   */
  public void setFile_size(long value) {
    ADFFMPEGJNI.AVFormatContext_file_size_set(swigCPtr, this, value);
  }

  public long getFile_size() {
    return ADFFMPEGJNI.AVFormatContext_file_size_get(swigCPtr, this);
  }

  /** 
   * decoding: total file bitrate, 0 if unavailable
   */
  public void setBit_rate(int value) {
    ADFFMPEGJNI.AVFormatContext_bit_rate_set(swigCPtr, this, value);
  }

  public int getBit_rate() {
    return ADFFMPEGJNI.AVFormatContext_bit_rate_get(swigCPtr, this);
  }

  public void setCur_st(AVStream value) {
    ADFFMPEGJNI.AVFormatContext_cur_st_set(swigCPtr, this, AVStream.getCPtr(value), value);
  }

  public AVStream getCur_st() {
    long cPtr = ADFFMPEGJNI.AVFormatContext_cur_st_get(swigCPtr, this);
    // Non-owning view of the stream the context currently points at; it is not freed through this
    // wrapper.
    return (cPtr == 0) ? null : new AVStream(cPtr, false);
  }

  /** 
   * offset of the first packet
   */
  public void setData_offset(long value) {
    ADFFMPEGJNI.AVFormatContext_data_offset_set(swigCPtr, this, value);
  }

  public long getData_offset() {
    return ADFFMPEGJNI.AVFormatContext_data_offset_get(swigCPtr, this);
  }

  public void setMux_rate(int value) {
    ADFFMPEGJNI.AVFormatContext_mux_rate_set(swigCPtr, this, value);
  }

  public int getMux_rate() {
    return ADFFMPEGJNI.AVFormatContext_mux_rate_get(swigCPtr, this);
  }

  public void setPacket_size(long value) {
    ADFFMPEGJNI.AVFormatContext_packet_size_set(swigCPtr, this, value);
  }

  public long getPacket_size() {
    return ADFFMPEGJNI.AVFormatContext_packet_size_get(swigCPtr, this);
  }

  public void setPreload(int value) {
    ADFFMPEGJNI.AVFormatContext_preload_set(swigCPtr, this, value);
  }

  public int getPreload() {
    return ADFFMPEGJNI.AVFormatContext_preload_get(swigCPtr, this);
  }

  public void setMax_delay(int value) {
    ADFFMPEGJNI.AVFormatContext_max_delay_set(swigCPtr, this, value);
  }

  public int getMax_delay() {
    return ADFFMPEGJNI.AVFormatContext_max_delay_get(swigCPtr, this);
  }

  public void setLoop_output(int value) {
    ADFFMPEGJNI.AVFormatContext_loop_output_set(swigCPtr, this, value);
  }

  public int getLoop_output() {
    return ADFFMPEGJNI.AVFormatContext_loop_output_get(swigCPtr, this);
  }

  public void setFlags(int value) {
    ADFFMPEGJNI.AVFormatContext_flags_set(swigCPtr, this, value);
  }

  public int getFlags() {
    return ADFFMPEGJNI.AVFormatContext_flags_get(swigCPtr, this);
  }

  public void setLoop_input(int value) {
    ADFFMPEGJNI.AVFormatContext_loop_input_set(swigCPtr, this, value);
  }

  public int getLoop_input() {
    return ADFFMPEGJNI.AVFormatContext_loop_input_get(swigCPtr, this);
  }

  /** 
   * decoding: size of data to probe; encoding: unused.
   */
  public void setProbesize(long value) {
    ADFFMPEGJNI.AVFormatContext_probesize_set(swigCPtr, this, value);
  }

  public long getProbesize() {
    return ADFFMPEGJNI.AVFormatContext_probesize_get(swigCPtr, this);
  }

  /** 
   * Maximum time (in AV_TIME_BASE units) during which the input should
   * be analyzed in av_find_stream_info().
   */
  public void setMax_analyze_duration(int value) {
    // Held as a Java int in AV_TIME_BASE units, so the largest value, 2147483647, is about 2147
    // seconds of analysis.
    ADFFMPEGJNI.AVFormatContext_max_analyze_duration_set(swigCPtr, this, value);
  }

  public int getMax_analyze_duration() {
    return ADFFMPEGJNI.AVFormatContext_max_analyze_duration_get(swigCPtr, this);
  }

  public void setKey(SWIGTYPE_p_uint8_t value) {
    // The key bytes and keylen are set separately; keylen should give the number of bytes behind
    // key.
    ADFFMPEGJNI.AVFormatContext_key_set(swigCPtr, this, SWIGTYPE_p_uint8_t.getCPtr(value));
  }

  public SWIGTYPE_p_uint8_t getKey() {
    long cPtr = ADFFMPEGJNI.AVFormatContext_key_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_uint8_t(cPtr, false);
  }

  public void setKeylen(int value) {
    ADFFMPEGJNI.AVFormatContext_keylen_set(swigCPtr, this, value);
  }

  public int getKeylen() {
    return ADFFMPEGJNI.AVFormatContext_keylen_get(swigCPtr, this);
  }

  public void setNb_programs(long value) {
    // Count for the array behind getPrograms(); keep it equal to that array's length.
    ADFFMPEGJNI.AVFormatContext_nb_programs_set(swigCPtr, this, value);
  }

  public long getNb_programs() {
    return ADFFMPEGJNI.AVFormatContext_nb_programs_get(swigCPtr, this);
  }

  public void setPrograms(SWIGTYPE_p_p_AVProgram value) {
    ADFFMPEGJNI.AVFormatContext_programs_set(swigCPtr, this, SWIGTYPE_p_p_AVProgram.getCPtr(value));
  }

  public SWIGTYPE_p_p_AVProgram getPrograms() {
    long cPtr = ADFFMPEGJNI.AVFormatContext_programs_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_p_AVProgram(cPtr, false);
  }

  /** 
   * Forced video codec_id.
   * Demuxing: Set by user.
   */
  public void setVideo_codec_id(CodecID value) {
    // A null value throws NullPointerException before any native call, so this field cannot be
    // cleared with null.
    ADFFMPEGJNI.AVFormatContext_video_codec_id_set(swigCPtr, this, value.swigValue());
  }

  public CodecID getVideo_codec_id() {
    return CodecID.swigToEnum(ADFFMPEGJNI.AVFormatContext_video_codec_id_get(swigCPtr, this));
  }

  /** 
   * Forced audio codec_id.
   * Demuxing: Set by user.
   */
  public void setAudio_codec_id(CodecID value) {
    // Same as the video codec setter: null throws NullPointerException.
    ADFFMPEGJNI.AVFormatContext_audio_codec_id_set(swigCPtr, this, value.swigValue());
  }

  public CodecID getAudio_codec_id() {
    return CodecID.swigToEnum(ADFFMPEGJNI.AVFormatContext_audio_codec_id_get(swigCPtr, this));
  }

  /** 
   * Forced subtitle codec_id.
   * Demuxing: Set by user.
   */
  public void setSubtitle_codec_id(CodecID value) {
    ADFFMPEGJNI.AVFormatContext_subtitle_codec_id_set(swigCPtr, this, value.swigValue());
  }

  public CodecID getSubtitle_codec_id() {
    return CodecID.swigToEnum(ADFFMPEGJNI.AVFormatContext_subtitle_codec_id_get(swigCPtr, this));
  }

  /** 
   * Maximum amount of memory in bytes to use for the index of each stream.
   * If the index exceeds this size, entries will be discarded as
   * needed to maintain a smaller size. This can lead to slower or less
   * accurate seeking (depends on demuxer).
   * Demuxers for which a full in-memory index is mandatory will ignore
   * this.
   * muxing  : unused
   * demuxing: set by user
   */
  public void setMax_index_size(long value) {
    ADFFMPEGJNI.AVFormatContext_max_index_size_set(swigCPtr, this, value);
  }

  public long getMax_index_size() {
    return ADFFMPEGJNI.AVFormatContext_max_index_size_get(swigCPtr, this);
  }

  /** 
   * Maximum amount of memory in bytes to use for buffering frames
   * obtained from realtime capture devices.
   */
  public void setMax_picture_buffer(long value) {
    ADFFMPEGJNI.AVFormatContext_max_picture_buffer_set(swigCPtr, this, value);
  }

  public long getMax_picture_buffer() {
    return ADFFMPEGJNI.AVFormatContext_max_picture_buffer_get(swigCPtr, this);
  }

  public void setNb_chapters(long value) {
    // Count for the array behind getChapters(); keep it equal to that array's length.
    ADFFMPEGJNI.AVFormatContext_nb_chapters_set(swigCPtr, this, value);
  }

  public long getNb_chapters() {
    return ADFFMPEGJNI.AVFormatContext_nb_chapters_get(swigCPtr, this);
  }

  public void setChapters(SWIGTYPE_p_p_AVChapter value) {
    ADFFMPEGJNI.AVFormatContext_chapters_set(swigCPtr, this, SWIGTYPE_p_p_AVChapter.getCPtr(value));
  }

  public SWIGTYPE_p_p_AVChapter getChapters() {
    long cPtr = ADFFMPEGJNI.AVFormatContext_chapters_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_p_AVChapter(cPtr, false);
  }

  /** 
   * Flags to enable debugging.
   */
  public void setDebug(int value) {
    ADFFMPEGJNI.AVFormatContext_debug_set(swigCPtr, this, value);
  }

  public int getDebug() {
    return ADFFMPEGJNI.AVFormatContext_debug_get(swigCPtr, this);
  }

  /** 
   * Raw packets from the demuxer, prior to parsing and decoding.
   * This buffer is used for buffering packets until the codec can
   * be identified, as parsing cannot be done without knowing the
   * codec.
   */
  public void setRaw_packet_buffer(SWIGTYPE_p_AVPacketList value) {
    ADFFMPEGJNI.AVFormatContext_raw_packet_buffer_set(swigCPtr, this, SWIGTYPE_p_AVPacketList.getCPtr(value));
  }

  public SWIGTYPE_p_AVPacketList getRaw_packet_buffer() {
    long cPtr = ADFFMPEGJNI.AVFormatContext_raw_packet_buffer_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_AVPacketList(cPtr, false);
  }

  public void setRaw_packet_buffer_end(SWIGTYPE_p_AVPacketList value) {
    // Tail of the list that raw_packet_buffer heads; update both together so they describe the
    // same list.
    ADFFMPEGJNI.AVFormatContext_raw_packet_buffer_end_set(swigCPtr, this, SWIGTYPE_p_AVPacketList.getCPtr(value));
  }

  public SWIGTYPE_p_AVPacketList getRaw_packet_buffer_end() {
    long cPtr = ADFFMPEGJNI.AVFormatContext_raw_packet_buffer_end_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_AVPacketList(cPtr, false);
  }

  public void setPacket_buffer_end(SWIGTYPE_p_AVPacketList value) {
    // Tail of the list that packet_buffer heads; update both together so they describe the same
    // list.
    ADFFMPEGJNI.AVFormatContext_packet_buffer_end_set(swigCPtr, this, SWIGTYPE_p_AVPacketList.getCPtr(value));
  }

  public SWIGTYPE_p_AVPacketList getPacket_buffer_end() {
    long cPtr = ADFFMPEGJNI.AVFormatContext_packet_buffer_end_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_AVPacketList(cPtr, false);
  }

  /** 
   * Metadata that applies to the whole file.
   */
  public void setMetadata(AVDictionary value) {
    ADFFMPEGJNI.AVFormatContext_metadata_set(swigCPtr, this, AVDictionary.getCPtr(value), value);
  }

  public AVDictionary getMetadata() {
    long cPtr = ADFFMPEGJNI.AVFormatContext_metadata_get(swigCPtr, this);
    // Non-owning wrapper: deleting it frees nothing, and it is usable only while this context's
    // native struct exists.
    return (cPtr == 0) ? null : new AVDictionary(cPtr, false);
  }

  /** 
   * Remaining size available for raw_packet_buffer, in bytes.
   * NOT PART OF PUBLIC API
   */
  public void setRaw_packet_buffer_remaining_size(int value) {
    ADFFMPEGJNI.AVFormatContext_raw_packet_buffer_remaining_size_set(swigCPtr, this, value);
  }

  public int getRaw_packet_buffer_remaining_size() {
    return ADFFMPEGJNI.AVFormatContext_raw_packet_buffer_remaining_size_get(swigCPtr, this);
  }

  /** 
   * Start time of the stream in real world time, in microseconds
   * since the unix epoch (00:00 1st January 1970).  That is, pts=0 in the
   * stream was captured at this real world time.
   */
  public void setStart_time_realtime(long value) {
    ADFFMPEGJNI.AVFormatContext_start_time_realtime_set(swigCPtr, this, value);
  }

  /**
   * A frame's wall-clock time is this value plus its pts converted to microseconds; a pts of 2
   * seconds adds 2000000.
   */
  public long getStart_time_realtime() {
    return ADFFMPEGJNI.AVFormatContext_start_time_realtime_get(swigCPtr, this);
  }

  /** 
   * decoding: number of data bytes to packets for fps estimation; encoding: unused.
   */
  public void setFps_probe_size(int value) {
    ADFFMPEGJNI.AVFormatContext_fps_probe_size_set(swigCPtr, this, value);
  }

  public int getFps_probe_size() {
    return ADFFMPEGJNI.AVFormatContext_fps_probe_size_get(swigCPtr, this);
  }

  /** 
   * Transport Stream id.
   * This will be moved into demuxer private options. Thus no API/ABI compatibility
   */
  public void setTs_id(int value) {
    ADFFMPEGJNI.AVFormatContext_ts_id_set(swigCPtr, this, value);
  }

  public int getTs_id() {
    return ADFFMPEGJNI.AVFormatContext_ts_id_get(swigCPtr, this);
  }

  /**
   * Owns the struct allocated here, so delete() or finalization frees it; the wrappers returned by
   * getters never do.
   */
  public AVFormatContext() {
    this(ADFFMPEGJNI.new_AVFormatContext(), true);
  }

}
