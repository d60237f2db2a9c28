/*
 * Exposes FFmpeg's numeric flags, choice codes, sentinels and limits to Java as int fields plus
 * one long, each filled by calling a matching getter on ADFFMPEGJNI. No number is written in Java,
 * because every initializer is a method call, so callers see whatever the getters return when the
 * interface is first initialized. The first read of any field runs every getter in textual order.
 * If one getter throws, the interface is left in an erroneous state and every later access fails,
 * not just that field. Callers either write ADFFMPEGConstants.NAME or implement the interface to
 * use the bare names.
 */
package uk.org.minerio.adffmpeg;

/**
 * Interface fields are implicitly public, static and final, so the repeated modifiers add nothing.
 * None of the initializers is a constant expression, so javac cannot inline these values into
 * other classes, and they cannot be used as switch case labels; compare them with if chains or key
 * a map on them instead.
 */
public interface ADFFMPEGConstants {
  /**
   * The seek flags are bit masks that are ORed together into the flags argument of a seek.
   * BACKWARD asks for a position at or before the target, and BYTE makes the target a byte offset
   * instead of a timestamp.
   */
  public final static int AVSEEK_FLAG_BACKWARD = ADFFMPEGJNI.AVSEEK_FLAG_BACKWARD_get();
  public final static int AVSEEK_FLAG_BYTE = ADFFMPEGJNI.AVSEEK_FLAG_BYTE_get();
  public final static int AVSEEK_FLAG_ANY = ADFFMPEGJNI.AVSEEK_FLAG_ANY_get();
  public final static int AVSEEK_FLAG_FRAME = ADFFMPEGJNI.AVSEEK_FLAG_FRAME_get();
  /**
   * FFmpeg's internal time unit per second: a duration of d units is d / AV_TIME_BASE seconds, so
   * 3 * AV_TIME_BASE stands for three seconds. Durations in these units can exceed int range, so
   * widen to long or double before multiplying or dividing.
   */
  public final static int AV_TIME_BASE = ADFFMPEGJNI.AV_TIME_BASE_get();
  /**
   * Access-mode bits for opening an I/O context. Test a mode with (mode & AVIO_FLAG_WRITE) != 0
   * rather than with equality, because a read-write mode also carries the write bit.
   */
  public final static int AVIO_FLAG_READ = ADFFMPEGJNI.AVIO_FLAG_READ_get();
  public final static int AVIO_FLAG_WRITE = ADFFMPEGJNI.AVIO_FLAG_WRITE_get();
  public final static int AVIO_FLAG_READ_WRITE = ADFFMPEGJNI.AVIO_FLAG_READ_WRITE_get();
  /**
   * Add this to an encoder's codec flags with |= before the encoder is opened, when the container
   * wants codec headers stored once rather than inside the stream. Plain assignment would wipe any
   * flags already set.
   */
  public final static int CODEC_FLAG_GLOBAL_HEADER = ADFFMPEGJNI.CODEC_FLAG_GLOBAL_HEADER_get();
  /**
   * The value comes straight from the native getter and is held in a long field, as FFmpeg's
   * INT64_MIN. Compare timestamps against this field rather than against a literal.
   */
  public final static long AV_NOPTS_VALUE = ADFFMPEGJNI.AV_NOPTS_VALUE_get();
  /**
   * Test a packet with (flags & PKT_FLAG_KEY) != 0. If flags holds the key bit plus any other bit,
   * an equality test against PKT_FLAG_KEY is false even though the packet is a keyframe, while the
   * AND test is still non-zero.
   */
  public final static int PKT_FLAG_KEY = ADFFMPEGJNI.PKT_FLAG_KEY_get();
  /**
   * The dictionary flags are ORed into the flags argument of dictionary get and set calls.
   * DONT_OVERWRITE keeps a value already stored under the key, and APPEND adds the new value onto
   * the existing one; MATCH_CASE and IGNORE_SUFFIX affect lookup only.
   */
  public final static int AV_DICT_MATCH_CASE = ADFFMPEGJNI.AV_DICT_MATCH_CASE_get();
  public final static int AV_DICT_IGNORE_SUFFIX = ADFFMPEGJNI.AV_DICT_IGNORE_SUFFIX_get();
  public final static int AV_DICT_DONT_STRDUP_KEY = ADFFMPEGJNI.AV_DICT_DONT_STRDUP_KEY_get();
  public final static int AV_DICT_DONT_STRDUP_VAL = ADFFMPEGJNI.AV_DICT_DONT_STRDUP_VAL_get();
  public final static int AV_DICT_DONT_OVERWRITE = ADFFMPEGJNI.AV_DICT_DONT_OVERWRITE_get();
  public final static int AV_DICT_APPEND = ADFFMPEGJNI.AV_DICT_APPEND_get();
  /**
   * These metadata flags are fetched by their own getters and are not tied to the AV_DICT fields
   * above in Java. Code that mixes the two groups should not assume they are equal unless it has
   * compared the values at run time.
   */
  public final static int AV_METADATA_MATCH_CASE = ADFFMPEGJNI.AV_METADATA_MATCH_CASE_get();
  public final static int AV_METADATA_IGNORE_SUFFIX = ADFFMPEGJNI.AV_METADATA_IGNORE_SUFFIX_get();
  public final static int AV_METADATA_DONT_STRDUP_KEY = ADFFMPEGJNI.AV_METADATA_DONT_STRDUP_KEY_get();
  public final static int AV_METADATA_DONT_STRDUP_VAL = ADFFMPEGJNI.AV_METADATA_DONT_STRDUP_VAL_get();
  public final static int AV_METADATA_DONT_OVERWRITE = ADFFMPEGJNI.AV_METADATA_DONT_OVERWRITE_get();
  public final static int FF_ASPECT_EXTENDED = ADFFMPEGJNI.FF_ASPECT_EXTENDED_get();
  public final static int FF_RC_STRATEGY_XVID = ADFFMPEGJNI.FF_RC_STRATEGY_XVID_get();
  /**
   * Decoder workaround bits, combined with | into one mask. AUTODETECT leaves the choice of
   * workarounds to the decoder, and the other bits force particular workarounds on.
   */
  public final static int FF_BUG_AUTODETECT = ADFFMPEGJNI.FF_BUG_AUTODETECT_get();
  public final static int FF_BUG_OLD_MSMPEG4 = ADFFMPEGJNI.FF_BUG_OLD_MSMPEG4_get();
  public final static int FF_BUG_XVID_ILACE = ADFFMPEGJNI.FF_BUG_XVID_ILACE_get();
  public final static int FF_BUG_UMP4 = ADFFMPEGJNI.FF_BUG_UMP4_get();
  public final static int FF_BUG_NO_PADDING = ADFFMPEGJNI.FF_BUG_NO_PADDING_get();
  public final static int FF_BUG_AMV = ADFFMPEGJNI.FF_BUG_AMV_get();
  public final static int FF_BUG_AC_VLC = ADFFMPEGJNI.FF_BUG_AC_VLC_get();
  public final static int FF_BUG_QPEL_CHROMA = ADFFMPEGJNI.FF_BUG_QPEL_CHROMA_get();
  public final static int FF_BUG_STD_QPEL = ADFFMPEGJNI.FF_BUG_STD_QPEL_get();
  public final static int FF_BUG_QPEL_CHROMA2 = ADFFMPEGJNI.FF_BUG_QPEL_CHROMA2_get();
  public final static int FF_BUG_DIRECT_BLOCKSIZE = ADFFMPEGJNI.FF_BUG_DIRECT_BLOCKSIZE_get();
  public final static int FF_BUG_EDGE = ADFFMPEGJNI.FF_BUG_EDGE_get();
  public final static int FF_BUG_HPEL_CHROMA = ADFFMPEGJNI.FF_BUG_HPEL_CHROMA_get();
  public final static int FF_BUG_DC_CLIP = ADFFMPEGJNI.FF_BUG_DC_CLIP_get();
  public final static int FF_BUG_MS = ADFFMPEGJNI.FF_BUG_MS_get();
  public final static int FF_BUG_TRUNCATED = ADFFMPEGJNI.FF_BUG_TRUNCATED_get();
  /**
   * Compliance levels form one ordered scale that FFmpeg compares with < and >, so exactly one of
   * them is assigned. They are not bits to combine.
   */
  public final static int FF_COMPLIANCE_VERY_STRICT = ADFFMPEGJNI.FF_COMPLIANCE_VERY_STRICT_get();
  public final static int FF_COMPLIANCE_STRICT = ADFFMPEGJNI.FF_COMPLIANCE_STRICT_get();
  public final static int FF_COMPLIANCE_NORMAL = ADFFMPEGJNI.FF_COMPLIANCE_NORMAL_get();
  public final static int FF_COMPLIANCE_UNOFFICIAL = ADFFMPEGJNI.FF_COMPLIANCE_UNOFFICIAL_get();
  public final static int FF_COMPLIANCE_EXPERIMENTAL = ADFFMPEGJNI.FF_COMPLIANCE_EXPERIMENTAL_get();
  /**
   * Error-resilience strength levels: one is chosen per codec context, from careful up to very
   * aggressive.
   */
  public final static int FF_ER_CAREFUL = ADFFMPEGJNI.FF_ER_CAREFUL_get();
  public final static int FF_ER_COMPLIANT = ADFFMPEGJNI.FF_ER_COMPLIANT_get();
  public final static int FF_ER_AGGRESSIVE = ADFFMPEGJNI.FF_ER_AGGRESSIVE_get();
  public final static int FF_ER_VERY_AGGRESSIVE = ADFFMPEGJNI.FF_ER_VERY_AGGRESSIVE_get();
  /**
   * Forward DCT algorithm choices for a single setting; exactly one is assigned, and AUTO lets
   * FFmpeg pick the implementation.
   */
  public final static int FF_DCT_AUTO = ADFFMPEGJNI.FF_DCT_AUTO_get();
  public final static int FF_DCT_FASTINT = ADFFMPEGJNI.FF_DCT_FASTINT_get();
  public final static int FF_DCT_INT = ADFFMPEGJNI.FF_DCT_INT_get();
  public final static int FF_DCT_MMX = ADFFMPEGJNI.FF_DCT_MMX_get();
  public final static int FF_DCT_MLIB = ADFFMPEGJNI.FF_DCT_MLIB_get();
  public final static int FF_DCT_ALTIVEC = ADFFMPEGJNI.FF_DCT_ALTIVEC_get();
  public final static int FF_DCT_FAAN = ADFFMPEGJNI.FF_DCT_FAAN_get();
  /**
   * Inverse DCT algorithm choices, used like the DCT group: assign one value, never an OR of
   * several. AUTO defers the choice to FFmpeg.
   */
  public final static int FF_IDCT_AUTO = ADFFMPEGJNI.FF_IDCT_AUTO_get();
  public final static int FF_IDCT_INT = ADFFMPEGJNI.FF_IDCT_INT_get();
  public final static int FF_IDCT_SIMPLE = ADFFMPEGJNI.FF_IDCT_SIMPLE_get();
  public final static int FF_IDCT_SIMPLEMMX = ADFFMPEGJNI.FF_IDCT_SIMPLEMMX_get();
  public final static int FF_IDCT_LIBMPEG2MMX = ADFFMPEGJNI.FF_IDCT_LIBMPEG2MMX_get();
  public final static int FF_IDCT_PS2 = ADFFMPEGJNI.FF_IDCT_PS2_get();
  public final static int FF_IDCT_MLIB = ADFFMPEGJNI.FF_IDCT_MLIB_get();
  public final static int FF_IDCT_ARM = ADFFMPEGJNI.FF_IDCT_ARM_get();
  public final static int FF_IDCT_ALTIVEC = ADFFMPEGJNI.FF_IDCT_ALTIVEC_get();
  public final static int FF_IDCT_SH4 = ADFFMPEGJNI.FF_IDCT_SH4_get();
  public final static int FF_IDCT_SIMPLEARM = ADFFMPEGJNI.FF_IDCT_SIMPLEARM_get();
  public final static int FF_IDCT_H264 = ADFFMPEGJNI.FF_IDCT_H264_get();
  public final static int FF_IDCT_VP3 = ADFFMPEGJNI.FF_IDCT_VP3_get();
  public final static int FF_IDCT_IPP = ADFFMPEGJNI.FF_IDCT_IPP_get();
  public final static int FF_IDCT_XVIDMMX = ADFFMPEGJNI.FF_IDCT_XVIDMMX_get();
  public final static int FF_IDCT_CAVS = ADFFMPEGJNI.FF_IDCT_CAVS_get();
  public final static int FF_IDCT_SIMPLEARMV5TE = ADFFMPEGJNI.FF_IDCT_SIMPLEARMV5TE_get();
  public final static int FF_IDCT_SIMPLEARMV6 = ADFFMPEGJNI.FF_IDCT_SIMPLEARMV6_get();
  public final static int FF_IDCT_SIMPLEVIS = ADFFMPEGJNI.FF_IDCT_SIMPLEVIS_get();
  public final static int FF_IDCT_WMV2 = ADFFMPEGJNI.FF_IDCT_WMV2_get();
  public final static int FF_IDCT_FAAN = ADFFMPEGJNI.FF_IDCT_FAAN_get();
  public final static int FF_IDCT_EA = ADFFMPEGJNI.FF_IDCT_EA_get();
  public final static int FF_IDCT_SIMPLENEON = ADFFMPEGJNI.FF_IDCT_SIMPLENEON_get();
  public final static int FF_IDCT_SIMPLEALPHA = ADFFMPEGJNI.FF_IDCT_SIMPLEALPHA_get();
  public final static int FF_IDCT_BINK = ADFFMPEGJNI.FF_IDCT_BINK_get();
  /**
   * Error-concealment bits; GUESS_MVS and DEBLOCK may be set together with |.
   */
  public final static int FF_EC_GUESS_MVS = ADFFMPEGJNI.FF_EC_GUESS_MVS_get();
  public final static int FF_EC_DEBLOCK = ADFFMPEGJNI.FF_EC_DEBLOCK_get();
  /**
   * Prediction methods for encoders that support them; exactly one is selected.
   */
  public final static int FF_PRED_LEFT = ADFFMPEGJNI.FF_PRED_LEFT_get();
  public final static int FF_PRED_PLANE = ADFFMPEGJNI.FF_PRED_PLANE_get();
  public final static int FF_PRED_MEDIAN = ADFFMPEGJNI.FF_PRED_MEDIAN_get();
  /**
   * Debug-output bits, combined with | into one mask. Each bit enables a separate category of log
   * output, so unset bits cost nothing.
   */
  public final static int FF_DEBUG_PICT_INFO = ADFFMPEGJNI.FF_DEBUG_PICT_INFO_get();
  public final static int FF_DEBUG_RC = ADFFMPEGJNI.FF_DEBUG_RC_get();
  public final static int FF_DEBUG_BITSTREAM = ADFFMPEGJNI.FF_DEBUG_BITSTREAM_get();
  public final static int FF_DEBUG_MB_TYPE = ADFFMPEGJNI.FF_DEBUG_MB_TYPE_get();
  public final static int FF_DEBUG_QP = ADFFMPEGJNI.FF_DEBUG_QP_get();
  public final static int FF_DEBUG_MV = ADFFMPEGJNI.FF_DEBUG_MV_get();
  public final static int FF_DEBUG_DCT_COEFF = ADFFMPEGJNI.FF_DEBUG_DCT_COEFF_get();
  public final static int FF_DEBUG_SKIP = ADFFMPEGJNI.FF_DEBUG_SKIP_get();
  public final static int FF_DEBUG_STARTCODE = ADFFMPEGJNI.FF_DEBUG_STARTCODE_get();
  public final static int FF_DEBUG_PTS = ADFFMPEGJNI.FF_DEBUG_PTS_get();
  public final static int FF_DEBUG_ER = ADFFMPEGJNI.FF_DEBUG_ER_get();
  public final static int FF_DEBUG_MMCO = ADFFMPEGJNI.FF_DEBUG_MMCO_get();
  public final static int FF_DEBUG_BUGS = ADFFMPEGJNI.FF_DEBUG_BUGS_get();
  public final static int FF_DEBUG_VIS_QP = ADFFMPEGJNI.FF_DEBUG_VIS_QP_get();
  public final static int FF_DEBUG_VIS_MB_TYPE = ADFFMPEGJNI.FF_DEBUG_VIS_MB_TYPE_get();
  public final static int FF_DEBUG_BUFFERS = ADFFMPEGJNI.FF_DEBUG_BUFFERS_get();
  public final static int FF_DEBUG_THREADS = ADFFMPEGJNI.FF_DEBUG_THREADS_get();
  /**
   * The VIS_MV bits belong in FFmpeg's separate motion-vector debug setting rather than the
   * general debug mask above. Mixing the two masks turns on unrelated output.
   */
  public final static int FF_DEBUG_VIS_MV_P_FOR = ADFFMPEGJNI.FF_DEBUG_VIS_MV_P_FOR_get();
  public final static int FF_DEBUG_VIS_MV_B_FOR = ADFFMPEGJNI.FF_DEBUG_VIS_MV_B_FOR_get();
  public final static int FF_DEBUG_VIS_MV_B_BACK = ADFFMPEGJNI.FF_DEBUG_VIS_MV_B_BACK_get();
  /**
   * Comparison-function choices for motion estimation and mode decision; one is chosen per
   * comparison setting.
   */
  public final static int FF_CMP_SAD = ADFFMPEGJNI.FF_CMP_SAD_get();
  public final static int FF_CMP_SSE = ADFFMPEGJNI.FF_CMP_SSE_get();
  public final static int FF_CMP_SATD = ADFFMPEGJNI.FF_CMP_SATD_get();
  public final static int FF_CMP_DCT = ADFFMPEGJNI.FF_CMP_DCT_get();
  public final static int FF_CMP_PSNR = ADFFMPEGJNI.FF_CMP_PSNR_get();
  public final static int FF_CMP_BIT = ADFFMPEGJNI.FF_CMP_BIT_get();
  public final static int FF_CMP_RD = ADFFMPEGJNI.FF_CMP_RD_get();
  public final static int FF_CMP_ZERO = ADFFMPEGJNI.FF_CMP_ZERO_get();
  public final static int FF_CMP_VSAD = ADFFMPEGJNI.FF_CMP_VSAD_get();
  public final static int FF_CMP_VSSE = ADFFMPEGJNI.FF_CMP_VSSE_get();
  public final static int FF_CMP_NSSE = ADFFMPEGJNI.FF_CMP_NSSE_get();
  public final static int FF_CMP_W53 = ADFFMPEGJNI.FF_CMP_W53_get();
  public final static int FF_CMP_W97 = ADFFMPEGJNI.FF_CMP_W97_get();
  public final static int FF_CMP_DCTMAX = ADFFMPEGJNI.FF_CMP_DCTMAX_get();
  public final static int FF_CMP_DCT264 = ADFFMPEGJNI.FF_CMP_DCT264_get();
  /**
   * CHROMA is a modifier ORed onto one of the comparison choices above, for example FF_CMP_SATD |
   * FF_CMP_CHROMA, so that chroma is included in the comparison. On its own it selects no
   * function.
   */
  public final static int FF_CMP_CHROMA = ADFFMPEGJNI.FF_CMP_CHROMA_get();
  /**
   * Active-format-description codes; read and compare them by equality, since each stands for one
   * framing case.
   */
  public final static int FF_DTG_AFD_SAME = ADFFMPEGJNI.FF_DTG_AFD_SAME_get();
  public final static int FF_DTG_AFD_4_3 = ADFFMPEGJNI.FF_DTG_AFD_4_3_get();
  public final static int FF_DTG_AFD_16_9 = ADFFMPEGJNI.FF_DTG_AFD_16_9_get();
  public final static int FF_DTG_AFD_14_9 = ADFFMPEGJNI.FF_DTG_AFD_14_9_get();
  public final static int FF_DTG_AFD_4_3_SP_14_9 = ADFFMPEGJNI.FF_DTG_AFD_4_3_SP_14_9_get();
  public final static int FF_DTG_AFD_16_9_SP_14_9 = ADFFMPEGJNI.FF_DTG_AFD_16_9_SP_14_9_get();
  public final static int FF_DTG_AFD_SP_4_3 = ADFFMPEGJNI.FF_DTG_AFD_SP_4_3_get();
  /**
   * A sentinel that leaves the quantizer bias to the codec. Any other value overrides the codec's
   * own choice.
   */
  public final static int FF_DEFAULT_QUANT_BIAS = ADFFMPEGJNI.FF_DEFAULT_QUANT_BIAS_get();
  /**
   * Entropy-coder choices; exactly one is assigned per codec context.
   */
  public final static int FF_CODER_TYPE_VLC = ADFFMPEGJNI.FF_CODER_TYPE_VLC_get();
  public final static int FF_CODER_TYPE_AC = ADFFMPEGJNI.FF_CODER_TYPE_AC_get();
  public final static int FF_CODER_TYPE_RAW = ADFFMPEGJNI.FF_CODER_TYPE_RAW_get();
  public final static int FF_CODER_TYPE_RLE = ADFFMPEGJNI.FF_CODER_TYPE_RLE_get();
  public final static int FF_CODER_TYPE_DEFLATE = ADFFMPEGJNI.FF_CODER_TYPE_DEFLATE_get();
  /**
   * Slice-callback bits, combined with |, that tell the decoder what the caller's slice drawing
   * can accept.
   */
  public final static int SLICE_FLAG_CODED_ORDER = ADFFMPEGJNI.SLICE_FLAG_CODED_ORDER_get();
  public final static int SLICE_FLAG_ALLOW_FIELD = ADFFMPEGJNI.SLICE_FLAG_ALLOW_FIELD_get();
  public final static int SLICE_FLAG_ALLOW_PLANE = ADFFMPEGJNI.SLICE_FLAG_ALLOW_PLANE_get();
  /**
   * Macroblock decision modes, one chosen per encoder; they are ordered from simplest to
   * rate-distortion based.
   */
  public final static int FF_MB_DECISION_SIMPLE = ADFFMPEGJNI.FF_MB_DECISION_SIMPLE_get();
  public final static int FF_MB_DECISION_BITS = ADFFMPEGJNI.FF_MB_DECISION_BITS_get();
  public final static int FF_MB_DECISION_RD = ADFFMPEGJNI.FF_MB_DECISION_RD_get();
  /**
   * UNKNOWN and RESERVED are sentinels. Check a stream's profile against FF_PROFILE_UNKNOWN before
   * reading it as one of the named profiles below.
   */
  public final static int FF_PROFILE_UNKNOWN = ADFFMPEGJNI.FF_PROFILE_UNKNOWN_get();
  public final static int FF_PROFILE_RESERVED = ADFFMPEGJNI.FF_PROFILE_RESERVED_get();
  public final static int FF_PROFILE_AAC_MAIN = ADFFMPEGJNI.FF_PROFILE_AAC_MAIN_get();
  public final static int FF_PROFILE_AAC_LOW = ADFFMPEGJNI.FF_PROFILE_AAC_LOW_get();
  public final static int FF_PROFILE_AAC_SSR = ADFFMPEGJNI.FF_PROFILE_AAC_SSR_get();
  public final static int FF_PROFILE_AAC_LTP = ADFFMPEGJNI.FF_PROFILE_AAC_LTP_get();
  public final static int FF_PROFILE_DTS = ADFFMPEGJNI.FF_PROFILE_DTS_get();
  public final static int FF_PROFILE_DTS_ES = ADFFMPEGJNI.FF_PROFILE_DTS_ES_get();
  public final static int FF_PROFILE_DTS_96_24 = ADFFMPEGJNI.FF_PROFILE_DTS_96_24_get();
  public final static int FF_PROFILE_DTS_HD_HRA = ADFFMPEGJNI.FF_PROFILE_DTS_HD_HRA_get();
  public final static int FF_PROFILE_DTS_HD_MA = ADFFMPEGJNI.FF_PROFILE_DTS_HD_MA_get();
  public final static int FF_PROFILE_MPEG2_422 = ADFFMPEGJNI.FF_PROFILE_MPEG2_422_get();
  public final static int FF_PROFILE_MPEG2_HIGH = ADFFMPEGJNI.FF_PROFILE_MPEG2_HIGH_get();
  public final static int FF_PROFILE_MPEG2_SS = ADFFMPEGJNI.FF_PROFILE_MPEG2_SS_get();
  public final static int FF_PROFILE_MPEG2_SNR_SCALABLE = ADFFMPEGJNI.FF_PROFILE_MPEG2_SNR_SCALABLE_get();
  public final static int FF_PROFILE_MPEG2_MAIN = ADFFMPEGJNI.FF_PROFILE_MPEG2_MAIN_get();
  public final static int FF_PROFILE_MPEG2_SIMPLE = ADFFMPEGJNI.FF_PROFILE_MPEG2_SIMPLE_get();
  /**
   * CONSTRAINED and INTRA are modifier bits combined with a base H.264 profile, so test them with
   * (profile & FF_PROFILE_H264_INTRA) != 0 rather than with equality.
   */
  public final static int FF_PROFILE_H264_CONSTRAINED = ADFFMPEGJNI.FF_PROFILE_H264_CONSTRAINED_get();
  public final static int FF_PROFILE_H264_INTRA = ADFFMPEGJNI.FF_PROFILE_H264_INTRA_get();
  public final static int FF_PROFILE_H264_BASELINE = ADFFMPEGJNI.FF_PROFILE_H264_BASELINE_get();
  public final static int FF_PROFILE_H264_CONSTRAINED_BASELINE = ADFFMPEGJNI.FF_PROFILE_H264_CONSTRAINED_BASELINE_get();
  public final static int FF_PROFILE_H264_MAIN = ADFFMPEGJNI.FF_PROFILE_H264_MAIN_get();
  public final static int FF_PROFILE_H264_EXTENDED = ADFFMPEGJNI.FF_PROFILE_H264_EXTENDED_get();
  public final static int FF_PROFILE_H264_HIGH = ADFFMPEGJNI.FF_PROFILE_H264_HIGH_get();
  public final static int FF_PROFILE_H264_HIGH_10 = ADFFMPEGJNI.FF_PROFILE_H264_HIGH_10_get();
  public final static int FF_PROFILE_H264_HIGH_10_INTRA = ADFFMPEGJNI.FF_PROFILE_H264_HIGH_10_INTRA_get();
  public final static int FF_PROFILE_H264_HIGH_422 = ADFFMPEGJNI.FF_PROFILE_H264_HIGH_422_get();
  public final static int FF_PROFILE_H264_HIGH_422_INTRA = ADFFMPEGJNI.FF_PROFILE_H264_HIGH_422_INTRA_get();
  public final static int FF_PROFILE_H264_HIGH_444 = ADFFMPEGJNI.FF_PROFILE_H264_HIGH_444_get();
  public final static int FF_PROFILE_H264_HIGH_444_PREDICTIVE = ADFFMPEGJNI.FF_PROFILE_H264_HIGH_444_PREDICTIVE_get();
  public final static int FF_PROFILE_H264_HIGH_444_INTRA = ADFFMPEGJNI.FF_PROFILE_H264_HIGH_444_INTRA_get();
  public final static int FF_PROFILE_H264_CAVLC_444 = ADFFMPEGJNI.FF_PROFILE_H264_CAVLC_444_get();
  public final static int FF_PROFILE_VC1_SIMPLE = ADFFMPEGJNI.FF_PROFILE_VC1_SIMPLE_get();
  public final static int FF_PROFILE_VC1_MAIN = ADFFMPEGJNI.FF_PROFILE_VC1_MAIN_get();
  public final static int FF_PROFILE_VC1_COMPLEX = ADFFMPEGJNI.FF_PROFILE_VC1_COMPLEX_get();
  public final static int FF_PROFILE_VC1_ADVANCED = ADFFMPEGJNI.FF_PROFILE_VC1_ADVANCED_get();
  /**
   * Sentinel for a level that is not known; compare against it before using the level as a number.
   */
  public final static int FF_LEVEL_UNKNOWN = ADFFMPEGJNI.FF_LEVEL_UNKNOWN_get();
  /**
   * x264 partition bits, ORed into one mask that lists which partition sizes the encoder may try.
   */
  public final static int X264_PART_I4X4 = ADFFMPEGJNI.X264_PART_I4X4_get();
  public final static int X264_PART_I8X8 = ADFFMPEGJNI.X264_PART_I8X8_get();
  public final static int X264_PART_P8X8 = ADFFMPEGJNI.X264_PART_P8X8_get();
  public final static int X264_PART_P4X4 = ADFFMPEGJNI.X264_PART_P4X4_get();
  public final static int X264_PART_B8X8 = ADFFMPEGJNI.X264_PART_B8X8_get();
  /**
   * Sentinel that leaves compression level at the codec default; set a real level only to override
   * it.
   */
  public final static int FF_COMPRESSION_DEFAULT = ADFFMPEGJNI.FF_COMPRESSION_DEFAULT_get();
  /**
   * Threading-mode bits. FRAME and SLICE may be ORed so that the codec can pick whichever it
   * supports.
   */
  public final static int FF_THREAD_FRAME = ADFFMPEGJNI.FF_THREAD_FRAME_get();
  public final static int FF_THREAD_SLICE = ADFFMPEGJNI.FF_THREAD_SLICE_get();
  /**
   * Output-loop values for a muxer's loop setting: one means no looping and the other means loop
   * without end.
   */
  public final static int AVFMT_NOOUTPUTLOOP = ADFFMPEGJNI.AVFMT_NOOUTPUTLOOP_get();
  public final static int AVFMT_INFINITEOUTPUTLOOP = ADFFMPEGJNI.AVFMT_INFINITEOUTPUTLOOP_get();
  /**
   * Format-context flag bits, combined with |= so earlier flags survive. CUSTOM_IO marks a context
   * whose I/O layer the caller supplies, and GENPTS asks for timestamps to be filled in where
   * packets lack them.
   */
  public final static int AVFMT_FLAG_GENPTS = ADFFMPEGJNI.AVFMT_FLAG_GENPTS_get();
  public final static int AVFMT_FLAG_IGNIDX = ADFFMPEGJNI.AVFMT_FLAG_IGNIDX_get();
  public final static int AVFMT_FLAG_NONBLOCK = ADFFMPEGJNI.AVFMT_FLAG_NONBLOCK_get();
  public final static int AVFMT_FLAG_IGNDTS = ADFFMPEGJNI.AVFMT_FLAG_IGNDTS_get();
  public final static int AVFMT_FLAG_NOFILLIN = ADFFMPEGJNI.AVFMT_FLAG_NOFILLIN_get();
  public final static int AVFMT_FLAG_NOPARSE = ADFFMPEGJNI.AVFMT_FLAG_NOPARSE_get();
  public final static int AVFMT_FLAG_CUSTOM_IO = ADFFMPEGJNI.AVFMT_FLAG_CUSTOM_IO_get();
  public final static int AVFMT_FLAG_MP4A_LATM = ADFFMPEGJNI.AVFMT_FLAG_MP4A_LATM_get();
  public final static int AVFMT_FLAG_SORT_DTS = ADFFMPEGJNI.AVFMT_FLAG_SORT_DTS_get();
  public final static int AVFMT_FLAG_PRIV_OPT = ADFFMPEGJNI.AVFMT_FLAG_PRIV_OPT_get();
  public final static int AVFMT_FLAG_KEEP_SIDE_DATA = ADFFMPEGJNI.AVFMT_FLAG_KEEP_SIDE_DATA_get();
  /**
   * Format-level debug bit for timestamp logging, kept apart from the codec debug mask above.
   */
  public final static int FF_FDEBUG_TS = ADFFMPEGJNI.FF_FDEBUG_TS_get();
  /**
   * The last four fields are sizes and limits used as counts or bounds, not flags. Never OR them
   * with anything or treat them as bit masks.
   */
  public final static int RAW_PACKET_BUFFER_SIZE = ADFFMPEGJNI.RAW_PACKET_BUFFER_SIZE_get();
  public final static int MAX_REORDER_DELAY = ADFFMPEGJNI.MAX_REORDER_DELAY_get();
  public final static int MAX_PROBE_PACKETS = ADFFMPEGJNI.MAX_PROBE_PACKETS_get();
  public final static int MAX_STD_TIMEBASES = ADFFMPEGJNI.MAX_STD_TIMEBASES_get();
}
