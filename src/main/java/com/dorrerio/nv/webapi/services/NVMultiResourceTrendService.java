/*
 * Builds per-resource performance trend data for a web API request and returns it as JSON text,
 * caching results in a JCS region. A JSON request string is parsed into a page filter and a nested
 * time filter. A SQL query is then built and run against the client's resource aggregate table,
 * falling back to a variant without secure-connection columns when needed. The result set is
 * regrouped into one JSON array of rows per domain-plus-resource. Query construction, execution
 * with fallback and result conversion run in that fixed order, and conversion needs a result set
 * that can be rewound.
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
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.jcs.JCS;
import org.apache.jcs.engine.control.CompositeCacheManager;

/*
 Keywords:
 Multi Resource Trend Service API

 Input:Time Stamp,Domain Name,Different Resource Name
 
 Output\Description:This method returns multiresources trend, by given specific domain(s) and resource(s) name(s).

*/

 public class NVMultiResourceTrendService extends NVReportUtilityService
 { 
  Gson gson = null;
  String filters = null;
  NVExecuteQuery nvExecuteQuery;
  NVAggregateDomainStat nvAggregateDomainStat;
  private String className; 
  /**
   * Stays null until the first call to getResourceTrendData on this instance, which configures JCS
   * and binds it to the "serviceData" region; later calls on the same instance reuse it.
   */
  private JCS cache;

  /**
   * Wraps each built query through getStnQuery together with the table list before execution.
   */
  NVQueryTable nvquerytable= new NVQueryTable();

  public NVMultiResourceTrendService()
  {
  className = "NVMultiResourceTrendService";
  gson = new Gson();
  nvExecuteQuery=new NVExecuteQuery();
  nvAggregateDomainStat = new NVAggregateDomainStat();
 
  }
 
  /**
   * Takes the raw JSON request and a caller-supplied key prefix, and returns the trend map
   * serialized as JSON (from cache or the database); returns null if anything in the path throws,
   * because the exception is only logged.
   */
  public String getResourceTrendData(String msg,String key)
  {
	  Log.debugLog(className, "getResourceTrendData", "", "", "Method Start ");

	  JsonObject jsonObject;
	  NVPageFilterSPA pageFilter = null;
	  long startTimestamp = 0;
	  String result=null;

	  // The cache config file is opened on every call, even when the cache is already set up, so
	  // if it cannot be opened the method logs the exception and returns null without touching the
	  // cache.
	  try(FileReader fileReader = new FileReader(new File(Config.getWorkPath() + "/webapps/sys/cache.ccf"));) 
	  {
	    if(cache == null)
	    {
	      CompositeCacheManager ccm = CompositeCacheManager.getUnconfiguredInstance();
	      Properties jcsProps = new Properties();
	      jcsProps.load(fileReader);
	      //set jcs memory and disk properties
	      String  memoryProp = Config.getValue("jcs.memory.cache");
	      String diskProp = Config.getValue("jcs.disk.cache");

	      String[] jcsMemoryPropArr = new String[3];

	      // For example "1 500 3600" or "enable 500 3600" turns on the memory shrinker with
	      // MaxObjects 500 and MaxLifeSeconds 3600; any other flag or a value that does not split
	      // into exactly three parts leaves the file's settings unchanged.
	      if(!memoryProp.equals(""))
	      {
	        // expected parts: shrinker enable flag, MaxObjects and MaxLifeSeconds
	        jcsMemoryPropArr = memoryProp.split(" ");

	        // Check for the memory shrinker setting enable/disable . 
	        if(jcsMemoryPropArr.length == 3  && (jcsMemoryPropArr[0].trim().equals("1") || jcsMemoryPropArr[0].trim().equals("enable")))
	        {
	          jcsProps.put("jcs.default.cacheattributes.UseMemoryShrinker" , "true");
	          jcsProps.put("jcs.default.cacheattributes.MaxObjects" , jcsMemoryPropArr[1].trim());
	          jcsProps.put("jcs.default.elementattributes.MaxLifeSeconds" , jcsMemoryPropArr[2].trim());
	        }
	      }

	      // set disk properties.
	      if(!diskProp.equals(""))
	      {
	        jcsProps.put("jcs.auxiliary.DC.attributes.DiskLimitType" , diskProp.trim());
	      }

	      // Overrides must be put into jcsProps before configure runs, otherwise the "serviceData"
	      // region obtained on the next line would only see the file's values.
	      ccm.configure(jcsProps);
	      cache = JCS.getInstance( "serviceData" );
	    }

	    // The key is plain concatenation of the prefix and the raw request text, so two requests
	    // that differ only in JSON whitespace or field order get separate entries.
	    String cacheKey = key+msg;

	    if(cache.get(cacheKey) != null)
	    {
	      Log.debugLog(className, "getResourceTrendData", "", "", "getting data from cache:");
	      result = cache.get(cacheKey)+"";
	    }
	    else
	    {
	      Log.debugLog(className, "getResourceTrendData", "", "", "getting data from Database:");
	       jsonObject = (JsonObject) new JsonParser().parse(msg);
	       // The page filter is read from the whole request object, while the time filter comes
	       // only from the nested "timeFilter" member.
	       pageFilter = gson.fromJson(jsonObject, NVPageFilterSPA.class);
	       NVTimeFilter nvTimeFilter = gson.fromJson(jsonObject.getAsJsonObject("timeFilter"),NVTimeFilter.class);
	       Map<String, String> dataCollection= getResourceTrendData(pageFilter,nvTimeFilter, startTimestamp);
	       // When the database method returns null, Gson serializes it as the text "null", and
	       // that text is what the caller receives.
	       result=gson.toJson(dataCollection);
	       // Results are stored only when the lookup succeeded and the filter's isLastTime flag is
	       // false, so requests with that flag set are rebuilt from the database every time.
	       if (dataCollection != null && pageFilter.isLastTime() == false)
	       {  
	         cache.put(cacheKey, result.toString());
	       }
	     } 
	   }catch (Exception ex) {
	     Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
	   }
	  return result;  
  }
  
  /**
   * Runs the trend query for the filter's time range and converts the rows into a map of resource
   * URL to JSON rows; returns null when any step throws.
   */
  public Map<String,String> getResourceTrendData(NVPageFilterSPA pageFilter, NVTimeFilter timeFilter,long startTimestamp)

  {
  Log.debugLog(className, "getResourceTrendData", "", "", "Method Start ");
  Map<String, String> dataCollection= null;
  Connection connection = null;
  PreparedStatement preparedStatement = null;
  ResultSet resultSet = null;
  String paramQuery=null;
  long startDurationTimer=0;
  long endDurationTimer=0;
  long timeRangeDuration=0;
  String query = null;

  
  
  try
  {
  connection = DBConnectionManager.getConnection();
  if (pageFilter != null)
  paramQuery = parseFilters(pageFilter,"domaintrend");
  long startTimestampTemp = timeFilter.getStartTimeStampRelToCavEpoch();
  long endTimestampTemp = timeFilter.getEndTimeStampRelToCavEpoch();
  
  
  String[] tables = {"nvresourceaggregatetable"};
  startDurationTimer=System.currentTimeMillis();
  try
  {
	  // STEP#1: query including secure connection time
	   query=createDomainTrendQuery(startTimestampTemp, endTimestampTemp, paramQuery);
	   startDurationTimer=System.currentTimeMillis();
	   resultSet=DBConnectionManager.executeQuery(nvquerytable.getStnQuery(query,startTimestampTemp, endTimestampTemp, tables));
	   endDurationTimer=System.currentTimeMillis();
	   timeRangeDuration=(endTimestampTemp-startTimestampTemp);
	   Log.queryDurationLog(className,"getResourceTrendData",timeRangeDuration,(endDurationTimer-startDurationTimer),nvquerytable.getStnQuery(query,startTimestampTemp, endTimestampTemp, tables));

	  // If the wrapped query yields no result set, the same query is run again unwrapped.
	  if(resultSet == null){
		  resultSet=DBConnectionManager.executeQuery(query); 
	  }
  }
  catch(Exception e)
  {
	  // STEP#2: fall back to the query without secure connection time
	  
	   query=createDomainTrendQueryEx(startTimestampTemp, endTimestampTemp, paramQuery);
	   startDurationTimer=System.currentTimeMillis();
	   resultSet=DBConnectionManager.executeQuery(nvquerytable.getStnQuery(query,startTimestampTemp, endTimestampTemp, tables));
	   endDurationTimer=System.currentTimeMillis();
	   timeRangeDuration=(endTimestampTemp-startTimestampTemp);
	   Log.queryDurationLog(className,"getResourceTrendData",timeRangeDuration,(endDurationTimer-startDurationTimer),nvquerytable.getStnQuery(query,startTimestampTemp, endTimestampTemp, tables));
		 
		  if(resultSet == null){
			  resultSet=DBConnectionManager.executeQuery(query); 
		  }
  }
	  
  // Reached when the first attempt returned null without throwing, even after its unwrapped retry;
  // the reduced query is then tried through the same wrapped-then-unwrapped sequence.
  if(resultSet == null){
	  // STEP#3: fall back to the query without secure connection time
	  
	   query=createDomainTrendQueryEx(startTimestampTemp, endTimestampTemp, paramQuery);
	   startDurationTimer=System.currentTimeMillis();
	   resultSet=DBConnectionManager.executeQuery(nvquerytable.getStnQuery(query,startTimestampTemp, endTimestampTemp, tables));
	   endDurationTimer=System.currentTimeMillis();
	   timeRangeDuration=(endTimestampTemp-startTimestampTemp);
	   Log.queryDurationLog(className,"getResourceTrendData",timeRangeDuration,(endDurationTimer-startDurationTimer),nvquerytable.getStnQuery(query,startTimestampTemp, endTimestampTemp, tables));
		 
		  if(resultSet == null){
			  resultSet=DBConnectionManager.executeQuery(query); 
		  }
  }
  
  // The logged duration covers only the last wrapped attempt, because each attempt overwrites both
  // timers.
  Log.debugLog(className, "getResourceTrendData", "", "", "Execute duration of data Query in millis: " + (endDurationTimer - startDurationTimer));
 
  dataCollection = convertResourceTrendRSToCollection(resultSet,pageFilter);
  return dataCollection;
  }
  catch(Exception ex)
  {
  Log.stackTraceLog(className, "getResourceTrendData", "", "", "Exception-", ex);
  }
  finally
  {
  // Always runs, including after a successful return, and closes the connection and the result
  // set; preparedStatement is still null here.
  closeDBResources(connection, preparedStatement, resultSet);
  }
  return null;
  }

  
  /**
   * Needs a scrollable result set, because it calls beforeFirst to rescan the rows once per
   * distinct resource, so the work grows with resources times rows.
   */
  private Map<String, String> convertResourceTrendRSToCollection(ResultSet rs,NVPageFilterSPA pageFilter)
  { 
  Log.debugLog(className, "convertResourceTrendRSToCollection", "", "", "Method Start ");
  List<String[]> rowList= new ArrayList<String[]>();
  List<String> resourceList = new ArrayList<String>();
  int rowCount=0;
  int colCount=0;
  long cavEpochDiff = Config.getCavEpochDiff();
 
  DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm");
      String time = "";
      String duration_avg="";
      String duration_count="";
      String connectiontime_avg="";
      String dnstime_avg="";
      String firstbytetime_avg="";
      String secureconnectiontime_avg = "";
      String redirectiontime_avg="";
      String response_time="";
      String[][] dataArray=null;
      String dataArrayString="";
  
  
  try
  {
  Map<String, String> finalData = new HashMap<String, String>();
  // The first pass collects each distinct domain name plus resource name, both trimmed and
  // concatenated, in order of first appearance; that order decides the map's insertion order,
  // though HashMap iteration does not keep it.
  while(rs.next())
  {
   if(!resourceList.contains(rs.getString("domainName").trim()+rs.getString("resourceName").trim())){
   resourceList.add(rs.getString("domainName").trim()+rs.getString("resourceName").trim());
   }
  }
  
  rs.beforeFirst();
  for(int i=0;i<resourceList.size();i++){
   
   String currentResource=resourceList.get(i);
   while(rs.next())
	  {
	  if((rs.getString("domainName").trim()+rs.getString("resourceName").trim()).equals(currentResource.trim())){ 
   
	  // Row layout: 0 raw timestamp, 1 duration average, 2 duration count, 3 first byte, 4
	  // response, 5 redirection, 6 DNS, 7 connection, 8 secure connection, 9 formatted time; every
	  // average is passed through mathRound.
	  String[] temp = new String[10];
  
	  temp[0] = rs.getString("timestamp");
 
	  duration_avg = rs.getString("duration_avg");
	  temp[1] = mathRound(duration_avg);
	  temp[2] = rs.getString("duration_count");
 
	  firstbytetime_avg= rs.getString("firstbytetime_avg");
	  temp[3]= mathRound(firstbytetime_avg);
  
	  response_time=rs.getString("response_avg");
	  temp[4]= mathRound(response_time);
 
	  redirectiontime_avg= rs.getString("redirectiontime_avg");
	  temp[5]= mathRound(redirectiontime_avg);
    
	  dnstime_avg= rs.getString("dnstime_avg");
	  temp[6]= mathRound(dnstime_avg);
   
	  connectiontime_avg= rs.getString("connectiontime_avg");
	  temp[7]= mathRound(connectiontime_avg);
	  
	  // The reduced query has no secureconnectiontime_avg column, so reading it throws, and slot 8
	  // gets the rounded value of "0" instead.
	  try{
	   secureconnectiontime_avg= rs.getString("secureconnectiontime_avg");
	   temp[8]= mathRound(secureconnectiontime_avg);
	  }catch(Exception e){
	   temp[8]=mathRound("0");
	  }
    
	  // The SQL has already added cavEpochDiff to the timestamp, and the sum is treated as
	  // seconds; multiplying by 1000 gives the milliseconds Date expects, formatted in the JVM's
	  // default time zone and locale.
	  temp[9] = dateFormat.format(new Date(Long.parseLong(rs.getString("timestamp")) * 1000));
 
	  rowList.add(temp);
	  } //if
	  } //while loop

	   dataArray = new String[rowList.size()][10];

    for( rowCount = 0; rowCount < rowList.size(); rowCount++)
     dataArray[rowCount] = rowList.get(rowCount);

	  dataArrayString = gson.toJson(dataArray).toString();

    finalData.put("http://"+currentResource,dataArrayString);		//domainname+resourcename

	  // Rewinds and clears the row buffer so that the next resource's scan starts from the first
	  // row with an empty list.
	  rs.beforeFirst();
    rowList=new ArrayList<String[]>();
    dataArray=null;
   }//for
  
  return finalData;
  }
  catch(Exception ex)
  {
  Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
  }
  return null;
  }  

  /**
   * Computes per-timestamp weighted averages, sum(avg*count)/sum(count), for each domain and
   * resource; for example rows with avg 100, count 2 and avg 400, count 1 give (200+400)/3 = 200.
   * Counts are cast to bigint before summing, and a zero total yields 0 instead of dividing by
   * zero.
   */
  private String createDomainTrendQuery(long startTimestamp, long endTimestamp, String paramQuery)
  {
   String query= "";
   long cavEpochDiff = Config.getCavEpochDiff();
    
   query = "select domainname,resourcename,(timestamp + " + cavEpochDiff + ") as timestamp, "
   +"case when durationtotal > 0 then durationavg/durationtotal else 0 end as duration_avg, durationtotal as duration_count, "
   +"case when redirectiontotal > 0 then redirectionavg/redirectiontotal else 0 end as redirectiontime_avg, "
   +"case when dnstotal > 0 then dnsavg/dnstotal else 0 end as dnstime_avg, "
   +"case when connectiontotal > 0 then connectionavg/connectiontotal else 0 end as connectiontime_avg, "
   +"case when secureconnectiontotal > 0 then secureconnectionavg/secureconnectiontotal else 0 end as secureconnectiontime_avg, "
   +"case when firstbytetotal > 0 then firstbyteavg/firstbytetotal else 0 end as firstbytetime_avg, "
   +"case when responsetotal > 0 then responseavg/responsetotal else 0 end as response_avg "
   +"from (select domainid,resourceid, timestamp, "
   +"sum(duration_avg * duration_count::bigint) as durationavg, sum(duration_count::bigint) as durationtotal, "
   +"sum(redirectiontime_avg * redirectiontime_count::bigint) as redirectionavg, sum(redirectiontime_count::bigint) as redirectiontotal, "
   +"sum(dnstime_avg * dnstime_count::bigint) as dnsavg, sum(dnstime_count::bigint) as dnstotal, "
   +"sum(connectiontime_avg * connectiontime_count::bigint) as connectionavg, sum(connectiontime_count::bigint) as connectiontotal, "
   +"sum(ssl_avg * ssl_count::bigint) as secureconnectionavg, sum(ssl_count::bigint) as secureconnectiontotal, "
   +"sum(firstbytetime_avg * firstbytetime_count::bigint) as firstbyteavg, sum(firstbytetime_count::bigint) as firstbytetotal, "
   +"sum(response_avg * response_count::bigint) as responseavg, sum(response_count::bigint) as responsetotal from "
   +"nvresourceaggregatetable_"+Config.getClientId()+" where timestamp >= " 
   +startTimestamp+" and timestamp <= "+endTimestamp;

   // paramQuery is appended right after the timestamp range, so it has to be a fragment that
   // continues that WHERE clause; an empty string adds nothing.
   if(!paramQuery.equals("")){
   query+=paramQuery;
   }
   // The grouped inner result is joined to the client's domain and resource metadata tables to
   // replace the ids with names, and a resource only matches when its domain id agrees with the
   // domain row.
   query+=" group by timestamp,domainid,resourceid) inq,"
     +"NVAggregateDomainMetaDataTable_"+Config.getClientId()
     +" as B,NVAggregateResourceMetaDataTable_"+Config.getClientId()
	 +"  as A WHERE INQ.DOMAINID = B.DOMAINID AND INQ.RESOURCEID = A.RESOURCEID AND A.DOMAINID = B.DOMAINID";
	
   // Time ordering makes each resource's rows come out in ascending time during conversion.
   query += " order by timestamp ";
   Log.debugLog(className, "createResourcerendQuery", "", "", "query=>" + query);
   return query;
  }
 
 /**
  * Builds the same query as createDomainTrendQuery without the ssl sums and the
  * secureconnectiontime_avg column; the converter depends on that column being absent to fall back
  * to 0.
  */
 private String createDomainTrendQueryEx(long startTimestamp, long endTimestamp, String paramQuery) {
	String query= "";
   long cavEpochDiff = Config.getCavEpochDiff();
    
   query = "select domainname,resourcename,(timestamp + " + cavEpochDiff + ") as timestamp, "
   +"case when durationtotal > 0 then durationavg/durationtotal else 0 end as duration_avg, durationtotal as duration_count, "
   +"case when redirectiontotal > 0 then redirectionavg/redirectiontotal else 0 end as redirectiontime_avg, "
   +"case when dnstotal > 0 then dnsavg/dnstotal else 0 end as dnstime_avg, "
   +"case when connectiontotal > 0 then connectionavg/connectiontotal else 0 end as connectiontime_avg, "
   +"case when firstbytetotal > 0 then firstbyteavg/firstbytetotal else 0 end as firstbytetime_avg, "
   +"case when responsetotal > 0 then responseavg/responsetotal else 0 end as response_avg "
   +"from (select domainid,resourceid,timestamp, "
   +"sum(duration_avg * duration_count::bigint) as durationavg, sum(duration_count::bigint) as durationtotal, "
   +"sum(redirectiontime_avg * redirectiontime_count::bigint) as redirectionavg, sum(redirectiontime_count::bigint) as redirectiontotal, "
   +"sum(dnstime_avg * dnstime_count::bigint) as dnsavg, sum(dnstime_count::bigint) as dnstotal, "
   +"sum(connectiontime_avg * connectiontime_count::bigint) as connectionavg, sum(connectiontime_count::bigint) as connectiontotal, "
   +"sum(firstbytetime_avg * firstbytetime_count::bigint) as firstbyteavg, sum(firstbytetime_count::bigint) as firstbytetotal, "
   +"sum(response_avg * response_count::bigint) as responseavg, sum(response_count::bigint) as responsetotal from "
   +"nvresourceaggregatetable_"+Config.getClientId()+" where timestamp >= " 
   +startTimestamp+" and timestamp <= "+endTimestamp;

   if(!paramQuery.equals("")){
   query+=paramQuery;
   }
   query+=" group by timestamp,domainid,resourceid) inq,"
    +"NVAggregateDomainMetaDataTable_"+Config.getClientId()
    +" as B,NVAggregateResourceMetaDataTable_"+Config.getClientId()
	+"  as A WHERE INQ.DOMAINID = B.DOMAINID AND INQ.RESOURCEID = A.RESOURCEID AND A.DOMAINID = B.DOMAINID";
	
   query += " order by timestamp ";
   Log.debugLog(className, "createResourceTrendQueryEx", "", "", "query=>" + query);
  return query;	
 }
}
