/*
 * Serves two kinds of request. "report" builds a time window from the filter and asks a report
 * handler class, loaded by name at runtime, for chart rows and headers. Other requestType values
 * parse chartDetails as a JSON array and pass it to parseConfig.parseFields. Both paths return a
 * JSON array and answer a parse, lookup or handler failure with an empty array.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.util.ExecutionDateTime;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;

import java.lang.reflect.Method;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class NVSpecialReportService
{

	private static final String className = "NVSpecialReportService";

	public JSONArray getnvspecialreport(String requestType, String filterCriteria, String chartDetails)
	{

		JSONArray jsonArray = new JSONArray();
		JSONArray jsonObject = new JSONArray();
		JSONParser jsonParser = new JSONParser();
		Long fromTime = 0L, testDurationInLong = 0L;

		if(requestType.equals("report"))
		{
			JSONObject filterCriteriaObj = new JSONObject();

			try
			{
				filterCriteriaObj = (JSONObject) jsonParser.parse(filterCriteria);
			}
			catch (Exception e)
			{
				Log.stackTraceLog(className, "", "", "", "Exception - ", e);
				return new JSONArray();
			}
			JSONObject timeFilter = (JSONObject)filterCriteriaObj.get("timeFilter");
			// A filter without timeFilter returns an empty array. filObj may be absent, in which
			// case null is passed to the handler.
			if(timeFilter == null)
				return new JSONArray();
			JSONObject filObj = (JSONObject)filterCriteriaObj.get("filObj");
			String last = (String)timeFilter.get("last");
			String startTime = (String)timeFilter.get("startTime");
			String endTime = (String)timeFilter.get("endTime");

			Long endTimestamp;
			// A missing or empty last falls back to the explicit startTime and endTime, parsed as
			// MM/dd/yy HH:mm:ss at the system's UTC offset. Otherwise the window ends now.
			if(last != null && !last.equals("")){
				fromTime = NVUtils.getLastViewStartTimeInMillis(last);
				endTimestamp = System.currentTimeMillis();
			}
			else
			{
				fromTime = ExecutionDateTime.convertFormattedDateToMilliscond(startTime, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneUTCOffset());
				endTimestamp = ExecutionDateTime.convertFormattedDateToMilliscond(endTime, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneUTCOffset());
			}

			JSONArray jsonRaw = new JSONArray();
			JSONArray jsonChartData = new JSONArray();
			try
			{
				// The handler is found by class name and called by reflection, so a missing class
				// or a missing execute or getHeaders method is caught and returns an empty array.
				// execute and getHeaders run on the same new instance, execute first.
				Class<?> reportHandlerClass = Class.forName("com.dorrerio.nv.specialreport.NVSpecialReportHandler");
				//creating instance of Report Handler 
				Object reportHandlerObj = reportHandlerClass.getDeclaredConstructor().newInstance();
				//report data
				Method method = reportHandlerClass.getMethod("execute", String.class, String.class, JSONObject.class);
				jsonChartData = (JSONArray) method.invoke(reportHandlerObj, String.valueOf(fromTime), String.valueOf(endTimestamp), filObj);
				//getting headers
				method = reportHandlerClass.getMethod("getHeaders", JSONObject.class);
				jsonRaw = (JSONArray) method.invoke(reportHandlerObj, filObj);
			}
			catch (Exception ex)
			{
				Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
				return new JSONArray();
			}
			// With headers, the result is one object holding the headers and the rows under two
			// keys. Without headers, the rows array itself is returned, and if the rows are null
			// too the result stays empty.
			if(jsonRaw != null){
				JSONObject data = new JSONObject();
				data.put("Response Page Report Header", jsonRaw);
				data.put("Response Page Report", jsonChartData);
				jsonArray.add(data);
			} else { 
				//no headers, send the report data as is
				if(jsonChartData!= null) jsonArray = jsonChartData; 
			}

		}
		else
		{
			JSONArray chartDetailsArray = new JSONArray();
			try
			{
				// chartDetails must be a JSON array; a JSON object fails the cast, is caught, and
				// gives an empty array. The parsed fields become the only element of the result.
				chartDetailsArray = (JSONArray) jsonParser.parse(chartDetails);
				JSONObject parsedFields = new JSONObject();
				parsedFields = parseConfig.parseFields(chartDetailsArray);
				System.out.println("jsonObj ===" + parsedFields);
				jsonArray.add(parsedFields);
			}
			catch (Exception e)
			{
				Log.stackTraceLog(className, "", "", "", "Exception - ", e);
				return new JSONArray();
			}

		}
		return jsonArray;

	}
}
