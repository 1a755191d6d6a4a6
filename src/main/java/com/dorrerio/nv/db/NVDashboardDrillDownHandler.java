/*
 * Picks one drill-down builder for a dashboard graph and uses it to turn a selected vector into a
 * report URL. The constructor chooses the builder in two steps. When the hierarchy is missing,
 * blank or "NA", the numeric group id selects it. Then, when hierarchicalName is non-null, its
 * first ">" segment selects a builder, and any match replaces the first choice. getDrilldownUrl
 * pairs the vector's values with the metadata keys through ddrdata and passes the resulting JSON
 * to the chosen builder.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.util.Log;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpSession;

public class NVDashboardDrillDownHandler {

  /**
   * Stays null when neither step matches, and getDrilldownUrl then returns null.
   */
  NVDashboardDrillDown handler = null;

  public NVDashboardDrillDownHandler(HttpSession session,long startTime, long endTime, boolean onlineMode, String vectorName, String groupId,  String graphName, String hierarchicalName, String groupName, String graphId, String testRun , String filtertypeobj,String vectorMetaData,String timezoneflag) {
	  System.out.println("NVDashboardDrillDownHandler called");
	
	  // Trimming makes blank or padded values such as " NA " count as having no hierarchy.
	  if( hierarchicalName == null || hierarchicalName.trim().equals("") || hierarchicalName.trim().equals("NA")){
    // groupId is parsed only on this path; text that isn't a decimal integer throws
    // NumberFormatException.
    int eventId=Integer.parseInt(groupId);
    // Session statistics and event statistics groups both go to the session builder.
    if( eventId == NVDashBoardGroups.Session_Stats_Location || eventId == NVDashBoardGroups.Session_Stats_Overall || eventId == NVDashBoardGroups.Session_Stats_Operating_System || eventId == NVDashBoardGroups.Session_Stats_Browser || eventId == NVDashBoardGroups.Session_Stats_Screen || eventId == NVDashBoardGroups.Session_Stats_Access || eventId == NVDashBoardGroups.Session_Stats_Segment ||eventId == NVDashBoardGroups.Event_Stats ||eventId == NVDashBoardGroups.Event_Stats_By_Stores ||eventId == NVDashBoardGroups.Event_Stats_By_Segment){
    	Log.debugLog("NVDashboardDrillDownHandler", "NVDashboardDrillDownHandler", "", "", "No hierarchicalName regarding Session");
    	handler = new NVDashboardSessionStats(session, startTime, endTime, onlineMode, vectorName, groupId, graphName, hierarchicalName, groupName, graphId, testRun , filtertypeobj, vectorMetaData ,timezoneflag);
    }else if( eventId == NVDashBoardGroups.Page_Stats_Location || eventId == NVDashBoardGroups.Page_Stats_Overall || eventId == NVDashBoardGroups.Page_Stats_Page || eventId == NVDashBoardGroups.Page_Stats_Browser || eventId == NVDashBoardGroups.Page_Stats_Screen || eventId == NVDashBoardGroups.Page_Stats_Access || eventId == NVDashBoardGroups.Page_Stats_Store ||eventId == NVDashBoardGroups.Page_Stats_Segement ||eventId == NVDashBoardGroups.Page_Stats_Segemnt_Page || eventId == NVDashBoardGroups.Page_Stats_Operating_System ){
    	Log.debugLog("NVDashboardDrillDownHandler", "NVDashboardDrillDownHandler", "", "", "No hierarchicalName regarding Page");
    	handler= new NVDashboardPage(session, startTime, endTime, onlineMode, vectorName, groupId, graphName, hierarchicalName, groupName, graphId, testRun , filtertypeobj, vectorMetaData,timezoneflag);
    }else if( eventId == NVDashBoardGroups.AppCrash_By_Application_Name|| eventId == NVDashBoardGroups.AppCrash_By_Connection_Type       ||
            eventId == NVDashBoardGroups.AppCrash_By_Device|| eventId == NVDashBoardGroups.AppCrash_By_Mobile_Carrier|| eventId == NVDashBoardGroups.AppCrash_By_OS  || eventId == NVDashBoardGroups.AppCrash_OverAll){
    	// The crash builder takes no vectorMetaData; it passes null to the base class.
    	handler = new NVDashboardCrash(session, startTime, endTime, onlineMode, vectorName, groupId, graphName, hierarchicalName, groupName, graphId, testRun , filtertypeobj, timezoneflag);
    }else if( eventId == NVDashBoardGroups.HTTP_Error_By_Application            ||
           eventId == NVDashBoardGroups.HTTP_Error_by_Connection_Type      ||
           eventId == NVDashBoardGroups.HTTP_Error_by_Device               ||
           eventId == NVDashBoardGroups.HTTP_Error_by_Domain               ||
           eventId == NVDashBoardGroups.HTTP_Error_by_Mobile_Carrier       ||
           eventId == NVDashBoardGroups.HTTP_Error_by_OS                   ||
           eventId == NVDashBoardGroups.HTTP_Error_Overall                 ||
           eventId == NVDashBoardGroups.HTTP_Request_By_Application        ||
           eventId == NVDashBoardGroups.HTTP_Request_by_Connection_Type    ||
           eventId == NVDashBoardGroups.HTTP_Request_by_Device             ||
           eventId == NVDashBoardGroups.HTTP_Request_by_Domain             ||
           eventId == NVDashBoardGroups.HTTP_Request_by_Mobile_Carrier     ||
           eventId == NVDashBoardGroups.HTTP_Request_by_OS                 ||
           eventId == NVDashBoardGroups.HTTP_Request_Overall || eventId == NVDashBoardGroups.HTTP_Request_by_Location){
    	handler = new NVDashboardHttp(session, startTime, endTime, onlineMode, vectorName, groupId, graphName, hierarchicalName, groupName, graphId, testRun , filtertypeobj, vectorMetaData,timezoneflag);
    }
	  }
    // This step also runs for "NA" or blank hierarchies. Those split into a single segment such as
    // "NA", which matches no name below, so the group-id choice is kept.
    String[] menufield = null;
    if(hierarchicalName!=null){
    menufield = hierarchicalName.split(">");
    System.out.println("menuFields[00] "+menufield[0]);
    Log.debugLog("NVDashboardDrillDownHandler", "NVDashboardDrillDownHandler", "", "", "hierarchicalName "+hierarchicalName);
    Log.debugLog("NVDashboardDrillDownHandler", "NVDashboardDrillDownHandler", "", "", "menufield "+menufield[0]);
    }
    else{
    	// handler was already chosen from groupId above
    	return;
    }
    // The first segment must equal a name exactly as written here, with no trimming and with case
    // counted. For example, "App Crash>All Crash" selects the crash builder and replaces any
    // builder chosen by group id.
    if(menufield[0].equals("Sessions"))
    {
      handler= new NVDashboardSessionStats(session, startTime, endTime, onlineMode, vectorName, groupId, graphName, hierarchicalName, groupName, graphId, testRun , filtertypeobj, vectorMetaData,timezoneflag);
    }
    else if(menufield[0].equals("Buisness Process"))
    {
      handler= new NVDashboardBP(session, startTime, endTime, onlineMode, vectorName, groupId, graphName, hierarchicalName, groupName, graphId, testRun , filtertypeobj, vectorMetaData,timezoneflag);
    }
    else if(menufield[0].equals("Pages"))
    {
      handler= new NVDashboardPage(session, startTime, endTime, onlineMode, vectorName, groupId, graphName, hierarchicalName, groupName, graphId, testRun , filtertypeobj, vectorMetaData,timezoneflag);
    }
    else if(menufield[0].equals("Feedbacks"))
    {
      // Feedback and transaction builders take no vectorMetaData.
      handler= new NVDashboardFeedback(session, startTime, endTime, onlineMode, vectorName, groupId, graphName, hierarchicalName, groupName, graphId, testRun , filtertypeobj,timezoneflag);
    }
    else if(menufield[0].equals("Http Request"))
    {
      handler= new NVDashboardHttp(session, startTime, endTime, onlineMode, vectorName, groupId, graphName, hierarchicalName, groupName, graphId, testRun , filtertypeobj, vectorMetaData,timezoneflag);
    }
    else if(menufield[0].equals("App Crash"))
    {
      handler= new NVDashboardCrash(session, startTime, endTime, onlineMode, vectorName, groupId, graphName, hierarchicalName, groupName, graphId, testRun , filtertypeobj,timezoneflag);
    }else if(menufield[0].equals("Transaction"))
    {
      Log.debugLog("NVDashboardDrillDownHandler", "Transaction", "", "", "Transaction");
      handler= new NVDashboardTransaction(session, startTime, endTime, onlineMode, vectorName, groupId, graphName, hierarchicalName, groupName, graphId, testRun , filtertypeobj,timezoneflag);
    }
    else if(menufield[0].equals("Page Performance Report") ){
      handler= new NVDashboardPagePerformanceReport(session, startTime, endTime, onlineMode, vectorName, groupId, graphName, hierarchicalName, groupName, graphId, testRun , filtertypeobj,vectorMetaData,timezoneflag);
    }
    Log.debugLog("NVDashboardDrillDownHandler", "NVDashboardDrillDownHandler", "", "", "handler");
  }

  /**
   * When no builder was chosen, this returns null before the JSON is built.
   */
  public String getDrilldownUrl(String vectorName, String vectorMetaData) {
    System.out.println("getDrillDownUrl of handler called with vectorName : "+vectorName+" and vectorMetaData : "+vectorMetaData);
	  if(handler == null)
      return null;
    JsonObject vectorData =   ddrdata(vectorName, vectorMetaData);
    System.out.println("Vector data => "+vectorData);
	  return handler.getDrilldownUrl(vectorData);
  }
  
  /**
   * Both strings are split on ">" and paired by position. vectorName "Web>Shop>2.1" with metadata
   * "Channel>ApplicationName>ApplicationVersion" gives
   * {"Channel":"Web","ApplicationName":"Shop","ApplicationVersion":"2.1"}. Extra keys are ignored,
   * while more values than keys throw ArrayIndexOutOfBoundsException. A repeated key keeps the
   * later value, because addProperty replaces it.
   */
  public static JsonObject ddrdata(String vectorName, String  vectorMetaData) {
    String[] values = vectorName.split(">");
    String[] keys = vectorMetaData.split(">");
    JsonObject jobj = new JsonObject();
    for(int i = 0; i < values.length; i++) {
      jobj.addProperty(keys[i], values[i]);
    }
return jobj;
  }
}
