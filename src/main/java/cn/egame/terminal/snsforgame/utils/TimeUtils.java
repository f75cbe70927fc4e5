/*
 * Turns dates into whole-year ages and short relative-time labels. computeAge parses a yyyy-MM-dd
 * birthday, and computeTimeText yields a count with a minute, hour or day suffix, or a formatted
 * date past 30 days. Every computeTimeText call shares the static FORMATTER and CALENDAR.
 */
package cn.egame.terminal.snsforgame.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
	
	private static final String DATE_FORMAT = "yyyy/MM/dd HH:mm";
	private static final SimpleDateFormat FORMATTER = new SimpleDateFormat(DATE_FORMAT);
	private static final Calendar CALENDAR = Calendar.getInstance();

    /**
     * Age is (elapsed days + 1) / 365 in integer division, ignoring leap days; e.g. 3650 elapsed
     * days give 3651 / 365 = 10. Unparsable text returns 0.
     */
    public static int computeAge(String birthDay) {
        long now = new Date().getTime();
        long birthDayLong;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date birthDayDate = simpleDateFormat.parse(birthDay);
            int day = 24 * 60 * 60 * 1000;
            int year = 365;
            birthDayLong = birthDayDate.getTime();
            return (int) (((now - birthDayLong) / day + 1) / year);
        } catch (ParseException e) {
            return 0;
        }
    }
    
    /**
     * Non-positive time returns an empty string; a time in the future returns TIME_JUST.
     */
    public static String computeTimeText(long time) {
		if (time <= 0) {
			return "";
		}
		long t = System.currentTimeMillis() - time;
		if (t < 0) {
			return SpecifyString.TIME_JUST;
		}
		// Example: t = 90,061,000 ms (1 day, 1 h, 1 min, 1 s) gives day 1 and the day suffix; only
		// whole days count.
		long day = t / (1000 * 60 * 60 * 24);
		if (day > 0 && day <= 30) {
			return new StringBuilder(String.valueOf(day)).append(
					SpecifyString.TIME_DAY).toString();
		} else if (day > 30) {
			// Older than 30 days shows the absolute date as yyyy/MM/dd HH:mm in the default time
			// zone.
			CALENDAR.setTimeInMillis(time);
			return FORMATTER.format(CALENDAR.getTime());
		} else {
			// Reached only when day is 0; e.g. t = 7,500,000 ms gives hour 2.
			long hour = t % (1000 * 60 * 60 * 24) / (1000 * 60 * 60);
			if (hour > 0) {
				return new StringBuilder(String.valueOf(hour))
						.append(SpecifyString.TIME_HOUR).toString();
			} else {
				// E.g. t = 150,000 ms gives minute 2; anything under 60 s falls through to
				// TIME_JUST.
				long minute = t % (1000 * 60 * 60 * 24) % (1000 * 60 * 60)
						/ (1000 * 60);
				if (minute > 0) {
					return new StringBuilder(String.valueOf(minute))
							.append(SpecifyString.TIME_MINUTE).toString();
				}
				return SpecifyString.TIME_JUST;
			}
		}
	}
    /**
     * Display strings; TIME_JUST, TIME_MINUTE, TIME_HOUR and TIME_DAY are what computeTimeText
     * returns or appends to a count.
     */
    public static class SpecifyString {
		public static final String SIZE = "M";
		public static final String ME = "我";
		public static final String HE = "他";
		public static final String TIME_JUST = "刚刚";
		public static final String TIME_MINUTE = "分钟前";
		public static final String TIME_HOUR = "小时前";
		public static final String TIME_DAY = "天前";
		public static final String TIME_NEAR_COMPLETED = "近期达成";
		public static final String TIME_DAY_COMPLETED = "天前达成";
		public static final String TIME_HOUR_COMPLETED = "小时前达成";
		public static final String TIME_MINUTE_COMPLETED = "分钟前达成";

	}
}
