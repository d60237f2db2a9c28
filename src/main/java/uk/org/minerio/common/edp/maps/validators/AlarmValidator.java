/*
 * A single shared KeyValidator, got through getInstance, rejecting any alarm row whose alarmId is
 * absent or empty.
 */
package uk.org.minerio.common.edp.maps.validators;

/**
 * An alarm row needs its alarmId.
 */
public final class AlarmValidator extends KeyValidator
{
    private static final AlarmValidator INSTANCE = new AlarmValidator();

    private AlarmValidator()
    {
        super("alarmId");
    }

    public static AlarmValidator getInstance()
    {
        return INSTANCE;
    }
}
