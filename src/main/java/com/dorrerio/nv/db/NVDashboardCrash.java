/*
 * Builds the drill-down link for app crash dashboard graphs. setFilter turns the graph's time
 * window, the channel and the selected vector's fields into a query string and picks a report page
 * from the hierarchy. getDrilldownUrl then puts the NVReportQuery built there into the session and
 * joins page and query. setFilter resets filterString and baseUrl on each call, so it must run
 * before the URL is read.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.util.Log;
import com.google.gson.JsonObject;

import java.net.URLEncoder;

import javax.servlet.http.HttpSession;

public class NVDashboardCrash extends NVDashboardDrillDown{
	NVReportQuery nvReportQueryObj = null;
	NVSessionStat nvSessionStat = null;
	String className = "NVDashboardCrash"; 
	String baseUrl = "";
	/**
	 * These hold the raw long values of startTime and endTime, which go into the query
	 * unformatted.
	 */
	long startDateFormat;
	long endDateFormat;
	/**
	 * The value stays "Overall" when vectorName is "NA", because the vector is then never read.
	 */
	String channelName = "Overall";
	String filterString = "";
	public NVDashboardCrash(HttpSession session, long startTime, long endTime, boolean onlineMode, String vectorName,
			String groupIdStr, String graphName, String hierarchicalName, String groupName, String graphId,
			String testRun, String filtertypeobj, String timezoneflag) {
		
		super(session, startTime, endTime, onlineMode, vectorName, groupIdStr, graphName, hierarchicalName, groupName, graphId,
				testRun, filtertypeobj, null, timezoneflag);
	}
	public boolean setFilter(JsonObject object)
	{
		startDateFormat = startTime;
		endDateFormat = endTime;
		// Rebuilt from scratch on every call, so repeated drill-downs don't pile up parameters;
		// startTime 1000 and endTime 2000 give "startDateTime=1000&endDateTime=2000".
		filterString = "startDateTime="+startDateFormat + "&endDateTime="+ endDateFormat;
		nvReportQueryObj = new NVReportQuery();
		String[] menuFields = null;
	  // When vectorName is "NA", menuFields stays null and both the channel and the per-group
	  // parameters are skipped; the check at the group block repeats this guard.
	  if(!vectorName.equals("NA")){
		menuFields = vectorName.split(">");
		
		 // A vector that isn't "NA" must carry a "Channel" key: Gson's get returns null for a
		 // missing key, and getAsString on it throws NullPointerException.
		 channelName = object.get("Channel").getAsString();
		 // "Overall" adds no channel parameter; a channel such as "Web" appends
		 // "&channelName=Web".
		 if(!channelName.equals("Overall"))
		 {
				filterString = filterString+"&channelName="+channelName;
				
			}
			
	  
	  	// The channel goes into the query object even when it is "Overall".
	  	nvReportQueryObj.setChannelValue(channelName);
	  	}
		
		if(hierarchicalName != null && !hierarchicalName.equals("NA"))
		{
		String[] merchicalName = hierarchicalName.split(">");
		
		
		// The second hierarchy segment chooses the page: "All Crash" uses the summary report,
		// anything else the aggregate report. With no hierarchy (null or "NA") or no second segment
		// the summary report is used.
		if(merchicalName.length < 2 || merchicalName[1].equals("All Crash")){
			baseUrl = "nvCrashSummaryReportNew.jsp";
		}
		else{
			baseUrl = "nvAggregateCrashReportNew.jsp";
		}
	}
		else{
			baseUrl = "nvCrashSummaryReportNew.jsp";
		}
		if(!vectorName.equals("NA")){
		// groupId decides which vector keys become parameters, and each branch appends only when
		// its key is present.
		if(this.groupId == NVDashBoardGroups.AppCrash_By_Application_Name)
		{
			if(object.getAsJsonObject().has("ApplicationName") ){
				
			filterString = filterString+"&appName="+object.get("ApplicationName").getAsString();
			// The third vector segment decides whether a version is added; for example, appName
			// "Shop" with version "2.1" gives "&appName=Shop&appVersion=2.1". This needs at least
			// three ">" segments.
			if(!menuFields[2].equals("Overall"))
			{
			filterString = filterString+"&appVersion="+object.get("ApplicationVersion").getAsString();
			
			}
			}
		}
		else if(this.groupId == NVDashBoardGroups.AppCrash_By_Connection_Type)
		{
			if(object.getAsJsonObject().has("ConnectionType") ){
			// The connection type and device type are URL-encoded; the other values are appended
			// as they are.
			filterString = filterString+"&connType="+URLEncoder.encode(object.get("ConnectionType").getAsString());
			}
		}
		else if(this.groupId == NVDashBoardGroups.AppCrash_By_Device)
		{
			if(object.getAsJsonObject().has("DeviceType") ){
			filterString = filterString+"&devicetype="+URLEncoder.encode(object.get("DeviceType").getAsString());
			}
		}
		else if(this.groupId == NVDashBoardGroups.AppCrash_By_Mobile_Carrier)
		{
			if(object.getAsJsonObject().has("ApplicationName") ){
			filterString = filterString+"&mobileCarrier="+object.get("ApplicationName").getAsString();
			}
		}
		else if(this.groupId == NVDashBoardGroups.AppCrash_By_OS)
		{
			if(object.getAsJsonObject().has("OperatingSystem") ){
				// When the third segment isn't "Overall", system and version are joined by "@", so
				// "Android" and "10" give "&platform=Android@10".
				if(!menuFields[2].trim().equals("Overall")){
					filterString = filterString+"&platform="+object.get("OperatingSystem").getAsString()+"@"+ object.get("Version").getAsString();
				}
				else{
					filterString = filterString+"&platform="+object.get("OperatingSystem").getAsString();
				}
			}
		}
		else if(this.groupId == NVDashBoardGroups.AppCrash_OverAll)
		{
			filterString = filterString+"";
		}
	}
		// The method always returns true, so getDrilldownUrl's null branch is never taken for this
		// class.
		return true;
		
	}
	
	public String getDrilldownUrl(JsonObject object){
		
		if(!setFilter(object))
			return null;
		// The query object built in setFilter replaces whatever the session held under this key.
		session.setAttribute("sessReportQuerySessionObj", nvReportQueryObj);
	   Log.debugLog(className, "getDrilldownUrl", "", "", "filter Criteria -"+ filterString);
		// A typical result is
		// "nvCrashSummaryReportNew.jsp?startDateTime=1000&endDateTime=2000&channelName=Web".
		return baseUrl+"?"+filterString;
		
	}

}
