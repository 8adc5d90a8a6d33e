/*
 * Checks the strings that DateTimeFormatUtil and DurationFormatter produce for durations, plurals
 * and dates, with the Robolectric application as the context for resources.
 */
package testing.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import app.util.DateTimeFormatUtil;
import app.util.DurationFormatter;

/** The durations and dates the VOD, purchase, player and recording screens show. */
@RunWith(RobolectricTestRunner.class)
public class FormatsTest {

    @Test
    public void durations() {
        // lease time (VodDetails, VodConfirm), time left, a title's length, the player's position
        assertEquals("48 h", DateTimeFormatUtil.formatDurationHours(172_800_000L));
        // 7,260,000 ms is 2 h plus 60,000 ms, so the minute shows; the 172,800,000 ms above is
        // exactly 48 h, with no minutes.
        assertEquals("2 h 1 min", DateTimeFormatUtil.formatDurationHours(7_260_000L));
        // 5,430,000 ms is 1 h 30 min 30 s; the short form drops the seconds.
        assertEquals("1 h 30 min", DateTimeFormatUtil.formatDurationShort(5_430_000L));
        assertEquals("30 min", DateTimeFormatUtil.formatDurationShort(1_800_000L));
        assertEquals("1 h 45 min", DateTimeFormatUtil.formatDuration(6_300_000L));
        assertEquals("45 s", DateTimeFormatUtil.formatDuration(45_000L));
        // 90,061,000 ms is 25 h 1 min 1 s, and the clock does not wrap at 24 hours.
        assertEquals("25:01:01", DateTimeFormatUtil.formatClock(90_061_000L, RuntimeEnvironment.getApplication()).toString());
        // With 48 and true, the result is the lower-case plural alone, without the number.
        assertEquals("hours", DurationFormatter.formatDuration("Hour", 48, true));
        assertEquals("Recordings", DurationFormatter.formatPlural("Recording", 3, false));
    }

    @Test
    public void datesNameTodayAndTomorrow() {
        Context context = RuntimeEnvironment.getApplication();
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 14);
        day.set(Calendar.MINUTE, 5);
        // Today's date at 14:05 shows only the time; the seconds are left as they were, and the
        // expected text stops at minutes.
        assertEquals("14:05", DateTimeFormatUtil.formatDate(context, day.getTimeInMillis()).toString());
        day.add(Calendar.DATE, 1);
        assertEquals("Tomorrow, 14:05", DateTimeFormatUtil.formatDate(context, day.getTimeInMillis()).toString());
        assertEquals("Tomorrow at 14:05", DateTimeFormatUtil.formatDateWithTime(context, day.getTimeInMillis()).toString());
        day.add(Calendar.DATE, 9);
        // Ten days ahead, the date is neither today nor tomorrow, and the text still ends with the
        // time.
        String later = DateTimeFormatUtil.formatDateWithTime(context, day.getTimeInMillis()).toString();
        assertTrue(later, later.endsWith(" at 14:05") && !later.startsWith("Tomorrow"));
    }
}
