/*
 * Serves path-analysis requests: the two-argument getViewPathDetails sets up a JCS cache region on
 * first use, parses the JSON request into a path filter and a time filter, and returns a cached
 * result when the same client-prefixed request was seen before. On a cache miss, the overload
 * builds a parameterized aggregate query, runs it and passes the rows to getViewPathDataSet. That
 * method ranks dimension values by entry sessions, keeps the top N, folds the rest into "Others",
 * and links rows into per-page trees by depth and previous page. The tree map is serialized with
 * Gson and cached unless it is null, an "Error:" string or a last-time request.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVDataContainer;
import com.dorrerio.nv.db.NVReportQuery;
import com.dorrerio.nv.db.NVTimeFilter;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;
import com.dorrerio.nv.webapi.model.NVPathAnalysisFilter;
import com.dorrerio.nv.webapi.model.NVRestStructure;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.jcs.JCS;
import org.apache.jcs.engine.control.CompositeCacheManager;
import org.postgresql.util.PSQLException;

public class NVViewPathAnalysis 
{
	String className = "NVViewPathAnalysis";
	
	Gson gson = new Gson();

	/**
	 * Created on the first call and then reused by later calls on this instance; nvRestStructure
	 * is also one shared object, so each call overwrites its data.
	 */
	private JCS cache; 
	
	NVRestStructure nvRestStructure = new NVRestStructure();
	
	NVQueryTable nvquerytable = new NVQueryTable();

	
	public NVRestStructure getViewPathDetails(String jsonData, String clientID){
		
		Log.debugLog(className, "getViewPathDetails", "", "","Method Start");
		
		// The config file is opened on every call, even once the cache exists; if it cannot be
		// opened, the catch below logs the error and the shared structure is returned with
		// whatever data it already held.
		try(FileReader fr = new FileReader(new File(Config.getWorkPath()+"/webapps/sys/cache.ccf"));) {
			
			JsonObject jsonObject;

			if(cache == null)
			{
				CompositeCacheManager cacheManager = CompositeCacheManager.getUnconfiguredInstance();
				Properties props = new Properties();
				props.load(fr);

				//Read the jcs cache configuration

				String memoryConfig = Config.getValue("jcs.memory.cache");
				String diskConfig = Config.getValue("jcs.disk.cache");

				// For example "1 500 3600" turns on the memory shrinker, caps the region at 500
				// objects and expires elements after 3600 seconds; any value that is not exactly
				// three space-separated parts leaves the file's settings unchanged.
				String memoryConfigParts [] = new String[3];  // 0->enable/disable, 1->MaxObjJcs, 2->MaxLifeSeconds
				if(!memoryConfig.equals("")){
					
					memoryConfigParts = memoryConfig.split(" ");
					if(memoryConfigParts.length == 3 &&(memoryConfigParts[0].trim().equals("1") || (memoryConfigParts[0].trim().equals("enable")))) //if memory enable
					{
						props.put("jcs.default.cacheattributes.UseMemoryShrinker","true");
						props.put("jcs.default.cacheattributes.MaxObjects",memoryConfigParts[1].trim()); // max number of objects, it means after executing query N number of query can be save in JCS
						props.put("jcs.default.elementattributes.MaxLifeSeconds",memoryConfigParts[2].trim());
					}
				}
				if(!diskConfig.equals("")){
					
					props.put("jcs.auxiliary.DC.attributes.DiskLimitType",diskConfig.trim());
				}
			
				// Configuration must happen before JCS.getInstance so the region picks up the
				// merged properties.
				cacheManager.configure(props);
				
				cache=JCS.getInstance("serviceData");

		    }	
			//instance of parser
			JsonParser parser = new JsonParser();	
			jsonObject = (JsonObject) parser.parse(jsonData);

			//Get NVPathAnalysisFilter JSON Object to POJO.
			NVPathAnalysisFilter filterObj = gson.fromJson(jsonData, NVPathAnalysisFilter.class);

			//Get NVTimeFilter JSON Object to POJO.
			JsonObject timeFilter = jsonObject.getAsJsonObject("timeFilter");

			NVTimeFilter nvtimeFilter = gson.fromJson(timeFilter, NVTimeFilter.class);
			
			filterObj.parseDimVal();
			// The client id is prefixed only after parsing, so the filters see plain JSON while
			// the cache key keeps clients' identical requests apart.
			jsonData = clientID + jsonData;
						
			// check in cache
			if(this.cache.get(jsonData) != null) {

				Log.debugLog(className, "getSessionAggData", "", "", "getting data from cache:");

				//get from cache.
				nvRestStructure.setData(this.cache.get(jsonData) + "");

			}
			else{

				Log.debugLog(className, "getSessionAggData", "", "", "getting data from Database:");
				
				String viewPathData = getViewPathDetails(nvtimeFilter, filterObj);
							
				nvRestStructure.setData(viewPathData);
				
				// The overload reports failures as strings starting with "Error:", so this check
				// keeps failures and null results out of the cache; last-time requests are never
				// cached either.
				if( (viewPathData != null) && !viewPathData.startsWith("Error:") && !(filterObj.isLastTime()))	{

					// put result into cache
					this.cache.put(jsonData, viewPathData.toString());
				}
		    }
			
		} catch (Exception e) {
			
			Log.stackTraceLog(className,  "","","","Exception - ",e);
			
		}
		return nvRestStructure;
	}
	
	/**
	 * Runs the path query for the given window and filter and returns the JSON tree, an "Error:"
	 * message for database failures, or null when no rows could be read.
	 */
	public String getViewPathDetails(NVTimeFilter timeFilter, NVPathAnalysisFilter filterPojo) {

		String query = "";
		Connection conn = null;
		ResultSet rs = null;
		String result = "";

		try {

			conn = DBConnectionManager.getConnection();
			long startTimeStampRelToCavEpoch = timeFilter.getStartTimeStampRelToCavEpoch();
			long endTimeStampRelToCavEpoch = timeFilter.getEndTimeStampRelToCavEpoch();
			
			try {
				
				String[] tableArr = {"nvpagenavigationaggregatetable"};
				
				List<Object> params = new ArrayList<Object>();
				query = createViewPathAnalysisQuery(startTimeStampRelToCavEpoch, endTimeStampRelToCavEpoch, filterPojo, params); 
				// Placeholders are bound in the order createViewPathAnalysisQuery appended values
				// to params, so that order must match the order of the "?" marks in the text.
				PreparedStatement ps = conn.prepareStatement(NVQueryTable.getStnQuery(query, startTimeStampRelToCavEpoch, endTimeStampRelToCavEpoch, tableArr));
				for (int i = 0; i < params.size(); i++)
					ps.setObject(i + 1, params.get(i));
				long tStartQuery = System.currentTimeMillis();
				rs = DBConnectionManager.executeQuery(conn, ps);
				long tEndQuery = System.currentTimeMillis();
				long queryDuration = tEndQuery - tStartQuery;
	
				// Dividing by 1000 means a span of 3,600,000 is logged as 3600.
				long duration = (endTimeStampRelToCavEpoch - startTimeStampRelToCavEpoch)/1000;
				Log.queryDurationLog(className, "getViewPathDetails", duration, queryDuration, NVQueryTable.getStnQuery(query, startTimeStampRelToCavEpoch, endTimeStampRelToCavEpoch, tableArr));
	
				// If the helper gave no result set, the untransformed query text is run directly
				// instead.
				if (rs == null) {
	
					rs = DBConnectionManager.executeQuery(query);
	
				} 
			}
			catch (SQLTimeoutException | PSQLException e) {
				
				query = "";
				Log.stackTraceLog(className,  "executeQueryResult","","","Exception - ",e);
				// Timeouts get their own message so the caller can suggest a shorter range; any
				// other SQLTimeoutException or PSQLException gives the generic failure.
				if(e.getMessage().contains("timeout"))
				{
					result = "Error: DB Query Timeout. Try for smaller duration.";
				}
				else
				{
					result = "Error: DB Query Failed.";
				}
				return result;
			} 
			catch (SQLException e) 
			{
				query = "";
				Log.stackTraceLog(className,  "executeQueryResult","","","Exception - ",e);
				return "Error: DB Query Failed.";
			} 
			catch (Exception e) 
			{
				// Other errors, such as a NumberFormatException from a user segment, are only
				// logged; rs may then be null, and getViewPathDataSet returns null for that.
				Log.stackTraceLog(className,  "","","","Exception - ",e);
			}

			return getViewPathDataSet(rs, filterPojo);

		} catch (Exception ex) {

			Log.stackTraceLog(className, "getPathAnalysisData", "", "", "Exception-", ex);
			return null;
		}
		finally
		{
			// Only the connection and result set are passed here; the prepared statement is not.
			closeDBResources(conn, null, rs);
		}
	}
	
	/**
	 * Builds the aggregate SQL text and appends the values for its "?" placeholders to params in
	 * order; client id, timestamps, page id, dimension type and segment filter are placed into the
	 * text directly.
	 */
	private String createViewPathAnalysisQuery(long ndatetimeFrom, long ndatetimeTo, NVPathAnalysisFilter filterPojo, List<Object> params)
	{
		String query = "";
		String queryWhere = "";
			
		String col_name;
		// Dimension types 0 and 1 are stored as numbers and every other type as a string, and the
		// same choice picks the column in getViewPathDataSet.
		if(filterPojo.getDimType() == 0 || filterPojo.getDimType() == 1)
			col_name = "dimvalue_num";
		else
			col_name = "dimvalue_str";
		// Both bounds are exclusive. Matching the page id as either pageid or prevPageId selects
		// both arrivals at and departures from the page.
		query = query + "select pageid,prevPageId ,"+col_name+", sum(totalSession) as sessioncount ,sum(exitSession) as exitcount,depth from nvpagenavigationaggregatetable_"+Config.getClientId()+ " where  timestamp > "+ndatetimeFrom+" and  timestamp < " +ndatetimeTo+ " and ( pageid = "+filterPojo.getPageId()+" OR prevPageId = "+filterPojo.getPageId()+" ) and dimType = "+filterPojo.getDimType();
				
		// The dimension values are added to params before the channels, matching where their
		// placeholders appear in the text.
		if (filterPojo.getDimVal() != null) {
			if(filterPojo.getDimType() == 0 || filterPojo.getDimType() == 1)
				query = query + " and dimvalue_num in ( " + NVPathAnalysis.placeholders(filterPojo.getDimVal().split(","), params) + ") ";
			else
			{
				query = query + " and lower(dimvalue_str) LIKE lower(?) ";
				params.add(NVPathAnalysis.likePattern(filterPojo.getDimVal()));
			}
		}
		
		if (filterPojo.getChannel() != null) {
			query += " and channelid in ( " + NVPathAnalysis.placeholders(filterPojo.getChannel().split(","), params) + ") ";
		}
		if (filterPojo.getUserSegment() != null) {

			int[] maskValueArr = NVDataContainer.getUserSegmentMaskValue();
			String usStr = filterPojo.getUserSegment();
			System.out.println("usfilter : " + usStr);
			// Both branches build an int array for getSegmentFilterStr: "3,5" becomes {3,5} and
			// "3" becomes {3}.
			if (usStr.contains(",")) {
				String[] strArray = usStr.split(",");
				int userSegmentArr[] = new int[strArray.length];
				for (int i = 0; i < strArray.length; i++) {
					System.out.println("strArray[" + i + "]=" + strArray[i]);
					userSegmentArr[i] = Integer.parseInt(strArray[i]);
				}
				query += " and segmentmask "+ NVUtils.getSegmentFilterStr(maskValueArr, userSegmentArr);
			} 
			else {
				int userSegmentArr[] = new int[1];
				userSegmentArr[0] = Integer.parseInt(filterPojo.getUserSegment());
				query += " and segmentmask "+NVUtils.getSegmentFilterStr(maskValueArr, userSegmentArr);
			}
		}
		
		query += queryWhere;

		// Ordering by the dimension column and then by depth puts each parent row before its child
		// rows within a dimension value, which the tree building below needs.
		query += " group by " + col_name  + " ,depth,  pageid,prevpageid order by " + col_name + " ,depth , prevpageid,pageid";
		
		Log.debugLog("query :",query, "", "", "");

		return query;
	}
	
	
	/**
	 * Turns the rows into DTOs, then builds a map from dimension label to a DimNode whose pages
	 * hold nested PageNode trees, and returns it as JSON; it returns null when rs is null or
	 * reading fails.
	 */
	private String getViewPathDataSet(ResultSet rs, NVPathAnalysisFilter filterPojo) {
		
		Log.debugLog("getViewPathDataSet", "method", "start", "", "");
		
		NVReportQuery dimValueQuery = new NVReportQuery();
		NVRestStructure restStructure = new NVRestStructure();
		
		HashMap<String, DimNode> dimNodes = new HashMap<String, DimNode>();
		HashMap<String, PageNode> pageNodes = new HashMap<String, PageNode>();
		
		ArrayList<NVViewPathDTO> list = new ArrayList<>();
		
		HashMap<String, Long> sessionCountForTopN = new HashMap<String, Long>();

		if (rs == null) {
			return null;
		}
		
		try {

			while (rs.next()) {
				
				NVViewPathDTO dtoObj = new NVViewPathDTO();

				dtoObj.setPageId(rs.getInt("pageid"));
				dtoObj.setPrevPageId(rs.getInt("prevPageId"));
				dtoObj.setSessionCount(rs.getLong("sessioncount"));
				dtoObj.setExitCount(rs.getLong("exitcount"));
				dtoObj.setDepth(rs.getInt("depth"));
				
				// Type 0 ids are resolved to browser names, type 1 to locations, and type 4 to
				// URL-decoded referrers, with null or empty shown as "No Referrer"; other types
				// keep the raw string.
				if (filterPojo.getDimType() == 0)
					dtoObj.setDimVal(dimValueQuery.getBrowserName(rs.getInt("dimvalue_num")));
				else if (filterPojo.getDimType() == 1)
					dtoObj.setDimVal(dimValueQuery.getLocationUsingLocationId(rs.getInt("dimvalue_num")));
				else if(filterPojo.getDimType() == 4)
				{
					if((rs.getString("dimvalue_str") == null) || rs.getString("dimvalue_str").equals("")) 
						dtoObj.setDimVal("No Referrer");
					else
						dtoObj.setDimVal(URLDecoder.decode(rs.getString("dimvalue_str")));
				}
				else {
					dtoObj.setDimVal(rs.getString("dimvalue_str"));
				}
				list.add(dtoObj);
				
				// Only entry rows, with previous page -2 at depth 1, count toward the top-N
				// ranking.
				if (dtoObj.getPrevPageId() == -2 && dtoObj.getDepth() == 1) {
					if (sessionCountForTopN.containsKey(dtoObj.getDimVal())) {
						sessionCountForTopN.put(dtoObj.getDimVal(), sessionCountForTopN.get(dtoObj.getDimVal()) + dtoObj.getSessionCount());
					} else {
						sessionCountForTopN.put(dtoObj.getDimVal(), dtoObj.getSessionCount());
					}
				}

			}
		} 
		catch(Exception e) {
			Log.stackTraceLog(className, "getViewPathDataSet", "", "", "Exception-", e);
			return null;
		}

		Gson gson = new Gson();

		int threshold = filterPojo.getThreshold();

		// The walk below follows descending session count. With threshold 2 and A=100, B=50, C=20,
		// it keeps A and B, and at C the counter hits 0 and "Others" is added. With threshold 0,
		// "Others" is added at the first value and no value is kept.
		sessionCountForTopN = sortByComparator(sessionCountForTopN, false);
		Iterator<String> iterator = sessionCountForTopN.keySet().iterator();

		while (iterator.hasNext()) {

			String dimKey = iterator.next();
			if (threshold > 0) {

				dimNodes.put(dimKey, null);
			}
			if (threshold == 0) {
				dimNodes.put("Others", null);
			}
			threshold--;
		}

		// build the page path tree for each dimension value
		// create Dimension Node. 
		for (int i = 0; i < list.size(); i++) {

			PageNode parentNode = null;
			PageNode prevPageNode   = null;

			NVViewPathDTO dtoObj = list.get(i);

			String dimVal = dtoObj.getDimVal();

			// Values outside the kept set are merged under "Others"; its node is created here when
			// first needed.
			if (!dimNodes.containsKey(dimVal)) {
				dimVal = "Others";
			}

			DimNode dimNode = dimNodes.get(dimVal);

			if(dimNode == null) {
				dimNode = new DimNode();
				dimNodes.put(dimVal, dimNode);
			}

			// This root test uses OR, so it is wider than the entry test used for ranking; any
			// depth-1 row starts a root page.
			if(dtoObj.getPrevPageId() == -2 || dtoObj.getDepth() == 1) {
				
				dimNode.totalVisit += dtoObj.getSessionCount();
				
				if(dimNode.pages.containsKey(dtoObj.getPageId()))
				{
					parentNode = dimNode.pages.get(dtoObj.getPageId());
				}
				else
				{
					parentNode = new PageNode();
					dimNode.pages.put(dtoObj.getPageId(), parentNode);
				}
				dimNode.pages.get(dtoObj.getPageId()).totalVisit += dtoObj.getSessionCount();
				dimNode.pages.get(dtoObj.getPageId()).totalDrop += dtoObj.getExitCount();
				dimNode.pages.get(dtoObj.getPageId()).totalProceed += (dtoObj.getSessionCount()- dtoObj.getExitCount());

				// The key uses the row's own dimension value, not "Others", so deeper rows find
				// their parent under their own value.
				pageNodes.put(dtoObj.getDimVal() + "_" + dtoObj.getDepth() + "_" + dtoObj.getPageId(), parentNode);

				continue;
			}
			else {
				
				String prevPageKey = dtoObj.getDimVal() + "_" + (dtoObj.getDepth() - 1) + "_"  + dtoObj.getPrevPageId();

				// A row whose parent key was never registered is skipped and adds to no node.
				if(pageNodes.containsKey(prevPageKey))
				{
					prevPageNode = pageNodes.get(prevPageKey);

					if(!prevPageNode.nextPage.containsKey(dtoObj.getPageId()))
					{
						prevPageNode.nextPage.put(dtoObj.getPageId(), new PageNode());
						// When the same page at the same depth appears under two parents, this key
						// is replaced and points at the most recently created node.
						pageNodes.put(dtoObj.getDimVal() + "_" + (dtoObj.getDepth()) + "_"  + dtoObj.getPageId(), prevPageNode.nextPage.get(dtoObj.getPageId()));
						
					}
					
					prevPageNode.nextPage.get(dtoObj.getPageId()).totalVisit   += dtoObj.getSessionCount();
					prevPageNode.nextPage.get(dtoObj.getPageId()).totalDrop    += dtoObj.getExitCount();
					prevPageNode.nextPage.get(dtoObj.getPageId()).totalProceed += (dtoObj.getSessionCount()- dtoObj.getExitCount());
					
					
				}
			}
		}

		if (dimNodes != null) { 

			return gson.toJson(dimNodes);

		}

		return null;
	}

	/**
	 * Closes the statement, then the result set, then the connection if it is still open; an
	 * SQLException from any close is logged and stops the remaining closes.
	 */
	private void closeDBResources(Connection conn, PreparedStatement ps, ResultSet rs) {
		
		try {
			if (ps != null) {
				ps.close();
			}

			if (rs != null) {
				rs.close();
			}

			if (conn != null && !conn.isClosed()) {
				conn.close();
			}
		} catch (SQLException e) {
			Log.stackTraceLog(className, "closeDBResources", "", "", "Exception-", e);
		}
	}
	
	/**
	 * Sorts entries by value, ascending when order is true and descending otherwise, and copies
	 * them into a LinkedHashMap. The cast succeeds because LinkedHashMap extends HashMap, and
	 * iteration keeps the sorted order.
	 */
	private static HashMap<String, Long> sortByComparator(HashMap<String, Long> unsortMap, final boolean order)
	{
		List<Map.Entry<String, Long>> list = new LinkedList<Map.Entry<String, Long>>(unsortMap.entrySet());

		// Sorting the list based on values
		Collections.sort(list, new Comparator<Map.Entry<String, Long>>()
		{
			@Override
			public int compare(Map.Entry<String, Long> o1,
					Map.Entry<String, Long> o2) {
				if (order) {
					return o1.getValue().compareTo(o2.getValue());
				} 
				else {
					return o2.getValue().compareTo(o1.getValue());

				}
			}
		});

		// Maintaining insertion order with the help of LinkedHashMap
		Map<String, Long> sortedMap = new LinkedHashMap<String, Long>();
		for (Map.Entry<String, Long> entry : list)
		{
			sortedMap.put(entry.getKey(), entry.getValue());
		}
		return (HashMap<String, Long>) sortedMap;
	}
}
