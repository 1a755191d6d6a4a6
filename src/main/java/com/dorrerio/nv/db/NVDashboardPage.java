/*
 * Builds the drill-down link for page and event dashboard charts. getDrilldownUrl calls setFilter,
 * which resets the query string and the NVReportQuery, then fills both from the clicked chart's
 * JSON values and the inherited group, vector and hierarchy fields. setFilter first takes one
 * branch chosen by groupId and appends channel, browser, page, platform, store or event filters,
 * resolving names to ids through NVReportQuery lookups. It then reads a metric label and time
 * range from hierarchicalName and adds a column filter with a value in milliseconds.
 * getDrilldownUrl stores the finished query object in the HTTP session and returns baseUrl plus
 * the query string.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.util.Log;
import com.google.gson.JsonObject;

import java.util.TimeZone;

import javax.servlet.http.HttpSession;

public class NVDashboardPage extends NVDashboardDrillDown{

	
	/**
	 * Field initializers run after super returns and before setBaseUrl, so baseUrl first holds
	 * nvPageStoreData.jsp and setBaseUrl then replaces it; every link built here points at
	 * nvPageFilterDDR.jsp.
	 */
	public NVDashboardPage(HttpSession session, long sessionId, long userId,boolean serverIdFixFlag, String customerId, String tenantID, String startTime, String endTime, String groupName, String groupId, String hierarchicalName, String vectorName, String vectorMetaData, String timezoneflag) {
		super(session, sessionId, userId,serverIdFixFlag, customerId,tenantID, startTime, endTime,groupName, groupId, hierarchicalName, vectorName, vectorMetaData,timezoneflag);
		setBaseUrl();
	}
	
	/**
	 * A new instance replaces this at the start of each setFilter call, so filters from an earlier
	 * click never carry over; nvSessionStat is built once from this first instance, and this class
	 * uses it only for event-name lookups.
	 */
	NVReportQuery nvReportQueryObj = new NVReportQuery();
	NVSessionStat nvSessionStat = new NVSessionStat(nvReportQueryObj);

	String className = "NVDashboardPage";
	String baseUrl = "nvPageStoreData.jsp";
	String startDateFormat;
	String endDateFormat;
	/**
	 * Unlike filterString, this is not reset per call: a click without a Channel key, or any
	 * Page_Stats_Store click, reuses the channel of the previous click on this object, starting
	 * from Overall.
	 */
	String channelName = "Overall";
	String filterString = "";
	
	public boolean setFilter(JsonObject jsonChartData  )
	{
		Log.debugLog(className, "", "setFilter", "", "JsonObject-"+jsonChartData+" \n timezoneflag : "+TimeZone.getTimeZone(timezoneflag));
	 	  
		// Restarts the query string from the inherited time window; every branch below only
		// appends &key=value pairs to it.
		filterString = "startDateTime="+startTime+"&endDateTime="+endTime;
		
		nvReportQueryObj = new NVReportQuery();

		// A vectorName of NA skips every group-specific filter; the hierarchy stage further down
		// still runs.
		if (!vectorName.equals("NA")){

		// These '>' parts line up by index with the '>' parts of vectorMetaData; only the location
		// branch reads them.
		String[]sName = vectorName.split(">");
		
		if(groupId != NVDashBoardGroups.Page_Stats_Store && jsonChartData.getAsJsonObject().has("Channel") )
		{
			channelName = jsonChartData.get("Channel").getAsString();
			Log.debugLog(className, "", "setFilter", "", "Channel-"+channelName);
		}
		// The two event groups send the channel as channelfordashbrd instead, so they skip this
		// general channel filter.
		if(groupId != NVDashBoardGroups.Event_Stats_By_Page && groupId != NVDashBoardGroups.Event_Stats)
		{
			filterString += "&channelName="+channelName;
			// The query object gets the channel behind a fixed 12: tag, while the URL gets the
			// bare name.
			nvReportQueryObj.setChannelValue("12:"+channelName);
		}

		if (groupId == NVDashBoardGroups.Page_Stats_Location) {

			String locationName = getFormattedLocation(sName,vectorMetaData);
			System.out.println("locationName : "+locationName);
			// An empty or Overall location adds no location limit; the name is trimmed and
			// lowercased before the id lookup.
			if (!locationName.trim().toLowerCase().equals("") && !locationName.trim().toLowerCase().equals("overall")) {
				int locationId = nvReportQueryObj.getLocationId(locationName.trim().toLowerCase());
				filterString += "&locationId="+locationId;
			}
		} 
		else if (groupId == NVDashBoardGroups.Page_Stats_Browser) {


			if(  jsonChartData.getAsJsonObject().has("Browser") ){

				// Overall is the chart's total bucket, so it adds no browser filter to either the
				// URL or the query object.
				if(!jsonChartData.get("Browser").getAsString().equals("Overall")) { 
					int browserId=nvReportQueryObj.getBrowserId(jsonChartData.get("Browser").getAsString());

					filterString += "&browserId="+browserId;
					nvReportQueryObj.setBrowserId("1:"+browserId);

				}
			}

		}



		else if (groupId == NVDashBoardGroups.Page_Stats_Page) {	



			if(  jsonChartData.getAsJsonObject().has("Page") ){
				Log.debugLog(className, "", "setFilter", "", "Page_Stats_Page-"+jsonChartData.get("Page").getAsString());

				if(!jsonChartData.get("Page").getAsString().equals("Overall")) {

					int pageId=nvReportQueryObj.getPageId(jsonChartData.get("Page").getAsString());

					filterString += "&pageId="+pageId;
					nvReportQueryObj.setPageId(pageId);
				}
			}


		} 

		else if (groupId == NVDashBoardGroups.Page_Stats_Screen) {

			if(  jsonChartData.getAsJsonObject().has("ScreenSize") ){

				// The screen size string goes to the query object and the URL as given, with no id
				// lookup and no Overall check.
				nvReportQueryObj.setScreenSizeId(jsonChartData.get("ScreenSize").getAsString());
				filterString += "&screenId="+jsonChartData.get("ScreenSize").getAsString();
			}
		} 

		else if (groupId == NVDashBoardGroups.Page_Stats_Access) {

			  if(  jsonChartData.getAsJsonObject().has("AccessType") ){

				// There is no Overall check here, so Overall is looked up like any other name; the
				// URL carries both the id and the raw name.
				int acId=nvReportQueryObj.getAccessId(jsonChartData.get("AccessType").getAsString());

				Log.debugLog(className, "", "setFilter", "", "Page_Stats_Access-"+jsonChartData.get("AccessType").getAsString());
				filterString += "&accesstype="+acId+"&accessName="+jsonChartData.get("AccessType").getAsString();
			}
		} 


		else if (groupId == NVDashBoardGroups.Page_Stats_ConnectionType) {

			if(  jsonChartData.getAsJsonObject().has("ConnectionType") ){

				int connectionTypeId=nvReportQueryObj.getConnectionTypeId(jsonChartData.get("ConnectionType").getAsString());

				filterString += "&contype="+connectionTypeId+"&contypeName="+jsonChartData.get("ConnectionType").getAsString();
			}
		}
		else if (groupId == NVDashBoardGroups.Page_Stats_Page_ConnectionType) {

			if(  jsonChartData.getAsJsonObject().has("ConnectionType") ){

				int connectionTypeId=nvReportQueryObj.getConnectionTypeId(jsonChartData.get("ConnectionType").getAsString());

				// Page is read without a has check, so a chart in this group must send Page
				// whenever it sends ConnectionType; Gson's get returns null for a missing key, and
				// getAsString then throws out of setFilter.
				if(!jsonChartData.get("Page").getAsString().equals("Overall")) {

					int pagetId=nvReportQueryObj.getPageId(jsonChartData.get("Page").getAsString());

					Log.debugLog(className, "", "setFilter", "", "Page_Stats-"+jsonChartData.get("Page").getAsString());
					filterString += "&pageId="+pagetId;
					nvReportQueryObj.setPageId(pagetId);
				}

				filterString += "&contype="+connectionTypeId+"&contypeName="+jsonChartData.get("ConnectionType").getAsString();
			}
		}
		else if (groupId == NVDashBoardGroups.Page_Stats_Operating_System) {

			if(  jsonChartData.getAsJsonObject().has("OperatingSystem") ){

				String platform=jsonChartData.get("OperatingSystem").getAsString();
				Log.debugLog(className, "", "setFilter", "", "Page_Stats_Operating_System-"+jsonChartData.get("OperatingSystem").getAsString());

				if(!platform.equals("Overall")) 

				{

					// Example: OperatingSystem Android with Version 9 gives
					// &platform=Android&mobileosversion=9 and platform data 27:Android@9; a
					// Version of Overall, or no Version, gives only the platform.
					if(jsonChartData.getAsJsonObject().has("Version") ){

						String versions=jsonChartData.get("Version").getAsString();
						if(versions.equals("Overall"))
						{
							filterString += "&platform="+platform;
							nvReportQueryObj.setPlatformData("27:"+platform);

						}
						else
						{
							filterString += "&platform="+platform+"&mobileosversion="+versions;
							nvReportQueryObj.setPlatformData("27:"+platform+"@"+versions);

						}
					}
					else
					{
						filterString += "&platform="+platform;	
						nvReportQueryObj.setPlatformData("27:"+platform);
					}
				}
			}
		}

		else if (groupId == NVDashBoardGroups.Page_Stats_Segement) {

			if(  jsonChartData.getAsJsonObject().has("Segment") ){

				if(!jsonChartData.get("Segment").getAsString().equals("Overall")) 
				{
					int segementId=nvReportQueryObj.getUserSegmentIdFromName(jsonChartData.get("Segment").getAsString());

					filterString += "&userSegment="+segementId+"&userSegmentName="+jsonChartData.get("Segment").getAsString();
					nvReportQueryObj.setUserSegment("28:"+segementId);
					// Only this segment group sets the user-segment boolean; the segment-and-page
					// group below sets the segment value alone.
					nvReportQueryObj.setUserSegmentBoolean(true);
				}

			}
		}
		else if (groupId == NVDashBoardGroups.Page_Stats_Segemnt_Page) {
System.out.println("Page_Stats_Segement"+groupId);
			if(  jsonChartData.getAsJsonObject().has("Segment") ){

				if(!jsonChartData.get("Segment").getAsString().equals("Overall")) 
				{
					int segementId=nvReportQueryObj.getUserSegmentIdFromName(jsonChartData.get("Segment").getAsString());

					filterString += "&userSegment="+segementId+"&userSegmentName="+jsonChartData.get("Segment").getAsString();
					nvReportQueryObj.setUserSegment("28:"+segementId);
				}
			}
			
			if(jsonChartData.getAsJsonObject().has("Page"))
			{
				if(!jsonChartData.get("Page").getAsString().equals("Overall"))
				{	
					if(!jsonChartData.get("Page").getAsString().equals("Overall"))
					{
						// In this group the page narrows only the URL; unlike Page_Stats_Page, it
						// is not set on the query object.
						filterString += "&pageId="+nvReportQueryObj.getPageId(jsonChartData.get("Page").getAsString());
					}
				}
			}
		}
		
		
		else if(groupId == NVDashBoardGroups.Page_Stats_Store)
		{

			if ( jsonChartData.getAsJsonObject().has("Store") ){
				String[] tempArray = jsonChartData.get("Store").getAsString().split("_");
				
				// The store id is the last '_' part of the label, so North_Store_42 gives 42; a
				// label without '_' is used whole.
				String storeId = tempArray[(tempArray.length -1)];
				filterString += "&storeId="+storeId;
				nvReportQueryObj.setStoreIdValue(storeId);
				Log.debugLog(className, "", "setFilter", "", "Page_Stats_Store-"+jsonChartData.get("Store").getAsString());
			}
			if ( jsonChartData.getAsJsonObject().has("Terminals") && !jsonChartData.get("Terminals").getAsString().equals("Overall"))
			{
			 try
			 {
			 // The terminal id is the second '_' part; a label without '_' throws inside the try,
			 // the exception is ignored, and no terminal filter is added.
			 filterString += "&terminalId="+jsonChartData.get("Terminals").getAsString().split("_")[1];
			 nvReportQueryObj.setTerminalId(jsonChartData.get("Terminals").getAsString().split("_")[1]);
			 }catch(Exception e){}
			 
			}
		}
		  else if (groupId == NVDashBoardGroups.Event_Stats_By_Page){
				  
				  
				  try{
					  if(jsonChartData.getAsJsonObject().has("Event")){
						  
						  
						  // The event name is mapped to an id list that both the URL and the query
						  // object receive, and the specific-event flag is set with it.
						  String eventId = nvSessionStat.getEventMaskList(jsonChartData.get("Event").getAsString());
						  nvReportQueryObj.setEventIdList(eventId);
						  nvReportQueryObj.setSessionWithSpecificEvent(true);
						  filterString += "&eventidfordashbrd="+eventId+"&eventname= "+jsonChartData.get("Event").getAsString();
					  }
					  
					  if(jsonChartData.getAsJsonObject().has("Page"))
				  			{
				  
				  		  int pageId = nvReportQueryObj.getPageId(jsonChartData.get("Page").getAsString());
				  		nvReportQueryObj.setPageId(pageId);
				  		filterString += "&pageid="+pageId;
				  		// Channel is read without a has check; if it is absent the exception is
				  		// caught below after pageid was already appended, so the URL keeps the
				  		// page but has no channel.
				  		filterString += "&channelfordashbrd="+jsonChartData.get("Channel").getAsString();
				  			}
				  }
				  catch(Exception e){
					  Log.stackTraceLog(className, "", "", "", "Exception - ",e );
				  }
			
			  }
		  
		  else if (groupId == NVDashBoardGroups.Event_Stats){
			  
			  
			  try{
				  
				  
				  if(jsonChartData.getAsJsonObject().has("Event")){
					  
					  
					  String eventId = nvSessionStat.getEventMaskList(jsonChartData.get("Event").getAsString());
					  nvReportQueryObj.setEventIdList(eventId);
					  nvReportQueryObj.setSessionWithSpecificEvent(true);
					  filterString += "&eventidfordashbrd="+eventId+"&eventname= "+jsonChartData.get("Event").getAsString();
				  }
				  if(jsonChartData.getAsJsonObject().has("Channel"))
				  {
					  
					  filterString += "&channelfordashbrd="+jsonChartData.get("Channel").getAsString();
				  }
			  }
			  catch(Exception e){
				  Log.stackTraceLog(className, "", "", "", "Exception - ",e );
			  }
		
		  }
		  
		  
		else if (groupId == NVDashBoardGroups.Event_Stats_By_Browser){


			try{
				if(jsonChartData.getAsJsonObject().has("Event")){
					String eventId = nvSessionStat.getEventMaskList(jsonChartData.get("Event").getAsString());
					nvReportQueryObj.setEventIdList(eventId);
					nvReportQueryObj.setSessionWithSpecificEvent(true);
					filterString += "&eventidfordashbrd="+eventId+"&eventname= "+jsonChartData.get("Event").getAsString();
				}
			
				  if(jsonChartData.getAsJsonObject().has("Channel"))
				  {
					  
					  filterString += "&channelfordashbrd="+jsonChartData.get("Channel").getAsString();
				  }
				  
				  
				  if(jsonChartData.getAsJsonObject().has("Browser"))
				  {
					  // This works like Page_Stats_Browser but runs inside the try, so any
					  // exception from the lookup is logged rather than thrown.
					  String browserName = jsonChartData.get("Browser").getAsString();
					  
				if(!browserName.equals("Overall"))
				{
					int browserId = nvReportQueryObj.getBrowserId(jsonChartData.get("Browser").getAsString());
					filterString += "&browserId="+browserId;
					nvReportQueryObj.setBrowserId("1:"+browserId);
				}	  
				}
			
			}
			catch(Exception e){
				Log.stackTraceLog(className, "", "", "", "Exception - ",e );
			}

}
		

			
		else if (groupId == NVDashBoardGroups.Page_Stats_Device) {
			
			if(  jsonChartData.getAsJsonObject().has("DeviceType") ){

				String deviceType = jsonChartData.get("DeviceType").getAsString();

				// There is no Overall check here; the device type is passed as given, tagged 19:
				// for the query object.
				nvReportQueryObj.setDevice(true);
				System.out.println(" check "+deviceType);
			
				
				
					nvReportQueryObj.setDeviceType("19:"+deviceType);
					filterString += "&devicetype="+deviceType;				
				

			}
		} 
		}

			// This runs for every group, even when vectorName is NA; it needs at least two '>'
			// parts, and the first part is not read.
			if (hierarchicalName != null && !hierarchicalName.trim().equals("") && !hierarchicalName.trim().equals("NA") && hierarchicalName.split(">").length > 1) {

				String[]haName = hierarchicalName.split(">");
				String columnName = null;
				String lowerLimit = null;
				String upperLimit = null;
				int singleRange = 0;
				// The metric label is in [1] and the range text in [2]; a recognised label with no
				// range part throws ArrayIndexOutOfBoundsException. A name with no second part
				// (such as "Pages") gets the defaults below.
				if (haName[1].equalsIgnoreCase("Pages with Page Load Time"))
				{
					columnName = "timetoload";
				} 
				else if (haName[1].equalsIgnoreCase("Pages with DomContentLoaded Time"))
				{
					columnName = "timetodomcomplete";
				}else if (haName[1].equalsIgnoreCase("Page with Dom Time(Sec)"))
				{
					columnName = "domtime";
				}else if (haName[1].equalsIgnoreCase("Page with Redirection time(Sec)"))
				{
					columnName = "redirectionduration";
				}else if (haName[1].equalsIgnoreCase("Page with Cache lookup time(Sec)"))
				{
					columnName = "cachelookuptime";
				}else if (haName[1].equalsIgnoreCase("Page with Fetch time(Sec)"))
				{
					columnName = "fetchtime";
				}else if (haName[1].equalsIgnoreCase("Page with DNS Lookup time(Sec)"))
				{
					columnName = "dnstime";
				}else if (haName[1].equalsIgnoreCase("Page with Connection time(Sec)"))
				{
					columnName = "connectiontime";
				}else if (haName[1].equalsIgnoreCase("Page with Secure Connection time(Sec)"))
				{
					columnName = "secureconnectiontime";
				}
				else if (haName[1].equalsIgnoreCase("Page with First Byte time(Sec)"))
				{
					columnName = "firstbytetime";
				}
				else if (haName[1].equalsIgnoreCase("Page with Server Response time(Sec)"))
				{
					columnName = "interestingpageflag";
				}
				else if (haName[1].equalsIgnoreCase("Page with Response time(Sec)"))
			      {
					  columnName = "responsetime";
			      }
			      else if (haName[1].equalsIgnoreCase("Pages With Main URL Download Time"))
			      {
					  columnName = "downloadresponsetime";
			      }
				else if (haName[1].equalsIgnoreCase("Pages With High Response time"))
			      {
					  columnName = "highresponsetime";
			      }
				else if (haName[1].equalsIgnoreCase("Page with Unload time(Sec)"))
			      {
					  columnName = "unloadtime";
			      }
				else if (haName[1].equalsIgnoreCase("Page with Load event time(Sec)"))
			      {
					  columnName = "loadeventtime";
			      }
				else if (haName[1].equalsIgnoreCase("Page with Time to DOM Complete(Sec)"))
			      {
					  columnName = "timetodomcomplete";
			      }
				else if (haName[1].equalsIgnoreCase("Pages with Perceived Render Time"))
			      {
					  columnName = "flowpathinstance";
			      }
				else if (haName[1].equalsIgnoreCase("Pages with DOM Interactive Time"))
			      {
					  columnName = "dominteractivetime";
			      }
				  // Example: X>Pages with Page Load Time>2-5 sec gives lowerLimit 2 and upperLimit
				  // 5 after sec is stripped; greater than 500 msec gives singleRange 500, and less
				  // than 3 sec gives 3000. Limits that are not whole numbers throw
				  // NumberFormatException out of setFilter.
				  if(columnName != null)
				  {
					  String rangeValue = haName[2].toLowerCase();
					  String lowVal = null;
					  // a range ("a-b" or "a to b") in seconds, otherwise a single "... than N" limit
					  if(rangeValue.contains("-"))
					  {
						  lowerLimit = rangeValue.split("-")[0].replace("sec", "");
						  upperLimit = rangeValue.split("-")[1].replace("sec", "");
					  }else if(rangeValue.contains("to"))
					  {
						  lowerLimit = rangeValue.split("to")[0].replace("sec", "");
						  upperLimit = rangeValue.split("to")[1].replace("sec", "");
					  }
					  else
					  {
						  lowVal = rangeValue.split("than")[1];
						  if(lowVal.contains("msec"))
							  singleRange = Integer.parseInt(lowVal.replace("msec","").trim());
						  else
							  singleRange = Integer.parseInt(lowVal.replace("sec","").trim()) * 1000;   
					  }
				  }
				 if(columnName != null)
				 {
					  filterString += "&columnName="+columnName;
					  // Range limits are whole seconds, so each is multiplied by 1000: 2-5 sec
					  // yields &value=<>2000 5000. A single limit is already in milliseconds.
					  if(lowerLimit != null && upperLimit != null)
							filterString += "&value=<>"+ Integer.parseInt(lowerLimit.trim()) * 1000 +" "+ Integer.parseInt(upperLimit.trim()) * 1000;
					  else
							filterString += "&value="+singleRange;				  
				  }
				   // Returning here skips the completed-session, all-session and interesting-flag
				   // settings below, so a hierarchy-filtered link leaves those settings untouched
				   // by this method.
				   return true;
			}
			// This is reached only when hierarchicalName is null, blank, NA or has no second '>'
			// part.
			nvReportQueryObj.setCompletedSessions(true);
			nvReportQueryObj.setAllSessions(true);
			nvReportQueryObj.setInterestingSessionFlag(0L);
			return true;
	}

	@Override
	public String getDrilldownUrl(JsonObject json) {
		// Every return in setFilter gives true, so a completed call always leads to a link;
		// exceptions from setFilter pass to the caller.
		if(setFilter(json) == false)
			return null;
		// This must follow setFilter, which replaces nvReportQueryObj; storing the object earlier
		// would put the previous click's query in the session.
		session.setAttribute("sessReportQuerySessionObj",nvReportQueryObj);
		Log.debugLog(className, "getDrilldownUrl", "", "", "filter Criteria -"+filterString);
		// Example result:
		// nvPageFilterDDR.jsp?startDateTime=...&endDateTime=...&channelName=Overall, followed by
		// any group and hierarchy filters.
		return baseUrl+"?"+filterString;
	}
	
	public void setBaseUrl()
	{
		baseUrl = "nvPageFilterDDR.jsp";
	}
	
	public String getFormattedLocation(String sName[],String metaData)
	{
		String location="";
		String state="";
		String country="";

		// Example: metaData Channel>Country>State with sName Web>India>Delhi gives Delhi,India,
		// and a State of Overall gives India. metaData with more parts than sName throws
		// ArrayIndexOutOfBoundsException.
		String []metaChartParts=metaData.split(">");

		  for(int cnt=0;cnt<metaChartParts.length;cnt++)
		  {
			  if(metaChartParts[cnt].equals("State"))
				  state=sName[cnt];
			  else if(metaChartParts[cnt].equals("Country"))
				  country=sName[cnt];
		  }
		  // Only the State and Country labels are read; with no State part the result is the
		  // country alone, which is empty when neither label is present.
		  if(!state.equals("")&& state.equals("Overall"))
			  location=country;
		  else if(!state.equals(""))
		  location=state+","+country;
		  else if(state.equals(""))
		  location=country;

		return location;
	}

}
