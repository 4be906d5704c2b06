/*
 * Converts millisecond spans to days, hours, minutes or an hh:mm:ss string by integer division,
 * and computes the next local clock time for weekly or daily schedules.
 */
package com.welnorex.podcast;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Time related Utility functions.
 */
public final class TimeUtils {
	
  /** Millisecond time to day unit. */
  public static int toDays(final long timeMillis) {
    // 86400000 ms is one day; division truncates, so 1.9 days gives 1.
    return (int) (timeMillis / 86400000L);
  }

  /** Return the next weekly absolute time in milliseconds. */
  public static long nextWeeklyTime(
    final int hour,
    final int minute,
    final int weekDay)
  {
    final GregorianCalendar c = new GregorianCalendar();
    c.set(Calendar.DAY_OF_WEEK, weekDay);
    c.set(Calendar.HOUR_OF_DAY, hour);
    c.set(Calendar.MINUTE, minute);
    c.set(Calendar.SECOND, 0);
    // If this week's slot has already passed, move it to the same slot next week.
    if (System.currentTimeMillis() > c.getTimeInMillis())
      c.add(Calendar.DAY_OF_MONTH, 7);
    return c.getTimeInMillis();
  }

  /** Return the next daily absolute time in milliseconds. */
  public static long nextDailyTime(
    final int hour,
    final int minute,
    final long periodMillis)
  {
    final GregorianCalendar cal = new GregorianCalendar();
    // Start from tomorrow at the given time, then step back whole periods while a step back is
    // still in the future. For example, with a 12-hour period at 09:00 and now at 14:00, tomorrow
    // 09:00 steps back once to today 21:00.
    cal.add(Calendar.DAY_OF_MONTH, 1);
    cal.set(Calendar.HOUR_OF_DAY, hour);
    cal.set(Calendar.MINUTE, minute);
    cal.set(Calendar.SECOND, 0);

    long time = cal.getTimeInMillis();
    final long now = System.currentTimeMillis();
    while (time - periodMillis > now)
      time -= periodMillis;
    return time;
  }

  private static void appendTwoDigits(
    final StringBuilder sb,
    final int number)
  {
    // Pads 0..9 with a leading zero, e.g. 7 gives 07.
    if (number < 10)
      sb.append('0').append(number);
    else
      sb.append(number);
  }

  /** Millisecond time to hour unit.	 */
  public static int toHours(final long timeMillis) {
    return (int) (timeMillis / (60L * 60L * 1000L));
  }

  /** Millisecond time to minute unit.	 */
  public static int toMinutes(final long timeMillis) {
    return (int) (timeMillis / (60L * 1000L));
  }

  /** Format milliseconds as hh:mm:ss, with hours wrapped at 24. */
  public static String formatDuration(final long millis) {
    final long totalSeconds = millis / 1000L;
    final int seconds = (int) (totalSeconds % 60);
    final int minutes = (int) ((totalSeconds / 60) % 60);
    // Hours past a day wrap, so 90000000 ms (25 h) formats as 01:00:00.
    final int hours = (int) ((totalSeconds / 3600) % 24);

    // Format: 00:00:00
    final StringBuilder sb = new StringBuilder();
    appendTwoDigits(sb, hours);
    sb.append(':');
    appendTwoDigits(sb, minutes);
    sb.append(':');
    appendTwoDigits(sb, seconds);
    return sb.toString();
  }
}
