/*
 * Builds and runs an aggregate query over user-timing rows of type 2, grouped by action name,
 * giving each action's average duration, total row count and count of rows whose ff1 is 1. execute
 * calls super.execute first, then getQuery, which reads the filters, clientId, startTime and
 * endTime fields that this class never assigns. getQuery narrows by channel unless it is -1, and
 * by one page id from getPageId. transformResultant renames the result keys to column0 through
 * column3 so rows line up with the labels from getHeaders.
 */
package com.dorrerio.nv.specialreport;

import com.dorrerio.nv.util.Log;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class AggregateUserActivityReport extends NVFilters{
  static String className = "AggregrateUserActivityReport";
  
  public JSONArray execute(String startTime, String endTime, Object context) 
  {
    Log.debugLog(className, "execute", "", "","Method starts" );
    super.execute(startTime, endTime, context);
    String query = getQuery(this.filters);
    // Both table names go to reportUtil.executeQuery with the time range, although the query text
    // itself reads only nvusertimingtable_<clientId>.
    String tables[] = {"nvusertimingtable","rumsessiontable"};
    jsonArray = reportUtil.executeQuery(query, startTime, endTime, tables);
    Log.debugLog(className, "execute", "", "","JSON ==="+jsonArray);
    return jsonArray;
  }
  
  public JSONArray getHeaders(Object context)
  {
    super.getHeaders(context);
    JSONArray headerArr = new JSONArray();
    JSONObject obj = new JSONObject();
    obj.put("column0", "Action Name");
    obj.put("column1", "Average  Duration(ms)");
    obj.put("column2", "Total Count");
    obj.put("column3", "Failed Count");
    headerArr.add(obj);    
    Log.debugLog("AggregateUserActivityReport","getHeaders","","","getHeaders=="+headerArr);
    return headerArr;
  }  
  
  public  String getQuery(FilterCriteria filterCriteria)
  {
    Log.debugLog("AggregrateUserActivityReport", "getQuery", "", "", "Method starts");
    String pageIdSet = getPageId(filterCriteria);
    // Both time bounds are inclusive; failedcount counts only rows where ff1 equals 1, because the
    // case yields null otherwise and count skips nulls.
    String query = "select actionname, avg(duration), count(*) as totalcount," +
                    "count(case when ff1=1 then 1 else null end) as failedcount " +
                   "from nvusertimingtable_" + clientId + " where " +
                   "timestamp >= " + startTime +
                   " and  timestamp <= " + endTime + " and type = 2";
    if(filterCriteria.channel != -1)
     query += " and channelid = " + filterCriteria.channel;
     
    if(pageIdSet != "")
      query += " and pageid = " + pageIdSet;
   
   
    query += " group by actionname";
    return query;
  }
  
  /**
   * Ignores its argument and reads this.filters.page. With page ids -1, 7, 9 the first pass is
   * skipped, the second sets the result to "7", and the third is skipped because firstPageId is no
   * longer empty, so "7" is returned. A null list or a thrown exception gives an empty result.
   */
  public String getPageId(Object context)
  {
    String firstPageId = "";
    String pageId = "";
    try
    {
      if(this.filters.page != null)
      {
        for ( int i =0; i < this.filters.page.size(); i++)
        {   
          FilterCriteria.pageDetails onePageDetail = this.filters.page.get(i);
          // only the first valid page id is used
          if(firstPageId == "" && onePageDetail.pageid != -1)
          {
            pageId = pageId + onePageDetail.pageid; 
            firstPageId += pageId; 
          }
        }
      }  
    }   
    catch(Exception ex)
    {
      Log.errorLog("AggregrateUserActivityReport", "getPageId", "", "", "Exception: "+ex);
    }
    return firstPageId;
  }
  
  /**
   * Each output object holds only the columns whose source key is present, so a row without avg
   * has no column1 entry.
   */
  public static JSONArray transformResultant(JSONArray dataarr) 
  {
    JSONObject inObj = null;
    JSONArray arr = new JSONArray();
    JSONObject jsonObj = null;
    System.out.println("dataarr=="+dataarr);
    for(int i=0;i<dataarr.size();i++)
    {
      jsonObj = new JSONObject();
      inObj = (JSONObject)dataarr.get(i);
      if(inObj.containsKey("actionname")){
        jsonObj.put("column0", inObj.get("actionname"));
      }
      if(inObj.containsKey("avg")){
        jsonObj.put("column1", inObj.get("avg"));
      }
      if(inObj.containsKey("totalcount")){
        jsonObj.put("column2", inObj.get("totalcount"));
      }
      if(inObj.containsKey("failedcount")){
        jsonObj.put("column3", inObj.get("failedcount"));
      }
      arr.add(jsonObj);
    }
    System.out.println("Data =="+arr);
    return arr;
  }
  
}
