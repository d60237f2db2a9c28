/*
 * Keeps a registry of EventDistributionPoint instances, at most one per equal Settings value,
 * behind static getEdp and destroyEdp calls. A private singleton is built in the static
 * initializer, and its constructor creates the synchronized set shared by every lookup. getEdp
 * finds an instance by comparing each entry's settings with equals and creates and registers one
 * if none matches. destroyEdp destroys the matching instance's cache manager and removes it, so a
 * later getEdp with the same settings builds a new instance.
 */
package uk.org.minerio.edp2.client;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class EventDistributionPointFactory {
    
    private static EventDistributionPointFactory _edpFactory = null;
    private static Set _edpSet = null;
    
    static {
        _edpFactory = new EventDistributionPointFactory();
    }
    
    
    private EventDistributionPointFactory() {
        _edpSet = Collections.synchronizedSet(new HashSet());
    }
    
    
    /**
     * Linear scan that stops at the first match; a null Settings returns null without scanning.
     */
    private synchronized EventDistributionPoint findEdp(Settings es) {

        EventDistributionPoint retEdp = null;

        if (es != null) {

            Iterator<EventDistributionPoint> i = _edpSet.iterator();

            // Only want to do this if we don't find the EDP instance...
            while (i.hasNext() && retEdp == null) {
                EventDistributionPoint edp = i.next();
                if (edp.getEdpSettings().equals(es)) {
                    retEdp = edp;
                }
            }
        }

        return retEdp;
    }
    
    
    private synchronized EventDistributionPoint addEdp(Settings es) {

        EventDistributionPoint edp = new EventDistributionPoint(es);
        _edpSet.add(edp);
        return edp;
    }
    
    
    /**
     * A null Settings prints an error to standard error and returns null instead of creating an
     * instance.
     */
    public static synchronized EventDistributionPoint getEdp(Settings es) {

        EventDistributionPoint retEdp = null;

        if (es != null) {

            retEdp = _edpFactory.findEdp(es);
            if (retEdp == null) {
                retEdp = _edpFactory.addEdp(es);
            }
        } else
            System.err.println(" [EventDistributionPoint] [ERROR] Settings == null");

        return retEdp;
    }
    
    
    /**
     * Unknown or null settings leave the set unchanged, because findEdp returns null for them.
     */
    public static synchronized void destroyEdp(Settings es) {
        if (_edpFactory != null) {
        	EventDistributionPoint edp = _edpFactory.findEdp(es);
            if (edp != null) {
                if (edp.getCacheManager() != null) {
                	edp.getCacheManager().destroy();
                }
                _edpSet.remove(edp);
                edp = null;
            }
    	}
    }
}
