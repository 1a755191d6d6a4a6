/*
 * Builds a terminal response-time summary. Four SQL queries each count the terminals whose
 * weighted mean response time falls in one band, and a fifth counts terminals with no sessions in
 * the window. execute runs the five in that order through reportUtil and collects the rows in the
 * inherited jsonArray. transformResultant then renames their keys to column0 through column5, the
 * keys that getHeaders labels. Time bounds come from the inherited startTime and endTime fields
 * through toTimestamp.
 */
package com.dorrerio.nv.specialreport;

import com.dorrerio.nv.util.Log;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class JCPRegisterTotalResponseReport extends NVFilters
{
  
  @Override
  public JSONArray execute(String startTime, String endTime, Object extraParam)
  {
    // The inherited fields read below (filters, reportUtil, clientId, this.startTime and
    // this.endTime) are used only after this call returns.
    super.execute(startTime, endTime, extraParam); 
    
    String query = "";
    
    // Table name for NVStoreTerminalTable and JCPSessionWiseAggTable
    String[] table = new String[] { "JCPSessionWiseAggTable", "nvstoreterminaltable" };
    
    // Bands test the per-terminal avg alias in milliseconds: 34999.99 falls in the first band and
    // exactly 35000 in the second. A terminal with no response samples gets avg 0 and so lands
    // here.
    query = createQuery(filters,"avg < 35000", "< 35 seconds");
    JSONArray jsonData1 = reportUtil.executeQuery(query, startTime, endTime, table);
    for(int i=0; i< jsonData1.size(); i++)
    jsonArray.add(jsonData1.get(i));
    
    query = createQuery(filters,"avg >= 35000 and avg < 55000", "36-55 seconds");
    JSONArray jsonData2 = reportUtil.executeQuery(query, startTime, endTime, table);
    for(int i=0; i< jsonData2.size(); i++)
    jsonArray.add(jsonData2.get(i));
    
    query = createQuery(filters,"avg >= 55000 and avg < 65000", "56- 65 seconds");
    JSONArray jsonData3 = reportUtil.executeQuery(query, startTime, endTime, table);
    for(int i=0; i< jsonData3.size(); i++)
    jsonArray.add(jsonData3.get(i));
    
    query = createQuery(filters,"avg >= 65000", "> 66 seconds");
    JSONArray jsonData4 = reportUtil.executeQuery(query, startTime, endTime, table);
    for(int i=0; i<jsonData4.size(); i++)
    jsonArray.add(jsonData4.get(i));
    
    // cs counts joined terminals whose session sum in the window is above 0, and cs1 counts every
    // registered terminal. With cs1 = 120 and cs = 100 the row shows 20 and 16.67; negative
    // results are reported as 0. The end bound here is exclusive.
    query = " with termhavingsess(cs) as (select count(terminalid) from (select storeid,terminalid,sum(sessioncount) as sc from  nvstoreterminaltable_"+clientId+" b inner join "
            + "JCPSessionWiseAggTable_"+clientId+" a on storeid = str_id and terminalid = terminal_id  where timestamp >= "+toTimestamp(this.startTime)+" and timestamp < "+toTimestamp(this.endTime)+" group by storeid, terminalid) inq where sc >0) ,"
            + " terminalc(cs1) as (select count(*) from nvstoreterminaltable_"+clientId+") select 'Terminal with 0 Sessions' as responsetime, case when (cs1 - cs)>0 then (cs1 - cs) else 0 end  as count, case when round((cs1 - cs)*100.0/cs1,2)>0 then round((cs1 - cs)*100.0/cs1,2) else 0 end as round, 0 as avg, 0 as avgweek, 0 as roundavg from terminalc,termhavingsess";
    
    JSONArray jsonData5 = reportUtil.executeQuery(query, startTime, endTime, table);
    for(int i=0; i<jsonData5.size(); i++)
    jsonArray.add(jsonData5.get(i));
    
    // transformResultant picks up only the keys responsetime, count, round, avg, avgweek and
    // roundavg, so any other key in a row is dropped.
    return transformResultant(jsonArray);
  }
  
  @Override
  public JSONArray getHeaders(Object extrParam)
  {
    // The superclass result is discarded; only the single header object built here is returned.
    super.getHeaders(extrParam);
    
    JSONArray heders = new JSONArray();
    JSONObject jsonHeader = new JSONObject();
    jsonHeader.put("column0", "Response Time");
    jsonHeader.put("column1", "Total(#)");
    jsonHeader.put("column2", "Percentage(%)");
    jsonHeader.put("column3", "Avg Weekly($)");
    jsonHeader.put("column4", "Avg Weekly Session(#)");
    jsonHeader.put("column5", "Avg Weekly Conversion(%)");

    heders.add(jsonHeader);
    Log.debugLog("JCPRegisterTotalResponseReport", "getHeaders", "", "", "getHeaders==" + heders);  
    
    return heders;
  }
  
  private String createQuery(NVFilters.FilterCriteria filters, String condition, String resposneTime)
  {
    String query = "";
    
    String groupedQuery = "";
    String queryPiece;
    String whereClause = "";
    
    // Both ends are inclusive here. toTimestamp needs the inherited fields to hold numeric text,
    // e.g. " 1200 " becomes 1200.
    String timeCondition = " timestamp >= " + toTimestamp(startTime) + " AND timestamp <= " + toTimestamp(endTime);
    // The percentage divides by every row of the terminal table, not only the terminals active in
    // the window, so 30 terminals in a band out of 120 gives 25.00. avg, avgweek and roundavg are
    // means across the band's terminals of order total, session count and conversion percentage. A
    // null or non-positive mean is shown as 0.
    queryPiece  = "select '"+resposneTime+"' as responsetime, count(storeid), round(count(storeid)*100.0/(SELECT count(*) from nvstoreterminaltable_"+clientId+"),2), case when avg(ot)> 0 then avg(ot) else 0 end as avg, case when round(avg(sc),2)>0 then round(avg(sc),2) else 0 end as avgweek,case when round(avg(conv),2)>0 then round(avg(conv),2) else 0 end as roundavg from (select storeid,terminalid, sum(sessioncount) as sc,"
                 +" sum(ordertotal) as ot, case when sum(sessioncount)>0 then sum(bpcompletedcount)*100.0/sum(sessioncount) else 0 end as conv,"
                 +" case when sum(responsetime_count)>0 then round(sum(responsetime_avg*responsetime_count*1.0)/sum(responsetime_count),2) else 0 end as avg from JCPSessionWiseAggTable_"+clientId+" a , nvstoreterminaltable_"+clientId+" b";
    
    whereClause = " where " + timeCondition;
    
    groupedQuery = queryPiece + whereClause + " and a.storeid = b.str_id and a.terminalid=b.terminal_id group by storeid,terminalid) inq"; 
    query =  groupedQuery + " where " + condition;
    
    Log.debugLog("JCPRegisterTotalResponseReport", "createQuery", "", "", "Query:"+ query);
    return query;
  }
  
  private static long toTimestamp(Object value)
  {
    // A null value becomes the text "null" and fails with NumberFormatException.
    return Long.parseLong(String.valueOf(value).trim());
  }
  
  public static JSONArray transformResultant(JSONArray jsonArray)
  {
    JSONArray out = new JSONArray();
    JSONObject obj = null;
    JSONObject row = null;
    
    System.out.println("dataarr==" + jsonArray);
    // Each element must be a JSONObject or the cast throws ClassCastException. The output has one
    // object per row, in input order.
    for (int i = 0; i < jsonArray.size(); i++) 
    {
      obj = new JSONObject();
      row = (JSONObject) jsonArray.get(i);
      
      if (row.containsKey("responsetime")) {
        obj.put("column0", row.get("responsetime"));
      }
      
      if (row.containsKey("count")) {
        obj.put("column1", row.get("count"));
      }
      
      if (row.containsKey("round")) {
        obj.put("column2", row.get("round"));
      }
      
      if (row.containsKey("avg")) {
        obj.put("column3", row.get("avg"));
      }
      
      if(row.containsKey("avgweek")) {
        obj.put("column4", row.get("avgweek"));
      }
      
      if(row.containsKey("roundavg")) {
        obj.put("column5", row.get("roundavg"));
      }
      
      out.add(obj); 
    }
    System.out.println("Data ==" + out);
    return out;
  }
  
}
