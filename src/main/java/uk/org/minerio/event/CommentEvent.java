package uk.org.minerio.event;

import java.awt.AWTEvent;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import fj.F;
import fj.data.Option;

import uk.org.minerio.control.Host;
import uk.org.minerio.io.file.JPEGCommentData;

/**
 * The comment of one frame, from a JPEG COM segment or a text/plain part of a stream, with the
 * host it came from. It is an AWTEvent so that JViewer.processEvent can take it. The fields are
 * the "Tag: value" lines JPEGCommentData reads; GPS, radar, accelerometer and text-line data use
 * the further tags below.
 */
public class CommentEvent extends AWTEvent {

    public static final int COMMENT_EVENT_ID = AWTEvent.RESERVED_ID_MAX + 1;

    public static final String LATITUDE = "Latitude: ";
    public static final String LONGITUDE = "Longitude: ";
    /** In knots. */
    public static final String SPEED = "Speed: ";
    /** Repeatable, one radar reading per line. */
    public static final String RADAR = "Radar: ";
    /** Comma-separated readings, see AccelerometerControlSupport. */
    public static final String ACCELERATION = "Accelerometer: ";
    /** Number of the last line of text in the image. */
    public static final String LINE_NUMBER = "Line-number: ";
    /** Present when the frame brings new text in the image. */
    public static final String NEW_TEXT = "New-text";
    private static final String VIDEO_LOG_REC_TIME = "VideoLogRecTime: ";

    public static final F<CommentEvent, String> getComment = new F<CommentEvent, String>() {
        @Override
        public String f(CommentEvent event) {
            return event.getComment();
        }
    };

    private final String comment;
    private final Host host;
    private final JPEGCommentData data;

    public CommentEvent(Object source, String comment, Host host) {
        super(source, COMMENT_EVENT_ID);
        this.comment = comment;
        this.host = host;
        this.data = JPEGCommentData.createFromString(comment);
    }

    /**
     * The text of the first comment segment of a JPEG image, or null if it has none.
     */
    public static String extractCommentFromJPEGData(byte[] jpeg) {
        JPEGCommentData found = JPEGCommentData.extractFromJFIFData(jpeg);
        return found == null ? null : new String(found.getCommentAsBytes(), StandardCharsets.UTF_8);
    }

    public static Option<CommentEvent> extractCommentFromJPEGData(Object source, byte[] jpeg, Host host) {
        String text = extractCommentFromJPEGData(jpeg);
        return text == null ? Option.<CommentEvent>none() : Option.some(new CommentEvent(source, text, host));
    }

    public String getComment() {
        return comment;
    }

    public Host getHost() {
        return host;
    }

    /** The value of the first line with the given tag (e.g. "Date: "), or null. */
    public String getData(String tag) {
        return data.getCommentFieldStartingWith(tag);
    }

    /** The camera number. */
    public String getNumber() {
        return data.getChannelNumber();
    }

    /** The camera title. */
    public String getName() {
        return data.getChannelName();
    }

    public String getSiteId() {
        return data.getSystemName();
    }

    /** HH:mm:ss, in UTC. */
    public String getTime() {
        return data.getTime();
    }

    /** "0" when the comment has none. */
    public String getMillisecs() {
        return data.getMilliseconds();
    }

    /** Minutes east of UTC. */
    public String getUTCOffset() {
        return data.getOffsetFromUTCInMins();
    }

    public String getLocale() {
        return data.getLocale();
    }

    public String getAlarmText() {
        return data.getAlarmText();
    }

    /** The text-in-image lines, or null when there are none. */
    public String[] getTextInImage() {
        return data.getTextInImage();
    }

    /** The frame time in milliseconds since 1970 UTC, when Date and Time parse. */
    public Option<Long> getJulianTimeAsLong() {
        long time = getData("Date: ") == null || getTime() == null ? 0 : data.getJulianTimeAsLong();
        return time == 0 ? Option.<Long>none() : Option.some(time);
    }

    /** The frame time in seconds since 1970 UTC, when Date and Time parse. */
    public Option<Integer> getJulianTimeAsInt() {
        for (long time : getJulianTimeAsLong())
            return Option.some((int) (time / 1000));
        return Option.none();
    }

    /** Milliseconds since 1970 at which a video log recorded the frame, or 0 if not recorded. */
    public long getVideoLogRecTime() {
        return parseLong(getData(VIDEO_LOG_REC_TIME), 0);
    }

    /** "" when the comment has no GPS position. */
    public String getLattitude() {
        return orEmpty(getData(LATITUDE));
    }

    /** "" when the comment has no GPS position. */
    public String getLongitude() {
        return orEmpty(getData(LONGITUDE));
    }

    /** In knots; "" when the comment has none. */
    public String getSpeed() {
        return orEmpty(getData(SPEED));
    }

    public Iterable<String> getRadar() {
        String[] radar = data.getAllCommentFieldsStartingWith(RADAR);
        return radar == null ? Collections.<String>emptyList() : Arrays.asList(radar);
    }

    /** null when the comment has no accelerometer readings. */
    public String getAcceleration() {
        return getData(ACCELERATION);
    }

    /** -1 when the comment gives none. */
    public int getLastLineNumber() {
        return (int) parseLong(getData(LINE_NUMBER), -1);
    }

    public boolean isNewTextHintPresent() {
        return getData(NEW_TEXT) != null;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static long parseLong(String s, long otherwise) {
        try {
            return s == null ? otherwise : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
