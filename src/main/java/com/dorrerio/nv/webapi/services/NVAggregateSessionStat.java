/*
 * Serves session aggregate statistics as a JSON array, checking a JCS cache region named
 * "serviceData" before falling back to the database. getSessionAggData parses the filter JSON and
 * looks up an entry keyed by the caller's prefix plus the raw filter string. On its first call it
 * also configures the cache from cache.ccf and config overrides. On a miss,
 * getSessionAggregateData converts the time filter to seconds, builds the query through
 * SessionAggregateQuery and NVSPAQuery, and runs it. convertSessionRSToCollection then turns each
 * row into a JSON object, and the result is cached as text unless the filter reports isLastTime.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVTimeFilter;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVQueryUtils;
import com.dorrerio.nv.webapi.resources.bean.NVPageFilterSPA;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import org.apache.jcs.JCS;
import org.apache.jcs.engine.control.CompositeCacheManager;

public class NVAggregateSessionStat {
	//Instance field
	private Gson gson = null; //Instance of Gson class 
	private String className; //Class name
	private boolean isFromAggregateTable; //This boolean use to check weather data gather from aggregate table or not
	private NVSPAQuery NVSPAQueryObj=null; //Instance of NVSPAQuery class used to build the session aggregate query
	/**
	 * Starts null and is created by the first getSessionAggData call; later calls on the same
	 * instance reuse it without reconfiguring the cache manager.
	 */
	private JCS cache; //Instance of JCS use to work with the cache
	private NVQueryTable nvquerytable = null;

	//Constructor
	public NVAggregateSessionStat() {
		className = "NVAggregateSessionStat";
		gson = new Gson();
		isFromAggregateTable = false;
		NVSPAQueryObj=new NVSPAQuery();
		nvquerytable = new NVQueryTable();
	}
		
  /**
	 * This method is used to get data from cache and database
	 * 
	 * @param filterCriteria 
	 * @param cacheKey
	 * 
	 * @return JsonArray
	 * */
	public JsonArray getSessionAggData(String filterCriteria, String cacheKey) {
		Log.debugLog(className, "getSessionAggData", "", "", "Method Start ");
		if (Log.getDebugLevel() > 2)
			Log.debugLog(className, "getSessionAggData", "", "", "filterCriteria=>" + filterCriteria);

		JsonArray sessionAggregateData = new JsonArray();

		// The reader is opened on every call, even when the cache already exists, so a missing
		// cache.ccf sends the whole call into the catch and an empty array is returned.
		try (FileReader fr = new FileReader(new File(Config.getWorkPath() + "/webapps/sys/cache.ccf"))) {
			if (cache == null) {
				CompositeCacheManager ccm = CompositeCacheManager.getUnconfiguredInstance();
				Properties props = new Properties();
				props.load(fr);

				// set max object and time as per disk config
				String memoryCache = Config.getValue("jcs.memory.cache"); //get the configured value for memory cache
				String diskCacheValue = Config.getValue("jcs.disk.cache"); //get the configured value for disk cache
			    String[] parts = new String[3];
				if (!memoryCache.equals("")) {
					// The memory setting is read as three space-separated parts: a switch ("1" or
					// "enable"), the maximum object count and the maximum life in seconds. For
					// example, "enable 500 3600" sets MaxObjects to 500 and MaxLifeSeconds to
					// 3600, while any other part count or switch leaves the file's values as
					// loaded.
					parts = memoryCache.split(" ");
					if (parts.length == 3 && (parts[0].trim().equals("1") || parts[0].trim().equals("enable"))) {
						props.put("jcs.default.cacheattributes.UseMemoryShrinker", "true");
						props.put("jcs.default.cacheattributes.MaxObjects", parts[1].trim());
						props.put("jcs.default.elementattributes.MaxLifeSeconds", parts[2].trim());
					}
				}
				if (!diskCacheValue.equals("")) {
					props.put("jcs.auxiliary.DC.attributes.DiskLimitType", diskCacheValue.trim());
				}

				// The overrides are put into props before configure runs, so they replace the same
				// keys read from the file.
				ccm.configure(props);
				cache = JCS.getInstance("serviceData");
			}
			JsonObject paramObj = (JsonObject) new JsonParser().parse(filterCriteria);
			NVPageFilterSPA filters = gson.fromJson(paramObj, NVPageFilterSPA.class);
			NVTimeFilter timeFilter = gson.fromJson(paramObj.getAsJsonObject("timeFilter"), NVTimeFilter.class);
			// The raw filter string is appended to the caller's prefix, so any textual difference
			// in the filter JSON, even key order or spacing, produces a separate cache entry.
			cacheKey = cacheKey + filterCriteria;

			Log.debugLog(cacheKey, "getSessionAggData", "", "", "cache size: " + CompositeCacheManager.getInstance().getCache("serviceData").getMemoryCache().getKeyArray().length);
			//check in memory cache
			if (cache.get(cacheKey) != null) {
				Log.debugLog(className, "getSessionAggData", "", "", "getting data from cache:");
				// Entries are stored as JSON text and reparsed on each hit, so every caller
				// receives a newly built JsonArray.
				sessionAggregateData = (JsonArray) new JsonParser().parse(cache.get(cacheKey) + "");
			} else {
				Log.debugLog(className, "getSessionAggData", "", "", "getting data from Database:");
				// This can be null when the query fails; that null skips the put below and is
				// returned to the caller as is.
				sessionAggregateData = getSessionAggregateData(filters,timeFilter);

				//put only if false i.e data without startTime and endTime is put in the cache so that in next request filter data can be taken out of it.
				if (sessionAggregateData != null && !filters.isLastTime()) {
					cache.put(cacheKey, sessionAggregateData.toString());
				}
			}
		} catch (Exception ex) {
			Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
			Log.errorLog(className, "getSessionAggData", "", "", "Exception: "+ex);
		}
		return sessionAggregateData;
	}
	
	/**
	 * Method to get session aggregate data
	 * @param filters
	 * @param timeFilter
	 * @return JsonArray
	 */
  public JsonArray getSessionAggregateData(NVPageFilterSPA filters, NVTimeFilter timeFilter) {
    Log.debugLog(className, "getSessionAggregateData", "", "", "Method Start ");
    //defining the variable
    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    String sessionAggregateQuery = null;
    long startTime , endTime, end;
    long queryStartTime = 0, sTime = 0;
	    
    try {
      //get connection from data base and create query by filter value
      conn = DBConnectionManager.getConnection();
      if(filters != null) {
        sessionAggregateQuery = SessionAggregateQuery.getSessionAggregateQueryString(filters); //create query
      }

      // Millisecond bounds are turned into seconds and then shifted by Config.getCavEpochDiff().
      // For example, 1,700,000,000,500 ms becomes 1,700,000,000 s, because integer division drops
      // the 500, before the offset is subtracted.
      startTime = (timeFilter.getStartTimeInMS())/1000 - Config.getCavEpochDiff();
      endTime = (timeFilter.getEndTimeInMS())/1000 - Config.getCavEpochDiff();
      if(Log.getDebugLevel() > 2)
        Log.debugLog(className, "getSessionAggregateData", "", "", "startTime ==>> "+startTime+ "  endTime==>>"+ endTime);

      queryStartTime=System.currentTimeMillis();
      try {
        String[] tableName = {"nvsessionaggregatetable"};
        // NVSPAQuery wraps the filter-built query with the time range before getStnQuery adapts it
        // to nvsessionaggregatetable.
        sessionAggregateQuery=NVSPAQueryObj.createSessionAggQuery(startTime, endTime, sessionAggregateQuery);
        //get time when query start
        queryStartTime=System.currentTimeMillis();
        rs = DBConnectionManager.executeQuery(NVQueryTable.getStnQuery(sessionAggregateQuery, startTime, endTime, tableName));
        //get end time
        end=System.currentTimeMillis();
        //to get duration
        sTime = end-queryStartTime;
        // timeRange is in seconds, while sTime, logged beside it, is in milliseconds.
        long timeRange = endTime - startTime;
        Log.queryDurationLog(className, "getSessionAggregateData", timeRange, sTime, NVQueryTable.getStnQuery(sessionAggregateQuery, startTime, endTime, tableName));
        // When the table-specific query yields no result set, the wrapped query is executed
        // directly instead.
        if(rs == null)
          rs = DBConnectionManager.executeQuery(sessionAggregateQuery);
      }
      catch(Exception ex) {
        Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
        Log.errorLog(className, "getSessionAggregateData", "", "", "Exception: "+ex);
        // Returning here still runs the outer finally, so the connection and any result set are
        // closed.
        return null;
      }
      Log.debugLog(className, "getSessionAggregateData", "", "", "Execute duration of data Query in millis: " + sTime);
      // The result set is read completely during conversion, before the finally block closes it.
      return convertSessionRSToCollection(rs);
    }
    catch(Exception ex) {
      // This path only logs and falls through to return null.
      Log.stackTraceLog(className, "getSessionAggregateData", "", "", "Exception-", ex);
    }finally {
      //closing resourse
      NVQueryUtils.closeDBResources(conn, ps, rs);
    }
    return null;
  }
	
	/**
	 * This method is use to convert the result set into a JsonArray. 
	 * @param rs
	 * @return
	 */
	private JsonArray convertSessionRSToCollection(ResultSet rs) {
		Log.debugLog(className, "convertSessionRSToCollection", "", "", "Method Start ");
		JsonArray sessionAggregateData = new JsonArray();
		JsonObject sessionAggregateJsonObj = null;
		try {
			// Each row becomes one JSON object; an empty result gives an empty array, not null.
			while (rs.next()) {
				sessionAggregateJsonObj = new JsonObject();
				sessionAggregateJsonObj.addProperty("total_session", rs.getString("total_session"));
				sessionAggregateJsonObj.addProperty("pagecount", rs.getString("pagecount"));
				// Averages, amounts and rates are passed through NVQueryUtils.mathRound, while
				// counts are copied as the strings the database returns.
				sessionAggregateJsonObj.addProperty("avg_session_duration", NVQueryUtils.mathRound(rs.getString("avg_session_duration")));
				sessionAggregateJsonObj.addProperty("bounce_session_per_min", NVQueryUtils.mathRound(rs.getString("bounce_session_per_min")));
				sessionAggregateJsonObj.addProperty("orderamount", NVQueryUtils.mathRound(rs.getString("orderamount")));
				sessionAggregateJsonObj.addProperty("no_of_order", rs.getString("no_of_order"));
				sessionAggregateJsonObj.addProperty("conversion_rate", NVQueryUtils.mathRound(rs.getString("conversion_rate")));
				sessionAggregateJsonObj.addProperty("per_value_order", NVQueryUtils.mathRound(rs.getString("per_value_order")));
				sessionAggregateData.add(sessionAggregateJsonObj);
			}// end of loop while
		} 
		catch (Exception ex) {
			Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
			Log.errorLog(className, "convertSessionRSToCollection", "", "", "Exception: "+ex);
			// A failure on any row discards the rows already read and returns null, which
			// getSessionAggData passes on without caching.
			return null;
		}
		return sessionAggregateData;
	}

}
