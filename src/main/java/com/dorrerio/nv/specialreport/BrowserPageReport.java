/*
 * Produces a page-by-browser table of one page timing metric. getTimetoLoadQuery builds SQL from
 * the filters, execute runs it through NVSpecialReportUtility.executeNative, and fillData pivots
 * the rows into a grid: the first row names each browser/version column and the first column names
 * each page. getPageId and getBrowser turn the page and browser filters into SQL fragments, with
 * quoteLiteral escaping every browser name and version. The browsers and AllPages maps live on the
 * instance and are never cleared here, so a second execute on the same object adds to the data
 * from the first run.
 */
package com.dorrerio.nv.specialreport;

import com.dorrerio.nv.util.Log;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class BrowserPageReport extends NVFilters
{
  JSONArray dataArr = new JSONArray();
  JSONObject dataObject = new JSONObject();
  FilterCriteria.pageDetails page;
  FilterCriteria.browserDetails browser;
  /**
   * Nested map from browser name to version to page name to metric value, filled from query rows
   * by fillData.
   */
  HashMap<String, BrowserData> browsers = new HashMap<String, BrowserData>();
  /**
   * Maps each page name to its grid row, numbered 1, 2, 3 in the order pages first appear; row 0
   * is kept for the header.
   */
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

  public String getTimetoLoadQuery(FilterCriteria filterCriteria)
  {
    Log.debugLog("BrowserPageReport", "getTimeToLoadQuery", "", "", "Method starts");
    String execQry = "";
    String viewName = "";
    String viewName1 = "";
    String metricColumn = "";
    
    String pageid = getPageId(filterCriteria);
    String browser = getBrowser(filterCriteria);
    String tableName = "";

    if(filterCriteria.metric == Metrics.TimeToLoad)    
      metricColumn = "timetoload";         

    if(filterCriteria.metric == Metrics.DomComplete)
      metricColumn = "timetodomcomplete";

    if(filterCriteria.metric == Metrics.DomInteractiveTime)
      metricColumn = "dominteractivetime";    

    if(filterCriteria.metric == Metrics.FirstByteTime) 
      metricColumn = "firstbytetime";

    // Both time bounds are inclusive. The join c.pageid = a.pageid is added whenever pageid is
    // non-null, but the in-list is added only when pageid is also non-empty.
    String condition = " timestamp >= " + startTime + " AND timestamp <= " + endTime;
    if(pageid != null)
      condition += " AND c.pageid = a.pageid";
    if(pageid != null && !pageid.equals(""))
      condition += " and c.pageid in ("+pageid+")";
    if(browser != null)
      condition += browser;

    // The value column is a count-weighted mean of the stored averages, divided by 1000 and
    // rounded to two places. For example, averages of 2000 over 3 samples and 4000 over 1 give
    // (6000 + 4000) / 4 = 2500, shown as 2.5. Groups with no samples give 0.
    execQry = "select entityname,browserversion, sum(pagecount) as pagecount,pagename,case when sum("+metricColumn+"_count) > 0 then  round(sum("+metricColumn+"_avg*  " +metricColumn+"_count * 1.0) /sum("+metricColumn+"_count)/1000,2) " +
                           " else 0 end as value "+           
                           "from nvpagemetadatatable_"+ clientId +" c, NVPageAggregateTable_" + clientId+" a inner join rummetadatatable_"+clientId+" b on a.browserid = b.entityid and entitytype = 1";

    execQry = execQry + " WHERE " + condition;

    execQry = execQry + " group by entityname, pagename, browserversion order by pagecount desc";

    Log.debugLog("BrowserPageReport", "getTimeToLoadQuery", "", "", "Query:" + execQry);
    return execQry;
  }

  /**
   * Reads columns 1, 2, 4 and 5 (browser name, version, page name, value). When the same
   * browser/version/page appears twice, only the first value is kept.
   */
  private String[][] fillData(ResultSet rsObj) throws SQLException
  {
    Log.debugLog("BrowserPageReport", "fillData", "", "", "Method starts");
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
    // One row per distinct page plus the header row, and one column per browser/version pair plus
    // the page-name column. For example, 3 pages and browsers with 2 and 1 versions give a 4 by 4
    // grid.
    String browserPageData[][] = new String[AllPages.size() + 1][len];

    browserPageData[0][0] = "Page Name";

    int columnIndex, row;
    row = 0;
    columnIndex = 1;
    int numOfColumn = 0;

    // Every row walks the browsers and versions in the same map order, so a given column always
    // belongs to the same browser/version. The header cell is written once, by whichever row
    // reaches it first. A version with no value for the page yields the text "null".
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

  public JSONArray execute(String startTime, String endTime, Object context)
  {
    Log.debugLog("BrowserPageReport", "execute", "", "", "Method starts");
    super.execute(startTime, endTime, context);
    result = new JSONArray();
    String query = getTimetoLoadQuery(this.filters);
    ResultSet rs = null;
    String[][] browserPageData = null;

    try
    {
      String tables[] = {"NVPageAggregateTable"};
      // If executeNative returns null or throws SQLException, browserPageData stays null and is
      // still passed to convertJSONFormatData.
      rs = NVSpecialReportUtility.executeNative(query, startTime, endTime, tables);
      if (rs != null) {
       browserPageData = fillData(rs);
      }
    }
    catch(SQLException ex)
    {
      ex.printStackTrace();
    }
    return reportUtil.convertJSONFormatData(browserPageData);
  }

  /**
   * Joins every page id in this.filters.page with commas, -1 included, so ids 1, 2, 10 give
   * "1,2,10". The argument is unused.
   */
  public String getPageId(Object context){
    String pageIds = "";
    for ( int i =0; i < this.filters.page.size(); i++)
    {
      FilterCriteria.pageDetails onePageDetail = this.filters.page.get(i);
      if(pageIds == "")
        pageIds += onePageDetail.pageid;
      else 
        pageIds += "," + onePageDetail.pageid;
    }
    return pageIds;
  }   

  /**
   * For browser B1 with versions "5,6" followed by B2 with blank versions, the result is " and
   * ((b.entityname = 'B1' and (a.browserversion in ('5','6')) ) or (b.entityname = 'B2' ))". The
   * final parenthesis is added only when at least one browser was seen. An empty list or an
   * exception gives an empty string.
   */
  public String getBrowser(Object context)
  {
    Log.debugLog("BrowserPageReport", "getBrowser", "", "", "Method Starts");
    String browserQry = "";
    boolean firstTime = true;
     
    try
    {  
      for ( int i =0; i < this.filters.browser.size(); i++)
      {   

        FilterCriteria.browserDetails BrowserDet = this.filters.browser.get(i);
        if(firstTime)
          browserQry += " and ((b.entityname = "+ quoteLiteral(BrowserDet.browserName);
        else
          browserQry += " or (b.entityname = "+ quoteLiteral(BrowserDet.browserName);

        if(!BrowserDet.versions.trim().equals(""))
          browserQry += " and (a.browserversion in ("+getBrowserVersion(BrowserDet.versions)+"))";

        browserQry += " )";
        firstTime = false;
      } 
      if(!firstTime)
        browserQry += ")";  
      Log.debugLog("BrowserPageReport", "getBrowser", "", "", "query:" + browserQry);  
    }
    catch(Exception ex)
    {
      Log.stackTraceLog("BrowserPageReport", "getBrowser", "", "", "Exception - ", ex); 
    }
    return browserQry;
  } 

  /**
   * Splits on commas without trimming, so "5, 6" becomes '5',' 6' with the space kept inside the
   * second literal.
   */
  public String getBrowserVersion(String versions){
    Log.debugLog("BrowserPageReport", "getBrowserVersion", "", "", "Method Starts");
    String browserVerQ = "";
    boolean firstTime = true;
    String[] ver;
    if(versions.contains(","))
    {
      ver = versions.split(",");
      for ( int i =0; i < ver.length; i++)
      {
        if(firstTime)
          browserVerQ = quoteLiteral(ver[i]);
        else
          browserVerQ += ","+quoteLiteral(ver[i]);
        firstTime = false;
      } 
    }
    else
      browserVerQ = quoteLiteral(versions);

    return browserVerQ;
  }

  /**
   * Wraps the value in single quotes and doubles any quote inside it, so O'x becomes 'O''x'; a
   * null value becomes 'null' through String.valueOf.
   */
  private static String quoteLiteral(String value)
  {
    return "'" + String.valueOf(value).replace("'", "''") + "'";
  }
}
