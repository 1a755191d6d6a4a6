/*
 * Builds PostgreSQL report queries over a per-client page aggregate table, runs them, and returns
 * each result row as a JSON object, with a JCS cache region in front. getJSONReportDetails drives
 * the flow. It shifts the time range, runs the group count from getQueryCount, and serves a cached
 * copy when that copy has no more rows than the count. Otherwise it runs getQueryInformation's
 * SQL, retrying with the weighted-average form when the first form returns nothing. Both query
 * builders share the where text from getQueryString, which relies on toSqlList, quoteLiteral and
 * the getOsQuery helpers. The Type "browseros" is routed to the two-way metadata joins in
 * getJoinedQuery and getJoinedCountQuery, and each execute method opens its own connection and
 * releases it in closeDBResources.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVDataContainer;
import com.dorrerio.nv.db.NVReportQuery;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;
import com.dorrerio.nv.webapi.resources.bean.NVPageFilterSPA;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import org.apache.jcs.JCS;
import org.apache.jcs.engine.control.CompositeCacheManager;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.postgresql.util.PSQLException;

/**
 * The cache handle is held per instance, so every new instance loads cache.ccf and reconfigures
 * the composite cache manager on its first report call.
 */
public class RumAnalyticsReportt {

  /**
   * Source tag passed to some of the log calls; other log calls in this class pass literal tags
   * instead.
   */
  private static final String className = "RumAnalyticsReportt";
  public long StTime= 0;
  public long EtTime= 0;
  public static String pageid = "";
  NVReportQuery nvReportQuery = new NVReportQuery();
  NVQueryTable nvquerytable = new NVQueryTable();
  /**
   * JCS region handle, null until the first getJSONReportDetails call on this instance loads the
   * cache properties and opens the "serviceData" region; later calls reuse it.
   */
  private JCS cache;
  /**
   * Maps the parsed filter into NVPageFilterSPA, whose isLastTime flag decides whether a result
   * may be stored in the cache.
   */
  Gson gson = new Gson();

  /**
   * Returns the report rows for a time range and filter as a JSON array, or a one-element array
   * holding an error message when a database call fails. startTime and endTime are parsed before
   * the try block, so a non-numeric value throws NumberFormatException to the caller. Any other
   * failure inside the try, such as malformed filter JSON, is logged, and the array built so far,
   * usually empty, is returned.
   */
  public JSONArray getJSONReportDetails(String startTime, String endTime, String filter, String userName) {
    Log.debugLog("RumAnalyticsReport", "getJSONReportDetails", "", "", "method starts" + filter);

    String processedFilter = new String("");
    JSONArray json = new JSONArray();
    long st = Long.parseLong(startTime); 
    long et = Long.parseLong(endTime);
    // Integer division truncates to whole units before the configured epoch offset is subtracted;
    // for example, startTime "90500" becomes 90 minus Config.getCavEpochDiff(). These shifted
    // values, not the raw strings, go into every query.
    long stTime = st/1000 - Config.getCavEpochDiff();
    long etTime = et/1000 - Config.getCavEpochDiff();
    String query = null;
    // Declared outside the try so the finally block can close the reader whatever happens during
    // cache setup.
    FileReader fr = null;
    NVPageFilterSPA commonFilters = null ;

    try {
      JsonParser parser = new JsonParser();
      // Gson's parser accepts any JSON text, and the cast throws ClassCastException when the
      // filter is not an object. Both that and a syntax error land in the generic catch and yield
      // an empty array.
      JsonObject object = (JsonObject) parser.parse(filter);
      // Only isLastTime is read from commonFilters later; the query builders re-parse the raw
      // filter string themselves with json-simple.
      commonFilters = gson.fromJson(object,NVPageFilterSPA.class);      

      // Runs once per instance. The base properties come from cache.ccf under the work path, then
      // two config keys may override them before the manager is configured and the region is
      // opened.
      if (cache == null) {
        CompositeCacheManager ccm = CompositeCacheManager.getUnconfiguredInstance();
        Properties props = new Properties();
        // A missing cache.ccf throws FileNotFoundException into the generic handler, which leaves
        // cache null, so the next call on this instance tries the setup again.
        fr = new FileReader(new File(Config.getWorkPath() + "/webapps/sys/cache.ccf"));
        props.load(fr);
        // memCache and diskCache are dereferenced with equals, so Config.getValue must not return
        // null for these keys; an empty string means no override.
        String memCache 	= Config.getValue("jcs.memory.cache");
        String diskCache 	= Config.getValue("jcs.disk.cache");
        String[] setMemCache= new String[3];
        if(!memCache.equals("")){
        	// The memory setting is split on single spaces into flag, object limit and life
        	// seconds. For example, "1 500 3600" or "enable 500 3600" turns the shrinker on with
        	// MaxObjects 500 and MaxLifeSeconds 3600.
        	String[] memCacheArr 	= memCache.split(" ");
        	 Log.debugLog("RumAnalyticsReport", "getJSONReportDetails", "", "", "tesmp cahe data -"+(memCacheArr.length > 1 ? memCacheArr[1] : ""));
            // Any other token count, including two spaces between tokens (which yields an extra
            // empty token), or a flag other than 1 or enable, leaves the file's memory settings as
            // loaded.
            if(memCacheArr.length == 3 && (memCacheArr[0].trim().equals("1") || memCacheArr[0].trim().equals("enable"))){
        		  props.put("jcs.default.cacheattributes.UseMemoryShrinker", "true");
        		  props.put("jcs.default.cacheattributes.MaxObjects",memCacheArr[1].trim());
        		  props.put("jcs.default.elementattributes.MaxLifeSeconds",memCacheArr[2].trim());
        	 }
        }
        if(!diskCache.equals("")){
        	// The disk setting is copied, trimmed but otherwise unchecked, into DiskLimitType of
        	// the auxiliary named DC.
        	props.put("jcs.auxiliary.DC.attributes.DiskLimitType",diskCache.trim());
        }
        // The merged properties are applied before the region is looked up, so "serviceData" is
        // opened after the overrides above are in place.
        ccm.configure(props);
        this.cache = JCS.getInstance("serviceData");
      }
      // The key joins user, raw filter text, and the unshifted start and end strings. For example,
      // user "u1", filter {"Type":"os"}, 1000 and 2000 give u1{"Type":"os"}|1000|2000. Filters
      // that differ only in key order or whitespace get separate entries.
      String cacheKey = userName + filter + "|" + startTime + "|" + endTime;
      // The count runs on every call, hit or miss, because it is the freshness test for a cached
      // result. A malformed filter makes it throw IllegalArgumentException, which ends in the
      // generic catch.
      String q = getQueryCount(stTime, etTime, filter, true);      
      Log.debugLog("RumAnalyticsReport", "getJSONReportDetails", "", "", "quercount-" + q);
      // A SQLException from the count, including a timeout, propagates to the catches below and
      // becomes an error entry instead of a report.
      int dbcountData = executeCountQuery(q);
     
      // A cache miss yields null, so the concatenation parses the text "null"; json-simple returns
      // null for it, and the null check below short-circuits before size() is read. A stored value
      // is the toString of an earlier result array.
      JSONArray jsonArrayTemp = (JSONArray)new JSONParser().parse(cache.get(cacheKey)+"");           
      Log.debugLog("RumAnalyticsReport", "getJSONReportDetails", "", "", "dbcountData-" + dbcountData);

      // A cached array is served while it has no more rows than the count now reports. For
      // example, 12 cached rows against a count of 12 or 15 is a hit, but against 10 it is a miss,
      // and the entry is rebuilt and overwritten.
      if (cache.get(cacheKey) != null && jsonArrayTemp.size()<=dbcountData) {
        Log.debugLog("RumAnalyticsReport", "getJSONReportDetails", "", "", "getting data from cache:");
        // The stored text is parsed again rather than returning jsonArrayTemp, so the caller
        // receives its own array object.
        return (JSONArray)new JSONParser().parse(cache.get(cacheKey)+"");
      }
      // Table names handed to NVQueryTable.getStnQuery together with the shifted range; they match
      // the aggregate table the report reads and the session table its exit percentage subquery
      // reads.
      String arr[] = {"NVPageAggregateTable", "nvsessionaggregatetable"};    
   
      // The first attempt uses newFlag=true, which reads the precomputed *_avg_count sums.
      query = getQueryInformation(stTime, etTime, filter, true);            

     JSONArray jsonArray = executeQuery(NVQueryTable.getStnQuery(query, stTime, etTime, arr));
      // An empty first result triggers a second attempt with newFlag=false, which rebuilds each
      // average from *_avg times *_count; the second result is kept even if it is empty as well.
      if(jsonArray == null || jsonArray.size()==0) {
        Log.debugLog("RumAnalyticsReport", "getJSONReportDetails", "", "", "json temp arr null -" + jsonArray.size());
                
                query = getQueryInformation(stTime, etTime, filter, false);
                jsonArray = executeQuery(NVQueryTable.getStnQuery(query, stTime, etTime, arr));
      }
      
      // Rows are copied one by one into json, so the returned and cached array is an object built
      // by this method.
      if (jsonArray != null) {
        for (int i = 0; i < jsonArray.size(); i++) {
          json.add(jsonArray.get(i));
        }
      }        
      Log.debugLog("RumAnalyticsReport", "getJSONReportDetails", "", "", "jsonArray arr null or not " + json.size() + "cacheKey ==>" + cacheKey + "jsonarray to string==>"+json.toString());
      // Only a non-empty result with a non-zero count is stored, and never when the filter has
      // isLastTime set, so such requests go to the database every time.
      if ((json != null) && (!commonFilters.isLastTime()) && ( json.size()!= 0) && (dbcountData != 0)) {
        Log.debugLog("RumAnalyticsReport", "getJSONReportDetails", "", "", "json data is not null :");
        // Stored as JSON text; the hit path above parses it back into an array.
        cache.put(cacheKey, json.toString());        
      }
    }catch(SQLTimeoutException | PSQLException pe){ 
      // Timeouts and PostgreSQL errors discard any rows gathered so far and return a single
      // message string instead.
      json = new JSONArray();
      Log.stackTraceLog(className, "getJSONReportDetails", "", "", "SQLTimeoutException PSQLException -", pe);
      // The message text decides between the two entries: a driver message containing "timeout"
      // picks the shorter-duration hint, and anything else the generic failure text.
      if (pe.getMessage().contains("timeout")) 
        json.add("Error: DB Query Timeout. Try for smaller duration.");
      else
        json.add("Error: DB Query Failed.");
      // Returning here skips the caching step; the finally block still runs.
      return json;
    } catch (SQLException se) {
      // Other SQL failures get the generic message. This clause must stay after the multi-catch
      // above, because both of those types are SQLExceptions.
      json = new JSONArray();
      Log.stackTraceLog(className, "getJSONReportDetails", "", "", "SQLException -", se);
      json.add("Error: DB Query Failed.");
      return json;
        
    } catch (Exception e) {
      // Anything else, such as IllegalArgumentException from a bad filter or a JCS setup error, is
      // only logged; no message is added, and json is returned as it stood.
      Log.stackTraceLog("RumAnalyticsReport", "getJSONReportDetails", "", "", "Exception: ", e);
    } finally {
      // The reader is opened only during cache setup; closing it here covers both a successful and
      // a failed props.load.
      try {
       if (fr != null)
          fr.close();        
      } catch (IOException io) {
        Log.stackTraceLog("RumAnalyticsReport", "getJSONReportDetails", "", "", "Exception: ", io);
      }
    }
    return json;
  }
  
  /**
   * Builds a "count of groups" query by wrapping the grouped aggregate in select count(*) from
   * (...). It must use the same join, filter and group by as getQueryInformation for the same
   * Type, or the cache check in getJSONReportDetails compares unrelated numbers. A filter that
   * fails to parse makes getQueryString throw IllegalArgumentException.
   */
  public String getQueryCount(long stTime, long etTime, String filter, boolean newFlag)
  {
    Log.debugLog("RumAnalyticsReport", "getQueryCount", "", "", "method starts newquery-" + newFlag);
    String query;
    String pageType = "";
    // Defaults for a filter with no Type or an unrecognised Type: the page metadata join and one
    // group per page name.
    String joinCondition = " a inner join nvpagemetadatatable_" + Config.getClientId() + " b on a.pageid = b.pageid ";
    String groupBy = " group by pagename";
    String startQuery = "Select count(*) from (select count(*) ";

    // Built before the Type lookup, so a malformed filter throws IllegalArgumentException here
    // before the parse below is reached.
    String fil = getQueryString(filter);

    Log.debugLog("RumAnalyticsReport", "getQueryCount", "", "", "fil:" + fil);

    //Parsing filter
    JSONParser parser = new JSONParser();
    JSONObject jsonObject;

    try {
      jsonObject = (JSONObject) parser.parse(filter);
      // Any Type value is turned into a string, so a non-string Type matches only if its text
      // equals one of the names compared below.
      if (jsonObject.containsKey("Type"))
        pageType = jsonObject.get("Type").toString();
    } catch (ParseException pe) {
      Log.stackTraceLog(className, "", "", "", "Exception - ", pe);
    }

    //generating query on the basis of page type
    if (pageType.equals("page")) {
      // Each branch sets the same join and group by as the matching branch of getQueryInformation.
      // The inner select list does not matter, because the outer query only counts the grouped
      // rows.
      startQuery = "Select count(*) from (select count(*) ";
      groupBy = " group by pagename ";
      joinCondition = " a inner join nvpagemetadatatable_" + Config.getClientId() + " b on a.pageid = b.pageid ";
    } else if (pageType.equals("browser")) {
      // browser groups per name and version while browserAll groups per name only, so for the same
      // filter the browserAll count is never larger.
      startQuery = "Select count(*) from (select count(*) ";
      groupBy = " group by entityname, browserversion";
      joinCondition = " a inner join rummetadatatable_" + Config.getClientId() + " b on a.browserid = b.entityid and entitytype = 1 ";
    } else if (pageType.equals("browserAll")) {
      startQuery = "Select count(*) from (select count(*) ";
      groupBy = " group by entityname";
      joinCondition = " a inner join rummetadatatable_" + Config.getClientId() + " b on a.browserid = b.entityid and entitytype = 1 ";
    } else if (pageType.equals("os")) {
      startQuery = "Select count(*) from (select count(*) ";
      groupBy = " group by entityname, osversion";
      joinCondition = " a inner join rummetadatatable_" + Config.getClientId() + " b on a.osid = b.entityid and entitytype = 6 ";
    } else if (pageType.equals("osAll")) {
      startQuery = "Select count(*) from (select count(*) ";
      groupBy = " group by entityname";
      joinCondition = " a inner join rummetadatatable_" + Config.getClientId() + " b on a.osid = b.entityid and entitytype = 6 ";
    } else if (pageType.equals("connection")) {
      // The shared metadata table tells entity kinds apart by entitytype: 1 is joined on
      // browserid, 6 on osid and 8 on contype, and each code must stay paired with its column.
      startQuery = "Select count(*) from (select count(*) ";
      groupBy = " group by entityname";
      joinCondition = " a inner join rummetadatatable_" + Config.getClientId() + " b on a.contype = b.entityid and entitytype = 8 ";
    } else if (pageType.equals("device")) {
      // device keeps the default page metadata join, so only rows with a matching page row are
      // counted, grouped by device type.
      startQuery = "Select count(*) from (select count(*)  ";
      groupBy = " group by devicetype";
    } else if (pageType.equals("location")) {
      startQuery = "Select count(*) from (select count(*)  ";
      groupBy = " group by country";
      joinCondition = " a inner join nvlocationmetadatatable_" + Config.getClientId() + " b on a.locationid = b.locationid ";
    } else if (pageType.equals("region")) {
      startQuery = "Select count(*) from (select count(*)  ";
      // The country restriction sits in front of group by, and since groupBy is appended after
      // fil, it extends the where clause.
      groupBy = " and country in ('USA','India') group by region,country";
      joinCondition = " a inner join nvlocationmetadatatable_" + Config.getClientId() + " b on a.locationid = b.locationid  ";
    }

    // Resulting shape is Select count(*) from (select count(*) from NVPageAggregateTable_<client>
    // a inner join ... where timestamp >= st and timestamp < et <fil> group by ...) as count. It
    // gives the number of groups, not of raw rows, with the start bound inclusive and the end
    // bound exclusive.
    if (newFlag)
        query = startQuery + "from  NVPageAggregateTable_" + Config.getClientId() + joinCondition + " where timestamp >= " + stTime + " and timestamp < " + etTime + fil + groupBy + " ) as count";
      else
        query = startQuery + " from  NVPageAggregateTable_" + Config.getClientId() + joinCondition + " where timestamp >= " + stTime + " and timestamp < " + etTime + fil + groupBy + " ) as count";

    Log.debugLog("RumAnalyticsReport", "getQueryCount", "", "", "Query ==>:" + query);

    // "browseros" ignores everything built above and uses the two-way metadata join from
    // getJoinedCountQuery.
    if (pageType.equals("browseros"))
      query = getJoinedCountQuery(stTime, etTime, fil, newFlag);
    Log.debugLog("RumAnalyticsReport", "getQueryCount", "", "", "Query:" + query);
    return query;
  }
  
  /**
   * Builds the report SQL: one row per group of the chosen Type, with summed pagecount and sixteen
   * derived metrics, ordered by pagecount descending. The first column's name depends on Type, for
   * example pagename, browsername, osall or region, while the metric column names are the same for
   * every Type. A filter that is not valid JSON makes getQueryString throw
   * IllegalArgumentException.
   */
  public String getQueryInformation(long stTime,long etTime,String filter, boolean newFlag)
  {
   	Log.debugLog("RumAnalyticsReport", "getQueryInformation", "", "", "method starts newquery-"+newFlag);
		// Either form computes each timing metric as a count-weighted mean divided by 1000 and
		// rounded to two places, or 0 when its count sum is 0. For example, averages 200 over 3
		// samples and 400 over 1 give (600+400)/4/1000 = 0.25. The * 1.0 keeps PostgreSQL from
		// integer division, and the four paint and input metrics use the avg times count form in
		// both branches.
		String query; 
	    String pageType = "";
	    String joinCondition = " a inner join nvpagemetadatatable_" + Config.getClientId() + " b on a.pageid = b.pageid ";
	    String groupBy = " group by pagename";
	    String defaultSelect = "select pagename, ";
		
    	// This is the same where text getQueryCount builds for the same filter, which keeps the
    	// report rows and the cache count in step.
    	String fil = getQueryString(filter);
		
		Log.debugLog("RumAnalyticsReport", "getQueryInformation", "", "", "fil:"+fil);

		//Parsing filter
	    JSONParser parser = new JSONParser();
	    JSONObject jsonObject;

	    try {
	      jsonObject = (JSONObject) parser.parse(filter);
	      if (jsonObject.containsKey("Type"))
	        pageType = jsonObject.get("Type").toString();
	    } catch (ParseException pe) {
	      Log.stackTraceLog(className, "", "", "", "Exception - ", pe);
	    }
		
	    //generating query on the basis of page type
	    if (pageType.equals("page")) {
	      defaultSelect = "select pagename, ";
	      groupBy = " group by pagename ";
	      joinCondition = " a inner join nvpagemetadatatable_" + Config.getClientId() + " b on a.pageid = b.pageid ";
	    } else if (pageType.equals("browser")) {
	      // The version is joined with a slash only when present, so name X with version 9 gives
	      // X/9, and a null version gives X alone.
	      defaultSelect = "select entityname  || case when browserversion is null then '' else '/' ||browserversion end as  browsername, ";
	      groupBy = " group by entityname, browserversion";
	      joinCondition = " a inner join rummetadatatable_" + Config.getClientId() + " b on a.browserid = b.entityid and entitytype = 1 ";
	    } else if (pageType.equals("browserAll")) {
	      defaultSelect = "select entityname as  browserall, ";
	      groupBy = " group by entityname";
	      joinCondition = " a inner join rummetadatatable_" + Config.getClientId() + " b on a.browserid = b.entityid and entitytype = 1 ";
	    } else if (pageType.equals("os")) {
	      defaultSelect = "select entityname  || case when osversion is null then '' else '/' ||osversion end as osname, ";
	      groupBy = " group by entityname, osversion";
	      joinCondition = " a inner join rummetadatatable_" + Config.getClientId() + " b on a.osid = b.entityid and entitytype = 6 ";
	    } else if (pageType.equals("osAll")) {
	      defaultSelect = "select entityname as osall, ";
	      groupBy = " group by entityname";
	      joinCondition = " a inner join rummetadatatable_" + Config.getClientId() + " b on a.osid = b.entityid and entitytype = 6 ";
	    } else if (pageType.equals("connection")) {
	      defaultSelect = "select entityname, ";
	      groupBy = " group by entityname";
	      joinCondition = " a inner join rummetadatatable_" + Config.getClientId() + " b on a.contype = b.entityid and entitytype = 8 ";
	    } else if (pageType.equals("device")) {
	      // device has no join of its own and keeps the default page metadata join, matching
	      // getQueryCount.
	      defaultSelect = "select devicetype, ";
	      groupBy = " group by devicetype";
	    } else if (pageType.equals("location")) {
	      defaultSelect = "select country, ";
	      groupBy = " group by country";
	      joinCondition = " a inner join nvlocationmetadatatable_" + Config.getClientId() + " b on a.locationid = b.locationid ";
	    } else if (pageType.equals("region")) {
	      // Labels read region,country; for example, region R in India gives R,India. Only the two
	      // countries named in groupBy are kept.
	      defaultSelect = "select region || ',' || country as region, ";
	      groupBy = " and country in ('USA','India') group by region,country";
	      joinCondition = " a inner join nvlocationmetadatatable_" + Config.getClientId() + " b on a.locationid = b.locationid  ";
	    }

		  // newFlag reads the *_avg_count columns, otherwise the averages are weighted by their counts
		  if (newFlag)
		      query = defaultSelect + "sum(pagecount) as pagecount" + "," + "case when sum(timetoload_count) > 0 then  round(sum(timetoload_avg_count) /sum(timetoload_count)/1000,2)" + "  else 0 end as timetoload" + "," + "case when sum (firstbytetime_count)>0 then" + " round(sum(firstbytetime_avg_count)/sum(firstbytetime_count)/1000,2) else 0 end as firstbyte" + "," + "case when sum(timetodomcomplete_count) > 0 then round(sum(timetodomcomplete_avg_count)/sum(timetodomcomplete_count)/1000,2) else 0 end as domcomplete" + "," + "case when sum(dominteractivetime_count) > 0 then round(sum(dominteractivetime_avg_count )/sum(dominteractivetime_count)/1000,2)" + " else 0 end as dominteractivetime" + "," + "case when sum(perceived_render_time_count)>0 then round(sum(perceived_render_time_avg_count)/sum(perceived_render_time_count)/1000,2) else 0 end as perceivedrendertime" + "," + "case when sum(pagecount) >0 then" + " round(sum(ff1) * 100.0/(select sum(total_session) from nvsessionaggregatetable_" + Config.getClientId() + " where timestamp >= " + stTime + " and timestamp <= " + etTime + "),2) else 0" + " end as exitlt," + "case when sum(serverresponsetime_count) > 0 then  round(sum(serverresponsetime_avg_count) /sum(serverresponsetime_count)/1000,2)" + "  else 0 end as servertime," + "case when sum(dnstime_count) > 0 then  round(sum(dnstime_avg_count) /sum(dnstime_count)/1000,2)" + "  else 0 end as dnstime," + "case when sum(connectiontime_count) > 0 then  round(sum(connectiontime_avg_count) /sum(connectiontime_count)/1000,2)" + "  else 0 end as connectiontime," + "case when sum(secureconnectiontime_count) > 0 then" + "  round(sum(secureconnectiontime_avg_count) /sum(secureconnectiontime_count)/1000,2)" + "  else 0 end as secure," + "case when sum(cachelookuptime_count) > 0 then  round(sum(cachelookuptime_avg_count) /sum(cachelookuptime_count)/1000,2)" + "  else 0 end as cache," + "case when sum(network_count) > 0 then  round(sum( network_avg_count) /sum(network_count)/1000,2)" + "  else 0 end as network,"
		        + " case when sum(firstpaint_count) > 0 then" + "  round(sum(firstpaint_avg * firstpaint_count * 1.0) /sum(firstpaint_count)/1000,2)" + "  else 0 end as firstpaint_count, case when sum(first_content_paint_count) > 0 then" + "  round(sum(first_content_paint_avg * first_content_paint_count * 1.0) /sum(first_content_paint_count)/1000,2)" + "  else 0 end as first_content_paint_count, case when sum(time_to_interactive_count) > 0 then" + "  round(sum(time_to_interactive_avg * time_to_interactive_count * 1.0) /sum(time_to_interactive_count)/1000,2)" + "  else 0 end as time_to_interactive_count, case when sum(first_input_delay_count) > 0 then" + "  round(sum(first_input_delay_avg * first_input_delay_count * 1.0) /sum(first_input_delay_count)/1000,2)" + "  else 0 end as first_input_delay_count from " + " NVPageAggregateTable_" + Config.getClientId() + joinCondition + " where timestamp >= " + stTime + " and timestamp < " + etTime + fil + groupBy + " order by pagecount desc";
		  else
		      query = defaultSelect + "sum(pagecount) as pagecount" + "," + "case when sum(timetoload_count) > 0 then  round(sum(timetoload_avg * timetoload_count * 1.0) /sum(timetoload_count)/1000,2)" + "  else 0 end as timetoload" + "," + "case when sum (firstbytetime_count)>0 then" + " round(sum(firstbytetime_avg * firstbytetime_count * 1.0)/sum(firstbytetime_count)/1000,2) else 0 end as firstbyte" + "," + "case when sum(timetodomcomplete_count) > 0 then round(sum(timetodomcomplete_avg * timetodomcomplete_count * 1.0)/sum(timetodomcomplete_count)/1000,2) else 0 end as domcomplete" + "," + "case when sum(dominteractivetime_count) > 0 then round(sum(dominteractivetime_avg * dominteractivetime_count * 1.0)/sum(dominteractivetime_count)/1000,2)" + " else 0 end as dominteractivetime" + "," + "case when sum(perceived_render_time_count)>0 then round(sum(perceived_render_time_avg * perceived_render_time_count * 1.0)/sum(perceived_render_time_count)/1000,2) else 0 end as perceivedrendertime" + "," + "case when sum(pagecount) >0 then" + " round(sum(ff1) * 100.0/(select sum(total_session) from nvsessionaggregatetable_" + Config.getClientId() + " where timestamp >= " + stTime + " and timestamp <= " + etTime + "),2) else 0" + " end as exitlt," + "case when sum(serverresponsetime_count) > 0 then  round(sum(serverresponsetime_avg * serverresponsetime_count * 1.0) /sum(serverresponsetime_count)/1000,2)" + "  else 0 end as servertime," + "case when sum(dnstime_count) > 0 then  round(sum(dnstime_avg * dnstime_count * 1.0) /sum(dnstime_count)/1000,2)" + "  else 0 end as dnstime," + "case when sum(connectiontime_count) > 0 then  round(sum(connectiontime_avg * connectiontime_count * 1.0) /sum(connectiontime_count)/1000,2)" + "  else 0 end as connectiontime," + "case when sum(secureconnectiontime_count) > 0 then" + "  round(sum(secureconnectiontime_avg * secureconnectiontime_count * 1.0) /sum(secureconnectiontime_count)/1000,2)" + "  else 0 end as secure," + "case when sum(cachelookuptime_count) > 0 then  round(sum(cachelookuptime_avg * cachelookuptime_count * 1.0) /sum(cachelookuptime_count)/1000,2)" + "  else 0 end as cache," + "case when sum(network_count) > 0 then  round(sum(network_avg * network_count * 1.0) /sum(network_count)/1000,2)" + "  else 0 end as network,"
		        + " case when sum(firstpaint_count) > 0 then" + "  round(sum(firstpaint_avg * firstpaint_count * 1.0) /sum(firstpaint_count)/1000,2)" + "  else 0 end as firstpaint_count, case when sum(first_content_paint_count) > 0 then" + "  round(sum(first_content_paint_avg * first_content_paint_count * 1.0) /sum(first_content_paint_count)/1000,2)" + "  else 0 end as first_content_paint_count, case when sum(time_to_interactive_count) > 0 then" + "  round(sum(time_to_interactive_avg * time_to_interactive_count * 1.0) /sum(time_to_interactive_count)/1000,2)" + "  else 0 end as time_to_interactive_count, case when sum(first_input_delay_count) > 0 then" + "  round(sum(first_input_delay_avg * first_input_delay_count * 1.0) /sum(first_input_delay_count)/1000,2)" + "  else 0 end as first_input_delay_count from " + " NVPageAggregateTable_" + Config.getClientId() + joinCondition + " where timestamp >= " + stTime + " and timestamp < " + etTime + fil + groupBy + " order by pagecount desc";
		      
	    // For browseros the string built above is replaced, so the Type branches have no effect
	    // for it; fil is passed on already built.
	    if (pageType.equals("browseros")) 
		      query = getJoinedQuery(stTime, etTime, fil, newFlag);

		  Log.debugLog("RumAnalyticsReport", "getQueryInformation", "", "", "Query:"+query);
		return query;  
  }
  
  /**
   * Aggregates per osid, osversion, browserid and browserversion first, then joins the metadata
   * table twice: once for the OS name (entitytype 6) and once for the browser name (entitytype 1).
   * detail is formatted as "os(version)/browser(version)". A missing version drops its
   * parentheses, so OS "A" version "1" with browser "B" and no version gives "A(1)/B". The
   * selected column list must stay aligned with getJoinedCountQuery, which counts the rows of this
   * same shape.
   */
  public String getJoinedQuery(long stTime,long etTime, String fil, boolean newFlag)
	{
	  // Same metric formulas and newFlag meaning as getQueryInformation, with detail as the first
	  // column. The query has no order by, so row order is left to the database.
	  String query = "";
	  // Both metadata joins are inner, so a group whose osid has no entitytype 6 row, or whose
	  // browserid has no entitytype 1 row, is dropped from the report.
	  if (newFlag)
		  query = "select  osname || case when osversion is not null then '(' "
		      + "|| osversion || ')' else '' end ||'/'|| b.entityname || case when browserversion is not null then '(' "
		      + "|| browserversion || ')' else '' end as detail, pagecount, timetoload, firstbyte, "
		      + "domcomplete, dominteractivetime, perceivedrendertime, servertime, dnstime, connectiontime, secure, cache, "
		      + "network, exitlt " + ", firstpaint_count,first_content_paint_count,time_to_interactive_count,first_input_delay_count "
		      + "from (select entityname as osname, * from (select osid, osversion, browserid, "
		      + "browserversion, sum(pagecount) as pagecount," + "case when sum(timetoload_count) > 0 then "
		      + " round(sum(timetoload_avg_count) /sum(timetoload_count)/1000,2) " + " else 0 end as timetoload,"
		      + "case when sum (firstbytetime_count)>0 then round(sum(firstbytetime_avg_count)/sum(firstbytetime_count)/1000,2)"
		      + " else 0 end as firstbyte," + "case when sum(timetodomcomplete_count) > 0 then round(sum(timetodomcomplete_avg_count)"
		      + "/sum(timetodomcomplete_count)/1000,2) else 0 end as domcomplete,"
		      + "case when sum(dominteractivetime_count) > 0 then round(sum(dominteractivetime_avg_count)/sum(dominteractivetime_count)/1000,2)"
		      + " else 0 end as dominteractivetime," + "case when sum(perceived_render_time_count)>0 then "
		      + "round(sum(perceived_render_time_avg_count)/sum(perceived_render_time_count)/1000,2) else 0 end as perceivedrendertime,"
		      + "case when sum(pagecount) >0 then " + "round(sum(ff1) * 100.0/(select sum(total_session) "
		      + "from nvsessionaggregatetable_" + Config.getClientId() + " where timestamp >= " + stTime
		      + " and timestamp <= " + etTime + ")," + "2) else 0 " + "end as exitlt,"
		      + "case when sum(serverresponsetime_count) > 0 then round(sum(serverresponsetime_avg_count) /sum(serverresponsetime_count)/1000,2) "
		      + " else 0 end as servertime," + "case when sum(dnstime_count) > 0 then round(sum(dnstime_avg_count) /sum(dnstime_count)/1000,2)"
		      + "  else 0 end as dnstime," + "case when sum(connectiontime_count) > 0 then round(sum(connectiontime_avg_count) /sum(connectiontime_count)/1000,2)"
		      + " else 0 end as connectiontime,"
		      + "case when sum(secureconnectiontime_count) > 0 then round(sum(secureconnectiontime_avg_count) /sum(secureconnectiontime_count)/1000,2) "
		      + " else 0 end as secure,"
		      + "case when sum(cachelookuptime_count) > 0 then round(sum( cachelookuptime_avg_count) /sum(cachelookuptime_count)/1000,2) "
		      + " else 0 end as cache," + "case when sum(network_count) > 0 then " + " round(sum(network_avg_count) /sum(network_count)/1000,2) "
		      + " else 0 end as network "
		      + ", " + "case when sum(firstpaint_count) > 0 then" + "  round(sum(firstpaint_avg * firstpaint_count * 1.0) /sum(firstpaint_count)/1000,2)" + "  else 0 end as firstpaint_count, case when sum(first_content_paint_count) > 0 then" + "  round(sum(first_content_paint_avg * first_content_paint_count * 1.0) /sum(first_content_paint_count)/1000,2)" + "  else 0 end as first_content_paint_count, case when sum(time_to_interactive_count) > 0 then" + "  round(sum(time_to_interactive_avg * time_to_interactive_count * 1.0) /sum(time_to_interactive_count)/1000,2)" + "  else 0 end as time_to_interactive_count, case when sum(first_input_delay_count) > 0 then" + "  round(sum(first_input_delay_avg * first_input_delay_count * 1.0) /sum(first_input_delay_count)/1000,2)" + "  else 0 end as first_input_delay_count from " + "NVPageAggregateTable_" + Config.getClientId() + " a where timestamp >= " + stTime + " and timestamp < "
		      + etTime + fil + " group by osid, osversion, browserid, browserversion)"
		      + " a inner join  rummetadatatable_" + Config.getClientId() + " b on entitytype = 6 and entityid = osid) "
		      + "a inner join  rummetadatatable_" + Config.getClientId() + " b on b.entitytype = 1 and b.entityid = browserid;";
		else
		  query = "select  osname || case when osversion is not null then '(' "
		      + "|| osversion || ')' else '' end ||'/'|| b.entityname || case when browserversion is not null then '(' "
		      + "|| browserversion || ')' else '' end as detail, pagecount, timetoload, firstbyte, "
		      + "domcomplete, dominteractivetime, perceivedrendertime, servertime, dnstime, connectiontime, secure, cache, "
		      + "network, exitlt " + ",firstpaint_count,first_content_paint_count,time_to_interactive_count,first_input_delay_count "
		      + "from (select entityname as osname, * from (select osid, osversion, browserid, "
		      + "browserversion, sum(pagecount) as pagecount," + "case when sum(timetoload_count) > 0 then "
		      + " round(sum(timetoload_avg * timetoload_count * 1.0) /sum(timetoload_count)/1000,2) " + " else 0 end as timetoload,"
		      + "case when sum (firstbytetime_count)>0 then round(sum(firstbytetime_avg * firstbytetime_count * 1.0)/sum(firstbytetime_count)/1000,2)"
		      + " else 0 end as firstbyte," + "case when sum(timetodomcomplete_count) > 0 then round(sum(timetodomcomplete_avg * timetodomcomplete_count * 1.0)"
		      + "/sum(timetodomcomplete_count)/1000,2) else 0 end as domcomplete,"
		      + "case when sum(dominteractivetime_count) > 0 then round(sum(dominteractivetime_avg * dominteractivetime_count * 1.0)/sum(dominteractivetime_count)/1000,2)"
		      + " else 0 end as dominteractivetime," + "case when sum(perceived_render_time_count)>0 then "
		      + "round(sum(perceived_render_time_avg * perceived_render_time_count * 1.0)/sum(perceived_render_time_count)/1000,2) else 0 end as perceivedrendertime,"
		      + "case when sum(pagecount) >0 then " + "round(sum(ff1) * 100.0/(select sum(total_session) "
		      + "from nvsessionaggregatetable_" + Config.getClientId() + " where timestamp >= " + stTime
		      + " and timestamp <= " + etTime + ")," + "2) else 0 " + "end as exitlt,"
		      + "case when sum(serverresponsetime_count) > 0 then round(sum(serverresponsetime_avg * serverresponsetime_count * 1.0) /sum(serverresponsetime_count)/1000,2) "
		      + " else 0 end as servertime," + "case when sum(dnstime_count) > 0 then round(sum(dnstime_avg * dnstime_count * 1.0) /sum(dnstime_count)/1000,2)"
		      + "  else 0 end as dnstime," + "case when sum(connectiontime_count) > 0 then round(sum(connectiontime_avg * connectiontime_count * 1.0) /sum(connectiontime_count)/1000,2)"
		      + " else 0 end as connectiontime,"
		      + "case when sum(secureconnectiontime_count) > 0 then round(sum(secureconnectiontime_avg * secureconnectiontime_count * 1.0) /sum(secureconnectiontime_count)/1000,2) "
		      + " else 0 end as secure,"
		      + "case when sum(cachelookuptime_count) > 0 then round(sum(cachelookuptime_avg * cachelookuptime_count * 1.0) /sum(cachelookuptime_count)/1000,2) "
		      + " else 0 end as cache," + "case when sum(network_count) > 0 then " + " round(sum(network_avg * network_count * 1.0) /sum(network_count)/1000,2) "
		      + " else 0 end as network"
		      + "," + "case when sum(firstpaint_count) > 0 then  round(sum(firstpaint_avg * firstpaint_count * 1.0) /sum(firstpaint_count)/1000,2) "
		      + " else 0 end as firstpaint_count, " + "case when sum(first_content_paint_count) > 0 then  round(sum(first_content_paint_avg * first_content_paint_count * 1.0) /sum(first_content_paint_count)/1000,2) "
		      + " else 0 end as first_content_paint_count, " + "case when sum(time_to_interactive_count) > 0 then  round(sum(time_to_interactive_avg * time_to_interactive_count * 1.0) /sum(time_to_interactive_count)/1000,2) "
		      + " else 0 end as time_to_interactive_count, " + "case when sum(first_input_delay_count) > 0 then  round(sum(first_input_delay_avg * first_input_delay_count * 1.0) /sum(first_input_delay_count)/1000,2) "
		      + " else 0 end as first_input_delay_count "
		      + " from " + "NVPageAggregateTable_" + Config.getClientId() + " a where timestamp >= " + stTime + " and timestamp < "
		      + etTime + fil + " group by osid, osversion, browserid, browserversion)"
		      + " a inner join  rummetadatatable_" + Config.getClientId() + " b on entitytype = 6 and entityid = osid) "
		      + "a inner join  rummetadatatable_" + Config.getClientId() + " b on b.entitytype = 1 and b.entityid = browserid;";
		return query;
	}

   /**
    * Wraps the select of getJoinedQuery for the same newFlag in select count(*) ... as count,
    * giving the number of os/browser rows the report would produce. The count depends only on the
    * grouping and the two inner joins, so both newFlag branches count the same rows even though
    * their metric expressions differ.
    */
   public String getJoinedCountQuery(long stTime,long etTime, String fil, boolean newFlag)
	{
		String query = "";
		if(newFlag)
		{
			// Any change to the from, where or join parts of getJoinedQuery must be repeated here,
			// or getJSONReportDetails compares a cached browseros result against a different row
			// count.
			query = "select count(*) from" +
		            " (select  osname || case when osversion is not null then '(' " +
					"|| osversion || ')' else '' end ||'/'|| b.entityname || case when browserversion is not null then '(' " +
		            "|| browserversion || ')' else '' end as detail, pagecount, timetoload, firstbyte, domcomplete, dominteractivetime," +
		            " perceivedrendertime, servertime, dnstime, connectiontime, secure, cache, "+ 
		            "network, exitlt " + ", firstpaint_count,first_content_paint_count,time_to_interactive_count,first_input_delay_count from (select entityname as osname, * from (select osid, osversion, browserid,"+ 
		            " browserversion, sum(pagecount) as pagecount,"+ "case when sum(timetoload_count) > 0 then "+ 
		            " round(sum(timetoload_avg_count) /sum(timetoload_count)/1000,2) "+ " else 0 end as timetoload,"+ 
		            "case when sum (firstbytetime_count)>0 then round(sum(firstbytetime_avg_count)/sum(firstbytetime_count)/1000,2)" + " else 0 end as firstbyte,"+ 
		            "case when sum(timetodomcomplete_count) > 0 then round(sum(timetodomcomplete_avg_count)" +"/sum(timetodomcomplete_count)/1000,2) else 0 end as domcomplete," + 
		            "case when sum(dominteractivetime_count) > 0 then round(sum(dominteractivetime_avg_count)/sum(dominteractivetime_count)/1000,2)"+
		            " else 0 end as dominteractivetime,"+ "case when sum(perceived_render_time_count)>0 then "+
		            "round(sum(perceived_render_time_avg_count)/sum(perceived_render_time_count)/1000,2) else 0 end as perceivedrendertime,"+
		            "case when sum(pagecount) >0 then "+ "round(sum(ff1) * 100.0/(select sum(total_session) "+ 
		            "from nvsessionaggregatetable_"+Config.getClientId()+ " where timestamp >= " +stTime+" and timestamp <= "+ etTime+"),"+"2) else 0 "+
		            "end as exitlt,"+ "case when sum(serverresponsetime_count) > 0 then round(sum(serverresponsetime_avg_count) /sum(serverresponsetime_count)/1000,2) "+
		            " else 0 end as servertime,"+"case when sum(dnstime_count) > 0 then round(sum(dnstime_avg_count) /sum(dnstime_count)/1000,2)" + 
		            "  else 0 end as dnstime,"+ "case when sum(connectiontime_count) > 0 then round(sum(connectiontime_avg_count) /sum(connectiontime_count)/1000,2)" +
		            " else 0 end as connectiontime,"+ 
		            "case when sum(secureconnectiontime_count) > 0 then round(sum(secureconnectiontime_avg_count) /sum(secureconnectiontime_count)/1000,2) "+
		            " else 0 end as secure,"+
		            "case when sum(cachelookuptime_count) > 0 then round(sum( cachelookuptime_avg_count) /sum(cachelookuptime_count)/1000,2) "+
		            " else 0 end as cache,"+ "case when sum(network_count) > 0 then " +" round(sum(network_avg_count) /sum(network_count)/1000,2) "+ 
		            " else 0 end as network "
		            + ", "+ "case when sum(firstpaint_count) > 0 then" + 
		            "  round(sum(firstpaint_avg * firstpaint_count * 1.0) /sum(firstpaint_count)/1000,2)" +
		            "  else 0 end as firstpaint_count, case when sum(first_content_paint_count) > 0 then" +
		            "  round(sum(first_content_paint_avg * first_content_paint_count * 1.0) /sum(first_content_paint_count)/1000,2)" +
		            "  else 0 end as first_content_paint_count, case when sum(time_to_interactive_count) > 0 then" +
		            "  round(sum(time_to_interactive_avg * time_to_interactive_count * 1.0) /sum(time_to_interactive_count)/1000,2)" +
		            "  else 0 end as time_to_interactive_count, case when sum(first_input_delay_count) > 0 then" +
		            "  round(sum(first_input_delay_avg * first_input_delay_count * 1.0) /sum(first_input_delay_count)/1000,2)" +
		            "  else 0 end as first_input_delay_count from "+ "NVPageAggregateTable_" + Config.getClientId() + " a where timestamp >= " + stTime + " and timestamp < " +
		            etTime + fil + " group by osid, osversion, browserid, browserversion)" +
		            " a inner join  rummetadatatable_" + Config.getClientId() + " b on entitytype = 6 and entityid = osid) " +
		            "a inner join  rummetadatatable_" + Config.getClientId() + " b on b.entitytype = 1 and b.entityid = browserid)as count;";

		}
		else
		{
			   // Weighted-average form; it counts the same grouped and joined rows as the branch
			   // above.
			   query = "select count(*) from"
					    + " (select  osname || case when osversion is not null then '(' "
					    + "|| osversion || ')' else '' end ||'/'|| b.entityname || case when browserversion is not null then '(' "
					    + "|| browserversion || ')' else '' end as detail, pagecount, timetoload, firstbyte, domcomplete, dominteractivetime,"
					    + " perceivedrendertime, servertime, dnstime, connectiontime, secure, cache, "+ "network, exitlt " + ",firstpaint_count,first_content_paint_count,time_to_interactive_count,first_input_delay_count "
					    + "from (select entityname as osname, * from (select osid, osversion, browserid,"+ 
					    " browserversion, sum(pagecount) as pagecount,"+ "case when sum(timetoload_count) > 0 then "+
					    " round(sum(timetoload_avg * timetoload_count * 1.0) /sum(timetoload_count)/1000,2) "+ " else 0 end as timetoload,"+
					    "case when sum (firstbytetime_count)>0 then round(sum(firstbytetime_avg * firstbytetime_count * 1.0)/sum(firstbytetime_count)/1000,2)" + " else 0 end as firstbyte,"+ 
					    "case when sum(timetodomcomplete_count) > 0 then round(sum(timetodomcomplete_avg * timetodomcomplete_count * 1.0)" +"/sum(timetodomcomplete_count)/1000,2) else 0 end as domcomplete," + 
					    "case when sum(dominteractivetime_count) > 0 then round(sum(dominteractivetime_avg * dominteractivetime_count * 1.0)/sum(dominteractivetime_count)/1000,2)"+
					    " else 0 end as dominteractivetime,"+ "case when sum(perceived_render_time_count)>0 then "+
					    "round(sum(perceived_render_time_avg * perceived_render_time_count * 1.0)/sum(perceived_render_time_count)/1000,2) else 0 end as perceivedrendertime,"+
					    "case when sum(pagecount) >0 then "+ "round(sum(ff1) * 100.0/(select sum(total_session) "+ 
					    "from nvsessionaggregatetable_"+Config.getClientId()+ " where timestamp >= " +stTime+" and timestamp <= "+ etTime+")," +"2) else 0 "+
					    "end as exitlt,"+ "case when sum(serverresponsetime_count) > 0 then round(sum(serverresponsetime_avg * serverresponsetime_count * 1.0) /sum(serverresponsetime_count)/1000,2) "+
					    " else 0 end as servertime,"+"case when sum(dnstime_count) > 0 then round(sum(dnstime_avg * dnstime_count * 1.0) /sum(dnstime_count)/1000,2)" + 
					    "  else 0 end as dnstime,"+ "case when sum(connectiontime_count) > 0 then round(sum(connectiontime_avg * connectiontime_count * 1.0) /sum(connectiontime_count)/1000,2)" +
					    " else 0 end as connectiontime,"+
					    "case when sum(secureconnectiontime_count) > 0 then round(sum(secureconnectiontime_avg * secureconnectiontime_count * 1.0) /sum(secureconnectiontime_count)/1000,2) "+
					    " else 0 end as secure,"+
					    "case when sum(cachelookuptime_count) > 0 then round(sum(cachelookuptime_avg * cachelookuptime_count * 1.0) /sum(cachelookuptime_count)/1000,2) "+
					    " else 0 end as cache,"+ "case when sum(network_count) > 0 then " +" round(sum(network_avg * network_count * 1.0) /sum(network_count)/1000,2) "+ 
					    " else 0 end as network"
					    + ",case when sum(firstpaint_count) > 0 then  round(sum(firstpaint_avg * firstpaint_count * 1.0) /sum(firstpaint_count)/1000,2) "
					    + " else 0 end as firstpaint_count, case when sum(first_content_paint_count) > 0 then  round(sum(first_content_paint_avg * first_content_paint_count * 1.0) /sum(first_content_paint_count)/1000,2) "
					    + " else 0 end as first_content_paint_count, case when sum(time_to_interactive_count) > 0 then  round(sum(time_to_interactive_avg * time_to_interactive_count * 1.0) /sum(time_to_interactive_count)/1000,2) "
					    + " else 0 end as time_to_interactive_count, case when sum(first_input_delay_count) > 0 then  round(sum(first_input_delay_avg * first_input_delay_count * 1.0) /sum(first_input_delay_count)/1000,2) "
					    + " else 0 end as first_input_delay_count "
					    + " from " + "NVPageAggregateTable_" + Config.getClientId() + " a where timestamp >= " + stTime + " and timestamp < "
					    + etTime + fil + " group by osid, osversion, browserid, browserversion)"
					    + " a inner join  rummetadatatable_" + Config.getClientId() + " b on entitytype = 6 and entityid = osid) "
					    + "a inner join  rummetadatatable_" + Config.getClientId() + " b on b.entitytype = 1 and b.entityid = browserid)as count;";
		   
		}
		return query;
	}
   
   /**
    * Turns the filter JSON into extra where-clause text. Each present key appends one " and ..."
    * clause, and an empty string means no extra conditions. A value that cannot be converted, or
    * bad JSON, makes it throw IllegalArgumentException, so no partial clause list is returned.
    */
   public String getQueryString(String filter)
  {
    Log.debugLog("RumAnalyticsReport", "getQueryString", "", "", "method starts filters==>" + filter);

    // Clauses accumulate in a fixed key order, each starting with " and ", so the result can be
    // appended straight after the time range condition.
    String detail = "";

    //Parsing filter
    JSONParser parser = new JSONParser();
    JSONObject jsonObject;
    try {
        // A filter that is not a JSON object fails here or in the cast and is rethrown below as
        // IllegalArgumentException.
        jsonObject = (JSONObject) parser.parse(filter);
        Log.debugLog("RumAnalyticsReport", "getQueryString", "", "", "filter Criteria:" + jsonObject);

        // Fetched once up front for both segment keys, even when neither key is present.
        int segmentMaskArray[] = NVDataContainer.getUserSegmentMaskValue();

        //constructing query from filter
        if (jsonObject.containsKey("channels")) {
          // For example, channels "1,2" gives " and channel IN (1,2)". Values go through
          // toSqlList, so text values arrive quoted.
          detail = detail + " and channel IN (" + toSqlList(jsonObject.get("channels")) + ")";
        }
        // Each exclude key mirrors its include key with NOT IN; when both are present, both
        // conditions apply.
        if (jsonObject.containsKey("excludeChannel")) {
          detail = detail + " and channel NOT IN (" + toSqlList(jsonObject.get("excludeChannel")) + ")";
        }

        if (jsonObject.containsKey("devices")) {
          detail = detail + " and devicetype IN (" + toSqlList(jsonObject.get("devices")) + ")";

        }
        if (jsonObject.containsKey("excludeDevice")) {
          detail = detail + " and devicetype NOT IN (" + toSqlList(jsonObject.get("excludeDevice")) + ")";

        }
        //os
        if (jsonObject.containsKey("os")) {
          // os must be an array of objects with a name and an optional version; any other shape
          // throws, and the whole filter is refused.
          JSONArray osArray = (JSONArray) jsonObject.get("os");
          detail = detail + getOsQuery(osArray, "include");
        }
        //excludeOS
        if (jsonObject.containsKey("excludeOS")) {
          JSONArray osArray = (JSONArray) jsonObject.get("excludeOS");
          detail = detail + getOsQuery(osArray, "exclude");
        }
       
        if (jsonObject.containsKey("userSegments")) {
          // userSegments must be plain comma-separated integers without spaces. Integer.parseInt
          // rejects " 2", and the whole filter is refused.
          int segmentIds[] = getCommaSepArr(jsonObject.get("userSegments").toString());
          
          // The text returned by NVUtils follows segmentmask directly, so it has to carry its own
          // comparison operator.
          detail = detail + " and segmentmask " + NVUtils.getSegmentFilterStr(segmentMaskArray, segmentIds);
        }

        //excludeSegment
        if (jsonObject.containsKey("excludeSegment")) {
          int segmentIds[] = getCommaSepArr(jsonObject.get("excludeSegment").toString());
          // The list from NVUtils.getSegmentList is placed inside NOT IN parentheses, so it must
          // be a comma-separated list of SQL values.
          detail = detail + " and segmentmask NOT IN (" + NVUtils.getSegmentList(segmentMaskArray,segmentIds) + ")";
        }
       
        if (jsonObject.containsKey("locations")) {
        	  	  // The a. prefix is needed because the location metadata join also has a
        	  	  // locationid column and the page metadata join a pageid column, which would make
        	  	  // the bare names ambiguous.
        	  	  detail = detail + " and a.locationid IN (" + toSqlList(jsonObject.get("locations")) + ")";  
        
        }
        if (jsonObject.containsKey("excludeLocation")) {
	        detail = detail + " and a.locationid NOT IN (" + toSqlList(jsonObject.get("excludeLocation")) + ")";  
        
        }
        if (jsonObject.containsKey("pages")) {
          detail = detail + " and a.pageid IN (" + toSqlList(jsonObject.get("pages")) + ")";  
          
        }
        if (jsonObject.containsKey("excludePage")) {
          detail = detail + " and a.pageid NOT IN (" + toSqlList(jsonObject.get("excludePage")) + ")";  
          
        }

        if (jsonObject.containsKey("browsers")) {
          detail = detail + " and browserid IN (" + toSqlList(jsonObject.get("browsers")) + ")";
        }
        if (jsonObject.containsKey("browserversion")) {
                // browserversion is quoted as one literal and not split, so "1,2" matches only the
                // version text 1,2. A missing JSON value becomes the text null.
                detail = detail + " and browserversion IN (" + quoteLiteral(String.valueOf(jsonObject.get("browserversion"))) + ")";

        }
        if (jsonObject.containsKey("excludeBrowser")) {
          detail = detail + " and browserid NOT IN (" + toSqlList(jsonObject.get("excludeBrowser")) + ")";
        }

      }catch(Exception e) {  	  
        // Wrapping every failure, such as NumberFormatException, ClassCastException or
        // NullPointerException, in IllegalArgumentException means callers get one exception type
        // for any bad filter, and no partial clause list.
        throw new IllegalArgumentException(e);
    }

    Log.debugLog("RumAnalyticsReport", "getQueryString", "", "", "method ends:" + detail);
    return detail;
  }

  /**
   * Doubles each single quote per SQL literal rules, so a'b becomes 'a''b'.
   */
  private static String quoteLiteral(String value) {
    return "'" + value.replace("'", "''") + "'";
  }

  /**
   * Renders a comma-separated value as a SQL list body: numeric items stay bare and others are
   * quoted. One pair of surrounding single quotes is removed first so that already-quoted input is
   * not quoted twice. For example, "1, 'web',x'y" gives 1,'web','x''y', and an empty value yields
   * ''.
   */
  private static String toSqlList(Object value) {
    StringBuilder sb = new StringBuilder();
    for (String item : String.valueOf(value).split(",")) {
      String v = item.trim();
      if (sb.length() > 0)
        sb.append(",");
      // The pattern accepts an optional minus, digits and an optional fraction, so values such as
      // 1e3 or +1 are quoted as text.
      if (v.matches("-?\\d+(\\.\\d+)?")) {
        sb.append(v);
      } else {
        // Only a matched pair is stripped; a lone leading quote stays and is doubled by
        // quoteLiteral.
        if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'"))
          v = v.substring(1, v.length() - 1);
        sb.append(quoteLiteral(v));
      }
    }
    return sb.toString();
  }
  
  /**
   * Maps the OS names used in the os and excludeOS filters to osid values. Names are matched
   * exactly and case-sensitively, and any other name yields -1, which is written into the clause
   * unchanged.
   */
  public int getOSId(String os) {

	    if(os.equals("Windows"))
	    	return 0;
	    else if(os.equals("Mac OS"))
	    	return 11;
	    else if(os.equals("Android"))
	    	return 13;
	    else if (os.equals("iOS"))
	    	return 20;
	    else if (os.equals("Ubuntu"))
	    	return 28;	    
	    else if (os.equals("Linux"))
	    	return 29;
	    else if(os.equals("Chromium OS"))
	    	return 30;
	    else
	    	return -1;
	  }

	  
  /**
   * Parses "3,7" to {3,7}. An empty string still splits to one empty item, so parseInt throws, as
   * it also does for spaces or non-digits.
   */
  public int[] getCommaSepArr(String st) {
    String items[] = st.split(",");
    int results[] = new int[items.length];
    for (int i = 0; i < items.length; i++)
      results[i] = Integer.parseInt(items[i]);
    return results;
  }
  
  /**
   * Collapses the array into one entry per OS name, whose value is the comma list of that name's
   * quoted versions, then renders it with the include or exclude builder. Repeated names merge
   * because getOSVersion scans the whole array for each name and the map keeps one key. A
   * queryType other than include or exclude gives "", and an entry without a name throws
   * NullPointerException.
   */
  private String getOsQuery(JSONArray osArray, String queryType) {
    String queryStr = "";
    int mapSize = 0;
    boolean startTag = true;
    // HashMap iteration order is unspecified, so the order of the per-OS clauses can differ
    // between runs; the meaning stays the same because every entry is joined by the same operator.
    HashMap osmap = new HashMap();
    //constructing hash map for particular os
    for (int i = 0; i < osArray.size(); i++) {
      JSONObject jobj = (JSONObject) osArray.get(i);

      String value = getOSVersion(osArray, jobj.get("name").toString());
      osmap.put(jobj.get("name").toString(), value);
    }
    if (queryType.equals("include"))
      queryStr = getIncludeOSQuery(osmap);
    if (queryType.equals("exclude"))
      queryStr = getExcludeOSQuery(osmap);

    return queryStr;
  }

  /**
   * Returns the quoted versions of every entry named os, joined by commas. Entries whose version
   * is missing or "null" are skipped, so a name with no usable version maps to "" and its clause
   * tests osid only.
   */
  private String getOSVersion(JSONArray osArray, String os) {
    String result = "";
    for (int i = 0; i < osArray.size(); i++) {
      JSONObject jobj = (JSONObject) osArray.get(i);
      if (jobj.get("name").toString().equals(os)) {
        // String.valueOf turns a missing version into the text "null", which the checks below
        // treat as absent.
        String version = String.valueOf(jobj.get("version"));
        if (result.equals("")) {
          if (version == null || version.equals("null"))
            ; //nothing
          else
            result = quoteLiteral(version);
        } else if (!version.equals("null")) {
          // Later versions of the same name are appended after a comma, so two entries for one OS
          // with versions 10 and 11 give '10','11'.
          result = result + "," + quoteLiteral(version);
        }
      }
    }
    return result;
  }
  
  /**
   * Builds " AND (( osid != A OR osversion not in (...)) AND ( osid != B))", removing every row of
   * an OS, or only its listed versions when versions are given. For example, Android with
   * '10','11' plus iOS without versions gives " AND (( osid != 13 OR osversion not in ('10','11'))
   * AND ( osid != 20))". An empty map gives "".
   */
  public String getExcludeOSQuery(HashMap<String, String> hMap) {
	    Iterator<Entry<String, String>> iterator = hMap.entrySet().iterator();
	    boolean startTag = true;
	    String queryStr = "";
	    while (iterator.hasNext()) {
	        Map.Entry<String,String> entry = iterator.next();
	        // Looks the value up again by key; it is the same string the entry holds.
	        String value = hMap.get(entry.getKey());
	        
	        // startTag marks the first entry, which also opens the outer parenthesis that is
	        // closed once after the loop.
	        if (startTag) {
	          queryStr += " AND (( osid != " + getOSId(entry.getKey());
	          startTag = false;
	        } else
	          queryStr += " AND ( osid != " + getOSId(entry.getKey());

	        // Without a version list the whole OS is excluded, with no osversion test.
	        if (value == null || value.equals("null") || value.equals(""))
	          ; //nothing
	        else {
	          queryStr += " OR" + " osversion not in (" + value + ")";
	        }

	        // Closes this entry's own group; the outer group is closed after the loop.
	        queryStr += ")";
	      }
	    //added closing parenthesis
	      if (!startTag)
	        queryStr += ")";
	    
	    return queryStr;
	}
  
  /**
   * Mirror of the exclude builder, using =, OR between OSes and AND for versions. The same input
   * gives " AND (( osid = 13 AND osversion in ('10','11')) OR ( osid = 20))", keeping Android 10
   * or 11 and any iOS. The outer parentheses keep the OR from leaking into the surrounding where
   * clause, and an empty map gives "".
   */
  public String getIncludeOSQuery(HashMap<String, String> hMap) {
	    Iterator<Entry<String, String>> iterator = hMap.entrySet().iterator();
	    boolean startTag = true;
	    String queryStr = "";

	    while (iterator.hasNext()) {
	        Map.Entry<String,String> entry = iterator.next();
	        String value = hMap.get(entry.getKey());
	        if (startTag) {
	          queryStr += " AND (( osid = " + getOSId(entry.getKey());
	          startTag = false;
	        } else
	          queryStr += " OR ( osid = " + getOSId(entry.getKey());

	        // Without a version list every version of that OS is included.
	        if (value == null || value.equals("null") || value.equals(""))
	          ; //nothing
	        else {
	          queryStr += " AND" + " osversion in (" + value + ")";
	        }

	        queryStr += ")";
	      }
	      //added closing parenthesis
	      if (!startTag)
	        queryStr += ")";
	    

	    return queryStr;
	}
  
  /**
   * Runs a count query and returns column 1 of the last row read, or 0 when there are no rows; a
   * SQL NULL also reads as 0 through getInt. Errors are logged and rethrown so the caller can tell
   * timeouts from other failures, and resources are released in finally either way.
   */
  public int executeCountQuery(String query) throws SQLException {
	    Log.debugLogAlways("NVSpecialReportUtility", "executeQuery1", "", "","query: " + query);
	    Connection con = null;
	    PreparedStatement pst = null;
	    ResultSet rs = null;

	    ResultSetMetaData meta;
	    JSONArray json = new JSONArray();
	    int colcount = 0;
	    int pagecount = 0;
	    try {
	        con = DBConnectionManager.getConnection();
	        // The SQL arrives fully built; prepareStatement only executes it, with no parameters
	        // bound.
	        pst = con.prepareStatement(query);
	        rs  = pst.executeQuery();

	        meta = rs.getMetaData();
	        colcount = meta.getColumnCount();
	        
	        // Loops over all rows but keeps only the last value; the count queries built in this
	        // class produce a single row.
	        while (rs.next() != false) // if there is something in db
	        {
            pagecount = rs.getInt(1);
	        }
	      } catch (Exception e) {
	    	System.out.println("Here the value of Exception is"+ e.getClass().getSimpleName() );
	        Log.stackTraceLog("NVSpecialReportUtility", "executeQuery1", "", "", "Exception : ", e);
	        // Rethrowing keeps the original type, such as SQLTimeoutException, which
	        // getJSONReportDetails turns into its timeout message.
	        throw e;
	      } finally {
	        closeDBResources(con, pst, rs);
	      }

	    return pagecount;
	}
  
	 
	 /**
	  * Turns every row into a JSON object keyed by column name, with values read through
	  * getString, so numbers come back as text and SQL NULL as a null value. No rows gives an
	  * empty array rather than null. Two columns with the same name would share one key, with the
	  * later value kept.
	  */
	 public JSONArray executeQuery(String pquery) throws SQLException {
	    Log.debugLogAlways("NVSpecialReportUtility", "executeQuery", "", "","query: " + pquery);
	    Connection con = null;
	    PreparedStatement pst = null;
	    ResultSet rs = null;
	
	    ResultSetMetaData meta;
	    JSONObject jobj;
	    JSONArray json = new JSONArray();
	    int colcount = 0;
	
	    try {
	        con = DBConnectionManager.getConnection();
	        pst = con.prepareStatement(pquery);
	        rs  = pst.executeQuery();
	
	        meta = rs.getMetaData();
	        colcount = meta.getColumnCount();
	        
	        while (rs.next()) // if there is something in db
	        {
	          // A new object per row, so rows never share entries.
	          jobj = new JSONObject();
	          for (int i = 1; i <= colcount; i++) {
	            jobj.put(meta.getColumnName(i), rs.getString(i));
	          }
	          json.add(jobj);
	        }
	      } catch (Exception e) {
	    	System.out.println("Here the value of Exception is"+ e.getClass().getSimpleName() );
	        Log.stackTraceLog("NVSpecialReportUtility", "executeQuery", "", "", "Exception : ", e);
	        // Rethrown after logging, so getJSONReportDetails chooses the error text shown to the
	        // user.
	        throw e;
	      } finally {
	        closeDBResources(con, pst, rs);
	      }
	
	    return json;
	 }

	/**
	 * Closes statement, result set and connection, skipping nulls and a connection that is already
	 * closed. Failures are logged and not rethrown, so they never replace the caller's result or
	 * exception.
	 */
	private void closeDBResources(Connection con, PreparedStatement pst, ResultSet rs) {
		try {
	      if (pst != null) {
	        pst.close();
	      }
	      if (rs != null) {
	        rs.close();
	      }
	      if (con != null && !con.isClosed()) {
	        con.close();
	      }
	    } catch (Exception ex) {
	        Log.stackTraceLog("NVSpecialReportUtility", "closeDBResources", "", "", "Exception : ", ex);
	    }	
	}

}
