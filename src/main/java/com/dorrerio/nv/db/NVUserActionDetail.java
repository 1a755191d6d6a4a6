/*
 * Reads user-action, resource-timing and Ajax (XHR) call records from per-client PostgreSQL tables
 * and turns them into DTOs or an NVRestStructure for the web API. The session-based methods derive
 * a time window from the session id and build SQL text. They first run the statement returned by
 * NVQueryTable.getStnQuery and fall back to the plain statement when that gives no result set. The
 * JSON-filter methods parse the request, assemble SQL from the inherited query builders plus
 * parseFilters, and run it through executeFilterQuery, which binds the values parseFilters
 * collected in filterValues. Because filterValues, the JDBC fields and nvRestStructure live on the
 * instance, each filter query has to be executed after the parseFilters call that built its
 * placeholders and before any later parseFilters call.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.dto.NVAjaxDataDTO;
import com.dorrerio.nv.dto.NVUserActionDTO;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;
import com.dorrerio.nv.webapi.model.NVHttpRequestPageDTO;
import com.dorrerio.nv.webapi.model.NVRestStructure;
import com.dorrerio.nv.webapi.resources.bean.NVHttpFilterSPA;
import com.dorrerio.nv.webapi.services.NVQueryTable;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.postgresql.util.PSQLException;

public class NVUserActionDetail extends NVQueryStrings {
  /**
   * Label passed as the first argument of every Log call in this class.
   */
  private String className = "NVUserActionDetail";
  /**
   * The resource-timing methods set con, pstmt and rs, and closeDBResources releases them, so
   * those three fields are shared by whichever of those methods last ran on this instance.
   */
  private Connection con;
  private PreparedStatement pstmt;
  private ResultSet rs;
  /**
   * Resolves ids to display names (domain, page, connection type, location, browser) and device
   * names to ids; the constructor replaces a null argument, so it is never null afterwards.
   */
  private NVReportQuery nvReportQuery = null;
  private NVUtils nvUtils = null;

  /**
   * The one response object that getAjaxData(String), getAjaxScatterdData and getAggregateAjaxData
   * fill and return. It is not recreated per call, so data, count or error set by an earlier call
   * on the same instance stays visible until a later call overwrites it.
   */
  NVRestStructure nvRestStructure = null;
  /**
   * Provides getStnQuery, whose result is tried before the unmodified SQL in every query path
   * here.
   */
  NVQueryTable nvquerytable = new NVQueryTable();
  // values for the '?' of the conditions the last parseFilters call built, in order
  private List<Object> filterValues = new ArrayList<Object>();

  /**
   * A null report query is replaced by a fresh NVReportQuery so that the DTO converters and
   * parseFilters can call it without null checks.
   */
  public NVUserActionDetail(NVReportQuery nvReportQuery) {
    this.nvReportQuery = nvReportQuery;
    nvRestStructure = new NVRestStructure();
    if (nvReportQuery == null)
      this.nvReportQuery = new NVReportQuery();
    nvUtils = new NVUtils();
  }

  /**
   * Maps a numeric event type from rumuseractiontable to a label. Codes 0–5 and 30 are element
   * events, 1000–1006 are window events, and -6 marks resource-timing rows. Any other code, for
   * example 7, yields "NA" rather than an exception.
   */
  private String getEventTypeName(int eventtype) {
    Log.debugLog(className, "getEventTypeName", "", "", "Method starts");

    String eventName = "";

    switch (eventtype) {

    case 0:
      eventName = "Focus";
      break;

    case 1:
      eventName = "Blur";
      break;

    case 2:
      eventName = "Click";
      break;

    case 3:
      eventName = "Change";
      break;

    case 4:
      eventName = "Hashchange";
      break;

    case 5:
      eventName = "Mouseover";
      break;

    case 1000:
      eventName = "Load";
      break;

    case 1001:
      eventName = "Unload";
      break;

    case 1002:
      eventName = "Resize";
      break;

    case 1003:
      eventName = "Scroll";
      break;

    case -6:
      eventName = "ResourceTimings";
      break;

    case 30:
      eventName = "AutoFill";
      break;

    case 1004:
      eventName = "Orientationchange";
      break;

    case 1005:
      eventName = "Touchend";
      break;

    case 1006:
      eventName = "Attention";
      break;

    default:
      eventName = "NA";
      break;
    }

    return eventName;
  }

  /**
   * Returns the value column of the earliest eventtype -6 row for one session and page instance
   * inside [startTime, endTimePlus]. It returns null, never an empty string, when no row matches
   * or any exception occurs.
   */
  public String getResourceTiming(BigDecimal sid, int pageinstance, long startTime, long endTimePlus) {
    Log.debugLog(className, "getCustomUserAction", "", "", "Method starts");

    String resourceTimings = "";
    // The bounds are multiplied by 1000 before being compared with the timestamp column; for
    // example, startTime 1000 and endTimePlus 1600 give TIMESTAMP between 1000000 and 1600000.
    String netStorageQuery =
        "SELECT value from RUMUSERACTIONTABLE_" + Config.getClientId() + " WHERE SID = " + sid + " AND TIMESTAMP >= " + startTime * 1000l + " AND TIMESTAMP <= " + (endTimePlus) * 1000l + " AND  PAGEINSTANCE = " + pageinstance + " AND eventtype = -6 ORDER BY TIMESTAMP LIMIT 1";
    Log.debugLog(className, "getResourceTiming", "", "", "Query - " + netStorageQuery);

    try {

      this.con = DBConnectionManager.getConnection();
      String[] netStorageTables = {"RUMUSERACTIONTABLE"};

      pstmt = con.prepareStatement(nvquerytable.getStnQuery(netStorageQuery, startTime, endTimePlus, netStorageTables));

      long nsStartTime = System.currentTimeMillis();
      rs = pstmt.executeQuery();
      long nsEndTime = System.currentTimeMillis();
      // The logged range is the window width in the callers' own unit, measured before the *1000
      // scaling.
      long range = endTimePlus - startTime;
      Log.queryDurationLog(className, "getResourceTiming", range, (nsEndTime - nsStartTime), nvquerytable.getStnQuery(netStorageQuery, startTime, endTimePlus, netStorageTables));

      // A null result set from the rewritten statement triggers a second attempt with the original
      // SQL on the same connection.
      if (rs == null) {

        pstmt = this.con.prepareStatement(netStorageQuery);

        rs = pstmt.executeQuery();
      }

      // ORDER BY TIMESTAMP LIMIT 1 means only the earliest match is read.
      if (rs.next()) {
        resourceTimings = rs.getString("value");
      } else {
        return null;
      }

    } catch (Exception e) {
      Log.stackTraceLog(className, "getCustomUserAction", "", "", "Exception : ", e);
      return null;
    } finally {
      // Runs on every exit, including the return null paths inside the try, so the connection is
      // released whether or not a row was found.
      closeDBResources();
    }

    return resourceTimings;
  }

  /**
   * Collects the value column of every eventtype -6 and -16 row for the session and page instance
   * in time order. Unlike getResourceTiming, it never returns null: no rows, or an exception,
   * gives an empty array.
   */
  public String[] getCompleteResourceTiming(BigDecimal sid, int pageinstance, long startTime, long endTimePlus) {
    Log.debugLog(className, "getCompleteResourceTiming", "", "", "Method starts");

    ArrayList<String> resourceTimingsArray = new ArrayList<String>();
    String netStorageQuery =
        "SELECT value from RUMUSERACTIONTABLE_" + Config.getClientId() + " WHERE SID = " + sid + " AND TIMESTAMP >= " + startTime * 1000l + " AND TIMESTAMP <= " + (endTimePlus) * 1000l + " AND  PAGEINSTANCE = " + pageinstance + " AND eventtype in (-6,-16) ORDER BY TIMESTAMP";
    Log.debugLog(className, "getCompleteResourceTiming", "", "", "Query - " + netStorageQuery);

    try {
      String[] netStorageTables = {"RUMUSERACTIONTABLE"};
      this.con = DBConnectionManager.getConnection();

      pstmt = con.prepareStatement(nvquerytable.getStnQuery(netStorageQuery, startTime, endTimePlus, netStorageTables));

      long nsStartTime = System.currentTimeMillis();
      rs = pstmt.executeQuery();
      long nsEndTime = System.currentTimeMillis();
      long range = endTimePlus - startTime;
      Log.queryDurationLog(className, "getCompleteResourceTiming", range, (nsEndTime - nsStartTime), nvquerytable.getStnQuery(netStorageQuery, startTime, endTimePlus, netStorageTables));

      if (rs == null) {

        pstmt = this.con.prepareStatement(netStorageQuery);

        rs = pstmt.executeQuery();
      }

      // Rows are appended in timestamp order, so index 0 is the earliest entry.
      while (rs.next()) {
        resourceTimingsArray.add(rs.getString("value"));
      }

    } catch (Exception e) {
      Log.stackTraceLog(className, "getCompleteResourceTiming", "", "", "Exception : ", e);
    } finally {
      closeDBResources();
    }

    Log.debugLog(className, "getCompleteResourceTiming", "", "", "Length of resources Array- " + resourceTimingsArray.size());
    return resourceTimingsArray.toArray(new String[resourceTimingsArray.size()]);
  }

  /**
   * Closes the statement, then the result set, then the connection held in the instance fields. A
   * SQLException from one close is logged and the closes after it in this block are not attempted.
   */
  private void closeDBResources() {

    Log.debugLog(className, "closeDBResources", "", "", "Method starts");

    try {
      if (pstmt != null) {
        pstmt.close();
      }

      if (rs != null) {
        rs.close();
      }

      if (con != null) {
        con.close();
      }
    } catch (SQLException e) {
      Log.stackTraceLog(className, "closeDBResources", "", "", "Exception : ", e);
    }

  }

  /**
   * Convenience overload with the argument order swapped; it passes userdiff "0", so the window is
   * the session start minus 60 up to 600 past that point.
   */
  public ArrayList<NVUserActionDTO> getUserActionList(String sid, String eventType, int pageinstance) {
    Log.debugLog(className, "getUserActionList", "", "", "Method starts");

    return getUserActionList(sid, pageinstance, eventType, "0");
  }

  /**
   * Reads the cursor to its end and builds one NVUserActionDTO per row. The caller's ResultSet is
   * consumed but not closed here. Column names must match the rumuseractiontable columns used
   * below, including prevValue and flags.
   */
  public ArrayList<NVUserActionDTO> convertResultSetToUserActionDTOList(ResultSet rs) throws SQLException {
    Log.debugLog(className, "convertResultSetToUserActionDTOList", "", "", "Method starts");
     
    ArrayList<NVUserActionDTO> list = new ArrayList<NVUserActionDTO>();
    while (rs.next()) {
      NVUserActionDTO useraction = new NVUserActionDTO();
      useraction.setSid(rs.getString("sid"));
      useraction.setPageId(rs.getInt("pageid"));
      useraction.setPageInstance(rs.getInt("pageinstance"));
      useraction.setTimestamp(rs.getLong("timestamp"));
      useraction.setDuration(rs.getInt("duration"));
      useraction.setEventType(rs.getInt("eventtype"));
      useraction.setId(rs.getString("id"));
      useraction.setIdType(rs.getInt("idtype"));
      useraction.setElementName(rs.getString("elementname"));
      useraction.setElementType(rs.getString("elementtype"));
      useraction.setElementSubType(rs.getString("elementsubtype"));
      useraction.setXpos(rs.getInt("xpos"));
      useraction.setYpos(rs.getInt("ypos"));
      useraction.setHeight(rs.getInt("height"));
      useraction.setWidth(rs.getInt("width"));
      useraction.setValue(rs.getString("value"));
      useraction.setPreValue(rs.getString("prevValue"));
      useraction.setClickFlags(rs.getShort("flags"));
      // The event label is derived from the same eventtype column, so eventType and eventName
      // always agree on each DTO.
      useraction.setEventName(getEventTypeName(rs.getInt("eventtype")));
      list.add(useraction);
      
    }
    return list;
  }

  /**
   * Lists user actions for one session. userdiff must parse as an integer; a non-numeric value
   * throws NumberFormatException before the try block, so it reaches the caller instead of
   * producing null.
   */
  public ArrayList<NVUserActionDTO> getUserActionList(String sid, int pageinstance, String eventType, String userdiff) {
    Log.debugLog(className, "getUserActionList", "", "", "Method starts: " + eventType);
    // Window example: a session starting at 5000 with userdiff "120" gives startTime 4940 and
    // endTimePlus 4940 + 120 + 600 = 5660, and the query compares timestamp with 4940000 and
    // 5660000.
    long startTime = NVUtils.getSessionStartTimeFromSID(sid) - 60;
    long endTimePlus = startTime + Integer.parseInt(userdiff) + 600;
    
    String query = "select * from rumuseractiontable_" + Config.getClientId() + " where sid = " + sid + " and timestamp >= " + startTime * 1000l + " and timestamp <= " + endTimePlus * 1000l;

    // Both a Java null and the literal text "null" mean no event filter. In that case only
    // non-negative event types are returned, which leaves out the negative codes such as -6 for
    // resource timings.
    if (eventType != null && !eventType.equals("null")) {
      query = query + " and eventtype in (" + eventType + ")";
    } else {
      query = query + " and eventtype >= 0";
    }

    // -1 means every page instance of the session. The ORDER BY is added only when a single page
    // instance is requested, so rows for the whole session come back in whatever order the
    // database returns.
    if (pageinstance != -1) {
      query = query + " and pageinstance = " + pageinstance;
      query = query + " order by timestamp ";
    }
    Log.debugLog(className, "getUserActionList", "", "", "query" + query);

    ResultSet rs = null;
    try {
      String[] eventTables = {"rumuseractiontable"};

      rs = DBConnectionManager.executeQuery(nvquerytable.getStnQuery(query, startTime, endTimePlus, eventTables));
      if (rs == null) {
        rs = DBConnectionManager.executeQuery(query);
      }

      // Null is returned when neither statement yields a result set, and also, through the catch
      // below, on any conversion error.
      if (rs == null) {
        return null;
      }
      ArrayList<NVUserActionDTO> list = convertResultSetToUserActionDTOList(rs);
      Log.debugLog(className, "getUserActionList", "", "", "list");
      return list;

    } catch (Exception e) {
      Log.stackTraceLog(className, "closeDBResources", "", "", "Exception : ", e);
    }
    return null;
  }

  /**
   * Builds one NVAjaxDataDTO per row. The resource and domain names are read by position (columns
   * 1 and 2) while the other fields are read by name, so the first two selected columns must stay
   * in that order.
   */
  public ArrayList<NVAjaxDataDTO> convertResultSetToAjaxDataDTOList(ResultSet rs) throws SQLException {
    Log.debugLog(className, "convertResultSetToUserActionDTOList", "", "", "Method starts");
    ArrayList<NVAjaxDataDTO> list = new ArrayList<NVAjaxDataDTO>();
    while (rs.next()) {
      NVAjaxDataDTO ajaxDataDTO = new NVAjaxDataDTO();
      ajaxDataDTO.setResourcename(rs.getString(1));
      ajaxDataDTO.setDomainname(rs.getString(2));
      ajaxDataDTO.setStatuscode(rs.getInt("statuscode"));
      ajaxDataDTO.setMethod(rs.getString("method"));
      ajaxDataDTO.setBytestransferred(rs.getInt("bytestransferred"));
      ajaxDataDTO.setResponsetime(rs.getInt("responsetime"));
      ajaxDataDTO.setData(rs.getString("data"));
      ajaxDataDTO.setExceptioncount(rs.getInt("exceptioncount"));
      ajaxDataDTO.setTimestamp(rs.getLong("timestamp"));
      // Braces around the flow path instance are stripped, for example "{12,34}" becomes "12,34";
      // a null value stays null.
      String flowpathInstance = rs.getString("flowpathinstance");
      if(flowpathInstance != null)
        flowpathInstance = flowpathInstance.replace("{", "").replace("}", "");
      ajaxDataDTO.setFlowPathInstance(flowpathInstance);
      ajaxDataDTO.setPageInstance(rs.getInt("pageinstance"));
      ajaxDataDTO.setPageId(rs.getInt("pageid"));
      ajaxDataDTO.setSid(rs.getString("sid"));
      ajaxDataDTO.setCorrelationid(rs.getString("correlationid"));
      list.add(ajaxDataDTO);
    }
    return list;
  }

  /**
   * Ajax calls for one session and page instance over the same window as getUserActionList:
   * session start minus 60 up to startTime + userdiff + 600. A non-numeric userdiff throws before
   * the try block.
   */
  public ArrayList<NVAjaxDataDTO> getAjaxData(BigDecimal sid, int pageinstance, String userdiff) {
    Log.debugLog(className, "getAjaxData", "", "", "Method starts");
    long startTime = NVUtils.getSessionStartTimeFromSID(sid.toString()) - 60;
    long endTimePlus = startTime + Integer.parseInt(userdiff) + 600;
    
    ResultSet rs = null;
    try {
      // Table list handed to getStnQuery along with the statement and the window.
      String[] xhrTables = {"nvxhrdatatable", "rumsessiontablemobileapp"};

      String sqlXhr = nvquerytable.getStnQuery(createAjaxCallsDataQuery(sid, startTime, endTimePlus, pageinstance), startTime, endTimePlus, xhrTables);
      long nvXhrStartTime = System.currentTimeMillis();
      rs = DBConnectionManager.executeQuery(sqlXhr);
      long nvXhrEndTime = System.currentTimeMillis();
      Log.queryDurationLog(className, "getAjaxData", (endTimePlus - startTime), (nvXhrEndTime - nvXhrStartTime), sqlXhr);
      // The fallback rebuilds the plain query from the same arguments instead of reusing sqlXhr.
      if (rs == null) {
        rs = DBConnectionManager.executeQuery(createAjaxCallsDataQuery(sid, startTime, endTimePlus, pageinstance));
      }

      if (rs == null) {
        return null;
      }
      ArrayList<NVAjaxDataDTO> list = convertResultSetToAjaxDataDTOList(rs);
      Log.debugLog(className, "getAjaxData", "", "", "list" + list);
      return list;

    } catch (Exception e) {
      Log.stackTraceLog(className, "closeDBResources", "", "", "Exception : ", e);
    }
    return null;
  }

  /**
   * Handles a JSON filter for the Ajax request list. The top-level object becomes NVHttpFilterSPA,
   * and its "timeFilter" member supplies the start and end times. Malformed JSON or a missing
   * timeFilter throws before the try block and so reaches the caller.
   */
  public NVRestStructure getAjaxData(String filter) {
    Gson gson = new Gson();
    String jsonInString = "";
    Log.debugLog(className, "getAjaxData", "", "", "Method starts");
    JsonParser parser = new JsonParser();
    JsonObject o = (JsonObject) parser.parse(filter);
    NVHttpFilterSPA nvHttpFilterSPA = gson.fromJson(o, NVHttpFilterSPA.class);
    NVTimeFilter nvTimeFilter = gson.fromJson(o.getAsJsonObject("timeFilter"), NVTimeFilter.class);
    long startTimeStampRelToCavEpoch = nvTimeFilter.getStartTimeStampRelToCavEpoch();
    long endTimeStampRelToCavEpoch = nvTimeFilter.getEndTimeStampRelToCavEpoch();
    String[] xhrTables = {"nvxhrdatatable", "rumsessiontablemobileapp", "rumsessiontable"};
    int limit = nvHttpFilterSPA.getLimit();
    int offset = nvHttpFilterSPA.getOffset();
    long count = 0;
    String query = "";
    ResultSet resultSet = null;

    try {
      // pageCount false returns a page of rows as data; pageCount true runs the same query wrapped
      // in a count and returns only count.
      if (nvHttpFilterSPA.isPageCount() == false) {
        String prefix = "";
        // gettingAjaxQuery calls parseFilters, which refills filterValues, so the execution below
        // binds exactly the values of this query's placeholders.
        query = gettingAjaxQuery(startTimeStampRelToCavEpoch, endTimeStampRelToCavEpoch, limit, offset, nvHttpFilterSPA, prefix);

        Log.debugLogAlways(className, "getAjaxData", "", "", "Query - " + query);
        long nvXhrStartTime = System.currentTimeMillis();
        resultSet = executeFilterQuery(nvquerytable.getStnQuery(query, startTimeStampRelToCavEpoch, endTimeStampRelToCavEpoch, xhrTables));
        long nvXhrEndTime = System.currentTimeMillis();
        Log.queryDurationLog(className, "getAjaxData", (endTimeStampRelToCavEpoch - startTimeStampRelToCavEpoch), (nvXhrEndTime - nvXhrStartTime), nvquerytable.getStnQuery(query, startTimeStampRelToCavEpoch, endTimeStampRelToCavEpoch, xhrTables));

        // If the rewritten statement gives no result set, the unmodified query runs with the same
        // bound values.
        if (resultSet == null) {
          resultSet = executeFilterQuery(query);
        }

        if (resultSet != null) {
          List<NVHttpRequestPageDTO> list = convertHttpRSToCollection(resultSet);

          Log.debugLog(className, "getAjaxData", "", "", "list" + list);
          Gson gsonjson = new Gson();
          jsonInString = gsonjson.toJson(list);
          // setData receives the JSON text first and then the list itself. An empty result still
          // goes through this branch and yields an empty list; only a null result set produces the
          // literal "[]".
          nvRestStructure.setData(jsonInString);
          nvRestStructure.setData(list);
        } else {
          nvRestStructure.setData("[]");
        }

      } else {
        // The prefix opens a subquery, and the ") as count" appended below closes it, so the whole
        // paged query becomes SELECT count(*) FROM (...) as count. Paging is skipped inside
        // because gettingAjaxQuery checks isPageCount.
        String prefix = "Select count(*) from (";
        query = gettingAjaxQuery(startTimeStampRelToCavEpoch, endTimeStampRelToCavEpoch, limit, offset, nvHttpFilterSPA, prefix) + ") as count";
        Log.debugLogAlways(className, "getAjaxData", "", "", "Query - " + query);

        long nvXhrStartTime = System.currentTimeMillis();
        resultSet = executeFilterQuery(nvquerytable.getStnQuery(query, startTimeStampRelToCavEpoch, endTimeStampRelToCavEpoch, xhrTables));
        long nvXhrEndTime = System.currentTimeMillis();
        Log.queryDurationLog(className, "getAjaxData", (endTimeStampRelToCavEpoch - startTimeStampRelToCavEpoch), (nvXhrEndTime - nvXhrStartTime), nvquerytable.getStnQuery(query, startTimeStampRelToCavEpoch, endTimeStampRelToCavEpoch, xhrTables));

        if (resultSet == null) {
          resultSet = executeFilterQuery(query);
        }

        // A null result set after both attempts raises an exception here, which the catch below
        // logs; count then keeps its value from any earlier call on this instance.
        if (resultSet.next()) {
          count = resultSet.getLong(1);
        }
        nvRestStructure.setCount(count);
      }
    } catch (Exception e) {
      // Every failure is only logged, and the structure is returned with whatever it already held;
      // no error text is set on this path.
      Log.stackTraceLog(className, "closeDBResources", "", "", "Exception : ", e);
    }
    return nvRestStructure;
  }

  /**
   * Like getAjaxData(String) without the count branch. It always returns rows for a scatter view,
   * and the row cap comes from gettingAjaxScatterQuery instead of the request's limit and offset.
   */
  public NVRestStructure getAjaxScatterdData(String filter) {
    Gson gson = new Gson();
    String jsonInString = "";
    Log.debugLog(className, "getAjaxScatterdData", "", "", "Method starts");
    JsonParser parser = new JsonParser();
    JsonObject o = (JsonObject) parser.parse(filter);
    NVHttpFilterSPA nvHttpFilterSPA = gson.fromJson(o, NVHttpFilterSPA.class);
    NVTimeFilter nvTimeFilter = gson.fromJson(o.getAsJsonObject("timeFilter"), NVTimeFilter.class);
    long startTimeStampRelToCavEpoch = nvTimeFilter.getStartTimeStampRelToCavEpoch();
    long endTimeStampRelToCavEpoch = nvTimeFilter.getEndTimeStampRelToCavEpoch();
    String[] xhrTables = {"nvxhrdatatable", "rumsessiontablemobileapp", "rumsessiontable"};
    int limit = nvHttpFilterSPA.getLimit();
    int offset = nvHttpFilterSPA.getOffset();
    String query = "";
    ResultSet resultSet = null;

    try {
      String prefix = "";
      // Calls parseFilters internally, so filterValues matches this query's placeholders when it
      // is executed just below.
      query = gettingAjaxScatterQuery(startTimeStampRelToCavEpoch, endTimeStampRelToCavEpoch, limit, offset, nvHttpFilterSPA, prefix);

      Log.debugLogAlways(className, "getAjaxScatterdData", "", "", "Query - " + query);
      long nvXhrStartTime = System.currentTimeMillis();
      resultSet = executeFilterQuery(nvquerytable.getStnQuery(query, startTimeStampRelToCavEpoch, endTimeStampRelToCavEpoch, xhrTables));
      long nvXhrEndTime = System.currentTimeMillis();
      Log.queryDurationLog(className, "getAjaxScatterdData", (endTimeStampRelToCavEpoch - startTimeStampRelToCavEpoch), (nvXhrEndTime - nvXhrStartTime), nvquerytable.getStnQuery(query, startTimeStampRelToCavEpoch, endTimeStampRelToCavEpoch, xhrTables));

      if (resultSet == null) {
        resultSet = executeFilterQuery(query);
      }

      if (resultSet != null) {
        // Uses the scatter converter, which also turns location and browser ids into names.
        List<NVHttpRequestPageDTO> list = convertHttpScatterRSToCollection(resultSet);

        Log.debugLog(className, "getAjaxData", "", "", "list" + list);
        Gson gsonjson = new Gson();
        jsonInString = gsonjson.toJson(list);
        nvRestStructure.setData(jsonInString);
        nvRestStructure.setData(list);
      } else {
        nvRestStructure.setData("[]");
      }

    } catch (Exception e) {
      Log.stackTraceLog(className, "closeDBResources", "", "", "Exception : ", e);
    }
    return nvRestStructure;
  }

  /**
   * Aggregated Ajax rows grouped by method, domain and resource. Two queries are built from the
   * same filter, one with the response-time condition flag true and one with it false. The rows
   * come from the first; their count fields are then replaced from the second by updateCounts.
   * Unlike the other filter methods, each failure class sets an error message and an empty list.
   */
  public NVRestStructure getAggregateAjaxData(String filter) {
    Gson gson = new Gson();
    String jsonInString = "";
    String[] xhrTables = {"nvxhrdatatable", "rumsessiontablemobileapp", "rumsessiontable"};
    Log.debugLog(className, "getAjaxData", "", "", "Method starts");
    JsonParser parser = new JsonParser();
    JsonObject o = (JsonObject) parser.parse(filter);
    NVHttpFilterSPA nvHttpFilterSPA = gson.fromJson(o, NVHttpFilterSPA.class);
    NVTimeFilter nvTimeFilter = gson.fromJson(o.getAsJsonObject("timeFilter"), NVTimeFilter.class);
    long startTimeStampRelToCavEpoch = nvTimeFilter.getStartTimeStampRelToCavEpoch();
    long endTimeStampRelToCavEpoch = nvTimeFilter.getEndTimeStampRelToCavEpoch();
    int limit = nvHttpFilterSPA.getLimit();
    int offset = nvHttpFilterSPA.getOffset();
    long count = 0;
    String query = "";
    String queryNoResponseTime = "";
    ResultSet resultSet = null;
    ResultSet countResultSet = null;

    try {
      if (nvHttpFilterSPA.isPageCount() == false) {
        String prefix = "";
        String prefixNoCond = "";
        Boolean isResponseTimeCondtionNeeded = true;
        // This result is passed to gettingAggAjaxQuery, but that method calls parseFilters itself,
        // so the filterValues bound below are the ones left by the last call made inside
        // gettingAggAjaxQuery.
        String filterQuery = parseFilters(nvHttpFilterSPA, null);
        query = gettingAggAjaxQuery(startTimeStampRelToCavEpoch, endTimeStampRelToCavEpoch, limit, offset, filterQuery, nvHttpFilterSPA, prefix, isResponseTimeCondtionNeeded);

        Log.debugLogAlways(className, "getAggregateAjaxData", "", "", "Query - " + query);

        // Built with the flag false and an empty prefix; both queries come from the same filter
        // object, so they get the same set of parseFilters placeholders.
        queryNoResponseTime = gettingAggAjaxQuery(startTimeStampRelToCavEpoch, endTimeStampRelToCavEpoch, limit, offset, filterQuery, nvHttpFilterSPA, prefixNoCond, false);
        Log.debugLogAlways(className, "getAggregateAjaxData", "", "", "Query with no response time condition - " + queryNoResponseTime);

        long nvXhrStartTime = System.currentTimeMillis();
        // Both statements are executed back to back with the same filterValues. The logged
        // duration covers the two executions together, while the logged SQL is only the first
        // statement.
        resultSet = executeFilterQuery(nvquerytable.getStnQuery(query, startTimeStampRelToCavEpoch, endTimeStampRelToCavEpoch, xhrTables));
        countResultSet = executeFilterQuery(nvquerytable.getStnQuery(queryNoResponseTime, startTimeStampRelToCavEpoch, endTimeStampRelToCavEpoch, xhrTables));
        long nvXhrEndTime = System.currentTimeMillis();
        Log.queryDurationLog(className, "getAggregateAjaxData", (endTimeStampRelToCavEpoch - startTimeStampRelToCavEpoch), (nvXhrEndTime - nvXhrStartTime), nvquerytable.getStnQuery(query, startTimeStampRelToCavEpoch, endTimeStampRelToCavEpoch, xhrTables));

        if (resultSet == null) {
          resultSet = executeFilterQuery(query);
        }
        if (countResultSet == null) {
          countResultSet = executeFilterQuery(queryNoResponseTime);
        }

        // With no row result the data is an empty list. When the count query fails but the row
        // query succeeds, the rows keep the counts from their own query.
        if (resultSet != null) {
          List<NVHttpRequestPageDTO> list = convertHttpRSToCollection(resultSet);
          if (countResultSet != null) {
            List<NVHttpRequestPageDTO> countList = convertHttpRSToCollection(countResultSet);
            // Rows that match a count row on method, domain sub id, resource name and resource id
            // take its total and 2xx/4xx/5xx counts; other rows keep theirs.
            list = updateCounts(list, countList);
          }
          Gson gsonjson = new Gson();
          jsonInString = gsonjson.toJson(list);
          nvRestStructure.setData(jsonInString);
          nvRestStructure.setData(list);
        } else {
          nvRestStructure.setData(new ArrayList<NVHttpRequestPageDTO>());
        }
      } else {
        // Count mode wraps the query built with the flag true, so the count is the number of
        // groups that query returns.
        String prefix = "Select count(*) from (";
        String filterQuery = parseFilters(nvHttpFilterSPA, null);
        query = gettingAggAjaxQuery(startTimeStampRelToCavEpoch, endTimeStampRelToCavEpoch, limit, offset, filterQuery, nvHttpFilterSPA, prefix, true) + ") as count";
        Log.debugLogAlways(className, "getAjaxData", "", "", "Query - " + query);

        long nvXhrStartTime = System.currentTimeMillis();
        resultSet = executeFilterQuery(nvquerytable.getStnQuery(query, startTimeStampRelToCavEpoch, endTimeStampRelToCavEpoch, xhrTables));
        long nvXhrEndTime = System.currentTimeMillis();
        Log.queryDurationLog(className, "getAggregateAjaxData", (endTimeStampRelToCavEpoch - startTimeStampRelToCavEpoch), (nvXhrEndTime - nvXhrStartTime), nvquerytable.getStnQuery(query, startTimeStampRelToCavEpoch, endTimeStampRelToCavEpoch, xhrTables));

        if (resultSet == null) {
          resultSet = executeFilterQuery(query);
        }

        // A null result set after both attempts throws here and is handled by the Exception catch
        // as an internal error.
        if (resultSet.next()) {
          count = resultSet.getLong(1);
        }
        nvRestStructure.setCount(count);
      }
    } catch (SQLTimeoutException | PSQLException e) {
      // Both exception types are handled together and are tested by message text: a message
      // containing "timeout" gives the shorter-duration hint, and any other gives the generic DB
      // failure text.
      Log.stackTraceLog(className, "getSessionData", "", "", "SQLTimeoutException PSQLException -", e);
      if (e.getMessage().contains("timeout")) {
        nvRestStructure.setError("Error: DB Query Timeout. Try for smaller duration.");
      } else {
        nvRestStructure.setError("Error: DB Query Failed.");
      }
      nvRestStructure.setData(new ArrayList<NVHttpRequestPageDTO>());
    } catch (SQLException e) {
      Log.stackTraceLog(className, "getSessionData", "", "", "SQLException-", e);
      nvRestStructure.setError("Error: DB Query Failed.");
      nvRestStructure.setData(new ArrayList<NVHttpRequestPageDTO>());
    } catch (Exception e) {
      Log.stackTraceLog(className, "getSessionData", "", "", "Internal Exception-", e);
      nvRestStructure.setError("Error: Internal Server Error");
      nvRestStructure.setData(new ArrayList<NVHttpRequestPageDTO>());
    }
    return nvRestStructure;
  }

  /**
   * Builds the grouped Ajax query. The session-table join and mobile handling are chosen when a
   * mobile carrier or device name/version filter is present. The filterQuery parameter is not
   * read; the method builds the filter text itself through parseFilters.
   */
  public String gettingAggAjaxQuery(long startTimeStampRelToCavEpoch, long endTimeStampRelToCavEpoch, int limit, int offset, String filterQuery, NVHttpFilterSPA nvHttpFilterSPA, String prefix, Boolean isResponseTimeCondtionNeeded) {
    String nvHttpFilterSPAPartialQuery = "";
    String query = "";

    // First parseFilters call; its text goes into the inherited builder. The second call below
    // clears and refills filterValues, so the values bound at execution come from that later call.
    nvHttpFilterSPAPartialQuery = parseFilters(nvHttpFilterSPA, null);

    // Either mobile filter selects this branch, whose builder call is given true instead of false.
    if (nvHttpFilterSPA.getMobilecarrier() != null || nvHttpFilterSPA.getDeviceNameVersion() != null) {

      query = prefix + createAjaxCallsDataQuery(startTimeStampRelToCavEpoch, endTimeStampRelToCavEpoch, limit, offset, true, nvHttpFilterSPAPartialQuery, isResponseTimeCondtionNeeded);
      query += parseFilters(nvHttpFilterSPA, null);
      if ((nvHttpFilterSPA.getStores() != null) || (nvHttpFilterSPA.getAccessId() != null)) {
        // The session join starts 7200 before the window start so that sessions which began before
        // the window but whose calls fall inside it still match; for example, a start of 100000
        // gives sessionstarttime >= 92800.
        query += "INNER JOIN rumsessiontable_" + Config.getClientId() + " as c  on c.sid = a.sid and c.sessionstarttime >=" + (startTimeStampRelToCavEpoch - 7200) + "and c.sessionstarttime <=" + endTimeStampRelToCavEpoch;
        if ((nvHttpFilterSPA.getStores() != null)) {
          query = query + " AND storeid IN ('" + nvHttpFilterSPA.getStores().replace("'", "''") + "')";
        }
        if ((nvHttpFilterSPA.getAccessId() != null)) {
          query = query + " AND accesstype  IN ('" + nvHttpFilterSPA.getAccessId().replace("'", "''") + "')";
        }

      }

      // Groups are ordered by their count column, largest first, so paging returns the busiest
      // request groups first.
      query += " group by method, d.id,d.subid, resourceName order by count desc";
      // A limit of 0 means no paging; count mode never pages, so the outer count(*) covers every
      // group.
      if (nvHttpFilterSPA.isPageCount() == false && limit != 0) {
        query += " offset " + offset + " LIMIT " + limit;
      }
    } else {
      // Non-mobile path: same grouping and paging, with no session-table join.
      query = prefix + createAjaxCallsDataQuery(startTimeStampRelToCavEpoch, endTimeStampRelToCavEpoch, limit, offset, false, nvHttpFilterSPAPartialQuery, isResponseTimeCondtionNeeded);
      query += parseFilters(nvHttpFilterSPA, null);

      query += " group by method, d.id,d.subid, resourceName order by count desc";

      if (nvHttpFilterSPA.isPageCount() == false && limit != 0) {
        query += " offset " + offset + " LIMIT  " + limit;
      }

    }
    return query;
  }

  /**
   * Builds the per-request Ajax list query. Without mobile filters it orders by sessionstarttime
   * descending and pages. With a mobile carrier or device filter, the builder output plus filters
   * becomes subquery inq1, which is inner-joined to session rows inq2 on sid.
   */
  public String gettingAjaxQuery(long startTimeStampRelToCavEpoch, long endTimeStampRelToCavEpoch, int limit, int offset, NVHttpFilterSPA nvHttpFilterSPA, String prefix) {
    String query = "";
    // Both mobile filters must be null for the plain path; either one being set switches to the
    // joined form.
    if (nvHttpFilterSPA.getMobilecarrier() == null && nvHttpFilterSPA.getDeviceNameVersion() == null) {

      query = prefix + createAggAjaxCallsDataQuery(startTimeStampRelToCavEpoch, endTimeStampRelToCavEpoch, limit, offset, false);

      query += parseFilters(nvHttpFilterSPA, null);
      // The ORDER BY is added only on this path; the joined form below appends paging without an
      // ORDER BY.
      query += " order by sessionstarttime desc";
      if (nvHttpFilterSPA.isPageCount() == false) {
        if (limit != 0) {
          query += " offset " + offset + " LIMIT " + limit;
        }
      }

    } else {

      // The builder output is expected to leave an open parenthesis that the ")inq1" below closes.
      query = prefix + createAggAjaxCallsDataQuery(startTimeStampRelToCavEpoch, endTimeStampRelToCavEpoch, limit, offset, true);
      //inq1 is used as alias for the sub query
      query += parseFilters(nvHttpFilterSPA, null);

      // The session subquery looks back 7200 before the window start, for the same reason as in
      // gettingAggAjaxQuery, so that calls inside the window can join to sessions that started
      // earlier.
      query += ")inq1 INNER JOIN ( SELECT sid ,sessionstarttime,sessionendtime,storeid,terminalid ,trnum from rumsessiontable_" + Config.getClientId() + "  where sessionstarttime >= " + (startTimeStampRelToCavEpoch - 7200) + " and  sessionstarttime <=" + endTimeStampRelToCavEpoch;

      if (nvHttpFilterSPA.getStores() != null) {
        query = query + " AND storeid IN ('" + nvHttpFilterSPA.getStores().replace("'", "''") + "')";
      }

      // Only sids present in both subqueries survive the inner join, so a store filter drops Ajax
      // rows whose session is in another store.
      query += ")inq2  on inq1.sid = inq2.sid  ";

      // Paging is appended only outside count mode and only when limit is non-zero.
      if (nvHttpFilterSPA.isPageCount() == false) {
        if (limit != 0) {
          query += " offset " + offset + " LIMIT " + limit;
        }
      }

    }
    return query;
  }

  /**
   * Same structure as gettingAjaxQuery but for the scatter data. The rows are capped at a fixed
   * limit instead of the request's offset and limit, which are only forwarded to the builder.
   */
  public String gettingAjaxScatterQuery(long startTimeStampRelToCavEpoch, long endTimeStampRelToCavEpoch, int limit, int offset, NVHttpFilterSPA nvHttpFilterSPA, String prefix) {
    String query = "";
    if (nvHttpFilterSPA.getMobilecarrier() == null && nvHttpFilterSPA.getDeviceNameVersion() == null) {

      query = prefix + createAggAjaxCallsScatterDataQuery(startTimeStampRelToCavEpoch, endTimeStampRelToCavEpoch, limit, offset, false);

      query += parseFilters(nvHttpFilterSPA, null);
      query += " order by sessionstarttime desc";
      // Non-mobile results are capped at 1000 rows, newest sessions first.
      query += " LIMIT 1000";
    } else {

      query = prefix + createAggAjaxCallsScatterDataQuery(startTimeStampRelToCavEpoch, endTimeStampRelToCavEpoch, limit, offset, true);
      //inq1 is used as alias for the sub query
      query += parseFilters(nvHttpFilterSPA, null);

      // The joined mobile form mirrors gettingAjaxQuery: inq1 is the filtered call subquery and
      // inq2 holds the sessions starting from 7200 before the window.
      query += ")inq1 INNER JOIN ( SELECT sid ,sessionstarttime,sessionendtime,storeid,terminalid ,trnum from rumsessiontable_" + Config.getClientId() + "  where sessionstarttime >= " + (startTimeStampRelToCavEpoch - 7200) + " and  sessionstarttime <=" + endTimeStampRelToCavEpoch;

      if (nvHttpFilterSPA.getStores() != null) {
        query = query + " AND storeid IN ('" + nvHttpFilterSPA.getStores().replace("'", "''") + "')";
      }

      query += ")inq2  on inq1.sid = inq2.sid  ";

      // The mobile path allows up to 10000 rows and has no ORDER BY.
      query += " LIMIT 10000";
    }
    // Writes the final SQL to standard output in addition to the callers' own log lines.
    System.out.println("query gettingAjaxScatterQuery : " + query);
    return query;
  }

  /**
   * Turns each row into an NVHttpRequestPageDTO by switching on the lower-cased column name, so
   * any column selected by the builders is picked up without fixed positions. Unknown columns are
   * ignored. Only SQLException is caught here, so a number that fails to parse propagates to the
   * calling method's catch.
   */
  private List<NVHttpRequestPageDTO> convertHttpRSToCollection(ResultSet rs) {
    List<NVHttpRequestPageDTO> nvCollection = new ArrayList<NVHttpRequestPageDTO>();
    try {
      ResultSetMetaData md = rs.getMetaData();
      Gson gson = new Gson();
      while (rs.next()) {
        NVHttpRequestPageDTO nvHttpRequestPageDTO = new NVHttpRequestPageDTO();
        // The metadata's column count is read once per row; columns are numbered from 1, hence the
        // loop runs from 1 through columns inclusive.
        int columns = md.getColumnCount();
        for (int i = 1; i < columns + 1; i++) {
          String colName = md.getColumnName(i);
          colName = colName.toLowerCase();
          // SQL NULL becomes the text "0". Numeric fields then parse as 0, and text fields such as
          // sid or method receive "0" rather than null.
          String value = rs.getString(colName) != null ? rs.getString(colName) : "0";

          switch (colName) {
          case "sid":
            nvHttpRequestPageDTO.setSid(value);
            break;
          case "domainid":
            // Domain ids, and below connection types and page ids, are replaced by names from
            // nvReportQuery; location and browser ids are kept as raw ids in this converter.
            String domainName = nvReportQuery.getDomainNameFromId(Integer.parseInt(value));
            nvHttpRequestPageDTO.setDomain(domainName);
            break;
          case "resourceid":
            nvHttpRequestPageDTO.setResourceid(value);
            break;
          case "domainsubid":
            nvHttpRequestPageDTO.setDomainsubid(value);
            break;
          case "starttime":
            // The start time is formatted as "HH:mm:ss MM/dd/yy" through NVUtils.
            String time = NVUtils.setDateFormatWithEpoch("HH:mm:ss MM/dd/yy", Long.parseLong(value));
            nvHttpRequestPageDTO.setTimestamp(time);
            break;
          case "resourcename":
            nvHttpRequestPageDTO.setResourceName(value);
            break;
          case "responsetime":
            // Response time is kept as text with two decimals; for example, 123.456 becomes
            // "123.46" in a locale that uses a dot.
            Double responseTime = Double.parseDouble(value);
            nvHttpRequestPageDTO.setHttpResponsetime(String.format("%.2f", responseTime));
            break;
          case "locationid":
            nvHttpRequestPageDTO.setLocation(value);
            break;
          case "browserid":
            nvHttpRequestPageDTO.setBrowser(value);
            break;
          case "statuscode":
            nvHttpRequestPageDTO.setStatuscode(Integer.parseInt(value));
            break;
          case "bytestransferred":
            nvHttpRequestPageDTO.setBytestransferred(Integer.parseInt(value));
            break;
          case "devicetype":
            nvHttpRequestPageDTO.setDevicetype(value);
            break;
          case "storeid":
            nvHttpRequestPageDTO.setStoreid(Integer.parseInt(value));
            break;
          case "terminalid":
            nvHttpRequestPageDTO.setTerminalid(Integer.parseInt(value));
            break;
          case "mobilecarrierid":
            nvHttpRequestPageDTO.setMobileCarrier(value);
            break;
          case "contype":
            String connectionName = nvReportQuery.getConnectionTypeNameFromId(Integer.parseInt(value));
            nvHttpRequestPageDTO.setConnectionType(connectionName);
            break;
          case "method":
            nvHttpRequestPageDTO.setMethod(value);
            break;
          case "pageinstance":
            nvHttpRequestPageDTO.setPageinstance(Integer.parseInt(value));
            break;
          case "correlationid":
            nvHttpRequestPageDTO.setCorrelationId(value);
            break;
          case "data":
            nvHttpRequestPageDTO.setData(value);
            break;
          case "mobileappversion":
            nvHttpRequestPageDTO.setMobileappversion(value);
            break;
          case "mobileosversion":
            nvHttpRequestPageDTO.setMobileosversion(value);
            break;
          case "os":
            nvHttpRequestPageDTO.setOs(value);
            break;
          case "pageid":
            String pageName = nvReportQuery.getPageName(Integer.parseInt(value));
            nvHttpRequestPageDTO.setPageName(pageName);
            break;
          case "trnum":
            nvHttpRequestPageDTO.setTrnum(Integer.parseInt(value));
            break;
          case "flowpathinstance":
            nvHttpRequestPageDTO.setFlowpathinstance(value);
            break;
          case "sessionstarttime":
            nvHttpRequestPageDTO.setSessionstarttime(value);
            break;
          case "sessionendtime":
            nvHttpRequestPageDTO.setSessionendtime(value);
            break;
          case "count":
            // The aggregate count columns map to total and per-class counts; updateCounts later
            // compares rows by the method, domain sub id, resource name and resource id set here.
            nvHttpRequestPageDTO.setTotalCount(Integer.parseInt(value));
            break;
          case "count2xx":
            nvHttpRequestPageDTO.setCount2xx(Integer.parseInt(value));
            break;
          case "count4xx":
            nvHttpRequestPageDTO.setCount4xx(Integer.parseInt(value));
            break;
          case "count5xx":
            nvHttpRequestPageDTO.setCount5xx(Integer.parseInt(value));
            break;
          case "maxresponse":
            nvHttpRequestPageDTO.setMaxresponse(value);
            break;
          case "minresponse":
            nvHttpRequestPageDTO.setMinresponse(value);
            break;
          }
        }
        nvCollection.add(nvHttpRequestPageDTO);
      }
    } catch (SQLException ex) {
      Log.stackTraceLog(className, "convertHttpRSToCollection", "", "", "Exception-", ex);
    }
    return nvCollection;
  }

  /**
   * Scatter version of the row converter. It differs in resolving location and browser ids to
   * names through nvReportQuery and in having no mobile OS version column mapping; null values are
   * likewise turned into "0".
   */
  private List<NVHttpRequestPageDTO> convertHttpScatterRSToCollection(ResultSet rs) {
    List<NVHttpRequestPageDTO> nvCollection = new ArrayList<NVHttpRequestPageDTO>();
    try {
      ResultSetMetaData md = rs.getMetaData();
      Gson gson = new Gson();
      while (rs.next()) {
        NVHttpRequestPageDTO nvHttpRequestPageDTO = new NVHttpRequestPageDTO();
        int columns = md.getColumnCount();
        for (int i = 1; i < columns + 1; i++) {
          String colName = md.getColumnName(i);
          colName = colName.toLowerCase();

          String value = rs.getString(colName) != null ? rs.getString(colName) : "0";

          switch (colName) {

          case "sid":
            nvHttpRequestPageDTO.setSid(value);
            break;
          case "domainid":
            String domainName = nvReportQuery.getDomainNameFromId(Integer.parseInt(value));
            nvHttpRequestPageDTO.setDomain(domainName);
            break;
          case "resourceid":
            nvHttpRequestPageDTO.setResourceid(value);
            break;
          case "domainsubid":
            nvHttpRequestPageDTO.setDomainsubid(value);
            break;
          case "starttime":
            String time = NVUtils.setDateFormatWithEpoch("HH:mm:ss MM/dd/yy", Long.parseLong(value));
            nvHttpRequestPageDTO.setTimestamp(time);
            break;
          case "resourcename":
            nvHttpRequestPageDTO.setResourceName(value);
            break;
          case "responsetime":
            Double responseTime = Double.parseDouble(value);
            nvHttpRequestPageDTO.setHttpResponsetime(String.format("%.2f", responseTime));
            break;
          case "locationid":
            // Location and browser ids are looked up per row, so each row triggers a name lookup
            // for each of these columns.
            String locationName = nvReportQuery.getLocationUsingLocationId(Integer.parseInt(value));
            nvHttpRequestPageDTO.setLocation(locationName);
            break;
          case "browserid":
            String browserName = nvReportQuery.getBrowserName(Integer.parseInt(value));
            nvHttpRequestPageDTO.setBrowser(browserName);
            break;
          case "statuscode":
            nvHttpRequestPageDTO.setStatuscode(Integer.parseInt(value));
            break;
          case "bytestransferred":
            nvHttpRequestPageDTO.setBytestransferred(Integer.parseInt(value));
            break;
          case "devicetype":
            nvHttpRequestPageDTO.setDevicetype(value);
            break;
          case "storeid":
            nvHttpRequestPageDTO.setStoreid(Integer.parseInt(value));
            break;
          case "terminalid":
            nvHttpRequestPageDTO.setTerminalid(Integer.parseInt(value));
            break;
          case "mobilecarrierid":
            nvHttpRequestPageDTO.setMobileCarrier(value);
            break;
          case "contype":
            String connectionName = (value == null ? "-" : nvReportQuery.getConnectionTypeNameFromId(Integer.parseInt(value)));
            nvHttpRequestPageDTO.setConnectionType(connectionName);
            break;
          case "method":
            nvHttpRequestPageDTO.setMethod(value);
            break;
          case "pageinstance":
            nvHttpRequestPageDTO.setPageinstance(Integer.parseInt(value));
            break;
          case "correlationid":
            nvHttpRequestPageDTO.setCorrelationId(value);
            break;
          case "data":
            nvHttpRequestPageDTO.setData(value);
            break;
          case "mobileappversion":
            nvHttpRequestPageDTO.setMobileappversion(value);
            break;
          case "os":
            nvHttpRequestPageDTO.setOs(value);
            break;
          case "pageid":
            String pageName = nvReportQuery.getPageName(Integer.parseInt(value));
            nvHttpRequestPageDTO.setPageName(pageName);
            break;
          case "trnum":
            nvHttpRequestPageDTO.setTrnum(Integer.parseInt(value));
            break;
          case "flowpathinstance":
            nvHttpRequestPageDTO.setFlowpathinstance(value);
            break;
          case "sessionstarttime":
            nvHttpRequestPageDTO.setSessionstarttime(value);
            break;
          case "sessionendtime":
            nvHttpRequestPageDTO.setSessionendtime(value);
            break;
          case "count":
            nvHttpRequestPageDTO.setTotalCount(Integer.parseInt(value));
            break;
          case "count2xx":
            nvHttpRequestPageDTO.setCount2xx(Integer.parseInt(value));
            break;
          case "count4xx":
            nvHttpRequestPageDTO.setCount4xx(Integer.parseInt(value));
            break;
          case "count5xx":
            nvHttpRequestPageDTO.setCount5xx(Integer.parseInt(value));
            break;
          case "maxresponse":
            nvHttpRequestPageDTO.setMaxresponse(value);
            break;
          case "minresponse":
            nvHttpRequestPageDTO.setMinresponse(value);
            break;

          }
        }
        nvCollection.add(nvHttpRequestPageDTO);
      }
    } catch (SQLException ex) {
      Log.stackTraceLog(className, "convertHttpRSToCollection", "", "", "Exception-", ex);
    }
    return nvCollection;
  }

  /**
   * Builds the WHERE-clause tail, a string of " AND ..." conditions, from every non-null field of
   * the filter. List filters become "?" placeholders whose values go to filterValues; other
   * filters are written inline with single quotes doubled. If any step throws, the error is logged
   * and the conditions built so far are returned, together with the values collected up to that
   * point.
   */
  public String parseFilters(NVHttpFilterSPA nvHttpFilterSPA, String prefix) {
    Log.debugLog(className, "parseFilters", "", "", "Method Start ");
    String query = "";
    // Clearing here ties filterValues to this call's placeholders only; a query built by an
    // earlier call can no longer be executed with its own values after this point.
    filterValues.clear();
    try {
      // valueList adds one "?" per comma-separated element and appends the element values in the
      // same order, which keeps the placeholder positions aligned with filterValues.
      if (nvHttpFilterSPA.getResourceId() != null) {
        query += " AND resourceid in (" + valueList(nvHttpFilterSPA.getResourceId()) + ")";
      }
      if (nvHttpFilterSPA.getXhrGroup() != null) {
        String xhrGroup = nvHttpFilterSPA.getXhrGroup().replace("'", "''");
        // Resource ids belonging to the named XHR group: entity_type 103 entries whose name
        // matches the group's resourcepattern and whose domain, an entity_type 101 entry, matches
        // its domainpattern. The ~ operator is PostgreSQL regular-expression matching, and the
        // group name is inlined twice.
        query += "  and resourceid in (select id as resourceid from nvdynamicmetadatatable_" + Config.getClientId() + " where entity_type = 103 and domainid in ( select id as domainid from nvdynamicmetadatatable_" + Config.getClientId() + " where entity_type = 101 and name ~ (select domainpattern from nvxhrgroupmetadatatable_" + Config.getClientId() + " where name = '" + xhrGroup + "')) and name ~ (select resourcepattern from nvxhrgroupmetadatatable_" + Config.getClientId() + " where name = '" + xhrGroup + "'))";
      }
      if (nvHttpFilterSPA.getChannel() != null) {
        query += " AND channel in (" + valueList(nvHttpFilterSPA.getChannel()) + ")";
      }
      if (nvHttpFilterSPA.getDomains() != null) {
        // With prefix "domainaggregate" the domain values are bound directly against a.domainid;
        // any other prefix, including null, looks the id up by domain name in the aggregate domain
        // table.
        if ("domainaggregate".equals(prefix)) {
          query += " AND a.domainid = " + valueList(nvHttpFilterSPA.getDomains());
        } else {
          query += " AND domainid =  (select domainid from NVAggregateDomainMetaDataTable_" + Config.getClientId() + " where domainname = '" + nvHttpFilterSPA.getDomains().replace("'", "''") + "')";
        }
      }
      if (nvHttpFilterSPA.getResource() != null) {
        // The resource lookup also filters on the domains value. String.valueOf turns a null
        // domain into the text "null", so without a domain filter this matches only a domain
        // actually named that.
        query += " AND resourceid in  (select resourceid from NVAggregateResourceMetaDataTable_" + Config.getClientId() + " where resourcename = '" + nvHttpFilterSPA.getResource().replace("'", "''") + "' and domainid = (select domainid from NVAggregateDomainMetaDataTable_" + Config.getClientId() + " where domainname = '" + String.valueOf(nvHttpFilterSPA.getDomains()).replace("'", "''") + "'))";
      }
      if (nvHttpFilterSPA.getDomainname() != null) {
        query += " AND domainid in (" + valueList(nvHttpFilterSPA.getDomainname()) + ")";
      }
      // A browser filter takes precedence; the mobile carrier condition is added only when no
      // browser filter is set.
      if (nvHttpFilterSPA.getBrowsers() != null) {
        query += " AND browserid IN (" + valueList(nvHttpFilterSPA.getBrowsers()) + ")";
      } else if (nvHttpFilterSPA.getMobilecarrier() != null) {
        query += " AND mobilecarrierid IN (" + valueList(nvHttpFilterSPA.getMobilecarrier()) + ")";
      }
      if (nvHttpFilterSPA.getDeviceNameVersion() != null) {
        query += " AND devicemodel IN (" + nvReportQuery.getDeviceNameVersionIdFromName(nvHttpFilterSPA.getDeviceNameVersion()) + ")";
      }

      // The literal text 'null', quotes included, selects rows with no method; any other value
      // becomes an IN list.
      if (nvHttpFilterSPA.getMethod() != null && !(nvHttpFilterSPA.getMethod().equals("'null'"))) {
        query += " AND method IN (" + valueList(nvHttpFilterSPA.getMethod()) + ")";
      } else if (nvHttpFilterSPA.getMethod() != null && nvHttpFilterSPA.getMethod().equals("'null'")) {
        query += " AND method is null";
      }
      // statuscode/100 is integer division, so 204 gives 2 and passes the error filter's check,
      // while 404 gives 4 and is kept.
      if (nvHttpFilterSPA.isErrorCode()) {
        query += " AND statuscode/100 != 2";
      }
      if (nvHttpFilterSPA.getStatuscode() != null) {
        String statuscode = "";
        // "all" keeps negative codes and 4xx/5xx. For example, -105/100 = -1 and 503/100 = 5 both
        // match, while 200/100 = 2 and 302/100 = 3 do not.
        if ((nvHttpFilterSPA.getStatuscode()).equals("all")) {
          String code = Character.toString((nvHttpFilterSPA.getStatuscode()).charAt(1));
          query += " AND (statuscode/100 < " + 0 + " OR statuscode/100 >= " + 4 + " ) ";
        } else if ((nvHttpFilterSPA.getStatuscode()).contains("5xx")) {
          query += " AND statuscode/100 IN (" + 5 + ")";

        } else if ((nvHttpFilterSPA.getStatuscode()).contains("1xx")) {
          query += " AND statuscode/100 IN (" + 1 + ")";
        } else if ((nvHttpFilterSPA.getStatuscode()).contains("2xx")) {
          query += " AND statuscode/100 IN (" + 2 + ")";
        } else if ((nvHttpFilterSPA.getStatuscode()).contains("3xx")) {
          query += " AND statuscode/100 IN (" + 3 + ")";
        } else if ((nvHttpFilterSPA.getStatuscode()).contains("4xx")) {
          query += " AND statuscode/100 IN (" + 4 + ")";
        } else if ((nvHttpFilterSPA.getStatuscode()).equals("timeout")) {
          String code = Character.toString((nvHttpFilterSPA.getStatuscode()).charAt(1));
          query += " AND statuscode IN (" + 408 + ")";
        } else if ((nvHttpFilterSPA.getStatuscode()).equals("miscerr")) {
          query += " AND statuscode/100 != 4 AND statuscode /100 != 5 AND statuscode/100 != 2 AND statuscode != 408 ";
        } else if ((nvHttpFilterSPA.getStatuscode()).equals("confial") || (nvHttpFilterSPA.getStatuscode()).equals("confail")) {
          query += " AND statuscode = -105 ";
        } else {
          // Any other text is treated as a comma list of explicit codes bound as values.
          statuscode = nvHttpFilterSPA.getStatuscode();
          query += " AND statuscode IN (" + valueList(statuscode) + ")";
        }
      }
      if (nvHttpFilterSPA.getFailureCode() != null) {
        query += " AND statuscode IN (" + valueList(nvHttpFilterSPA.getFailureCode()) + ")";
      }
      if (nvHttpFilterSPA.getLocations() != null) {
        query += " AND locationid IN (" + valueList(nvHttpFilterSPA.getLocations()) + ")";
      }
      if (nvHttpFilterSPA.getConnections() != null) {
        query += " AND accesstypeid In (" + valueList(nvHttpFilterSPA.getConnections()) + ")";
      }
      if (nvHttpFilterSPA.getResourcename() != null) {
        query += " AND resourceid In (" + valueList(nvHttpFilterSPA.getResourcename()) + ")";
      }
      if (nvHttpFilterSPA.getDevices() != null) {
        query += " AND devicetype In (" + valueList(nvHttpFilterSPA.getDevices()) + ")";
      }
      if (nvHttpFilterSPA.getClientip() != null) {
        query += " AND clientip In (" + valueList(nvHttpFilterSPA.getClientip()) + ")";
      }
      if (nvHttpFilterSPA.getPages() != null) {
        query += " AND pageid IN (" + valueList(nvHttpFilterSPA.getPages()) + ")";
      }

      if (nvHttpFilterSPA.getCorrelationid() != null) {
        String correlationIdValue = nvHttpFilterSPA.getCorrelationid();
        String finalCorrelation = correlationIdValue.replace("'", "''");
        query += " AND correlationid IN ('" + finalCorrelation + "')";
      }
      // Store, connection type and access conditions are added inline only when no mobile carrier
      // is set. With a carrier, the connection type is matched against connectiontypeid instead.
      if (nvHttpFilterSPA.getStores() != null && nvHttpFilterSPA.getMobilecarrier() == null) {
        query += " AND storeid IN ('" + nvHttpFilterSPA.getStores().replace("'", "''") + "')";
      }
      if (nvHttpFilterSPA.getConType() != null && nvHttpFilterSPA.getMobilecarrier() == null) {
        query += " AND contype IN ('" + nvHttpFilterSPA.getConType().replace("'", "''") + "')";
      }
      if (nvHttpFilterSPA.getAccessId() != null && nvHttpFilterSPA.getMobilecarrier() == null) {
        query += " AND accesstype IN ('" + nvHttpFilterSPA.getAccessId().replace("'", "''") + "')";
      } else if (nvHttpFilterSPA.getConType() != null && nvHttpFilterSPA.getMobilecarrier() != null) {
        query += " AND connectiontypeid IN ('" + nvHttpFilterSPA.getConType().replace("'", "''") + "')";
      }

      // The URL text is encoded with URLEncoder before being placed in the LIKE pattern, so "a b"
      // searches for "%a+b%" in data.
      if (nvHttpFilterSPA.getUrl() != null) {
        query += " AND data LIKE '%" + URLEncoder.encode(nvHttpFilterSPA.getUrl()) + "%'";
      }
      // With a mobile carrier the platform is matched against os as given; otherwise both sides
      // are upper-cased, making the match case-insensitive for ASCII letters.
      if (nvHttpFilterSPA.getPlatform() != null) {
        if (nvHttpFilterSPA.getMobilecarrier() != null) {
          query += " AND os LIKE '%" + URLEncoder.encode(nvHttpFilterSPA.getPlatform()) + "%'";
        } else {
          query += " AND upper(platform) LIKE '%" + URLEncoder.encode(nvHttpFilterSPA.getPlatform().toUpperCase()) + "%'";
        }

      }
      if (nvHttpFilterSPA.getMobileOsVersion() != null) {
        query += " AND mobileosversion LIKE '%" + nvHttpFilterSPA.getMobileOsVersion().replace("'", "''") + "%'";
      }
      // Exactly one threshold applies because each is an equals test. For example,
      // "morethanonesec" adds responsetime > 1000, and an unknown value adds no condition.
      if (nvHttpFilterSPA.getResponsetime() != null) {
        if (nvHttpFilterSPA.getResponsetime().equals("morethanfivehundred")) {
          query += " AND responsetime > 500 ";
        }
        if (nvHttpFilterSPA.getResponsetime().equals("morethanonesec")) {
          query += " AND responsetime > 1000 ";
        }
        if (nvHttpFilterSPA.getResponsetime().equals("morethanfivesec")) {
          query += " AND responsetime  > 5000 ";
        }
        if (nvHttpFilterSPA.getResponsetime().equals("morethantensec")) {
          query += " AND responsetime > 10000 ";
        }
        if (nvHttpFilterSPA.getResponsetime().equals("morethanthirtysec")) {
          query += " AND responsetime > 30000 ";
        }

      }
      // Only the text "true" adds the condition; it keeps rows whose flowpathinstance is not -1.
      if (nvHttpFilterSPA.getSessionWithND() != null && "true".equals(nvHttpFilterSPA.getSessionWithND())) {
          query += " AND flowpathinstance != -1 ";
      }
      // The exclude filters use NOT IN with bound values, appended after every include condition,
      // so their placeholders come last in filterValues.
      if(nvHttpFilterSPA.getExcludeBrowser() != null)
        query += " and browserid not in ("+valueList(nvHttpFilterSPA.getExcludeBrowser())+")"; 

      if(nvHttpFilterSPA.getExcludeChannel() != null)
        query += " and channelid not in ("+valueList(nvHttpFilterSPA.getExcludeChannel())+")"; 

      if(nvHttpFilterSPA.getExcludeDevice() != null)
        query += " and devicetype not in ("+valueList(nvHttpFilterSPA.getExcludeDevice())+")";

      if(nvHttpFilterSPA.getExcludeLocation() != null)
        query += " and locationid not in ("+valueList(nvHttpFilterSPA.getExcludeLocation())+")";

      if(nvHttpFilterSPA.getExcludePage() != null)
        query += " and pageid not in ("+valueList(nvHttpFilterSPA.getExcludePage())+")";
    } catch (Exception e) {
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
    }
    return query;
  }

  // one "?" per element of a comma list; an element in single quotes goes to filterValues without them
  private String valueList(String list) {
    // Example: "'GET', 'POST'" returns "?,?" and adds GET and POST; "3,4" returns "?,?" and adds
    // "3" and "4" as text.
    String placeholders = "";
    // Splitting is on every comma, so a quoted value that itself contains a comma is split into
    // two placeholders.
    for (String value : list.split(",")) {
      value = value.trim();
      // The outer quotes are removed only when both are present and the element has at least two
      // characters; doubled inner quotes become single ones, so 'O''Brien' binds O'Brien.
      if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'"))
        value = value.substring(1, value.length() - 1).replace("''", "'");
      // The first placeholder has no leading comma and each later one does, giving "?", "?,?",
      // "?,?,?" and so on.
      placeholders += placeholders.equals("") ? "?" : ",?";
      filterValues.add(value);
    }
    return placeholders;
  }

  // runs a query holding the conditions of parseFilters, their values bound untyped so the columns' types read them
  private ResultSet executeFilterQuery(String query) throws SQLException {
    // Binds filterValues in order to the query's "?" markers. The number of markers in the SQL has
    // to equal the size of filterValues, or binding or execution fails with an SQLException thrown
    // to the caller.
    Connection conn = DBConnectionManager.getConnection();
    PreparedStatement stmt = conn.prepareStatement(query);
    // JDBC parameter indexes start at 1, hence i + 1. Types.OTHER sends the text untyped so that
    // PostgreSQL infers each value's type from its column; "3" compared with an integer id is
    // therefore read as 3.
    for (int i = 0; i < filterValues.size(); i++)
      stmt.setObject(i + 1, filterValues.get(i), Types.OTHER);
    return DBConnectionManager.executeQuery(conn, stmt);
  }

  /**
   * Copies total, 2xx, 4xx and 5xx counts from each count row onto every row in nvCollection with
   * the same method, domain sub id, resource name and resource id. This is a nested scan over both
   * lists, so its cost grows with the product of their sizes.
   */
  private List<NVHttpRequestPageDTO> updateCounts(List<NVHttpRequestPageDTO> nvCollection, List<NVHttpRequestPageDTO> countCollection) {

    Log.debugLog(className, "updateCounts", "", "", "Merging both lists");
    for (NVHttpRequestPageDTO countDto : countCollection) {
      String method = countDto.getMethod();
      String domainId = countDto.getDomainsubid();
      String resourceName = countDto.getResourceName();
      String resourceId = countDto.getResourceid();
      
      // All four keys must be equal; a row that differs in any one keeps its own counts, and
      // several matching rows all receive the same values.
      for (NVHttpRequestPageDTO dto : nvCollection) {
        if (method.equals(dto.getMethod())) {
          if (domainId.equals(dto.getDomainsubid())) {
            if (resourceName.equals(dto.getResourceName())) {
              if(resourceId.equals(dto.getResourceid())){
                dto.setTotalCount(countDto.getTotalCount());
                dto.setCount2xx(countDto.getCount2xx());
                dto.setCount4xx(countDto.getCount4xx());
                dto.setCount5xx(countDto.getCount5xx());
              }
            }
          }
        }
      }
    }
   // The list passed in is updated in place and returned, so callers may use either reference.
   return nvCollection;
  }
}
