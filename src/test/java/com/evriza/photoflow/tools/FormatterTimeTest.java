/*
 * Checks where FormatterTime.GetDistance steps from "just now" to minutes, hours, days and, from
 * seven days on, a full date. It takes millis as a number or as numeric text and returns other
 * text unchanged. StringFormatter cuts names past ten characters.
 */
package com.evriza.photoflow.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class FormatterTimeTest {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    @Test
    public void distancesStepAtEachBoundaryAndOlderTimesShowTheDate() {
        FormatterTime formatter = new FormatterTime();
        long now = System.currentTimeMillis();
        assertEquals("刚刚", formatter.GetDistance(now - MINUTE + 30000));
        assertEquals("1分钟前", formatter.GetDistance(now - MINUTE));
        assertEquals("1小时前", formatter.GetDistance(now - HOUR));
        assertEquals("1天前", formatter.GetDistance(now - DAY));
        // The 30-second margins keep each case on its side of the boundary while the clock runs
        // between now and the call.
        assertEquals("6天前", formatter.GetDistance(now - 7 * DAY + 30000));
        assertTrue(formatter.GetDistance(now - 7 * DAY).matches("\\d{4}-\\d\\d-\\d\\d, \\d\\d:\\d\\d"));
        // Built in the default time zone with a zero-based month, so the expected text is that
        // local time.
        long old = new GregorianCalendar(2015, Calendar.MARCH, 4, 5, 6).getTimeInMillis();
        assertEquals("2015-03-04, 05:06", formatter.GetDistance(old));
        assertEquals("3小时前", formatter.GetDistance(String.valueOf(now - 3 * HOUR)));
        assertEquals("2小时前", formatter.GetDistance("2小时前"));
    }

    @Test
    public void longNamesAreCutToTenCharacters() {
        assertEquals("0123456789", FormatterTime.StringFormatter("0123456789"));
        assertEquals("0123456789…", FormatterTime.StringFormatter("0123456789A"));
    }
}
