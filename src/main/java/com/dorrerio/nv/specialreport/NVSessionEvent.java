package com.dorrerio.nv.specialreport;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class NVSessionEvent extends NVFilters
{
	static String className = "NVSessionEvent";
	/**
	 * Read once when the class loads, and used in every generated table name.
	 */
	static String clientID = Config.getClientId().trim();

	public JSONArray execute(String startTime, String endTime, Object filters)
	{
		super.execute(startTime, endTime, filters);

		Log.debugLog(className, "getJSONReportDetails", "", "", "method starts");
		JSONArray finalJsonArray = new JSONArray();
		String query = "";
		long stime = Long.parseLong(startTime);
		long etime = Long.parseLong(endTime) / 1000 - Config.getCavEpochDiff();

		long startT = stime / 1000 - Config.getCavEpochDiff();
		if (this.filters.bucketMode.equalsIgnoreCase("Weekly"))
		{
			startT = etime - 7 * 24 * 60 * 60;
		}
		else if (this.filters.bucketMode.equalsIgnoreCase("daily"))
		{
			startT = etime - 7 * 24 * 60 * 60;

		}

		query = processEventQuery(this.filters);
		String tableName[] = { "nveventsrecordtable", "rumsessiontable" };
		// The rows are appended to jsonArray, which is the array taken from the utility in
		// NVSpecialReport.execute.
		JSONArray queryResult = reportUtil.executeQuery(query, startTime, endTime, tableName);
		for (int i = 0; i < queryResult.size(); i++)
		{
			jsonArray.add(queryResult.get(i));
		}

		return transformResultant(jsonArray);

	}

	/**
	 * Returns one header object whose keys column0 to column4 match the keys that
	 * transformResultant produces.
	 */
	public JSONArray getHeaders(Object filters)
	{
		super.getHeaders(filters);

		JSONArray finalJsonArray = new JSONArray();

		JSONObject obj1 = new JSONObject();
		obj1.put("column0", "Date");
		obj1.put("column1", "Total Sessions");
		obj1.put("column2", "Sessions Having Event");
		obj1.put("column3", "Event Count");
		obj1.put("column4", "%age");

		finalJsonArray.add(obj1);

		Log.debugLog("NVSessionEvent", "getHeaders", "", "", "getHeaders==" + finalJsonArray);
		return finalJsonArray;

	}

	public String processEventQuery(FilterCriteria filters1)
	{
		Log.debugLog(className, "processEventQuery", "", "", "method starts======" + filters1);
		String pageid = "";
		String timeFormat = "";
		// The string "-1" means no page filter.
		String pageidList = "-1";

		if (filters.page != null && !filters.page.isEmpty())
		{
			pageidList = getPageId(filters1);
		}
		String section = "";
		// Daily buckets are 86400 seconds with an empty time format, so the date column shows only
		// MM/DD/YY. Every other mode uses 3600-second buckets formatted with HH24:MI.
		if (filters.bucketMode.equalsIgnoreCase("daily"))
		{
			section = "(24*3600)";

		}
		else
		{
			Log.debugLog(className, "processEventQuery", "", "", "Hourly Case=======");
			section = "(" + 3600 + ")";
			timeFormat = "HH24:MI";
		}
		String pagequery = "";
		if (!pageidList.equals("-1"))
		{
			pagequery += " AND pageid in (" + pageidList + ")";
		}

		// Integer division rounds each timestamp down to its bucket start, so 7265/3600*3600 =
		// 7200. The inner subquery reduces events to one row per sid, so inq2.count is the number
		// of sessions that had an event and sum(count) is the event total; 5 of 50 sessions gives
		// a round value of 10.00. startTime and endTime here are the epoch-adjusted seconds set by
		// NVSpecialReport.
		String query = "select to_char(to_timestamp(inq1.bucket + " + Config.getCavEpochDiff() + "), 'MM/DD/YY " + timeFormat + "') date, " + "sessions, inq2.count, inq2.sum,"
				+ " round(inq2.count * 100.0/sessions,2) as round" + " from" + " (select (sessionstarttime/" + section + ")*" + section + " as bucket, count(*) as sessions"
				+ " from rumsessiontable_" + clientID + " where sessionstarttime >= " + startTime + " and sessionstarttime < " + endTime + " group by bucket) inq1, "
				+ "(select (timestamp/" + section + ")*" + section + " as bucket, count(*), sum(count) from" + " ( select min(timestamp) as timestamp, " + " count(*) from nveventsrecordtable_" + clientID
				+ " where timestamp >=" + startTime + "  and timestamp < " + endTime;

		// Filters Checks
		if (filters1.channel != -1)
			query += " and channel = " + filters1.channel;
		if (!pageidList.equals("-1"))
			query += pagequery;
		if (filters1.eventid != -1)
			query += " and eventid = " + filters1.eventid;

		// Only buckets that appear in both subqueries show up in the result.
		query += " group by sid )inq group by bucket) inq2 where inq1.bucket = inq2.bucket order by date";

		Log.debugLog(className, "processEventQuery", "", "", "query:" + query);
		return query;
	}

	/**
	 * Joins the page ids of the stored criteria with commas, so ids 3 and 7 give "3,7"; the
	 * argument is never read.
	 */
	public String getPageId(Object filters1)
	{

		String pageidlist = "";
		for (int i = 0; i < filters.page.size(); i++)
		{
			FilterCriteria.pageDetails pageFilter = filters.page.get(i);
			if (pageidlist == "")
			{
				pageidlist = pageidlist + pageFilter.pageid;
			}
			else
			{
				pageidlist = pageidlist + "," + pageFilter.pageid;
			}

		}
		Log.debugLog(className, "processEventQuery", "", "", "TEMP:" + pageidlist);
		return pageidlist;
	}

	/**
	 * Copies only the keys present in each row, so a missing column stays absent in the output
	 * rather than being set to null.
	 */
	public static JSONArray transformResultant(JSONArray dataarr)
	{
		JSONArray result = null;
		JSONArray finalJsonArray = new JSONArray();
		JSONObject obj = null;
		System.out.println("dataarr==" + dataarr);
		for (int i = 0; i < dataarr.size(); i++)
		{

			obj = new JSONObject();
			JSONObject obj1 = (JSONObject) dataarr.get(i);

			if (obj1.containsKey("date"))
				obj.put("column0", obj1.get("date"));
			if (obj1.containsKey("sessions"))
				obj.put("column1", obj1.get("sessions"));
			if (obj1.containsKey("count"))
				obj.put("column2", obj1.get("count"));
			if (obj1.containsKey("sum"))
				obj.put("column3", obj1.get("sum"));
			if (obj1.containsKey("round"))
				obj.put("column4", obj1.get("round"));

			finalJsonArray.add(obj);
		}
		System.out.println("Data ==" + finalJsonArray);

		return finalJsonArray;

	}

}
