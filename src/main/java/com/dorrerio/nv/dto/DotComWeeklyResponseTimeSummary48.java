/*
 * Builds a per-page response-time table for one time window. The constructor picks a page list by
 * channel, makes one column label per day (or per hour) ending just before endTime, and seeds each
 * page row with goal and baseline numbers for the chosen metric. execute() runs an aggregate SQL
 * query and writes each returned (time, page, value) row into its matching bucket cell. It then
 * runs a second query that averages those values per page into the last cell. getData() turns the
 * rows into a string grid with the headers as row zero; it shows real values only after the
 * constructor and then execute() have run.
 */
package com.dorrerio.nv.dto;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.ExecutionDateTime;
import com.dorrerio.nv.util.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public class DotComWeeklyResponseTimeSummary48 {
	String className = "DotComWeeklyResponseTimeSummary48";

	HashMap<String, DotComWeeklyResponseTimeSummary48DTO> dataMap;

	/**
	 * Column labels: 0 to 2 are fixed, 3 up to length-2 are bucket labels, and the last is
	 * "Average"; fillData places a row only when its SQL time string equals one of these bucket
	 * labels.
	 */
	String[] Headers;

	/**
	 * Name and id arrays are parallel: position i names the page with id i and is also row i of
	 * data; the matching query string lists the same ids for the SQL IN clause.
	 */
	String[] dotcomPageName = { "Home", "Search a product with lot", "Department", "Category", "CouponNew",
			"SearchResultNew Page", "PDP Page", "Add To Shopping Bag", "Sign In", "ShippingAddress", "Payment",
			"ReviewOrder", "OrderConfirmation" };

	int[] dotcomPageId = { 72, 185, 20, 21, 190, 192, 29, 156, 23, 24, 26, 27, 158 };
	
	String dotcompageidforquery = "72, 185, 20, 21, 190, 192, 29, 156, 23, 24, 26, 27, 158";
	
	/**
	 * List used for every channel other than 0, 2 and 3.
	 */
	String[] pageTemp = { "Home", "Search a product with lot", "Department", "Category", "CouponNew",
			 "SearchResultNew Page", "PDP Page", "Add To Shopping Bag", 
			  "Sign In", "Checkout&Payment", "CheckoutReview", "OrderConfirmation" };

	int[] pageidtemp = { 72, 185, 20, 21, 190, 192, 29, 156, 23, 155, 157, 158 };

	String pageidforquerytemp = "72, 185, 20, 190, 21, 192, 29, 156, 23, 155, 157, 158";

	/**
	 * Every branch of the constructor replaces these three, so their starting values are never
	 * read.
	 */
	String[] PageName = { "Home", "Search a product with lot", "Department", "Category", "CouponNew",
								"SearchResultNew Page", "PDP Page", "Add To Shopping Bag", 
								"Sign In", "Checkout&Payment", "CheckoutReview", "OrderConfirmation" };

	int[] PageId = { 72, 185, 20, 21, 190, 192, 29, 156, 23, 155, 157, 158 };

	String pageidforquery = "72, 185, 20, 21, 190, 192, 29, 156, 23, 155, 157, 158";
	
	
	/**
	 * List used when channel is 0; it has 11 pages.
	 */
	String[] posfPageName = { "Home", "Search a product with lot", "Department", "Category", "CouponNew",
			"SearchResultNew Page", "PDP Page", "Shopping Bag", "CustomerLookup", "Checkout&Payment", 
			"OrderConfirmation" };

	int[] posfPageId = { 72, 185, 20, 21, 190, 192, 29, 156, 159, 155, 158 };

	String posfpageidforquery = "72, 185, 20, 190, 21, 192, 29, 156, 159, 155, 158";

	/**
	 * Goal and trend tables are read by page position, so entry i belongs to page i of the list
	 * chosen for the channel: 13 dotcom pages, 12 fallback pages, 11 pages for channel 0.
	 */
	static final double[] PageGoalTimeToLoadDotcom = { 2.79, 3.96, 2.97, 2.88, 5.3, 5.8, 6.7, 3.11, 6.4, 7.8, 7.8, 7.8, 8.1 };
	static final double[] PageGoalTimeToLoadMobile = { 11.1, 15.3, 6.3, 11.3, 5.3, 5.8, 11.4, 8.6, 8.5, 7.0, 7.0, 6.2 };
	static final double[] PageTrendTimeToLoadDotcom = { 6.1, 4.4, 5.6, 5.9, 5.3, 5.8, 6.7, 6.2, 6.4, 7.8, 7.8, 7.8,8.1 };
	static final double[] PageTrendTimeToLoadMobile = { 11.1, 15.3, 6.3, 11.3, 5.3, 5.8, 11.4, 8.6, 8.5, 7.0, 7.0, 6.2 };

	static final double[] PageGoalDomCompleteDotcom = { 1.8, 2.21, 1.98, 2.52, 4.31, 3.4, 3.8, 1.93, 5.1, 6.1, 6.1, 6.1,5.1 };
	static final double[] PageGoalDomCompleteMobile = { 4.2, 3.1, 3.2, 4.2, 4.31, 3.4, 2.5, 4.2, 5.3, 5.0, 5.0, 3.8 };
	static final double[] PageTrendDomCompleteDotcom = { 3.6, 3.4, 4.0, 3.8, 4.31, 3.4, 3.8, 6.1, 5.1, 6.1, 6.1, 6.1,5.1 };
	static final double[] PageTrendDomCompleteMobile = { 4.2, 3.1, 3.2, 4.2, 4.31, 3.4, 2.5, 4.2, 5.3, 5.0, 5.0, 3.8 };

	static final double[] PageGoalFirstByteDotcom = { 1.12, 0.82, 1.58, 1.38, 0.85, 1.42, 1.52, 0.11, 1.34, 1.32, 1.32, 1.32, 0.75 };
	static final double[] PageGoalFirstByteMobile = { 1.2, 1.35, 0.34, 1.09, 0.85, 1.48, 0.84, 0.84, 2.28, 0.63, 0.63, 0.9 };
	static final double[] PageTrendFirstByteDotcom = { 1.12, 0.82, 1.58, 1.38, 0.85, 1.42, 1.52, 0.11, 1.34, 1.32, 1.32, 1.32, 0.75 };
	static final double[] PageTrendFirstByteMobile = { 1.2, 1.35, 0.34, 1.09, 0.85, 1.48, 0.84, 0.84, 2.28, 0.63, 0.63, 0.9 };
	
	static final double[] PageGoalPerceivedTimeDotcom = { 3.0, 3.4, 3.0, 1.8, 2.4, 2.4, 2.7, 3.3, 3.5, 3.7, 2.4, 3.3, 2.7};
	static final double[] PageTrendPerceivedTimeDotcom = { 3.0, 3.4, 3.0, 1.8, 2.4, 2.4, 2.7, 3.3, 3.5, 3.7, 2.4, 3.3, 2.7 };
	static final double[] PageGoalPerceivedTimeMobile = { 8.0, 3.7, 4.0, 2.5, 3.3, 5.4, 8.6, 2.8, 2.3, 5.2, 2.5, 2.5};
	static final double[] PageTrendPerceivedTimeMobile = { 8.0, 3.7, 4.0, 2.5, 3.3, 5.4, 8.6, 2.8, 2.3, 5.2, 2.5, 2.5 };


	static final double[] PageGoalTimeToLoadPosf = { 9.6, 3.9, 3.4, 5.0, 5.3, 4.2, 5.6, 3.4, 0.67, 6.0, 6.4 };
	static final double[] PageTrendTimeToLoadPosf = { 9.6, 3.9, 3.4, 5.0, 5.3, 4.2, 5.6, 3.4, 0.67, 6.0, 6.4 };
	
	static final double[] PageGoalDomCompletePosf = { 8.8, 1.9, 1.9, 3.1, 4.31, 2.5, 2.6, 2.3, 0.67, 4.1, 1.7 };
	static final double[] PageTrendDomCompletePosf = { 8.8, 1.9, 1.9, 3.1, 4.31, 2.5, 2.6, 2.3, 0.67, 4.1, 1.7 };
	
	static final double[] PageGoalFirstBytePosf = { 5.28, 1.33, 1.64, 5.05, 0.85, 1.84, 3.59, 1.95, 5.02, 4.96, 1.49 };
	static final double[] PageTrendFirstBytePosf = { 5.28, 1.33, 1.64, 5.05, 0.85, 1.84, 3.59, 1.95, 5.02, 4.96, 1.49 };
	
	static final double[] PageGoalPerceivedTimePosf = { 4.6, 2.5, 1.7, 1.8, 0.4, 3.4, 2.5, 1.8, 0.6, 3.2, 1.0, 3.8};
	static final double[] PageTrendPerceivedTimePosf = { 4.6, 2.5, 1.7, 1.8, 0.4, 3.4, 2.5, 1.8, 0.6, 3.2, 1.0, 3.8};
	 
	DotComWeeklyResponseTimeSummary48DTO[] data;

	/**
	 * Metric codes kept in mode; they pick the value column the query averages, the goal/baseline
	 * tables and the rows getData skips.
	 */
	static short DOM_COMPLETE = 1;
	static short LOAD_TIME = 0;
	static short FIRST_BYTE = 2;	
	static short PERCEIVED_RENDER_TIME = 3;

	short mode = LOAD_TIME;

	long startTime;
	long endTime;
	short channel;
	/**
	 * "hourly" (any case) gives 24 hourly buckets; any other value keeps the 7 daily buckets.
	 */
	String bucket = "";
	String deviceType = "overall";
	/**
	 * -2 means no browser filter is added to the query.
	 */
	int browserid = -2;
	int numBuckets = 7;

	public DotComWeeklyResponseTimeSummary48(long startTime, long endTime, short mode, short channel, String deviceType, String bucket, int browserid) {
		Log.debugLogAlways(className, "DotComWeeklyResponseTimeSummary48", "", "", "method start: ");
		System.out.println("starttime= " + startTime + "  endtime= " + endTime+",channel = "+channel);
		
	    // Channels 2 and 3 use the dotcom list, 0 the list with CustomerLookup, and every other
	    // value the fallback list.
	    if((channel ==2) || (channel ==3)){
		PageName = dotcomPageName;
		PageId = dotcomPageId;
		pageidforquery = dotcompageidforquery;
			
	    } else if(channel == 0){
		PageName = posfPageName;
		PageId = posfPageId;
		pageidforquery = posfpageidforquery;
			
	    } else{
		PageName = pageTemp;
		PageId = pageidtemp;
		pageidforquery = pageidforquerytemp;
			
	    } 
				
		this.endTime = endTime;
		this.startTime = startTime;
		this.mode = mode;
		this.channel = channel;
		this.deviceType = deviceType;
		this.bucket = bucket;
		this.browserid = browserid;

		if (bucket.equalsIgnoreCase("hourly"))
			numBuckets = 24;

		// 3 fixed columns + numBuckets + 1 average, e.g. 7 daily buckets give 11 columns.
		Headers = new String[4 + numBuckets]; // page name + goal + trend + buckets + average

		Headers[0] = "PageName";
		Headers[1] = "Goal";
		Headers[2] = "Trend";

		Headers[Headers.length - 1] = "Average";

		// endTime is exclusive in the query (timestamp < endTime), so one second is taken off and
		// the last label falls inside the window.
		long tEndTime = endTime - 1; // in seconds

		// Runs from the oldest bucket to the newest: daily, i=6 labels tEndTime minus 6 days into
		// Headers[3], and i=0 labels tEndTime into Headers[9].
		for (int i = numBuckets - 1; i >= 0; i--) {

			Long bucketTime = (tEndTime - (i * 24 * 60 * 60)); // in seconds
			if (this.bucket.equalsIgnoreCase("hourly"))
				bucketTime = (tEndTime - (i * 60 * 60)); // in seconds

			bucketTime = bucketTime * 1000; // in milli Sec

			// These patterns mirror the SQL 'DD MON' and 'DD MON HH24 00' formats; fillData
			// compares ignoring case, so "05 Mar" here matches "05 MAR" from the database.
			String str = ExecutionDateTime.convertDateTimeStampToFormattedString(bucketTime, "dd MMM",
					ExecutionDateTime.getSystemTimeZoneGMTOffset());

			if (this.bucket.equalsIgnoreCase("hourly"))
            {
				
				str = ExecutionDateTime.convertDateTimeStampToFormattedString(bucketTime, "dd MMM HH 00",
						ExecutionDateTime.getSystemTimeZoneGMTOffset());
            }

			Headers[3 + (numBuckets - 1 - i)] = str;
		}

		data = new DotComWeeklyResponseTimeSummary48DTO[PageName.length];

		for (int i = 0; i < PageName.length; i++) {

			data[i] = new DotComWeeklyResponseTimeSummary48DTO();

			data[i].PageName = PageName[i];
			 // If channel is outside 0 to 4 or mode outside 0 to 3, no branch runs, Goal and
			 // Baseline stay null, and getData prints them as "null".
			 if((mode == LOAD_TIME) && ((channel ==2) || (channel ==3))) {
				data[i].Goal = PageGoalTimeToLoadDotcom[i];
				data[i].Baseline = PageTrendTimeToLoadDotcom[i];
			} else if((mode == LOAD_TIME) && ((channel ==1) || (channel ==4))){
				data[i].Goal = PageGoalTimeToLoadMobile[i];
				data[i].Baseline = PageTrendTimeToLoadMobile[i];
		    }else if((mode == DOM_COMPLETE) && ((channel ==2) || (channel ==3))){
				data[i].Goal = PageGoalDomCompleteDotcom[i];
				data[i].Baseline = PageTrendDomCompleteDotcom[i];
		    } else if((mode == DOM_COMPLETE) && ((channel ==1) || (channel ==4))){
				data[i].Goal = PageGoalDomCompleteMobile[i];
				data[i].Baseline = PageTrendDomCompleteMobile[i];
		    }else if((mode == PERCEIVED_RENDER_TIME) && ((channel ==2) || (channel ==3))){
					data[i].Goal = PageGoalPerceivedTimeDotcom[i];
					data[i].Baseline = PageGoalPerceivedTimeDotcom[i];
			} else if((mode == PERCEIVED_RENDER_TIME) && ((channel ==1) || (channel ==4))){
				data[i].Goal = PageGoalPerceivedTimeMobile[i];
				data[i].Baseline = PageGoalPerceivedTimeMobile[i];
			}else if((mode == FIRST_BYTE) && ((channel ==2) || (channel ==3))){
				data[i].Goal = PageGoalFirstByteDotcom[i];
				data[i].Baseline = PageTrendFirstByteDotcom[i];
		    }else if((mode == FIRST_BYTE) && ((channel ==1) || (channel ==4))){
				data[i].Goal = PageGoalFirstByteMobile[i];
				data[i].Baseline = PageTrendFirstByteMobile[i];
		    }else if((mode == LOAD_TIME) && (channel ==0)){
				data[i].Goal = PageGoalTimeToLoadPosf[i];
				data[i].Baseline = PageTrendTimeToLoadPosf[i];
		    }else if((mode == DOM_COMPLETE) && (channel ==0)){
				data[i].Goal = PageGoalDomCompletePosf[i];
				data[i].Baseline = PageTrendDomCompletePosf[i];
		    } else if((mode == PERCEIVED_RENDER_TIME) && (channel ==0)){
				data[i].Goal = PageGoalPerceivedTimePosf[i];
				data[i].Baseline = PageTrendPerceivedTimePosf[i];
		    	
		    }else if((mode == FIRST_BYTE) && (channel ==0)){
				data[i].Goal = PageGoalFirstBytePosf[i];
				data[i].Baseline = PageTrendFirstBytePosf[i];
		    }

			// Replaces the DTO's own array with numBuckets+1 zeros; buckets with no query row show
			// 0.0, and the last slot is for the average.
			for (int j = 0; j <= numBuckets; j++) {
				if (j == 0)
					data[i].WeeklyBucketValues = new Double[numBuckets + 1];

				data[i].WeeklyBucketValues[j] = 0D;
			}

		}
	}

	String getQuery() {
		String query;
		Log.debugLogAlways(className, "getQuery", "", "", "method start ");
		String selectPart;

		// Every channel except 0 is limited to USA locations.
		String countryPart = " country='USA' and ";

		if (channel == 0) {
			countryPart = " ";
		}

		// For channel 1 and perceived render time the query is nested: the inner select yields one
		// count and weighted sum per row, and the outer select groups them and divides, giving the
		// value column in seconds.
		if ((channel == 1 && mode ==PERCEIVED_RENDER_TIME)){
			selectPart = "select time, pageid, case when sum(softcount)>0 then round((sum(softavgcount)/(sum(softcount)))/1000,2) else 0 end as value from(select to_char(to_timestamp(timestamp), 'DD MON') as time, pageid ";
		} else
			selectPart = "select to_char(to_timestamp(timestamp), 'DD MON') as time, pageid ";

		// Switches the SQL time label to the hourly form so it matches the "dd MMM HH 00" headers.
		if (bucket.equalsIgnoreCase("hourly"))
			selectPart = selectPart.replace("'DD MON'", "'DD MON HH24 00'");

		String middlePart;

		// Count-weighted mean divided by 1000 and rounded to 2 places: rows with avg 2000 count 1
		// and avg 4000 count 3 give (2000+12000)/4 = 3500, shown as 3.5; a zero total count gives
		// 0.
		if (mode == DOM_COMPLETE)
			middlePart = selectPart + ", case when sum(timetodomcomplete_count)>0 then  round(sum(timetodomcomplete_avg*timetodomcomplete_count*1.0)/sum(timetodomcomplete_count)/1000,2)  else 0 end as value";
		
		else if (mode == PERCEIVED_RENDER_TIME) {
			if (channel ==1) {
			// Rows with ff4 = 254 use the DOM-complete count and weighted sum, all other rows use
			// the perceived-render ones.
			middlePart = selectPart
					+ ", case when ff4 = 254 then timetodomcomplete_count else perceived_render_time_count end as softcount, case when ff4 = 254 then (timetodomcomplete_avg * timetodomcomplete_count*1.0) else (perceived_render_time_avg*perceived_render_time_count*1.0)  end  as softavgcount";}
		   else{
			middlePart = selectPart
					+ ", case when sum(perceived_render_time_count)>0 then  round(sum(perceived_render_time_avg*perceived_render_time_count*1.0)/sum(perceived_render_time_count)/1000,2)  else 0 end as value";}
			
		}
		
		else if (mode == FIRST_BYTE)
			middlePart = selectPart + ", case when sum(firstbytetime_count)>0 then  round(sum(firstbytetime_avg*firstbytetime_count*1.0)/sum(firstbytetime_count)/1000,2)  else 0 end as value";
		else
			middlePart = selectPart + ", case when sum(timetoload_count)>0 then  round(sum(timetoload_avg*timetoload_count*1.0)/sum(timetoload_count)/1000,2)  else 0 end as value ";

		String whereClause = "";
		if (browserid != -2)
			whereClause = " and browserid = " + browserid;

		// quotes are doubled so the device type stays inside the SQL literal
		if (!deviceType.equals("overall"))
			whereClause += " and devicetype = '" + deviceType.replace("'", "''") + "'";

		// The nested form closes the inner select as "inq" and groups outside it; the other form
		// also requires browserversion containing "48" and browserid = 0, on top of any browserid
		// from whereClause.
		if ((mode == PERCEIVED_RENDER_TIME) && (channel ==1))
			query = middlePart + " from  nvpageaggregatetable_" + Config.getClientId()+" a inner join nvlocationmetadatatable_" + Config.getClientId()+" b on a.locationid= b.locationid where "+countryPart
					 + " timestamp >= " + startTime
					+ " and timestamp < " + endTime + " and channel = " + channel  + whereClause
					+ " and pageid in (" + pageidforquery + ")) inq group by pageid,time order by time";
		
		else
		query = middlePart + " from  nvpageaggregatetable_" + Config.getClientId()+" a inner join nvlocationmetadatatable_" + Config.getClientId()+" b on a.locationid= b.locationid where "+countryPart
		 + " timestamp >= " + startTime
			+ " and timestamp < " + endTime + " and channel = " + channel  + whereClause
			+ " and browserversion like '%48%' and browserid = 0 and pageid in (" + pageidforquery
			+ ") group by time,  pageid order by time";
		Log.debugLogAlways(className, "getQuery", "", "", "Query : " + query);
		return query;
	}

	/**
	 * Wraps the bucket query and averages its values per page, so only buckets that returned a row
	 * count: values 2.0 and 4.0 on two of seven days give 3.0, not 6.0/7.
	 */
	private String getAverageQuery(String query) {
		String q = "";

		q = "select  pageid, round(avg(value),2) from ( " + query + " ) inq group by pageid";
		
		Log.debugLogAlways(className, "getAverageQuery", "", "", "Query : " + q);
		return q;
	}

	/**
	 * Each row's page id and time label pick a cell; rows whose page is not in the list or whose
	 * label matches no header are ignored, and a later row for the same cell overwrites an earlier
	 * one.
	 */
	void fillData(ResultSet rs) throws SQLException {
		Log.debugLogAlways(className, "fillData", "", "", "Method Start");
		int index1, index2;

		index1 = -1;
		index2 = -1;

		while (rs.next()) {
			String time = rs.getString(1);
			int page_id = rs.getInt(2);
			Double value = rs.getDouble(3);
			int weeklyIndex = -1;
			int pageIndex = -1;

			for (int i = 0; i < PageId.length; i++) {
				if (page_id == PageId[i]) {
					pageIndex = i;
					break;
				}
			}

			for (int k = 3; k < Headers.length; k++) {
				if (Headers[k].equalsIgnoreCase(time)) {
					// Header index k holds bucket k-3, because columns 0 to 2 are name, goal and
					// trend.
					weeklyIndex = k - 3;
					break;
				}
			}

			if (weeklyIndex != -1 && pageIndex != -1) {
				data[pageIndex].WeeklyBucketValues[weeklyIndex] = value;
			}

		}

	}

	/**
	 * Writes each page's average into slot numBuckets, which getData shows under "Average"; an
	 * exception is logged and swallowed, so rows already filled keep their values.
	 */
	private void fillAverageData(ResultSet rs) {
		try {
			int pageIndex;
			
			pageIndex = -1;

			while (rs.next()) {
				int page_id = rs.getInt(1);
				Double value = rs.getDouble(2);
				pageIndex = -1;
				
				for (int i = 0; i < PageId.length; i++) {
					if (page_id == PageId[i]) {
						pageIndex = i;
						break;
					}
				}

				if ( pageIndex != -1) 
				{
					data[pageIndex].WeeklyBucketValues[numBuckets] = value;
					
				}

			}

		}catch (Exception e) {
			Log.stackTraceLog(className, "fillAverageData", "", "", "Exception : ", e);
		}

	}

	/**
	 * The bucket query runs first and fills the cells; the average query then recomputes from the
	 * same SQL on the same connection. Exceptions, including driver loading, are logged and not
	 * rethrown, so on failure the cells stay at 0.0.
	 */
	public void execute() throws SQLException, ClassNotFoundException {
		Log.debugLogAlways(className, "execute", "", "", "Method Start");
		String query = getQuery();

		try {
			Class.forName("org.postgresql.Driver");
			try (Connection conn =DBConnectionManager.getConnection();
			PreparedStatement ps = conn.prepareStatement(query);) {
				ResultSet rs = ps.executeQuery();
				if (rs != null) {
					fillData(rs);
				}
			try (PreparedStatement avgPs = conn.prepareStatement(getAverageQuery(query));) {
				ResultSet avgRs = avgPs.executeQuery();
				if (avgRs != null) {
					fillAverageData(avgRs);
				}
			}}

		} catch (Exception e) {
			Log.stackTraceLog(className, "execute", "", "", "Exception : ", e);
		}

	}

	public String[][] getData() {
		Log.debugLogAlways(className, "getData", "", "", "Method Start");

		// Sized for every page plus the header row; pages skipped below leave their rows null at
		// the end of the grid.
		String[][] out = new String[PageName.length + 1][Headers.length];

		for (int i = 0; i < Headers.length; i++)
			out[0][i] = Headers[i];

		int rowCount = 0;

		for (int i = 0; i < PageName.length; i++) {
			// Drops Sign In and CustomerLookup for first byte, CustomerLookup for perceived render
			// time, and CouponNew on channel 0 for first byte or perceived render time.
			if (((data[i].PageName.equals("Sign In")) && (mode == FIRST_BYTE))||((data[i].PageName.equals("CustomerLookup")) && (mode == FIRST_BYTE))||
					((data[i].PageName.equals("CustomerLookup")) && (mode == PERCEIVED_RENDER_TIME))||((data[i].PageName.equals("CouponNew"))&&(channel ==0) && (mode == FIRST_BYTE))
					|| ((data[i].PageName.equals("CouponNew"))&&(channel ==0)&& (mode ==PERCEIVED_RENDER_TIME))) 
				continue;

			rowCount++;
			out[rowCount][0] = data[i].PageName;
			out[rowCount][1] = String.valueOf(data[i].Goal);
			out[rowCount][2] = String.valueOf(data[i].Baseline);
			// The value array has numBuckets+1 entries, so columns 3 to the end line up with the
			// bucket and Average headers.
			for (int j = 0; j < data[i].WeeklyBucketValues.length; j++) {
				out[rowCount][3 + j] = data[i].WeeklyBucketValues[j].toString();
			}
		}
		return out;
	}

}
