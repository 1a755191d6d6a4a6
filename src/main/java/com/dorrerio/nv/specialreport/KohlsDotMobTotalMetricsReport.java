/*
 * Builds a two-row comparison of order conversion, order total, order count, average order value
 * and session count from the session aggregate table. One row covers the requested window and the
 * other the same window one day or one week earlier. getJSONReportDetails parses the filter,
 * appends a label row to the inherited jsonArray, runs the UNION ALL of two getQuery results and
 * passes the labels in column order to transformResultant.
 */
package com.dorrerio.nv.specialreport;

import com.dorrerio.nv.util.Config;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class KohlsDotMobTotalMetricsReport extends NVSpecialReportUtility
{
  @Override
  public JSONArray getJSONReportDetails(String startTimeStamp, String endTimeStamp, String reportFilter)
  {
    long startTime = Long.parseLong(startTimeStamp);
    long endTime = Long.parseLong(endTimeStamp);
    String type = "";
    
    // The window is converted to seconds minus the configured epoch offset before the filter is
    // read, so the shifted window below is in the same units.
    startTime = startTime / 1000 - Config.getCavEpochDiff();
    endTime = endTime / 1000 - Config.getCavEpochDiff();
    
    int channel = -2;
    String deviceType = "overall";
    String reportType = "daily";
    // comparison offset in seconds
    long interval = 86400L;
    
    // Recognised keys are type, reporttype and devicetype, e.g.
    // "reporttype:weekly,devicetype:mobile"; other keys are ignored.
    if(!reportFilter.trim().equals(""))
    {
      String [] filterList = reportFilter.split(",");

      for(int i = 0; i < filterList.length; i++)
      {
        String[] token = filterList[i].split(":");

        if(token[0].equals("type"))
        {
          type = token[1];
        }
        else if(token[0].equals("reporttype"))
        {
          reportType = token[1];
        }
        else if(token[0].equals("devicetype"))
        {
          deviceType = token[1];
        }
      }
    }
    
    // Only "weekly" switches to a seven-day offset (7 × 86400 seconds).
    if(reportType.equals("weekly"))
      interval = 604800L;
    
    JSONObject labelRow = new JSONObject();
    labelRow.put("oconv", "Order Conversion(%)");
    labelRow.put("ot", "Order Total($)");
    labelRow.put("oc", "No of Orders");
    labelRow.put("avgorder", "Average Order Value($)");
    labelRow.put("totsession", "Total Sessions");

    jsonArray.add(labelRow);
    
    String query = getQuery(startTime, endTime, type, deviceType);
    query += " UNION ALL ";
    query += getQuery(startTime - interval, endTime - interval, type, deviceType);
    
    JSONArray results = executeQuery(query, startTimeStamp, endTimeStamp, new String[]{"nvsessionaggregatetable"});
    
    for(int i = 0; i < results.size(); i++)
    {
      jsonArray.add(results.get(i));
    }
    
    return transformResultant("Order Conversion(%),Order Total($),No of Orders,Average Order Value($),Total Sessions");
  }
  
  /**
   * Builds one aggregate SELECT over [startTime, endTime). "overall" in any letter case drops the
   * device condition; any other value is compared by equality after doubling its single quotes, so
   * o'x becomes 'o''x'. Conversion is orders × 100 / sessions rounded to 2 places, and average
   * order value is total / orders; each falls back to 0 when its divisor is 0.
   */
  private String getQuery(long startTime, long endTime, String type, String deviceType)
  {
    String query = "";
    
    if(deviceType.toLowerCase().equals("overall"))
    {
      query = "select case when sum(total_session) > 0 then round((sum(no_of_order) * 100.0)/sum(total_session),2) else 0 end as oconv, to_char(sum(orderamount), 'FM$999,999,999,990D00') as ot,"
            + " to_char(sum(no_of_order),'FM999,999,999,990D00') as oc, case when sum(no_of_order)>0 then to_char(((sum(orderamount) * 1.0)/sum(no_of_order)),'FM$999,999,999,990D00') else '0' end as avgorder,"
            + " to_char(sum(total_session),'FM999,999,999,990D00') as totsession  from nvsessionaggregatetable_" + getClientId() + " "
            + " where timestamp >= " + startTime + " and timestamp < " + endTime;
    }
    else
    {
      query = "select case when sum(total_session) > 0 then round((sum(no_of_order) * 100.0)/sum(total_session),2) else 0 end as oconv, to_char(sum(orderamount), 'FM$999,999,999,990D00') as ot,"
            + " to_char(sum(no_of_order),'FM999,999,999,990D00') as oc, case when sum(no_of_order)>0 then to_char(((sum(orderamount) * 1.0)/sum(no_of_order)),'FM$999,999,999,990D00') else '0' end as avgorder,"
            + " to_char(sum(total_session),'FM999,999,999,990D00') as totsession  from nvsessionaggregatetable_" + getClientId() + ""
            + " where devicetype = '" + deviceType.replace("'", "''") + "' and timestamp >= " + startTime + " and timestamp < " + endTime;
    }
    
    return query;
  }
}
