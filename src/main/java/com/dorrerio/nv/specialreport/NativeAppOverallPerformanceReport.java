/*
 * Builds and runs a native-app performance query, then shapes its rows for a report table. execute
 * calls super.execute and then gets SQL from getTimetoLoadQuery, which reads the inherited
 * startTime, endTime, clientId and filters fields. reportUtil runs the query over the listed
 * tables, and transformResultant renames each known column to a positional key from column00 to
 * column11. getHeaders builds one row of titles under the same positional keys, from the request's
 * group-by columns plus the eight metrics, so headers and data line up.
 */
package com.dorrerio.nv.specialreport;

import com.dorrerio.nv.util.Log;

import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class NativeAppOverallPerformanceReport extends NVFilters{
  class CountData 
  {
    HashMap<String, Integer> pages;
    CountData()
    {
      pages = new HashMap<>();
    }
  }

  static JSONObject jsondata = null;
  CountData cData;
  JSONArray dataArr = new JSONArray(); 
  JSONObject dataObject = new JSONObject();
  HashMap <String, CountData> events = new HashMap<String, CountData>();
  HashMap <String, Integer> AllPages = new HashMap<String, Integer>();

  public String getTimetoLoadQuery(FilterCriteria filter)
  {
    Log.debugLog("GroupByReport", "getTimeToLoadQuery", "", "", "Method starts");
    String query = "";
    
    String pageid = getPageId(filter);
    String groupByClause = "";
    String channelCondition = "";
    String pageCondition = "";
    String domainCondition = "";
    String domainVal = getDomainList(filter);
    String contypeCondition = "";
    String appVersionCondition = "";
    // An empty groupBy gives an ungrouped query, which returns a single row of totals over all
    // joined rows.
    if(!filter.groupBy.equals(""))
    {
      // groupBy is pasted into the SQL unchanged, so only comma-separated identifiers are allowed,
      // each optionally dotted. For example "pageid, b.contype" passes, while anything with
      // quotes, semicolons or spaces inside a name throws.
      if(!filter.groupBy.matches("\\s*[\\w.]+(\\s*,\\s*[\\w.]+)*\\s*"))
        throw new IllegalArgumentException("Invalid group by value");
      groupByClause = filter.groupBy;
    }
    // A channel of -2 means no channel filter; any other value is compared with the session
    // table's channel.
    if(filter.channel != -2)
      channelCondition = " and a.channel = " + filter.channel;
    // pageid is the comma-joined list from getPageId; an empty list adds no page condition.
    if (!pageid.equals("-1") && !pageid.equals(""))
      pageCondition = " and pageid in ( "+pageid + ")";
    // domainVal is the |-joined alternation from getDomainList, matched with PostgreSQL's
    // case-insensitive regex operator. Single quotes are doubled so a name cannot close the string
    // literal.
    if (domainVal != "-1" && !domainVal.equals("-1") && !domainVal.equals(""))
      domainCondition = " and domain ~* '"+domainVal.replace("'", "''")+"'";
    // A contype of -1 means any connection type.
    if (filter.contype != -1)
      contypeCondition = " and contype = "+filter.contype;
    // applicationversion goes into an IN list as given, so it must already be a comma-separated
    // list of SQL literals.
    if (!filter.applicationversion.equals(""))
      appVersionCondition = " and applicationversion in ("+filter.applicationversion + ")";
    
    // Sessions come from joining the session table with its mobile-app table on sid, with both
    // time columns limited to the window. Every table name is suffixed with the client id.
    String sessionQuery = "select a.sid, applicationversion, contype from rumsessiontable_"+clientId+" as a, rumsessiontablemobileapp_"+clientId+ " as b"
    + " where sessionstarttime >= "+startTime+" and sessionstarttime < "+endTime+" and timestamp >= "+startTime+" and timestamp < "+endTime
        + channelCondition + contypeCondition + appVersionCondition+ " and a.sid = b.sid";
    // Only pages with timetoload in [0, 120000) are kept, so negative or very large values do not
    // enter the averages.
    String pageQuery = "select sid, pageinstance, pageid, timetoload from rumpagetable_"+clientId+" where navigationstarttime >= "+startTime+" and navigationstarttime < "+endTime
        + " and timetoload >= 0 and timetoload < 120000 "+ pageCondition;
    String xhrQuery = "select sid, pageinstance, pageid, resourceid, responsetime from nvxhrdatatable_"+ clientId + " where timestamp >= "+startTime+" and timestamp < "+endTime;
    // XHR rows are joined to the dynamic metadata table by resourceid, keeping only entity_type
    // 103. The domain is the part of name before the first slash, e.g. "api.shop.com/v1/cart"
    // gives "api.shop.com".
    String httpQuery = " select sid, pageinstance, pageid, split_part(name, '/', 1) as domain, responsetime from ("+xhrQuery+" ) inq inner join "
        + "nvdynamicmetadatatable_"+clientId+" inq2 on inq.resourceid = inq2.id where entity_type = 103 ";
    
    // Each page row is joined to every HTTP row with the same sid and pageinstance, so pagecount
    // counts page-HTTP pairs and pages without HTTP rows drop out. domainCondition filters on the
    // HTTP domain. Times are divided by 1000.000 and rounded to three places, e.g. an average of
    // 1234.5678 becomes 1.235.
    query = "select "+ (groupByClause.equals("") ? "" : groupByClause +",") +"  count(timetoload) as pagecount, round(avg(timetoload)/1000.000, 3) as pageresptime_avg, round(min(timetoload)/1000.000,3) as pageresptime_min, "
        + "round(max(timetoload)/1000.000, 3) as pageresptime_max, count(responsetime) as httpcount, round(avg(responsetime)/1000.000,3) as httpresptime_avg, round(min(responsetime)/1000.000,3) as httpresptime_min, "
        + "round(max(responsetime)/1000.000,3) as httpresptime_max "
        + " from ("+sessionQuery+") as session inner join ("+pageQuery+") as page on session.sid = page.sid inner join ("+httpQuery+") as http "
        + "on page.sid = http.sid and page.pageinstance = http.pageinstance "+domainCondition+(groupByClause.equals("") ? "" : " group by "+groupByClause);

    Log.debugLog("GroupByReport", "getTimeToLoadQuery", "", "", "Query:" + query);
    return query;
  }
  
  /**
   * Joins the names in filters.domain with | in list order, e.g. shop.com and cdn.shop.com give
   * "shop.com|cdn.shop.com". An empty list gives an empty string, and the argument is not read.
   */
  public String getDomainList(Object object) {
    String domainVal ="";
    FilterCriteria.DomainDetails domainDetail;
    
    for (int domainIndex = 0; domainIndex < filters.domain.size(); domainIndex++) {
      domainDetail = filters.domain.get(domainIndex);
      if(domainVal == "")
        domainVal = domainVal + domainDetail.domainName;
      else 
        domainVal = domainVal +"|"+domainDetail.domainName;
    }
    return domainVal ;
  }
  
  /**
   * Joins the page ids in filters.page with commas in list order, e.g. pages 4 and 7 give "4,7".
   * An empty list gives an empty string, and the argument is not read.
   */
  public String getPageId(Object object) {
    String pageIdVal ="";
    FilterCriteria.pageDetails pageDetail;
    
    for (int pageIndex = 0; pageIndex < filters.page.size(); pageIndex++) {
      pageDetail = filters.page.get(pageIndex);
      if(pageIdVal == "")
        pageIdVal = pageIdVal + pageDetail.pageid;
      else 
        pageIdVal = pageIdVal +","+pageDetail.pageid;
    }
    return pageIdVal ;
  }

  /**
   * The query's rows are appended to the inherited jsonArray, and that whole array is transformed,
   * so the result also includes anything the array already held.
   */
  @Override
  public JSONArray execute(String startTime, String endTime, Object object) 
  {
    super.execute(startTime, endTime, object);
    Log.debugLog("NativeAppOverallPerformanceReport", "execute", "", "", "execute query started");
    new JSONArray();
    String query = "";
    query = getTimetoLoadQuery(filters);
    String tableNames[] = {"nveventsrecordtable","rumsessiontable", "rumsessiontablemobileapp", "rumpagetable","nvxhrdatatable"} ;
    JSONArray jsonArray = reportUtil.executeQuery(query, startTime, endTime, tableNames);
    
    for (int i = 0; i < jsonArray.size(); i++)
      this.jsonArray.add(jsonArray.get(i));
    
    return this.transformResultant(this.jsonArray); 
    
  }
    /**
     * Each output row keeps only the known columns, moved to positional keys in the same order
     * getHeaders uses. Absent keys are left out rather than set to null, so a row without group-by
     * columns starts at column04. Elements are cast to JSONObject, so any other element type
     * throws ClassCastException.
     */
    public static JSONArray transformResultant(JSONArray jsonArray) {
  JSONArray jsonArr =null;
  JSONArray jsonArray2 = new JSONArray();
  JSONObject jsonObject2 = null;
  
  System.out.println("dataarr=="+jsonArray);
  for(int i =0; i<jsonArray.size(); i++)
  {
    jsonObject2 = new JSONObject();
    jsondata = (JSONObject) jsonArray.get(i);
    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
    if(jsonObject.containsKey("pageid"))
      jsonObject2.put("column00", jsonObject.get("pageid"));
    if(jsonObject.containsKey("applicationversion"))
      jsonObject2.put("column01", jsonObject.get("applicationversion"));
    if(jsonObject.containsKey("contype"))
      jsonObject2.put("column02", jsonObject.get("contype"));
    if(jsonObject.containsKey("domain"))
      jsonObject2.put("column03", jsonObject.get("domain"));
    if(jsonObject.containsKey("pagecount"))
      jsonObject2.put("column04", jsonObject.get("pagecount"));
    if(jsonObject.containsKey("pageresptime_avg"))
      jsonObject2.put("column05", jsonObject.get("pageresptime_avg"));
    if(jsonObject.containsKey("pageresptime_min"))
      jsonObject2.put("column06", jsonObject.get("pageresptime_min"));
    if(jsonObject.containsKey("pageresptime_max"))
      jsonObject2.put("column07", jsonObject.get("pageresptime_max"));
    if(jsonObject.containsKey("httpcount"))
      jsonObject2.put("column08", jsonObject.get("httpcount"));
    if(jsonObject.containsKey("httpresptime_avg"))
      jsonObject2.put("column09", jsonObject.get("httpresptime_avg"));
    if(jsonObject.containsKey("httpresptime_min"))
      jsonObject2.put("column10", jsonObject.get("httpresptime_min"));
    if(jsonObject.containsKey("httpresptime_max"))
      jsonObject2.put("column11", jsonObject.get("httpresptime_max"));
    jsonArray2.add(jsonObject2);
  }
  System.out.println("Data ==" + jsonArray2);
  return jsonArray2;
}




  /**
   * Returns a one-element array whose object maps each present positional key to its display
   * title.
   */
  @Override
  public JSONArray getHeaders(Object object)
  {
    super.getHeaders(object);
    JSONArray jsonArray = new JSONArray();

    JSONObject jsonObject = new JSONObject();
    // The handler calls getHeaders on a new instance, so the columns come from this request's
    // filter: its group-by columns, then the metrics every query selects.
    JSONObject jsondata = new JSONObject();
    FilterCriteria filter = (FilterCriteria) object;
    // Each group-by entry loses any table prefix and is trimmed and lowercased, e.g. "b.ConType"
    // gives "contype". Entries with no matching title, such as channel, add no header.
    if(filter != null && filter.groupBy != null)
      for(String column : filter.groupBy.split(","))
        jsondata.put(column.substring(column.lastIndexOf('.') + 1).trim().toLowerCase(), "");
    for(String column : new String[]{"pagecount", "pageresptime_avg", "pageresptime_min", "pageresptime_max", "httpcount", "httpresptime_avg", "httpresptime_min", "httpresptime_max"})
      jsondata.put(column, "");

    if(jsondata.containsKey("pageid"))
      jsonObject.put("column00", "Page Name");
    if(jsondata.containsKey("applicationversion"))
      jsonObject.put("column01", "Application Version");
    if(jsondata.containsKey("contype"))
      jsonObject.put("column02", "Connection Type");
    if(jsondata.containsKey("domain"))
      jsonObject.put("column03", "Domain");
    if(jsondata.containsKey("pagecount"))
      jsonObject.put("column04", "Total Pages");
    if(jsondata.containsKey("pageresptime_avg"))
      jsonObject.put("column05", "Avg Page Response Time (sec)");
    if(jsondata.containsKey("pageresptime_min"))
      jsonObject.put("column06", "Min Page Response Time (sec)");
    if(jsondata.containsKey("pageresptime_max"))
      jsonObject.put("column07", "Max Page Response Time (sec)");
    if(jsondata.containsKey("httpcount"))
      jsonObject.put("column08", "Total Http Request");
    if(jsondata.containsKey("httpresptime_avg"))
      jsonObject.put("column09", "Avg Http Response time (sec)");
    if(jsondata.containsKey("httpresptime_min"))
      jsonObject.put("column10", "Min Http Response Time (sec)");
    if(jsondata.containsKey("httpresptime_max"))
      jsonObject.put("column11", "Max Http Response Time (sec)");
 
    jsonArray.add(jsonObject);
    

    Log.debugLog("NativeAppOverallPerformanceReport", "getHeaders", "", "", "getHeaders==" + jsonArray);
    return jsonArray;
  }

}
