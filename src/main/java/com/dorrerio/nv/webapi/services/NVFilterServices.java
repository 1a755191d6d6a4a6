/*
 * Turns a JSON filter request into SQL condition text, then runs either a session list query or a
 * session count query with it. getSessionInfo maps the JSON with Gson into session, time, page,
 * custom, store, business-process and auto-command beans. parseSessionFilters, parsePageFilters
 * and parseCustomFilters then append conditions to three instance strings, which NVExecuteQuery
 * receives together with the time filter. Session conditions test columns of the session row, or
 * use EXISTS subqueries on tables whose names end in Config.getClientId(), bounded by the time
 * filter's start and end values. Numeric filters pass through comparison and most quoted text
 * through NVRestService.escapeLiteral, while helper methods build the HTTP, cookie and
 * business-process pieces; results go back in the shared NVRestStructure, and errors are logged
 * rather than thrown to the caller.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVAutoCommand;
import com.dorrerio.nv.db.NVDataContainer;
import com.dorrerio.nv.db.NVQueryStrings;
import com.dorrerio.nv.db.NVReportQuery;
import com.dorrerio.nv.db.NVSessionAttributeFilter;
import com.dorrerio.nv.db.NVSessionStat;
import com.dorrerio.nv.db.NVStoreFilter;
import com.dorrerio.nv.db.NVTimeFilter;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVQueryUtils;
import com.dorrerio.nv.util.NVUtils;
import com.dorrerio.nv.webapi.db.NVExecuteQuery;
import com.dorrerio.nv.webapi.model.NVRestStructure;
import com.dorrerio.nv.webapi.resources.bean.NVBPAttributeFilter;
import com.dorrerio.nv.webapi.resources.bean.NVCustomAttributeFilter;
import com.dorrerio.nv.webapi.resources.bean.NVFilterValue;
import com.dorrerio.nv.webapi.resources.bean.NVPageAttributeFilter;
import com.dorrerio.nv.webapi.resources.bean.NVSetFilterAttribute;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.parser.JSONParser;

/**
 * Holds per-request state. After the constructor empties the three filter strings they are only
 * ever appended to, so each getSessionInfo call adds to whatever earlier calls on the same
 * instance left. The same NVRestStructure is filled and returned every time.
 */
public class NVFilterServices {
   
   
    String queryFilter = null;
  
	
	
	/**
	 * Result holder returned by getSessionInfo; it is also passed into NVExecuteQuery's methods
	 * alongside the filter strings.
	 */
	NVRestStructure nvRestStructure = null;
	/**
	 * Session-level SQL conditions built by parseSessionFilters. Each piece begins with AND (or
	 * lower-case and), so the string can follow an existing WHERE clause; empty means no session
	 * condition.
	 */
	String sessionFilters;
	/**
	 * Page-level conditions from parsePageFilters, written as unqualified column tests rather than
	 * subqueries.
	 */
	String pageFilters;
	/**
	 * SQL produced by NVQueryStrings from the custom data filters; left unchanged when the request
	 * has none.
	 */
	String customFilterQuery;
	Gson gson = null ;
	
	 /**
	  * Tag passed to the Log calls of this class.
	  */
	 String className ="NVFilterServices";
	
	public NVFilterServices(){
	  
		nvRestStructure = new NVRestStructure();
		
		// The filter strings start empty, not null. Java concatenation of a null String inserts
		// the text null, which would then end up inside the SQL.
		sessionFilters="";
		pageFilters="";
		customFilterQuery="";
		gson = new Gson();
		
		
	}
	
	/**
	 * Runs the whole request: parse, build fragments, query. Every exception is caught and logged
	 * below, including the RuntimeException that parseSessionFilters throws for a bad value. The
	 * caller therefore always gets nvRestStructure back, and after a failure setData is not
	 * reached for this call.
	 */
	public NVRestStructure getSessionInfo(String filtersJson){
		
		 
		
		try{
		NVExecuteQuery nvExecuteQuery = new NVExecuteQuery();
		JsonParser jsonParser = new JsonParser();
		JsonObject jsonObject = (JsonObject) jsonParser.parse(filtersJson);
		
		// Trend bucket size sent to getSessionTrendCount; it stays "300" unless the request
		// carries countBucket. The value is the JsonElement's JSON text, so a number 60 becomes
		// "60", while a string "60" keeps its quotation marks.
		String countBucket="300";
    if(jsonObject.get("countBucket")!=null) {
      countBucket =""+ jsonObject.get("countBucket");
    }
			
		// The whole request object maps to NVSessionAttributeFilter, and each other bean comes
		// from its named child object. getAsJsonObject gives null for a missing key and Gson's
		// fromJson returns null for null input, so an absent section yields a null bean.
		NVSessionAttributeFilter nvSessionAttributeFilter = gson.fromJson(jsonObject, NVSessionAttributeFilter.class);
    NVTimeFilter nvTimeFilter = gson.fromJson(jsonObject.getAsJsonObject("timeFilter"),NVTimeFilter.class);
    NVAutoCommand nvAutoCommand = gson.fromJson(jsonObject.getAsJsonObject("autoCommand"),NVAutoCommand.class);
    NVSetFilterAttribute nvSetFilterAttribute = new NVSetFilterAttribute();
		NVPageAttributeFilter nvPageAttributeFilter = gson.fromJson(jsonObject.getAsJsonObject("pageAttributeFilter"),NVPageAttributeFilter.class);
		NVCustomAttributeFilter nvCustomAttributeFilter = gson.fromJson(jsonObject.getAsJsonObject("customAttributeFilter"), NVCustomAttributeFilter.class);
		NVStoreFilter nvStoreFilter =  gson.fromJson(jsonObject.getAsJsonObject("storeFilter"), NVStoreFilter.class);
    
		NVBPAttributeFilter bpattributeFilter = gson.fromJson(jsonObject.getAsJsonObject("bpAttributeFilter"), NVBPAttributeFilter.class);
    
    // The business-process section carries the SID expiry choice, which is copied onto the session
    // filter before any query method reads it.
    if(bpattributeFilter!=null){
        nvSessionAttributeFilter.setUseSIDExpiry(bpattributeFilter.getUseSIDExpiry()); 
    }
		
    
    // All three builders must finish before either query call below reads the fields. The session
    // builder also requires the timeFilter section, because it reads both epochs from nvTimeFilter
    // straight away.
    if(nvSessionAttributeFilter != null){
			    parseSessionFilters(nvSessionAttributeFilter,nvStoreFilter,bpattributeFilter,nvTimeFilter,jsonObject);
		    }	
		 
	
		    if(nvPageAttributeFilter != null){
			    parsePageFilters(nvPageAttributeFilter,nvTimeFilter);
		    }
		
		 
		    if(nvCustomAttributeFilter != null){
			    parseCustomFilters(nvCustomAttributeFilter,nvTimeFilter);
		    }
		    // Gives the isSessionCount call below an object to act on; the thrown exception is
		    // logged by the catch like any other failure.
		    if(nvSessionAttributeFilter == null)
		      throw new NullPointerException();
		    
        // A list request also copies limit and offset from the filter into the result, so the
        // caller can page through rows. A count request instead passes countBucket to the trend
        // query.
        if(nvSessionAttributeFilter.isSessionCount() == false) {
       
          nvRestStructure.setData(nvExecuteQuery.getSessionData(nvSessionAttributeFilter,sessionFilters,pageFilters,customFilterQuery,nvTimeFilter,nvAutoCommand,nvRestStructure));  
          nvRestStructure.setLimit(nvSessionAttributeFilter.getLimit());
          nvRestStructure.setOffset(nvSessionAttributeFilter.getOffset());
        }    
        else {     
          nvRestStructure.setData(nvExecuteQuery.getSessionTrendCount(nvSessionAttributeFilter, sessionFilters, pageFilters, customFilterQuery, nvTimeFilter, nvRestStructure, countBucket, nvAutoCommand));
        }
             
      }catch (Exception e) {
      // Failures end here: the stack trace is logged and control falls through to the return.
      Log.stackTraceLog(className, "", "", "", "Exception - ",e);
		}
	       return nvRestStructure; 
	    
	}
	
	/**
	 * Appends one SQL fragment to sessionFilters for each filter field that is set. Plain columns
	 * of the session row are compared directly. Facts stored in other tables (events, pages, user
	 * actions, mobile app data, XHR data) become EXISTS or NOT EXISTS subqueries correlated on
	 * rumsessiontable_<clientId>.sid, so the string only works inside a query whose FROM clause
	 * names that table. Any exception is logged and rethrown wrapped in RuntimeException.
	 */
	@SuppressWarnings("deprecation")
	private void parseSessionFilters(NVSessionAttributeFilter nvSessionAttributeFilter, NVStoreFilter nvStoreFilter,NVBPAttributeFilter bpattributeFilter, NVTimeFilter nvTimeFilter, JsonObject jsonObject) {
		
		// Used only for the struggling-event id list and the business-process mask lookup.
		NVSessionStat nvsession = new NVSessionStat(null);
		// Resolves names to ids for events, pages, browsers, mobile carriers, applications and
		// application versions.
		NVReportQuery reportQuery = new NVReportQuery();
		// Window bounds shared by every subquery below. Event-table subqueries add 7200 to the
		// upper bound, page, XHR and business-process event subqueries use endEpoch as is, and
		// user-action subqueries scale both bounds by 1000.
		long startEpoch = nvTimeFilter.getStartTimeStampRelToCavEpoch();
		long endEpoch = nvTimeFilter.getEndTimeStampRelToCavEpoch();
		try{
		
			// The channel is matched exactly, as a quoted literal after escapeLiteral.
			if(nvSessionAttributeFilter.getChannel() != "" && !nvSessionAttributeFilter.getChannel().equals("")){
				sessionFilters = sessionFilters + " AND channel = '"+NVRestService.escapeLiteral(nvSessionAttributeFilter.getChannel())+"'";
			}
			
			if(nvSessionAttributeFilter.getUserSegment() != "" && !nvSessionAttributeFilter.getUserSegment().equals("")){
			  String userSegment = nvSessionAttributeFilter.getUserSegment();
			  //get user seg  masks array
			  int[] userSegMaskValue = NVDataContainer.getUserSegmentMaskValue();
		   		  
		    //convert sting to integer array
	      String[] arrStr = userSegment.split(",");
	      // userSegment is a comma list of integers such as "2,5". Each item is parsed with
	      // Integer.parseInt, so an item containing spaces or letters throws
	      // NumberFormatException, which the catch below turns into a RuntimeException.
	      int[] arrInt = new int[arrStr.length];
	      
	      for(int i=0;i<arrStr.length;i++)
	      {
	        arrInt[i] = Integer.parseInt(arrStr[i]);
	      }
	      
				// NVUtils.getSegmentFilterStr combines the configured mask values with the
				// requested indexes into the rest of the condition, which follows segmentmask
				// directly.
				sessionFilters = sessionFilters + " and segmentmask "+NVUtils.getSegmentFilterStr(userSegMaskValue,arrInt);
			}
			
			
			// Keeps only sessions whose flowpathinstances array is not the single-element array
			// {-1}.
			if(nvSessionAttributeFilter.isSessionWithND()){
				sessionFilters = sessionFilters +" AND flowpathinstances != '{-1}'";
			}		
			
		//filter condition if user session has struggling event
		  if(nvSessionAttributeFilter.isStrugglingUserSessions()){
		    
		    // EXISTS on the events table for any event id returned by getStrugglingUsersId within
		    // the widened window. The healthy-session filter below is the same subquery negated,
		    // so setting both flags leaves no session.
		    sessionFilters = sessionFilters +" AND exists (select 1 from nveventsrecordtable_"+Config.getClientId()+" where timestamp >= "+startEpoch+" and timestamp <= "+ (endEpoch+7200) + " and rumsessiontable_"+Config.getClientId()+".sid = nveventsrecordtable_"+Config.getClientId()+".sid and eventid IN ("+nvsession.getStrugglingUsersId()+")) ";
		  }

			//filter condition if user session do not have struggling event
			if(nvSessionAttributeFilter.isHealthyUserSessions()){
			  sessionFilters = sessionFilters +" AND not exists (select 1 from nveventsrecordtable_"+Config.getClientId()+" where timestamp >= "+startEpoch+" and timestamp <= "+ (endEpoch+7200) + " and rumsessiontable_"+Config.getClientId()+".sid = nveventsrecordtable_"+Config.getClientId()+".sid and eventid IN ("+nvsession.getStrugglingUsersId()+")) ";
			}
			
			//filter for sessions with event, add filter on events
			if(nvSessionAttributeFilter.isSessionsWithEvent()){
      			
        // Any event row in the window for the session qualifies, since the only test is eventid is
        // not null.
        sessionFilters = sessionFilters +" AND exists (select 1 from nveventsrecordtable_"+Config.getClientId()+" where timestamp >= "+startEpoch+" and timestamp <= "+ (endEpoch+7200) + " and rumsessiontable_"+Config.getClientId()+".sid = nveventsrecordtable_"+Config.getClientId()+".sid and eventid is not null ) ";
      }
			
			// These flag filters test single bits of sessionflag. Replay requires bit 1 clear, bot
			// requires 8192 set, authFailed requires 2048 set and 4096 clear, notAuth requires
			// 2048 clear, and crash requires 65536 set.
			if(nvSessionAttributeFilter.isSessionsWithReplay()){
				sessionFilters = sessionFilters +" AND sessionflag & 1 = 0 ";
			}
			
			if(nvSessionAttributeFilter.botSessions){
				sessionFilters = sessionFilters +" AND sessionflag & 8192 != 0 ";
			}
			
			if(nvSessionAttributeFilter.authFailed){
				sessionFilters = sessionFilters +" AND (sessionflag & 2048 != 0) AND (sessionflag & 4096 = 0) ";
			}
			
			if(nvSessionAttributeFilter.notAuth){
				sessionFilters = sessionFilters +" AND sessionflag & 2048 = 0 ";
			}
			
			if(nvSessionAttributeFilter.crashSessions){
				sessionFilters = sessionFilters +" AND sessionflag & 65536  != 0 ";
			}
			
			
			// Explicit event ids. With a comma list such as "3,7", array_agg gathers all event ids
			// the session had in the window. '{3,7}'::text[] <@ array_agg holds only if every
			// listed id occurs, so the session needs all of them. A single id uses a plain IN test
			// instead.
			if(!"".equals(nvSessionAttributeFilter.getSessionsWithSpecificEvents())) {
			  if(nvSessionAttributeFilter.getSessionsWithSpecificEvents().contains(",")){
				  String eventidList=nvSessionAttributeFilter.getSessionsWithSpecificEvents();
				  sessionFilters = sessionFilters +" AND exists (select 1 from (select array_agg(eventid::text) from nveventsrecordtable_"+Config.getClientId()+" where timestamp >= "+startEpoch+" and timestamp <= "+ (endEpoch+7200) + " and rumsessiontable_"+Config.getClientId()+".sid = nveventsrecordtable_"+Config.getClientId()+".sid) "+" in1 where '{"+eventidList+"}'::text[] <@ (array_agg) ";
				} else{
				  sessionFilters = sessionFilters +" AND exists (select 1 from nveventsrecordtable_"+Config.getClientId()+" where timestamp >= "+startEpoch+" and timestamp <= "+ (endEpoch+7200) + " and rumsessiontable_"+Config.getClientId()+".sid = nveventsrecordtable_"+Config.getClientId()+".sid and eventid IN ("+nvSessionAttributeFilter.getSessionsWithSpecificEvents()+") ";
				}
			  
        // The page and event-data conditions are appended before the closing parenthesis at the
        // end of this block, so they become part of the open EXISTS subquery rather than the outer
        // WHERE.
        if(nvSessionAttributeFilter.getPageWithEvent()!= null){
          sessionFilters = sessionFilters +" and pageid = " +nvSessionAttributeFilter.getPageWithEvent();
        }
        
        // Backslashes are doubled before escaping because PostgreSQL LIKE treats backslash as its
        // escape character: a\b is sent as a\\b and so matches a literal backslash. The % on both
        // sides makes it a substring match.
        if(!"".equals(nvSessionAttributeFilter.getEventData()) && nvSessionAttributeFilter.getEventData()!= null){
          sessionFilters = sessionFilters +" AND eventdata LIKE '%"+NVRestService.escapeLiteral(nvSessionAttributeFilter.getEventData().replaceAll("\\\\", "\\\\\\\\"))+"%'";
        }
        
				  // Closes the EXISTS opened by whichever branch ran above.
				  sessionFilters = sessionFilters + " )";
			}
			
			// Same construction as the id filter above, except that event names are first turned
			// into ids by getEventIdList and the optional page is given by name and resolved with
			// getPageIdesFromName.
			if(!nvSessionAttributeFilter.getSpecificEventsNames().equals("")) {
			  if(nvSessionAttributeFilter.getSpecificEventsNames().contains(",")){
				  String eventidList=reportQuery.getEventIdList(nvSessionAttributeFilter.getSpecificEventsNames());
				  sessionFilters = sessionFilters +" AND exists (select 1 from (select array_agg(eventid::text) from nveventsrecordtable_"+Config.getClientId()+" where timestamp >= "+startEpoch+" and timestamp <= "+ (endEpoch+7200) + " and rumsessiontable_"+Config.getClientId()+".sid = nveventsrecordtable_"+Config.getClientId()+".sid) "+" in1 where '{"+eventidList+"}'::text[] <@ (array_agg) ";
				} else{
				  sessionFilters = sessionFilters +" AND exists (select 1 from nveventsrecordtable_"+Config.getClientId()+" where timestamp >= "+startEpoch+" and timestamp <= "+ (endEpoch+7200) + " and rumsessiontable_"+Config.getClientId()+".sid = nveventsrecordtable_"+Config.getClientId()+".sid and eventid IN ("+reportQuery.getEventIdList(nvSessionAttributeFilter.getSpecificEventsNames())+") ";
				}
			  
				if(!nvSessionAttributeFilter.getPageNames().equals("")){
					sessionFilters = sessionFilters + " and pageid = "+reportQuery.getPageIdesFromName(nvSessionAttributeFilter.getPageNames());
				}
				sessionFilters = sessionFilters + " )";
			}
			
			// Browser names are resolved to ids here; getBrowser further down takes ids directly,
			// and both conditions are ANDed when both are set.
			if(!nvSessionAttributeFilter.getBrowserNames().equals("")){
				sessionFilters = sessionFilters + " AND browserid in ("+reportQuery.getBrowserIdList(nvSessionAttributeFilter.getBrowserNames())+")";
			}
			
			if(!nvSessionAttributeFilter.getEntrypage().equals("")){
				sessionFilters = sessionFilters + " AND entrypageid = "+nvSessionAttributeFilter.getEntrypage();
			}
			
			if(!nvSessionAttributeFilter.getExitpage().equals("")){
				sessionFilters = sessionFilters + " AND exitpageid = "+nvSessionAttributeFilter.getExitpage();
			}
			
			
			// When an encrypted login id is also supplied, a session matches on either form;
			// otherwise only the plain id is compared.
			if(!"".equals(nvSessionAttributeFilter.getLoginid())){
		    if ("".equals(nvSessionAttributeFilter.getEncryptpedLoginid()))
        sessionFilters = sessionFilters + " AND loginid = '"+NVRestService.escapeLiteral(nvSessionAttributeFilter.getLoginid()) +"'";
		    else
		      sessionFilters = sessionFilters + "AND ( loginid = '" + NVRestService.escapeLiteral(nvSessionAttributeFilter.getLoginid()) + "' or loginid = '"+NVRestService.escapeLiteral(nvSessionAttributeFilter.getEncryptpedLoginid())+"') "; //match both the plain and the encrypted login id
			}
			
			if(!"".equals(nvSessionAttributeFilter.getClientip())){
				sessionFilters = sessionFilters + " AND clientip = '"+NVRestService.escapeLiteral(nvSessionAttributeFilter.getClientip()) +"'";
			}
			
			if(!"".equals(nvSessionAttributeFilter.getLocation())){
				sessionFilters = sessionFilters + " AND locationid in ("+nvSessionAttributeFilter.getLocation() +")";
			}
			
			if(!"".equals(nvSessionAttributeFilter.getAccesstype())){
				sessionFilters = sessionFilters + " AND accesstype = '"+NVRestService.escapeLiteral(nvSessionAttributeFilter.getAccesstype()) +"'";
			}
			
			// The value -1 is a special request that becomes screenresolution > 151 instead of an
			// equality test.
			if(!"".equals(nvSessionAttributeFilter.getScreenresolution())){
			  if (nvSessionAttributeFilter.getScreenresolution().equals("-1")){
			    sessionFilters = sessionFilters + " AND screenresolution > 151 ";
			  } else
				sessionFilters = sessionFilters + " AND screenresolution = "+nvSessionAttributeFilter.getScreenresolution();
			}
			
			// A uxscore of -1 adds no filter, the same as an empty value.
			if(!"".equals(nvSessionAttributeFilter.getuxscore()) && !nvSessionAttributeFilter.getuxscore().equals("-1")){
			    sessionFilters = sessionFilters + " AND uxscore  = "+nvSessionAttributeFilter.getuxscore();
			}
			
			if(!"".equals(nvSessionAttributeFilter.getBrowser())){
				sessionFilters = sessionFilters + " AND browserid in ("+nvSessionAttributeFilter.getBrowser() +")";
			}
			
			// Numeric filters go through comparison, which accepts only an operator with a number,
			// or a between range. For pagecount "> 5" this appends AND pagecount  > 5. A malformed
			// value throws IllegalArgumentException, which stops the whole request before any
			// query runs.
			if(!"".equals(nvSessionAttributeFilter.getPagecount())){
				sessionFilters = sessionFilters + " AND pagecount  "+comparison(nvSessionAttributeFilter.getPagecount());
			}
			
			if(!"".equals(nvSessionAttributeFilter.getDuration())){
				sessionFilters = sessionFilters + " AND duration  "+comparison(nvSessionAttributeFilter.getDuration());
			}
			
			if(!"".equals(nvSessionAttributeFilter.getClientSessionId1())){
				sessionFilters = sessionFilters + " AND clientsessionid1 = '"+NVRestService.escapeLiteral(nvSessionAttributeFilter.getClientSessionId1()) +"'";
			}
			
			if(!"".equals(nvSessionAttributeFilter.getConType())){
				sessionFilters = sessionFilters + " AND contype = '"+NVRestService.escapeLiteral(nvSessionAttributeFilter.getConType())+"'";
			}
			
			if(!"".equals(nvSessionAttributeFilter.getDevice())){
				sessionFilters = sessionFilters + " AND devicetype in ("+nvSessionAttributeFilter.getDevice() +")";
			}
			
			//filters for mobile app sessions
			if (!"".equals(nvSessionAttributeFilter.getSvcUrl())) {
        // The mobile service URL filter looks for a user-action row with eventtype -6 whose value
        // contains the trimmed URL. This table's timestamps are compared against both epochs
        // multiplied by 1000.
        sessionFilters = sessionFilters + " and exists ( SELECT 1 from rumuseractiontable_"+Config.getClientId()+" WHERE timestamp >= "+startEpoch * 1000+" and timestamp <= "+endEpoch * 1000+" and eventtype = -6 and value LIKE '%"+NVRestService.escapeLiteral(nvSessionAttributeFilter.getSvcUrl().trim()) +"%' and rumuseractiontable_"+Config.getClientId()+".sid = rumsessiontable_"+Config.getClientId()+".sid)";
      }
      if (!"".equals(nvSessionAttributeFilter.getmobileCarrier())) {
        // The carrier name is resolved to an id by getMobileCarrierId and matched in the mobile
        // app session table for the same sid.
        sessionFilters = sessionFilters + " and exists ( SELECT 1 from rumsessiontablemobileapp_"+Config.getClientId()+" WHERE mobilecarrierid = "+reportQuery.getMobileCarrierId(nvSessionAttributeFilter.getmobileCarrier())+" and rumsessiontablemobileapp_"+Config.getClientId()+".sid = rumsessiontable_"+Config.getClientId()+".sid )";
      }
      if (!"".equals(nvSessionAttributeFilter.getapplicationName())) {
        // The EXISTS opened here is optionally narrowed by application version, and it is only
        // closed with the sid correlation after the version check. The version condition must
        // therefore stay between these appends.
        sessionFilters = sessionFilters + " and exists ( SELECT 1 from rumsessiontablemobileapp_"+Config.getClientId()+" WHERE applicationid = "+reportQuery.getApplicationIdFromName(nvSessionAttributeFilter.getapplicationName());
        if(!"".equals(nvSessionAttributeFilter.getapplicationVersion())){
          sessionFilters = sessionFilters + " and applicationversion = "+reportQuery.getApplicationVersionIdFromName(nvSessionAttributeFilter.getapplicationVersion());
        }
        sessionFilters = sessionFilters + " and rumsessiontablemobileapp_"+Config.getClientId()+".sid = rumsessiontable_"+Config.getClientId()+".sid )";
      }
      if (!"".equals(nvSessionAttributeFilter.getappStartTimeValue())) {
        // The value is split on a space: "100 200" limits appstarttime to 100 through 200
        // inclusive, while a single value such as "100" gives only a lower bound.
        String firstSeenArray[] = nvSessionAttributeFilter.getappStartTimeValue().split(" ");
        if(firstSeenArray.length > 1){
          sessionFilters = sessionFilters + " AND appstarttime >= "+firstSeenArray[0] +" and appstarttime <= "+firstSeenArray[1] + " ";
        }else{
          sessionFilters = sessionFilters + " AND appstarttime >= "+nvSessionAttributeFilter.getappStartTimeValue();
        }
      } 
			
			if(!"".equals(nvSessionAttributeFilter.getOrdertotal())){
				sessionFilters = sessionFilters + " AND ordertotal  "+comparison(nvSessionAttributeFilter.getOrdertotal());
			}
			
			if(!"".equals(nvSessionAttributeFilter.getOrdercount())){
				sessionFilters = sessionFilters + " AND ordercount  "+comparison(nvSessionAttributeFilter.getOrdercount());
			}
			
			if(!"".equals(nvSessionAttributeFilter.getPlatform())){
			  String platform = nvSessionAttributeFilter.getPlatform().trim();
			  Log.debugLog(className, "parseSessionFilters", "", "", " platform:  "+platform);
			  String deviceList = "";
			  String defaultDeviceTypes = "";
			  int isDefaultDeviceType = 0;
			  // A comma list such as "ios, Android" is trimmed item by item, upper-cased, encoded
			  // with this class's encodeURIComponent and escaped. For names of plain letters this
			  // gives 'IOS','ANDROID'. The column is upper-cased too, so the match ignores letter
			  // case.
			  if(platform.contains(",")){
			    String[] platformList = platform.split(",");
			    for(int i=0;i<platformList.length;i++){
			      String trimedDeviceName = platformList[i].trim();
		        // The first item is written without a leading comma; later ones are prefixed with
		        // one.
		        if(!deviceList.equals("") && deviceList != null){
		          deviceList = deviceList +",'"+ NVRestService.escapeLiteral(encodeURIComponent(trimedDeviceName.toUpperCase()))+"'"; 
		        }else{
		          deviceList = "'"+ NVRestService.escapeLiteral(encodeURIComponent(trimedDeviceName.toUpperCase()))+"'" ;
		        }
    			}
			  }else{
			    deviceList = "'"+ NVRestService.escapeLiteral(encodeURIComponent(platform.toUpperCase()))+"'";
			  }
			  sessionFilters = sessionFilters + " AND upper(platform) in (" + deviceList +")";
			}
		
			// platformVersion is a substring match on mobileosversion.
			if(!"".equals(nvSessionAttributeFilter.getPlatformVersion())){
				sessionFilters = sessionFilters + " AND mobileosversion LIKE '%"+NVRestService.escapeLiteral(nvSessionAttributeFilter.getPlatformVersion()) +"%'";
			}
	
     // Store filters use sentinels for unset numbers: storeId -2, and -1 for terminalId and
     // associateId. A transaction id of "null", empty or "-1" is also ignored. The associate id is
     // compared with column ff1.
     if(nvStoreFilter != null && !nvStoreFilter.equals("")){
       
       if(!"".equals(nvStoreFilter.getStoreName())){
         sessionFilters = sessionFilters + " AND storeid = "+nvStoreFilter.getStoreName();
       }
       if(nvStoreFilter.getStoreId()!= -2){
         sessionFilters = sessionFilters + " AND storeid = "+nvStoreFilter.getStoreId();
       }
       if(nvStoreFilter.getTerminalId()!= -1){
         sessionFilters = sessionFilters + " AND terminalid = "+nvStoreFilter.getTerminalId();
       }
       if(nvStoreFilter.getAssociateId()!= -1){
         sessionFilters = sessionFilters + " AND ff1 = "+nvStoreFilter.getAssociateId();
       }
       if(!nvStoreFilter.getTransactionId().equals("null") && !nvStoreFilter.getTransactionId().equals("") && !nvStoreFilter.getTransactionId().equals("-1")){
         // The transaction is looked up in the page table within the unwidened window and tied to
         // the session by sid.
         sessionFilters = sessionFilters +" AND exists ( SELECT 1 from rumpagetable_"+Config.getClientId()+" WHERE navigationstarttime >= "+startEpoch+" and navigationstarttime <= "+endEpoch+" and transactionid = '"+NVRestService.escapeLiteral(nvStoreFilter.getTransactionId())+"' and rumpagetable_"+Config.getClientId()+".sid = rumsessiontable_"+Config.getClientId()+".sid)";
       }
     }     
      //business process filters
      if(bpattributeFilter != null && !bpattributeFilter.equals("")){
 
        // True when at least one of completed and abandoned is set; with neither, no
        // business-process condition is added at all.
        if(bpattributeFilter.isCompletedBP() && bpattributeFilter.isAbandonedBP() || bpattributeFilter.isAbandonedBP() && !bpattributeFilter.isCompletedBP() || !bpattributeFilter.isAbandonedBP() && bpattributeFilter.isCompletedBP()){
          long bpMask;
          String channel = "";
          if(!nvSessionAttributeFilter.getChannel().equals("")){
            channel = nvSessionAttributeFilter.getChannel();
          }
            // The bitmask for the named business process is looked up per channel (empty when no
            // channel is chosen) and selects bits in bpcompleted and bpabandoned.
            bpMask = nvsession.getBPMaskSPA(bpattributeFilter.getBpName(), channel);
        
        // Completed only: some bit of the mask must be set in bpcompleted. The optional page and
        // event sub-filters follow, each added only when one of its inputs is non-empty.
        if(bpattributeFilter.isCompletedBP() && !bpattributeFilter.isAbandonedBP()){   
          sessionFilters = sessionFilters + " and (bpcompleted & " +bpMask+" != 0" +" )";  
          if(bpattributeFilter.getBpExitPage()!= null &&  !bpattributeFilter.getBpExitPage().equals("") || bpattributeFilter.getSessionExitPage()!= null &&  !bpattributeFilter.getSessionExitPage().equals("")){
            sessionFilters = sessionFilters + getBPPageQuery(bpattributeFilter);
          }
          if(bpattributeFilter.getBpExitPageEvent() != null && !bpattributeFilter.getBpExitPageEvent().equals("") || bpattributeFilter.getSessionExitPageEvent()!= null && !bpattributeFilter.getSessionExitPageEvent().equals("") || bpattributeFilter.getTransitPageEvent() != null && !bpattributeFilter.getTransitPageEvent().equals("")){  
            sessionFilters = sessionFilters + getBPEventQuery(bpattributeFilter,startEpoch,endEpoch);
          }
        }else if(bpattributeFilter.isAbandonedBP() && !bpattributeFilter.isCompletedBP()){
          // Abandoned only: the same structure, tested against bpabandoned.
          sessionFilters = sessionFilters + " and (bpabandoned & " +bpMask+" != 0" +" )";  
          if(bpattributeFilter.getBpExitPage()!= null && !bpattributeFilter.getBpExitPage().equals("") || bpattributeFilter.getSessionExitPage()!= null &&  !bpattributeFilter.getSessionExitPage().equals("")){
            sessionFilters = sessionFilters + getBPPageQuery(bpattributeFilter);
          }
          if(bpattributeFilter.getBpExitPageEvent() != null && !bpattributeFilter.getBpExitPageEvent().equals("") || bpattributeFilter.getSessionExitPageEvent()!= null && !bpattributeFilter.getSessionExitPageEvent().equals("") || bpattributeFilter.getTransitPageEvent() != null && !bpattributeFilter.getTransitPageEvent().equals("")){  
            sessionFilters = sessionFilters + getBPEventQuery(bpattributeFilter,startEpoch,endEpoch);
          }
        }
      else if(bpattributeFilter.isAbandonedBP() && bpattributeFilter.isCompletedBP()){
            // Both: the two mask tests are ANDed, the page and event fragments are appended inside
            // the parentheses still open, and the trailing )) closes them.
            sessionFilters = sessionFilters + " AND ((bpcompleted & " +bpMask+" != 0" +" ) AND ((bpabandoned & " +bpMask+" != 0 )";
            if(!bpattributeFilter.getBpExitPage().equals("") || !bpattributeFilter.getSessionExitPage().equals("")){
                sessionFilters = sessionFilters + getBPPageQuery(bpattributeFilter);
            }
            if(bpattributeFilter.getBpExitPageEvent() != null && !bpattributeFilter.getBpExitPageEvent().equals("") || bpattributeFilter.getSessionExitPageEvent()!= null && !bpattributeFilter.getSessionExitPageEvent().equals("") || bpattributeFilter.getTransitPageEvent() != null && !bpattributeFilter.getTransitPageEvent().equals("")){  
              sessionFilters = sessionFilters + getBPEventQuery(bpattributeFilter,startEpoch,endEpoch);
            }
          sessionFilters = sessionFilters + "))";
         }
        }
      } 
      
		//http header and body filters
		String nvxhrdatatablesubquery=" AND exists ( SELECT 1 from nvxhrdatatable_"+Config.getClientId()+" WHERE timestamp  >= "+startEpoch+" and timestamp <= "+endEpoch;
		  
		// Each of the four HTTP lists (request header, response header, request body, response
		// body) gets its own EXISTS on the XHR table. All values in one list must match the same
		// XHR row, while different lists may be met by different rows of the session. A null or
		// empty list adds nothing.
		if(nvSessionAttributeFilter.getSessionHttpFilter() != null && nvSessionAttributeFilter.getSessionHttpFilter().getReqHeaderFilter() != null &&  !nvSessionAttributeFilter.getSessionHttpFilter().getReqHeaderFilter().isEmpty()){
		  sessionFilters = sessionFilters + nvxhrdatatablesubquery;
      sessionFilters = sessionFilters + getHttpFilterSubQuery(nvSessionAttributeFilter.getSessionHttpFilter().getReqHeaderFilter());
      sessionFilters = sessionFilters +" and nvxhrdatatable_"+Config.getClientId()+".sid = rumsessiontable_"+Config.getClientId()+".sid)";
		}
		if(nvSessionAttributeFilter.getSessionHttpFilter() != null && nvSessionAttributeFilter.getSessionHttpFilter().getRespHeaderFilter() != null && !nvSessionAttributeFilter.getSessionHttpFilter().getRespHeaderFilter().isEmpty()){
		  sessionFilters = sessionFilters + nvxhrdatatablesubquery;
      sessionFilters = sessionFilters + getHttpFilterSubQuery(nvSessionAttributeFilter.getSessionHttpFilter().getRespHeaderFilter());
      sessionFilters = sessionFilters +" and nvxhrdatatable_"+Config.getClientId()+".sid = rumsessiontable_"+Config.getClientId()+".sid)";
		}
		if(nvSessionAttributeFilter.getSessionHttpFilter() != null && nvSessionAttributeFilter.getSessionHttpFilter().getReqBodyFilter() != null && !nvSessionAttributeFilter.getSessionHttpFilter().getReqBodyFilter().isEmpty()){
		  sessionFilters = sessionFilters + nvxhrdatatablesubquery;
      sessionFilters = sessionFilters + getHttpFilterSubQuery(nvSessionAttributeFilter.getSessionHttpFilter().getReqBodyFilter());
      sessionFilters = sessionFilters +" and nvxhrdatatable_"+Config.getClientId()+".sid = rumsessiontable_"+Config.getClientId()+".sid)";
		}
		if(nvSessionAttributeFilter.getSessionHttpFilter() != null && nvSessionAttributeFilter.getSessionHttpFilter().getRespBodyFilter() != null && !nvSessionAttributeFilter.getSessionHttpFilter().getRespBodyFilter().isEmpty()){
		  sessionFilters = sessionFilters + nvxhrdatatablesubquery;
      sessionFilters = sessionFilters + getHttpFilterSubQuery(nvSessionAttributeFilter.getSessionHttpFilter().getRespBodyFilter());
      sessionFilters = sessionFilters +" and nvxhrdatatable_"+Config.getClientId()+".sid = rumsessiontable_"+Config.getClientId()+".sid)";
		}
		
		
      
      // Page-table subquery prefix, bounded by navigationstarttime. Each use below completes it
      // with its own test and with the sid correlation that closes the parenthesis.
      String rumpagetablesubquery = " AND exists ( SELECT 1 from rumpagetable_"+Config.getClientId()+" WHERE navigationstarttime >= "+startEpoch+" and navigationstarttime <= "+endEpoch;
      String pagecontainingquery =" AND exists ( SELECT 1 from rumpagetable_"+Config.getClientId()+" WHERE navigationstarttime >= "+startEpoch+" and navigationstarttime <= "+endEpoch;
    
      
      
      // URL and referrer each get a separate EXISTS, so they may be satisfied by different pages
      // of the session.
      if(!"".equals(nvSessionAttributeFilter.getPageUrl())){
        sessionFilters = sessionFilters + rumpagetablesubquery +" and url LIKE '%"+NVRestService.escapeLiteral(NVQueryUtils.encodeURIComponent(nvSessionAttributeFilter.getPageUrl())) +"%' and rumpagetable_"+Config.getClientId()+".sid = rumsessiontable_"+Config.getClientId()+".sid)";
      }
      
      if(!"".equals(nvSessionAttributeFilter.getReferrerUrl())){
        sessionFilters = sessionFilters + rumpagetablesubquery +" and referrer LIKE '%"+NVRestService.escapeLiteral(NVQueryUtils.encodeURIComponent(nvSessionAttributeFilter.getReferrerUrl()))+"%' and rumpagetable_"+Config.getClientId()+".sid = rumsessiontable_"+Config.getClientId()+".sid)";
      }			
      
      // All cookie values must match within one page row, since getCookieFilterSubQuery joins them
      // with and inside a single subquery.
      if(nvSessionAttributeFilter.getCookie() != null && !nvSessionAttributeFilter.getCookie().isEmpty()){
        sessionFilters = sessionFilters + rumpagetablesubquery;
        sessionFilters = sessionFilters + getCookieFilterSubQuery(nvSessionAttributeFilter.getCookie());
        sessionFilters = sessionFilters +" and rumpagetable_"+Config.getClientId()+".sid = rumsessiontable_"+Config.getClientId()+".sid)";
      }
      
      // Load and DOM-complete times are checked per page: a session qualifies if any page in the
      // window satisfies the comparison.
      if (!"".equals(nvSessionAttributeFilter.getPageLoadTime())) {
        sessionFilters = sessionFilters + " AND exists ( SELECT 1 from rumpagetable_"+Config.getClientId()+" WHERE navigationstarttime >= "+startEpoch+" and navigationstarttime <= "+endEpoch+" and timetoload "+comparison(nvSessionAttributeFilter.getPageLoadTime()) +" and rumpagetable_"+Config.getClientId()+".sid = rumsessiontable_"+Config.getClientId()+".sid)";
      }
      if (!"".equals(nvSessionAttributeFilter.getDomCompleteTime())) {
        sessionFilters = sessionFilters + " AND exists ( SELECT 1 from rumpagetable_"+Config.getClientId()+" WHERE navigationstarttime >= "+startEpoch+" and navigationstarttime <= "+endEpoch+" and timetodomcomplete "+comparison(nvSessionAttributeFilter.getDomCompleteTime()) +" and rumpagetable_"+Config.getClientId()+".sid = rumsessiontable_"+Config.getClientId()+".sid)";
      }
      // Containing requires some page in the window with one of the listed ids; the non-containing
      // filter below requires that no page in the window has any of them.
      if(!"".equals(nvSessionAttributeFilter.getContainingPage())){
        sessionFilters = sessionFilters + pagecontainingquery +" and pageid IN (" + nvSessionAttributeFilter.getContainingPage() +") and rumpagetable_"+Config.getClientId()+".sid = rumsessiontable_"+Config.getClientId()+".sid)";			  
      }
      
      if(!"".equals(nvSessionAttributeFilter.getNonContainingPage())){
        sessionFilters = sessionFilters+" AND NOT EXISTS (SELECT 1 from rumpagetable_"+Config.getClientId()+" WHERE navigationstarttime >= "+startEpoch+" and navigationstarttime <= "+endEpoch+" and pageid IN (" + nvSessionAttributeFilter.getNonContainingPage() + ") and rumpagetable_"+Config.getClientId()+".sid = rumsessiontable_"+Config.getClientId()+".sid)";
      }
      
		}catch (Exception e) {      
		  Log.stackTraceLog(className, "", "", "", "Exception - ",e);
		  // Wrapping the exception in RuntimeException lets getSessionInfo's catch end the request
		  // before a query runs with a partly built filter.
		  throw new RuntimeException(e);
    }
	}
 
       
    /**
     * Turns a list of values into ANDed conditions on the data column. Regex entries use ~*,
     * PostgreSQL's case-insensitive regex match; others use ILIKE with % on both sides for a
     * case-insensitive substring. Each value is URI-encoded by NVQueryUtils and then escaped. An
     * empty list returns an empty string, and the caller supplies the surrounding EXISTS.
     */
    public String getHttpFilterSubQuery(List<NVFilterValue> httpFilters) {
      String httpFiltersQuery = "";
      for(int i=0; i<httpFilters.size(); i++) {
        if(httpFilters.get(i).isRegex())
          httpFiltersQuery = httpFiltersQuery + " and data ~* '" + NVRestService.escapeLiteral(NVQueryUtils.encodeURIComponent(httpFilters.get(i).getValue())) + "'";
        else 
          httpFiltersQuery = httpFiltersQuery + " and data ILIKE '%" + NVRestService.escapeLiteral(NVQueryUtils.encodeURIComponent(httpFilters.get(i).getValue())) + "%'";          
      }
      return httpFiltersQuery;
    }

    /**
     * Same scheme as getHttpFilterSubQuery, but on the cookie column: a non-regex value x becomes
     * and cookie ILIKE '%<encoded x>%'.
     */
    public String getCookieFilterSubQuery(List<NVFilterValue> cookie) {
      String cookieFiltersQuery = "";
      for(int i=0; i<cookie.size(); i++) {
        if(cookie.get(i).isRegex())
          cookieFiltersQuery = cookieFiltersQuery + " and cookie ~* '" + NVRestService.escapeLiteral(NVQueryUtils.encodeURIComponent(cookie.get(i).getValue())) + "'";
        else 
          cookieFiltersQuery = cookieFiltersQuery + " and cookie ILIKE '%" + NVRestService.escapeLiteral(NVQueryUtils.encodeURIComponent(cookie.get(i).getValue())) + "%'";
      }

      return cookieFiltersQuery;
    }

    /**
     * Builds one EXISTS on the events table for the business-process event filters, from
     * startEpoch to endEpoch without the extra 7200. Each supplied id list adds eventid IN (...)
     * together with one bit of eventflag: 1 for bp exit page events, 2 for session exit page
     * events, 4 for transit page events. All groups are ANDed inside the same subquery, so one
     * event row must pass every supplied group.
     */
    public String getBPEventQuery(NVBPAttributeFilter nvBPAttributeFilter,long startEpoch,long endEpoch){
	    
	    String eventQuery = "";
	    String whereClause = "";
	    String orderByClause = "";
	    eventQuery = " AND exists (select 1 from nveventsrecordtable_"+Config.getClientId() + " WHERE  timestamp >= "+startEpoch+ " and timestamp <= "+endEpoch+" and nveventsrecordtable_"+Config.getClientId()+".sid = rumsessiontable_"+Config.getClientId()+".sid"; 
	    
	   if(nvBPAttributeFilter.getBpExitPageEvent() != null && !nvBPAttributeFilter.getBpExitPageEvent().equals("")){
	    
     eventQuery = eventQuery+ " AND (eventid IN (" + nvBPAttributeFilter.getBpExitPageEvent()+") and (eventflag & 1 != 0)" + ")";
	   }
	   
	    if(nvBPAttributeFilter.getSessionExitPageEvent()!= null && !nvBPAttributeFilter.getSessionExitPageEvent().equals("")){
	      
	      eventQuery = eventQuery+ " AND (eventid IN (" + nvBPAttributeFilter.getSessionExitPageEvent()+") and (eventflag & 2 != 0)" + ")";
	    }
	    
	      if(nvBPAttributeFilter.getTransitPageEvent() != null && !nvBPAttributeFilter.getTransitPageEvent().equals("")){
	        
	        eventQuery = eventQuery+ " AND (eventid IN (" + nvBPAttributeFilter.getTransitPageEvent()+") and (eventflag & 4 != 0)" + ")";
	          
	      }
	    	    // Closes the EXISTS opened at the start.
	    	    eventQuery = eventQuery + whereClause + ")"; 
	    	    
	    Log.debugLogAlways(className, "getBPEventQuery", "", "", "Event Filters- " + eventQuery);
	    
	    return eventQuery;
	  }
	  
	  
	  /**
	   * Returns the business-process exit page condition, choosing among three cases by which of
	   * bpExitPage and sessionExitPage are non-empty. When both are empty strings it returns an
	   * empty string.
	   */
	  public String getBPPageQuery(NVBPAttributeFilter nvBPAttributeFilter){
      
	    
	    String whereClause="";
	    String pageQuery = "";
	    String orderByClause="";
	    
	    if(nvBPAttributeFilter.getBpExitPage() != null && !nvBPAttributeFilter.getBpExitPage().equals("") && (nvBPAttributeFilter.getSessionExitPage() == null || nvBPAttributeFilter.getSessionExitPage().equals(""))){
	      String bpData="";
	      String bpData1="";
	      if(nvBPAttributeFilter.getBpExitPage().length() >0){
	        // Only bp exit pages: the ids become a regex of ;id; alternatives, so "4,9" gives
	        // ;4;|;9;, which matches when bpexitpageid contains either ;4; or ;9;.
	        bpData = nvBPAttributeFilter.getBpExitPage().replaceAll(",",";|;");
	      }
	      if(nvBPAttributeFilter.getBpExitPage().length()>0 ){   
	       
	        pageQuery = pageQuery + " AND (bpexitpageid ~ (';"+bpData + ";'))";
	      }
	    }
	    else if(nvBPAttributeFilter.getSessionExitPage() != null && !nvBPAttributeFilter.getSessionExitPage().equals("") && (nvBPAttributeFilter.getBpExitPage() == null || nvBPAttributeFilter.getBpExitPage().equals(""))){
	      
	      if(nvBPAttributeFilter.getSessionExitPage().length() > 0){
	        // Only session exit pages: a plain IN on exitpageid, with the list inserted as given.
	        pageQuery = pageQuery + " AND exitpageid in (" + nvBPAttributeFilter.getSessionExitPage() + ") ";
	      }
	    }else if(!nvBPAttributeFilter.getBpExitPage().equals("") && !nvBPAttributeFilter.getSessionExitPage().equals("") && nvBPAttributeFilter.getBpExitPage() != null && nvBPAttributeFilter.getSessionExitPage() != null){
	      String[] arrSpa = null;
	      String[] arrPa = null;
	      String bpData = "";
	      String bpData1 = "";
	      String excludePages = "";
	      Object arrInt = null;
	      Object arrInt1 = null;
	      
	      // Both lists: the bp list is kept whole as a regex, then each list is split on commas to
	      // find the ids present in both, compared after trim.
	      String bpExitPages = nvBPAttributeFilter.getBpExitPage().replaceAll(",",";|;");
	      
	     if(nvBPAttributeFilter.getBpExitPage().contains(",")){
	        arrSpa = nvBPAttributeFilter.getBpExitPage().split(",");
	      }
	      else{
	        arrSpa = new String[1];
	        arrSpa[0] = nvBPAttributeFilter.getBpExitPage() ;
	      }
	     if(nvBPAttributeFilter.getSessionExitPage().contains(",")){
	       arrPa = nvBPAttributeFilter.getSessionExitPage().split(",");
	     }
	     else{
	       arrPa = new String[1];
	       arrPa[0] = nvBPAttributeFilter.getSessionExitPage();
	     }
	     
	     // pages present in both the bp exit list and the session exit list
	     for(int i =0;i<arrSpa.length;i++){
	       for(int j=0;j<arrPa.length;j++){
	         if(arrSpa[i].trim().equals(arrPa[j].trim())){
	         
	           excludePages = excludePages + (excludePages.equals("")? arrSpa[i] : "," + arrSpa[i]);
	         }
	       
	       }
	     }
	     // getBpData removes the shared ids from each list. Example: bp "1,2" and session "2,3"
	     // share "2", so bpData is "1" and bpData1 is "3". The result is AND ((SessionFlag & 4) =
	     // 4) AND bpexitpageid ~ (';1;|;2;') AND exitpageid in (3).
	     bpData = getBpData(arrSpa,excludePages);
	     bpData1 = getBpData(arrPa,excludePages);
	     // When any id is shared, the full bp list is matched together with bit 4 of SessionFlag.
	     // Only without shared ids does the reduced bpData list drive the regex, so these two
	     // appends never both run.
	     if(excludePages.length()>0 ){
	       pageQuery = pageQuery + " AND ((SessionFlag & 4) = 4) AND bpexitpageid ~ (';"+bpExitPages + ";')";
       }
	     if(bpData.length() >0 && excludePages.length()==0){
	       
	       pageQuery = pageQuery + " AND bpexitpageid ~ (';" + bpData.replaceAll(",",";|;") + ";') " ;  
       }
	     // Session exit ids left after removing the shared ones are required in exitpageid; if
	     // every session id was shared, this condition is dropped.
	     if(bpData1.length() > 0 ){
	      
	       pageQuery = pageQuery + " AND exitpageid in (" + bpData1 + ") ";
       }

	     
	      
	    }    
	    
	    return pageQuery;
	    
	  }
	  

	  /**
	   * Builds pageFilters as plain column conditions, without subqueries or time bounds;
	   * NVExecuteQuery receives the string as built. Empty fields add nothing. Numeric fields go
	   * through comparison, so a malformed one throws straight to getSessionInfo's catch.
	   */
	  private void parsePageFilters(NVPageAttributeFilter nvPageAttributeFilter, NVTimeFilter timeFilter) {

		// URL and referrer are trimmed, URI-encoded and escaped before the substring match; host
		// name and cookie below are only escaped.
		if(!"".equals(nvPageAttributeFilter.getPageUrl())){
			pageFilters = pageFilters + " AND url LIKE '%"+NVRestService.escapeLiteral(NVQueryUtils.encodeURIComponent(nvPageAttributeFilter.getPageUrl().trim())) +"%' ";
		}
		
		if(!"".equals(nvPageAttributeFilter.getReferrerUrl())){
			pageFilters = pageFilters + " AND referrer LIKE '%"+NVRestService.escapeLiteral(NVQueryUtils.encodeURIComponent(nvPageAttributeFilter.getReferrerUrl().trim()))+"%'";
		}
		
		if(!"".equals(nvPageAttributeFilter.getPageLoadTime())){
			pageFilters = pageFilters + " AND timetoload "+comparison(nvPageAttributeFilter.getPageLoadTime());
		}
		
		if(!"".equals(nvPageAttributeFilter.getDomCompleteTime())){
			pageFilters = pageFilters + " AND timetodomcomplete "+comparison(nvPageAttributeFilter.getDomCompleteTime());
		}
		
		// Here containing and non-containing pages are IN and NOT IN tests on the page id column
		// itself, unlike the EXISTS forms used for the session filter.
		if(!"".equals(nvPageAttributeFilter.getContainingPage())){
			pageFilters = pageFilters + " AND pageid IN (" + nvPageAttributeFilter.getContainingPage() +") ";
			
		}
		
		if(!"".equals(nvPageAttributeFilter.getNonContainingPage())){
			pageFilters = pageFilters + " AND pageid NOT IN (" + nvPageAttributeFilter.getNonContainingPage()+") ";
		}
		
		if(!"".equals(nvPageAttributeFilter.getPerceivedRenderTime())){
			pageFilters = pageFilters + " AND flowpathinstance "+comparison(nvPageAttributeFilter.getPerceivedRenderTime());
		}
		
		if(!"".equals(nvPageAttributeFilter.getEvents())){
			pageFilters = pageFilters + " AND eventid IN ("+nvPageAttributeFilter.getEvents() +")";
		}
		
		if(!"".equals(nvPageAttributeFilter.getDomInteractiveTime())){
			pageFilters = pageFilters + " AND dominteractivetime "+comparison(nvPageAttributeFilter.getDomInteractiveTime());
		}
		
		if(!"".equals(nvPageAttributeFilter.getPage())){
			pageFilters = pageFilters + " AND pageid = "+nvPageAttributeFilter.getPage() ;
		}
		
		if(!"".equals(nvPageAttributeFilter.getHostName())){
			pageFilters = pageFilters + " AND hostname LIKE '%"+NVRestService.escapeLiteral(nvPageAttributeFilter.getHostName()) +"%'";
		}
		
		if(!"".equals(nvPageAttributeFilter.getCookie())){
			pageFilters = pageFilters + " AND cookie  LIKE '%"+NVRestService.escapeLiteral(nvPageAttributeFilter.getCookie()) +"%'";
		}
		
		if(!"".equals(nvPageAttributeFilter.getFirstByteTime())){
			pageFilters = pageFilters + " AND firstbytetime "+comparison(nvPageAttributeFilter.getFirstByteTime());
		}
		
		if(!"".equals(nvPageAttributeFilter.getBackEndTime())){
			pageFilters = pageFilters + " AND InterestingPageFlag "+comparison(nvPageAttributeFilter.getBackEndTime());
		}
		
		if(!"".equals(nvPageAttributeFilter.getFrontEndTime())){
			pageFilters = pageFilters + " AND domtime "+comparison(nvPageAttributeFilter.getFrontEndTime());
		}
		
		if(!"".equals(nvPageAttributeFilter.getNetworkTime())){
			pageFilters = pageFilters + " AND responsetime "+comparison(nvPageAttributeFilter.getNetworkTime());
		}
	}

	/**
	 * Converts the custom filter bean into a table of strings and lets NVQueryStrings build the
	 * query for the time window, passing false as its last argument. When getCustomDataFilters
	 * returns null, customFilterQuery is left as it was, which is empty on a fresh instance.
	 */
	private void parseCustomFilters(NVCustomAttributeFilter nvCustomAttributeFilter, NVTimeFilter timeFilter){
		
		String[][] filters = getCustomDataFilters(nvCustomAttributeFilter);
		NVQueryStrings nvQueryStrings = new NVQueryStrings();
		
		long startEpoch = timeFilter.getStartTimeStampRelToCavEpoch();
		long endEpoch = timeFilter.getEndTimeStampRelToCavEpoch();
	
		if(filters != null){
			customFilterQuery = nvQueryStrings.createDataFilterListQueryEx(filters,startEpoch,endEpoch,false);
		}
	}
	
	/**
	 * Flattens the bean's filter list into a String[][] for NVQueryStrings. Row 0 holds only the
	 * group operator, in column 0. Each later row holds seven values of one filter object, read by
	 * key: filterName, opr, val, type, clientdataid, dvalue and Operator. Two filters give a 3 by
	 * 7 array. A null or empty filter list returns null.
	 */
	@SuppressWarnings("unused")
  private String[][] getCustomDataFilters(NVCustomAttributeFilter nvCustomAttributeFilter){
		
     
		String[][] arrFilter=null;
		
		if(nvCustomAttributeFilter.getFilters() != null ){
		
		JSONParser parser = new JSONParser();
		
    try{
      JsonArray filtersJson = new JsonArray();
      Gson gson = new Gson();
      
      // toJsonTree serializes whatever getFilters holds. The cast to JsonArray needs a list or
      // array; otherwise the ClassCastException is caught below with arrFilter still null.
      JsonElement json = gson.toJsonTree(nvCustomAttributeFilter.getFilters());
      
      JsonArray queryTokensData = (JsonArray)json ;
      JsonObject jsonObj = null;
      

          if(queryTokensData.size() > 0) {

            // row 0 holds the operator, one row per filter after it
            arrFilter = new String[queryTokensData.size()+1][7];
      		// Columns 1 to 6 of row 0 stay null.
      		arrFilter[0][0] = nvCustomAttributeFilter.getOperator();
            for(int i=0,k=1; i<queryTokensData.size(); i++,k++) {
              
              // If a key is missing or a value is not a JSON primitive, the exception leaves the
              // remaining rows null.
              jsonObj = (JsonObject) queryTokensData.get(i);
              arrFilter[k][0] = jsonObj.get("filterName").getAsString();
              arrFilter[k][1] = jsonObj.get("opr").getAsString();
              arrFilter[k][2] = jsonObj.get("val").getAsString();
              arrFilter[k][3] = jsonObj.get("type").getAsString();
              arrFilter[k][4] = jsonObj.get("clientdataid").getAsString();
              arrFilter[k][5] = jsonObj.get("dvalue").getAsString();
              arrFilter[k][6] = jsonObj.get("Operator").getAsString();
               
            }   
            
          }else
      
      return null;
      
      }catch (Exception e) {
        // Errors are printed to standard output rather than logged through Log, and the method
        // goes on to return arrFilter as it stands.
        System.out.println("exception " +e);
      }
  }
		
		return arrFilter;
	}

	  // an operator and a number ("> 5") or a range ("between 2 and 5") as SQL; any other text is refused
	  private static String comparison(String value) {
	    // The pattern has two alternatives. Groups 1 and 2 capture an operator and a number;
	    // groups 3 and 4 capture the two bounds of between ... and ..., with the keywords in any
	    // letter case. Numbers may be negative and may have a decimal part, and surrounding spaces
	    // are allowed. For example " >=10 " returns >= 10, and "BETWEEN -1.5 AND 3" returns
	    // between -1.5 and 3.
	    Matcher m = Pattern.compile("\\s*(?:(<=|>=|<>|!=|=|<|>)\\s*(-?\\d+(?:\\.\\d+)?)|(?i:between)\\s+(-?\\d+(?:\\.\\d+)?)\\s+(?i:and)\\s+(-?\\d+(?:\\.\\d+)?))\\s*").matcher(value);
	    if (!m.matches())
	      throw new IllegalArgumentException("Invalid filter value - " + value);
	    // The result is rebuilt from the captured parts, not from the input, so only the matched
	    // operator and numbers reach the SQL.
	    return m.group(1) != null ? m.group(1) + " " + m.group(2) : "between " + m.group(3) + " and " + m.group(4);
	  }

	  /**
	   * Encodes with NVUtils.encodeAll, then turns + into %20 and turns the encoded forms of ! ' (
	   * ) ~ back into the characters. If encodeAll gave a+b%28c%29 for "a b(c)", the result would
	   * be a%20b(c). On any exception the input is returned unchanged.
	   */
	  public static String encodeURIComponent(String s) {
	    String result;
	    try {
	      result = NVUtils.encodeAll(s)
	        .replaceAll("\\+", "%20")
	        .replaceAll("\\%21", "!")
	        .replaceAll("\\%27", "'")
	        .replaceAll("\\%28", "(")
	        .replaceAll("\\%29", ")")
	        .replaceAll("\\%7E", "~");
	    } catch (Exception e) {
	      result = s;
	    }
	    return result;
	  }
 
  /**
   * Returns the entries of arrSpa that are not in the comma list exclude, joined with commas in
   * their original order. Example: arrSpa 1,2,3 with exclude "1,3" gives "2". With exclude "",
   * every non-empty entry is kept, since each is compared with the empty string.
   */
  String getBpData(String arrSpa[], String exclude) {
    String bpData = "";
    String[] arrEx = null;
    boolean exclPage = false;
    // exclPage is settled per candidate: the inner loop breaks on a match, so it ends true only
    // when the entry appears in arrEx.
    if(exclude.contains(",")) {
      arrEx = exclude.split(",");
      for(int i =0;i<arrSpa.length;i++){
        for(int j=0;j<arrEx.length;j++){
          if(arrSpa[i].equals(arrEx[j])){
            exclPage = true;
            break;
          }
          else{
            exclPage = false;
          }
        }
        if(!exclPage)
          bpData = bpData + (bpData.equals("")? arrSpa[i] : "," + arrSpa[i]);
      
      }
    }
    else {
      for(int i =0;i<arrSpa.length;i++){
        if(!exclude.equals(arrSpa[i]))
          bpData = bpData + (bpData.equals("")? arrSpa[i] : "," + arrSpa[i]);
      }
    }

    return bpData;
  }
  
  //Returns "start:end" for a one hour window starting two hours back
  private String getTimeForLastHour()
  {
      // startTime comes from formatting the shifted time as text and reading it back with the
      // deprecated Date(String) constructor, which drops the milliseconds. endTime is exactly
      // 3,600,000 ms later. Both are milliseconds since the Unix epoch and are joined with a
      // colon.
      int hoursBack = 2;
      Calendar cal = Calendar.getInstance();
      cal.add(Calendar.HOUR, -hoursBack);
      Date startDate = cal.getTime();
      SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");
      String startDateText = sdf.format(startDate);

      long startTime = new Date(startDateText).getTime();
      long endTime = startTime + 3600 * 1000;

      return startTime + ":" + endTime;
  }
  
}
