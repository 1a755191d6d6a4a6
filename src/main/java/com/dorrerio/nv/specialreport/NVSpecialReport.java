package com.dorrerio.nv.specialreport;

import com.dorrerio.nv.util.Config;

import org.json.simple.JSONArray;

/**
 * execute must run first. It stores the times as seconds minus Config.getCavEpochDiff() and
 * creates reportUtil.
 */
public class NVSpecialReport
{
	String clientId = "";
	long startTime;
	long endTime;
	String startTimeString;
	String endTimeString;
	JSONArray result;
	NVSpecialReportUtility reportUtil = null;
	JSONArray jsonArray = null;
	
	public JSONArray execute(String startTime, String endTime, Object filters)
	{
		this.startTimeString = startTime;
		this.endTimeString = endTime;
		this.startTime = Long.parseLong(startTime);
		// Integer division drops the millisecond part: 1700000999999 becomes 1700000999.
		this.startTime = this.startTime / 1000 - Config.getCavEpochDiff();
		this.endTime = Long.parseLong(endTime);
		this.endTime = this.endTime / 1000 - Config.getCavEpochDiff();
		reportUtil = new NVSpecialReportUtility();
		jsonArray = reportUtil.jsonArray;
		clientId = reportUtil.getClientId();
		return null;
	}

	public JSONArray getHeaders(Object filters)
	{
		return null;
	}


}
