/*
 * Builds a grid of event counts per page, with one row per page and one column per event name.
 * execute runs one query per browser filter entry and passes each result to fillData, which adds
 * the counts into the events and AllPages maps kept on the instance. Those maps are not cleared
 * between browsers, so the grid built after the last browser holds the sums across all of them,
 * and that grid is converted to JSON.
 */
package com.dorrerio.nv.specialreport;

import com.dorrerio.nv.util.Log;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class EventPageReport extends NVFilters
{
  /**
   * Holds the counts of one event, keyed by page name.
   */
  class CountData
  {
    HashMap<String, Integer> pages = new HashMap<String, Integer>();
  }
  CountData cData;
  
  JSONArray dataArr = new JSONArray();
  JSONObject dataObject = new JSONObject();
  HashMap<String, CountData>  events = new HashMap<String, CountData>();
  /**
   * Maps a page name to its grid row, numbered from 1 in the order pages are first seen.
   */
  HashMap<String, Integer> AllPages = new HashMap<String, Integer>();

  /**
   * Counts events per name and page in the range, inclusive at both ends, for sessions that
   * started in the range on the given browser; a browserid of -1 drops the browser clause, and an
   * empty page list drops the page clause.
   */
  public String getTimetoLoadQuery(FilterCriteria.browserDetails browser)
  {
    Log.debugLog("EventPageReport", "getTimeToLoadQuery", "", "", "Method starts");
    String query = "";
    String pageIds = null;
    String bid = "";
    pageIds = getPageId(filters);
    System.out.println("startTime" + startTime);
    if (browser.browserid != -1)
    {
      bid = " and browserid=" + browser.browserid;
    } 
    if (pageIds != null && !pageIds.isEmpty()) {
      pageIds = " AND pageid in (" + pageIds + ")";
    }
    else {
      pageIds = "";
    }
    query = "select name, pagename, count  from (select pageid, name, count (*) from nveventsrecordtable_"+clientId+" a inner join"
            + " nveventstable_"+clientId+" b on eventid = mask where exists"
            + " (select 1 from rumsessiontable_"+clientId+" c where c.sid = a.sid and sessionstarttime >= "+startTime
            + " and sessionstarttime <= "+endTime+ bid+") and timestamp >="+startTime +"  "+
          "and timestamp <= " +endTime+pageIds+" group by name,pageid order by count desc) a inner join nvpagemetadatatable_"+clientId+"  b on a.pageid = b.pageid";

    Log.debugLog("EventPageReport", "getTimeToLoadQuery", "", "", "Query:" + query);
    return query;
  }
  /**
   * Collects counts per event name and page. Counts of an event/page pair from several browser
   * queries are added up.
   */
  private String[][] fillData(ResultSet rs)
          throws SQLException
  {
    Log.debugLog("EventPageReport", "fillData", "", "", "Method starts");

    while (rs.next())
    {
      String name = rs.getString(1);
      String pname = rs.getString(2);
      int count = rs.getInt(3);
      
       cData = events.get(name);
       if(cData == null)
       {
         cData = new CountData();
         events.put(name, cData);
       }
       
       if(cData.pages.get(pname)==null)
       {
       cData.pages.put(pname, count);
       
       if(AllPages.get(pname)==null)
       {
         AllPages.put(pname, AllPages.size()+1);
     }
   }
       else
         cData.pages.put(pname, cData.pages.get(pname) + count);
    }
        // The column count is the sum of each event's page count plus one for the page name, which
        // can be more than the number of events, and the extra columns stay null. Example: event A
        // on pages P1 and P2 and event B on P1 give 2 + 1 + 1 = 4 columns and three rows.
        int count =0;
        int cloumn=0;
        for (String key : events.keySet())
        {
          cData = events.get(key);
          cloumn = cloumn + cData.pages.size();
        }
        int columns = cloumn;
        columns=columns+1;
    String content[][] = new String[AllPages.size()+1][columns];
    content[0][0] = "Page Name";
    int index=1;
    int pageCol=0;
    // Each row takes events in the map's key order, which is the same for every row because the
    // map is not changed here, so a column index names the same event in every row.
    for (String key : AllPages.keySet())
    {
      index = 0;
        int rowData = AllPages.get(key);
       for (String key2: events.keySet())
       {
         cData = events.get(key2);
         
         if(index==0)// page column
         {
           content[rowData][index]=key;
           index++;
         }
         
         if(content[0][index]==null)// filling header for event/page combination
         {
           content[0][index]=key2;
         }
         // A page where the event did not occur gets the text "null".
         content[rowData][index]=cData.pages.get(key)+"";// filling count of event/page combination
         index=index+1;
       }
     }
    return content;
  }

  /**
   * Joins the page ids with commas, such as "12,15"; an empty page list gives an empty string.
   */
  public String getPageId(Object context)
  {
    String pageIds = "";
    for (int i = 0; i < filters.page.size(); i++)
    {
      NVFilters.FilterCriteria.pageDetails page = filters.page.get(i);
      if (pageIds == "")
      {
        pageIds += page.pageid;
      }
      else {
        pageIds = pageIds + "," + page.pageid;
      }
    }
    return pageIds;
  }
  @Override
  public JSONArray execute(String fromDate, String toDate,Object context)
  {
    super.execute(fromDate,toDate,context);
    String content[][] = null;
    String query = "";
    ResultSet rs = null;
    // A failing browser query is printed and the loop goes on; with no browser entries, content is
    // still null when it is converted.
    for (NVFilters.FilterCriteria.browserDetails e : filters.browser)
    {
      query = getTimetoLoadQuery(e);
      try
      {
       String tabelName[] = {"nveventsrecordtable", "rumsessiontable"};
        rs = reportUtil.executeNative(query, fromDate,toDate,tabelName);
        if (rs != null) 
        {
          content = fillData(rs);
        }
      }
      catch (SQLException ex) 
      {
        ex.printStackTrace();
      }
    }
    return reportUtil.convertJSONFormatData(content);
  }
}
