/*
 * Turns a RUM filter's time window into epoch milliseconds and hands that range, with the raw
 * filter text, to one of two report classes, returning their JSON array. Any exception gives an
 * empty array.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.util.ExecutionDateTime;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class NVRumDataService
{

	private static final String className = "NVRumDataService";

	/**
	 * filterCriteria must hold a timeFilter object whose last field is a string. filterColumns is
	 * optional, and both report calls receive it unchanged.
	 */
	public JSONArray getrumdata(String filterCriteria)
	{
		JSONArray responseData = new JSONArray();
		try
		{
			JSONParser jsonParser = new JSONParser();
			String filterColumns = "";

			JSONObject jsonObject = (JSONObject) jsonParser.parse(filterCriteria);
			if(jsonObject.containsKey("filterColumns")) {
				filterColumns = (String) jsonObject.get("filterColumns");
			}

			JSONObject timeFilter = (JSONObject)jsonObject.get("timeFilter");
			String last = (String)timeFilter.get("last");
			String startTime = (String)timeFilter.get("startTime");
			String endTime = (String)timeFilter.get("endTime");
			Long fromTime, testDurationInLong = 0L, renderingToDisplay = 0l, threshold = System.currentTimeMillis();
			String intervalTime = "";

			Long endTimestamp;
			// A non-empty last gives a window that ends now and starts where
			// NVUtils.getLastViewStartTimeInMillis puts it. An empty last uses startTime and
			// endTime instead, parsed as MM/dd/yy HH:mm:ss at the system time zone's UTC offset.
			if(!last.equals("")){
				fromTime = NVUtils.getLastViewStartTimeInMillis(last);
				endTimestamp = System.currentTimeMillis();
			}
			else
			{
				fromTime = ExecutionDateTime.convertFormattedDateToMilliscond(startTime, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneUTCOffset());
				endTimestamp = ExecutionDateTime.convertFormattedDateToMilliscond(endTime, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneUTCOffset());
			}

			// Only the exact string "true" in filterColumns selects the multi report. A missing
			// key leaves filterColumns empty and selects the single report.
			if(filterColumns.trim().equals("true")) {
			  NVMultiRumAnalyticsReport nvRumDataTimings = new NVMultiRumAnalyticsReport();
			  // Both report classes get the range as decimal millisecond strings, plus the
			  // original filterCriteria text rather than the parsed object.
			  responseData = nvRumDataTimings.getJSONReportDetails(String.valueOf(fromTime),String.valueOf(endTimestamp), filterCriteria, filterColumns);
			} else {
			  RumAnalyticsReportt nvRumDataTimings = new RumAnalyticsReportt();
			  responseData = nvRumDataTimings.getJSONReportDetails(String.valueOf(fromTime),String.valueOf(endTimestamp), filterCriteria, filterColumns);
			}
			
		} 
		catch (Exception e)
		{
			// Everything in the method runs inside this try, so a bad filter or a report failure
			// is logged and returns an empty array.
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
			responseData = new JSONArray();
		}
		return responseData;
	}
}
