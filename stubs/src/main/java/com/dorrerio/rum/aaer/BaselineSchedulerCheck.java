package com.dorrerio.rum.aaer;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.ExecutionDateTime;
import com.dorrerio.nv.util.Log;

import java.util.TimeZone;

/**
 * Stand-in for the larger program's baseline scheduler check (loaded by name by
 * NVDataContainer.loadBaselineScheduler at start-up and on a metadata reload), which is not part of
 * this tree: when config.ini nv.rum.auto_baseline is true it generates the baseline of the seven days
 * before today with BaselineGeneration; otherwise it leaves the stored baseline as it is.
 */
public class BaselineSchedulerCheck
{
  private static final String className = "BaselineSchedulerCheck";

  public void taskCheck() throws Exception
  {
    if(!"true".equalsIgnoreCase(Config.getValue("nv.rum.auto_baseline")))
      return;
    long day = 86400000L;
    String from = ExecutionDateTime.convertDateTimeStampToFormattedString(System.currentTimeMillis() - 7 * day, "MM/dd/yyyy", TimeZone.getDefault());
    String to = ExecutionDateTime.convertDateTimeStampToFormattedString(System.currentTimeMillis() - day, "MM/dd/yyyy", TimeZone.getDefault());
    Log.debugLog(className, "taskCheck", "", "", "auto baseline " + from + " - " + to + ": " + new BaselineGeneration().generateBaseline(from, to));
  }
}
