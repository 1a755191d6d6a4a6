/*
 * Builds a JSON session-trend series for a page filter, serving repeat requests from a JCS cache
 * region named "serviceData". The string entry point configures that cache once per instance,
 * parses the filter JSON into a page filter and a time filter, and on a cache miss calls the bean
 * overload. That overload picks an aggregate or raw query, runs it, and passes the result set to
 * the converter. The converter lays the rows onto a fixed grid of bucket slots and fills empty
 * slots with zero rows.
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
import java.util.Properties;

import org.apache.jcs.JCS;
import org.apache.jcs.engine.control.CompositeCacheManager;

public class NVSessionTrendService {

  
  private Gson gson = null;
  private final String className = "NVSessionTrendService";
  /**
   * Set on every call of the bean overload and read later in that same call, so the instance holds
   * per-request state.
   */
  private boolean isFromAggregateTable=false;
  private NVSPAQuery NVSPAQuery = null;
  /**
   * Created lazily by the first string-entry call and reused by every later call on this instance.
   */
  private JCS cache;
  private NVQueryTable nvquerytable = null;
  
  public NVSessionTrendService() {

   NVSPAQuery = new NVSPAQuery();
   nvquerytable = new NVQueryTable();
    
    gson = new Gson();
  }
  
  /**
   * Returns the cached or freshly built JSON string, or null if anything throws, including a
   * missing cache config file.
   */
  public String getSessionTrendData(String filterData, String cacheKey) {
    
    NVPageFilterSPA filterBean ;
    NVTimeFilter filterBeanTime;
     String result = null;
    Log.debugLog(className, "getSessionTrendData", "", "", "Method Start ");

    if (Log.getDebugLevel() > 2) 
      Log.debugLog(className, "getSessionTrendData", "", "", "filterCriteria => " + filterData);

    // The config file is opened on every call, not only the first, so it must exist even after the
    // cache is set up.
    try (FileReader cachReader = new FileReader(new File(Config.getWorkPath() + "/webapps/sys/cache.ccf"))) {

      if (cache == null) {

        CompositeCacheManager ccm = CompositeCacheManager.getUnconfiguredInstance();
        Properties props = new Properties();
        props.load(cachReader);

        String memCache = Config.getValue("jcs.memory.cache");
        String diskCache = Config.getValue("jcs.disk.cache");

        // jcs.memory.cache is read as three space-separated tokens: flag, max objects, max life
        // seconds. For example "enable 1000 600" sets MaxObjects 1000 and MaxLifeSeconds 600;
        // doubled spaces give more than three tokens and nothing is applied.
        String cacheConfig[] = new String[3];
        if (!memCache.equals("")) {
          cacheConfig = memCache.split(" ");

          if ((cacheConfig.length == 3) &&  (cacheConfig[0].trim().equals("1") || cacheConfig[0].trim().equals("enable"))) {

            props.put("jcs.default.cacheattributes.UseMemoryShrinker", "true");
            props.put("jcs.default.cacheattributes.MaxObjects", cacheConfig[1].trim());
            props.put("jcs.default.elementattributes.MaxLifeSeconds", cacheConfig[2].trim());
          }
        }

        if (!diskCache.equals(""))
          props.put("jcs.auxiliary.DC.attributes.DiskLimitType", diskCache.trim());
        
        ccm.configure(props);
        cache = JCS.getInstance("serviceData");
      }
      
      JsonObject filterCriteriaJsonObj = (JsonObject) new JsonParser().parse(filterData);

      filterBean = gson.fromJson(filterCriteriaJsonObj, NVPageFilterSPA.class);

      // The time range comes only from the nested "timeFilter" object, not from the top-level
      // filter fields.
      JsonObject pageTimeFilterJsonObj = filterCriteriaJsonObj.getAsJsonObject("timeFilter");

      filterBeanTime=gson.fromJson(pageTimeFilterJsonObj,NVTimeFilter.class);
      

      // The key is the caller's prefix plus the raw filter text, so filters that are equal in
      // meaning but written differently are cached separately.
      cacheKey = cacheKey + filterData;
      Log.debugLog(cacheKey, "getSessionTrendData", "", "", "cache size: " + CompositeCacheManager.getInstance().getCache("serviceData").getMemoryCache().getKeyArray().length);
     
      if (cache.get(cacheKey) != null) {
        Log.debugLog(className, "getSessionTrendData", "", "", "getting data from cache:");
        return cache.get(cacheKey) + "";
      }
      else {
        Log.debugLog(className, "getSessionTrendData", "", "", "getting data from Database:");

        result = getSessionTrendData(filterBean,filterBeanTime);

        // Results for a last-time filter are never cached, so each such request goes to the
        // database.
        if (result != null && !filterBean.isLastTime()) //add last minute Data
          cache.put(cacheKey, result.toString());
      }

    }
    catch (Exception e) {
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
      Log.errorLog(className, "getSessionTrendData", "", "", "Exception: " + e);
    }
    return result;
  }
  
  
 
 /**
  * Returns the JSON grid or null; the connection and result set are always closed in the finally
  * block.
  */
 public String getSessionTrendData(NVPageFilterSPA filterBean, NVTimeFilter filterBeanTime) {
   Log.debugLog(className, "getSessionTrendData", "", "", "Method Start ");
   
    
    Connection conn = null;
    PreparedStatement pstmtSelectQuery = null;
    ResultSet rs = null;
    String aggregateQuery = null;
    String resultBeanList = null;
    long startTime = 0;
    long endTime = 0;
    
    String trendQuery = null;

    try {
      // Getting connection
      conn = DBConnectionManager.getConnection();
      // Converts milliseconds to seconds and shifts by the configured epoch difference. The
      // converter adds the difference back when it compares slots with row timestamps.
      startTime = (filterBeanTime.getStartTimeInMS() / 1000) - Config.getCavEpochDiff();
    endTime = (filterBeanTime.getEndTimeInMS() / 1000) - Config.getCavEpochDiff();
    
    if(Log.getDebugLevel() > 2 ) {
      
    Log.debugLog(className, "getSessionTrendData", "", "", "startTime ==>> " + startTime + "  endTime==>>" + endTime);
    }
    // parseInt throws on a non-numeric bucket; the outer catch logs it and the method returns
    // null.
    isFromAggregateTable=NVAggregateParserUtility.checkForAggregateBucket(startTime, endTime, "nvpageaggregateparser", Integer.parseInt(filterBean.getBucket()));
  
      if(Log.getDebugLevel()>2) {
        Log.debugLog(className, "getSessionTrendData", "", "", "isFromAggregateTable:"+isFromAggregateTable);
      }
      //Main Query for getting Data
      if(filterBean!=null){
      if(isFromAggregateTable){
        aggregateQuery = SessionAggregateQuery.getSessionAggregateQueryString(filterBean);
      }else{
        aggregateQuery = SessionAggregateQueryRaw.getSessionAggRawQueryString(filterBean,startTime,endTime);
      }}
      long queryTime = System.currentTimeMillis();
      try {
        if(isFromAggregateTable) {
        trendQuery=NVSPAQuery.createSessionTrendQuery(startTime, endTime, aggregateQuery,filterBean.getBucket());
       } else {
        trendQuery=NVSPAQuery.createSessionTrendQuery(startTime, endTime, SessionAggregateQuery.getSessionAggregateQueryString(filterBean),filterBean.getBucket());
       }
        String tables[]={"nvsessionaggregatetable"};
        // First tries a rewritten query over nvsessionaggregatetable and falls back to the plain
        // trend query when that returns null. If both fail, rs stays null and the converter's call
        // on it is caught there, giving null.
        rs=DBConnectionManager.executeQuery(nvquerytable.getStnQuery(trendQuery, startTime, endTime, tables));
        if(rs==null){
         rs=DBConnectionManager.executeQuery(trendQuery);
        }
      }
      catch (Exception e) {
        Log.stackTraceLog(className, "", "", "", "Exception - ", e);
        Log.errorLog(className, "getSessionTrendData", "", "", "Exception: " + e);
      }
      long diff = System.currentTimeMillis() - queryTime;
      Log.debugLog(className, "getSessionTrendData", "", "", "Execute duration of data Query in millis: " + diff);
      Log.queryDurationLog(className, "getSessionTrendData", endTime - startTime,diff, trendQuery);
      
      
     resultBeanList=convertSessionTrendRSToCollection(rs, startTime, endTime,filterBean.getBucket());
     
     return resultBeanList;
    }catch (Exception e) {
      Log.stackTraceLog(className, "getSessionTrendData", "", "", "Exception-",e);       
    }
    finally {

      NVQueryUtils.closeDBResources(conn, pstmtSelectQuery, rs);
    }
    return null;
  }
  
 /**
  * Expects rows in ascending newtimestamp order, because the slot loop only moves forward through
  * the list. Output rows hold 11 strings: timestamp, eight rounded metrics, a formatted date, and
  * an unused last cell.
  */
 private String convertSessionTrendRSToCollection(ResultSet resultSet, long startTime, long endTime, String bucket)
  {
    Log.debugLog(className, "convertSessionTrendRSToCollection", "", "", "Method Start ");
    
    ArrayList<String[]> arrList=new ArrayList<String[]>();
    long cavEpochDiff = Config.getCavEpochDiff();
    // Number of whole buckets in the range; the loop below emits one more slot than this, so both
    // range ends get a slot.
    int bucketSize=getBucketTime(startTime,endTime,bucket);
    if(Log.getDebugLevel()>2) {
    Log.debugLog(className, "convertSessionTrendRSToCollection", "", "", "bucket length=>" + bucketSize);
    }
    
    String sessdata[]=null;
    
    ArrayList<String[]> bucketRows=new ArrayList<String[]>();
    
    DateFormat dateformat = new SimpleDateFormat("dd MMM  yyyy HH:mm");
    
    boolean isDataAvailable=false;
    try {
      while (resultSet.next()) {
        isDataAvailable=true;
        sessdata = new String[11];
        
      
        // A blank or null timestamp becomes "0", which sorts into the first slot.
        if(resultSet.getString("newtimestamp")!=null&&!resultSet.getString("newtimestamp").equals(""))
          sessdata[0] = resultSet.getString("newtimestamp");
        else
           sessdata[0] = Long.toString(0);
          
        sessdata[1] = NVQueryUtils.mathRound(resultSet.getString("totalsession"));
        sessdata[2] = NVQueryUtils.mathRound(resultSet.getString("totalpagecount"));
        sessdata[3] = NVQueryUtils.mathRound(resultSet.getString("avgsessionduration"));
        sessdata[4] = NVQueryUtils.mathRound(resultSet.getString("bouncesessionpermin"));
        sessdata[5] = NVQueryUtils.mathRound(resultSet.getString("totalorderamount"));
        sessdata[6] = NVQueryUtils.mathRound(resultSet.getString("totalorder"));
        sessdata[7] = NVQueryUtils.mathRound(resultSet.getString("conversion_rate"));
        sessdata[8] = NVQueryUtils.mathRound(resultSet.getString("per_value_order"));
     
        sessdata[9] = dateformat.format(new Date(Long.parseLong(resultSet.getString("newtimestamp"))*1000));
        
        arrList.add(sessdata);
     
        }
      
        boolean isDataPresent = false;
        
        int m=0;
        int n=0;
        // With no rows at all, bucketRows stays empty and the method returns "[]" rather than a
        // zero-filled grid.
        if (isDataAvailable) {
          // Worked case: start 1000, end 1180, bucket 60 give bucketSize 3 and slots at 1000,
          // 1060, 1120 and 1180 (plus the epoch difference). A single row at 1060 gives a zero
          // row, then that row, then two zero rows.
          for (int j = 0; j <= bucketSize; j++) {
           
            isDataPresent = false;
            // adding rows which fall in the current bucket
            int k;
            for (k = m; k < arrList.size(); k++) {
              // A row belongs to the first slot whose boundary is at or after its timestamp, so
              // rows before the range join slot 0 and rows after the last slot are dropped.
              if (Long.parseLong((arrList.get(k))[0]) > (startTime + cavEpochDiff)) {
                break;
              }
              
              bucketRows.add(arrList.get(k));
              isDataPresent = true;

            }
            // Resumes the next slot's scan where this one stopped, so each row is emitted at most
            // once.
            m = k;
            
            if(!isDataPresent){
             
              // Filler slots carry "0.0" in every metric and in the last cell, where real rows
              // leave that cell null.
              sessdata = new String[] { "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0"};
              sessdata[0] = Long.toString(startTime + cavEpochDiff);
           
              sessdata[9] = dateformat.format(new Date((startTime + cavEpochDiff) * 1000));
              
              bucketRows.add(sessdata);
            }
            // Advances only the local copy to the next slot boundary; the caller's value is
            // unchanged.
            startTime = startTime + Long.parseLong(bucket);
          }
         
        }
        
        String returnData[][] = new String[bucketRows.size()][11];
        for (int p = 0; p < bucketRows.size(); p++) {
          returnData[p] = bucketRows.get(p);
        }

        return gson.toJson(returnData).toString();
    }
    catch (Exception e) {
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
      Log.errorLog(className, "convertSessionTrendRSToCollection", "", "", "Exception: " + e);
    }
    return null;
  }
  
  
  /**
   * Integer division, so a partial final bucket is dropped: 3650 seconds with bucket "300" gives
   * 12. A zero or non-numeric bucket throws inside the try and yields 0.
   */
  public int  getBucketTime(long startTime,long endTime,String bucket){
    
    int bucketSize=0;
    
    try{
      long timeDiff=endTime-startTime;
     
      bucketSize=(int)(timeDiff/(int)Long.parseLong(bucket));
    
    }catch(Exception e){
      
      Log.stackTraceLog(className, "", "", "", "Exception - ",e);
    }
    return bucketSize;
  }
  
 }
