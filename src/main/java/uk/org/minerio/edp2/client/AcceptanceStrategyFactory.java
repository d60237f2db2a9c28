package uk.org.minerio.edp2.client;

/**
 * This class returns a specific instance of an AcceptanceStrategy.  To change the strategy
 * being used by edp2, you use this class to select the required implementation.
 */

public class AcceptanceStrategyFactory {
  private AcceptanceStrategyFactory() {
  }
    
  /**
   * Returns a new LegacyAcceptanceStrategy if that class is requested, otherwise a new
   * DefaultAcceptanceStrategy.
   */
  public static AcceptanceStrategy getAcceptanceStategy(Class strategy) {
    AcceptanceStrategy as = null;
    // Compares Class identity, so subclasses and null get the default. Every call returns a new
    // instance.
    if(strategy == LegacyAcceptanceStrategy.class)
      as = new LegacyAcceptanceStrategy();
    else
      as = new DefaultAcceptanceStrategy();
    
    return as;
  }
}
