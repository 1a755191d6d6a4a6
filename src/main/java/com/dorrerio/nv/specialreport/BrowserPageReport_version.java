/*
 * Builds a browser-version by page table for one of three load metrics, with a fixed set of page
 * ids and browser/version pairs written into the SQL. getJSONReportDetails parses the metric from
 * the filter string, converts the time range, builds the query, rewrites it with
 * NVQueryTable.getStnQuery, runs it through DBConnectionManager and hands the rows to fillData.
 * fillData pivots them into a string grid for convertJSONFormatData. When that path throws before
 * any result set is obtained, the query without the rewrite is run once more directly. The
 * browsers and AllPages maps belong to the instance and are never reset here, so repeated calls on
 * one object accumulate rows.
 */
package com.dorrerio.nv.specialreport;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.webapi.services.NVQueryTable;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class BrowserPageReport_version extends NVSpecialReportUtility
{
  private long startTime;
  private long endTime;

  JSONArray dataArr = new JSONArray();
  JSONObject dataObject = new JSONObject();

  HashMap<String, BrowserData> browsers = new HashMap<String, BrowserData>();
  HashMap<String, Integer> AllPages = new HashMap<String, Integer>();

  BrowserData bData;
  class BrowserData
  {
    HashMap<String, VersionData> versions = new HashMap<String, VersionData>();
  }

  class VersionData
  {
    HashMap<String, Double> pages = new HashMap<String, Double>();
  }

  VersionData vData;

  /**
   * Only "onload", "domcontent" and "dominteractive" select a metric expression. Each is a
   * count-weighted mean of stored averages, divided by 1000 and rounded to two places, or 0 when
   * the group has no samples. Here the start bound is inclusive but the end bound is exclusive.
   */
  public String getTimetoLoadQuery(long startTime, long endTime, String metric)
  {
    Log.debugLog("BrowserPageReport_version", "getTimeToLoadQuery", "", "", "Method starts");
    String execQry = "";
    String viewName = "";

    String metricExpr = "";
    if(metric.equals("onload"))
      metricExpr = "case when sum(timetoload_count) > 0 then  round(sum(timetoload_avg*  " +
                   "timetoload_count * 1.0) /sum(timetoload_count)/1000,2)  else 0 end as timetoload";

    if(metric.equals("domcontent"))
      metricExpr = "case when sum(timetodomcomplete_count) > 0 then  round(sum(timetodomcomplete_avg" +
                   "*  timetodomcomplete_count * 1.0) /sum(timetodomcomplete_count)/1000,2)  else" +
                   " 0 end as timetodomcomplete";

    if(metric.equals("dominteractive"))
      metricExpr = "case when sum(dominteractivetime_count) > 0 then  round(sum(dominteractivetime_avg" +
                   "*  dominteractivetime_count * 1.0) /sum(dominteractivetime_count)/1000,2)  else 0" +
                   " end as dominteractivetime";

    execQry = "select entityname,browserversion, sum(pagecount) as pagecount,pagename," + metricExpr +
              " from nvpagemetadatatable_" + getClientId() + " c, NVPageAggregateTable_" + getClientId() +
              " a inner join rummetadatatable_" + getClientId() + " b on a.browserid = b.entityid" +
              " and entitytype = 1  where timestamp >= " + startTime + " and timestamp <"+
              "  "+endTime+"" +
              "  " + "and c.pageid = a.pageid and c.pageid in"+
              " (1,2,10,18,3,6,12,14,31)" + 
              " and ((b.entityname = 'Chrome' and (a.browserversion in ('58','59','60','61','62','63'))) or (b.entityname = 'Firefox' and (a.browserversion in ('52','53','54','55'))) or (b.entityname = 'InternetEdge' and (a.browserversion in ('13','14','15'))) or (b.entityname = 'Safari' and (a.browserversion in ('7','8','9'))) or (b.entityname = 'IE' and (a.browserversion in ('11'))))" +
              " group by entityname, pagename,browserversion order by pagecount,browserversion";

    Log.debugLog("BrowserPageReport_version", "getTimeToLoadQuery", "", "", "Query:" + execQry);
    return execQry;
  }

  /**
   * Pivots rows the same way as fillData in BrowserPageReport. Columns 1, 2, 4 and 5 give browser,
   * version, page and value, and the first value wins for a repeated browser/version/page. Row 0
   * holds the headers and column 0 the page names.
   */
  private String[][] fillData(ResultSet rsObj) throws SQLException
  {
    Log.debugLog("BrowserPageReport_version", "fillData", "", "", "Method starts");
    while(rsObj.next())
    {
      String bName = rsObj.getString(1);
      String bVersion = rsObj.getString(2);
      String pageName = rsObj.getString(4);
      double value = rsObj.getDouble(5);
      bData = browsers.get(bName);
      if(bData == null)
      {
        bData = new BrowserData();
        browsers.put(bName, bData);
      }

      vData = bData.versions.get(bVersion);
      if(vData == null)
      {
        vData = new VersionData();
        bData.versions.put(bVersion, vData);
      }

      if(vData.pages.get(pageName) == null)
      {
        vData.pages.put(pageName, value);
        if(AllPages.get(pageName) == null)
          AllPages.put(pageName, AllPages.size() + 1);
      }
    }

    int k = 0;
    int len = 0;
    for (String b: browsers.keySet())
    {
      bData = browsers.get(b);
      len += bData.versions.size(); 
    }

    //extra column and row for the page name and the browser/version header
    len = len + 1;
    String browserPageData[][] = new String[AllPages.size() + 1][len];

    browserPageData[0][0] = "Page Name";

    int columnIndex, row;
    row = 0;
    columnIndex = 1;
    int numOfColumn = 0;

    // Rows and columns stay aligned because each row iterates the same maps in the same order. A
    // version without a value for the page yields the text "null".
    for(String pageName: AllPages.keySet())
    {
      columnIndex = 0;
      row = AllPages.get(pageName);

      for(String bName: browsers.keySet())
      {
        bData = browsers.get(bName);

        for(String bVersion: bData.versions.keySet())
        {
          vData = bData.versions.get(bVersion);
          if(columnIndex == 0)
          {
            browserPageData[row][columnIndex] = pageName;
            columnIndex++;
          }
          if(browserPageData[0][columnIndex] == null)
            browserPageData[0][columnIndex] = bName + "/" + bVersion;
          browserPageData[row][columnIndex++] = vData.pages.get(pageName) + "";
        }
      }
    }

    return browserPageData;
  }

  public JSONArray getJSONReportDetails(String startTime, String endTime, String filterCriteria)
  {
    Log.debugLog("BrowserPageReport_version", "getJSONReportDetails", "", "", "Method starts filterCriteria-->"+filterCriteria);
    // Takes millisecond timestamps, drops them to seconds and subtracts Config.getCavEpochDiff(),
    // so "1500000000000" becomes 1500000000 minus that difference.
    long start = Long.parseLong(startTime)/ 1000 - Config.getCavEpochDiff();
    long end = Long.parseLong(endTime)/ 1000 - Config.getCavEpochDiff();
    String metric = "";
    // The filter is a comma list of key:value pairs, and the last type entry sets the metric, so
    // "type:onload,x:1" selects "onload". A blank filter leaves the metric empty.
    if(!filterCriteria.trim().equals(""))
    {
      String[] filterList = filterCriteria.split(",");
      for(int i = 0; i < filterList.length; i++)
      {
        String[] arr = filterList[i].split(":");
        if(arr[0].equals("type"))
          metric = arr[1]; 
      }
    }
    String browserPageData[][] = null;
    ResultSet rs = null;
    try
    {   
      NVQueryTable nvTable = new NVQueryTable(); 
      String query = getTimetoLoadQuery(start,end,metric);
      String tables[] = {"NVPageAggregateTable"};
      query = NVQueryTable.getStnQuery(query, start, end, tables);
      rs = DBConnectionManager.executeQuery(query);
      if (rs != null) {
        browserPageData = fillData(rs);        
      }

      Log.debugLog("BrowserPageReport_version", "getJSONReportDetails", "", "", "arrData:" + browserPageData);
      return convertJSONFormatData(browserPageData);
    }catch(Exception ex){
      Log.stackTraceLog("BrowserPage","getJSONReportDetails", "", "", "Exception : ", ex);
      // The retry happens only when no result set was obtained; a failure inside fillData after a
      // successful query falls through to the empty array.
      if(rs == null)
      {
        try{         
          String query1 = getTimetoLoadQuery(start,end,metric);
          rs = DBConnectionManager.executeQuery(query1);
          if (rs != null) {
            browserPageData = fillData(rs);        
          }

          Log.debugLog("BrowserPageReport_version", "getJSONReportDetails", "", "", "arrData:" + browserPageData);
          return convertJSONFormatData(browserPageData);
        }catch(Exception e){
          Log.stackTraceLog("BrowserPage","getJSONReportDetails", "", "", "Exception : ", e);
        }
      }
    }   
    // Reached when both attempts fail, or when the first attempt failed after a result set was
    // obtained.
    return new JSONArray();
  }
}
