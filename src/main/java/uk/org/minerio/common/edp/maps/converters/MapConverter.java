package uk.org.minerio.common.edp.maps.converters;

import java.util.Map;

/**
 * Turns a row given as strings (as the EDP sends it) into the typed map stored in the cache.
 */
public interface MapConverter
{
    /**
     * @return the typed map, or null if a value cannot be converted to its field's type.
     */
    Map convertToTypedMap(Map<String, String> map);
}
