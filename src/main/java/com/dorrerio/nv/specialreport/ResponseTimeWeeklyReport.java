/*
 * Builds a table of response times per page over recent hourly or daily buckets. execute first
 * calls the parent execute. init then picks the bucket count, moves startTime back from endTime,
 * builds the header labels and creates one zeroed row per filtered page. getResponseTimeQuery
 * builds SQL that takes a count-weighted average of the chosen metric per time label and page id,
 * and fillData places each result row by matching its page id and time label. getData flattens
 * headers and rows into strings for JSON conversion; init must run before fillData and getData,
 * which both read Headers and data.
 */
package com.dorrerio.nv.specialreport;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.ExecutionDateTime;
import com.dorrerio.nv.util.Log;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.simple.JSONArray;

public class ResponseTimeWeeklyReport extends DateResponseTimeBucket 
{

	/**
	 * Holds PageName, Goal and Trend, then one label per bucket from oldest to newest; fillData
	 * matches SQL time strings against these labels case-insensitively, so their format has to
	 * agree with the to_char format in the query.
	 */
	String Headers[];
	FilterCriteria.PageDetails page;
	
	/**
	 * One output row per filtered page; bucketValues[k] belongs to column Headers[3 + k].
	 */
	class ResponseTimeWeeklyReportDTO
	{
		String PageName; 
		double Goal;
		double Trend;
		double bucketValues[]; //one value per bucket
	}
	
	ResponseTimeWeeklyReportDTO[] data;
	
	public String getResponseTimeQuery(FilterCriteria filters)
	{
		Log.debugLog("ResponseTimeWeeklyReport", "getResponseTimeQuery", "", "", "getResponseTimeQuery method called");
		String pageId = getPageId(filters);
		String metric = "";
		String timeSelect = "";
		
		// Picks the column prefix; the query reads the <prefix>_avg and <prefix>_count columns.
		if(filters.metric == DateMetrics.TimeToLoad)
			   metric = "timetoload";
		 else if(filters.metric == DateMetrics.DomComplete)
			   metric = "timetodomcomplete";
		 else if(filters.metric == DateMetrics.FirstByteTime)
			   metric = "firstbytetime";
		 else if(filters.metric == DateMetrics.PerceivedRenderTime)
			   metric = "perceived_render_time";
		 else if(filters.metric == DateMetrics.DomInteractiveTime)
			   metric = "dominteractivetime";

		// Shifts the stored timestamp by Config.getCavEpochDiff() and formats it as a label that
		// lines up with the labels init builds, with an hour field only in Hourly mode.
		if(filters.bucketMode.equalsIgnoreCase("Hourly"))
			timeSelect = "select to_char(to_timestamp(timestamp + " + Config.getCavEpochDiff() + "), 'DD MON HH24 00') as time,";
		else
			timeSelect = "select to_char(to_timestamp(timestamp + " + Config.getCavEpochDiff() + "), 'DD MON') as time,";
		
		// Weighted average sum(avg*count)/sum(count), converted from milliseconds to seconds and
		// rounded to 2 places, e.g. avg 2000 over 3 samples and 4000 over 1 gives
		// (6000+4000)/4/1000 = 2.5; a zero total count yields 0 instead of dividing by zero.
		String selectQuery = timeSelect + "pageid"
				+ " , case when sum("+ metric +"_count::bigint)>0 then  round(sum("+metric+"_avg*" + metric + "_count::bigint*1.0)/sum(" + metric + "_count::bigint)/1000,2) "
				+ " else 0 end as value from  nvpageaggregatetable_" + clientId; // weighted average per time bucket and page

		String groupQuery = "";
		String whereQuery = "";

		whereQuery = " timestamp >= " + startTime + " AND timestamp <= " + endTime;

		if (filters.navType != null && filters.navType.toString().equals("Hard")) {
			// Hard keeps rows whose ff4 is not 254 and Soft keeps only 254; any other navType adds
			// neither condition.
			whereQuery += " AND ff4 != " + 0xfe;
		}
		if (filters.navType != null && filters.navType.toString().equals("Soft")) {
			whereQuery += " AND ff4 = " + 0xfe;
		}
		if (filters.location != null) {
			// The location filter joins the location metadata table (alias b) to the aggregate
			// table (alias a), and single quotes in the country are doubled for the SQL literal.
			selectQuery += " a inner join nvlocationmetadatatable_" + clientId + " b on a.locationid= b.locationid ";
			whereQuery += " AND country = '" + String.valueOf(filters.location).replace("'", "''") + "'";
		}
		if (filters.channel != -1) {
			whereQuery += " AND channel = " + filters.channel;
		}
		if (filters.browser != -1) {
			whereQuery += " AND browserid = " + filters.browser;
		}
		// An empty id list, when no pages are selected, leaves the query unrestricted by page.
		if(pageId != null && !pageId.isEmpty()){
			whereQuery = whereQuery + " AND pageid in ("+pageId+")";
		}
		selectQuery += " WHERE " + whereQuery;
		groupQuery = selectQuery + " group by time, pageid order by time";
		Log.debugLog("ResponseTimeWeeklyReport", "getResponseTimeQuery", "", "", "finalQuery====" + groupQuery);

		return groupQuery;
	}

	public void init()
	{
		Log.debugLog("ResponseTimeWeeklyReport", "init", "", "", "init Method Starts");
		
		// A bucketCounts of 0 defaults to 24 hourly or 7 daily buckets; daily buckets span 24
		// hours each, so 7 buckets give 168 hours and startTime = endTime - 604800.
		int hourMultiplier = 1;
		if (filters.bucketMode.equalsIgnoreCase("Hourly"))
		{
			if(filters.bucketCounts==0)
				filters.bucketCounts = 24;
			hourMultiplier = 1;
		}
		else
		{
			if(filters.bucketCounts==0)
				filters.bucketCounts = 7;
			hourMultiplier = 24;
		}
		
		int duration = filters.bucketCounts * hourMultiplier;
		
		//recalculate startTime
		startTime = endTime - (duration*3600); //convert hour to seconds
		
		Headers = new String[3 + filters.bucketCounts];
		Headers[0] = "PageName";
		Headers[1] = "Goal";
		Headers[2] = "Trend";

		// Counting i down places the oldest bucket (endTime minus count-1 steps) in column 3 and
		// endTime itself in the last column, e.g. with 24 hourly buckets Headers[3] is endTime-23h
		// and Headers[26] is endTime.
		for (int i = filters.bucketCounts-1; i >=0; i--)
		{
			String hour;
			if(filters.bucketMode.equalsIgnoreCase("Hourly"))
				hour = ExecutionDateTime.convertDateTimeStampToFormattedString((endTime - (i*3600))*1000L,"dd MMM HH 00", ExecutionDateTime.getSystemTimeZoneUTCOffset()); //convert seconds to milliseconds
			else
				hour = ExecutionDateTime.convertDateTimeStampToFormattedString((endTime - (i * 24 * 3600))*1000L,"dd MMM", ExecutionDateTime.getSystemTimeZoneUTCOffset()); //convert seconds to milliseconds

			Headers[3 + (filters.bucketCounts - i - 1)] = hour;
		}

		// Rows follow the order of filters.page, which fillData also uses to find the row index.
		data = new ResponseTimeWeeklyReportDTO[filters.page.size()];
		for(int j = 0; j<filters.page.size(); j++)
		{
			data[j] = new ResponseTimeWeeklyReportDTO(); 
			try
			{
				FilterCriteria.PageDetails pd = filters.page.get(j);
				data[j].PageName = pd.pageName;
				data[j].Goal = pd.goal;
				data[j].Trend = pd.trend;
				
				data[j].bucketValues = new double[filters.bucketCounts];
			}catch(Exception ex)
			{
				System.out.println(ex);
			}

			// Zeroing means buckets with no matching query row are reported as 0.
			for (int k = 0; k < filters.bucketCounts; k++)
			{
				data[j].bucketValues[k] = 0;
			}
		}
	}

	/**
	 * Rows whose page id or time label matches nothing are dropped, and a later row for the same
	 * page and bucket overwrites an earlier one.
	 */
	void fillData(ResultSet rs) throws SQLException 
	{
		int rowIndex = -1;
		int colIndex = -1;

		while (rs.next())
		{
			String hour = rs.getString(1);
			int pageId = rs.getInt(2);
			Double value = rs.getDouble(3);
			
			int hIndex = -1, pIndex = -1;
			for(int i =0; i < filters.page.size(); i++)
			{
				
				if(pageId == filters.page.get(i).getPageid())
				{
					pIndex = i;
					break;
				}
			}
			
			// The search starts at 3 to skip the fixed columns, so the bucket index is i-3.
			for (int i = 3; i < Headers.length; i++)
			{
				if (Headers[i].equalsIgnoreCase(hour))
				{
					hIndex = i-3;
					break;
				}
			}
			
			if (hIndex != -1 && pIndex != -1)
			{
				data[pIndex].bucketValues[hIndex] = value;
			}
		}
	}

	/**
	 * Row 0 holds the headers and rows 1..n hold the pages in filter order, with numbers turned
	 * into strings by concatenation.
	 */
	public String[][] getData()
	{
		Log.debugLog("ResponseTimeWeeklyReport", "getResponseTimeQuery", "", "", "getData Method starts");

		String dataTable[][] = new String[filters.page.size() + 1][Headers.length];
		for (int i = 0; i < Headers.length; i++)
		{
			dataTable[0][i] = Headers[i];
		}
		int index = 0;
		for (int i = 0; i < filters.page.size(); i++)
		{
			index++;
			dataTable[index][0] = data[i].PageName;
			dataTable[index][1] = "" + data[i].Goal;
			dataTable[index][2] = "" + data[i].Trend;
			
			for (int j = 0; j < data[i].bucketValues.length; j++)
			{
				dataTable[index][3 + j] = "" + data[i].bucketValues[j];
			}
		}

		return dataTable;
	}

	/**
	 * Joins the page ids from filters with commas, e.g. 10,11,12, or returns an empty string when
	 * no pages are set.
	 */
	public String getPageId(Object obj)
	{
		String result = "";
		FilterCriteria.PageDetails pd = null;
		for(int i = 0; i < filters.page.size(); i++)
		{
			pd = filters.page.get(i);			
			if (result == "")
				result += pd.pageid;
			else
				result += "," + pd.pageid;
		}
		return result;
	}
	
	/**
	 * Wraps the bucket query so each page gets the average of its bucket values, rounded to 2
	 * places.
	 */
	public String getAverageQuery(String innerQuery) 
	{
		String updateQuery = "";
		String query = "select  pageid, round(avg(value),2) from ( " + innerQuery + " ) inq group by pageid";		
		 Log.debugLogAlways("ResponseTimeWeeklyReport", "getAverageQuery", "", "", "Query : " + query);
		 return query;
	}							

	@Override
	public JSONArray execute(String fromTime, String toTime, Object obj) 
	{
		// Runs before init, whose startTime recalculation then overrides the start of the range.
		super.execute(fromTime, toTime, obj);
		
		init();
		String query = getResponseTimeQuery(filters);
		ResultSet rs = null;
		try
		{
			// On any exception the error is only logged, and getData still returns the headers
			// with zero-filled page rows.
			rs = reportUtil.executeNative(query,fromTime, toTime,new String[] {"nvpageaggregatetable"});
			if (rs != null)
			{
				fillData(rs);
			}
		}
		catch(Exception ex)
		{
			Log.stackTraceLog("", "execute", "", "", "Exception : ", ex);
		}
		
		String data[][] = getData();
		return reportUtil.convertJSONFormatData(data);
	}
}
