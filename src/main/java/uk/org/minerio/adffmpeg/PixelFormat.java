/*
 * Declares 81 named pixel-format constants as int-backed objects, and swigToEnum maps a native int
 * back to its constant. PIX_FMT_NONE fetches its number from the native layer through ADFFMPEGJNI.
 * Each later constant is built by the one-argument constructor, which takes the shared counter
 * swigNext and then advances it. Java runs these static initializers in textual order, so for a
 * native start value v, the constant N lines below PIX_FMT_NONE gets v+N. The swigValues table
 * lists the constants in that same order for lookup.
 */
package uk.org.minerio.adffmpeg;

public final class PixelFormat {
  /**
   * This must stay first. Its two-argument constructor sets swigNext to the native value plus one,
   * which seeds the numbering of every line below.
   */
  public final static PixelFormat PIX_FMT_NONE = new PixelFormat("PIX_FMT_NONE", ADFFMPEGJNI.PIX_FMT_NONE_get());
  public final static PixelFormat PIX_FMT_YUV420P = new PixelFormat("PIX_FMT_YUV420P");
  public final static PixelFormat PIX_FMT_YUYV422 = new PixelFormat("PIX_FMT_YUYV422");
  public final static PixelFormat PIX_FMT_RGB24 = new PixelFormat("PIX_FMT_RGB24");
  public final static PixelFormat PIX_FMT_BGR24 = new PixelFormat("PIX_FMT_BGR24");
  public final static PixelFormat PIX_FMT_YUV422P = new PixelFormat("PIX_FMT_YUV422P");
  public final static PixelFormat PIX_FMT_YUV444P = new PixelFormat("PIX_FMT_YUV444P");
  public final static PixelFormat PIX_FMT_YUV410P = new PixelFormat("PIX_FMT_YUV410P");
  public final static PixelFormat PIX_FMT_YUV411P = new PixelFormat("PIX_FMT_YUV411P");
  public final static PixelFormat PIX_FMT_GRAY8 = new PixelFormat("PIX_FMT_GRAY8");
  public final static PixelFormat PIX_FMT_MONOWHITE = new PixelFormat("PIX_FMT_MONOWHITE");
  public final static PixelFormat PIX_FMT_MONOBLACK = new PixelFormat("PIX_FMT_MONOBLACK");
  public final static PixelFormat PIX_FMT_PAL8 = new PixelFormat("PIX_FMT_PAL8");
  public final static PixelFormat PIX_FMT_YUVJ420P = new PixelFormat("PIX_FMT_YUVJ420P");
  public final static PixelFormat PIX_FMT_YUVJ422P = new PixelFormat("PIX_FMT_YUVJ422P");
  public final static PixelFormat PIX_FMT_YUVJ444P = new PixelFormat("PIX_FMT_YUVJ444P");
  public final static PixelFormat PIX_FMT_XVMC_MPEG2_MC = new PixelFormat("PIX_FMT_XVMC_MPEG2_MC");
  public final static PixelFormat PIX_FMT_XVMC_MPEG2_IDCT = new PixelFormat("PIX_FMT_XVMC_MPEG2_IDCT");
  public final static PixelFormat PIX_FMT_UYVY422 = new PixelFormat("PIX_FMT_UYVY422");
  public final static PixelFormat PIX_FMT_UYYVYY411 = new PixelFormat("PIX_FMT_UYYVYY411");
  public final static PixelFormat PIX_FMT_BGR8 = new PixelFormat("PIX_FMT_BGR8");
  public final static PixelFormat PIX_FMT_BGR4 = new PixelFormat("PIX_FMT_BGR4");
  public final static PixelFormat PIX_FMT_BGR4_BYTE = new PixelFormat("PIX_FMT_BGR4_BYTE");
  public final static PixelFormat PIX_FMT_RGB8 = new PixelFormat("PIX_FMT_RGB8");
  public final static PixelFormat PIX_FMT_RGB4 = new PixelFormat("PIX_FMT_RGB4");
  public final static PixelFormat PIX_FMT_RGB4_BYTE = new PixelFormat("PIX_FMT_RGB4_BYTE");
  public final static PixelFormat PIX_FMT_NV12 = new PixelFormat("PIX_FMT_NV12");
  public final static PixelFormat PIX_FMT_NV21 = new PixelFormat("PIX_FMT_NV21");
  public final static PixelFormat PIX_FMT_ARGB = new PixelFormat("PIX_FMT_ARGB");
  public final static PixelFormat PIX_FMT_RGBA = new PixelFormat("PIX_FMT_RGBA");
  public final static PixelFormat PIX_FMT_ABGR = new PixelFormat("PIX_FMT_ABGR");
  public final static PixelFormat PIX_FMT_BGRA = new PixelFormat("PIX_FMT_BGRA");
  public final static PixelFormat PIX_FMT_GRAY16BE = new PixelFormat("PIX_FMT_GRAY16BE");
  public final static PixelFormat PIX_FMT_GRAY16LE = new PixelFormat("PIX_FMT_GRAY16LE");
  public final static PixelFormat PIX_FMT_YUV440P = new PixelFormat("PIX_FMT_YUV440P");
  public final static PixelFormat PIX_FMT_YUVJ440P = new PixelFormat("PIX_FMT_YUVJ440P");
  public final static PixelFormat PIX_FMT_YUVA420P = new PixelFormat("PIX_FMT_YUVA420P");
  public final static PixelFormat PIX_FMT_VDPAU_H264 = new PixelFormat("PIX_FMT_VDPAU_H264");
  public final static PixelFormat PIX_FMT_VDPAU_MPEG1 = new PixelFormat("PIX_FMT_VDPAU_MPEG1");
  public final static PixelFormat PIX_FMT_VDPAU_MPEG2 = new PixelFormat("PIX_FMT_VDPAU_MPEG2");
  public final static PixelFormat PIX_FMT_VDPAU_WMV3 = new PixelFormat("PIX_FMT_VDPAU_WMV3");
  public final static PixelFormat PIX_FMT_VDPAU_VC1 = new PixelFormat("PIX_FMT_VDPAU_VC1");
  public final static PixelFormat PIX_FMT_RGB48BE = new PixelFormat("PIX_FMT_RGB48BE");
  public final static PixelFormat PIX_FMT_RGB48LE = new PixelFormat("PIX_FMT_RGB48LE");
  public final static PixelFormat PIX_FMT_RGB565BE = new PixelFormat("PIX_FMT_RGB565BE");
  public final static PixelFormat PIX_FMT_RGB565LE = new PixelFormat("PIX_FMT_RGB565LE");
  public final static PixelFormat PIX_FMT_RGB555BE = new PixelFormat("PIX_FMT_RGB555BE");
  public final static PixelFormat PIX_FMT_RGB555LE = new PixelFormat("PIX_FMT_RGB555LE");
  public final static PixelFormat PIX_FMT_BGR565BE = new PixelFormat("PIX_FMT_BGR565BE");
  public final static PixelFormat PIX_FMT_BGR565LE = new PixelFormat("PIX_FMT_BGR565LE");
  public final static PixelFormat PIX_FMT_BGR555BE = new PixelFormat("PIX_FMT_BGR555BE");
  public final static PixelFormat PIX_FMT_BGR555LE = new PixelFormat("PIX_FMT_BGR555LE");
  public final static PixelFormat PIX_FMT_VAAPI_MOCO = new PixelFormat("PIX_FMT_VAAPI_MOCO");
  public final static PixelFormat PIX_FMT_VAAPI_IDCT = new PixelFormat("PIX_FMT_VAAPI_IDCT");
  public final static PixelFormat PIX_FMT_VAAPI_VLD = new PixelFormat("PIX_FMT_VAAPI_VLD");
  /**
   * Numbers follow line order alone, not the name. Here the LE variant gets the lower number,
   * while for the 9- and 10-bit formats below the BE variant comes first. Moving, inserting or
   * removing any line shifts the value of every constant after it.
   */
  public final static PixelFormat PIX_FMT_YUV420P16LE = new PixelFormat("PIX_FMT_YUV420P16LE");
  public final static PixelFormat PIX_FMT_YUV420P16BE = new PixelFormat("PIX_FMT_YUV420P16BE");
  public final static PixelFormat PIX_FMT_YUV422P16LE = new PixelFormat("PIX_FMT_YUV422P16LE");
  public final static PixelFormat PIX_FMT_YUV422P16BE = new PixelFormat("PIX_FMT_YUV422P16BE");
  public final static PixelFormat PIX_FMT_YUV444P16LE = new PixelFormat("PIX_FMT_YUV444P16LE");
  public final static PixelFormat PIX_FMT_YUV444P16BE = new PixelFormat("PIX_FMT_YUV444P16BE");
  public final static PixelFormat PIX_FMT_VDPAU_MPEG4 = new PixelFormat("PIX_FMT_VDPAU_MPEG4");
  public final static PixelFormat PIX_FMT_DXVA2_VLD = new PixelFormat("PIX_FMT_DXVA2_VLD");
  public final static PixelFormat PIX_FMT_RGB444LE = new PixelFormat("PIX_FMT_RGB444LE");
  public final static PixelFormat PIX_FMT_RGB444BE = new PixelFormat("PIX_FMT_RGB444BE");
  public final static PixelFormat PIX_FMT_BGR444LE = new PixelFormat("PIX_FMT_BGR444LE");
  public final static PixelFormat PIX_FMT_BGR444BE = new PixelFormat("PIX_FMT_BGR444BE");
  public final static PixelFormat PIX_FMT_GRAY8A = new PixelFormat("PIX_FMT_GRAY8A");
  public final static PixelFormat PIX_FMT_BGR48BE = new PixelFormat("PIX_FMT_BGR48BE");
  public final static PixelFormat PIX_FMT_BGR48LE = new PixelFormat("PIX_FMT_BGR48LE");
  public final static PixelFormat PIX_FMT_YUV420P9BE = new PixelFormat("PIX_FMT_YUV420P9BE");
  public final static PixelFormat PIX_FMT_YUV420P9LE = new PixelFormat("PIX_FMT_YUV420P9LE");
  public final static PixelFormat PIX_FMT_YUV420P10BE = new PixelFormat("PIX_FMT_YUV420P10BE");
  public final static PixelFormat PIX_FMT_YUV420P10LE = new PixelFormat("PIX_FMT_YUV420P10LE");
  public final static PixelFormat PIX_FMT_YUV422P10BE = new PixelFormat("PIX_FMT_YUV422P10BE");
  public final static PixelFormat PIX_FMT_YUV422P10LE = new PixelFormat("PIX_FMT_YUV422P10LE");
  public final static PixelFormat PIX_FMT_YUV444P9BE = new PixelFormat("PIX_FMT_YUV444P9BE");
  public final static PixelFormat PIX_FMT_YUV444P9LE = new PixelFormat("PIX_FMT_YUV444P9LE");
  public final static PixelFormat PIX_FMT_YUV444P10BE = new PixelFormat("PIX_FMT_YUV444P10BE");
  public final static PixelFormat PIX_FMT_YUV444P10LE = new PixelFormat("PIX_FMT_YUV444P10LE");
  /**
   * This is numbered v+80 for a native start v, since 80 constants follow PIX_FMT_NONE. It is an
   * ordinary entry that swigToEnum can return.
   */
  public final static PixelFormat PIX_FMT_NB = new PixelFormat("PIX_FMT_NB");

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Yields the declared name, such as "PIX_FMT_RGB24", rather than the number.
   */
  public String toString() {
    return swigName;
  }

  /**
   * Resolves an int to its constant, or throws IllegalArgumentException when no constant holds it.
   * If two constants shared a value, the first in swigValues order would be returned.
   */
  public static PixelFormat swigToEnum(int swigValue) {
    // The bound checks come first so the array access cannot go out of range. The equality check
    // then confirms the slot holds that value, which happens only when v is 0. For example, with
    // v=0, swigToEnum(3) returns swigValues[3], PIX_FMT_RGB24. With any other v, slot n holds v+n
    // and the check fails.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    // This linear scan over all entries handles negative values, values at or past the table
    // length, and any start other than 0. For example, for a negative start v, swigToEnum(v) fails
    // the sign check and finds PIX_FMT_NONE at index 0.
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    // Reached when no constant holds the value, for instance any int above v+80. The message names
    // the class and the rejected int.
    throw new IllegalArgumentException("No enum " + PixelFormat.class + " with value " + swigValue);
  }

  private PixelFormat(String swigName) {
    this.swigName = swigName;
    // The post-increment gives this constant the current counter and leaves it one higher for the
    // next declaration.
    this.swigValue = swigNext++;
  }

  /**
   * Pins this constant to an explicit number and restarts the sequence just after it. Among the
   * lines above, only PIX_FMT_NONE is built this way.
   */
  private PixelFormat(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  /**
   * Builds an alias that carries another constant's number, so two names share one value, and
   * numbering resumes after it.
   */
  private PixelFormat(String swigName, PixelFormat swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * This is built after every constant exists, since static fields initialize in textual order. A
   * constant added above must also be listed here, or swigToEnum cannot return it.
   */
  private static PixelFormat[] swigValues = { PIX_FMT_NONE, PIX_FMT_YUV420P, PIX_FMT_YUYV422, PIX_FMT_RGB24, PIX_FMT_BGR24, PIX_FMT_YUV422P, PIX_FMT_YUV444P, PIX_FMT_YUV410P, PIX_FMT_YUV411P, PIX_FMT_GRAY8, PIX_FMT_MONOWHITE, PIX_FMT_MONOBLACK, PIX_FMT_PAL8, PIX_FMT_YUVJ420P, PIX_FMT_YUVJ422P, PIX_FMT_YUVJ444P, PIX_FMT_XVMC_MPEG2_MC, PIX_FMT_XVMC_MPEG2_IDCT, PIX_FMT_UYVY422, PIX_FMT_UYYVYY411, PIX_FMT_BGR8, PIX_FMT_BGR4, PIX_FMT_BGR4_BYTE, PIX_FMT_RGB8, PIX_FMT_RGB4, PIX_FMT_RGB4_BYTE, PIX_FMT_NV12, PIX_FMT_NV21, PIX_FMT_ARGB, PIX_FMT_RGBA, PIX_FMT_ABGR, PIX_FMT_BGRA, PIX_FMT_GRAY16BE, PIX_FMT_GRAY16LE, PIX_FMT_YUV440P, PIX_FMT_YUVJ440P, PIX_FMT_YUVA420P, PIX_FMT_VDPAU_H264, PIX_FMT_VDPAU_MPEG1, PIX_FMT_VDPAU_MPEG2, PIX_FMT_VDPAU_WMV3, PIX_FMT_VDPAU_VC1, PIX_FMT_RGB48BE, PIX_FMT_RGB48LE, PIX_FMT_RGB565BE, PIX_FMT_RGB565LE, PIX_FMT_RGB555BE, PIX_FMT_RGB555LE, PIX_FMT_BGR565BE, PIX_FMT_BGR565LE, PIX_FMT_BGR555BE, PIX_FMT_BGR555LE, PIX_FMT_VAAPI_MOCO, PIX_FMT_VAAPI_IDCT, PIX_FMT_VAAPI_VLD, PIX_FMT_YUV420P16LE, PIX_FMT_YUV420P16BE, PIX_FMT_YUV422P16LE, PIX_FMT_YUV422P16BE, PIX_FMT_YUV444P16LE, PIX_FMT_YUV444P16BE, PIX_FMT_VDPAU_MPEG4, PIX_FMT_DXVA2_VLD, PIX_FMT_RGB444LE, PIX_FMT_RGB444BE, PIX_FMT_BGR444LE, PIX_FMT_BGR444BE, PIX_FMT_GRAY8A, PIX_FMT_BGR48BE, PIX_FMT_BGR48LE, PIX_FMT_YUV420P9BE, PIX_FMT_YUV420P9LE, PIX_FMT_YUV420P10BE, PIX_FMT_YUV420P10LE, PIX_FMT_YUV422P10BE, PIX_FMT_YUV422P10LE, PIX_FMT_YUV444P9BE, PIX_FMT_YUV444P9LE, PIX_FMT_YUV444P10BE, PIX_FMT_YUV444P10LE, PIX_FMT_NB };
  /**
   * This initializer runs after all constants above are built, so resetting the counter to 0
   * changes none of their numbers.
   */
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
