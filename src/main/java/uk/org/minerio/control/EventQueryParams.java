/*
 * Holds the filter, paging and time-window settings of an event query and renders them as an
 * events.cgi request string. The setters convert caller times from milliseconds to seconds and
 * keep time (the start), range (the span) and userEndTime consistent with the start and end flags.
 * setForward and setBackward flip the sign of listlength to page in either direction, and they
 * record the direction history that resetRange checks. The constructor stores the first built
 * command in cgiCommand so that hasChanged can compare later builds against it.
 */
package uk.org.minerio.control;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

public class EventQueryParams {

    public static final String JS = "js";

    public static final String CSV = "csv";

    public static final String HTML = "html";

    public static final long IGNORE_TIME = Long.MIN_VALUE;

    public static final long IGNORE_RANGE = Long.MIN_VALUE;

    /**
     * A listlength equal to this value is left out of the query string.
     */
    public static final int IGNORE_LISTLENGTH = 100;

    /**
     * Start time in seconds, since setStartTime divides milliseconds by 1000, or IGNORE_TIME when
     * unset.
     */
    private long time;

    /**
     * Span in seconds from the start, or the absolute end in seconds when no start is set.
     */
    private long range;

    private String format;

    private int defaultListLength;
    
    /**
     * Its sign carries the paging direction: positive after setForward, negative after
     * setBackward.
     */
    private int listlength;

    private String text;

    private BitMask cammask;

    private BitMask almmask;

    private BitMask vmdmask;

    private BitMask gpsmask;

    private BitMask sysmask;

    private String cgiCommand;

    private long userEndTime;

    private long userStartTime;

    private boolean _isEndTime;

    private boolean _isStartTime;

    /**
     * Value that resetRange restores the range to; it is IGNORE_RANGE until setMaxRange is called.
     */
    private long _rangeMax;

    private enum TimeIs {

        VOID,
        INCREASING,
        DECREASING

    }

    private TimeIs _prevTimeDirection;

    private TimeIs _currTimeDirection;
    
    /**
     * The masks and defaultListLength must be assigned before reset, which clears the masks and
     * copies defaultListLength into listlength. reset also overrides the earlier time, range,
     * format and listlength values, so format ends up as CSV.
     */
    public EventQueryParams(int defaultListLength) {
        super();
        time = 0;
        range = Integer.MAX_VALUE;
        format = JS;
        this.defaultListLength = -30;
        listlength = IGNORE_LISTLENGTH;
        cammask = new BitMask(64);
        almmask = new BitMask(32);
        vmdmask = new BitMask(64);
        gpsmask = new BitMask(64);
        sysmask = new BitMask(64);
        _rangeMax = IGNORE_RANGE;
        _prevTimeDirection = TimeIs.VOID;
        _currTimeDirection = TimeIs.DECREASING;
        this.defaultListLength = defaultListLength;
        reset();
        cgiCommand = getCgiCommand();    
    }

    /**
     * Each parameter is appended with a trailing ampersand, and the last one is stripped at the
     * end. Time and range are omitted while they hold their sentinels. For example, with empty
     * masks and no text, listlength -50 gives events.cgi?format=csv&listlength=-50.
     */
    public String getCgiCommand() {
        String retStr = "events.cgi?";
        // Add paramater constraints
        if(listlength > 0){
            if (time != IGNORE_TIME) {
                retStr += "time=" + time+ "&";
            }
            if (range != IGNORE_RANGE) {
                retStr += "range=" + range + "&";
            }
        }
        else{
            if (time != IGNORE_TIME) {
                retStr += "time=" + time + "&";
            }
            if (range != IGNORE_RANGE) {
                retStr += "range=" + (range) + "&";
            }
        }
        // Add format
        retStr += "format=" + getFormat() + "&";
        // Add listlength
        if (listlength != IGNORE_LISTLENGTH) {
            retStr += "listlength=" + listlength + "&";
        }
        /* Safe encode the text with utf-8. It allows a@i into the filter */
        if (!text.equals("")) {
            try {
                retStr += "text=" + URLEncoder.encode(text, "UTF-8") + "&";
            } catch (UnsupportedEncodingException ex) {
                System.out.println("Problem url encoding: '" + text + "' exception: " + ex);
            }
        }
        // Add cammask
        if (!cammask.isEmpty()) {
            retStr += "cammask=" + cammask.toHex() + "&";
            retStr += "textmask=" + cammask.toHex() + "&";
        }
        // Add almmask
        if (!almmask.isEmpty()) {
            retStr += "almmask=" + almmask.toHex() + "&";
        }
        // Add vmdmask
        if (!vmdmask.isEmpty()) {
            retStr += "vmdmask=" + vmdmask.toHex() + "&";
        }
        // Add gpsmask
        if (!gpsmask.isEmpty()) {
            retStr += "gpsmask=" + gpsmask.toHex() + "&";
        }
        // Add sysmask
        if (!sysmask.isEmpty()) {
            retStr += "sysmask=" + sysmask.toHex();
        } 

        if (retStr.endsWith("&")) {
            retStr = retStr.substring(0, retStr.length() - 1);
        }
        
        return retStr;
    }

    /**
     * Builds a fresh command and compares it with the stored one without replacing it. After reset
     * the stored command is empty, so any built command differs from it and this returns true.
     */
    public boolean hasChanged() {
        String oldCgi = cgiCommand;
        String newCgi = getCgiCommand();
        cgiCommand = oldCgi;
        return !newCgi.equals(oldCgi);
    }

    public void setDefaultListLength(int ll){
        defaultListLength = ll;
    }
    
    /**
     * The masks are cleared in place, so BitMask objects taken from the getters stay shared;
     * _prevTimeDirection and _rangeMax are left as they were.
     */
    public void reset() {
        time = EventQueryParams.IGNORE_TIME;
        range = EventQueryParams.IGNORE_RANGE;
        userEndTime = EventQueryParams.IGNORE_TIME;
        userStartTime = EventQueryParams.IGNORE_TIME;
        _isStartTime = false;
        _isEndTime = false;
        setRangeReset(true);
        _currTimeDirection = TimeIs.DECREASING;
        format = CSV;
        listlength = defaultListLength;
        text = new String("");
        cammask.clear();
        almmask.clear();
        vmdmask.clear();
        gpsmask.clear();
        sysmask.clear();
        cgiCommand = new String("");
    }

    public void clearCamMask() {
        cammask.clear();
    }

    public void setMaxRange(long rangems) {
        _rangeMax = rangems;
    }

    public long getMaxRange() {
        return _rangeMax;
    }

    public long getTime() {
        return time;
    }

    /**
     * Clearing the time while an end is known makes that absolute end the range, the same form
     * setEndTime uses when there is no start; it does not reset _isStartTime.
     */
    public void setTime(long time) {
        this.time = time;
        if (time != IGNORE_TIME) {
            _isStartTime = true;
        } else if (userEndTime != IGNORE_TIME) {
            setRange(userEndTime);
        }
    }

    /**
     * With no end time, the range is dropped, which also forgets userEndTime. With both bounds
     * set, the span is rebuilt from the stored end, e.g. end 1600 and time 1000 give range 600. A
     * listlength of -50 becomes 50.
     */
    public void setForward() {
        if (!_isEndTime) {
            setRange(EventQueryParams.IGNORE_RANGE);
        } else if (isRangeSet()) {
            setRange(userEndTime - time);
        }
        _prevTimeDirection = _currTimeDirection;
        _currTimeDirection = TimeIs.INCREASING;
        setListlength(Math.abs(listlength));
    }

    /**
     * With no start time, the time is cleared through setStartTime(0). With both bounds set, the
     * range becomes time minus the stored start. A listlength of 50 becomes -50.
     */
    public void setBackward() {
        if (!_isStartTime) {
            setStartTime(0);
        } else if (isRangeSet()) {
            setRange(time - getStartTime());
        }
        _prevTimeDirection = _currTimeDirection;
        _currTimeDirection = TimeIs.DECREASING;
        setListlength(-1 * Math.abs(listlength));
    }

    /**
     * A null date only clears time; userStartTime and the start flag keep their values.
     */
    public void setStartTime(Date startTime) {
        if (startTime != null) {
            setStartTime(startTime.getTime());
        } else {
            setTime(IGNORE_TIME);
        }
    }

    /**
     * Milliseconds are truncated to seconds, e.g. 1500999 becomes 1500; zero or a negative value
     * clears the start.
     */
    public void setStartTime(long startTime) {
        if (startTime > 0) {
            long start = startTime / 1000;
            userStartTime = start;
            setTime(start);
            _isStartTime = true;
        } else {
            setTime(IGNORE_TIME);
            _isStartTime = false;
            userStartTime = IGNORE_TIME;
        }
    }

    public long getStartTime() {
        return userStartTime;
    }

    public long getRange() {
        return range;
    }

    /**
     * A zero span survives only when both flags are set. For example, an end equal to the start on
     * the first setEndTime call becomes IGNORE_RANGE, because the end flag is set only after this
     * call.
     */
    public void setRange(long range) {
        this.range = range;
        if (range == EventQueryParams.IGNORE_RANGE) {
            userEndTime = EventQueryParams.IGNORE_TIME;
        } else if ((!_isStartTime || !_isEndTime) && range == 0) {
            this.range = EventQueryParams.IGNORE_RANGE;
        }
    }

    /**
     * Unlike setEndTime(long), this sets the end flag even when no start time exists.
     */
    public void setEndTime(Date endTime) {
        if (endTime != null) {
            setEndTime(endTime.getTime());
            _isEndTime = true;
        } else {
            setRange(EventQueryParams.IGNORE_RANGE);
        }
    }

    public long getEndTime() {
        return userEndTime;
    }

    /**
     * With a start, time 1000 and 1600000 ms give end 1600 and range 600; without a start, the
     * absolute end becomes the range. Zero or a negative value clears the end flag, the range and
     * userEndTime.
     */
    public void setEndTime(long endTime) {

        if (endTime > 0) {
            long end = endTime / 1000;
            if (time != IGNORE_TIME) {
                setRange(end - time);
                userEndTime = end;
                _isEndTime = true;
            } else {
                setRange(end);
                userEndTime = end;
            }
        } else {
            _isEndTime = false;
            setRange(IGNORE_RANGE);
        }
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public int getListlength() {
        return listlength;
    }

    /**
     * Zero falls back to defaultListLength; any other value keeps its sign.
     */
    public void setListlength(int listlength) {
        if(listlength == 0){
            this.listlength = defaultListLength;
        }
        else{
            this.listlength = listlength;
        }
    }
    
    public void absListlength(){
        listlength = Math.abs(listlength);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public BitMask getCammask() {
        return cammask;
    }

    public void setCammask(BitMask cammask) {
        this.cammask = cammask;
    }

    public BitMask getAlmmask() {
        return almmask;
    }

    public void setAlmmask(BitMask almmask) {
        this.almmask = almmask;
    }

    public BitMask getVmdmask() {
        return vmdmask;
    }

    public void setVmdmask(BitMask vmdmask) {
        this.vmdmask = vmdmask;
    }

    public BitMask getGpsmask() {
        return gpsmask;
    }

    public void setGpsmask(BitMask gpsmask) {
        this.gpsmask = gpsmask;
    }

    public BitMask getSysmask() {
        return sysmask;
    }

    public void setSysmask(BitMask sysmask) {
        this.sysmask = sysmask;
    }

    /**
     * Only the query fields take part; userStartTime, userEndTime, the flags, the directions,
     * cgiCommand and defaultListLength are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof EventQueryParams) {
            EventQueryParams o = (EventQueryParams) obj;
            return (time == o.time)
                    && (range == o.range)
                    && ((format == null && o.getFormat() == null) || ((format != null) && (format.equals(o.getFormat()))))
                    && (listlength == o.listlength)
                    && ((text == null && o.text == null) || ((text != null) && (text.equals(o.text))))
                    && ((cammask == null && o.cammask == null) || ((cammask != null) && (cammask.equals(o.cammask))))
                    && ((almmask == null && o.almmask == null) || ((almmask != null) && (almmask.equals(o.almmask))))
                    && ((vmdmask == null && o.vmdmask == null) || ((vmdmask != null) && (vmdmask.equals(o.vmdmask))))
                    && ((gpsmask == null && o.gpsmask == null) || ((gpsmask != null) && (gpsmask.equals(o.gpsmask))))
                    && ((sysmask == null && o.sysmask == null) || ((sysmask != null) && (sysmask.equals(o.sysmask))));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = 1;
        hash = 31 * hash + (int) (time ^ (time >>> 32));
        hash = 31 * hash + (int) (range ^ (range >>> 32));
        hash = 31 * hash + (format == null ? 0 : format.hashCode());
        hash = 31 * hash + (listlength ^ (listlength >>> 32));
        hash = 31 * hash + (text == null ? 0 : text.hashCode());
        hash = 31 * hash + (cammask == null ? 0 : cammask.hashCode());
        hash = 31 * hash + (almmask == null ? 0 : almmask.hashCode());
        hash = 31 * hash + (vmdmask == null ? 0 : vmdmask.hashCode());
        hash = 31 * hash + (gpsmask == null ? 0 : gpsmask.hashCode());
        hash = 31 * hash + (sysmask == null ? 0 : sysmask.hashCode());
        return hash;
    }

    /**
     * Restores _rangeMax only when the last setForward or setBackward changed direction and the
     * range has shrunk to zero with a bound set. With the default IGNORE_RANGE, this also clears
     * userEndTime.
     */
    public void resetRange() {
        if (_prevTimeDirection != _currTimeDirection & isAtRangeLimit()) {
            System.out.print("-> range reset");
            setRange(_rangeMax);
            setRangeReset(true);
        } else {
            setRangeReset(false);
        }
        System.out.println();
    }

    private boolean isAtRangeLimit() {
        // By operator precedence this reads as (a bound is set) and (range is zero).
        return ((_isStartTime || _isEndTime) & range == 0);
    }

    private boolean isRangeSet() {
        return (_isStartTime && _isEndTime);
    }

    private void setRangeReset(boolean b) {
    }

    private void setPrevTimeDirection(TimeIs t) {
        _prevTimeDirection = t;
    }

    private TimeIs getPrevTimeDirection() {
        return _prevTimeDirection;
    }

    private void setCurrTimeDirection(TimeIs t) {
        _currTimeDirection = t;
    }

    private TimeIs getCurrTimeDirection() {
        return _currTimeDirection;
    }

    private boolean isEndTime() {
        return _isEndTime;
    }

    private void setEndTime(boolean b) {
        _isEndTime = b;
    }

    private boolean isStartTime() {
        return _isStartTime;
    }

    private void setStartTime(boolean b) {
        _isStartTime = b;
    }
    
}
