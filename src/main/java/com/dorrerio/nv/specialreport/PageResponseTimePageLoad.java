/*
 * Builds one bucket-sum SQL query per page, runs each through reportUtil, and flattens the
 * returned rows into ten-column table rows for display. execute calls super.execute before reading
 * filters. It then collects the first row of each non-empty result into the inherited result field
 * and passes it to transformResultant. getHeaders supplies the labels for the same column0 to
 * column9 keys.
 */
package com.dorrerio.nv.specialreport;

import com.dorrerio.nv.specialreport.NVFilters.FilterCriteria.pageDetails;
import com.dorrerio.nv.util.Log;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class PageResponseTimePageLoad extends NVFilters
{

  String className = "PageResponseTimePageLoad";

  // doubles single quotes so a filter value stays inside its SQL string literal
  private static String escapeSql(String value)
  {
    // A null value passes through unchanged.
    return value == null ? null : value.replace("'", "''");
  }

  /**
   * Has the same query shape as the browser variant, but with no browser condition and with a
   * navigation-type filter. Example: bucket sums 5, 15, 40, 30 and 10 give a total of 100, so the
   * output has sum1 20 with round1 20.0, then 40, 30 and 10 with matching percentages.
   */
  private String getPageLoadQuery(pageDetails p)
  {

    Log.debugLog(className, "getPageLoadQuery", "", "", "Method starts");

    // Stays empty unless the metric is TimeToLoad or DomComplete, which select the responsebucket
    // or secureconnectiontime column family.
    String colNamePrifix = "";
    /**
     * This PageLoad==TimeToLoad/ domLoad= DomComplete
     */

    if (filters.metric == Metrics.TimeToLoad)
    {
      System.out.println("PageLoad====" + filters.metric);
      colNamePrifix = "responsebucket";

    }
    else if (filters.metric == Metrics.DomComplete)
    {
      System.out.println("domLoad====" + filters.metric);
      colNamePrifix = "secureconnectiontime";

    }
    String query = "select sum(" + colNamePrifix + "_b1) as sum1, sum(" + colNamePrifix + "_b2) as sum2, sum(" + colNamePrifix + "_b3) as sum3, sum(" + colNamePrifix + "_b4) as sum4, sum(" +
        colNamePrifix + "_b5) as sum5, sum(" + colNamePrifix + "_b1 + " + colNamePrifix + "_b2 + " + colNamePrifix + "_b3 + " + colNamePrifix + "_b4 + " + colNamePrifix + "_b5) as sum from nvpageaggregatetable_" + clientId + " as a ";

    String joinQuery = "";
    String condQuery = " timestamp >= " + startTime + " AND timestamp <= " + endTime;

    // navType is compared by its string form: Hard excludes rows whose ff4 equals 254, and Soft
    // keeps only those rows. A null navType or any other value adds neither condition.
    if (filters.navType != null && filters.navType.toString().equals("Hard")){
      condQuery += " AND ff4 != 254";
    }
    if (filters.navType != null && filters.navType.toString().equals("Soft")){
      condQuery += " AND ff4 = 254";
    }
    
    if (filters.channel != -1)
    {

      condQuery += " AND channel = " + filters.channel;
    }
    if (filters.devicetype != null)
    {
      condQuery += " AND devicetype = '" + escapeSql(filters.devicetype) + "'";
    }

    if (filters.silver != -1)
    {
      condQuery += " AND ff3 = " + filters.silver;
    }
    if (filters.location != null)
    {
      // The join text is appended to query itself, before the WHERE added below, because country
      // is a column of the location metadata table.
      query += " inner join nvlocationmetadatatable_" + clientId + " b on a.locationid= b.locationid ";
      condQuery += " AND country = '" + escapeSql(filters.location) + "'";
    }

    // Presence is tested on OS, yet the condition uses osid.
    if (filters.OS != null)
    {
      condQuery += " AND osid = " + filters.osid;
    }
    if (p.pageid != -1)
    {
      condQuery += " AND pageid =" + p.pageid;
    }

    query =query + joinQuery + " WHERE " + condQuery;
    // The page name and baseline are stamped as string literals on the single aggregate row so
    // each result identifies its page.
    query = "select '" + escapeSql(p.pageName) + "' as pagename,'" + p.baseline + "' as baseline,  (sum1 + sum2) as sum1, round((sum1+sum2)*100 /sum, 2) as round1, sum3 as sum2,   round(sum3*100/sum, 2) as round2, sum4 as sum3, round(sum4*100/sum, 2) as round3, sum5 as sum4, round(sum5*100/sum, 2) as round4  from (" + query+ ")inq";
    return query;

  }
  @Override
  public JSONArray getHeaders(Object config)
  {
    super.getHeaders(config);
    JSONArray j = new JSONArray();
    JSONObject jsobjcol = new JSONObject();
    // Ten headers, column0 to column9, matching the columns transformResultant emits.
    jsobjcol.put("column0", "Page Name");
    jsobjcol.put("column1", "Baseline");
    jsobjcol.put("column2", "baseline+5%(#)");
    jsobjcol.put("column3", "baseline+5%(%)");
    jsobjcol.put("column4", "6-10% + baseline(#)");
    jsobjcol.put("column5", "6-10% + baseline(%)");
    jsobjcol.put("column6", "11-15% +baseline(#)");
    jsobjcol.put("column7", "11-15% +baseline(%)");
    jsobjcol.put("column8", ">15% + baseline(#)");
    jsobjcol.put("column9", ">15% + baseline(%)");
    j.add(jsobjcol);
    Log.debugLog("PageResponseTimePageLoad", "getHeaders", "", "", "getHeaders==" + j);
    return j;
  }

  /**
   * Maps each result row to column0 to column9 in the order pagename, baseline, then each bucket's
   * count followed by its percentage. A key missing from a row leaves that column absent rather
   * than null. The row count and order follow the input.
   */
  public static JSONArray transformResultant(JSONArray data){
    JSONArray returnArray = null;
    JSONArray dataarr = null;
    returnArray = new JSONArray();
    dataarr =data;
    System.out.println("dataarr=="+dataarr);

    for(int i=0;i<dataarr.size();i++){
      JSONObject jsn = new JSONObject();
      JSONObject jsn1 = (JSONObject)dataarr.get(i);
      if(jsn1.containsKey("pagename"))
        jsn.put("column0", jsn1.get("pagename"));

      if(jsn1.containsKey("baseline"))
        jsn.put("column1", jsn1.get("baseline"));

      if(jsn1.containsKey("sum1"))
        jsn.put("column2", jsn1.get("sum1"));

      if(jsn1.containsKey("round1"))
        jsn.put("column3", jsn1.get("round1"));

      if(jsn1.containsKey("sum2"))
        jsn.put("column4", jsn1.get("sum2"));

      if(jsn1.containsKey("round2"))
        jsn.put("column5", jsn1.get("round2"));

      if(jsn1.containsKey("sum3"))
        jsn.put("column6", jsn1.get("sum3"));

      if(jsn1.containsKey("round3"))
        jsn.put("column7", jsn1.get("round3"));

      if(jsn1.containsKey("sum4"))
        jsn.put("column8", jsn1.get("sum4"));

      if(jsn1.containsKey("round4"))
        jsn.put("column9", jsn1.get("round4"));


      returnArray.add(jsn);
    }
    System.out.println("Data =="+returnArray);
    return returnArray;
  }
  @Override
  public JSONArray  execute(String start, String end, Object config)
  {
    Log.debugLog(className, "execute", "", "", " Method execute query started");
    super.execute(start, end, config);
    // result is replaced on each call, so rows never carry over between runs.
    result = new JSONArray();
    String query = "";

    for(pageDetails p : filters.page)
    {
      Log.debugLog("PageResponseTimePageLoad", "execute", "", "", "execute query started");
      query = getPageLoadQuery(p);

      String[] table={"nvpageaggregatetable"};
      JSONArray temp = reportUtil.executeQuery(query, start, end, table);
      Log.debugLog("PageResponseTimePageLoad", "execute", "", "", "pageResult-" + query);
      // Pages whose query returns null or no rows are skipped, so the output can hold fewer rows
      // than filters.page, still in page order.
      if(temp != null && temp.size() > 0)
        result.add(temp.get(0));
    }

    System.out.println("result==="+result);
    return transformResultant(result);
  }

}
