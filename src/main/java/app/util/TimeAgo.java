/*
 * Turns the time elapsed since a date into a short Chinese "ago" label. It picks the unit from
 * fixed millisecond thresholds, then divides with the chained to* helpers. Every numeric result
 * below 1 is raised to 1.
 */
package app.util;

import java.util.Date;

public class TimeAgo {
    public static String timeAgo(Date date) {
        long time = new Date().getTime() - date.getTime();
        // Future dates give a negative difference and land here, reporting 1 second.
        if (time < 60000) {
            long seconds = toSeconds(time);
            if (seconds <= 0) {
                seconds = 1;
            }
            return seconds + "秒前";
        } else if (time < 2700000) {
            long minutes = toMinutes(time);
            if (minutes <= 0) {
                minutes = 1;
            }
            return minutes + "分钟前";
        } else if (time < 86400000) {
            long hours = toHours(time);
            if (hours <= 0) {
                hours = 1;
            }
            return hours + "小时前";
        } else if (time < 172800000) {
            return "昨天";
        } else if (time < 2592000000L) {
            long days = toDays(time);
            if (days <= 0) {
                days = 1;
            }
            return days + "天前";
        } else if (time < 29030400000L) {
            long months = toMonths(time);
            if (months <= 0) {
                months = 1;
            }
            return months + "月前";
        } else {
            // From 336 days on, days are divided by 365. So 336 days yields 0, which is raised to
            // 1 year.
            long years = toYears(time);
            if (years <= 0) {
                years = 1;
            }
            return years + "年前";
        }
    }

    public static long toSeconds(long date) {
        return date / 1000;
    }

    public static long toMinutes(long date) {
        return toSeconds(date) / 60;
    }

    public static long toHours(long date) {
        return toMinutes(date) / 60;
    }

    public static long toDays(long date) {
        return toHours(date) / 24;
    }

    /**
     * Counts whole 30-day periods, truncated by integer division.
     */
    public static long toMonths(long date) {
        return toDays(date) / 30;
    }

    public static long toYears(long date) {
        return toDays(date) / 365;
    }
}
