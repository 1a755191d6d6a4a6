/*
 * Stateless static helpers. The sid helpers treat a session id as a decimal number and pull fields
 * out of its bits; the last-view helpers turn a phrase into a start instant counted back from the
 * current clock; getSegmentList builds the value list that getSegmentFilterStr wraps in an SQL IN
 * clause. Times are formatted through ExecutionDateTime in a fixed zone at the system's current
 * offset.
 */
package com.dorrerio.nv.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers shared by the services: session id fields, user-segment mask lists, last-view windows,
 * formatting and encoding.
 */
public class NVUtils
{
  private static String className = "NVUtils";
  /**
   * The digits between capture_ or feedback_ and the next underscore; find takes the first such
   * match in the name.
   */
  private static final Pattern CAPTURE_SID = Pattern.compile("(?:capture|feedback)_(\\d+)_");

  /** URL-encodes with UTF-8 (spaces become '+'). */
  public static String encodeAll(String data)
  {
    try
    {
      return URLEncoder.encode(data, "UTF-8");
    }
    catch(UnsupportedEncodingException e)
    {
      // UTF-8 is a charset every JVM must support, so this branch does not run.
      return data;
    }
  }

  public static String decodeAll(String data)
  {
    try
    {
      return URLDecoder.decode(data, "UTF-8");
    }
    catch(UnsupportedEncodingException | IllegalArgumentException e)
    {
      // A malformed escape, such as a '%' not followed by two hex digits, makes decode throw, and
      // the input comes back unchanged.
      return data;
    }
  }

  public static String encodeURIComponent(String data)
  {
    return NVQueryUtils.encodeURIComponent(data);
  }

  public static String base64Decode(String data)
  {
    // The MIME decoder skips line breaks and other characters outside the base64 alphabet; the
    // bytes are read as UTF-8.
    return new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8);
  }

  /** The session start, in seconds since the epoch offset, is held in the high 32 bits of the sid. */
  public static long getSessionStartTimeFromSID(String sid)
  {
    // BigDecimal accepts any decimal text and drops a fraction; the BigInteger shift keeps values
    // beyond long's range. Example: a sid of 4294967296005 (1000 times 2^32 plus 5) gives 1000.
    return new BigDecimal(sid.trim()).toBigInteger().shiftRight(32).longValue();
  }

  /** The HPD instance that captured a session: bits 24-31 of the sid, as three digits. */
  public static String getHpdId(String sid)
  {
    // longValue keeps the low 64 bits of the integer part, then bits 24-31 are taken. Example: a
    // sid of 117440512 (7 times 2^24) gives "007".
    long instance = (new BigDecimal(sid.trim()).longValue() >> 24) & 255;
    return String.format("%03d", instance);
  }

  /** The sid of a page-dump or feedback file name (capture_<sid>_..., feedback_<sid>_...), or null. */
  public static String getSidFromPagedumpPath(String path)
  {
    if(path == null)
      return null;
    // Only the part after the last '/' is searched; with no '/' lastIndexOf gives -1, so the whole
    // path is used.
    Matcher m = CAPTURE_SID.matcher(path.substring(path.lastIndexOf('/') + 1));
    return m.find() ? m.group(1) : null;
  }

  /** A duration in seconds as mm:ss, or hh:mm:ss from one hour on. */
  public static String calculateTime(long seconds)
  {
    // Example: 3725 gives h 1, m 2, s 5 and "01:02:05"; 125 gives "02:05".
    long h = seconds / 3600, m = (seconds % 3600) / 60, s = seconds % 60;
    if(h > 0)
      return String.format("%02d:%02d:%02d", h, m, s);
    return String.format("%02d:%02d", m, s);
  }

  /** Formats a time given in seconds since the epoch offset, in the system time zone. */
  public static String setDateFormatWithEpoch(String format, long timeRelToCavEpoch)
  {
    // The offset is added in seconds before scaling to milliseconds.
    return ExecutionDateTime.convertDateTimeStampToFormattedString((timeRelToCavEpoch + Config.getCavEpochDiff()) * 1000, format, ExecutionDateTime.getSystemTimeZoneUTCOffset());
  }

  public static boolean validateDateTime(String date, String format)
  {
    return ExecutionDateTime.isValidDate(date, format);
  }

  public static String[] convertArrayListToStrArray(ArrayList<String> list)
  {
    return list.toArray(new String[0]);
  }

  /** A screen size without a mapping: the raw value holds the width in its high 16 bits, the height in the low ones. */
  public static String getScreenResolutionOnNonMapping(int screenResolution)
  {
    // The unsigned shift keeps a set top bit from giving a negative width: 83886880 (0x05000320)
    // gives "1280x800".
    return (screenResolution >>> 16) + "x" + (screenResolution & 0xFFFF);
  }

  /** A connection to an http or https URL; a malformed URL or a failure to open throws UncheckedIOException. */
  public static HttpURLConnection getURLConnection(String url)
  {
    try
    {
      // Only http and https URLs yield an HttpURLConnection; another scheme fails the cast with a
      // ClassCastException, which is not wrapped. No connection is made until the caller uses it.
      return (HttpURLConnection) new URL(url).openConnection();
    }
    catch(IOException e)
    {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * The start of a last-view window ("<count> Minutes|Hour|Hours|Day|Week|Month|Year") before
   * now, in epoch milliseconds.
   */
  public static long getLastViewStartTimeInMillis(String lastView)
  {
    // Split on single spaces: a missing unit throws ArrayIndexOutOfBoundsException, a non-numeric
    // count throws NumberFormatException, and a doubled space leaves an empty unit that falls to
    // the default branch.
    String[] split = lastView.trim().split(" ");
    long count = Long.parseLong(split[0]);
    long now = System.currentTimeMillis();
    switch(split[1])
    {
      case "Minutes":
        // count is a long, so the products are computed in long and do not overflow for large
        // counts.
        return now - count * 60 * 1000;
      case "Hour":
      // Only Hour has a singular and a plural form; "2 Days" or "1 Minute" falls to the default
      // branch.
      case "Hours":
        return now - count * 60 * 60 * 1000;
      case "Day":
        return now - count * 24 * 60 * 60 * 1000;
      case "Week":
        return now - count * 7 * 24 * 60 * 60 * 1000;
      case "Month":
        // Months and years go through Calendar, so their length follows the calendar; the count is
        // cast to int.
        return getLastMonthInMillis((int) count);
      case "Year":
        return getLastYearInMillis((int) count);
      default:
        Log.errorLog(className, "getLastViewStartTimeInMillis", "", "", "Unknown unit in last view - " + lastView);
        // An unknown unit yields now, a window of zero length.
        return now;
    }
  }

  public static String getFormattedLastViewStartTime(String lastView, String format)
  {
    return ExecutionDateTime.convertDateTimeStampToFormattedString(getLastViewStartTimeInMillis(lastView), format, ExecutionDateTime.getSystemTimeZoneUTCOffset());
  }

  public static long getLastMonthInMillis(int months)
  {
    Calendar cal = Calendar.getInstance();
    // Calendar.add clamps the day, so stepping back from the 31st into a 30-day month gives the
    // 30th.
    cal.add(Calendar.MONTH, -months);
    return cal.getTimeInMillis();
  }

  public static long getLastYearInMillis(int years)
  {
    Calendar cal = Calendar.getInstance();
    cal.add(Calendar.YEAR, -years);
    return cal.getTimeInMillis();
  }

  /**
   * The segmentmask values of sessions that belong to any of the selected segments: every
   * combination of the defined segments' bits (bit = segment id) that holds a selected bit, as a
   * comma-separated list.
   */
  public static String getSegmentList(int[] definedSegmentIds, int[] selectedSegmentIds)
  {
    // Ids are meant to be 0-63; a long shift uses only the low six bits of the distance, so id 64
    // lands on bit 0.
    long selected = 0;
    for(int id : selectedSegmentIds)
      selected |= 1L << id;
    // Selected bits are folded in, so a selected id missing from the defined list still appears in
    // the combinations.
    long defined = selected;
    for(int id : definedSegmentIds)
      defined |= 1L << id;
    StringBuilder list = new StringBuilder();
    // walks every subset of the defined bits
    for(long mask = defined; mask != 0; mask = (mask - 1) & defined)
    {
      // Example: defined bits 1 and 2 (mask 6) with bit 1 selected (mask 2) walk 6, 4, 2 and give
      // "6,2", largest first; 0 is never listed, and with nothing selected the list is empty.
      if((mask & selected) != 0)
        list.append(list.length() > 0 ? "," : "").append(mask);
    }
    return list.toString();
  }

  public static String getSegmentFilterStr(int[] definedSegmentIds, int[] selectedSegmentIds)
  {
    // With an empty list the clause reads "IN ()".
    return "IN (" + getSegmentList(definedSegmentIds, selectedSegmentIds) + ")";
  }
}
