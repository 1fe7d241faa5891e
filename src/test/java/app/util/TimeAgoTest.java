/*
 * Checks which unit TimeAgo.timeAgo picks for a date that lies a given number of milliseconds
 * before now, from seconds up to years.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

public class TimeAgoTest {

    private static String ago(long millis) {
        return TimeAgo.timeAgo(new Date(System.currentTimeMillis() - millis));
    }

    @Test
    public void eachRangeHasItsUnit() {
        long minute = 60000, hour = 60 * minute, day = 24 * hour;
        // A date 5 s in the future still reads as one second ago.
        assertEquals("1秒前", ago(-5000));
        // The extra 500 ms keep the age inside its range while the test runs.
        assertEquals("10秒前", ago(10500));
        assertEquals("5分钟前", ago(5 * minute + 500));
        // Fifty minutes already rounds up to one hour.
        assertEquals("1小时前", ago(50 * minute));
        assertEquals("3小时前", ago(3 * hour + 500));
        assertEquals("昨天", ago(30 * hour));
        assertEquals("5天前", ago(5 * day + 500));
        assertEquals("2月前", ago(65 * day));
        assertEquals("1年前", ago(400 * day));
    }
}
