/*
 * Wraps a record holding a SwsContext handle plus integer width, height, band, pad and output-size
 * fields, each read and written through its own ADFFMPEGJNI call. Ownership follows the same
 * pattern as the other wrappers: the public constructor owns its handle, and getCPtr maps null to
 * 0. delete() releases the handle at most once and then zeroes it, so later accessors pass 0.
 */
package uk.org.minerio.adffmpeg;

public class ImgReSampleContext extends SWIG {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /**
   * Wraps a given handle; the ownership flag decides whether delete() hands it to
   * ADFFMPEGJNI.delete_ImgReSampleContext.
   */
  protected ImgReSampleContext(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ImgReSampleContext obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized, with the ownership flag cleared first, so an explicit delete that races
   * finalize() releases the handle only once.
   */
  public synchronized void delete() {
    if(swigCPtr != 0 && swigCMemOwn) {
      swigCMemOwn = false;
      ADFFMPEGJNI.delete_ImgReSampleContext(swigCPtr);
    }
    swigCPtr = 0;
  }

  protected long getPointer() {
    return swigCPtr;
  }


  public ImgReSampleContext() {
    this(ADFFMPEGJNI.new_ImgReSampleContext(), true);
  }

  public void setContext(SWIGTYPE_p_SwsContext value) {
    ADFFMPEGJNI.ImgReSampleContext_context_set(swigCPtr, this, SWIGTYPE_p_SwsContext.getCPtr(value));
  }

  /**
   * A zero context handle gives null. Otherwise the result is a new SWIGTYPE_p_SwsContext wrapper
   * constructed with false, so it is not marked as owning the context.
   */
  public SWIGTYPE_p_SwsContext getContext() {
    long cPtr = ADFFMPEGJNI.ImgReSampleContext_context_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_SwsContext(cPtr, false);
  }

  /**
   * Dimension setters forward the int unchanged with no check in Java, so zero or negative values
   * reach ADFFMPEGJNI as given.
   */
  public void setWidth(int value) {
    ADFFMPEGJNI.ImgReSampleContext_width_set(swigCPtr, this, value);
  }

  public int getWidth() {
    return ADFFMPEGJNI.ImgReSampleContext_width_get(swigCPtr, this);
  }

  public void setHeight(int value) {
    ADFFMPEGJNI.ImgReSampleContext_height_set(swigCPtr, this, value);
  }

  public int getHeight() {
    return ADFFMPEGJNI.ImgReSampleContext_height_get(swigCPtr, this);
  }

  /**
   * Band and pad fields follow the same plain int pattern. Each setter is a single forwarding
   * call, so setting one here does not change any other field.
   */
  public void setBandLeft(int value) {
    ADFFMPEGJNI.ImgReSampleContext_bandLeft_set(swigCPtr, this, value);
  }

  public int getBandLeft() {
    return ADFFMPEGJNI.ImgReSampleContext_bandLeft_get(swigCPtr, this);
  }

  public void setBandRight(int value) {
    ADFFMPEGJNI.ImgReSampleContext_bandRight_set(swigCPtr, this, value);
  }

  public int getBandRight() {
    return ADFFMPEGJNI.ImgReSampleContext_bandRight_get(swigCPtr, this);
  }

  public void setBandTop(int value) {
    ADFFMPEGJNI.ImgReSampleContext_bandTop_set(swigCPtr, this, value);
  }

  public int getBandTop() {
    return ADFFMPEGJNI.ImgReSampleContext_bandTop_get(swigCPtr, this);
  }

  public void setBandBottom(int value) {
    ADFFMPEGJNI.ImgReSampleContext_bandBottom_set(swigCPtr, this, value);
  }

  public int getBandBottom() {
    return ADFFMPEGJNI.ImgReSampleContext_bandBottom_get(swigCPtr, this);
  }

  public void setPadLeft(int value) {
    ADFFMPEGJNI.ImgReSampleContext_padLeft_set(swigCPtr, this, value);
  }

  public int getPadLeft() {
    return ADFFMPEGJNI.ImgReSampleContext_padLeft_get(swigCPtr, this);
  }

  public void setPadRight(int value) {
    ADFFMPEGJNI.ImgReSampleContext_padRight_set(swigCPtr, this, value);
  }

  public int getPadRight() {
    return ADFFMPEGJNI.ImgReSampleContext_padRight_get(swigCPtr, this);
  }

  public void setPadTop(int value) {
    ADFFMPEGJNI.ImgReSampleContext_padTop_set(swigCPtr, this, value);
  }

  public int getPadTop() {
    return ADFFMPEGJNI.ImgReSampleContext_padTop_get(swigCPtr, this);
  }

  public void setPadBottom(int value) {
    ADFFMPEGJNI.ImgReSampleContext_padBottom_set(swigCPtr, this, value);
  }

  public int getPadBottom() {
    return ADFFMPEGJNI.ImgReSampleContext_padBottom_get(swigCPtr, this);
  }

  /**
   * outWidth and outHeight are stored fields, not computed here from width, bands and pads, so
   * callers must set them explicitly.
   */
  public void setOutWidth(int value) {
    ADFFMPEGJNI.ImgReSampleContext_outWidth_set(swigCPtr, this, value);
  }

  public int getOutWidth() {
    return ADFFMPEGJNI.ImgReSampleContext_outWidth_get(swigCPtr, this);
  }

  public void setOutHeight(int value) {
    ADFFMPEGJNI.ImgReSampleContext_outHeight_set(swigCPtr, this, value);
  }

  public int getOutHeight() {
    return ADFFMPEGJNI.ImgReSampleContext_outHeight_get(swigCPtr, this);
  }

}
