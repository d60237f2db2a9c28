package uk.org.minerio.common.edp.maps.validators;

import java.util.Map;

/**
 * Tells whether a row given as strings can be stored in its table.
 */
public interface MapValidator
{
    boolean isMapValid(Map<String, String> map);
}
