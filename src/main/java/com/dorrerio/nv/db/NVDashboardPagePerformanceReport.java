/*
 * Turns a clicked point on a page-performance dashboard graph into a URL for the detailed
 * page-performance report. getDrilldownUrl runs setFilter first, which reads the time range, the
 * graph's group and the clicked JSON values. It builds two things side by side: a query-string
 * fragment in filterString and a fresh NVReportQuery holding the same selections. The query object
 * goes into the HTTP session and the fragment is appended to baseUrl. Each group id adds its own
 * set of parameters, and values equal to "Overall" usually add nothing.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.util.ExecutionDateTime;
import com.dorrerio.nv.util.Log;
import com.google.gson.JsonObject;

import java.util.TimeZone;

import javax.servlet.http.HttpSession;

public class NVDashboardPagePerformanceReport extends NVDashboardDrillDown {
  public NVDashboardPagePerformanceReport(HttpSession session, long startTime, long endTime, boolean timezoneflag, String vectorName, String hierarchicalName,String graphId,String graphName,String channel,String browser,String page,String location,String store,String device){
    super(session, startTime, endTime, timezoneflag, vectorName, hierarchicalName,graphId,graphName,channel,browser,page,location,store,device);
  }
  /**
   * Replaced with a new instance on every setFilter call, so each drill-down starts without the
   * previous selections; nvSessionStat is still bound to the instance created here.
   */
  NVReportQuery nvReportQueryObj= new NVReportQuery();
  NVSessionStat nvSessionStat= new NVSessionStat(nvReportQueryObj);
  String className ="NVDashboardPagePerformanceReport";
  String baseUrl ="nvPagePerformanceDetailedReport.jsp";
  String startDateFormat;
  String endDateFormat;
  /**
   * Default used when the clicked point carries no Channel value or the group is the store group.
   */
  String channelName="Overall";
  String filterString="";
  boolean newguiflag=false;
 
  
  public boolean setFilter(JsonObject jobj){
    // The timestamps pass through "MM/dd/yy HH:mm:ss" text and are parsed back to milliseconds
    // with no zone argument, which drops any sub-second part before they go into the URL.
    startDateFormat=ExecutionDateTime.convertDateTimeStampToFormattedString(startTime,"MM/dd/yy HH:mm:ss",TimeZone.getTimeZone(timezoneflag));
    endDateFormat=ExecutionDateTime.convertDateTimeStampToFormattedString(endTime,"MM/dd/yy HH:mm:ss",TimeZone.getTimeZone(timezoneflag));
    startDateFormat=""+ExecutionDateTime.convertFormattedDateToMilliscond(startDateFormat,"MM/dd/yy HH:mm:ss",null);
    endDateFormat=""+ExecutionDateTime.convertFormattedDateToMilliscond(endDateFormat,"MM/dd/yy HH:mm:ss",null);
    filterString="startDateTime="+startDateFormat+"&endDateTime="+endDateFormat;
    nvReportQueryObj= new NVReportQuery();
    // A vector of "NA" skips every group branch, leaving only the start and end times in the URL.
    if(!vectorName.equals("NA")){
      // The parts are read only by the location branch, which pairs them by position with the
      // parts of vectorMetaData.
      String arr[] = vectorName.split(">");
      // Only the Channel value overrides "Overall"; the store group always keeps "Overall".
      if(groupId == NVDashBoardGroups.Page_Stats_Store || !jobj.getAsJsonObject().has("Channel")){
      }else{
         channelName=jobj.get("Channel").getAsString();
      }
      // The two event groups leave out channelName here and add their own channelfordashbrd
      // parameter from the raw JSON instead.
      if(groupId == NVDashBoardGroups.Event_Stats_By_Page || groupId == NVDashBoardGroups.Event_Stats){
       }else{
         filterString=filterString + "&channelName=" + channelName;
       }
      // Set even when the channel is "Overall", so the query object always carries a channel
      // value.
      nvReportQueryObj.setChannelValue("12:"+channelName);
      if(groupId == NVDashBoardGroups.Page_Stats_Location){

        String locationName=getFormattedLocation(arr,vectorMetaData);
        // Blank or "overall" in any letter case means no location filter; the id is looked up with
        // the lowercased name while the URL keeps the original spelling.
        if(!locationName.trim().toLowerCase().equals("") && !locationName.trim().toLowerCase().equals("overall")){
         int locationId=nvReportQueryObj.getLocationId(locationName.trim().toLowerCase());
         filterString=filterString + "&locationId="+locationId+"&locationName="+locationName;
        }
        
       }else  if(groupId == NVDashBoardGroups.Page_Stats_Browser){
         
         // Browser "Overall" or a missing Browser key leaves the browser unfiltered.
         if(jobj.getAsJsonObject().has("Browser") && !jobj.get("Browser").getAsString().equals("Overall")){
           int id= nvReportQueryObj.getBrowserId(jobj.get("Browser").getAsString());
           filterString=filterString + "&browserId="+id+"&browserName="+jobj.get("Browser").getAsString();
           nvReportQueryObj.setBrowserId("1:"+id);
         }
       }else  if(groupId == NVDashBoardGroups.Page_Stats_Page){
         
         if(jobj.getAsJsonObject().has("Page") && !jobj.get("Page").getAsString().equals("Overall")){
           
           if(jobj.getAsJsonObject().has("Page")){
             int id= nvReportQueryObj.getPageId( jobj.get("Page").getAsString());
             filterString=filterString + "&pageId="+id+"&pageName="+jobj.get("Page").getAsString();
             nvReportQueryObj.setPageId(id);
           }
         }
       }
      else  if(groupId == NVDashBoardGroups.Page_Stats_Screen){
        
        // The screen size text goes into both the query object and the URL unchanged, with no id
        // lookup.
        if(jobj.getAsJsonObject().has("ScreenSize") ){
          nvReportQueryObj.setScreenSizeId(jobj.get("ScreenSize").getAsString());
          filterString=filterString + "&screenId="+jobj.get("ScreenSize").getAsString();
        }
      }else  if(groupId == NVDashBoardGroups.Page_Stats_Access){
        
        // Access type and connection type are resolved to ids for the URL only; the query object
        // gets no matching value in these branches.
        if(jobj.getAsJsonObject().has("AccessType") ){
          int id= nvReportQueryObj.getAccessId(jobj.get("AccessType").getAsString());
          filterString=filterString + "&accesstype="+id+"&accessName="+jobj.get("AccessType").getAsString();
        }
      }else  if(groupId == NVDashBoardGroups.Page_Stats_ConnectionType){
        
        if(jobj.getAsJsonObject().has("ConnectionType") ){
          int id= nvReportQueryObj.getConnectionTypeId(jobj.get("ConnectionType").getAsString());
          filterString=filterString + "&contype="+id+"&contypeName="+jobj.get("ConnectionType").getAsString();
        }
      }else  if(groupId == NVDashBoardGroups.Page_Stats_Page_ConnectionType){
        
        if(jobj.getAsJsonObject().has("Page") && !jobj.get("Page").getAsString().equals("Overall")){
          int id= nvReportQueryObj.getPageId( jobj.get("Page").getAsString());
          filterString=filterString + "&pageId="+id+"&pageName="+jobj.get("Page").getAsString();
          nvReportQueryObj.setPageId(id);
        }
        if(jobj.getAsJsonObject().has("ConnectionType")){
          int id= nvReportQueryObj.getConnectionTypeId(jobj.get("ConnectionType").getAsString());
          filterString=filterString + "&contype="+id+"&contypeName="+jobj.get("ConnectionType").getAsString();
        }
      }else  if(groupId == NVDashBoardGroups.Page_Stats_Operating_System){
        
        if(jobj.getAsJsonObject().has("OperatingSystem") ){
          if(!jobj.get("OperatingSystem").getAsString().equals("Overall")){
            // The version is added only with a real operating system and a version other than
            // "Overall"; for OperatingSystem "Android" and Version "9" this gives
            // "&platform=Android&mobileosversion=9" and platform data "27:Android@9".
            if(jobj.getAsJsonObject().has("Version") && !jobj.get("Version").getAsString().equals("Overall") ){
              filterString=filterString + "&platform="+jobj.get("OperatingSystem").getAsString()+"&mobileosversion="+jobj.get("Version").getAsString();
              nvReportQueryObj.setPlatformData("27:"+jobj.get("OperatingSystem").getAsString()+"@"+jobj.get("Version").getAsString());
            }else{
              filterString=filterString + "&platform="+jobj.get("OperatingSystem").getAsString();
              nvReportQueryObj.setPlatformData("27:"+jobj.get("OperatingSystem").getAsString());
            }
          }
        }
      }else  if(groupId == NVDashBoardGroups.Page_Stats_Segement){
        
        if(jobj.getAsJsonObject().has("Segment") ){
          if(!jobj.get("Segment").getAsString().equals("Overall")){
            int id= nvReportQueryObj.getUserSegmentIdFromName(jobj.get("Segment").getAsString());
            filterString=filterString + "&userSegment="+id+"&userSegmentName="+jobj.get("Segment").getAsString();
            nvReportQueryObj.setUserSegment("28:"+id);
            // This branch also turns on the segment flag, which the segment-by-page branch below
            // does not set.
            nvReportQueryObj.setUserSegmentBoolean(true);
          }
        }
      }else  if(groupId == NVDashBoardGroups.Page_Stats_Segemnt_Page){
        
        if(jobj.getAsJsonObject().has("Segment") && !jobj.get("Segment").getAsString().equals("Overall")){
          int id= nvReportQueryObj.getUserSegmentIdFromName(jobj.get("Segment").getAsString());
          filterString=filterString + "&userSegment="+id+"&userSegmentName="+jobj.get("Segment").getAsString();
          nvReportQueryObj.setUserSegment("28:"+id);
        }
        if(jobj.getAsJsonObject().has("Page") && !jobj.get("Page").getAsString().equals("Overall")  && !jobj.get("Page").getAsString().equals("Overall") ){
          int id= nvReportQueryObj.getPageId(jobj.get("Page").getAsString());
          filterString=filterString + "&pageId="+id+"&pageName="+jobj.get("Page").getAsString();
        }
      }else  if(groupId == NVDashBoardGroups.Page_Stats_Store){
        
        String storeId="";
        if(jobj.getAsJsonObject().has("Store") ){
          // the store id is the last "_"-separated part of the store value
          String storeParts[] = jobj.get("Store").getAsString().split("_");
          storeId=storeParts[storeParts.length-1];
          // For a Store value "Main_Store_42" the split yields "42", which goes into both the URL
          // and the query object.
          filterString=filterString + "&storeId="+storeId;
          nvReportQueryObj.setStoreIdValue(storeId);
        }
        if(jobj.getAsJsonObject().has("Terminals") && !jobj.get("Terminals").getAsString().equals("Overall") ){
          filterString=filterString + "&terminalId="+jobj.get("Terminals").getAsString();
          try{
            // For a Terminals value "T_7" the query object gets "7"; a value without "_" fails
            // here silently, while the URL still carries the full value.
            nvReportQueryObj.setTerminalId(jobj.get("Terminals").getAsString().split("_")[1]);
          }catch(Exception e){}
        }
      }else if(groupId == NVDashBoardGroups.Event_Stats_By_Page){
        
        // A failure is logged and stops the rest of this branch, but whatever was already appended
        // to filterString stays in the URL.
        try{
          if(jobj.getAsJsonObject().has("Event") ){
            String maskList = nvSessionStat.getEventMaskList(jobj.get("Event").getAsString());
            nvReportQueryObj.setEventIdList(maskList);
            nvReportQueryObj.setSessionWithSpecificEvent(true);
            // The mask list from nvSessionStat, not the event name, is the filter passed on; the
            // name follows a leading space in the eventname parameter.
            filterString=filterString + "&eventidfordashbrd="+maskList+"&eventname= "+ jobj.get("Event").getAsString();
          }
          if(jobj.getAsJsonObject().has("Page")){
            int id= nvReportQueryObj.getPageId(jobj.get("Page").getAsString());
            nvReportQueryObj.setPageId(id);
            filterString=filterString + "&pageid="+id;
          }
          if(jobj.getAsJsonObject().has("Channel")){
            filterString=filterString + "&channelfordashbrd=" + jobj.get("Channel").getAsString();
          }
        }catch(Exception e){
          Log.stackTraceLog(className, "", "", "", "Exception - " ,e);
        }
      }else if(groupId == NVDashBoardGroups.Event_Stats){
        try{
          if(jobj.getAsJsonObject().has("Event") ){
            String maskList = nvSessionStat.getEventMaskList(jobj.get("Event").getAsString());
            nvReportQueryObj.setEventIdList(maskList);
            nvReportQueryObj.setSessionWithSpecificEvent(true);
            filterString=filterString + "&eventidfordashbrd="+maskList+ "&eventname= "+ jobj.get("Event").getAsString();
          }          
          if(jobj.getAsJsonObject().has("Channel")){
            filterString=filterString + "&channelfordashbrd=" + jobj.get("Channel").getAsString();
          }
        }catch(Exception e){
          Log.stackTraceLog(className, "", "", "", "Exception - " ,e);
        }
      } 
      else if(groupId == NVDashBoardGroups.Page_Stats_Device){
        if(jobj.getAsJsonObject().has("DeviceType") ){
          nvReportQueryObj.setDevice(true);
          System.out.println(" check "+jobj.get("DeviceType").getAsString());
          nvReportQueryObj.setDeviceType("19:" +jobj.get("DeviceType").getAsString());
          filterString=filterString + "&devicetype="+jobj.get("DeviceType").getAsString();
         
        }
      }
    }
    // No path returns false, so getDrilldownUrl always goes on to build a URL.
    return true;
  }
    
  @Override
  public String getDrilldownUrl(JsonObject jObj) {
    if(!setFilter(jObj))
      return null;
    
    // The URL carries only the text parameters; the prepared query object reaches the report
    // through this session attribute.
    session.setAttribute("sessReportQuerySessionObj",nvReportQueryObj);
    Log.debugLog(className, "getDrilldownUrl", "", "",  "filter Criteria -" + filterString);
    System.out.println("check for url"+baseUrl);
    // For the overall channel with no other selection this gives
    // "nvPagePerformanceDetailedReport.jsp?startDateTime=<ms>&endDateTime=<ms>&channelName=Overall".
    return baseUrl+"?"+ filterString;
  }

 // builds "State,Country" (or only the country) from the vector values, using the metadata to locate the fields
 public String getFormattedLocation(String value[],String metaname){
   String loc="";
   String placeValue="";
   String locValue="";
   String metaNameArr[]=metaname.split(">");
   for(int i=0;i<metaNameArr.length;i++){
     if(metaNameArr[i].equals("State")){
       placeValue=value[i];
     }else if(metaNameArr[i].equals("Country")){
       locValue=value[i];
     }
   }
   if(!placeValue.equals("") && placeValue.equals("Overall")){
     loc=locValue;
   }else if(!placeValue.equals("")){
     loc=placeValue+","+locValue;
   }else if(placeValue.equals("")){
     loc=locValue;
   }
 return loc;
 
 }
}
