/*
 * Builds a comparison table of order and exit-rate metrics for the current window and for the same
 * window shifted back one interval. It repeats this for all terminals, then for terminals whose
 * manufacturer contains NCR, then TOSHIBA. getJSONReportDetails parses the filter, converts the
 * millisecond timestamps to offset seconds and appends a label row to the inherited jsonArray. It
 * then runs three UNION ALL query pairs built by getOrderTotalQuery and appends every returned
 * row. The sessionTypeFilter field carries the parsed session choice into every query string, so
 * it must be set before the first getOrderTotalQuery call.
 */
package com.dorrerio.nv.specialreport;

import com.dorrerio.nv.util.Config;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class JCPTotalMetricsReport48 extends NVSpecialReportUtility
{
  /**
   * SQL fragment ending in "and" that is spliced directly before the timestamp condition in both
   * subqueries; while it is empty, no session type condition is applied.
   */
  private String sessionTypeFilter = "";
  
  @Override
  public JSONArray getJSONReportDetails(String startTimeStamp, String endTimeStamp, String reportFilter)
  {
    long startTime = Long.parseLong(startTimeStamp);
    long endTime = Long.parseLong(endTimeStamp);
    String type = "";
    String reportType = "daily";
    // -1 means no session type was selected
    int session = -1;
    
    // Filter entries are comma-separated key:value pairs, e.g. "reporttype:weekly,session:silver"
    // sets reportType to weekly and session to 1; blank entries are skipped and unknown keys are
    // ignored.
    String []filterList = reportFilter.split(",");
    
    for(String filter: filterList)
    {
      if(filter.trim().equals(""))
        continue;
      
      String []tokens = filter.split(":");
      
      if(tokens[0].equals("reporttype"))
      {
        reportType = tokens[1];
      }
      else if(tokens[0].equals("session"))
      {
        // Only "silver" maps to 1; any other session value selects session type 0.
        if(tokens[1].trim().equals("silver"))
        {          
          session = 1;
        }
        else
        {
          session = 0;
        }
      }
    }
    
    // comparison offset in seconds
    long interval = 86400L;
    
    // Any value other than "weekly" keeps the one-day offset; 604800 is 7 × 86400, so a weekly
    // report compares against the same window one week earlier.
    if(reportType.equals("weekly"))
      interval = 604800L;

    if(session != -1)
      sessionTypeFilter = " sessiontype = "+session+" and ";

    // Incoming timestamps are milliseconds: 1,700,000,000,000 ms becomes 1,700,000,000 s before
    // the configured epoch offset is subtracted, and these seconds are what the timestamp columns
    // are compared against.
    startTime = startTime / 1000 - Config.getCavEpochDiff();
    endTime = endTime / 1000 - Config.getCavEpochDiff();
    
    // Keys match the column aliases produced by getOrderTotalQuery, so this row labels each result
    // column.
    JSONObject labelRow = new JSONObject();
    labelRow.put("oconv", "Order Conversion %");
    labelRow.put("ot", "Order Total $");
    labelRow.put("oc", "# of Orders");
    labelRow.put("regwiseorder", "Average Order per Register $");
    labelRow.put("avgorder", "Average Order Value $");
    labelRow.put("pdpexitrate", "PDP Exit Rate %");
    labelRow.put("shpngbagexitrate", "Shopping Bag Exit Rate %");
    labelRow.put("checkoutexitrate", "Checkout Exit Rate %");
    labelRow.put("pdpioscnt1", "PDP Item Out Of Stock Exit Rate %");
    labelRow.put("ioscnt1", "Item Out Of Stock Exit Rate %");
    labelRow.put("cartabandcount1", "Cart Abandonment Exit Rate %");

    jsonArray.add(labelRow);
    
    // Each getOrderTotalQuery result cross-joins two aggregates that have no GROUP BY, so it
    // yields one row; the UNION ALL pair yields two rows, one for the current window and one for
    // the window shifted back by interval.
    String query = getOrderTotalQuery(startTime, endTime, "");
    query += " UNION ALL ";
    query += getOrderTotalQuery(startTime - interval, endTime - interval, "");
    
    // The raw millisecond arguments and the base table names are passed alongside the built SQL;
    // the rows are appended after the label row in the order returned.
    JSONArray results = executeQuery(query, startTimeStamp, endTimeStamp, new String[]{"jcpaggpagetable", "nvstoreterminaltable"});

    for(int i = 0; i < results.size(); i++)
    {
      jsonArray.add(results.get(i));
    }
    
    startTime = Long.parseLong(startTimeStamp);
    endTime = Long.parseLong(endTimeStamp);
    
    startTime = startTime / 1000 - Config.getCavEpochDiff();
    endTime = endTime / 1000 - Config.getCavEpochDiff();
    
    // The same pair, restricted to terminals whose manufacturer contains NCR through the join
    // branch of getOrderTotalQuery.
    query = getOrderTotalQuery(startTime, endTime, "NCR");
    query += " UNION ALL ";
    query += getOrderTotalQuery(startTime - interval, endTime - interval, "NCR");
    results = executeQuery(query, startTimeStamp, endTimeStamp, new String[]{"jcpaggpagetable", "nvstoreterminaltable"});

    for(int i = 0; i < results.size(); i++)
    {
      jsonArray.add(results.get(i));
    }
    
    startTime = Long.parseLong(startTimeStamp);
    endTime = Long.parseLong(endTimeStamp);
    
    startTime = startTime / 1000 - Config.getCavEpochDiff();
    endTime = endTime / 1000 - Config.getCavEpochDiff();
    
    // The third pair, for TOSHIBA terminals, gives six data rows after the label row when every
    // query returns its row.
    query = getOrderTotalQuery(startTime, endTime, "TOSHIBA");
    query += " UNION ALL ";
    query += getOrderTotalQuery(startTime - interval, endTime - interval, "TOSHIBA");
    results = executeQuery(query, startTimeStamp, endTimeStamp, new String[]{"jcpaggpagetable", "nvstoreterminaltable"});

    for(int i = 0; i < results.size(); i++)
    {
      jsonArray.add(results.get(i));
    }
    
    // The label order here matches the order of the put calls above and the SELECT column order.
    return transformResultant("Order Conversion %,Order Total $,# of Orders,Average Order per Register $,Average Order Value $,PDP Exit Rate %,Shopping Bag Exit Rate %,Checkout Exit Rate %,PDP Item Out Of Stock Exit Rate %,Item Out Of Stock Exit Rate %,Cart Abandonment Exit Rate %");
  }
  
  /**
   * Returns one SELECT that cross-joins a session aggregate (sessdetail) with a page aggregate
   * (pagedetail) over [startTime, endTime). A blank manufacturer aggregates every row in the
   * window. Otherwise both subqueries inner-join the store terminal table on store and terminal id
   * with a manufacturer substring match, and the page subquery is further limited to
   * browserversion containing 48 and browserid 0. Each exit rate is count × 100 / total sessions
   * rounded to 2 places, e.g. 30 exits over 1200 sessions gives 2.50, and it is 0 when there are
   * no sessions.
   */
  private String getOrderTotalQuery(long startTime, long endTime, String manufacturer)
  {
    String orderConversionQuery = "";  
    
    if(manufacturer.trim().equals(""))
    {
      // oconv is orders × 100 / sessions, e.g. 45 over 1500 gives 3.00. regwiseorder divides the
      // order total by the row count of the whole terminal table. Money columns use PostgreSQL
      // to_char with FM, so 1234.5 renders as $1,234.50, and the order count 12 renders as 12.00.
      orderConversionQuery = "select oconv, ot, oc, regwiseorder, avgorder, case when totsession>0 then round((sessionexitcountpdp * 100.0)/totsession, 2) else 0 end as pdpexitrate, case when totsession>0 then round((sessionexitshoppingbag * 100.0)/totsession,2) else 0 end as shpngbagexitrate,"
        + " case when totsession>0 then round((sessionexitcountcheckout * 100.0)/totsession,2) else 0 end as checkoutexitrate,case when totsession>0 then round(pdpioscnt*100.0/totsession,2) else 0 end as pdpioscnt1, case when (totsession>0) then round(ioscnt*100.0/totsession,2) else 0 end as ioscnt1,"
        + " case when totsession > 0 then round(cartabandcount * 100.0/totsession,2) else 0 end as cartabandcount1 from (select case when sum(sessioncount)>0 then round((sum(ordercount) * 100.0)/sum(sessioncount),2) else 0 end as oconv,"
        + "to_char(sum(ordertotal),'FM$999,999,999,990D00') as ot, to_char(sum(ordercount),'FM999,999,999,990D00') as oc, to_char((sum(ordertotal)*1.0)/(select count(*) from nvstoreterminaltable_" + getClientId() + " ),'FM$999,999,999,990D00') as regwiseorder ,"
        + " case when sum(ordercount)>0 then to_char((sum(ordertotal) * 1.0)/sum(ordercount),'FM$999,999,999,990D00') else '0' end as avgorder, sum(sessioncount) as totsession, "
        + "sum(ff2) as pdpioscnt, sum(ff3) as ioscnt, sum(ff4) as cartabandcount from jcpsessionwiseaggtable_" + getClientId() + " where " + sessionTypeFilter + "timestamp >= " + startTime + " and timestamp < " + endTime + ")"
        + " sessdetail, (select sum(case when pageid=29 then (pageassessionexitpage) else 0 end) as sessionexitcountpdp,"
        + " sum(case when pageid=29 then (pageasbpexitpage) else 0 end) as bpexitpdp, sum(case when pageid=155 then (pageassessionexitpage) else 0 end) as sessionexitcountcheckout ,sum(case when pageid=156 then (pageassessionexitpage) else 0 end) as sessionexitshoppingbag from jcpaggpagetable_" + getClientId() + " a "
        + "where " + sessionTypeFilter + "timestamp >= " + startTime + " and timestamp < " + endTime + ") pagedetail ";
    }
    else if (!manufacturer.trim().equals(""))
    {
      // This branch has the same column list as the blank-manufacturer branch; only FROM and WHERE
      // differ. The regwiseorder divisor still counts every terminal row, not just the matching
      // manufacturer.
      orderConversionQuery = "select oconv, ot, oc, regwiseorder, avgorder, case when totsession>0 then round((sessionexitcountpdp * 100.0)/totsession, 2) else 0 end as pdpexitrate, case when totsession>0 then round((sessionexitshoppingbag * 100.0)/totsession,2) else 0 end as shpngbagexitrate, case when totsession>0 then round((sessionexitcountcheckout * 100.0)/totsession,2) else 0 end as checkoutexitrate, "
        + "case when totsession>0 then round(pdpioscnt*100.0/totsession,2) else 0 end as pdpioscnt1, case when (totsession>0) then round(ioscnt*100.0/totsession,2) else 0 end as ioscnt1, "
        + "case when totsession > 0 then round(cartabandcount * 100.0/totsession,2) else 0 end as cartabandcount1 from (select case when sum(sessioncount)>0 then round((sum(ordercount) * 100.0)/sum(sessioncount),2) else 0 end as oconv, "
        + "to_char(sum(ordertotal),'FM$999,999,999,990D00') as ot, to_char(sum(ordercount),'FM999,999,999,990D00') as oc,  to_char((sum(ordertotal)*1.0)/(select count(*) from nvstoreterminaltable_" + getClientId() + " ),'FM$999,999,999,990D00') as regwiseorder ,"
        + "case when sum(ordercount)>0 then to_char((sum(ordertotal) * 1.0)/sum(ordercount),'FM$999,999,999,990D00') else '0' end as avgorder, sum(sessioncount) as totsession, sum(ff2) as pdpioscnt, sum(ff3) as ioscnt, sum(ff4) as cartabandcount"
        + " from jcpsessionwiseaggtable_" + getClientId() + " inner join nvstoreterminaltable_" + getClientId() + " on str_id = storeid where "+ sessionTypeFilter + " timestamp >= " + startTime + " and timestamp < " + endTime + " and terminal_id = terminalid and manufacturer like '%" + manufacturer + "%') sessdetail , "
        + "(select sum(case when pageid=29 then (pageassessionexitpage) else 0 end) as sessionexitcountpdp, sum(case when pageid=29 then (pageasbpexitpage) else 0 end) as bpexitpdp,"
        + " sum(case when pageid=155 then (pageassessionexitpage) else 0 end) as sessionexitcountcheckout ,sum(case when pageid=156 then (pageassessionexitpage) else 0 end) as sessionexitshoppingbag"
        + " from jcpaggpagetable_" + getClientId() + " a inner join nvstoreterminaltable_" + getClientId() + " on str_id = storeid  where "+ sessionTypeFilter +" timestamp >= "
        + startTime + " and timestamp < " + endTime + " and browserversion like '%48%' and browserid = 0 and terminal_id = terminalid and manufacturer like '%" + manufacturer + "%') pagedetail ";
    }

    return orderConversionQuery;
  }

  
  /**
   * Runs the report from the command line, taking the start and end milliseconds and the filter
   * string as the three arguments, and prints the resulting array.
   */
  public static void main(String[] args)
  {
    JCPTotalMetricsReport48 obj = new JCPTotalMetricsReport48();
    JSONArray jsonArray = obj.getJSONReportDetails(args[0], args[1], args[2]);
    System.out.println("jsonArray: "+jsonArray);
  }
}
