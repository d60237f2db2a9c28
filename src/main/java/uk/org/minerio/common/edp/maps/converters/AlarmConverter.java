/*
 * A single shared converter, got through getInstance, whose private constructor registers the
 * alarm field types once; unregistered fields stay strings, and responseImages "3,5" becomes {3,
 * 5}.
 */
package uk.org.minerio.common.edp.maps.converters;

/**
 * The field types of an alarm row.
 */
public final class AlarmConverter extends TypedMapConverter
{
    private static final AlarmConverter INSTANCE = new AlarmConverter();

    private AlarmConverter()
    {
        integers("alarmId", "alarmSourceId", "alarmTriggerId", "priorityId", "channelNumber");
        longs("timeRaised");
        integerArrays("responseImages");
    }

    public static AlarmConverter getInstance()
    {
        return INSTANCE;
    }
}
