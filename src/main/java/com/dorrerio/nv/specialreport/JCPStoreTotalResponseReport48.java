/*
 * Builds the store-level response-time report for rows with browserid 0 and a browser version
 * containing 48, returning the unrenamed rows of five queries. getJSONReportDetails converts the
 * window once and appends four bucket results from createQuery, then the zero-session row, to the
 * inherited jsonArray.
 */
package com.dorrerio.nv.specialreport;

import com.dorrerio.nv.util.Config;

import org.json.simple.JSONArray;

public class JCPStoreTotalResponseReport48 extends NVSpecialReportUtility 
{

  /**
   * Reads start milliseconds, end milliseconds and report name from the first three arguments;
   * fewer throws ArrayIndexOutOfBoundsException.
   */
  public static void main(String[] args)
  {
    JCPStoreTotalResponseReport48 obj = new JCPStoreTotalResponseReport48();
    JSONArray jsonArray = obj.getJSONReportDetails(args[0], args[1], args[2]);
    System.out.println("jsonArray: "+jsonArray);
  }
  
  @Override
  public JSONArray getJSONReportDetails(String startTime, String endTime, String reportName) {

    String query = "";

    // Dividing by 1000 truncates, so 12999 ms becomes 12 before the Config epoch offset is
    // subtracted; the unconverted strings are what executeQuery gets.
    long startTimeInSec = Long.parseLong(startTime)/1000 - Config.getCavEpochDiff();
    long endTimeInSec = Long.parseLong(endTime)/1000 - Config.getCavEpochDiff();
    

    // avg is compared against 35000, 55000 and 65000 with contiguous bounds, so a store averaging
    // 60000 appears only in the "56- 65 seconds" row.
    query = createQuery(startTimeInSec, endTimeInSec, "avg < 35000", "< 35 seconds");
    String tables[] = {"JCPSessionWiseAggTable", "nvstoretable"};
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

    // Unlike the bucket queries, this count has no browser filter: a store counts as active if any
    // of its store-terminal groups has positive sessions in the window. The count is the
    // store-table size minus that, floored at 0, e.g. 120 stores with 90 active gives 30 and
    // 25.00.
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
   * The '%48%' pattern matches any version text containing 48. Each store's average is
   * responsetime_avg weighted by responsetime_count, and the outer percentage divides by every row
   * of the store table, e.g. 3 of 120 gives 2.50.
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
            " >= " + startTimeInSec + " and timestamp < " + endTimeInSec + " and browserversion like '%48%' and browserid = 0 group by storeid) inq where " + condition;
  }
}
