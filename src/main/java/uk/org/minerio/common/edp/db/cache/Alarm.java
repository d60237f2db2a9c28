package uk.org.minerio.common.edp.db.cache;

import java.util.Comparator;

import org.jboss.cache.Fqn;
import org.jboss.cache.TreeCache;

/**
 * An alarm raised at a site (arcId) by an alarm source, on one camera (channelNumber).
 */
public class Alarm extends CachedDBObject
{
    /** The alarmSessionId of an alarm no operator has accepted yet. */
    public static final String NO_ALARM_SESSION = "-=- No Alarm Session -=-";

    public Alarm(TreeCache treeCache, Fqn fqn)
    {
        super(treeCache, fqn);
    }

    public int getAlarmId()
    {
        return getInt("alarmId");
    }

    /** The site id, "" if none. */
    public String getArcId()
    {
        return getString("arcId");
    }

    public String getAlarmSessionId()
    {
        return getString("alarmSessionId");
    }

    public int getAlarmSourceId()
    {
        return getInt("alarmSourceId");
    }

    public int getAlarmTriggerId()
    {
        return getInt("alarmTriggerId");
    }

    public int getPriorityId()
    {
        return getInt("priorityId");
    }

    /** The user session id of the operator who raised it (patrols), else "". */
    public String getRaisedBy()
    {
        return getString("raisedBy");
    }

    /** In ms since 1970 UTC. */
    public long getTimeRaised()
    {
        return getLong("timeRaised");
    }

    public int getChannelNumber()
    {
        return getInt("channelNumber");
    }

    /** The alarm's text as the source sent it. */
    public String getRaw()
    {
        return getString("raw");
    }

    /** The cameras to show for the alarm, or null. */
    public Integer[] getResponseImages()
    {
        return (Integer[]) get("responseImages");
    }

    /**
     * Orders alarms by one of their attributes; alarms lacking it come first.
     */
    public static Comparator<Alarm> getComparator(final String attribute)
    {
        return new Comparator<Alarm>()
        {
            public int compare(Alarm a1, Alarm a2)
            {
                Comparable v1 = (Comparable) a1.get(attribute);
                Comparable v2 = (Comparable) a2.get(attribute);
                if (v1 == null || v2 == null)
                {
                    return (v1 == null ? 0 : 1) - (v2 == null ? 0 : 1);
                }
                return v1.compareTo(v2);
            }
        };
    }
}
