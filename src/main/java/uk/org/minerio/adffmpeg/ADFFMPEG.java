/*
 * Exposes native FFmpeg routines to Java as static methods, each forwarding its arguments to the
 * matching method of ADFFMPEGJNI and returning its result unchanged. Wrapper objects go down as
 * native addresses taken with getCPtr, and enums go down as their swigValue() integers. A native
 * pointer that comes back is wrapped in a fresh proxy, and zero becomes null. The class keeps no
 * state, so callers must follow FFmpeg's own call order: open or allocate a context, find and open
 * codecs, read or write packets, then close and free.
 */
package uk.org.minerio.adffmpeg;

public class ADFFMPEG implements ADFFMPEGConstants {
  /**
   * A zero address from the native allocator is the failure case and comes back as null, so
   * callers must null-check before use; av_malloc below does the same but takes a long size.
   */
  static public SWIGTYPE_p_void malloc(int size) {
    long cPtr = ADFFMPEGJNI.malloc(size);
    return (cPtr == 0) ? null : new SWIGTYPE_p_void(cPtr, false);
  }

  static public void strncpy(String outputBuffer, String str, int maxSize) {
    ADFFMPEGJNI.strncpy(outputBuffer, str, maxSize);
  }

  static public void free(String charBuffer) {
    ADFFMPEGJNI.free(charBuffer);
  }

  /**
   * The only wrapper in this class built with true as the second constructor argument; every other
   * pointer-returning method here passes false, so a change to that flag changes how this one
   * context is treated.
   */
  static public AVFormatContext avformat_alloc_context() {
    long cPtr = ADFFMPEGJNI.avformat_alloc_context();
    return (cPtr == 0) ? null : new AVFormatContext(cPtr, true);
  }

  static public void av_register_all() {
    ADFFMPEGJNI.av_register_all();
  }

  static public void avformat_network_init() {
    ADFFMPEGJNI.avformat_network_init();
  }

  static public AVCodec avcodec_find_decoder_by_name(String codec_name) {
    long cPtr = ADFFMPEGJNI.avcodec_find_decoder_by_name(codec_name);
    return (cPtr == 0) ? null : new AVCodec(cPtr, false);
  }

  /**
   * codec_id is dereferenced for swigValue() before any native call, so passing null throws
   * NullPointerException in Java rather than reaching FFmpeg; the same holds for every enum
   * parameter in this class.
   */
  static public AVCodec avcodec_find_decoder(CodecID codec_id) {
    long cPtr = ADFFMPEGJNI.avcodec_find_decoder(codec_id.swigValue());
    return (cPtr == 0) ? null : new AVCodec(cPtr, false);
  }

  /**
   * Each wrapper argument is passed twice, as its native address and as the Java object itself;
   * most object-taking methods below follow this shape.
   */
  static public int av_write_frame(AVFormatContext s, AVPacket pkt) {
    return ADFFMPEGJNI.av_write_frame(AVFormatContext.getCPtr(s), s, AVPacket.getCPtr(pkt), pkt);
  }

  static public AVCodecContext avcodec_alloc_context() {
    long cPtr = ADFFMPEGJNI.avcodec_alloc_context();
    return (cPtr == 0) ? null : new AVCodecContext(cPtr, false);
  }

  static public AVFrame avcodec_alloc_frame() {
    long cPtr = ADFFMPEGJNI.avcodec_alloc_frame();
    return (cPtr == 0) ? null : new AVFrame(cPtr, false);
  }

  static public int avcodec_open(AVCodecContext avctx, AVCodec codec) {
    return ADFFMPEGJNI.avcodec_open(AVCodecContext.getCPtr(avctx), avctx, AVCodec.getCPtr(codec), codec);
  }

  /**
   * In FFmpeg's API the got-picture output is set nonzero only when a complete frame was decoded,
   * so the return value alone does not show whether picture holds a frame.
   */
  static public int avcodec_decode_video2(AVCodecContext avctx, AVFrame picture, java.nio.IntBuffer got_picture_ptr, AVPacket avpkt) {
    return ADFFMPEGJNI.avcodec_decode_video2(AVCodecContext.getCPtr(avctx), avctx, AVFrame.getCPtr(picture), picture, got_picture_ptr, AVPacket.getCPtr(avpkt), avpkt);
  }

  static public int avcodec_encode_video(AVCodecContext avctx, java.nio.ByteBuffer buf, AVFrame pict) {
    return ADFFMPEGJNI.avcodec_encode_video(AVCodecContext.getCPtr(avctx), avctx, buf, AVFrame.getCPtr(pict), pict);
  }

  static public int avcodec_close(AVCodecContext avctx) {
    return ADFFMPEGJNI.avcodec_close(AVCodecContext.getCPtr(avctx), avctx);
  }

  static public void avcodec_get_frame_defaults(AVFrame pic) {
    ADFFMPEGJNI.avcodec_get_frame_defaults(AVFrame.getCPtr(pic), pic);
  }

  static public AVCodec avcodec_find_encoder(CodecID id) {
    long cPtr = ADFFMPEGJNI.avcodec_find_encoder(id.swigValue());
    return (cPtr == 0) ? null : new AVCodec(cPtr, false);
  }

  static public AVCodec avcodec_find_encoder_by_name(String name) {
    long cPtr = ADFFMPEGJNI.avcodec_find_encoder_by_name(name);
    return (cPtr == 0) ? null : new AVCodec(cPtr, false);
  }

  /**
   * Unlike the other wrappers, only the raw address is passed here, without the Java object
   * alongside it.
   */
  static public void av_free(SWIGTYPE_p_void ptr) {
    ADFFMPEGJNI.av_free(SWIGTYPE_p_void.getCPtr(ptr));
  }

  static public SWIGTYPE_p_void av_malloc(long size) {
    long cPtr = ADFFMPEGJNI.av_malloc(size);
    return (cPtr == 0) ? null : new SWIGTYPE_p_void(cPtr, false);
  }

  static public AVStream av_new_stream(AVFormatContext s, int id) {
    long cPtr = ADFFMPEGJNI.av_new_stream(AVFormatContext.getCPtr(s), s, id);
    return (cPtr == 0) ? null : new AVStream(cPtr, false);
  }

  static public int avpicture_alloc(AVFrame picture, PixelFormat pix_fmt, int width, int height) {
    return ADFFMPEGJNI.avpicture_alloc(AVFrame.getCPtr(picture), picture, pix_fmt.swigValue(), width, height);
  }

  static public void avpicture_free(AVFrame picture) {
    ADFFMPEGJNI.avpicture_free(AVFrame.getCPtr(picture), picture);
  }

  /**
   * Returns null when FFmpeg finds no output format matching the short name, filename or MIME
   * type.
   */
  static public AVOutputFormat av_guess_format(String short_name, String filename, String mime_type) {
    long cPtr = ADFFMPEGJNI.av_guess_format(short_name, filename, mime_type);
    return (cPtr == 0) ? null : new AVOutputFormat(cPtr, false);
  }

  static public int av_set_parameters(AVFormatContext s, SWIGTYPE_p_AVFormatParameters ap) {
    return ADFFMPEGJNI.av_set_parameters(AVFormatContext.getCPtr(s), s, SWIGTYPE_p_AVFormatParameters.getCPtr(ap));
  }

  static public int avio_close(AVIOContext s) {
    return ADFFMPEGJNI.avio_close(AVIOContext.getCPtr(s), s);
  }

  /**
   * Under FFmpeg's convention, a negative result means end of input or an error, which ends a read
   * loop; each packet it fills should be released with av_free_packet before it is reused.
   */
  static public int av_read_frame(AVFormatContext s, AVPacket pkt) {
    return ADFFMPEGJNI.av_read_frame(AVFormatContext.getCPtr(s), s, AVPacket.getCPtr(pkt), pkt);
  }

  /**
   * Writing follows FFmpeg's order: a header call, then av_write_frame or
   * av_interleaved_write_frame for each packet, then av_write_trailer, and finally avio_close.
   */
  static public int av_write_header(AVFormatContext s) {
    return ADFFMPEGJNI.av_write_header(AVFormatContext.getCPtr(s), s);
  }

  static public int av_write_trailer(AVFormatContext s) {
    return ADFFMPEGJNI.av_write_trailer(AVFormatContext.getCPtr(s), s);
  }

  static public int av_get_cpu_flags() {
    return ADFFMPEGJNI.av_get_cpu_flags();
  }

  static public int av_find_stream_info(AVFormatContext ic) {
    return ADFFMPEGJNI.av_find_stream_info(AVFormatContext.getCPtr(ic), ic);
  }

  static public AVInputFormat av_find_input_format(String short_name) {
    long cPtr = ADFFMPEGJNI.av_find_input_format(short_name);
    return (cPtr == 0) ? null : new AVInputFormat(cPtr, false);
  }

  static public AVDictionaryEntry av_dict_get(AVDictionary m, String key, AVDictionaryEntry prev, int flags) {
    long cPtr = ADFFMPEGJNI.av_dict_get(AVDictionary.getCPtr(m), m, key, AVDictionaryEntry.getCPtr(prev), prev, flags);
    return (cPtr == 0) ? null : new AVDictionaryEntry(cPtr, false);
  }

  /**
   * Rescales a from time base bq to time base cq, computing a*bq/cq; for example, 90 ticks at
   * 1/90000 becomes 90*(1/90000)/(1/1000) = 1 tick at 1/1000.
   */
  static public long av_rescale_q(long a, AVRational bq, AVRational cq) {
    return ADFFMPEGJNI.av_rescale_q(a, AVRational.getCPtr(bq), bq, AVRational.getCPtr(cq), cq);
  }

  static public int av_interleaved_write_frame(AVFormatContext s, AVPacket pkt) {
    return ADFFMPEGJNI.av_interleaved_write_frame(AVFormatContext.getCPtr(s), s, AVPacket.getCPtr(pkt), pkt);
  }

  static public int av_seek_frame(AVFormatContext s, int stream_index, long timestamp, int flags) {
    return ADFFMPEGJNI.av_seek_frame(AVFormatContext.getCPtr(s), s, stream_index, timestamp, flags);
  }

  static public void avcodec_flush_buffers(AVCodecContext avctx) {
    ADFFMPEGJNI.avcodec_flush_buffers(AVCodecContext.getCPtr(avctx), avctx);
  }

  /**
   * Packet helpers: av_new_packet allocates a payload of the given size, av_init_packet sets
   * default fields, and av_grow_packet and av_shrink_packet resize the payload; each returns or
   * acts on the same AVPacket proxy.
   */
  static public int av_new_packet(AVPacket pkt, int size) {
    return ADFFMPEGJNI.av_new_packet(AVPacket.getCPtr(pkt), pkt, size);
  }

  static public void av_init_packet(AVPacket pkt) {
    ADFFMPEGJNI.av_init_packet(AVPacket.getCPtr(pkt), pkt);
  }

  static public void av_free_packet(AVPacket pkt) {
    ADFFMPEGJNI.av_free_packet(AVPacket.getCPtr(pkt), pkt);
  }

  static public void av_destruct_packet_nofree(AVPacket pkt) {
    ADFFMPEGJNI.av_destruct_packet_nofree(AVPacket.getCPtr(pkt), pkt);
  }

  static public void av_destruct_packet(AVPacket pkt) {
    ADFFMPEGJNI.av_destruct_packet(AVPacket.getCPtr(pkt), pkt);
  }

  static public void av_shrink_packet(AVPacket pkt, int size) {
    ADFFMPEGJNI.av_shrink_packet(AVPacket.getCPtr(pkt), pkt, size);
  }

  static public int av_grow_packet(AVPacket pkt, int grow_by) {
    return ADFFMPEGJNI.av_grow_packet(AVPacket.getCPtr(pkt), pkt, grow_by);
  }

  /**
   * avio_open, avformat_write_header's options, the av_dict calls, avformat_open_input and
   * avformat_alloc_output_context2 hand the Java object itself to the native method instead of a
   * getCPtr address, so the native side works from the object.
   */
  static public int avio_open(AVIOContext s, String filename, int flags) {
    return ADFFMPEGJNI.avio_open(s, filename, flags);
  }

  static public int avformat_write_header(AVFormatContext s, AVDictionary options) {
    return ADFFMPEGJNI.avformat_write_header(AVFormatContext.getCPtr(s), s, options);
  }

  static public int av_dict_set(AVDictionary psm, String key, String value, int flags) {
    return ADFFMPEGJNI.av_dict_set(psm, key, value, flags);
  }

  static public void av_dict_free(AVDictionary psm) {
    ADFFMPEGJNI.av_dict_free(psm);
  }

  /**
   * FFmpeg expects this call before av_find_stream_info and before any av_read_frame on the same
   * context.
   */
  static public int avformat_open_input(AVFormatContext ps, String filename, AVInputFormat fmt, AVDictionary options) {
    return ADFFMPEGJNI.avformat_open_input(ps, filename, AVInputFormat.getCPtr(fmt), fmt, options);
  }

  static public int avformat_alloc_output_context2(AVFormatContext avctx, AVOutputFormat oformat, String format_name, String filename) {
    return ADFFMPEGJNI.avformat_alloc_output_context2(avctx, AVOutputFormat.getCPtr(oformat), oformat, format_name, filename);
  }

  /**
   * Reads entry j of a native array of stream pointers; the index is passed through unchecked, and
   * a zero entry yields null.
   */
  static public AVStream getAVStreamAtIndex(SWIGTYPE_p_p_AVStream x, int j) {
    long cPtr = ADFFMPEGJNI.getAVStreamAtIndex(SWIGTYPE_p_p_AVStream.getCPtr(x), j);
    return (cPtr == 0) ? null : new AVStream(cPtr, false);
  }

  static public void img_resample(ImgReSampleContext s, AVFrame output, AVFrame input) {
    ADFFMPEGJNI.img_resample(ImgReSampleContext.getCPtr(s), s, AVFrame.getCPtr(output), output, AVFrame.getCPtr(input), input);
  }

  static public ImgReSampleContext img_resample_full_init(int owidth, int oheight, int iwidth, int iheight, int topBand, int bottomBand, int leftBand, int rightBand, int padtop, int padbottom, int padleft, int padright) {
    long cPtr = ADFFMPEGJNI.img_resample_full_init(owidth, oheight, iwidth, iheight, topBand, bottomBand, leftBand, rightBand, padtop, padbottom, padleft, padright);
    return (cPtr == 0) ? null : new ImgReSampleContext(cPtr, false);
  }

  static public ImgReSampleContext img_resample_init(int owidth, int oheight, int iwidth, int iheight) {
    long cPtr = ADFFMPEGJNI.img_resample_init(owidth, oheight, iwidth, iheight);
    return (cPtr == 0) ? null : new ImgReSampleContext(cPtr, false);
  }

  static public void img_resample_close(ImgReSampleContext s) {
    ADFFMPEGJNI.img_resample_close(ImgReSampleContext.getCPtr(s), s);
  }

  /**
   * Pixel formats are plain ints here, unlike avpicture_alloc, which takes the PixelFormat enum,
   * so callers must supply the native integer values themselves.
   */
  static public int img_convert(AVFrame dst, int dst_pix_fmt, AVFrame src, int pix_fmt, int width, int height) {
    return ADFFMPEGJNI.img_convert(AVFrame.getCPtr(dst), dst, dst_pix_fmt, AVFrame.getCPtr(src), src, pix_fmt, width, height);
  }

  static public int ff_get_fourcc(String s) {
    return ADFFMPEGJNI.ff_get_fourcc(s);
  }

  /**
   * The frame, its codec context and the IntBuffer are passed straight through; any size or
   * ordering rules for data1 are set on the native side.
   */
  static public void extractPixelData(AVFrame frame, AVCodecContext pCodecCtx, java.nio.IntBuffer data1) {
    ADFFMPEGJNI.extractPixelData(AVFrame.getCPtr(frame), frame, AVCodecContext.getCPtr(pCodecCtx), pCodecCtx, data1);
  }

}
