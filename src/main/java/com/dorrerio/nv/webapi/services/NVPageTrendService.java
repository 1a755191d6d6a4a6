/*
 * Builds page-timing trend data for a filter and a time range as a JSON array of rows, one or more
 * per time bucket. The string entry point parses the filter JSON, asks the database how many rows
 * the trend should have, and reuses the unbucketed rows cached under the key prefix plus filter
 * text only while the cache holds at least that many; otherwise it runs the trend query and may
 * cache that result. Both query methods pick an aggregate or raw query, try a table-rewritten form
 * first and fall back to alternate forms. Result rows become 20-column string arrays, and
 * bucketing then inserts zero rows for boundaries that have no data.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVTimeFilter;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVAggregateParserUtility;
import com.dorrerio.nv.util.NVQueryUtils;
import com.dorrerio.nv.webapi.resources.bean.NVPageFilterSPA;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.jcs.JCS;
import org.apache.jcs.engine.control.CompositeCacheManager;
import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;

public class NVPageTrendService 
{
	private Gson gson = null;
	private String className;
	/**
	 * Written by both query methods from the time range and bucket size, so it always holds the
	 * choice made by the most recent call on this instance.
	 */
	private boolean isFromAggregateTable;
	/**
	 * Supplies the count and trend SQL in aggregate and raw forms, plus the alternate "Ex" forms
	 * used after the first attempt throws.
	 */
	private NVSPAQuery NVSPAQuery = null;
	/**
	 * Created once per instance on the first call to the string entry point, then reused by later
	 * calls.
	 */
	private JCS cache;
	private NVQueryTable nvquerytable=null;//used to rewrite the query's table names for the requested time range

	public NVPageTrendService() 
	{
		className = "NVPageTrendService";
		gson = new Gson();
		isFromAggregateTable = false;
		NVSPAQuery = new NVSPAQuery();
		nvquerytable = new NVQueryTable();
	}

	/**
	 * Returns the bucketed trend JSON, or null if any step throws, since the catch below only
	 * logs. The cache stores the unbucketed rows, so bucketProcess runs on both the cache path and
	 * the database path.
	 */
	public String getPageTrendData(String filterCriteria, String jcsKeysPrefix) {
	  Log.debugLog(className, "getPageTrendData", "", "", "Method Start ");
	  if(Log.getDebugLevel() > 2)Log.debugLog(className, "getPageTrendData", "", "", "filterCriteria => " + filterCriteria);
	  String result = null;
	  // The configuration file is opened on every call but read only while the cache is unset;
	  // try-with-resources closes it either way.
	  try (FileReader cacheFile = new FileReader(new File(Config.getWorkPath() + "/webapps/sys/cache.ccf"))) 
	  {
	    if (cache == null) 
	    {
	      // The properties are complete, with the overrides below applied, before configure() runs
	      // and before the region is requested, so the region is built with these settings.
	      CompositeCacheManager cacheManager = CompositeCacheManager.getUnconfiguredInstance();
	      java.util.Properties props = new java.util.Properties();
	      props.load(cacheFile);
	      String jcsMemoryCache = Config.getValue("jcs.memory.cache"); //jcs.memory.cache=1 3600 7200  
	      String jcsDiskCache = Config.getValue("jcs.disk.cache"); //jcs.disk.cache=100MB

	      String arr[] = new String[3];//Initialization 
	      // The memory setting needs three space-separated parts: an enable flag ("1" or
	      // "enable"), the maximum object count and the maximum element life in seconds. For
	      // example, "1 3600 7200" turns on the shrinker with MaxObjects 3600 and MaxLifeSeconds
	      // 7200. Any other part count or flag leaves the file's values in place.
	      if (!jcsMemoryCache.equals("")) {
	        arr = jcsMemoryCache.split(" ");//store value of memory cache in an array
	        if ((arr.length == 3) && (arr[0].trim().equals("1") || arr[0].trim().equals("enable"))) 
	        {
	          props.put("jcs.default.cacheattributes.UseMemoryShrinker", "true");
	          props.put("jcs.default.cacheattributes.MaxObjects", arr[1].trim());
	          props.put("jcs.default.elementattributes.MaxLifeSeconds",  arr[2].trim());
	        }
	      }
	      if (!jcsDiskCache.equals("")) {
	        props.put("jcs.auxiliary.DC.attributes.DiskLimitType", jcsDiskCache.trim());
	      }
	      cacheManager.configure(props);
	      cache = JCS.getInstance("serviceData");
	    }
	    JsonObject json = (JsonObject) new JsonParser().parse(filterCriteria);
	    NVPageFilterSPA pageFilterSPA = null;
	    pageFilterSPA = gson.fromJson(json, NVPageFilterSPA.class);
	    NVTimeFilter timeFilter = null;
	    timeFilter = gson.fromJson(json.getAsJsonObject("timeFilter"), NVTimeFilter.class);
	    // The key holds the whole filter text, so filters that differ only in JSON spacing or
	    // field order get separate entries.
	    String key = jcsKeysPrefix + filterCriteria;
	    Log.debugLog(key, "getPageTrendData", "", "", "cache size: " + CompositeCacheManager.getInstance().getCache("serviceData").getMemoryCache().getKeyArray().length);
	    // This count acts as the freshness test for the cached entry.
	    int dbcountData = getPageTrendCountData(pageFilterSPA, timeFilter);
	    Log.debugLog(className, "getPageTrendData", "", "", "dbcountData:" + dbcountData);
	    JSONParser parser = new JSONParser();
	    // A missing entry becomes the text "null", which json-simple parses to null. The null
	    // check in the next condition is evaluated first, so size() is never called on that null.
	    JSONArray cachetrend = (JSONArray) parser.parse(cache.get(key) + "");
	    // Example: 24 cached rows against a count of 24 uses the cache. A count of 25 means newer
	    // data exists, so the query runs again.
	    if (cache.get(key) != null && cachetrend.size() >= dbcountData) 
	    {
	      Log.debugLog(className, "getPageTrendData", "", "", "getting data from cache:");
	      result = bucketProcess(timeFilter, cache.get(key) + "", pageFilterSPA.getBucket()); //To bucket the data according to the buckets required
	    } 
	    else 
	    {
	      Log.debugLog(className, "getPageTrendData", "", "", "getting data from Database:");
	      String TrendData = getPageTrendData(pageFilterSPA, timeFilter);
	      // Only non-empty results are cached, and only when isLastTime is false and the count is
	      // non-zero.
	      if (TrendData != null && !pageFilterSPA.isLastTime() && TrendData.length() != 0 && !TrendData.equals("[]") && dbcountData != 0) 
	      {
	        cache.put(key, TrendData.toString());
	      }
	      result = bucketProcess(timeFilter, TrendData, pageFilterSPA.getBucket());
	    }
	  } 
	  catch (Exception e) 
	  {
	    Log.stackTraceLog(className, "", "", "", "Exception - ", e);
	    Log.errorLog(className, "getPageTrendData", "", "", "Exception: " + e);
	  }

	  return result;
	}

	/**
	 * Returns the first column of the last row read. It returns 0 when there are no rows or when
	 * any step throws, and the caller then treats that 0 as "do not cache".
	 */
	public int getPageTrendCountData(NVPageFilterSPA pageFilterSPA, NVTimeFilter timeFilterObj) 
	{
	  Log.debugLog(className, "getPageTrendData", "", "", "Method Start ");
	  Connection con = null;
	  ResultSet rs = null;
	  long startTime;
	  long endTime;
	  int result = 0;
	  String query = null;
	  String stnQuery;
	  long execDuration = 0;

	  String aggregateString = null;
	  try 
	  {
	    con = DBConnectionManager.getConnection();
	    startTime = timeFilterObj.getStartTimeStampRelToCavEpoch();
	    endTime = timeFilterObj.getEndTimeStampRelToCavEpoch();
	    if(Log.getDebugLevel() > 2)Log.debugLog(className, "getPageTrendData", "", "", "startTime ==>> " + startTime + "  endTime==>>" + endTime);
	    // The bucket must parse as an integer. Otherwise this line throws and the method returns
	    // 0.
	    isFromAggregateTable = NVAggregateParserUtility.checkForAggregateBucket(startTime, endTime, "nvpageaggregateparser", Integer.parseInt(pageFilterSPA.getBucket()));
	    if(Log.getDebugLevel() > 2)Log.debugLog(className, "getPageTrendData", "", "", "isFromAggregateTable:" + isFromAggregateTable);
	    if (pageFilterSPA != null) 
	    {
	      if (isFromAggregateTable) 
	      {
	        aggregateString = PageAggregateQuery.getAggregateQueryString(pageFilterSPA);
	      } 
	      else 
	      {
	        aggregateString = PageAggregateQueryRaw.getAggregateRawQueryString(pageFilterSPA, startTime, endTime, false);
	      }
	    }
	    // These table names are passed to getStnQuery, which rewrites their occurrences in the
	    // query for the requested start and end times.
	    String[] tables = new String[]{"nvpageaggregatetable", "rumpagetable", "rumsessiontable"};

	    try 
	    {
	      if (isFromAggregateTable) {
	        query = NVSPAQuery.createPageTrendCountQuery(startTime, endTime, aggregateString, pageFilterSPA.getBucket());
	      } else {
	        query = NVSPAQuery.createPageTrendCountRawQuery(startTime, endTime, aggregateString, pageFilterSPA.getBucket());
	      }
	      stnQuery = nvquerytable.getStnQuery(query, startTime, endTime, tables); 
	      rs = DBConnectionManager.executeQuery(stnQuery);
	    while (rs.next()) 
	    {
	    	result = rs.getInt(1);
	    }
	    } 
	    catch (Exception ex) 
	    {
	      // Fallback path: the Ex form runs without table rewriting, and only if no result set was
	      // obtained before the failure.
	      if (isFromAggregateTable) {
	        query = NVSPAQuery.createPageTrendCountQueryEx(startTime, endTime, aggregateString, pageFilterSPA.getBucket());
	      } else {
	        query = NVSPAQuery.createPageTrendRawCountQueryEx(startTime, endTime, aggregateString, pageFilterSPA.getBucket());
	      }
	      if (rs == null) {
	          rs = DBConnectionManager.executeQuery(query);
	      }
	    while (rs.next()) 
	    {
	        result = rs.getInt(1);
	       }
	    }
	    Log.debugLog(className, "getPageTrendData", "", "", "Execute duration of data Query in millis: " + execDuration);
	  } 
	  catch (Exception e) 
	  {
	    Log.stackTraceLog(className, "getPageTrendData", "", "", "Exception-", e);
	  } 
	  finally 
	  {
	    NVQueryUtils.closeDBResources(con, null, rs);
	  }
	  return result;
	}
	/**
	 * Runs the trend query and converts its rows into JSON. It returns null when any step throws.
	 * It makes the same aggregate-or-raw choice as the count method, so the count and the rows
	 * come from matching queries.
	 */
	public String getPageTrendData(NVPageFilterSPA pageFilterSPA, NVTimeFilter timeFilterObj) 
	{
		Log.debugLog(className, "getPageTrendData", "", "", "Method Start ");
		Connection con = null;
		PreparedStatement Pstmt = null;
		ResultSet rs = null;
		long startTime;
		long endTime;

		long execDuration = 0;
		try 
		{
			con = DBConnectionManager.getConnection();
			String query = null;
			String aggregateString = null;
			startTime = timeFilterObj.getStartTimeStampRelToCavEpoch();
			endTime = timeFilterObj.getEndTimeStampRelToCavEpoch();
			if(Log.getDebugLevel() > 2)Log.debugLog(className, "getPageTrendData", "", "", "startTime ==>> " + startTime + "  endTime==>>" + endTime);
			isFromAggregateTable = NVAggregateParserUtility.checkForAggregateBucket(startTime, endTime, "nvpageaggregateparser", Integer.parseInt(pageFilterSPA.getBucket()));
			if(Log.getDebugLevel() > 2)Log.debugLog(className, "getPageTrendData", "", "", "isFromAggregateTable:" + isFromAggregateTable);
			if (pageFilterSPA != null) 
			{
				if (isFromAggregateTable) 
				{
					aggregateString = PageAggregateQuery.getAggregateQueryString(pageFilterSPA);
				} 
				else 
				{
					aggregateString = PageAggregateQueryRaw.getAggregateRawQueryString(pageFilterSPA, startTime, endTime, false);
				}
			}

			String tables[] = new String [] {"nvpageaggregatetable", "rumpagetable", "rumsessiontable"};
			
			try 
			{
				long startTimeRange, endTimeRange;
				if (isFromAggregateTable) 
				{
					query = NVSPAQuery.createPageTrendQuery(startTime, endTime, aggregateString, pageFilterSPA.getBucket());
			    } else 
				{
					query = NVSPAQuery.createPageTrendRawQuery(startTime, endTime, aggregateString, pageFilterSPA.getBucket());
				}
				startTimeRange = System.currentTimeMillis();
				String stnQuery = nvquerytable.getStnQuery(query, startTime, endTime, tables); 
				rs = DBConnectionManager.executeQueryWithException(stnQuery);
				
				endTimeRange = System.currentTimeMillis();
				execDuration = endTimeRange - startTimeRange;
				Log.queryDurationLog(className, "getPageTrendData", endTime - startTime, execDuration, stnQuery);
				// A missing result set from the rewritten query leads to one more try with the
				// query as built, without table rewriting.
				if (rs == null) 
				{
					rs = DBConnectionManager.executeQueryWithException(query);
				}
			} 
			catch (Exception ex) 
			{
				// After a failure, the Ex form is rewritten and run through the executor that does
				// not throw. If that gives no result set, it is run again unrewritten.
				if (isFromAggregateTable) 
				{
					query = NVSPAQuery.createPageTrendQueryEx(startTime, endTime, aggregateString, pageFilterSPA.getBucket());
				} else 
				{
					query = NVSPAQuery.createPageTrendRawQueryEx(startTime, endTime, aggregateString, pageFilterSPA.getBucket());
				}
				long startTimeRange, endTimeRange;
				startTimeRange = System.currentTimeMillis();
				String stnQuery = nvquerytable.getStnQuery(query, startTime, endTime, tables);
				rs = DBConnectionManager.executeQuery(stnQuery);
				
				endTimeRange = System.currentTimeMillis();
				execDuration = endTimeRange - startTimeRange;
			    Log.queryDurationLog(className, "getPageTrendData", endTime - startTime, execDuration, stnQuery);
				if (rs == null) {
					rs = DBConnectionManager.executeQuery(query);
				}
			}
			Log.debugLog(className, "getPageTrendData", "", "", "Execute duration of data Query in millis: " + execDuration);
			
			// The result set is fully read here, before the finally block closes it along with the
			// connection.
			return convertPageTrendRSToCollection(rs, startTime, endTime, pageFilterSPA.getBucket());
		} 
		catch (Exception e) 
		{
			Log.stackTraceLog(className, "getPageTrendData", "", "", "Exception-", e);
		} 
		finally 
		{
			NVQueryUtils.closeDBResources(con, Pstmt, rs);
		}
		return null;
	}

	/**
	 * Builds one 20-slot array per row. Slot 0 holds the timestamp, slots 1 to 13 the rounded
	 * averages, slot 14 the page views, slot 15 the formatted date, and slots 16 to 19 the fp,
	 * fcp, tti and fid averages. bktlength is computed only for the log line.
	 */
	private String convertPageTrendRSToCollection(ResultSet rs, long startTime, long endTime, String bkt) 
	{
	  Log.debugLog(className, "convertPageAggRSToCollection", "", "", "Method Start ");
	  List<String[]> lis = new ArrayList<String[]>();
	  int bktlength = getBucketTime(startTime, endTime, bkt);
	  if(Log.getDebugLevel() > 2)Log.debugLog(className, "convertPageAggRSToCollection", "", "", "bucket length=>" + bktlength);
	  DateFormat dateForm = new SimpleDateFormat("dd MMM  yyyy HH:mm");
	  try 
	  {
	    while (rs.next()) 
	    {
	      int i = 1;
	      String ary[] = new String[20];
	      // A null or empty timestamp is stored as "0" in slot 0.
	      if (rs.getString("newtimestamp") != null && !rs.getString("newtimestamp").equals("")) {
	        ary[0] = rs.getString("newtimestamp");
	      } else {
	        ary[0] = Long.toString(0);
	      }

	      ary[i++] = NVQueryUtils.mathRound(rs.getString("onload_avg"));
	      ary[i++] = NVQueryUtils.mathRound(rs.getString("ttdl_avg"));
	      ary[i++] = NVQueryUtils.mathRound(rs.getString("ttdi_avg"));
	      ary[i++] = NVQueryUtils.mathRound(rs.getString("dom_avg"));

	      ary[i++] = NVQueryUtils.mathRound(rs.getString("prt_avg"));
	      ary[i++] = NVQueryUtils.mathRound(rs.getString("unload_avg"));
	      ary[i++] = NVQueryUtils.mathRound(rs.getString("redirect_avg"));
	      ary[i++] = NVQueryUtils.mathRound(rs.getString("cache_avg"));
	      ary[i++] = NVQueryUtils.mathRound(rs.getString("dns_avg"));
	      ary[i++] = NVQueryUtils.mathRound(rs.getString("tcp_avg"));
	      ary[i++] = NVQueryUtils.mathRound(rs.getString("ssl_avg"));
	      ary[i++] = NVQueryUtils.mathRound(rs.getString("wait_avg"));
	      ary[i++] = NVQueryUtils.mathRound(rs.getString("response_avg"));
	      ary[i++] = rs.getString("pageview");
	      // The timestamp is in seconds, so it is multiplied by 1000 for Date. For example,
	      // 1700000000 becomes 1700000000000 ms before formatting.
	      ary[i++] = dateForm.format(new Date(Long.parseLong(rs.getString("newtimestamp")) * 1000));
	      
	      // These four metrics can be absent. "-1" marks them so they stay distinguishable from a
	      // real rounded zero.
	      if (rs.getString("fp_avg") != null && !rs.getString("fp_avg").equals("")) {
	        ary[i++] = NVQueryUtils.mathRound(rs.getString("fp_avg"));
	      } else {
	        ary[i++] = "-1";
	      }
	      if (rs.getString("fcp_avg") != null && !rs.getString("fcp_avg").equals("")) {
	              ary[i++] = NVQueryUtils.mathRound(rs.getString("fcp_avg"));
	           } else {
	        ary[i++] = "-1";
	           }
	      if (rs.getString("tti_avg") != null && !rs.getString("tti_avg").equals("")) {
	              ary[i++] = NVQueryUtils.mathRound(rs.getString("tti_avg"));
	           } else {
	        ary[i++] = "-1";
	           }
	      if (rs.getString("fid_avg") != null && !rs.getString("fid_avg").equals("")) {
	        ary[i++] = NVQueryUtils.mathRound(rs.getString("fid_avg"));
	           } else {
	        ary[i++] = "-1";
	           }
	      lis.add(ary);

	    }
	  } 
	  catch (Exception ex) 
	  {
	    // Rows converted before the exception are kept and still serialized, so a partial array
	    // can be returned.
	    Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
	  }
	  String trendJson = gson.toJson(lis).toString();
	  Log.debugLog(className, "convertPageAggRSToCollection", "", "", "result1=>" + trendJson);
	  return trendJson;
	}

	/**
	 * Spreads the rows over every bucket boundary from start to end and fills gaps with zero rows.
	 * It returns null for an empty array. Rows must be in ascending timestamp order, because the
	 * sweep only moves forward through the list.
	 */
	private String bucketProcess(NVTimeFilter timeFilterObj, String result, String bucket)
	{
	  if(result.equals("[]"))
		  return null;
	  long startTime = timeFilterObj.getStartTimeStampRelToCavEpoch();
	  long endTime = timeFilterObj.getEndTimeStampRelToCavEpoch();
	  boolean flag = true;
	  // Row timestamps include this offset while startTime does not, so the offset is added to
	  // each boundary before comparing.
	  long cavEpochDiffField = Config.getCavEpochDiff(); //cav epoch diff in seconds
	  int k = 0;
	  List<String[]> finalresult = new ArrayList<String[]>();
	  List<String[]> temp = new ArrayList<String[]>();
	  int bktlength = getBucketTime(startTime, endTime, bucket);
	  Log.debugLog(className, "bucketProcess", "", "", "bktlength=>" + bktlength);
	  DateFormat dateForm = new SimpleDateFormat("dd MMM  yyyy HH:mm");
	  try 
	  {
	    JSONParser parser = new JSONParser();
	    JSONArray jsonArray = (JSONArray) parser.parse(result);

	    // If parsing fails, temp stays empty and every bucket becomes a zero row.
	    for (int i = 0; i < jsonArray.size(); i++) 
	    {
	      JSONArray txResponse = (JSONArray) jsonArray.get(i);
	      String[] rowValues = new String[txResponse.size()];
	      for (int j = 0; j < txResponse.size(); j++) 
	      {
	        rowValues[j] = txResponse.get(j).toString();
	      }
	      temp.add(rowValues);
	    }
	  } 
	  catch (Exception ex) 
	  {
	    ex.printStackTrace();
	  }
	  try 
	  {
	    if (flag) 
	    {
	      // The inclusive bound gives bktlength + 1 boundaries. Example: start 1000, end 1900 and
	      // bucket 300 give bktlength 3 and boundaries 1000, 1300, 1600 and 1900, each plus the
	      // offset. Rows later than the last boundary are never emitted.
	      for (int i = 0; i <= bktlength; i++) 
	      {
	        boolean bucketHasRows = false;
	        // Every not-yet-taken row at or before the current boundary goes to this bucket. Rows
	        // earlier than the start all land in the first bucket.
	        while (k < temp.size() && Long.parseLong(temp.get(k)[0]) <= startTime + cavEpochDiffField) 
	        {
	          finalresult.add(temp.get(k));
	          k++;
	          bucketHasRows = true;
	        }
	        if (!bucketHasRows) 
	        {
	          // A zero row keeps the 20-column layout. Only slot 0 (boundary timestamp) and slot
	          // 15 (formatted date) differ from "0.0".
	          String[] zerolist = {"0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0"};
	          zerolist[0] = Long.toString(startTime + cavEpochDiffField);
	          zerolist[15] = dateForm.format(new Date((startTime + cavEpochDiffField) * 1000));
	          finalresult.add(zerolist);
	        }
	        startTime += Long.parseLong(bucket);
	      }
	    }
	    // Each slot is replaced by the parsed row itself, so a row keeps its own length, which
	    // need not be 20.
	    String returnElem[][] = new String[finalresult.size()][20];
	    for (int i = 0; i < finalresult.size(); i++) 
	    {
	      returnElem[i] = finalresult.get(i);
	    }
	    return gson.toJson(returnElem).toString();
	  } 
	  catch (Exception ex) 
	  {
	    Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
	    Log.debugLog(className, "bucketProcess", "", "", "gson.toJson(finalresult).toString()2 =>");
	    return null;
	  }
	}

	/**
	 * Returns how many whole buckets fit in the range, rounded down. For example, a range of 3600
	 * with bucket "300" gives 12. A non-numeric or zero bucket throws inside the try, is logged,
	 * and the method returns 0.
	 */
	public int getBucketTime(long startTime, long endTime, String bkt) 
	{
	    int bktlength=0;
	    try {
	        bktlength = (int)((endTime-startTime)/((int)Long.parseLong(bkt)));
	    } catch (Exception ex) {
	            Log.stackTraceLog(className, "", "", "", "Exception - ", ex);

	    }
	    return bktlength;
	}

}
