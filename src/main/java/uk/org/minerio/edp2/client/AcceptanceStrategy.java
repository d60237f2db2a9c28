package uk.org.minerio.edp2.client;

import uk.org.minerio.common.edp.db.cache.Alarm;

public abstract class AcceptanceStrategy {
  private int _filterBitmap = 0;
  /**
   * Decides whether a given alarm will be automatically accepted or not.
   *
   * @param edp The EventDistributionPoint calling the method.
   * @param alm The alarm in question.
   */
  abstract public boolean clientShouldAutoAcceptAlarm(EventDistributionPoint edp, Alarm alm);
  
  /**
   * Filters can be used through the debug method.  By setting the filters, you are using the
   * debug input method.  Returns true if every bit of the given filter is set.
   */
  public boolean isFilterSet(int fs) {
    // True only when every bit of fs is in the bitmap. With a bitmap of 0b0110, fs 0b0010 passes
    // and 0b0011 fails. fs 0 always passes.
    int val = fs & _filterBitmap;
    return val == fs;
  }
  
  public boolean isDebugOn() {
    // A negative bitmap, with the sign bit set, counts as debug off.
    return _filterBitmap > 0;
  }
  
  public void setDebugFilter(int bmp) {
    _filterBitmap = bmp;
  }
}
