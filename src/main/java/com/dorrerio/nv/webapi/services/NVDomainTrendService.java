/*
 * Serves domain trend data for a page filter given as JSON and caches finished results in a JCS
 * region named serviceData. The string entry point configures the cache lazily, parses the filter
 * into a page filter and a time filter, and calls the typed overload on a cache miss. That
 * overload builds the SQL, runs it with a fallback query, and hands the result set to a converter
 * that turns each row into ten strings serialized by Gson. The cache reference is held per
 * instance, so each new service object configures the cache manager again on its first call.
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
import java.util.Properties;

import org.apache.jcs.JCS;
import org.apache.jcs.engine.control.CompositeCacheManager;

public class NVDomainTrendService
{
  private Gson gson = null;
  private String className;
  private NVSPAQuery NVSPAQueryObj = null;
  /**
   * Null until the first string-based call configures JCS; after that this instance reuses it.
   */
  private JCS cache;
  private NVQueryTable nvquerytable=null;
  
  public NVDomainTrendService()
  {
    className = "NVDomainTrendService";
    gson = new Gson();
    NVSPAQueryObj = new NVSPAQuery();
    nvquerytable=new NVQueryTable();
  }

  /**
   * Returns the Gson-encoded rows for domainTrendFilter, or null on any failure. The cache key is
   * cacheKeyPrefix followed by the raw filter text, so filters that differ only in whitespace or
   * field order are cached separately.
   */
  public String getDomainTrendData(String domainTrendFilter, String cacheKeyPrefix)
  {
    Log.debugLog(className, "getDomainTrendData", "","", "Method Start ");
    
    if(Log.getDebugLevel() > 2)
      Log.debugLog(className, "getDomainTrendData", "", "", "filterCriteria=>" + domainTrendFilter);
    
    String domainTrendSPADetails = null;
    
    // The config file is opened on every call, even when the cache is already set up; if it cannot
    // be opened, the call logs the exception and returns null.
    try (FileReader reader = new FileReader(new File(Config.getWorkPath() + "/webapps/sys/cache.ccf"))) // Loads configuration file.
    {
      if (cache == null)
      {
        // Configure and initialize the JCS
        CompositeCacheManager cacheManager = CompositeCacheManager.getUnconfiguredInstance();
        Properties prop = new Properties();
        prop.load(reader);
        
        // Apply cache parameters from configuration.
        String memoryCacheParam = Config.getValue("jcs.memory.cache");
        String diskCacheParam = Config.getValue("jcs.disk.cache");
        String memCacheParamVal[] = new String[3];
        
        // jcs.memory.cache takes three space-separated tokens: a switch (1 or enable), MaxObjects
        // and MaxLifeSeconds. "enable 500 3600" turns on the memory shrinker with 500 objects and
        // a 3600-second life; any other token count leaves the file's settings unchanged.
        if(!memoryCacheParam.equals(""))
        {
          memCacheParamVal = memoryCacheParam.split(" ");
          
          if(memCacheParamVal.length == 3 && (memCacheParamVal[0].trim().equals("1") || memCacheParamVal[0].trim().equals("enable")))
          {
            prop.put("jcs.default.cacheattributes.UseMemoryShrinker", "true");
            prop.put("jcs.default.cacheattributes.MaxObjects", memCacheParamVal[1].trim());
            prop.put("jcs.default.elementattributes.MaxLifeSeconds", memCacheParamVal[2].trim());
          }
        }
        
        // A non-empty jcs.disk.cache value overrides the disk cache's DiskLimitType from the file.
        if(!diskCacheParam.equals(""))
          prop.put("jcs.auxiliary.DC.attributes.DiskLimitType", diskCacheParam.trim());
        
        // The properties are applied before JCS.getInstance so that the serviceData region is
        // created with them.
        cacheManager.configure(prop);
        cache = JCS.getInstance("serviceData");
      }

      // Creating JsonObject by parsing json string
      JsonObject realTimeFilterCriteria = (JsonObject) new JsonParser().parse(domainTrendFilter);
      
      // Creating NVPageFilterSPA object from JsonObject 
      NVPageFilterSPA filterObj = gson.fromJson(realTimeFilterCriteria, NVPageFilterSPA.class);
      
      // Creating NVTimeFilter from JsonObject
      NVTimeFilter timeFilter = gson.fromJson(realTimeFilterCriteria.getAsJsonObject("timeFilter"), NVTimeFilter.class);
      
      String key = cacheKeyPrefix + domainTrendFilter;
      Log.debugLog(key, "getDomainTrendData", "","", "cache size: " + CompositeCacheManager.getInstance().getCache("serviceData").getMemoryCache().getKeyArray().length);
      
      // A hit returns the cached value as a string and skips the database entirely.
      if(cache.get(key) != null) //Find data in cache
      {
        Log.debugLog(className, "getDomainTrendData", "", "", "getting data from cache:");
        domainTrendSPADetails = cache.get(key) + "";
        return domainTrendSPADetails;
      }
      
      Log.debugLog(className, "getDomainTrendData", "","", "getting data from Database:");
      
      domainTrendSPADetails = getDomainTrendData(filterObj, timeFilter); // Getting raw data from database
      
      // Results for last-time filters are never stored, so those requests always reach the
      // database; a null result is not stored either.
      if(domainTrendSPADetails != null && !filterObj.isLastTime()) // Data is cached only when the filter is not a last-time filter.
        cache.put(key, domainTrendSPADetails.toString());
    } 
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
      Log.errorLog(className, "getDomainTrendData", "", "", "Exception: " + ex);
    }
    
    return domainTrendSPADetails;
  }

  /**
   * Runs the domain trend query for the time filter and returns the converted JSON, or null if
   * anything throws. customTimeFilter must be non-null; filterObj may be null, and then no
   * aggregate filter string is built.
   */
  public String getDomainTrendData(NVPageFilterSPA filterObj, NVTimeFilter customTimeFilter)
  {
    Log.debugLog(className, "getDomainTrendData", "","", "Method Start ");
    
    String spaDomainTrendAggregateQuery = null;
    Connection con = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    
    try
    {
      long startTimeStampRelToCavEpochInSec = 0, endTimeStampRelToCavEpochInSec = 0;
      
      con = DBConnectionManager.getConnection();
      
      if(filterObj != null)
      {
        spaDomainTrendAggregateQuery = DomainAggregateQuery.getDomainAggregateQueryString(filterObj, "domaintrend");
      }
      
      startTimeStampRelToCavEpochInSec = customTimeFilter.getStartTimeStampRelToCavEpoch();
    
      endTimeStampRelToCavEpochInSec = customTimeFilter.getEndTimeStampRelToCavEpoch();
      if(Log.getDebugLevel() > 2)
        Log.debugLog(className, "getDomainTrendData", "", "", "startTime ==>> " + startTimeStampRelToCavEpochInSec + "  endTime==>>" + endTimeStampRelToCavEpochInSec);
      
      //create SQL query for real time.
     
      long queryExeStart = 0, queryExeDuration = 0;
      String[] queryTable = {"nvresourceaggregatetable"};
      
      // The primary path uses createDomainTrendQuery through executeQueryWithException. Any
      // exception, including one thrown while building the SQL, switches to
      // createDomainTrendQueryEx run through executeQuery. Each path first tries the
      // table-rewritten SQL and falls back to the plain SQL when it gets no result set.
      try{
        String sql = NVSPAQueryObj.createDomainTrendQuery(startTimeStampRelToCavEpochInSec, endTimeStampRelToCavEpochInSec, spaDomainTrendAggregateQuery);
        queryExeStart = System.currentTimeMillis();
        rs = DBConnectionManager.executeQueryWithException(nvquerytable.getStnQuery(sql, startTimeStampRelToCavEpochInSec, endTimeStampRelToCavEpochInSec, queryTable));
        queryExeDuration = System.currentTimeMillis() - queryExeStart;
        long startendDiff=endTimeStampRelToCavEpochInSec-startTimeStampRelToCavEpochInSec;
        Log.queryDurationLog(className, "getDomainTrendData",startendDiff, queryExeDuration,nvquerytable.getStnQuery(sql, startTimeStampRelToCavEpochInSec, endTimeStampRelToCavEpochInSec, queryTable));
        if (rs == null)
      {
        rs = DBConnectionManager.executeQueryWithException(sql);
      }
      }catch(Exception ex){
        String sql = NVSPAQueryObj.createDomainTrendQueryEx(startTimeStampRelToCavEpochInSec, endTimeStampRelToCavEpochInSec, spaDomainTrendAggregateQuery);
        queryExeStart = System.currentTimeMillis();
        rs = DBConnectionManager.executeQuery(nvquerytable.getStnQuery(sql, startTimeStampRelToCavEpochInSec, endTimeStampRelToCavEpochInSec, queryTable));
        queryExeDuration = System.currentTimeMillis() - queryExeStart;
        long startendDiff=endTimeStampRelToCavEpochInSec-startTimeStampRelToCavEpochInSec;
        Log.queryDurationLog(className, "getDomainTrendData",startendDiff, queryExeDuration,nvquerytable.getStnQuery(sql, startTimeStampRelToCavEpochInSec, endTimeStampRelToCavEpochInSec, queryTable));
        if (rs == null)
      {
        rs = DBConnectionManager.executeQuery(sql);
      }
      }
     Log.debugLog(className, "getDomainTrendData", "", "", "Execute duration of data Query in millis: " + queryExeDuration);

      // Conversion happens before the finally block closes the result set, so all rows are read
      // while it is still open.
      return convertDomainTrendRSToCollection(rs);
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "getDomainTrendData", "", "", "Exception-", ex);
    }
    finally
    {
      // Runs on both success and failure; ps is never assigned here, so only the connection and
      // the result set are released.
      NVQueryUtils.closeDBResources(con, ps, rs);
    }

    return null;
  }
  
  /**
   * Turns each row into ten strings: the timestamp, the rounded duration average, the duration
   * count, the rounded first-byte, response, redirection, DNS, connection and secure-connection
   * averages, and a formatted date. Returns "[]" when there are no rows and null if any step
   * throws.
   */
  private String convertDomainTrendRSToCollection(ResultSet rs)
  {
    Log.debugLog(className, "convertDomainTrendRSToCollection", "","", "Method Start ");

    String res[][];
    ArrayList<String[]> dataArray = new ArrayList<String[]>();
    String resultData = null;
    SimpleDateFormat format1 = new SimpleDateFormat("dd MMM yyyy HH:mm");

    try
    {
      while (rs.next())
      {
        String[] row = new String[10];
        row[0] = rs.getString("timestamp");
        row[1] = NVQueryUtils.mathRound(rs.getString("duration_avg"));
        row[2] = rs.getString("duration_count");
        row[3] = NVQueryUtils.mathRound(rs.getString("firstbytetime_avg"));
        row[4] = NVQueryUtils.mathRound(rs.getString("response_avg"));
        row[5] = NVQueryUtils.mathRound(rs.getString("redirectiontime_avg"));
        row[6] = NVQueryUtils.mathRound(rs.getString("dnstime_avg"));
        row[7] = NVQueryUtils.mathRound(rs.getString("connectiontime_avg"));
        
        // If reading secureconnectiontime_avg throws, the row still gets a rounded 0, so neither
        // the row nor the whole result is lost.
        try{
          row[8] = NVQueryUtils.mathRound(rs.getString("secureconnectiontime_avg"));
        }catch(Exception ex){
          row[8] = NVQueryUtils.mathRound("0");
        }
        // The timestamp is taken as seconds and formatted in the JVM's default time zone; in UTC,
        // "60" gives 01 Jan 1970 00:01.
        Date date = new Date(Long.parseLong(rs.getString("timestamp")) * 1000);
        row[9] = format1.format(date);

        dataArray.add(row);
      }

      // Copying the rows into a 2-D array makes Gson emit an array of arrays, with one inner array
      // of ten strings per row.
      res = new String[dataArray.size()][10];

      for (int i = 0; i < dataArray.size(); i++)
      {
        res[i] = dataArray.get(i);
      }

      resultData = gson.toJson(res).toString(); // Converting from Array to string
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
      Log.errorLog(className, "convertDomainTrendRSToCollection", "", "", "Exception: " + ex);
    }

    return resultData;
  }
}
