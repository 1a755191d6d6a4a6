/*
 * Serves RUM page-timing analytics as JSON rows. getJSONReportDetails turns a millisecond window
 * and a JSON filter into SQL over a per-client page aggregate table, runs it, and caches the rows
 * in a JCS region. getQueryInformation chooses the grouping column and metadata join from the
 * filter's Type and adds one rounded average per ColumnArray field. It then appends the include
 * and exclude clauses that getQueryString builds through toSqlList, getOsQuery and the segment
 * helpers. The SQL is first built with newTbl true, reading _avg_count columns, and rebuilt with
 * newTbl false, reading _avg and _count, only when that returns no rows. executeQuery turns each
 * result row into a JSON object of column name to string value.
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
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.jcs.JCS;
import org.apache.jcs.engine.control.CompositeCacheManager;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class NVMultiRumAnalyticsReport {
	  private static final String className = "NVMultiRumAnalyticsReport";
	  public long StTime = 0;
	  public long EtTime = 0;
	  public static String pageid="";

	  NVReportQuery nvReportQuery = new NVReportQuery();
	  NVQueryTable nvquerytable = new NVQueryTable();
	  /**
	   * Stays null until the first call that gets past opening the config file, then is configured
	   * once and reused by later calls on the same instance.
	   */
	  private JCS cache; 
	  Gson gson = new Gson();
	  
	  
	  public JSONArray getJSONReportDetails(String startTime, String endTime, String filter, String keys)
	  {
	      Log.debugLog(className, "getJSONReportDetails", "", "", "method starts" + filter);

	      String keyInfo = "";
	      JSONArray resultArray = new JSONArray();

	      // Inputs are epoch milliseconds: dividing by 1000 gives seconds, and
	      // Config.getCavEpochDiff() is subtracted to get the values compared with timestamp in
	      // the SQL. A non-numeric time throws NumberFormatException here, before the try, so it
	      // reaches the caller.
	      long st = Long.parseLong(startTime); //-------------------needs to be in milli sec
	      long et = Long.parseLong(endTime);
	      long utcstartTime = (st/1000) - Config.getCavEpochDiff(); //UTC start time
	      long utcendTime = (et/1000) - Config.getCavEpochDiff(); //UTC end time
	      
	      String table = null;
	      JSONArray ja = null;
	      // The file is the try-with-resources resource, so it is opened on every call even when
	      // the cache already exists. If it cannot be opened, the catch below logs the error and
	      // an empty array is returned.
	      try (FileReader fileReader = new FileReader(new File(Config.getWorkPath() + "/webapps/sys/cache.ccf"))) {
	          // The filter must be a JSON object. A parse or cast failure goes to the catch and
	          // yields an empty result.
	          JsonObject jsonObj = (JsonObject)new JsonParser().parse(filter);
	          NVPageFilterSPA filterData = gson.fromJson(jsonObj, NVPageFilterSPA.class);                //Gson

	          if(cache == null)
	          {
	              CompositeCacheManager ccm =  CompositeCacheManager.getUnconfiguredInstance();

	              Properties properties = new Properties();
	              properties.load (fileReader);
	              String jcsMemoryCache = Config.getValue("jcs.memory.cache");
	              String jcsDiskCache = Config.getValue("jcs.disk.cache");
	              String[] cache_params = new String[3];

	              // jcs.memory.cache is read as three space-separated tokens: an enable flag (1 or
	              // enable), the maximum object count and the element life in seconds. For
	              // example, "enable 500 3600" turns on the shrinker with MaxObjects 500 and
	              // MaxLifeSeconds 3600. Any other token count leaves the file's values as they
	              // are.
	              if(!jcsMemoryCache.equals(""))
	              {
	                  cache_params = jcsMemoryCache.split(" ");
	                  if(cache_params.length == 3)
	                  {
	                      if(cache_params[0].trim().equals("1") || cache_params[0].trim().equals("enable"))
	                      {
	                          // These puts come after properties.load, so the Config values
	                          // override the same keys read from cache.ccf.
	                          properties.put("jcs.default.cacheattributes.UseMemoryShrinker", "true");
	                          properties.put("jcs.default.cacheattributes.MaxObjects", cache_params[1].trim());
	                          properties.put("jcs.default.elementattributes.MaxLifeSeconds", cache_params[2].trim());
	                      }
	                  }
	              }

	              if(!jcsDiskCache.equals(""))
	              {
	                  properties.put("jcs.auxiliary.DC.attributes.DiskLimitType",jcsDiskCache.trim());
	              }

	              // The manager must be configured with the merged properties before
	              // JCS.getInstance builds the serviceData region.
	              ccm.configure (properties);
	              cache = JCS.getInstance ("serviceData");
	          }

	          // The cache key is the raw text of keys plus filter, plus the time window. Filters that
	          // mean the same but differ in key order or spacing get separate entries.
	          keyInfo = keys + filter + "|" + startTime + "|" + endTime;
	          // On a hit, the cached JSON text is parsed into a fresh array, so the stored value
	          // is never handed out directly.
	          if(cache.get(keyInfo)!=null){
	              Log.debugLog(className, "getJSONReportDetails", "", "", "getting data from cache:");
	              return (JSONArray)(new JSONParser()).parse((cache.get(keyInfo))+"");
	          }

	        // A bad include or exclude entry makes getQueryInformation throw
	        // IllegalArgumentException, which the catch turns into an empty result.
	        String fil = getQueryInformation(utcstartTime, utcendTime, filter,true);
	        String[] availbleTables = {"NVPageAggregateTable"};

	        long queryStartTime = System.currentTimeMillis();
	        // getStnQuery receives the built SQL, the window in seconds and the table names, and
	        // returns the text that is actually executed.
	        ja = executeQuery(NVQueryTable.getStnQuery(fil,utcstartTime,utcendTime,availbleTables));
	        long queryDuration = System.currentTimeMillis() - queryStartTime;
	        long diff = ((utcendTime-utcstartTime));

	        // getStnQuery is called a second time here only to put the same SQL text in the
	        // duration log.
	        Log.queryDurationLog(className, "getJSONReportDetails", diff, queryDuration,NVQueryTable.getStnQuery(fil,utcstartTime,utcendTime,availbleTables));
	        if(ja==null){
	            ja = executeQuery(fil);
	        }

	        // An empty first result triggers a rebuild with newTbl false, which averages from the
	        // _avg and _count columns instead. The time window and table list stay the same.
	        if(ja == null || ja.size() == 0)
	        { 
	            fil = getQueryInformation(utcstartTime, utcendTime, filter,false);
	            String[] dataTables = availbleTables;

	            queryStartTime = System.currentTimeMillis();
	            ja = executeQuery(NVQueryTable.getStnQuery(fil,utcstartTime,utcendTime,dataTables));
	            queryDuration = System.currentTimeMillis() - queryStartTime;
	            diff = ((utcendTime-utcstartTime));

	            Log.queryDurationLog(className, "getJSONReportDetails", diff, queryDuration,NVQueryTable.getStnQuery(fil,utcstartTime,utcendTime,dataTables));
	            if(ja==null)
	                ja = executeQuery(fil);
	        }

	        for(int i=0; i<ja.size();i++){
	              resultArray.add(ja.get(i));
	        }
	        
	          // Empty results are cached as well. Only a filter whose isLastTime() is true skips
	          // the cache, so those requests always reach the database.
	          if(resultArray!= null && !filterData.isLastTime()){
	              cache.put(keyInfo,resultArray.toString());
	          }

	      } catch(Exception e){
	          Log.stackTraceLog(className,"getJSONReportDetails","","","Exception: ", e);
	      }
	      return resultArray;
	  } 
	  
	  /**
	   * Reads Type and ColumnArray from the filter. ColumnArray must be present, because it is
	   * iterated without a null check. A missing or unrecognised Type keeps the page grouping set
	   * in the initial values.
	   */
	  public String getQueryInformation(long starttime, long endtime, String filter, boolean newTbl)
	  {
	      Log.debugLog("RumAnalyticsReport", "getQueryInformation", "", "", "method starts newquery-"+newTbl);
	      String pagename = "";
	      String pageid = "";
	      String type = "";
	      JSONArray fields = null;
	      // getQueryString runs before Type is read, and its IllegalArgumentException propagates
	      // out of this method.
	      String fil = getQueryString(filter); 
	      String column;
	      String from = "NVPageAggregateTable_" + Config.getClientId();
	      
	      String select = "select pagename, ";
	      String last = " group by pagename";
	      String where = " a inner join nvpagemetadatatable_"+Config.getClientId()+" b on a.pageid = b.pageid ";
	      
	      Log.debugLog("RumAnalyticsReport", "getQueryInformation", "", "", "fil:"+fil);
	      JSONParser parser = new JSONParser(); 
	      String result = null;
	      try 
	      {
	          // A parse failure is only logged, and Type stays empty.
	          JSONObject obj = (JSONObject) parser.parse(filter); //type: page/browser/locn/device
	          if (obj.containsKey("Type")) type = obj.get("Type").toString();
	          if (obj.containsKey("ColumnArray")) fields = (JSONArray)obj.get("ColumnArray");
	        } catch (ParseException e) {
	        	Log.stackTraceLog(className,"","","","Exception - ",e);
	        }
	       
	          if (type.equals("page"))
	          {
	              select = "select pagename, ";
	              last = " group by pagename ";
	              where = " a inner join nvpagemetadatatable_"+Config.getClientId()+" b on a.pageid = b.pageid ";
	          }
	          else if (type.equals("browser"))
	          {
	              // The browser label gets a "/version" suffix only when a version exists: name X
	              // with version 9 gives X/9, and a null version gives X. Grouping includes the
	              // version, so each version is its own row.
	              select = "select entityname  || case when browserversion is null then '' else '/' ||browserversion end as  browsername, ";
	              last = " group by entityname, browserversion";
	              where = " a inner join rummetadatatable_"+Config.getClientId()+" b on a.browserid = b.entityid and entitytype = 1 ";
	          }
	          else if (type.equals("browserAll")) {
	        	  select = "select entityname as  browserall, ";
	        	  last = " group by entityname";
	        	  where = " a inner join rummetadatatable_"+Config.getClientId()+" b on a.browserid = b.entityid and entitytype = 1 ";
	          }
	          else if (type.equals("os"))
	          {
	              select = "select entityname  || case when osversion is null then '' else '/' ||osversion end as osname, ";
	        	  last = " group by entityname, osversion";
	              where = " a inner join rummetadatatable_"+Config.getClientId()+" b on a.osid = b.entityid and entitytype = 6 ";
	          }
	          else if (type.equals("osAll")) {
	        	  select = "select entityname as osall, ";
	        	  last = " group by entityname";
	        	  where = " a inner join rummetadatatable_"+Config.getClientId()+" b on a.osid = b.entityid and entitytype = 6 ";
	       
	          }  else if (type.equals("connection"))
	          {
	              select = "select entityname, ";
	              last = " group by entityname";
	              where = " a inner join rummetadatatable_"+Config.getClientId()+" b on a.contype = b.entityid and entitytype = 3 ";
	          }
	          else if (type.equals("device"))
	          {
	              // device keeps the page metadata join from the initial where and only changes
	              // the grouping column.
	              select = "select devicetype, ";
	              last = " group by devicetype";
	          }
	          else if (type.equals("location"))
	          {
	              select = "select country, ";
	              last = " group by country";
	              where = " a inner join nvlocationmetadatatable_"+Config.getClientId()+" b on a.locationid = b.locationid ";
	          }
	          else if (type.equals("region"))
	          {
	              select = "select region || ',' || country as region, ";
	              // The USA condition is placed in last, so it lands after the filter clauses and
	              // extends the where clause before group by.
	              last = " and country = 'USA' group by region,country";
	              where = " a inner join nvlocationmetadatatable_"+Config.getClientId()+" b on a.locationid = b.locationid  ";
	          }
	          
	          String query = "" ;
	          if (newTbl){ //if new table
	        	  
	              // With newTbl, each _avg_count column is divided by the summed counts and then
	              // by 1000, rounded to 2 places. For example, rows with _avg_count 600 and 400
	              // and counts 3 and 1 give 1000/4/1000 = 0.25. Zero total count yields 0 instead
	              // of dividing.
	              column = select + "sum(pagecount) as pagecount,";
	               for(int i=0; i<fields.size();i++)
	               {
	                   String field = (String)fields.get(i);
	                   String colm =getColumn(field);
	                   // The output column is the quoted field name, so each row's key matches the
	                   // ColumnArray entry exactly.
	                   column = column + " case when sum("+colm+"_count)>0 then round(sum("+colm+"_avg_count) /sum("+colm+"_count)/1000,2)  else 0 end as " + quoteIdentifier(field);
	                   if(i!=fields.size()-1)
	                       column = column+",";
	               }
	              // Every clause from getQueryString starts with "and", so the clauses chain
	              // directly after the half-open range: start inclusive, end exclusive.
	              query = column + " from  " + from + where + " where timestamp >= "+ starttime + " and timestamp < " + endtime + fil + last + " order by pagecount desc"; 
	          }
	          else{
	        	  column = select + "sum(pagecount) as pagecount,";
	              for(int i=0; i<fields.size();i++)
	              {
	                  String field = (String)fields.get(i);
	                  String colm =getColumn(field);
	                  // Without newTbl, each row's average is weighted by its count. The *1.0
	                  // makes the product decimal, so SQL does not truncate it with integer
	                  // division. Averages 200 and 400 with counts 3 and 1 give (600+400)/4/1000 =
	                  // 0.25.
	                  column = column + " case when sum("+colm+"_count)>0 then round(sum("+colm+"_avg*"+colm+"_count*1.0) /sum("+colm+"_count)/1000,2)  else 0 end as " + quoteIdentifier(field);
	                  if(i!=fields.size()-1)
	                      column = column+",";
	              }
	              query = column + " from  " + from + where + " where timestamp >= "+ starttime + " and timestamp < " + endtime + fil + last + " order by pagecount desc";
	          }

	          // browseros matches none of the branches above, so the page query is built first and
	          // then replaced wholesale by the joined query.
	          if(type.equals("browseros"))
	          {
	          	query = getJoinedQuery(starttime, endtime, fil, newTbl,fields);
	          }
	          Log.debugLog("RumAnalyticsReport", "getQueryInformation", "", "", "Query:"+query);
	          return query;
	  }
	  
	  /**
	   * Builds the OS-plus-browser breakdown. The innermost query groups the aggregate rows by OS
	   * and browser id and version. Each level then joins rummetadatatable once: entitytype 6
	   * names the OS, and entitytype 1 names the browser.
	   */
	  public String getJoinedQuery(long starttime, long endtime, String fil, boolean newTbl, JSONArray fields)
	  {
	    String interval = "";
	    String column = "";
	    String from = "";
	    String last = "";
	    String query = "";
	  
	    if(newTbl){
	  		// detail joins both names with their versions in parentheses. OS A version 2 with
	  		// browser B version 9 gives A(2)/B(9), and a null version drops its parentheses.
	  		query = "select  osname || case when osversion is not null then '(' || osversion || ')' else '' end ||'/'|| b.entityname || case when browserversion is not null then '(' || browserversion || ')' else '' end as detail, pagecount,"; 
	     for(int i=0; i<fields.size();i++)
	     {
	         String field = (String)fields.get(i);
	         query = query + quoteIdentifier(field);
	         if(i!=fields.size()-1)
	             query = query + ",";
	     }
	     // The aliases a and b are reused at each nesting level, so b.entityname in the outer
	     // select refers to the browser metadata row.
	     query = query + " from (select entityname as osname, * from (select osid, osversion, browserid, browserversion, sum(pagecount) as pagecount,";
	     for(int i=0; i<fields.size();i++)
	     {
	         String field = (String)fields.get(i);
	         String colm =getColumn(field);
	         System.out.println(""+colm);
	         System.out.println(""+column);
	         query = query + "case when sum("+colm+"_count) > 0 then  round(sum("+colm+"_avg_count) /sum("+colm+"_count)/1000,2)  else 0 end as " + quoteIdentifier(field);
	         if(i!=fields.size()-1)
	             query = query+",";
	     }
	     // The aggregate table name uses Config.getClientId() as is, while the metadata tables use
	     // the trimmed getClientId(). The statement ends with a semicolon and has no ordering.
	     query += " from NVPageAggregateTable_"+Config.getClientId()+" a where timestamp >= "+ starttime + " and timestamp < " + endtime + fil + " group by osid, osversion, browserid, browserversion) a inner join  rummetadatatable_" + getClientId() +  " b on entitytype = 6 and entityid = osid) a inner join  rummetadatatable_" + getClientId() + " b on b.entitytype = 1 and b.entityid = browserid;";
	    }else{
	    	query = "select  osname || case when osversion is not null then '(' || osversion || ')' else '' end ||'/'|| b.entityname || case when browserversion is not null then '(' || browserversion || ')' else '' end as detail, pagecount,"; 
	        for(int i=0; i<fields.size();i++)
	        {
	            String field = (String)fields.get(i);
	            query = query + quoteIdentifier(field);
	            if(i!=fields.size()-1)
	                query = query + ",";
	        }
	    	query = query + " from (select entityname as osname, * from (select osid, osversion, browserid, browserversion, sum(pagecount) as pagecount,";
	        for(int i=0; i<fields.size();i++)
	        {
	            String field = (String)fields.get(i);
	            String colm =getColumn(field);
	            // Same weighted average as the non-newTbl path in getQueryInformation, with *1.0
	            // forcing decimal division.
	            query = query+  "case when sum("+colm+"_count) > 0 then  round(sum("+colm+"_avg *"+colm+"_count * 1.0) /sum("+colm+"_count)/1000,2)  else 0 end as " + quoteIdentifier(field);
	            if(i!=fields.size()-1)
	                query = query+",";
	        }
	        query += " from NVPageAggregateTable_"+Config.getClientId()+" a where timestamp >= "+ starttime + " and timestamp < " + endtime + fil + " group by osid, osversion, browserid, browserversion) a inner join  rummetadatatable_" + getClientId() +  " b on entitytype = 6 and entityid = osid) a inner join  rummetadatatable_" + getClientId() + " b on b.entitytype = 1 and b.entityid = browserid;";
	     }
	    return query;
	  }

	  /**
	   * Builds " and ..." clauses from the optional include and exclude keys. An entry that cannot
	   * be converted makes it throw IllegalArgumentException, so no partial clause list is returned.
	   */
	  public String getQueryString(String filter)
	  {
	      Log.debugLog("RumAnalyticsReport","getQueryString","","","method starts filters==>"+filter);
	    String filterClauses = "";
	    
	    try{
	        JSONParser parser = new JSONParser();
	        JSONObject obj = (JSONObject) parser.parse(filter);//getting filter page category,country,browser,os
	        Log.debugLog("RumAnalyticsReport", "getQueryString", "", "", "filter Criteria:"+obj);
	        // The mask values are fetched on every call, whether or not a segment key is present.
	        int [] userSegmentMaskValue = NVDataContainer.getUserSegmentMaskValue();
	        if (obj.containsKey("channels"))
	        {
	            // toSqlList turns each value to text and splits it on commas, so channels "2,5"
	            // becomes "and channel IN (2,5)". Clauses always come out in this fixed key order,
	            // whatever order the JSON keys have.
	            filterClauses = filterClauses + " and channel IN (" + toSqlList(obj.get("channels")) + ")";
	        }
	        if (obj.containsKey("excludeChannel"))
	        {
	            filterClauses = filterClauses + " and channel NOT IN (" + toSqlList(obj.get("excludeChannel")) + ")";
	        } 
	        if (obj.containsKey("devices"))
	        {
	            filterClauses = filterClauses + " and devicetype IN (" + toSqlList(obj.get("devices")) + ")";
	        }
	        if (obj.containsKey("excludeDevice"))
	        {
	            filterClauses = filterClauses + " and devicetype NOT IN (" + toSqlList(obj.get("excludeDevice")) + ")";
	        }
	        if (obj.containsKey("os"))
	        {
	            // Unlike the other keys, os and excludeOS must be JSON arrays of objects with a
	            // name and an optional version.
	            JSONArray osArray = (JSONArray)obj.get("os");
	                filterClauses = filterClauses + getOsQuery(osArray, "include");               
	        }
	        if (obj.containsKey("excludeOS"))
	        {
	            JSONArray osArray = (JSONArray)obj.get("excludeOS");
	                filterClauses = filterClauses + getOsQuery(osArray, "exclude");
	        }
	        if (obj.containsKey("userSegments"))
	        {
	            // The segment lists are comma-separated integers. Spaces or non-digits throw,
	            // and the whole filter is refused.
	            int[] userSegmentIds = getCommaSepArr(obj.get("userSegments").toString());
	            // The text from getSegmentFilterStr completes the predicate after segmentmask,
	            // whereas the exclude branch wraps getSegmentList in NOT IN.
	            filterClauses = filterClauses + " and segmentmask " + NVUtils.getSegmentFilterStr(userSegmentMaskValue, userSegmentIds);
	        }
	        if (obj.containsKey("excludeSegment"))
	        {
	            int[] userSegmentIds = getCommaSepArr(obj.get("excludeSegment").toString());
	            filterClauses = filterClauses + " and segmentmask NOT IN (" + NVUtils.getSegmentList(userSegmentMaskValue, userSegmentIds) + ")";
	        }

	        if (obj.containsKey("locations"))
	        {
	        	// Location and page ids are qualified with a., because the location and page
	        	// metadata joins bring their own locationid and pageid columns.
	        	filterClauses = filterClauses + " and a.locationid IN (" + toSqlList(obj.get("locations")) + ")";
	        }
	        if (obj.containsKey("excludeLocation"))
	        {
	            filterClauses = filterClauses + " and a.locationid NOT IN (" + toSqlList(obj.get("excludeLocation")) + ")";
	        }
	        if (obj.containsKey("pages"))
	        {
	            filterClauses = filterClauses + " and a.pageid IN (" + toSqlList(obj.get("pages")) + ")";
	        }
	        if (obj.containsKey("excludePage"))
	        {
	            filterClauses = filterClauses + " and a.pageid NOT IN (" + toSqlList(obj.get("excludePage")) + ")";
	        }
	        if (obj.containsKey("browsers"))
	        {
	            filterClauses = filterClauses + " and browserid IN (" + toSqlList(obj.get("browsers")) + ")";
	        }
	        if (obj.containsKey("excludeBrowser"))
	        {
	            filterClauses = filterClauses + " and browserid NOT IN (" + toSqlList(obj.get("excludeBrowser")) + ")";
	        }

	    } catch(Exception ex){
	        throw new IllegalArgumentException(ex);
	    }
	    Log.debugLog("RumAnalyticsReport","getQueryString","","","method ends:"+filterClauses);
	    return filterClauses;
	  }
	  
	  /**
	   * Maps the OS names used by the OS filters to fixed osid values. Matching is exact, case
	   * included. Any other name gives -1, which then appears in the clause as osid = -1 or osid
	   * != -1.
	   */
	  public int getOSId(String os)
	  {
	      if(os.equals("Windows"))
	          return 0;
	      else if(os.equals("Mac OS"))
	          return 11;
	      else if(os.equals("Android"))
	          return 13;
	      else if(os.equals("iOS"))
	          return 20;
	      else if(os.equals("Ubuntu"))
	          return 28;
	      else
	          return -1;      
	  }
	  
	  /**
	   * For example, "1,4,7" gives {1,4,7}. An empty string splits into one empty token and throws
	   * NumberFormatException.
	   */
	  public int[] getCommaSepArr(String str)
	    {
	        String[] sep_arr = str.split(",");
	        int[] arrInt = new int[sep_arr.length];
	        
	        for(int i=0; i<sep_arr.length; i++)
	        {
	            arrInt[i] = Integer.parseInt(sep_arr[i]);
	        }
	        
	        return arrInt;
	    }

	  /**
	   * Builds the inside of an IN list. For example, "12, abc, 'o''k'" becomes 12,'abc','o''k',
	   * and an empty value becomes ''.
	   */
	  private static String toSqlList(Object value)
	  {
	      StringBuilder sb = new StringBuilder();
	      for (String token : String.valueOf(value).split(",")) {
	          String t = token.trim();
	          if (sb.length() > 0)
	              sb.append(",");
	          // Integers and decimals with an optional minus sign pass unquoted. Forms such as 1e5
	          // or +3 are quoted as text.
	          if (t.matches("-?\\d+(\\.\\d+)?")) {
	              sb.append(t);
	          } else {
	              // A token that is already single-quoted is unwrapped and its doubled quotes
	              // undone before requoting, so 'o''k' is escaped only once.
	              if (t.length() >= 2 && t.startsWith("'") && t.endsWith("'"))
	                  t = t.substring(1, t.length() - 1).replace("''", "'");
	              sb.append("'").append(t.replace("'", "''")).append("'");
	          }
	      }
	      return sb.toString();
	  }

	  private static String quoteIdentifier(String name)
	  {
	      // Embedded double quotes are doubled, so a"b becomes "a""b".
	      return "\"" + name.replace("\"", "\"\"") + "\"";
	  }

	  /**
	   * The map is keyed by OS name, so repeated entries for one name merge into one clause that
	   * holds all of that name's versions from getOSVersion. An empty array, or a mode other than
	   * include or exclude, returns "".
	   */
	  private String getOsQuery(JSONArray osArray, String str)
	  {
	      String query = "";
	      int size = osArray.size();
	      String version = "";
	      HashMap<String, String> map = new HashMap<String, String>();

	      for(int i = 0; i < size; i++)
	      {
	          JSONObject osObj = (JSONObject) osArray.get(i);
	          String os = osObj.get("name").toString();
	          map.put(osObj.get("name").toString(), getOSVersion( osArray, os));
	      }
	      if(map.isEmpty())
	          return query;

	      if(str.equals("include")) {
	          query = getIncludeOSQuery(map);
	      }
	      if(str.equals("exclude")) {
	          query = getExcludeOSQuery(map);
	      }
	      return query;
	  }

	  /**
	   * Collects every version of osName across the array into a quoted list, skipping JSON null
	   * and the text "null". Two entries for one name with versions 10 and 11 give '10','11', and
	   * no versions give "".
	   */
	  private String getOSVersion( JSONArray osArray, String osName)
	  {
	      int size = osArray.size();
	      String version = "";
	      for(int i = 0; i < size; i++)
	      {
	          JSONObject osObj = (JSONObject) osArray.get(i);
	          if(osObj.get("name").toString().equals(osName)) {
	              Object verObj = osObj.get("version");
	              String ver = verObj == null ? null : verObj.toString();
	              if(version.equals("")) {
	                  if (ver != null && !ver.equals("null")) {
	                      version = "'" + ver.replace("'", "''") + "'";
	                  }
	              } else if (ver != null && !ver.equals("null")) {
	                  version = version + ",'" + ver.replace("'", "''") + "'";
	              }
	          }
	      }
	      return version;
	  }

	  /**
	   * Each OS entry excludes that OS entirely, or only its listed versions. For ids 0 with '10'
	   * and 20 with none, the result is " AND (( osid != 0 OR osversion not in ('10')) AND ( osid
	   * != 20))". The map must not be empty, which getOsQuery guarantees.
	   */
	  public String getExcludeOSQuery(HashMap<String, String> osVersions)
	  {
	      String query = "";
	      boolean firstEntry = true;

	      for (Map.Entry mapEntry : osVersions.entrySet()) {
	          String ver = osVersions.get(mapEntry.getKey());
	          if (firstEntry) {
	              query = query + " AND ((" + " osid != " + getOSId((String)mapEntry.getKey());
	          } else {
	              query = query + " AND (" + " osid != " + getOSId((String)mapEntry.getKey());
	          }
	          if (ver!= null && !ver.equals("null") && !ver.equals(""))
			  {
		          query = query + " OR osversion not in (" + ver + ")";
		      }
		      query = query + ")";
	          firstEntry = false;
	      }

	      query = query + ")";
	      return query;
	  }

	  /**
	   * Each OS entry admits that OS, limited to its listed versions when any are given. For ids 0
	   * with '10' and 20 with none, the result is " AND (( osid = 0 AND osversion in ('10')) OR (
	   * osid = 20))". HashMap order only changes the order of the OR terms.
	   */
	  public String getIncludeOSQuery(HashMap<String, String> osVersions)
	  {
	      String query = "";
	      boolean firstEntry = true;

	      for (Map.Entry<String, String> mapEntry : osVersions.entrySet()) {
	          String ver = osVersions.get(mapEntry.getKey());
	          if (firstEntry) {
	              query = query + " AND ((" + " osid = " + getOSId(mapEntry.getKey());
	          } else {
	              query = query + " OR (" + " osid = " + getOSId(mapEntry.getKey());
	          }
	          if (ver != null && !ver.equals("null") && !ver.equals("")) {
	              query = query + " AND osversion in (" + ver + ")";
	          }
	          query = query + ")";
	          firstEntry = false;
	      }
	      query = query + ")";
	      return query;
	  }
	  
	  /**
	   * Runs the SQL text as given, with no bound parameters. Each row becomes a map from
	   * getColumnName to getString, so numbers come back as strings, and a repeated column name
	   * keeps its last value. On failure, the error is logged and the rows read so far are
	   * returned, so the result is never null.
	   */
	  public JSONArray executeQuery(String s){
	        
	    Log.debugLogAlways("NVSpecialReportUtility","executeQuery","","","query: "+s);
	    Connection conn = null;
	    PreparedStatement pst = null;
	    ResultSet rs = null;
	          
	    JSONArray jArray=new JSONArray();
	        
	    try{
	            conn =  DBConnectionManager.getConnection();
	            pst = conn.prepareStatement(s);   
					
	            rs = pst.executeQuery();       

	            ResultSetMetaData metaData = rs.getMetaData();
	            int columnCount = metaData.getColumnCount();     
	            

	            while (rs.next())
	            {
	                JSONObject jObj = new JSONObject();
	                for(int i=1; i <= columnCount; i++){
	                    jObj.put(metaData.getColumnName(i), rs.getString(i));
	                }
	                jArray.add(jObj);
	            }
	        }catch(Exception ex){
				System.out.println("Here the value of Exception is"+ex.getClass().getSimpleName());
	            Log.stackTraceLog("NVSpecialReportUtility","executeQuery","","","Exception : ",ex);
	        } finally {
	            // Resources are closed here whether the query succeeded or failed.
	            closeDBResources( conn, pst, rs);
	        }
	    return jArray;
	  }
	  
	  /**
	   * Closes the statement, the result set, then the connection, all inside one try. A
	   * SQLException from an earlier close skips the later ones and is only logged.
	   */
	  private void closeDBResources(Connection con, PreparedStatement smt, ResultSet rs)
	  {
	      try 
	      {
	          if(smt != null)
	                smt.close();
	          if(rs != null)
	                rs.close();
	          if (con != null) {
	                if(!con.isClosed())
	                        con.close();
	          }
	      } catch (SQLException e) {
	    	  Log.stackTraceLog("NVSpecialReportUtility","closeDBResources","","","Exception : ",e);	            
	      }
	  }
	  
	  
	  /**
	   * Returns Config.getClientId() with surrounding spaces trimmed, read fresh on each call.
	   */
	  public String getClientId()
	  {
	    String id="";
	    if(id.equals(""))
	      id=Config.getClientId().trim();

	    return id;
	  }
	  
	  /**
	   * Maps a ColumnArray field name to the column prefix used for its _count, _avg and
	   * _avg_count columns, such as servertime to serverresponsetime. Matching is exact, and an
	   * unknown name returns an empty string.
	   */
	  public String getColumn(String colval)
	  {
	      String colm="";
		  String colname="";
	    	if(colval.equals("firstbyte")){
	   	      colm= "firstbytetime";
		      colname=colval;
	   	  }
	   	  if(colval.equals("timetoload")){
	   	      colm= "timetoload";
	   	      colname=colval;
	   	  }
	      if(colval.equals("timetodomcomplete")){
	   	      colm= "timetodomcomplete";
	   	      colname=colval;
	      }
		  if(colval.equals("dominteractivetime")){
	   	      colm= "dominteractivetime";
	   	      colname=colval;
	      }
		  if(colval.equals("perceivedrendertime")){
	   	      colm= "perceived_render_time";
	   	      colname=colval;
	      }
		  if(colval.equals("servertime")){
	   	      colm= "serverresponsetime";
	   	      colname=colval;
	      }
		  if(colval.equals("dnstime")){
			  colm= "dnstime";
			  colname=colval;
		  }
		  if(colval.equals("connectiontime")){
			  colm= "connectiontime";
			  colname=colval;
		  }
		  if(colval.equals("secure")){
			  colm= "secureconnectiontime";
			  colname=colval;
		  }
		  if(colval.equals("cache")){
			  colm= "cachelookuptime";
			  colname=colval;
		  }
		  if(colval.equals("network")){
			  colm= "network";
		 	  colname=colval;
		  }
		  if(colval.equals("domcomplete")){
			  colm= "domcomplete";
			  colname=colval;
		  }
	      return colm;
	  }
}
