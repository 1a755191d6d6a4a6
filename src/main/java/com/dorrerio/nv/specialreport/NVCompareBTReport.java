/*
 * Compares page timing metrics from an external response against the NV page aggregate table.
 * getJSONReportDetails fetches the response and parses its data array. comparePageList matches
 * fixed NV page names to response page names and collects their NV ids in strPageId, and
 * getBluetriangleJSON turns each match into a row of renamed timing fields. getQueryforNV then
 * builds one NV aggregate query over those ids. The static lists, map and strPageId are shared by
 * all instances, so building rows and reading strPageId happen under one class lock. Each NV
 * result row is merged with the response row at the same index.
 */
package com.dorrerio.nv.specialreport;

import com.dorrerio.nv.db.NVReportQuery;
import com.dorrerio.nv.util.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class NVCompareBTReport extends NVSpecialReportUtility{
  
  /**
   * Static lists shared by all instances; both are replaced on each comparePageList call.
   */
  public static ArrayList<String> pages = new ArrayList<>();
  public static ArrayList<String> arrBTPageList = new ArrayList<>();
  static HashMap<String,String> map = new HashMap<String,String>();
  public static NVReportQuery reportObj = new NVReportQuery();
  /**
   * Comma-separated NV page ids of the matched pages, inserted as-is into the IN list of
   * getQueryforNV.
   */
  static String strPageId = "";
  /**
   * Window bounds in offset seconds, set from the request timestamps in getJSONReportDetails.
   */
  public long StTime = 0;
  public long EtTime = 0;
  public String res = ""; 
  static HttpURLConnectionExample conn = new HttpURLConnectionExample();
  
  /**
   * Replaces the shared pages list with a fresh list of eight NV page names; comparePageList
   * searches for the lowercased form of each.
   */
  public static  ArrayList<String> getNvPages() {
    pages = new ArrayList<String>();
    pages.add("Home");
    pages.add("Category");
    pages.add("SearchResult");
    pages.add("Catalog");
    pages.add("product");
    pages.add("shoppingcart");
    pages.add("login");
    pages.add("shippingaddress");
    return pages;
  }
  
  /**
   * Collects pageName from each response entry. If any entry fails the cast, it prints the error
   * and returns an empty list.
   */
  public static ArrayList<String> getBTPageList(JSONArray data) {
    try { 
      ArrayList<String> arrBTPageList = new ArrayList<>();

      for (int i = 0; i < data.size(); i++) {
        JSONObject pagedata = (JSONObject) data.get(i);
        arrBTPageList.add((String) pagedata.get("pageName"));
      }
      return arrBTPageList;

    } catch (Exception e) {
      e.printStackTrace();
    }

    return new ArrayList<>();
  }
  
  /**
   * For each NV page, the first BT page name that contains the lowercased NV name is taken, e.g.
   * Home matches "homepage". Its page id is appended to the comma-separated strPageId. The map is
   * static and keyed by NV page, and it and strPageId are rebuilt on every call.
   */
  public static HashMap<String,String> comparePageList(JSONArray responsedata)
  {
    pages = getNvPages();
    arrBTPageList = getBTPageList(responsedata);
    strPageId = "";
    map.clear();

    for (int i = 0; i < pages.size(); i++) {

      for (int j = 0; j < arrBTPageList.size(); j++) {
        // The search is case-sensitive: the response name must contain the lowercased NV name, so
        // "SearchResult" only matches names containing "searchresult".
        if (arrBTPageList.get(j).indexOf(pages.get(i).toLowerCase()) > -1) {
          if(strPageId.equals("")){
            // The first id is written without a comma, so ids 3 and 7 give "3,7".
            strPageId = reportObj.getPageId(pages.get(i).toString())+"";
          } else {
            strPageId = strPageId + ","+reportObj.getPageId(pages.get(i).toString());
          }
          map.put(pages.get(i), arrBTPageList.get(j));
          break;
        }

      }
    }
    
    return map;
  }
  
  /**
   * Builds one aggregate row over the given page ids, channel and window. Each timing is a
   * count-weighted average of the stored averages: averages of 2.0 over 10 loads and 4.0 over 30
   * give (20 + 120) / 40 = 3.5. A timing is 0 when its counts sum to 0.
   */
  public static String getQueryforNV(long startTime, long endTime, int channel, String strPageId)
  {
    String query = null;  

    query = "select sum(pagecount) as pagecount,"
        + "case when sum(timetoload_count) > 0 then  sum(timetoload_avg * timetoload_count)/sum(timetoload_count)  else 0 end as timetoload," 
        + "case when sum (firstbytetime_count)>0 then  sum(firstbytetime_avg * firstbytetime_count)/sum(firstbytetime_count) else 0 end as firstbyte,  " 
        + "case when sum(timetodomcomplete_count) > 0 then  sum(timetodomcomplete_avg * timetodomcomplete_count)/sum(timetodomcomplete_count)  else 0 end as domcomplete," 
        + "case when sum(dominteractivetime_count) > 0 then sum(dominteractivetime_avg * dominteractivetime_count)" +
            "/sum(dominteractivetime_count)  else 0 end as dominteractivetime "   
        + "from NVPageAggregateTable_"+Config.getClientId()+" where pageid in "
        + "("+strPageId+") and "
        + " channel = "+ channel +" and timestamp >= "+startTime + " and timestamp < " + endTime;
        
    return query;
  }
  
  
  /**
   * Produces one row per entry of the freshly built map, in HashMap iteration order, copying the
   * response fields under NV-style keys (pageHits as pagecount, firstByte as firstbyte, ttDomCont
   * as domcont). If several response entries share the matched name, the last one wins.
   */
  private static JSONArray getBluetriangleJSON(JSONArray data)
  {
    JSONArray finalBTdata = new JSONArray(); 
    JSONObject pagedata = null;
    JSONObject btPageData = null;

    for(Map.Entry<String,String> mp : comparePageList(data).entrySet())
    {
      for (int i = 0; i < data.size(); i++) {
        pagedata = (JSONObject) data.get(i);
        if(pagedata.get("pageName").equals(mp.getValue()))
        {
          btPageData = new JSONObject();
          btPageData.put("pagecount", pagedata.get("pageHits"));
          btPageData.put("onload", pagedata.get("onload"));
          btPageData.put("firstbyte", pagedata.get("firstByte"));
          btPageData.put("domcont", pagedata.get("ttDomCont"));
          btPageData.put("dom", pagedata.get("dom"));
        }
      }  
      finalBTdata.add(btPageData);
    }
    return finalBTdata; 
  }
  
  @Override
  public JSONArray getJSONReportDetails(String startTimeStamp, String endTimeStamp, String reportFilter) {
    JSONArray responsedata=new JSONArray();
    
    try
    {
      // All spaces are stripped before parsing, including those inside names, so matching uses
      // space-free page names. A failed request or parse leaves responsedata empty.
      String res = HttpURLConnectionExample.sendPost(startTimeStamp, endTimeStamp);
      JSONParser parser = new JSONParser();
      String compactRes = res.trim().replaceAll("\n ", "");
      compactRes = compactRes.replaceAll("\t ", "");
      compactRes = compactRes.replaceAll(" ", "");
      JSONObject obj = (JSONObject) parser.parse(compactRes);
      responsedata = (JSONArray) obj.get("data");   
    
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    String type = "";
    JSONArray finaldata = new JSONArray();
    JSONArray resultSet = null;
    JSONArray btJSONArray = null;
    StTime = Long.parseLong(startTimeStamp);
    EtTime = Long.parseLong(endTimeStamp);
    
    StTime = StTime / 1000 - Config.getCavEpochDiff();
    EtTime = EtTime / 1000 - Config.getCavEpochDiff();
    
    // When no channel filter is given, -2 goes into the query as the channel; a channel value that
    // is not an integer makes parseInt throw.
    int channel = -2;
    String deviceType = "";
    String serviceFilter = "Overall";
    
    if(!reportFilter.trim().equals(""))
    {
      String [] filterList = reportFilter.split(",");

      for(int i = 0; i < filterList.length; i++)
      {
        String[] token = filterList[i].split(":");
        
        if(token[0].equals("channel"))
        {
          channel = Integer.parseInt(token[1]);
        }
      }
    }
    
    String query;
    // Both calls rebuild or read the static strPageId and map, so they share one lock to keep the
    // ids in the query consistent with the rows built from the same response.
    synchronized (NVCompareBTReport.class) {
      btJSONArray = getBluetriangleJSON(responsedata);
      query = getQueryforNV(StTime, EtTime, channel, strPageId);
    }
     
    // The aggregate has no GROUP BY, so the result is one row covering all matched pages.
    resultSet = executeQuery(query, startTimeStamp, endTimeStamp, new String[]{"NVPageAggregateTable"});
    
    for(int i = 0; i < resultSet.size(); i++)
    {
      finaldata.add(resultSet.get(i));
    }
    
    JSONArray obj_arr = new JSONArray();
    for(int i = 0; i< finaldata.size() ; i++)
    {
      JSONObject obj = (JSONObject) finaldata.get(i);
      // putAll overwrites keys present in both rows, so pagecount and firstbyte in the merged row
      // come from the response row, while NV-only keys such as timetoload and domcomplete stay.
      obj.putAll((JSONObject)btJSONArray.get(i));  
      obj_arr.add(obj);
    }    
    return obj_arr;
  }
}
