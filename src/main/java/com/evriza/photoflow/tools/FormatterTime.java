package com.evriza.photoflow.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time and name texts for the lists.
 */
public class FormatterTime {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    private static final int NAME_LENGTH = 10;

    /**
     * How long ago the time (epoch millis) was: 刚刚, N分钟前, N小时前, N天前 within a week, the date
     * and time ("yyyy-MM-dd, HH:mm") before that.
     */
    public String GetDistance(long time) {
        // A time in the future gives a negative distance, and so "刚刚".
        long distance = System.currentTimeMillis() - time;
        if (distance < MINUTE) {
            return "刚刚";
        } else if (distance < HOUR) {
            // Integer division truncates: 119 seconds ago is 1分钟前, and 23 h 59 min is 23小时前.
            return distance / MINUTE + "分钟前";
        } else if (distance < DAY) {
            return distance / HOUR + "小时前";
        } else if (distance < 7 * DAY) {
            // Six days 23 hours still shows 6天前; from exactly 7 days on, the date is shown.
            return distance / DAY + "天前";
        }
        // Formatted in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd, HH:mm", Locale.CHINA).format(new Date(time));
    }

    /**
     * The same for a time given as text; text that is not a number is already formatted and is
     * returned as it is.
     */
    public String GetDistance(String time) {
        try {
            return GetDistance(Long.parseLong(time));
        } catch (NumberFormatException e) {
            return time;
        }
    }

    /** A name short enough for a row: longer names are cut and end in "…". */
    public static String StringFormatter(String name) {
        // Counts UTF-16 chars. Ten CJK characters are kept whole; eleven become ten plus "…". A
        // null name throws.
        if (name.length() > NAME_LENGTH) {
            return name.substring(0, NAME_LENGTH) + "…";
        }
        return name;
    }
}
