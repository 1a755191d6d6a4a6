/*
 * Builds a register-level response-time report for browser version 48.0 by running five SQL
 * queries over the session aggregate table joined to the store-terminal table and concatenating
 * their rows. getJSONReportDetails converts the millisecond window to offset seconds once. It then
 * has createQuery build four response-time bucket queries and runs an inline query counting
 * terminals with no sessions. Rows are appended to the inherited jsonArray in bucket order,
 * followed by the zero-session row, and that array is returned without key renaming.
 */
package com.dorrerio.nv.specialreport;

import com.dorrerio.nv.util.Config;

import org.json.simple.JSONArray;

public class JCPRegisterTotalResponseReport48 extends NVSpecialReportUtility {
  
  /**
   * Expects start and end in milliseconds and a report name as the three arguments; with fewer
   * than three, the args access throws ArrayIndexOutOfBoundsException.
   */
  public static void main(String args[])
  {
    JCPRegisterTotalResponseReport48 obj = new JCPRegisterTotalResponseReport48();
    JSONArray jsonArray = obj.getJSONReportDetails(args[0], args[1], args[2]);
    System.out.println("jsonArray: "+jsonArray);
  }
  
  
  @Override
  public JSONArray getJSONReportDetails(String startTime, String endTime, String reportName) {

    String query = "";

    // Integer division drops sub-second milliseconds, e.g. 12999 becomes 12, before the Config
    // epoch offset is subtracted; the original millisecond strings are still what executeQuery
    // receives.
    long startTimeInSec = Long.parseLong(startTime)/1000 - Config.getCavEpochDiff();
    long endTimeInSec = Long.parseLong(endTime)/1000 - Config.getCavEpochDiff();

    // The four conditions split avg into contiguous ranges (<35000, 35000 to under 55000, 55000 to
    // under 65000, and 65000 or more), so each store-terminal group with rows in the window lands
    // in exactly one bucket, and an avg of 0 lands in the first.
    query = createQuery(startTimeInSec, endTimeInSec, "avg < 35000", "< 35 seconds");
    String tables[] = {"JCPSessionWiseAggTable", "nvstoreterminaltable"};
    JSONArray dataarr = executeQuery(query, startTime, endTime, tables);
    for(int i = 0; i < dataarr.size() ; i++)
      jsonArray.add(dataarr.get(i));

    query = createQuery(startTimeInSec, endTimeInSec, "avg >= 35000 and avg < 55000", "36-55 seconds");
    dataarr = executeQuery(query, startTime, endTime, tables);
    for(int i = 0; i < dataarr.size() ; i++)
      jsonArray.add(dataarr.get(i));

    query = createQuery(startTimeInSec, endTimeInSec, "avg >= 55000 and avg < 65000", "56- 65 seconds");
    dataarr = executeQuery(query, startTime, endTime, tables);
    for(int i = 0; i < dataarr.size() ; i++)
      jsonArray.add(dataarr.get(i));

    query = createQuery(startTimeInSec, endTimeInSec, "avg >= 65000", "> 66 seconds");
    dataarr = executeQuery(query, startTime, endTime, tables);
    for(int i = 0; i < dataarr.size() ; i++)
      jsonArray.add(dataarr.get(i));

    // cs counts store-terminal groups whose summed sessions exceed zero, and cs1 counts every row
    // of the terminal table; both count and percentage are clamped at zero, e.g. 50 terminals with
    // 40 active gives 10 and 20.00.
    query = " with termhavingsess(cs) as (select count(terminalid) from" +
            " (select storeid,terminalid,sum(sessioncount) as sc from " +
            " nvstoreterminaltable_"+getClientId()+" b inner join JCPSessionWiseAggTable_"+getClientId()+" a" +
            " on storeid = str_id and terminalid = terminal_id  where timestamp >= "+startTimeInSec+" and timestamp < "+endTimeInSec+" and" +
            " browserversion like '48.0' group by storeid, terminalid) inq where sc >0)" +
            " , terminalc(cs1) as (select count(*) from nvstoreterminaltable_"+getClientId()+")" +
            " select 'Terminal with 0 Sessions' as responsetime, case when (cs1 - cs)>0 then (cs1 - cs) else 0 end  as count," +
            " case when round((cs1 - cs)*100.0/cs1,2)>0 then round((cs1 - cs)*100.0/cs1,2) else 0 end as round, 0 as avg, 0 as avgweek, 0 as roundavg" +
            " from terminalc,termhavingsess";

    dataarr = executeQuery(query, startTime, endTime, tables);
    for(int i = 0; i < dataarr.size() ; i++)
      jsonArray.add(dataarr.get(i));
    return jsonArray;
  }
    
  /**
   * The inner query totals sessions, orders and completed counts per store-terminal pair and
   * weights the response average by responsetime_count, e.g. 30000 over 1 hit and 40000 over 3
   * hits gives 37500. The outer query aggregates the pairs passing condition and, having no GROUP
   * BY, returns one row even for an empty bucket. The like '48.0' pattern has no wildcards, so it
   * matches only that exact text.
   */
  private String createQuery(long startTimeInSec, long endTimeInSec, String condition, String resTime)
  {
    return "select '" + resTime + "' as responsetime, count(storeid)," +
            " round(count(storeid)*100.0/(SELECT count(*) from nvstoreterminaltable_"+getClientId()+"),2)," +
            " case when avg(ot)> 0 then avg(ot) else 0 end as avg, case when round(avg(sc),2)>0 then round(avg(sc),2) else 0 end as avgweek," +
            "case when round(avg(conv),2)>0 then round(avg(conv),2) else 0 end as roundavg from" +
            " (select storeid,terminalid, sum(sessioncount) as sc, sum(ordertotal) as ot, case when sum(sessioncount)>0 then" +
            " sum(bpcompletedcount)*100.0/sum(sessioncount) else 0 end as conv," +
            " case when sum(responsetime_count)>0 then round(sum(responsetime_avg*responsetime_count*1.0)/sum(responsetime_count),2) else 0 end as avg" +
            " from JCPSessionWiseAggTable_" + getClientId() + " a , nvstoreterminaltable_" + getClientId() + " b where timestamp" +
            " >= " + startTimeInSec +" and timestamp < " + endTimeInSec + " and browserversion like '48.0' and a.storeid = b.str_id and a.terminalid=b.terminal_id" +
            " group by storeid,terminalid) inq where " + condition;
  }
}
