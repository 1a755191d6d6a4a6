/*
 * Serves page scattered bucket counts as a JSON matrix of [timestamp, count, date label] rows and
 * caches the results in a JCS region. getPageScatteredBuckets sets up the cache on first use from
 * a cache.ccf file plus two Config values, then looks up the combined filter string and calls
 * getPageScatteredCount only on a miss. That method builds the query through NVSPAQuery with an
 * optional aggregate sub-query, runs it and hands the rows to
 * convertPageScatteredCountRSToCollection. That step fills every time bucket between start and end
 * and inserts zero counts where the database returned nothing. getBucketTime gives how many bucket
 * steps fit in the range.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVTimeFilter;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.jcs.JCS;
import org.apache.jcs.engine.control.CompositeCacheManager;

/****************************************************************************************************************************
 * @description This class will be implemented as service class, to Generate Resultset of Page
 *              Scattered Buckets reports
 ***************************************************************************************************************************/

public class NVPageScatteredBucketCountsService {
  
  private Gson gson = null;
  private String className;
  private NVSPAQuery NVSPAQuery = null;
  /**
   * Stays null until the first call on this instance configures the cache manager. After that it
   * is reused, and the configuration block is skipped.
   */
  private JCS cache;
  private NVQueryTable nvquerytable = null;
  
  public NVPageScatteredBucketCountsService() {
    this.className = "NVPageScatteredBucketCountsService";
    gson = new Gson();
    NVSPAQuery = new NVSPAQuery();
    this.nvquerytable = new NVQueryTable();

  }
  
  /********************************************************************************************************
   *  Returns the page scattered bucket counts, from cache if available, else from database
   * @param filterCriteria is a String
   * @param sqlFiltersApplied is prefixed to filterCriteria to build the cache key
   * @return String which is JSON
   ********************************************************************************************************/
  public String getPageScatteredBuckets(String filterCriteria, String sqlFiltersApplied) {
    Log.debugLog(className, "getPageScatteredBuckets", "", "", "Method Start ");
    if (Log.getDebugLevel() > 2) {
      Log.debugLog(className, "getPageScatteredBuckets", "", "", "filterCriteria=>" + filterCriteria);
    }

    String webapps_dir = Config.getWorkPath();
    String cacheFilePath = webapps_dir + "/webapps/sys/cache.ccf";
    String pageScatteredBucketCountValuesJSON = null;
    
    // The cache file is opened on every call, even after the cache is set up. If the file is
    // missing, every call fails in the catch and returns null.
    try (FileReader fsCacheFile = new FileReader(new File(cacheFilePath))) {
      // loading available cache

      if (cache == null) {
        CompositeCacheManager csm = CompositeCacheManager.getUnconfiguredInstance();
        Properties prop = new Properties();
        prop.load(fsCacheFile);
        String configuredValue = Config.getValue("jcs.memory.cache");// 1 3000 120
        String diskSize = Config.getValue("jcs.disk.cache");// 50
        // The three blanks keep the length check below true, but a blank first token matches
        // neither "1" nor "enable", so no memory settings are applied.
        String[] configurations = { "", "", "" };
        if (!configuredValue.equals("")) {
          configurations = configuredValue.split(" ");
        }

        // editing property of cache according to configured values
        if (configurations.length == 3 && (configurations[0].trim().equals("1") || configurations[0].trim().equals("enable"))) {
          prop.put("jcs.default.cacheattributes.UseMemoryShrinker", "true");
          prop.put("jcs.default.cacheattributes.MaxObjects", configurations[1].trim());
          prop.put("jcs.default.elementattributes.MaxLifeSeconds", configurations[2].trim());
        }

        // A non-blank disk value is copied into the disk cache limit type.
        if (!diskSize.equals("")) {
          prop.put("jcs.auxiliary.DC.attributes.DiskLimitType", diskSize.trim());
        }

        csm.configure(prop);
        cache = JCS.getInstance("serviceData");
      }

      JsonParser parser = new JsonParser();
      JsonObject filterObject = (JsonObject) parser.parse(filterCriteria);
      NVPageFilterSPA filterData = gson.fromJson(filterObject, NVPageFilterSPA.class);
      NVTimeFilter timeFilter = gson.fromJson(filterObject.getAsJsonObject("timeFilter"), NVTimeFilter.class);
           
      // Both strings form the key, so the same filter criteria with different SQL filters get
      // separate entries.
      String key = sqlFiltersApplied + filterCriteria;
      Log.debugLog(key, "getPageScatteredBuckets", "","", "cache size: " + CompositeCacheManager
          .getInstance()
          .getCache("serviceData")
          .getMemoryCache()
          .getKeyArray().length);

      // data already available in cache so fetching from it.
      if (cache.get(key) != null) {
        Log.debugLog(className, "getPageScatteredBuckets", "", "", "getting data from cache:");
        // Appending "" turns the cached object into a String.
        return cache.get(key) + "";
      }
      
      // if data is not available in cache then fetching it from database and storing resultset in cache
      else {
        Log.debugLog(className, "getPageScatteredBuckets", "", "", "getting data from Database:");
        pageScatteredBucketCountValuesJSON = getPageScatteredCount(filterData, timeFilter);
        //If data is obtained from database, then it is put into cache
        if (pageScatteredBucketCountValuesJSON != null) {
          // Results for a filter whose isLastTime() is true are never cached, so such requests
          // always query the database.
          if (!filterData.isLastTime()) {
            cache.put(key, pageScatteredBucketCountValuesJSON.toString());
          }
        }
      }
    }
    catch (Exception e) {
      Log.errorLog(className, "getPageScatteredBuckets", "", "", "Exception: " + e);
    }
    // Null on any failure, including a failed parse or cache setup, or when the database path
    // returned null.
    return pageScatteredBucketCountValuesJSON;
  }
  
  /********************************************************************************************************
   *  1. Called by Method getPageScatteredBuckets
   *  2. Responsible for making Query and getting ResultSet from Database
   * @param NVPageFilterSPA filterData
   * @param NVTimeFilter timeFilter
   * @return String which is JSON
   ********************************************************************************************************/
  public String getPageScatteredCount(NVPageFilterSPA filterData, NVTimeFilter timeFilter) {
    Log.debugLog(className, "getPageScatteredCount", "", "", "Method Start ");
    Connection dbConnection = null;
    PreparedStatement preparedStatement = null;
    ResultSet pageScatteredBucketCountsResultSet = null;
    String query = null;
    long queryExecutionDuration = 0;
    long startTime = 0;
    String aggregateRawQuery = null;
    
    try {
      dbConnection = DBConnectionManager.getConnection();
      
      // getting start time and end time from Time Filter
      startTime = timeFilter.getStartTimeStampRelToCavEpoch();
      long endTime = timeFilter.getEndTimeStampRelToCavEpoch();
      
      if(Log.getDebugLevel() > 2) {
        Log.debugLog(className, "getPageScatteredCount", "", "", "startTime ==>> "+startTime+"  endTime==>>"+endTime);
      }
      
      if (filterData != null) {
        // The aggregate sub-query is built only when a filter is present; otherwise null is passed
        // to the query builder.
        aggregateRawQuery = PageAggregateQueryRaw.getAggregateRawQueryString(filterData, startTime, endTime, true);
      }
      
      queryExecutionDuration = System.currentTimeMillis();
      // preparation of query for executing on DB
      String[] tables = {"rumpagetable", "rumsessiontable"};      
      query = NVSPAQuery.createPageScatteredCountQuery(filterData, startTime, endTime, aggregateRawQuery);
      // The query is first run in the form getStnQuery produces for the two RUM tables, and the
      // plain query is run only when that gives no result set.
      pageScatteredBucketCountsResultSet = DBConnectionManager.executeQuery(nvquerytable.getStnQuery(query, startTime, endTime, tables));
      
      if(pageScatteredBucketCountsResultSet == null) {
        pageScatteredBucketCountsResultSet = DBConnectionManager.executeQuery(query);
      }
      
      queryExecutionDuration = System.currentTimeMillis() - queryExecutionDuration;      
      Log.debugLog(className, "getPageScatteredCount", "", "", "Execute duration of data Query in millis: " + queryExecutionDuration);
      Log.queryDurationLog(this.className, "getPageScatteredCount", endTime - startTime, queryExecutionDuration, query);
      
      // converting result into Collection to make json response.
      if (filterData != null) {
        // The filter's limit serves as the bucket width, in the same units as the timestamps.
        return convertPageScatteredCountRSToCollection(pageScatteredBucketCountsResultSet,  startTime, endTime, filterData.getLimit());
      }
      // Reached only with a null filter. The catch turns this into a null return.
      throw new NullPointerException();

    }
    catch (Exception ex) {
      Log.stackTraceLog(className, "getPageScatteredCount", "", "", "Exception-", ex);
      return null;
    }
    finally {
      // preparedStatement is never assigned in this method, so only the connection and the result
      // set are closed.
      NVQueryUtils.closeDBResources(dbConnection, preparedStatement, pageScatteredBucketCountsResultSet);
    }
  }
  
  /********************************************************************************************************************
   *  1. Called by Method getPageScatteredCount
   *  2. Responsible for Converting ResultSet into a JSON with the parameters like BIN LABEL, BIN VALUE and BIN TOOLTIP
   * @param resultSet
   * @param startTime
   * @param endTime
   * @param limit
   * @return String which is JSON
   *******************************************************************************************************************/
  private String convertPageScatteredCountRSToCollection(ResultSet resultSet, long startTime, long endTime, int limit) {
    Log.debugLog(className, "convertPageScatteredCountRSToCollection", "", "", "Method Start ");
    
    List<String[]> dataObtainedFromRS = new ArrayList<String[]>();
    List<String[]> output = new ArrayList<String[]>();
    int row = 0;
    boolean exists = false;
    long currentTime = startTime;
    long cavEpochTimeSecs = Config.getCavEpochDiff();
    // How many steps of limit fit between start and end. The loop below produces one more bucket
    // than this number.
    int numberOfRows = getBucketTime(startTime, endTime, limit); 
    // Formats using the JVM's default time zone and locale.
    SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm");
    
    try {
      // Retrieving the data from Result Set and storing it in List
      while (resultSet.next()) {
        exists = true;
        // Timestamps are in seconds, so the epoch offset is added and the sum is multiplied by
        // 1000 to get the milliseconds that Date expects.
        String[] data = {resultSet.getString("newtimestamp"), resultSet.getString("count"), formatter.format(new Date(((Long.parseLong(resultSet.getString("newtimestamp")) + cavEpochTimeSecs)) * 1000))};
        dataObtainedFromRS.add(data);
      }
      
      // Processing data according to configured time
      int i = 0; // iterating through list of data obtained from ResultSet
      // With no rows at all, no zero buckets are made and the result is an empty JSON array.
      if(exists) {
        // The bounds are inclusive: start 0, end 300 and limit 60 give numberOfRows 5 and six
        // buckets at offsets 0, 60, 120, 180, 240 and 300.
        for(int rows = 0; rows <= numberOfRows; rows++) {  
          boolean timeMatched = false;
          // i is kept across buckets, so the rows are read in a single pass. This relies on them
          // arriving in ascending newtimestamp order. Each bucket takes every remaining row up to
          // its edge, and rows beyond the last edge are never added.
          for (; i < dataObtainedFromRS.size() && Long.parseLong(dataObtainedFromRS.get(i)[0]) <= currentTime + cavEpochTimeSecs; i++) {
            output.add(dataObtainedFromRS.get(i));
            timeMatched = true;
          }
          
          // If no data found at the RS specific timestamp
          if(!timeMatched) {
            // An empty bucket gets a synthetic row: its edge timestamp, a count of "0" and that
            // edge formatted as a date.
            String[] data = {Long.toString(currentTime + cavEpochTimeSecs), "0", formatter.format(new Date(((currentTime + cavEpochTimeSecs)) * 1000))};
            output.add(data);
          }
          currentTime = currentTime + limit;
        }
      }

      // converting back to string matrix so that it can be converted to JSON at the end
      String[][] outputArray = new String[output.size()][3];
      for (int j = 0; j < output.size(); j++)
        outputArray[j] = output.get(j);              
      
      return gson.toJson(outputArray).toString();
    }
    catch (Exception e) {
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
    }
    
    return null;
  }

  /*******************************************************************************************************************
   *  1. Called by Method convertPageScatteredCountRSToCollection
   *  2. Calculating numberOfRows that needs to be made for populating data with respect to the interval configured
   * @param startTime
   * @param endTime
   * @param limit
   * @return int
   *******************************************************************************************************************/
  public int getBucketTime(long startTime, long endTime, int limit) {
      int numberOfBucket = 0;
      try{
        // Integer division drops any partial step: a range of 3700 with limit 300 gives 12. A
        // limit of 0 throws ArithmeticException, which is caught, and the result is 0.
        numberOfBucket = (int)((endTime - startTime) / limit );
      } catch (Exception e) {
        Log.stackTraceLog(className, "", "", "", "Exception - ", e);
      }
      return numberOfBucket;
  }
}
