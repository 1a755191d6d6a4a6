/*
 * Returns page timing aggregates for a JSON filter and keeps the results in a JCS cache region.
 * getPageAggregateData(String, String) configures the serviceData region once per instance and
 * parses the body into a page filter and a time filter. It then runs the count query and either
 * returns the cached array or fetches rows through the filter overload and caches them. Both query
 * methods pick aggregate or raw queries by whether the aggregate table covers the window, and
 * retry once with the Ex builders if the first attempt throws. The rows become rounded averages
 * and counts.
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
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.util.Properties;

import org.apache.jcs.JCS;
import org.apache.jcs.engine.control.CompositeCacheManager;
import org.postgresql.util.PSQLException;

public class NVAggregatePageStat {

  public NVAggregatePageStat()
  {
    className = NVAggregatePageStat.class.getSimpleName();
    gson = new Gson();
    this.isFromAggregateTable = false;
    NVSPAQuery = new NVSPAQuery();
    nvquerytable = new NVQueryTable();
  }

  public JsonArray getPageAggregateData(String postData, String queryKeyPrefix) {
    Log.debugLog(className, "getPageAggregateData", "", "", "Method Start ");
    if (Log.getDebugLevel() > 2) Log.debugLog(className, "getPageAggregateData", "", "", "FilterCriteria=>" + postData);

    JsonArray dataArr = new JsonArray();
    NVPageFilterSPA nvPageFilter;

    // The reader is opened on every call, not only when cache is null. If cache.ccf cannot be
    // opened, the exception skips everything below and the method returns an empty array.
    try(FileReader reader = new FileReader(new File(Config.getWorkPath() + "/webapps/sys/cache.ccf"))){
      // cache is an instance field, so each new NVAggregatePageStat configures the cache manager
      // again on its first call.
      if (cache == null) {
        //Creating an unconfigured instance of the CompositeCacheManager and manually setting properties.
        CompositeCacheManager instance = CompositeCacheManager.getUnconfiguredInstance();
        // Settings from cache.ccf are loaded first. The two config values below then override
        // matching keys in the same Properties, and they take effect only because this happens
        // before configure is called.
        Properties properties = new Properties();
        properties.load(reader);

        // Adding properties from config on top of those read from file
        String memoryPropValue = Config.getValue("jcs.memory.cache");
        String diskCachePropValue = Config.getValue("jcs.disk.cache");

        String[] memoryValuesArray = new String[3];
        // Only update properties with non-empty values
        if (!memoryPropValue.equals("")) {
          // jcs.memory.cache must split on single spaces into exactly three parts: an enable flag
          // of 1 or enable, MaxObjects and MaxLifeSeconds. For "1 1000 600" the shrinker is turned
          // on with 1000 objects and 600 seconds. With two spaces, "1  1000 600" splits into four
          // parts and is ignored, and so is "0 1000 600".
          memoryValuesArray = memoryPropValue.split(" ");
          if (memoryValuesArray.length == 3 && (memoryValuesArray[0].trim().equals("1")||memoryValuesArray[0].trim().equals("enable"))) {
            properties.put("jcs.default.cacheattributes.UseMemoryShrinker", "true");
            properties.put("jcs.default.cacheattributes.MaxObjects", memoryValuesArray[1].trim());
            properties.put("jcs.default.elementattributes.MaxLifeSeconds", memoryValuesArray[2].trim());
          }
        }

        // Only update properties with non-empty values
        if (!diskCachePropValue.equals("")) {
          // The trimmed disk-cache value is set as DiskLimitType for the DC auxiliary without any
          // check.
          properties.put("jcs.auxiliary.DC.attributes.DiskLimitType", diskCachePropValue.trim());
        }

        // Configure the manager
        instance.configure(properties);

        //set cache object with properties
        cache = JCS.getInstance("serviceData");
      }


      //prepare filter
      JsonParser parser = new JsonParser();
      // A body that is not a JSON object fails this cast; the exception is caught below and the
      // method returns an empty array.
      JsonObject jsonObject = (JsonObject) parser.parse(postData);
      nvPageFilter = gson.fromJson(jsonObject, NVPageFilterSPA.class);

      // If the body has no timeFilter, nvTimeFilter is null. Both query methods catch the
      // resulting exception, so the count is 0 and the data is null, which is returned uncached.
      NVTimeFilter nvTimeFilter = gson.fromJson(jsonObject.getAsJsonObject("timeFilter"), NVTimeFilter.class);

      // construct a unique cache key
      String cacheKey =    queryKeyPrefix+postData;

      // The cache key is the prefix followed by the raw body text, so two bodies that differ only
      // in whitespace or key order get separate entries.
      Log.debugLog(cacheKey, "getPageTrendData", "", "", "cache size: " + CompositeCacheManager.getInstance().getCache("serviceData").getMemoryCache().getKeyArray().length);

      // The count query runs before the cache is consulted, so every call costs at least one
      // database query. A count of 0, which every failure of that query also gives, forces the
      // database path.
      int dbcount = getPageAggregateCountData(nvPageFilter, nvTimeFilter);   //count of data obtained from query

      Log.debugLog(className, "getPageAggregateData", "", "", "dbcount=>" + dbcount);

      // Check & return cache data if present
      if (cache.get(cacheKey) != null && dbcount !=0) {
        // A cache hit needs the key to be present and the count to be nonzero. The stored value is
        // the array's JSON text, so it is parsed back into a JsonArray.
        Log.debugLog(className, "getPageAggregateData", "", "", "getting data from cache:");
        dataArr = (JsonArray) parser.parse(cache.get(cacheKey) + "");
      } else { // get data from DB & update cache
        Log.debugLog(className, "getPageAggregateData", "", "", "getting data from Database:");
        // The filter overload returns null on unexpected failures and a one-element array with an
        // error property on SQL failures.
        dataArr = getPageAggregateData(nvPageFilter, nvTimeFilter);

        // Nothing is cached for a null or empty result, a count of 0, a true isLastTime(), or the
        // single error object, so failures are retried against the database on the next call.
        if (dataArr == null || nvPageFilter.isLastTime() || dataArr.toString().equals("[]") ||  dbcount ==0
            || (dataArr.size() == 1 && dataArr.get(0).isJsonObject() && dataArr.get(0).getAsJsonObject().has("error"))) {
          //if aggregate data is null or empty dont put in cache.
        } else {
          cache.put(cacheKey, dataArr.toString());
        }
      }
    } catch (Exception e) {
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
    }

    // The caller can get an empty array (failure before the lookup), null (from the filter
    // overload), an error array or the data.
    return dataArr;
  }






  /***
   * This method creates the page aggregate query from the filters, then fetches data from DB
   *
   * @param nvPageFilter
   * @param nvTimeFilter
   * @return
   */

  public JsonArray getPageAggregateData(NVPageFilterSPA nvPageFilter, NVTimeFilter nvTimeFilter) {
    Log.debugLog(this.className, "getPageAggregateData", "", "", "Method Start ");

    Connection connection = null;
    PreparedStatement pstmt = null;    //for query.
    ResultSet rs = null;                //for query result.
    JsonArray dataArray;                   //json object to construct result.
    String query = null;
    long exeStartTime = 0;;                //query execute start millisecond
    long exeEndTime = 0;;                  //query execute end millisecond.
    long durationTime = 0;                      //query execute duration.


    try {
      connection = DBConnectionManager.getConnection();               //connection with db

      long startTimeStamp;
      long endTimeStamp;
      startTimeStamp = nvTimeFilter.getStartTimeStampRelToCavEpoch();
      endTimeStamp = nvTimeFilter.getEndTimeStampRelToCavEpoch();
      // getBucket() is parsed with Integer.parseInt, so a missing or non-numeric bucket throws and
      // the generic catch makes the method return null. The result chooses between the
      // aggregate-table builders and the raw ones, and is kept in the field that the count method
      // also rewrites.
      this.isFromAggregateTable = NVAggregateParserUtility.checkForAggregateBucket(startTimeStamp, endTimeStamp, "nvpageaggregateparser", Integer.parseInt(nvPageFilter.getBucket()));
      Log.debugLog(this.className, "getPageAggregateData", "", "", "isFromAggregateTable: " + this.isFromAggregateTable);
      String aggQueryStr = null;
      if (nvPageFilter != null) {
        if (isFromAggregateTable) {
          aggQueryStr = PageAggregateQuery.getAggregateQueryString(nvPageFilter);
        } else {
          boolean isSummaryReportFormat = false;
          // The raw builder also receives the window bounds and false for isSummaryReportFormat,
          // while the aggregate builder receives only the filter.
          aggQueryStr = PageAggregateQueryRaw.getAggregateRawQueryString(nvPageFilter, startTimeStamp, endTimeStamp, isSummaryReportFormat);
        }
      }
      String tableName[] = {"nvpageaggregatetable", "rumpagetable", "rumsessiontable"};
      boolean ifQueryException = false;
      // The first attempt uses the normal builders and runs through executeQueryWithException. Any
      // exception here, including a builder failure, only sets ifQueryException, so the Ex
      // builders are tried below.
      try {
        if (isFromAggregateTable) {
          query = NVSPAQuery.createPageAggQuery(startTimeStamp, endTimeStamp, aggQueryStr);
        } else {
          query = NVSPAQuery.createPageAggRawQuery(startTimeStamp, endTimeStamp, aggQueryStr);
        }

        long startMilliseconds = System.currentTimeMillis();
        rs = DBConnectionManager.executeQueryWithException(nvquerytable.getStnQuery(query, startTimeStamp, endTimeStamp, tableName));
        durationTime = System.currentTimeMillis() - startMilliseconds;
        long diffInMillis = endTimeStamp - startTimeStamp;
        Log.queryDurationLog(this.className, "getPageAggregateData", diffInMillis, durationTime, nvquerytable.getStnQuery(query, startTimeStamp, endTimeStamp, tableName));

        // If the getStnQuery text yields no result set, the plain query is run directly.
        if (rs == null) {
          rs = DBConnectionManager.executeQueryWithException(query);
        }
      } catch (Exception e) {
        ifQueryException = true;
      }
      // The fallback attempt uses the Ex builders through executeQuery; an exception here is not
      // caught locally and reaches the catches below.
      if (ifQueryException) {
        if (isFromAggregateTable) {
          query = NVSPAQuery.createPageAggQueryEx(startTimeStamp, endTimeStamp, aggQueryStr);
        } else {
          query = NVSPAQuery.createPageAggRawQueryEx(startTimeStamp, endTimeStamp, aggQueryStr);
        }

        long startMilliseconds = System.currentTimeMillis();
        rs = DBConnectionManager.executeQuery(nvquerytable.getStnQuery(query, startTimeStamp, endTimeStamp, tableName));
        durationTime = System.currentTimeMillis() - startMilliseconds;
        long diffInMillis = endTimeStamp - startTimeStamp;
        Log.queryDurationLog(this.className, "getPageAggregateData", diffInMillis, durationTime, nvquerytable.getStnQuery(query, startTimeStamp, endTimeStamp, tableName));

        if (rs == null) {
          rs = DBConnectionManager.executeQuery(query);
        }
      }
      Log.debugLog(this.className, "getPageAggregateData", "", "", "Execute duration of data Query in millis: " + durationTime);
      // A result set that cannot be read makes convertPageAggRSToCollection return null, which the
      // caller does not cache.
      dataArray = convertPageAggRSToCollection(rs);         //convert result set in list of json object
    } catch (SQLTimeoutException | PSQLException se) {
      // Timeout and PostgreSQL errors become a one-element array. Any message containing timeout
      // gives the timeout text, and every other message gives the generic failure text.
      dataArray = new JsonArray();
      String SQLExpMsg = se.getMessage();
      JsonObject jsobj = new JsonObject();
      Log.stackTraceLog(this.className, "", "", "", "Exception - ", se);
      if (SQLExpMsg.contains("timeout")) {
        jsobj.addProperty("error", "Error: DB Query Timeout. Try for smaller duration.");
      } else {
        jsobj.addProperty("error", "Error: DB Query Failed.");
      }
      dataArray.add(jsobj);
    } catch (SQLException se) {
      // Other SQL errors get the generic failure text in the same one-element form, which the
      // caller recognises and does not cache.
      dataArray = new JsonArray();
      JsonObject jsobj = new JsonObject();
      Log.stackTraceLog(this.className, "", "", "", "Exception - ", se);
      jsobj.addProperty("error", "Error: DB Query Failed.");
      dataArray.add(jsobj);
    } catch (Exception ex) {
      dataArray = null;
      Log.stackTraceLog(this.className, "getPageAggregateData", "", "", "Exception-", ex);
    } finally {
      NVQueryUtils.closeDBResources(connection, pstmt, rs);
    }

    return dataArray;
  }


  /**
   * Makes the same filter and bucket choice as the data method, but with the count builders, and
   * returns the first column of the last row read. Every failure is only logged, so it returns 0
   * or whatever was read before the failure.
   */
  public int getPageAggregateCountData(NVPageFilterSPA nvPageFilter, NVTimeFilter nvTimeFilter) {
    Log.debugLog(this.className, "getPageAggregateCountData", "", "", "Method Start ");

    Connection connection = null;
    PreparedStatement pstmt = null;    //for query.
    ResultSet rs = null;                //for query result.
    int dataValue = 0;
    String query = null;                //query.
    long exeStartTime = 0;;                //query execute start millisecond
    long exeEndTime = 0;;                  //query execute end millisecond.
    long durationTime = 0;                      //query execute duration.


    try {
      connection = DBConnectionManager.getConnection();               //connection with db

      long startTimeStamp;
      long endTimeStamp;
      startTimeStamp = nvTimeFilter.getStartTimeStampRelToCavEpoch();
      endTimeStamp = nvTimeFilter.getEndTimeStampRelToCavEpoch();
      this.isFromAggregateTable = NVAggregateParserUtility.checkForAggregateBucket(startTimeStamp, endTimeStamp, "nvpageaggregateparser", Integer.parseInt(nvPageFilter.getBucket()));
      Log.debugLog(this.className, "getPageAggregateData", "", "", "isFromAggregateTable: " + this.isFromAggregateTable);
      String aggQueryStr = null;
      if (nvPageFilter != null) {
        if (isFromAggregateTable) {
          aggQueryStr = PageAggregateQuery.getAggregateQueryString(nvPageFilter);
        } else {
          boolean isSummaryReportFormat = false;
          aggQueryStr = PageAggregateQueryRaw.getAggregateRawQueryString(nvPageFilter, startTimeStamp, endTimeStamp, isSummaryReportFormat);
        }
      }
      String tableNames[] = {"nvpageaggregatetable", "rumpagetable", "rumsessiontable"};
      boolean ifQueryException = false;
      try {
        if (isFromAggregateTable) {
          query = NVSPAQuery.createPageAggCountQuery(startTimeStamp, endTimeStamp, aggQueryStr);
        } else {
          query = NVSPAQuery.createPageAggRawCountQuery(startTimeStamp, endTimeStamp, aggQueryStr);
        }

        // The first count attempt is not timed around the query and does not use getStnQuery;
        // durationTime stays near 0 when it succeeds.
        long startMilliseconds = System.currentTimeMillis();
        durationTime = System.currentTimeMillis() - startMilliseconds;
        long diffInMillis = endTimeStamp - startTimeStamp;

        // rs is still null here, so the plain count query always runs on this attempt.
        if (rs == null) {
          rs = DBConnectionManager.executeQuery(query);
        }
        // Each row overwrites dataValue, so with several rows the last one wins, and with no rows
        // it stays 0.
        while (rs.next()) {
          dataValue = rs.getInt(1);
        }
      } catch (Exception e) {
        // A failing first attempt, including a failure while reading rows, switches to the Ex
        // count builders.
        ifQueryException = true;
      }
      if (ifQueryException) {
        if (isFromAggregateTable) {
          query = NVSPAQuery.createPageAggCountQueryEx(startTimeStamp, endTimeStamp, aggQueryStr);
        } else {
          query = NVSPAQuery.createPageAggRawCountQueryEx(startTimeStamp, endTimeStamp, aggQueryStr);
        }

        long startMilliseconds = System.currentTimeMillis();
        rs = DBConnectionManager.executeQuery(nvquerytable.getStnQuery(query, startTimeStamp, endTimeStamp, tableNames));
        durationTime = System.currentTimeMillis() - startMilliseconds;
        long diffInMillis = endTimeStamp - startTimeStamp;
        Log.queryDurationLog(this.className, "getPageAggregateData", diffInMillis, durationTime, nvquerytable.getStnQuery(query, startTimeStamp, endTimeStamp, tableNames));

        if (rs == null) {
          rs = DBConnectionManager.executeQuery(query);
        }
      }
      // After a successful first attempt, rs has already been read to its end. Whether next() then
      // returns false or throws, dataValue keeps the value read, since the catches only log.
      while (rs.next()) {
        dataValue = rs.getInt(1);
      }
      Log.debugLog(this.className, "getPageAggregateData", "", "", "Execute duration of data Query in millis: " + durationTime);
    } catch (SQLTimeoutException | PSQLException se) {
      Log.stackTraceLog(this.className, "", "", "", "Exception - ", se);
    } catch (SQLException se) {
      Log.stackTraceLog(this.className, "", "", "", "Exception - ", se);
    } catch (Exception ex) {
      Log.stackTraceLog(this.className, "getPageAggregateData", "", "", "Exception-", ex);
    } finally {
      NVQueryUtils.closeDBResources(connection, pstmt, rs);
    }

    return dataValue;
  }

  /**
   * Each row becomes one object with an average and a count for each of eighteen timings, all
   * passed through NVQueryUtils.mathRound. The count columns and unload_avg are concatenated with
   * an empty string, so a SQL NULL reaches mathRound as the text null, while the other averages
   * pass null itself. Any read error, such as a missing column, returns null for the whole result.
   */
  private JsonArray convertPageAggRSToCollection(ResultSet aggregateRS) {
    Log.debugLog(this.className, "convertPageAggRSToCollection", "", "", "Method Start ");

    JsonArray dataArray = new JsonArray();
    JsonObject jsobj = null;

    try {
      while (aggregateRS.next()) {
        jsobj = new JsonObject();
        jsobj.addProperty("ttdl_avg", NVQueryUtils.mathRound(aggregateRS.getString("ttdl_avg")));
        jsobj.addProperty("ttdl_count", NVQueryUtils.mathRound(aggregateRS.getString("ttdl_count") + ""));
        jsobj.addProperty("ttdi_avg", NVQueryUtils.mathRound(aggregateRS.getString("ttdi_avg")));
        jsobj.addProperty("ttdi_count", NVQueryUtils.mathRound(aggregateRS.getString("ttdi_count") + ""));
        jsobj.addProperty("wait_avg", NVQueryUtils.mathRound(aggregateRS.getString("wait_avg")));
        jsobj.addProperty("wait_count", NVQueryUtils.mathRound(aggregateRS.getString("wait_count") + ""));
        jsobj.addProperty("onload_avg", NVQueryUtils.mathRound(aggregateRS.getString("onload_avg")));
        jsobj.addProperty("onload_count", NVQueryUtils.mathRound(aggregateRS.getString("onload_count") + ""));
        jsobj.addProperty("prt_avg", NVQueryUtils.mathRound(aggregateRS.getString("prt_avg")));
        jsobj.addProperty("prt_count", NVQueryUtils.mathRound(aggregateRS.getString("prt_count") + ""));
        jsobj.addProperty("dom_avg", NVQueryUtils.mathRound(aggregateRS.getString("dom_avg")));
        jsobj.addProperty("dom_count", NVQueryUtils.mathRound(aggregateRS.getString("dom_count") + ""));
        jsobj.addProperty("unload_avg", NVQueryUtils.mathRound(aggregateRS.getString("unload_avg") + ""));
        jsobj.addProperty("unload_count", NVQueryUtils.mathRound(aggregateRS.getString("unload_count") + ""));
        jsobj.addProperty("redirect_avg", NVQueryUtils.mathRound(aggregateRS.getString("redirect_avg")));
        jsobj.addProperty("redirect_count", NVQueryUtils.mathRound(aggregateRS.getString("redirect_count") + ""));
        jsobj.addProperty("cache_avg", NVQueryUtils.mathRound(aggregateRS.getString("cache_avg")));
        jsobj.addProperty("cache_count", NVQueryUtils.mathRound(aggregateRS.getString("cache_count") + ""));
        jsobj.addProperty("dns_avg", NVQueryUtils.mathRound(aggregateRS.getString("dns_avg")));
        jsobj.addProperty("dns_count", NVQueryUtils.mathRound(aggregateRS.getString("dns_count") + ""));
        jsobj.addProperty("response_avg", NVQueryUtils.mathRound(aggregateRS.getString("response_avg")));
        jsobj.addProperty("response_count", NVQueryUtils.mathRound(aggregateRS.getString("response_count") + ""));
        jsobj.addProperty("ssl_avg", NVQueryUtils.mathRound(aggregateRS.getString("ssl_avg")));
        jsobj.addProperty("ssl_count", NVQueryUtils.mathRound(aggregateRS.getString("ssl_count") + ""));
        jsobj.addProperty("tcp_avg", NVQueryUtils.mathRound(aggregateRS.getString("tcp_avg")));
        jsobj.addProperty("tcp_count", NVQueryUtils.mathRound(aggregateRS.getString("tcp_count") + ""));
        jsobj.addProperty("server_avg", NVQueryUtils.mathRound(aggregateRS.getString("server_avg")));
        jsobj.addProperty("server_count", NVQueryUtils.mathRound(aggregateRS.getString("server_count") + ""));
        jsobj.addProperty("fp_avg", NVQueryUtils.mathRound(aggregateRS.getString("fp_avg")));
        jsobj.addProperty("fp_count", NVQueryUtils.mathRound(aggregateRS.getString("fp_count") + ""));
        jsobj.addProperty("fcp_avg", NVQueryUtils.mathRound(aggregateRS.getString("fcp_avg")));
        jsobj.addProperty("fcp_count", NVQueryUtils.mathRound(aggregateRS.getString("fcp_count") + ""));
        jsobj.addProperty("tti_avg", NVQueryUtils.mathRound(aggregateRS.getString("tti_avg")));
        jsobj.addProperty("tti_count", NVQueryUtils.mathRound(aggregateRS.getString("tti_count") + ""));
        jsobj.addProperty("fid_avg", NVQueryUtils.mathRound(aggregateRS.getString("fid_avg")));
        jsobj.addProperty("fid_count", NVQueryUtils.mathRound(aggregateRS.getString("fid_count") + ""));
        dataArray.add(jsobj);
      }
    } catch (Exception ex) {
      Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
      return null;
    }

    return dataArray;
  }


  private Gson gson = null;
  private String className;
  /**
   * Rewritten by every call of either query method before that method builds its query; nothing
   * else reads it.
   */
  private boolean isFromAggregateTable;
  /**
   * The field has the same name as its type, and a variable takes precedence over a type of that
   * name, so every NVSPAQuery.create call in this class goes through this field.
   */
  private NVSPAQuery NVSPAQuery = null;
  /**
   * Null until the first getPageAggregateData(String, String) call, which is the only method that
   * reads or writes it.
   */
  private JCS cache;
  private NVQueryTable nvquerytable = null;
}
