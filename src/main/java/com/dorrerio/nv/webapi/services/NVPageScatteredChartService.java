/*
 * Builds the data for a page scatter chart. The output is a JSON array with one row of metrics for
 * each page view that matches a filter sent as JSON. The string entry point configures a JCS cache
 * region on first use from cache.ccf and config overrides. It then parses the filter into a page
 * filter and a time filter and returns a cached result if one exists. Otherwise the typed overload
 * builds and runs the scatter query, retrying with another query form on failure, and the private
 * converter turns each row into a string array. Failures come back as JSON objects with an "error"
 * field, and these are never cached.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVReportQuery;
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
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.jcs.JCS;
import org.apache.jcs.engine.control.CompositeCacheManager;
import org.json.simple.JSONObject;
import org.postgresql.util.PSQLException;

public class NVPageScatteredChartService {

  private Gson gson = null;
  private String className;
  private NVReportQuery nvReportQuery = null;
  private NVSPAQuery NVSPAQuery = null;
  /**
   * Stays null until the first call of the string entry point configures the region; later calls
   * on this instance reuse it.
   */
  private JCS cache;
  private NVQueryTable nvquerytable=null;

  public NVPageScatteredChartService() {
    className = "NVPageScatteredChartService";
    gson = new Gson();
    nvReportQuery = new NVReportQuery();
    NVSPAQuery = new NVSPAQuery();
    nvquerytable= new NVQueryTable();
  }

  public String getPageScatteredData(String filterCriteria, String redisKey) {
    String debugLogPrefix ="";
    Log.debugLog(className, "getPageScatteredData", "", debugLogPrefix,  "Method Start ");
    if (Log.getDebugLevel() > 2) {
      Log.debugLog(className, "getPageScatteredData", "", debugLogPrefix,  "filterCriteria=>" + filterCriteria);
    }
    String data = null;
     // The cache.ccf file must be readable on every call, not only the first. If opening it fails,
     // the exception is logged below and null is returned.
     try (FileReader fileReader = new FileReader(new File(Config.getWorkPath() + "/webapps/sys/cache.ccf"));) {
      if (cache == null) {//Initialize cache on first use
        CompositeCacheManager cacheManager = CompositeCacheManager.getUnconfiguredInstance();
        Properties props = new Properties();
        props.load(fileReader);
        String memoryCache = Config.getValue("jcs.memory.cache");
        String diskCache = Config.getValue("jcs.disk.cache");
        // jcs.memory.cache is expected as three space-separated values: an enable flag ("1" or
        // "enable"), the max object count and the max life in seconds. For example, "1 5000 600"
        // sets MaxObjects to 5000 and MaxLifeSeconds to 600. Any other number of parts, or another
        // flag, keeps the file's defaults.
        String memoryAttributes[] = new String[3];
        // If jcs value is empty then not setting it in props that means default values will be used from config file
        if (!memoryCache.equals("")) {
          memoryAttributes = memoryCache.split(" ");
          if ((memoryAttributes.length == 3) && (memoryAttributes[0].trim().equals("1") || memoryAttributes[0].trim().equals("enable"))) {
            props.put("jcs.default.cacheattributes.UseMemoryShrinker", "true");
            props.put("jcs.default.cacheattributes.MaxObjects", memoryAttributes[1].trim());
            props.put("jcs.default.elementattributes.MaxLifeSeconds", memoryAttributes[2].trim());
          }
        }

        // If disk cache value is configured then override the disk limit type
        if (!diskCache.equals("")) {
          props.put("jcs.auxiliary.DC.attributes.DiskLimitType", diskCache.trim());
        }
        // The region must be configured before getInstance, so that "serviceData" picks up the
        // overridden properties.
        cacheManager.configure(props);
        cache = JCS.getInstance("serviceData");
      }

      NVPageFilterSPA spa = null;
      NVTimeFilter timefilter = null;
      JsonParser parser = new JsonParser();
      // The cast requires the filter text to be a JSON object. Any other JSON value throws, is
      // logged below, and leads to a null return.
      JsonObject inputObj = (JsonObject) parser.parse(filterCriteria);

      spa = gson.fromJson(inputObj, NVPageFilterSPA.class);
      // The time filter is read from the nested "timeFilter" object. If it is missing, the
      // overload below fails and returns its internal-error JSON.
      timefilter = gson.fromJson(inputObj.getAsJsonObject("timeFilter"), NVTimeFilter.class);
      // The key joins redisKey with the raw filter text. The same filter with different spacing or
      // field order is therefore a separate cache entry.
      String key=redisKey+filterCriteria;
      Log.debugLog(key, "getPageScatteredData", "", debugLogPrefix, "cache size: " + CompositeCacheManager.getInstance().getCache("serviceData").getMemoryCache().getKeyArray().length);
      if (cache.get(key) != null) {
        Log.debugLog(className, "getPageScatteredData", "", debugLogPrefix,  "getting data from cache:");
        // Concatenating with "" turns the cached object back into a String.
        data = cache.get(key)+"";
        return data;
      }

      Log.debugLog(className, "getPageScatteredData", "", debugLogPrefix,  "getting data from Database:");
      data = getPageScatteredData(spa, timefilter);
      // A result is stored only when it is non-null, does not start with {"error", and
      // isLastTime() is false. Results for last-time filters are always fetched from the database.
      if (data != null && !data.startsWith("{\"error\"") && spa.isLastTime() == false){
          cache.put(key, data.toString());
       }
    } catch (Exception e) {
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
      Log.errorLog(className, "getPageScatteredData", "", debugLogPrefix,  "Exception: " + e);
    }

    return data;
  }

  /**
   * timeFilter must be non-null, because its timestamps are read straight away. spaFilter may be
   * null; in that case datachartQuery stays null and is passed on as null.
   */
  public String getPageScatteredData(NVPageFilterSPA spaFilter, NVTimeFilter timeFilter) {
    Log.debugLog(className, "getPageScatteredData", "", "",  "Method Start ");

    Connection connection = null;
    PreparedStatement sessionStatement = null;
    ResultSet sessionResultSet = null;
    String datachartQuery= null;
    long startExecuteTimeLoggingEventQueryTime = 0;
    long execDurationEventQueryinMillis = 0;
    String geoLocationQuery = null;
    try {
      connection = DBConnectionManager.getConnection();

      // Both bounds are used as they are in the query, in the table-selection call and in the
      // logged duration.
      long startTimestamp = timeFilter.getStartTimeStampRelToCavEpoch();
      long endTimestamp = timeFilter.getEndTimeStampRelToCavEpoch();
      
      if (Log.getDebugLevel() > 2) {
        Log.debugLog(className, "getPageScatteredData", "", "",  "startTime ==>> " + startTimestamp + "  endTime==>>" + endTimestamp);
      }
      
      if (spaFilter != null) {
          datachartQuery = PageAggregateQueryRaw.getAggregateRawQueryString(spaFilter, startTimestamp, endTimestamp , true);
      }

      
      long currentTime = System.currentTimeMillis();
      // These table names go to getStnQuery together with the time range, to shape the query that
      // is actually run.
      String[] arr = { "rumpagetable", "rumsessiontable" };
      try {
          String sqlQuery = NVSPAQuery.createPageScatteredQuery(spaFilter, startTimestamp, endTimestamp,
                  datachartQuery,false);
          startExecuteTimeLoggingEventQueryTime = System.currentTimeMillis();

          // If the getStnQuery form returns no result set, the plain sqlQuery is run below as a
          // second attempt.
          sessionResultSet = DBConnectionManager.executeQueryWithException(nvquerytable.getStnQuery(sqlQuery, startTimestamp, endTimestamp, arr));
          execDurationEventQueryinMillis = System.currentTimeMillis() - startExecuteTimeLoggingEventQueryTime;
          long duration = endTimestamp - startTimestamp;
          // getStnQuery is called again here only to log the query text next to the window length
          // and the execution time.
          Log.queryDurationLog(className, "getPageScatteredData", duration, execDurationEventQueryinMillis, nvquerytable.getStnQuery(sqlQuery, startTimestamp, endTimestamp, arr));
          if (sessionResultSet == null) {
              sessionResultSet = DBConnectionManager.executeQueryWithException(sqlQuery);
          }
      } catch(Exception e) {
          String sqlQuery = NVSPAQuery.createPageScatteredQuery(spaFilter, startTimestamp, endTimestamp,
                  datachartQuery,true);
          startExecuteTimeLoggingEventQueryTime = System.currentTimeMillis();
          
          sessionResultSet = DBConnectionManager.executeQueryWithException(nvquerytable.getStnQuery(sqlQuery, startTimestamp, endTimestamp, arr));
          execDurationEventQueryinMillis = System.currentTimeMillis() - startExecuteTimeLoggingEventQueryTime;
          long duration = endTimestamp - startTimestamp;
          Log.queryDurationLog(className, "getPageScatteredData", duration, execDurationEventQueryinMillis, nvquerytable.getStnQuery(sqlQuery, startTimestamp, endTimestamp, arr));
          if (sessionResultSet == null) {
              sessionResultSet = DBConnectionManager.executeQueryWithException(sqlQuery);
          }
          Log.debugLog(className, "getPageScatteredData", "", "",  "catch query: " + sqlQuery);
      }
      Log.debugLog(className, "getPageScatteredData", "", "",  "Execute duration of data Query in millis: " + execDurationEventQueryinMillis);
      // The result set is converted before the finally block closes it, so the returned JSON is
      // complete.
      return convertPageScatteredRSToCollection(sessionResultSet); 

    } catch (SQLTimeoutException | PSQLException e) {
      JSONObject finalResultJson = new JSONObject();
      Log.stackTraceLog(className, "getSessionData", "", "", "SQLTimeoutException PSQLException -", e);

      // The error text is chosen by whether the exception message contains "timeout". Any other
      // message gets the generic query-failed text.
      if (e.getMessage().contains("timeout")) {
          finalResultJson.put("error", "Error: DB Query Timeout. Try for smaller duration.");
      } else {
          finalResultJson.put("error", "Error: DB Query Failed.");
      }
      return finalResultJson.toString();
    } catch (SQLException e) {
      JSONObject finalResultJson = new JSONObject();
      Log.stackTraceLog(className, "getSessionData", "", "", "SQLException-", e);

      finalResultJson.put("error", "Error: DB Query Failed.");
      return finalResultJson.toString();
    } catch (Exception e) {
      Log.stackTraceLog(className, "getSessionData", "", "", "Internal Exception-", e);
      JSONObject resultJson = new JSONObject();

      resultJson.put("error", "Error: Internal Server Error");
      return resultJson.toString();
    } finally {
      // sessionStatement is always null here. The connection and result set are closed whether the
      // method returns data or an error.
      NVQueryUtils.closeDBResources(connection, sessionStatement, sessionResultSet);
    }

  }
  
  /**
   * Returns a JSON array of rows, or null if reading any row fails. A null result is not cached by
   * the string entry point.
   */
  private String convertPageScatteredRSToCollection(ResultSet resultSet) {
	    Log.debugLog(className, "convertPageScatteredRSToCollection", "", "",  "Method Start ");
	    List<String[]> scatteredPageList = new ArrayList<String[]>();
	    
	    // navigationstarttime is taken as seconds. The offset is added before converting to
	    // milliseconds: a value of 100 with an offset of 50 gives new Date(150000).
	    long offset = Config.getCavEpochDiff();
	    // SimpleDateFormat uses the JVM default locale and time zone, so the label in slot 20
	    // depends on the server settings.
	    DateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm");
	    try {
	      while (resultSet.next()) {

	        // Slot 4 is never assigned and stays null in every output row.
	        String[] rumPageArray = new String[27];
	        rumPageArray[0] = resultSet.getString("navigationstarttime");
	        rumPageArray[1] = resultSet.getString("sid");
	        rumPageArray[2] = resultSet.getString("pageinstance");
	        rumPageArray[3] = resultSet.getString("channel");
	        rumPageArray[5] = resultSet.getString("rtflag");
	        rumPageArray[6] = resultSet.getString("onload");
	        rumPageArray[7] = resultSet.getString("ttdi");
	        rumPageArray[8] = resultSet.getString("ttdl");
	        rumPageArray[9] = resultSet.getString("dom");
	        rumPageArray[10] = resultSet.getString("prt");
	        rumPageArray[11] = resultSet.getString("unload");
	        rumPageArray[12] = resultSet.getString("redirect");
	        rumPageArray[13] = resultSet.getString("cache");
	        rumPageArray[14] = resultSet.getString("dns");
	        rumPageArray[15] = resultSet.getString("tcp");
	        rumPageArray[16] = resultSet.getString("ssl");
	        rumPageArray[17] = resultSet.getString("wait");
	        rumPageArray[18] = resultSet.getString("download");	        
	        // pageid must parse as an int. A null or non-numeric value aborts the whole conversion
	        // and returns null.
	        rumPageArray[19] = nvReportQuery.getPageName(Integer.parseInt(resultSet.getString("pageid")));
	        rumPageArray[20] = formatter.format(new Date((Long.parseLong(resultSet.getString("navigationstarttime")) + offset) * 1000)).toString(); //format date time
	        rumPageArray[21] = resultSet.getString("ttfb");
	        rumPageArray[22] = resultSet.getString("fp");
	        rumPageArray[23] = resultSet.getString("fcp");
	        rumPageArray[24] = resultSet.getString("tti");
	        rumPageArray[25] = resultSet.getString("fid");
	        rumPageArray[26] = resultSet.getString("othermetrics");
	        scatteredPageList.add(rumPageArray);
	      }
	      // Each element of the 22-wide array is replaced by the 27-slot row from the list, so
	      // every output row has 27 entries.
	      String[][] rumPageData = new String[scatteredPageList.size()][22];
	      for (int i = 0; i < scatteredPageList.size(); i++) {
	        rumPageData[i] = scatteredPageList.get(i);
	      }

	      // Gson writes the rows as a nested JSON array, with null slots written as null.
	      return gson.toJson(rumPageData).toString();
	    } catch (Exception e) {
	      Log.stackTraceLog(className, "", "", "",  "Exception - ", e);
	    }
	    return null;
	  }


}
