/*
 * Counts terminals in four bands of weighted mean response time, plus those with no sessions. Each
 * band comes from one SQL query that groups the session aggregate table, joined to the
 * store-terminal table, by store and terminal. getJSONReportDetails runs the band queries in
 * ascending order and then the zero-session query, appending each result to the inherited
 * jsonArray. createQuery builds a band query from a SQL condition on the per-terminal avg and a
 * label that is echoed as the responsetime column.
 */
package com.dorrerio.nv.specialreport;

import com.dorrerio.nv.util.Config;

import org.json.simple.JSONArray;

/**
 * The class will be used for JCP Reports
 * 
 *
 */
public class JCPRegisterTotalResponseReport36 extends NVSpecialReportUtility 
{
  
  /**
   * Same five rows as the filter-based report, but the bounds are converted to Dorrerio-epoch
   * seconds and the rows are returned without renaming.
   */
  @Override
  public JSONArray getJSONReportDetails(String startTime, String endTime, String testRun) 
  {
    
    //Converting string date into long date
    String query = "";
    
    // A null or non-numeric bound throws NumberFormatException before any query is built.
    long stTime = Long.parseLong(startTime);
    long edTime = Long.parseLong(endTime);
    
    
    // Query bounds are in seconds relative to the Dorrerio epoch
    long startTimeSec = stTime/1000 - Config.getCavEpochDiff();
    // Integer division discards milliseconds, so 7999 ms yields 7 before the offset is subtracted.
    long endTimeSec = edTime/1000 - Config.getCavEpochDiff();
    
    // avg is in milliseconds. A terminal averaging exactly 35000 goes to the next band, and one
    // with no response samples has avg 0 and counts here.
    query = createQuery(startTimeSec, endTimeSec,"avg < 35000", "< 35 seconds");
    
    //Table name
    String[] table = new String[] { "JCPSessionWiseAggTable", "nvstoreterminaltable" };
    JSONArray jsonData1 = executeQuery(query, startTime, endTime, table);
    
    for(int i=0; i< jsonData1.size(); i++)
    {
      jsonArray.add(jsonData1.get(i));
    }
    
    query = createQuery(startTimeSec, endTimeSec,"avg >= 35000 and avg < 55000", "36-55 seconds");
    JSONArray jsonData2 = executeQuery(query, startTime, endTime, table);
    
    for(int i=0; i< jsonData2.size(); i++)
    {
      jsonArray.add(jsonData2.get(i));
    }
    
    query = createQuery(startTimeSec, endTimeSec,"avg >= 55000 and avg < 65000", "56- 65 seconds");
    
    JSONArray jsonData3 = executeQuery(query, startTime, endTime, table);
    
    for(int i=0; i< jsonData3.size(); i++)
    {
      jsonArray.add(jsonData3.get(i));
    }
    
    query = createQuery(startTimeSec, endTimeSec,"avg >= 65000", "> 66 seconds");
    
    JSONArray jsonData4 = executeQuery(query, startTime, endTime, table);
    
    for(int i=0; i< jsonData4.size(); i++)
    {
      jsonArray.add(jsonData4.get(i));
    }
    
    // The count is clamped at 0: with 120 terminals registered and 100 of them having a positive
    // session sum in the window, count is 20 and round is 16.67.
    query = " with termhavingsess(cs) as (select count(terminalid) from (select storeid,terminalid,sum(sessioncount) as sc from  nvstoreterminaltable_"
            + getClientId() + " b inner join "+ "JCPSessionWiseAggTable_"+ getClientId() + " a on storeid = str_id and terminalid = terminal_id"
            + "  where timestamp >= "+startTimeSec+" and timestamp < "+endTimeSec+" group by storeid, terminalid) inq where sc >0) ,"
            + " terminalc(cs1) as (select count(*) from nvstoreterminaltable_"+ getClientId() + ") select 'Terminal with 0 Sessions' as responsetime,"
            + " case when (cs1 - cs)>0 then (cs1 - cs) else 0 end  as count, case when round((cs1 - cs)*100.0/cs1,2)>0 then round((cs1 - cs)*100.0/cs1,2) else 0 end as round, 0 as avg, 0 as avgweek,"
            + " 0 as roundavg from terminalc,termhavingsess";
    
    JSONArray jsonData5 = executeQuery(query, startTime, endTime, table);
    
    for(int i=0; i< jsonData5.size(); i++)
    {
      jsonArray.add(jsonData5.get(i));
    }
    
    // The inherited array itself is returned, with the five result sets after anything it held
    // before.
    return jsonArray;
  }
  
  private String createQuery(long startTime, long endTime, String condition, String responsetime)
  {
    String resp = "";
    String queryPiece1 = "select '"+responsetime+"' as responsetime,";
    String queryPiece2 = " count(storeid), round(count(storeid)*100.0/(SELECT count(*) from nvstoreterminaltable_"+getClientId()+"),2),";
    String queryPiece5 = " case when avg(ot)> 0 then avg(ot) else 0 end as avg, case when round(avg(sc),2)>0 then round(avg(sc),2) else 0 end as avgweek,";
    String queryPiece6 = "case when round(avg(conv),2)>0 then round(avg(conv),2) else 0 end as roundavg";
    
    // The window keeps rows with startTime <= timestamp < endTime. Percentages divide by all rows
    // of the terminal table, so 30 of 120 gives 25.00, and a null or non-positive mean shows as 0.
    resp = queryPiece1 + queryPiece2 + queryPiece5 + queryPiece6 +" from (select storeid,terminalid, sum(sessioncount) as sc,"
          +" sum(ordertotal) as ot, case when sum(sessioncount)>0 then sum(bpcompletedcount)*100.0/sum(sessioncount) else 0 end as conv,"
          +" case when sum(responsetime_count)>0 then round(sum(responsetime_avg*responsetime_count*1.0)/sum(responsetime_count),2) else 0 end as avg from"
          +" JCPSessionWiseAggTable_"+getClientId()+" a , nvstoreterminaltable_"+getClientId()+" b where timestamp >= "+startTime+" and timestamp < "+endTime
          +" and a.storeid = b.str_id and a.terminalid=b.terminal_id group by storeid,terminalid) inq where "+condition;
            
    return resp;
  }
  
  
  
  
  /**
   * Command-line entry point: args[0] and args[1] are millisecond bounds and args[2] is passed as
   * testRun. Fewer than three arguments throw ArrayIndexOutOfBoundsException.
   */
  public static void main(String[] args) 
  {
    
    JCPRegisterTotalResponseReport36 pageReport = new JCPRegisterTotalResponseReport36();
    JSONArray jsonArray = pageReport.getJSONReportDetails(args[0], args[1], args[2]);
    System.out.println("jsonArray: " + jsonArray);
  }
  
  
}
