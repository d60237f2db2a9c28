/*
 * Exposes FFmpeg's demuxing, decoding, encoding and muxing structures and functions to Java as
 * static native methods, and loads the native libraries behind them. When the class initializes,
 * the static block copies two shared libraries from META-INF/lib on the classpath into a new
 * temporary directory and loads them in a fixed order. It then runs library-wide registration and
 * network setup, so every native method can be called afterwards. Struct fields are reached
 * through paired _get and _set methods that take a native address together with its Java wrapper.
 * Constants are read from native code through no-argument getters, and the remaining methods
 * mirror library functions by name.
 */
package uk.org.minerio.adffmpeg;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.channels.FileLock;
import java.nio.file.Files;

/**
 * Every member is static, and the static initializer runs on the first use of any of them, so
 * calling any native method here is enough to trigger extraction and loading. A RuntimeException
 * thrown from load reaches the caller as ExceptionInInitializerError, and an UnsatisfiedLinkError
 * propagates as itself. In either case later uses of the class fail with NoClassDefFoundError for
 * the rest of the JVM's life.
 */
public class ADFFMPEGJNI {
  static {
    // Loaded first with an empty version, so its extracted file name is just the platform-mapped
    // name, such as libparreader.so on Linux or parreader.dll on Windows. On macOS,
    // checkLibraryFileStatus renames it from the usual libparreader.dylib to libparreader.so, and
    // the jar entry is looked up under that name too.
    load(ADFFMPEGJNI.class, "parreader", "");
    // The version string is joined to the name before platform mapping, so the extracted file
    // becomes libadffmpeg1.1.13.so on Linux. The jar entry is still looked up under the
    // unversioned name META-INF/lib/libadffmpeg.so. Because this load comes after parreader, that
    // library is already in the process when this one is linked.
    load(ADFFMPEGJNI.class, "adffmpeg", "1.1.13");
    // Called only after both libraries are loaded, because calling a native method whose library
    // is not yet loaded throws UnsatisfiedLinkError. Registering all muxers, demuxers and codecs
    // here means lookups such as av_find_input_format or avcodec_find_decoder can succeed from the
    // first call any caller makes.
    av_register_all();
    // Sets up the library's network layer once per process, so URL-style inputs and outputs passed
    // to avformat_open_input or avio_open can be opened. It runs inside the class initializer,
    // which the JVM runs only once.
    avformat_network_init();
  }

  /**
   * Returns the allocated block as a raw address in a long. The address is not tied to any Java
   * object, so the caller owns it and decides how it is released.
   */
  public final static native long malloc(int jarg1);
  public final static native void strncpy(String jarg1, String jarg2, int jarg3);
  public final static native void free(String jarg1);
  /**
   * Seek flags come from native code on each call rather than being copied into Java constants, so
   * they match the values the loaded library was built with. Combine them with bitwise OR for the
   * last argument of av_seek_frame. For example, BACKWARD alone asks for the nearest keyframe at
   * or before the target.
   */
  public final static native int AVSEEK_FLAG_BACKWARD_get();
  public final static native int AVSEEK_FLAG_BYTE_get();
  public final static native int AVSEEK_FLAG_ANY_get();
  public final static native int AVSEEK_FLAG_FRAME_get();
  /**
   * AV_TIME_BASE is the unit of AVFormatContext start_time and duration, and of av_seek_frame
   * timestamps when the stream index is -1. FFmpeg defines it as 1000000, so a duration of
   * 90000000 means 90 seconds.
   */
  public final static native int AV_TIME_BASE_get();
  /**
   * These are the mode flags for the last argument of avio_open. READ_WRITE is the two single
   * flags combined, so test modes with bitwise AND rather than equality.
   */
  public final static native int AVIO_FLAG_READ_get();
  public final static native int AVIO_FLAG_WRITE_get();
  public final static native int AVIO_FLAG_READ_WRITE_get();
  /**
   * OR this into AVCodecContext flags before avcodec_open when the output format wants codec
   * headers stored once, so the encoder places them in extradata instead of repeating them in the
   * stream.
   */
  public final static native int CODEC_FLAG_GLOBAL_HEADER_get();
  /**
   * Returned as a long because timestamps are 64-bit. AVPacket pts and dts, and AVFrame pts, hold
   * this sentinel when no timestamp is known. Compare against it before doing arithmetic such as
   * av_rescale_q, or the sentinel gets rescaled into a meaningless time.
   */
  public final static native long AV_NOPTS_VALUE_get();
  /**
   * Test AVPacket flags with bitwise AND against this value to find keyframe packets. Set it on
   * packets you write so muxers can mark seek points.
   */
  public final static native int PKT_FLAG_KEY_get();
  /**
   * Flags for the last argument of av_dict_get and av_dict_set. They combine with bitwise OR.
   * IGNORE_SUFFIX turns a key into a prefix match, and DONT_OVERWRITE makes av_dict_set keep an
   * existing value.
   */
  public final static native int AV_DICT_MATCH_CASE_get();
  public final static native int AV_DICT_IGNORE_SUFFIX_get();
  public final static native int AV_DICT_DONT_STRDUP_KEY_get();
  public final static native int AV_DICT_DONT_STRDUP_VAL_get();
  public final static native int AV_DICT_DONT_OVERWRITE_get();
  public final static native int AV_DICT_APPEND_get();
  /**
   * These older metadata flag getters parallel the AV_DICT_ ones one for one. In FFmpeg the old
   * names are aliases of the dictionary flags, so either set works with av_dict_get.
   */
  public final static native int AV_METADATA_MATCH_CASE_get();
  public final static native int AV_METADATA_IGNORE_SUFFIX_get();
  public final static native int AV_METADATA_DONT_STRDUP_KEY_get();
  public final static native int AV_METADATA_DONT_STRDUP_VAL_get();
  public final static native int AV_METADATA_DONT_OVERWRITE_get();
  /**
   * Compare with AVCodecContext codec_type to detect a stream whose media type the library could
   * not determine.
   */
  public final static native int AVMEDIA_TYPE_UNKNOWN_get();
  /**
   * The value pix_fmt holds when no pixel format is set; check for it before calling
   * avpicture_alloc or img_convert.
   */
  public final static native int PIX_FMT_NONE_get();
  /**
   * A value for AVCodecContext me_method.
   */
  public final static native int ME_ZERO_get();
  /**
   * Only these codec ids have Java getters. Other ids travel as plain ints through codec_id_get
   * and codec_id_set and into avcodec_find_decoder and avcodec_find_encoder, so no Java constant
   * is needed to pass an id through.
   */
  public final static native int CODEC_ID_PCM_S16LE_get();
  public final static native int CODEC_ID_ADPCM_IMA_QT_get();
  public final static native int CODEC_ID_AMR_NB_get();
  public final static native int CODEC_ID_RA_144_get();
  public final static native int CODEC_ID_ROQ_DPCM_get();
  public final static native int CODEC_ID_MP2_get();
  public final static native int CODEC_ID_DVD_SUBTITLE_get();
  public final static native int CODEC_ID_TTF_get();
  public final static native int CODEC_ID_PROBE_get();
  public final static native int CODEC_ID_MPEG2TS_get();
  public final static native int CODEC_ID_FFMETADATA_get();
  /**
   * pts is read and written as a 64-bit long in the time base of the codec context that produced
   * or will consume the frame.
   */
  public final static native void AVFrame_pts_set(long jarg1, AVFrame jarg1_, long jarg2);
  public final static native long AVFrame_pts_get(long jarg1, AVFrame jarg1_);
  /**
   * Each new_ method returns the address of a freshly allocated struct, and the matching delete_
   * releases it. Keep each address with the deallocator that matches how it was made:
   * delete_AVFrame for new_AVFrame, and av_free for memory from avcodec_alloc_frame or the other
   * av_ allocators.
   */
  public final static native long new_AVFrame();
  public final static native void delete_AVFrame(long jarg1);
  /**
   * AVPicture has only a constructor and a destructor here, with no field accessors.
   * avpicture_alloc, avpicture_free and img_convert take AVFrame wrappers instead.
   */
  public final static native long new_AVPicture();
  public final static native void delete_AVPicture(long jarg1);
  public final static native long new_AVCodec();
  public final static native void delete_AVCodec(long jarg1);
  /**
   * The value sample_fmt holds when no audio sample format is set.
   */
  public final static native int AV_SAMPLE_FMT_NONE_get();
  /**
   * Values for AVCodecContext color_primaries, color_trc, colorspace and color_range. Each getter
   * returns one member of the library's enum as an int, and the setters for those fields take the
   * same ints.
   */
  public final static native int AVCOL_PRI_BT709_get();
  public final static native int AVCOL_PRI_UNSPECIFIED_get();
  public final static native int AVCOL_PRI_BT470M_get();
  public final static native int AVCOL_PRI_BT470BG_get();
  public final static native int AVCOL_PRI_SMPTE170M_get();
  public final static native int AVCOL_PRI_SMPTE240M_get();
  public final static native int AVCOL_PRI_FILM_get();
  public final static native int AVCOL_TRC_BT709_get();
  public final static native int AVCOL_TRC_UNSPECIFIED_get();
  public final static native int AVCOL_TRC_GAMMA22_get();
  public final static native int AVCOL_TRC_GAMMA28_get();
  public final static native int AVCOL_SPC_RGB_get();
  public final static native int AVCOL_SPC_BT709_get();
  public final static native int AVCOL_SPC_UNSPECIFIED_get();
  public final static native int AVCOL_SPC_FCC_get();
  public final static native int AVCOL_SPC_BT470BG_get();
  public final static native int AVCOL_SPC_SMPTE170M_get();
  public final static native int AVCOL_SPC_SMPTE240M_get();
  public final static native int AVCOL_RANGE_UNSPECIFIED_get();
  public final static native int AVCOL_RANGE_MPEG_get();
  public final static native int AVCOL_RANGE_JPEG_get();
  /**
   * Values for AVCodecContext chroma_sample_location, used by decoders and encoders that record
   * where chroma samples sit relative to luma.
   */
  public final static native int AVCHROMA_LOC_UNSPECIFIED_get();
  public final static native int AVCHROMA_LOC_LEFT_get();
  public final static native int AVCHROMA_LOC_CENTER_get();
  public final static native int AVCHROMA_LOC_TOPLEFT_get();
  public final static native int AVCHROMA_LOC_TOP_get();
  public final static native int AVCHROMA_LOC_BOTTOMLEFT_get();
  public final static native int AVCHROMA_LOC_BOTTOM_get();
  /**
   * Values for AVCodecContext audio_service_type, which tags an audio stream's role such as main,
   * commentary or karaoke.
   */
  public final static native int AV_AUDIO_SERVICE_TYPE_MAIN_get();
  public final static native int AV_AUDIO_SERVICE_TYPE_EFFECTS_get();
  public final static native int AV_AUDIO_SERVICE_TYPE_VISUALLY_IMPAIRED_get();
  public final static native int AV_AUDIO_SERVICE_TYPE_HEARING_IMPAIRED_get();
  public final static native int AV_AUDIO_SERVICE_TYPE_DIALOGUE_get();
  public final static native int AV_AUDIO_SERVICE_TYPE_COMMENTARY_get();
  public final static native int AV_AUDIO_SERVICE_TYPE_EMERGENCY_get();
  public final static native int AV_AUDIO_SERVICE_TYPE_VOICE_OVER_get();
  public final static native int AV_AUDIO_SERVICE_TYPE_KARAOKE_get();
  /**
   * Every AVCodecContext accessor takes the struct's native address first and its Java wrapper
   * second. Setters write straight into the native struct, so a change is seen by the codec at
   * once, with no separate commit step. Pointer-valued fields such as av_class travel as raw long
   * addresses.
   */
  public final static native void AVCodecContext_av_class_set(long jarg1, AVCodecContext jarg1_, long jarg2);
  public final static native long AVCodecContext_av_class_get(long jarg1, AVCodecContext jarg1_);
  /**
   * bit_rate is an int in bits per second, so 2000000 means 2 Mbit/s. Encoders read it before
   * avcodec_open, and decoders may fill it in.
   */
  public final static native void AVCodecContext_bit_rate_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_bit_rate_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_bit_rate_tolerance_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_bit_rate_tolerance_get(long jarg1, AVCodecContext jarg1_);
  /**
   * flags is a bit set. Read it, OR in values such as CODEC_FLAG_GLOBAL_HEADER, then write it
   * back, or the flags already set are lost.
   */
  public final static native void AVCodecContext_flags_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_flags_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_sub_id_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_sub_id_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_me_method_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_me_method_get(long jarg1, AVCodecContext jarg1_);
  /**
   * extradata is exchanged as a ByteBuffer rather than an address. Its length lives in a separate
   * field, extradata_size, so when replacing the buffer set both, or readers will see a length
   * that does not match the bytes.
   */
  public final static native void AVCodecContext_extradata_set(long jarg1, AVCodecContext jarg1_, ByteBuffer jarg2);
  public final static native ByteBuffer AVCodecContext_extradata_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_extradata_size_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_extradata_size_get(long jarg1, AVCodecContext jarg1_);
  /**
   * Struct-typed fields such as time_base are set from another struct's address plus its
   * AVRational wrapper. For video the time base is usually 1 over the frame rate, such as 1/25,
   * and frame pts values count in those units.
   */
  public final static native void AVCodecContext_time_base_set(long jarg1, AVCodecContext jarg1_, long jarg2, AVRational jarg2_);
  /**
   * Returns an address to be wrapped in AVRational, not two ints. Read num and den through that
   * wrapper.
   */
  public final static native long AVCodecContext_time_base_get(long jarg1, AVCodecContext jarg1_);
  /**
   * width and height are in pixels and must be set before avcodec_open for video encoders.
   * Decoders fill them once the stream is parsed, often only after av_find_stream_info.
   */
  public final static native void AVCodecContext_width_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_width_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_height_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_height_get(long jarg1, AVCodecContext jarg1_);
  /**
   * Aspect ratio code for extended aspect information, compared with codec-level aspect settings.
   */
  public final static native int FF_ASPECT_EXTENDED_get();
  /**
   * gop_size is the maximum distance in frames between keyframes for encoders. For example, 12 at
   * 25 fps gives a keyframe at least every 0.48 seconds.
   */
  public final static native void AVCodecContext_gop_size_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_gop_size_get(long jarg1, AVCodecContext jarg1_);
  /**
   * pix_fmt holds the pixel format enum as an int. The same int is passed to avpicture_alloc and
   * img_convert, so all three must agree on the frame layout.
   */
  public final static native void AVCodecContext_pix_fmt_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_pix_fmt_get(long jarg1, AVCodecContext jarg1_);
  /**
   * Function-pointer fields such as draw_horiz_band are carried as raw addresses. Java can only
   * copy or clear them, because a Java method cannot be stored here as a native callback.
   */
  public final static native void AVCodecContext_draw_horiz_band_set(long jarg1, AVCodecContext jarg1_, long jarg2);
  public final static native long AVCodecContext_draw_horiz_band_get(long jarg1, AVCodecContext jarg1_);
  /**
   * The audio fields sample_rate, channels and sample_fmt describe PCM layout. For example, 44100
   * Hz with 2 channels of 16-bit samples is 176400 bytes per second.
   */
  public final static native void AVCodecContext_sample_rate_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_sample_rate_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_channels_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_channels_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_sample_fmt_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_sample_fmt_get(long jarg1, AVCodecContext jarg1_);
  /**
   * frame_size is the number of samples per channel in one audio frame for codecs with fixed frame
   * sizes, and frame_number counts frames the codec has processed so far.
   */
  public final static native void AVCodecContext_frame_size_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_frame_size_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_frame_number_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_frame_number_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_delay_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_delay_get(long jarg1, AVCodecContext jarg1_);
  /**
   * Float-valued rate-control tuning fields are passed as Java float, matching the C float fields
   * one to one.
   */
  public final static native void AVCodecContext_qcompress_set(long jarg1, AVCodecContext jarg1_, float jarg2);
  public final static native float AVCodecContext_qcompress_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_qblur_set(long jarg1, AVCodecContext jarg1_, float jarg2);
  public final static native float AVCodecContext_qblur_get(long jarg1, AVCodecContext jarg1_);
  /**
   * qmin and qmax bound the quantizer range the encoder may choose, so qmin should not exceed
   * qmax.
   */
  public final static native void AVCodecContext_qmin_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_qmin_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_qmax_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_qmax_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_max_qdiff_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_max_qdiff_get(long jarg1, AVCodecContext jarg1_);
  /**
   * max_b_frames limits how many B-frames an encoder may place between reference frames. A nonzero
   * value delays output, so encode calls can return 0 bytes until the delayed frames come out.
   */
  public final static native void AVCodecContext_max_b_frames_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_max_b_frames_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_b_quant_factor_set(long jarg1, AVCodecContext jarg1_, float jarg2);
  public final static native float AVCodecContext_b_quant_factor_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_rc_strategy_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_rc_strategy_get(long jarg1, AVCodecContext jarg1_);
  public final static native int FF_RC_STRATEGY_XVID_get();
  public final static native void AVCodecContext_b_frame_strategy_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_b_frame_strategy_get(long jarg1, AVCodecContext jarg1_);
  /**
   * codec links the context to an AVCodec found through avcodec_find_decoder or
   * avcodec_find_encoder. avcodec_open also takes the codec explicitly.
   */
  public final static native void AVCodecContext_codec_set(long jarg1, AVCodecContext jarg1_, long jarg2, AVCodec jarg2_);
  public final static native long AVCodecContext_codec_get(long jarg1, AVCodecContext jarg1_);
  /**
   * priv_data and the other void-pointer fields come back as raw addresses with no wrapper type.
   */
  public final static native void AVCodecContext_priv_data_set(long jarg1, AVCodecContext jarg1_, long jarg2);
  public final static native long AVCodecContext_priv_data_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_rtp_payload_size_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_rtp_payload_size_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_rtp_callback_set(long jarg1, AVCodecContext jarg1_, long jarg2);
  public final static native long AVCodecContext_rtp_callback_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_mv_bits_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_mv_bits_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_header_bits_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_header_bits_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_i_tex_bits_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_i_tex_bits_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_p_tex_bits_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_p_tex_bits_get(long jarg1, AVCodecContext jarg1_);
  /**
   * These counters are statistics the encoder updates per frame; setting them from Java only
   * overwrites the counts.
   */
  public final static native void AVCodecContext_i_count_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_i_count_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_p_count_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_p_count_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_skip_count_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_skip_count_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_misc_bits_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_misc_bits_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_frame_bits_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_frame_bits_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_opaque_set(long jarg1, AVCodecContext jarg1_, long jarg2);
  public final static native long AVCodecContext_opaque_get(long jarg1, AVCodecContext jarg1_);
  /**
   * codec_name is exchanged as a Java String, so the conversion to native characters happens on
   * every call.
   */
  public final static native void AVCodecContext_codec_name_set(long jarg1, AVCodecContext jarg1_, String jarg2);
  public final static native String AVCodecContext_codec_name_get(long jarg1, AVCodecContext jarg1_);
  /**
   * codec_type holds a media type int, such as AVMEDIA_TYPE_UNKNOWN, and is the usual way to tell
   * video streams from audio streams after opening input.
   */
  public final static native void AVCodecContext_codec_type_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_codec_type_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_codec_id_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_codec_id_get(long jarg1, AVCodecContext jarg1_);
  /**
   * codec_tag is a long here, wide enough to hold an unsigned 32-bit C value without going
   * negative. It usually holds a four-character code packed into one integer.
   */
  public final static native void AVCodecContext_codec_tag_set(long jarg1, AVCodecContext jarg1_, long jarg2);
  public final static native long AVCodecContext_codec_tag_get(long jarg1, AVCodecContext jarg1_);
  /**
   * workaround_bugs takes a bitwise OR of the FF_BUG_ values below; FF_BUG_AUTODETECT lets the
   * decoder choose.
   */
  public final static native void AVCodecContext_workaround_bugs_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_workaround_bugs_get(long jarg1, AVCodecContext jarg1_);
  /**
   * Bit values for workaround_bugs. Read each one from native code instead of assuming its bit
   * position.
   */
  public final static native int FF_BUG_AUTODETECT_get();
  public final static native int FF_BUG_OLD_MSMPEG4_get();
  public final static native int FF_BUG_XVID_ILACE_get();
  public final static native int FF_BUG_UMP4_get();
  public final static native int FF_BUG_NO_PADDING_get();
  public final static native int FF_BUG_AMV_get();
  public final static native int FF_BUG_AC_VLC_get();
  public final static native int FF_BUG_QPEL_CHROMA_get();
  public final static native int FF_BUG_STD_QPEL_get();
  public final static native int FF_BUG_QPEL_CHROMA2_get();
  public final static native int FF_BUG_DIRECT_BLOCKSIZE_get();
  public final static native int FF_BUG_EDGE_get();
  public final static native int FF_BUG_HPEL_CHROMA_get();
  public final static native int FF_BUG_DC_CLIP_get();
  public final static native int FF_BUG_MS_get();
  public final static native int FF_BUG_TRUNCATED_get();
  /**
   * The elimination thresholds are encoder tuning values for dropping small coefficient blocks.
   */
  public final static native void AVCodecContext_luma_elim_threshold_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_luma_elim_threshold_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_chroma_elim_threshold_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_chroma_elim_threshold_get(long jarg1, AVCodecContext jarg1_);
  /**
   * strict_std_compliance takes one of the FF_COMPLIANCE_ values below. Some encoders refuse to
   * open unless it is lowered to EXPERIMENTAL.
   */
  public final static native void AVCodecContext_strict_std_compliance_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_strict_std_compliance_get(long jarg1, AVCodecContext jarg1_);
  /**
   * Compliance levels ordered from strictest to most permissive; the lower levels admit unofficial
   * or experimental features.
   */
  public final static native int FF_COMPLIANCE_VERY_STRICT_get();
  public final static native int FF_COMPLIANCE_STRICT_get();
  public final static native int FF_COMPLIANCE_NORMAL_get();
  public final static native int FF_COMPLIANCE_UNOFFICIAL_get();
  public final static native int FF_COMPLIANCE_EXPERIMENTAL_get();
  public final static native void AVCodecContext_b_quant_offset_set(long jarg1, AVCodecContext jarg1_, float jarg2);
  public final static native float AVCodecContext_b_quant_offset_get(long jarg1, AVCodecContext jarg1_);
  /**
   * error_recognition takes one of the FF_ER_ levels below and controls how hard the decoder
   * checks for corrupt data.
   */
  public final static native void AVCodecContext_error_recognition_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_error_recognition_get(long jarg1, AVCodecContext jarg1_);
  public final static native int FF_ER_CAREFUL_get();
  public final static native int FF_ER_COMPLIANT_get();
  public final static native int FF_ER_AGGRESSIVE_get();
  public final static native int FF_ER_VERY_AGGRESSIVE_get();
  /**
   * get_buffer, release_buffer and reget_buffer are the decoder's frame-memory callbacks, exposed
   * only as addresses. Overwriting them with values that are not valid native functions crashes
   * the process on the next decode.
   */
  public final static native void AVCodecContext_get_buffer_set(long jarg1, AVCodecContext jarg1_, long jarg2);
  public final static native long AVCodecContext_get_buffer_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_release_buffer_set(long jarg1, AVCodecContext jarg1_, long jarg2);
  public final static native long AVCodecContext_release_buffer_get(long jarg1, AVCodecContext jarg1_);
  /**
   * has_b_frames reports how many frames of reorder delay the decoder introduces, which is why
   * decode calls may yield no picture for that many packets.
   */
  public final static native void AVCodecContext_has_b_frames_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_has_b_frames_get(long jarg1, AVCodecContext jarg1_);
  /**
   * block_align is the size in bytes of one audio block for codecs that need it, such as some PCM
   * and ADPCM variants.
   */
  public final static native void AVCodecContext_block_align_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_block_align_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_parse_only_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_parse_only_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_mpeg_quant_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_mpeg_quant_get(long jarg1, AVCodecContext jarg1_);
  /**
   * stats_out and stats_in carry two-pass encoding statistics as strings: the first pass produces
   * stats_out, which is fed to stats_in on the second pass.
   */
  public final static native void AVCodecContext_stats_out_set(long jarg1, AVCodecContext jarg1_, String jarg2);
  public final static native String AVCodecContext_stats_out_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_stats_in_set(long jarg1, AVCodecContext jarg1_, String jarg2);
  public final static native String AVCodecContext_stats_in_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_rc_qsquish_set(long jarg1, AVCodecContext jarg1_, float jarg2);
  public final static native float AVCodecContext_rc_qsquish_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_rc_qmod_amp_set(long jarg1, AVCodecContext jarg1_, float jarg2);
  public final static native float AVCodecContext_rc_qmod_amp_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_rc_qmod_freq_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_rc_qmod_freq_get(long jarg1, AVCodecContext jarg1_);
  /**
   * rc_override points to a native array whose element count is rc_override_count, so set the two
   * together.
   */
  public final static native void AVCodecContext_rc_override_set(long jarg1, AVCodecContext jarg1_, long jarg2);
  public final static native long AVCodecContext_rc_override_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_rc_override_count_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_rc_override_count_get(long jarg1, AVCodecContext jarg1_);
  /**
   * rc_eq is a rate-control expression string evaluated by the encoder.
   */
  public final static native void AVCodecContext_rc_eq_set(long jarg1, AVCodecContext jarg1_, String jarg2);
  public final static native String AVCodecContext_rc_eq_get(long jarg1, AVCodecContext jarg1_);
  /**
   * rc_max_rate, rc_min_rate and rc_buffer_size constrain bitrate in bits per second and the
   * buffer size in bits. A max rate without a buffer size is usually rejected by encoders that
   * enforce it.
   */
  public final static native void AVCodecContext_rc_max_rate_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_rc_max_rate_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_rc_min_rate_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_rc_min_rate_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_rc_buffer_size_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_rc_buffer_size_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_rc_buffer_aggressivity_set(long jarg1, AVCodecContext jarg1_, float jarg2);
  public final static native float AVCodecContext_rc_buffer_aggressivity_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_i_quant_factor_set(long jarg1, AVCodecContext jarg1_, float jarg2);
  public final static native float AVCodecContext_i_quant_factor_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_i_quant_offset_set(long jarg1, AVCodecContext jarg1_, float jarg2);
  public final static native float AVCodecContext_i_quant_offset_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_rc_initial_cplx_set(long jarg1, AVCodecContext jarg1_, float jarg2);
  public final static native float AVCodecContext_rc_initial_cplx_get(long jarg1, AVCodecContext jarg1_);
  /**
   * dct_algo takes one of the FF_DCT_ values below; FF_DCT_AUTO leaves the choice to the library.
   */
  public final static native void AVCodecContext_dct_algo_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_dct_algo_get(long jarg1, AVCodecContext jarg1_);
  public final static native int FF_DCT_AUTO_get();
  public final static native int FF_DCT_FASTINT_get();
  public final static native int FF_DCT_INT_get();
  public final static native int FF_DCT_MMX_get();
  public final static native int FF_DCT_MLIB_get();
  public final static native int FF_DCT_ALTIVEC_get();
  public final static native int FF_DCT_FAAN_get();
  /**
   * The masking fields are float strengths for psychovisual quantization; 0 disables each one.
   */
  public final static native void AVCodecContext_lumi_masking_set(long jarg1, AVCodecContext jarg1_, float jarg2);
  public final static native float AVCodecContext_lumi_masking_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_temporal_cplx_masking_set(long jarg1, AVCodecContext jarg1_, float jarg2);
  public final static native float AVCodecContext_temporal_cplx_masking_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_spatial_cplx_masking_set(long jarg1, AVCodecContext jarg1_, float jarg2);
  public final static native float AVCodecContext_spatial_cplx_masking_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_p_masking_set(long jarg1, AVCodecContext jarg1_, float jarg2);
  public final static native float AVCodecContext_p_masking_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_dark_masking_set(long jarg1, AVCodecContext jarg1_, float jarg2);
  public final static native float AVCodecContext_dark_masking_get(long jarg1, AVCodecContext jarg1_);
  /**
   * idct_algo takes one of the FF_IDCT_ values below. FF_IDCT_AUTO lets the decoder pick, and
   * forcing an inverse transform the codec does not match can change decoded output.
   */
  public final static native void AVCodecContext_idct_algo_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_idct_algo_get(long jarg1, AVCodecContext jarg1_);
  public final static native int FF_IDCT_AUTO_get();
  public final static native int FF_IDCT_INT_get();
  public final static native int FF_IDCT_SIMPLE_get();
  public final static native int FF_IDCT_SIMPLEMMX_get();
  public final static native int FF_IDCT_LIBMPEG2MMX_get();
  public final static native int FF_IDCT_PS2_get();
  public final static native int FF_IDCT_MLIB_get();
  public final static native int FF_IDCT_ARM_get();
  public final static native int FF_IDCT_ALTIVEC_get();
  public final static native int FF_IDCT_SH4_get();
  public final static native int FF_IDCT_SIMPLEARM_get();
  public final static native int FF_IDCT_H264_get();
  public final static native int FF_IDCT_VP3_get();
  public final static native int FF_IDCT_IPP_get();
  public final static native int FF_IDCT_XVIDMMX_get();
  public final static native int FF_IDCT_CAVS_get();
  public final static native int FF_IDCT_SIMPLEARMV5TE_get();
  public final static native int FF_IDCT_SIMPLEARMV6_get();
  public final static native int FF_IDCT_SIMPLEVIS_get();
  public final static native int FF_IDCT_WMV2_get();
  public final static native int FF_IDCT_FAAN_get();
  public final static native int FF_IDCT_EA_get();
  public final static native int FF_IDCT_SIMPLENEON_get();
  public final static native int FF_IDCT_SIMPLEALPHA_get();
  public final static native int FF_IDCT_BINK_get();
  /**
   * slice_offset points to a native array of slice_count offsets.
   */
  public final static native void AVCodecContext_slice_count_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_slice_count_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_slice_offset_set(long jarg1, AVCodecContext jarg1_, long jarg2);
  public final static native long AVCodecContext_slice_offset_get(long jarg1, AVCodecContext jarg1_);
  /**
   * error_concealment takes a bitwise OR of FF_EC_GUESS_MVS and FF_EC_DEBLOCK.
   */
  public final static native void AVCodecContext_error_concealment_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_error_concealment_get(long jarg1, AVCodecContext jarg1_);
  public final static native int FF_EC_GUESS_MVS_get();
  public final static native int FF_EC_DEBLOCK_get();
  /**
   * dsp_mask is a long here so it can hold the full unsigned mask.
   */
  public final static native void AVCodecContext_dsp_mask_set(long jarg1, AVCodecContext jarg1_, long jarg2);
  public final static native long AVCodecContext_dsp_mask_get(long jarg1, AVCodecContext jarg1_);
  /**
   * bits_per_coded_sample is the sample depth in the coded stream, such as 16 for 16-bit PCM.
   */
  public final static native void AVCodecContext_bits_per_coded_sample_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_bits_per_coded_sample_get(long jarg1, AVCodecContext jarg1_);
  /**
   * prediction_method takes one of the FF_PRED_ values below.
   */
  public final static native void AVCodecContext_prediction_method_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_prediction_method_get(long jarg1, AVCodecContext jarg1_);
  public final static native int FF_PRED_LEFT_get();
  public final static native int FF_PRED_PLANE_get();
  public final static native int FF_PRED_MEDIAN_get();
  /**
   * sample_aspect_ratio is the shape of one pixel, set from an AVRational address. 1/1 means
   * square pixels, and a 720x576 frame with 64/45 displays at 16:9.
   */
  public final static native void AVCodecContext_sample_aspect_ratio_set(long jarg1, AVCodecContext jarg1_, long jarg2, AVRational jarg2_);
  public final static native long AVCodecContext_sample_aspect_ratio_get(long jarg1, AVCodecContext jarg1_);
  /**
   * coded_frame is the frame the encoder last produced. Its fields, such as pts or a key flag,
   * describe the packet just returned by avcodec_encode_video.
   */
  public final static native void AVCodecContext_coded_frame_set(long jarg1, AVCodecContext jarg1_, long jarg2, AVFrame jarg2_);
  public final static native long AVCodecContext_coded_frame_get(long jarg1, AVCodecContext jarg1_);
  /**
   * debug takes a bitwise OR of the FF_DEBUG_ values below, and output goes to the library's
   * logging.
   */
  public final static native void AVCodecContext_debug_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_debug_get(long jarg1, AVCodecContext jarg1_);
  public final static native int FF_DEBUG_PICT_INFO_get();
  public final static native int FF_DEBUG_RC_get();
  public final static native int FF_DEBUG_BITSTREAM_get();
  public final static native int FF_DEBUG_MB_TYPE_get();
  public final static native int FF_DEBUG_QP_get();
  public final static native int FF_DEBUG_MV_get();
  public final static native int FF_DEBUG_DCT_COEFF_get();
  public final static native int FF_DEBUG_SKIP_get();
  public final static native int FF_DEBUG_STARTCODE_get();
  public final static native int FF_DEBUG_PTS_get();
  public final static native int FF_DEBUG_ER_get();
  public final static native int FF_DEBUG_MMCO_get();
  public final static native int FF_DEBUG_BUGS_get();
  public final static native int FF_DEBUG_VIS_QP_get();
  public final static native int FF_DEBUG_VIS_MB_TYPE_get();
  public final static native int FF_DEBUG_BUFFERS_get();
  public final static native int FF_DEBUG_THREADS_get();
  /**
   * debug_mv takes a bitwise OR of the FF_DEBUG_VIS_MV_ values below, selecting which motion
   * vectors are visualized.
   */
  public final static native void AVCodecContext_debug_mv_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_debug_mv_get(long jarg1, AVCodecContext jarg1_);
  public final static native int FF_DEBUG_VIS_MV_P_FOR_get();
  public final static native int FF_DEBUG_VIS_MV_B_FOR_get();
  public final static native int FF_DEBUG_VIS_MV_B_BACK_get();
  /**
   * error is an address of the per-plane error sums the encoder fills when error reporting is
   * enabled.
   */
  public final static native void AVCodecContext_error_set(long jarg1, AVCodecContext jarg1_, long jarg2);
  public final static native long AVCodecContext_error_get(long jarg1, AVCodecContext jarg1_);
  /**
   * The comparison-function fields take one of the FF_CMP_ values below; FF_CMP_CHROMA is OR-ed in
   * to include chroma planes.
   */
  public final static native void AVCodecContext_me_cmp_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_me_cmp_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_me_sub_cmp_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_me_sub_cmp_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_mb_cmp_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_mb_cmp_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_ildct_cmp_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_ildct_cmp_get(long jarg1, AVCodecContext jarg1_);
  public final static native int FF_CMP_SAD_get();
  public final static native int FF_CMP_SSE_get();
  public final static native int FF_CMP_SATD_get();
  public final static native int FF_CMP_DCT_get();
  public final static native int FF_CMP_PSNR_get();
  public final static native int FF_CMP_BIT_get();
  public final static native int FF_CMP_RD_get();
  public final static native int FF_CMP_ZERO_get();
  public final static native int FF_CMP_VSAD_get();
  public final static native int FF_CMP_VSSE_get();
  public final static native int FF_CMP_NSSE_get();
  public final static native int FF_CMP_W53_get();
  public final static native int FF_CMP_W97_get();
  public final static native int FF_CMP_DCTMAX_get();
  public final static native int FF_CMP_DCT264_get();
  public final static native int FF_CMP_CHROMA_get();
  /**
   * These motion-estimation search fields are encoder tuning values and are read when avcodec_open
   * runs.
   */
  public final static native void AVCodecContext_dia_size_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_dia_size_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_last_predictor_count_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_last_predictor_count_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_pre_me_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_pre_me_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_me_pre_cmp_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_me_pre_cmp_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_pre_dia_size_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_pre_dia_size_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_me_subpel_quality_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_me_subpel_quality_get(long jarg1, AVCodecContext jarg1_);
  /**
   * get_format is the decoder's pixel-format choice callback, exposed as an address.
   */
  public final static native void AVCodecContext_get_format_set(long jarg1, AVCodecContext jarg1_, long jarg2);
  public final static native long AVCodecContext_get_format_get(long jarg1, AVCodecContext jarg1_);
  /**
   * dtg_active_format holds an Active Format Description code, one of the FF_DTG_AFD_ values
   * below, as read by decoders that support it.
   */
  public final static native void AVCodecContext_dtg_active_format_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_dtg_active_format_get(long jarg1, AVCodecContext jarg1_);
  public final static native int FF_DTG_AFD_SAME_get();
  public final static native int FF_DTG_AFD_4_3_get();
  public final static native int FF_DTG_AFD_16_9_get();
  public final static native int FF_DTG_AFD_14_9_get();
  public final static native int FF_DTG_AFD_4_3_SP_14_9_get();
  public final static native int FF_DTG_AFD_16_9_SP_14_9_get();
  public final static native int FF_DTG_AFD_SP_4_3_get();
  public final static native void AVCodecContext_me_range_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_me_range_get(long jarg1, AVCodecContext jarg1_);
  /**
   * The quant bias fields start at FF_DEFAULT_QUANT_BIAS, which tells the encoder to use its own
   * default.
   */
  public final static native void AVCodecContext_intra_quant_bias_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_intra_quant_bias_get(long jarg1, AVCodecContext jarg1_);
  public final static native int FF_DEFAULT_QUANT_BIAS_get();
  public final static native void AVCodecContext_inter_quant_bias_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_inter_quant_bias_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_color_table_id_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_color_table_id_get(long jarg1, AVCodecContext jarg1_);
  /**
   * internal_buffer and internal_buffer_count describe the decoder's own frame pool and are read
   * through native addresses.
   */
  public final static native void AVCodecContext_internal_buffer_count_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_internal_buffer_count_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_internal_buffer_set(long jarg1, AVCodecContext jarg1_, long jarg2);
  public final static native long AVCodecContext_internal_buffer_get(long jarg1, AVCodecContext jarg1_);
  /**
   * global_quality sets fixed-quality encoding for encoders that honour it, used together with the
   * matching qscale flag in flags.
   */
  public final static native void AVCodecContext_global_quality_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_global_quality_get(long jarg1, AVCodecContext jarg1_);
  /**
   * Values for coder_type, choosing the entropy coder where a codec offers more than one.
   */
  public final static native int FF_CODER_TYPE_VLC_get();
  public final static native int FF_CODER_TYPE_AC_get();
  public final static native int FF_CODER_TYPE_RAW_get();
  public final static native int FF_CODER_TYPE_RLE_get();
  public final static native int FF_CODER_TYPE_DEFLATE_get();
  public final static native void AVCodecContext_coder_type_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_coder_type_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_context_model_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_context_model_get(long jarg1, AVCodecContext jarg1_);
  /**
   * slice_flags takes a bitwise OR of the SLICE_FLAG_ values below and controls how
   * draw_horiz_band is called.
   */
  public final static native void AVCodecContext_slice_flags_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_slice_flags_get(long jarg1, AVCodecContext jarg1_);
  public final static native int SLICE_FLAG_CODED_ORDER_get();
  public final static native int SLICE_FLAG_ALLOW_FIELD_get();
  public final static native int SLICE_FLAG_ALLOW_PLANE_get();
  public final static native void AVCodecContext_xvmc_acceleration_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_xvmc_acceleration_get(long jarg1, AVCodecContext jarg1_);
  /**
   * mb_decision takes one of the FF_MB_DECISION_ values below, trading speed for rate-distortion
   * quality.
   */
  public final static native void AVCodecContext_mb_decision_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_mb_decision_get(long jarg1, AVCodecContext jarg1_);
  public final static native int FF_MB_DECISION_SIMPLE_get();
  public final static native int FF_MB_DECISION_BITS_get();
  public final static native int FF_MB_DECISION_RD_get();
  /**
   * intra_matrix and inter_matrix point to custom quantization matrices, with 0 meaning the
   * codec's default.
   */
  public final static native void AVCodecContext_intra_matrix_set(long jarg1, AVCodecContext jarg1_, long jarg2);
  public final static native long AVCodecContext_intra_matrix_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_inter_matrix_set(long jarg1, AVCodecContext jarg1_, long jarg2);
  public final static native long AVCodecContext_inter_matrix_get(long jarg1, AVCodecContext jarg1_);
  /**
   * stream_codec_tag is a long wide enough to hold an unsigned 32-bit code without sign problems.
   */
  public final static native void AVCodecContext_stream_codec_tag_set(long jarg1, AVCodecContext jarg1_, long jarg2);
  public final static native long AVCodecContext_stream_codec_tag_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_scenechange_threshold_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_scenechange_threshold_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_lmin_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_lmin_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_lmax_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_lmax_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_noise_reduction_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_noise_reduction_get(long jarg1, AVCodecContext jarg1_);
  /**
   * reget_buffer is another decoder frame-memory callback, exposed as an address.
   */
  public final static native void AVCodecContext_reget_buffer_set(long jarg1, AVCodecContext jarg1_, long jarg2);
  public final static native long AVCodecContext_reget_buffer_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_rc_initial_buffer_occupancy_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_rc_initial_buffer_occupancy_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_inter_threshold_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_inter_threshold_get(long jarg1, AVCodecContext jarg1_);
  /**
   * flags2 is a second bit set like flags. Read, modify and write it back rather than overwriting
   * it.
   */
  public final static native void AVCodecContext_flags2_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_flags2_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_error_rate_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_error_rate_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_quantizer_noise_shaping_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_quantizer_noise_shaping_get(long jarg1, AVCodecContext jarg1_);
  /**
   * thread_count must be set before avcodec_open to take effect. Together with thread_type it
   * decides whether frame or slice threading is used.
   */
  public final static native void AVCodecContext_thread_count_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_thread_count_get(long jarg1, AVCodecContext jarg1_);
  /**
   * execute and execute2 are the threading callbacks, exposed only as addresses.
   */
  public final static native void AVCodecContext_execute_set(long jarg1, AVCodecContext jarg1_, long jarg2);
  public final static native long AVCodecContext_execute_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_thread_opaque_set(long jarg1, AVCodecContext jarg1_, long jarg2);
  public final static native long AVCodecContext_thread_opaque_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_me_threshold_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_me_threshold_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_mb_threshold_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_mb_threshold_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_intra_dc_precision_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_intra_dc_precision_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_nsse_weight_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_nsse_weight_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_skip_top_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_skip_top_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_skip_bottom_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_skip_bottom_get(long jarg1, AVCodecContext jarg1_);
  /**
   * profile and level are ints. After decoding starts they hold stream values, where
   * FF_PROFILE_UNKNOWN and FF_LEVEL_UNKNOWN mean the codec did not report one.
   */
  public final static native void AVCodecContext_profile_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_profile_get(long jarg1, AVCodecContext jarg1_);
  /**
   * Profile ids grouped by codec. The same int can name different profiles for different codecs,
   * so compare a profile only together with codec_id.
   */
  public final static native int FF_PROFILE_UNKNOWN_get();
  public final static native int FF_PROFILE_RESERVED_get();
  public final static native int FF_PROFILE_AAC_MAIN_get();
  public final static native int FF_PROFILE_AAC_LOW_get();
  public final static native int FF_PROFILE_AAC_SSR_get();
  public final static native int FF_PROFILE_AAC_LTP_get();
  public final static native int FF_PROFILE_DTS_get();
  public final static native int FF_PROFILE_DTS_ES_get();
  public final static native int FF_PROFILE_DTS_96_24_get();
  public final static native int FF_PROFILE_DTS_HD_HRA_get();
  public final static native int FF_PROFILE_DTS_HD_MA_get();
  public final static native int FF_PROFILE_MPEG2_422_get();
  public final static native int FF_PROFILE_MPEG2_HIGH_get();
  public final static native int FF_PROFILE_MPEG2_SS_get();
  public final static native int FF_PROFILE_MPEG2_SNR_SCALABLE_get();
  public final static native int FF_PROFILE_MPEG2_MAIN_get();
  public final static native int FF_PROFILE_MPEG2_SIMPLE_get();
  public final static native int FF_PROFILE_H264_CONSTRAINED_get();
  public final static native int FF_PROFILE_H264_INTRA_get();
  public final static native int FF_PROFILE_H264_BASELINE_get();
  public final static native int FF_PROFILE_H264_CONSTRAINED_BASELINE_get();
  public final static native int FF_PROFILE_H264_MAIN_get();
  public final static native int FF_PROFILE_H264_EXTENDED_get();
  public final static native int FF_PROFILE_H264_HIGH_get();
  public final static native int FF_PROFILE_H264_HIGH_10_get();
  public final static native int FF_PROFILE_H264_HIGH_10_INTRA_get();
  public final static native int FF_PROFILE_H264_HIGH_422_get();
  public final static native int FF_PROFILE_H264_HIGH_422_INTRA_get();
  public final static native int FF_PROFILE_H264_HIGH_444_get();
  public final static native int FF_PROFILE_H264_HIGH_444_PREDICTIVE_get();
  public final static native int FF_PROFILE_H264_HIGH_444_INTRA_get();
  public final static native int FF_PROFILE_H264_CAVLC_444_get();
  public final static native int FF_PROFILE_VC1_SIMPLE_get();
  public final static native int FF_PROFILE_VC1_MAIN_get();
  public final static native int FF_PROFILE_VC1_COMPLEX_get();
  public final static native int FF_PROFILE_VC1_ADVANCED_get();
  public final static native void AVCodecContext_level_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_level_get(long jarg1, AVCodecContext jarg1_);
  public final static native int FF_LEVEL_UNKNOWN_get();
  /**
   * lowres asks a decoder that supports it to output at reduced size, halving width and height for
   * each step.
   */
  public final static native void AVCodecContext_lowres_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_lowres_get(long jarg1, AVCodecContext jarg1_);
  /**
   * coded_width and coded_height are the dimensions before cropping, and can be larger than width
   * and height.
   */
  public final static native void AVCodecContext_coded_width_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_coded_width_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_coded_height_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_coded_height_get(long jarg1, AVCodecContext jarg1_);
  /**
   * The frame-skip fields let an encoder drop frames whose difference from the last one falls
   * under the threshold.
   */
  public final static native void AVCodecContext_frame_skip_threshold_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_frame_skip_threshold_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_frame_skip_factor_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_frame_skip_factor_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_frame_skip_exp_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_frame_skip_exp_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_frame_skip_cmp_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_frame_skip_cmp_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_border_masking_set(long jarg1, AVCodecContext jarg1_, float jarg2);
  public final static native float AVCodecContext_border_masking_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_mb_lmin_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_mb_lmin_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_mb_lmax_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_mb_lmax_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_me_penalty_compensation_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_me_penalty_compensation_get(long jarg1, AVCodecContext jarg1_);
  /**
   * skip_loop_filter, skip_idct and skip_frame take AVDISCARD_ values. For example,
   * AVDISCARD_NONKEY on skip_frame makes the decoder output only keyframes.
   */
  public final static native void AVCodecContext_skip_loop_filter_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_skip_loop_filter_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_skip_idct_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_skip_idct_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_skip_frame_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_skip_frame_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_bidir_refine_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_bidir_refine_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_brd_scale_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_brd_scale_get(long jarg1, AVCodecContext jarg1_);
  /**
   * crf and cqp select constant-quality or constant-quantizer modes for encoders that support
   * them.
   */
  public final static native void AVCodecContext_crf_set(long jarg1, AVCodecContext jarg1_, float jarg2);
  public final static native float AVCodecContext_crf_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_cqp_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_cqp_get(long jarg1, AVCodecContext jarg1_);
  /**
   * These are H.264-encoder tuning fields, such as the minimum keyframe interval and the reference
   * frame count.
   */
  public final static native void AVCodecContext_keyint_min_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_keyint_min_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_refs_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_refs_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_chromaoffset_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_chromaoffset_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_bframebias_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_bframebias_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_trellis_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_trellis_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_complexityblur_set(long jarg1, AVCodecContext jarg1_, float jarg2);
  public final static native float AVCodecContext_complexityblur_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_deblockalpha_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_deblockalpha_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_deblockbeta_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_deblockbeta_get(long jarg1, AVCodecContext jarg1_);
  /**
   * partitions takes a bitwise OR of the X264_PART_ values below.
   */
  public final static native void AVCodecContext_partitions_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_partitions_get(long jarg1, AVCodecContext jarg1_);
  public final static native int X264_PART_I4X4_get();
  public final static native int X264_PART_I8X8_get();
  public final static native int X264_PART_P8X8_get();
  public final static native int X264_PART_P4X4_get();
  public final static native int X264_PART_B8X8_get();
  /**
   * directpred and the following fields are further encoder tuning values read at open time.
   */
  public final static native void AVCodecContext_directpred_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_directpred_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_cutoff_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_cutoff_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_scenechange_factor_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_scenechange_factor_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_mv0_threshold_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_mv0_threshold_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_b_sensitivity_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_b_sensitivity_get(long jarg1, AVCodecContext jarg1_);
  /**
   * compression_level starts at FF_COMPRESSION_DEFAULT, leaving the level to the encoder.
   */
  public final static native void AVCodecContext_compression_level_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_compression_level_get(long jarg1, AVCodecContext jarg1_);
  public final static native int FF_COMPRESSION_DEFAULT_get();
  public final static native void AVCodecContext_min_prediction_order_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_min_prediction_order_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_max_prediction_order_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_max_prediction_order_get(long jarg1, AVCodecContext jarg1_);
  /**
   * timecode_frame_start is a 64-bit frame count used by encoders that write a starting timecode.
   */
  public final static native void AVCodecContext_timecode_frame_start_set(long jarg1, AVCodecContext jarg1_, long jarg2);
  public final static native long AVCodecContext_timecode_frame_start_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_drc_scale_set(long jarg1, AVCodecContext jarg1_, float jarg2);
  public final static native float AVCodecContext_drc_scale_get(long jarg1, AVCodecContext jarg1_);
  /**
   * reordered_opaque is a 64-bit value the decoder carries from input to the matching output
   * frame, so callers can tag data across reordering.
   */
  public final static native void AVCodecContext_reordered_opaque_set(long jarg1, AVCodecContext jarg1_, long jarg2);
  public final static native long AVCodecContext_reordered_opaque_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_bits_per_raw_sample_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_bits_per_raw_sample_get(long jarg1, AVCodecContext jarg1_);
  /**
   * channel_layout is a bitmask of speaker positions held in a long. A stereo layout sets exactly
   * two bits, matching channels equal to 2.
   */
  public final static native void AVCodecContext_channel_layout_set(long jarg1, AVCodecContext jarg1_, long jarg2);
  public final static native long AVCodecContext_channel_layout_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_request_channel_layout_set(long jarg1, AVCodecContext jarg1_, long jarg2);
  public final static native long AVCodecContext_request_channel_layout_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_rc_max_available_vbv_use_set(long jarg1, AVCodecContext jarg1_, float jarg2);
  public final static native float AVCodecContext_rc_max_available_vbv_use_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_rc_min_vbv_overflow_use_set(long jarg1, AVCodecContext jarg1_, float jarg2);
  public final static native float AVCodecContext_rc_min_vbv_overflow_use_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_hwaccel_set(long jarg1, AVCodecContext jarg1_, long jarg2);
  public final static native long AVCodecContext_hwaccel_get(long jarg1, AVCodecContext jarg1_);
  /**
   * ticks_per_frame relates time_base to the frame rate. With 2 ticks per frame and a time_base of
   * 1/50, frames are 1/25 second apart.
   */
  public final static native void AVCodecContext_ticks_per_frame_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_ticks_per_frame_get(long jarg1, AVCodecContext jarg1_);
  /**
   * hwaccel and hwaccel_context are addresses for hardware decoding and are only meaningful to
   * native code.
   */
  public final static native void AVCodecContext_hwaccel_context_set(long jarg1, AVCodecContext jarg1_, long jarg2);
  public final static native long AVCodecContext_hwaccel_context_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_color_primaries_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_color_primaries_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_color_trc_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_color_trc_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_colorspace_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_colorspace_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_color_range_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_color_range_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_chroma_sample_location_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_chroma_sample_location_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_execute2_set(long jarg1, AVCodecContext jarg1_, long jarg2);
  public final static native long AVCodecContext_execute2_get(long jarg1, AVCodecContext jarg1_);
  /**
   * These fields tune weighted prediction, adaptive quantization and psychovisual optimization in
   * encoders that use them.
   */
  public final static native void AVCodecContext_weighted_p_pred_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_weighted_p_pred_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_aq_mode_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_aq_mode_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_aq_strength_set(long jarg1, AVCodecContext jarg1_, float jarg2);
  public final static native float AVCodecContext_aq_strength_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_psy_rd_set(long jarg1, AVCodecContext jarg1_, float jarg2);
  public final static native float AVCodecContext_psy_rd_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_psy_trellis_set(long jarg1, AVCodecContext jarg1_, float jarg2);
  public final static native float AVCodecContext_psy_trellis_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_rc_lookahead_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_rc_lookahead_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_crf_max_set(long jarg1, AVCodecContext jarg1_, float jarg2);
  public final static native float AVCodecContext_crf_max_get(long jarg1, AVCodecContext jarg1_);
  /**
   * log_level_offset shifts the level of this codec's log messages by the given amount.
   */
  public final static native void AVCodecContext_log_level_offset_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_log_level_offset_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_slices_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_slices_get(long jarg1, AVCodecContext jarg1_);
  /**
   * subtitle_header points to subtitle_header_size bytes, so set the two together.
   */
  public final static native void AVCodecContext_subtitle_header_set(long jarg1, AVCodecContext jarg1_, long jarg2);
  public final static native long AVCodecContext_subtitle_header_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_subtitle_header_size_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_subtitle_header_size_get(long jarg1, AVCodecContext jarg1_);
  /**
   * pkt refers to the packet being decoded and is set and read as an AVPacket address.
   */
  public final static native void AVCodecContext_pkt_set(long jarg1, AVCodecContext jarg1_, long jarg2, AVPacket jarg2_);
  public final static native long AVCodecContext_pkt_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_is_copy_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_is_copy_get(long jarg1, AVCodecContext jarg1_);
  /**
   * thread_type takes a bitwise OR of FF_THREAD_FRAME and FF_THREAD_SLICE, and active_thread_type
   * reports what was actually used after open.
   */
  public final static native void AVCodecContext_thread_type_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_thread_type_get(long jarg1, AVCodecContext jarg1_);
  public final static native int FF_THREAD_FRAME_get();
  public final static native int FF_THREAD_SLICE_get();
  public final static native void AVCodecContext_active_thread_type_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_active_thread_type_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_thread_safe_callbacks_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_thread_safe_callbacks_get(long jarg1, AVCodecContext jarg1_);
  /**
   * vbv_delay is a long here because the C field is 64-bit.
   */
  public final static native void AVCodecContext_vbv_delay_set(long jarg1, AVCodecContext jarg1_, long jarg2);
  public final static native long AVCodecContext_vbv_delay_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_audio_service_type_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_audio_service_type_get(long jarg1, AVCodecContext jarg1_);
  /**
   * request_sample_fmt asks a decoder for a sample format; the decoder may ignore it, so read
   * sample_fmt after decoding.
   */
  public final static native void AVCodecContext_request_sample_fmt_set(long jarg1, AVCodecContext jarg1_, int jarg2);
  public final static native int AVCodecContext_request_sample_fmt_get(long jarg1, AVCodecContext jarg1_);
  /**
   * The pts_correction fields hold the decoder's counters for faulty timestamps and the last pts
   * and dts seen.
   */
  public final static native void AVCodecContext_pts_correction_num_faulty_pts_set(long jarg1, AVCodecContext jarg1_, long jarg2);
  public final static native long AVCodecContext_pts_correction_num_faulty_pts_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_pts_correction_num_faulty_dts_set(long jarg1, AVCodecContext jarg1_, long jarg2);
  public final static native long AVCodecContext_pts_correction_num_faulty_dts_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_pts_correction_last_pts_set(long jarg1, AVCodecContext jarg1_, long jarg2);
  public final static native long AVCodecContext_pts_correction_last_pts_get(long jarg1, AVCodecContext jarg1_);
  public final static native void AVCodecContext_pts_correction_last_dts_set(long jarg1, AVCodecContext jarg1_, long jarg2);
  public final static native long AVCodecContext_pts_correction_last_dts_get(long jarg1, AVCodecContext jarg1_);
  /**
   * Allocating a bare AVCodecContext struct skips the library's default initialization.
   * avcodec_alloc_context returns one with defaults filled in.
   */
  public final static native long new_AVCodecContext();
  public final static native void delete_AVCodecContext(long jarg1);
  /**
   * AVFormatContext accessors follow the same address-plus-wrapper pattern. A context is for input
   * when iformat is set and for output when oformat is set.
   */
  public final static native void AVFormatContext_av_class_set(long jarg1, AVFormatContext jarg1_, long jarg2);
  public final static native long AVFormatContext_av_class_get(long jarg1, AVFormatContext jarg1_);
  /**
   * iformat is the demuxer chosen by avformat_open_input, either detected or the one passed in.
   */
  public final static native void AVFormatContext_iformat_set(long jarg1, AVFormatContext jarg1_, long jarg2, AVInputFormat jarg2_);
  public final static native long AVFormatContext_iformat_get(long jarg1, AVFormatContext jarg1_);
  /**
   * oformat is the muxer, often found with av_guess_format or set by
   * avformat_alloc_output_context2.
   */
  public final static native void AVFormatContext_oformat_set(long jarg1, AVFormatContext jarg1_, long jarg2, AVOutputFormat jarg2_);
  public final static native long AVFormatContext_oformat_get(long jarg1, AVFormatContext jarg1_);
  public final static native void AVFormatContext_priv_data_set(long jarg1, AVFormatContext jarg1_, long jarg2);
  public final static native long AVFormatContext_priv_data_get(long jarg1, AVFormatContext jarg1_);
  /**
   * pb is the byte I/O context. Output contexts usually get it from avio_open before writing the
   * header, and closing it afterwards takes avio_close.
   */
  public final static native void AVFormatContext_pb_set(long jarg1, AVFormatContext jarg1_, long jarg2, AVIOContext jarg2_);
  public final static native long AVFormatContext_pb_get(long jarg1, AVFormatContext jarg1_);
  /**
   * nb_streams is a long here so the unsigned C count never appears negative. Valid stream indexes
   * run from 0 to nb_streams minus 1.
   */
  public final static native void AVFormatContext_nb_streams_set(long jarg1, AVFormatContext jarg1_, long jarg2);
  public final static native long AVFormatContext_nb_streams_get(long jarg1, AVFormatContext jarg1_);
  /**
   * streams returns the address of the native stream pointer array, not a Java collection.
   */
  public final static native void AVFormatContext_streams_set(long jarg1, AVFormatContext jarg1_, long jarg2);
  public final static native long AVFormatContext_streams_get(long jarg1, AVFormatContext jarg1_);
  /**
   * filename is exchanged as a Java String.
   */
  public final static native void AVFormatContext_filename_set(long jarg1, AVFormatContext jarg1_, String jarg2);
  public final static native String AVFormatContext_filename_get(long jarg1, AVFormatContext jarg1_);
  public final static native void AVFormatContext_timestamp_set(long jarg1, AVFormatContext jarg1_, long jarg2);
  public final static native long AVFormatContext_timestamp_get(long jarg1, AVFormatContext jarg1_);
  public final static native void AVFormatContext_ctx_flags_set(long jarg1, AVFormatContext jarg1_, int jarg2);
  public final static native int AVFormatContext_ctx_flags_get(long jarg1, AVFormatContext jarg1_);
  public final static native void AVFormatContext_packet_buffer_set(long jarg1, AVFormatContext jarg1_, long jarg2);
  public final static native long AVFormatContext_packet_buffer_get(long jarg1, AVFormatContext jarg1_);
  /**
   * start_time and duration are in AV_TIME_BASE units for the whole file. With AV_TIME_BASE at
   * 1000000, a duration of 5400000000 is 90 minutes.
   */
  public final static native void AVFormatContext_start_time_set(long jarg1, AVFormatContext jarg1_, long jarg2);
  public final static native long AVFormatContext_start_time_get(long jarg1, AVFormatContext jarg1_);
  public final static native void AVFormatContext_duration_set(long jarg1, AVFormatContext jarg1_, long jarg2);
  public final static native long AVFormatContext_duration_get(long jarg1, AVFormatContext jarg1_);
  /**
   * file_size is a 64-bit byte count, and bit_rate is the total in bits per second as an int.
   */
  public final static native void AVFormatContext_file_size_set(long jarg1, AVFormatContext jarg1_, long jarg2);
  public final static native long AVFormatContext_file_size_get(long jarg1, AVFormatContext jarg1_);
  public final static native void AVFormatContext_bit_rate_set(long jarg1, AVFormatContext jarg1_, int jarg2);
  public final static native int AVFormatContext_bit_rate_get(long jarg1, AVFormatContext jarg1_);
  /**
   * cur_st is the stream currently being parsed and is internal demuxer state.
   */
  public final static native void AVFormatContext_cur_st_set(long jarg1, AVFormatContext jarg1_, long jarg2, AVStream jarg2_);
  public final static native long AVFormatContext_cur_st_get(long jarg1, AVFormatContext jarg1_);
  /**
   * data_offset is the byte position where media data begins after the file header.
   */
  public final static native void AVFormatContext_data_offset_set(long jarg1, AVFormatContext jarg1_, long jarg2);
  public final static native long AVFormatContext_data_offset_get(long jarg1, AVFormatContext jarg1_);
  public final static native void AVFormatContext_mux_rate_set(long jarg1, AVFormatContext jarg1_, int jarg2);
  public final static native int AVFormatContext_mux_rate_get(long jarg1, AVFormatContext jarg1_);
  /**
   * packet_size, preload and max_delay are muxer settings. max_delay is in microseconds.
   */
  public final static native void AVFormatContext_packet_size_set(long jarg1, AVFormatContext jarg1_, long jarg2);
  public final static native long AVFormatContext_packet_size_get(long jarg1, AVFormatContext jarg1_);
  public final static native void AVFormatContext_preload_set(long jarg1, AVFormatContext jarg1_, int jarg2);
  public final static native int AVFormatContext_preload_get(long jarg1, AVFormatContext jarg1_);
  public final static native void AVFormatContext_max_delay_set(long jarg1, AVFormatContext jarg1_, int jarg2);
  public final static native int AVFormatContext_max_delay_get(long jarg1, AVFormatContext jarg1_);
  /**
   * Values for loop_output, which controls how many times formats such as animated images loop on
   * playback.
   */
  public final static native int AVFMT_NOOUTPUTLOOP_get();
  public final static native int AVFMT_INFINITEOUTPUTLOOP_get();
  public final static native void AVFormatContext_loop_output_set(long jarg1, AVFormatContext jarg1_, int jarg2);
  public final static native int AVFormatContext_loop_output_get(long jarg1, AVFormatContext jarg1_);
  /**
   * flags takes a bitwise OR of the AVFMT_FLAG_ values below. For example, GENPTS makes
   * av_read_frame generate missing pts values.
   */
  public final static native void AVFormatContext_flags_set(long jarg1, AVFormatContext jarg1_, int jarg2);
  public final static native int AVFormatContext_flags_get(long jarg1, AVFormatContext jarg1_);
  public final static native int AVFMT_FLAG_GENPTS_get();
  public final static native int AVFMT_FLAG_IGNIDX_get();
  public final static native int AVFMT_FLAG_NONBLOCK_get();
  public final static native int AVFMT_FLAG_IGNDTS_get();
  public final static native int AVFMT_FLAG_NOFILLIN_get();
  public final static native int AVFMT_FLAG_NOPARSE_get();
  public final static native int AVFMT_FLAG_CUSTOM_IO_get();
  public final static native int AVFMT_FLAG_MP4A_LATM_get();
  public final static native int AVFMT_FLAG_SORT_DTS_get();
  public final static native int AVFMT_FLAG_PRIV_OPT_get();
  public final static native int AVFMT_FLAG_KEEP_SIDE_DATA_get();
  public final static native void AVFormatContext_loop_input_set(long jarg1, AVFormatContext jarg1_, int jarg2);
  public final static native int AVFormatContext_loop_input_get(long jarg1, AVFormatContext jarg1_);
  /**
   * probesize and max_analyze_duration limit how much input av_find_stream_info reads while
   * guessing stream parameters. Larger values detect more but open more slowly.
   */
  public final static native void AVFormatContext_probesize_set(long jarg1, AVFormatContext jarg1_, long jarg2);
  public final static native long AVFormatContext_probesize_get(long jarg1, AVFormatContext jarg1_);
  public final static native void AVFormatContext_max_analyze_duration_set(long jarg1, AVFormatContext jarg1_, int jarg2);
  public final static native int AVFormatContext_max_analyze_duration_get(long jarg1, AVFormatContext jarg1_);
  /**
   * key points to keylen bytes of key material for formats that use it, so set the two together.
   */
  public final static native void AVFormatContext_key_set(long jarg1, AVFormatContext jarg1_, long jarg2);
  public final static native long AVFormatContext_key_get(long jarg1, AVFormatContext jarg1_);
  public final static native void AVFormatContext_keylen_set(long jarg1, AVFormatContext jarg1_, int jarg2);
  public final static native int AVFormatContext_keylen_get(long jarg1, AVFormatContext jarg1_);
  /**
   * programs and chapters are native arrays whose lengths are nb_programs and nb_chapters.
   */
  public final static native void AVFormatContext_nb_programs_set(long jarg1, AVFormatContext jarg1_, long jarg2);
  public final static native long AVFormatContext_nb_programs_get(long jarg1, AVFormatContext jarg1_);
  public final static native void AVFormatContext_programs_set(long jarg1, AVFormatContext jarg1_, long jarg2);
  public final static native long AVFormatContext_programs_get(long jarg1, AVFormatContext jarg1_);
  /**
   * These codec id fields let callers force a codec for the demuxer instead of relying on
   * detection.
   */
  public final static native void AVFormatContext_video_codec_id_set(long jarg1, AVFormatContext jarg1_, int jarg2);
  public final static native int AVFormatContext_video_codec_id_get(long jarg1, AVFormatContext jarg1_);
  public final static native void AVFormatContext_audio_codec_id_set(long jarg1, AVFormatContext jarg1_, int jarg2);
  public final static native int AVFormatContext_audio_codec_id_get(long jarg1, AVFormatContext jarg1_);
  public final static native void AVFormatContext_subtitle_codec_id_set(long jarg1, AVFormatContext jarg1_, int jarg2);
  public final static native int AVFormatContext_subtitle_codec_id_get(long jarg1, AVFormatContext jarg1_);
  /**
   * max_index_size and max_picture_buffer are byte limits on the seek index and real-time frame
   * buffering.
   */
  public final static native void AVFormatContext_max_index_size_set(long jarg1, AVFormatContext jarg1_, long jarg2);
  public final static native long AVFormatContext_max_index_size_get(long jarg1, AVFormatContext jarg1_);
  public final static native void AVFormatContext_max_picture_buffer_set(long jarg1, AVFormatContext jarg1_, long jarg2);
  public final static native long AVFormatContext_max_picture_buffer_get(long jarg1, AVFormatContext jarg1_);
  public final static native void AVFormatContext_nb_chapters_set(long jarg1, AVFormatContext jarg1_, long jarg2);
  public final static native long AVFormatContext_nb_chapters_get(long jarg1, AVFormatContext jarg1_);
  public final static native void AVFormatContext_chapters_set(long jarg1, AVFormatContext jarg1_, long jarg2);
  public final static native long AVFormatContext_chapters_get(long jarg1, AVFormatContext jarg1_);
  /**
   * debug takes FF_FDEBUG_TS to log timestamp handling.
   */
  public final static native void AVFormatContext_debug_set(long jarg1, AVFormatContext jarg1_, int jarg2);
  public final static native int AVFormatContext_debug_get(long jarg1, AVFormatContext jarg1_);
  public final static native int FF_FDEBUG_TS_get();
  /**
   * The packet buffer list heads and tails are internal demuxer state, exposed as addresses.
   */
  public final static native void AVFormatContext_raw_packet_buffer_set(long jarg1, AVFormatContext jarg1_, long jarg2);
  public final static native long AVFormatContext_raw_packet_buffer_get(long jarg1, AVFormatContext jarg1_);
  public final static native void AVFormatContext_raw_packet_buffer_end_set(long jarg1, AVFormatContext jarg1_, long jarg2);
  public final static native long AVFormatContext_raw_packet_buffer_end_get(long jarg1, AVFormatContext jarg1_);
  public final static native void AVFormatContext_packet_buffer_end_set(long jarg1, AVFormatContext jarg1_, long jarg2);
  public final static native long AVFormatContext_packet_buffer_end_get(long jarg1, AVFormatContext jarg1_);
  /**
   * metadata is the container-level tag dictionary. Read it with av_dict_get on the AVDictionary
   * wrapped from this address.
   */
  public final static native void AVFormatContext_metadata_set(long jarg1, AVFormatContext jarg1_, long jarg2, AVDictionary jarg2_);
  public final static native long AVFormatContext_metadata_get(long jarg1, AVFormatContext jarg1_);
  /**
   * RAW_PACKET_BUFFER_SIZE is the byte budget for raw packets buffered during probing, tracked in
   * raw_packet_buffer_remaining_size.
   */
  public final static native int RAW_PACKET_BUFFER_SIZE_get();
  public final static native void AVFormatContext_raw_packet_buffer_remaining_size_set(long jarg1, AVFormatContext jarg1_, int jarg2);
  public final static native int AVFormatContext_raw_packet_buffer_remaining_size_get(long jarg1, AVFormatContext jarg1_);
  /**
   * start_time_realtime is a 64-bit wall-clock start time in microseconds, used by formats that
   * record one.
   */
  public final static native void AVFormatContext_start_time_realtime_set(long jarg1, AVFormatContext jarg1_, long jarg2);
  public final static native long AVFormatContext_start_time_realtime_get(long jarg1, AVFormatContext jarg1_);
  /**
   * fps_probe_size limits how many frames are read to estimate frame rate, and ts_id is the
   * transport stream id for muxers that write one.
   */
  public final static native void AVFormatContext_fps_probe_size_set(long jarg1, AVFormatContext jarg1_, int jarg2);
  public final static native int AVFormatContext_fps_probe_size_get(long jarg1, AVFormatContext jarg1_);
  public final static native void AVFormatContext_ts_id_set(long jarg1, AVFormatContext jarg1_, int jarg2);
  public final static native int AVFormatContext_ts_id_get(long jarg1, AVFormatContext jarg1_);
  /**
   * A bare AVFormatContext from new_ lacks the library defaults that avformat_alloc_context sets.
   */
  public final static native long new_AVFormatContext();
  public final static native void delete_AVFormatContext(long jarg1);
  /**
   * AVOutputFormat fields describe a muxer. name is the short name, long_name is readable text,
   * and extensions is a comma-separated list used when guessing from file names.
   */
  public final static native void AVOutputFormat_name_set(long jarg1, AVOutputFormat jarg1_, String jarg2);
  public final static native String AVOutputFormat_name_get(long jarg1, AVOutputFormat jarg1_);
  public final static native void AVOutputFormat_long_name_set(long jarg1, AVOutputFormat jarg1_, String jarg2);
  public final static native String AVOutputFormat_long_name_get(long jarg1, AVOutputFormat jarg1_);
  public final static native void AVOutputFormat_mime_type_set(long jarg1, AVOutputFormat jarg1_, String jarg2);
  public final static native String AVOutputFormat_mime_type_get(long jarg1, AVOutputFormat jarg1_);
  public final static native void AVOutputFormat_extensions_set(long jarg1, AVOutputFormat jarg1_, String jarg2);
  public final static native String AVOutputFormat_extensions_get(long jarg1, AVOutputFormat jarg1_);
  /**
   * priv_data_size is the number of bytes the muxer allocates for its private state.
   */
  public final static native void AVOutputFormat_priv_data_size_set(long jarg1, AVOutputFormat jarg1_, int jarg2);
  public final static native int AVOutputFormat_priv_data_size_get(long jarg1, AVOutputFormat jarg1_);
  /**
   * audio_codec, video_codec and subtitle_codec are the default codec ids the muxer prefers for
   * new streams.
   */
  public final static native void AVOutputFormat_audio_codec_set(long jarg1, AVOutputFormat jarg1_, int jarg2);
  public final static native int AVOutputFormat_audio_codec_get(long jarg1, AVOutputFormat jarg1_);
  public final static native void AVOutputFormat_video_codec_set(long jarg1, AVOutputFormat jarg1_, int jarg2);
  public final static native int AVOutputFormat_video_codec_get(long jarg1, AVOutputFormat jarg1_);
  /**
   * write_header, write_packet, write_trailer and interleave_packet are the muxer's function
   * pointers, exposed as addresses.
   */
  public final static native void AVOutputFormat_write_header_set(long jarg1, AVOutputFormat jarg1_, long jarg2);
  public final static native long AVOutputFormat_write_header_get(long jarg1, AVOutputFormat jarg1_);
  public final static native void AVOutputFormat_write_packet_set(long jarg1, AVOutputFormat jarg1_, long jarg2);
  public final static native long AVOutputFormat_write_packet_get(long jarg1, AVOutputFormat jarg1_);
  public final static native void AVOutputFormat_write_trailer_set(long jarg1, AVOutputFormat jarg1_, long jarg2);
  public final static native long AVOutputFormat_write_trailer_get(long jarg1, AVOutputFormat jarg1_);
  /**
   * flags is the muxer's capability bit set, and muxers that want global headers are identified
   * here.
   */
  public final static native void AVOutputFormat_flags_set(long jarg1, AVOutputFormat jarg1_, int jarg2);
  public final static native int AVOutputFormat_flags_get(long jarg1, AVOutputFormat jarg1_);
  public final static native void AVOutputFormat_dummy_set(long jarg1, AVOutputFormat jarg1_, long jarg2);
  public final static native long AVOutputFormat_dummy_get(long jarg1, AVOutputFormat jarg1_);
  public final static native void AVOutputFormat_interleave_packet_set(long jarg1, AVOutputFormat jarg1_, long jarg2);
  public final static native long AVOutputFormat_interleave_packet_get(long jarg1, AVOutputFormat jarg1_);
  public final static native void AVOutputFormat_codec_tag_set(long jarg1, AVOutputFormat jarg1_, long jarg2);
  public final static native long AVOutputFormat_codec_tag_get(long jarg1, AVOutputFormat jarg1_);
  public final static native void AVOutputFormat_subtitle_codec_set(long jarg1, AVOutputFormat jarg1_, int jarg2);
  public final static native int AVOutputFormat_subtitle_codec_get(long jarg1, AVOutputFormat jarg1_);
  public final static native void AVOutputFormat_priv_class_set(long jarg1, AVOutputFormat jarg1_, long jarg2);
  public final static native long AVOutputFormat_priv_class_get(long jarg1, AVOutputFormat jarg1_);
  /**
   * next links every registered muxer into a list. Start from one format, follow next_get, and
   * stop when the address is 0.
   */
  public final static native void AVOutputFormat_next_set(long jarg1, AVOutputFormat jarg1_, long jarg2, AVOutputFormat jarg2_);
  public final static native long AVOutputFormat_next_get(long jarg1, AVOutputFormat jarg1_);
  public final static native long new_AVOutputFormat();
  public final static native void delete_AVOutputFormat(long jarg1);
  /**
   * AVInputFormat fields describe a demuxer and mirror the muxer fields: name, long_name and
   * extensions.
   */
  public final static native void AVInputFormat_name_set(long jarg1, AVInputFormat jarg1_, String jarg2);
  public final static native String AVInputFormat_name_get(long jarg1, AVInputFormat jarg1_);
  public final static native void AVInputFormat_long_name_set(long jarg1, AVInputFormat jarg1_, String jarg2);
  public final static native String AVInputFormat_long_name_get(long jarg1, AVInputFormat jarg1_);
  public final static native void AVInputFormat_priv_data_size_set(long jarg1, AVInputFormat jarg1_, int jarg2);
  public final static native int AVInputFormat_priv_data_size_get(long jarg1, AVInputFormat jarg1_);
  /**
   * The read_ callback fields are the demuxer's function pointers, exposed as addresses.
   */
  public final static native void AVInputFormat_read_probe_set(long jarg1, AVInputFormat jarg1_, long jarg2);
  public final static native long AVInputFormat_read_probe_get(long jarg1, AVInputFormat jarg1_);
  public final static native void AVInputFormat_read_header_set(long jarg1, AVInputFormat jarg1_, long jarg2);
  public final static native long AVInputFormat_read_header_get(long jarg1, AVInputFormat jarg1_);
  public final static native void AVInputFormat_read_packet_set(long jarg1, AVInputFormat jarg1_, long jarg2);
  public final static native long AVInputFormat_read_packet_get(long jarg1, AVInputFormat jarg1_);
  public final static native void AVInputFormat_read_close_set(long jarg1, AVInputFormat jarg1_, long jarg2);
  public final static native long AVInputFormat_read_close_get(long jarg1, AVInputFormat jarg1_);
  public final static native void AVInputFormat_read_timestamp_set(long jarg1, AVInputFormat jarg1_, long jarg2);
  public final static native long AVInputFormat_read_timestamp_get(long jarg1, AVInputFormat jarg1_);
  public final static native void AVInputFormat_flags_set(long jarg1, AVInputFormat jarg1_, int jarg2);
  public final static native int AVInputFormat_flags_get(long jarg1, AVInputFormat jarg1_);
  public final static native void AVInputFormat_extensions_set(long jarg1, AVInputFormat jarg1_, String jarg2);
  public final static native String AVInputFormat_extensions_get(long jarg1, AVInputFormat jarg1_);
  /**
   * value is a codec id or other per-format value some demuxers use.
   */
  public final static native void AVInputFormat_value_set(long jarg1, AVInputFormat jarg1_, int jarg2);
  public final static native int AVInputFormat_value_get(long jarg1, AVInputFormat jarg1_);
  public final static native void AVInputFormat_read_play_set(long jarg1, AVInputFormat jarg1_, long jarg2);
  public final static native long AVInputFormat_read_play_get(long jarg1, AVInputFormat jarg1_);
  public final static native void AVInputFormat_read_pause_set(long jarg1, AVInputFormat jarg1_, long jarg2);
  public final static native long AVInputFormat_read_pause_get(long jarg1, AVInputFormat jarg1_);
  public final static native void AVInputFormat_codec_tag_set(long jarg1, AVInputFormat jarg1_, long jarg2);
  public final static native long AVInputFormat_codec_tag_get(long jarg1, AVInputFormat jarg1_);
  public final static native void AVInputFormat_read_seek2_set(long jarg1, AVInputFormat jarg1_, long jarg2);
  public final static native long AVInputFormat_read_seek2_get(long jarg1, AVInputFormat jarg1_);
  public final static native void AVInputFormat_priv_class_set(long jarg1, AVInputFormat jarg1_, long jarg2);
  public final static native long AVInputFormat_priv_class_get(long jarg1, AVInputFormat jarg1_);
  /**
   * next links the registered demuxers just as it does for muxers, ending at address 0.
   */
  public final static native void AVInputFormat_next_set(long jarg1, AVInputFormat jarg1_, long jarg2, AVInputFormat jarg2_);
  public final static native long AVInputFormat_next_get(long jarg1, AVInputFormat jarg1_);
  public final static native long new_AVInputFormat();
  public final static native void delete_AVInputFormat(long jarg1);
  /**
   * pts and dts are in the owning stream's time_base, not in AV_TIME_BASE. For example, 90000 in a
   * 1/90000 stream is one second. Either may equal AV_NOPTS_VALUE.
   */
  public final static native void AVPacket_pts_set(long jarg1, AVPacket jarg1_, long jarg2);
  public final static native long AVPacket_pts_get(long jarg1, AVPacket jarg1_);
  public final static native void AVPacket_dts_set(long jarg1, AVPacket jarg1_, long jarg2);
  public final static native long AVPacket_dts_get(long jarg1, AVPacket jarg1_);
  /**
   * data is exchanged as a ByteBuffer, with its length held separately in size. av_new_packet,
   * av_grow_packet and av_shrink_packet keep the two in step.
   */
  public final static native void AVPacket_data_set(long jarg1, AVPacket jarg1_, ByteBuffer jarg2);
  public final static native ByteBuffer AVPacket_data_get(long jarg1, AVPacket jarg1_);
  public final static native void AVPacket_size_set(long jarg1, AVPacket jarg1_, int jarg2);
  public final static native int AVPacket_size_get(long jarg1, AVPacket jarg1_);
  /**
   * stream_index selects which AVStream the packet belongs to, from 0 to nb_streams minus 1.
   */
  public final static native void AVPacket_stream_index_set(long jarg1, AVPacket jarg1_, int jarg2);
  public final static native int AVPacket_stream_index_get(long jarg1, AVPacket jarg1_);
  public final static native void AVPacket_flags_set(long jarg1, AVPacket jarg1_, int jarg2);
  public final static native int AVPacket_flags_get(long jarg1, AVPacket jarg1_);
  public final static native void AVPacket_side_data_elems_set(long jarg1, AVPacket jarg1_, int jarg2);
  public final static native int AVPacket_side_data_elems_get(long jarg1, AVPacket jarg1_);
  /**
   * duration is in the stream's time_base, with 0 meaning unknown.
   */
  public final static native void AVPacket_duration_set(long jarg1, AVPacket jarg1_, int jarg2);
  public final static native int AVPacket_duration_get(long jarg1, AVPacket jarg1_);
  /**
   * destruct is the function that releases the payload when the packet is freed, held as an
   * address.
   */
  public final static native void AVPacket_destruct_set(long jarg1, AVPacket jarg1_, long jarg2);
  public final static native long AVPacket_destruct_get(long jarg1, AVPacket jarg1_);
  public final static native void AVPacket_priv_set(long jarg1, AVPacket jarg1_, long jarg2);
  public final static native long AVPacket_priv_get(long jarg1, AVPacket jarg1_);
  /**
   * pos is the byte offset of the packet in the input, with -1 when unknown.
   */
  public final static native void AVPacket_pos_set(long jarg1, AVPacket jarg1_, long jarg2);
  public final static native long AVPacket_pos_get(long jarg1, AVPacket jarg1_);
  /**
   * convergence_duration is a 64-bit value in stream time_base for formats with that kind of
   * timing.
   */
  public final static native void AVPacket_convergence_duration_set(long jarg1, AVPacket jarg1_, long jarg2);
  public final static native long AVPacket_convergence_duration_get(long jarg1, AVPacket jarg1_);
  /**
   * side_data has only a getter here, returning an address for the AVPacket_side_data wrapper. Its
   * element count is side_data_elems.
   */
  public final static native long AVPacket_side_data_get(long jarg1, AVPacket jarg1_);
  public final static native long new_AVPacket();
  public final static native void delete_AVPacket(long jarg1);
  /**
   * Each side data entry has its own data buffer, size and type.
   */
  public final static native void AVPacket_side_data_data_set(long jarg1, AVPacket_side_data jarg1_, ByteBuffer jarg2);
  public final static native ByteBuffer AVPacket_side_data_data_get(long jarg1, AVPacket_side_data jarg1_);
  public final static native void AVPacket_side_data_size_set(long jarg1, AVPacket_side_data jarg1_, int jarg2);
  public final static native int AVPacket_side_data_size_get(long jarg1, AVPacket_side_data jarg1_);
  public final static native void AVPacket_side_data_type_set(long jarg1, AVPacket_side_data jarg1_, int jarg2);
  public final static native int AVPacket_side_data_type_get(long jarg1, AVPacket_side_data jarg1_);
  public final static native long new_AVPacket_side_data();
  public final static native void delete_AVPacket_side_data(long jarg1);
  /**
   * An AVRational stands for num divided by den. For example, 30000/1001 is about 29.97 frames per
   * second, and den must be nonzero before using it as a ratio.
   */
  public final static native void AVRational_num_set(long jarg1, AVRational jarg1_, int jarg2);
  public final static native int AVRational_num_get(long jarg1, AVRational jarg1_);
  public final static native void AVRational_den_set(long jarg1, AVRational jarg1_, int jarg2);
  public final static native int AVRational_den_get(long jarg1, AVRational jarg1_);
  public final static native long new_AVRational();
  public final static native void delete_AVRational(long jarg1);
  /**
   * AVDISCARD_ values are ordered from discarding nothing to discarding everything, for AVStream
   * discard and the codec skip fields.
   */
  public final static native int AVDISCARD_NONE_get();
  public final static native int AVDISCARD_DEFAULT_get();
  public final static native int AVDISCARD_NONREF_get();
  public final static native int AVDISCARD_BIDIR_get();
  public final static native int AVDISCARD_NONKEY_get();
  public final static native int AVDISCARD_ALL_get();
  /**
   * AVFrac holds an integer part val plus a fraction num/den as 64-bit values, letting timestamps
   * accumulate without rounding drift.
   */
  public final static native void AVFrac_val_set(long jarg1, AVFrac jarg1_, long jarg2);
  public final static native long AVFrac_val_get(long jarg1, AVFrac jarg1_);
  public final static native void AVFrac_num_set(long jarg1, AVFrac jarg1_, long jarg2);
  public final static native long AVFrac_num_get(long jarg1, AVFrac jarg1_);
  public final static native void AVFrac_den_set(long jarg1, AVFrac jarg1_, long jarg2);
  public final static native long AVFrac_den_get(long jarg1, AVFrac jarg1_);
  public final static native long new_AVFrac();
  public final static native void delete_AVFrac(long jarg1);
  /**
   * index is the stream's position in AVFormatContext streams and is the number packets carry in
   * stream_index.
   */
  public final static native void AVStream_index_set(long jarg1, AVStream jarg1_, int jarg2);
  public final static native int AVStream_index_get(long jarg1, AVStream jarg1_);
  public final static native void AVStream_id_set(long jarg1, AVStream jarg1_, int jarg2);
  public final static native int AVStream_id_get(long jarg1, AVStream jarg1_);
  /**
   * codec is the stream's AVCodecContext address. Wrap it to read width, height, codec_id and the
   * other parameters found during stream probing.
   */
  public final static native void AVStream_codec_set(long jarg1, AVStream jarg1_, long jarg2, AVCodecContext jarg2_);
  public final static native long AVStream_codec_get(long jarg1, AVStream jarg1_);
  /**
   * r_frame_rate is the stream's frame rate guess as an AVRational address.
   */
  public final static native void AVStream_r_frame_rate_set(long jarg1, AVStream jarg1_, long jarg2, AVRational jarg2_);
  public final static native long AVStream_r_frame_rate_get(long jarg1, AVStream jarg1_);
  public final static native void AVStream_priv_data_set(long jarg1, AVStream jarg1_, long jarg2);
  public final static native long AVStream_priv_data_get(long jarg1, AVStream jarg1_);
  /**
   * first_dts, cur_dts and the last_IP fields are 64-bit timestamps in the stream's time_base,
   * kept as demuxer state.
   */
  public final static native void AVStream_first_dts_set(long jarg1, AVStream jarg1_, long jarg2);
  public final static native long AVStream_first_dts_get(long jarg1, AVStream jarg1_);
  public final static native void AVStream_pts_set(long jarg1, AVStream jarg1_, long jarg2, AVFrac jarg2_);
  public final static native long AVStream_pts_get(long jarg1, AVStream jarg1_);
  /**
   * time_base is the unit of this stream's packet timestamps. For example, 1/90000 means a pts of
   * 45000 is half a second. Use it with av_rescale_q to convert.
   */
  public final static native void AVStream_time_base_set(long jarg1, AVStream jarg1_, long jarg2, AVRational jarg2_);
  public final static native long AVStream_time_base_get(long jarg1, AVStream jarg1_);
  /**
   * pts_wrap_bits is how many bits the container's timestamps have before they wrap.
   */
  public final static native void AVStream_pts_wrap_bits_set(long jarg1, AVStream jarg1_, int jarg2);
  public final static native int AVStream_pts_wrap_bits_get(long jarg1, AVStream jarg1_);
  public final static native void AVStream_stream_copy_set(long jarg1, AVStream jarg1_, int jarg2);
  public final static native int AVStream_stream_copy_get(long jarg1, AVStream jarg1_);
  /**
   * discard takes an AVDISCARD_ value. AVDISCARD_ALL makes the demuxer drop this stream's packets.
   */
  public final static native void AVStream_discard_set(long jarg1, AVStream jarg1_, int jarg2);
  public final static native int AVStream_discard_get(long jarg1, AVStream jarg1_);
  public final static native void AVStream_quality_set(long jarg1, AVStream jarg1_, float jarg2);
  public final static native float AVStream_quality_get(long jarg1, AVStream jarg1_);
  /**
   * start_time and duration here are in the stream's time_base, unlike the AV_TIME_BASE units of
   * the format context fields.
   */
  public final static native void AVStream_start_time_set(long jarg1, AVStream jarg1_, long jarg2);
  public final static native long AVStream_start_time_get(long jarg1, AVStream jarg1_);
  public final static native void AVStream_duration_set(long jarg1, AVStream jarg1_, long jarg2);
  public final static native long AVStream_duration_get(long jarg1, AVStream jarg1_);
  /**
   * need_parsing and parser control whether packets are split by a parser before being returned.
   */
  public final static native void AVStream_need_parsing_set(long jarg1, AVStream jarg1_, int jarg2);
  public final static native int AVStream_need_parsing_get(long jarg1, AVStream jarg1_);
  public final static native void AVStream_parser_set(long jarg1, AVStream jarg1_, long jarg2);
  public final static native long AVStream_parser_get(long jarg1, AVStream jarg1_);
  public final static native void AVStream_cur_dts_set(long jarg1, AVStream jarg1_, long jarg2);
  public final static native long AVStream_cur_dts_get(long jarg1, AVStream jarg1_);
  public final static native void AVStream_last_IP_duration_set(long jarg1, AVStream jarg1_, int jarg2);
  public final static native int AVStream_last_IP_duration_get(long jarg1, AVStream jarg1_);
  public final static native void AVStream_last_IP_pts_set(long jarg1, AVStream jarg1_, long jarg2);
  public final static native long AVStream_last_IP_pts_get(long jarg1, AVStream jarg1_);
  /**
   * index_entries points to an array of nb_index_entries seek entries, with allocated_size bytes
   * reserved.
   */
  public final static native void AVStream_index_entries_set(long jarg1, AVStream jarg1_, long jarg2);
  public final static native long AVStream_index_entries_get(long jarg1, AVStream jarg1_);
  public final static native void AVStream_nb_index_entries_set(long jarg1, AVStream jarg1_, int jarg2);
  public final static native int AVStream_nb_index_entries_get(long jarg1, AVStream jarg1_);
  public final static native void AVStream_index_entries_allocated_size_set(long jarg1, AVStream jarg1_, long jarg2);
  public final static native long AVStream_index_entries_allocated_size_get(long jarg1, AVStream jarg1_);
  /**
   * nb_frames is the frame count if the container states one, and 0 if it is unknown.
   */
  public final static native void AVStream_nb_frames_set(long jarg1, AVStream jarg1_, long jarg2);
  public final static native long AVStream_nb_frames_get(long jarg1, AVStream jarg1_);
  /**
   * disposition is a bit set of stream roles such as default or forced.
   */
  public final static native void AVStream_disposition_set(long jarg1, AVStream jarg1_, int jarg2);
  public final static native int AVStream_disposition_get(long jarg1, AVStream jarg1_);
  public final static native void AVStream_probe_data_set(long jarg1, AVStream jarg1_, long jarg2);
  public final static native long AVStream_probe_data_get(long jarg1, AVStream jarg1_);
  /**
   * MAX_REORDER_DELAY sizes pts_buffer, which holds recent pts values used to guess missing
   * timestamps.
   */
  public final static native int MAX_REORDER_DELAY_get();
  public final static native void AVStream_pts_buffer_set(long jarg1, AVStream jarg1_, long jarg2);
  public final static native long AVStream_pts_buffer_get(long jarg1, AVStream jarg1_);
  public final static native void AVStream_sample_aspect_ratio_set(long jarg1, AVStream jarg1_, long jarg2, AVRational jarg2_);
  public final static native long AVStream_sample_aspect_ratio_get(long jarg1, AVStream jarg1_);
  /**
   * metadata is the per-stream tag dictionary, read with av_dict_get like the container-level one.
   */
  public final static native void AVStream_metadata_set(long jarg1, AVStream jarg1_, long jarg2, AVDictionary jarg2_);
  public final static native long AVStream_metadata_get(long jarg1, AVStream jarg1_);
  /**
   * cur_ptr, cur_len and cur_pkt track the packet currently being parsed.
   */
  public final static native void AVStream_cur_ptr_set(long jarg1, AVStream jarg1_, long jarg2);
  public final static native long AVStream_cur_ptr_get(long jarg1, AVStream jarg1_);
  public final static native void AVStream_cur_len_set(long jarg1, AVStream jarg1_, int jarg2);
  public final static native int AVStream_cur_len_get(long jarg1, AVStream jarg1_);
  public final static native void AVStream_cur_pkt_set(long jarg1, AVStream jarg1_, long jarg2, AVPacket jarg2_);
  public final static native long AVStream_cur_pkt_get(long jarg1, AVStream jarg1_);
  public final static native void AVStream_reference_dts_set(long jarg1, AVStream jarg1_, long jarg2);
  public final static native long AVStream_reference_dts_get(long jarg1, AVStream jarg1_);
  /**
   * MAX_PROBE_PACKETS bounds probe_packets, the number of packets read to detect this stream's
   * codec.
   */
  public final static native int MAX_PROBE_PACKETS_get();
  public final static native void AVStream_probe_packets_set(long jarg1, AVStream jarg1_, int jarg2);
  public final static native int AVStream_probe_packets_get(long jarg1, AVStream jarg1_);
  public final static native void AVStream_last_in_packet_buffer_set(long jarg1, AVStream jarg1_, long jarg2);
  public final static native long AVStream_last_in_packet_buffer_get(long jarg1, AVStream jarg1_);
  /**
   * avg_frame_rate is the measured average frame rate, which can differ from r_frame_rate for
   * variable-rate streams.
   */
  public final static native void AVStream_avg_frame_rate_set(long jarg1, AVStream jarg1_, long jarg2, AVRational jarg2_);
  public final static native long AVStream_avg_frame_rate_get(long jarg1, AVStream jarg1_);
  public final static native void AVStream_codec_info_nb_frames_set(long jarg1, AVStream jarg1_, int jarg2);
  public final static native int AVStream_codec_info_nb_frames_get(long jarg1, AVStream jarg1_);
  public final static native void AVStream_stream_identifier_set(long jarg1, AVStream jarg1_, int jarg2);
  public final static native int AVStream_stream_identifier_get(long jarg1, AVStream jarg1_);
  /**
   * MAX_STD_TIMEBASES is the length of the duration_error array in the info struct.
   */
  public final static native int MAX_STD_TIMEBASES_get();
  public final static native void AVStream_request_probe_set(long jarg1, AVStream jarg1_, int jarg2);
  public final static native int AVStream_request_probe_get(long jarg1, AVStream jarg1_);
  /**
   * info has only a getter, returning an AVStream_info address that av_find_stream_info fills
   * while measuring frame timing.
   */
  public final static native long AVStream_info_get(long jarg1, AVStream jarg1_);
  public final static native long new_AVStream();
  public final static native void delete_AVStream(long jarg1);
  /**
   * These info fields record the last dts, duration GCD, count and error sums used to guess the
   * frame rate.
   */
  public final static native void AVStream_info_last_dts_set(long jarg1, AVStream_info jarg1_, long jarg2);
  public final static native long AVStream_info_last_dts_get(long jarg1, AVStream_info jarg1_);
  public final static native void AVStream_info_duration_gcd_set(long jarg1, AVStream_info jarg1_, long jarg2);
  public final static native long AVStream_info_duration_gcd_get(long jarg1, AVStream_info jarg1_);
  public final static native void AVStream_info_duration_count_set(long jarg1, AVStream_info jarg1_, int jarg2);
  public final static native int AVStream_info_duration_count_get(long jarg1, AVStream_info jarg1_);
  public final static native void AVStream_info_duration_error_set(long jarg1, AVStream_info jarg1_, long jarg2);
  public final static native long AVStream_info_duration_error_get(long jarg1, AVStream_info jarg1_);
  public final static native void AVStream_info_codec_info_duration_set(long jarg1, AVStream_info jarg1_, long jarg2);
  public final static native long AVStream_info_codec_info_duration_get(long jarg1, AVStream_info jarg1_);
  public final static native long new_AVStream_info();
  public final static native void delete_AVStream_info(long jarg1);
  /**
   * AVIOContext is a buffered byte stream. buffer holds buffer_size bytes, and reading proceeds
   * from buf_ptr up to buf_end before refilling.
   */
  public final static native void AVIOContext_buffer_set(long jarg1, AVIOContext jarg1_, long jarg2);
  public final static native long AVIOContext_buffer_get(long jarg1, AVIOContext jarg1_);
  public final static native void AVIOContext_buffer_size_set(long jarg1, AVIOContext jarg1_, int jarg2);
  public final static native int AVIOContext_buffer_size_get(long jarg1, AVIOContext jarg1_);
  public final static native void AVIOContext_buf_ptr_set(long jarg1, AVIOContext jarg1_, long jarg2);
  public final static native long AVIOContext_buf_ptr_get(long jarg1, AVIOContext jarg1_);
  public final static native void AVIOContext_buf_end_set(long jarg1, AVIOContext jarg1_, long jarg2);
  public final static native long AVIOContext_buf_end_get(long jarg1, AVIOContext jarg1_);
  /**
   * opaque is passed to the read_packet, write_packet and seek callbacks, all of which are native
   * addresses.
   */
  public final static native void AVIOContext_opaque_set(long jarg1, AVIOContext jarg1_, long jarg2);
  public final static native long AVIOContext_opaque_get(long jarg1, AVIOContext jarg1_);
  public final static native void AVIOContext_read_packet_set(long jarg1, AVIOContext jarg1_, long jarg2);
  public final static native long AVIOContext_read_packet_get(long jarg1, AVIOContext jarg1_);
  public final static native void AVIOContext_write_packet_set(long jarg1, AVIOContext jarg1_, long jarg2);
  public final static native long AVIOContext_write_packet_get(long jarg1, AVIOContext jarg1_);
  public final static native void AVIOContext_seek_set(long jarg1, AVIOContext jarg1_, long jarg2);
  public final static native long AVIOContext_seek_get(long jarg1, AVIOContext jarg1_);
  /**
   * pos is the byte position in the underlying resource that corresponds to the end of the current
   * buffer.
   */
  public final static native void AVIOContext_pos_set(long jarg1, AVIOContext jarg1_, long jarg2);
  public final static native long AVIOContext_pos_get(long jarg1, AVIOContext jarg1_);
  public final static native void AVIOContext_must_flush_set(long jarg1, AVIOContext jarg1_, int jarg2);
  public final static native int AVIOContext_must_flush_get(long jarg1, AVIOContext jarg1_);
  /**
   * eof_reached becomes nonzero once reads hit the end, and error holds the last error code.
   */
  public final static native void AVIOContext_eof_reached_set(long jarg1, AVIOContext jarg1_, int jarg2);
  public final static native int AVIOContext_eof_reached_get(long jarg1, AVIOContext jarg1_);
  public final static native void AVIOContext_write_flag_set(long jarg1, AVIOContext jarg1_, int jarg2);
  public final static native int AVIOContext_write_flag_get(long jarg1, AVIOContext jarg1_);
  public final static native void AVIOContext_max_packet_size_set(long jarg1, AVIOContext jarg1_, int jarg2);
  public final static native int AVIOContext_max_packet_size_get(long jarg1, AVIOContext jarg1_);
  /**
   * The checksum fields let the context update a running checksum as bytes pass through.
   */
  public final static native void AVIOContext_checksum_set(long jarg1, AVIOContext jarg1_, long jarg2);
  public final static native long AVIOContext_checksum_get(long jarg1, AVIOContext jarg1_);
  public final static native void AVIOContext_checksum_ptr_set(long jarg1, AVIOContext jarg1_, long jarg2);
  public final static native long AVIOContext_checksum_ptr_get(long jarg1, AVIOContext jarg1_);
  public final static native void AVIOContext_update_checksum_set(long jarg1, AVIOContext jarg1_, long jarg2);
  public final static native long AVIOContext_update_checksum_get(long jarg1, AVIOContext jarg1_);
  public final static native void AVIOContext_error_set(long jarg1, AVIOContext jarg1_, int jarg2);
  public final static native int AVIOContext_error_get(long jarg1, AVIOContext jarg1_);
  public final static native void AVIOContext_read_pause_set(long jarg1, AVIOContext jarg1_, long jarg2);
  public final static native long AVIOContext_read_pause_get(long jarg1, AVIOContext jarg1_);
  public final static native void AVIOContext_read_seek_set(long jarg1, AVIOContext jarg1_, long jarg2);
  public final static native long AVIOContext_read_seek_get(long jarg1, AVIOContext jarg1_);
  /**
   * seekable is nonzero when the resource supports seeking, and seeking on a non-seekable input
   * fails.
   */
  public final static native void AVIOContext_seekable_set(long jarg1, AVIOContext jarg1_, int jarg2);
  public final static native int AVIOContext_seekable_get(long jarg1, AVIOContext jarg1_);
  public final static native long new_AVIOContext();
  public final static native void delete_AVIOContext(long jarg1);
  /**
   * An AVDictionaryEntry is a key and value pair of strings, as returned by av_dict_get.
   */
  public final static native void AVDictionaryEntry_key_set(long jarg1, AVDictionaryEntry jarg1_, String jarg2);
  public final static native String AVDictionaryEntry_key_get(long jarg1, AVDictionaryEntry jarg1_);
  public final static native void AVDictionaryEntry_value_set(long jarg1, AVDictionaryEntry jarg1_, String jarg2);
  public final static native String AVDictionaryEntry_value_get(long jarg1, AVDictionaryEntry jarg1_);
  public final static native long new_AVDictionaryEntry();
  public final static native void delete_AVDictionaryEntry(long jarg1);
  /**
   * Unlike new_AVFormatContext, this returns a context with library defaults set, ready for
   * avformat_open_input or output setup.
   */
  public final static native long avformat_alloc_context();
  /**
   * Also run by the static initializer. FFmpeg guards it so repeated calls do nothing extra.
   */
  public final static native void av_register_all();
  public final static native void avformat_network_init();
  /**
   * Both lookups return 0 when no decoder matches, so check the address before wrapping it and
   * passing it to avcodec_open.
   */
  public final static native long avcodec_find_decoder_by_name(String jarg1);
  public final static native long avcodec_find_decoder(int jarg1);
  /**
   * Writes the packet straight to the muxer without reordering, so the caller must supply packets
   * across streams in dts order. av_interleaved_write_frame does that ordering instead.
   */
  public final static native int av_write_frame(long jarg1, AVFormatContext jarg1_, long jarg2, AVPacket jarg2_);
  /**
   * Returns a context with defaults filled in, unlike new_AVCodecContext.
   */
  public final static native long avcodec_alloc_context();
  /**
   * Returns a frame with defaults set. Release it with av_free, which matches how the library
   * allocates it.
   */
  public final static native long avcodec_alloc_frame();
  /**
   * Returns 0 on success and a negative code on failure. Set width, height, pix_fmt, time_base or
   * the audio fields first, and pair a successful open with avcodec_close.
   */
  public final static native int avcodec_open(long jarg1, AVCodecContext jarg1_, long jarg2, AVCodec jarg2_);
  /**
   * Returns bytes consumed from the packet, or a negative error. The IntBuffer receives a nonzero
   * flag only when a whole picture was written into the frame. With B-frames, a 4096-byte packet
   * can return 4096 with the flag at 0 because the picture is held back.
   */
  public final static native int avcodec_decode_video2(long jarg1, AVCodecContext jarg1_, long jarg2, AVFrame jarg2_, IntBuffer jarg3, long jarg4, AVPacket jarg4_);
  /**
   * Encodes one frame into the ByteBuffer and returns the number of bytes written. A return of 0
   * means the encoder buffered the frame, which happens with B-frames, and a negative return is an
   * error.
   */
  public final static native int avcodec_encode_video(long jarg1, AVCodecContext jarg1_, ByteBuffer jarg3, long jarg4, AVFrame jarg4_);
  /**
   * Closes a context opened by avcodec_open and frees codec-private state; the context struct
   * itself stays allocated.
   */
  public final static native int avcodec_close(long jarg1, AVCodecContext jarg1_);
  /**
   * Resets frame fields to defaults, which is needed before reusing a frame from new_AVFrame.
   */
  public final static native void avcodec_get_frame_defaults(long jarg1, AVFrame jarg1_);
  /**
   * Returns 0 when no encoder matches the id or name.
   */
  public final static native long avcodec_find_encoder(int jarg1);
  public final static native long avcodec_find_encoder_by_name(String jarg1);
  /**
   * av_free and av_malloc form a pair: release through av_free only what came from av_malloc or
   * the library's own av_ allocators.
   */
  public final static native void av_free(long jarg1);
  public final static native long av_malloc(long jarg1);
  /**
   * Adds a stream to the context and returns its address, or 0 on failure, incrementing
   * nb_streams. The int becomes the stream's id.
   */
  public final static native long av_new_stream(long jarg1, AVFormatContext jarg1_, int jarg2);
  /**
   * Allocates picture planes for a frame given pixel format, width and height, returning a
   * negative code on failure. Release with avpicture_free, not av_free on the frame.
   */
  public final static native int avpicture_alloc(long jarg1, AVFrame jarg1_, int jarg2, int jarg3, int jarg4);
  public final static native void avpicture_free(long jarg1, AVFrame jarg1_);
  /**
   * Guesses a muxer from a short name, a file name or a MIME type, any of which may be null. It
   * returns 0 when nothing matches.
   */
  public final static native long av_guess_format(String jarg1, String jarg2, String jarg3);
  /**
   * Applies format parameters to an output context before writing the header, returning a negative
   * code on failure.
   */
  public final static native int av_set_parameters(long jarg1, AVFormatContext jarg1_, long jarg2);
  /**
   * Flushes and closes a context opened with avio_open, returning a negative code on error.
   */
  public final static native int avio_close(long jarg1, AVIOContext jarg1_);
  /**
   * Fills the packet with the next packet from any stream and returns 0, or a negative code at end
   * of file or on error. Free the packet with av_free_packet before reading into it again.
   */
  public final static native int av_read_frame(long jarg1, AVFormatContext jarg1_, long jarg2, AVPacket jarg2_);
  /**
   * The header must be written before the first frame and the trailer after the last. The trailer
   * finalizes indexes and durations in formats that keep them.
   */
  public final static native int av_write_header(long jarg1, AVFormatContext jarg1_);
  public final static native int av_write_trailer(long jarg1, AVFormatContext jarg1_);
  /**
   * Returns a bitmask of CPU features the library detected.
   */
  public final static native int av_get_cpu_flags();
  /**
   * Reads and decodes some packets to fill stream parameters such as dimensions and frame rate. It
   * returns a negative code on failure, and probesize and max_analyze_duration bound the work.
   */
  public final static native int av_find_stream_info(long jarg1, AVFormatContext jarg1_);
  /**
   * Returns a demuxer address for a short name, or 0 if none is registered under it.
   */
  public final static native long av_find_input_format(String jarg1);
  /**
   * Searches a dictionary for a key using the AV_DICT_ flags. Passing the previously returned
   * entry continues the search after it, and 0 means no more matches.
   */
  public final static native long av_dict_get(long jarg1, AVDictionary jarg1_, String jarg2, long jarg3, AVDictionaryEntry jarg3_, int jarg4);
  /**
   * Computes a times b divided by c with 64-bit rounding, converting a timestamp between time
   * bases. For example, 90000 from 1/90000 to 1/1000 gives 1000, which is one second in each.
   */
  public final static native long av_rescale_q(long jarg1, long jarg2, AVRational jarg2_, long jarg3, AVRational jarg3_);
  /**
   * Buffers packets and writes them in dts order across streams. Callers may pass packets in
   * decode order per stream.
   */
  public final static native int av_interleaved_write_frame(long jarg1, AVFormatContext jarg1_, long jarg2, AVPacket jarg2_);
  /**
   * Seeks to a timestamp in the given stream's time_base, or in AV_TIME_BASE units when the stream
   * index is -1. The flags are AVSEEK_FLAG_ values, and a negative return means failure.
   */
  public final static native int av_seek_frame(long jarg1, AVFormatContext jarg1_, int jarg2, long jarg3, int jarg4);
  /**
   * Drops frames the decoder still holds. Call it after av_seek_frame so pictures from before the
   * seek do not come out afterwards.
   */
  public final static native void avcodec_flush_buffers(long jarg1, AVCodecContext jarg1_);
  /**
   * Allocates a payload of the given size, with padding, and sets size. It returns 0 or a negative
   * code.
   */
  public final static native int av_new_packet(long jarg1, AVPacket jarg1_, int jarg2);
  /**
   * Sets optional packet fields to defaults but leaves data and size alone, so set those
   * separately.
   */
  public final static native void av_init_packet(long jarg1, AVPacket jarg1_);
  /**
   * Releases the payload through the packet's destruct function and clears it. Call it for packets
   * filled by av_read_frame before reusing them.
   */
  public final static native void av_free_packet(long jarg1, AVPacket jarg1_);
  /**
   * These are the destructor functions a packet's destruct field can point to; the nofree variant
   * clears the fields without releasing the data.
   */
  public final static native void av_destruct_packet_nofree(long jarg1, AVPacket jarg1_);
  public final static native void av_destruct_packet(long jarg1, AVPacket jarg1_);
  /**
   * Shrinking reduces size in place. Growing may reallocate the payload, so re-read data after
   * av_grow_packet, which returns a negative code on failure.
   */
  public final static native void av_shrink_packet(long jarg1, AVPacket jarg1_, int jarg2);
  public final static native int av_grow_packet(long jarg1, AVPacket jarg1_, int jarg2);
  /**
   * Unlike the address-plus-wrapper pairs elsewhere, the context is passed as a wrapper object
   * only. The C function fills in a pointer it allocates, and the mode is an AVIO_FLAG_ value.
   */
  public final static native int avio_open(AVIOContext jarg1, String jarg2, int jarg3);
  /**
   * These expose AVDictionary's count and elems as fields: elems is the address of an entry array
   * with count entries.
   */
  public final static native void AVDictionary_count_set(long jarg1, AVDictionary jarg1_, int jarg2);
  public final static native int AVDictionary_count_get(long jarg1, AVDictionary jarg1_);
  public final static native void AVDictionary_elems_set(long jarg1, AVDictionary jarg1_, long jarg2, AVDictionaryEntry jarg2_);
  public final static native long AVDictionary_elems_get(long jarg1, AVDictionary jarg1_);
  public final static native long new_AVDictionary();
  public final static native void delete_AVDictionary(long jarg1);
  /**
   * Writes the header, passing an options dictionary; options the muxer did not use may be left in
   * the dictionary.
   */
  public final static native int avformat_write_header(long jarg1, AVFormatContext jarg1_, AVDictionary jarg2);
  /**
   * Sets or replaces one key, following the AV_DICT_ flags. The dictionary is passed as a wrapper
   * object, since the C function may allocate or replace it.
   */
  public final static native int av_dict_set(AVDictionary jarg1, String jarg2, String jarg3, int jarg4);
  /**
   * Frees every entry and the dictionary itself, taking the wrapper object.
   */
  public final static native void av_dict_free(AVDictionary jarg1);
  /**
   * Opens input, passing the context as a wrapper object because the C function may allocate it.
   * The format address may be 0 to auto-detect, and a negative return means failure.
   */
  public final static native int avformat_open_input(AVFormatContext jarg1, String jarg2, long jarg3, AVInputFormat jarg3_, AVDictionary jarg4);
  /**
   * Creates an output context from a given muxer, or by guessing from the format name or file name
   * when the format address is 0. A negative return means failure.
   */
  public final static native int avformat_alloc_output_context2(AVFormatContext jarg1, long jarg2, AVOutputFormat jarg2_, String jarg3, String jarg4);
  /**
   * Takes a raw address and an int and returns a raw address. Unlike the accessors here, it
   * carries no wrapper object.
   */
  public final static native long getAVStreamAtIndex(long jarg1, int jarg2);
  /**
   * ImgReSampleContext fields hold input size, crop bands, padding and output size for the image
   * resampler.
   */
  public final static native void ImgReSampleContext_context_set(long jarg1, ImgReSampleContext jarg1_, long jarg2);
  public final static native long ImgReSampleContext_context_get(long jarg1, ImgReSampleContext jarg1_);
  public final static native void ImgReSampleContext_width_set(long jarg1, ImgReSampleContext jarg1_, int jarg2);
  public final static native int ImgReSampleContext_width_get(long jarg1, ImgReSampleContext jarg1_);
  public final static native void ImgReSampleContext_height_set(long jarg1, ImgReSampleContext jarg1_, int jarg2);
  public final static native int ImgReSampleContext_height_get(long jarg1, ImgReSampleContext jarg1_);
  public final static native void ImgReSampleContext_bandLeft_set(long jarg1, ImgReSampleContext jarg1_, int jarg2);
  public final static native int ImgReSampleContext_bandLeft_get(long jarg1, ImgReSampleContext jarg1_);
  public final static native void ImgReSampleContext_bandRight_set(long jarg1, ImgReSampleContext jarg1_, int jarg2);
  public final static native int ImgReSampleContext_bandRight_get(long jarg1, ImgReSampleContext jarg1_);
  public final static native void ImgReSampleContext_bandTop_set(long jarg1, ImgReSampleContext jarg1_, int jarg2);
  public final static native int ImgReSampleContext_bandTop_get(long jarg1, ImgReSampleContext jarg1_);
  public final static native void ImgReSampleContext_bandBottom_set(long jarg1, ImgReSampleContext jarg1_, int jarg2);
  public final static native int ImgReSampleContext_bandBottom_get(long jarg1, ImgReSampleContext jarg1_);
  public final static native void ImgReSampleContext_padLeft_set(long jarg1, ImgReSampleContext jarg1_, int jarg2);
  public final static native int ImgReSampleContext_padLeft_get(long jarg1, ImgReSampleContext jarg1_);
  public final static native void ImgReSampleContext_padRight_set(long jarg1, ImgReSampleContext jarg1_, int jarg2);
  public final static native int ImgReSampleContext_padRight_get(long jarg1, ImgReSampleContext jarg1_);
  public final static native void ImgReSampleContext_padTop_set(long jarg1, ImgReSampleContext jarg1_, int jarg2);
  public final static native int ImgReSampleContext_padTop_get(long jarg1, ImgReSampleContext jarg1_);
  public final static native void ImgReSampleContext_padBottom_set(long jarg1, ImgReSampleContext jarg1_, int jarg2);
  public final static native int ImgReSampleContext_padBottom_get(long jarg1, ImgReSampleContext jarg1_);
  public final static native void ImgReSampleContext_outWidth_set(long jarg1, ImgReSampleContext jarg1_, int jarg2);
  public final static native int ImgReSampleContext_outWidth_get(long jarg1, ImgReSampleContext jarg1_);
  public final static native void ImgReSampleContext_outHeight_set(long jarg1, ImgReSampleContext jarg1_, int jarg2);
  public final static native int ImgReSampleContext_outHeight_get(long jarg1, ImgReSampleContext jarg1_);
  /**
   * Allocation pair for a bare ImgReSampleContext.
   */
  public final static native long new_ImgReSampleContext();
  public final static native void delete_ImgReSampleContext(long jarg1);
  /**
   * Resamples the second frame into the third using a context from img_resample_init or
   * img_resample_full_init.
   */
  public final static native void img_resample(long jarg1, ImgReSampleContext jarg1_, long jarg2, AVFrame jarg2_, long jarg3, AVFrame jarg3_);
  /**
   * Takes twelve ints and returns a resampler context address.
   */
  public final static native long img_resample_full_init(int jarg1, int jarg2, int jarg3, int jarg4, int jarg5, int jarg6, int jarg7, int jarg8, int jarg9, int jarg10, int jarg11, int jarg12);
  /**
   * Takes four ints and returns a resampler context address; img_resample_close releases it.
   */
  public final static native long img_resample_init(int jarg1, int jarg2, int jarg3, int jarg4);
  public final static native void img_resample_close(long jarg1, ImgReSampleContext jarg1_);
  /**
   * Takes a destination frame and format, a source frame and format, then width and height, and
   * converts pixels between the formats. A negative return means the conversion is not supported.
   */
  public final static native int img_convert(long jarg1, AVFrame jarg1_, int jarg2, long jarg3, AVFrame jarg3_, int jarg4, int jarg5, int jarg6);
  /**
   * Takes a String and returns an int.
   */
  public final static native int ff_get_fourcc(String jarg1);
  /**
   * Takes a frame, a codec context and an IntBuffer for output.
   */
  public final static native void extractPixelData(long jarg1, AVFrame jarg1_, long jarg2, AVCodecContext jarg2_, IntBuffer jarg3);

  // Extracts the native library from the jar into the temp directory and loads it
  private static void load( Class anchorClass, String libraryName, String version ) throws SecurityException, UnsatisfiedLinkError {
    
    // Bounds the do/while loop to at most five passes.
    final int RETRY_MAX = 5;
    // The unversioned platform name used for the jar entry. For example, "adffmpeg" maps to
    // libadffmpeg.so on Linux, libadffmpeg.dylib on macOS and adffmpeg.dll on Windows.
    String systemLibraryName = System.mapLibraryName(libraryName);
    // Resource names are relative to the classpath root and separated by "/", so the library must
    // sit under META-INF/lib inside the jar or directory that anchorClass was loaded from.
    String systemLibraryPathInJar = "META-INF/lib/" + systemLibraryName;
    // getClassLoader returns null for classes loaded by the bootstrap loader. That case only
    // matters when a file must be extracted and is checked there.
    ClassLoader classLoader = anchorClass.getClassLoader();
    File outputFile = null;
    boolean retry = false;
    int retryCount = 0;
    do {
        try {
            // The file name here uses the versioned name, while the jar entry does not. Extraction
            // runs only when the target file is missing. Because the directory is new for each
            // JVM, that is the first load of each library in a process, and otherwise the code
            // goes straight to System.load.
            if ((outputFile = checkLibraryFileStatus(System.mapLibraryName(libraryName + version))) != null && !outputFile.exists()) {
                // Failing only inside the extraction branch means a library already on disk still
                // loads even when no class loader is available.
                if (classLoader == null) {
                    throw new UnsatisfiedLinkError("Supplied anchor class has no classloader: " + anchorClass.getName());
                }
                // On macOS the parreader output file is named libparreader.so, so the jar entry is
                // switched to that name too. Updating systemLibraryName also makes the error
                // message below name the entry actually searched.
                if(outputFile.getName().equals("libparreader.so") && System.getProperty("os.name").toLowerCase().contains("mac")) {
                    systemLibraryName = outputFile.getName();
                    systemLibraryPathInJar = "META-INF/lib/" + systemLibraryName;
                }
                // getResourceAsStream returns null when no such entry exists, rather than
                // throwing.
                InputStream resourceStream = classLoader.getResourceAsStream(systemLibraryPathInJar);
                if (resourceStream == null) {
                    throw new UnsatisfiedLinkError("Cannot find library on classpath: " + systemLibraryName);
                }
                BufferedInputStream input = new BufferedInputStream(resourceStream);
                // Opening the stream creates the file, or truncates it if it exists, in the temp
                // directory.
                FileOutputStream outputStream = new FileOutputStream(outputFile);
                // Takes an exclusive lock on the whole file through its channel, blocking until it
                // is granted. Another process locking the same file waits until the copy finishes.
                FileLock fl = outputStream.getChannel().lock();
                BufferedOutputStream output = new BufferedOutputStream(outputStream);
                // Copies one byte at a time until read returns -1 at end of stream. The buffered
                // streams on both sides keep this from turning into one system call per byte.
                for (int b = input.read(); b != -1; b = input.read()) {
                    output.write(b);
                }
                // Flushing before releasing the lock puts every buffered byte in the file while it
                // is still locked. Releasing before close matters because FileLock.release throws
                // ClosedChannelException once the channel is closed.
                input.close();
                output.flush();
                fl.release();
                output.close();
                // Marks this pass as done so the loop condition ends it.
                retry = false;
            }
        } catch (FileNotFoundException ex) {
            // FileNotFoundException is caught before IOException because it is a subclass. It
            // arises when the output file cannot be created, for example if the temp directory was
            // removed.
            throw new RuntimeException(ex);
        } catch (IOException ex) {
            // Other I/O failures during the copy are printed and then rethrown unchecked, ending
            // the load.
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
        try {
            // System.load needs an absolute path. It is reached whether the file was just
            // extracted or already present.
            System.load(outputFile.getAbsolutePath());
            // Printed to standard output on every successful load, once per library.
            System.out.println("Library Loaded at:  " + outputFile.getAbsolutePath());
        } catch (UnsatisfiedLinkError ex) {
            
            // Link failures are rethrown as RuntimeException, so callers see a RuntimeException
            // wrapping the UnsatisfiedLinkError.
            throw new RuntimeException(ex);
        } finally {
            // deleteOnExit removes registered files in reverse order of registration. The
            // directory was registered first, in getLibraryDirectory, so this file is deleted
            // before it, leaving the directory empty enough to delete.
            if (outputFile != null) {
                outputFile.deleteOnExit();
            }
        }
        // Deleting the file makes the next pass's exists check fail, so extraction runs again.
        if (retry) {
            // Couldn't load the library? Try to overwrite.
            outputFile.delete();
        }
    } while (retry && ++retryCount < RETRY_MAX);

    // Reached with retryCount at the limit only when every allowed pass ended with retry still
    // set.
    if (retryCount == RETRY_MAX) {
        throw new UnsatisfiedLinkError("Unable to extract library from JAR: " + systemLibraryName);
    }
  }

    /**
     * Builds the File for a mapped library name inside the shared temp directory. It never checks
     * the file and returns a non-null File, so the caller tests exists itself.
     */
    private static File checkLibraryFileStatus(String systemLibraryName) {
        
        // Everything from the first dot counts as the extension. For "libadffmpeg1.1.13.so",
        // fileName is "libadffmpeg1" and fileExt is ".1.13.so". A name without a dot would make
        // indexOf return -1 and substring throw StringIndexOutOfBoundsException.
        int extIndex = systemLibraryName.indexOf('.');
        
        String fileName = systemLibraryName.substring(0, systemLibraryName.indexOf('.'));
        
        String fileExt = systemLibraryName.substring(extIndex, systemLibraryName.length());
        
        
        // Starts from the same prefix as fileName, so joining it with fileExt rebuilds the
        // original name unless the extension is replaced below.
        StringBuffer fileBuffer = new StringBuffer(systemLibraryName.substring(0, systemLibraryName.indexOf('.')));
        
       
        
        // On macOS, parreader's ".dylib" extension becomes ".so", so libparreader.dylib becomes
        // libparreader.so. Any other name, or any other system, keeps its mapped name unchanged.
        if(System.getProperty("os.name" ).toLowerCase().contains("mac") && fileName.equals("libparreader"))
        {  fileExt=".so"; }
        
        
        fileBuffer.append(fileExt);
        
        // getLibraryDirectory creates the directory on its first call, so the first library
        // resolved here also creates the folder.
        return new File(getLibraryDirectory(), fileBuffer.toString());
        
    }

    /**
     * Cached once per JVM and only written inside the synchronized getter below.
     */
    private static File libraryDirectory;

    /**
     * Synchronized so that concurrent first calls create a single directory and every library
     * lands in the same place.
     */
    private static synchronized File getLibraryDirectory() {
        if (libraryDirectory == null) {
            try {
                // createTempDirectory under java.io.tmpdir with the prefix "adffmpeg" yields a new
                // uniquely named directory. Each JVM therefore extracts its own copies and never
                // reuses files from another process.
                File directory = Files.createTempDirectory(new File(System.getProperty("java.io.tmpdir")).toPath(), "adffmpeg").toFile();
                // deleteOnExit on a directory succeeds only if it is empty at exit. Registering it
                // before any library file means it is the last to be removed.
                directory.deleteOnExit();
                libraryDirectory = directory;
            } catch (IOException ex) {
                // A failure to create the directory is rethrown unchecked, and it surfaces from
                // the static initializer.
                throw new RuntimeException(ex);
            }
        }
        // Returns the same directory on every call after the first.
        return libraryDirectory;
    }

  
}
