/*
 * Each call builds a fresh SimpleDateFormat, so no formatter is shared between threads, and makes
 * it strict, so out-of-range fields such as month 13 or day 31 of a 30-day month fail instead of
 * rolling over. The fixed zones are built from the offset in force at the moment of the call.
 */
package com.dorrerio.nv.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Conversions between epoch milliseconds and formatted dates. A null time zone means the JVM's
 * default one.
 */
public class ExecutionDateTime
{
  private static String className = "ExecutionDateTime";

  private static SimpleDateFormat formatter(String format, TimeZone timeZone)
  {
    SimpleDateFormat sdf = new SimpleDateFormat(format);
    sdf.setLenient(false);
    if(timeZone != null)
      sdf.setTimeZone(timeZone);
    return sdf;
  }

  public static String convertDateTimeStampToFormattedString(long timeStamp, String format, TimeZone timeZone)
  {
    return formatter(format, timeZone).format(new Date(timeStamp));
  }

  /** Returns -1 (and logs) when the date does not match the format. */
  public static long convertFormattedDateToMilliscond(String date, String format, TimeZone timeZone)
  {
    try
    {
      // Surrounding spaces are trimmed; a null date throws NullPointerException, caught below like
      // a parse failure.
      return formatter(format, timeZone).parse(date.trim()).getTime();
    }
    catch(ParseException | NullPointerException e)
    {
      Log.errorLog(className, "convertFormattedDateToMilliscond", "", "", "Cannot parse '" + date + "' as " + format);
      return -1;
    }
  }

  public static boolean isValidDate(String date, String format)
  {
    try
    {
      // parse(String) need not use the whole text, so trailing characters after a matching date
      // still count as valid; unlike the conversion above, the text is not trimmed first.
      formatter(format, null).parse(date);
      return true;
    }
    catch(ParseException | NullPointerException e)
    {
      return false;
    }
  }

  /** The system's current offset from GMT, as a fixed zone named like GMT+05:30. */
  public static TimeZone getSystemTimeZoneGMTOffset()
  {
    return fixedZone("GMT");
  }

  /** The system's current offset from UTC, as a fixed zone named like UTC+05:30. */
  public static TimeZone getSystemTimeZoneUTCOffset()
  {
    return fixedZone("UTC");
  }

  private static TimeZone fixedZone(String prefix)
  {
    // Offset at the current instant, daylight saving included; the zone built from it keeps that
    // offset for any time it formats. Example: 19800000 ms gives 330 minutes, then 5 hours and 30
    // minutes, so the id ends in +05:30; -18000000 gives -05:00.
    int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
    int minutes = Math.abs(offset) / 60000;
    String id = String.format("%s%s%02d:%02d", prefix, offset < 0 ? "-" : "+", minutes / 60, minutes % 60);
    // A SimpleTimeZone made this way has no daylight-saving rules.
    return new SimpleTimeZone(offset, id);
  }
}
