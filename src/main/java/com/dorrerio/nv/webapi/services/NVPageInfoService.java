/*
 * Serves page-level records for a single-page-app report as JSON strings, driven by a URL-encoded
 * filter JSON that is parsed into NVPageFilterSPA and NVTimeFilter. getPageData parses the filter
 * and sends count requests to getPageInfoCount and detail requests to getPageInfoData. Detail
 * results are kept in the JCS region "serviceData", keyed by the caller's cache prefix plus the
 * raw filter text. Both query methods build a raw aggregate sub-query and a main query through
 * NVSPAQuery, run the NVQueryTable.getStnQuery form first, and run the plain query when that gives
 * no result set. Detail rows become 40-column string arrays serialized by Gson, and failures
 * surface as null or as a JSON object with a single "error" field.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVReportQuery;
import com.dorrerio.nv.db.NVTimeFilter;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVQueryUtils;
import com.dorrerio.nv.util.NVUtils;
import com.dorrerio.nv.webapi.resources.bean.NVPageFilterSPA;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.net.URLDecoder;
import java.sql.Array;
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

public class NVPageInfoService {

  private Gson gson = null;
  private String className = null;
  private NVReportQuery nvReportQuery = null;
  private NVSPAQuery NVSPAQuery = null;
  /**
   * Null until the first getPageData call configures the cache manager; after that the same handle
   * is reused, so configuration happens at most once per instance.
   */
  private JCS cache = null;
  private NVQueryTable nvquerytable = null;
  
  public NVPageInfoService() {
    className = "NVPageInfoService";
    gson = new Gson();
    nvReportQuery = new NVReportQuery();
    NVSPAQuery = new NVSPAQuery();
    nvquerytable = new NVQueryTable();
  }
  
  /**
   * Returns null whenever any step throws, because every failure lands in the single catch at the
   * end with data still unset.
   */
  public String getPageData(String filterCriteria, String cacheData) {
    
    Log.debugLog(className, "getPageData", "", "", "Method Start ");
    
    String data = null;
    
    if(Log.getDebugLevel() > 2)
      Log.debugLog(className, "getPageData", "", "", "filterCriteria=>" + filterCriteria);
    
    // The cache config file is opened on every call, even after the cache is configured, so a
    // missing or unreadable file makes every request return null; try-with-resources closes it
    // each time.
    try(FileReader in = new FileReader(new File(Config.getWorkPath() + "/webapps/sys/cache.ccf"))) {
      
      if (cache == null) {
        CompositeCacheManager ccm = CompositeCacheManager.getUnconfiguredInstance();
        Properties props = new Properties();
        props.load(in);

        // jcs.memory.cache is expected as three space-separated tokens: "enable 5000 600" turns on
        // the memory shrinker with MaxObjects 5000 and MaxLifeSeconds 600, while any other token
        // count or first token leaves the file's settings untouched.
        String memoryCache = Config.getValue("jcs.memory.cache");
        String diskCache = Config.getValue("jcs.disk.cache");
        
        String[] memCacheData = new String[3];
        
        if(!memoryCache.equals("")) {
          memCacheData = memoryCache.split(" ");
          
          if(memCacheData.length == 3) {
            if(memCacheData[0].trim().equals("1") || memCacheData[0].trim().equals("enable")) {
              props.put("jcs.default.cacheattributes.UseMemoryShrinker", "true");
              props.put("jcs.default.cacheattributes.MaxObjects", memCacheData[1].trim());
              props.put("jcs.default.elementattributes.MaxLifeSeconds", memCacheData[2].trim());
            }  
          }
        }
        
        // The disk setting is trimmed and passed through unchanged as the DiskLimitType of the DC
        // auxiliary.
        if(!diskCache.equals("")) {
          props.put("jcs.auxiliary.DC.attributes.DiskLimitType", diskCache.trim());
        }
        
        // The overrides must be put into props before configure and before getInstance, or the
        // region would be created with only the file's values.
        ccm.configure(props);
        cache = JCS.getInstance("serviceData");
      }

      // The filter is URL-decoded before parsing; the same JSON object fills both beans, and the
      // time filter comes from its nested "timeFilter" member.
      JsonObject tmpJsonObj = (JsonObject) new JsonParser().parse(URLDecoder.decode(filterCriteria));
      NVPageFilterSPA pageFilterSPA = gson.fromJson(tmpJsonObj, NVPageFilterSPA.class); 
      NVTimeFilter nvTimeFilter = gson.fromJson(tmpJsonObj.getAsJsonObject("timeFilter"), NVTimeFilter.class);
      
      // Count requests never read or write the cache.
      if(pageFilterSPA.isPageCount()) {
        data = getPageInfoCount(pageFilterSPA, nvTimeFilter);
      } else {
        // The key uses filterCriteria as received, still encoded, so the same filter sent with a
        // different encoding gets its own cache entry.
        String key = cacheData + filterCriteria;
        
        // The key count is read straight from the manager's memory cache and only used for the log
        // line.
        int len = CompositeCacheManager.getInstance().getCache("serviceData").getMemoryCache().getKeyArray().length;
        Log.debugLog(className, "getPageData", "", "", "cache size: " + len);
        
        if(cache.get(key) == null) {
          Log.debugLog(className, "getPageData", "", "", "getting data from Database:");
          data = getPageInfoData(pageFilterSPA, nvTimeFilter);
          
          // Only successful results are stored: null results, the error JSON built by
          // getPageInfoData (recognised by its prefix), and requests flagged isLastTime are
          // fetched from the database on every call.
          if(data != null && !data.startsWith("{\"error\"") && !pageFilterSPA.isLastTime())
            cache.put(key, data.toString());
        } else {
          Log.debugLog(className, "getPageData", "", "", "getting data from cache:");
          // The cached value is read a second time and turned into a String by concatenation.
          data = cache.get(key) + "";
        }
      }
    } catch (Exception e) {
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
    }
    
    return data;
  }  
  
  /**
   * @description : This method returns the raw data depends on filter criteria and time filter.
   * @param pageFilterSPA : Filter criteria.
   * @param nvTimeFilter : Time filter.
   * @return returns the raw data in JSON format.
   */
  public String getPageInfoData(NVPageFilterSPA pageFilterSPA, NVTimeFilter nvTimeFilter) {
    
    Log.debugLog(className, "getPageInfoData", "", "", "Method Start ");
    
    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    String browserQuery = null;
    String errorJSON = null;
    
    try {
      // Whatever path the method takes, the finally block releases this connection together with
      // the result set.
      conn = DBConnectionManager.getConnection();
      // Both bounds are taken relative to the same epoch as the stored navigation times; their
      // difference is the window size passed to the duration log.
      long startTime = nvTimeFilter.getStartTimeStampRelToCavEpoch();
      long endTime = nvTimeFilter.getEndTimeStampRelToCavEpoch();

      if(Log.getDebugLevel() > 2) {
        Log.debugLog(className, "getPageInfoData", "", "", "startTime ==>> " + startTime + "  endTime==>>" + endTime);
      }

      // With a null filter browserQuery stays null, and that null is what createPageInfoQuery
      // receives.
      if(pageFilterSPA != null)
        browserQuery = PageAggregateQueryRaw.getAggregateRawQueryString(pageFilterSPA, startTime, endTime, false);

      long qryStTime = System.currentTimeMillis();

      // The tables the query touches, passed so getStnQuery can produce its form of the query for
      // this time range; a null result from that form triggers the plain query.
      String[] tableList = {"rumpagetable", "rumsessiontable", "nveventsrecordtable"};
      String strQuery = NVSPAQuery.createPageInfoQuery(pageFilterSPA , startTime, endTime, browserQuery);
      rs=DBConnectionManager.executeQuery(nvquerytable.getStnQuery(strQuery, startTime, endTime, tableList));
      
      if(rs == null)
        rs=DBConnectionManager.executeQuery(strQuery);

      long qryEndTime = System.currentTimeMillis();

      Log.debugLog(className, "getPageInfoData", "", "", "Execute duration of data Query in millis: " + (qryEndTime - qryStTime));

      // getStnQuery is called again here only to record the query text next to the elapsed time.
      Log.queryDurationLog(className, "getPageInfoData",
          (endTime - startTime),
          (qryEndTime - qryStTime),
          nvquerytable.getStnQuery(strQuery, startTime, endTime, tableList));
      
      // Conversion returns null on any row error, so this method can return null as well as data
      // or error JSON.
      return convertPageInfoRSToCollection(rs);
      
    } catch (SQLTimeoutException|PSQLException se) {
      JSONObject errorObj = new JSONObject();
      Log.stackTraceLog(className, "getSessionData", "", "", "SQLTimeoutException PSQLException -", se);
      if(se.getMessage().contains("timeout")) {
        errorObj.put("error", "Error: DB Query Timeout. Try for smaller duration.");
      } else
        errorObj.put("error", "Error: DB Query Failed.");
      errorJSON = errorObj.toString();
    } catch (SQLException se) {
      JSONObject errorObj = new JSONObject();
      Log.stackTraceLog(className, "getSessionData", "", "", "SQLException-", se);
      errorObj.put("error", "Error: DB Query Failed.");
      errorJSON = errorObj.toString();
    } catch (Exception e) {
      Log.stackTraceLog(className, "getSessionData", "", "", "Internal Exception-", e);
      JSONObject errorObj = new JSONObject();
      errorObj.put("error", "Error: Internal Server Error");
      errorJSON = errorObj.toString();
    } finally {
      NVQueryUtils.closeDBResources(conn, ps, rs);
    }
    
    // Reached only after one of the catch blocks has set errorJSON.
    return errorJSON;
  }

  /**
   * @description : This method returns the page count depends on filter criteria and time filter.
   * @param pageFilterSPA : Filter criteria.
   * @param nvTimeFilter : Time filter.
   * @return returns the first column of the count query, or null if there is none.
   */
  public String getPageInfoCount(NVPageFilterSPA pageFilterSPA, NVTimeFilter nvTimeFilter) {
    
    Log.debugLog(className, "getPageInfoCount", "", "", "Method Start ");
    
    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    String browserQuery = null;
    
    try {
      conn = DBConnectionManager.getConnection();
      long startTime = nvTimeFilter.getStartTimeStampRelToCavEpoch();
      long endTime = nvTimeFilter.getEndTimeStampRelToCavEpoch();

      if(Log.getDebugLevel() > 2) {
        Log.debugLog(className, "getPageInfoCount", "", "", "startTime ==>> " + startTime + "  endTime==>>" + endTime);
      }

      if(pageFilterSPA != null)
        browserQuery = PageAggregateQueryRaw.getAggregateRawQueryString(pageFilterSPA, startTime, endTime, false);

      long qryStTime = System.currentTimeMillis();

      String[] tableList = {"rumpagetable", "rumsessiontable", "nveventsrecordtable"};
      String strQuery = NVSPAQuery.createPageInfoCountQuery(pageFilterSPA , startTime, endTime, browserQuery);
      // Same query path as getPageInfoData: the getStnQuery form first, then the plain count query
      // if that gives no result set.
      rs=DBConnectionManager.executeQuery(nvquerytable.getStnQuery(strQuery, startTime, endTime, tableList));
      
      if(rs == null)
        rs=DBConnectionManager.executeQuery(strQuery);
      
      long qryEndTime = System.currentTimeMillis();

      Log.debugLog(className, "getPageInfoCount", "", "", "Execute duration of data Query in millis: " + (qryEndTime - qryStTime));

      Log.queryDurationLog(className, "getPageInfoCount",
          (endTime - startTime),
          (qryEndTime - qryStTime),
          nvquerytable.getStnQuery(strQuery, startTime, endTime, tableList));
      
      // Only the first column of the first row is returned, as text; an empty result or any
      // exception yields null instead of an error JSON.
      if (rs.next()) {
        return rs.getString(1);
      }
      
    } catch (Exception e) {
      Log.stackTraceLog(className, "getPageInfoCount", "", "", "Exception-", e);
    } finally {
      NVQueryUtils.closeDBResources(conn, ps, rs);
    }
    
    return null;
  }

  /**
   * @description :This method returns the rs data into JSON format.
   * @param rs : Query result.
   */
  private String convertPageInfoRSToCollection(ResultSet rs) {
    
    Log.debugLog(className, "convertPageInfoRSToCollection", "", "", "Method Start ");
    
    List<String[]> aryPageInfo = new ArrayList<String[]>();
    String[] dataStr;
    // Offset added to stored navigation times (seconds) to reach Unix seconds before formatting.
    long diffInEpoch = Config.getCavEpochDiff();
    long ts;
    DateFormat sdf = new SimpleDateFormat("HH:mm:ss MM/dd/yy");
    Date date;
    String startTime;
    
    try {
      while(rs.next()) {
        // Column positions are the layout the client reads: 3 is the page name looked up from
        // pageid, 18 the OS id from the decoded platform, 25 the flowpath list and 28 the
        // formatted start time.
        dataStr = new String[40];
        dataStr[0] = rs.getString("sid");
        dataStr[1] = rs.getString("pageinstance");
        dataStr[2] = rs.getString("navigationstarttime");
        // pageid is parsed as an int, so a null or non-numeric value throws and the whole
        // conversion returns null.
        dataStr[3] = nvReportQuery.getPageName((Integer.parseInt(rs.getString("pageid"))));
        dataStr[4] = rs.getString("pageid");
        dataStr[5] = rs.getString("ttfb");
        dataStr[6] = rs.getString("onload");
        dataStr[7] = rs.getString("ttdl");
        dataStr[8] = rs.getString("prt");
        dataStr[9] = rs.getString("ttdi");
        dataStr[10] = rs.getString("dom");
        dataStr[11] = rs.getString("url");
        dataStr[12] = rs.getString("referrer");
        dataStr[13] = rs.getString("redirectioncount");
        dataStr[14] = rs.getString("bandwidth");
        dataStr[15] = rs.getString("bytesin");
        dataStr[16] = rs.getString("browserid");
        dataStr[17] = rs.getString("devicetype");
        dataStr[18] = nvReportQuery.getOSId(NVUtils.decodeAll(rs.getString("platform")));
        dataStr[19] = rs.getString("channel");
        dataStr[20] = rs.getString("locationid");
        dataStr[21] = rs.getString("clientip");
        dataStr[22] = rs.getString("eventlist");
        dataStr[23] = rs.getString("navtype");
        dataStr[24] = rs.getString("status");
        dataStr[25] = getFlowpathInstance(rs);
        dataStr[26] = rs.getString("mobileappversion");
        dataStr[27] = rs.getString("mobileosversion");
        // navigation start time is relative to the Dorrerio epoch, in seconds
        ts = (Long.parseLong(rs.getString("navigationstarttime")) + diffInEpoch)*1000;
        date = new Date(ts);
        startTime =sdf.format(date);
        dataStr[28] = startTime;
        dataStr[29] = rs.getString("transactionid");
        dataStr[30] = rs.getString("dnstime");
        dataStr[31] = rs.getString("connectiontime");
        dataStr[32] = rs.getString("interestingpageflag");
        dataStr[33] = rs.getString("trnum");
        dataStr[34] = rs.getString("tabid");

        // Blank paint and interaction values leave their slots null, so the JSON shows null rather
        // than an empty string.
        if((rs.getString("firstpaint") != null) && !rs.getString("firstpaint").equals("")) {
          dataStr[35] = rs.getString("firstpaint");
        }if((rs.getString("firstcontentpaint") != null) && !rs.getString("firstcontentpaint").equals("")) {
          dataStr[36] = rs.getString("firstcontentpaint");
        }if((rs.getString("firstinputdelay") != null) && !rs.getString("firstinputdelay").equals("")) {
          dataStr[37] = rs.getString("firstinputdelay");
        }if((rs.getString("timetointeractive") != null) && !rs.getString("timetointeractive").equals("")) {
          dataStr[38] = rs.getString("timetointeractive");
        }
        dataStr[39] = rs.getString("othermetrics");
        aryPageInfo.add(dataStr);
      }
      // Each slot is replaced by the 40-element row from the list, so the output rows keep all 40
      // columns.
      String arrPageInfo[][]= new String[aryPageInfo.size()][33];
      for(int i = 0; i < aryPageInfo.size(); i++) {
        dataStr = aryPageInfo.get(i);
        arrPageInfo[i] = dataStr;
      }

      // Gson writes the rows as a JSON array of arrays, with unset cells written as null.
      return gson.toJson(arrPageInfo).toString();
    } catch (Exception e) {
      Log.stackTraceLog(className, "convertPageInfoRSToCollection", "", "", "Exception-", e);
      return null;
    }
  }

  /**
   * Returns the flowpathinstances column as a comma-separated list without braces: a SQL array
   * {12,34} is joined to "12,34", and text such as "{12,34}" has its braces stripped to the same
   * result. A null column throws and is caught, returning null, while a failure in getObject
   * returns the initial empty string.
   */
  public String getFlowpathInstance(ResultSet resultset) {
    
    String strFlowpathInstances = "";
    
    try {
      Object flowpath = resultset.getObject("flowpathinstances");
      strFlowpathInstances = resultset.getString("flowpathinstances");
      // Arrays are joined element by element, so each element's own string form appears between
      // the commas.
      if (flowpath instanceof Array) {
        Object[] intinstances = (Object[]) ((Array) flowpath).getArray();
        strFlowpathInstances = "{";
        for (int i = 0; i < intinstances.length; i++) {
          if (i != 0)
            strFlowpathInstances += ",";
          strFlowpathInstances += intinstances[i] + "";
        }
        strFlowpathInstances += "}";
      } else {
        if (strFlowpathInstances != null)
          strFlowpathInstances = strFlowpathInstances.toString();
        }
      
      // A null column value is routed into the catch so it is logged, and the method then returns
      // null.
      if (strFlowpathInstances == null)
        throw new NullPointerException();
      strFlowpathInstances = strFlowpathInstances.replace("{", "").replace("}", "");
    } catch (Exception e) {
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
    }
    return strFlowpathInstances;
  }

}
