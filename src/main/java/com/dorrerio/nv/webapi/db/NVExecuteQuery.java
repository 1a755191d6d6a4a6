/*
 * Builds PostgreSQL query text for session lists, session counts, per-interval session trends and
 * the pages of one session, runs it, and turns the rows into DTOs or JSON. Each public lookup
 * first passes its query through NVQueryTable.getStnQuery with a time window and base table names;
 * when that run yields no ResultSet, it runs the plain query instead. Lookups by session id use a
 * window of 7200 on each side of the time held in the id's upper 32 bits, while other lookups use
 * the NVTimeFilter bounds plus SQL fragments supplied by the caller. Errors are logged and
 * reported through NVRestStructure.setError instead of being thrown, and closeDBResources releases
 * results in finally blocks.
 */
package com.dorrerio.nv.webapi.db;

import com.dorrerio.nv.db.NVAutoCommand;
import com.dorrerio.nv.db.NVReportQuery;
import com.dorrerio.nv.db.NVSessionAttributeFilter;
import com.dorrerio.nv.db.NVTimeFilter;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;
import com.dorrerio.nv.webapi.model.NVRestStructure;
import com.dorrerio.nv.webapi.model.NVSessionPagesDTO;
import com.dorrerio.nv.webapi.model.NVSessionsDTO;
import com.dorrerio.nv.webapi.services.NVQueryTable;

import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.postgresql.util.PSQLException;

public class NVExecuteQuery {
  /**
   * Tag passed as the class argument to every Log call.
   */
  private static String className = "NVExecuteQuery";
  /**
   * Used by setSessionRecordField to map platform and segment mask values to ids.
   */
  private NVReportQuery nvReportQueryObj = null;
  private NVUtils nvUtils = null;
  /**
   * Rewrites each query for a time window and table list before it runs; a null ResultSet from
   * that run triggers the plain-query fallback.
   */
  private NVQueryTable nvquerytable = null;

  public NVExecuteQuery() {
    nvReportQueryObj = new NVReportQuery();
    nvUtils = new NVUtils();
    nvquerytable = new NVQueryTable();
  }

  /**
   * Picks one of three queries in a fixed order: a session id in the filter, then a session id in
   * the command, then the general clause-based search. The filter's session id is checked with
   * "".equals, so callers must pass an empty string rather than null when there is none. The
   * result is null when a query fails, and an empty list when it runs but matches nothing.
   */
  public List<NVSessionsDTO> getSessionData(NVSessionAttributeFilter filter, String clause, String sessionClause, String eventClause, NVTimeFilter timeFilter, NVAutoCommand command, NVRestStructure responseStructure) {
    Log.debugLog(className, "getSessionData", "", "", "Method Start ");
    Connection con = null;
    PreparedStatement st = null;
    ResultSet rs = null;
    List<NVSessionsDTO> result = null;

    // Filter bounds drive the general search; in the session-id branches they only bound custom
    // metric rows in the fallback queries below.
    long fromEpoch = timeFilter.getStartTimeStampRelToCavEpoch();
    long toEpoch = timeFilter.getEndTimeStampRelToCavEpoch();

    try {
      con = DBConnectionManager.getConnection();
      // Base table names without the client-id suffix, passed to getStnQuery together with the
      // window.
      String[] tables = new String[] {"rumsessiontable", "nveventsrecordtable", "rumpagetable", "nvxhrdatatable", "rumsessiontablemobileapp", "NVCustomMetricsTable"};
      if (!"".equals(filter.getNvSessionId())) { // session id given in the filter, search two hours around its start
        // The upper 32 bits of the id are compared against sessionstarttime; for example, an id
        // whose upper bits are 100000 gives a window from 92800 to 107200.
        long finalFromEpoch = (Long.parseLong(filter.getNvSessionId()) >> 32) - 7200L;
        long finalToEpoch = (Long.parseLong(filter.getNvSessionId()) >> 32) + 7200L;
        String query = nvquerytable.getStnQuery(createSidQuery(filter.getNvSessionId(), filter, finalFromEpoch, finalToEpoch), finalFromEpoch, finalToEpoch, tables);
        long arrival = System.currentTimeMillis();
        // getStnQuery is given the narrow window here, so the custom metric rows inside
        // createSidQuery are bounded by that same window on this path.
        rs = DBConnectionManager.executeQuery(query);
        long duration = System.currentTimeMillis() - arrival;
        Log.queryDurationLog(className, "getSessionData", (finalToEpoch - finalFromEpoch), duration, query);
      } else if (command != null && command.getNvSessionId() != null) { // session id given in the command
        long finalFromEpoch = (Long.parseLong(command.getNvSessionId()) >> 32) - 7200L;
        long finalToEpoch = (Long.parseLong(command.getNvSessionId()) >> 32) + 7200L;
        String query = nvquerytable.getStnQuery(createSidQuery(command.getNvSessionId(), filter, finalFromEpoch, finalToEpoch), finalFromEpoch, finalToEpoch, tables);
        long arrival = System.currentTimeMillis();
        rs = DBConnectionManager.executeQuery(query);
        long duration = System.currentTimeMillis() - arrival;
        Log.queryDurationLog(className, "getSessionData", (finalToEpoch - finalFromEpoch), duration, query);
      } else {
        // General search: caller fragments plus the filter's time bounds, paging and custom metric
        // options.
        String query = nvquerytable.getStnQuery(createSessionQuery(clause, sessionClause, eventClause, fromEpoch, toEpoch, filter), fromEpoch, toEpoch, tables);
        long arrival = System.currentTimeMillis();
        rs = DBConnectionManager.executeQuery(query);
        long duration = System.currentTimeMillis() - arrival;
        Log.queryDurationLog(className, "getSessionData", (toEpoch - fromEpoch), duration, query);
      }

      // A null ResultSet means the rewritten query gave nothing, so the plain query is built again
      // with the same branch order. Session-id queries here receive fromEpoch and toEpoch, so
      // their custom metric rows are bounded by the filter times instead of the narrow window.
      if (rs == null) {
        Log.debugLog("NVExecuteQuery", "createSessionQuery", "", "", "Getting Exception hence execute master query ");
        if (!"".equals(filter.getNvSessionId())) // no result from STN, fire query on master
          rs = DBConnectionManager.executeQuery(createSidQuery(filter.getNvSessionId(), filter, fromEpoch, toEpoch));
        else if (command != null && command.getNvSessionId() != null) {
          rs = DBConnectionManager.executeQuery(createSidQuery(command.getNvSessionId(), filter, fromEpoch, toEpoch));
        } else {
           rs = DBConnectionManager.executeQuery(createSessionQuery(clause, sessionClause, eventClause, fromEpoch, toEpoch, filter));
        }

      }

      Log.debugLog(className, "getSessionData", "", "", "rs : -" + rs);
      // The rows are read fully here, before finally closes rs, so returning from inside the try
      // is fine.
      result = convertSessionRSToCollection(rs);
      return result;
    } catch (SQLTimeoutException | PSQLException sex) {
      //Query Time out exception, fire on master
      try {
        // A retry happens only when no ResultSet was obtained; the plain query is tried once with
        // the filter bounds.
        if (rs == null) { 
          Log.debugLog("NVExecuteQuery", "createSessionQuery", "", "", "Getting Exception hence execute master query ");
          String query = null;
          if (!"".equals(filter.getNvSessionId())) {
            query = createSidQuery(filter.getNvSessionId(), filter, fromEpoch, toEpoch);
            Log.debugLog(className, "getSessionData", "", "", "finalquery : " + query);
            rs = DBConnectionManager.executeQuery(query);
          } else if (command != null && command.getNvSessionId() != null) {
            query = createSidQuery(command.getNvSessionId(), filter, fromEpoch, toEpoch);
            Log.debugLog(className, "getSessionData", "", "", "finalquery : " + query);
            rs = DBConnectionManager.executeQuery(query);
          } else {
            query = createSessionQuery(clause, sessionClause, eventClause, fromEpoch, toEpoch, filter);
            Log.debugLog(className, "getSessionData", "", "", "finalquery : " + query);
            rs = DBConnectionManager.executeQuery(query);
          }
        }

        Log.debugLog(className, "getSessionData", "", "", "rs : -" + rs);
        result = convertSessionRSToCollection(rs);
      } catch (SQLException e) {
        Log.stackTraceLog(className, "getSessionData", "", "", "SQLTimeoutException PSQLException -", e);
        // The message text of the first exception, not the retry's exception, decides whether a
        // timeout message is reported.
        if(sex.getMessage().contains("timeout"))
          responseStructure.setError("Error: DB Query Timeout. Try for smaller duration.");
        else
          responseStructure.setError("Error: DB Query Failed.");
        // Returns whatever result held before the retry failed, which is null when nothing was
        // converted.
        return result;
      }
    } catch (SQLException ex) {
      // Other SQL failures leave result null; the caller sees the error through responseStructure.
      Log.stackTraceLog(className, "getSessionData", "", "", "SQLException-", ex);
      responseStructure.setError("Error: DB Query Failed.");
    } catch (Exception e) {
      Log.stackTraceLog(className, "getSessionData", "", "", "Internal Exception-", e);
      responseStructure.setError("Error: Internal Server Error");
    } finally {
      closeDBResources(con, st, rs);
    }
    // Reached only after a caught error, so the value is null or the list converted during the
    // retry.
    return result;
  }

  /**
   * Builds a query for one session whose rows fall in the window around the id's time, with that
   * session's event ids joined on. The SID text is placed directly into the SQL. fromEpoch and
   * toEpoch only limit the custom metric timestamps; the session and event windows come from the
   * id itself.
   */
  private String createSidQuery(String SID, NVSessionAttributeFilter filter, long fromEpoch, long toEpoch) {
    String query = "";

    // Same arithmetic as in the callers, so the session window here matches the window handed to
    // getStnQuery.
    long windowStart = ((Long.parseLong(SID) >> 32) - 7200L);
    long windowEnd = ((Long.parseLong(SID) >> 32) + 7200L);

    String sessionClause = " sessionstarttime >= " + windowStart;
    sessionClause = sessionClause + " and sessionstarttime <= " + windowEnd;

    String eventsTimestampClause = " timestamp >= " + windowStart;
    eventsTimestampClause = eventsTimestampClause + " and timestamp <= " + windowEnd;

    // Correlated on Inq1.sid, so it is valid only inside the lateral join below. A session without
    // events gets no row here and therefore a null eventlist.
    String eventsClause = " SELECT sid, string_agg(eventid::text, ',') AS eventlist from nveventsrecordtable_" + Config.getClientId() + " where " + eventsTimestampClause + " and sid = Inq1.sid group by sid ";
    String sessionQuery = " select * from rumsessiontable_" + Config.getClientId() + " where " + sessionClause + " AND sid = " + SID;

    // Left open on purpose: the optional id filter and the timestamp bounds are appended next, and
    // the closing text with alias cd is added last, so that order must be kept.
    String customMetricDataScript = "  LEFT JOIN LATERAL (SELECT tableB.sid, json_agg(json_build_object('name', tableA.name,'value1', tableB.value1, 'value2', tableB.value2, 'value3', tableB.value3, 'value4', tableB.value4, 'encryptflag', tableA.encryptflag)) AS custommetricdata FROM NVCustomMetricsTable_" + Config.getClientId() + " AS tableB JOIN NVCustomMetricsMetaDataTable_" + Config.getClientId() + " AS tableA ON tableB.clientdataid = tableA.id WHERE tableB.sid = Inq1.sid ";

    Log.debugLog("NVExecuteQuery", "createSessionQuery", "", "", "isCustomMetricEnabled : " +filter.isCustomMetricEnabled()+" getCmFilterValue : "+filter.getCmFilterValue());
    if(filter.getCmFilterValue() != null && !filter.getCmFilterValue().isEmpty())
    { 
      // toIdList parses every entry as a long, so a non-numeric or empty entry throws
      // NumberFormatException while the query is being built.
      customMetricDataScript += " AND tableB.clientdataid IN (" + toIdList(filter.getCmFilterValue()) + ")";
    }

    customMetricDataScript +=   " AND tableB.timestamp >= " + fromEpoch + " AND tableB.timestamp <= " + toEpoch + " GROUP BY tableB.sid) AS cd ON TRUE "; 

    // The custommetricdata column exists only in this form; COALESCE turns a session with no
    // metric rows into an empty JSON array instead of null.
    if (filter.isCustomMetricEnabled())
    {
      query = " Select Inq1.*,Inq2.eventlist,COALESCE(cd.custommetricdata, '[]'::json) AS custommetricdata from (" + sessionQuery + ") Inq1 left join lateral (" + eventsClause + ") Inq2 on true" + customMetricDataScript;
    }
    else 
    {
      query = " Select Inq1.*,Inq2.eventlist from (" + sessionQuery + ") Inq1 left join lateral (" + eventsClause + ") Inq2 on true ";
    }

    Log.debugLog("NVExecuteQuery", "createSidQuery", "", "", "query-> " + query);
    return query;
  }

  /**
   * Counts sessions that match the same fragments as the general search. It returns 0 both when
   * nothing matches and when an error happens; in the error case responseStructure carries the
   * message.
   */
  public long getSessionCount(String clause, String sessionClause, String eventClause, NVTimeFilter timeFilter, NVRestStructure responseStructure) {
    Log.debugLog("NVExecuteQuery", "getSessionCountQuery", "", "", "Method start : ");

    ResultSet rs = null;
    Connection con = null;
    PreparedStatement st = null;

    long fromEpoch = 0;
    long toEpoch = 0;
    long result = 0;
    try {
      fromEpoch = timeFilter.getStartTimeStampRelToCavEpoch();
      toEpoch = timeFilter.getEndTimeStampRelToCavEpoch();
      
      String[] tables = new String[] {"rumsessiontable", "nveventsrecordtable", "rumpagetable"};
      long arrival = System.currentTimeMillis();
      // The timer starts before the query is built, so the logged duration includes building it.
      String query = nvquerytable.getStnQuery(createSessionCountQuery(clause, sessionClause, eventClause, fromEpoch, toEpoch), fromEpoch, toEpoch, tables);
      rs = DBConnectionManager.executeQuery(query);
      long duration = System.currentTimeMillis() - arrival;
      // The logged query is rebuilt from the same inputs, so it matches the text that ran.
      Log.queryDurationLog(className, "getSessionCountQuery", (toEpoch - fromEpoch), duration, nvquerytable.getStnQuery(createSessionCountQuery(clause, sessionClause, eventClause, fromEpoch, toEpoch), fromEpoch, toEpoch, tables));
      
      // Fallback to the plain count query when the rewritten query gave no ResultSet.
      if (rs == null) {
        query = createSessionCountQuery(clause, sessionClause, eventClause, fromEpoch, toEpoch);
        rs = DBConnectionManager.executeQuery(query);
      }
      // count(*) always yields exactly one row when the query succeeds.
      if (rs.next()) {
        result = rs.getLong(1);
      }
    } catch (Exception e) {
      Log.stackTraceLog(className, "getSessionCountQuery", "", "", "Exception-", e);
      responseStructure.setError("Internal Server Error");
    } finally {
      closeDBResources(con, st, rs);
    }
    return result;
  }

  /**
   * Produces "Select count(*) from rumsessiontable_<client> WHERE ..." with the same filtering as
   * createSessionQuery, but without paging, expiry handling or joins. clause and sessionClause are
   * appended directly after a condition, so they must start with their own connector such as "
   * AND", and none of the three fragments may be null.
   */
  private String createSessionCountQuery(String clause, String sessionClause, String eventClause, long fromEpoch, long tillEpoch) {
    Log.debugLog("NVExecuteQuery", "createSessionCountQuery", "", "", "Method start : ");

    String stnQuery = "";
    String query = "";
    String selectClause = "SELECT * FROM ";
    String rumSessionTable = " rumsessiontable_" + Config.getClientId();
    String rumPageTable = " rumpagetable_" + Config.getClientId();
    String timeClause = " sessionstarttime >= " + fromEpoch;
    String timeClauseForPage = " navigationstarttime >= " + fromEpoch;
    timeClause = timeClause + " and sessionstarttime <= " + tillEpoch;
    timeClauseForPage = timeClauseForPage + " and navigationstarttime <= " + tillEpoch;

    // stnQuery is empty, so this starts with the table name, which the count wrapper below then
    // follows.
    query = stnQuery + rumSessionTable + " WHERE " + timeClause;

    String eventsTimestampClause = " timeStamp >= " + fromEpoch;
    eventsTimestampClause = eventsTimestampClause + " and timeStamp <= " + (tillEpoch + 7200L);

    if (!clause.equals("")) {
      query = query + clause;
    }

    if (!sessionClause.equals("")) {
      // The EXISTS keeps only sessions that have at least one page row in the same time span
      // matching sessionClause, tied by sid.
      query = query + " AND exists (SELECT 1 from" + rumPageTable + " WHERE " + timeClauseForPage + sessionClause + " and" + rumPageTable + ".sid =" + rumSessionTable + ".sid)";
    }

    if (!eventClause.equals("")) {
      query = query + " AND " + eventClause;
    }

    String eventsClause = " SELECT sid, string_agg(eventid::text, ',') AS eventlist from nveventsrecordtable_" + Config.getClientId() + " where " + eventsTimestampClause + " group by sid ";
    // Wraps the filtered table text as the FROM part of the count.
    query = " Select count(*) from  " + query;
    Log.debugLog("NVExecuteQuery", "createSessionCountQuery", "", "", "Query : " + query);
    return query;

  }

  /**
   * Turns each row into an NVSessionsDTO by passing every column's name and text value to
   * setSessionRecordField. An exception partway through is logged and stops the loop, so the rows
   * converted so far are returned. The ResultSet is not closed here. Columns are read by name, so
   * when two columns share a name the first one's value is used for both.
   */
  public List<NVSessionsDTO> convertSessionRSToCollection(ResultSet rs) {
    NVSessionsDTO dto = null;
    List<NVSessionsDTO> result = new ArrayList();
    ResultSetMetaData rsmd = null;

    try {
      rsmd = rs.getMetaData();

      while (rs.next()) {
        dto = new NVSessionsDTO();

        for (int i = 1; i <= rsmd.getColumnCount(); i++)//get column data and set in corresponding field of NVSessionsDTO
        {
          String columnName = rsmd.getColumnName(i);
          // getString's value is replaced by the object's text whenever the object is non-null, so
          // columnValue is null only for SQL NULL.
          String columnValue = rs.getString(columnName);
          Object object = rs.getObject(columnName);
          if (object instanceof Array) {
            Array sqlArray = (Array) object;
            // SQL arrays are written as brace text, so an array of 3 and 7 becomes "{3,7}" and an
            // empty array becomes "{}".
            Object[] arr = (Object[]) sqlArray.getArray();

            columnValue = "{";
            for (int j = 0; j < arr.length; j++) {
              if (j != 0)
                columnValue = columnValue + ",";

              columnValue = columnValue + arr[j] + "";
            }
            columnValue = columnValue + "}";
          } else if (object != null)
            columnValue = object.toString();

          setSessionRecordField(columnName, columnValue, dto);
        }
        result.add(dto);//add each record to list
      }
    } catch (Exception e) {
      Log.stackTraceLog(className, "convertSessionRSToCollection", "", "", "Exception-", e);
    }
    // The row count goes to standard output as well as being returned.
    System.out.println("result length " + result.size());
    return result;
  }

  /**
   * Builds the paged session-list query. It filters rumsessiontable by time, appends the caller
   * fragments, sorts newest first and applies OFFSET and LIMIT. The event list and, optionally,
   * custom metric JSON are then joined onto each row through lateral subqueries. With SID expiry
   * on, sessions are chosen by expiry time, and fromEpoch moves earlier by the adjustment for
   * every later bound as well.
   */
  private String createSessionQuery(String clause, String sessionClause, String eventClause, long fromEpoch, long tillEpoch, NVSessionAttributeFilter filter) {
    // Default adjustment, replaced by the bpquery.time.adjustment setting when that is non-empty;
    // Config.getValue must not return null there.
    long diff=300;
    String stnQuery = "";
    String query = "";
    Log.debugLog("NVExecuteQuery", "createSessionQuery", "", "", "method start : " + filter.getUseSIDExpiry());
    String innerQuery = "";
    String prequery = "";
    String selectClause = " SELECT * FROM ";
    String rumSessionTable = " rumsessiontable_" + Config.getClientId();
    String rumPageTable = " rumpagetable_" + Config.getClientId();
    String timeClause = " sessionstarttime  >= " + fromEpoch + " and sessionstarttime  <= " + tillEpoch;
    if(filter.getUseSIDExpiry())
    {
      if(!Config.getValue("bpquery.time.adjustment").equals(""))
        diff = Long.parseLong(Config.getValue("bpquery.time.adjustment"));
      // For example, with fromEpoch 1000 and the default 300, sessions expiring from 700 onward
      // are selected, and page, event and metric bounds also start at 700.
      fromEpoch = fromEpoch - diff;
      timeClause = " sessionexpirytime  >= " + fromEpoch + " and sessionexpirytime  <= " + tillEpoch;
    }
    
    
    String timeClauseForPage = " navigationstarttime >= " + fromEpoch;
    timeClauseForPage = timeClauseForPage + " and navigationstarttime <= " + tillEpoch;

    //fetch records of only master session table and event table
    String eventsTimestampClause = " timeStamp >= " + fromEpoch;
    // Events may be logged up to 7200 after the end of the window and still be listed for a
    // session that started inside it.
    eventsTimestampClause = eventsTimestampClause + " and timeStamp <= " + (tillEpoch + 7200L);
    
    // When specific events are requested, the expiry condition is replaced by a start-time
    // condition that begins 1800 earlier; fromEpoch 10000 gives a start of 8200, or 7900 if the
    // expiry shift also applied.
    if(!"".equals(filter.getSessionsWithSpecificEvents()))
    {
      timeClause =" sessionstarttime  >= " + (fromEpoch-30*60) + " and sessionstarttime  <= " + tillEpoch;
      eventsTimestampClause = " timeStamp >= " + (fromEpoch-30*60) + " and timeStamp <= " + (tillEpoch + 7200L);
    }

    query = prequery + selectClause + rumSessionTable + " WHERE " + timeClause;

    if (!clause.equals("")) {
      query = query + clause;
    }

    if (!sessionClause.equals("")) {
      query = query + " AND exists (SELECT 1 from" + rumPageTable + " WHERE " + timeClauseForPage + sessionClause + " and" + rumPageTable + ".sid =" + rumSessionTable + ".sid)";
    }

    if (!eventClause.equals("")) {
      query = query + " AND " + eventClause;
    }

    // Sorting and paging sit in the inner query, so only the page of sessions is joined with
    // events and metrics; zero or negative offset and limit are left out.
    query = query + "  order by sessionstarttime desc";
    if (filter.getOffset() > 0)
      query = query + " OFFSET " + filter.getOffset();
    if (filter.getLimit() > 0)
      query = query + " LIMIT " + filter.getLimit();


    String eventsClause = " SELECT sid, string_agg(eventid::text, ',') AS eventlist from nveventsrecordtable_" + Config.getClientId() + " where " + eventsTimestampClause + " and sid = Inq1.sid group by sid ";
    
    String customMetricDataScript = "  LEFT JOIN LATERAL (SELECT tableB.sid, json_agg(json_build_object('name', tableA.name,'value1', tableB.value1, 'value2', tableB.value2, 'value3', tableB.value3, 'value4', tableB.value4, 'encryptflag', tableA.encryptflag)) AS custommetricdata FROM NVCustomMetricsTable_" + Config.getClientId() + " AS tableB JOIN NVCustomMetricsMetaDataTable_" + Config.getClientId() + " AS tableA ON tableB.clientdataid = tableA.id WHERE tableB.sid = Inq1.sid ";

    if(filter.getCmFilterValue() != null && !filter.getCmFilterValue().isEmpty())
    { 
      customMetricDataScript += " AND tableB.clientdataid IN (" + toIdList(filter.getCmFilterValue()) + ")";
    }

    // These bounds use the possibly shifted fromEpoch, so metric rows follow the same start as the
    // session selection.
    customMetricDataScript +=   " AND tableB.timestamp >= " + fromEpoch + " AND tableB.timestamp <= " + tillEpoch + " GROUP BY tableB.sid) AS cd ON TRUE ";


    Log.debugLog("NVExecuteQuery", "createSessionQuery", "", "", "isCustomMetricEnabled : " +filter.isCustomMetricEnabled()+" getCmFilterValue : "+filter.getCmFilterValue());
    if(filter.isCustomMetricEnabled())
    {
      query = " Select Inq1.*,Inq2.eventlist,COALESCE(cd.custommetricdata, '[]'::json) AS custommetricdata from (" + query + ") Inq1 left join lateral (" + eventsClause + ") Inq2 on true" + customMetricDataScript;
    }
    else
    {
      query = " Select Inq1.*,Inq2.eventlist from (" + query + ") Inq1 left join lateral (" + eventsClause + ") Inq2 on true";
    }
    
    // The outer sort is repeated because the lateral joins do not keep the inner order.
    query = query + "  order by sessionstarttime desc";

    Log.debugLog("NVExecuteQuery", "createSessionQuery", "", "", "query : " + query);
    return query;

  }

  /**
   * Copies one column's text into the matching DTO setter; columns with no case are ignored.
   * Numeric fields are parsed here, so text that does not parse throws, and
   * convertSessionRSToCollection then stops converting. Times are stored shifted by
   * Config.getCavEpochDiff.
   */
  public void setSessionRecordField(String columnName, String columnValue, NVSessionsDTO sessionsDTO) {

    long timeDiff = Config.getCavEpochDiff();
    switch (columnName) {
      case "sid":
        sessionsDTO.setSid(columnValue);
        break;
      case "sessionstarttime":
        if (columnValue == null) break;
        // For example, a raw value of 100 with an epoch difference of 50 is stored as "150". The
        // formatted text on the next line is made from the raw 100, not the shifted value.
        sessionsDTO.setSessionstarttime(Long.toString(Long.parseLong(columnValue) + timeDiff));
        sessionsDTO.setFormattedStartTime(nvUtils.setDateFormatWithEpoch("HH:mm:ss MM/dd/yy", Long.parseLong(columnValue)));
        break;
      case "sessionendtime":
        if (columnValue == null) break;
        sessionsDTO.setSessionendtime(Long.toString(Long.parseLong(columnValue) + timeDiff));
        sessionsDTO.setFormattedEndTime(nvUtils.setDateFormatWithEpoch("HH:mm:ss MM/dd/yy", Long.parseLong(columnValue)));
        break;
      case "entrypageid":
        sessionsDTO.setEntrypage(columnValue);
        break;
      case "exitpageid":
        sessionsDTO.setExitpage(columnValue);
        break;
      case "duration":
        sessionsDTO.setDuration(columnValue);
        break;
      case "clientip":
        sessionsDTO.setClientip(columnValue);
        break;
      case "locationid":
        sessionsDTO.setLocation(columnValue);
        break;
      case "loginid":
        sessionsDTO.setLoginid(columnValue);
        break;
      case "eventlist":
        sessionsDTO.setEvent(columnValue);
        break;
      case "browserid":
        sessionsDTO.setBrowser(columnValue);
        break;
      case "screenresolution":
        sessionsDTO.setScreenresolution(columnValue);
        break;
      case "accesstype":
        sessionsDTO.setAccesstype(columnValue);
        break;
      case "monitorcolordepth":
        sessionsDTO.setMonitorcolordepth(columnValue);
        break;
      case "monitorpixeldepth":
        sessionsDTO.setMonitorpixeldepth(columnValue);
        break;
      case "platform":
        if (columnValue == null) break;
        // The platform text is decoded before it is mapped to an OS id.
        sessionsDTO.setPlatform(nvReportQueryObj.getOSId(NVUtils.decodeAll(columnValue)));
        break;
      case "useragent":
        sessionsDTO.setUseragent(columnValue);
        break;
      case "browserlanguage":
        sessionsDTO.setBrowserlanguage(columnValue);
        break;
      case "browserplugins":
        sessionsDTO.setBrowserplugins(columnValue);
        break;
      case "browsercname":
        sessionsDTO.setBrowsercname(columnValue);
        break;
      case "donottrack":
        sessionsDTO.setDonottrack(columnValue);
        break;
      case "devicetype":
        sessionsDTO.setDevicetype(columnValue);
        break;
      case "mobileappversion":
        sessionsDTO.setMobileappversion(columnValue);
        break;
      case "mobileosversion":
        sessionsDTO.setMobileosversion(columnValue);
        break;  
      case "trnum":
        if (columnValue == null) break;
        // Only null is skipped here; an empty string reaches Integer.parseInt and throws.
        sessionsDTO.setTrnum(Integer.parseInt(columnValue));
        break;
      case "clientsessionid1":
        sessionsDTO.setAppsessionid(columnValue);
        break;
      case "clientsessionid2":
        sessionsDTO.setClientsessionid2(columnValue);
        break;
      case "channel":
        sessionsDTO.setChannel(columnValue);
        break;  
      case "sessionexpirytime":
        if (columnValue == null) break;
        sessionsDTO.setSessionexpirytime(Long.toString(Long.parseLong(columnValue) + timeDiff));
        break;
      case "pagecount":
        if (columnValue == null) break;
	// Null and empty values leave the DTO field at its default.
	if(!columnValue.equals("")){	
          sessionsDTO.setPagecount(Integer.parseInt(columnValue));
	}
        break;
      case "storeid":
        if (columnValue == null) break;
	if(!columnValue.equals("")){	
          sessionsDTO.setStoreid(Integer.parseInt(columnValue));
	}
        break;

      case "terminalid":
        if (columnValue == null) break;
	if(!columnValue.equals("")){	
          sessionsDTO.setTerminalid(Integer.parseInt(columnValue));
	}
        break;

      case "ordertotal":
        if (columnValue == null) break;
	if(!columnValue.equals("")){	
          sessionsDTO.setOrdertotal(Integer.parseInt(columnValue));
	}
        break;
      case "ff1" : 
	sessionsDTO.setFf1(columnValue);
        break;
      case "ff2" : 
	sessionsDTO.setFf2(columnValue);
        break;
      case "ff3" : 
	sessionsDTO.setFf3(columnValue);
        break;
      case "interestingsessionflag":
        // The interestingsessionflag column is stored through setProtocolVersion.
        sessionsDTO.setProtocolVersion(columnValue);
        break;
      case "segmentmask":
        // The mask is handed over as is, null included, to be turned into a segment id.
        sessionsDTO.setUserSegment(nvReportQueryObj.getUserSegmentIdFromMask(columnValue));
        break;
      case "partitionid":
        sessionsDTO.setPartitionID(columnValue);
        break;     
      case "flowpathinstances":
           String flowpathInstances = "";
           // The converter renders this array as "{a,b}", so removing the braces leaves "a,b";
           // null or empty becomes "".
           if (columnValue != null && !columnValue.equals(""))
           	flowpathInstances = columnValue.replace("{", "").replace("}", "");
        sessionsDTO.setFlowpathinstances(flowpathInstances);
        break;
      case "ordercount":
	sessionsDTO.setOrdercount(columnValue);
	break;
	
         case "sessionflag":
         sessionsDTO.setSessionflag(columnValue);
         break;
      case "contype":
        if (columnValue == null) break;
        	if(!columnValue.equals(""))
        	{	
        		sessionsDTO.setConType(Integer.parseInt(columnValue));
        	}
            break;
            
      case "uxscore":
 		        if(columnValue != null && !(columnValue.equals("")) )
 		      sessionsDTO.setUxscore(Integer.parseInt(columnValue));
		      
            break;  
      case "appstarttime":
          // -1 stands for a missing value, so the DTO always gets an appStartTime once this column
          // is present.
          int appStartTime = -1;
        if(columnValue != null && !(columnValue.equals("")) )
          appStartTime = Integer.parseInt(columnValue);
        sessionsDTO.setAppStartTime(appStartTime);
        break;
          
      case "custommetricdata":
        // JSON array text from json_agg, or "[]" from the COALESCE when the session has no metric
        // rows.
        sessionsDTO.setCustommetricdata(columnValue);
        break;
      default:
        break;
    }

  }


  //This method is used to close all resource
  private void closeDBResources(Connection con, PreparedStatement st, ResultSet rs) {
    // Closes the statement, then the result set, then the connection, skipping nulls. A failure in
    // one close is logged and skips the closes after it.
    try {
      if (st != null) {
        st.close();
      }
      if (rs != null) {
        rs.close();
      }
      if (con != null && !con.isClosed()) {
        con.close();
      }
    } catch (SQLException e) {
      Log.stackTraceLog(className, "closeDBResources", "", "", "Exception-", e);
    }
  }

  // Normalizes a comma separated list of numeric ids
  private static String toIdList(String value) {
    // Re-emits each comma-separated part as a parsed long, so " 4, 07" becomes "4,7". An empty
    // part, as in "4,,5", or a non-numeric part throws NumberFormatException.
    StringBuilder sb = new StringBuilder();
    for (String part : value.split(",")) {
      if (sb.length() > 0)
        sb.append(",");
      sb.append(Long.parseLong(part.trim()));
    }
    return sb.toString();
  }

  /**
   * Reads sid and duration from the JSON filter text, turns the duration into seconds and derives
   * a page window around the session start. It then loads that session's pages with their event
   * lists. A parse failure leaves sid and duration empty. The duration is split outside any try,
   * so a value without two or three colon parts throws from this method. Query errors return null.
   */
  public List<NVSessionPagesDTO> getPageInfo(String filter) {
    NVDataBaseHandler dbHandler = new NVDataBaseHandler();
    JSONParser parser = new JSONParser();
    JSONObject json = null;
    try {
      json = (JSONObject) parser.parse(filter);
      Log.debugLog(className, "getPageInfo", "", "", "filter2 : " + filter);

    } catch (Exception e) {
      Log.stackTraceLog(className, "getPageInfo", "", "", "Exception-", e);
    }
    String sid = "";
    String duration = "";
    int rum = 0;
    int event = 0;
    int pathtrack = 0;
    if (json != null) {
      if (json.containsKey("sid"))
        sid = (String) json.get("sid");
      if (json.containsKey("duration"))
        duration = (String) json.get("duration");
    }

    // duration is either mm:ss or hh:mm:ss
    String[] dur = duration.split(":");
    // "05:30" gives 330 seconds, and "1:02:03" gives 3723.
    int totalSec = 0;
    if (dur.length == 2)
      totalSec = (Integer.parseInt(dur[0]) * 60) + Integer.parseInt(dur[1]);
    else
      totalSec = (Integer.parseInt(dur[0]) * 3600) + (Integer.parseInt(dur[1]) * 60) + Integer.parseInt(dur[2]);
      
    ResultSet result = null;
    long startTime = NVUtils.getSessionStartTimeFromSID("" + sid);

    // The window opens 3600 before the start, and the end adds that 3600 back, so it closes 1800
    // after start plus duration; a start of 100000 with 330 seconds gives 96400 to 102130.
    startTime = startTime - 3600L;

    long endTime = startTime + totalSec + 3600L + 1800;
    try {
      String[] tables = new String[] {"rumpagetable", "rumsessiontable", "nveventsrecordtable"};
      long arrival = System.currentTimeMillis();
      String query = nvquerytable.getStnQuery(createQueryForPageSid(startTime, endTime, sid), startTime, endTime, tables);
      result = DBConnectionManager.executeQuery(query);
      long duration1 = System.currentTimeMillis() - arrival;
      Log.queryDurationLog(className, "getSessionData", (endTime - startTime), duration1, nvquerytable.getStnQuery(createQueryForPageSid(startTime, endTime, sid), startTime, endTime, tables));
      
      if (result == null) {
        query = createQueryForPageSid(startTime, endTime, sid);
        result = DBConnectionManager.executeQuery(query);
      }
      // Conversion happens before finally closes the result set.
      return dbHandler.convertSessionPageRSToCollection(result);
    } catch (Exception ex) {
      Log.stackTraceLog(className, "getSessionData", "", "", "Exception-", ex);
      return null;
    } finally {
      // Only the result set is closed; no connection or statement is held here.
      closeDBResources(null, null, result);
    }
  }

  /**
   * Lists the pages of one session in a window, each with a comma-separated list of its event ids,
   * ordered by page instance. The sid is trimmed and parsed as a long before being placed in the
   * SQL, so non-numeric text throws. The left join matches on sid and pageinstance, so a page
   * without events keeps a null eventlist.
   */
  public String createQueryForPageSid(long startTime, long endTime, String sid) {
    String query = "";
    String navQuery = "";
    String sidEventQuery = "";
    String timeClause = "";
    String queryPrefix = "";
    String subsetOfColumn = "*";
    long sidValue = Long.parseLong(sid.trim());
    queryPrefix = "SELECT Inq1.*, Inq2.eventlist FROM "; 
    navQuery = "(select " + subsetOfColumn + " from rumpagetable_" + Config.getClientId() +" where sid = " + sidValue + " and navigationstarttime >= " + startTime + " and navigationstarttime <= " + endTime;
    navQuery +=") Inq1 "; 

    sidEventQuery = "left join (" + "SELECT sid,pageinstance,string_agg(eventid::text, ',') AS eventlist from nveventsrecordtable_" + Config.getClientId();
    timeClause = " where sid = " + sidValue + " and timestamp >= " + startTime + " and  timestamp <= " + endTime;
    sidEventQuery += timeClause;

    sidEventQuery += " group by sid,pageinstance) Inq2 on Inq1.sid = Inq2.sid  and Inq1.pageinstance = Inq2.pageinstance order by pageinstance ";
    query = queryPrefix + navQuery + sidEventQuery;

    Log.debugLog(className, "createQueryForPageSid", "", "", "query: " + query);
    return query;
  }


  //Session count per time interval for the trend chart
  private String createSessionTrendCountQuery(NVSessionAttributeFilter filter, String clause, String sessionClause, String eventClause, long fromEpoch, long tillEpoch, String interval, Boolean useSidExpiry) {
    // Uses the same filtering as the count query, then groups sessions into buckets of interval
    // seconds by integer division of sessionstarttime: with interval 300, a start of 1234 falls in
    // bucket 1200. Buckets still use the start time even when the expiry condition chose the
    // sessions. useSidExpiry is unboxed, so it must not be null. Results are sorted oldest first.
    Log.debugLog("NVExecuteQuery", "createSessionTrendCountQuery", "", "", "Method start : ");

    String stnQuery = "";
    String query = "";
    String selectClause = "SELECT * FROM ";
    String rumSessionTable = " rumsessiontable_" + Config.getClientId();
    String rumPageTable = " rumpagetable_" + Config.getClientId();
    String timeClause = " sessionstarttime >= " + fromEpoch + " and sessionstarttime <= " + tillEpoch;
    long diff = 300;
    if(useSidExpiry)
    {
      if(!Config.getValue("bpquery.time.adjustment").equals(""))
        diff = Long.parseLong(Config.getValue("bpquery.time.adjustment"));
      fromEpoch = fromEpoch - diff;
      timeClause = " sessionexpirytime  >= " + fromEpoch + " and sessionexpirytime  <= " + tillEpoch;
    }
    String timeClauseForPage = " navigationstarttime >= " + fromEpoch;
    timeClauseForPage = timeClauseForPage + " and navigationstarttime <= " + tillEpoch;

    String eventsTimestampClause = " timeStamp >= " + fromEpoch;
    eventsTimestampClause = eventsTimestampClause + " and timeStamp <= " + (tillEpoch + 7200L);
    
    if(!"".equals(filter.getSessionsWithSpecificEvents()))
    {
      timeClause =" sessionstarttime  >= " + (fromEpoch-30*60) + " and sessionstarttime  <= " + tillEpoch;
      eventsTimestampClause = " timeStamp >= " + (fromEpoch-30*60) + " and timeStamp <= " + (tillEpoch + 7200L);
    }

    query = stnQuery + rumSessionTable + " WHERE " + timeClause;

    if (!clause.equals("")) {
      query = query + clause;
    }

    if (!sessionClause.equals("")) {
      query = query + " AND exists (SELECT 1 from" + rumPageTable + " WHERE " + timeClauseForPage + sessionClause + " and" + rumPageTable + ".sid =" + rumSessionTable + ".sid)";
    }

    if (!eventClause.equals("")) {
      query = query + " AND " + eventClause;
    }

    String eventsClause = " SELECT sid, string_agg(eventid::text, ',') AS eventlist from nveventsrecordtable_" + Config.getClientId() + " where " + eventsTimestampClause + " group by sid ";
    // A non-numeric interval throws NumberFormatException while the query is being built.
    long intervalValue = Long.parseLong(interval);
    query = " Select sessionstarttime/" + intervalValue + " * "+intervalValue+" as time,count(*),count(distinct visitorid) as visitorcount from " + query;
    query = query+" group by time order by time asc";
    Log.debugLog("NVExecuteQuery", "createSessionTrendCountQuery", "", "", "Query : " + query);
    return query;
  }


  /**
   * Returns JSON with a "trend" array of buckets (time, index, session count, distinct visitor
   * count) and the "startTimeStamp" the indices are counted from. It chooses its query in the same
   * order as getSessionData. On error it still returns this object, with the buckets read so far
   * and the error set in responseStructure.
   */
  public JSONObject getSessionTrendCount(NVSessionAttributeFilter filter, String clause, String sessionClause, String eventClause, NVTimeFilter timeFilter, NVRestStructure responseStructure, String interval, NVAutoCommand command) {
    Log.debugLog("NVExecuteQuery", "getSessionCountQuery", "", "", "Method start : ");

    ResultSet rs = null;
    Connection con = null;
    PreparedStatement st = null;

    long fromEpoch = 0;
    long toEpoch = 0;
    long trendFavFromEpoch = 0;
    JSONArray result = new JSONArray();
    JSONObject resultJson = new JSONObject();
    try {
      String[] tables = new String[] {"rumsessiontable", "nveventsrecordtable", "nvxhrdatatable", "rumpagetable", "rumsessiontablemobileapp"};
      fromEpoch = timeFilter.getStartTimeStampRelToCavEpoch();
      // Index base: the requested start, moved earlier only when the first row starts earlier.
      trendFavFromEpoch = fromEpoch;
      toEpoch = timeFilter.getEndTimeStampRelToCavEpoch();
      
      if (!"".equals(filter.getNvSessionId())) { // session id given in the filter
        long finalFromEpoch = (Long.parseLong(filter.getNvSessionId()) >> 32) - 7200L;
        long finalToEpoch = (Long.parseLong(filter.getNvSessionId()) >> 32) + 7200L;  
        String query = nvquerytable.getStnQuery(createSidQueryForTrendCountQuery(filter.getNvSessionId(), interval), finalFromEpoch, finalToEpoch, tables);
        long arrival = System.currentTimeMillis();
        rs = DBConnectionManager.executeQuery(query);
        long duration = System.currentTimeMillis() - arrival;
        Log.queryDurationLog(className, "getSessionTrendCount", (finalToEpoch - finalFromEpoch), duration, query);
      } else if (command != null && command.getNvSessionId() != null) { // session id given in the command
        long finalFromEpoch = (Long.parseLong(command.getNvSessionId()) >> 32) - 7200L;
        long finalToEpoch = (Long.parseLong(command.getNvSessionId()) >> 32) + 7200L;
        String query = nvquerytable.getStnQuery(createSidQueryForTrendCountQuery(command.getNvSessionId(), interval), finalFromEpoch, finalToEpoch, tables);
        long arrival = System.currentTimeMillis();
        rs = DBConnectionManager.executeQuery(query);
        long duration = System.currentTimeMillis() - arrival;
        Log.queryDurationLog(className, "getSessionTrendCount", (finalToEpoch - finalFromEpoch), duration, query);
      } else {
        String query = nvquerytable.getStnQuery(createSessionTrendCountQuery(filter, clause, sessionClause, eventClause, fromEpoch, toEpoch, interval, filter.getUseSIDExpiry()), fromEpoch, toEpoch, tables);
        long arrival = System.currentTimeMillis();
        rs = DBConnectionManager.executeQuery(query);
        long duration = System.currentTimeMillis() - arrival;
        Log.queryDurationLog(className, "getSessionTrendCount", (toEpoch - fromEpoch), duration, query);
      }
      
      if (rs == null) {
        if (!"".equals(filter.getNvSessionId())) { // no result from STN, fire query on master
          rs = DBConnectionManager.executeQuery(createSidQueryForTrendCountQuery(filter.getNvSessionId(), interval));
        } else if (command != null && command.getNvSessionId() != null) {
          rs = DBConnectionManager.executeQuery(createSidQueryForTrendCountQuery(command.getNvSessionId(), interval));
        } else {
          rs = DBConnectionManager.executeQuery(createSessionTrendCountQuery(filter, clause, sessionClause, eventClause, fromEpoch, toEpoch, interval, filter.getUseSIDExpiry()));
        }
      }
      boolean flag = true;
      while (rs.next()) {
        JSONObject resObj = new JSONObject();
        
        // the first bucket may start before the requested start time
        if(flag){
          // The first bucket can begin before the requested start because of the rounding down, or
          // the expiry and event shifts. For example, a start of 1000 with interval 300 and a
          // first bucket at 900 moves the base to 900. In the session-id path rows come newest
          // first, so this check sees the latest bucket.
          if((rs.getLong(1) < trendFavFromEpoch)) {
            trendFavFromEpoch = rs.getLong(1); 
          }
          flag = false;
        }
        
        // With a base of 900 and interval 300, the bucket at 1500 gets index ceil(600/300) = 2.
        // With a base of 1000, the bucket at 1200 gets ceil(200/300) = 1.
        double index = Math.ceil((double)(rs.getLong(1)-trendFavFromEpoch)/Long.valueOf(interval));
     
        resObj.put("time", rs.getLong(1));//fetch epoch time from rs 
        resObj.put("index", index);//bucket index relative to the start time
        resObj.put("count", rs.getLong(2));//fetch session count from rs
        resObj.put("visitorcount", rs.getLong(3));
        result.add(resObj);
      }
      
    } catch (Exception e) {
      Log.stackTraceLog(className, "getSessionCountQuery", "", "", "Exception-", e);
      responseStructure.setError("Internal Server Error");
    } finally {
      closeDBResources(con, st, rs);
    }
    
    resultJson.put("trend", result);
    resultJson.put("startTimeStamp", trendFavFromEpoch);

    return resultJson;
  }

  /**
   * Builds a trend query for a single session within the 7200 window around the time in its id,
   * grouped into interval buckets, newest first. The event lateral join does not change the counts
   * because it returns at most one row per session. A non-numeric id or interval is logged, and an
   * empty string is returned.
   */
  private String createSidQueryForTrendCountQuery(String nvSessionId, String interval) {
    Log.debugLog("NVExecuteQuery", "createSidQueryForTrendCountQuery", "", "", "method start : "+nvSessionId);

    String stnQuery = "";
    String query = "";

    try {
      long windowStart = ((Long.parseLong(nvSessionId) >> 32) - 7200L);
      long windowEnd = ((Long.parseLong(nvSessionId) >> 32) + 7200L);
      String selectClause = "SELECT * FROM ";
      String rumSessionTable = " rumsessiontable_" + Config.getClientId();
      String rumPageTable = " rumpagetable_" + Config.getClientId();
      String timeClause = " sessionstarttime >= " + windowStart;
      timeClause = timeClause + " and sessionstarttime <= " + windowEnd;
      String eventsTimestampClause = " timeStamp >= " + windowStart;
      eventsTimestampClause = eventsTimestampClause + " and timeStamp <= " + windowEnd;
      String innerQuery = stnQuery + selectClause + rumSessionTable + " WHERE " + timeClause + " AND sid = " + nvSessionId;
      //query for events 
      String eventsClause = " SELECT sid, string_agg(eventid::text, ',') AS eventlist from nveventsrecordtable_" + Config.getClientId() + " where " + eventsTimestampClause + " and sid = Inq1.sid group by sid ";

      long intervalValue = Long.parseLong(interval);
      query = " Select sessionstarttime/" + intervalValue + " * " +intervalValue+ " as time,count(*),count(distinct visitorid) as visitorcount from (" + innerQuery + ") Inq1 left join lateral (" + eventsClause + ") Inq2 ";
      query = query + " on true group by time order by time desc";
    } catch (Exception e) {
      Log.stackTraceLog("NVExecuteQuery", "createSidQueryForTrendCountQuery", "", "", "Exception-", e);
    }

    Log.debugLog("NVExecuteQuery", "createSidQueryForTrendCountQuery", "", "", "Query : " + query);
    return query;
  }
  
}
