/*
 * Every writer goes through write, which is synchronized on the class so lines from concurrent
 * threads of this JVM do not interleave, opens the file in append mode for each line and closes it
 * again, and falls back to standard error when the file cannot be written. The debug level is read
 * from Config once, lazily, and then cached for the life of the process.
 */
package com.dorrerio.nv.util;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Log lines of the program. Every call takes (className, method, "", "", message[, exception]).
 * Lines go to files under the work folder: <NS_WDIR>/webapps/netvision/logs/<prefix>_debug.log
 * (debug), <prefix>_error.log (errors and stack traces, also copied to the debug file),
 * <prefix>_query.log (query durations) and rsync.log / rsync_summary.log (the sync programs),
 * where prefix is Config.logFilePrefix. The debug level is config.ini netvision.debugLevel
 * (default 0); callers compare it before their optional lines, and debugLog writes only above 0.
 */
public class Log
{
  /**
   * A negative value means the level has not been read yet.
   */
  private static int debugLevel = -1;

  public static String getDateTime()
  {
    // A new formatter each call, in the JVM's default zone, with a two-digit year.
    return new SimpleDateFormat("MM/dd/yy HH:mm:ss.SSS").format(new Date());
  }

  public static int getDebugLevel()
  {
    if(debugLevel < 0)
    {
      // Set before parsing, so a bad value leaves 0 and is not retried; errorLog never checks the
      // level, so logging that failure cannot recurse here.
      debugLevel = 0;
      try
      {
        debugLevel = Integer.parseInt(Config.getIntValue("netvision.debugLevel", "0"));
      }
      catch(NumberFormatException e)
      {
        errorLog("Log", "getDebugLevel", "", "", "netvision.debugLevel is not a number");
      }
    }
    return debugLevel;
  }

  public static void debugLog(String className, String method, String arg1, String arg2, String msg)
  {
    // Level 0 drops the line; any positive level writes it.
    if(getDebugLevel() > 0)
      write(Config.logFilePrefix + "_debug.log", line(className, method, arg1, arg2, msg));
  }

  public static void debugLogAlways(String className, String method, String arg1, String arg2, String msg)
  {
    write(Config.logFilePrefix + "_debug.log", line(className, method, arg1, arg2, msg));
  }

  public static void errorLog(String className, String method, String arg1, String arg2, String msg)
  {
    String text = line(className, method, arg1, arg2, "Error: " + msg);
    write(Config.logFilePrefix + "_error.log", text);
    write(Config.logFilePrefix + "_debug.log", text);
  }

  public static void stackTraceLog(String className, String method, String arg1, String arg2, String msg, Throwable e)
  {
    StringWriter trace = new StringWriter();
    // Without an exception only the message (plus a trailing space) is written.
    if(e != null)
      e.printStackTrace(new PrintWriter(trace));
    // Sent through errorLog, so the trace also lands in the debug file.
    errorLog(className, method, arg1, arg2, msg + " " + trace);
  }

  public static void queryDurationLog(String className, String method, long timeRange, long duration, String query)
  {
    // The range and duration take the two argument slots and the query text takes the message
    // slot.
    write(Config.logFilePrefix + "_query.log", line(className, method, "range=" + timeRange, "duration=" + duration + "ms", query));
  }

  public static void rsyncLog(String className, String method, String arg1, String arg2, String msg)
  {
    // The rsync files carry no prefix, so every program writes the same two files.
    write("rsync.log", line(className, method, arg1, arg2, msg));
  }

  public static void rsyncSummaryLog(String summary)
  {
    // Written as given, without the date or the field separators.
    write("rsync_summary.log", summary);
  }

  private static String line(String className, String method, String arg1, String arg2, String msg)
  {
    // Fields are joined by '|' without escaping, so a '|' inside a message reads as a field break.
    return getDateTime() + "|" + className + "|" + method + "|" + arg1 + "|" + arg2 + "|" + msg;
  }

  private static synchronized void write(String fileName, String text)
  {
    // The work path is read on every write, and mkdirs does nothing when the folder already
    // exists.
    File dir = new File(Config.getWorkPath() + "/webapps/netvision/logs");
    dir.mkdirs();
    try(FileWriter out = new FileWriter(new File(dir, fileName), true))
    {
      out.write(text + System.lineSeparator());
    }
    catch(Exception e)
    {
      // Only the text reaches standard error; the write's exception itself is dropped.
      System.err.println(text);
    }
  }
}
