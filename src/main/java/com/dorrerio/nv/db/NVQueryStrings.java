/*
 * Builds SQL text for a per-client reporting database covering sessions, pages, events, heat maps,
 * replay, XHR calls, crashes and custom-metric filters. Every table name gets "_" plus the client
 * id, which getClientId reads from Config once and caches. Most builders put values straight into
 * the SQL text: string literals are quoted through escapeLiteral, and custom-metric filter rows
 * are normalised first by escapeFilterValues. The session and page builders near the end put "?"
 * placeholders in the text instead and collect the matching values in queryValues. A caller must
 * therefore build one of those queries, prepare it and call setQueryValues on the same instance
 * before building the next one, because each such builder clears the list. Most builders log their
 * finished query through Log before returning it.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVQueryUtils;
import com.dorrerio.nv.util.NVUtils;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Holds mutable per-instance state: the cached client id and the placeholder value list. Queries
 * built with placeholders bind correctly only when building and binding happen in sequence on the
 * same instance.
 */
public class NVQueryStrings {
	/**
	 * Passed as the source tag to every Log call in this class.
	 */
	String className = "NVQueryStrings";
	/**
	 * Takes the last path segment of the work environment path, e.g. "/a/b/work" gives "work".
	 * With no "/" in the path, lastIndexOf returns -1 and the whole path is kept. It is evaluated
	 * once, when the class is loaded.
	 */
	private static String controllerName = Config.getWorkEnvPath().substring(Config.getWorkEnvPath().lastIndexOf("/") + 1);
	/**
	 * This query gets all the session from rumsessiontable
	 */
	public final String ALL_SESSION = "select * from rumsessiontable";
	/**
	 * This query is returns country and region
	 */
	public final String GET_COUNTRY_REGION = "select country,region from nvlocationmetadatatable";
	/**
	 * Ends in "= " so the caller appends the location id directly after it.
	 */
	public final String WHERE_LOCATIONID = " where locationid = ";
	/**
	 * This query is to get sum count from session table
	 */
	public final String COUNT_SESSION = "select count(*) from rumsessiontable";
	/**
	 * This query is to order session by sessionstarttime in desc order
	 */
	public final String ORDER_BY_SESSION = " order by sessionstarttime desc";
	/**
	 * This query is get all pages
	 */
	public final String ALL_PAGES = "select * from rumpagetable";
	/**
	 * This query is get all locations
	 */
	public final String ALL_LOCATIONS = "select * from nvlocationmetadatatable";

	/**
	 * Counterpart of ALL_PAGES; the caller appends the client suffix and conditions.
	 */
	public final String COUNT_PAGES = "select count(*) from rumpagetable";
	/**
	 * This query is to order pages by navigationstarttime
	 */
	public final String ORDER_BY_PAGES = " order by navigationstarttime asc";
	/**
	 * This query is get all Metadata
	 */
	public final String ALL_METADATA = "select * from rummetadatatable";
	/**
	 * This query is to order metadata by entityname
	 */
	public final String ORDER_BY_ENTITYNAME = " order by entityname";
	/**
	 * This query is to order nvlocationmetadata by region and country
	 */
	public final String ORDER_BY_REGION = " order by region,country";
	/**
	 * Sessions between the selected start and end time
	 */
	public final String SESSION_PARAMS = " where sessionstarttime >= ? and sessionstarttime <= ?";
	/**
	 * This query is to get user intersting session
	 */
	public final String USER_INTERSTING_SESSIONS_PARTIAL = " ((interestingsessionflag & ( ";
	/**
	 * A mask expression goes between USER_INTERSTING_SESSIONS_PARTIAL and this piece, and a row
	 * matches when its flag shares any bit with the mask. For example, mask 6 and flag 4 give 4 &
	 * 6 = 4, which is not zero, so the row matches. createSessionFilterQuery places a "?" there.
	 */
	public final String USER_INTERSTING_SESSIONS_PARTIAL2 = ")) != 0)";
	/**
	 * This query is to get user intersting page
	 */
	public final String USER_INTERESTING_PAGE_PARTIAL = " ((interestingpageflag & ( ";
	/**
	 * Same bitwise any-match as the session pair, but applied to interestingpageflag.
	 */
	public final String USER_INTERESTING_PAGE_PARTIAL2 = ")) != 0)";
	
	/**
	 * This query is to get sessions which has any event present in its sessiontb
	 */
	public final String SESSIONS_WITH_ANY_EVENTS = " interestingsessionflag > 0 ";

	/**
	 * Selects the feedback columns of a session
	 */
	public final String ALL_SESSION_WITH_FEEDBACK = " select f_t.timestamp,f_t.pageid,f_t.name,f_t.emailid,f_t.contact,f_t.comments from rumpagetable_";
	/**
	 * Joins the page table with the feedback table
	 */
	public final String FEEDBACK_AND_SESSION_TABLE = " p inner join nvfeedbacktable_";
	/**
	 * Built as ALL_SESSION_WITH_FEEDBACK + client id + FEEDBACK_AND_SESSION_TABLE + client id +
	 * FEEDBACK_SI + sid. The aliases p and f_t are defined by these pieces, and the sid is
	 * appended as a bare number.
	 */
	public final String FEEDBACK_SI = " f_t on p.sid=f_t.sid and p.pageinstance=f_t.pageinstance where f_t.sid= ";
	/**
	 * Appended after the sid to narrow the feedback rows to a single page instance.
	 */
	public final String FEEDBACK_PAGEINSTANCE = " and f_t.pageinstance = ";
	
	/**
	 * This Query is to fetch records of the page from rumpagetable with filter as per the session
	 */
	public final String PAGES_FILTER_BY_SESSION = " where sid=? ";
	/**
	 * Separator between a table name and the client id
	 */
	public final String QUERY_STR_SEPERATOR = "_";
	/**
	 * Limit and offset arguments
	 */
	public final String OFFSET_ARGUMENTS = " LIMIT ? OFFSET ?";
	/**
	 * WHERE and AND start with a space so they can be concatenated straight onto a preceding
	 * fragment.
	 */
	public final String WHERE = " where";
	public final String AND = " and";

	/**
	 * Filter codes used by createSessionFilterQuery, which compares the numeric part of each
	 * applied filter "code:value" against them. Only some of these codes have a branch there; any
	 * other code is logged and skipped.
	 */
	private int ENTRY_PAGEID = 0;
	/**
	 * The exit-page code is compared as text before any number parsing. createSessionFilterQuery
	 * maps it to -1 internally.
	 */
	private String EXIT_PAGEID = "0x";
	private int BROWSER_ID = 1;
	private int LOCATION_ID = 2;
	private int ACCESS_TYPE = 3;
	private int SCREEN_RESOLUTION = 4;
	private int CONTAINING_PAGES = 5;
	private int MASK = 6;
	private int BPEXIT_PAGE = 7;
	private int PAGE_EVENTS = 8;
	private int BP_ABANDONED = 9;
	private int USER_DATA_VALUE = 10;
	private int URL_DATA = 11;
	private int CHANNEL_NAME = 12;
	private int LOGIN_ID = 13;
	private int SESSION_ID = 14;
	private int CLIENT_IP = 15;
	private int DATA_FILTER = 16;
	private int PAGE_COUNT = 17;
	private int SESSION_DURATION = 18;
	private int DEVICE_TYPE = 19;
	private int STORE_NAME = 20;
	private int TERMINAL_ID = 21;
	private int TIME_TO_LOAD = 22;
	private int DOM_COMPLETE = 23;
	private int STORE_ID = 24;
	private int SBC_URL = 25;
	private int ASSOCIATE_ID = 26;
	private int PLATFORM = 27;
	private int USER_SEGMENT = 28;
	private int TRANSACTION_ID = 29;
	private int ORDER_TOTAL = 30;
	private int ORDER_COUNT = 31;

	String containingPages = "";
	String nonContainingPages = "";
	/**
	 * An empty value means the client id has not been read yet; getClientId fills it on the first
	 * call.
	 */
	private String clientID = "";

	private final String HEATMAP_QUERY = "select xpos, ypos, count(*) from rumuseractiontable";
	private final String HEATMAP_CONDITION = " and eventtype <1000 and xpos >= 0 and ypos >= 0 group by xpos, ypos ";

	private final String REPLAY_QUERY = "select pageid, pageinstance, id, idtype, elementtype, elementsubtype, value , timestamp, eventtype, prevvalue," + " xpos, ypos, height, width, iframeid ,flags,attr from rumuseractiontable";

	private final String ADD_CHECKPOINT_QUERY = "insert into nvcheckpointtable";
	private final String DELETE_CHECKPOINT_QUERY = "delete from nvcheckpointtable";
	private final String MAX_CHECKPOINT_QUERY = "select max(CPID) from nvcheckpointtable";
	private final String CHECKPOINT_DATA_QUERY = "select * from nvcheckpointtable";

	private final String ADD_EVENTNAME_QUERY = "insert into nveventstable";
	private final String DELETE_EVENTNAME_QUERY = "delete from nveventstable";
	private final String MAX_EVENTNAME_QUERY = "select max(Mask) from nveventstable";
	private final String EVENTNAME_DATA_QUERY = "select * from nveventstable";
	private final String EVENTNAME_CHECK_QUERY = "select name from nveventstable";
	/**
	 * SELECT_EVENT_DESCRIPTION and WHERE_NAME carry no client suffix or "where" keyword, so the
	 * caller supplies both.
	 */
	public final String SELECT_EVENT_DESCRIPTION = "select description from nveventstable";
	public final String WHERE_NAME = " name = ";
/**
 * To get all nvdomtable data
 */
	private final String NVDOM_DATA_QUERY = "select * from nvdomtable";

	/**
	 * No setup is done here. The client id is loaded lazily on first use, and queryValues starts
	 * empty.
	 */
	public NVQueryStrings() {

	}

	
	/**
	 * Selects from rumQueryStr's table for one session, with navigationstarttime inside the
	 * inclusive window. Whatever columns rumQueryStr selects are returned, and whereClause does
	 * not appear in the text. Example: "select count(*) from rumpagetable", client 12, sid 5,
	 * window 100..200 gives "select count(*) from rumpagetable_12 where sid=5 and
	 * navigationstarttime >= 100 and navigationstarttime <= 200".
	 */
	public String createCountQuery(String rumQueryStr, String whereClause, long startTime, long endTime, BigDecimal sid) {
		String sesionCountQuery = "";

		String allSessionString = rumQueryStr + "_" + getClientId() + " where sid=" + sid + " and navigationstarttime >= " + startTime + " and navigationstarttime <= " + endTime;

		sesionCountQuery = allSessionString;

		Log.debugLogAlways(className, "createCountQuery", "", "", "Query - " + sesionCountQuery);
		return sesionCountQuery;

	}

	/**
	 * Left-joins one session's pages in the window (Inq1) with a per-pageinstance comma list of
	 * event ids from the events record table (Inq2), so pages without events keep a null
	 * eventlist. filterCondition is appended directly after the ON condition and must bring its
	 * own leading space and keyword. In the paged branch no space is added before it.
	 */
	public String createQuery(String rumQueryStr, String whereClause, String filterCondition, String orderBy, long startTime, long endTime, BigDecimal sid, int limit, int offset) {
		String sesionPageStringQuery = "";

		String allSessionString = rumQueryStr + "_" + getClientId() + " where sid =" + sid + " and navigationstarttime >= " + startTime + " and navigationstarttime <= " + endTime;
		// string_agg with the ::text cast builds the comma list. Grouping by sid and pageinstance
		// yields one list per page instance of the session.
		String eventQueryStr = " select sid, string_agg(eventid::text, ',') as eventlist,pageinstance from nveventsrecordtable_" + getClientId() + " where timestamp >= " + startTime + " and timestamp <= " + endTime + " and sid = " + sid + " group by nveventsrecordtable" + "_" + getClientId()
				+ ".sid,pageinstance";
		// Only a limit of exactly 100 adds LIMIT/OFFSET; any other value returns every matching
		// row.
		if (limit == 100) {
			sesionPageStringQuery = " Select Inq1.*, Inq2.eventlist from (" + allSessionString + ") Inq1 left join (" + eventQueryStr + ") Inq2 on " + "Inq1.pageinstance = Inq2.pageinstance" + filterCondition + " LIMIT " + limit + " OFFSET " + offset;
		} else {
			sesionPageStringQuery = " Select Inq1.*, Inq2.eventlist from (" + allSessionString + ") Inq1 left join (" + eventQueryStr + ") Inq2 on " + "Inq1.pageinstance = Inq2.pageinstance " + filterCondition;
		}

		Log.debugLogAlways(className, "createQuery", "", "", "Query - " + sesionPageStringQuery);
		return sesionPageStringQuery;

	}

	/**
	 * Reads and trims the client id on the first call and caches it. While Config yields a blank
	 * id, the cache stays "" and Config is read again on each call. A null from Config.getClientId
	 * would throw at trim.
	 */
	private String getClientId() {
		if ("".equals(clientID))
			clientID = Config.getClientId().trim();
		return clientID;
	}

	/**
	 * Doubles single quotes so the value can sit inside '...' in SQL, e.g. O'Brien becomes
	 * O''Brien. Null is returned unchanged.
	 */
	private static String escapeLiteral(String value) {
		if (value == null)
			return null;
		return value.replace("'", "''");
	}

	/**
	 * Returns a copy in which each row array is cloned, so the caller's rows are not modified. Row
	 * 0 is a header and only its index 2 is quote-escaped. Every later row that is longer than 4
	 * is checked. Index 4 (the clientdataid) is re-rendered as a long, so " 07" becomes "7" and a
	 * non-number throws NumberFormatException. Index 6 must be blank, AND or OR. Numeric value
	 * types "1" and "2" get a whitelisted operator, and their value is normalised through
	 * BigDecimal, so "1e3" becomes "1000". A non-numeric value throws NumberFormatException.
	 */
	private static String[][] escapeFilterValues(String[][] filters) {
		if (filters == null)
			return null;
		String[][] copy = new String[filters.length][];
		for (int i = 0; i < filters.length; i++) {
			copy[i] = filters[i] == null ? null : filters[i].clone();
			if (copy[i] != null && copy[i].length > 2 && copy[i][2] != null)
				copy[i][2] = escapeLiteral(copy[i][2]);
			// Rows shorter than 5 entries skip every check below and keep only the quote escaping.
			if (i > 0 && copy[i] != null && copy[i].length > 4) {
				copy[i][4] = Long.toString(Long.parseLong(copy[i][4].trim()));
				if (copy[i].length > 6 && copy[i][6] != null && !copy[i][6].trim().isEmpty() && !copy[i][6].trim().equalsIgnoreCase("AND") && !copy[i][6].trim().equalsIgnoreCase("OR"))
					throw new IllegalArgumentException("Invalid filter operator - " + copy[i][6]);
				// Numeric rows go into the SQL unquoted, so both their operator and their value
				// are validated here rather than just escaped.
				if ("1".equals(copy[i][3]) || "2".equals(copy[i][3])) {
					copy[i][1] = numericOperator(copy[i][1]);
					copy[i][2] = new BigDecimal(copy[i][2].trim()).toPlainString();
				}
			}
		}
		return copy;
	}

	/**
	 * Trims the operator and accepts only the six comparisons. "exist" and anything else throw
	 * IllegalArgumentException.
	 */
	private static String numericOperator(String operator) {
		String op = operator.trim();
		if (!(op.equals("=") || op.equals(">") || op.equals("<") || op.equals(">=") || op.equals("<=") || op.equals("!=")))
			throw new IllegalArgumentException("Invalid filter operator - " + operator);
		return op;
	}
	
	/**
	 * Reads pre-aggregated click positions for one page. Per position it sums count, sessioncount
	 * and pageview, then keeps the top limit positions by summed count. The table stores seconds,
	 * so millisecond inputs are divided by 1000 with truncation: 5999 ms becomes 5. channel -1 and
	 * a null deviceType mean no filter on that column. A segment filter is added only for a
	 * nonzero segment_id, built by NVUtils.getSegmentFilterStr from the container's mask values
	 * and that single id.
	 */
	public String createHeatMapDataQuery(int pageId, String deviceType, int channel, long startTime, long endTime, int segment_id, int limit) 
	{

		int segmentMaskValues[];
		String segment_filter_str = "";
		int segmentIds[] = null;

		if(segment_id != 0)
		{
			segmentIds = new int[1];
			segmentIds[0] = segment_id;
			segmentMaskValues = NVDataContainer.getUserSegmentMaskValue();
			segment_filter_str = " segmentmask " + NVUtils.getSegmentFilterStr(segmentMaskValues,segmentIds);
		}
	
		String heatMapQueryStr = "select xpos, ypos, sum(count) as count, sum(sessioncount) as sessioncount, sum(pageview) as pageviews from NVAggregateHeatMapTable_" +getClientId();
	    String whereClause = heatMapQueryStr + " where " + "timestamp >= " + startTime/1000 +" and timestamp <= " + endTime/1000 + " AND  pageid = " + pageId;
		
		if (channel != -1)
			whereClause = whereClause + " and channel = " + channel;
		if (deviceType != null)
			whereClause = whereClause + " and devicetype = '" + escapeLiteral(deviceType) + "'";
		if(!segment_filter_str.equals(""))
			whereClause = whereClause +" and "+ segment_filter_str;
		// "count" here refers to the summed alias from the select list, so ordering is by total
		// clicks per position.
		String limitStr = " order by count desc limit " +limit;
		String finalHeatMapQueryStr = whereClause + " group by xpos, ypos " + limitStr;
		
		Log.debugLogAlways(className, "createHeatMapQuery", "", "", "Query- " + finalHeatMapQueryStr);
		return finalHeatMapQueryStr;
	}

	/**
	 * Returns a session's user actions from the given page instance onward (>=), within the
	 * inclusive window, with eventtype > 0. Rows are ordered by pageinstance and then timestamp so
	 * they can be played back in sequence. The text ends with ";" and is not meant to be extended.
	 */
	public String createReplayQuery(BigDecimal sid, int pageinstance, long startTime, long endTime) 
	{
		String newReplayQueryStr = REPLAY_QUERY + "_" + getClientId() + " where" + " sid = " + sid + " and" + " pageinstance >=" + pageinstance + " and" + " timestamp >= " + startTime + " and" + " timestamp <= " + endTime + " and"
				+ " eventtype >0 order by pageinstance,timestamp;";
		Log.debugLogAlways(className, "createReplayQuery", "", "", "Query- " + newReplayQueryStr);
		return newReplayQueryStr;
	}

	
	/**
	 * Looks up an event's mask by its quote-escaped name. This query is not logged.
	 */
	public String createGetMaskQuery(String name)
	{
		String getMaskQueryStr = "select mask from nveventstable"+"_" + getClientId()+ " where name = '" +escapeLiteral(name)+"'";
    	
    	return getMaskQueryStr;
	}
	
	/**
	 * select * from nveventstable
	 * @return query for all events of the client
	 */
	public  String createEventsQuery(){
		String finalEventsQuery = "";
		
		finalEventsQuery = EVENTNAME_DATA_QUERY;
		finalEventsQuery =  EVENTNAME_DATA_QUERY + "_" + getClientId();
		Log.debugLogAlways(className, "containingPageQuery", "", "", "query " + finalEventsQuery);
		return finalEventsQuery;
	} 
	
	/**
	 * select mask from nveventstable where strugglingflag = 1
	 */
	public String getMaskQuery()
	{
		// Selects the masks of the client's events whose strugglingflag is 1.
		return "select mask from nveventstable"+"_" + getClientId() +" where" +" strugglingflag = 1";
	}
	
	/**
	 * Looks up the business process id by quote-escaped name. An empty channel means any channel;
	 * a null channel throws at equals.
	 */
	public String getBPMaskQuerySPA(String bpName, String channel){
		String getBPMaskQuery = "select bpid from nvbussproctable"+"_" + getClientId() + " where bpname ='" +escapeLiteral(bpName)+"'";
	    	
	    	
	    		if(!channel.equals(""))
				getBPMaskQuery = getBPMaskQuery + " and channel = '" + escapeLiteral(channel) + "'";
				
			Log.debugLogAlways(className, "getBPMaskQuery", "", "", "Query - " + getBPMaskQuery);				
	    	return getBPMaskQuery;
		}
	
	/**
	 * Selects the stored page list of one business process, found by its quote-escaped name.
	 */
	public String createBusinessProcessPageListQuery(String bpName)
	{
		String getBpPageListQueryStr = "select bppagelist from nvbussproctable"+"_" + getClientId() + " where bpname='" +escapeLiteral(bpName)+"'";
		
		Log.debugLogAlways(className, "createBusinessProcessPageListQuery", "", "", "Query - " + getBpPageListQueryStr);
		return getBpPageListQueryStr;
	}

	/**
	 * Maps a custom-metric value type to its column: 0 → value3, 1 → value1, 2 → value2, 3 →
	 * value4. Any other type yields "". Types 1 and 2 are the ones the filter builders treat as
	 * numeric and compare unquoted.
	 */
	public String getValueTypeFromType(int valueType) {
		String valueTypeString = "";

		switch (valueType) {
		case 0:
			valueTypeString = "value3";
			break;
		case 1:
			valueTypeString = "value1";
			break;
		case 2:
			valueTypeString = "value2";
			break;
		case 3:
			valueTypeString = "value4";
			break;

		}
		return valueTypeString;
	}

	// Builds the sid filter for the given data filter conditions
	public String createDataFilterListQueryEx(String dataFilterListQuery[][], Long start_time, Long end_time, boolean page_join) 
	{
		// Validation failures from escapeFilterValues propagate as exceptions before any text is
		// built. A null input comes back as null.
		dataFilterListQuery = escapeFilterValues(dataFilterListQuery);
		
		if(! page_join)
		{	
			StringBuilder sesionQuery = new StringBuilder();
			String subQueryPart = "( select sid from NVCustomMetricsTable_" + getClientId() + " where ";
			String timePart = "timestamp >= " + Long.toString(start_time) + " AND timestamp <= " + Long.toString(end_time) + " ";
			if(!page_join)
				sesionQuery.append(" sid in ");
			else
				sesionQuery.append(" and a.sid in ");
			
			StringBuilder metricConditions = new StringBuilder();
			
			if(dataFilterListQuery == null)
				return null;
			
			for (int i = 1; i < dataFilterListQuery.length; i++) 
			{
				// The connective is read from the previous row's [6], so row i-1's AND/OR joins
				// row i to the conditions before it.
				String op = dataFilterListQuery[i - 1][6];
				
				// The branch is chosen by this row's own [6]. The test is case-sensitive, so an
				// "or" accepted by escapeFilterValues takes the other branch.
				if (dataFilterListQuery[i][6].equals("OR")) 
				{	
					
					if (metricConditions.toString().equals("")) 
					{
				
						sesionQuery.append(subQueryPart);
						sesionQuery.append(timePart);
						
						if (dataFilterListQuery[i][3].equals("1") || dataFilterListQuery[i][3].equals("2")){
							
							metricConditions.append(" and (( clientdataid = " + dataFilterListQuery[i][4] + " and "+ getValueTypeFromType(Integer.parseInt(dataFilterListQuery[i][3])) + " " + dataFilterListQuery[i][1] + " " + dataFilterListQuery[i][2] + " ) ");

						} else {	
							
							if(dataFilterListQuery[i][1].equals("="))
							metricConditions.append(" and (( clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer.parseInt(dataFilterListQuery[i][3])) + " = '" + dataFilterListQuery[i][2].trim() + "') "); 
							
							else if(dataFilterListQuery[i][1].equals("exist")){
								metricConditions.append(" and (( clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer.parseInt(dataFilterListQuery[i][3])) + " ~* '" + dataFilterListQuery[i][2].trim() + "') ");
							
							} else if(dataFilterListQuery[i][1].equals("!="))
							metricConditions.append(" and (( clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer.parseInt(dataFilterListQuery[i][3])) + " != '" + dataFilterListQuery[i][2].trim() + "') ");
							
							else if(dataFilterListQuery[i][1].equals(">"))
							metricConditions.append(" and (( clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer.parseInt(dataFilterListQuery[i][3])) + " > '" + dataFilterListQuery[i][2].trim() + "') ");
							
							else if(dataFilterListQuery[i][1].equals("<"))
							metricConditions.append(" and (( clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer.parseInt(dataFilterListQuery[i][3])) + " < '" + dataFilterListQuery[i][2].trim() + "') ");
							
							else if(dataFilterListQuery[i][1].equals(">="))
							metricConditions.append(" and (( clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer.parseInt(dataFilterListQuery[i][3])) + " >= '" + dataFilterListQuery[i][2].trim() + "') ");
							
							else
							metricConditions.append(" and (( clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer.parseInt(dataFilterListQuery[i][3])) + " <= '" + dataFilterListQuery[i][2].trim() + "') ");
						}
						
							
					} else {
						if (dataFilterListQuery[i][3].equals("1") || dataFilterListQuery[i][3].equals("2")) 
							metricConditions.append(" " + op + " ( clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer.parseInt(dataFilterListQuery[i][3])) + " " + dataFilterListQuery[i][1] + " " + dataFilterListQuery[i][2] + " ) ");
						else {
							
							if(dataFilterListQuery[i][1].equals("="))
							metricConditions.append(" " + op + " ( clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer.parseInt(dataFilterListQuery[i][3])) + " = '" + dataFilterListQuery[i][2].trim() + "' ) ");
							
							else if(dataFilterListQuery[i][1].equals("exist"))
							metricConditions.append(" " + op + " ( clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer.parseInt(dataFilterListQuery[i][3])) + " ~* '" + dataFilterListQuery[i][2].trim() + "') ");
							
							else if(dataFilterListQuery[i][1].equals("!="))
							metricConditions.append(" " + op + " ( clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer.parseInt(dataFilterListQuery[i][3])) + " != '" + dataFilterListQuery[i][2].trim() + "' ) ");
							
							else if(dataFilterListQuery[i][1].equals(">"))
							metricConditions.append(" " + op + " ( clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer.parseInt(dataFilterListQuery[i][3])) + " > '" + dataFilterListQuery[i][2].trim() + "' ) ");
							
							else if(dataFilterListQuery[i][1].equals("<"))
							metricConditions.append(" " + op + " ( clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer.parseInt(dataFilterListQuery[i][3])) + " < '" + dataFilterListQuery[i][2].trim() + "' ) ");
							
							else if(dataFilterListQuery[i][1].equals(">="))
							metricConditions.append(" " + op + " ( clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer.parseInt(dataFilterListQuery[i][3])) + " >= '" + dataFilterListQuery[i][2].trim() + "' ) ");
							
							else
							metricConditions.append(" " + op + " ( clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer.parseInt(dataFilterListQuery[i][3])) + " <= '" + dataFilterListQuery[i][2].trim() + "' ) ");
						}
					}
					
				} else {

					// When a non-OR row comes first, the sub-select is opened inside
					// metricConditions itself rather than in sesionQuery. The resulting
					// parenthesis count is the same as in the OR path.
					if (metricConditions.toString().equals("")) {

						if (dataFilterListQuery[i][3].equals("1") || dataFilterListQuery[i][3].equals("2")) 
							metricConditions.append(" ( select sid from NVCustomMetricsTable_" + getClientId() + " where " + timePart + " and ((clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer
									.parseInt(dataFilterListQuery[i][3])) + " " + dataFilterListQuery[i][1] + " " + dataFilterListQuery[i][2] + ")");
						else {
							
							if(dataFilterListQuery[i][1].equals("="))
							metricConditions.append(" ( select sid from NVCustomMetricsTable_" + getClientId() + " where " + timePart + " and  ((clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer
									.parseInt(dataFilterListQuery[i][3])) + " = '" + dataFilterListQuery[i][2].trim() + "')");
							
							else if(dataFilterListQuery[i][1].equals("exist"))
							metricConditions.append(" ( select sid from NVCustomMetricsTable_" + getClientId() + " where " + timePart + " and ((clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer
									.parseInt(dataFilterListQuery[i][3])) + " ~* '" + dataFilterListQuery[i][2].trim() + "')");
							
							else if(dataFilterListQuery[i][1].equals("!="))
							metricConditions.append(" ( select sid from NVCustomMetricsTable_" + getClientId() + " where " + timePart + " and ((clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer
									.parseInt(dataFilterListQuery[i][3])) + " != '" + dataFilterListQuery[i][2].trim() + "' )");
							
							else if(dataFilterListQuery[i][1].equals(">"))
							metricConditions.append(" ( select sid from NVCustomMetricsTable_" + getClientId() + " where " + timePart + " and ((clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer
									.parseInt(dataFilterListQuery[i][3])) + " > '" + dataFilterListQuery[i][2].trim() + "'  )");
							
							else if(dataFilterListQuery[i][1].equals("<"))
							metricConditions.append(" ( select sid from NVCustomMetricsTable_" + getClientId() + " where " + timePart + " and ((clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer
									.parseInt(dataFilterListQuery[i][3])) + " < '" + dataFilterListQuery[i][2].trim() + "' )");
							
							else if(dataFilterListQuery[i][1].equals(">="))
							metricConditions.append(" ( select sid from NVCustomMetricsTable_" + getClientId() + " where " + timePart + " and ((clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer
									.parseInt(dataFilterListQuery[i][3])) + " >= '" + dataFilterListQuery[i][2].trim() + "' )");
							
							else
							metricConditions.append(" ( select sid from NVCustomMetricsTable_" + getClientId() + " where " + timePart + " and ( ( clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer
									.parseInt(dataFilterListQuery[i][3])) + " <= '" + dataFilterListQuery[i][2].trim() + "'  )");
						}

					} else {
						if (dataFilterListQuery[i][3].equals("1") || dataFilterListQuery[i][3].equals("2")) {
						
							metricConditions.append(op +" ( clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer.parseInt(dataFilterListQuery[i][3])) + " " + dataFilterListQuery[i][1] + " " + dataFilterListQuery[i][2] + " ) ");
						} else {
							
							if(dataFilterListQuery[i][1].equals("=")){
								   if(! page_join)
								   metricConditions.append(op +"(");	
								   
								metricConditions.append("    clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer.parseInt(dataFilterListQuery[i][3])) + " = '" + dataFilterListQuery[i][2].trim() + "'");
							       if(! page_join)
							       metricConditions.append(")");
							} else if(dataFilterListQuery[i][1].equals("exist")){
								
								if(! page_join)
								metricConditions.append(op +"(");
								
								metricConditions.append("  clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer.parseInt(dataFilterListQuery[i][3])) + " ~* '" + dataFilterListQuery[i][2].trim() + "'");
								
								if(! page_join)
								metricConditions.append(") ");
								
							} else if(dataFilterListQuery[i][1].equals("!=")){
								if(! page_join)
								metricConditions.append(op +"(");
								
								metricConditions.append("  clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer.parseInt(dataFilterListQuery[i][3])) + " != '" + dataFilterListQuery[i][2].trim() + "'");
								
								if(! page_join)
								metricConditions.append(")");
							
							}
							else if(dataFilterListQuery[i][1].equals(">")){
								if(! page_join)
								metricConditions.append(op +"(");
								
								metricConditions.append("   clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer.parseInt(dataFilterListQuery[i][3])) + " > '" + dataFilterListQuery[i][2].trim() + "'");
								
								if(! page_join)
								metricConditions.append(" ) ");
								
							} else if(dataFilterListQuery[i][1].equals("<")){
								if(! page_join)
								metricConditions.append(op +"(");
								
								metricConditions.append("  clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer.parseInt(dataFilterListQuery[i][3])) + " < '" + dataFilterListQuery[i][2].trim() + "'");
								
								if(! page_join)
								metricConditions.append(" ) ");
							
							} else if(dataFilterListQuery[i][1].equals(">=")){
								if(! page_join)
								metricConditions.append(op +"(");
								
								metricConditions.append("   clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer.parseInt(dataFilterListQuery[i][3])) + " >= '" + dataFilterListQuery[i][2].trim() + "'");
							    
								if(! page_join)
								metricConditions.append(" ) ");
							
							} else {
								if(! page_join)
								metricConditions.append(op +"(");
								
								metricConditions.append("  clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer.parseInt(dataFilterListQuery[i][3])) + " <= '" + dataFilterListQuery[i][2].trim() + "'");
							
								if(! page_join)
								metricConditions.append(" ) ");
							}
						}
					}

				}

			}
			
			// if page join is true: the get sid table will be matched with the pageinstance table.
			// else it will fetch sids independant of pageinstance checking.
			String pageInstanceJoin;
			pageInstanceJoin = ") and  b.pageinstance = NVCustomMetricsTable_" + getClientId() + ".pageinstance)  ";
			                    
			metricConditions.append(")");
			if (!metricConditions.toString().trim().equals("")) {
				if(page_join)
				{
					sesionQuery.append(metricConditions);
					sesionQuery.append(pageInstanceJoin);
				}
				else
				{
				sesionQuery.append(metricConditions);
				sesionQuery.append( " ) ");
				}
			}
					
			
				
			
			return sesionQuery.toString();
		}				
		
		else
		{
		// Page-join builder. The result starts with " and a.sid in ( select sid ... where <time>"
		// and is meant to be appended to a query that aliases its session table a and its page
		// table b.
		String sessionQuery = "";
		
		
		
		if(! page_join)
			sessionQuery = sessionQuery + " sid in ";
		else
			sessionQuery = sessionQuery + " and a.sid in ";
		
		String subQueryPart = "( select sid from NVCustomMetricsTable_" + getClientId() +" where ";
		String timePart = "timestamp >= " + Long.toString(start_time) + " AND timestamp <= " + Long.toString(end_time)+ " ";

		sessionQuery = sessionQuery + subQueryPart + timePart;

		String metricConditions = "";
		// Here only the header's [0] decides the structure, and the rows' own [6] values are not
		// read.
		String op = dataFilterListQuery[0][0];
		
		/* A leading "OR" combines all conditions inside one sub-select; otherwise
		   every condition becomes its own sub-select and the results are intersected. */
		if(dataFilterListQuery[0][0].equals("OR"))
		{	
			// OR path: the first condition opens " and (( c1 )" and each later one adds " OR ( cn
			// )". Example: rows c1, c2 give " and a.sid in ( select sid from T where <time>  and
			// (( c1 )  OR ( c2 ) ) and  b.pageinstance = T.pageinstance)  ", with balanced
			// parentheses.
			for (int i = 1; i < dataFilterListQuery.length; i++) 
			{
				if (metricConditions.equals("")) 
				{
					
					if (dataFilterListQuery[i][3].equals("1") || dataFilterListQuery[i][3].equals("2")) 
						metricConditions = " and (( clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer.parseInt(dataFilterListQuery[i][3])) + " " + dataFilterListQuery[i][1] + " " + dataFilterListQuery[i][2] + " ) ";
					else {
						
						if(dataFilterListQuery[i][1].equals("="))
						metricConditions = " and (( clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer.parseInt(dataFilterListQuery[i][3])) + " = '" + dataFilterListQuery[i][2].trim() + "') "; 

						else if(dataFilterListQuery[i][1].equals("exist"))
						metricConditions = " and (( clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer.parseInt(dataFilterListQuery[i][3])) + " ~* '" + dataFilterListQuery[i][2].trim() + "') ";
				      
						else if(dataFilterListQuery[i][1].equals("!="))
						metricConditions = " and (( clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer.parseInt(dataFilterListQuery[i][3])) + " != '" + dataFilterListQuery[i][2].trim() + "') ";
						
						else if(dataFilterListQuery[i][1].equals(">"))
						metricConditions = " and (( clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer.parseInt(dataFilterListQuery[i][3])) + " > '" + dataFilterListQuery[i][2].trim() + "') ";
						
						else if(dataFilterListQuery[i][1].equals("<"))
						metricConditions = " and (( clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer.parseInt(dataFilterListQuery[i][3])) + " < '" + dataFilterListQuery[i][2].trim() + "') ";
						
						else if(dataFilterListQuery[i][1].equals(">="))
						metricConditions = " and (( clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer.parseInt(dataFilterListQuery[i][3])) + " >= '" + dataFilterListQuery[i][2].trim() + "') ";	
						
						else
						metricConditions = " and (( clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer.parseInt(dataFilterListQuery[i][3])) + " <= '" + dataFilterListQuery[i][2].trim() + "') ";
					}
					
				} else {
					if (dataFilterListQuery[i][3].equals("1") || dataFilterListQuery[i][3].equals("2")) 
						metricConditions = metricConditions + " " + op + " ( clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer.parseInt(dataFilterListQuery[i][3])) + " " + dataFilterListQuery[i][1] + " " + dataFilterListQuery[i][2] + " ) ";
					else{

						if(dataFilterListQuery[i][1].equals("="))
						metricConditions = metricConditions + " " + op + " ( clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer.parseInt(dataFilterListQuery[i][3])) + " = '" + dataFilterListQuery[i][2].trim() + "' ) ";
						
						else if(dataFilterListQuery[i][1].equals("exist"))
						metricConditions = metricConditions + " " + op + " ( clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer.parseInt(dataFilterListQuery[i][3])) + " ~* '" + dataFilterListQuery[i][2].trim() + "') ";
						
						else if(dataFilterListQuery[i][1].equals("!="))
						metricConditions = metricConditions + " " + op + " ( clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer.parseInt(dataFilterListQuery[i][3])) + " != '" + dataFilterListQuery[i][2].trim() + "' ) ";
				  
				  		else if(dataFilterListQuery[i][1].equals(">"))
				  		metricConditions = metricConditions + " " + op + " ( clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer.parseInt(dataFilterListQuery[i][3])) + " > '" + dataFilterListQuery[i][2].trim() + "' ) ";
									
				  		else if(dataFilterListQuery[i][1].equals("<"))
				  		metricConditions = metricConditions + " " + op + " ( clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer.parseInt(dataFilterListQuery[i][3])) + " < '" + dataFilterListQuery[i][2].trim() + "' ) ";
				  	
				  		else if(dataFilterListQuery[i][1].equals(">="))
				  		metricConditions = metricConditions + " " + op + " ( clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer.parseInt(dataFilterListQuery[i][3])) + " >= '" + dataFilterListQuery[i][2].trim() + "' ) ";
				  	
				  		else
			      		metricConditions = metricConditions + " " + op + " ( clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer.parseInt(dataFilterListQuery[i][3])) + " <= '" + dataFilterListQuery[i][2].trim() + "' ) ";
				  	}
				}
				
				
			}		
			
			String pageInstanceJoin;
			// Closes the condition group and ties the sub-select's rows to the outer page row b by
			// pageinstance. With this, a sid qualifies only through a metric recorded on that same
			// page instance.
			pageInstanceJoin = ") and  b.pageinstance = NVCustomMetricsTable_" + getClientId() + ".pageinstance)  ";
				
			
			if (!metricConditions.equals(""))
			{
				
				if(page_join)
					sessionQuery = sessionQuery + metricConditions + pageInstanceJoin;
				else 
					sessionQuery = sessionQuery + metricConditions + " )) ";
			}
			
			Log.debugLogAlways(className, "createDataFilterListQueryEx", "", "", "Query - " + sessionQuery);
			
			return sessionQuery;
		}
		
		else 
		{
			
			// Any header other than "OR": each row becomes its own "select sid ... where <time>
			// and clientdataid = id and col op value", and the selects are chained with INTERSECT.
			// A sid must therefore satisfy every condition. page_join is true here, so the
			// parenthesis wrapping in the later rows is never added.
			for (int i = 1; i < dataFilterListQuery.length; i++) {
				if (metricConditions.equals("")) 
				{
					if (dataFilterListQuery[i][3].equals("1") || dataFilterListQuery[i][3].equals("2")) 
						metricConditions = " select sid from NVCustomMetricsTable_" + getClientId() +" where " + timePart + " and " + "clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer
								.parseInt(dataFilterListQuery[i][3])) + " " + dataFilterListQuery[i][1] + " " + dataFilterListQuery[i][2];
					else {
						
						if(dataFilterListQuery[i][1].equals("="))
						metricConditions = "  select sid from NVCustomMetricsTable_" + getClientId() +" where " + timePart + " and " + "clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer
								.parseInt(dataFilterListQuery[i][3])) + " = '" + dataFilterListQuery[i][2].trim() + "'";
						
						else if(dataFilterListQuery[i][1].equals("exist"))
						metricConditions = "  select sid from NVCustomMetricsTable_" + getClientId() +" where " + timePart + " and " + "clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer
								.parseInt(dataFilterListQuery[i][3])) + " ~* '" + dataFilterListQuery[i][2].trim() + "'";
						
						else if(dataFilterListQuery[i][1].equals("!="))
						metricConditions = " select sid from NVCustomMetricsTable_" + getClientId() +" where " + timePart + " and " + "clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer
								.parseInt(dataFilterListQuery[i][3])) + " != '" + dataFilterListQuery[i][2].trim() + "' ";
						
						else if(dataFilterListQuery[i][1].equals(">"))
						metricConditions = "  select sid from NVCustomMetricsTable_" + getClientId() +" where " + timePart + " and " + "clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer
								.parseInt(dataFilterListQuery[i][3])) + " > '" + dataFilterListQuery[i][2].trim() + "'  ";
					
						else if(dataFilterListQuery[i][1].equals("<"))
						metricConditions = "  select sid from NVCustomMetricsTable_" + getClientId() +" where " + timePart + " and " + "clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer
								.parseInt(dataFilterListQuery[i][3])) + " < '" + dataFilterListQuery[i][2].trim() + "' ";
						
						else if(dataFilterListQuery[i][1].equals(">="))
						metricConditions = "  select sid from NVCustomMetricsTable_" + getClientId() +" where " + timePart + " and " + "clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer
								.parseInt(dataFilterListQuery[i][3])) + " >= '" + dataFilterListQuery[i][2].trim() + "' ";
						
						else
						metricConditions = "  select sid from NVCustomMetricsTable_" + getClientId() +" where " + timePart + " and " + "clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer
								.parseInt(dataFilterListQuery[i][3])) + " <= '" + dataFilterListQuery[i][2].trim() + "'  ";
					}

				} else {
					if (dataFilterListQuery[i][3].equals("1") || dataFilterListQuery[i][3].equals("2")) {
						metricConditions = metricConditions + " INTERSECT ";
						if(! page_join)
							metricConditions = metricConditions + "(";
						metricConditions = metricConditions + "select sid from NVCustomMetricsTable_" + getClientId() +" where " + timePart + " and " + "clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer
								.parseInt(dataFilterListQuery[i][3])) + " " + dataFilterListQuery[i][1] + " " + dataFilterListQuery[i][2];
						if(! page_join)
							metricConditions = metricConditions + " ) ";
					}
					else {
						metricConditions = metricConditions + " INTERSECT ";
						
						if(dataFilterListQuery[i][1].equals("="))
						{	
							if(! page_join)
							  metricConditions = metricConditions + "(";
							
							  metricConditions = metricConditions + "  select sid from NVCustomMetricsTable_" + getClientId() +" where " + timePart + " and " + "clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer
								.parseInt(dataFilterListQuery[i][3])) + " = '" + dataFilterListQuery[i][2].trim() + "'";
							
							  if(! page_join)
							   metricConditions = metricConditions + ")";
							
						} else if(dataFilterListQuery[i][1].equals("exist")){
							
							  if(! page_join)
							   metricConditions = metricConditions + "(";
							
							metricConditions = metricConditions + " select sid from NVCustomMetricsTable_" + getClientId() +" where " + timePart + " and " + "clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer
								.parseInt(dataFilterListQuery[i][3])) + " ~* '" + dataFilterListQuery[i][2].trim() + "'";
							
							if(! page_join)
							metricConditions = metricConditions + ") ";
							
						} else if(dataFilterListQuery[i][1].equals("!=")){
							
							if(! page_join)
							metricConditions = metricConditions + "(";
							
							metricConditions = metricConditions + "select sid from NVCustomMetricsTable_" + getClientId() +" where " + timePart + " and " + "clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer
								.parseInt(dataFilterListQuery[i][3])) + " != '" + dataFilterListQuery[i][2].trim() + "'";
							
							if(! page_join)
							metricConditions = metricConditions + ")";
						
						} else if(dataFilterListQuery[i][1].equals(">")){
							if(! page_join)
							metricConditions = metricConditions + "(";
							
							metricConditions = metricConditions + " select sid from NVCustomMetricsTable_" + getClientId() +" where " + timePart + " and " + "clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer
								.parseInt(dataFilterListQuery[i][3])) + " > '" + dataFilterListQuery[i][2].trim() + "'";
							
							if(! page_join)
							metricConditions = metricConditions + " ) ";
							
						} else if(dataFilterListQuery[i][1].equals("<")){
							if(! page_join)
							metricConditions = metricConditions + "(";
							
							metricConditions = metricConditions + " select sid from NVCustomMetricsTable_" + getClientId() +" where " + timePart + " and " + "clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer
								.parseInt(dataFilterListQuery[i][3])) + " < '" + dataFilterListQuery[i][2].trim() + "'";
						
							if(! page_join)
							metricConditions = metricConditions + " ) ";
					    
						} else if(dataFilterListQuery[i][1].equals(">=")){
							if(! page_join)
							metricConditions = metricConditions + "(";
							
							metricConditions = metricConditions + " select sid from NVCustomMetricsTable_" + getClientId() +" where " + timePart + " and " + "clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer
								.parseInt(dataFilterListQuery[i][3])) + " >= '" + dataFilterListQuery[i][2].trim() + "'";
							
							if(! page_join)
							metricConditions = metricConditions + " ) ";
						
						} else{
							if(! page_join)
							metricConditions = metricConditions + "(";
							
							metricConditions = metricConditions + " select sid from NVCustomMetricsTable_" + getClientId() +" where " + timePart + " and " + "clientdataid = " + dataFilterListQuery[i][4] + " and " + getValueTypeFromType(Integer
								.parseInt(dataFilterListQuery[i][3])) + " <= '" + dataFilterListQuery[i][2].trim() + "'";
						
							if(! page_join)
							metricConditions = metricConditions + " ) ";
						}
					
					}
				}

			}
			
			String optional; 
			
			
			// The trailing pageinstance condition follows the last select of the INTERSECT chain,
			// so SQL applies it to that final select only.
			if(page_join) 
			  // this part was just done to filter the pageinstance on sids. we have added the pageinstance filter with the filtered sids.
			  optional = " and a.sid in ( " + metricConditions + "  and  b.pageinstance = NVCustomMetricsTable_" + getClientId() +".pageinstance )  ";
			else
		      optional = " sid in ( " + metricConditions + " ) ";
		   
				Log.debugLogAlways(className, "createDataFilterListQueryEx", "", "", "Query - " + optional);
			
			return optional;
		}
		}
	}
	
	// fetch all acjaxcalls for the session
	public String createAjaxCallsDataQuery(BigDecimal sessionId, long start_time, long end_time, int pageinstance) {
		String traceString = " ";
		String ajaxcallsQueryString = " ";
		String addPageinstance = " ";
		boolean useJoin = false;
		// The join form is used only when nv.query.xhrdata.join parses as true. A missing or empty
		// value, or any text other than "true" in any letter case, keeps the plain form.
		String join_str = Config.getValue("nv.query.xhrdata.join");
		if(join_str != null && ! join_str.equals(""))
		   useJoin = Boolean.parseBoolean(join_str);

		// -1 means all page instances of the session.
		if(pageinstance != -1)
			addPageinstance = " and pageinstance = "+pageinstance;

		// The join form resolves names through a self-join of the dynamic metadata table:
		// entity_type 103 rows (a) are linked to the entity_type 101 row (b) their subid points
		// to. The outer condition domainid = subid keeps calls whose domain matches that parent
		// row.
		if (useJoin) {
			String traceStr = " select rname as name, dname as name , statuscode, method, bytestransferred, responsetime, data, exceptioncount, flowpathinstance, timestamp, correlationid, pageinstance,sid,pageid from";
			traceString = traceStr + " nvxhrdatatable_" + getClientId() + " a inner join (" + "select a.id, a.subid ,a.name as rname, b.name as dname" + " from" + " NVDynamicMetadataTable_" + getClientId() + " a" + " inner join" + " NVDynamicMetadataTable_" + getClientId() + " b"
					+ " on a.subid = b.id and b.entity_type = 101 where a.entity_type = 103) b on resourceid = id where sid = " + sessionId + addPageinstance;

			ajaxcallsQueryString = traceString + " and timestamp >= " + start_time + " and timestamp <= " + end_time + " and domainid = subid order by timestamp";

		} else {
			// The plain form returns raw resourceid and domainid values without name lookups.
			String traceStr = " select resourceid, domainid, statuscode, method, bytestransferred, responsetime, data, exceptioncount, flowpathinstance, timestamp,correlationid,pageinstance,sid,pageid from";
			traceString = traceStr + " nvxhrdatatable_" + getClientId() + " where sid = " + sessionId + addPageinstance;
			ajaxcallsQueryString = traceString + " and timestamp >= " + start_time + " and timestamp <= " + end_time + " order by timestamp";
		}
		Log.debugLogAlways(className, "createAjaxCallsDataQuery", "", "", "Query - " + ajaxcallsQueryString);
		return ajaxcallsQueryString;
	}

	/**
	 * Joins XHR calls in the window with their sessions. Sessions are taken from 7200 seconds
	 * before start_time, so sessions that began earlier but made calls inside the window are still
	 * included. With fetchAgentDetails the mobile-app session table is used, and the returned text
	 * refers to inq1 and inq2 and leaves its inner select open, making it a prefix only.
	 * Exceptions are logged, and whatever text was built so far (initially " ") is returned.
	 */
	public String createAggAjaxCallsDataQuery(long start_time, long end_time, int limit, int fetchLimit, boolean fetchAgentDetails) {
		String ajaxcallsQueryString = " ";
		try {
			String useJoin = Config.getValue("nv.query.xhrdata.join");

			if (useJoin != null && !useJoin.equals("")) {
				Boolean.parseBoolean(useJoin);
			}
			// mobile app sessions are read from the mobile app session table
			if(fetchAgentDetails){
				ajaxcallsQueryString = ajaxcallsQueryString + "select inq1.*,inq2.storeid,inq2.terminalid,inq2.trnum,inq2.sessionendtime,inq2.sessionstarttime  from (select a.sid as sid,a.os as os,a.connectiontypeid,a.mobilecarrierid,b.timestamp as startTime,b.method,b.resourceid ,b.pageinstance,b.domainid,b.pageid,b.resourceid,b.flowpathinstance,b.statuscode,b.responsetime,b.bytestransferred,b.correlationid,a.locationid,devicetype,b.data from rumsessiontablemobileapp_"
						+ getClientId() + " a INNER JOIN nvxhrdatatable_" + getClientId() + " b ON a.sid = b.sid where  a.timestamp >=" + (start_time - 7200L) + "and a.timestamp <= " + end_time + " AND b.timestamp >=" + start_time + " AND b.timestamp <=" + end_time;
			}else{
				// In the session join every filter sits in the ON clause. For an inner join this
				// selects the same rows as a WHERE clause would.
				ajaxcallsQueryString = ajaxcallsQueryString + "select a.sid, a.sessionstarttime,a.sessionendtime ,a.contype,b.method ,b.domainid,b.resourceid,b.statuscode,b.responsetime,b.bytestransferred,a.storeid,a.terminalid,b.timestamp as startTime,b.correlationid,b.pageid,b.resourceid,b.pageinstance,a.locationid,a.platform as os,b.flowpathinstance,a.trnum,a.mobileappversion,a.mobileosversion,devicetype,browserid,b.data from rumsessiontable_"
						+ getClientId() + " a INNER JOIN nvxhrdatatable_" + getClientId() + " b ON a.sid = b.sid AND  a.sessionstarttime >= " + (start_time - 7200L) + " and a.sessionstarttime <= " + end_time + " AND b.timestamp >= " + start_time + " AND b.timestamp <= " + end_time;
			}

		} catch (Exception ex) {
			Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
		}
	
		return ajaxcallsQueryString;
	}

		/**
		 * With a nonzero fe_limit the window is paged: windowStart = start_time - 7200 + fe_limit
		 * * offset and end_time = windowStart + fe_limit. Example: start 10000, fe_limit 600,
		 * offset 2 gives a window of 4000..4600 for both sessions and calls. With fe_limit 0,
		 * sessions span start_time - 7200..end_time and calls span start_time..end_time. fe_limit
		 * * offset is computed in int before widening, so it wraps past Integer.MAX_VALUE.
		 */
		public String createAggAjaxCallsScatterDataQuery(long start_time, long end_time, int fe_limit, int offset, boolean fetchAgentDetails) {
			System.out.println("offset createAggAjaxCallsScatterDataQuery : "+offset+" limit : "+fe_limit);
			String ajaxcallsQueryString = " ";
			try {
				String useJoin = Config.getValue("nv.query.xhrdata.join");
				long windowStart = start_time - 7200L;
				// with a limit the time window is moved forward page by page
				if(fe_limit != 0){
					windowStart += (long) (fe_limit * offset);
					end_time = windowStart + fe_limit;
			 	 }
				if (useJoin != null && !useJoin.equals("")) {
					Boolean.parseBoolean(useJoin);
				}
				if(fetchAgentDetails){
					ajaxcallsQueryString = ajaxcallsQueryString + "select inq1.*,inq2.storeid,inq2.terminalid,inq2.trnum,inq2.sessionendtime,inq2.sessionstarttime  from (select a.sid as sid,a.os as os,a.connectiontypeid,a.mobilecarrierid,b.timestamp as startTime,b.method,b.resourceid ,b.pageinstance,b.domainid,b.pageid,b.resourceid,b.flowpathinstance,b.statuscode,b.responsetime,b.bytestransferred,b.correlationid,a.locationid,devicetype,b.data from rumsessiontablemobileapp_"
							+ getClientId() + " a INNER JOIN nvxhrdatatable_" + getClientId() + " b ON a.sid = b.sid where  a.timestamp >=" + windowStart + "and a.timestamp <= " + end_time + " AND b.timestamp >=" + (fe_limit != 0 ? windowStart : start_time) + " AND b.timestamp <=" + end_time;
				}else{
					ajaxcallsQueryString = ajaxcallsQueryString + "select a.sid, a.sessionstarttime,a.sessionendtime ,a.contype,b.method ,b.domainid,b.resourceid,b.statuscode,b.responsetime,b.bytestransferred,a.storeid,a.terminalid,b.timestamp as startTime,b.correlationid,b.pageid,b.resourceid,b.pageinstance,a.locationid,a.platform as os,b.flowpathinstance,a.trnum,a.mobileappversion,devicetype,browserid,b.data from rumsessiontable_"
							+ getClientId() + " a INNER JOIN nvxhrdatatable_" + getClientId() + " b ON a.sid = b.sid AND  a.sessionstarttime >= " + windowStart + " and a.sessionstarttime <= " + end_time + " AND b.timestamp >= " + (fe_limit != 0 ? windowStart : start_time) + " AND b.timestamp <= " + end_time;
				}
			
			} catch (Exception ex) {
				Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
		  	}
		
			return ajaxcallsQueryString;
		}
		
		/**
		 * Aggregates XHR calls per resource: average response time, count, and 2xx/4xx/5xx counts,
		 * found by integer division of statuscode, e.g. 404 / 100 = 4. The text has aggregates but
		 * no GROUP BY, and searchCriteria is only tested for emptiness, never inserted. A
		 * non-empty searchCriteria adds a session join limited to sessions starting up to 7200
		 * seconds before startTime.
		 */
		public String createAjaxCallsDataQuery(long startTime, long endTime, int transactionID, int sbcFlagId, boolean enableMobileAppChannel, String searchCriteria, Boolean response_time_condition) {
		  
		  Log.debugLogAlways(className, "createAjaxCallsDataQuery", "", "", "filterCriteria - " + searchCriteria+" response_time_condition=> "+response_time_condition);
		  
		  String traceString = " ";
		  String ajaxCallsQueryString = " ";
		  String res_time_condition="";
		  
		  // response_time_condition is a Boolean object, so a null value throws on unboxing here.
		  if(response_time_condition)
			res_time_condition=" and responsetime > 0 ";
		    
		  if(enableMobileAppChannel) {
		    Log.debugLogAlways(className, "createAjaxCallsDataQuery", "", "", "with flag true ");
		    // In the mobile query both joined tables have a responsetime-bearing alias context, so
		    // the condition is qualified with b.
		    if(response_time_condition)
				res_time_condition=" and b.responsetime > 0 ";
		    	// 60*60*2 is 7200, the same two-hour lead used by the other session joins. All
		    	// conditions continue the last ON clause.
		    	ajaxCallsQueryString = traceString + "select method, d.id as resourceid,d.subid as domainsubid, name as resourcename, avg(responsetime), count(*), sum(case when (statuscode / 100) = 2 then 1 else 0 end) as Count2xx,sum(case when (statuscode / 100) = 4 then 1 else 0 end) as Count4xx,sum(case when (statuscode / 100) = 5 then 1 else 0 end) as Count5xx from nvxhrdatatable"+"_"+getClientId()+" b INNER JOIN nvdynamicmetadatatable"+"_"+getClientId()+" d on d.id = b.resourceid and d.entity_type = 103 INNER JOIN rumsessiontablemobileapp"+"_"+getClientId()+" a ON a.sid = b.sid "+res_time_condition+" and  a.timestamp >="+(startTime - (60*60*2))+"and a.timestamp <= "+endTime+" AND b.timestamp >= "+startTime+"and b.timestamp <= "+endTime;
		  } else {
			if(!searchCriteria.equals(""))
			{
			  ajaxCallsQueryString = "select  method ,d.id as resourceid,d.subid as domainsubid,name as resourcename,AVG(responsetime) as responsetime,count(*),min(responsetime) as minresponse,max(responsetime) as maxresponse,sum(case when (statuscode / 100) = 2 then 1 else 0 end) as Count2xx,sum(case when (statuscode / 100) = 4 then 1 else 0 end) as Count4xx,sum(case when (statuscode / 100) = 5 then 1 else 0 end) as Count5xx from nvxhrdatatable"+"_"+getClientId()+"  a INNER JOIN nvdynamicmetadatatable"+"_"+getClientId()+" d  ON d.id = a.resourceid and d.entity_type = 103 INNER JOIN "+ "rumsessiontable"+"_"+getClientId()+" b  ON a.sid = b.sid  "+res_time_condition+" and timestamp >= " + startTime +" and timestamp <= " + endTime + " and sessionstarttime >="+(startTime - (60*60*2)) + " and sessionstarttime <=" + endTime;
		  }
			else
			{
			  ajaxCallsQueryString = "select  method ,d.id as resourceid,d.subid as domainsubid,name as resourcename,AVG(responsetime) as responsetime ,min(responsetime) as minresponse,max(responsetime) as maxresponse,count(*),sum(case when (statuscode / 100) = 2 then 1 else 0 end) as Count2xx,sum(case when (statuscode / 100) = 4 then 1 else 0 end) as Count4xx,sum(case when (statuscode / 100) = 5 then 1 else 0 end) as Count5xx from nvxhrdatatable"+"_"+getClientId()+" a INNER JOIN nvdynamicmetadatatable"+"_"+getClientId()+" d  ON d.id = a.resourceid  and d.entity_type = 103 "+res_time_condition+" and  timestamp >= " + startTime + " AND timestamp <= " + endTime;
			}
		  }
		  
		  return ajaxCallsQueryString;
		}

	/**
	 * Clicks (eventtype 2) on one page, with table names built from the given suffix instead of
	 * the client id. Rows are grouped per element with averaged position and size and limited to
	 * the 1000 most clicked. Session start is compared in startTime/1000 units with an exclusive
	 * end, while action timestamps use the raw values with an inclusive end.
	 */
	public String createHeatMapQuery(int pageId, String deviceType, int channel, long startTime, long endTime, String suffix, int PageCount) {

		String heatMapQueryStr = "select id,idtype,elementname,elementtype,elementsubtype,avg(xpos) as xpos, avg(ypos) as ypos,avg(width) as width,avg(height) as height,count(*),iframeid,xpath from rumuseractiontable" + "_" + suffix + " a " + "inner join rumsessiontable" + "_" + suffix + " b" + " on a.sid = b.sid";
		String whereClause = heatMapQueryStr + " where " + "b.sessionstarttime >= " + startTime / 1000 + " and b.sessionstarttime < " + endTime / 1000 + " and a.timestamp >= " + startTime + " and " + "a.timestamp <= " + endTime + " and pageid = " + pageId + " and eventtype = " + 2;
		if (channel != -1)
			whereClause = whereClause + " and channel = " + channel;

		if (deviceType != null)
			whereClause = whereClause + " and devicetype = " + "'" + escapeLiteral(deviceType) + "'";
		heatMapQueryStr = whereClause + " group by id " + ",idtype " + ",elementname " + ",elementtype " + ",elementsubtype " + ",iframeid,xpath" + " order by count desc limit 1000 ";

		Log.debugLogAlways(className, "createHeatMapQuery", "", "", "Query- " + heatMapQueryStr);
		return heatMapQueryStr;
	}


	/**
	 * Same per-element click query as the suffix variant, but on the client's tables and with an
	 * optional segment mask filter for a nonzero segment_id.
	 */
	public String createHeatMapQuery(int pageId, String deviceType, int channel, long startTime, long endTime,int segment_id){
		int segmentMaskValues[];
		String segment_filter_str = "";
		int segmentIds[] = null;
		
		if(segment_id != 0)
		{
			segmentIds = new int[1];
			segmentIds[0] = segment_id;
			segmentMaskValues = NVDataContainer.getUserSegmentMaskValue();
			segment_filter_str = "  segmentmask  " + NVUtils.getSegmentFilterStr(segmentMaskValues,segmentIds);
		}
		
		String heatMapQueryStr = "select id,idtype,elementname,elementtype,elementsubtype,avg(xpos) as xpos, avg(ypos) as ypos,avg(width) as width,avg(height) as height,count(*),iframeid,xpath from rumuseractiontable" + "_" + getClientId() + " a " + "inner join rumsessiontable" + "_" + getClientId() + " b" + " on a.sid = b.sid";
		String whereClause = heatMapQueryStr + " where " + "b.sessionstarttime >= " + startTime / 1000 + " and b.sessionstarttime < " + endTime / 1000 + " and a.timestamp >= " + startTime + " and " + "a.timestamp <= " + endTime + " and pageid = " + pageId + " and eventtype = " + 2;
		if (channel != -1)
			whereClause = whereClause + " and channel = " + channel;
		if (deviceType != null)
			whereClause = whereClause + " and devicetype = " + "'" + escapeLiteral(deviceType) + "'";
		if(!segment_filter_str.equals(""))
			whereClause = whereClause +" and "+segment_filter_str;
		heatMapQueryStr = whereClause + " group by id " + ",idtype " + ",elementname " + ",elementtype " + ",elementsubtype,iframeid,xpath " + " order by count desc limit 1000 ";
		Log.debugLogAlways(className, "createHeatMapQuery", "", "", "Query- " + heatMapQueryStr);
		return heatMapQueryStr;
	}
	
	/**
	 * The CTE holds the page's clicks in [startTime, endTime). The self left join pairs each click
	 * with any later click in the same sid and pageinstance, and keeping rows where b.sid is null
	 * leaves only the last click of each page view. Example: clicks at 10, 20 and 30 in one view;
	 * 10 and 20 find a later click, so only 30 is kept.
	 */
	public String createExitMapQuery(int pageId, String deviceType, int channel, long startTime, long endTime,int segment_id) 
	{
		String segment_filter_str = "";
		int segmentIds[] = null;
		
		if(segment_id != 0)
		{
			segmentIds = new int[1];
			segmentIds[0] = segment_id;
			int[] segmentMaskValues = NVDataContainer.getUserSegmentMaskValue();
			segment_filter_str = " segmentmask  " + NVUtils.getSegmentFilterStr(segmentMaskValues,segmentIds);
		}
		
		// last click of the session's last page view (pageinstance = pagecount) is taken as the exit element
		String tmpHeatMapQueryStr = "with data as (select * from rumuseractiontable" + "_" + getClientId() + "  where " + "timestamp >= " + startTime + " and " + "timestamp < " + endTime +" and eventtype = "+2 +" and pageid = "+pageId+") "+
			    "select id, idtype,elementname,elementtype,elementsubtype, avg(xpos), avg(ypos), avg(width), avg(height), count(*),iframeid,xpath from "+
			    "(SELECT a.* from data as a left outer join data as b on a.sid = b.sid and a.pageinstance = b.pageinstance and  a.timestamp < b.timestamp "+
			    "where b.sid is null) as inq , "+
			    "(select sid, pagecount as pageinstance from rumsessiontable"+ "_" + getClientId();
	
		// Device, channel and segment filters are applied to this session sub-select, which ends
		// up aliased inq2.
		String whereClause = tmpHeatMapQueryStr+	" where sessionstarttime >=" + startTime / 1000 + " and sessionstarttime < " + endTime/1000;		
		if (deviceType != null) 
		{
			whereClause = whereClause + " and devicetype =  '" + escapeLiteral(deviceType) + "'";
		}
		if (channel != -1) 
		{
			whereClause = whereClause + " and channel = " + channel;
		}
		if(!segment_filter_str.equals(""))
		{
		    whereClause = whereClause +" and "+segment_filter_str;
		}	
	
		 // The join keeps only the last clicks whose page instance equals the session's pagecount.
		 // Elements are then counted and the 1000 most frequent are kept.
		 String innerHeatMapQueryStr = whereClause+ ") as inq2 where inq.sid = inq2.sid and inq.pageinstance = inq2.pageinstance "+
				 " group  by id, idtype, elementname, elementtype, elementsubtype ,iframeid,xpath";
		 innerHeatMapQueryStr = innerHeatMapQueryStr + " order by count desc limit 1000 ";
		 Log.debugLogAlways(className, "createExitMapQuery", "", "", "Query- " + innerHeatMapQueryStr);

		return innerHeatMapQueryStr;
	}

	/**
	 * searchCriteria is appended verbatim and must start with its own " and". When it is empty,
	 * the condition stacktraceid > '-2' (compared as text) is used instead. fetchLimit and offset
	 * are inserted as given. Rows come newest sid first.
	 */
	public String createCrashQuery(long startTime, long endTime, String searchCriteria,String fetchLimit, String offset, NVReportQuery reportQuery) {
		String crashQueryStr = "";
		crashQueryStr = "SELECT *,e.* from nvnativeappcrashtable" + "_" + getClientId() + " d join rumsessiontablemobileapp" + "_" + getClientId() + " e on e.sid = d.sid";
		crashQueryStr += " where d.timestamp >= " + startTime + " and d.timestamp <= " + endTime;

		if (!searchCriteria.equals(""))
			crashQueryStr = crashQueryStr + searchCriteria;
		else
			crashQueryStr = crashQueryStr + " and stacktraceid > '-2'";
		crashQueryStr = crashQueryStr + " order by d.sid desc";
		crashQueryStr += " limit " + fetchLimit + " offset " + offset;

		Log.debugLogAlways(className, "createCrashQuery", "", "", "Query - " + crashQueryStr);
		return crashQueryStr;
	}

	/**
	 * Unlike createCrashQuery, an empty searchCriteria adds no stacktraceid condition here.
	 */
	public String createCrashFilterCountQuery(long startTime, long endTime, String searchCriteria) {
		String crashQuerStr = "SELECT count(*) from nvnativeappcrashtable" + "_" + getClientId() + " d join rumsessiontablemobileapp" + "_" + getClientId() + " e on e.sid = d.sid where d.timestamp >= " + startTime + " and d.timestamp <= " + endTime;
		if (!searchCriteria.equals(""))
			crashQuerStr = crashQuerStr + searchCriteria;

		Log.debugLogAlways(className, "createCrashFilterCountQuery", "", "", "Query - " + crashQuerStr);
		return crashQuerStr;
	}

	/**
	 * Values for the '?' of the last query built by createSessionFilterQuery,
	 * createSessionQueryWithoutFilter or createStorePageQueryForRest, in order; setQueryValues binds
	 * them.
	 */
	protected List<Object> queryValues = new ArrayList<Object>();

	/**
	 * Binds values by position starting at 1, in list order. setObject takes each value's Java
	 * type (Long, BigDecimal, String, Integer) as given. This must run after the builder and
	 * before any other builder clears the list.
	 */
	public void setQueryValues(PreparedStatement pstmt) throws SQLException {
		for (int i = 0; i < queryValues.size(); i++)
			pstmt.setObject(i + 1, queryValues.get(i));
	}

	// start and end of the query's window in seconds relative to the cav epoch
	private long[] getQueryWindow(NVReportQuery reportQuery) {
		// Converts milliseconds to seconds with truncation and then subtracts the cav epoch
		// difference. Example: 1,000,500 ms with a difference of 100 gives 1000 - 100 = 900.
		return new long[] { reportQuery.getStartTimeInMillis() / 1000 - Config.getCavEpochDiff(), reportQuery.getEndTimeInMillis() / 1000 - Config.getCavEpochDiff() };
	}

	/**
	 * Sessions that started in the report query's window (and the one session asked for by sid),
	 * newest first as orderBy says, limit rows from offset; countQuery leaves out order, limit and
	 * offset.
	 */
	public String createSessionQueryWithoutFilter(String selectClause, NVReportQuery reportQuery, String orderBy, int offset, int limit, boolean countQuery) {
		// startSessionQuery supplies the window and sid values, and endSessionQuery appends limit
		// and offset. This keeps the list order equal to the placeholder order.
		return endSessionQuery("createSessionQueryWithoutFilter", startSessionQuery(selectClause, reportQuery), orderBy, offset, limit, countQuery);
	}

	private String startSessionQuery(String selectClause, NVReportQuery reportQuery) {
		// Clearing first keeps values from an earlier query from shifting the parameter positions.
		queryValues.clear();
		long[] window = getQueryWindow(reportQuery);
		String sessionQuery = selectClause + " from rumsessiontable" + QUERY_STR_SEPERATOR + getClientId() + SESSION_PARAMS;
		queryValues.add(window[0]);
		queryValues.add(window[1]);
		// A blank sid is ignored. A non-numeric sid throws NumberFormatException from BigDecimal.
		if (reportQuery.getSid() != null && !reportQuery.getSid().trim().equals("")) {
			sessionQuery = sessionQuery + AND + " sid = ?";
			queryValues.add(new BigDecimal(reportQuery.getSid().trim()));
		}
		return sessionQuery;
	}

	/**
	 * createSessionQueryWithoutFilter narrowed by the report query's applied filters ("code:value",
	 * see NVReportQuery.getAppliedFilters) and its event id list. With queryBitStatus and an
	 * interesting-session mask set, the events are matched by the session's event bits
	 * (interestingsessionflag); otherwise in nveventsrecordtable.
	 */
	public String createSessionFilterQuery(String selectClause, NVReportQuery reportQuery, String orderBy, int offset, int limit, boolean countQuery, boolean queryBitStatus) {
		String sessionQuery = startSessionQuery(selectClause, reportQuery);
		// The same window is recomputed so it can be written as numbers into the exists
		// sub-selects; those numbers do not enter queryValues.
		long[] window = getQueryWindow(reportQuery);
		String sessionTable = "rumsessiontable" + QUERY_STR_SEPERATOR + getClientId();
		// Both exists fragments are left open. Each filter appends its own conditions and the
		// closing ")". They correlate through the full session table name because the outer query
		// has no alias.
		String pageExists = " exists (select 1 from rumpagetable" + QUERY_STR_SEPERATOR + getClientId() + " p where p.sid = " + sessionTable + ".sid and p.navigationstarttime >= " + window[0] + " and p.navigationstarttime <= " + window[1];
		String eventExists = " exists (select 1 from nveventsrecordtable" + QUERY_STR_SEPERATOR + getClientId() + " e where e.sid = " + sessionTable + ".sid and e.timestamp >= " + window[0] + " and e.timestamp <= " + window[1];
		String[] appliedFilters = reportQuery.getAppliedFilters();

		// A null filter array skips the loop entirely.
		for (int i = 0; appliedFilters != null && i < appliedFilters.length; i++) {
			// A filter without ':' makes indexOf return -1, and substring then throws
			// StringIndexOutOfBoundsException.
			int sep = appliedFilters[i].indexOf(':');
			String code = appliedFilters[i].substring(0, sep).trim();
			String value = appliedFilters[i].substring(sep + 1);
			// Example: "2:15" has code 2 (LOCATION_ID), which gives " locationid = ?" bound to
			// 15L. "0x:9" maps to -1 and filters exitpageid. Any other non-numeric code throws
			// NumberFormatException.
			int filterCode = code.equals(EXIT_PAGEID) ? -1 : Integer.parseInt(code);
			String condition = "";

			// filters on an id column of the session
			String idColumn = filterCode == -1 ? "exitpageid" : filterCode == ENTRY_PAGEID ? "entrypageid" : filterCode == BROWSER_ID ? "browserid" : filterCode == LOCATION_ID ? "locationid"
					: filterCode == SCREEN_RESOLUTION ? "screenresolution" : filterCode == CHANNEL_NAME ? "channel" : null;
			// Each condition adds its values at the moment it is built and is appended right
			// after. This is what keeps the value order aligned with the "?" order.
			if (idColumn != null) {
				condition = " " + idColumn + " = ?";
				queryValues.add(Long.parseLong(value.trim()));
			} else if (filterCode == DEVICE_TYPE) {
				// The column is cast to text so it can be compared with the string parameter.
				condition = " devicetype::text = ?";
				queryValues.add(value.trim());
			} else if (filterCode == LOGIN_ID) {
				// the login id comes Base64-encoded; sessions hold it plain or encoded
				condition = " (loginid = ? or loginid = ?)";
				// The value is decoded as UTF-8 and both the decoded and the raw forms are bound.
				// Invalid Base64 throws IllegalArgumentException.
				queryValues.add(new String(Base64.getDecoder().decode(value.trim()), StandardCharsets.UTF_8));
				queryValues.add(value.trim());
			} else if (filterCode == PAGE_COUNT) {
				// Example: ">#5" gives "pagecount > ?" bound to 5.
				condition = " pagecount " + comparison(value, "#");
			} else if (filterCode == TIME_TO_LOAD) {
				// Example: "<=&3000" requires a page in the window whose timetoload is <= ?, bound
				// to 3000. The appended ")" closes the open exists.
				condition = pageExists + " and p.timetoload " + comparison(value, "&") + ")";
			} else if (filterCode == DOM_COMPLETE) {
				condition = pageExists + " and p.timetodomcomplete " + comparison(value, "&") + ")";
			} else if (filterCode == CONTAINING_PAGES) {
				// "containing&notContaining", each a comma list of page ids or "null"
				String[] pages = value.split("&");
				if (!pages[0].trim().equals("null"))
					condition = pageExists + " and p.pageid in (" + idList(pages[0]) + "))";
				if (pages.length > 1 && !pages[1].trim().equals("null"))
					condition = (condition.equals("") ? "" : condition + AND) + " not" + pageExists + " and p.pageid in (" + idList(pages[1]) + "))";
			} else if (filterCode == URL_DATA) {
				// "pageUrl" + "r12" + "referrerUrl", "null" for the one not given; URLs are stored encoded
				String[] urls = value.split("r12");
				String[] columns = { "url", "referrer" };
				for (int u = 0; u < urls.length && u < 2; u++) {
					if (urls[u].trim().equals("null") || urls[u].trim().equals(""))
						continue;
					condition = (condition.equals("") ? "" : condition + AND) + pageExists + " and p." + columns[u] + " like ?)";
					queryValues.add("%" + NVQueryUtils.encodeURIComponent(urls[u].trim()) + "%");
				}
			} else if (filterCode == BP_ABANDONED) {
				// "1#bp" completed, "2#bp" abandoned, "3#bp" both, by the business process's bit
				String[] bp = value.split("#", 2);
				String bpMask = "(select bpid from nvbussproctable" + QUERY_STR_SEPERATOR + getClientId() + " where bpname = ?)";
				// Any first part other than "1" or "2" tests both columns, and both conditions
				// must hold.
				String[] columns = bp[0].trim().equals("1") ? new String[] { "bpcompleted" } : bp[0].trim().equals("2") ? new String[] { "bpabandoned" } : new String[] { "bpcompleted", "bpabandoned" };
				for (String column : columns) {
					// The sub-select yields the process id used as a bit mask. If no process has
					// that name it yields null, the comparison is not true, and the session is
					// excluded.
					condition = (condition.equals("") ? "" : condition + AND) + " (" + column + " & " + bpMask + ") != 0";
					queryValues.add(bp[1]);
				}
			} else if (filterCode == PAGE_EVENTS) {
				// "exitPageEvents#sessionExitPageEvents#transitPageEvents", "-1" for the ones not given
				String[] events = value.split("#");
				for (int e = 0; e < events.length && e < 3; e++) {
					if (events[e].trim().equals("-1") || events[e].trim().equals("") || events[e].trim().equals("null"))
						continue;
					condition = (condition.equals("") ? "" : condition + AND) + eventExists + " and e.eventid in (" + idList(events[e]) + ") and (e.eventflag & " + (1 << e) + ") != 0)";
				}
			} else {
				// An unhandled code leaves the condition empty, so the filter adds neither text
				// nor values.
				Log.errorLog(className, "createSessionFilterQuery", "", "", "Filter not supported - " + appliedFilters[i]);
			}
			if (!condition.equals(""))
				sessionQuery = sessionQuery + AND + condition;
		}

		String eventIdList = reportQuery.getEventIdList();
		if (eventIdList != null && !eventIdList.trim().equals("")) {
			// In the bit path only the session flag is bound. The listed event ids are not used.
			if (queryBitStatus && reportQuery.getInterestingSessionFlag() != 0) {
				// The "?" between the two partial pieces binds the interesting-session mask as a
				// parameter.
				sessionQuery = sessionQuery + AND + USER_INTERSTING_SESSIONS_PARTIAL + "?" + USER_INTERSTING_SESSIONS_PARTIAL2;
				queryValues.add(reportQuery.getInterestingSessionFlag());
			} else {
				sessionQuery = sessionQuery + AND + eventExists + " and e.eventid in (" + idList(eventIdList) + "))";
			}
		}
		return endSessionQuery("createSessionFilterQuery", sessionQuery, orderBy, offset, limit, countQuery);
	}

	/**
	 * orderBy is inserted verbatim and needs a leading space, as in ORDER_BY_SESSION. Limit is
	 * added before offset to match " LIMIT ? OFFSET ?". Count queries skip both, so they bind no
	 * paging values.
	 */
	private String endSessionQuery(String method, String sessionQuery, String orderBy, int offset, int limit, boolean countQuery) {
		if (!countQuery) {
			sessionQuery = sessionQuery + orderBy + OFFSET_ARGUMENTS;
			queryValues.add(limit);
			queryValues.add(offset);
		}
		Log.debugLogAlways(className, method, "", "", "Query - " + sessionQuery + " values - " + queryValues);
		return sessionQuery;
	}

	// "op" + separator + "number" as a comparison with a parameter, e.g. ">#5" gives "> ?"
	private String comparison(String value, String separator) {
		// split takes a regular expression, and "#" and "&" are literal in one. A value without
		// the separator leaves parts[1] missing and throws ArrayIndexOutOfBoundsException. A
		// non-numeric operand throws NumberFormatException.
		String[] parts = value.split(separator, 2);
		String operator = parts[0].trim();
		if (!(operator.equals("=") || operator.equals(">") || operator.equals("<") || operator.equals(">=") || operator.equals("<=") || operator.equals("!=")))
			throw new IllegalArgumentException("Invalid filter operator - " + value);
		queryValues.add(Long.parseLong(parts[1].trim()));
		return operator + " ?";
	}

	// a comma list of ids as that many parameters
	private String idList(String ids) {
		String placeholders = "";
		// Blank entries are skipped, so "3,,4 " gives "?,?". If every entry is blank the text
		// "null" is returned, and "in (null)" matches no row. A non-numeric id throws
		// NumberFormatException.
		for (String id : ids.split(",")) {
			if (id.trim().equals(""))
				continue;
			placeholders = placeholders + (placeholders.equals("") ? "?" : ",?");
			queryValues.add(Long.parseLong(id.trim()));
		}
		return placeholders.equals("") ? "null" : placeholders;
	}

	/**
	 * Pages of sessions (with the session's store, terminal, browser, location and OS, and the ids
	 * of the page's events) navigated in startTime..endTime (seconds relative to the cav epoch),
	 * narrowed by filter (conditions on a = session, b = page), latest first, limit rows from
	 * offset. Sessions are taken from two hours before the window.
	 */
	public String createStorePageQueryForRest(long startTime, long endTime, String filter, String limit, String offset, NVReportQuery reportQuery) {
		// Binds eight values in text order: the event window start and end, session start from
		// startTime - 7200 to endTime, the page navigation window, then limit and offset. filter
		// is inserted verbatim and must start with " and", using the aliases a (session) and b
		// (page). A non-numeric limit or offset throws NumberFormatException.
		queryValues.clear();
		String pageQuery = "select b.*, a.storeid, a.terminalid, a.browserid, a.locationid, a.platform, a.mobileosversion, e.eventlist from rumpagetable" + QUERY_STR_SEPERATOR + getClientId()
				+ " b inner join rumsessiontable" + QUERY_STR_SEPERATOR + getClientId() + " a on a.sid = b.sid"
				+ " left join (select sid, pageinstance, string_agg(eventid::text, ',') as eventlist from nveventsrecordtable" + QUERY_STR_SEPERATOR + getClientId()
				+ " where timestamp >= ? and timestamp <= ? group by sid, pageinstance) e on e.sid = b.sid and e.pageinstance = b.pageinstance"
				+ " where a.sessionstarttime >= ? and a.sessionstarttime <= ? and b.navigationstarttime >= ? and b.navigationstarttime <= ?" + filter
				+ " order by b.navigationstarttime desc" + OFFSET_ARGUMENTS;
		queryValues.add(startTime);
		queryValues.add(endTime);
		queryValues.add(startTime - 7200);
		queryValues.add(endTime);
		queryValues.add(startTime);
		queryValues.add(endTime);
		queryValues.add(Integer.parseInt(limit.trim()));
		queryValues.add(Integer.parseInt(offset.trim()));
		Log.debugLogAlways(className, "createStorePageQueryForRest", "", "", "Query - " + pageQuery + " values - " + queryValues);
		return pageQuery;
	}
}
