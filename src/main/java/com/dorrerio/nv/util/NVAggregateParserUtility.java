/*
 * Decides whether a report request can be answered from an aggregate table rather than by
 * processing raw data. Per-report settings come from an .aprof file and a per-table last-processed
 * time comes from an .lpt file, both under the HPD root's rum/reports directory. Both check
 * methods first load the settings through getParserConfig; checkAggregateDataPresent also reads
 * the last-processed time and compares the requested range against it and the progress interval.
 */
package com.dorrerio.nv.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class NVAggregateParserUtility
{
  private static String className = "NVAggregateParserUtility";

  /**
   * Returns false whenever the settings file cannot be read, so a report without a usable .aprof
   * always goes to raw data.
   */
  public static boolean checkAggregateDataPresent(long startTime, long endTime, String reportName, int bucketDuration, boolean isAggregateTableOk){
    
    NVAggregateParserConfig config = getParserConfig(reportName);
    
    if(config == null)
      return false;

    Log.debugLog(className, "checkAggregateDataPresent", "", "", ", Progress Interval : " + config.getProgressInterval() + ", start time : " + startTime + ", end time : "  + endTime);
    // A missing, empty or unparsable .lpt file gives 0, which makes both branches below reject
    // positive start and end times.
    long lastProcessedTime = getLastProcessTime(config.getTableName());

    // A nonzero bucket shorter than the progress interval is rejected; a bucket of 0 skips this
    // test.
    if (bucketDuration != 0 && bucketDuration < config.getProgressInterval())
      return false;

    if(isAggregateTableOk)
    {
      // Example: interval 300, range 1000 to 2000, last processed 2500: 2000 <= 2500 and 1000 >=
      // 300, so true.
      if(endTime <= lastProcessedTime && (endTime - startTime) >= config.getProgressInterval()) 
      {
        Log.debugLog(className, "checkAggregateDataPresent", "", "", "Fetching from aggregate table");
        return true;
      }
      else
        return false;
    }
    else 
    {
      // Use the aggregate table only if at least 60% of the requested range has already been processed
      if(startTime < lastProcessedTime && (lastProcessedTime - startTime >= ((double)(endTime - startTime)) * 0.6 && (endTime - startTime) >= config.getProgressInterval())) 
      {
        Log.debugLog(className, "checkAggregateDataPresent", "", "", "Fetching from aggregate table");
        return true;
      }
      else
      {
        Log.debugLog(className, "checkAggregateDataPresent", "", "", "Processing raw data.");
        return false; 
      }
    }
  }

  /**
   * Applies only the bucket rule, with no time check; an unreadable settings file gives false.
   */
  public static boolean checkForAggregateBucket(long startTime, long endTime, String reportName, int bucketDuration)
  {
    Log.debugLog(className, "checkForAggregateBucket", "", "", "Method Start ");
    NVAggregateParserConfig config = getParserConfig(reportName);

    if(config == null)
    {
      return false;
    }

    if(Log.getDebugLevel() > 2)
      Log.debugLog(className, "checkForAggregateBucket", "", "", "bucketDuration=>" + bucketDuration + " ProgressInterval=>" + config.getProgressInterval());

    if (bucketDuration != 0 && bucketDuration < config.getProgressInterval())
      return false;
    else
      return true;
  }

  /**
   * Takes the second whitespace-separated token of the lines starting PROGRESS_INTERVAL and
   * TABLE_NAME.
   */
  public static NVAggregateParserConfig getParserConfig(String reportName)
  {
    Log.debugLog(className, "getParserConfig", "", "", "Method Start ");

    NVAggregateParserConfig config = new NVAggregateParserConfig();
    long progressInterval = 0l;
    String tableName = "";
    String line;
    long l = 0;
    String aprofPath = Config.getHPDRootPath() + "/rum/reports/";

    try(BufferedReader br = new BufferedReader(new FileReader(new File(aprofPath + reportName + ".aprof"))))
    {
      while ((line = br.readLine()) != null)
      {
        if (line.startsWith("PROGRESS_INTERVAL"))
        {
          progressInterval = Long.parseLong(line.split("\\s+")[1]);
          config.setProgressInterval(progressInterval);
          // Returns as soon as both keys are seen, in either order.
          if (!tableName.equals(""))
            return config;
        }
        else if (line.startsWith("TABLE_NAME"))
        {
          tableName = line.split("\\s+")[1];
          config.setTableName(tableName);
          // An interval of 0 does not count as found, so scanning continues.
          if (progressInterval > 0l)
            return config;
        }
      }
    }
    catch (Exception e)
    {
      // Any failure, such as a missing file, a non-numeric interval or a key with no value, gives
      // null.
      return null;
    }
    // Reached when the file ends before both keys are found, leaving any absent one at its
    // default.
    return config;
  }

  public static long getLastProcessTime(String tableName)
  {
    Log.debugLog(className, "getLastProcessTime", "", "", "Method Start ");

    String pTableName = "";
    long lastProcessTime = 0l;
    String lastProcessTimeFile = Config.getHPDRootPath() + "/rum/reports/";
    // The file name is the table name with a leading dot and an .lpt suffix.
    try(BufferedReader br = new BufferedReader(new FileReader(new File(lastProcessTimeFile + "." + tableName + ".lpt"))))
    {

      String l = null;
      // Only the first line is read.
      if((l = br.readLine()) != null)
      {
        lastProcessTime = Long.parseLong(l);
      }
    }
    catch (Exception e)
    {
      // The failure is logged and 0 is returned instead of propagating.
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
    }
    return lastProcessTime;
  }
}
