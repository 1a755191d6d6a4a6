/*
 * Builds the drill-down link from a page-statistics dashboard vector to the page trend view.
 * getDrilldownUrl first runs setFilter, which formats the time range, gets a report query and
 * splits the vector name into its parts; the URL is built from the fields that setFilter fills.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.util.ExecutionDateTime;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpSession;

public class NVDashboardPageAggregate extends NVDashboardDrillDown
{
  public NVDashboardPageAggregate(HttpSession session, long startTime, long endTime, boolean isRealTime, String vectorName, String groupId, String graphName, String hierarchicalName, String groupName, String graphId, String testRun, String filtertypeobj, String vectorMetaData, String timezoneflag)
  {
    super(session,startTime,endTime,isRealTime,vectorName,groupId,graphName,hierarchicalName,groupName,graphId,testRun,filtertypeobj,vectorMetaData,timezoneflag);
   
  }
  int channelId = -1;
  int pageId   = -1;
  String pageName;
  String channelname;
  String segmentId;
  String startDateFormat;
  String endDateFormat;

  NVReportQuery nvReportQuery = null;
  String baseUrl = "nvPageTrend.jsp";
  
    
  public boolean  setFilter() 
  {
    startDateFormat = ExecutionDateTime.convertDateTimeStampToFormattedString(startTime, "MM/dd/yy HH:mm:ss", null);
    endDateFormat = ExecutionDateTime.convertDateTimeStampToFormattedString(endTime, "MM/dd/yy HH:mm:ss", null);
  
    // Reuses the session's report query when there is one, so the segment set below also changes
    // that session object.
    nvReportQuery = (NVReportQuery)session.getAttribute("sessReportQuerySessionObj");
    if(nvReportQuery == null)
      nvReportQuery = new NVReportQuery(); 

    // For any other group, no fields beyond the dates are set and getDrilldownUrl returns null.
    if(!(groupId == NVDashBoardGroups.Page_Stats_Page || groupId == NVDashBoardGroups.Page_Stats_Segemnt_Page)) 
      return false;  

    // For example, "Web>Seg1>Home" in the segment group gives channel Web, segment Seg1 and page
    // Home.
    String[] params = vectorName.split(">");
    channelId       = nvReportQuery.getChannelId(params[0]);
    channelname = params[0]; 

   
   if( groupId != NVDashBoardGroups.Page_Stats_Segemnt_Page)
   {
    pageId          = nvReportQuery.getPageId(params[1]);
     pageName = params[1];
   }
   else
   {
    pageId          = nvReportQuery.getPageId(params[2]);
    segmentId = params[1];
    nvReportQuery.setUserSegment("28:"+segmentId);  // hard coded segment id
    pageName = params[2];
   }
    return true;
  }

  @Override
  public String getDrilldownUrl(JsonObject vectorDataObj)
  {
    if(!setFilter())
      return null;
    // In the page-only group segmentId is never set, so the text null is appended.
    return baseUrl + "?startDateTime1=" + startDateFormat + "&endDateTime1=" + endDateFormat + "&pageId1=&channelId1=&pagename="+pageName+"&channelname="+channelname + "&userSegment="+segmentId;
  }
}
