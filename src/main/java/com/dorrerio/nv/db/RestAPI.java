/*
 * Exposes JAX-RS GET endpoints under /UserService that turn query-string filters into report
 * queries and return a JSON object with Status, Error and a DataList payload. The search endpoints
 * each build a fresh NVReportQuery from the start and end times and parse their filter parameter
 * into key:value pairs. Session search sets coded filter strings on the query. The aggregate and
 * page searches instead append ' and column op value' fragments to a where-clause string. All of
 * them then hand off to NVRestAPIHandler. The waterfall endpoint instead loads one page's timing
 * data, builds a HAR for it and returns that HAR as parsed JSON, and exceptions inside each
 * endpoint's try block come back as Status Failure.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import org.apache.commons.codec.binary.Base64;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

@Path("/UserService")
public class RestAPI {

	/**
	 * Must stay declared above arrAllEventpageList, because field initializers run top to bottom
	 * and that list is filled from this object; getEventIds reads only that list, so event names
	 * are matched against what it held when this RestAPI instance was created.
	 */
	NVSessionStat nvSessionStat = new NVSessionStat(null);
	private String className ="RestApI";
	
	// Entries of the form "eventName:eventId"
	ArrayList<String> arrAllEventpageList = nvSessionStat.getAllEventandMasks();

	
	
	/**
	 * Session search: every recognised filter sets one coded field on the query, and the handler's
	 * session list is returned under DataList, then SessionList.
	 */
	@GET
	@Path("/api/session")
	@Produces("application/json")
	public JSONObject getDetails(@QueryParam("startTime") String startTime,
			@QueryParam("endTime") String endTime,
			@QueryParam("sessionFilter") String sessionKeyValue) {
		JSONArray sessionDetails = new JSONArray();
		JSONObject sessionList = new JSONObject();
		JSONObject obj = new JSONObject();
		JSONObject dataList = new JSONObject();
		try {
			NVReportQuery query = new NVReportQuery();
			// getSessionDetails takes no arguments, so the time range and filters set below reach
			// the handler only through this query object passed to its constructor.
			NVRestAPIHandler nvRestHandler = new NVRestAPIHandler(query);
			query.setStartTime(startTime);
			query.setLastActiveTime("");
			query.setStartTimeInMillis();
			query.setEndTime(endTime);
			query.setEndTimeInMillis();
			String key ="";
			String value = "";
			// With no sessionFilter the query carries only the time range.
			if (sessionKeyValue != null) {
				// Filters are given as "key:value" pairs separated by ';'
				String[] sessionkeys = sessionKeyValue.split(";");
				for (int i = 0; i < sessionkeys.length; i++) {
					// A segment that does not split into two parts on ':' leaves key and value as
					// the previous segment set them, so that earlier case runs again; on the first
					// segment both are still empty and only the default branch runs.
					String[] sessionkeysValue = sessionkeys[i].split(":");
					if (sessionkeysValue.length == 2) {
						 key = sessionkeysValue[0];
						 value = sessionkeysValue[1];
					}
					switch (key) {
					case "EntryPage":
						// Page, location, browser and screen-size names are turned into ids by
						// lookups on the query and stored as '<code>:<id>'; Channel and DeviceType
						// below keep the raw value after their code.
						query.setEntryPageId(
								"0" + ":" + query.getPageId(value));
						break;
					case "ExitPage":
						 
						  query.setExitPageId("0x" + ":"+ query.getPageId(value));
						break;
					case "Location":
						query.setLocationId("2" + ":"
								+ query.getLocationId(value));
						Log.debugLog(className, "getDetails", "", "",
								"Location");
						break;
					case "Browser":
						query.setBrowserId("1" + ":"
								+ query.getBrowserId(value));
						Log.debugLog(className, "getDetails", "", "",
								"Location");
						break;
					case "ScreenSize":
						query.setScreenSizeId("4" + ":"
								+ query.getScreenResolutionId(value));
						Log.debugLog(className, "getDetails", "", "",
								"Location");
						break;
					case "Channel":
						query.setChannelValue("12"+":"+value);
						Log.debugLog(className, "getDetails", "", "","Channel");
						break;
					case "DeviceType":
						query.setDeviceType("19"+":"+value);
						Log.debugLog(className, "getDetails", "", "","DeviceType");
						break;
					case "ContainingPage":
						// Containing and not-containing pages share one field, '5:<containing
						// ids>&<not-containing ids>', and the side not yet set holds the text
						// 'null' from string concatenation. ContainingPage on an empty field gives
						// '5:<ids>&null'. A later NotContainingPage splits that on '&' and
						// replaces 'null'.
						if(!query.getContainingAndNonContainingPageIds().equals("")){
						String[] values= query.getContainingAndNonContainingPageIds().split("&");
						query.setContainingAndNonContainingPageIds("5"+":"+query.getPageIdesFromName(value)+"&"+values[1]);
						}else{
							query.setContainingAndNonContainingPageIds("5"+":"+query.getPageIdesFromName(value)+"&"+null);
						}
						 
						Log.debugLog(className, "getDetails", "", "","Containing Page");
						break;
					case "NotContainingPage":
						// Keeps the containing half, which still carries the '5:' prefix, and puts
						// the new ids after the '&'.
						if(!query.getContainingAndNonContainingPageIds().equals("")){
							String[] values= query.getContainingAndNonContainingPageIds().split("&");
							query.setContainingAndNonContainingPageIds(values[0]+"&"+query.getPageIdesFromName(value));
							}else{
								query.setContainingAndNonContainingPageIds("5"+":"+null+"&"+query.getPageIdesFromName(value));
							}
						Log.debugLog(className, "getDetails", "", "","Not Containing Page");
						break;
					case "PageLoadTime":
						// getValue reshapes an operator value, so '>100' is stored as '22:>&100';
						// a value with no =, < or > stores just '22:'.
						String valuePageLoad = getValue(value,"&");
						query.setTimeToLoad("22"+":"+valuePageLoad);
						Log.debugLog(className, "getDetails", "", "","Page Load Time");
						break;
					case "DOMComplete":
						String valueDOM = getValue(value,"&");
						query.setTimeToDomComplete("23"+":"+valueDOM);
						Log.debugLog(className, "getDetails", "", "","DOM Complete");
						break;
					case "PageCount":
						 // Same reshaping with '#' as separator: '>5' is stored as '17:>#5'.
						 String valuePageCount = getValue(value,"#");
						 query.setSessionContainingValue("17"+":"+valuePageCount);
						 Log.debugLog(className, "getDetails", "", "","Page Count");
						break;
					case "ResponseSearch":
						query.setSearchDataValue(value);
						Log.debugLog(className, "getDetails", "", "","Response Search");
						break;
					case "SpecificSid":
						query.setSid(value);
						Log.debugLog(className, "getDetails", "", "","Specific sid");
						break;
					case "PageURL":
						// Page URL and referrer URL share '11:<page url>r12<referrer url>', split
						// on the literal text 'r12'. PageURL 'a' on an empty field gives
						// '11:ar12null', and a later ReffererURL 'b' turns it into '11:ar12b'.
						if(!query.getUrlDataValues().equals("")){
						String[] urlValues= query.getUrlDataValues().split("r12");
						query.setUrlDataValues("11"+":"+value+"r12"+urlValues[1]);
						}else{
							query.setUrlDataValues("11"+":"+value+"r12"+null);
						}
						Log.debugLog(className, "getDetails", "", "","Specific sid");
						break;
					case "ReffererURL":
						if(!query.getUrlDataValues().equals("")){
						String[] urlReffererValues= query.getUrlDataValues().split("r12");
						query.setUrlDataValues(urlReffererValues[0]+"r12"+value);
						}else{
							query.setUrlDataValues("11"+":"+null+"r12"+value);
						}
						Log.debugLog(className, "getDetails", "", "","Specific sid");
						break;
					case "LoginId":
						// The value's bytes in the platform default charset are Base64-encoded
						// before being stored as '13:<encoded>'.
						byte[] encodedVal =Base64.encodeBase64(value.getBytes());
						query.setEncryptedLoginId("13"+":"+new String(encodedVal));
						Log.debugLog(className, "getDetails", "", "","login"+new String (encodedVal));
						break;
					case "BPCompleted": 
						query.setCompletedBP(true);
						query.setAbandonedBPValue(value);
						Log.debugLog(className, "getDetails", "", "","BPAbandonment");
						break;
					case "BPAbandonment":
						query.setAbandonedBP(true);
						query.setAbandonedBPValue(value);
						Log.debugLog(className, "getDetails", "", "","BPAbandonment");
						break;	
					case "BPExitPageList":
						// Business-process and session exit pages share '7:<bp value>#<session
						// value>', with 'null' text on the side not yet set; SessionExitPageList
						// below keeps the part before '#'.
						if(!query.getBPExitPage().equals("")){
						String[] bpexitpage= query.getBPExitPage().split("#");
						query.setBPExitPageValue("7"+":"+value+"#"+bpexitpage[1]);
						}else{
							query.setBPExitPageValue("7"+":"+value+"#"+null);
						}
						Log.debugLog(className, "getDetails", "", "","BPAbandonment");
						break;
					case "SessionExitPageList":
						if(!query.getBPExitPage().equals("")){
						String[] sessioneExit= query.getBPExitPage().split("#");
						query.setBPExitPageValue(sessioneExit[0]+"#"+value);
						}else{
							query.setBPExitPageValue("7"+":"+null+"#"+value);	
						}
						Log.debugLog(className, "getDetails", "", "","BPAbandonment");
						break;	
					case "ExitPageEvent":
						query.setExitPageEvent(true);
						// The three event filters share '8:<exit ids>#<session exit ids>#<transit
						// ids>', with '-1' marking an empty slot. Every branch here ends as
						// '8:<new ids>#<old slot 2>#<old slot 3>'. For example, '8:-1#-1#4' with
						// ids '3' becomes '8:3#-1#4'.
						if(query.getBPExitPageEvent().equals("")){
						query.setBPExitPageEventValue("8"+":"+getEventIdList(value)+"#-1#-1");
						
						}else if(!query.getBPExitPageEvent().split("#")[1].equals("-1") && query.getBPExitPageEvent().split("#")[2].equals("-1")){
							query.setBPExitPageEventValue("8"+":"+getEventIdList(value)+"#"+query.getBPExitPageEvent().split("#")[1]+"#-1");
							
						}else if(query.getBPExitPageEvent().split("#")[2].equals("-1")){
							query.setBPExitPageEventValue("8"+":"+getEventIdList(value)+"#-1#"+query.getBPExitPageEvent().split("#")[2]);
							
						}else{
							query.setBPExitPageEventValue("8"+":"+getEventIdList(value)+"#"+query.getBPExitPageEvent().split("#")[1]+"#"+query.getBPExitPageEvent().split("#")[2]);
						
						}
						
						
						Log.debugLog(className, "getDetails", "", "","Exit Page Event");
						break;
					case "SessionExitPageEvent":
						 
						query.setSessionExitPageEvents(true);
						if(query.getBPExitPageEvent().equals("")){
						query.setBPExitPageEventValue("8"+":"+"-1#"+getEventIdList(value)+"#-1");
						}else if(!query.getBPExitPageEvent().split("#")[0].equals("-1") && query.getBPExitPageEvent().split("#")[1].equals("-1")){
							query.setBPExitPageEventValue(query.getBPExitPageEvent().split("#")[0]+"#"+getEventIdList(value)+"#"+query.getBPExitPageEvent().split("#")[2]);
							
						}else if(!query.getBPExitPageEvent().split("#")[2].equals("-1") && query.getBPExitPageEvent().split("#")[0].equals("-1")){
							query.setBPExitPageEventValue("8"+":"+"-1#"+getEventIdList(value)+"#"+query.getBPExitPageEvent().split("#")[1]);
							
						}else{
							query.setBPExitPageEventValue("8"+":"+getEventIdList(value)+query.getBPExitPageEvent());
							
						}
						
						Log.debugLog(className, "getDetails", "", "","Session Exit Page Event");
						break;	
					case "TransitPageEvent":
						query.setTransitPageEvents(true);
						// Transit events fill the last slot; an existing value keeps its first two
						// '#' parts, e.g. '8:3#-1#-1' with ids '7' becomes '8:3#-1#7'.
						if(query.getBPExitPageEvent().equals("")){
						query.setBPExitPageEventValue("8"+":"+"-1#-1#"+getEventIdList(value));
						}else{
							query.setBPExitPageEventValue(query.getBPExitPageEvent().split("#")[0]+"#"+query.getBPExitPageEvent().split("#")[1]+"#"+getEventIdList(value));
						}
						Log.debugLog(className, "getDetails", "", "","Transit Page Event");
						break;
					default:{
						Log.debugLog(className, "getDetails", "", "","default");
					}	
					}
					
				}
			}
			  sessionDetails = nvRestHandler.getSessionDetails();
			obj.put("Status", "Success");
			dataList.put("SessionList", sessionDetails);
			obj.put("DataList ", dataList);
			obj.put("Error", "Not Found any error");
		} catch (Exception e) {

			// Error holds 'Error Found' followed by the exception's toString text, while the other
			// endpoints put the exception object itself.
			obj.put("Status", "Failure");
			obj.put("Error", "Error Found" + e);
		}
		return obj;
	}

	
	
	// Converts "op value" (e.g. ">100") into "op" + delimeter + "value"
	private static String getValue(String value, String delimeter) {
		String finalValue ="";
		String[] val = new String[2];
		// The '=' branch requires no '<' or '>' so that '>=' and '<=' are not read as '='; each
		// branch keeps the text after its operator. '>=5' skips the first three branches and
		// yields '>=' + delimeter + '5'. A value like '>' has nothing after the operator, so
		// val[1] throws and the endpoint reports Failure.
		if (value.contains("=") && !value.contains(">") && !value.contains("<")) {
			val = value.split("=");
			finalValue = "=" + delimeter + "" + val[1];
		} else if (value.contains(">") && !value.contains(">=")) {
			val = value.split(">");
			finalValue = ">" + delimeter + "" + val[1];
		} else if (value.contains("<") && !value.contains("<=")) {
			val = value.split("<");
			finalValue = "<" + delimeter + "" + val[1];
		} else if (value.contains(">=")) {
			val = value.split(">=");
			finalValue = ">=" + delimeter + "" + val[1];
		} else if (value.contains("<=")) {
			val = value.split("<=");
			finalValue = "<=" + delimeter + "" + val[1];
		}
		return finalValue;
		
	}

	// Normalises a numeric filter value into a plain numeric literal
	private static String numericValue(String value) {
		// BigDecimal throws NumberFormatException on text that is not a decimal or exponent
		// number, failing the request; toPlainString drops the exponent and leading zeros, so '
		// 1E+3 ' gives '1000' and '007' gives '7'.
		return new BigDecimal(value.trim()).toPlainString();
	}

	// Normalises "op value" (e.g. ">100") into a comparison operator followed by a numeric literal
	private static String comparisonValue(String value) {
		String v = value.trim();
		int i = 0;
		// Takes the leading run of =, <, > and ! as the operator; everything after it must parse
		// as a number.
		while (i < v.length() && "=<>!".indexOf(v.charAt(i)) >= 0) {
			i++;
		}
		String op = v.substring(0, i);
		// Only these seven operators pass; a bare number has an empty operator and is rejected, as
		// is '=>'. For example, ' >= 2.50 ' trims to '>= 2.50', the operator is '>=' and ' 2.50'
		// becomes '2.50', giving '>=2.50'.
		if (!(op.equals("=") || op.equals(">") || op.equals("<") || op.equals(">=")
				|| op.equals("<=") || op.equals("<>") || op.equals("!="))) {
			throw new IllegalArgumentException("Invalid filter value: " + value);
		}
		return op + numericValue(v.substring(i));
	}
	
	/**
	 * Aggregate session search: each comma-separated key:value filter appends ' and
	 * <column><op><number>' to whereClause, which goes to the handler with the millisecond time
	 * range.
	 */
	@GET
	@Path("/api/aggregate")
	@Produces("application/json")
	public JSONObject getAggregateSession(
			@QueryParam("startTime") String startTime,
			@QueryParam("endTime") String endTime,
			@QueryParam("aggregatesessionFilter") String sessionKeyValue) {
		JSONObject obj = new JSONObject();
		
		
		
		try {
		JSONObject jSONObject = new JSONObject();
		NVReportQuery query = new NVReportQuery();
		NVRestAPIHandler nvRestHandler = new NVRestAPIHandler(query);
		query.setStartTime(startTime);
		query.setLastActiveTime("");
		query.setStartTimeInMillis();
		query.setEndTime(endTime);
		query.setEndTimeInMillis();
		String whereClause = "";
		if (sessionKeyValue != null) {
			// Pairs are separated by ',' here, not the ';' of /api/session; a segment that does
			// not split into two parts on ':' repeats the previous key and value in the same way.
			String[] sessionkeys = sessionKeyValue.split(",");
			String key = "";
			String value = "";
			for (int i = 0; i < sessionkeys.length; i++) {
				String[] sessionkeysValue = sessionkeys[i].split(":");
				if (sessionkeysValue.length == 2) {
					key = sessionkeysValue[0];
					value = sessionkeysValue[1];
				}
				switch (key) {
				case "PageCount":
					// PageCount and SessionPerMin always compare with '=', so their value must be
					// a bare number; the other keys carry their own operator, e.g.
					// TotalSession:>=100 adds ' and total_session>=100'.
					whereClause = whereClause + " and pagecount =" + numericValue(value);
					break;
					case "SessionPerMin":
						whereClause = whereClause + " and session_per_min =" + numericValue(value);
						break;
					case "TotalSession":
						whereClause = whereClause + " and total_session" + comparisonValue(value);
						break;
					case "BounceSessionPerMin":
						whereClause = whereClause + " and bounce_session_per_min" + comparisonValue(value);
						break;
					case "TotalBounceSession":
						whereClause = whereClause + " and total_bounce_session" + comparisonValue(value);
						break;
					case "NewUserSessionPerMin":
						whereClause = whereClause + " and newuser_session_per_min" + comparisonValue(value);
						break;
					case "TotalNewUserSession":
						whereClause = whereClause + " and total_new_user_session" + comparisonValue(value);
						break;
					case "AvgSessionDuration":
						whereClause = whereClause + " and avg_session_duration" + comparisonValue(value);
						break;
					case "AvgNopInSession":
						whereClause = whereClause + " and avg_nop_in_session" + comparisonValue(value);
						break;
					case "PagesPerSec":
						whereClause = whereClause + " and pages_per_sec" + comparisonValue(value);
						break;
					case "OrderAmount":
						whereClause = whereClause + " and orderamount" + comparisonValue(value);
						break;
					case "NumberOfOrder":
						whereClause = whereClause + " and no_of_order" + comparisonValue(value);
						break;
					case "BPcompleted":
						whereClause = whereClause + " and BPcompleted" + comparisonValue(value);
						break;
					case "ResponseTime":
						whereClause = whereClause + " and responsetime_count" + comparisonValue(value);
						break;
						
				default:{
					// Unknown keys add nothing to whereClause.
					System.out.println("Default case");
				}	
				}
			}
		}
		JSONArray aggregateSession = new JSONArray();
		aggregateSession = nvRestHandler.getAggregateSessionDetails(whereClause, query.getStartTimeInMillis(), query.getEndTimeInMillis(),query);
		
	      obj.put("Status","Success");
	      obj.put("Error","Not Found any error");
	      obj.put("DataList",aggregateSession);
		}catch (Exception e) {
			obj.put("Status","Failure");
			// Error holds the exception object itself, not its text.
			obj.put("Error", e);
		}
		return obj;
	}

	
	
	
	/**
	 * Page aggregate search, parsed like /api/aggregate: Channel and Pageid compare with '=',
	 * while the id and device columns take an operator from the value.
	 */
	@GET
	@Path("/api/aggregateForPage")
	@Produces("application/json")
	public JSONObject getAggregatePage(
			@QueryParam("startTime") String startTime,
			@QueryParam("endTime") String endTime,
			@QueryParam("aggregatepageFilter") String pageKeyValue) {
		JSONObject obj = new JSONObject();
		try {
			
		JSONObject jSONObject = new JSONObject();
		String whereClause = "";
		NVReportQuery query = new NVReportQuery();
		NVRestAPIHandler nvRestHandler = new NVRestAPIHandler(query);
		query.setStartTime(startTime);
		query.setLastActiveTime("");
		query.setStartTimeInMillis();
		query.setEndTime(endTime);
		query.setEndTimeInMillis();
		if (pageKeyValue != null) {
			String[] pagekeys = pageKeyValue.split(",");
			String key = "";
			String value = "";
			for (int i = 0; i < pagekeys.length; i++) {
				String[] pagekeysValue = pagekeys[i].split(":");
				if (pagekeysValue.length == 2) {
					key = pagekeysValue[0];
					value = pagekeysValue[1];
				}
				switch (key) {
				case "Channel":
					whereClause = whereClause + " and channel =" + numericValue(value);
					break;
					case "Pageid":
						whereClause = whereClause + " and pageid  =" + numericValue(value);
						break;
					case "locationid":
						whereClause = whereClause + " and  locationid" + comparisonValue(value);
						break;
					case "osid":
						whereClause = whereClause + " and osid" + comparisonValue(value);
						break;
					case "browserid":
						whereClause = whereClause + " and browserid" + comparisonValue(value);
						break;
					case "devicetype":
						whereClause = whereClause + " and devicetype" + comparisonValue(value);
						break;
						
				default:{
					System.out.println("Default case");
				}	
				}
			}
		}
		JSONArray aggregatepage = new JSONArray();
		aggregatepage = nvRestHandler.getAggregatePageDetails(whereClause, query.getStartTimeInMillis(), query.getEndTimeInMillis(),query);
		
		obj.put("Status","Success");
			obj.put("Error","Not Found any error");
		obj.put("DataList",aggregatepage);
		}catch(Exception e) {
			obj.put("Status","Failure");
			obj.put("Error",e);
		}
		
		return obj;
		
	}
	/**
	 * Page search: pageFilter is required, and each clause has a fixed operator, so values are
	 * bare numbers or text, not 'op value'.
	 */
	@GET
	@Path("/api/page")
	@Produces("application/json")
	public JSONObject getPageInformation(
			@QueryParam("startTime") String startTime,
			@QueryParam("endTime") String endTime,
			@QueryParam("pageFilter") String pageKeyValue) {
		JSONObject obj = new JSONObject();
		try {
			JSONObject jSONObject = new JSONObject();
			NVReportQuery query = new NVReportQuery();
			NVRestAPIHandler nvRestHandler = new NVRestAPIHandler(query);
			query.setStartTime(startTime);
			query.setLastActiveTime("");
			query.setStartTimeInMillis();
			query.setEndTime(endTime);
			query.setEndTimeInMillis();
			String whereClause = "";

			if (pageKeyValue != null) {
				String[] pagekeys = pageKeyValue.split(",");
				String key = "";
				String value = "";
				for (int i = 0; i < pagekeys.length; i++) {
					String[] pagekeysValue = pagekeys[i].split(":");
					if (pagekeysValue.length == 2) {
						key = pagekeysValue[0];
						value = pagekeysValue[1];
					}
					switch (key) {
					case "StoreId":
						whereClause = whereClause + " and storeid =" + numericValue(value);
						break;
					case "TerminalId":
						whereClause = whereClause + " and terminalid =" + numericValue(value);
						break;
					case "BrowserId":
						whereClause = whereClause + " and a.browserid = "+numericValue(value);
						break;
					case "LocationId":
						whereClause = whereClause + " and a.locationid = "+numericValue(value);
						break;
					case "Platform":
						// The text goes inside a quoted SQL literal with each single quote
						// doubled, the SQL way of writing a quote within one; LOWER on both sides
						// makes the match case-insensitive.
						whereClause = whereClause + " and LOWER(a.platform) = LOWER('"+value.replace("'", "''")+"')";
						break;
					case "PageId":
						whereClause = whereClause + " and b.pageid = "+numericValue(value);
						break;
					case "MobileOSVersion":
						// Matches versions that start with the given text, so '13' matches '13.1';
						// '%' or '_' inside the value still act as LIKE wildcards.
						whereClause = whereClause + " and a.mobileosversion LIKE '"+value.replace("'", "''")+"%'";
						break;
					case "PageLoadTime":
						// A lower bound: pages whose load time is at least the given number.
						whereClause = whereClause + " and b.timetoload >= "+numericValue(value);
						break;

					default: {
						System.out.println("PageLoadTime" + value);
					}
					}
					
				}
				JSONArray pageInfo = new JSONArray();
				pageInfo = nvRestHandler.getPageDetails(whereClause, query.getStartTimeInMillis(),
						query.getEndTimeInMillis(), query);
				obj.put("Status","Success");
				obj.put("Error","Not Found any error");
				obj.put("DataList", pageInfo);
				
				} else {
				// With no pageFilter the handler is not called and the result has only an Error
				// key, no Status.
				obj.put("Error","Please Enter Page Details");
			}
		} catch (Exception e) {
			obj.put("Status","Failure");
			obj.put("Error", e);
		}
		return obj;
	}

	/**
	 * Maps comma-separated event names to their ids joined by ','. With entries 'Login:3' and
	 * 'Cart:9', 'Login,Cart' gives '3,9' and 'Login,Other' gives '3,'. 'Other,Cart' gives '9',
	 * because an empty result so far is replaced rather than extended.
	 */
	public  String getEventIdList(String eventPageList)
	{
		String eventIdes = "";
		if (eventPageList.contains(","))
			{
				String[] eventPageArr = eventPageList.split(",");
				for (int i = 0; i < eventPageArr.length; i++)
				
					{
						if(eventIdes.equals(""))					
							eventIdes = getEventIds(eventPageArr[i]);
						else
							eventIdes = eventIdes + "," + getEventIds(eventPageArr[i]);		
					}
			}
			else
			{
				eventIdes = getEventIds(eventPageList);
			}
		return eventIdes;
	}
	
	// Looks up the id for an event name in the "eventName:eventId" list
	public String getEventIds(String eventPageName)
	{
		// Linear scan; the first entry whose text before ':' equals the name wins, and an
		// unmatched name returns an empty string.
		String Eventpageids="";
		for(int i=0;i<arrAllEventpageList.size();i++)
			{
				String eventPageDetails =arrAllEventpageList.get(i);
				if(eventPageName.equals(eventPageDetails.split(":")[0]))
					{
						return Eventpageids = eventPageDetails.split(":")[1];
					}	
			}
	return Eventpageids;
		
	}
	/**
	 * Waterfall: loads timing data for one page instance of a session, builds a HAR from it and
	 * returns that HAR under DataList.
	 */
	@GET
	@Path("/api/waterfall/raw")
	@Produces("application/json")
	public JSONObject getWaterFall(@QueryParam("sessionId") String sessionId,
			@QueryParam("pageInstance") String pageInstance) {
		
		JSONObject obj = new JSONObject();
		JSONObject jSONObject = new JSONObject();
		HAR har = new HAR();
		
		JSONParser parser = new JSONParser();
		try {
			// A missing or non-numeric sessionId or pageInstance throws here and is reported as
			// Failure.
			BigDecimal sid = new BigDecimal(sessionId);
			int pageInst = Integer.parseInt(pageInstance);
			NVReportQuery query = new NVReportQuery();
			NVRestAPIHandler getWaterfallDetails = new NVRestAPIHandler(query);
			JSONObject waterfall  =  getWaterfallDetails.getWaterfallDetails(sid,pageInst);
			
			NVResourceHar harResource = new NVResourceHar();
			
			
			// Each value is cast to String and parsed as long or int below, so a missing key or
			// non-numeric text throws and ends in Failure.
			String sessionStartTime =(String) waterfall.get("sessionstarttime");
			
			String sessionEndTime = (String) waterfall.get("sessionendtime") ;
			
			String timetoonload = (String) waterfall.get("timetoload") ;
			
			String contentloadtime =(String) waterfall.get("contentloadtime") ;
			String navigationstarttime =(String)waterfall.get("navigationstarttime") ;
			
			String pageid =(String) waterfall.get("pageid") ;
			HAR pageHar = harResource.getHarForPage(sid, pageInst, Long.parseLong(sessionStartTime),Long.parseLong(sessionEndTime), Long.parseLong(timetoonload), Long.parseLong(contentloadtime), Long.parseLong(navigationstarttime), Integer.parseInt(pageid)) ;
			  
			obj.put("Status", "Success");
			obj.put("Error", "Not Found any error");
			
		// Parsing the HAR's string form makes DataList a nested JSON object rather than a quoted
		// string; a top-level value that is not an object fails the cast.
		obj.put("DataList",(JSONObject) parser.parse(pageHar.toString()));
		}catch (Exception e) {
			
			obj.put("Status", "Failure");
			obj.put("Error", e);
		}
		return obj;

	}
	
	
}
