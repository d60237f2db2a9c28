/*
 * Subclasses register field types in their constructors through the chained integers, longs and
 * integerArrays calls, which fill one name-to-type map. convertToTypedMap reads that map for each
 * non-null value of a row and builds a new map, or returns null when any value fails to parse.
 */
package uk.org.minerio.common.edp.maps.converters;

import java.util.HashMap;
import java.util.Map;

/**
 * Converts the fields named as integers, longs or integer lists ("1,2,3"); every other field
 * stays a String. Null values are left out.
 */
public class TypedMapConverter implements MapConverter
{
    private final Map<String, Class<?>> _types = new HashMap<String, Class<?>>();

    public TypedMapConverter integers(String... keys)
    {
        return types(Integer.class, keys);
    }

    public TypedMapConverter longs(String... keys)
    {
        return types(Long.class, keys);
    }

    public TypedMapConverter integerArrays(String... keys)
    {
        return types(Integer[].class, keys);
    }

    private TypedMapConverter types(Class<?> type, String... keys)
    {
        for (String key : keys)
        {
            // A later registration of the same key replaces its type.
            _types.put(key, type);
        }
        return this;
    }

    public Map convertToTypedMap(Map<String, String> map)
    {
        Map<String, Object> typedMap = new HashMap<String, Object>();

        try
        {
            for (Map.Entry<String, String> e : map.entrySet())
            {
                if (e.getValue() != null)
                {
                    // A key with no registered type looks up null, so convert returns the string
                    // as given.
                    typedMap.put(e.getKey(), convert(_types.get(e.getKey()), e.getValue()));
                }
            }
        }
        catch (NumberFormatException ex)
        {
            // One unparsable field discards the whole row, e.g. priorityId "high" or an empty
            // timeRaised.
            return null;
        }
        return typedMap;
    }

    private static Object convert(Class<?> type, String value)
    {
        if (type == Integer.class)
        {
            return Integer.valueOf(value.trim());
        }
        if (type == Long.class)
        {
            return Long.valueOf(value.trim());
        }
        if (type == Integer[].class)
        {
            // A blank value gives an empty array. Otherwise " 1, 2" splits into " 1" and " 2", and
            // each part is trimmed to give {1, 2}. "1,,2" throws, and the whole row becomes null.
            String[] parts = value.trim().length() == 0 ? new String[0] : value.split(",");
            Integer[] values = new Integer[parts.length];
            for (int i = 0; i < parts.length; i++)
            {
                values[i] = Integer.valueOf(parts[i].trim());
            }
            return values;
        }
        return value;
    }
}
