/*
 * Summarises one session's user-timing rows within a time window, grouped by action name and type,
 * into a list of NVAggregateActivityDTO. Each entry carries the average duration, the total row
 * count and the count of rows where ff1=1. The SQL is first passed through
 * NVQueryTable.getStnQuery with second-based bounds and the table list. If that result set is
 * null, the raw SQL runs instead. Any exception is logged, and the rows read before it are still
 * returned.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.dto.NVAggregateActivityDTO;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.webapi.services.NVQueryTable;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;

public class AggregateActivityReport extends NVAggregateActivityDTO
{
  static String className = "AggregateActivityReport";
  /**
   * Read once when the class loads and trimmed; it is used as the suffix of the per-client table
   * name.
   */
  static String clientID = Config.getClientId().trim();

  public static ArrayList<NVAggregateActivityDTO> getAggregateActivityData(BigDecimal sid, long startTime, long endTime, int pageInstance)
  {
    Log.debugLog("AggregateActivityReport", "getAggregateActivityData", "", "", "method starts");
    String st = "";
    ArrayList<NVAggregateActivityDTO> list = new ArrayList<NVAggregateActivityDTO>();
    String arr[] = {"nvusertimingtable"};
    // A pageInstance of -1 or lower drops the page filter, so every page instance of the session
    // is counted.
    st = "select actionname, avg(duration), count(*) as totalcount,count(case when ff1=1 then 1 else null end) as failedcount, type from nvusertimingtable_" + clientID + " where sid = " + sid + (pageInstance > -1 ? " and   pageinstance = " + pageInstance : "");
    st += " and  timestamp >= " + startTime + " and  timestamp <= " + endTime + " group by actionname,type";

    // Only getStnQuery gets these divided values, with integer division, so 90500 becomes 90. The
    // SQL itself compares timestamp with the undivided startTime and endTime.
    long startTimeSec = startTime / 1000;
    long endTimeSec = endTime / 1000;
    ResultSet res = null;
    try
    {
      long time = System.currentTimeMillis();
      res = DBConnectionManager.executeQuery(NVQueryTable.getStnQuery(st, startTimeSec, endTimeSec, arr));
      Log.queryDurationLog("AggregateActivityReport", "getAggregateActivityData", (endTimeSec - startTimeSec), System.currentTimeMillis() - time, NVQueryTable.getStnQuery(st, startTimeSec, endTimeSec, arr));
      // A null result from the transformed query falls back to the plain query string.
      if (res == null)
      {
        res = DBConnectionManager.executeQuery(st);
      }

      while (res.next())
      {
        NVAggregateActivityDTO ad = new NVAggregateActivityDTO();
        ad.setActionName(res.getString("actionname"));
        // The average is read by the label avg because the avg(duration) column has no alias in
        // the query.
        ad.setAvgDuration(res.getDouble("avg"));
        ad.setCount(res.getInt("totalcount"));
        ad.setFailedCount(res.getInt("failedcount"));
        ad.setType(res.getInt("type"));
        list.add(ad);
      }
    }
    catch (Exception ex)
    {
      Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
    }
    Log.debugLog("AggregateActivityReport", "getAggregateActivityData", "", "", "query:" + st);
   return list;
  }
 
}
