/*
 * Maps each codec name to an int code using a closed set of CodecID instances, so Java callers
 * work with typed constants while the int is what crosses to the native side. All constants are
 * built during class initialization, in declaration order. Most take the next number from a shared
 * static counter. A few take their number from an ADFFMPEGJNI getter, which also moves the counter
 * so the constants after them continue from that value. Once every constant exists, the lookup
 * array is filled. swigToEnum uses that array to turn an int back into its constant, and swigValue
 * and toString give the int and the name.
 */
package uk.org.minerio.adffmpeg;

/**
 * The class is final and its constructors are private, so the static fields below are the only
 * instances. Comparing two CodecID references with == is therefore enough to tell which codec a
 * value is.
 */
public final class CodecID {
  /**
   * This constant is built while swigNext still holds the int default of zero, so it gets the
   * value 0 and leaves the counter at 1. Its array position also equals its value, so
   * swigToEnum(0) returns it through the direct index path.
   */
  public final static CodecID CODEC_ID_NONE = new CodecID("CODEC_ID_NONE");
  /**
   * Takes 1 from the counter, and each following single-argument constant adds one more. Numbering
   * therefore follows source order, and inserting or reordering a line here shifts the value of
   * every later constant up to the next explicitly numbered one.
   */
  public final static CodecID CODEC_ID_MPEG1VIDEO = new CodecID("CODEC_ID_MPEG1VIDEO");
  public final static CodecID CODEC_ID_MPEG2VIDEO = new CodecID("CODEC_ID_MPEG2VIDEO");
  public final static CodecID CODEC_ID_MPEG2VIDEO_XVMC = new CodecID("CODEC_ID_MPEG2VIDEO_XVMC");
  public final static CodecID CODEC_ID_H261 = new CodecID("CODEC_ID_H261");
  public final static CodecID CODEC_ID_H263 = new CodecID("CODEC_ID_H263");
  public final static CodecID CODEC_ID_RV10 = new CodecID("CODEC_ID_RV10");
  public final static CodecID CODEC_ID_RV20 = new CodecID("CODEC_ID_RV20");
  public final static CodecID CODEC_ID_MJPEG = new CodecID("CODEC_ID_MJPEG");
  public final static CodecID CODEC_ID_MJPEGB = new CodecID("CODEC_ID_MJPEGB");
  public final static CodecID CODEC_ID_LJPEG = new CodecID("CODEC_ID_LJPEG");
  public final static CodecID CODEC_ID_SP5X = new CodecID("CODEC_ID_SP5X");
  public final static CodecID CODEC_ID_JPEGLS = new CodecID("CODEC_ID_JPEGLS");
  public final static CodecID CODEC_ID_MPEG4 = new CodecID("CODEC_ID_MPEG4");
  public final static CodecID CODEC_ID_RAWVIDEO = new CodecID("CODEC_ID_RAWVIDEO");
  public final static CodecID CODEC_ID_MSMPEG4V1 = new CodecID("CODEC_ID_MSMPEG4V1");
  public final static CodecID CODEC_ID_MSMPEG4V2 = new CodecID("CODEC_ID_MSMPEG4V2");
  public final static CodecID CODEC_ID_MSMPEG4V3 = new CodecID("CODEC_ID_MSMPEG4V3");
  public final static CodecID CODEC_ID_WMV1 = new CodecID("CODEC_ID_WMV1");
  public final static CodecID CODEC_ID_WMV2 = new CodecID("CODEC_ID_WMV2");
  public final static CodecID CODEC_ID_H263P = new CodecID("CODEC_ID_H263P");
  public final static CodecID CODEC_ID_H263I = new CodecID("CODEC_ID_H263I");
  public final static CodecID CODEC_ID_FLV1 = new CodecID("CODEC_ID_FLV1");
  public final static CodecID CODEC_ID_SVQ1 = new CodecID("CODEC_ID_SVQ1");
  public final static CodecID CODEC_ID_SVQ3 = new CodecID("CODEC_ID_SVQ3");
  public final static CodecID CODEC_ID_DVVIDEO = new CodecID("CODEC_ID_DVVIDEO");
  public final static CodecID CODEC_ID_HUFFYUV = new CodecID("CODEC_ID_HUFFYUV");
  public final static CodecID CODEC_ID_CYUV = new CodecID("CODEC_ID_CYUV");
  public final static CodecID CODEC_ID_H264 = new CodecID("CODEC_ID_H264");
  public final static CodecID CODEC_ID_INDEO3 = new CodecID("CODEC_ID_INDEO3");
  public final static CodecID CODEC_ID_VP3 = new CodecID("CODEC_ID_VP3");
  public final static CodecID CODEC_ID_THEORA = new CodecID("CODEC_ID_THEORA");
  public final static CodecID CODEC_ID_ASV1 = new CodecID("CODEC_ID_ASV1");
  public final static CodecID CODEC_ID_ASV2 = new CodecID("CODEC_ID_ASV2");
  public final static CodecID CODEC_ID_FFV1 = new CodecID("CODEC_ID_FFV1");
  public final static CodecID CODEC_ID_4XM = new CodecID("CODEC_ID_4XM");
  public final static CodecID CODEC_ID_VCR1 = new CodecID("CODEC_ID_VCR1");
  public final static CodecID CODEC_ID_CLJR = new CodecID("CODEC_ID_CLJR");
  public final static CodecID CODEC_ID_MDEC = new CodecID("CODEC_ID_MDEC");
  public final static CodecID CODEC_ID_ROQ = new CodecID("CODEC_ID_ROQ");
  public final static CodecID CODEC_ID_INTERPLAY_VIDEO = new CodecID("CODEC_ID_INTERPLAY_VIDEO");
  public final static CodecID CODEC_ID_XAN_WC3 = new CodecID("CODEC_ID_XAN_WC3");
  public final static CodecID CODEC_ID_XAN_WC4 = new CodecID("CODEC_ID_XAN_WC4");
  public final static CodecID CODEC_ID_RPZA = new CodecID("CODEC_ID_RPZA");
  public final static CodecID CODEC_ID_CINEPAK = new CodecID("CODEC_ID_CINEPAK");
  public final static CodecID CODEC_ID_WS_VQA = new CodecID("CODEC_ID_WS_VQA");
  public final static CodecID CODEC_ID_MSRLE = new CodecID("CODEC_ID_MSRLE");
  public final static CodecID CODEC_ID_MSVIDEO1 = new CodecID("CODEC_ID_MSVIDEO1");
  public final static CodecID CODEC_ID_IDCIN = new CodecID("CODEC_ID_IDCIN");
  public final static CodecID CODEC_ID_8BPS = new CodecID("CODEC_ID_8BPS");
  public final static CodecID CODEC_ID_SMC = new CodecID("CODEC_ID_SMC");
  public final static CodecID CODEC_ID_FLIC = new CodecID("CODEC_ID_FLIC");
  public final static CodecID CODEC_ID_TRUEMOTION1 = new CodecID("CODEC_ID_TRUEMOTION1");
  public final static CodecID CODEC_ID_VMDVIDEO = new CodecID("CODEC_ID_VMDVIDEO");
  public final static CodecID CODEC_ID_MSZH = new CodecID("CODEC_ID_MSZH");
  public final static CodecID CODEC_ID_ZLIB = new CodecID("CODEC_ID_ZLIB");
  public final static CodecID CODEC_ID_QTRLE = new CodecID("CODEC_ID_QTRLE");
  public final static CodecID CODEC_ID_SNOW = new CodecID("CODEC_ID_SNOW");
  public final static CodecID CODEC_ID_TSCC = new CodecID("CODEC_ID_TSCC");
  public final static CodecID CODEC_ID_ULTI = new CodecID("CODEC_ID_ULTI");
  public final static CodecID CODEC_ID_QDRAW = new CodecID("CODEC_ID_QDRAW");
  public final static CodecID CODEC_ID_VIXL = new CodecID("CODEC_ID_VIXL");
  public final static CodecID CODEC_ID_QPEG = new CodecID("CODEC_ID_QPEG");
  public final static CodecID CODEC_ID_PNG = new CodecID("CODEC_ID_PNG");
  public final static CodecID CODEC_ID_PPM = new CodecID("CODEC_ID_PPM");
  public final static CodecID CODEC_ID_PBM = new CodecID("CODEC_ID_PBM");
  public final static CodecID CODEC_ID_PGM = new CodecID("CODEC_ID_PGM");
  public final static CodecID CODEC_ID_PGMYUV = new CodecID("CODEC_ID_PGMYUV");
  public final static CodecID CODEC_ID_PAM = new CodecID("CODEC_ID_PAM");
  public final static CodecID CODEC_ID_FFVHUFF = new CodecID("CODEC_ID_FFVHUFF");
  public final static CodecID CODEC_ID_RV30 = new CodecID("CODEC_ID_RV30");
  public final static CodecID CODEC_ID_RV40 = new CodecID("CODEC_ID_RV40");
  public final static CodecID CODEC_ID_VC1 = new CodecID("CODEC_ID_VC1");
  public final static CodecID CODEC_ID_WMV3 = new CodecID("CODEC_ID_WMV3");
  public final static CodecID CODEC_ID_LOCO = new CodecID("CODEC_ID_LOCO");
  public final static CodecID CODEC_ID_WNV1 = new CodecID("CODEC_ID_WNV1");
  public final static CodecID CODEC_ID_AASC = new CodecID("CODEC_ID_AASC");
  public final static CodecID CODEC_ID_INDEO2 = new CodecID("CODEC_ID_INDEO2");
  public final static CodecID CODEC_ID_FRAPS = new CodecID("CODEC_ID_FRAPS");
  public final static CodecID CODEC_ID_TRUEMOTION2 = new CodecID("CODEC_ID_TRUEMOTION2");
  public final static CodecID CODEC_ID_BMP = new CodecID("CODEC_ID_BMP");
  public final static CodecID CODEC_ID_CSCD = new CodecID("CODEC_ID_CSCD");
  public final static CodecID CODEC_ID_MMVIDEO = new CodecID("CODEC_ID_MMVIDEO");
  public final static CodecID CODEC_ID_ZMBV = new CodecID("CODEC_ID_ZMBV");
  public final static CodecID CODEC_ID_AVS = new CodecID("CODEC_ID_AVS");
  public final static CodecID CODEC_ID_SMACKVIDEO = new CodecID("CODEC_ID_SMACKVIDEO");
  public final static CodecID CODEC_ID_NUV = new CodecID("CODEC_ID_NUV");
  public final static CodecID CODEC_ID_KMVC = new CodecID("CODEC_ID_KMVC");
  public final static CodecID CODEC_ID_FLASHSV = new CodecID("CODEC_ID_FLASHSV");
  public final static CodecID CODEC_ID_CAVS = new CodecID("CODEC_ID_CAVS");
  public final static CodecID CODEC_ID_JPEG2000 = new CodecID("CODEC_ID_JPEG2000");
  public final static CodecID CODEC_ID_VMNC = new CodecID("CODEC_ID_VMNC");
  public final static CodecID CODEC_ID_VP5 = new CodecID("CODEC_ID_VP5");
  public final static CodecID CODEC_ID_VP6 = new CodecID("CODEC_ID_VP6");
  public final static CodecID CODEC_ID_VP6F = new CodecID("CODEC_ID_VP6F");
  public final static CodecID CODEC_ID_TARGA = new CodecID("CODEC_ID_TARGA");
  public final static CodecID CODEC_ID_DSICINVIDEO = new CodecID("CODEC_ID_DSICINVIDEO");
  public final static CodecID CODEC_ID_TIERTEXSEQVIDEO = new CodecID("CODEC_ID_TIERTEXSEQVIDEO");
  public final static CodecID CODEC_ID_TIFF = new CodecID("CODEC_ID_TIFF");
  public final static CodecID CODEC_ID_GIF = new CodecID("CODEC_ID_GIF");
  public final static CodecID CODEC_ID_FFH264 = new CodecID("CODEC_ID_FFH264");
  public final static CodecID CODEC_ID_DXA = new CodecID("CODEC_ID_DXA");
  public final static CodecID CODEC_ID_DNXHD = new CodecID("CODEC_ID_DNXHD");
  public final static CodecID CODEC_ID_THP = new CodecID("CODEC_ID_THP");
  public final static CodecID CODEC_ID_SGI = new CodecID("CODEC_ID_SGI");
  public final static CodecID CODEC_ID_C93 = new CodecID("CODEC_ID_C93");
  public final static CodecID CODEC_ID_BETHSOFTVID = new CodecID("CODEC_ID_BETHSOFTVID");
  public final static CodecID CODEC_ID_PTX = new CodecID("CODEC_ID_PTX");
  public final static CodecID CODEC_ID_TXD = new CodecID("CODEC_ID_TXD");
  public final static CodecID CODEC_ID_VP6A = new CodecID("CODEC_ID_VP6A");
  public final static CodecID CODEC_ID_AMV = new CodecID("CODEC_ID_AMV");
  public final static CodecID CODEC_ID_VB = new CodecID("CODEC_ID_VB");
  public final static CodecID CODEC_ID_PCX = new CodecID("CODEC_ID_PCX");
  public final static CodecID CODEC_ID_SUNRAST = new CodecID("CODEC_ID_SUNRAST");
  public final static CodecID CODEC_ID_INDEO4 = new CodecID("CODEC_ID_INDEO4");
  public final static CodecID CODEC_ID_INDEO5 = new CodecID("CODEC_ID_INDEO5");
  public final static CodecID CODEC_ID_MIMIC = new CodecID("CODEC_ID_MIMIC");
  public final static CodecID CODEC_ID_RL2 = new CodecID("CODEC_ID_RL2");
  public final static CodecID CODEC_ID_8SVX_EXP = new CodecID("CODEC_ID_8SVX_EXP");
  public final static CodecID CODEC_ID_8SVX_FIB = new CodecID("CODEC_ID_8SVX_FIB");
  public final static CodecID CODEC_ID_ESCAPE124 = new CodecID("CODEC_ID_ESCAPE124");
  public final static CodecID CODEC_ID_DIRAC = new CodecID("CODEC_ID_DIRAC");
  public final static CodecID CODEC_ID_BFI = new CodecID("CODEC_ID_BFI");
  public final static CodecID CODEC_ID_CMV = new CodecID("CODEC_ID_CMV");
  public final static CodecID CODEC_ID_MOTIONPIXELS = new CodecID("CODEC_ID_MOTIONPIXELS");
  public final static CodecID CODEC_ID_TGV = new CodecID("CODEC_ID_TGV");
  public final static CodecID CODEC_ID_TGQ = new CodecID("CODEC_ID_TGQ");
  public final static CodecID CODEC_ID_TQI = new CodecID("CODEC_ID_TQI");
  public final static CodecID CODEC_ID_AURA = new CodecID("CODEC_ID_AURA");
  public final static CodecID CODEC_ID_AURA2 = new CodecID("CODEC_ID_AURA2");
  public final static CodecID CODEC_ID_V210X = new CodecID("CODEC_ID_V210X");
  public final static CodecID CODEC_ID_TMV = new CodecID("CODEC_ID_TMV");
  public final static CodecID CODEC_ID_V210 = new CodecID("CODEC_ID_V210");
  public final static CodecID CODEC_ID_DPX = new CodecID("CODEC_ID_DPX");
  public final static CodecID CODEC_ID_MAD = new CodecID("CODEC_ID_MAD");
  public final static CodecID CODEC_ID_FRWU = new CodecID("CODEC_ID_FRWU");
  public final static CodecID CODEC_ID_FLASHSV2 = new CodecID("CODEC_ID_FLASHSV2");
  public final static CodecID CODEC_ID_CDGRAPHICS = new CodecID("CODEC_ID_CDGRAPHICS");
  public final static CodecID CODEC_ID_R210 = new CodecID("CODEC_ID_R210");
  public final static CodecID CODEC_ID_ANM = new CodecID("CODEC_ID_ANM");
  public final static CodecID CODEC_ID_BINKVIDEO = new CodecID("CODEC_ID_BINKVIDEO");
  public final static CodecID CODEC_ID_IFF_ILBM = new CodecID("CODEC_ID_IFF_ILBM");
  public final static CodecID CODEC_ID_IFF_BYTERUN1 = new CodecID("CODEC_ID_IFF_BYTERUN1");
  public final static CodecID CODEC_ID_KGV1 = new CodecID("CODEC_ID_KGV1");
  public final static CodecID CODEC_ID_YOP = new CodecID("CODEC_ID_YOP");
  public final static CodecID CODEC_ID_VP8 = new CodecID("CODEC_ID_VP8");
  public final static CodecID CODEC_ID_PICTOR = new CodecID("CODEC_ID_PICTOR");
  public final static CodecID CODEC_ID_ANSI = new CodecID("CODEC_ID_ANSI");
  public final static CodecID CODEC_ID_A64_MULTI = new CodecID("CODEC_ID_A64_MULTI");
  public final static CodecID CODEC_ID_A64_MULTI5 = new CodecID("CODEC_ID_A64_MULTI5");
  public final static CodecID CODEC_ID_R10K = new CodecID("CODEC_ID_R10K");
  public final static CodecID CODEC_ID_MXPEG = new CodecID("CODEC_ID_MXPEG");
  public final static CodecID CODEC_ID_LAGARITH = new CodecID("CODEC_ID_LAGARITH");
  public final static CodecID CODEC_ID_PRORES = new CodecID("CODEC_ID_PRORES");
  public final static CodecID CODEC_ID_JV = new CodecID("CODEC_ID_JV");
  public final static CodecID CODEC_ID_DFA = new CodecID("CODEC_ID_DFA");
  /**
   * This is the last constant of the first sequential run. Counting from 0 at CODEC_ID_NONE, it
   * receives 156, which is also its index in swigValues.
   */
  public final static CodecID CODEC_ID_8SVX_RAW = new CodecID("CODEC_ID_8SVX_RAW");
  /**
   * The two-argument constructor takes this value from ADFFMPEGJNI instead of the counter, then
   * resets the counter to that value plus one, so the rest of the PCM run is numbered from it. The
   * getter runs while this class initializes, so a failure there stops CodecID from initializing
   * at all.
   */
  public final static CodecID CODEC_ID_PCM_S16LE = new CodecID("CODEC_ID_PCM_S16LE", ADFFMPEGJNI.CODEC_ID_PCM_S16LE_get());
  /**
   * Takes the counter as left by CODEC_ID_PCM_S16LE. If that getter returns v, this constant is
   * v+1, CODEC_ID_PCM_U16LE is v+2, and so on down to CODEC_ID_S302M.
   */
  public final static CodecID CODEC_ID_PCM_S16BE = new CodecID("CODEC_ID_PCM_S16BE");
  public final static CodecID CODEC_ID_PCM_U16LE = new CodecID("CODEC_ID_PCM_U16LE");
  public final static CodecID CODEC_ID_PCM_U16BE = new CodecID("CODEC_ID_PCM_U16BE");
  public final static CodecID CODEC_ID_PCM_S8 = new CodecID("CODEC_ID_PCM_S8");
  public final static CodecID CODEC_ID_PCM_U8 = new CodecID("CODEC_ID_PCM_U8");
  public final static CodecID CODEC_ID_PCM_MULAW = new CodecID("CODEC_ID_PCM_MULAW");
  public final static CodecID CODEC_ID_PCM_ALAW = new CodecID("CODEC_ID_PCM_ALAW");
  public final static CodecID CODEC_ID_PCM_S32LE = new CodecID("CODEC_ID_PCM_S32LE");
  public final static CodecID CODEC_ID_PCM_S32BE = new CodecID("CODEC_ID_PCM_S32BE");
  public final static CodecID CODEC_ID_PCM_U32LE = new CodecID("CODEC_ID_PCM_U32LE");
  public final static CodecID CODEC_ID_PCM_U32BE = new CodecID("CODEC_ID_PCM_U32BE");
  public final static CodecID CODEC_ID_PCM_S24LE = new CodecID("CODEC_ID_PCM_S24LE");
  public final static CodecID CODEC_ID_PCM_S24BE = new CodecID("CODEC_ID_PCM_S24BE");
  public final static CodecID CODEC_ID_PCM_U24LE = new CodecID("CODEC_ID_PCM_U24LE");
  public final static CodecID CODEC_ID_PCM_U24BE = new CodecID("CODEC_ID_PCM_U24BE");
  public final static CodecID CODEC_ID_PCM_S24DAUD = new CodecID("CODEC_ID_PCM_S24DAUD");
  public final static CodecID CODEC_ID_PCM_ZORK = new CodecID("CODEC_ID_PCM_ZORK");
  public final static CodecID CODEC_ID_PCM_S16LE_PLANAR = new CodecID("CODEC_ID_PCM_S16LE_PLANAR");
  public final static CodecID CODEC_ID_PCM_DVD = new CodecID("CODEC_ID_PCM_DVD");
  public final static CodecID CODEC_ID_PCM_F32BE = new CodecID("CODEC_ID_PCM_F32BE");
  public final static CodecID CODEC_ID_PCM_F32LE = new CodecID("CODEC_ID_PCM_F32LE");
  public final static CodecID CODEC_ID_PCM_F64BE = new CodecID("CODEC_ID_PCM_F64BE");
  public final static CodecID CODEC_ID_PCM_F64LE = new CodecID("CODEC_ID_PCM_F64LE");
  public final static CodecID CODEC_ID_PCM_BLURAY = new CodecID("CODEC_ID_PCM_BLURAY");
  public final static CodecID CODEC_ID_PCM_LXF = new CodecID("CODEC_ID_PCM_LXF");
  public final static CodecID CODEC_ID_S302M = new CodecID("CODEC_ID_S302M");
  /**
   * Starts a new run at the ADFFMPEGJNI value and discards wherever the PCM run's counter had
   * reached. The ADPCM values therefore do not depend on how many PCM constants come before them.
   */
  public final static CodecID CODEC_ID_ADPCM_IMA_QT = new CodecID("CODEC_ID_ADPCM_IMA_QT", ADFFMPEGJNI.CODEC_ID_ADPCM_IMA_QT_get());
  /**
   * Numbered one past CODEC_ID_ADPCM_IMA_QT's native value. Each following ADPCM line adds one, up
   * to CODEC_ID_ADPCM_G722.
   */
  public final static CodecID CODEC_ID_ADPCM_IMA_WAV = new CodecID("CODEC_ID_ADPCM_IMA_WAV");
  public final static CodecID CODEC_ID_ADPCM_IMA_DK3 = new CodecID("CODEC_ID_ADPCM_IMA_DK3");
  public final static CodecID CODEC_ID_ADPCM_IMA_DK4 = new CodecID("CODEC_ID_ADPCM_IMA_DK4");
  public final static CodecID CODEC_ID_ADPCM_IMA_WS = new CodecID("CODEC_ID_ADPCM_IMA_WS");
  public final static CodecID CODEC_ID_ADPCM_IMA_SMJPEG = new CodecID("CODEC_ID_ADPCM_IMA_SMJPEG");
  public final static CodecID CODEC_ID_ADPCM_MS = new CodecID("CODEC_ID_ADPCM_MS");
  public final static CodecID CODEC_ID_ADPCM_4XM = new CodecID("CODEC_ID_ADPCM_4XM");
  public final static CodecID CODEC_ID_ADPCM_XA = new CodecID("CODEC_ID_ADPCM_XA");
  public final static CodecID CODEC_ID_ADPCM_ADX = new CodecID("CODEC_ID_ADPCM_ADX");
  public final static CodecID CODEC_ID_ADPCM_EA = new CodecID("CODEC_ID_ADPCM_EA");
  public final static CodecID CODEC_ID_ADPCM_G726 = new CodecID("CODEC_ID_ADPCM_G726");
  public final static CodecID CODEC_ID_ADPCM_CT = new CodecID("CODEC_ID_ADPCM_CT");
  public final static CodecID CODEC_ID_ADPCM_SWF = new CodecID("CODEC_ID_ADPCM_SWF");
  public final static CodecID CODEC_ID_ADPCM_YAMAHA = new CodecID("CODEC_ID_ADPCM_YAMAHA");
  public final static CodecID CODEC_ID_ADPCM_SBPRO_4 = new CodecID("CODEC_ID_ADPCM_SBPRO_4");
  public final static CodecID CODEC_ID_ADPCM_SBPRO_3 = new CodecID("CODEC_ID_ADPCM_SBPRO_3");
  public final static CodecID CODEC_ID_ADPCM_SBPRO_2 = new CodecID("CODEC_ID_ADPCM_SBPRO_2");
  public final static CodecID CODEC_ID_ADPCM_THP = new CodecID("CODEC_ID_ADPCM_THP");
  public final static CodecID CODEC_ID_ADPCM_IMA_AMV = new CodecID("CODEC_ID_ADPCM_IMA_AMV");
  public final static CodecID CODEC_ID_ADPCM_EA_R1 = new CodecID("CODEC_ID_ADPCM_EA_R1");
  public final static CodecID CODEC_ID_ADPCM_EA_R3 = new CodecID("CODEC_ID_ADPCM_EA_R3");
  public final static CodecID CODEC_ID_ADPCM_EA_R2 = new CodecID("CODEC_ID_ADPCM_EA_R2");
  public final static CodecID CODEC_ID_ADPCM_IMA_EA_SEAD = new CodecID("CODEC_ID_ADPCM_IMA_EA_SEAD");
  public final static CodecID CODEC_ID_ADPCM_IMA_EA_EACS = new CodecID("CODEC_ID_ADPCM_IMA_EA_EACS");
  public final static CodecID CODEC_ID_ADPCM_EA_XAS = new CodecID("CODEC_ID_ADPCM_EA_XAS");
  public final static CodecID CODEC_ID_ADPCM_EA_MAXIS_XA = new CodecID("CODEC_ID_ADPCM_EA_MAXIS_XA");
  public final static CodecID CODEC_ID_ADPCM_IMA_ISS = new CodecID("CODEC_ID_ADPCM_IMA_ISS");
  public final static CodecID CODEC_ID_ADPCM_G722 = new CodecID("CODEC_ID_ADPCM_G722");
  /**
   * Restarts numbering at a native value. CODEC_ID_AMR_WB then gets that value plus one.
   */
  public final static CodecID CODEC_ID_AMR_NB = new CodecID("CODEC_ID_AMR_NB", ADFFMPEGJNI.CODEC_ID_AMR_NB_get());
  public final static CodecID CODEC_ID_AMR_WB = new CodecID("CODEC_ID_AMR_WB");
  /**
   * A separate restart, so the two RA constants are numbered independently of the AMR pair above.
   */
  public final static CodecID CODEC_ID_RA_144 = new CodecID("CODEC_ID_RA_144", ADFFMPEGJNI.CODEC_ID_RA_144_get());
  public final static CodecID CODEC_ID_RA_288 = new CodecID("CODEC_ID_RA_288");
  /**
   * Restarts again for the DPCM group, whose three following constants count up from this value.
   */
  public final static CodecID CODEC_ID_ROQ_DPCM = new CodecID("CODEC_ID_ROQ_DPCM", ADFFMPEGJNI.CODEC_ID_ROQ_DPCM_get());
  public final static CodecID CODEC_ID_INTERPLAY_DPCM = new CodecID("CODEC_ID_INTERPLAY_DPCM");
  public final static CodecID CODEC_ID_XAN_DPCM = new CodecID("CODEC_ID_XAN_DPCM");
  public final static CodecID CODEC_ID_SOL_DPCM = new CodecID("CODEC_ID_SOL_DPCM");
  /**
   * Restarts at the ADFFMPEGJNI value. Every single-argument constant from CODEC_ID_MP3 through
   * CODEC_ID_CELT then follows at steps of one.
   */
  public final static CodecID CODEC_ID_MP2 = new CodecID("CODEC_ID_MP2", ADFFMPEGJNI.CODEC_ID_MP2_get());
  public final static CodecID CODEC_ID_MP3 = new CodecID("CODEC_ID_MP3");
  public final static CodecID CODEC_ID_AAC = new CodecID("CODEC_ID_AAC");
  public final static CodecID CODEC_ID_AC3 = new CodecID("CODEC_ID_AC3");
  public final static CodecID CODEC_ID_DTS = new CodecID("CODEC_ID_DTS");
  public final static CodecID CODEC_ID_VORBIS = new CodecID("CODEC_ID_VORBIS");
  public final static CodecID CODEC_ID_DVAUDIO = new CodecID("CODEC_ID_DVAUDIO");
  public final static CodecID CODEC_ID_WMAV1 = new CodecID("CODEC_ID_WMAV1");
  public final static CodecID CODEC_ID_WMAV2 = new CodecID("CODEC_ID_WMAV2");
  public final static CodecID CODEC_ID_MACE3 = new CodecID("CODEC_ID_MACE3");
  public final static CodecID CODEC_ID_MACE6 = new CodecID("CODEC_ID_MACE6");
  public final static CodecID CODEC_ID_VMDAUDIO = new CodecID("CODEC_ID_VMDAUDIO");
  public final static CodecID CODEC_ID_SONIC = new CodecID("CODEC_ID_SONIC");
  public final static CodecID CODEC_ID_SONIC_LS = new CodecID("CODEC_ID_SONIC_LS");
  public final static CodecID CODEC_ID_FLAC = new CodecID("CODEC_ID_FLAC");
  public final static CodecID CODEC_ID_MP3ADU = new CodecID("CODEC_ID_MP3ADU");
  public final static CodecID CODEC_ID_MP3ON4 = new CodecID("CODEC_ID_MP3ON4");
  public final static CodecID CODEC_ID_SHORTEN = new CodecID("CODEC_ID_SHORTEN");
  public final static CodecID CODEC_ID_ALAC = new CodecID("CODEC_ID_ALAC");
  public final static CodecID CODEC_ID_WESTWOOD_SND1 = new CodecID("CODEC_ID_WESTWOOD_SND1");
  public final static CodecID CODEC_ID_GSM = new CodecID("CODEC_ID_GSM");
  public final static CodecID CODEC_ID_QDM2 = new CodecID("CODEC_ID_QDM2");
  public final static CodecID CODEC_ID_COOK = new CodecID("CODEC_ID_COOK");
  public final static CodecID CODEC_ID_TRUESPEECH = new CodecID("CODEC_ID_TRUESPEECH");
  public final static CodecID CODEC_ID_TTA = new CodecID("CODEC_ID_TTA");
  public final static CodecID CODEC_ID_SMACKAUDIO = new CodecID("CODEC_ID_SMACKAUDIO");
  public final static CodecID CODEC_ID_QCELP = new CodecID("CODEC_ID_QCELP");
  public final static CodecID CODEC_ID_WAVPACK = new CodecID("CODEC_ID_WAVPACK");
  public final static CodecID CODEC_ID_DSICINAUDIO = new CodecID("CODEC_ID_DSICINAUDIO");
  public final static CodecID CODEC_ID_IMC = new CodecID("CODEC_ID_IMC");
  public final static CodecID CODEC_ID_MUSEPACK7 = new CodecID("CODEC_ID_MUSEPACK7");
  public final static CodecID CODEC_ID_MLP = new CodecID("CODEC_ID_MLP");
  public final static CodecID CODEC_ID_GSM_MS = new CodecID("CODEC_ID_GSM_MS");
  public final static CodecID CODEC_ID_ATRAC3 = new CodecID("CODEC_ID_ATRAC3");
  public final static CodecID CODEC_ID_VOXWARE = new CodecID("CODEC_ID_VOXWARE");
  public final static CodecID CODEC_ID_APE = new CodecID("CODEC_ID_APE");
  public final static CodecID CODEC_ID_NELLYMOSER = new CodecID("CODEC_ID_NELLYMOSER");
  public final static CodecID CODEC_ID_MUSEPACK8 = new CodecID("CODEC_ID_MUSEPACK8");
  public final static CodecID CODEC_ID_SPEEX = new CodecID("CODEC_ID_SPEEX");
  public final static CodecID CODEC_ID_WMAVOICE = new CodecID("CODEC_ID_WMAVOICE");
  public final static CodecID CODEC_ID_WMAPRO = new CodecID("CODEC_ID_WMAPRO");
  public final static CodecID CODEC_ID_WMALOSSLESS = new CodecID("CODEC_ID_WMALOSSLESS");
  public final static CodecID CODEC_ID_ATRAC3P = new CodecID("CODEC_ID_ATRAC3P");
  public final static CodecID CODEC_ID_EAC3 = new CodecID("CODEC_ID_EAC3");
  public final static CodecID CODEC_ID_SIPR = new CodecID("CODEC_ID_SIPR");
  public final static CodecID CODEC_ID_MP1 = new CodecID("CODEC_ID_MP1");
  public final static CodecID CODEC_ID_TWINVQ = new CodecID("CODEC_ID_TWINVQ");
  public final static CodecID CODEC_ID_TRUEHD = new CodecID("CODEC_ID_TRUEHD");
  public final static CodecID CODEC_ID_MP4ALS = new CodecID("CODEC_ID_MP4ALS");
  public final static CodecID CODEC_ID_ATRAC1 = new CodecID("CODEC_ID_ATRAC1");
  public final static CodecID CODEC_ID_BINKAUDIO_RDFT = new CodecID("CODEC_ID_BINKAUDIO_RDFT");
  public final static CodecID CODEC_ID_BINKAUDIO_DCT = new CodecID("CODEC_ID_BINKAUDIO_DCT");
  public final static CodecID CODEC_ID_AAC_LATM = new CodecID("CODEC_ID_AAC_LATM");
  public final static CodecID CODEC_ID_QDMC = new CodecID("CODEC_ID_QDMC");
  public final static CodecID CODEC_ID_CELT = new CodecID("CODEC_ID_CELT");
  /**
   * Begins the subtitle run at a native value. The constants below it count up from it until the
   * next explicitly numbered constant.
   */
  public final static CodecID CODEC_ID_DVD_SUBTITLE = new CodecID("CODEC_ID_DVD_SUBTITLE", ADFFMPEGJNI.CODEC_ID_DVD_SUBTITLE_get());
  public final static CodecID CODEC_ID_DVB_SUBTITLE = new CodecID("CODEC_ID_DVB_SUBTITLE");
  public final static CodecID CODEC_ID_TEXT = new CodecID("CODEC_ID_TEXT");
  public final static CodecID CODEC_ID_XSUB = new CodecID("CODEC_ID_XSUB");
  public final static CodecID CODEC_ID_SSA = new CodecID("CODEC_ID_SSA");
  public final static CodecID CODEC_ID_MOV_TEXT = new CodecID("CODEC_ID_MOV_TEXT");
  public final static CodecID CODEC_ID_HDMV_PGS_SUBTITLE = new CodecID("CODEC_ID_HDMV_PGS_SUBTITLE");
  public final static CodecID CODEC_ID_DVB_TELETEXT = new CodecID("CODEC_ID_DVB_TELETEXT");
  public final static CodecID CODEC_ID_SRT = new CodecID("CODEC_ID_SRT");
  public final static CodecID CODEC_ID_MICRODVD = new CodecID("CODEC_ID_MICRODVD");
  /**
   * This and the next three constants each take their own value from ADFFMPEGJNI, so none of them
   * depends on the counter. The counter ends at the last value plus one, and no constructor is
   * called after that.
   */
  public final static CodecID CODEC_ID_TTF = new CodecID("CODEC_ID_TTF", ADFFMPEGJNI.CODEC_ID_TTF_get());
  public final static CodecID CODEC_ID_PROBE = new CodecID("CODEC_ID_PROBE", ADFFMPEGJNI.CODEC_ID_PROBE_get());
  public final static CodecID CODEC_ID_MPEG2TS = new CodecID("CODEC_ID_MPEG2TS", ADFFMPEGJNI.CODEC_ID_MPEG2TS_get());
  public final static CodecID CODEC_ID_FFMETADATA = new CodecID("CODEC_ID_FFMETADATA", ADFFMPEGJNI.CODEC_ID_FFMETADATA_get());

  /**
   * Returns the int handed to the native side. For a counter-numbered constant, this equals the
   * start of its run plus its distance from that start in the source.
   */
  public final int swigValue() {
    return swigValue;
  }

  /**
   * Returns the name text, so printing CODEC_ID_MP3 gives "CODEC_ID_MP3" rather than its number.
   */
  public String toString() {
    return swigName;
  }

  /**
   * Reverse lookup from an int to its constant. It relies on swigValues being filled, which is
   * guaranteed once class initialization has finished.
   */
  public static CodecID swigToEnum(int swigValue) {
    // Direct path: reads the array slot equal to the value and accepts it only if that constant's
    // value matches. The bounds checks come first and short-circuit, so a negative or too-large
    // value never indexes the array. For example, 1 reads slot 1, finds CODEC_ID_MPEG1VIDEO with
    // value 1, and returns it at once.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    // Fallback linear scan for values whose slot does not match. This covers constants after an
    // ADFFMPEGJNI-numbered one whenever their value differs from their array position; for
    // instance, CODEC_ID_PCM_S16LE sits at index 157. If several constants share a value, the scan
    // returns the first one in array order.
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    // Reached only when no constant has the value, for instance -1. Callers get an unchecked
    // IllegalArgumentException rather than null.
    throw new IllegalArgumentException("No enum " + CodecID.class + " with value " + swigValue);
  }

  /**
   * Counter-numbered constructor: takes the current swigNext and post-increments it, so the shared
   * counter is the only link between neighbouring constants. It is called only from the static
   * initializers above, and the JVM runs those once, on one thread, so the unsynchronised counter
   * is never updated concurrently.
   */
  private CodecID(String swigName) {
    this.swigName = swigName;
    // The post-increment matters: the constant keeps the old count and the next constant sees one
    // more. A pre-increment would start numbering at 1 and shift every value.
    this.swigValue = swigNext++;
  }

  /**
   * Explicit-value constructor: stores the given value and sets the counter to swigValue+1, so the
   * next single-argument constant continues from here. If swigValue were Integer.MAX_VALUE, the
   * addition would wrap the counter to Integer.MIN_VALUE.
   */
  private CodecID(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  /**
   * Alias constructor: copies another constant's value, so two names share one number, and
   * restarts counting after it. The argument must be a constant declared above, because it is read
   * during initialization. With such an alias, swigToEnum returns whichever of the pair its lookup
   * reaches first.
   */
  private CodecID(String swigName, CodecID swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * Built after every constant above, so it holds fully constructed instances. Its order follows
   * declaration order, so index equals value for the first run (0 to 156) and for any later
   * constant whose value happens to match its index. Its length also bounds the direct-index check
   * in swigToEnum.
   */
  private static CodecID[] swigValues = { CODEC_ID_NONE, CODEC_ID_MPEG1VIDEO, CODEC_ID_MPEG2VIDEO, CODEC_ID_MPEG2VIDEO_XVMC, CODEC_ID_H261, CODEC_ID_H263, CODEC_ID_RV10, CODEC_ID_RV20, CODEC_ID_MJPEG, CODEC_ID_MJPEGB, CODEC_ID_LJPEG, CODEC_ID_SP5X, CODEC_ID_JPEGLS, CODEC_ID_MPEG4, CODEC_ID_RAWVIDEO, CODEC_ID_MSMPEG4V1, CODEC_ID_MSMPEG4V2, CODEC_ID_MSMPEG4V3, CODEC_ID_WMV1, CODEC_ID_WMV2, CODEC_ID_H263P, CODEC_ID_H263I, CODEC_ID_FLV1, CODEC_ID_SVQ1, CODEC_ID_SVQ3, CODEC_ID_DVVIDEO, CODEC_ID_HUFFYUV, CODEC_ID_CYUV, CODEC_ID_H264, CODEC_ID_INDEO3, CODEC_ID_VP3, CODEC_ID_THEORA, CODEC_ID_ASV1, CODEC_ID_ASV2, CODEC_ID_FFV1, CODEC_ID_4XM, CODEC_ID_VCR1, CODEC_ID_CLJR, CODEC_ID_MDEC, CODEC_ID_ROQ, CODEC_ID_INTERPLAY_VIDEO, CODEC_ID_XAN_WC3, CODEC_ID_XAN_WC4, CODEC_ID_RPZA, CODEC_ID_CINEPAK, CODEC_ID_WS_VQA, CODEC_ID_MSRLE, CODEC_ID_MSVIDEO1, CODEC_ID_IDCIN, CODEC_ID_8BPS, CODEC_ID_SMC, CODEC_ID_FLIC, CODEC_ID_TRUEMOTION1, CODEC_ID_VMDVIDEO, CODEC_ID_MSZH, CODEC_ID_ZLIB, CODEC_ID_QTRLE, CODEC_ID_SNOW, CODEC_ID_TSCC, CODEC_ID_ULTI, CODEC_ID_QDRAW, CODEC_ID_VIXL, CODEC_ID_QPEG, CODEC_ID_PNG, CODEC_ID_PPM, CODEC_ID_PBM, CODEC_ID_PGM, CODEC_ID_PGMYUV, CODEC_ID_PAM, CODEC_ID_FFVHUFF, CODEC_ID_RV30, CODEC_ID_RV40, CODEC_ID_VC1, CODEC_ID_WMV3, CODEC_ID_LOCO, CODEC_ID_WNV1, CODEC_ID_AASC, CODEC_ID_INDEO2, CODEC_ID_FRAPS, CODEC_ID_TRUEMOTION2, CODEC_ID_BMP, CODEC_ID_CSCD, CODEC_ID_MMVIDEO, CODEC_ID_ZMBV, CODEC_ID_AVS, CODEC_ID_SMACKVIDEO, CODEC_ID_NUV, CODEC_ID_KMVC, CODEC_ID_FLASHSV, CODEC_ID_CAVS, CODEC_ID_JPEG2000, CODEC_ID_VMNC, CODEC_ID_VP5, CODEC_ID_VP6, CODEC_ID_VP6F, CODEC_ID_TARGA, CODEC_ID_DSICINVIDEO, CODEC_ID_TIERTEXSEQVIDEO, CODEC_ID_TIFF, CODEC_ID_GIF, CODEC_ID_FFH264, CODEC_ID_DXA, CODEC_ID_DNXHD, CODEC_ID_THP, CODEC_ID_SGI, CODEC_ID_C93, CODEC_ID_BETHSOFTVID, CODEC_ID_PTX, CODEC_ID_TXD, CODEC_ID_VP6A, CODEC_ID_AMV, CODEC_ID_VB, CODEC_ID_PCX, CODEC_ID_SUNRAST, CODEC_ID_INDEO4, CODEC_ID_INDEO5, CODEC_ID_MIMIC, CODEC_ID_RL2, CODEC_ID_8SVX_EXP, CODEC_ID_8SVX_FIB, CODEC_ID_ESCAPE124, CODEC_ID_DIRAC, CODEC_ID_BFI, CODEC_ID_CMV, CODEC_ID_MOTIONPIXELS, CODEC_ID_TGV, CODEC_ID_TGQ, CODEC_ID_TQI, CODEC_ID_AURA, CODEC_ID_AURA2, CODEC_ID_V210X, CODEC_ID_TMV, CODEC_ID_V210, CODEC_ID_DPX, CODEC_ID_MAD, CODEC_ID_FRWU, CODEC_ID_FLASHSV2, CODEC_ID_CDGRAPHICS, CODEC_ID_R210, CODEC_ID_ANM, CODEC_ID_BINKVIDEO, CODEC_ID_IFF_ILBM, CODEC_ID_IFF_BYTERUN1, CODEC_ID_KGV1, CODEC_ID_YOP, CODEC_ID_VP8, CODEC_ID_PICTOR, CODEC_ID_ANSI, CODEC_ID_A64_MULTI, CODEC_ID_A64_MULTI5, CODEC_ID_R10K, CODEC_ID_MXPEG, CODEC_ID_LAGARITH, CODEC_ID_PRORES, CODEC_ID_JV, CODEC_ID_DFA, CODEC_ID_8SVX_RAW, CODEC_ID_PCM_S16LE, CODEC_ID_PCM_S16BE, CODEC_ID_PCM_U16LE, CODEC_ID_PCM_U16BE, CODEC_ID_PCM_S8, CODEC_ID_PCM_U8, CODEC_ID_PCM_MULAW, CODEC_ID_PCM_ALAW, CODEC_ID_PCM_S32LE, CODEC_ID_PCM_S32BE, CODEC_ID_PCM_U32LE, CODEC_ID_PCM_U32BE, CODEC_ID_PCM_S24LE, CODEC_ID_PCM_S24BE, CODEC_ID_PCM_U24LE, CODEC_ID_PCM_U24BE, CODEC_ID_PCM_S24DAUD, CODEC_ID_PCM_ZORK, CODEC_ID_PCM_S16LE_PLANAR, CODEC_ID_PCM_DVD, CODEC_ID_PCM_F32BE, CODEC_ID_PCM_F32LE, CODEC_ID_PCM_F64BE, CODEC_ID_PCM_F64LE, CODEC_ID_PCM_BLURAY, CODEC_ID_PCM_LXF, CODEC_ID_S302M, CODEC_ID_ADPCM_IMA_QT, CODEC_ID_ADPCM_IMA_WAV, CODEC_ID_ADPCM_IMA_DK3, CODEC_ID_ADPCM_IMA_DK4, CODEC_ID_ADPCM_IMA_WS, CODEC_ID_ADPCM_IMA_SMJPEG, CODEC_ID_ADPCM_MS, CODEC_ID_ADPCM_4XM, CODEC_ID_ADPCM_XA, CODEC_ID_ADPCM_ADX, CODEC_ID_ADPCM_EA, CODEC_ID_ADPCM_G726, CODEC_ID_ADPCM_CT, CODEC_ID_ADPCM_SWF, CODEC_ID_ADPCM_YAMAHA, CODEC_ID_ADPCM_SBPRO_4, CODEC_ID_ADPCM_SBPRO_3, CODEC_ID_ADPCM_SBPRO_2, CODEC_ID_ADPCM_THP, CODEC_ID_ADPCM_IMA_AMV, CODEC_ID_ADPCM_EA_R1, CODEC_ID_ADPCM_EA_R3, CODEC_ID_ADPCM_EA_R2, CODEC_ID_ADPCM_IMA_EA_SEAD, CODEC_ID_ADPCM_IMA_EA_EACS, CODEC_ID_ADPCM_EA_XAS, CODEC_ID_ADPCM_EA_MAXIS_XA, CODEC_ID_ADPCM_IMA_ISS, CODEC_ID_ADPCM_G722, CODEC_ID_AMR_NB, CODEC_ID_AMR_WB, CODEC_ID_RA_144, CODEC_ID_RA_288, CODEC_ID_ROQ_DPCM, CODEC_ID_INTERPLAY_DPCM, CODEC_ID_XAN_DPCM, CODEC_ID_SOL_DPCM, CODEC_ID_MP2, CODEC_ID_MP3, CODEC_ID_AAC, CODEC_ID_AC3, CODEC_ID_DTS, CODEC_ID_VORBIS, CODEC_ID_DVAUDIO, CODEC_ID_WMAV1, CODEC_ID_WMAV2, CODEC_ID_MACE3, CODEC_ID_MACE6, CODEC_ID_VMDAUDIO, CODEC_ID_SONIC, CODEC_ID_SONIC_LS, CODEC_ID_FLAC, CODEC_ID_MP3ADU, CODEC_ID_MP3ON4, CODEC_ID_SHORTEN, CODEC_ID_ALAC, CODEC_ID_WESTWOOD_SND1, CODEC_ID_GSM, CODEC_ID_QDM2, CODEC_ID_COOK, CODEC_ID_TRUESPEECH, CODEC_ID_TTA, CODEC_ID_SMACKAUDIO, CODEC_ID_QCELP, CODEC_ID_WAVPACK, CODEC_ID_DSICINAUDIO, CODEC_ID_IMC, CODEC_ID_MUSEPACK7, CODEC_ID_MLP, CODEC_ID_GSM_MS, CODEC_ID_ATRAC3, CODEC_ID_VOXWARE, CODEC_ID_APE, CODEC_ID_NELLYMOSER, CODEC_ID_MUSEPACK8, CODEC_ID_SPEEX, CODEC_ID_WMAVOICE, CODEC_ID_WMAPRO, CODEC_ID_WMALOSSLESS, CODEC_ID_ATRAC3P, CODEC_ID_EAC3, CODEC_ID_SIPR, CODEC_ID_MP1, CODEC_ID_TWINVQ, CODEC_ID_TRUEHD, CODEC_ID_MP4ALS, CODEC_ID_ATRAC1, CODEC_ID_BINKAUDIO_RDFT, CODEC_ID_BINKAUDIO_DCT, CODEC_ID_AAC_LATM, CODEC_ID_QDMC, CODEC_ID_CELT, CODEC_ID_DVD_SUBTITLE, CODEC_ID_DVB_SUBTITLE, CODEC_ID_TEXT, CODEC_ID_XSUB, CODEC_ID_SSA, CODEC_ID_MOV_TEXT, CODEC_ID_HDMV_PGS_SUBTITLE, CODEC_ID_DVB_TELETEXT, CODEC_ID_SRT, CODEC_ID_MICRODVD, CODEC_ID_TTF, CODEC_ID_PROBE, CODEC_ID_MPEG2TS, CODEC_ID_FFMETADATA };
  /**
   * Java runs static initializers in textual order, so every constant above was numbered while
   * this field still held its default zero and was advanced by the constructors. This initializer
   * runs afterwards and sets the counter back to 0. That has no effect, because no constructor is
   * called after it.
   */
  private static int swigNext = 0;
  /**
   * Per-constant code; it is final and each constructor assigns it exactly once.
   */
  private final int swigValue;
  /**
   * The text returned by toString. Each constant passes a string literal that matches its own
   * field identifier.
   */
  private final String swigName;
}
