/*
 * Produces a store-level response-time table through the NVFilters flow. execute runs four bucket
 * queries and one zero-session query, appending the rows to jsonArray, and then maps them to
 * numbered column keys. getHeaders supplies labels under the same column0..column5 keys, so the
 * keys written by transformResultant and the header keys must stay in step.
 */
package com.dorrerio.nv.specialreport;

import com.dorrerio.nv.util.Log;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Store-level response-time report run through the inherited NVFilters flow. The queries use the
 * window NVSpecialReport.execute converted to epoch-offset seconds.
 */
public class JCPStoreTotalResponseReport extends NVFilters
{

  @Override
  public JSONArray execute(String startTime, String endTime, Object dto) 
  {
    // Called before any query is built; the queries below read clientId and the
    // this.startTime/this.endTime fields, while the method parameters are passed only to
    // executeQuery.
    super.execute(startTime, endTime, dto);
    String query = "";

    // Rows from all five queries are appended into jsonArray in this order before
    // transformResultant maps them.
    query = createQuery(filters, "avg < 35000", "< 35 seconds");
    // One table list serves all five queries, including the zero-session one.
    String tables[] = {"JCPSessionWiseAggTable", "nvstoretable"};
    JSONArray dataarr = reportUtil.executeQuery(query, startTime, endTime, tables);
    for(int i = 0; i < dataarr.size() ; i++)
      jsonArray.add(dataarr.get(i));

    query = createQuery(filters, "avg >= 35000 and avg < 55000", "36-55 seconds");
    dataarr = reportUtil.executeQuery(query, startTime, endTime, tables);
    for(int i = 0; i < dataarr.size() ; i++)
      jsonArray.add(dataarr.get(i));

    query = createQuery(filters, "avg >= 55000 and avg < 65000", "56- 65 seconds");
    dataarr = reportUtil.executeQuery(query, startTime, endTime, tables);
    for(int i = 0; i < dataarr.size() ; i++)
      jsonArray.add(dataarr.get(i));

    query = createQuery(filters, "avg >= 65000", "> 66 seconds");
    dataarr = reportUtil.executeQuery(query, startTime, endTime, tables);
    for(int i = 0; i < dataarr.size() ; i++)
      jsonArray.add(dataarr.get(i));

    // The end bound here is exclusive.
    query = "with termhavingsess(cs) as (select count(distinct storeid) from (select storeid,sum(sessioncount) as sc from  nvstoretable_"+clientId+" b " +
            "inner join JCPSessionWiseAggTable_"+clientId+" a on storeid = str_id  where timestamp >= "+this.startTime+" and timestamp < "+this.endTime+" group by " +
            "storeid, terminalid) inq where sc >0) , terminalc(cs1) as (select count(*) from nvstoretable_"+clientId+") select 'Stores with 0 Sessions'" +
            " as responsetime, case when (cs1 - cs)>0 then (cs1 - cs) else 0 end as count, round((cs1 - cs)*100.0/cs1,2), 0 as roundavg, 0 as avgweek, " +
            "0 as avg from terminalc,termhavingsess";
    
    // cs is the number of distinct stores with any store-terminal group whose sessions sum above
    // zero, and cs1 is every store row. Only count is clamped at zero, e.g. 200 stores with 180
    // active gives 20 and 10.00.
    dataarr = reportUtil.executeQuery(query, startTime, endTime, tables);
    for(int i = 0; i < dataarr.size() ; i++)
      jsonArray.add(dataarr.get(i));
    // transformResultant only renames keys, so the output keeps bucket order followed by the
    // zero-session row.
    return transformResultant(jsonArray);
  }
  
  @Override
  public JSONArray getHeaders(Object dto) {
    // The parent's result is discarded; only the fixed labels below are returned.
    super.getHeaders(dto);

    JSONArray headersArr = new JSONArray();
    JSONObject obj = new JSONObject();
    obj.put("column0", "Response Time");
    obj.put("column1", "Total(#)");
    obj.put("column2", "Percentage(%)");
    obj.put("column3", "Avg Weekly($)");
    obj.put("column4", "Avg Weekly Session(#)");
    obj.put("column5", "Avg Weekly Conversion(%)");
    headersArr.add(obj);

    Log.debugLog("JCPStoreTotalResponseReport", "getHeaders","", "", "getHeaders==" + headersArr);
    return headersArr;
  }
    
  /**
   * Unlike the zero-session query, this time condition includes the end second (<=). The inner
   * query groups by storeid only, so each store yields one row with a count-weighted average, e.g.
   * 30000 over 1 hit and 40000 over 3 hits gives 37500, which lands in the 35000 to 55000 bucket.
   */
  private String createQuery(FilterCriteria filters, String filterCondition, String resTime)
  {
    String innerQuery = "";

    String timeCondition = "";
    String durationCond = "";
    String storeCond = "";

    // String.valueOf, trim and parseLong throw NumberFormatException unless the field text is a
    // whole number; the parsed value is written straight back into the SQL text.
    timeCondition += " timestamp >= " + Long.parseLong(String.valueOf(startTime).trim()) + " AND timestamp <= " + Long.parseLong(String.valueOf(endTime).trim()) ;
      
    // The percentage divides the bucket's store count by every row of the store table, e.g. 5 of
    // 200 gives 2.50; the case expressions turn null averages from an empty bucket into 0.
    innerQuery = "select '" + resTime + "' as responsetime, count(storeid)," +
            " round(count(storeid)*100.0/(SELECT count(*) from nvstoretable_"+clientId+"),2)," +
            " case when avg(ot) >0 then avg(ot) else 0 end as avg, case when round(avg(sc),2) > 0 " +
            "then round(avg(sc),2) else 0 end as avgweek," +
            "case when round(avg(conv),2) > 0 then round(avg(conv),2) else 0 end as roundavg from " +
            "(select storeid, sum(sessioncount) as sc, sum(ordertotal) as ot, case when sum(sessioncount)>0 " +
            "then sum(bpcompletedcount)*100.0/sum(sessioncount) else 0 end as conv, case when sum(responsetime_count)>0 then " +
            "round(sum(responsetime_avg*responsetime_count*1.0)/sum(responsetime_count),2) " +
            "else 0 end as avg from JCPSessionWiseAggTable_" + clientId + " a " +
            "inner join nvstoretable_" + clientId + " b on a.storeid = b.str_id";

    innerQuery += " where" + timeCondition;

    innerQuery += " group by storeid) inq where " + filterCondition;

    return innerQuery;
  }

  // Maps result rows to column0..column5 keys
  public static JSONArray transformResultant(JSONArray dataarr) {
    // A key missing from a row leaves that column absent rather than filled, and any row that is
    // not a JSONObject makes the cast throw ClassCastException. The count and round keys have no
    // alias in the queries above, only the function names count(...) and round(...).
    JSONArray responsearr = null;
    
    System.out.println("dataarr==" + dataarr);
    responsearr = new JSONArray();
    for (int i = 0; i < dataarr.size(); i++) {
      JSONObject jobj = new JSONObject();
      JSONObject res = (JSONObject) dataarr.get(i);
      if (res.containsKey("responsetime")) {        
          jobj.put("column0", res.get("responsetime"));
      }
      if (res.containsKey("count")) {        
          jobj.put("column1", res.get("count"));
      }
      if (res.containsKey("round")) {       
          jobj.put("column2", res.get("round"));
      }
      if (res.containsKey("avg")) {       
          jobj.put("column3", res.get("avg"));
      }
      if (res.containsKey("avgweek")) {        
          jobj.put("column4", res.get("avgweek"));
      }
      if (res.containsKey("roundavg")) {
          jobj.put("column5", res.get("roundavg"));
      }
      responsearr.add(jobj);
    }
    System.out.println("Data ==" + responsearr);
    return responsearr;
  }
}
