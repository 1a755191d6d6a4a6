/*
 * Builds a table of one response-time metric for one channel over a time window, with a row per
 * page and a column per day or hour, plus goal, baseline and a per-page average. The constructor
 * picks the page list by channel, builds the header labels, seeds goal and baseline from the
 * static tables by mode and channel, and sets every bucket to zero. execute runs the bucket query
 * and places each row by matching its page id and time label. It then wraps that query to get
 * per-page averages for the last slot. getData turns the table into string rows, so calls run
 * constructor, execute, then getData.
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

public class DotComWeeklyResponseTimeSummary36 {

	/**
	 * Passed as the class label to every Log call.
	 */
	String className = "DotComWeeklyResponseTimeSummary36";
	HashMap<String, DotComWeeklyResponseTimeSummary36DTO> dataMap;
    /**
     * Laid out as PageName, Goal, Trend, one label per bucket from oldest to newest, then Average;
     * fillData finds a row's column by matching these labels.
     */
    String[] Headers;
    
    /**
     * Names, ids and the SQL id list for channels 2 and 3 are parallel, so index j in each of them
     * and in every Dotcom metric table refers to the same page.
     */
    String[] dotcomPageName = {"Home", "Search a product with lot",  "Department","Category","CouponNew","SearchResultNew Page", "PDP Page", "Add To Shopping Bag", "Sign In", "ShippingAddress", "Payment",  "ReviewOrder", "OrderConfirmation"};
    int[] dotcomPageId = {72, 185,  20, 21, 190, 192, 29, 156, 23, 24, 26, 27, 158};
    String dotcompageidforquery = "72, 185, 20, 21, 190, 192, 29, 156, 23, 24, 26, 27, 158";
    
    /**
     * Used for any channel other than 0, 2 and 3, including channels 1 and 4, whose Mobile tables
     * have the same 12 entries.
     */
    String[] pageTemp = {"Home", "Search a product with lot",  "Department","Category","CouponNew","SearchResultNew Page", "PDP Page", "Add To Shopping Bag", "Sign In", "Checkout&Payment",  "CheckoutReview", "OrderConfirmation"};
    int[] pageidtemp = {72, 185,  20, 21, 190, 192, 29, 156, 23, 155, 157, 158};
    String pageidforquerytemp = "72, 185, 20, 190, 21, 192, 29, 156, 23, 155, 157, 158";
    
	/**
	 * Per instance, so each constructor call sets the page names and ids for its own channel.
	 * fillData, fillAverageData and getData read them.
	 */
	String[] PageName = {"Home", "Search a product with lot",  "Department","Category","CouponNew","SearchResultNew Page", "PDP Page", "Add To Shopping Bag", "Sign In", "Checkout&Payment",  "CheckoutReview", "OrderConfirmation"};
	int[] PageId = {72, 185,  20, 21, 190, 192, 29, 156, 23, 155, 157, 158};
	/**
	 * Concatenated into the SQL IN list in getQuery; it must hold the same ids as PageId for
	 * fillData to place every returned row.
	 */
	String pageidforquery = "72, 185, 20, 21, 190, 192, 29, 156, 23, 155, 157, 158";
  
	/**
	 * Used for channel 0; its 11 entries line up with the Posf metric tables.
	 */
	String[] posfPageName = {"Home", "Search a product with lot",  "Department","Category","CouponNew","SearchResultNew Page", "PDP Page", "Shopping Bag", "CustomerLookup","Checkout&Payment",  "OrderConfirmation"};
    int[] posfPageId = {72, 185,  20, 21, 190, 192, 29, 156,159,155, 158};
    String posfpageidforquery = "72, 185, 20, 190, 21, 192, 29, 156, 159, 155, 158";

	/**
	 * Goal and trend tables are indexed by position in the page list, not by page id, so an entry
	 * must move whenever a page is added to or reordered in its list.
	 */
	static final double[] PageGoalTimeToLoadDotcom = { 2.79, 3.96, 2.97, 2.88, 5.3, 5.8, 6.7, 3.11, 6.4, 7.8, 7.8, 7.8, 8.1 };

	static final double[] PageGoalTimeToLoadMobile = { 11.1, 15.3, 6.3, 11.3, 5.3, 5.8,  11.4, 8.6, 8.5, 7.0, 7.0, 6.2};

	static final double[] PageTrendTimeToLoadDotcom = { 6.1, 4.4, 5.6, 5.9, 5.3, 5.8, 6.7, 6.2, 6.4, 7.8, 7.8, 7.8, 8.1 };
	static final double[] PageTrendTimeToLoadMobile = { 11.1, 15.3, 6.3, 11.3, 5.3, 5.8,  11.4, 8.6, 8.5, 7.0, 7.0, 6.2};
	
	static final double[] PageGoalDomCompleteDotcom = { 1.8, 2.21, 1.98, 2.52, 4.31, 3.4, 3.8, 1.93, 5.1, 6.1, 6.1, 6.1, 5.1};

	static final double[] PageGoalDomCompleteMobile = {4.2, 3.1, 3.2, 4.2, 4.31, 3.4, 2.5, 4.2, 5.3, 5.0, 5.0, 3.8};

	static final double[] PageTrendDomCompleteDotcom = { 3.6, 3.4, 4.0, 3.8, 4.31, 3.4, 3.8, 6.1, 5.1, 6.1, 6.1, 6.1, 5.1};

	static final double[] PageTrendDomCompleteMobile = {4.2, 3.1, 3.2, 4.2, 4.31, 3.4, 2.5, 4.2, 5.3, 5.0, 5.0, 3.8};

	static final double[] PageGoalFirstByteDotcom = {1.12, 0.82, 1.58, 1.38, 0.85, 1.42, 1.52, 0.11, 1.34, 1.32, 1.32, 1.32, 0.75};

	static final double[] PageGoalFirstByteMobile = { 1.2, 1.35, 0.34, 1.09, 0.85, 1.48, 0.84, 0.84, 2.28, 0.63, 0.63, 0.9};
	
	static final double[] PageTrendFirstByteDotcom = {1.12, 0.82, 1.58, 1.38, 0.85, 1.42, 1.52, 0.11, 1.34, 1.32, 1.32, 1.32, 0.75};

	static final double[] PageTrendFirstByteMobile = { 1.2, 1.35, 0.34, 1.09, 0.85, 1.48, 0.84, 0.84, 2.28, 0.63, 0.63, 0.9};

	static final double[] PageGoalPerceivedTimeDotcom = { 3.0, 3.4, 3.0, 1.8, 2.4, 2.4, 2.7, 3.3, 3.5, 3.7, 2.4, 3.3, 2.7};
	static final double[] PageTrendPerceivedTimeDotcom = { 3.0, 3.4, 3.0, 1.8, 2.4, 2.4, 2.7, 3.3, 3.5, 3.7, 2.4, 3.3, 2.7};

	static final double[] PageGoalPerceivedTimeMobile = { 8.0, 3.7, 4.0, 2.5, 3.3, 5.4, 8.6, 2.8, 2.3, 5.2, 2.5, 2.5};
	static final double[] PageTrendPerceivedTimeMobile = { 8.0, 3.7, 4.0, 2.5, 3.3, 5.4, 8.6, 2.8, 2.3, 5.2, 2.5, 2.5};
	
	//POSF Goal page time;
	static final double[] PageGoalTimeToLoadPosf = { 9.6, 3.9, 3.4, 5.0, 5.3, 4.2, 5.6,  3.4, 0.67,  6.0, 6.4};
	//POSF Trend page time
	static final double[] PageTrendTimeToLoadPosf = {9.6, 3.9, 3.4, 5.0, 5.3, 4.2, 5.6, 3.4, 0.67, 6.0, 6.4};
	
	//POSF Goal DomComplete page;
	static final double[] PageGoalDomCompletePosf = { 8.8, 1.9, 1.9, 3.1, 4.31, 2.5, 2.6, 2.3, 0.67,  4.1, 1.7};
	//POSF Trend DomComplete page
	static final double[] PageTrendDomCompletePosf = { 8.8, 1.9, 1.9, 3.1, 4.31, 2.5, 2.6, 2.3,  0.67, 4.1, 1.7};
	
	//POSF Goal FirstByte page;
	static final double[] PageGoalFirstBytePosf = { 5.28, 1.33, 1.64, 5.05, 0.85, 1.84, 3.59, 1.95,   5.02, 4.96, 1.49};
	//POSF Trend FirstByte page
	static final double[] PageTrendFirstBytePosf = { 5.28, 1.33, 1.64, 5.05, 0.85, 1.84, 3.59, 1.95,  5.02,  4.96, 1.49};
	
	//POSF Goal PerceivedTime page;
	static final double[] PageGoalPerceivedTimePosf = {4.6, 2.5, 1.7, 1.8, 0.4, 3.4, 2.5, 1.8,  0.6,3.2, 1.0, 3.8};
	//POSF Trend PerceivedTime page
	static final double[] PageTrendPerceivedTimePosf = {4.6, 2.5, 1.7, 1.8, 0.4, 3.4, 2.5, 1.8, 0.6,  3.2, 1.0,  3.8};

	/**
	 * One entry per page, created in the constructor; fillData and fillAverageData overwrite its
	 * cells and getData reads them.
	 */
	DotComWeeklyResponseTimeSummary36DTO[] data;

	// mode 0 - TimeToLoad
	// mode 1 - DomComplete
	// mode 2 - First Byte
	// mode 3 - Perceieved Response Time
	static short DOM_COMPLETE = 1;
	static short LOAD_TIME = 0;
	static short FIRST_BYTE = 2;
	static short PERCEIVED_RENDER_TIME = 3;

	/**
	 * mode and channel pick both the SQL metric and the goal tables.
	 */
	short mode = LOAD_TIME;
	long startTime, endTime;
	short channel;
	/**
	 * Only "hourly", in any case, changes behaviour; any other value gives daily buckets.
	 */
	String bucket="";
	/**
	 * "overall" means no device filter; any other value is bound to the query's single parameter.
	 */
	String deviceType = "overall";
	/**
	 * -2 means getQuery adds no browser id filter.
	 */
	int browserid = -2;
	/**
	 * 7 daily buckets by default, or 24 when bucket is hourly.
	 */
	int numBuckets = 7;
	
	/**
	 * startTime and endTime are epoch seconds with endTime exclusive, as the query's timestamp >=
	 * start and < end shows; bucket must not be null, since equalsIgnoreCase is called on it.
	 */
	public DotComWeeklyResponseTimeSummary36(long startTime, long endTime, short mode, short channel, String deviceType, String bucket, int browserid) {
		Log.debugLogAlways(className, "DotComWeeklyResponseTimeSummary36", "", "", "method start: ");
		System.out.println("starttime= " + startTime + "  endtime= " + endTime + ",channel = " + channel);
		// Channels 2 and 3 get the 13-page list, channel 0 the 11-page list and any other channel
		// the 12-page list.
		if (channel == 2 || channel == 3) {
			PageName = dotcomPageName;
			PageId = dotcomPageId;
			pageidforquery = dotcompageidforquery;
		} else if(channel == 0){
			PageName = posfPageName;
            PageId = posfPageId;
            pageidforquery = posfpageidforquery;
            
		}else {
			PageName = pageTemp;
			PageId = pageidtemp;
			pageidforquery = pageidforquerytemp;
		}
		
		this.endTime = endTime;
		this.startTime = startTime;
		this.mode = mode;
		this.channel = channel;
		this.deviceType = deviceType;
		this.bucket=bucket;
		this.browserid = browserid;

        if (bucket.equalsIgnoreCase("hourly"))
        {
            numBuckets = 24;
        }
        // Three fixed columns, one per bucket, then Average: 11 columns for daily, 28 for hourly.
        Headers = new String[4 + numBuckets];
        Headers[0] = "PageName";
        Headers[1] = "Goal";
        Headers[2] = "Trend";

        Headers[Headers.length - 1] = "Average";
        // endTime is exclusive, so the newest bucket is labelled from the last included second
        // rather than from endTime, which could fall in the next day or hour.
        long lastSecond = endTime - 1;

        String timeFormat = "dd MMM";
       
        // Walks from oldest to newest; with daily buckets, i = 6 labels lastSecond minus six days
        // into column 3, and i = 0 labels lastSecond itself into column 9.
        for (int i = numBuckets - 1; i >= 0; i--) {
            Long bucketTime = ((lastSecond - i * 24 * 3600));
            
            if (this.bucket.equalsIgnoreCase( "hourly"))
            {
                bucketTime = ((lastSecond - i * 3600));
                
            }
            
            // Bucket times are in seconds while the formatter takes milliseconds; these labels
            // must equal the ones the query builds with to_char, or fillData finds no column.
            Long timeMillis = bucketTime * 1000;
            String timeLabel = ExecutionDateTime.convertDateTimeStampToFormattedString(timeMillis, timeFormat, ExecutionDateTime.getSystemTimeZoneGMTOffset());
                      
            // Hourly labels add the hour and a literal 00 to match the 'DD MON HH24 00' label that
            // getQuery asks the database for.
            if (this.bucket.equalsIgnoreCase("hourly"))
            {
                timeFormat = "dd MMM HH 00";
                timeLabel = ExecutionDateTime.convertDateTimeStampToFormattedString(timeMillis, timeFormat, ExecutionDateTime.getSystemTimeZoneGMTOffset());
            }
           
            // (numBuckets - 1 - i) + 3 turns the descending loop counter into an ascending column
            // after the three fixed columns.
            Headers[(numBuckets - 1 - i) + 3] = timeLabel;
        }

		// One DTO per page in page-list order, so data, PageName and PageId share indexes.
		data = new DotComWeeklyResponseTimeSummary36DTO[PageName.length];
		for (int j = 0; j < PageName.length; j++) {
			data[j] = new DotComWeeklyResponseTimeSummary36DTO();
			data[j].PageName = PageName[j];
			// Channels 2 and 3 read the Dotcom tables, 1 and 4 the Mobile tables and 0 the Posf
			// tables; for any other channel no branch matches and Goal and Baseline stay null.
			if (mode == LOAD_TIME && (channel == 2 || channel == 3)) {
				data[j].Goal = PageGoalTimeToLoadDotcom[j];
				data[j].Baseline = PageTrendTimeToLoadDotcom[j];
			} else if (mode == LOAD_TIME && (channel == 1 || channel == 4)) {
				data[j].Goal = PageGoalTimeToLoadMobile[j];
				data[j].Baseline = PageTrendTimeToLoadMobile[j];
			} else if (mode == DOM_COMPLETE && (channel == 2 || channel == 3)) {
				data[j].Goal = PageGoalDomCompleteDotcom[j];
				data[j].Baseline = PageTrendDomCompleteDotcom[j];
			} else if (mode == DOM_COMPLETE && (channel == 1 || channel == 4)) {
				data[j].Goal = PageGoalDomCompleteMobile[j];
				data[j].Baseline = PageTrendDomCompleteMobile[j];
			} else if (mode == PERCEIVED_RENDER_TIME && (channel == 2 || channel == 3)) {
				data[j].Goal = PageGoalPerceivedTimeDotcom[j];
				data[j].Baseline = PageGoalPerceivedTimeDotcom[j];
			} else if (mode == PERCEIVED_RENDER_TIME && (channel == 1 || channel == 4)) {
				data[j].Goal = PageGoalPerceivedTimeMobile[j];
				data[j].Baseline = PageGoalPerceivedTimeMobile[j];
			} else if (mode == FIRST_BYTE && (channel == 2 || channel == 3)) {
				data[j].Goal = PageGoalFirstByteDotcom[j];
				data[j].Baseline = PageTrendFirstByteDotcom[j];
			} else if (mode == FIRST_BYTE && (channel == 1 || channel == 4)) {
				data[j].Goal = PageGoalFirstByteMobile[j];
				data[j].Baseline = PageTrendFirstByteMobile[j];
			}else if ( mode == LOAD_TIME && channel == 0) {
				data[j].Goal = PageGoalTimeToLoadPosf[j];
				data[j].Baseline = PageTrendTimeToLoadPosf[j];
			}else if ( mode == DOM_COMPLETE && channel == 0) {
				data[j].Goal = PageGoalDomCompletePosf[j];
				data[j].Baseline = PageTrendDomCompletePosf[j];
			}else if ( mode == PERCEIVED_RENDER_TIME && channel == 0) {
				data[j].Goal = PageGoalPerceivedTimePosf[j];
				data[j].Baseline = PageTrendPerceivedTimePosf[j];
			}else if ( mode == FIRST_BYTE && channel == 0) {
				data[j].Goal = PageGoalFirstBytePosf[j];
				data[j].Baseline = PageTrendFirstBytePosf[j];
			}
			// Replaces the DTO's default array with numBuckets + 1 slots, the last kept for the
			// average, and sets each to 0.0 so a bucket with no rows prints as 0.0 and getData's
			// toString has no null.
			for (int i1 = 0; i1 <= numBuckets; i1++) {
				if (i1 == 0) {
					data[j].WeeklyBucketValues = new Double[numBuckets + 1];
				}
				data[j].WeeklyBucketValues[i1] = 0.0;
			}
		}
	}
	
	/**
	 * Returns SQL yielding rows of time label, page id and value, one per page and bucket; a
	 * device filter is a single ? placeholder that execute binds.
	 */
	String getQuery() {
		Log.debugLogAlways(className, "getQuery", "", "",
				"method start ");
		// Channel 0 drops the country filter; the text ends in "and" so the timestamp condition
		// can follow it.
		String country =" country='USA' and ";
		if(channel ==0)
			country =" ";
		
		// Each metric is a count-weighted mean divided by 1000 and rounded to 2 places: rows with
		// avg 2000 count 3 and avg 4000 count 1 give (6000 + 4000) / 4 / 1000 = 2.5; *1.0 keeps
		// the division fractional and a zero total count gives 0.
		String query = "";
		
		// Mobile perceived render time is aggregated in an outer query over per-row counts
		if(channel == 1 && (mode == PERCEIVED_RENDER_TIME)) {
			// Mobile perceived time must choose source columns per row before summing, so the
			// select opens an inner query whose softcount and softavgcount the outer select sums
			// and divides.
			query = "select time, pageid, case when sum(softcount)>0 then round((sum(softavgcount)/(sum(softcount)))/1000,2) else 0 end as value "+
					"from(select to_char(to_timestamp(timestamp), 'DD MON') as time, pageid ";
		}
		else{
			query = "select to_char(to_timestamp(timestamp), 'DD MON') as time, pageid ";
		}
		
		// Hourly switches the label in the select prefix to an hour-level label that matches the
		// hourly Headers.
		if (bucket.equalsIgnoreCase( "hourly")) {
			query = query.replace("'DD MON')", "'DD MON HH24 00')");
		}

		// Calculating average. weight average.
		if (mode == DOM_COMPLETE)
			query += ", case when sum(timetodomcomplete_count)>0 then  round(sum(timetodomcomplete_avg*timetodomcomplete_count*1.0)/sum(timetodomcomplete_count)/1000,2) "
			  +" else 0 end as value";
		else if (mode == FIRST_BYTE)
			query += ", case when sum(firstbytetime_count)>0 then  round(sum(firstbytetime_avg*firstbytetime_count*1.0)/sum(firstbytetime_count)/1000,2) "
			  +" else 0 end as value";
		else if (mode == PERCEIVED_RENDER_TIME) {
			// Emits per-row soft columns instead of an aggregate; the outer select opened above
			// sums them, so the same count weighting applies.
			if (channel == 1) {
				// ff4 = 254 falls back to the DOM complete timings
				query += ", case when ff4 = 254 then timetodomcomplete_count else perceived_render_time_count end as softcount, case when ff4 = 254 then (timetodomcomplete_avg * timetodomcomplete_count*1.0) else (perceived_render_time_avg*perceived_render_time_count*1.0)  end  as softavgcount";
			}else 
				query += ", case when sum(perceived_render_time_count)>0 then  round(sum(perceived_render_time_avg*perceived_render_time_count*1.0)/sum(perceived_render_time_count)/1000,2)  else 0 end as value";
		}
			
		else
			query += ", case when sum(timetoload_count)>0 then  round(sum(timetoload_avg*timetoload_count*1.0)/sum(timetoload_count)/1000,2) "+
			 " else 0 end as value ";
		
		// Both query shapes take these filters; browserid is concatenated into the SQL while
		// devicetype stays a bound parameter.
		String whereClause = "";
		if (browserid != -2)
		{
			whereClause = " and browserid = " + browserid;
		}
		if(!deviceType.equals("overall"))
		{
			whereClause += " and devicetype = ?";
		}
		// The mobile perceived query closes its inner select here and groups in the outer one by
		// the inner time label.
		if (mode == PERCEIVED_RENDER_TIME && channel == 1) {
			query = query + " from  nvpageaggregatetable_"+Config.getClientId()+" a inner join nvlocationmetadatatable_"+Config.getClientId()+" b on a.locationid= b.locationid where "+ country +" timestamp >= " + startTime
					+ " and timestamp < " + endTime + " and channel = " + channel + whereClause +" and pageid in (" + pageidforquery + ")";
				query += ") inq group by pageid,time order by time";
		}
		else
		{
			// All other cases also restrict to browser id 0 and a browser version containing 36,
			// and group directly.
			query = query + " from  nvpageaggregatetable_"+Config.getClientId()+" a inner join nvlocationmetadatatable_"+Config.getClientId()+" b on a.locationid= b.locationid where "+ country +" timestamp >= " + startTime
					+ " and timestamp < " + endTime + " and channel = " + channel + whereClause + " and browserversion like '%36%' and browserid = 0 and pageid in (" + pageidforquery + ")";
			query += " group by time,  pageid order by time";
			  
		}
		Log.debugLogAlways(className, "getQuery", "", "", "Query : " + query);
		return query;

	}

	/**
	 * Wraps the bucket query and takes the plain mean of its bucket values per page, so each
	 * bucket counts equally whatever its sample count; bucket values 2.0, 3.0 and 0 give 1.67. The
	 * inner ? remains, so execute binds the device type at index 1 again.
	 */
	private String getAverageQuery(String query) {

		String average_query = "";

		
		average_query = "select  pageid, round(avg(value),2) from ( " + query+ " )";
		average_query += " inq group by pageid";
		Log.debugLogAlways(className, "getAverageQuery", "", "","Query : " + average_query);
		return average_query;
	}
		
	/**
	 * Places each row by two linear searches, page id against PageId for the row and time label
	 * against the bucket headers for the column; a row matching neither stays out and its cell
	 * keeps 0.0, and a later row for the same cell overwrites an earlier one.
	 */
	void fillData(ResultSet rs) throws SQLException {
		Log.debugLogAlways(className,  "fillData", "", "", "Method Start");
		while (rs.next()) {
			String time = rs.getString(1);
			int pageid = rs.getInt(2);
			Double value = rs.getDouble(3);
			int timeColumn = -1;
			int pageRow = -1;
			// For row index
			for (int i = 0; i < PageId.length; i++) {
				if (pageid == PageId[i]) {
					pageRow = i;
					break;
				}
			}
			// For column index
			for (int i = 3; i < Headers.length; i++) {
				if (Headers[i].equalsIgnoreCase(time)) {
					timeColumn = i - 3;
					break;
				}
			}
			if(timeColumn != -1 && pageRow != -1)
				data[pageRow].WeeklyBucketValues[timeColumn] = value;
		}

	}

	/**
	 * Writes each page's average into slot numBuckets, the one after the buckets, which getData
	 * prints under Average; errors are logged and not rethrown, so pages read before a failure
	 * keep their averages and the rest keep 0.0.
	 */
	private void fillAverageData(ResultSet rs) {
		try {
            while (rs.next()) {
                  int pageid = rs.getInt(1);
                  Double value = rs.getDouble(2);
                  int pageRow = -1;
                  // For row index
                  for (int i = 0; i < PageId.length; i++) {
                        if (pageid == PageId[i]) {
                              pageRow = i;
                              break;
                        }
                  }
                  if(pageRow != -1)
                       data[pageRow].WeeklyBucketValues[numBuckets] = value;
            }
		} catch (Exception e) {
			Log.stackTraceLog(className,  "fillAverageData", "", "", "Exception : ", e);
		}
	}

	/**
	 * Runs the bucket query, then the average query on the same connection, binding the device
	 * type to both when it is not overall. Exceptions from the driver load and database work are
	 * logged rather than thrown, so on failure the table keeps the constructor's zeros and seeded
	 * goals.
	 */
	public void execute() throws SQLException, ClassNotFoundException{
		Log.debugLogAlways(className,  "execute", "", "", "Method Start");
		String query = getQuery();

		try {
			// Loads the PostgreSQL JDBC driver class before a connection is requested.
			Class.forName("org.postgresql.Driver");
			try (Connection connection = DBConnectionManager.getConnection()) {
				try (PreparedStatement pstmt = connection.prepareStatement(query)) {
					if (!deviceType.equals("overall")) {
						pstmt.setString(1, deviceType);
					}
					try (ResultSet rs = pstmt.executeQuery()) {
						if (rs != null) {
							fillData(rs);
						}
						// Runs only after fillData has consumed the first result set; its SQL
						// embeds the same query text.
						try (PreparedStatement pstmtForAverage = connection
								.prepareStatement(getAverageQuery(query))) {
							if (!deviceType.equals("overall")) {
								pstmtForAverage.setString(1, deviceType);
							}
							try (ResultSet rsForAverage = pstmtForAverage.executeQuery()) {
								if (rsForAverage != null) {
									fillAverageData(rsForAverage);
								}
							}
						}
					} catch (Exception e) {
						Log.stackTraceLog(className,  "execute", "", "", "Exception : ", e);
					}
				}
			}
		} catch (Exception e) {
			Log.stackTraceLog(className, "execute", "", "", "Exception : ", e);
		}
	}
	

	/**
	 * Row 0 is the header and kept pages fill rows from 1 in list order, so skipped pages leave
	 * the last rows null; channel 0 in first-byte mode skips CustomerLookup and CouponNew, filling
	 * rows 1 to 9 of 12 and leaving rows 10 and 11 null.
	 */
	public String[][] getData() {
		Log.debugLogAlways(className,  "getData", "", "", "Method Start");
		String[][] str = new String[PageName.length + 1][Headers.length];
		int k = 0;
		
		for (int j=0; j<Headers.length; j++)
		  str[k][j] = Headers[j];
		
		// i walks every page while l counts only kept pages, so a skipped page leaves no gap
		// between filled rows.
		for (int i = 0, l = 0; i < PageName.length; i++) {
			if (data[i].PageName.equals("Sign In") && (mode == FIRST_BYTE))
				continue;
			
			if (data[i].PageName.equals("CustomerLookup") && (mode == FIRST_BYTE))
				continue;
			
			if (data[i].PageName.equals("CustomerLookup") && (mode == PERCEIVED_RENDER_TIME))
				continue;
			
			if (data[i].PageName.equals("CouponNew") && (channel==0) && (mode == FIRST_BYTE))
				continue;
			if (data[i].PageName.equals("CouponNew") && (channel==0) && (mode == PERCEIVED_RENDER_TIME))
				continue;
			l++;
			str[l][0] = data[i].PageName;

			// A Goal or Baseline the constructor left unset shows as "null".
			str[l][1] = String.valueOf(data[i].Goal);
			str[l][2] = String.valueOf(data[i].Baseline);

			// Bucket values go from column 3 onward, and the final slot, the average, lands in the
			// last column under Average.
			for (int j = 0; j < data[i].WeeklyBucketValues.length; j++) {
				str[l][j + 3] = data[i].WeeklyBucketValues[j].toString();
			}
		}
		return str;
	}
}
