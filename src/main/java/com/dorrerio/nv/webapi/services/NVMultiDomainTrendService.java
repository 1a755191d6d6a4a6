/*
 * Serves per-domain resource timing trends for a time window and caches the results in a JCS
 * region. The string entry point configures the region on first use from cache.ccf, with memory
 * and disk overrides from Config. On a cache miss it parses the posted JSON into a page filter and
 * a time filter and calls the typed overload. That overload builds SQL around parseFilters' where
 * clause and first tries a query that includes secure-connection timings, falling back to one
 * without them. The rows are then turned into a map from domain name to a JSON array of rows, and
 * the cache field is shared by all calls on one instance.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVTimeFilter;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.webapi.db.NVExecuteQuery;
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
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.jcs.JCS;
import org.apache.jcs.engine.control.CompositeCacheManager;

public class NVMultiDomainTrendService extends NVReportUtilityService {

  /**
   * Used both to read the posted filters and to write the per-domain row arrays.
   */
  Gson gson = null;
  String filters = null;
  NVExecuteQuery nvExecuteQuery;
  NVAggregateDomainStat nvAggregateDomainStat;
  private String className = "NVMultiDomainTrendService";
  /**
   * Stays null until the first call to the string overload creates it, and is reused after that.
   */
  private JCS cache;

  public NVMultiDomainTrendService() {
    this.gson = new Gson();
    this.nvExecuteQuery = new NVExecuteQuery();
    this.nvAggregateDomainStat = new NVAggregateDomainStat();
  }

  /**
   * Returns a JSON object string that maps each domain name to its row array, taken from the cache
   * under the key cacheKey + postData when present. Any exception, including a missing cache.ccf,
   * is logged and yields null.
   */
  public String getDomainTrendData(String postData, String cacheKey) {
    String method = "getDomainTrendData";
    Log.debugLog(className, method, "", "", "Method Start ");
    String response = null;

    // Create cache manager
    try (FileReader reader = new FileReader(new File(Config.getWorkPath() + "/webapps/sys/cache.ccf"))) {
      // Create the JCS cache and load the properties
      if (cache == null) {
        // The configuration file is opened on every call but is read only here, when the region
        // does not exist yet.
        CompositeCacheManager composfteCacheManager = CompositeCacheManager.getUnconfiguredInstance();
        Properties properties = new Properties();
        properties.load(reader);

        // Cache settings from configuration
        String memoryCache = Config.getValue("jcs.memory.cache");
        String diskCache = Config.getValue("jcs.disk.cache");

        String defaultAttribs[] = new String[3];

        // Memory Cache
        if (!memoryCache.equals("")) {
          // jcs.memory.cache holds three space-separated tokens: a switch, max objects and max
          // life seconds. For example "enable 1000 3600" sets UseMemoryShrinker true, MaxObjects
          // 1000 and MaxLifeSeconds 3600. Any other token count, or a first token other than 1 or
          // enable, leaves the file's settings unchanged.
          defaultAttribs = memoryCache.split(" ");

          if (defaultAttribs.length == 3) {
            if (defaultAttribs[0].trim().equals("1") || defaultAttribs[0].trim().equals("enable")) {
              properties.put("jcs.default.cacheattributes.UseMemoryShrinker", "true");
              properties.put("jcs.default.cacheattributes.MaxObjects", defaultAttribs[1].trim());
              properties.put("jcs.default.elementattributes.MaxLifeSeconds", defaultAttribs[2].trim());
            }
          }
        }

        // Disk Cache
        if (!diskCache.equals("")) {
          // The trimmed jcs.disk.cache value overrides the disk auxiliary's DiskLimitType.
          properties.put("jcs.auxiliary.DC.attributes.DiskLimitType", diskCache.trim());
        }

        // Configure the cache manager
        composfteCacheManager.configure(properties);     
        
        // construct the JCS
        cache = JCS.getInstance("serviceData");
      }

      // Return cached data when present
      if (cache.get(cacheKey + postData) != null)
      {
        Log.debugLog(className, method, "", "", "getting data from cache:");
        return (cache.get(cacheKey + postData)) + "";
      } else
      {
        Log.debugLog(className, method, "", "", "getting data from Database:");
        // postData must be a JSON object whose fields map onto NVPageFilterSPA and which has a
        // timeFilter object member for NVTimeFilter.
        JsonObject Jobj = new JsonParser().parse(postData).getAsJsonObject();
        NVPageFilterSPA pageFilter = gson.fromJson(Jobj, NVPageFilterSPA.class);
        NVTimeFilter timeFilter = gson.fromJson(Jobj.getAsJsonObject("timeFilter"), NVTimeFilter.class);
        response = gson.toJson(getDomainTrendData(pageFilter, timeFilter, 0));         

        // Gson renders a null map as the text "null", so that case is kept out of the cache as
        // well as a real null. Results whose filter reports isLastTime() are returned without
        // being cached, so they are recomputed on every call.
        if (response != null && !"null".equals(response)) {
          if (!pageFilter.isLastTime()) {
            cache.put(cacheKey + postData, response.toString());            
          }
        }          
          return response;
      }
    } catch (Exception ex) {
      Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
    } 
    return response;
  }

  /**
   * Runs the trend query for the time filter's range and returns the converted map. Returns null
   * if getting the connection, querying or converting throws.
   */
  public Map<String, String> getDomainTrendData(NVPageFilterSPA pageFilter, NVTimeFilter nvTimeFilter, long rtc_mask) {
    String method = "getDomainTrendData";
    Log.debugLog(className, method, "", "", "Method Start ");
    Connection con = null;
    PreparedStatement ps = null;
    ResultSet resultSet = null;
    String whereClause = null;
    long tcp = 0;
    long minStartTime = 0;
    Map<String, String> response = null;

    try {
      con = DBConnectionManager.getConnection();

      if (pageFilter != null) {
	// The returned clause is appended verbatim after the timestamp range condition in the SQL.
	whereClause = parseFilters(pageFilter, "domaintrend");
      }

      long query_start_time = System.currentTimeMillis();
      String query = "";
      long startTimeStamp = nvTimeFilter.getStartTimeStampRelToCavEpoch();
      long endTimeStamp = nvTimeFilter.getEndTimeStampRelToCavEpoch();
      // Fall back to the query without secure connection columns
      try {
        // The first query reads ssl_avg and ssl_count. If building or running it throws, or it
        // yields no result set, the variant without secure-connection columns runs instead, and
        // the row converter then fills that column with a rounded zero.
        query = createDomainTrendQuery(startTimeStamp,endTimeStamp, whereClause);
        resultSet = DBConnectionManager.executeQuery(query);
      }catch(Exception e) {
        query = createDomainTrendQueryEx(startTimeStamp,endTimeStamp, whereClause);
        resultSet = DBConnectionManager.executeQuery(query);
      }
      if(resultSet == null) {
        query = createDomainTrendQueryEx(startTimeStamp,endTimeStamp, whereClause);
        resultSet = DBConnectionManager.executeQuery(query );
      }

      long query_execute_time = (System.currentTimeMillis() - query_start_time);
      Log.debugLog(className, method, "", "", "Execute duration of data Query in millis: " + query_execute_time);
      // Logs the queried time span and the execution time together with the SQL text.
      Log.queryDurationLog(className, method, (endTimeStamp - startTimeStamp), query_execute_time, query);
      response = convertDomainTrendRSToCollection(resultSet, pageFilter);

    } catch (Exception e) {
      Log.stackTraceLog(className, method, "", "", "Exception-", e);
    } finally {
      // Runs on every path, including after an exception, and only once conversion has finished
      // reading the result set.
      closeDBResources(con, ps, resultSet);
    }

    return response;
  }

  /**
   * Groups rows by trimmed domain name into a map whose values are JSON arrays of 10-string rows.
   * The result set must be scrollable, because beforeFirst rewinds it once after the names are
   * collected and again after each domain. Each domain therefore rescans every row, costing
   * domains × rows reads. Returns an empty map when there are no rows and null on any exception,
   * including a null result set.
   */
  private Map<String, String> convertDomainTrendRSToCollection(ResultSet rs, NVPageFilterSPA pageFilter) {
    String method = "convertDomainTrendRSToCollection";
    Log.debugLog(className, method, "", "", "Method Start ");

    ArrayList<String[]> arrayList = new ArrayList<String[]>();
    ArrayList<String> domainNameList = new ArrayList<>();
    int counter = 0;
    int totalUrl = 0;
    long timestampDiff = Config.getCavEpochDiff();
    DateFormat df = new SimpleDateFormat("dd MMM yyyy HH:mm");
    String fbtonly = "";

    try {
      Map<String, String> mapData = new HashMap<>();
      
      while (rs.next()) {
        // collect distinct domain names
        if (!domainNameList.contains(rs.getString("domainName").trim()))
          domainNameList.add(rs.getString("domainName").trim());
      }
      
      rs.beforeFirst();
      
      for (int k = 0; k < domainNameList.size(); k++) { 
        String domainName = domainNameList.get(k);
        
        while (rs.next()) {
          if (rs.getString("domainName").trim().equals(domainName.trim())) {
            // Row layout: [0] shifted timestamp in seconds, [1] average duration, [2] sample
            // count, [3] first byte, [4] response, [5] redirection, [6] DNS, [7] connection, [8]
            // secure connection, [9] the timestamp formatted as dd MMM yyyy HH:mm. Averages pass
            // through mathRound, and rows keep the query's timestamp order.
            String[] sData = new String[10];
            sData[0] = rs.getString("timestamp");
            sData[1] = mathRound(rs.getString("duration_avg"));
            sData[2] = rs.getString("duration_count");
            sData[3] = mathRound(rs.getString("firstbytetime_avg"));
            sData[4] = mathRound(rs.getString("response_avg"));
            sData[5] = mathRound(rs.getString("redirectiontime_avg"));
            sData[6] = mathRound(rs.getString("dnstime_avg"));
            sData[7] = mathRound(rs.getString("connectiontime_avg"));
            try {
              sData[8] = mathRound(rs.getString("secureconnectiontime_avg"));
            } catch (Exception sce) {
              // Reached when the fallback query ran, since its result has no such column.
              sData[8] = mathRound("0");
            }
            // The timestamp is in seconds, so it is multiplied by 1000 for Date; formatting uses
            // the JVM's default time zone.
            sData[9] = df.format(new Date(Long.parseLong(rs.getString("timestamp")) * 1000));
            arrayList.add(sData);
          }
        }
        
        String[][] resultArray = new String[arrayList.size()][10];
        for (int j = 0; j < arrayList.size(); j++) {
          resultArray[j] = arrayList.get(j);
        }
        
        // The HashMap keeps domains in no particular order; arrayList is cleared after each domain
        // so rows do not carry over to the next one.
        mapData.put(domainName, gson.toJson(resultArray).toString());
        rs.beforeFirst();
        arrayList.clear();
        resultArray = null;
      }
      return mapData;
    } catch (Exception e) {
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
    }
    return null;
  }

  /**
   * Builds count-weighted averages per timestamp and domain: the inner query sums avg × count and
   * count, and the outer query divides the two, giving 0 where the count is 0. For example, rows
   * (avg 100, count 2) and (avg 200, count 1) give 400 over 3. Counts are cast to bigint before
   * multiplying and summing. Output timestamps are shifted by Config.getCavEpochDiff(), while the
   * range filter uses the unshifted start and end, and both table names end with
   * Config.getClientId().
   */
  private String createDomainTrendQuery(long startTimeStamp, long endTimeStamp, String whereClause) {

    String query = "";
    long timestampDiff = Config.getCavEpochDiff();
    query ="select domainname,(timestamp + "+ timestampDiff +") as timestamp, "
        + "case when durationtotal > 0 then durationavg/durationtotal else 0 end as duration_avg, "
        + "durationtotal as duration_count, "
        + "case when redirectiontotal > 0 then redirectionavg/redirectiontotal else 0 end as redirectiontime_avg, "
        + "case when dnstotal > 0 then dnsavg/dnstotal else 0 end as dnstime_avg, "
        + "case when connectiontotal > 0 then connectionavg/connectiontotal else 0 end as connectiontime_avg, "
        + "case when secureconnectiontotal > 0 then secureconnectionavg/secureconnectiontotal else 0 end as secureconnectiontime_avg, "
        + "case when firstbytetotal > 0 then firstbyteavg/firstbytetotal else 0 end as firstbytetime_avg, "
        + "case when responsetotal > 0 then responseavg/responsetotal else 0 end as response_avg from "
        + "(select domainid, timestamp, "
        + "sum(duration_avg * duration_count::bigint) as durationavg, "
        + "sum(duration_count::bigint) as durationtotal, "
        + "sum(redirectiontime_avg * redirectiontime_count::bigint) as redirectionavg, "
        + "sum(redirectiontime_count::bigint) as redirectiontotal, "
        + "sum(dnstime_avg * dnstime_count::bigint) as dnsavg, "
        + "sum(dnstime_count::bigint) as dnstotal, "
        + "sum(connectiontime_avg * connectiontime_count::bigint) as connectionavg, "
        + "sum(connectiontime_count::bigint) as connectiontotal, "
        + "sum(ssl_avg * ssl_count::bigint) as secureconnectionavg, "
        + "sum(ssl_count::bigint) as secureconnectiontotal, "
        + "sum(firstbytetime_avg * firstbytetime_count::bigint) as firstbyteavg, "
        + "sum(firstbytetime_count::bigint) as firstbytetotal, "
        + "sum(response_avg * response_count::bigint) as responseavg, "
        + "sum(response_count::bigint) as responsetotal "
        + "from nvresourceaggregatetable_" + Config.getClientId() + " where timestamp >= " + startTimeStamp + " and timestamp <= " + endTimeStamp;

    // whereClause must not be null. It is appended directly after the range condition, so a
    // non-empty clause has to begin with its own connector such as and.
    if(!whereClause.equals(""))
      query += whereClause; 
   
    // Joining the metadata table on DOMAINID supplies domainname, and ordering by timestamp keeps
    // each domain's rows in time order for the converter.
    query += " group by timestamp,domainid) inq,NVAggregateDomainMetaDataTable_"+Config.getClientId()+" as B WHERE INQ.DOMAINID = B.DOMAINID" ;
    
    query += " order by timestamp ";
    	
    Log.debugLog(className, "createDomainTrendQuery", "", "", "query=>" + query);
    return query;
  }
  
  /**
   * Same as createDomainTrendQuery but without the ssl_avg and ssl_count sums and the
   * secureconnectiontime_avg column. It is used when the first query throws or returns no result
   * set.
   */
  private String createDomainTrendQueryEx(long startTimeStamp, long endTimeStamp, String whereClause) {

    String query = "";
    long timestampDiff = Config.getCavEpochDiff();
    query ="select domainname,(timestamp + "+ timestampDiff +") as timestamp, "
            + "case when durationtotal > 0 then durationavg/durationtotal else 0 end as duration_avg, "
            + "durationtotal as duration_count, "
            + "case when redirectiontotal > 0 then redirectionavg/redirectiontotal else 0 end as redirectiontime_avg, "
            + "case when dnstotal > 0 then dnsavg/dnstotal else 0 end as dnstime_avg, "
            + "case when connectiontotal > 0 then connectionavg/connectiontotal else 0 end as connectiontime_avg, "
            + "case when firstbytetotal > 0 then firstbyteavg/firstbytetotal else 0 end as firstbytetime_avg, "
            + "case when responsetotal > 0 then responseavg/responsetotal else 0 end as response_avg from "
            + "(select domainid,timestamp, "
            + "sum(duration_avg * duration_count::bigint) as durationavg, "
            + "sum(duration_count::bigint) as durationtotal, "
            + "sum(redirectiontime_avg * redirectiontime_count::bigint) as redirectionavg, "
            + "sum(redirectiontime_count::bigint) as redirectiontotal, "
            + "sum(dnstime_avg * dnstime_count::bigint) as dnsavg, "
            + "sum(dnstime_count::bigint) as dnstotal, "
            + "sum(connectiontime_avg * connectiontime_count::bigint) as connectionavg, "
            + "sum(connectiontime_count::bigint) as connectiontotal, "
            + "sum(firstbytetime_avg * firstbytetime_count::bigint) as firstbyteavg, "
            + "sum(firstbytetime_count::bigint) as firstbytetotal, "
            + "sum(response_avg * response_count::bigint) as responseavg, "
            + "sum(response_count::bigint) as responsetotal "
            + "from nvresourceaggregatetable_" + Config.getClientId() + " where timestamp >= " + startTimeStamp + " and timestamp <= " + endTimeStamp;

    if(!whereClause.equals(""))
      query += whereClause; 
   
    query += " group by timestamp,domainid) inq,NVAggregateDomainMetaDataTable_"+Config.getClientId()+" as B WHERE INQ.DOMAINID = B.DOMAINID" ;
    
    query += " order by timestamp ";
        
    Log.debugLog(className, "createDomainTrendQueryEx", "", "", "query=>" + query);
    return query;
  }
  
}
