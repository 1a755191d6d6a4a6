/*
 * Turns a JSON filter request into SQL over per-client tables whose names end in
 * Config.getClientId(), runs it through DBConnectionManager, and returns either a page of
 * NVTransactionDTO rows or a row count. getTransactions(String) parses the JSON into filter
 * objects and then calls either getTransactionCount or getTransactions(filters, limit, offset).
 * Both of those build their SQL with getTransactionQuery and pass it to NVQueryTable.getStnQuery
 * together with a time window. Database failures in those methods are reported as error text on
 * the instance's nvRestStructure, and the count travels through the static transactionCounts.
 * getTransactionMetaData separately lists names from a metadata table.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.dto.NVTransactionDTO;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.ExecutionDateTime;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;
import com.dorrerio.nv.webapi.model.NVRestStructure;
import com.dorrerio.nv.webapi.services.NVQueryTable;
import com.google.gson.Gson;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.postgresql.util.PSQLException;

public class NVTransactionStat
{
  
  /**
   * HTML summary rebuilt by every getTransactionQuery call. It always starts with the start and
   * end time, then gets one ", <b>Label : </b>value" item per active filter, but those items are
   * only added while fromRest is false.
   */
  public String filterCriteria = "";
  
  /**
   * Static, so one count is shared by every instance and thread. It is reset to 0 at the start of
   * each count and set when the count query returns a row.
   */
  public static int transactionCounts=0 ;
  /**
   * Used for name-to-id lookups (page, channel, store name) when building SQL, and to turn each
   * row's page id back into a page name.
   */
  NVReportQuery nvReportQuery = new NVReportQuery();
  String className = "NVTransactionStat";
  /**
   * getTransactions(String) sets this to true and nothing here resets it. Once true, the
   * zero-count early return in getTransactions(filters, limit, offset) is skipped and
   * filterCriteria keeps only the time range.
   */
  boolean fromRest = false;
  /**
   * One structure per instance, returned by getTransactions(String). The query methods write their
   * error messages into it, so a reused instance hands back the same object with earlier values
   * still set.
   */
  NVRestStructure nvRestStructure = new NVRestStructure();
  
  /**
   * Expects numeric "limit" and "offset", a boolean "count", and the objects "timeFilter",
   * "sessionattribute", "storefilter" and "transactionattribute". A missing key or a wrong type
   * raises an exception that the catch below turns into a null return.
   */
  public NVRestStructure getTransactions(String filters)
  {
    fromRest = true;
    NVTimeFilter nvTimeFilter;
    NVTransactionFilters nvTransactionFilters;
    NVSessionAttributeFilter nvSessionAttributeFilter;
    NVStoreFilter nvStoreFilter;
    NVTransactionAttributeFilter nvTransactionAttributeFilter;
    
    
    try
    {
      Gson gson = new Gson();
      Log.debugLog(className, "getTransactions", "", "", "Method starts");

      //Parsing filters
      JSONParser parser = new JSONParser();
      JSONObject jsonObject = (JSONObject) parser.parse(filters);

      // json-simple parses whole numbers as Long, which are converted to int through their decimal
      // text; a value outside int range throws NumberFormatException and the method returns null.
      int limit = Integer.parseInt(((Long) jsonObject.get("limit")).longValue() + "");
      int offset = Integer.parseInt(((Long) jsonObject.get("offset")).longValue() + "");
      // A missing "count" yields a null Boolean, and unboxing it throws; that is caught below.
      boolean count = (Boolean) jsonObject.get("count");

      JSONObject timefilter = (JSONObject) jsonObject.get("timeFilter");
      JSONObject sessionAttributefilter = (JSONObject) jsonObject.get("sessionattribute");
      JSONObject storefilter = (JSONObject) jsonObject.get("storefilter");
      JSONObject transactionAttributefilter = (JSONObject) jsonObject.get("transactionattribute");

      //Parsing Time Filter
      nvTimeFilter = new NVTimeFilter();
      // The time filter is copied field by field as strings, while the other three filter objects
      // are mapped by Gson from their JSON text onto the filter classes' fields.
      nvTimeFilter.setLast((String) timefilter.get("last"));
      nvTimeFilter.setStartTime((String) timefilter.get("startTime"));
      nvTimeFilter.setEndTime((String) timefilter.get("endTime"));

      nvTransactionFilters = new NVTransactionFilters();
      nvTransactionFilters.setTimeFilter(nvTimeFilter);
      
      //Parsing Session Attribute Filter
      nvSessionAttributeFilter = gson.fromJson(sessionAttributefilter.toString(), NVSessionAttributeFilter.class);
      nvTransactionFilters.setSessionAttributeFilter(nvSessionAttributeFilter);
      
      // Only the "name" of the first entry of the "os" array becomes the platform filter,
      // replacing whatever platform the Gson mapping produced. An empty array makes get(0) throw,
      // which ends in a null return.
      if(sessionAttributefilter.get("os")!= null)
      { 
        
          JSONArray osList = (JSONArray)sessionAttributefilter.get("os");
          String osName = (String) ((JSONObject)osList.get(0)).get("name");
          System.out.println("OS"+osName);
          nvSessionAttributeFilter.setPlatform(osName);
          
      }
      
      //Parsing Store Filter
      nvStoreFilter = gson.fromJson(storefilter.toString(), NVStoreFilter.class);
      nvTransactionFilters.setStoreFilter(nvStoreFilter);
      
      //Parsing Transaction Attribute Filter
      nvTransactionAttributeFilter = gson.fromJson(transactionAttributefilter.toString(), NVTransactionAttributeFilter.class);
      nvTransactionFilters.setTransactionFilter(nvTransactionAttributeFilter);

      if(count)
      {
        // Holding the class lock across the count query and the read of the static
        // transactionCounts stops another count request, on any instance, from overwriting the
        // value between those two steps.
        synchronized(NVTransactionStat.class)
        {
       getTransactionCount(nvTransactionFilters);
        nvRestStructure.setCount(transactionCounts);
        }
      }
      
      else
      {
      // List mode: Gson serializes the DTO list to a JSON string, which is stored as the
      // structure's data. Count mode leaves data unset.
      ArrayList<NVTransactionDTO> transactionDTOList = getTransactions(nvTransactionFilters, limit, offset);
      String json = gson.toJson(transactionDTOList);
        nvRestStructure.setData(json);
      }

      return nvRestStructure;
    }
    catch(Exception ex)
    {
      // Any parse, cast or lookup failure, including exceptions thrown by getTransactionQuery in
      // either branch, is logged and the caller receives null rather than an error structure.
      Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
      return null;
    }
  }
  
  /**
   * Runs the paged list query. On the database failure paths it returns an empty list, never null,
   * and records the reason in nvRestStructure's error. Exceptions from getTransactionQuery are
   * thrown before the try and escape to the caller.
   */
  public ArrayList<NVTransactionDTO> getTransactions(NVTransactionFilters nvTransactionFilters, int limit, int offset )
  {
    ArrayList<NVTransactionDTO> nvTransactionDTOs = new ArrayList<NVTransactionDTO>();
    String query = "";
    // Outside REST use, a static count of 0 left by the last getTransactionCount returns early
    // without querying, so on that path the count has to be run first.
    if(transactionCounts==0 && !fromRest) {
      return nvTransactionDTOs;
    }
    
      // getTransactionQuery embeds the window in milliseconds inside the SQL, whereas the window
      // computed below for getStnQuery stays unscaled.
      query = getTransactionQuery(nvTransactionFilters, false, limit, offset);
      
    NVTimeFilter timeFilter = nvTransactionFilters.getTimeFilter();
    NVSessionAttributeFilter nvSessionAttributeFilter = nvTransactionFilters.getSessionAttributeFilter();
    
    try
    { ResultSet resultSet = null;
      

      long startTimeinMs = 0, endTimeinMs = 0, starttime, endtime;
      // With a session id, the window is centred on the id's high 32 bits and spans 7200 units
      // each way instead of using the time filter. For example, id 42949672960000 (10000 × 2^32)
      // >> 32 = 10000 gives 2800 to 17200.
      if(!nvSessionAttributeFilter.getNvSessionId().equals("")){
        
        starttime = (Long.parseLong(nvSessionAttributeFilter.getNvSessionId())>>32) -7200;
        endtime = (Long.parseLong(nvSessionAttributeFilter.getNvSessionId())>>32) +7200;

      }else{
        starttime = timeFilter.getStartTimeStampRelToCavEpoch();
        endtime = timeFilter.getEndTimeStampRelToCavEpoch();
        
    }
      
      String[] tableName = {"nvusertimingtable","rumsessiontable"};
      NVQueryTable nvQueryTable = new NVQueryTable();
      Log.debugLog(className, "getTransactions", "", "", "Query : " + starttime + " : endTime : " + endtime);
      // The window and both base table names go to getStnQuery, and its result is the SQL actually
      // executed.
      resultSet = DBConnectionManager.executeQuery(nvQueryTable.getStnQuery(query,starttime,endtime,tableName));
      
      // A null result set counts as no rows, and no error message is set.
      if(resultSet == null)
        return nvTransactionDTOs;


      return processRSToTransactions(resultSet);
    }

    catch(SQLTimeoutException | PSQLException e)
    {
      // The error text shown to the client depends only on whether the driver's message contains
      // "timeout".
      if(e.getMessage().contains("timeout"))
        nvRestStructure.setError("Error: DB Query Timeout. Try for smaller duration.");
      else
        nvRestStructure.setError("Error: DB Query Failed.");
      Log.stackTraceLog(className, "getTransactions", "", "", "SQLTimeoutException PSQLException -" , e);
      return nvTransactionDTOs;
    }
    catch(SQLException e)
    {
      Log.stackTraceLog(className, "getTransactions", "", "", "SQLException-", e);

      nvRestStructure.setError("Error: DB Query Failed.");
      return nvTransactionDTOs;
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "getTransactions", "", "", "Internal Exception-", e);

      nvRestStructure.setError("Error: Internal Server Error");
      return nvTransactionDTOs;
    }
  }
  
  /**
   * Maps every row of the joined result into a DTO, reading columns by name from both the
   * transaction and session tables. If an exception occurs mid-loop, it is logged and the rows
   * mapped so far are returned, without the rest.
   */
  ArrayList<NVTransactionDTO> processRSToTransactions(ResultSet resultSet)
  {
    Log.debugLog(className, "processRSToTransactions", "", "", "Method starts");
    ArrayList<NVTransactionDTO> nvTransactionDTOs = new ArrayList<NVTransactionDTO>();
    NVTransactionDTO nvTransactionDTO = null;
    
    try
            { 
      while(resultSet.next())
      {
        nvTransactionDTO = new NVTransactionDTO();
        nvTransactionDTO.setSid(resultSet.getBigDecimal("sid"));
        // timestamp is in ms relative to the Dorrerio epoch. Adding the epoch difference in ms
        // gives absolute ms.
        nvTransactionDTO.setStartTime(resultSet.getLong("timestamp") + (Config.getCavEpochDiff() * 1000L));
        nvTransactionDTO.setName(resultSet.getString("actionname"));
        nvTransactionDTO.setDuration(resultSet.getDouble("duration"));
        nvTransactionDTO.setPI(resultSet.getInt("pageinstance"));
        // The timestamp is cut to whole seconds before the epoch difference is added and it is
        // scaled back to ms, so the formatted time drops milliseconds. For example, timestamp
        // 12345 with a difference of 100 gives (12 + 100) × 1000 = 112000.
        nvTransactionDTO.setFormattedStartTime(ExecutionDateTime.convertDateTimeStampToFormattedString(((resultSet.getLong("timestamp")/1000) + Config.getCavEpochDiff())*1000, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneUTCOffset()));
        // Only ff1 == 1 marks a failure; any other value leaves the DTO's default.
        if(resultSet.getInt("ff1") == 1)
          nvTransactionDTO.setFailedTransaction(true);
        // Each row triggers its own page-name lookup through nvReportQuery.
        nvTransactionDTO.setPageName(nvReportQuery.getPageName(resultSet.getInt("pageid"))); 
        nvTransactionDTO.setStringSid(resultSet.getBigDecimal("sid") + "");  
        nvTransactionDTO.setData(resultSet.getString("actiondata"));
        nvTransactionDTO.locationid =(resultSet.getInt("locationid"));
        nvTransactionDTO.browserid = (resultSet.getInt("browserid"));
        nvTransactionDTO.device = (resultSet.getString("devicetype"));
        nvTransactionDTO.deviceType = (resultSet.getString("devicetype"));
        nvTransactionDTO.conType = (resultSet.getString("contype"));
        nvTransactionDTO.screenResolution = (resultSet.getString("screenresolution"));
        nvTransactionDTO.userSegments = (resultSet.getString("segmentmask"));
        nvTransactionDTO.os = (resultSet.getString("platform"));
        nvTransactionDTO.channelid = (resultSet.getInt("channel"));
        nvTransactionDTO.storeid = (resultSet.getInt("storeid"));
        nvTransactionDTO.terminalid = (resultSet.getInt("terminalid"));
        
        // Appending "" turns a SQL NULL into the text "null" rather than a null field; the same
        // applies to browserVersion and clientIp.
        nvTransactionDTO.osVersion = resultSet.getString("mobileosversion")+"";
        nvTransactionDTO.browserVersion = resultSet.getString("mobileappversion")+"";
       
        nvTransactionDTO.clientIp = resultSet.getString("clientip")+""; 

        nvTransactionDTOs.add(nvTransactionDTO);
        
      }
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "processRSToTransactions", "", "", "Exception : ",e);
}

    return nvTransactionDTOs;
  }
  
  
  /**
   * Stores its result in the static transactionCounts instead of returning it. getTransactionQuery
   * runs before the try, so its exceptions reach the caller, while database errors inside the try
   * set a "DB Query Failed" message.
   */
  public void getTransactionCount(NVTransactionFilters nvTransactionFilters)
  {
   String query= getTransactionQuery(nvTransactionFilters, true, 0, 0);
    NVTimeFilter timeFilter = nvTransactionFilters.getTimeFilter();
    NVSessionAttributeFilter nvSessionAttributeFilter = nvTransactionFilters.getSessionAttributeFilter();

    try
    { 
      // Resetting first means a null result set, an empty result or a caught exception all leave
      // the count at 0.
      transactionCounts = 0;
      ResultSet resultSet = null;
      

      long startTimeinMs = 0, endTimeinMs = 0, starttime, endtime;
      if(!nvSessionAttributeFilter.getNvSessionId().equals("")){
        
        starttime = (Long.parseLong(nvSessionAttributeFilter.getNvSessionId())>>32) -7200;
        endtime = (Long.parseLong(nvSessionAttributeFilter.getNvSessionId())>>32) +7200;

      }else{
        starttime = timeFilter.getStartTimeStampRelToCavEpoch();
        endtime = timeFilter.getEndTimeStampRelToCavEpoch();
        
    }
      
      String[] tableName = {"nvusertimingtable","rumsessiontable"};
      NVQueryTable nvQueryTable = new NVQueryTable();
      resultSet = DBConnectionManager.executeQuery(nvQueryTable.getStnQuery(query,starttime,endtime,tableName));
      if(resultSet == null)
        return;
      if(resultSet.next())
      {
        // An unaliased count(*) comes back from PostgreSQL in a column named "count".
        transactionCounts = (resultSet.getInt("count"));
      }
      
    }
    
    catch(Exception e)
    {
      Log.stackTraceLog(className, "getTransactions", "", "", "Exception : ", e);
      nvRestStructure.setError("Error: DB Query Failed.");
    }
    
  }
  
  /**
   * Builds a transaction query on nvusertimingtable_<client> with type = 3 and the time range,
   * plus a session subquery on rumsessiontable_<client> that is filtered only when session or
   * store conditions exist. The two are inner-joined on sid. Count mode wraps the join in count(*)
   * with no order or limit, and every call also rebuilds filterCriteria.
   */
  String getTransactionQuery(NVTransactionFilters nvTransactionFilters, boolean count, int limit, int offset)
  {
    String query = "";
    Log.debugLog(className, "getTransactions", "", "", "Method starts");
    NVTimeFilter timeFilter = nvTransactionFilters.getTimeFilter();
    NVTransactionAttributeFilter transactionAttrFilter = nvTransactionFilters.getTransactionFilter();
    NVSessionAttributeFilter sessionAttrFilter = nvTransactionFilters.getSessionAttributeFilter();
    NVStoreFilter storeFilter = nvTransactionFilters.getStoreFilter();
     long startTimeinMs = 0, endTimeinMs = 0, starttime, endtime;
      if(!sessionAttrFilter.getNvSessionId().equals("")){
        
        // The same window as in the callers, multiplied by 1000 to match the millisecond timestamp
        // column, so the example above becomes 2800000 to 17200000.
        starttime = ((Long.parseLong(sessionAttrFilter.getNvSessionId())>>32) -7200)*1000;
        endtime = ((Long.parseLong(sessionAttrFilter.getNvSessionId())>>32) +7200)*1000;

      }else{
        starttime = timeFilter.getStartTimeStampRelToCavEpoch() * 1000;
        endtime = timeFilter.getEndTimeStampRelToCavEpoch() * 1000;
    }
      
      // The displayed range always comes from the time filter's millisecond values, even when a
      // session id set the query window.
      String startime = ExecutionDateTime.convertDateTimeStampToFormattedString(timeFilter.getStartTimeInMS(), "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneUTCOffset());
      String endtimed = ExecutionDateTime.convertDateTimeStampToFormattedString(timeFilter.getEndTimeInMS(), "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneUTCOffset());

      query = "";
    query += " select * from nvusertimingtable_" + Config.getClientId()
            + " where type = 3 ";

    String condition = "";
      condition += " timestamp" + " >= "+ starttime + " and timestamp <= "+endtime;

    this.filterCriteria = "<b>Start Time : </b>" + startime + ", " + "<b>End Time : </b>" + endtimed;

    // Every session-side filter below appends " and " first whenever this string is already
    // non-empty, so the conditions stay joined correctly in any combination.
    String sessionattrCond="";
    if(!sessionAttrFilter.getNvSessionId().equals(""))
    {
    sessionattrCond+=" sid = "+sessionAttrFilter.getNvSessionId()+ " ";

    }
    if(sessionAttrFilter.getClientip()!=null && !sessionAttrFilter.getClientip().equals("")){
      if(!sessionattrCond.equals(""))
      {
        sessionattrCond+=" and ";
      }
      sessionattrCond+= " clientip = '" + escapeSqlLiteral(sessionAttrFilter.getClientip()) + "' ";
      
    }

    if(!sessionAttrFilter.getBrowser().equals(""))
    {
      if(!sessionattrCond.equals(""))
      {
        sessionattrCond+=" and ";
      }
      // The browser value has the form "id:label". The trimmed id is parsed as a long into SQL and
      // the label is shown in filterCriteria, so "3:Chrome" gives browserid = 3. A non-numeric id
      // throws NumberFormatException.
      sessionattrCond+=" browserid = "+Long.parseLong(sessionAttrFilter.getBrowser().split(":")[0].trim())+" ";
      if(!fromRest)
        this.filterCriteria += ", <b>Browser : </b>" + sessionAttrFilter.getBrowser().split(":")[1];
    }

    if(!sessionAttrFilter.getDevice().equals(""))
    {
      if(!sessionattrCond.equals(""))
      {
        sessionattrCond+=" and ";
      }
      // Free text enters the SQL only through escapeSqlLiteral, which doubles the quotes.
      sessionattrCond+=" devicetype = '"+escapeSqlLiteral(sessionAttrFilter.getDevice())+"' ";

      if(!fromRest)
        this.filterCriteria += ", <b>Device : </b>" + sessionAttrFilter.getDevice();
    }
    
    if(!sessionAttrFilter.getLocation().equals(""))
    {
      if(!sessionattrCond.equals(""))
      {
        sessionattrCond+=" and ";
      }
      // Uses the same "id:label" form as the browser value: the id goes into locationid and the
      // label into the summary.
      sessionattrCond+=" locationid = "+Long.parseLong(sessionAttrFilter.getLocation().split(":")[0].trim())+" ";
      if(!fromRest)
        this.filterCriteria += ", <b>Location : </b>" + sessionAttrFilter.getLocation().split(":")[1];
    }
    
    if(!sessionAttrFilter.getChannel().equals(""))
    {
      if(!sessionattrCond.equals(""))
      {
        sessionattrCond+=" and ";
      }
      sessionattrCond+=" channel = "+  nvReportQuery.getChannelId(sessionAttrFilter.getChannel()) + " ";
      if(!fromRest)
        this.filterCriteria += ", <b>Channel : </b>" + sessionAttrFilter.getChannel();
    }
    
    if(!sessionAttrFilter.getPlatform().equals(""))
    { 
      if(!sessionattrCond.equals(""))
    {
      sessionattrCond+=" and ";
    }
      String platform = sessionAttrFilter.getPlatform();
      // "name&version" matches both platform and mobileosversion exactly, so "Android & 10" gives
      // platform = 'Android' and mobileosversion = '10'. A value without "&" is compared
      // case-insensitively. In both cases the name is URI-encoded first, so it is compared in the
      // encoded form.
      if(platform.indexOf("&") > -1)
    {
        sessionattrCond += " platform = '" + escapeSqlLiteral(encodeURIComponent(platform.split("&")[0].trim())) + "' and mobileosversion = '" + escapeSqlLiteral(platform.split("&")[1].trim()) + "' ";
        if(!fromRest)    
        this.filterCriteria += ", <b>Platform : </b>" + platform.split("&")[0].trim() + " (" + platform.split("&")[1].trim() + ")";
    }
      else
    {
        sessionattrCond += " LOWER(platform) = LOWER('" + escapeSqlLiteral(encodeURIComponent(platform)) + "') ";
        if(!fromRest)    
        this.filterCriteria += ", <b>Platform : </b>" + platform;
    }
    }
    // A store name is converted to an id and wins over a numeric store id. The id is used only
    // when the name is empty and the id is greater than 0.
    if(!storeFilter.getStoreName().equals("")){
      if(!sessionattrCond.equals("")){
        sessionattrCond+=" and ";
      }
      sessionattrCond+=" storeid = "+nvReportQuery.getConvertStoreNameToId(storeFilter.getStoreName())+" ";
        if(!fromRest)
        this.filterCriteria += ", <b>Store Name : </b>" + storeFilter.getStoreName();
    }
    
     if(storeFilter.getStoreId()>0&&storeFilter.getStoreName().equals("")){
      if(!sessionattrCond.equals("")){
        sessionattrCond+=" and ";
      }
      sessionattrCond+=" storeid = "+storeFilter.getStoreId()+" ";
        if(!fromRest)
        this.filterCriteria += ", <b>Store Id : </b>" + storeFilter.getStoreId();
    }
     
     
     // Terminal and associate ids count as unset only below 0, so 0 is a real filter value.
     if(storeFilter.getTerminalId()>-1){
      if(!sessionattrCond.equals("")){
        sessionattrCond+=" and ";
      }
      sessionattrCond+=" terminalid = "+storeFilter.getTerminalId()+" ";
        if(!fromRest) 
        this.filterCriteria += ", <b>Terminal Id : </b>" + storeFilter.getTerminalId();
    }
     
      if(storeFilter.getAssociateId()>-1){
      if(!sessionattrCond.equals("")){
        sessionattrCond+=" and ";
      }
      sessionattrCond+=" ff1 = "+storeFilter.getAssociateId()+" ";
        if(!fromRest)  
        this.filterCriteria += ", <b>Associate Id : </b>" + storeFilter.getAssociateId();
    }
      
    
    String sessionAttrQuery = "";
    // The session subquery bounds sessionstarttime in seconds. Its lower bound reaches 7200
    // earlier than the transaction window, so sessions that began shortly before the window still
    // join: with a start of 2800000 ms the bound is 2800 − 7200 = −4400.
    if(!sessionattrCond.equals("")){
      sessionAttrQuery = "select * from rumsessiontable_" + Config.getClientId()
      + " where sessionstarttime >= "+(starttime/1000-7200)+" and sessionstarttime <= "+endtime/1000+" and "+sessionattrCond;
      
    }else{
      sessionAttrQuery = "select * from rumsessiontable_" + Config.getClientId();

    }

         String transactionattrcond ="";

    Log.debugLog(className, "getTransactions", "", "", "transaction name"+transactionAttrFilter.getTransactionName());
    // "Overall" adds no SQL condition but is still listed in filterCriteria, so it behaves as "all
    // names".
    if(!transactionAttrFilter.getTransactionName().equals(""))
    {
      if(!transactionattrcond.equals("") && !transactionAttrFilter.getTransactionName().equals("Overall"))
      {
        transactionattrcond+=" and ";
      }
      if(!transactionAttrFilter.getTransactionName().equals("Overall"))
       transactionattrcond+=" actionname = '"+escapeSqlLiteral(transactionAttrFilter.getTransactionName())+"' ";
      if(!fromRest)
        this.filterCriteria += ", <b>Transaction Name : </b>" + transactionAttrFilter.getTransactionName();
    }

    // With both operands the condition is an inclusive range ("100" and "500" give duration >= 100
    // and duration <= 500). Otherwise the operator and operand1 are used, for example > 250.
    // Operators and numbers pass through comparisonOperator and numericLiteral, which throw on
    // anything else.
    if(!transactionAttrFilter.getDuration().getOperand1().equals(""))
    {
      if(!transactionattrcond.equals(""))
      {
        transactionattrcond+=" and ";
      }
      if(!transactionAttrFilter.getDuration().getOperand2().equals(""))
      {
        transactionattrcond+=" duration >= "+numericLiteral(transactionAttrFilter.getDuration().getOperand1())+" and duration <= "+numericLiteral(transactionAttrFilter.getDuration().getOperand2());
        if(!fromRest)
          this.filterCriteria += ", <b>Duration : </b>" + transactionAttrFilter.getDuration().getOperand1() + " - " + transactionAttrFilter.getDuration().getOperand2() + " (ms)";
      }
      else
      {
         transactionattrcond+=" duration "+comparisonOperator(transactionAttrFilter.getDuration().getOperator()) + " "+numericLiteral(transactionAttrFilter.getDuration().getOperand1())+" ";
         if(!fromRest)
          this.filterCriteria += ", <b>Duration : </b>" + transactionAttrFilter.getDuration().getOperator() + " " + transactionAttrFilter.getDuration().getOperand1() + " (ms)";
      }
    }

    if(transactionAttrFilter.isFailedTransaction()){
      if(!transactionattrcond.equals(""))
      {
        transactionattrcond+=" and ";
      }
      transactionattrcond += " ff1 = 1 ";
      if(!fromRest)
        this.filterCriteria += ", <b>Failed Transaction(s)</b>";
    }
    
    
    // The page comes from the session filter but is matched against the transaction table's pageid
    // column.
    if(!sessionAttrFilter.getPage().equals("")){
      
      if(!transactionattrcond.equals("")){
      transactionattrcond+=" and ";
      }
      transactionattrcond += " pageid = "+  nvReportQuery.getPageId(sessionAttrFilter.getPage()) + " ";
      if(!fromRest)
        this.filterCriteria += ", <b>Page : </b>" + sessionAttrFilter.getPage();
      
    }

    query = query + " and "+ condition;
    if(!transactionattrcond.equals(""))
    {
      query+= " and " + transactionattrcond;
    }

    String transactionQuery = query;
    String sessionQuery = sessionAttrQuery;

    String orderBy =" order by timeStamp" ;
    // Any sortBy other than "duration" keeps the timestamp order.
    if(transactionAttrFilter.getSortBy().equals("duration")){
      orderBy ="order By inq1.duration";
    }
    //Apply limit on Query
    String limitQuery = "";
    // Limit and offset are applied only in list mode, and after the ordering, so paging follows
    // the chosen sort.
    if (!count ) {
      limitQuery = " limit " + limit + " offset " + offset;
    }
    if(!sessionQuery.equals("")&&!count )
    {

      query = " select * from ("+transactionQuery+") as inq1 inner join ("+sessionQuery+") as inq2 on inq1.sid = inq2.sid " + orderBy  + limitQuery;
    } 
    else if (!sessionQuery.equals("") && count)
    {
      query = " select count(*) from ("+transactionQuery+") as inq1 inner join ("+sessionQuery+") as inq2 on inq1.sid = inq2.sid " + limitQuery;

    }
    else
    {
      if(count)
      query = transactionQuery.replace("*", " count(*) ");
      else
         query = transactionQuery+orderBy+limitQuery;
    }
    return query;
  }
  
  /**
   * Returns the names from nvdynamicmetadatatable_<client> whose entity_type is 209. Any exception
   * is swallowed without logging and gives an empty list.
   */
  public static ArrayList<String> getTransactionMetaData()
  {
    ArrayList<String> transactionNames = new ArrayList<String>();
    String query = "SELECT name from nvdynamicmetadatatable_" + Config.getClientId() + " where entity_type = 209";
    try
    {
      ResultSet resultSet = null;
     
      resultSet = DBConnectionManager.executeQuery(query);
      if(resultSet == null)
        return transactionNames;
    
      return getTransactionListNames(resultSet);
    }
    
    catch(Exception e)
    {
    }
    return transactionNames;
    
  }
  
  /**
   * Reads the "name" column of every row. If an exception occurs, it is logged and the names read
   * so far are returned.
   */
  public static ArrayList<String> getTransactionListNames(ResultSet resultSet)
  {
    ArrayList<String> transactionNames = new ArrayList<String>();
    
    try
            { 
      while(resultSet.next())
      {
        transactionNames.add(resultSet.getString("name"));
      }
    }
    catch(Exception e)
    {
      Log.stackTraceLog("NVTransactionStat", "processRSToTransactions", "", "", "Exception : ",e);
}

    return transactionNames;
  }
  
  /**
   * Post-processes NVUtils.encodeAll output: "+" becomes "%20", and %21, %27, %28, %29 and %7E are
   * turned back into ! ' ( ) ~. If encoding throws, the input is returned unchanged.
   */
  public String encodeURIComponent(String str)
  {
    String result = null;

    try
    {
      result = NVUtils.encodeAll(str).replaceAll("\\+", "%20").replaceAll("\\%21", "!").replaceAll("\\%27", "'")
       .replaceAll("\\%28", "(").replaceAll("\\%29", ")").replaceAll("\\%7E", "~");
    }
    catch (Exception e) {
      result = str;
    }
    return result;
  }
  
  // Doubles single quotes so a value can sit inside a quoted SQL literal
  private static String escapeSqlLiteral(String value)
  {
    // Null passes through as null, and for example O'Brien becomes O''Brien.
    if(value == null)
      return null;
    return value.replace("'", "''");
  }
  
  // Parses a numeric filter value and renders it as a plain SQL number
  private static String numericLiteral(String value)
  {
    // BigDecimal rejects non-numeric text with NumberFormatException, and toPlainString avoids
    // exponent form, so "1e3" becomes "1000".
    return new java.math.BigDecimal(value.trim()).toPlainString();
  }
  
  // Accepts only SQL comparison operators
  private static String comparisonOperator(String operator)
  {
    // Null or padded input is trimmed first. Any other operator throws IllegalArgumentException
    // from getTransactionQuery, which both callers call before their try blocks, so
    // getTransactions(String) catches it and returns null.
    String op = operator == null ? "" : operator.trim();
    switch(op)
    {
      case "=":
      case "<":
      case ">":
      case "<=":
      case ">=":
      case "!=":
      case "<>":
        return op;
      default:
        throw new IllegalArgumentException("Unsupported operator: " + operator);
    }
  }
  
}
