/*
 * Reads JavaScript error records from per-client PostgreSQL tables and turns them into DTO lists
 * or counts for the web API. getJSErrorList fetches the raw rows of one session. getJSErrors and
 * getJSErrorsDetails parse a JSON filter, append one SQL predicate per recognised key into a
 * shared filter string, then run either a row query or a count(*) wrapper, chosen by the "count"
 * flag. ID and column lists are checked against fixed regular expressions before being spliced in,
 * and OS filters are built by getOsQuery with getOSVersion, getPlatform and the include/exclude
 * builders. Every query first runs through NVQueryTable.getStnQuery and falls back to the plain
 * text when that yields no result set.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.dto.NVJSErrorDTO;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.ExecutionDateTime;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;
import com.dorrerio.nv.webapi.model.NVJSErrorRestDTO;
import com.dorrerio.nv.webapi.model.NVRestStructure;
import com.dorrerio.nv.webapi.services.NVQueryTable;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.postgresql.util.PSQLException;

public class NVJSError
{
  /**
   * Tag passed as the first argument to every Log call in this class.
   */
  private String className = "NVJSError";

  /**
   * Accepts a comma-separated list whose items are optionally negative integers or single-quoted
   * tokens of letters, digits, underscores, spaces, dots and hyphens, with optional spaces around
   * items. For example "3, -1,'home page'" matches, while "3;1" or an empty string does not,
   * because String.matches requires the whole value to fit.
   */
  private static final String ID_LIST_PATTERN = "\\s*(-?\\d+|'[\\w .-]*')\\s*(,\\s*(-?\\d+|'[\\w .-]*')\\s*)*";

  /**
   * Accepts a comma-separated list of identifiers that start with a letter or underscore and may
   * contain dots, such as "pageid, b.browserid". It guards the "groups" key, whose value becomes
   * both select and group by columns.
   */
  private static final String COLUMN_LIST_PATTERN = "\\s*[A-Za-z_][\\w.]*\\s*(,\\s*[A-Za-z_][\\w.]*\\s*)*";

  /**
   * One instance per NVJSError object; each query below is passed to its getStnQuery together with
   * the time window and base table names before execution.
   */
  NVQueryTable nvquerytable = new NVQueryTable();
 
  /**
   * Gets the client id.
   *
   * @return the client id
   */
  private String getClientId()
  {
    
    // Trimmed so surrounding whitespace in the configured id does not end up in the table name;
    // getJSErrors and getJSErrorsDetails read Config.getClientId directly without trimming.
    return Config.getClientId().trim();
  }

  /**
   * Returns the value unchanged when the whole string fits the pattern, and throws
   * IllegalArgumentException for null or non-matching input. In getJSErrors that exception reaches
   * the generic catch and becomes the internal error message; in getJSErrorsDetails it is only
   * logged.
   */
  private String checkFilterValue(String value, String pattern)
  {
    if (value == null || !value.matches(pattern))
      throw new IllegalArgumentException("Invalid filter value");
    return value;
  }
  
  /**
   * Gets the JS errors list.
   *
   * @param sid the sid
   * @param pageInstance the page instance
   * @param duration the duration
   * @return the JS errors list
   */
  public ArrayList<NVJSErrorDTO> getJSErrorList(BigDecimal sid, int pageInstance, String duration) {

    Log.debugLog(className, "getJSError", "", "", "Method starts");
    String query = "";
    ResultSet resultSet = null;
    ArrayList<NVJSErrorDTO> resultList = new ArrayList<NVJSErrorDTO>();
    // Times are seconds relative to the CavEpoch base (the row mapping below adds getCavEpochDiff
    // and multiplies by 1000). The window opens one minute before the session start and closes
    // duration plus ten minutes later; a start of 1000 with duration "300" gives 940 to
    // 940+300+600 = 1840. These lines run outside the try, so a non-numeric duration throws
    // NumberFormatException to the caller.
    long startTimeStampRelToCavEpoch = (NVUtils.getSessionStartTimeFromSID(sid.toString())) - 60;
    long endTimeStampRelToCavEpoch = startTimeStampRelToCavEpoch + (Integer.parseInt(duration)) + 10 * 60;
     query = "select sid, pageid, pageinstance, channelid, timestamp, jserrorid, filename, linenumber, col ,errormessage , stacktrace"
      		+ "  from nvjserrortable_"+getClientId() + " where sid=" + sid + " and " + "timestamp >= " + startTimeStampRelToCavEpoch + " and  " + "timestamp <= " + endTimeStampRelToCavEpoch ;                                                                                                     
    
    // -1 means every page instance of the session; any other value narrows the rows to that one
    // instance.
    if (pageInstance != -1) {

      query = query + " and pageinstance = "+ pageInstance;
    }
    
    Log.debugLogAlways(className, "getJSError", "", "", "Query - " + query);
    
    String resultStr = "";
    long recordCount = 0;

    try {
      long queryStartTime = 0;
      // Base table name handed to getStnQuery along with the window.
      String[] dataTableNames = {"nvjserrortable"};
      queryStartTime = System.currentTimeMillis();
      // The measured time includes building the rewritten query as well as executing it;
      // getStnQuery is called again with the same arguments only to log the text.
      ResultSet errorRows = DBConnectionManager.executeQuery(nvquerytable.getStnQuery(query, startTimeStampRelToCavEpoch, endTimeStampRelToCavEpoch, dataTableNames));
      long queryTime = System.currentTimeMillis() - queryStartTime;
      long duration1 = endTimeStampRelToCavEpoch - startTimeStampRelToCavEpoch;
      Log.queryDurationLog(className, "getJSError", duration1, queryTime, nvquerytable.getStnQuery(query, startTimeStampRelToCavEpoch, endTimeStampRelToCavEpoch, dataTableNames));
      
      // A null result from the rewritten query triggers one retry with the plain query text; if
      // that is also null the method returns an empty list.
      if (errorRows == null){
        errorRows = DBConnectionManager.executeQuery(query);
      }

      if(errorRows != null)
      {

        while(errorRows.next()) 
        {

          NVJSErrorDTO dto = new NVJSErrorDTO();
          dto.setSid((errorRows.getBigDecimal("sid")));
          dto.setPageid((errorRows.getInt("pageid")));
          dto.setPageinstance((errorRows.getInt("pageinstance")));
          dto.setChannelid((errorRows.getInt("channelid")));
          // Stored timestamps are seconds offset from the CavEpoch base; adding getCavEpochDiff
          // and multiplying by 1000 gives the millisecond value formatted as dd/MM/yy HH:mm:ss in
          // the system UTC offset.
          dto.setTimestamp((ExecutionDateTime.convertDateTimeStampToFormattedString((errorRows.getLong("timestamp")+Config.getCavEpochDiff())*1000, "dd/MM/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneUTCOffset())));
          dto.setJserrorid(errorRows.getInt("jserrorid"));
          dto.setFilename(errorRows.getString("filename"));
          dto.setLinenumber(errorRows.getInt("linenumber"));
          dto.setCol(errorRows.getInt("col"));
          dto.setErrormessage(errorRows.getString("errormessage"));
          dto.setStacktrace(errorRows.getString("stacktrace"));
          resultList.add(dto);
        }
      }
      
    } catch (Exception e) {

      // Any failure, including a SQLException part way through the rows, is only logged; the
      // caller gets whatever rows were added before it, possibly none.
      Log.stackTraceLog(className, "getJSError", "", "", "Exception : ", e);
    }
    
    return resultList;
  }
  

  /**
   * Gets the JS errors.
   *
   * @param filter the filter
   * @return the JS errors
   */
  public NVRestStructure getJSErrors(String filter){
    
    // Builds a grouped summary: each result row is one distinct combination of file without its
    // query string, line, column, message and either pageid or the caller's grouping columns, with
    // its occurrence count, ordered by count descending. With "count" absent or true, only the
    // number of such groups is returned through setCount; with false, the rows go into setData and
    // setCount gets their number. Failures set an error text instead of throwing.
    NVReportQuery nvreportquery = new NVReportQuery();
    // Used untrimmed to form the nvjserrortable_ and rumsessiontable_ names.
    String clientId = Config.getClientId();
    
    Log.debugLog(className, "getJSErrors", "", "", "Method starts");
    Gson gson = new Gson();
    NVRestStructure nvRestStructure = new NVRestStructure();
    try{
      JSONObject obj = (JSONObject) new JSONParser().parse(filter);
      NVTimeFilter timeFilter = new NVTimeFilter();
      // Without a "timeFilter" key the NVTimeFilter defaults decide the window. A "last" of "" or
      // "Custom" takes explicit startTime and endTime strings, and any other value is passed to
      // setLast. A missing "last" key leaves last null, so the equals call throws and the request
      // ends with the internal error.
      if (obj.containsKey("timeFilter")) {
        JSONObject json = (JSONObject) obj.get("timeFilter");
        String last = (String) json.get("last");
        if (last.equals("") || last.equals("Custom")) {
          String startTime = (String) json.get("startTime");
          String endTime = (String) json.get("endTime");
          timeFilter.setStartTime(startTime);
          timeFilter.setEndTime(endTime);
        } else {
          timeFilter.setLast(last);
        }
      }
      
      long startTimeStampRelToCavEpoch = timeFilter.getStartTimeStampRelToCavEpoch();
      long endTimeStampRelToCavEpoch = timeFilter.getEndTimeStampRelToCavEpoch();
      String pageNameFilter = "";
      // Set by every filter that needs the session table b joined, which chooses between the
      // joined and single-table query shapes when no groups are given. The pageid, excludePage and
      // channel filters use only a. columns and leave it false.
      boolean querRequire = false;
      // An explicit pageid list wins over pageName; a name is resolved through
      // NVReportQuery.getPageIdesFromName and spliced in without the pattern check.
      if (obj.containsKey("pageid") && obj.get("pageid") != null) {
        pageNameFilter = pageNameFilter + " and a.pageid in ( " + checkFilterValue((String) obj.get("pageid"), ID_LIST_PATTERN) + ")" ;
      } else if (obj.containsKey("pageName") && obj.get("pageName") != null) {
        pageNameFilter = pageNameFilter + " and a.pageid in ( " + (nvreportquery.getPageIdesFromName((String) obj.get("pageName"))) + ") ";
      }

      if (obj.containsKey("excludePage") && obj.get("excludePage") != null) {
        pageNameFilter = pageNameFilter + " and a.pageid not  in ( " + checkFilterValue((String) obj.get("excludePage"), ID_LIST_PATTERN) + ") ";
      }

      // excludeLocation, locationid and locations are each applied when present, so include and
      // exclude lists combine with AND.
      if (obj.containsKey("excludeLocation") && obj.get("excludeLocation") != null) {
        pageNameFilter = pageNameFilter + " and b.locationid not in (" + checkFilterValue((String) obj.get("excludeLocation"), ID_LIST_PATTERN) + ") ";
        querRequire = true;
      }
      
      // "os" and "excludeOS" are arrays of objects with "name" and "version"; getOsQuery turns
      // each into a parenthesised platform predicate, or an empty string for an empty array.
      if (obj.containsKey("os") && obj.get("os") != null) {
        
        JSONArray array = (JSONArray)obj.get("os");
        pageNameFilter = pageNameFilter + getOsQuery(array, "include");
        querRequire = true;
      }

      if (obj.containsKey("excludeOS") && obj.get("excludeOS") != null) {
        
        JSONArray array = (JSONArray)obj.get("excludeOS");
        pageNameFilter = pageNameFilter + getOsQuery(array, "exclude");
        querRequire = true;
      }

      // Matches the exact file name or the same name followed by a literal '?' and anything after
      // it, so "app.js" also covers "app.js?v=2". Single quotes are doubled for the SQL literal.
      if (obj.containsKey("filename") && obj.get("filename") != null) {
        
        String fileName = ((String) obj.get("filename")).replaceAll("'","''");
        pageNameFilter = pageNameFilter + " and ( a.filename like '"+fileName+"?%'"+ "or a.filename = '"+fileName+"')";  
        querRequire = true;
      }
      // Exact match on the message after doubling single quotes.
      if (obj.containsKey("errorMessage") && obj.get("errorMessage") != null) {
        
        String message = (String)obj.get("errorMessage");
        String escapedMessage = message.replaceAll("'","''");
        pageNameFilter = pageNameFilter + " and a.errormessage  =  '" +escapedMessage+"'";  
        querRequire = true;
      }
      
      if (obj.containsKey("locationid") && obj.get("locationid") != null) {
        pageNameFilter = pageNameFilter + " and b.locationid in (" + checkFilterValue((String) obj.get("locationid"), ID_LIST_PATTERN) + ") ";
        querRequire = true;
      }
      if (obj.containsKey("devices") && obj.get("devices") != null) {
        pageNameFilter = pageNameFilter + " and b.devicetype in (" + checkFilterValue((String) obj.get("devices"), ID_LIST_PATTERN) + ") ";
        querRequire = true;
      }
      if (obj.containsKey("locations") && obj.get("locations") != null) {
        pageNameFilter = pageNameFilter + " and b.locationid in (" + checkFilterValue((String) obj.get("locations"), ID_LIST_PATTERN) + ") ";
        querRequire = true;
      }
      if (obj.containsKey("excludeBrowser") && obj.get("excludeBrowser") != null) {
        pageNameFilter = pageNameFilter + " and b.browserid not in (" + checkFilterValue((String) obj.get("excludeBrowser"), ID_LIST_PATTERN) + ") ";
        querRequire = true;
      }
      // browserid takes precedence over browsers; only one of the two is applied.
      if (obj.containsKey("browserid") && obj.get("browserid") != null) {

        pageNameFilter = pageNameFilter + " and b.browserid in (" + checkFilterValue((String) obj.get("browserid"), ID_LIST_PATTERN) + ") ";
        querRequire = true;
      } else if (obj.containsKey("browsers") && obj.get("browsers") != null) {
        pageNameFilter = pageNameFilter + " and b.browserid in (" + checkFilterValue((String) obj.get("browsers"), ID_LIST_PATTERN) + ") ";
        querRequire = true;
      }
      if (obj.containsKey("browserVersion") && obj.get("browserVersion") != null) {
        // browserVersion is compared against b.mobileappversion as a quoted literal.
        pageNameFilter = pageNameFilter + " and b.mobileappversion = '" + ((String) obj.get("browserVersion")).replaceAll("'","''") + "' ";
        querRequire = true;
      }
      
      // A numeric channels list wins over a channel name resolved through getChannelId.
      if (obj.containsKey("channels") && obj.get("channels") != null) {
        pageNameFilter = pageNameFilter + " and a.channelid in (" + checkFilterValue((String) obj.get("channels"), ID_LIST_PATTERN) + ") ";
      } else if (obj.containsKey("channel") && obj.get("channel") != null) {
        pageNameFilter = pageNameFilter + " and a.channelid in (" + (nvreportquery.getChannelId((String) obj.get("channel"))) + ") ";
      }
      //resolve the user segment id from its name
      if (obj.containsKey("userSegment") && obj.get("userSegment") != null) {
              int segmentId = nvreportquery.getUserSegmentIdFromName((String) obj.get("userSegment"));
              //Include only if segmentID is not 0
              if(segmentId != 0) {
                int[] includeSegmentIds = new int[1];
                includeSegmentIds[0] = segmentId;
                // The mask table and the single chosen id go to NVUtils.getSegmentFilterStr, whose
                // text follows "b.segmentmask".
                int[] segmentMasks = NVDataContainer.getUserSegmentMaskValue();
                pageNameFilter += " and b.segmentmask "+ NVUtils.getSegmentFilterStr(segmentMasks, includeSegmentIds);
              }
             // Set even when no segment predicate was added, so a name that resolves to 0 still
             // forces the joined query shape.
             querRequire = true; 
      }
      if (obj.containsKey("userSegments") && obj.get("userSegments") != null) {
              String includeSementIds = (String)obj.get("userSegments");
              int[] segmentMasks = NVDataContainer.getUserSegmentMaskValue();
              
              // Expects plain comma-separated integers such as "2,5"; an item with a space, as in
              // "2, 5", makes parseInt throw and the request ends with the internal error message.
              String[] includeSegmentIdsStr = includeSementIds.split(",");
              
              int[] includeSegmentIds = new int[includeSegmentIdsStr.length];
              
              for(int i=0; i<includeSegmentIdsStr.length; i++) {
                includeSegmentIds[i] = Integer.parseInt(includeSegmentIdsStr[i]); 
              }

              pageNameFilter += " and b.segmentmask "+ NVUtils.getSegmentFilterStr(segmentMasks, includeSegmentIds);
              querRequire = true; 
      }
      // Compared case-insensitively against b.platform.
      if (obj.containsKey("OS") && obj.get("OS") != null) {
        pageNameFilter = pageNameFilter + " and LOWER(b.platform)=LOWER('" + ((String) obj.get("OS")).replaceAll("'","''") + "') ";
        querRequire = true;
      }
      if (obj.containsKey("OSVersion") && obj.get("OSVersion") != null) {
        pageNameFilter = pageNameFilter + " and b.mobileosversion = '" + ((String) obj.get("OSVersion")).replaceAll("'","''") + "' ";
        querRequire = true;
      }
      

      // Defaults to true, so a filter without "count" gets only a total; the value must be a JSON
      // boolean or the cast fails.
      boolean count = true;
      if (obj.containsKey("count") && obj.get("count") != null) {
        count = (Boolean) obj.get("count");
      }

      long limit = 0;
      long offset = 0;
      // json-simple yields Long for integer numbers; a string such as "50" makes the cast throw
      // and is parsed instead. A limit of 0 disables paging, and offset is then ignored.
      if (obj.containsKey("limit") && obj.get("limit") != null) {
        try{
          limit = (Long) obj.get("limit");
        } catch(Exception e){
          limit = Long.parseLong((String) obj.get("limit"));
        }
      }
      // offset must be a JSON number; it is only used when limit is non-zero.
      if (obj.containsKey("offset") && obj.get("offset") != null) {
        offset = (Long) obj.get("offset");
      }
      
      String query = "";

      //page groups
      String pageGroup = (String) obj.get("groups");
      // A non-empty "groups" value switches to grouping by the caller's columns in place of
      // pageid.
      if (pageGroup != null && !pageGroup.equals("")) {
        //column list used for grouping
        String pageGroupColumnPredicats = checkFilterValue((String) obj.get("groups"), COLUMN_LIST_PATTERN);

        if (!count) {
          // The caller's columns are added to both select and group by. sessionstarttime is
          // bounded from two hours (7200 seconds) before the window start up to the window end,
          // which admits sessions that began before the window. "order by count desc" sorts on the
          // count(*) column, named count.
          query = "select errormessage, " + pageGroupColumnPredicats + ""
              + ",split_part(filename, '?', 1) as filename2, linenumber, col, count(*) from nvjserrortable_"+clientId + " a left join " + "rumsessiontable_"+clientId + " b on a.sid = b.sid where " + "timestamp >= " + startTimeStampRelToCavEpoch
              + " and " + "timestamp <= " + endTimeStampRelToCavEpoch + " and sessionstarttime >= " + (startTimeStampRelToCavEpoch - 2 * 3600) + " and sessionstarttime <= "
              + endTimeStampRelToCavEpoch + " " + pageNameFilter + " group by filename2, linenumber, col, errormessage," + pageGroupColumnPredicats + " order by count desc ";

          // Paging applies only with a non-zero limit; offset 20 with limit 10 returns groups 21
          // to 30 in count order.
          if (limit != 0) {
            query += " offset " + offset + " limit " + limit;
          }

          Log.debugLog(className, "getJSErrors", "", "", "JSError query : " + query);

          ResultSet resultSet = null;
          ArrayList<NVJSErrorRestDTO> resultList = new ArrayList<NVJSErrorRestDTO>();
          String[] dataTableNamesStr = {"nvjserrortable"};

          resultSet = DBConnectionManager.executeQuery(nvquerytable.getStnQuery(query, startTimeStampRelToCavEpoch, endTimeStampRelToCavEpoch, dataTableNamesStr));

          if (resultSet == null){
            resultSet = DBConnectionManager.executeQuery(query);
          }

          if (resultSet != null) {
            NVJSErrorRestDTO nvJSErrorDTO;
            while (resultSet.next()) {
              nvJSErrorDTO = new NVJSErrorRestDTO();
              // pageid, browserid, platform, mobileappversion and mobileosversion are in the
              // result only when named in "groups"; reading an absent column throws, so each falls
              // back to "All".
              try{
                nvJSErrorDTO.page = nvreportquery.getPageName(Integer.parseInt(resultSet.getString("pageid")));
              } catch(Exception e){
                nvJSErrorDTO.page = "All";
              }
              nvJSErrorDTO.errormessage = (resultSet.getString("errormessage"));
              nvJSErrorDTO.filename = (resultSet.getString("filename2"));
              nvJSErrorDTO.line = (resultSet.getLong("linenumber"));
              nvJSErrorDTO.col = ((resultSet.getLong("col")));
              nvJSErrorDTO.count = (resultSet.getLong("count"));
              try {
                nvJSErrorDTO.browserid = (resultSet.getString("browserid"));
              } catch(Exception e){
                nvJSErrorDTO.browserid = "All";
              }
              try {
                // The platform text is decoded with NVUtils.decodeAll and mapped through
                // NVReportQuery.getOSId before storing.
                nvJSErrorDTO.platform = nvreportquery.getOSId(NVUtils.decodeAll(resultSet.getString("platform")));
              } catch(Exception e){
                nvJSErrorDTO.platform = "All";
              }
              try {
                nvJSErrorDTO.mobileappversion = (resultSet.getString("mobileappversion"));
              } catch(Exception e){
                nvJSErrorDTO.mobileappversion = "All";
              }
              try {
                nvJSErrorDTO.mobileosversion = (resultSet.getString("mobileosversion"));
              } catch(Exception e){
                nvJSErrorDTO.mobileosversion = "All";
              }
              resultList.add(nvJSErrorDTO);
            }
          }
          String json1 = (new Gson()).toJson(resultList);
          Log.debugLog(className, "getJSErrors", "", "", "JSErrors Count : " + resultList.size());
          String json = gson.toJson(resultList);
          nvRestStructure.setData(resultList);
          // The count here is the number of rows on this page, not the overall total; the total
          // comes from a request with count true.
          nvRestStructure.setCount(resultList.size());
        }
        else {
          // Wraps the same grouped query and counts its rows, so the result is the number of
          // distinct groups, not of errors. Five errors falling into three groups give 3. No
          // paging is applied.
          query = "Select count(*) from (select errormessage, " + pageGroupColumnPredicats
              + ",split_part(filename, '?', 1) as filename2, linenumber, col, count(*) from nvjserrortable_"+clientId + " a left join " + "rumsessiontable_"+clientId + " b on a.sid = b.sid where " + "timestamp >= " + startTimeStampRelToCavEpoch
              + " and " + "timestamp <= " + endTimeStampRelToCavEpoch + " and sessionstarttime >= " + (startTimeStampRelToCavEpoch - 2 * 3600) + " and sessionstarttime <= "
              + endTimeStampRelToCavEpoch + " " + pageNameFilter + " group by filename2, linenumber, col, errormessage," + pageGroupColumnPredicats + " order by count desc) as count";

          Log.debugLog(className, "getJSErrors", "", "", "JSError query : " + query);

          ResultSet resultSet = null;
          ArrayList<NVJSErrorRestDTO> resultList = new ArrayList<NVJSErrorRestDTO>();
          // This count path names both base tables to getStnQuery, unlike the row path above.
          String[] dataTableNamesStr = {"nvjserrortable","rumsessiontable"};

          resultSet = DBConnectionManager.executeQuery(nvquerytable.getStnQuery(query, startTimeStampRelToCavEpoch, endTimeStampRelToCavEpoch, dataTableNamesStr));

          if (resultSet == null){
            resultSet = DBConnectionManager.executeQuery(query);
          }

          Log.debugLog(className, "getJSErrors", "", "", "JSErrors Count : " + resultList.size());
          long recCount=0; 
            // Reads the single count(*) value from column 1; with no row the count stays 0.
            if (resultSet.next()) {
              recCount = resultSet.getLong(1);
            }
            nvRestStructure.setCount(recCount);
        }
      } else {
        if (!count) {
          // With session-table filters, the error table is left-joined to rumsessiontable on sid
          // and sessions are bounded as above. The where clause on sessionstarttime then drops
          // errors with no matching session row. Otherwise only nvjserrortable is queried and no
          // session bound applies.
          if (querRequire) {
            query = "select errormessage, pageid,split_part(filename, '?', 1) as filename2, linenumber, col, count(*) from nvjserrortable_"+clientId + " a left join " + "rumsessiontable_"+clientId + " b on a.sid = b.sid where " + "timestamp >= "
                + startTimeStampRelToCavEpoch + " and " + "timestamp <= " + endTimeStampRelToCavEpoch + " and sessionstarttime >= " + (startTimeStampRelToCavEpoch - 2 * 3600) + " and sessionstarttime <= "
                + endTimeStampRelToCavEpoch + " " + pageNameFilter + " group by filename2, linenumber, col,pageid, errormessage order by count desc ";   
          if (limit != 0) {
            query += " offset " + offset + " limit " + limit;
          }
          } else {
            query = "select errormessage, pageid,split_part(filename, '?', 1) as filename2 , linenumber, col, count(*) from nvjserrortable_"+clientId + " a where " + "timestamp >= " + startTimeStampRelToCavEpoch
                + " and " + "timestamp <= " + endTimeStampRelToCavEpoch + " " + pageNameFilter + " group by filename2, linenumber, col,pageid, errormessage order by count desc ";   
            if (limit != 0) {
              query += " offset " + offset + " limit " + limit;
            }
          }

          Log.debugLog(className, "getJSErrors", "", "", "JSError query : " + query);

          ResultSet resultSet = null;
          ArrayList<NVJSErrorRestDTO> resultList = new ArrayList<NVJSErrorRestDTO>();

          String[] dataTableNamesStr = {"nvjserrortable"};
          long StartTime = System.currentTimeMillis();
          resultSet = DBConnectionManager.executeQuery(nvquerytable.getStnQuery(query, startTimeStampRelToCavEpoch, endTimeStampRelToCavEpoch, dataTableNamesStr));
          long endTime = System.currentTimeMillis();
          long queryTime = endTime - StartTime;
          // Window length in seconds, logged alongside the query time.
          long duration = endTimeStampRelToCavEpoch - startTimeStampRelToCavEpoch;
          Log.queryDurationLog(className, "getJSErrors", duration, queryTime, nvquerytable.getStnQuery(query, startTimeStampRelToCavEpoch, endTimeStampRelToCavEpoch, dataTableNamesStr));
          
          if (resultSet == null){
            resultSet = DBConnectionManager.executeQuery(query);
          }

          if (resultSet != null) {
            NVJSErrorRestDTO nvJSErrorDTO;
            while (resultSet.next()) {
              nvJSErrorDTO = new NVJSErrorRestDTO();
              // pageid is always selected in this shape, so page names are resolved without a
              // fallback; a failed parse ends the whole request in the generic catch.
              nvJSErrorDTO.page = nvreportquery.getPageName(Integer.parseInt(resultSet.getString("pageid")));
              nvJSErrorDTO.errormessage = (resultSet.getString("errormessage"));
              nvJSErrorDTO.filename = (resultSet.getString("filename2"));
              nvJSErrorDTO.line = (resultSet.getLong("linenumber"));
              nvJSErrorDTO.col = ((resultSet.getLong("col")));
              nvJSErrorDTO.count = (resultSet.getLong("count"));
              // These columns are not selected without groups, so each DTO marks them as covering
              // all values.
              nvJSErrorDTO.mobileappversion = "All";
              nvJSErrorDTO.mobileosversion = "All";
              nvJSErrorDTO.browserid = "All";
              nvJSErrorDTO.platform = "All";
              resultList.add(nvJSErrorDTO);
            }
          }
          Log.debugLog(className, "getJSErrors", "", "", "JSErrors Count : " + resultList.size());
          String json = gson.toJson(resultList);
          nvRestStructure.setData(resultList);
          nvRestStructure.setCount(resultList.size());
        }
        else {

          // Counts distinct (file, line, column, page, message) groups, using the same join choice
          // as the row query above.
          if (querRequire) {
            query = "Select count(*) from (select errormessage, pageid,split_part(filename, '?', 1) as filename2, linenumber, col, count(*) from nvjserrortable_"+clientId + " a left join " + "rumsessiontable_"+clientId + " b on a.sid = b.sid where " + "timestamp >= "
                + startTimeStampRelToCavEpoch + " and " + "timestamp <= " + endTimeStampRelToCavEpoch + " and sessionstarttime >= " + (startTimeStampRelToCavEpoch - 2 * 3600) + " and sessionstarttime <= "
                + endTimeStampRelToCavEpoch + " " + pageNameFilter + " group by filename2, linenumber, col,pageid, errormessage order by count desc) as count";   
          }else{
            query = "Select count(*) from (select errormessage, pageid,split_part(filename, '?', 1) as filename2 , linenumber, col, count(*) from nvjserrortable_"+clientId + " a where " + "timestamp >= " + startTimeStampRelToCavEpoch
                + " and " + "timestamp <= " + endTimeStampRelToCavEpoch + " " + pageNameFilter + " group by filename2, linenumber, col,pageid, errormessage order by count desc ) as count";

          }
          Log.debugLog(className, "getJSErrors", "", "", "JSError query : " + query);
          ResultSet resultSet = null;
          ArrayList<NVJSErrorRestDTO> resultList = new ArrayList<NVJSErrorRestDTO>();
          String[] dataTableNamesStr = {"nvjserrortable"};
          long StartTime = System.currentTimeMillis();

          resultSet = DBConnectionManager.executeQuery(nvquerytable.getStnQuery(query, startTimeStampRelToCavEpoch, endTimeStampRelToCavEpoch, dataTableNamesStr));
          long endTime = System.currentTimeMillis();
          long queryTime = endTime - StartTime;
          long duration = endTimeStampRelToCavEpoch - startTimeStampRelToCavEpoch;
          Log.queryDurationLog(className, "getJSErrors", duration, queryTime, nvquerytable.getStnQuery(query, startTimeStampRelToCavEpoch, endTimeStampRelToCavEpoch, dataTableNamesStr));
          
          if (resultSet == null){
            resultSet = DBConnectionManager.executeQuery(query);
          }

          Log.debugLog(className, "getJSErrors", "", "", "JSErrors Count : " + resultList.size());
          long count1 = 0;
          if (resultSet.next()) {
            count1 = resultSet.getLong(1);
          }
          nvRestStructure.setCount(count1);

        }
      }
    } catch(SQLTimeoutException | PSQLException e) {
   
      if (e.getMessage().contains("timeout"))
        nvRestStructure.setError("Error: DB Query Timeout. Try for smaller duration.");
      else
        nvRestStructure.setError("Error: DB Query Failed.");
      Log.stackTraceLog(className, "getSessionData", "", "", "SQLTimeoutException PSQLException -", e);
    } catch (SQLException e) {

      Log.stackTraceLog(className, "getSessionData", "", "", "SQLException-", e);
      nvRestStructure.setError("Error: DB Query Failed.");

    } catch (Exception e) {

      Log.stackTraceLog(className, "getSessionData", "", "", "Internal Exception-", e);
      nvRestStructure.setError("Error: Internal Server Error");

    }
    
    // On failure only the error text is set, because data and count are assigned after all rows
    // have been read.
    return nvRestStructure;
  }

  /**
   * Gets the OS version.
   *
   * @param array the array
   * @param mobileos the mobileos
   * @return the OS version
   */
  private String getOSVersion(JSONArray array, String mobileos){
    // Collects, for every array entry whose name equals mobileos, its version as a quoted literal
    // with single quotes doubled, joined by commas. Android entries with "10" and "11" give
    // "'10','11'". A version of "null" is skipped only while the list is still empty, and no match
    // gives "". Each call rescans the whole array.
    String value = "";
    for(int i=0; i < array.size(); i++) {

      JSONObject anObj = (JSONObject)array.get(i);
      // name and version are read with toString, so both keys must be present in every entry.
      if(anObj.get("name").toString().equals(mobileos)) {
        String mobileosversion = anObj.get("version").toString();
        if(value.equals("")){
          if(mobileosversion != null && !mobileosversion.equals("null")) {
            value = "'"+mobileosversion.replace("'", "''")+"'";
          }
        } else {
          value = value+","+"'"+mobileosversion.replace("'", "''")+"'";
        }
      }
    }
    return value;
  }
  
  /**
   * Gets the OS id.
   *
   * @param mobileos the mobileos
   * @return the OS id
   */
  public static int getOSId(String mobileos) {
    
    // Case-sensitive exact match on five platform names, each returning a fixed code. Anything
    // else, including other capitalisation such as "windows", yields -1, and a null argument
    // throws.
    if (mobileos.equals("Windows"))
      return 0;

    if (mobileos.equals("Mac OS"))
      return 11;

    if (mobileos.equals("Android"))
      return 13;

    if (mobileos.equals("iOS"))
      return 20;

    if (mobileos.equals("Ubuntu"))
      return 28;

    return -1;
  }
  
  /**
   * Gets the JS errors details.
   *
   * @param filter the filter
   * @return the JS errors details
   */
  public NVRestStructure getJSErrorsDetails(String filter){

    // Returns individual error occurrences joined to their session rows rather than grouped
    // counts. Each row carries page name, location, device, browser, platform, store, terminal,
    // stack trace, sid and page instance. The filter keys mirror getJSErrors, plus numeric "line"
    // and "column" filters, and "count" again chooses between rows and a total.
    NVUtils utils = new NVUtils();
    String clientId = Config.getClientId();
    
    Log.debugLog(className, "getJSErrors", "", "", "Method starts");
    Gson gson = new Gson();
    NVRestStructure nvRestStructure = new NVRestStructure();
    try {
      JSONObject obj = (JSONObject) new JSONParser().parse(filter);
      NVTimeFilter timeFilter = new NVTimeFilter();
      NVReportQuery nvreportquery = new NVReportQuery();
      if (obj.containsKey("timeFilter")) {
        JSONObject json = (JSONObject) obj.get("timeFilter");
        String last = (String) json.get("last");
        if (last.equals("") || last.equals("Custom")) {
          String startTime = (String) json.get("startTime");
          String endTime = (String) json.get("endTime");
          timeFilter.setStartTime(startTime);
          timeFilter.setEndTime(endTime);
        } else {
          timeFilter.setLast(last);
        }
      }

      long startTimeStampRelToCavEpoch = timeFilter.getStartTimeStampRelToCavEpoch();
      long endTimeStampRelToCavEpoch = timeFilter.getEndTimeStampRelToCavEpoch();

      boolean querRequire = false;

      String pageNameFilter = "";
      if (obj.containsKey("pageid") && obj.get("pageid") != null) {
        pageNameFilter = pageNameFilter + " and a.pageid in ( " + checkFilterValue((String) obj.get("pageid"), ID_LIST_PATTERN) + ")" ;
      } else if (obj.containsKey("pageName") && obj.get("pageName") != null) {
        pageNameFilter = pageNameFilter + " and a.pageid in ( " + (nvreportquery.getPageIdesFromName((String) obj.get("pageName"))) + ") ";
      }
      if (obj.containsKey("excludePage") && obj.get("excludePage") != null) {
        pageNameFilter = pageNameFilter + " and a.pageid not  in ( " + checkFilterValue((String) obj.get("excludePage"), ID_LIST_PATTERN) + ") ";
      }

      // line and column must be JSON numbers, since the Long cast throws otherwise. This method's
      // catch only logs, leaving a result with no data and no error text.
      if (obj.containsKey("line") && obj.get("line") != null) {
        pageNameFilter = pageNameFilter + " and a.linenumber in (" + (Long) obj.get("line") + ") ";
        querRequire = true;
      }

      // The os filters here do not set querRequire, because every query in this method already
      // joins rumsessiontable, which supplies the platform and mobileosversion columns that
      // getOsQuery compares.
      if (obj.containsKey("os") && obj.get("os") != null) {

        JSONArray array = (JSONArray)obj.get("os");
        pageNameFilter = pageNameFilter + getOsQuery(array, "include");
      }
      if (obj.containsKey("excludeOS") && obj.get("excludeOS") != null) {

        JSONArray array = (JSONArray)obj.get("excludeOS");
        pageNameFilter = pageNameFilter + getOsQuery(array, "exclude");
      }
      if (obj.containsKey("errorMessage") && obj.get("errorMessage") != null) {
        String message = (String)obj.get("errorMessage");
        String escapedMessage = message.replaceAll("'","''");
        pageNameFilter = pageNameFilter + " and a.errormessage  =  '" +escapedMessage+"'";  
        querRequire = true;
      }
      if (obj.containsKey("column") && obj.get("column") != null) {
        pageNameFilter = pageNameFilter + " and a.col in (" + (Long) obj.get("column") + ") ";
        querRequire = true;
      }
      if (obj.containsKey("filename") && obj.get("filename") != null) {        
        String fileName = ((String) obj.get("filename")).replaceAll("'","''");
        pageNameFilter = pageNameFilter + " and (a.filename like '"+fileName+"?%'"+ "or a.filename = '"+fileName+"')";   
        querRequire = true;
      }

      if (obj.containsKey("excludeLocation") && obj.get("excludeLocation") != null) {
        pageNameFilter = pageNameFilter + " and b.locationid not in (" + checkFilterValue((String) obj.get("excludeLocation"), ID_LIST_PATTERN) + ") ";
        querRequire = true;
      }
      
      // Unlike getJSErrors, locationid and locations are exclusive here, and locationid wins.
      if (obj.containsKey("locationid") && obj.get("locationid") != null) {
        pageNameFilter = pageNameFilter + " and b.locationid in (" + checkFilterValue((String) obj.get("locationid"), ID_LIST_PATTERN) + ") ";
        querRequire = true;
      }else if (obj.containsKey("locations") && obj.get("locations") != null) {
        pageNameFilter = pageNameFilter + " and b.locationid in (" + checkFilterValue((String) obj.get("locations"), ID_LIST_PATTERN) + ") ";
        querRequire = true;
      }
      if (obj.containsKey("excludeBrowser") && obj.get("excludeBrowser") != null) {
        pageNameFilter = pageNameFilter + " and b.browserid not in (" + checkFilterValue((String) obj.get("excludeBrowser"), ID_LIST_PATTERN) + ") ";
        querRequire = true;
      }
      if (obj.containsKey("browserid") && obj.get("browserid") != null) {        
        pageNameFilter = pageNameFilter + " and b.browserid in (" + checkFilterValue((String) obj.get("browserid"), ID_LIST_PATTERN) + ") ";
        querRequire = true;
      }else if (obj.containsKey("browsers") && obj.get("browsers") != null) {        
        pageNameFilter = pageNameFilter + " and b.browserid in (" + checkFilterValue((String) obj.get("browsers"), ID_LIST_PATTERN) + ") ";
        querRequire = true;
      }
      if (obj.containsKey("browserVersion") && obj.get("browserVersion") != null) {
        pageNameFilter = pageNameFilter + " and b.mobileappversion = '" + ((String) obj.get("browserVersion")).replaceAll("'","''") + "' ";
        querRequire = true;
      }
      
      if (obj.containsKey("devices") && obj.get("devices") != null) {        
        pageNameFilter = pageNameFilter + " and b.devicetype in (" + checkFilterValue((String) obj.get("devices"), ID_LIST_PATTERN) + ") ";
        querRequire = true;
      }
      if (obj.containsKey("channels") && obj.get("channels") != null) {
        pageNameFilter = pageNameFilter + " and a.channelid in (" + checkFilterValue((String) obj.get("channels"), ID_LIST_PATTERN) + ") ";
      } else if (obj.containsKey("channel") && obj.get("channel") != null) {
        pageNameFilter = pageNameFilter + " and a.channelid in (" + (nvreportquery.getChannelId((String) obj.get("channel"))) + ") ";
      }
      //resolve the user segment id from its name
      if (obj.containsKey("userSegment") && obj.get("userSegment") != null) {
              int segmentId = nvreportquery.getUserSegmentIdFromName((String) obj.get("userSegment"));
              //Include only if segmentID is not 0
              if(segmentId != 0) {
                int[] includeSegmentIds = new int[1];
                includeSegmentIds[0] = segmentId;
                int[] segmentMasks = NVDataContainer.getUserSegmentMaskValue();
                pageNameFilter += " and b.segmentmask "+ NVUtils.getSegmentFilterStr(segmentMasks, includeSegmentIds);
              }
             querRequire = true; 
      }
      if (obj.containsKey("userSegments") && obj.get("userSegments") != null) {
              String includeSementIds = (String)obj.get("userSegments");
              int[] segmentMasks = NVDataContainer.getUserSegmentMaskValue();
              
              String[] includeSegmentIdsStr = includeSementIds.split(",");
              
              int[] includeSegmentIds = new int[includeSegmentIdsStr.length];
              
              for(int i=0; i<includeSegmentIdsStr.length; i++) {
                includeSegmentIds[i] = Integer.parseInt(includeSegmentIdsStr[i]); 
              }

              pageNameFilter += " and b.segmentmask "+ NVUtils.getSegmentFilterStr(segmentMasks, includeSegmentIds);
              querRequire = true; 
      }
      if (obj.containsKey("OS") && obj.get("OS") != null) {
        pageNameFilter = pageNameFilter + " and LOWER(b.platform)=LOWER('" + ((String) obj.get("OS")).replaceAll("'","''") + "') ";
        querRequire = true;
      }
      if (obj.containsKey("OSVersion") && obj.get("OSVersion") != null) {
        pageNameFilter = pageNameFilter + " and b.mobileosversion = '" + ((String) obj.get("OSVersion")).replaceAll("'","''") + "' ";
        querRequire = true;
      }
      

      boolean count = true;
      if (obj.containsKey("count") && obj.get("count") != null) {
        count = (Boolean) obj.get("count");
      }

      long limit = 0;
      long offset = 0;
      if (obj.containsKey("limit") && obj.get("limit") != null) {
        try{
          limit = (Long) obj.get("limit");
        } catch(Exception e){
          limit = Long.parseLong((String) obj.get("limit"));
        }
      }
      if (obj.containsKey("offset") && obj.get("offset") != null) {
        offset = (Long) obj.get("offset");
      }
      String query = "";
      
      // Rows are neither grouped nor ordered, so with paging the page contents follow whatever row
      // order the database returns.
      if (!count) {
        
        query = "select errormessage,a.pageinstance,b.sid,stacktrace, pageid,split_part(filename, '?', 1) as filename2, timestamp,linenumber, col,"+
      		"locationid,devicetype,browserid,platform,storeid,terminalid from nvjserrortable_"+clientId + 
      		" a left join rumsessiontable_"+clientId + " b on a.sid = b.sid where " + "timestamp >= " + startTimeStampRelToCavEpoch + " and " +
      		"timestamp <= " + endTimeStampRelToCavEpoch + " and sessionstarttime >= " + (startTimeStampRelToCavEpoch - 2 * 3600) + " and " +
      		"sessionstarttime <= " + endTimeStampRelToCavEpoch + " " + pageNameFilter;
        
        if (limit != 0) {

          query += " " + " offset " + offset + " limit " + limit;
        }
        
        Log.debugLog(className, "getJSErrors", "", "", "JSError query : " + query);
        
        ResultSet resultSet = null;
        ArrayList<NVJSErrorRestDTO> JSErrorList = new ArrayList<NVJSErrorRestDTO>();
        String[] dataTableNames1 = {"nvjserrortable","rumsessiontable"};
        resultSet = DBConnectionManager.executeQuery(nvquerytable.getStnQuery(query, startTimeStampRelToCavEpoch, endTimeStampRelToCavEpoch, dataTableNames1));

        if(resultSet == null){
          
          resultSet = DBConnectionManager.executeQuery(query);
        }

        if (resultSet != null) {
          
          NVJSErrorRestDTO nvJSErrorDTO;
          
          while(resultSet.next()) {
            nvJSErrorDTO = new NVJSErrorRestDTO();

            // timestamp is read as text and parsed to long before NVUtils.setDateFormatWithEpoch
            // formats it as HH:mm:ss MM/dd/yy.
            nvJSErrorDTO.timestamp = (utils.setDateFormatWithEpoch("HH:mm:ss MM/dd/yy",Long.parseLong((resultSet.getString("timestamp")))));
            nvJSErrorDTO.page = nvreportquery.getPageName(Integer.parseInt(resultSet.getString("pageid")));
            nvJSErrorDTO.errormessage = (resultSet.getString("errormessage"));
            nvJSErrorDTO.filename = (resultSet.getString("filename2"));
            nvJSErrorDTO.line = (resultSet.getLong("linenumber"));
            nvJSErrorDTO.col = (resultSet.getLong("col"));
            nvJSErrorDTO.locationid = (resultSet.getString("locationid"));
            nvJSErrorDTO.deviceType = (resultSet.getString("devicetype"));
            nvJSErrorDTO.browserid = (resultSet.getString("browserid"));
            nvJSErrorDTO.platform = (resultSet.getString("platform"));
            nvJSErrorDTO.storeId = (resultSet.getString("storeid"));
            nvJSErrorDTO.terminalId = (resultSet.getString("terminalid"));
            nvJSErrorDTO.stacktrace = (resultSet.getString("stacktrace"));
            nvJSErrorDTO.sid = (resultSet.getString("sid"));
            nvJSErrorDTO.pageinstance = (resultSet.getString("pageinstance"));
            
            JSErrorList.add(nvJSErrorDTO);
          }
        }
        Log.debugLog(className, "getJSErrors", "", "", "JSErrors Count : " + JSErrorList.size());
        String JSError = gson.toJson(JSErrorList);
        nvRestStructure.setData(JSErrorList);
        // As in getJSErrors, this count is the number of rows on this page only.
        nvRestStructure.setCount(JSErrorList.size());
      } else {

        // Counts matching occurrences, not groups, with the same filters and no paging.
        query = "select count(*)  from (select errormessage,stacktrace, pageid,split_part(filename, '?', 1) as filename2, linenumber, col,"+
      		"locationid,devicetype,browserid,platform,storeid,terminalid from nvjserrortable_"+clientId + 
      		" a left join rumsessiontable_"+clientId + " b on a.sid = b.sid where " + "timestamp >= " + startTimeStampRelToCavEpoch + " and " +
      		"timestamp <= " + endTimeStampRelToCavEpoch + " and sessionstarttime >= " + (startTimeStampRelToCavEpoch - 2 * 3600) + " and " +
      		"sessionstarttime <= " + endTimeStampRelToCavEpoch + " " + pageNameFilter + ") as count ";
        
        Log.debugLog(className, "getJSErrors", "", "", "JSError query : " + query);
        
        ResultSet resultSet = null;
        ArrayList<NVJSErrorRestDTO> JSErrorList = new ArrayList<NVJSErrorRestDTO>();
        String[] dataTableNames1 = {"nvjserrortable","rumsessiontable"};
        resultSet = DBConnectionManager.executeQuery(nvquerytable.getStnQuery(query, startTimeStampRelToCavEpoch, endTimeStampRelToCavEpoch, dataTableNames1));

        if(resultSet == null){
          
          resultSet = DBConnectionManager.executeQuery(query);
        }
        long count1 = 0;
          if (resultSet.next()) {
            count1 = resultSet.getLong(1);
          }

          nvRestStructure.setCount(count1);
        }
    } catch (Exception e) {

      // Every failure is only logged; the caller receives the structure with no error text, and
      // with data and count unset if the failure came before they were assigned.
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
    }
    return nvRestStructure;
  }

  /**
   * Gets the os query.
   *
   * @param array the array
   * @param statementType the statement type
   * @return the os query
   */
  private String getOsQuery(JSONArray array, String statementType){
    
    // Builds a platform predicate from an array of name/version objects. getOSVersion gathers each
    // name's versions, the map keyed by name collapses repeated names, and the include or exclude
    // builder turns the map into SQL. An empty array returns "", so no predicate is added; a
    // statementType other than "include" or "exclude" also returns "".
    String query = "";
    String value = "";
    boolean result = true;
    HashMap<String, String> versionMap = new HashMap<String, String>();
    for(int i=0; i < array.size(); i++) {

      JSONObject osVersions = (JSONObject)array.get(i);
      String mobileos = osVersions.get("name").toString();
      
      String mobileosversion = getOSVersion(array,mobileos);
      // A repeated name overwrites its entry with the same value, since getOSVersion already
      // gathered all of that name's versions.
      versionMap.put(osVersions.get("name").toString(), mobileosversion);
    }
    if (versionMap.isEmpty())
      return query;
    if (statementType.equals("include")) {
      
      query = getIncludeOSQuery(versionMap);
    }
    if (statementType.equals("exclude")) {
      
      query = getExcludeOSQuery(versionMap);
    }
    return query;
  }
  /**
   * Builds the filter that keeps only the given platforms and their versions.
   *
   * @param versionMap platform name to quoted version list
   * @return the include filter
   */
  public String getIncludeOSQuery(HashMap<String, String> versionMap){
    
    // The first entry opens with " AND ((" and later ones with " OR (", each closing its own
    // group, and a final ")" closes the outer one. {Windows: "'10'", Linux: ""} gives " AND ((
    // platform = 'WINDOWS' AND mobileosversion in ('10')) OR ( platform = 'LINUX'))", though
    // HashMap order may swap the terms. An empty map returns just ")", which getOsQuery avoids by
    // returning early.
    boolean result = true;
    String query = "";
    String value = "";
    for (Map.Entry<String, String> entry : versionMap.entrySet())
    {
      
      String mobileosversion = versionMap.get(entry.getKey());
      if(result){
        value = query+" AND (( platform"+ " = '"+getPlatform(entry.getKey())+"'";
        result = false;
      } else {

        value = query+" OR ( platform"+ " = '"+getPlatform(entry.getKey())+"'";
        result = false;
      }
      // An empty or "null" version list means any version of that platform matches.
      if(mobileosversion != null && !mobileosversion.equals("null") && !mobileosversion.equals("")){
        value += " AND mobileosversion in ("+mobileosversion+")";
      }

      value += ")";
      query = value;
    }
    value = query+")";
    
    return value;
  }

  /**
   * Builds the filter that leaves out the given platforms and their versions.
   *
   * @param versionMap platform name to quoted version list
   * @return the exclude filter
   */
  public String getExcludeOSQuery(HashMap<String, String> versionMap){

    // Negates the include form: each entry becomes ( platform != X OR mobileosversion not in
    // (...)), joined with AND. A row is therefore dropped only when it has that platform and, if
    // versions were given, one of those versions. {Windows: "'10'"} gives " AND (( platform !=
    // 'WINDOWS' OR mobileosversion not in ('10')))".
    boolean result = true;
    String query = "";
    String value = "";
    for (Map.Entry<String, String> entry : versionMap.entrySet())
    {

      String mobileosversion = versionMap.get(entry.getKey());

      if(result){
        value = query+" AND (( platform"+ " != '"+getPlatform(entry.getKey())+"'";
        result = false;
      } else {
        value = query+" AND ( platform"+ " != '"+getPlatform(entry.getKey())+"'";
        result = false;
      }
      // Without a version list the entry excludes every version of that platform.
      if(mobileosversion != null && !mobileosversion.equals("null") && !mobileosversion.equals("")){

        value += " OR mobileosversion not in ("+mobileosversion+")";
      }
      value += ")";
      query = value;
    }
    value = query+")";

    return value;
  }

  /**
   * Gets the platform.
   *
   * @param platform the platform
   * @return the platform
   */
  private String getPlatform(String platform){

    // Linux and Windows, matched exactly and case-sensitively, are upper-cased. Every other name
    // goes through NVUtils.encodeURIComponent and then has single quotes doubled for the SQL
    // literal, so the comparison is against that encoded form.
    String value = "";
    if(platform.equals("Linux")|| (platform.equals("Windows"))){
      
      value = platform.trim().toUpperCase();
    } else {

      value = NVUtils.encodeURIComponent(platform.trim()).replace("'", "''");
    }
    return value;
  }
}
