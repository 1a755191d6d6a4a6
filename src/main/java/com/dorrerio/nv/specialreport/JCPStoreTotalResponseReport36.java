/*
 * Builds the store-level response-time report for rows with browserid 0 and a browser version
 * containing 36, returning raw query rows without column renaming. getJSONReportDetails converts
 * the millisecond window to offset seconds and runs createQuery for four average-response buckets.
 * It then runs an inline query for stores with no sessions, appending each result set to the
 * inherited jsonArray in that order.
 */
package com.dorrerio.nv.specialreport;

import com.dorrerio.nv.util.Config;

import org.json.simple.JSONArray;

public class JCPStoreTotalResponseReport36 extends NVSpecialReportUtility 
{

  /**
   * Takes start and end milliseconds and a report name; missing arguments throw
   * ArrayIndexOutOfBoundsException.
   */
  public static void main(String args[])
  {
    JCPStoreTotalResponseReport36 obj = new JCPStoreTotalResponseReport36();
    JSONArray jsonArray = obj.getJSONReportDetails(args[0], args[1], args[2]);
    System.out.println("jsonArray: "+jsonArray);
  }
  
  @Override
  public JSONArray getJSONReportDetails(String startTime, String endTime, String reportName) {

    String query = "";
    // Millisecond strings are truncated to whole seconds, e.g. 12999 to 12, then shifted by the
    // Config epoch offset; executeQuery still receives the original strings.
    long startTimeInSec = Long.parseLong(startTime)/1000 - Config.getCavEpochDiff();
    long endTimeInSec = Long.parseLong(endTime)/1000 - Config.getCavEpochDiff();
    
    String tables[] = {"JCPSessionWiseAggTable", "nvstoretable"};

    // The buckets are contiguous and do not overlap, so every store with rows in the window falls
    // in exactly one. An empty bucket still returns one row with count 0, because the outer query
    // aggregates without GROUP BY.
    query = createQuery(startTimeInSec, endTimeInSec, "avg < 35000", "< 35 seconds");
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

    // This query filters by time only, not by browser, so cs counts every store whose sessions on
    // some terminal sum above zero. cs1 is every store row, so 200 stores with 180 active reads 20
    // and 10.00.
    query = "with termhavingsess(cs) as (select count(distinct storeid) from (select storeid,sum(sessioncount) as sc from  nvstoretable_"+getClientId()+" b " +
            "inner join JCPSessionWiseAggTable_"+getClientId()+" a on storeid = str_id  where timestamp >= "+startTimeInSec+" and timestamp < "+endTimeInSec+" group by " +
            "storeid, terminalid) inq where sc >0) , terminalc(cs1) as (select count(*) from nvstoretable_"+getClientId()+") select 'Stores with 0 Sessions'" +
            " as responsetime, case when (cs1 - cs)>0 then (cs1 - cs) else 0 end as count, round((cs1 - cs)*100.0/cs1,2), 0 as roundavg, 0 as avgweek, " +
            "0 as avg from terminalc,termhavingsess";
    
    dataarr = executeQuery(query, startTime, endTime, tables);
    for(int i = 0; i < dataarr.size() ; i++)
      jsonArray.add(dataarr.get(i));
    return jsonArray;
  }
    
  /**
   * The '%36%' pattern matches any version text containing 36, such as 36.0. The response average
   * is weighted by responsetime_count and falls back to 0 when that sum is zero; the end second is
   * excluded.
   */
  private String createQuery(long startTimeInSec, long endTimeInSec, String condition, String resTime)
  {
    return "select '" + resTime + "' as responsetime, count(storeid)," +
            " round(count(storeid)*100.0/(SELECT count(*) from nvstoretable_"+getClientId()+"),2)," +
            " case when avg(ot) >0 then avg(ot) else 0 end as avg, case when round(avg(sc),2) > 0 " +
            "then round(avg(sc),2) else 0 end as avgweek," +
            "case when round(avg(conv),2) > 0 then round(avg(conv),2) else 0 end as roundavg from " +
            "(select storeid, sum(sessioncount) as sc, sum(ordertotal) as ot, case when sum(sessioncount)>0 " +
            "then sum(bpcompletedcount)*100.0/sum(sessioncount) else 0 end as conv, case when sum(responsetime_count)>0 then " +
            "round(sum(responsetime_avg*responsetime_count*1.0)/sum(responsetime_count),2) " +
            "else 0 end as avg from JCPSessionWiseAggTable_" + getClientId() + " a " +
            "inner join nvstoretable_" + getClientId() + " b on a.storeid = b.str_id where timestamp" +
            " >= " + startTimeInSec + " and timestamp < " + endTimeInSec + " and browserversion like '%36%' and browserid = 0 group by storeid) inq where " + condition;
  }
}
