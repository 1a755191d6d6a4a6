/*
 * Builds page-performance reports as JSON arrays by generating SQL over per-client page aggregate
 * tables and caching the results. getJSONReportDetails turns millisecond times into seconds on the
 * configured epoch and serves repeat requests from a JCS region keyed by the filter and channel
 * text. On a cache miss it runs the query from getQueryInformation and retries with the per-row
 * averaging form when the first pass returns nothing. getQueryInformation picks the label column,
 * metadata join and grouping by the filter's "Type" and appends the where clauses from
 * getQueryString. getQueryString checks and renders ids through getIdList, getCommaSepArr and the
 * OS helpers.
 */
package com.dorrerio.nv.specialreport;

import com.dorrerio.nv.db.NVDataContainer;
import com.dorrerio.nv.db.NVReportQuery;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;
import com.dorrerio.nv.webapi.resources.bean.NVPageFilterSPA;
import com.dorrerio.nv.webapi.services.NVQueryTable;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.jcs.JCS;
import org.apache.jcs.engine.control.CompositeCacheManager;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class RumAnalyticsReport extends NVSpecialReportUtility
{
  public long StTime = 0;
  public long EtTime = 0;
  /**
   * Static, so a single value is shared by every instance of this class.
   */
  public static String pageid = "";

  NVReportQuery nvReportQuery = new NVReportQuery();
  NVQueryTable nvquerytable = new NVQueryTable();

	/**
	 * Created on the first getJSONReportDetails call of this instance and reused afterwards; each
	 * entry holds a result array as JSON text.
	 */
	private JCS cache;
	Gson gson = new Gson();
  
  /**
   * Parameters: startTime and endTime are millisecond strings, fil is the filter JSON, and
   * channelJson is used only in the cache key. Any exception inside the try is logged, and the
   * method then returns the rows copied so far, which is normally an empty array, so callers never
   * receive null from this path.
   */
  public JSONArray getJSONReportDetails(String startTime, String endTime, String fil, String channelJson)
  {
  	Log.debugLog("RumAnalyticsReport", "getJSONReportDetails", "","", "method starts" + fil);
    String tableList = "";
    JSONArray jsnArrCopy = new JSONArray();
    // These parses run before the try, so a non-numeric time throws NumberFormatException to the
    // caller instead of being logged.
    long stTimeLong = Long.parseLong(startTime);
		long endTimeLong = Long.parseLong(endTime);
		// Integer division drops the sub-second part before the epoch shift; for example 5000999
		// ms becomes 5000 s, and the query then compares timestamps against 5000 minus
		// Config.getCavEpochDiff().
		long stTime = (stTimeLong / 1000) - Config.getCavEpochDiff();
    long endTime1 = (endTimeLong / 1000) - Config.getCavEpochDiff();
    JsonParser parser = null;

  	try
    {
  		parser = new JsonParser();
		  // The filter is read through Gson only to get isLastTime later. Malformed text throws
		  // here and ends in the catch with an empty result.
		  JsonObject filter = (JsonObject)parser.parse(fil);
		  NVPageFilterSPA nvPageFilter = gson.fromJson(filter, NVPageFilterSPA.class);
			if(cache == null) 
	    {
		  	// Base cache settings come from cache.ccf under the work path, and the config values
		  	// below then overwrite individual properties.
		  	CompositeCacheManager ccm = CompositeCacheManager.getUnconfiguredInstance();	
				Properties props = new Properties();
	      props.load(new FileReader(new File(Config.getWorkPath() + "/webapps/sys/cache.ccf")));
	      
	      String memCache = Config.getValue("jcs.memory.cache");
	      String diskCache = Config.getValue("jcs.disk.cache");
	      
	      String mem[] = new String[3];
	      // The memory setting must be three space-separated tokens: a flag, a max object count
	      // and a max lifetime in seconds. For example "enable 1000 600" turns on the shrinker,
	      // caps the region at 1000 objects and expires elements after 600 s. A flag other than
	      // "1" or "enable", or any other token count, leaves the file's values in place.
	      if (!memCache.equals(""))
	      {
	      	mem = memCache.split(" ");
	      	if (mem.length == 3 && (mem[0].trim().equals("1") || mem[0].trim().equals("enable"))) 
	      	{     
	      		props.put("jcs.default.cacheattributes.UseMemoryShrinker", "true"); 
	      		props.put("jcs.default.cacheattributes.MaxObjects", mem[1].trim());
	      		props.put("jcs.default.elementattributes.MaxLifeSeconds", mem[2].trim());
	      	}
	      } 
	      if (!diskCache.equals("")) 
	      {
	      	// The disk limit type is passed through trimmed, with no check of its value.
	      	props.put("jcs.auxiliary.DC.attributes.DiskLimitType", diskCache.trim());
	      }                

        // The manager is configured before the region is fetched so that "serviceData" is built
        // with the merged properties.
        ccm.configure(props);
        
	      cache = JCS.getInstance("serviceData");
	    }

	    // Only these two strings form the key, so the start and end times affect it only when they
	    // appear inside fil.
	    String cacheKey = fil+channelJson;

	    // Hits are stored as text and parsed again on each read, so every caller receives its own
	    // new JSONArray.
	    if(cache.get(cacheKey) != null)
	    {
	      Log.debugLog("RumAnalyticsReport", "getJSONReportDetails", "","", "getting data from cache:");
	      JSONParser jsonParser = new JSONParser();
	    	return (JSONArray) jsonParser.parse(cache.get(cacheKey) + "");
	    }

      // The table names are handed to executeQuery together with the raw millisecond strings,
      // while the epoch-shifted seconds are already inside the SQL text.
      String[] arrTableList = {"NVPageAggregateTable", "nvsessionaggregatetable"};
      
      // The first pass (update=true) averages from the pre-summed *_avg_count columns. Only when
      // that pass gives null or no rows does the second pass run, which rebuilds each average from
      // *_avg times *_count.
      JSONArray jsnArr = executeQuery(getQueryInformation(stTime, endTime1, fil, true),  startTime, endTime, arrTableList);
      
      if (jsnArr == null || jsnArr.size() == 0) {
      	jsnArr = executeQuery(getQueryInformation(stTime, endTime1, fil, false),  startTime, endTime, arrTableList);
      }
      
      if (jsnArr != null)
      {
	      // Rows are copied into the array that is both cached and returned; a null query result
	      // leaves it empty.
	      for(int k = 0; k < jsnArr.size(); k++)
	      {
	        jsnArrCopy.add(jsnArr.get(k));
	      }
      }
      
      // jsnArrCopy is never null here, so an empty result is cached as "[]" too. Requests whose
      // filter reports isLastTime are never stored.
      if(jsnArrCopy != null && ! nvPageFilter.isLastTime())
      {
        cache.put(cacheKey, jsnArrCopy.toString());

      }
    } catch (Exception ex) 
    {
			// The exception is swallowed after logging; the return below still runs.
			Log.stackTraceLog("RumAnalyticsReport", "getJSONReportDetails", "","", "Exception: ", ex);
    }
    
    
    
    return jsnArrCopy;    
  }
  
  /**
   * Returns one SQL string for the grouping named by the filter's "Type". A missing or
   * unrecognised type keeps the initial page-name select, page metadata join and page grouping.
   * The update flag chooses between the two averaging forms described in getJSONReportDetails.
   */
  public String getQueryInformation(long stTime, long endTime1, String fil, boolean update) 
  {
    Log.debugLog("RumAnalyticsReport", "getQueryInformation", "","", "method starts newquery-"+update);
    String type = "";
  	String query = "";
    String groupBy = " group by pagename";
    String select = "select pagename, ";
    // Built before the type is read; a bad filter entry throws IllegalArgumentException out of
    // this method, and getJSONReportDetails catches it.
    String fil1 = getQueryString(fil);
    String from = " a inner join nvpagemetadatatable_" + Config.getClientId() + " b on a.pageid = b.pageid ";

    Log.debugLog("RumAnalyticsReport", "getQueryInformation", "","", "fil:" + fil1);
    JSONParser jsonParser = new JSONParser();
		JSONObject json;
		try 
		{
			// On a parse error type stays "" and the default page grouping is used.
			json = (JSONObject) jsonParser.parse(fil);

			if(json.containsKey("Type"))
			{	
				type = json.get("Type").toString();      
			}
		} 
		catch (ParseException e) 
		{	
			e.printStackTrace();
		}
    
  	if(type.equals("page"))
  	{  
      
			select = "select pagename, ";
			groupBy = " group by pagename ";
			from = " a inner join nvpagemetadatatable_" + Config.getClientId() + " b on a.pageid = b.pageid ";
      
   	}
  	else if(type.equals("browser"))
  	{  
      // The label is the entity name plus "/version" when a version exists, for example name X
      // with version 5 gives "X/5" and a null version gives "X". Both name and version are grouped
      // so each version is a separate row.
      select = "select entityname  || case when browserversion is null then '' else '/' ||browserversion end as  browsername, "; 
      groupBy = " group by entityname, browserversion";
      // entitytype narrows rummetadatatable to the rows matched by browserid; the os branches use
      // 6 against osid and connection uses 3 against contype.
      from = " a inner join rummetadatatable_" + Config.getClientId() + " b on a.browserid = b.entityid and entitytype = 1 ";
   	}
		else if(type.equals("browserAll"))
		{
      select = "select entityname as  browserall, ";
      groupBy = " group by entityname";
      from = " a inner join rummetadatatable_" + Config.getClientId() + " b on a.browserid = b.entityid and entitytype = 1 ";
		}
		else if(type.equals("os"))
		{
      select = "select entityname  || case when osversion is null then '' else '/' ||osversion end as osname, "; 
      groupBy = " group by entityname, osversion";
			from = " a inner join rummetadatatable_" + Config.getClientId() + " b on a.osid = b.entityid and entitytype = 6 ";
		}
		else if(type.equals("osAll"))
		{
	  	select = "select entityname as osall, ";
      groupBy = " group by entityname";
	  	from = " a inner join rummetadatatable_" + Config.getClientId() + " b on a.osid = b.entityid and entitytype = 6 ";
		}
    else if(type.equals("connection"))
    {
      select = "select entityname, ";
    	groupBy = " group by entityname";
    	from = " a inner join rummetadatatable_" + Config.getClientId() + " b on a.contype = b.entityid and entitytype = 3 ";
    }
    else if(type.equals("device"))
    {
      // No from is set here, so the device grouping keeps the default join to the page metadata
      // table.
      select = "select devicetype, ";
    	groupBy = " group by devicetype";
    }
    else if(type.equals("location"))
    {
      select = "select country, ";
      groupBy = " group by country";
    	from = " a inner join nvlocationmetadatatable_" + Config.getClientId() + " b on a.locationid = b.locationid ";
    }
    else if(type.equals("region"))
    {
      select = "select region || ',' || country as region, ";
      // groupBy is appended after the time range and filter clauses, so its leading "and country
      // in (...)" becomes the last where condition before the group by.
      groupBy = " and country in ('USA','India') group by region,country";
    	from = " a inner join nvlocationmetadatatable_" + Config.getClientId() + " b on a.locationid = b.locationid  ";
    }
  	// Every metric is divided by 1000 and rounded to two places, and the case guards return 0 when
  	// its count sum is 0 instead of dividing by zero. exitlt is sum(ff1) as a percentage of all
  	// sessions in the window, for example 25 over 200 sessions gives 12.5; its subquery includes
  	// endTime1 while the main filter excludes it.
  	if(update)
    {
     // Averages here come from summed *_avg_count divided by summed count, for example 4500 over 3
     // gives 1500 and then 1.5. The four paint and input-delay columns use avg times count in both
     // branches.
     query = select 
      + "sum(pagecount) as pagecount,"
      + "case when sum(timetoload_count) > 0 then  round(sum(timetoload_avg_count) /sum(timetoload_count)/1000,2)  else 0 end as timetoload,"
      + "case when sum (firstbytetime_count)>0 then round(sum(firstbytetime_avg_count)/sum(firstbytetime_count)/1000,2) else 0 end as firstbyte,"
      + "case when sum(timetodomcomplete_count) > 0 then round(sum(timetodomcomplete_avg_count)/sum(timetodomcomplete_count)/1000,2) else 0 end as domcomplete,"
      + "case when sum(dominteractivetime_count) > 0 then round(sum(dominteractivetime_avg_count )/sum(dominteractivetime_count)/1000,2) else 0 end as dominteractivetime,"
      + "case when sum(perceived_render_time_count)>0 then round(sum(perceived_render_time_avg_count)/sum(perceived_render_time_count)/1000,2) else 0 end as perceivedrendertime,"
      + "case when sum(pagecount) >0 then round(sum(ff1) * 100.0/(select sum(total_session) from nvsessionaggregatetable_" + Config.getClientId() + " where timestamp >= " + stTime + " and timestamp <= " + endTime1 + "),2) else 0 end as exitlt,"
      + "case when sum(serverresponsetime_count) > 0 then  round(sum(serverresponsetime_avg_count) /sum(serverresponsetime_count)/1000,2)  else 0 end as servertime,"
      + "case when sum(dnstime_count) > 0 then  round(sum(dnstime_avg_count) /sum(dnstime_count)/1000,2)  else 0 end as dnstime,"
      + "case when sum(connectiontime_count) > 0 then  round(sum(connectiontime_avg_count) /sum(connectiontime_count)/1000,2)  else 0 end as connectiontime,"
      + "case when sum(secureconnectiontime_count) > 0 then  round(sum(secureconnectiontime_avg_count) /sum(secureconnectiontime_count)/1000,2)  else 0 end as secure,"
      + "case when sum(cachelookuptime_count) > 0 then  round(sum(cachelookuptime_avg_count) /sum(cachelookuptime_count)/1000,2)  else 0 end as cache,"
      + "case when sum(network_count) > 0 then  round(sum( network_avg_count) /sum(network_count)/1000,2)  else 0 end as network,"
      
      + " case when sum(firstpaint_count) > 0 then  round(sum(firstpaint_avg * firstpaint_count * 1.0) /sum(firstpaint_count)/1000,2)  else 0 end as firstpaint_count,"
      + " case when sum(first_content_paint_count) > 0 then  round(sum(first_content_paint_avg * first_content_paint_count * 1.0) /sum(first_content_paint_count)/1000,2)  else 0 end as first_content_paint_count,"
      + " case when sum(time_to_interactive_count) > 0 then  round(sum(time_to_interactive_avg * time_to_interactive_count * 1.0) /sum(time_to_interactive_count)/1000,2)  else 0 end as time_to_interactive_count,"
      + " case when sum(first_input_delay_count) > 0 then  round(sum(first_input_delay_avg * first_input_delay_count * 1.0) /sum(first_input_delay_count)/1000,2)  else 0 end as first_input_delay_count "
      + "from  NVPageAggregateTable_" + Config.getClientId() + from
			+ " where timestamp >= " + stTime + " and timestamp < "+ endTime1 + fil1 + groupBy + " order by pagecount desc";
            }
    else
    {
     // Each average is rebuilt per row as avg times count, with "* 1.0" forcing decimal
     // arithmetic. For example, rows with avg 1000 and count 2 plus avg 2500 and count 1 give
     // 4500/3 = 1500, which is reported as 1.5.
     query = select 
      + "sum(pagecount) as pagecount,"	
      + "case when sum(timetoload_count) > 0 then  round(sum(timetoload_avg * timetoload_count * 1.0) /sum(timetoload_count)/1000,2)  else 0 end as timetoload,"
      + "case when sum (firstbytetime_count)>0 then round(sum(firstbytetime_avg * firstbytetime_count * 1.0)/sum(firstbytetime_count)/1000,2) else 0 end as firstbyte,"
      + "case when sum(timetodomcomplete_count) > 0 then round(sum(timetodomcomplete_avg * timetodomcomplete_count * 1.0)/sum(timetodomcomplete_count)/1000,2) else 0 end as domcomplete,"
      + "case when sum(dominteractivetime_count) > 0 then round(sum(dominteractivetime_avg * dominteractivetime_count * 1.0)/sum(dominteractivetime_count)/1000,2) else 0 end as dominteractivetime,"
      + "case when sum(perceived_render_time_count)>0 then round(sum(perceived_render_time_avg * perceived_render_time_count * 1.0)/sum(perceived_render_time_count)/1000,2) else 0 end as perceivedrendertime,"
      + "case when sum(pagecount) >0 then round(sum(ff1) * 100.0/(select sum(total_session) from nvsessionaggregatetable_" + Config.getClientId() + " where timestamp >= " + stTime + " and timestamp <= " + endTime1 + "),2) else 0 end as exitlt,"
      + "case when sum(serverresponsetime_count) > 0 then  round(sum(serverresponsetime_avg * serverresponsetime_count * 1.0) /sum(serverresponsetime_count)/1000,2)  else 0 end as servertime,"
      + "case when sum(dnstime_count) > 0 then  round(sum(dnstime_avg * dnstime_count * 1.0) /sum(dnstime_count)/1000,2)  else 0 end as dnstime,"
      + "case when sum(connectiontime_count) > 0 then  round(sum(connectiontime_avg * connectiontime_count * 1.0) /sum(connectiontime_count)/1000,2)  else 0 end as connectiontime,"
      + "case when sum(secureconnectiontime_count) > 0 then  round(sum(secureconnectiontime_avg * secureconnectiontime_count * 1.0) /sum(secureconnectiontime_count)/1000,2)  else 0 end as secure,"
      + "case when sum(cachelookuptime_count) > 0 then  round(sum(cachelookuptime_avg * cachelookuptime_count * 1.0) /sum(cachelookuptime_count)/1000,2)  else 0 end as cache,"
      + "case when sum(network_count) > 0 then  round(sum(network_avg * network_count * 1.0) /sum(network_count)/1000,2)  else 0 end as network,"
      
      + " case when sum(firstpaint_count) > 0 then  round(sum(firstpaint_avg * firstpaint_count * 1.0) /sum(firstpaint_count)/1000,2)  else 0 end as firstpaint_count,"
      + " case when sum(first_content_paint_count) > 0 then  round(sum(first_content_paint_avg * first_content_paint_count * 1.0) /sum(first_content_paint_count)/1000,2)  else 0 end as first_content_paint_count,"
      + " case when sum(time_to_interactive_count) > 0 then  round(sum(time_to_interactive_avg * time_to_interactive_count * 1.0) /sum(time_to_interactive_count)/1000,2)  else 0 end as time_to_interactive_count,"
      + " case when sum(first_input_delay_count) > 0 then  round(sum(first_input_delay_avg * first_input_delay_count * 1.0) /sum(first_input_delay_count)/1000,2)  else 0 end as first_input_delay_count "
      
      + "from  NVPageAggregateTable_" + Config.getClientId() + from
			+ " where timestamp >= " + stTime + " and timestamp < "+ endTime1 + fil1 + groupBy + " order by pagecount desc"; 
    }
    
    // "browseros" matches none of the branches above, so the default parts built for it are
    // discarded and replaced by the two-level joined query.
    if (type.equals("browseros"))
    {
    	query = getJoinedQuery(stTime, endTime1, fil1, update);
    }
		Log.debugLog("RumAnalyticsReport", "getQueryInformation", "","", "Query:" + query);
	  return query;
  }

  /**
   * The innermost query groups the page aggregates by osid, osversion, browserid and
   * browserversion. The first join adds the OS name (entitytype 6) as osname, and the outer join
   * adds the browser name (entitytype 1). The detail label puts versions in parentheses, for
   * example OS name A with version 10 and browser B without a version gives "A(10)/B". fil1 must
   * already be getQueryString output, and its "a." columns refer to the aggregate table alias in
   * the innermost query.
   */
  public String getJoinedQuery(long stTime, long endTime1, String fil1, boolean update)
  {
    String joinedSelect = "";
    String joinedQuery = "";
                                                               
    if (update) {
    joinedQuery = "select " +
                 " osname || case when osversion is not null then '(' || osversion || ')' else '' end " +
                 "||'/'|| b.entityname || case when browserversion is not null then '(' || browserversion || ')' else '' end as detail," + 
                 " pagecount, timetoload, firstbyte, domcomplete, dominteractivetime, perceivedrendertime, servertime," +
                 " dnstime, connectiontime, secure, cache, network, exitlt,firstpaint_count, first_content_paint_count, time_to_interactive_count, first_input_delay_count from (" + 
                 "select entityname as osname, * from (" +
                 "select osid, osversion, browserid, browserversion, sum(pagecount) as pagecount," +
                 "case when sum(timetoload_count) > 0 then  round(sum(timetoload_avg_count) /sum(timetoload_count)/1000,2)  else 0 end as timetoload," +
                 "case when sum (firstbytetime_count)>0 then round(sum(firstbytetime_avg_count)/sum(firstbytetime_count)/1000,2) else 0 end as firstbyte," +
                 "case when sum(timetodomcomplete_count) > 0 then round(sum(timetodomcomplete_avg_count)/sum(timetodomcomplete_count)/1000,2) else 0 end as domcomplete," +
                 "case when sum(dominteractivetime_count) > 0 then round(sum(dominteractivetime_avg_count)/sum(dominteractivetime_count)/1000,2) else 0 end as dominteractivetime," +
                 "case when sum(perceived_render_time_count)>0 then round(sum(perceived_render_time_avg_count)/sum(perceived_render_time_count)/1000,2) else 0 end as perceivedrendertime," +
                 "case when sum(pagecount) >0 then round(sum(ff1) * 100.0/(select sum(total_session) from nvsessionaggregatetable_" + Config.getClientId() + " where timestamp >= " + stTime + " and timestamp <= " + endTime1 + "),2) else 0 end as exitlt," +
                 "case when sum(serverresponsetime_count) > 0 then round(sum(serverresponsetime_avg_count) /sum(serverresponsetime_count)/1000,2)  else 0 end as servertime," +
                 "case when sum(dnstime_count) > 0 then round(sum(dnstime_avg_count) /sum(dnstime_count)/1000,2)  else 0 end as dnstime," +
                 "case when sum(connectiontime_count) > 0 then round(sum(connectiontime_avg_count) /sum(connectiontime_count)/1000,2) else 0 end as connectiontime," +
                 "case when sum(secureconnectiontime_count) > 0 then round(sum(secureconnectiontime_avg_count) /sum(secureconnectiontime_count)/1000,2)  else 0 end as secure," +
                 "case when sum(cachelookuptime_count) > 0 then round(sum( cachelookuptime_avg_count) /sum(cachelookuptime_count)/1000,2)  else 0 end as cache," +
                 "case when sum(network_count) > 0 then  round(sum(network_avg_count) /sum(network_count)/1000,2)  else 0 end as network," +
                 
                 " case when sum(firstpaint_count) > 0 then  round(sum(firstpaint_avg * firstpaint_count * 1.0) /sum(firstpaint_count)/1000,2)  else 0 end as firstpaint_count," +
                 " case when sum(first_content_paint_count) > 0 then  round(sum(first_content_paint_avg * first_content_paint_count * 1.0) /sum(first_content_paint_count)/1000,2)  else 0 end as first_content_paint_count," +
                 " case when sum(time_to_interactive_count) > 0 then  round(sum(time_to_interactive_avg * time_to_interactive_count * 1.0) /sum(time_to_interactive_count)/1000,2)  else 0 end as time_to_interactive_count," +
                 " case when sum(first_input_delay_count) > 0 then  round(sum(first_input_delay_avg * first_input_delay_count * 1.0) /sum(first_input_delay_count)/1000,2)  else 0 end as first_input_delay_count " +
                 "from NVPageAggregateTable_" + Config.getClientId() + " a where timestamp >= " + stTime + " and timestamp < "+ endTime1 + fil1 + 
                 " group by osid, osversion, browserid, browserversion) a inner join  rummetadatatable_" + getClientId() +  " b on entitytype = 6 and entityid = osid) a" +
                 " inner join  rummetadatatable_" + getClientId() + " b on b.entitytype = 1 and b.entityid = browserid;";
    }
    else
    {
      // Same shape as above, but each metric is rebuilt from avg times count per row, matching the
      // update=false form of getQueryInformation.
      joinedQuery = "select " +
                 " osname || case when osversion is not null then '(' || osversion || ')' else '' end " +
                 "||'/'|| b.entityname || case when browserversion is not null then '(' || browserversion || ')' else '' end as detail," + 
                 " pagecount, timetoload, firstbyte, domcomplete, dominteractivetime, perceivedrendertime, servertime," +
                 " dnstime, connectiontime, secure, cache, network, exitlt, firstpaint_count, first_content_paint_count, time_to_interactive_count, first_input_delay_count from (" + 
                 "select entityname as osname, * from (" +
                 "select osid, osversion, browserid, browserversion, sum(pagecount) as pagecount," +
                 "case when sum(timetoload_count) > 0 then  round(sum(timetoload_avg * timetoload_count * 1.0) /sum(timetoload_count)/1000,2)  else 0 end as timetoload," +
                 "case when sum (firstbytetime_count)>0 then round(sum(firstbytetime_avg * firstbytetime_count * 1.0)/sum(firstbytetime_count)/1000,2) else 0 end as firstbyte," +
                 "case when sum(timetodomcomplete_count) > 0 then round(sum(timetodomcomplete_avg * timetodomcomplete_count * 1.0)/sum(timetodomcomplete_count)/1000,2) else 0 end as domcomplete," +
                 "case when sum(dominteractivetime_count) > 0 then round(sum(dominteractivetime_avg * dominteractivetime_count * 1.0)/sum(dominteractivetime_count)/1000,2) else 0 end as dominteractivetime," +
                 "case when sum(perceived_render_time_count)>0 then round(sum(perceived_render_time_avg * perceived_render_time_count * 1.0)/sum(perceived_render_time_count)/1000,2) else 0 end as perceivedrendertime," +
                 "case when sum(pagecount) >0 then round(sum(ff1) * 100.0/(select sum(total_session) from nvsessionaggregatetable_" + Config.getClientId() + " where timestamp >= " + stTime + " and timestamp <= " + endTime1 + "),2) else 0 end as exitlt," +
                 "case when sum(serverresponsetime_count) > 0 then round(sum(serverresponsetime_avg * serverresponsetime_count * 1.0) /sum(serverresponsetime_count)/1000,2)  else 0 end as servertime," +
                 "case when sum(dnstime_count) > 0 then round(sum(dnstime_avg * dnstime_count * 1.0) /sum(dnstime_count)/1000,2)  else 0 end as dnstime," +
                 "case when sum(connectiontime_count) > 0 then round(sum(connectiontime_avg * connectiontime_count * 1.0) /sum(connectiontime_count)/1000,2) else 0 end as connectiontime," +
                 "case when sum(secureconnectiontime_count) > 0 then round(sum(secureconnectiontime_avg * secureconnectiontime_count * 1.0) /sum(secureconnectiontime_count)/1000,2)  else 0 end as secure," +
                 "case when sum(cachelookuptime_count) > 0 then round(sum(cachelookuptime_avg * cachelookuptime_count * 1.0) /sum(cachelookuptime_count)/1000,2)  else 0 end as cache," +
                 "case when sum(network_count) > 0 then  round(sum(network_avg * network_count * 1.0) /sum(network_count)/1000,2)  else 0 end as network," +
                 
                 " case when sum(firstpaint_count) > 0 then  round(sum(firstpaint_avg * firstpaint_count * 1.0) /sum(firstpaint_count)/1000,2)  else 0 end as firstpaint_count," +
                 " case when sum(first_content_paint_count) > 0 then  round(sum(first_content_paint_avg * first_content_paint_count * 1.0) /sum(first_content_paint_count)/1000,2)  else 0 end as first_content_paint_count," +
                 " case when sum(time_to_interactive_count) > 0 then  round(sum(time_to_interactive_avg * time_to_interactive_count * 1.0) /sum(time_to_interactive_count)/1000,2)  else 0 end as time_to_interactive_count," +
                 " case when sum(first_input_delay_count) > 0 then  round(sum(first_input_delay_avg * first_input_delay_count * 1.0) /sum(first_input_delay_count)/1000,2)  else 0 end as first_input_delay_count " +
                 "from NVPageAggregateTable_" + Config.getClientId() + " a where timestamp >= " + stTime + " and timestamp < "+ endTime1 + fil1 + 
                 " group by osid, osversion, browserid, browserversion) a inner join  rummetadatatable_" + getClientId() +  " b on entitytype = 6 and entityid = osid) a" +
                 " inner join  rummetadatatable_" + getClientId() + " b on b.entitytype = 1 and b.entityid = browserid;";
    }
    
  	return(joinedQuery);  
  }
  
  /**
   * Builds the extra where clauses from the filter JSON. Every clause starts with " and", so the
   * result can be appended after the time range. An entry that cannot be parsed makes the method
   * throw IllegalArgumentException, so no partial clause list is returned.
   */
  public String getQueryString(String fil)
  {
    Log.debugLog("RumAnalyticsReport", "getQueryString", "","", "method starts filters==>"+fil);
    JSONObject jsonOBJ = null;
    JSONParser parser = new JSONParser();
    String filter = "";
		try
		{
    	jsonOBJ = (JSONObject)parser.parse(fil);
    	String clause = "";
    
      Log.debugLog("RumAnalyticsReport", "getQueryString", "","", "filter Criteria:" + jsonOBJ);
		
      // The mask values are read once and shared by both the include and the exclude segment
      // clauses.
      int[] segMaskValue = NVDataContainer.getUserSegmentMaskValue();;
    
      // Clauses are appended in this fixed key order, whatever order the keys have in the JSON.
      if((jsonOBJ.containsKey("channels")))
    	{       
         // getIdList throws on an entry that is neither a number nor a whole quoted literal, and
         // the catch below turns that into IllegalArgumentException.
         clause = " and channel IN (" + getIdList(jsonOBJ.get("channels")) + ")";
        filter = filter + clause;
       }
    
      if(jsonOBJ.containsKey("excludeChannel"))
    	{
       clause  = " and channel NOT IN (" + getIdList(jsonOBJ.get("excludeChannel")) + ")";
       filter = filter + clause;
      }
    
      if(jsonOBJ.containsKey("devices"))
    	{
			 clause  = " and devicetype IN (" + getIdList(jsonOBJ.get("devices")) + ")";;
       filter = filter + clause;
      }
    
      if(jsonOBJ.containsKey("excludeDevice"))
    	{
			 clause  = " and devicetype NOT IN (" + getIdList(jsonOBJ.get("excludeDevice")) + ")";;
       filter = filter + clause;
      }
    
    	if(jsonOBJ.containsKey("os"))
    	{
    		// The value must be a JSON array of objects with a "name" and an optional "version";
    		// any other shape fails the cast and is rethrown below.
    		JSONArray jsonArr = (JSONArray)jsonOBJ.get("os");
    		clause = getOsQuery(jsonArr, "include");
      	filter = filter + clause;
      }
      if(jsonOBJ.containsKey("excludeOS"))
      {
      	JSONArray jsonArr = (JSONArray)jsonOBJ.get("excludeOS");
     		clause = getOsQuery(jsonArr, "exclude");
     		filter = filter + clause;
      }
        
      if(jsonOBJ.containsKey("userSegments"))
      {
	     // The value's text is split on commas with no trimming, so it must read like "3,5". The
	     // ids and mask values go to NVUtils.getSegmentList, whose output is used as the IN list.
	     String segment  = jsonOBJ.get("userSegments").toString();
	        
      	int[] segIds = getCommaSepArr(segment);
  			String Listsegment = NVUtils.getSegmentList(segMaskValue, segIds);
				 clause = " and segmentmask IN (" + Listsegment + ")";
				 filter = filter + clause;
      }
      
      if(jsonOBJ.containsKey("excludeSegment"))
      {
	     String segment  = jsonOBJ.get("excludeSegment").toString();
	        
      	int[] segIds = getCommaSepArr(segment);
  			String Listsegment = NVUtils.getSegmentList(segMaskValue, segIds);
				 clause = " and segmentmask NOT IN (" + Listsegment + ")";
				 filter = filter + clause;
      }
        
      
    
      if(jsonOBJ.containsKey("locations"))
    	{
			 // The alias is needed because the location and page joins bring in a second
			 // locationid or pageid column from the metadata table.
			 clause  = " and a.locationid IN (" + getIdList(jsonOBJ.get("locations")) + ")";;
       filter = filter + clause;
      }
      
      if(jsonOBJ.containsKey("excludeLocation"))
    	{
			 clause  = " and a.locationid NOT IN (" + getIdList(jsonOBJ.get("excludeLocation")) + ")";;
       filter = filter + clause;
      }
    
      
      if(jsonOBJ.containsKey("pages"))
    	{
			 clause  = " and a.pageid IN (" + getIdList(jsonOBJ.get("pages")) + ")";;
       filter = filter + clause;
      }
      
      if(jsonOBJ.containsKey("excludePage"))
    	{
			 clause  = " and a.pageid NOT IN (" + getIdList(jsonOBJ.get("excludePage")) + ")";;
       filter = filter + clause;
      }
            
      if(jsonOBJ.containsKey("browsers"))
    	{
			 clause  = " and browserid IN (" + getIdList(jsonOBJ.get("browsers")) + ")";;
       filter = filter + clause;
      }
      
      if(jsonOBJ.containsKey("excludeBrowser"))
    	{
			 clause  = " and browserid NOT IN (" + getIdList(jsonOBJ.get("excludeBrowser")) + ")";;
       filter = filter + clause;
      }
    }    
		catch (Exception ex)
		{
			// Any parse, cast or number failure from the steps above is wrapped, so callers see a
			// single exception type and no partial filter.
			throw new IllegalArgumentException(ex);
		}

		
    Log.debugLog("RumAnalyticsReport", "getQueryString", "","", "method ends:"+filter);

    return filter;
  }

	/**
	 * Names must match exactly, including case. An unknown name yields -1, which is written into
	 * the OS clause unchanged.
	 */
	public int getOSId(String osName) 
	{
		//0->Windows, 11->Mac OS, 13->Android, 20-> IOS, 28-> Ubuntu
		if (osName.equals("Windows"))
			return 0;
		else if (osName.equals("Mac OS"))
			return 11;
		else if (osName.equals("Android"))
			return 13;
		else if (osName.equals("iOS"))
			return 20;
		else if (osName.equals("Ubuntu"))
			return 28;
		else
			return -1;
	}

	/**
	 * Builds a comma separated id list for an IN clause; every entry must be
	 * a number or a single quoted literal.
	 */
	private String getIdList(Object value)
	{
	  // Each entry is trimmed before it is checked. For example "3, 7,'ab'" becomes "3,7,'ab'",
	  // while an empty value splits to one empty entry and fails the number parse.
	  String ids[] = value.toString().split(",");
	  StringBuilder list = new StringBuilder();

	  for(int i = 0; i < ids.length; i++)
	  {
	    String id = ids[i].trim();
	    // A quoted entry passes only when it contains no inner quote. Any other entry must parse
	    // as a long or the method throws NumberFormatException; the parsed value is discarded and
	    // the trimmed text is appended.
	    if(!id.matches("'[^']*'"))
	      Long.parseLong(id);
	    if(i > 0)
	      list.append(",");
	    list.append(id);
	  }
	  return list.toString();
	}

	/**
	 * Parses a comma separated string into an integer array.
	 * @param str
	 * @return array of integer
	 */
	public int[] getCommaSepArr(String str)
	{
	  // Entries are not trimmed, so "1, 2" or an empty string throws NumberFormatException.
	  String arr[] = str.split(",");

	  int intArr[] = new int[arr.length];

	  for(int i=0; i < arr.length; i++)
	  {
	    intArr[i] = Integer.parseInt(arr[i]);
	    
	  }
	  return intArr;
	}

	/**
	 * Builds the os filter clause from the os array.
	 * @param osJsonArr,String filterType
	 * @return filter clause
	 */
	private String getOsQuery(JSONArray osJsonArr, String filterType) 
	{
		String osFilterClause = "";
		String osName = "";
		String temp = "";

		boolean first = true;
		// Each key is an OS name and each value its quoted version list. A repeated name collapses
		// to one key, because getOSVersion already gathers the versions of every entry with that
		// name.
		HashMap<String, String> hash = new HashMap<String, String>();

		for(int i = 0; i < osJsonArr.size(); i++)
		{	
			JSONObject tempJson = (JSONObject)osJsonArr.get(i);
			osName = tempJson.get("name").toString();

			hash.put(tempJson.get("name").toString(), getOSVersion(osJsonArr, osName));
		}
		// An empty array adds no clause at all.
		if(hash.isEmpty())
			return osFilterClause;

		// A filterType other than "include" or "exclude" also yields an empty clause.
		if(filterType.equals("include"))
			osFilterClause = getIncludeOSQuery(hash);

		if(filterType.equals("exclude"))
			osFilterClause = getExcludeOSQuery(hash);

		return osFilterClause;
	}

	private String getOSVersion(JSONArray osJsonArr, String osName) 
	{
		String osVersion = "";

		for(int i = 0; i < osJsonArr.size(); i++)
		{
			JSONObject tempJson = (JSONObject)osJsonArr.get(i);
			if(tempJson.get("name").toString().equals(osName))
			{
					// A missing version becomes the text "null" and is skipped. Quotes are doubled
					// inside each literal, so versions 10, missing and O'1 give "'10','O''1'".
					String version = String.valueOf(tempJson.get("version"));

					if(osVersion.equals(""))
					{
						if(version.equals("null") || version.equals(null))
							continue;
						else
							osVersion = "'" + version.replace("'", "''") + "'";
					}
					else if(!version.equals("null"))
					{
						osVersion = osVersion + "," +  "'" + version.replace("'", "''") + "'";
					}
			}	
		}
		return osVersion;
	}


	/**
	 * Every OS entry adds a condition joined with AND: a row is excluded only when its osid
	 * matches and, if versions are listed, its version is among them. For example a name mapped to
	 * 0 with '10' plus one mapped to 13 without versions gives " AND (( osid != 0 OR osversion not
	 * in ('10')) AND ( osid != 13))". Entry order follows HashMap iteration, and the map must not
	 * be empty or only ")" is returned.
	 */
	public String getExcludeOSQuery(HashMap<String, String> hash) 
	{
		String excludeQuery = "";
		boolean first = true;
  
		for (Map.Entry<String, String> entry : hash.entrySet()) 
		{
			String version = hash.get(entry.getKey());

			if(first == true)
			{
				excludeQuery = excludeQuery + " AND (( osid != " + getOSId(entry.getKey());
			}
			else
			{
				excludeQuery = excludeQuery + " AND ( osid != " + getOSId(entry.getKey());
			}	
			
			if(version.equals("null") || version.equals(null) || version.equals(""))
					excludeQuery = excludeQuery + ")";
			else 
					excludeQuery = excludeQuery + " OR osversion not in (" + version + "))";

			first = false;
		}
		return excludeQuery + ")" ;
	}

	/**
	 * Entries are joined with OR inside one outer AND group, each pairing osid with its version
	 * list when one exists. The same two entries give " AND (( osid = 0 AND osversion in ('10'))
	 * OR ( osid = 13))". An empty map returns only ")".
	 */
	public String getIncludeOSQuery(HashMap<String, String> hash) 
	{
		String includeQuery = "";
		boolean first = true;
  
		for (Map.Entry<String, String> entry : hash.entrySet()) 
		{
			String version = hash.get(entry.getKey());
			
			if(first == true)
			{
				includeQuery = includeQuery + " AND (( osid = " + getOSId(entry.getKey());
			}
			else
			{
				includeQuery = includeQuery + " OR ( osid = " + getOSId(entry.getKey());
			}

			if(version.equals("null") || version.equals(null) || version.equals(""))
					includeQuery = includeQuery + ")"; 
			else 
					includeQuery = includeQuery + " AND osversion in (" + version +"))";

			first = false;
		}
		return includeQuery + ")" ;
	}
}
