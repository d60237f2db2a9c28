package uk.org.minerio.common.edp.maps.validators;

import java.util.Map;

/**
 * A row is valid when it holds a value for each of the given keys (the row's id, for one).
 */
public class KeyValidator implements MapValidator
{
    private final String[] _keys;

    public KeyValidator(String... keys)
    {
        _keys = keys;
    }

    public boolean isMapValid(Map<String, String> map)
    {
        for (String key : _keys)
        {
            if (map.get(key) == null || map.get(key).length() == 0)
            {
                return false;
            }
        }
        return true;
    }
}
