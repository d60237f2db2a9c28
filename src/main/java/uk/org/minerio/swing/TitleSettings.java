package uk.org.minerio.swing;

import fj.data.Option;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;

import uk.org.minerio.control.Property;
import uk.org.minerio.control.PropertyFirer;
import uk.org.minerio.event.CommentEvent;

/**
 * Provides functionality for user-defined title bar options.
 */
public final class TitleSettings {

    /**
     * Default 33 selects centre alignment in applyTitleAlignment; 34 is right and any other value
     * is left.
     */
    private int titleAlignment = 33;
    private int titlePosition = 16;

    private boolean titlesIncludeCameraName = true;
    private boolean titlesIncludeCameraNumber = true;
    private boolean titlesIncludeDate = true;
    private boolean titlesIncludeSystemName = true;
    private boolean titlesIncludeTime = true;
    private boolean titlesShowMillisInPause = false;
    private boolean titlesUse24HourFormat = false;
    private boolean hideTimezone = false;
    private boolean titlesUseUTCTime = false;
    private boolean titlesVisible = true;

    /**
     * Only alignment, position, visibility, 24-hour format and millis-in-pause fire a change
     * through the firer. The include flags and the time zone settings change silently.
     */
    static final Property<Integer> titleAlignmentProperty = new Property<Integer>("titleAlignment", Integer.class);
    static final Property<Integer> titlePositionProperty = new Property<Integer>("titlePosition", Integer.class);
    static final Property<Boolean> titlesVisibleProperty = new Property<Boolean>("titlesVisible", Boolean.class);
    static final Property<Boolean> use24HourFormat = new Property<Boolean>("titlesUse24HrFormat", Boolean.class);
    static final Property<Boolean> showMillisInPause = new Property<Boolean>("titlesShowMillisInPause", Boolean.class);

    private DateFormat _localDateFormat;
    private final PropertyFirer firer;
    private DateFormat _twelveHourTimeFormat;
    private DateFormat _twelveHourTimeFormatWithMillis;
    private DateFormat _twentyFourHourTimeFormat;
    private DateFormat _twentyFourHourTimeFormatWithMillis;
    private DateFormat _dateTimeParser;
    private static final String RESOURCE_12_HOUR_FORMAT = "h:mm:ss a";
    private static final String RESOURCE_12_HOUR_FORMAT_WITH_MILLIS = "h:mm:ss.SSS a";
    private static final String RESOURCE_24_HOUR_FORMAT = "H:mm:ss";
    private static final String RESOURCE_24_HOUR_FORMAT_WITH_MILLIS = "H:mm:ss.SSS";
    private static final String TIME_ZONE_ID_FORMAT = "00";
    private static final String GMT = "GMT";
    private static final int MINS_PER_HOUR = 60;
    private DecimalFormat _timeZoneIDFormat;

    public TitleSettings(PropertyFirer firer) {
        this.firer = firer;
    }

    /**
     *
     * @return the int alignment of the title
     */
    public final int getTitleAlignment() {
        return titleAlignment;
    }

    /**
     *
     * @return the int position of the title
     */
    public final int getTitlePosition() {
        return titlePosition;
    }

    /**
     *
     * @return true if the viewer title is visible
     */
    public final boolean isTitlesAreVisible() {
        return titlesVisible;
    }

    /**
     *
     * @return true if the title should include the camera name
     */
    public final boolean isTitlesIncludeCameraName() {
        return titlesIncludeCameraName;
    }

    /**
     *
     * @return true if the title should include the camera number
     */
    public final boolean isTitlesIncludeCameraNumber() {
        return titlesIncludeCameraNumber;
    }

    /**
     *
     * @return true if the title should include the date
     */
    public final boolean isTitlesIncludeDate() {
        return titlesIncludeDate;
    }

    /**
     *
     * @return true if the title should include the system name
     */
    public final boolean isTitlesIncludeSystemName() {
        return titlesIncludeSystemName;
    }

    /**
     *
     * @return true if the title should include the time
     */
    public final boolean isTitlesIncludeTime() {
        return titlesIncludeTime;
    }

    /**
     *
     * @return true if the time in the title should be presented in 24 hour
     * style
     */
    public final boolean isTitlesUse24HourFormat() {
        return titlesUse24HourFormat;
    }

    /**
     *
     * @return if the time in the title should be shown using the server GMT
     * offset
     */
    public final boolean isTitlesUseGMTOffset() {
        // Stored inverted as titlesUseUTCTime, so the default false means the server-supplied
        // offset is used.
        return !titlesUseUTCTime;
    }

    /**
     * Set the alignment of the title.
     *
     * @param newAlignment the new alignment
     */
    public final void setTitleAlignment(final int newAlignment) {
        // The old value is captured before assignment so the change event carries both old and new
        // values.
        int oldAlignment = titleAlignment;
        titleAlignment = newAlignment;
        titleAlignmentProperty.changed(firer, oldAlignment, newAlignment);
    }

    /**
     * Set the postion of the title.
     *
     * @param newPosition the new postion
     */
    public final void setTitlePosition(final int newPosition) {
        int oldPosition = titlePosition;
        titlePosition = newPosition;
        titlePositionProperty.changed(firer, oldPosition, newPosition);
    }

    /**
     * Set the visibility of the viewer title.
     *
     * @param newVisible true if the title should be visible
     */
    public final void setTitlesAreVisible(final boolean newVisible) {
        boolean oldVisible = titlesVisible;
        titlesVisible = newVisible;
        titlesVisibleProperty.changed(firer, oldVisible, newVisible);
    }

    /**
     * Set whether the title should include the camera name.
     *
     * @param visible true if the name should be used in the title
     */
    public final void setTitlesIncludeCameraName(final boolean visible) {
        // No change event is fired here, so listeners only see this on the next title built.
        titlesIncludeCameraName = visible;
    }

    /**
     * Set whether the title should include the camera number.
     *
     * @param visible true if the number should be used in the title
     */
    public final void setTitlesIncludeCameraNumber(final boolean visible) {
        titlesIncludeCameraNumber = visible;
    }

    /**
     * Set whether the title should include the date.
     *
     * @param visible true if the date should be used in the title
     */
    public final void setTitlesIncludeDate(final boolean visible) {
        titlesIncludeDate = visible;
    }

    /**
     * Set whether the title should include the system name.
     *
     * @param visible true if the system name should be used in the title
     */
    public final void setTitlesIncludeSystemName(final boolean visible) {
        titlesIncludeSystemName = visible;
    }

    /**
     * Set whether the title should include the time.
     *
     * @param visible true if the time should be used in the title
     */
    public final void setTitlesIncludeTime(final boolean visible) {
        titlesIncludeTime = visible;
    }

    public final void setTitlesShowMillisInPause(final boolean newShowMillis) {
        boolean oldShowMillis = titlesShowMillisInPause;
        titlesShowMillisInPause = newShowMillis;
        showMillisInPause.changed(firer, oldShowMillis, newShowMillis);
    }

    /**
     * Set if the time shown in the title should be in 24 hour format.
     *
     * @param newTimeFormat true if 24 hour clock should be used
     */
    public final void setTitlesUse24HourFormat(final boolean newTimeFormat) {
        boolean oldTimeFormat = titlesUse24HourFormat;
        titlesUse24HourFormat = newTimeFormat;
        use24HourFormat.changed(firer, oldTimeFormat, newTimeFormat);
    }

    /**
     * Set if the time zone should be hidden in the title.
     *
     * @param hideTimezone true if the time zone should be hidden
     */
    public final void setHideTimezone(boolean hideTimezone) {
        this.hideTimezone = hideTimezone;
    }

    /**
     * Get if the time zone should be hidden in the title.
     *
     * @return true if the time zone should be hidden
     */
    public final boolean isHideTimezone() {
        return hideTimezone;
    }

    /**
     * Set if the server-supplied GMT offset should be used to formulate time
     * information.
     *
     * @param newUseGMTOffset true if the server GMT offset should be used
     */
    public final void setTitlesUseGMTOffset(final boolean newUseGMTOffset) {
        // Kept inverted; isTitlesUseGMTOffset reverses it again.
        this.titlesUseUTCTime = !newUseGMTOffset;
    }

    /**
     * Returns null when commentEvent is null. Otherwise parts are appended as system name, camera
     * number, camera name, date, time, then alarm text, each space-separated when something
     * precedes it.
     */
    public String createTitleString(final JViewer viewer, final CommentEvent commentEvent) {
        String retString = null;

        if (commentEvent != null) {
            Option<Date> imageTimestamp = Option.none();
            StringBuilder stringBuilder = new StringBuilder();
            if (titlesIncludeDate || titlesIncludeTime) {
                // This must run before anything is appended. It uses the builder as scratch space
                // and empties it, which would drop any earlier text.
                imageTimestamp = Option.some(getDateAndTime(stringBuilder, commentEvent));
            }

            appendSystemName(stringBuilder, commentEvent);
            appendCameraNumber(stringBuilder, commentEvent);
            appendCameraName(stringBuilder, commentEvent);

            // Runs at most once, and only when a timestamp was parsed because date or time is
            // shown.
            for (Date date : imageTimestamp) {
                appendDate(stringBuilder, date);
                appendTime(viewer, stringBuilder, date, commentEvent.getLocale());
            }

            appendAlarmText(stringBuilder, commentEvent);

            retString = stringBuilder.toString();
            stringBuilder.setLength(0);
        }

        return retString;
    }

    /**
     * Builds a string like "25/12/2023 14:03:07 250" from the event fields and parses it in GMT,
     * with missing millis read as 0. An unparseable comment becomes a RuntimeException. As a side
     * effect it sets the zone on every display format, so the shared formats carry the zone of the
     * last event.
     */
    @NotNull private Date getDateAndTime(StringBuilder stringBuilder, CommentEvent commentEvent) {
        stringBuilder.append(commentEvent.getData("Date: "));
        stringBuilder.append(' ');
        stringBuilder.append(commentEvent.getTime());
        stringBuilder.append(' ');
        if (commentEvent.getMillisecs() != null) {
            stringBuilder.append(commentEvent.getMillisecs());
        } else {
            stringBuilder.append(0);
        }

        Date retDate;
        try {
            // The parser's zone is GMT, so the comment's date and time fields are taken as GMT.
            retDate = getDateTimeParser().parse(stringBuilder.toString());
        } catch (ParseException ex) {
            throw new RuntimeException(ex);
        } finally {
            // Clears the builder even when parsing fails, so no partial text leaks into the title.
            stringBuilder.setLength(0);
        }

        // With a server offset that is missing or not an integer, the loop body does not run. The
        // formats then keep the zone set for an earlier event, or the JVM default on first use.
        for (TimeZone timeZone : isTitlesUseGMTOffset() ? getTimeZone(stringBuilder, commentEvent) : Option.some(TimeZone.getTimeZone(GMT))) {
            getLocalDateFormat().setTimeZone(timeZone);
            getTwelveHourTimeFormat().setTimeZone(timeZone);
            getTwelveHourTimeFormatWithMillis().setTimeZone(timeZone);
            getTwentyFourHourTimeFormat().setTimeZone(timeZone);
            getTwentyFourHourTimeFormatWithMillis().setTimeZone(timeZone);
        }

        return retDate;
    }

    /**
     * Turns an offset in minutes into a custom zone ID; for example 330 gives "GMT+05:30" and 0
     * gives "GMT". A null or non-integer offset gives none.
     */
    private Option<TimeZone> getTimeZone(StringBuilder stringBuilder, CommentEvent commentEvent) {
        String utcOffset = commentEvent.getUTCOffset();

        if (utcOffset == null) {
            return Option.none();
        }

        int offsetInMins;
        try {
            offsetInMins = Integer.parseInt(utcOffset);
        } catch (NumberFormatException ignored) {
            return Option.none();
        }

        stringBuilder.append(GMT);
        if (offsetInMins != 0) {
            // sign once, then unsigned hours and minutes, e.g. GMT-03:30
            stringBuilder.append(offsetInMins > 0 ? '+' : '-');
            int absOffsetInMins = Math.abs(offsetInMins);
            // The "00" pattern pads to two digits, so 5 hours becomes "05".
            stringBuilder.append(getTimeZoneIDFormat().format(absOffsetInMins / MINS_PER_HOUR));
            stringBuilder.append(':');
            stringBuilder.append(getTimeZoneIDFormat().format(absOffsetInMins % MINS_PER_HOUR));
        }

        TimeZone retTimeZone = TimeZone.getTimeZone(stringBuilder.toString());
        stringBuilder.setLength(0);

        return Option.some(retTimeZone);
    }

    private void appendSystemName(StringBuilder stringBuilder, CommentEvent commentEvent) {
        if (titlesIncludeSystemName) {
            stringBuilder.append(commentEvent.getSiteId());
        }
    }

    /**
     * Milliseconds are shown only while the viewer is paused and the millis option is on. The
     * 12-hour branch, the time zone suffix and its label read these flags from the viewer's title
     * settings, not from this instance.
     */
    private void appendTime(JViewer viewer, StringBuilder stringBuilder, Date time, String locale) {
        if (titlesIncludeTime) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(' ');
            }
            if (titlesUse24HourFormat) {
                if (titlesShowMillisInPause && viewer.getState().equals(State.PAUSED)) {
                    stringBuilder.append(getTwentyFourHourTimeFormatWithMillis().format(time));
                } else {
                    stringBuilder.append(getTwentyFourHourTimeFormat().format(time));
                }
            } else {
                if (viewer.getTitleSettings().titlesShowMillisInPause && viewer.getState().equals(State.PAUSED)) {
                    stringBuilder.append(getTwelveHourTimeFormatWithMillis().format(time));
                } else {
                    stringBuilder.append(getTwelveHourTimeFormat().format(time));
                }
            }

            if (!viewer.getTitleSettings().hideTimezone) {
                stringBuilder.append(' ');
                if (viewer.getTitleSettings().isTitlesUseGMTOffset()) {
                    // The event's locale string is used as the zone label when the server offset
                    // drives the time; otherwise the label is "GMT".
                    stringBuilder.append(locale);
                } else {
                    stringBuilder.append(GMT);
                }
            }
        }
    }

    private static void appendAlarmText(StringBuilder stringBuilder, CommentEvent event) {
        if (event.getAlarmText() != null) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(' ');
            }
            stringBuilder.append(event.getAlarmText());
        }
    }

    /**
     * When the number is also shown, the name joins it with a colon and no space, for example
     * "3:Gate". Otherwise a space separates it from any earlier text.
     */
    private void appendCameraName(StringBuilder stringBuilder, CommentEvent commentEvent) {
        if (titlesIncludeCameraName) {
            if (titlesIncludeCameraNumber) {
                stringBuilder.append(':');
            } else if (stringBuilder.length() > 0) {
                stringBuilder.append(" ");
            }
            stringBuilder.append(commentEvent.getName());
        }
    }

    private void appendCameraNumber(StringBuilder stringBuilder, CommentEvent commentEvent) {
        if (titlesIncludeCameraNumber) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(" ");
            }
            stringBuilder.append(commentEvent.getNumber());
        }
    }

    private void appendDate(StringBuilder stringBuilder, @NotNull Date date) {
        if (titlesIncludeDate) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(" ");
            }
            stringBuilder.append(getLocalDateFormat().format(date));
        }
    }

    /**
     * Formats are created lazily and cached on this instance. SimpleDateFormat holds mutable
     * state, so titles must not be built from several threads at once.
     */
    private DateFormat getDateTimeParser() {
        if (_dateTimeParser == null) {
            _dateTimeParser = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss SSS");
            _dateTimeParser.setTimeZone(TimeZone.getTimeZone(GMT));
        }

        return _dateTimeParser;
    }

    private DateFormat getLocalDateFormat() {
        if (_localDateFormat == null) {
            // Uses the JVM default locale's default date style.
            _localDateFormat = DateFormat.getDateInstance();
        }

        return _localDateFormat;
    }

    private DateFormat getTwelveHourTimeFormat() {
        if (_twelveHourTimeFormat == null) {
            _twelveHourTimeFormat = new SimpleDateFormat(RESOURCE_12_HOUR_FORMAT);
        }

        return _twelveHourTimeFormat;
    }

    private DateFormat getTwelveHourTimeFormatWithMillis() {
        if (_twelveHourTimeFormatWithMillis == null) {
            _twelveHourTimeFormatWithMillis = new SimpleDateFormat(RESOURCE_12_HOUR_FORMAT_WITH_MILLIS);
        }

        return _twelveHourTimeFormatWithMillis;
    }

    private DateFormat getTwentyFourHourTimeFormat() {
        if (_twentyFourHourTimeFormat == null) {
            _twentyFourHourTimeFormat = new SimpleDateFormat(RESOURCE_24_HOUR_FORMAT);
        }

        return _twentyFourHourTimeFormat;
    }

    private DateFormat getTwentyFourHourTimeFormatWithMillis() {
        if (_twentyFourHourTimeFormatWithMillis == null) {
            _twentyFourHourTimeFormatWithMillis = new SimpleDateFormat(RESOURCE_24_HOUR_FORMAT_WITH_MILLIS);
        }

        return _twentyFourHourTimeFormatWithMillis;
    }

    private DecimalFormat getTimeZoneIDFormat() {
        if (_timeZoneIDFormat == null) {
            _timeZoneIDFormat = new DecimalFormat(TIME_ZONE_ID_FORMAT);
        }

        return _timeZoneIDFormat;
    }

    /**
     * Align the text of a JLabel using the TitleAlignment property to select
     * from Left, Right or Center horizontal alignment.
     * <p/>
     * This method will safely ignore any invalid TitleAlignment values and
     * just set the horizontal alignement to Left.
     *
     * @param titleBar the JLabel to align
     */
    public void applyTitleAlignment(final JLabel titleBar) {
        // Only 33 and 34 are recognised; anything else falls through to left.
        if (titleAlignment == 33) {
            titleBar.setHorizontalAlignment(JLabel.CENTER);
        } else if (titleAlignment == 34) {
            titleBar.setHorizontalAlignment(JLabel.RIGHT);
        } else { // default for alignment values not Center (33) or Right (34).
            titleBar.setHorizontalAlignment(JLabel.LEFT);
        }
    }

}
