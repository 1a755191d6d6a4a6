/*
 * Builds the drill-down link to the feedback report. setFilter formats the time window as date
 * strings in the configured time zone and, for the page-statistics group, adds the selected page
 * name. getDrilldownUrl sets the session attribute and appends the query to the fixed report page.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.util.ExecutionDateTime;
import com.dorrerio.nv.util.Log;
import com.google.gson.JsonObject;

import java.util.TimeZone;

import javax.servlet.http.HttpSession;

public class NVDashboardFeedback extends NVDashboardDrillDown{
	NVReportQuery nvReportQueryObj = null;
	NVSessionStat nvSessionStat = null;
	String className = "NVDashboardFeedback"; 
	String baseUrl = "nvFeedbackReport.jsp";
	String startDateFormat;
	String endDateFormat;
	String channelName = "Overall";
	String filterString = "";
	public NVDashboardFeedback(HttpSession session, long startTime, long endTime, boolean onlineMode, String vectorName,
			String groupIdStr, String graphName, String hierarchicalName, String groupName, String graphId,
			String testRun, String filtertypeobj, String timezoneflag) {
		
		super(session, startTime, endTime, onlineMode, vectorName, groupIdStr, graphName, hierarchicalName, groupName, graphId,
				testRun, filtertypeobj, null, timezoneflag);
	}
	public boolean setFilter(JsonObject object)
	{
		 // Times are formatted as "MM/dd/yy HH:mm:ss" in the zone named by timezoneflag;
		 // TimeZone.getTimeZone uses GMT for an unrecognized ID.
		 startDateFormat =  ExecutionDateTime.convertDateTimeStampToFormattedString(startTime,"MM/dd/yy HH:mm:ss", TimeZone.getTimeZone(timezoneflag));
		 endDateFormat =  ExecutionDateTime.convertDateTimeStampToFormattedString(endTime,"MM/dd/yy HH:mm:ss", TimeZone.getTimeZone(timezoneflag));
		 filterString = "startDateTime="+startDateFormat + "&endDateTime="+ endDateFormat;
		 String page = "";
		 
		  // A page is added only when a vector is selected and the group is Page_Stats_Page. The
		  // vector must also have more than one ">" segment before its "Page" key is read.
		  if(!vectorName.equals("NA") && NVDashBoardGroups.Page_Stats_Page == this.groupId){
			  if(vectorName.contains(">"))
			  {	
				if(object.getAsJsonObject().has("Page") )
					 page = object.get("Page").getAsString();
               }
			  // An empty or missing page adds no parameter.
			  if(!page.equals(""))
			 filterString = filterString+"&pageName="+page;
		  }
		
		  // The method always returns true, so getDrilldownUrl never takes its null branch here.
		  return true;
	}
	
	public String getDrilldownUrl(JsonObject object){
		
		if(!setFilter(object))
			return null;
		// setFilter doesn't assign nvReportQueryObj, so its initial null is passed; in the servlet
		// API, a null value removes the attribute.
		session.setAttribute("sessReportQuerySessionObj", nvReportQueryObj);
	   Log.debugLog(className, "getDrilldownUrl", "", "", "filter Criteria -"+ filterString);
		// A typical result is "nvFeedbackReport.jsp?startDateTime=01/05/24
		// 10:00:00&endDateTime=01/05/24 11:00:00&pageName=Home".
		return baseUrl+"?"+filterString;
		
	}

}
