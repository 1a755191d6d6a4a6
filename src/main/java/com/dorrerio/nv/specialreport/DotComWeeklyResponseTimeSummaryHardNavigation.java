/*
 * Builds a weekly response-time table for a fixed list of twelve pages from the page aggregate
 * table and returns it as a string grid or JSON. The constructor fixes the time window, metric
 * mode and filters, labels one column per day, and seeds a row per page with goal and trend
 * figures. execute() then runs a per-day weighted-average query and a second query that averages
 * those daily values per page, filling the day buckets and the average bucket. getData() flattens
 * the rows into a grid with a header row, and getJSONReportDetails() chains parsing, construction,
 * execute(), getData() and JSON conversion.
 */
package com.dorrerio.nv.specialreport;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.ExecutionDateTime;
import com.dorrerio.nv.util.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class DotComWeeklyResponseTimeSummaryHardNavigation {
	String className = "DotComWeeklyResponseTimeSummaryHardNavigation";
	/**
	 * Declared here but never assigned or read in this class; per-page rows are held in the data
	 * array instead.
	 */
	HashMap<String,DotComWeeklyResponseTimeSummaryHardDTO> dataMap;
	
	String[] Headers;
	/**
	 * Parallel to PageId and to every Goal/Trend array below: index i in each refers to the same
	 * page.
	 */
	static String[] PageName = new String[] {"Home" , "Search a product with lot", "Yoda Department", "Category", "CouponNew","SearchResultNew Page","PDP Page","Add To Shopping Bag", "Sign In", "CheckoutPayment", "CheckoutReview","OrderConfirmation"};	
	static int[] PageId = new int[] {72,185,194,21,190,192,29,156,23,155,157,158}; 
	/**
	 * Must list the same ids as PageId, since fillData drops any row whose pageid is not found in
	 * PageId.
	 */
	String pageidforquery = "72, 185, 194, 21, 190, 192, 29, 156, 23, 155, 157, 158";
		
	
	/**
	 * Goal and trend arrays are read by the same position k as PageName, so their order must match
	 * PageName exactly.
	 */
	static final double[] PageGoalTimeToLoadMobile={11.1,15.3,6.3,11.3,5.3,5.8,11.4,8.6,8.5,7.0,7.0,6.2};
	static final double[] PageTrendTimeToLoadMobile={11.1,15.3,6.3,11.3,5.3,5.8,11.4,8.6,8.5,7.0,7.0,6.2};		
	
	static final double[] PageGoalDomCompleteMobile={4.2,3.1,3.2,4.2,4.31,3.4,2.5,4.2,5.3,5.0,5.0,3.8};
	static final double[] PageTrendDomCompleteMobile={4.2,3.1,3.2,4.2,4.31,3.4,2.5,4.2,5.3,5.0,5.0,3.8};		
	
	static final double[] PageGoalFirstByteMobile={1.2,1.35,0.34,1.09,0.85,1.48,0.84,0.84,2.28,0.63,0.63,0.9};
	static final double[] PageTrendFirstByteMobile={1.2,1.35,0.34,1.09,0.85,1.48,0.84,0.84,2.28,0.63,0.63,0.9};	
	
	static final double[] PageGoalPerceivedTimeMobile={3.4,1.1,3.8,4.0,3.2,2.5,2.3,2.7,2.7,1.7,3.1,3.8};
	static final double[] PageTrendPerceivedTimeMobile={3.4,1.1,3.8,4.0,3.2,2.5,2.3,2.7,2.7,1.7,3.1,3.8};
	
	DotComWeeklyResponseTimeSummaryHardDTO[] data;
	
	/**
	 * Values selected by the mode field; getQuery picks the column to average and the constructor
	 * picks the goal arrays from it.
	 */
	static short DOM_COMPLETE = 1;// Time To DOM Complete
	static short LOAD_TIME = 0;// Time To Load
	static short FIRST_BYTE = 2;// First Byte
	static short PERCEIVED_RENDER_TIME = 3;// Perceived Render Time
	short mode = LOAD_TIME;
	
	long startTime ;
    long endTime   ;
	short channel ;
	String deviceType = "overall";
	/**
	 * -2 means no browser filter, and "overall" above means no device-type filter; getQuery adds a
	 * condition only when the value differs.
	 */
	int browserid   = -2 ;
	
	public DotComWeeklyResponseTimeSummaryHardNavigation() {}
	
	/**
	 * Headers has 11 slots: page name, goal, trend, seven day labels in slots 3 to 9, and
	 * "Average" in slot 10.
	 */
	public DotComWeeklyResponseTimeSummaryHardNavigation(long startTime, long endTime, short mode, short channelGroup,String dType , int browserId) {
		Log.debugLogAlways(className, "DotComWeeklyResponseTimeSummaryHardNavigation", "", "", "method start: ");
		this.endTime = endTime;
		this.startTime = startTime;
		this.mode = mode;
		this.channel = channelGroup ;
		this.deviceType = dType;
		this.browserid = browserId ;
		
		Headers = new String[11];
		Headers[0] = "PageName";
		Headers[1] = "Goal";
		Headers[2] = "Trend";
		Headers[10] = "Average";
		
		// Subtracting one second keeps the last label on the final day inside the half-open window
		// [startTime, endTime).
		long endSec = endTime - 1;
		
		// day columns for the seven days before the end time
		for(int i=7;i>=1;i--){
			// For i=7 the label is six days before endSec and lands in Headers[3]; for i=1 it is
			// endSec itself in Headers[9]. Adding the epoch difference before formatting means the
			// labels are built from Unix-based times.
			long day = Long.valueOf(endSec - ((i-1)*24*3600)) + Config.getCavEpochDiff();
			String time = ExecutionDateTime.convertDateTimeStampToFormattedString(day*1000, "dd MMM", ExecutionDateTime.getSystemTimeZoneUTCOffset());
			Headers[3+7-i] = time;
		}
			
		data = new DotComWeeklyResponseTimeSummaryHardDTO[PageName.length];
		int k=0;
		for(int i=0;i<PageName.length;i++){
			data[i] = new DotComWeeklyResponseTimeSummaryHardDTO();
			data[i].PageName = PageName[i];
			
			// Goal and trend are filled only for channel 1 or 4; for other channels they keep
			// whatever defaults the DTO gives them.
			if(mode==LOAD_TIME && (channel==1 || channelGroup==4)) {
				data[i].Goal = PageGoalTimeToLoadMobile[k];
				data[i].Baseline = PageTrendTimeToLoadMobile[k];
				
			}else if(mode==DOM_COMPLETE && (channel==1 || channelGroup==4)) {
				data[i].Goal = PageGoalDomCompleteMobile[k];
				data[i].Baseline = PageTrendDomCompleteMobile[k];
				
			}else if(mode==PERCEIVED_RENDER_TIME && (channel==1 || channelGroup==4)) {
				data[i].Goal = PageGoalPerceivedTimeMobile[k];
				data[i].Baseline = PageGoalPerceivedTimeMobile[k];
				
			}else if(mode==FIRST_BYTE && (channel==1 || channelGroup==4)) {
				data[i].Goal = PageGoalFirstByteMobile[k];
				data[i].Baseline = PageTrendFirstByteMobile[k];
				
			}
			
					
				k++;
			
			// Clears buckets 0 to 7: seven days plus the average slot, so days with no rows stay
			// at 0.0.
			for(int j=0;j<8;j++){
				data[i].WeeklyBucketValues[j] = 0.0;
			}
			
		}	
	
	}
	
	String getQuery() {
		Log.debugLogAlways(className, "getQuery", "", "", "method start ");
		// Channel 0 drops the USA country restriction; every other channel keeps it.
		String countryCondition=" country='USA' and ";
		if(channel==0)
			countryCondition=" ";
		
		String query = "select to_char(to_timestamp(timestamp +  " + Config.getCavEpochDiff() + "), 'DD Mon') as time, pageid ";
		if(mode==DOM_COMPLETE) {
			// Weighted mean over each day and page: with avg 2000 over 3 samples and avg 4000 over
			// 1 sample, (6000+4000)/4 = 2500, divided by 1000 gives 2.5. The count guard returns 0
			// instead of dividing by zero.
			query = query + ", case when sum(timetodomcomplete_count::bigint)>0 then " +
			        " round(sum(timetodomcomplete_avg*timetodomcomplete_count::bigint*1.0)/sum(timetodomcomplete_count::bigint)/1000,2) " +
					" else 0 end as value";
		} 
		else if(mode==PERCEIVED_RENDER_TIME) {
			query = query + ", case when sum(perceived_render_time_count::bigint)>0 then " +
			        " round(sum(perceived_render_time_avg*perceived_render_time_count::bigint*1.0)/sum(perceived_render_time_count::bigint)/1000,2) " +
					" else 0 end as value";
		} else if(mode==FIRST_BYTE) {
			query = query + ", case when sum(firstbytetime_count::bigint)>0 then " +
					" round(sum(firstbytetime_avg*firstbytetime_count::bigint*1.0)/sum(firstbytetime_count::bigint)/1000,2) " +
					" else 0 end as value";
		}
		else {
			query = query + ", case when sum(timetoload_count::bigint)>0 then " +
					" round(sum(timetoload_avg*timetoload_count::bigint*1.0)/sum(timetoload_count::bigint)/1000,2) " +
					" else 0 end as value ";
		}
		
		String deviceTypeFilter = "";
		if(browserid != -2) {
			deviceTypeFilter = " and browserid = " + browserid;
		}
		// the device type is bound as a parameter in execute()
		if(!"overall".equals(deviceType)) {
			deviceTypeFilter = deviceTypeFilter + " and devicetype = ?";
		}
		// Rows with ff4 equal to 254 are excluded. Results are grouped by the 'DD Mon' day label
		// so they can be matched against the header labels.
		query = query + " from  nvpageaggregatetable_" + Config.getClientId() + " a inner join nvlocationmetadatatable_" + Config.getClientId() + " b on a.locationid= b.locationid where ff4 != 254 and "+
				countryCondition +				
				" timestamp >= " + startTime +
				" and timestamp < " + endTime +
				" and channel = " + channel + deviceTypeFilter + " and pageid in (" + pageidforquery + ")"+
				" group by time,  pageid order by time";		
		
		Log.debugLogAlways(className, "getQuery", "", "", "Query : "+query);
		return query;
	}
	
	private String getAverageQuery(String query){
		String averageQuery = "";
		// Each day counts equally in the average, whatever its sample count; the devicetype
		// placeholder stays the only parameter, so index 1 still binds it.
		averageQuery = "select  pageid, round(avg(value),2) from ( " + query + " ) inq group by pageid";
		Log.debugLogAlways(className, "getAverageQuery", "", "", "Query : "+averageQuery);
		return averageQuery;
	}
	
	/**
	 * A row is stored only when both its pageid and its day label match a known page and header;
	 * other rows are skipped silently.
	 */
	void fillData(ResultSet rs) throws SQLException {
		Log.debugLogAlways(className, "fillData", "", "", "Method Start");
		int row = -1;
		int col = -1;
		while(rs.next()) {			
			
			String time = rs.getString(1);
			int pageId = rs.getInt(2);
			Double value = rs.getDouble(3);
			
			int timeIndex = -1;
			int pageIndex = -1;
			for(int i = 0; i < PageId.length; i++) {
				if(pageId == PageId[i]) {
					pageIndex = i;
					break;
				}
			}
			
			// Starts at 3 to skip the label columns and reaches "Average" at slot 10, which a 'DD
			// Mon' string will not equal.
			for(int i = 3; i < Headers.length; i++) {
				if(Headers[i].equals(time)) {
					timeIndex = i-3;
					break;
				}
			}
			
			if(timeIndex != -1 && pageIndex != -1)
			data[pageIndex].WeeklyBucketValues[timeIndex] = value;
		}
	}
	/**
	 * Exceptions here are logged and not rethrown, so day buckets already filled by fillData are
	 * kept.
	 */
	private void fillAverageData(ResultSet rs){
		
		try {
			int row = -1;
			while(rs.next()) {			
				
				
				int pageId = rs.getInt(1);
				Double value = rs.getDouble(2);
				
				int pageIndex = -1;
				for(int i = 0; i < PageId.length; i++) {
					if(pageId == PageId[i]) {
						pageIndex = i;
						break;
					}
				}
				
				// the average goes into the last bucket
				if(pageIndex != -1)
				data[pageIndex].WeeklyBucketValues[7] = value;
			}	
		}catch(Exception ex) {
			Log.stackTraceLog(className, "fillAverageData", "", "", "Exception : ", ex);
		}
	}
	
	/**
	 * The daily query must run before the average query, because the average is computed from the
	 * same query text wrapped as a subquery.
	 */
	public void execute() throws SQLException, ClassNotFoundException {
		Log.debugLogAlways(className, "execute", "", "", "Method Start");
		String query = getQuery();
		Connection con =null;
		PreparedStatement st = null;
		ResultSet rs = null;
		try {
			con = DBConnectionManager.getConnection();
			st = con.prepareStatement(query);
			// Bound only when a device filter is set, matching the single placeholder getQuery
			// adds in that case.
			if(!"overall".equals(deviceType))
				st.setString(1, deviceType);
			rs = st.executeQuery();
			
			if(rs != null) {
				fillData(rs);
			}
			
			st = con.prepareStatement(getAverageQuery(query));
			if(!"overall".equals(deviceType))
				st.setString(1, deviceType);
			rs = st.executeQuery();
			
			if(rs != null){
				fillAverageData(rs);
			}
		}catch(Exception ex) {
			Log.stackTraceLog(className, "execute", "", "", "Exception : ", ex);
		}  finally {
			if(rs != null)
			rs.close();
			if(st != null)
			st.close();
			if(con != null)
			con.close();
		} 
	}
	
	public String[][] getData() {		
		Log.debugLogAlways(className, "getData", "", "", "Method Start");
		
		// Row 0 holds the headers; page rows start at 1, and k advances only for pages that are
		// not excluded.
		String data[][] = new String[PageName.length + 1][Headers.length];
		
		for(int i=0;i<Headers.length;i++) {
			data[0][i] = Headers[i];
		}
		
		int k=0;
	for(int i=0;i<PageName.length;i++) {
			
			// Sign In is left out of first-byte reports, and CouponNew out of perceived-render
			// reports on channel 0.
			if((this.data[i].PageName.equals("Sign In") && mode==FIRST_BYTE) ||
					(this.data[i].PageName.equals("CustomerLookup") && mode==PERCEIVED_RENDER_TIME) ||
					(this.data[i].PageName.equals("CouponNew") && channel==0 && mode==PERCEIVED_RENDER_TIME)){
				continue;
			}else{
				k++;
				data[k][0] = this.data[i].PageName;
				data[k][1] = String.valueOf(this.data[i].Goal);
				data[k][2] = String.valueOf(this.data[i].Baseline);
				// Writes buckets from column 3 onward, so the average bucket 7 lands under the
				// "Average" header at column 10.
				for(int j = 0;j<this.data[i].WeeklyBucketValues.length;j++)
					data[k][3+j] = this.data[i].WeeklyBucketValues[j].toString();
			}
			
			
			
		}

			
		
		return data;
		
	}
	
	/**
	 * Defaults apply when a key is missing: channel -2, load-time mode, overall device type, no
	 * browser filter. Any failure, including an unparsable number, returns an empty JSONArray.
	 */
	public JSONArray getJSONReportDetails(String reportName, String EndTime, String conditions) {
		
		try {
			short channel = -2;
			short mode = LOAD_TIME;
			String devicetype = "overall";
			int browserid = -2;
			
			// conditions look like "key:value,key:value"
			if(!conditions.trim().equals("")) {
				// For example "mode:1,channel:1" gives DOM-complete mode on channel 1; unknown
				// keys are ignored.
				String[] condSplit = conditions.split(",");
				for(int i=0;i<condSplit.length;i++) {
					String[] keyval = condSplit[i].split(":");
					
					if(keyval[0].equals("mode"))
						mode = Short.parseShort(keyval[1]);
					else if(keyval[0].equals("channel"))
						channel = Short.parseShort(keyval[1]);
					else if(keyval[0].equals("browserid"))
						browserid = Integer.parseInt(keyval[1]);
					else if(keyval[0].equals("devicetype"))
						devicetype = keyval[1];
				}
			}
			
			
			
			// EndTime arrives in milliseconds; it is converted to seconds and shifted by the epoch
			// difference, which the constructor adds back when labelling days.
			long EndTimeInSec = (Long.parseLong(EndTime))/1000 - Config.getCavEpochDiff();
			long startTimeInSec = EndTimeInSec - 7*24*3600;
			
			// Builds a fresh report instead of using this instance, so the fields of this object
			// are not changed.
			DotComWeeklyResponseTimeSummaryHardNavigation report = new DotComWeeklyResponseTimeSummaryHardNavigation(startTimeInSec, EndTimeInSec, mode, channel, devicetype, browserid);
			
			report.execute();			
			
			
			String data[][] = report.getData();			
			
			return convertJSONFormatData(data);
			
		}catch(Exception ex){
			Log.stackTraceLog("NVSpecialReportUtility", "getJSONReportDetails", "", "", "Exception : ", ex);
	     }
		return new JSONArray();
	}
	
	/**
	 * Output is a one-element array holding an object with a header array (a single object keyed
	 * column0, column1, …) and a report array with one such object per data row.
	 */
	public JSONArray convertJSONFormatData(String[][] data) {
		JSONArray jArr = new JSONArray();
		
		JSONObject jsonObj = null;
		JSONObject json = null;
		
		try {
		    json = new JSONObject();
		    JSONArray jsonArr = new JSONArray();
		    jsonObj = new JSONObject();
		    
			for(int i=0;i<data[0].length;i++)
				jsonObj.put("column"+i, data[0][i]);
				
			jsonArr.add(jsonObj);

			json.put("Response Page Report Header", jsonArr);
			
			jsonArr = new JSONArray();
			
			for(int i=1;i<data.length;i++) {
				jsonObj = new JSONObject();
				for(int j=0;j<data[i].length;j++) {
					jsonObj.put("column"+j, data[i][j]);
				}	
					jsonArr.add(jsonObj);
			}
			
			json.put("Response Page Report", jsonArr);
			jArr.add(json);
		
		}catch(Exception ex){
			Log.stackTraceLog("NVSpecialReportUtility", "convertJSONFormatData", "", "", "Exception : ", ex);
		}
		
		return jArr;
	}
	
}
