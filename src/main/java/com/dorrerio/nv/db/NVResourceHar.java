/*
 * Parses browser resource-timing records, semicolon-separated fields per resource and
 * comma-separated resources per record, into NVResourceDTO objects, and turns them into HAR
 * entries under one synthetic page. Per-page averages come either from the aggregate tables (SQL
 * weighted means per domain and resource) or from raw records folded by URL. In both paths,
 * resources whose name matches the page's compiled pattern are merged into a single leading entry,
 * and the rest must reach minRequestPct of a reference request count. checkAggregateDataPresent
 * picks the path by comparing the requested range with an on-disk last-processed time. Finished
 * HARs are written as .harp files wrapped in onInputData(...) and can be read back by
 * convertHARFiletoJSON.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.dto.NVAggPageTableDTO;
import com.dorrerio.nv.dto.NVAggResourceDTO;
import com.dorrerio.nv.dto.NVBreadCrumbs;
import com.dorrerio.nv.dto.NVPageTableDTO;
import com.dorrerio.nv.dto.NVResourceDTO;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;
import com.dorrerio.nv.webapi.services.NVQueryTable;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.postgresql.util.PSQLException;

public class NVResourceHar 
{	
	/**
	 * Minimum field count for a resource line: fields 0 through 14 (INITIATOR_TYPE through NAME)
	 * are required; the fields after NAME are optional and default when absent.
	 */
	static final int RESOURCE_TIMING_FIELDS = 15;
	static final String className = "NVResourceHar";
	/**
	 * con, pstmt and rs hold the handles of the query currently running in
	 * getAggregateResourceInternal, so closeDBResources can release them in its finally block.
	 */
	Connection con;
	/**
	 * Rewrites the aggregate query through getStnQuery before it is prepared.
	 */
	NVQueryTable nvquertable = new NVQueryTable();
	PreparedStatement pstmt;
	ResultSet rs;
	
	// source of the field positions assigned to RTE constants
	private static int rte_counter = 0;
	
	/**
	 * Each handle is closed only if set, in the order statement, result set, connection. An
	 * SQLException is logged and swallowed, so cleanup never masks the exception that the caller's
	 * try block is already rethrowing.
	 */
	private void closeDBResources(){
		Log.debugLog(className, "closeDBResources", "", "", "Method starts");
		try {
			if(pstmt != null)pstmt.close();
			if(rs != null)rs.close();
			if(con != null)con.close();
		} catch (SQLException e) {
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
		}
	}
	
	/**
	 * Each constant's getValue() is its field position within a semicolon-separated resource line,
	 * as read by getResourceEntry.
	 */
	public enum RTE //store all resource timings in enum
	{
		INITIATOR_TYPE, 
		STARTTIME, 
		DURATION, 
		REDIRECTIONSTART, 
		REDIRECTIONEND, 
		DOMAINLOOKUPSTART, 
		DOMAINLOOKUPEND, 
		FETCHSTART, 
		CONNECTSTART, 
		SECURECONNECTIONSTART, 
		CONNECTEND, 
		REQUESTSTART, 
		RESPONSESTART, 
		RESPONSEEND, 
		NAME, 
		TRANSFERSIZE, 
		ENCODEDBODYSIZE, 
		DECODEDBODYSIZE,
		NEXTHOPPROTOCOL,
		SERVERTIMING;
		
		/**
		 * Taken from the outer rte_counter as constants are built in declaration order, so
		 * INITIATOR_TYPE is 0, NAME is 14, TRANSFERSIZE is 15 and SERVERTIMING is 19. Reordering
		 * or inserting constants shifts every later field position.
		 */
		private final int id;
		private static int counter = 0;

		private RTE()
		{
			// Enum constants are constructed once, when RTE is initialised, so the counter runs 0
			// to 19 exactly once.
			id=rte_counter++;
		}

		public int getValue()
		{
			return id;
		}
	}

	/**
	 * Used for HAR blocked time: candidates are tried in order and the first one that is zero or
	 * more wins. Example: {-100, -100, 30} gives 30. If every candidate is negative the result is
	 * -1.0.
	 */
	static double firstNonNegativeValue(double[] a) 
	{
		for (int i = 0; i < a.length; i++)
			if (a[i] >= 0)
				return a[i];

		return -1.0;
	}

	
	/**
	 * Left-pads with zeros until length is reached and never truncates, so ("7", 2) gives "07" and
	 * ("124", 2) stays "124".
	 */
	static String formatDateTimeDigit(String num, int length)
	{
		for (; num.length() < length;)
			num = "0" + num;	
		return num;
	}


    /**
     * Formats epoch milliseconds in the JVM's local zone as yyyy-mm-ddTHH:MM:SS.mmm plus a ±HH:MM
     * offset, through the deprecated java.util.Date getters.
     */
    static String dateToJSON(long ts)
    {
            Date date_ = new Date(ts);
            String strOutDateTime="";

            // getYear() is years since 1900. Padding keeps "124" intact, and parseInt plus 1900
            // gives 2024.
            int _year = date_.getYear();
            int _month = date_.getMonth();                          // Date object's month count starts with 0
            int _day = date_.getDate();
            int _hours = date_.getHours();
            int _minutes = date_.getMinutes();
            int _seconds = date_.getSeconds();
            // The millisecond part comes straight from ts and is zero-padded to three digits, so 5
            // ms becomes ".005".
            long _mseconds=ts%1000;
            String OutDate =(Integer.parseInt(formatDateTimeDigit(_year+"",2))+1900)+"-"+formatDateTimeDigit(""+(_month+1),2)+"-"+formatDateTimeDigit(""+_day,2); //yyyy-mm-dd
            String OutTime =formatDateTimeDigit(""+_hours,2)+":"+formatDateTimeDigit(""+_minutes,2)+":"+formatDateTimeDigit(""+_seconds,2)+"."+formatDateTimeDigit(""+_mseconds,3);
            strOutDateTime =  OutDate + "T" + OutTime;

            //calculate timezone difference with GMT ( getTimezoneOffset() returns in minutes )
            int _x = date_.getTimezoneOffset(); 
            // getTimezoneOffset() is positive west of UTC, so a positive offset is written with a
            // "-" sign. Example: 300 minutes gives "-05:00", and -330 gives "+05:30".
            boolean _isPlus = (_x>0 ? true : false);
            _x = (_isPlus==false? (-1*_x) : _x);     

            _x = Math.abs(_x);	//make it positive
            // Splits the absolute offset into hours and minutes: 330 gives 5 hours and 30 minutes.
            int _y = (int) Math.floor(_x/60);
            int _z = (int) Math.floor((_x % 60));
            String _tz = (_isPlus==true ? "-" : "+")+formatDateTimeDigit(""+_y,2)+":"+formatDateTimeDigit(""+_z,2);   /// calculate timezone from minutes
            strOutDateTime = strOutDateTime + _tz;
            return(strOutDateTime);
    } 

	
	// returns the parsed resource entry, or null if the line has too few fields
	public NVResourceDTO getResourceEntry(String line)
	{
		// String.split drops trailing empty fields, so a line ending in empty optional fields may
		// come back shorter than it was written. Those missing fields then hit the fallbacks
		// below.
		String[] fields = line.split(";");
		// Example: a line with 14 fields lacks NAME at index 14 and is skipped. The caller sees
		// null and drops it.
		if (fields.length < RESOURCE_TIMING_FIELDS) // if it is less than required size, just ignore the line
			return null;

		NVResourceDTO objRes = new NVResourceDTO();

		// Fields 0 to 13 are parsed without a guard. A non-numeric timing throws
		// NumberFormatException out of this method, and so out of every loop that calls it.
		objRes.setInitiatorType(fields[RTE.INITIATOR_TYPE.getValue()]);
		objRes.setStartTime(Double.parseDouble(fields[RTE.STARTTIME.getValue()]));
		objRes.setDuration(Double.parseDouble(fields[RTE.DURATION.getValue()]));
		objRes.setRedirectStart(Double.parseDouble(fields[RTE.REDIRECTIONSTART.getValue()]));
		objRes.setRedirectEnd(Double.parseDouble(fields[RTE.REDIRECTIONEND.getValue()]));
		objRes.setDomainLookupStart(Double.parseDouble(fields[RTE.DOMAINLOOKUPSTART.getValue()]));
		objRes.setDomainLookupEnd(Double.parseDouble(fields[RTE.DOMAINLOOKUPEND.getValue()]));
		objRes.setFetchStart(Double.parseDouble(fields[RTE.FETCHSTART.getValue()]));
		objRes.setConnectStart(Double.parseDouble(fields[RTE.CONNECTSTART.getValue()]));
		objRes.setSecureConnectionStart(Double.parseDouble(fields[RTE.SECURECONNECTIONSTART.getValue()]));
		objRes.setConnectEnd(Double.parseDouble(fields[RTE.CONNECTEND.getValue()]));
		objRes.setRequestStart(Double.parseDouble(fields[RTE.REQUESTSTART.getValue()]));
		objRes.setResponeStart(Double.parseDouble(fields[RTE.RESPONSESTART.getValue()]));
		objRes.setResponseEnd(Double.parseDouble(fields[RTE.RESPONSEEND.getValue()]));
		// Server timing sits at index 19. A missing index throws, and the entry falls back to an
		// empty string, which getHarEntry treats as "no server timings".
		try 
		{
			objRes.setServerTiming(fields[RTE.SERVERTIMING.getValue()]);
		}
		catch (Exception ex) {
		 objRes.setServerTiming("");
		}
		
		
		// Sizes that are missing or unparsable become -1.
		try { // this may not be there depending on browser, so put it in try/catch
			objRes.setTransferSize(Double.parseDouble(fields[RTE.TRANSFERSIZE.getValue()]));
		}
		catch (Exception ex) {
			objRes.setTransferSize(-1);
		}

		try { // this may not be there depending on browser, so put it in try/catch
			objRes.setEncodedBodySize(Double.parseDouble(fields[RTE.ENCODEDBODYSIZE.getValue()]));
		}
		catch (Exception ex) {
			objRes.setEncodedBodySize(-1);
		}

		try { // this may not be there depending on browser, so put it in try/catch
			objRes.setDecodedBodySize(Double.parseDouble(fields[RTE.DECODEDBODYSIZE.getValue()]));
		}
		catch (Exception ex) {
			objRes.setDecodedBodySize(-1);
		}

		//URL is encoded in DB so decode it back
		try {
			// The stored name is percent-encoded. If decoding fails, the name becomes "-", which
			// getHarEntry later fails to parse as a URL, so that resource produces no HAR entry.
			objRes.setName(URLDecoder.decode(fields[RTE.NAME.getValue()]));
		}catch (Exception ex) 
		{
			objRes.setName("-");
		}
        try {
            objRes.setNextHopProtocol(fields[RTE.NEXTHOPPROTOCOL.getValue()]);
        }
        catch (Exception ex) {
            objRes.setNextHopProtocol("");
        }
        
		return objRes;
	}

		
	/**
	 * Returns null only when NVUserActionDetail has no timing string. Otherwise it returns an
	 * array, possibly empty, holding only the lines that getResourceEntry accepted.
	 */
	public NVResourceDTO[] getResources(BigDecimal testRunId, int pageInstance, long startTime, long endTime)
	{
		NVUserActionDetail nvuserdetail = new NVUserActionDetail(null);
      	// A null first argument is passed to the NVUserActionDetail constructor.
      	String resourceTimings = nvuserdetail.getResourceTiming(testRunId, pageInstance, startTime, endTime);

      	if (resourceTimings == null)
      		return null;
      	
      	// Resources are comma separated, so a comma inside a field would split one resource in
      	// two. This works only because names arrive URL-encoded.
      	String[] resources = resourceTimings.split(",");
      	
		ArrayList<NVResourceDTO> entries = new ArrayList<NVResourceDTO>();

      	for (int i = 0; i < resources.length; i++)
      	{
      		NVResourceDTO objRes = getResourceEntry(resources[i]);
      		if (objRes != null)	
      			entries.add(objRes);
      	}
      	

      	// The array is sized to the list, so toArray fills it in place and returns it.
      	NVResourceDTO[] arr = new NVResourceDTO[entries.size()];
      	return entries.toArray(arr);
	}
	
	
	//separates preload and postload resource timings: entries of the first record go to preResources,
	//entries of the following records go to postResources
	public void getCompleteResources(BigDecimal testRunId, int pageInstance, long startTime, long endTime, ArrayList<NVResourceDTO> preResources, ArrayList<NVResourceDTO> postResources)
	{
		NVUserActionDetail nvuserdetail = new NVUserActionDetail(null);
      	String[] resourceTiming = nvuserdetail.getCompleteResourceTiming(testRunId, pageInstance, startTime, endTime);
      	
      	Log.debugLog(className, "getCompleteResources", "", "","length of resourceTiming array - " + (resourceTiming == null ? 0 : resourceTiming.length));
      	
      	if (resourceTiming == null || resourceTiming.length == 0)	
      		return;
      	
      	for(int i = 0; i < resourceTiming.length; i++){
      		
      		// Null slots are skipped, but they still advance i. A null first record therefore
      		// means no resources go to preResources.
      		if(resourceTiming[i] == null) continue;
      		
      		String[] resources = resourceTiming[i].split(",");

          	for (int j = 0; j < resources.length; j++)
          	{
          		NVResourceDTO objRes = getResourceEntry(resources[j]);
          		if (objRes != null)
          			if(i == 0)
          			  preResources.add(objRes);
          			else
          			  postResources.add(objRes);		
          	}
          	
      	}
		
	}

	/**
	 * Base table names. Each query appends "_" plus Config.getClientId() to get the per-client
	 * table.
	 */
	static final String AggResourceTableName = "NVResourceAggregateTable";
	static final String DomainMetaDataTable = "NVAggregateDomainMetaDataTable";
	static final String ResourceMetaDataTable = "NVAggregateResourceMetaDataTable";
	/**
	 * Percentage threshold: a non-merged resource is kept only if its request count times 100,
	 * integer-divided by the reference count, is at least 20.
	 */
	static final short minRequestPct = 20;
	
	/**
	 * Builds the aggregate SQL. An inner query folds the pre-aggregated rows of each (domain,
	 * resource) into weighted sums. An outer query divides them back into means and joins the
	 * resource and domain metadata tables for names. Sentinels turn filters off: channelId -1,
	 * browserId or locationId below 0, osId "-1", devType "", beacon "All", and SegmentId "" or
	 * "0".
	 */
	public String getAggregateResourceQuery(int pageId, long startTime, long endTime, int channelId, int browserId, int locationId, String devType, String osId, String beacon, String SegmentId, int firstN)
	{
		// The time window is half-open: rows with timestamp equal to endTime are excluded.
		String WHERE = " WHERE timestamp >= " + startTime + " AND timestamp < " + endTime + " AND PAGEID = " + pageId;
		int CHANNELID = channelId;	
		if(CHANNELID != -1)
		WHERE = WHERE + " AND CHANNELID = " + CHANNELID; 
		if(browserId > -1){
			WHERE = WHERE + " and browserid = " + browserId;
		}
		if(locationId > -1){
			WHERE = WHERE + " and locationid = " + locationId;
		}
		// Each comma-separated id is re-parsed as an integer by toIntegerList, so a non-numeric id
		// throws NumberFormatException before any SQL is built.
		if (!osId.equals("-1")) 
		{
			WHERE = WHERE+" and  osid in (" + toIntegerList(osId) + ")";
		}
		
		if (!devType.equals(""))
		{
			// Single quotes are doubled so the device type stays one SQL string literal.
			WHERE = WHERE + " and devicetype='" + devType.replace("'", "''") + "' ";
		}
		
		// Any beacon value other than "All" or "Soft" selects only rows with ff4 equal to 254.
		if (!beacon.equals("All"))
		{
			if (beacon.equals("Soft"))
				WHERE = WHERE + " and ff4 not in (254) ";
			else	
				WHERE = WHERE + " and ff4 in (254) ";
		}		
		
		// SegmentId "0" adds no condition, like the empty string. Any other value must parse as an
		// integer and is turned into a mask condition through the user segment masks from
		// NVDataContainer.
		if (!SegmentId.equals(""))
		{
			String segmentStr = "";
			int[] userSegmentMask = null;
			
			if (!SegmentId.equals("0"))  // 0 value is given for session segment , if it is given then not need to find mask bit
			{
				int[] iSegId = new int[1];
				iSegId[0] = Integer.parseInt(SegmentId);
				userSegmentMask = NVDataContainer.getUserSegmentMaskValue();

				segmentStr = NVUtils.getSegmentFilterStr(userSegmentMask, iSegId);

				WHERE = WHERE + " and segmentmask " + segmentStr;
			}
				
		}		
		
		String query;

		// Each metric is stored as an average and a count per row, so avg × count summed over rows
		// gives the total. Counts are cast to bigint before summing so large counts do not
		// overflow integer.
		String subquery = "SELECT SUM(starttime_avg * starttime_count::bigint) as startTimeTotal, SUM(starttime_count::bigint) as startTimeCount, SUM(duration_avg * duration_count::bigint) as durationTotal, SUM(duration_count::bigint) as durationCount, SUM(redirectionStartTime_avg * redirectionStartTime_count::bigint) as redirectionStartTimeTotal, SUM(redirectionStartTime_count::bigint) as redirectionStartTimeCount, SUM(redirectionTime_avg * redirectionTime_count::bigint) as redirectionTimeTotal, SUM(redirectionTime_count::bigint) as redirectionTimeCount, SUM(dnsStartTime_avg * dnsStartTime_count::bigint) as dnsStartTimeTotal, SUM(dnsStartTime_count::bigint) as dnsStartTimeCount, SUM(dnsTime_avg * dnsTime_count::bigint) as dnsTimeTotal, SUM(dnsTime_count::bigint) as dnsTimeCount, SUM(fetchStartTime_avg * fetchStartTime_count::bigint) as fetchStartTimeTotal, SUM(fetchStartTime_count::bigint) as fetchStartTimeCount, SUM(connectionstarttime_avg * connectionstarttime_count::bigint) as connectionStartTimeTotal, SUM(connectionstarttime_count::bigint) as connectionStartTimeCount, SUM(connectionTime_avg * connectionTime_count::bigint) as connectionTimeTotal , SUM(connectionTime_count::bigint) as connectionTimeCount, SUM(secureConnectionStartTime_avg * secureConnectionStartTime_count::bigint) as secureConnectionStartTimeTotal, SUM(secureConnectionStartTime_count::bigint) as secureConnectionStartTimeCount, SUM(requestStartTime_avg * requestStartTime_count::bigint) as requestStartTimeTotal, SUM(requestStartTime_count::bigint) as requestStartTimeCount, SUM(responseStartTime_avg * responseStartTime_count::bigint) as responseStartTimeTotal, SUM(responseStartTime_count::bigint) as responseStartTimeCount, SUM(response_avg * response_count::bigint) as responseTimeTotal, SUM(response_count::bigint) as responseTimeCount, SUM(firstbytetime_avg * firstbytetime_count::bigint) as firstByteTime, SUM(firstbytetime_count::bigint) as firstByteTimeCount, domainID, resourceid FROM "+AggResourceTableName + "_"+Config.getClientId() + WHERE + " GROUP BY DOMAINID, RESOURCEID";
		// Every mean is guarded against a zero count and becomes 0 instead. Example: rows (avg
		// 100, count 2) and (avg 40, count 3) give total 320 over 5, so the mean is 64.
		query = "SELECT"
                + " durationCount, dnsStartTimeCount,"
                + " CASE WHEN startTimeCount > 0 then startTimeTotal/startTimeCount else 0 end as startTime, startTimeCount as startTimeCount ,"
                + "CASE WHEN durationCount > 0 then durationTotal/durationCount else 0 end as duration,"
                + " CASE WHEN redirectionStartTimeCount > 0 then redirectionStartTimeTotal/redirectionStartTimeCount else 0 end as redirectionStartTime,  redirectionStartTimeCount as redirectionStartTimeCount ,"
                + " CASE WHEN redirectionTimeCount > 0 then redirectionTimeTotal/redirectionTimeCount else 0 end as redirectionTime,  redirectionTimeCount as redirectionTimeCount ,"
                + " CASE WHEN dnsStartTimeCount > 0 then dnsStartTimeTotal/dnsStartTimeCount else 0 end as dnsStartTime,"
                + " CASE WHEN dnsTimeCount > 0 then dnsTimeTotal/dnsTimeCount else 0 end as dnsTime,  dnsTimeCount as dnsTimeCount ,"
                + " CASE WHEN fetchStartTimeCount > 0 then fetchStartTimeTotal/fetchStartTimeCount else 0 end as fetchStartTime,  fetchStartTimeCount as fetchStartTimeCount ,"
                + " CASE WHEN connectionStartTimeCount > 0 then connectionStartTimeTotal/connectionStartTimeCount else 0 end as connectionStartTime,  connectionStartTimeCount as connectionStartTimeCount ,"
                + " CASE WHEN connectionTimeCount > 0 then connectionTimeTotal/connectionTimeCount else 0 end as connectionTime,  connectionTimeCount as connectionTimeCount ,"
                + " CASE WHEN secureConnectionStartTimeCount > 0 then secureConnectionStartTimeTotal/secureConnectionStartTimeCount else 0 end as secureConnectionStartTime,  secureConnectionStartTimeCount as secureConnectionStartTimeCount ,"
                + " CASE WHEN requestStartTimeCount > 0 then requestStartTimeTotal/requestStartTimeCount else 0 end as requestStartTime,  requestStartTimeCount as requestStartTimeCount ,"
                + " CASE WHEN responseStartTimeCount > 0 then responseStartTimeTotal/responseStartTimeCount else 0 end as responseStartTime,  responseStartTimeCount as responseStartTimeCount ,"
                + " CASE WHEN responseTimeCount > 0 then responseTimeTotal/responseTimeCount else 0 end as responseTime,  responseTimeCount as responseTimeCount,"
                + " CASE WHEN firstByteTimeCount > 0 then firstByteTime/firstByteTimeCount else 0 end as firstByteTime,  firstByteTimeCount as firstByteTimeCount,"
                + " DomainName, ResourceName, INQ.DomainId,INQ.ResourceId"
                + " FROM (" + subquery + ") INQ, "+ ResourceMetaDataTable + "_"+Config.getClientId() + "  as A, " + DomainMetaDataTable + "_"+Config.getClientId() +" as B WHERE INQ.RESOURCEID = A.RESOURCEID AND INQ.DOMAINID = B.DOMAINID AND A.DOMAINID = B.DOMAINID ";

		// With a firstN limit, the busiest resources come first. Otherwise rows are ordered by
		// mean start time, and equal start times by count. getAggregateResourceInternal's
		// row-by-row logic relies on this order.
		if(firstN > 0){
			query = query + "Order By durationCount desc";
		}else{
			query = query + "Order By startTime, durationCount desc";
		}

		Log.debugLog(className, "getAggregateResource", "", "", "Complete query - " + query);
		return query;
	}
	
	// rebuilds a comma separated list of ids from its parsed integer values
	private static String toIntegerList(String ids)
	{
		StringBuilder sb = new StringBuilder();
		// Example: "3, 7" becomes "3,7". Each piece is trimmed and parsed, so only integers reach
		// the SQL IN list.
		for (String id : ids.split(","))
		{
			if (sb.length() > 0)
				sb.append(',');
			sb.append(Integer.parseInt(id.trim()));
		}
		return sb.toString();
	}
	
	/**
	 * Public entry that always applies the minimum-request filter.
	 */
	public NVAggResourceDTO[] getAggregateResource(int pageId, long startTime, long endTime, int channelId, int browserId, int locationId, String devType, String osId, String beacon, String SegmentId, int firstN) throws PSQLException, SQLException
	{
		return getAggregateResourceInternal(pageId, startTime, endTime, channelId, browserId, locationId, devType, osId, beacon, SegmentId, firstN, true);
	}
	
	/**
	 * Runs the aggregate query and makes three passes over a scrollable result. Pass one merges
	 * the leading rows whose resource name matches the page pattern into one entry. Pass two runs
	 * only when nothing matched, and finds the largest request count among all rows. Pass three
	 * adds every other row that clears the minimum-request threshold. SQL and PostgreSQL errors
	 * are rethrown, any other exception yields an empty array, and the handles are closed in every
	 * case.
	 */
	public NVAggResourceDTO[] getAggregateResourceInternal(int pageId, long startTime, long endTime, int channelId, int browserId, int locationId, String devType, String osId, String beacon, String SegmentId, int firstN, boolean applyMinRequestPct) throws PSQLException, SQLException
	{
		try
		{
			// The connection is stored in a field so closeDBResources can close it.
			con = DBConnectionManager.getConnection();
			
			String[] tableNames = { "NVResourceAggregateTable" };
			String query = getAggregateResourceQuery(pageId, startTime, endTime, channelId, browserId, locationId, devType, osId, beacon, SegmentId, firstN);
			
			// A scroll-insensitive result set is required because the rows are rewound with
			// beforeFirst() for the later passes. A forward-only set would fail there.
			pstmt = con.prepareStatement(nvquertable.getStnQuery(query, startTime, endTime, tableNames), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			
			long callTime = System.currentTimeMillis();
			rs = pstmt.executeQuery();
			long callTimeLast = System.currentTimeMillis();
			Log.queryDurationLog(className, "getAggregateResourceInternal", (endTime - startTime), (callTimeLast - callTime), nvquertable.getStnQuery(query, startTime, endTime, tableNames));
			
			if(rs == null){
				pstmt = con.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				rs = pstmt.executeQuery();
			}

			// Counts from pass one. maxRequestCount sums the durationCount of merged rows, and
			// initFirstEntry stays true until the first pattern match.
			long maxRequestCount = 0;
			boolean initFirstEntry = true;
			
	    	int lastDomainId = 0;
	    	int lastResourceId = 0;  

	    	int domainId = 0;
			long countv = 0;
			
			String isVisited = "false";
			
	    	NVAggResourceDTO[] arr = {};
	    	
	    	// Checking if pattern got applied on this page or not
	    	if(NVDataContainer.pageHash.get(pageId+"").getcompiledPattern() == null){
	    		// A page with no compiled pattern returns an empty array. The finally block still
	    		// closes the handles.
	    		return arr;
	    	}
			// The page's compiled pattern is looked up in NVDataContainer.pageHash, keyed by the
			// page id as a string. A page id missing from the map throws, and the generic catch
			// turns that into an empty array.
			Pattern regPattern = NVDataContainer.pageHash.get(pageId+"").getcompiledPattern() ;  
			
			NVAggResourceDTO objRes = null;
			// Gets exactly one flag per row in result-set order during pass one, so pass three can
			// tell which rows were already merged by their position.
			ArrayList<Boolean> isVisitedPattern = new ArrayList<Boolean>();
			
			ArrayList<NVAggResourceDTO> entries = new ArrayList<NVAggResourceDTO>();
			
			// Pass one: fold pattern-matching rows into a single entry.
			while(rs.next())
			{
				int startTimeMean = (int) rs.getDouble("startTime");
				long countVal = rs.getInt("durationCount");
				
				// Once a match has been merged, later rows with a mean start time above 20 are not
				// considered. Before the first match, every row is still tested against the
				// pattern.
				if(!(initFirstEntry == true) && (startTimeMean > 20)) {//start time from 0 to 20 for max count
					isVisitedPattern.add(false);
					continue;
				}
				
				// lookingAt() needs the pattern to match only at the start of the resource name. A
				// prefix match is enough; the whole string need not match.
				Matcher match = regPattern.matcher(rs.getString("resourcename"));
				if(!match.lookingAt()){ //compare current page with defined pattern 
					isVisitedPattern.add(false);
                    continue;
				}                    
				// Only the first match creates the entry. Later matches overwrite its names and
				// ids, so the entry carries the names of the last merged row.
				if(initFirstEntry){//true for first time only
					 objRes = new NVAggResourceDTO();
	    			initFirstEntry = false;
				}
				
				objRes.setDomainName(rs.getString("domainname"));
				objRes.setResourceName(rs.getString("resourcename"));
				objRes.setDomainId(Integer.parseInt(rs.getString("domainid")));
				objRes.setResourceId(Integer.parseInt(rs.getString("resourceid")));
				
				objRes.setName("http://" + rs.getString("domainname") + "" + rs.getString("resourcename"));
				
				// Example: merged rows with counts 300 and 200 give a reference count of 500 for
				// the threshold in pass three.
				maxRequestCount = maxRequestCount + countVal;
				// Start time and duration are weighted by durationCount. Every other metric is
				// weighted by its own count column, since each metric may have been sampled a
				// different number of times.
				objRes.getStartTime().merge(startTimeMean, (int) countVal);
				objRes.getDuration().mergeOnZero((long) rs.getDouble("duration"), (int) countVal);
				objRes.getRedirectStart().merge((long) rs.getDouble("redirectionstarttime"), (int) rs.getDouble("redirectionStartTimeCount"));
				objRes.getRedirect().merge((long) rs.getDouble("redirectiontime"), (int) rs.getDouble("redirectionTimeCount"));
        		objRes.getDomainLookupStart().merge((long) rs.getDouble("dnsstarttime"), (int) rs.getDouble("dnsStartTimeCount"));
        		objRes.getDomainLookup().merge((long) rs.getDouble("dnstime"), (int) rs.getDouble("dnsTimeCount"));
        		objRes.getFetchStart().merge((long) rs.getDouble("fetchstarttime"), (int) rs.getDouble("fetchStartTimeCount"));
        		objRes.getConnectionStart().merge((long) rs.getDouble("connectionstarttime"), (int) rs.getDouble("connectionStartTimeCount"));
        		objRes.getSecureConnectionStart().merge((long) rs.getDouble("secureconnectionstarttime"), (int) rs.getDouble("secureConnectionStartTimeCount"));
        		objRes.getConnection().merge((long) rs.getDouble("connectiontime"), (int) rs.getDouble("connectionTimeCount"));
        		objRes.getRequestStart().merge((long) rs.getDouble("requeststarttime"), (int) rs.getDouble("requestStartTimeCount"));
        		objRes.getResponseStart().merge((long) rs.getDouble("responsestarttime"), (int) rs.getDouble("responseStartTimeCount"));
        		objRes.getResponse().merge((long)rs.getDouble("responsetime"), (int) rs.getDouble("responseTimeCount"));
        		objRes.wait.merge((long)rs.getDouble("firstByteTime"), (int) rs.getDouble("firstByteTimeCount"));
				
				isVisitedPattern.add(true);
				
			}			
				
					//If matching Pattern is found in visitedPageWithPattern
					if (objRes != null) {

						// setAvg() runs only after all merges, so each metric's average is final
						// before the entry is stored as the first element.
						objRes.getStartTime().setAvg();
						objRes.getDuration().setAvg();
						objRes.getRedirectStart().setAvg();
						objRes.getRedirect().setAvg();
						objRes.getDomainLookupStart().setAvg();
						objRes.getDomainLookup().setAvg();
						objRes.getFetchStart().setAvg();
						objRes.getConnectionStart().setAvg();
						objRes.getSecureConnectionStart().setAvg();
						objRes.getConnection().setAvg();
						objRes.getRequestStart().setAvg();
						objRes.getResponseStart().setAvg();
						objRes.getResponse().setAvg();
						objRes.wait.setAvg();
		
						entries.add(objRes);
						
					} // if initFirstEntry is true (means pattern not found for this query)
					else {
						// Pass two, when no row matched. initFirstEntry is still true, so the
						// start-time guard never skips, and maxRequestCount becomes the largest
						// single durationCount.
						rs.beforeFirst();
						// calculate max request from the result and show these resources only
						while (rs.next()) {
							int startTimeMean = (int) rs.getDouble("startTime");
							long countVal = rs.getInt("durationCount");
							
							if(!(initFirstEntry == true) && (startTimeMean > 20)) {//start time from 0 to 20 for max count
								continue;
							}
							
							if (maxRequestCount < countVal) {
								maxRequestCount = countVal;
							}
						}
					}
					
					Log.debugLog(className, "getAggregateResourceInternal", "", "", "maxRequestEntry - " + maxRequestCount);
					int index = 0;
					// Rewind for pass three. This again needs the scroll-insensitive result set.
					rs.beforeFirst();
					
					// Pass three skips a row when its flag from pass one is true, because it was
					// already merged. With applyMinRequestPct, it also skips rows whose count ×
					// 100 / maxRequestCount is below 20, using long integer division: 90 × 100 /
					// 500 = 18 is dropped and 100 × 100 / 500 = 20 is kept.
					int visitedSize = isVisitedPattern.size();
				
					while(rs.next())
					{
						//skip entries already merged through the page pattern, then check with threshold
						if((!(visitedSize < ++index) && isVisitedPattern.get(index-1)) || (applyMinRequestPct && (rs.getInt("durationCount") * 100)/maxRequestCount < minRequestPct))
							continue;
			    		// Each surviving row becomes its own entry with initiator "Others". Its
			    		// metrics are merged once and averaged at once.
			    		objRes = new NVAggResourceDTO();
		
		        		objRes.setName("http://" + rs.getString("domainname") + "" + rs.getString("resourcename"));
						objRes.setDomainName(rs.getString("domainname"));
						objRes.setResourceName(rs.getString("resourcename"));
						objRes.setDomainId(Integer.parseInt(rs.getString("domainid")));
						objRes.setResourceId(Integer.parseInt(rs.getString("resourceid")));
		        		objRes.setInitiatorType("Others");
						
						long countVal = rs.getInt("durationCount"); 
		        		
		        		objRes.getStartTime().merge((long) rs.getDouble("startTime"), (int) countVal);
		        		objRes.getDuration().mergeOnZero((long) rs.getDouble("duration"), (int) countVal);
		        		objRes.getConnection().merge((long) rs.getDouble("connectiontime"), (int) rs.getDouble("connectionTimeCount"));
		        		objRes.getConnectionStart().merge((long) rs.getDouble("connectionstarttime"), (int) rs.getDouble("connectionStartTimeCount"));
		        		objRes.getDomainLookup().merge((long) rs.getDouble("dnstime"), (int) rs.getDouble("dnsTimeCount"));
		        		objRes.getDomainLookupStart().merge((long) rs.getDouble("dnsstarttime"), (int) rs.getDouble("dnsStartTimeCount"));
		        		objRes.getFetchStart().merge((long) rs.getDouble("fetchstarttime"), (int) rs.getDouble("fetchStartTimeCount"));
		        		objRes.getRedirect().merge((long) rs.getDouble("redirectiontime"), (int) rs.getDouble("redirectionTimeCount"));
		        		objRes.getRedirectStart().merge((long) rs.getDouble("redirectionstarttime"), (int) rs.getDouble("redirectionStartTimeCount"));
		        		objRes.getRequestStart().merge((long) rs.getDouble("requeststarttime"), (int) rs.getDouble("requestStartTimeCount"));
		        		objRes.getResponse().merge((long)rs.getDouble("responsetime"), (int) rs.getDouble("responseTimeCount"));
		        		objRes.getResponseStart().merge((long)rs.getDouble("responsestarttime"), (int) rs.getDouble("responseStartTimeCount"));
		        		objRes.getSecureConnectionStart().merge((long)rs.getDouble("secureconnectionstarttime"), (int) rs.getDouble("secureConnectionStartTimeCount"));
		        		objRes.wait.merge((long)rs.getDouble("firstByteTime"), (int) rs.getDouble("firstByteTimeCount"));			
		        
		        		objRes.getStartTime().setAvg();		
		        		objRes.getDuration().setAvg();		
		        		objRes.getConnection().setAvg();		
		        		objRes.getConnectionStart().setAvg();		
		        		objRes.getDomainLookup().setAvg();		
		        		objRes.getDomainLookupStart().setAvg();		
		        		objRes.getFetchStart().setAvg();		
		        		objRes.getRedirect().setAvg();		
		        		objRes.getRedirectStart().setAvg();		
		        		objRes.getRequestStart().setAvg();		
		        		objRes.getResponse().setAvg();		
		        		objRes.getResponseStart().setAvg();		
		        		objRes.getSecureConnectionStart().setAvg();		
		        		objRes.wait.setAvg();
		
		
		        		entries.add(objRes);
					
						// With firstN set, collection stops at firstN entries or at 1000,
						// whichever comes first. The merged pattern entry counts toward the limit.
						if (firstN > 0 && (entries.size() == firstN || entries.size() == 1000)) 
							break;
						
					} 
				
			
	  		NVAggResourceDTO[] arrRes = new NVAggResourceDTO[entries.size()];
      		return entries.toArray(arrRes);
      		
      	}catch (SQLTimeoutException | PSQLException e) {
      		
			if(e.getMessage().contains("timeout")){
	      	}
			throw e;
		}catch (SQLException e) {
		
			throw e;
			
   		} catch (Exception e)
      	{
      		// Any non-SQL failure, such as a malformed id string, is logged and falls through to
      		// the empty-array return.
      		Log.stackTraceLog(className, "getAggregateResource", "", "", "Exception in getting Aggregate Resource - ", e);
      	}finally{
    		// Runs on every path, including the early return and rethrown exceptions.
    		closeDBResources();
    	}

	// Reached only after the generic catch.
	return new NVAggResourceDTO[0]; // Return empty in case of any error
	}
	
	/**
	 * Builds one HAR entry from absolute resource-timing values. Phase durations are differences
	 * between timestamps, and a phase whose start marker is zero or absent keeps harTiming's
	 * default. It returns null for a negative duration or a name that is not a parseable URL, and
	 * callers drop those entries.
	 */
	public harEntry getHarEntry(NVResourceDTO res, long iNavigationStartTime)
	{
		String initiatorType = res.getInitiatorType();
		double startTime = res.getStartTime(); 
		double duration = res.getDuration(); 
		double redirectStart = res.getRedirectStart(); 
		double redirectEnd = res.getRedirectEnd(); 
		double domainLookupStart = res.getDomainLookupStart(); 
		double domainLookupEnd = res.getDomainLookupEnd(); 
		double fetchStart = res.getFetchStart(); 
		double connectStart = res.getConnectStart(); 
		double secureConnectionStart = res.getSecureConnectionStart(); 
		double connectEnd = res.getConnectEnd(); 
		double requestStart = res.getRequestStart(); 
		double responeStart = res.getResponeStart(); 
		double responseEnd = res.getResponseEnd(); 
		double transferSize = res.getTransferSize(); 
		double encodedBodySize = res.getEncodedBodySize(); 
		double decodedBodySize = res.getDecodedBodySize();
		String nextHopProtocol = res.getNextHopProtocol(); 

		String name;
        try {
               	// The name may already have been decoded by getResourceEntry, so it is decoded a
               	// second time here.
               	name = URLDecoder.decode(res.getName());
        }catch (Exception ex){
              	name = "-";
        }
		String server_timing = res.getServerTiming();
		// A negative duration marks an entry that cannot be used.
		if (duration < 0)
			return null; 

		harEntry entry = new harEntry();
		entry.request.url = name;
		entry.request.method = "GET";
		entry.request.httpVersion = "HTTP/1.1";
		entry.request.headers = new Header[0];
		entry.request.cookies = new harCookie[0];
		entry.request.bodySize = 0;
		// Method, status, HTTP version and empty headers and cookies are fixed values; resource
		// timing does not carry them.
		entry.request.queryString = queryString.getQueryString(entry.request.url);
		
		entry.response.status = "200";
		entry.response.statusText = "OK";
		entry.response.httpVersion = "HTTP/1.1";
		entry.response.redirectURL = "";
		entry.response.headers = new Header[0];
		entry.response.cookies = new harCookie[0];
		entry.response.headersSize = 0;
		entry.response.bodySize = 0;
		entry.response.transferSize = transferSize;
		entry.response.encodedBodySize=encodedBodySize;
		entry.response.decodedBodySize=decodedBodySize;
		entry.response.nextHopProtocol=nextHopProtocol;
		
		entry.response.content = new harContent();
		
		URL parsedUrl = null;
		try
		{
			// Relative or "-" names fail here, and the entry is dropped.
			parsedUrl = new URL(name);
		}catch (Exception e) 
		{
			return null;
		}
		
		String path = parsedUrl.getPath();
		String extn = "";
		// Takes everything from the last dot in the path. Example: "/js/app.min.js" gives ".js",
		// which maps to text/javascript. A dot at index 0, or no dot, leaves the extension empty.
		if (path.lastIndexOf('.') > 0)
			extn = path.substring(path.lastIndexOf('.')); 
			
		// The lookup is case-sensitive and matches only exact keys. Unknown extensions leave
		// mimeType unset.
		if (EXTENSION.containsKey(extn)==true)
			entry.response.content.mimeType = EXTENSION.get(extn);

		entry.response.content._initiator = initiatorType;
		
		// Truncated toward zero: 12.9 ms becomes 12.
		entry.time = (int) duration;

		harTiming t = new harTiming();
		// Blocked is the gap before the first network phase that has a non-negative offset.
		// Offsets are measured from redirectEnd when there was a redirect, and from startTime
		// otherwise. Example: startTime 100, domainLookupStart 0, connectStart 0, requestStart 130
		// gives blocked 30.
		if (redirectEnd > 0)
			t.blocked = (int) firstNonNegativeValue(new double[]{domainLookupStart - redirectEnd, connectStart - redirectEnd, requestStart - redirectEnd}); 
		else
			t.blocked = (int) firstNonNegativeValue(new double[]{domainLookupStart - startTime, connectStart - startTime, requestStart - startTime}); 
			
		// DNS is recorded only when both markers are non-zero. A zero marker means there is no
		// lookup detail to report.
		if (domainLookupEnd != 0 && domainLookupStart != 0)
			t.dns = (int) (domainLookupEnd - domainLookupStart); 

		if (connectStart > 0) {
			t.connect = (int) (connectEnd - connectStart);
		}
		
		if(responeStart > 0){
			t.receive = (int) (responseEnd - responeStart);
		}
		
		// SSL time runs from secure connection start to connect end, so it is part of the connect
		// time.
		if (secureConnectionStart > 0)
			t.ssl = (int) (connectEnd - secureConnectionStart); 
		
		// Wait is time to first byte: response start minus request start, set only when both
		// markers are present.
		if(requestStart > 0  && responeStart > 0)
		   t.wait = (int) (responeStart - requestStart);
		
		entry.timings = t;
		
		// Keeps the raw markers as whole milliseconds alongside the derived HAR phases.
		nvHarTiming timing = new nvHarTiming();
		timing.redirectStart = (long) redirectStart;
		timing.redirectEnd = (long) redirectEnd;
		timing.domainLookupStart = (long) domainLookupStart;
		timing.domainLookupEnd = (long) domainLookupEnd;
		timing.fetchStart = (long) fetchStart;
		timing.connectStart = (long) connectStart;
		timing.secureConnectionStart = (long) secureConnectionStart;
		timing.connectEnd = (long) connectEnd;
		timing.requestStart = (long) requestStart;
		timing.responseStart = (long) responeStart;
		timing.responseEnd = (long) responseEnd;
		
		entry._timings = timing;
		 // iNavigationStartTime is in seconds and already shifted by getHarInternal; startTime is
		 // milliseconds relative to navigation. Example: 1000 s and 250.7 ms give 1000250 ms.
		 entry.startedDateTime  = dateToJSON(iNavigationStartTime * 1000 + (long)startTime);
		
		
		String str1="", str2="", str3="";
		
		//ServerTiming
		ArrayList serverTimingList = new ArrayList<harServerTiming>();
		Log.debugLog(className, "getHarEntry", "", "", "serverTiming => " + server_timing);

		// An empty string means no server timings. getResourceEntry also sets it to empty when the
		// field is missing.
		if (server_timing.equals(""))
		{
			Log.debugLog(className, "getHarEntry", "", "", "serverTiming is empty. ");
			entry.serverTimings = null;
		}
		else
		{
			try
			{
				// entries are separated by "&&", each one is name:value[:description]
				String serverTimingEntries[] = server_timing.split("&&");
				Log.debugLog(className, "getHarEntry", "", "", "s => " + Arrays.toString(serverTimingEntries) + " length of s : " + serverTimingEntries.length);
				if (serverTimingEntries.length < 1)
				{
				}
				else
				{
					for (int i = 0; i < serverTimingEntries.length; i++)
					{
						Log.debugLog(className, "getHarEntry", "", "", "serverTiming [" + i + " ] => " + serverTimingEntries[i]);
					
				    	// Each entry is name:value with an optional third part as description. A
				    	// part without a colon throws at index 1, and the whole list for this
				    	// resource becomes null.
				    	String[] serverTimingParts = serverTimingEntries[i].split(":");
				    	Log.debugLog(className, "getHarEntry", "", "", "temps => " + Arrays.toString(serverTimingParts) + " length of temps : " + serverTimingParts.length);

						String server_timing_name = serverTimingParts[0];
						Log.debugLog(className, "getHarEntry", "", "", "server_timing_name => " + server_timing_name);
				    	
						String server_timing_value = serverTimingParts[1];
						Log.debugLog(className, "getHarEntry", "", "", "server_timing_value => " + server_timing_value);
						
						String server_timing_desc = "";
						// Extra colons beyond three parts are ignored, so a description that
						// itself contains ":" is cut at the first one.
						if(serverTimingParts.length == 3) {
							server_timing_desc = serverTimingParts[2];
						}
						Log.debugLog(className, "getHarEntry", "", "", "server_timing_desc => " + server_timing_desc);
						
						// Integer.parseInt runs only when the name is cdn-cache, because &&
						// short-circuits. For "cdn-cache:0:HIT" the value becomes "HIT" and the
						// description becomes empty. A non-numeric cdn-cache value throws, and the
						// list becomes null.
						if(server_timing_name.equals("cdn-cache") && Integer.parseInt(server_timing_value) == 0) {
							Log.debugLog(className, "getHarEntry", "", "", "inside if :");
							server_timing_value = server_timing_desc;
							server_timing_desc = "";
							Log.debugLog(className, "getHarEntry", "", "", "if closing :");
						}
						Log.debugLog(className, "getHarEntry", "", "", "Before entry with values :"+ server_timing_name + server_timing_desc + server_timing_value );
						serverTimingList.add(new harServerTiming(server_timing_name, server_timing_desc, server_timing_value));
						
					}
					// The list is untyped, so the typed toArray call produces the
					// harServerTiming[] the entry field needs.
					entry.serverTimings = (harServerTiming[]) serverTimingList.toArray(new harServerTiming[serverTimingList.size()]);

				}
			}
			catch (Exception e) 
			{
				Log.stackTraceLog(className, "", "", "", "Exception - ", e);
				// One malformed server-timing entry discards the whole list for this resource, but
				// the resource's HAR entry is still returned.
				entry.serverTimings = null;
				Log.debugLog(className, "getHarEntry", "", "", "Exception while filling server timing : " + e);
			}
			
	    }
		
		// Matches the id of the single page that getHarInternal creates.
		entry.pageref  ="page_1";
		
		return entry;
	
	}

	 /**
	  * Builds a HAR entry from averaged metrics. These hold durations (redirect, domainLookup,
	  * connection, response) and start offsets rather than absolute end markers, so phases are
	  * copied or reconstructed instead of subtracted. Like the raw variant, it returns null for a
	  * negative duration or an unparseable URL.
	  */
	 public harEntry getHarEntry(NVAggResourceDTO aRes, long iNavigationStartTime)
	{
		System.out.println("navigationStartTimeMS : " + iNavigationStartTime);
		
		String initiatorType = aRes.getInitiatorType();
		// Averages are read from the accumulators filled by merge and setAvg. Without a prior
		// setAvg these fields would not hold the final means.
		double startTime = aRes.getStartTime().avg;
		double duration = aRes.getDuration().avg;
		double redirectStart = aRes.getRedirectStart().avg;
		double redirect = aRes.getRedirect().avg;
		double domainLookupStart = aRes.getDomainLookupStart().avg;
		double domainLookup = aRes.getDomainLookup().avg;
		double fetchStart = aRes.getFetchStart().avg;
		double connectionStart = aRes.getConnectionStart().avg;
		double secureConnectionStart = aRes.getSecureConnectionStart().avg;
		double connection = aRes.getConnection().avg;
		double requestStart = aRes.getRequestStart().avg;
		double responseStart = aRes.getResponseStart().avg;
		double response = aRes.getResponse().avg;

		 String name;
	        try
	        {
	               	name = URLDecoder.decode(aRes.getName());
	        }catch (Exception ex) 
	        {
	              	name = "-";
	        }
	   	String nextHopProtocol;
        try 
        {
               	nextHopProtocol =  aRes.getNextHopProtocol();
        }
        catch (Exception ex) 
        {
                nextHopProtocol = "";
        }
	        
		// The check comes after the name lookup, so the decode attempt always runs.
		if (duration < 0)
			return null; 

		harEntry entry = new harEntry();
		entry.request.url = name;
		entry.request.method = "GET";
		entry.request.httpVersion = "HTTP/1.1";
		entry.request.headers = new Header[0];
		entry.request.cookies = new harCookie[0];
		entry.request.bodySize = 0;
		entry.request.queryString = queryString.getQueryString(entry.request.url);
		
		
		entry.response.status = "200";
		entry.response.statusText = "OK";
		entry.response.httpVersion = "HTTP/1.1";
		entry.response.redirectURL = "";
		entry.response.headers = new Header[0];
		entry.response.cookies = new harCookie[0];
		entry.response.headersSize = 0;
		entry.response.bodySize = 0;
		entry.response.content = new harContent();
		
		URL parsedUrl = null;
		try
		{
			parsedUrl = new URL(name);
		}catch (Exception e) 
		{
			return null;
		}
		
		String path = parsedUrl.getPath();
		String extn = "";
		if (path.lastIndexOf('.') > 0)
			extn = path.substring(path.lastIndexOf('.')); 
			
		if (EXTENSION.containsKey(extn)==true)
			entry.response.content.mimeType = EXTENSION.get(extn);

		entry.response.nextHopProtocol=nextHopProtocol;
		
		
		entry.time = (int) duration;

		harTiming t = new harTiming();
		// The same first-non-negative rule as the raw variant, with the average redirect value in
		// place of redirectEnd.
		if (redirect > 0)
			t.blocked = (int) firstNonNegativeValue(new double[]{domainLookupStart - redirect, connectionStart - redirect, requestStart - redirect}); 
		else
			t.blocked = (int) firstNonNegativeValue(new double[]{domainLookupStart - startTime, connectionStart - startTime, requestStart - startTime}); 
			
			
		// The aggregate already holds the DNS duration, so it is used directly instead of as end
		// minus start.
		if (domainLookup != 0 && domainLookupStart != 0)
			t.dns = (int) domainLookup; 
		
		if (connectionStart > 0) {
			t.connect = (int) connection;
		}
		
		if(responseStart > 0){
			t.receive = (int) response;
		}
		
		// Connect end is rebuilt as start plus duration. Example: connectionStart 40, connection
		// 30, secureConnectionStart 50 gives ssl 20.
		if (secureConnectionStart > 0)
			t.ssl = (int) (connectionStart + connection - secureConnectionStart); 
		
		if(requestStart > 0  && responseStart > 0)
		   t.wait = (int) (responseStart - requestStart);
		
		entry.timings = t;
		
		nvHarTiming timing = new nvHarTiming();
		
		// The end slots receive the averaged duration values, truncated to whole milliseconds,
		// because the aggregate keeps no end markers.
		timing.redirectStart = (long)aRes.getRedirectStart().avg;
            timing.redirectEnd = (long)aRes.getRedirect().avg;
            timing.domainLookupStart = (long)aRes.getDomainLookupStart().avg;
            timing.domainLookupEnd = (long)aRes.getDomainLookup().avg;
            timing.fetchStart = (long)aRes.getFetchStart().avg;
            timing.connectStart = (long)aRes.getConnectionStart().avg;
            timing.secureConnectionStart = (long)aRes.getSecureConnectionStart().avg;
            timing.connectEnd = (long)aRes.getConnection().avg;
            timing.requestStart = (long)aRes.getRequestStart().avg;
            timing.responseStart = (long)aRes.getResponseStart().avg;
            timing.responseEnd = (long)aRes.getResponse().avg;
		
		// The same averages are also kept unrounded in the duration fields.
		timing.redirect = aRes.getRedirect().avg;
		timing.connection = aRes.getConnection().avg;
		timing.domainLookup = aRes.getDomainLookup().avg;
		timing.response = aRes.getResponse().avg;
		
		// Sample counts per metric let a reader judge how many observations each average rests on.
		// count is the duration count.
		timing.count = aRes.getDuration().count;
		timing.connectionCount = aRes.getConnection().count;
		timing.connectionStartCount = aRes.getConnectionStart().count;
		timing.domainLookupCount = aRes.getDomainLookup().count;
		timing.domainLookupStartCount = aRes.getDomainLookupStart().count;
		timing.fetchStartCount = aRes.getFetchStart().count;
		timing.redirectCount = aRes.getRedirect().count;
		timing.redirectStartCount = aRes.getRedirectStart().count;
		timing.requestStartCount = aRes.getRequestStart().count;
		timing.responseCount = aRes.getResponse().count;
		timing.responseStartCount = aRes.getResponseStart().count;
		timing.secureConnectionStartCount = aRes.getSecureConnectionStart().count;
		
		
		entry._timings = timing;
		// Same timestamp rule as the raw variant: shifted navigation seconds × 1000 plus the
		// average start offset in milliseconds.
		entry.startedDateTime  = dateToJSON(iNavigationStartTime * 1000 + (long)startTime);
		entry.pageref  ="page_1";
		
		return entry;
	
	}
	
		
	/**
	 * Returns null when no timing string exists. An empty resource array still yields a HAR with
	 * no entries.
	 */
	public HAR getHarForPage(BigDecimal testRunId, int pageInstance, long startTime, long endTime, long onLoadTime, long onContentLoadTime, long iNavigationStartTime, int iScenarioId)
	{
	
		NVResourceDTO[] resources = getResources(testRunId, pageInstance, startTime, endTime);
		// The page name is looked up by scenario id before the null check, so the lookup always
		// runs.
		String title = new NVReportQuery().getPageName(iScenarioId);
		
		if (resources == null) 
			return null;

		HAR HAR = getHarInternal(resources, onLoadTime, onContentLoadTime, iNavigationStartTime, title);
	
		return HAR;
	}
	
	/**
	 * The first stored record becomes the HAR's entries and all later records become _entries. It
	 * returns null only when both lists are empty.
	 */
	public HAR getCompleteHarForPage(BigDecimal testRunId, int pageInstance, long startTime, long endTime, long onLoadTime, long onContentLoadTime, long iNavigationStartTime, int iScenarioId)
	{

		ArrayList<NVResourceDTO> preLoadResource = new ArrayList<NVResourceDTO>(); 
		ArrayList<NVResourceDTO> postLoadResource = new ArrayList<NVResourceDTO>();
		
		getCompleteResources(testRunId, pageInstance, startTime, endTime, preLoadResource, postLoadResource);
		String pageName = new NVReportQuery().getPageName(iScenarioId);

		Log.debugLog(className, "getCompleteHarForPage", "", "","length of preResources and  postResources - " + preLoadResource.size() + " and " + postLoadResource.size());
		if (preLoadResource.size() == 0 && postLoadResource.size() == 0)
			return null;
		
		NVResourceDTO[] preResourcesArray = preLoadResource.toArray((new NVResourceDTO[preLoadResource.size()]));
		Log.debugLog(className, "getCompleteHarForPage", "", "","length of preResourcesArray - " + preResourcesArray.length);
		
		NVResourceDTO[] postResourcesArray = postLoadResource.toArray((new NVResourceDTO[postLoadResource.size()]));
		Log.debugLog(className, "getCompleteHarForPage", "", "","length of postResources - " + postResourcesArray.length);

		
		HAR HAR = getHarInternal(preResourcesArray, postResourcesArray, onLoadTime, onContentLoadTime, iNavigationStartTime, pageName);
	
		return HAR;
	}
	
	/**
	 * Same page header as the single-list variant. Pre-load resources fill log.entries and
	 * post-load resources fill log._entries. Both share one navigation start, so their timestamps
	 * are comparable.
	 */
	public HAR getHarInternal(NVResourceDTO[] preResources, NVResourceDTO[] postResources, long onLoadTime, long onContentLoadTime, long iNavigationStartTime, String title)
	{
		HAR HAR = new HAR();	

		HAR.log.pages = new harPage[1];
		HAR.log.pages[0] = new harPage();

		// The epoch shift is applied once here, and the shifted seconds value is passed to every
		// getHarEntry call. Adding it again in a caller would offset every timestamp twice.
		iNavigationStartTime += Config.getCavEpochDiff();		

		HAR.log.pages[0].id = "page_1";
		HAR.log.pages[0].title = title;
		// Navigation start is in seconds, hence × 1000 for dateToJSON.
		HAR.log.pages[0].startedDateTime  = dateToJSON(iNavigationStartTime * 1000);
		
		HAR.log.pages[0].pageTimings = new pageTiming();
		HAR.log.pages[0].pageTimings.onContentLoad = (int) onContentLoadTime;
		HAR.log.pages[0].pageTimings.onLoad = (int) onLoadTime;
		
		ArrayList<harEntry> entries = new ArrayList<harEntry>();

		for (int i = 0; i < preResources.length; i++)
		{
			harEntry entry = getHarEntry(preResources[i], iNavigationStartTime);
			if (entry != null)
				entries.add(entry);
		}
		
		harEntry[] harEntries = new harEntry[entries.size()];
		HAR.log.entries = entries.toArray(harEntries);


		
		//adding postResource entries 
		entries = new ArrayList<harEntry>();

		// A fresh list is used, so post-load entries never mix into log.entries.
		for (int i = 0; i < postResources.length; i++)
		{
			harEntry entry = getHarEntry(postResources[i], iNavigationStartTime);
			if (entry != null)
				entries.add(entry);
		}
		

		harEntry[] _harEntries = new harEntry[entries.size()];
		HAR.log._entries = entries.toArray(_harEntries);


		return HAR;
	}
	/**
	 * Single-list variant used by getHarForPage. Entries that getHarEntry rejects are left out, so
	 * the entry count can be lower than the resource count.
	 */
	public HAR getHarInternal(NVResourceDTO[] resources, long onLoadTime, long onContentLoadTime, long iNavigationStartTime, String title)
	{
		HAR HAR = new HAR();	

		HAR.log.pages = new harPage[1];
		HAR.log.pages[0] = new harPage();

		iNavigationStartTime += Config.getCavEpochDiff();		

		HAR.log.pages[0].id = "page_1";
		HAR.log.pages[0].title = title;
		HAR.log.pages[0].startedDateTime  = dateToJSON(iNavigationStartTime * 1000);
		
		HAR.log.pages[0].pageTimings = new pageTiming();
		HAR.log.pages[0].pageTimings.onContentLoad = (int) onContentLoadTime;
		HAR.log.pages[0].pageTimings.onLoad = (int) onLoadTime;
		
		ArrayList<harEntry> entries = new ArrayList<harEntry>();

		for (int i = 0; i < resources.length; i++)
		{
			harEntry entry = getHarEntry(resources[i], iNavigationStartTime);
			if (entry != null)
				entries.add(entry);
		}
		
		harEntry[] harEntries = new harEntry[entries.size()];
		HAR.log.entries = entries.toArray(harEntries);

		return HAR;
	}
	
		
	
	/**
	 * Overload for aggregated resources. Overload resolution sends each element to the averaged
	 * getHarEntry variant.
	 */
	public HAR getHarInternal(NVAggResourceDTO[] resources, long onLoadTime, long onContentLoadTime, long iNavigationStartTime, String title)
	{
		HAR HAR = new HAR();	

		HAR.log.pages = new harPage[1];
		HAR.log.pages[0] = new harPage();

		iNavigationStartTime += Config.getCavEpochDiff();		

		HAR.log.pages[0].id = "page_1";
		HAR.log.pages[0].title = title;
		HAR.log.pages[0].startedDateTime  = dateToJSON(iNavigationStartTime * 1000);
		
		HAR.log.pages[0].pageTimings = new pageTiming();
		HAR.log.pages[0].pageTimings.onContentLoad = (int) onContentLoadTime;
		HAR.log.pages[0].pageTimings.onLoad = (int) onLoadTime;
		
		ArrayList<harEntry> entries = new ArrayList<harEntry>();

		for (int i = 0; i < resources.length; i++)
		{
			harEntry entry = getHarEntry(resources[i], iNavigationStartTime);
			if (entry != null)
				entries.add(entry);
		}
		
		harEntry[] harEntries = new harEntry[entries.size()];
		HAR.log.entries = entries.toArray(harEntries);

		return HAR;
		
	}
	
	// Checks for data present in aggregate table or whether raw data will have to be processed:
	// true only if startTime < lpt, at least 60% of the range lies before lpt and the range covers a progress interval
	public boolean checkAggregateDataPresent(long startTime, long endTime, String HarNamePrefix)
	{
		long lpt = 0;
		long progInterval = 0;
		// Both input files sit under the HPD root's rum/reports directory: <prefix>.aprof names
		// the table and progress interval, and .<table>.lpt holds the last processed time.
		String reportPath = Config.getHPDRootPath() + "/rum/reports/";
		String tableName = "";
		
		try
		{
			// Any read or parse failure is logged and leaves the values at 0. Reading of the .lpt
			// file still goes ahead, using the empty table name.
			File file = new File(reportPath + HarNamePrefix + ".aprof");

			try(BufferedReader br = new BufferedReader(new FileReader(file))) {
				// Lines are matched by prefix and the value is the second whitespace-separated
				// token. Reading stops as soon as both values have been seen, whichever comes
				// first.
				for(String line; (line = br.readLine()) != null; ) {
			        if(line.startsWith("PROGRESS_INTERVAL")) {
			        	progInterval = Long.parseLong(line.split("\\s+")[1]);
			        	if(!tableName.equals(""))
			        		break;
			        	
			        }else if(line.startsWith("TABLE_NAME")) {
			        	tableName = line.split("\\s+")[1];
			        	if(progInterval > 0)
			        		break;
			        }
				}
			}

		}catch (Exception e) 
		{
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
		}
		
		try
		{
			File file = new File(reportPath+ "." + tableName + ".lpt");

			try(BufferedReader br = new BufferedReader(new FileReader(file))) {

				String line;
				// Only the first line is read, as a plain long. A missing or empty file leaves lpt
				// at 0.
				if((line = br.readLine()) != null)
					lpt = Long.parseLong(line);
			}
		}catch (Exception e) 
		{
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
		}

		Log.debugLog(className, "checkAggregateDataPresent", "", "", " lpt : "+ lpt + ", Progress Interval : " + progInterval + ", start time : " + startTime +  ", end time : " + endTime );
		
		// Example: start 1000, end 2000, lpt 1700, progress interval 300. 1700 − 1000 = 700 is not
		// below 600 (60% of the 1000 range), and 1000 ≥ 300, so the aggregate table is used. With
		// lpt 1500, 500 < 600, so raw data is processed. An lpt of 0 fails the first test for any
		// non-negative start.
		if(startTime < lpt && !((lpt - startTime) < (endTime - startTime) * 0.6) && (endTime - startTime) >= progInterval){
			Log.debugLog(className, "checkAggregateDataPresent", "", "", "Fetching from aggregate table");
			return true;
		}
		else{
			Log.debugLog(className, "checkAggregateDataPresent", "", "", "Processing raw data.");
			return false;
		}
	}
	
	/**
	 * Folds one raw resource into an aggregate. Start time and duration are always merged. Every
	 * other metric is merged either as a value or as -1, and -1 is passed whenever the value is
	 * not usable. initFirstEntry forces values even when they are zero; callers pass true for the
	 * first line of each record.
	 */
	public void mergeAggregateResourceInfo(NVResourceDTO nvResourceDTO, NVAggResourceDTO aggResource, boolean initFirstEntry)
	{
		aggResource.getStartTime().merge((long)nvResourceDTO.startTime);
		aggResource.getDuration().mergeOnZero((long)nvResourceDTO.duration);

	        // -1 is the "not available" value passed to merge when a metric is skipped.
	        long redirectStartBy = -1;
	        long redirectBy = -1;
	        long fetchStartBy = -1;
	        long domainLookupBy = -1;
	        long domainLookupStartBy = -1;
	        long connectionBy = -1;
	        long connectionStartBy = -1;
	        long secureConnectionStartBy = -1;
	        long requestStartBy = -1;
	        long responseBy = -1;
	        long responseStartBy = -1; 
	       
	        
	        
          // When a request start is present but the DNS start is exactly 0, every detailed metric
          // stays -1, even for a first entry.
          if(nvResourceDTO.requestStart > 0 && nvResourceDTO.domainLookupStart == 0){ 

	        }else{
				// Redirect time is measured from the redirect start, so both values come from the
				// same sample. Example: redirectStart 10 and redirectEnd 35 give redirectStartBy
				// 10 and redirectBy 25.
				if (nvResourceDTO.redirectStart > 0 || initFirstEntry){
	        		redirectStartBy = (long)nvResourceDTO.redirectStart;
	        		if (nvResourceDTO.redirectStart > 0 || initFirstEntry)
	        			redirectBy = (long)(nvResourceDTO.redirectEnd - redirectStartBy);
		        }

	        	if (nvResourceDTO.fetchStart > 0 || initFirstEntry)
	        		fetchStartBy = (long)nvResourceDTO.fetchStart;
		        
	        	// DNS start also accepts 0, unlike the others. The DNS duration is still taken
	        	// only when the start is positive or when this is a first entry.
	        	if (nvResourceDTO.domainLookupStart >= 0 || initFirstEntry){
	        		domainLookupStartBy = (long)nvResourceDTO.domainLookupStart;
	        		if (nvResourceDTO.domainLookupStart > 0 || initFirstEntry)
	        			domainLookupBy = (long)(nvResourceDTO.domainLookupEnd - nvResourceDTO.domainLookupStart);
		        }

		        if (nvResourceDTO.connectStart > 0 || initFirstEntry){
		        	connectionStartBy = (long)nvResourceDTO.connectStart;
		        	if (nvResourceDTO.connectStart > 0 || initFirstEntry)
		        		connectionBy = (long)(nvResourceDTO.connectEnd - nvResourceDTO.connectStart);
		        }
		        
		        if (nvResourceDTO.secureConnectionStart > 0 || initFirstEntry)
		        	secureConnectionStartBy = (long)nvResourceDTO.secureConnectionStart;
		        
		        if (nvResourceDTO.requestStart > 0 || initFirstEntry)
		        	requestStartBy = (long)nvResourceDTO.requestStart;

		        if (nvResourceDTO.responeStart > 0 || initFirstEntry){
		        	responseStartBy = (long)nvResourceDTO.responeStart;
		        	if (nvResourceDTO.responeStart > 0 || initFirstEntry)
		        		responseBy = (long)(nvResourceDTO.responseEnd - nvResourceDTO.responeStart);
		        }
	        }
	
	        // Every metric's merge is called exactly once per raw resource, with -1 for skipped
	        // values.
	        aggResource.getDomainLookup().merge(domainLookupBy);
	        aggResource.getDomainLookupStart().merge(domainLookupStartBy);
	        aggResource.getConnection().merge(connectionBy);
	        aggResource.getConnectionStart().merge(connectionStartBy);
	        aggResource.getResponse().merge(responseBy);
	        aggResource.getResponseStart().merge(responseStartBy);
	        aggResource.getRedirect().merge(redirectBy);
	        aggResource.getRedirectStart().merge(redirectStartBy);
	        aggResource.getSecureConnectionStart().merge(secureConnectionStartBy);
	        aggResource.getFetchStart().merge(fetchStartBy);
	        aggResource.getRequestStart().merge(requestStartBy);
	}
	
	/**
	 * Reads each row's "value" column as comma-separated resource lines and groups them by host
	 * plus path, so query strings, scheme and port do not split one resource into several. After
	 * averaging, the groups go to getAggregateResourceFromRawDataInternal. The result set belongs
	 * to the caller and is only read here. Any exception gives null.
	 */
	public NVAggResourceDTO[] getAggregateResourceFromRawData(ResultSet rs, int pageId){

		// Raw HashMap: keys are host+path strings and values are running aggregates.
		HashMap<String, NVAggResourceDTO> aggRes = new HashMap();

		try {
			while (rs.next())
            {
                // A null value column throws here, and the whole call ends in the catch, returning
                // null.
                String[] resourceLines = rs.getString("value").split(",");
                
                for (int i = 0; i < resourceLines.length; i++)
                {
                    NVResourceDTO nvResourceDTO = getResourceEntry(resourceLines[i]);
                    if (nvResourceDTO == null)
                        continue;
                    	
					URL requestUrl; 
					
					try{
					 // The name was decoded by getResourceEntry. Relative or "-" names are skipped
					 // here instead of failing the whole call.
					 requestUrl = new URL(nvResourceDTO.name);
					}catch(Exception ex){
						continue;
					}
					String logicalUrlName=requestUrl.getHost()+requestUrl.getPath();
                    
					NVAggResourceDTO content;
					if (aggRes.containsKey(logicalUrlName))
					{
						content = aggRes.get(logicalUrlName);
					}
					else
					{
						content = new NVAggResourceDTO();
						content.setName("http://" + requestUrl.getHost() + "" + requestUrl.getPath());
						content.setInitiatorType("Others");
						aggRes.put(logicalUrlName, content);
					}
                        
						// i == 0 marks the first resource line of each row, so that line's
						// zero-valued metrics are merged as values instead of -1.
						mergeAggregateResourceInfo(nvResourceDTO, content, i == 0);
                }
            }
			
			Set<String> keys = aggRes.keySet();

			ArrayList<String> keyList = new ArrayList<String>();
			keyList.addAll(keys);
			
			// Every group is finalised before the pattern merge, because the merge reads .avg
			// values.
			for(String keyVal : keyList)
			{
				NVAggResourceDTO content = aggRes.get(keyVal);
				content.getStartTime().setAvg();
				content.getDuration().setAvg();
				content.getRedirectStart().setAvg();
				content.getRedirect().setAvg();
				content.getDomainLookupStart().setAvg();
				content.getDomainLookup().setAvg();
				content.getFetchStart().setAvg();
				content.getConnectionStart().setAvg();
				content.getSecureConnectionStart().setAvg();
				content.getConnection().setAvg();
				content.getRequestStart().setAvg();
				content.getResponseStart().setAvg();
				content.getResponse().setAvg();
			}

			
			// Pattern merging and threshold filtering happen in the shared internal method.
			NVAggResourceDTO[] aggResArray = getAggregateResourceFromRawDataInternal(aggRes, pageId);
			
			return aggResArray;
        
		} catch (Exception e) {
			Log.stackTraceLog(className, "getAggregateResource", "", "", "Exception in parsing raw records, exception - ", e);
		}
		
		return null;
	}
	
	/**
	 * Sorts the aggregates by average start time, then by descending request count. It merges the
	 * pattern-matching keys into the first matching aggregate (mutating that map value) and keeps
	 * the others that reach minRequestPct of the reference count. The merged entry, if any, is the
	 * first element. A page without a pattern gives an empty array, and other exceptions return
	 * whatever was collected so far.
	 */
	public NVAggResourceDTO[] getAggregateResourceFromRawDataInternal(HashMap<String, NVAggResourceDTO> aggRes, int pageId){
		
ArrayList<NVAggResourceDTO> content = new ArrayList<NVAggResourceDTO>();

try {
	HashMap<String, NVAggResourceDTO> map = aggRes;
	
	Set<String> keySet = map.keySet();
	
	ArrayList<String> keyList = new ArrayList<String>();
	keyList.addAll(keySet);
	
	// The map, and so the key order, is fixed before sorting. The anonymous comparator reads
	// aggregates from map by key.
	Collections.sort(keyList, new Comparator<String>() {
		@Override
		public int compare(String s1, String s2) 
		{
			NVAggResourceDTO p1 = map.get(s1);
			NVAggResourceDTO p2 = map.get(s2);
	      
			// The difference is cast to int, so average start times less than 1 ms apart compare
			// as equal, and neither the count tie-break nor the ascending order separates them.
			// Example: 10.4 versus 10.0 returns 0.
			if(p2.getStartTime().avg != p1.getStartTime().avg)//ascending order
				return (int)(p1.getStartTime().avg - p2.getStartTime().avg);
			else
				return (int)(p2.getDuration().count - p1.getDuration().count);
		}
	});
	
	double countVal = 0;
	long maxRequestCount = 0;

	boolean initFirstEntry = true;
	int firstN = 0;
	
	double startTime;
	
	ArrayList<Boolean> isVisitedPattern = new ArrayList<Boolean>();
	NVAggResourceDTO mergedEntry = null;
	
	NVAggResourceDTO objAggRes = null;
	NVAggResourceDTO[] aggResArray = new NVAggResourceDTO[0];
	// Checking if pattern got applied on this page or not
	if(NVDataContainer.pageHash.get(pageId+"").getcompiledPattern() == null){
		// No pattern means nothing can be merged, so an empty array is returned without any
		// threshold filtering.
		return aggResArray;
	}
	Pattern regPattern = NVDataContainer.pageHash.get(pageId+"").getcompiledPattern() ;  
	
for(String keyVal : keyList)
{
		 objAggRes = map.get(keyVal);

		// Average start time in milliseconds. After the first match, keys starting after 20 ms are
		// not considered for merging.
		startTime	= objAggRes.getStartTime().avg;
		countVal	= objAggRes.getDuration().count;
		
		// once the first entry is taken, skip entries starting after 20
		if(!(initFirstEntry == true) && (startTime > 20))
		{			
			continue;
		}

		//Compare pagePattern with userPattern -
		Matcher match = regPattern.matcher(keyVal);
		// Matched keys are flagged true and unmatched keys false, for the final loop.
		if(!match.lookingAt()){
			isVisitedPattern.add(false);
			continue;
		}
		isVisitedPattern.add(true);
		
		// total request count, needed to calculate minimum request percentage
		maxRequestCount += countVal;

		// The first match's own map value becomes the merged entry, so merging below mutates that
		// aggregate in place, and it is added to the result straight away.
		if(initFirstEntry)
		{
			mergedEntry = map.get(keyVal);
			content.add(mergedEntry);
			
			initFirstEntry = false;
		}else{		
		
			// Later matches contribute their already-finalised averages as single samples, so each
			// merged resource counts once, whatever its own request count.
			mergedEntry.getStartTime().merge(objAggRes.getStartTime().avg);
			mergedEntry.getDuration().mergeOnZero(objAggRes.getDuration().avg);			
			mergedEntry.getRedirectStart().merge(objAggRes.getRedirectStart().avg);			
			mergedEntry.getRedirect().merge(objAggRes.getRedirect().avg);			
			mergedEntry.getDomainLookupStart().merge(objAggRes.getDomainLookupStart().avg);			
			mergedEntry.getDomainLookup().merge(objAggRes.getDomainLookup().avg);			
			mergedEntry.getFetchStart().merge(objAggRes.getFetchStart().avg);			
			mergedEntry.getConnectionStart().merge(objAggRes.getConnectionStart().avg);			
			mergedEntry.getSecureConnectionStart().merge(objAggRes.getSecureConnectionStart().avg);			
			mergedEntry.getConnection().merge(objAggRes.getConnection().avg);			
			mergedEntry.getRequestStart().merge(objAggRes.getRequestStart().avg);			
			mergedEntry.getResponseStart().merge(objAggRes.getResponseStart().avg);			
			mergedEntry.getResponse().merge(objAggRes.getResponse().avg);			
		}		
	}
	// setAvg turns the accumulated merges into the merged entry's final averages.
	if(mergedEntry != null){
	 mergedEntry.getStartTime().setAvg();
	 mergedEntry.getDuration().setAvg();
	 mergedEntry.getRedirectStart().setAvg();
	 mergedEntry.getRedirect().setAvg();
	 mergedEntry.getDomainLookupStart().setAvg();
	 mergedEntry.getDomainLookup().setAvg();
	 mergedEntry.getFetchStart().setAvg();
	 mergedEntry.getConnectionStart().setAvg();
	 mergedEntry.getSecureConnectionStart().setAvg();
	 mergedEntry.getConnection().setAvg();
	 mergedEntry.getRequestStart().setAvg();
	 mergedEntry.getResponseStart().setAvg();
	 mergedEntry.getResponse().setAvg();
	}else{
		// no entry matched the pattern, use the highest request count as reference
		 for(String keyVal : keyList)
		     {			
				// No match, so initFirstEntry is still true and every key competes. The reference
				// count becomes the single largest request count.
				startTime = (int) map.get(keyVal).getStartTime().avg;
				countVal = (int) map.get(keyVal).getDuration().count;
				
				if(!(initFirstEntry == true) && (startTime > 20))
				{			
					continue;
				}
				
				if(maxRequestCount < countVal)
					maxRequestCount = (int) countVal;				
			}

	}
	Log.debugLog(className, "getAggregateResourceFromRawDataInternal", "", "","maxRequestCount = " + maxRequestCount)		;

	// Walks the sorted keys again. Count advances once per key while checking the flags recorded
	// above.
	int Count = 0;
    for(String keyVal : keyList)
    {
		objAggRes = map.get(keyVal);
		//need to discard entries below the minimum request percentage
		countVal = (int) objAggRes.getDuration().count;
		// With a merged entry, flagged keys are skipped, and that includes the merged entry's own
		// key, so it is not added twice. Other keys need count × 100 / maxRequestCount ≥ 20.
		// Example: a sum of 500 keeps 100 (20%) and drops 90 (18%).
		if(mergedEntry != null){
			// entries matching the pattern are already merged into the first entry
			if((!(isVisitedPattern.size() < ++Count) && isVisitedPattern.get(Count-1)) || ((int) countVal * 100)/maxRequestCount < minRequestPct)
				continue;
			content.add(objAggRes);

		}else{
			// A zero reference count keeps every key, because the division is never reached. The
			// division here is in double, so 19.9% is dropped.
			if(maxRequestCount == 0 || (countVal *100)/maxRequestCount >= minRequestPct)
				content.add(aggRes.get(keyVal));
		}		
	} 
} catch (Exception e) {
	Log.stackTraceLog(className, "", "", "", "Exception - ", e);
}	
		 // Reached after success and after a logged exception alike. In the exception case, only
		 // the entries gathered before the failure are returned.
		 return content.toArray(new NVAggResourceDTO[content.size()]);
	}
	
public String getHarpPath(HAR HAR, String name)
	{
		// The returned path drops the "<work path>/webapps" prefix, which convertHARFiletoJSON
		// adds back.
		final String tmpPath = Config.getWorkPath() + "/webapps/netvision/logs/tmp";
		
		if (name == null)
			name = "";
		
		File tmpDir = new File(tmpPath);
		// mkdir creates only the last directory level, so the parent logs directory must already
		// exist.
		if(!tmpDir.isDirectory())
		{
			if(!tmpDir.mkdir())
			{
				Log.errorLog(className, "getHarpPath", "", "", "Failed to create tmp directory");
				return null;
			}
		}
		
		// The millisecond timestamp keeps repeated saves for the same name apart. A null name
		// gives a file name that starts with "_".
		final String filename =  name + "_" + new Date().getTime() + ".harp";
		final String fullPath = tmpPath + "/" + filename;
		File file = new File(fullPath);
		
		// The JSON is wrapped as a call to onInputData. convertHARFiletoJSON strips the
		// "onInputData(" and ");" text again on read.
		String data = "onInputData(\n\n" + HAR.toString() + "\n);";


                try
			(
				FileWriter out = new FileWriter(file);
				BufferedWriter bw = new BufferedWriter(out)
			)
			{
				bw.write(data); 
                }catch(Exception ex) {
			Log.stackTraceLog(className, "getHarpPath", "", "", "Failed to save harp file - exception - ", ex);
			return null;
		}	

		return "/netvision/logs/tmp" + "/" + filename;

	}

	/**
	 * Finds the page-table row whose page instance equals pageInstance, searching the first 100
	 * pages of the session. It returns null when there is no match or on any exception.
	 */
	public NVPageTableDTO getPageStat(String sessionKey, long startTime, long endTime, BigDecimal testRun, NVBreadCrumbs breadCrumbs, NVReportQuery nvreportQuery, int pageInstance){

		Log.debugLog(className, "getPageStat", "", "", "Method starts");
		
		int baseLimit = 100, numberLimit = 100;
		StringBuffer msgBuffer = new StringBuffer("");
		
		Object[] objArr = null;

		try{
			// Start times within the last 2 hours (7200 s, comparing current epoch seconds minus
			// Config.getCavEpochDiff() with startTime) are first looked up among active sessions.
			if((System.currentTimeMillis() / 1000) - Config.getCavEpochDiff() - startTime < 60*60*2)
				objArr = new NVActiveSesssionsStat(nvreportQuery).getActiveSessionPageDetails(sessionKey, "page", baseLimit, "data", numberLimit, 0, testRun, "false", breadCrumbs, msgBuffer, startTime, endTime);

			if(objArr == null)
			{
				// Older ranges, or an active-session lookup that returned null, fall back to the
				// stored page details with the same limit of 100.
				objArr = new NVPageStat().getPagesDetail(testRun, numberLimit, 0, breadCrumbs, startTime, endTime);
			}

			// Index 1 of the returned array holds the page rows. A different shape throws
			// ClassCastException, which the catch turns into null.
			ArrayList<NVPageTableDTO> listPageData= (ArrayList<NVPageTableDTO>)objArr[1];

			if(listPageData == null)
				return null;
			
			for(int i = 0; i < listPageData.size(); i++){
				if(pageInstance == listPageData.get(i).getPageInstance()) 
					return listPageData.get(i);
			}

			return null;
      		}catch (Exception e){
        		Log.stackTraceLog("NVResourceHar", "getHarpPath", "", "", "Failed to save harp file - exception - ", e);
        		Log.stackTraceLog(className, "", "", "", "Exception - ", e);
        	}

		return null;

	}
	
	/**
	 * Adds the page statistics to the HAR as "_page_timings" through a JSON round-trip. Gson
	 * serialises the DTO and json-simple parses both documents, then Gson rebuilds a HAR that
	 * getHarpPath writes. isRawData selects the DTO type; a mismatched object fails the cast and
	 * ends in the NullPointerException branch.
	 */
	public String mergePageTimingsInHar(HAR har, Object nvpageTable, String name, boolean isRawData){
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		JSONObject harJson = null;
		JSONParser parser = new JSONParser();
		JSONObject pagejson = null;
		try{
			
			if(isRawData)
				pagejson = (JSONObject) parser.parse(gson.toJson((NVPageTableDTO) nvpageTable, NVPageTableDTO.class));
			else
				pagejson = (JSONObject) parser.parse(gson.toJson((NVAggPageTableDTO) nvpageTable, NVAggPageTableDTO.class));
			
			// Relies on HAR.toString() producing the JSON text. A parse failure leaves harJson
			// null.
			harJson = (JSONObject) parser.parse(har.toString());
			
			harJson.put("_page_timings", pagejson);
		}catch(Exception ex){
			Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
		}
		
		// The rebuilt HAR is written to disk, and the return value is the web path from
		// getHarpPath (null if writing failed). A failed parse throws NullPointerException instead
		// of returning null.
		if(harJson != null)
			return getHarpPath(gson.fromJson(harJson.toJSONString(), HAR.class), name);
		else
			throw new NullPointerException();		
	}
	
	/**
	 * Treats two comma-separated OS id lists as equal when both are empty, or when they have the
	 * same length and every id in os1 appears in os2. Ids are compared as integers, so "01" equals
	 * "1". Non-numeric ids throw NumberFormatException.
	 */
	public boolean compareOSIDs(String os1, String os2){
		
		
		if((os1+os2).equals("")){ // if no os id is given
			return true;
		}
		
		if(os1.equals("") || os2.equals("")){ //if anyone resource json has not os id then return false, because we are not able to compare
			return false;
		}
		
		// Example: "1,2" against "2,1" is true. "1,1" against "1,2" is also true, because only
		// presence and equal length are checked.
		String refIDs[] = os1.split(",");
		String inpIDs[] = os2.split(",");
		
		if(refIDs.length != inpIDs.length)
			return false; 
		
		// every ref id has to be present among the input ids
		for(int r = 0; r < refIDs.length; r++){
			// Linear search per reference id. The lists are short id sets.
			boolean matched = false;
			for(int i = 0; i < inpIDs.length; i++){
				if(Integer.parseInt(refIDs[r]) == Integer.parseInt(inpIDs[i])){
					matched = true;
					break;
				}
			}
			if(!matched)
				return false;
		}
		
		return true;
		
		
	}
	
	/**
	 * Maps a type name to a Gson target class. Unknown names return null without parsing.
	 */
	public Object convertJSONtoObject(String typeOfObject, String jsonStr){
		Gson gson = new Gson();
		switch(typeOfObject){
			case "NVPageTableDTO":
				return gson.fromJson(jsonStr, NVPageTableDTO.class);
			case "NVAggPageTableDTO":
				return gson.fromJson(jsonStr, NVAggPageTableDTO.class);
			case "HAR":
				return gson.fromJson(jsonStr, HAR.class);
		}
		return null;
		
	}
	
	//This function is converting the JSON from HAR Path
	public JSONObject convertHARFiletoJSON(String harPath) throws IOException{
		
		// harPath is the web path from getHarpPath, starting with "/netvision/...", so prefixing
		// the work path and "/webapps" gives the file location.
		String path = Config.getWorkPath() + "/webapps" + harPath;
	
		if(path.indexOf(".harp") == 0)
			path = path + ".harp";
		
		Log.debugLog(className, "convertHARFiletoJSON", "", "", "Looking for in path : " + path);
		
		File file = new File(path);
		if (file.exists())
		{				
			JSONParser parser = new JSONParser();
			String data = "";
			String fullData = "";

			// Lines are joined without newlines. That is enough for JSON, where whitespace between
			// tokens does not matter.
			try(BufferedReader in = new BufferedReader(new FileReader(file)))
			{
				while ((data = in.readLine()) != null)
				{
					fullData = fullData + data;
				}
			}

			// Removes the onInputData wrapper written by getHarpPath. replace removes every
			// occurrence, not only the outer one.
			fullData = fullData.replace("onInputData(", "");
			fullData = fullData.replace(");", "");

			try
			{
				return (JSONObject) parser.parse(fullData);
			}catch(Exception ex){
				Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
			}			
		}
		
		Log.debugLog(className, "getExistingHAR", "", "", "HAR File not found");
		return null;
	}
	
	public NVAggResourceDTO[] getAggregateResourceFromRawDataBaseLine(String usersessionDataLine, int pageId){
		HashMap<String, NVAggResourceDTO> aggRes = new HashMap();

		try {
				// A single record, so i == 0 marks only the first resource line of the whole
				// input.
				String[] resourceLines = usersessionDataLine.split(",");
                
                for (int i = 0; i < resourceLines.length; i++){
                    NVResourceDTO nvResourceDTO = getResourceEntry(resourceLines[i]);
                    if (nvResourceDTO == null)
                        continue;                  
					 // The name was already decoded by getResourceEntry, and getUrl decodes again
					 // before parsing.
					 String logicalUrlName= getUrl(nvResourceDTO.name);
					NVAggResourceDTO content;
					if (aggRes.containsKey(logicalUrlName))
					{
						content = aggRes.get(logicalUrlName);
					}
					else
					{
						content = new NVAggResourceDTO();
						content.setName(logicalUrlName);
						content.setInitiatorType("Others");
						aggRes.put(logicalUrlName, content);
					}
					// Same merge rules as the raw path, with the first line forced to contribute
					// values.
					mergeAggregateResourceInfo(nvResourceDTO, content, i == 0);
                }
			
			Set<String> keys = aggRes.keySet();
			ArrayList<String> keyList = new ArrayList<String>();
			keyList.addAll(keys);
			
			for(String keyVal : keyList)
			{
				NVAggResourceDTO content = aggRes.get(keyVal);
				content.getStartTime().setAvg();
				content.getDuration().setAvg();
				content.getRedirectStart().setAvg();
				content.getRedirect().setAvg();
				content.getDomainLookupStart().setAvg();
				content.getDomainLookup().setAvg();
				content.getFetchStart().setAvg();
				content.getConnectionStart().setAvg();
				content.getSecureConnectionStart().setAvg();
				content.getConnection().setAvg();
				content.getRequestStart().setAvg();
				content.getResponseStart().setAvg();
				content.getResponse().setAvg();
			}
			
			NVAggResourceDTO[] aggResArray = getAggregateResourceFromRawDataInternal(aggRes, pageId);
			
			return aggResArray;
        
		} catch (Exception e) {
			Log.stackTraceLog(className, "getAggregateResource", "", "", "Exception in parsing raw records, exception - ", e);
		}		
		return null;
	}
	
	public String getUrl(String rawLogicalURL){
		try{
			String formattedURL = "";
			URL requestUrl = new URL(URLDecoder.decode(rawLogicalURL));				
			// getPort() is -1 when the URL names no port, so the default port is left out.
			if(requestUrl.getPort() > -1)
				formattedURL = "http://" + requestUrl.getHost() + ":" + requestUrl.getPort() + "" + requestUrl.getPath();
			else					
			    formattedURL = "http://" + requestUrl.getHost() + "" + requestUrl.getPath();
			return formattedURL;
		}catch(Exception e){
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
		}
		return rawLogicalURL;
	}
	
	/**
	 * Returns {page statistics, raw resources} for one page instance: index 0 is an NVPageTableDTO
	 * or null, and index 1 is an NVResourceDTO[] or null.
	 */
	public Object[] getSinglePageBaseline(BigDecimal testRun, String pageId, long startTime, long endTime, NVReportQuery nvReportQuery, String sessionKey){
		
		Object[] retObj = new Object[2];
		// pageId is parsed as an int and used as the page instance for both lookups. A non-numeric
		// id throws before anything is fetched.
		NVResourceDTO[] resources = getResources(testRun, Integer.parseInt(pageId), startTime, endTime);
		NVPageTableDTO singlePageStats = getPageStat(sessionKey, startTime, endTime, testRun, null, nvReportQuery, Integer.parseInt(pageId)); 
		
		retObj[0] = singlePageStats;
		retObj[1] = resources;
		
		return retObj;		
	}

	/**
	 * Maps a file extension to a MIME type for HAR content. Keys include the leading dot and are
	 * case-sensitive, so getHarEntry finds ".JS" nowhere. Both ".Z" and ".z" are listed for that
	 * reason. Instance-initialiser syntax fills the map once, when the class is initialised.
	 */
	private static final HashMap<String, String> EXTENSION = new HashMap<String, String>()
                {
                        {
                           put(".abs", "audio/x-mpeg");
                                put(".ai", "application/postscript");
                           put(".aif", "audio/x-aiff");
                           put(".aifc", "audio/x-aiff");
                           put(".aiff", "audio/x-aiff");
                           put(".aim", "application/x-aim");
                           put(".amf", "application/x-amf");
                           put(".art", "image/x-jg");
                                put(".asf", "video/x-ms-asf");
                           put(".asx", "video/x-ms-asf");
                                put(".au", "audio/basic");
                           put(".avi", "video/x-msvideo");
                                put(".avx", "video/x-rad-screenplay");
                               put(".bcpio", "application/x-bcpio");
                     put(".bin", "application/octet-stream");
                           put(".bmp", "image/bmp");
                              put(".body", "text/html");
                           put(".cdf", "application/x-cdf");
                           put(".cer", "application/x-x509-ca-cert");
                           put(".class", "application/java");
                           put(".cpio", "application/x-cpio");
                           put(".csh", "application/x-csh");
                           put(".css", "text/css");
                           put(".dib", "image/bmp");
                           put(".doc", "application/msword");
                           put(".dtd", "text/plain");
                           put(".dv", "video/x-dv");
                           put(".dvi", "application/x-dvi");
                           put(".eps", "application/postscript");
                           put(".etx", "text/x-setext");
                           put(".exe", "application/octet-stream");
                           put(".gif", "image/gif");
                           put(".gtar", "application/x-gtar");
                           put(".gz", "application/x-gzip");
                           put(".hdf", "application/x-hdf");
                           put(".hqx", "application/mac-binhex40");
                           put(".htc", "text/x-component");
                           put(".htm", "text/html");
                           put(".html", "text/html");
                           put(".hqx", "application/mac-binhex40");
                           put(".ief", "image/ief");
                           put(".jad", "text/vnd.sun.j2me.app-descriptor");
                           put(".jar", "application/java-archive");
                           put(".java", "text/plain");
                           put(".jnlp", "application/x-java-jnlp-file");
                           put(".jpe", "image/jpeg");
                           put(".jpeg", "image/jpeg");
                           put(".jpg", "image/jpeg");
                           put(".js", "text/javascript");
                           put(".jsf", "text/plain");
                           put(".jspf", "text/plain");
                           put(".kar", "audio/x-midi"); // midi w/ karaoke words
                           put(".latex", "application/x-latex");
                           put(".m3u", "audio/x-mpegurl");
                           put(".mac", "image/x-macpaint");
                           put(".man", "application/x-troff-man");
                           put(".me", "application/x-troff-me");
                           put(".mid", "audio/x-midi"); // midi
                           put(".midi", "audio/x-midi");
                           put(".mif", "application/x-mif");
                           put(".mov", "video/quicktime");
                           put(".movie", "video/x-sgi-movie");
                           put(".mp1", "audio/x-mpeg"); // m1a /layer 1
                           put(".mp2", "audio/x-mpeg"); // m2a /layer 2
                           put(".mp3", "audio/x-mpeg"); // m3a /layer 3 (also known as just plain MP3)
                           put(".mpa", "audio/x-mpeg");
                           put(".mpe", "video/mpeg");
                           put(".mpeg", "video/mpeg");
                           put(".mpega", "audio/x-mpeg");
                           put(".mpg", "video/mpeg");
                           put(".mpv2", "video/mpeg2");
                           put(".ms", "application/x-wais-source");
                           put(".nc", "application/x-netcdf");
                           put(".oda", "application/oda");
                           put(".pbm", "image/x-portable-bitmap");
                           put(".pct", "image/pict");
                           put(".pdf", "application/pdf");
                           put(".pgm", "image/x-portable-graymap");
                           put(".pic", "image/pict");
                           put(".pict", "image/pict");
                           put(".pls", "audio/x-scpls");
                           put(".png", "image/png");
                           put(".pnm", "image/x-portable-anymap");
                           put(".pnt", "image/x-macpaint");
                           put(".ppm", "image/x-portable-pixmap");
                           put(".ps", "application/postscript");
                           put(".psd", "image/x-photoshop");
                           put(".qt", "video/quicktime");
                           put(".qti", "image/x-quicktime");
                           put(".qtif", "image/x-quicktime");
                           put(".ras", "image/x-cmu-raster");
                           put(".rgb", "image/x-rgb");
                           put(".rm", "application/vnd.rn-realmedia");
                           put(".roff", "application/x-troff");
                           put(".rtf", "application/rtf");
                           put(".rtx", "text/richtext");
                           put(".sh", "application/x-sh");
                           put(".shar", "application/x-shar");
                           put(".smf", "audio/x-midi");
                           put(".sit", "application/x-stuffit");
                           put(".snd", "audio/basic");
                           put(".src", "application/x-wais-source");
                           put(".sv4cpio", "application/x-sv4cpio");
                           put(".sv4crc", "application/x-sv4crc");
                           put(".swf", "application/x-shockwave-flash");
                           put(".t", "application/x-troff");
                           put(".tar", "application/x-tar");
                           put(".tcl", "application/x-tcl");
                           put(".tex", "application/x-tex");
                           put(".texi", "application/x-texinfo");
                           put(".texinfo", "application/x-texinfo");
                           put(".tif", "image/tiff");
                           put(".tiff", "image/tiff");
                           put(".tr", "application/x-troff");
                           put(".tsv", "text/tab-separated-values");
                           put(".txt", "text/plain");
                           put(".ulw", "audio/basic");
                           put(".ustar", "application/x-ustar");
                           put(".xbm", "image/x-xbitmap");
                           put(".xml", "text/xml");
                           put(".xpm", "image/x-xpixmap");
                           put(".xsl", "text/xml");
                           put(".xwd", "image/x-xwindowdump");
                           put(".wav", "audio/x-wav");
                           put(".svg", "image/svg+xml");
                           put(".svgz", "image/svg+xml");
                           put(".wbmp", "image/vnd.wap.wbmp");
                           put(".wml", "text/vnd.wap.wml");
                           put(".wmlc", "application/vnd.wap.wmlc");
                           put(".wmls", "text/vnd.wap.wmlscript");
                           put(".wmlscriptc", "application/vnd.wap.wmlscriptc");
                           put(".wrl", "x-world/x-vrml");
                           put(".Z", "application/x-compress");
                           put(".z", "application/x-compress");
                           put(".zip", "application/zip");
						   put(".c", "text/plain");
						   put(".h", "text/plain");
						   put(".capture", "text/plain");
						   put(".detail", "text/plain");
						   put(".report", "text/plain");
						   put(".conf", "text/plain");

						   // Define other resource types
						   put(".xls", "application/msexcel");
						   put(".hessian", "application/x-hessian");
                        }
                };
   
}
