/*
 * Stores and edits business-process rows in a per-client table whose name ends with
 * Config.getClientId(). Each method opens a connection from DBConnectionManager, runs one
 * statement and releases resources through the inherited closeDBResources. Writes then notify
 * NVMetaDataUpdate of the business_process change. Insert, update and delete report success as
 * true or 1 and failure as false or -1, logging the exception rather than rethrowing it. The
 * connection, statement and result-set fields are overwritten by each call, so one instance should
 * serve one call at a time.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVQueryStrings;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.webapi.model.NVBprocessDTO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class NVBProcess extends NVReportUtilityService {

  private String className = "NVBProcess";
  /**
   * Shared by add, show, delete, update and AddFlowChart. getMaxBPid keeps its own locals, so it
   * can run inside addBusinessProcess without replacing these.
   */
  private Connection con = null;
  private PreparedStatement pstmt = null, pstmtCount = null;
  private ResultSet rs = null, rsCount = null;
  int id;
  NVQueryStrings nvqueryString = new NVQueryStrings();

  /**
   * This API is use for add Business process in database
   */
  public boolean addBusinessProcess(String bpname, String description, String channel, String segment, String active, String checkoutFunnelFlag) {
    try {
      Log.debugLog(className, "addBusinessProcess", "", "description", "Method starts" + description);
      java.util.Date date = new java.util.Date();
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
      // The timestamp is written in UTC with the same pattern that showBusinessData parses back,
      // so the round trip keeps epoch values consistent.
      String modifieddatetime = sdf.format(date);

      // This runs before the method takes its own connection. The id is concatenated into the SQL
      // as a number rather than bound. The page and position lists start empty and are filled
      // later by AddFlowChart.
      int maxBPid = getMaxBPid();
      String query = " insert into nvbussproctable_" + Config.getClientId() + " (bpid,bpname,bppagelist,active,lastmodified,description,bppositionlist,channel,usersegmentid,checkoutfunnelflag) values (" + maxBPid + ",?,'',?,?,?,'',?,?,?)";
      Log.debugLog(className, "addBP", "", "", "query : " + query);

      con = DBConnectionManager.getConnection();
      pstmt = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
      setValue(pstmt, 1, bpname);
      setValue(pstmt, 2, active);
      setValue(pstmt, 3, modifieddatetime);
      setValue(pstmt, 4, description);
      setValue(pstmt, 5, channel);
      setValue(pstmt, 6, segment);
      setValue(pstmt, 7, checkoutFunnelFlag);
      pstmt.executeUpdate();

      NVMetaDataUpdate updateObj = new NVMetaDataUpdate();
      // This runs after executeUpdate, so an exception here still returns false even though the
      // insert has already executed.
      updateObj.updateMetaDataChangestream("business_process", "insert");
    } catch (Exception e) {
      Log.stackTraceLog(className, "addBP", "", "", "Exception : ", e);
      return false;
    } finally {
      closeDBResources(con, pstmt, rs);
    }
    return true;
  }

  /**
   * This API is use for get max business process id.
   */
  public int getMaxBPid() {
    Connection con = null;
    PreparedStatement pstmt = null;
    try {
      ResultSet rs = null;
      String query = "";
      // On an empty table max() returns a single SQL NULL row, which wasNull detects and maps to
      // 2. The column is read by the label "max", the name the database gives an unaliased max().
      query = "select max(bpid) from nvbussproctable_" + Config.getClientId();
      Log.debugLog(className, "getBPid", "", "", "query-> " + query);

      con = DBConnectionManager.getConnection();
      pstmt = con.prepareStatement(query);
      rs = pstmt.executeQuery();
      Log.debugLog(className, "bpidddd", "", "", "query-> " + rs);

      while (rs.next()) {
        int max = rs.getInt("max");
        if (rs.wasNull()) {
          return 2;
        }
        Log.debugLog(className, "getBPid", "", "", "max-> " + max);

        // New ids double the current maximum, so a maximum of 6 gives 12. Any exception yields -1.
        return max * 2;
      }

    } catch (Exception e) {
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
    } finally {
      closeDBResources(con, pstmt, rs);
    }
    return -1;
  }

  /**
   * This API is use for show all Business process inserted in database.
   */
  public ArrayList<NVBprocessDTO> showBusinessData() {
    ArrayList<NVBprocessDTO> list = new ArrayList<NVBprocessDTO>();

    String query = "";
    try {
      query = "select * from nvbussproctable_" + Config.getClientId() + " order by bpid " + "asc";
      Log.debugLog(className, "showapur", "", "", "query-> " + query);
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

      con = DBConnectionManager.getConnection();
      pstmt = con.prepareStatement(query);
      System.out.println("Setting ---:" + query);
      rs = pstmt.executeQuery();
      if (rs != null) {
        while (rs.next()) {
          NVBprocessDTO bprocessDto = new NVBprocessDTO();
          bprocessDto.setBpname(rs.getString("bpname"));
          bprocessDto.setDescription(rs.getString("description"));

          bprocessDto.setBppagelist(rs.getString("bppagelist"));
          bprocessDto.setActive(rs.getString("active"));
          bprocessDto.setBpid(rs.getInt("bpid"));
          // lastmodified is text in yyyy-MM-dd HH:mm:ss, read as UTC and stored as epoch millis.
          // An unparsable value aborts the whole listing with null. An empty table gives an empty
          // list, not null.
          bprocessDto.setLastmodified(sdf.parse(rs.getString("lastmodified")).getTime());
          bprocessDto.setBppositionlist(rs.getString("bppositionlist"));
          bprocessDto.setCheckoutfunnelflag(rs.getString("checkoutfunnelflag"));
          bprocessDto.setChannel(rs.getString("channel"));
          bprocessDto.setUsersegmentid(rs.getString("usersegmentid"));
          list.add(bprocessDto);

        }
      } else {
        return null;
      }
    } catch (Exception e) {
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
      return null;
    } finally {
      closeDBResources(con, pstmt, rs);
    }
    return list;
  }

  /**
   * This API is use for delete Business process in database.
   */
  public int deleteBPData(String bpid) {
    String q = "";
    System.out.println("Setting ---:" + bpid);
    // bpid is a comma-separated list, and each id gets its own placeholder. For example, "3,5"
    // produces "in ( ?,?)" with 3 and 5 bound in order.
    String[] idList = splitIds(bpid);
    q = "delete from nvbussproctable_" + Config.getClientId() + " where bpid in ( " + placeholders(idList.length) + ")";
    Log.debugLog(className, "deleteBPData", "", "query -- ", q);

    try {
      con = DBConnectionManager.getConnection();
      pstmt = con.prepareStatement(q);
      for (int i = 0; i < idList.length; i++) {
        setValue(pstmt, i + 1, idList[i]);
      }
      pstmt.executeUpdate();

      NVMetaDataUpdate updateObj = new NVMetaDataUpdate();
      updateObj.updateMetaDataChangestream("business_process", "delete");

      return 1;
    } catch (Exception e) {
      Log.errorLog(className, "deleteBPData", "", "", "exception : " + e);
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
    } finally {
      closeDBResources(con, pstmt, rs);
    }
    return -1;
  }

  /**
   * this API use for update Business Process data.
   */
  public int UpdateBusinessProcess(String bpname, String description, String channel, String segment, String active, String checkoutFunnelFlag, String ids) {
    Log.debugLog(className, "updateEvents", "", "", "Method starts");
    try {
      ResultSet rs = null;
      String query = "";
      java.util.Date date = new java.util.Date();
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
      String modified = sdf.format(date);
      String[] idList = splitIds(ids);
      // The seven SET values occupy parameters 1 to 7, so the ids are bound from index 8 onward.
      // Adding a SET column means shifting that offset.
      query = "UPDATE nvbussproctable_" + Config.getClientId() + " set checkoutfunnelflag = ?, usersegmentid = ?, bpname = ?, active=?, lastmodified=?, description=? , channel = ? where bpid in (" + placeholders(idList.length) + ")";
      Log.debugLog(className, "updateBusiness", "", "", "query-> " + query);
      con = DBConnectionManager.getConnection();
      pstmt = con.prepareStatement(query);
      setValue(pstmt, 1, checkoutFunnelFlag);
      setValue(pstmt, 2, segment);
      setValue(pstmt, 3, bpname);
      setValue(pstmt, 4, active);
      setValue(pstmt, 5, modified);
      setValue(pstmt, 6, description);
      setValue(pstmt, 7, channel);
      for (int i = 0; i < idList.length; i++) {
        setValue(pstmt, i + 8, idList[i]);
      }
      pstmt.executeUpdate();

      NVMetaDataUpdate updateObj = new NVMetaDataUpdate();
      updateObj.updateMetaDataChangestream("business_process", "update");
      return 1;
    } catch (Exception e) {
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
    } finally {
      closeDBResources(con, pstmt, rs);
    }
    return -1;
  }

  /**
   * this API use for add flow chart data into table.
   */
  public int AddFlowChart(String ids, String pageList, String positionList) {
    Log.debugLog(className, "updateEvents", "", "", "Method starts");
    try {
      ResultSet rs = null;
      String query = "";
      java.util.Date date = new java.util.Date();
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
      String modified = sdf.format(date);
      String[] idList = splitIds(ids);
      // Three SET values come first, so the ids start at parameter 4.
      query = "UPDATE nvbussproctable_" + Config.getClientId() + " SET bppagelist =?,  bppositionlist = ?, lastmodified=?  where bpid in ( " + placeholders(idList.length) + ")";
      Log.debugLog(className, "updateBusiness", "", "", "query-> " + query);
      con = DBConnectionManager.getConnection();
      pstmt = con.prepareStatement(query);
      setValue(pstmt, 1, pageList);
      setValue(pstmt, 2, positionList);
      setValue(pstmt, 3, modified);
      for (int i = 0; i < idList.length; i++) {
        setValue(pstmt, i + 4, idList[i]);
      }
      pstmt.executeUpdate();

      NVMetaDataUpdate updateObj = new NVMetaDataUpdate();
      updateObj.updateMetaDataChangestream("business_process", "update");

      return 1;
    } catch (Exception e) {
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
    } finally {
      closeDBResources(con, pstmt, rs);
    }
    return -1;
  }

  /**
   * Binding as Types.OTHER instead of a string type lets the database convert the text to each
   * column's type. This way the numeric bpid and the text columns share one binder.
   */
  private static void setValue(PreparedStatement ps, int index, String value) throws SQLException {
    ps.setObject(index, value, Types.OTHER);
  }

  /**
   * Splits on commas and trims each piece, so " 3, 5 " gives ["3","5"]. Null gives no ids, while
   * an empty string gives one empty id.
   */
  private static String[] splitIds(String ids) {
    if (ids == null) {
      return new String[0];
    }
    String[] parts = ids.split(",");
    for (int i = 0; i < parts.length; i++) {
      parts[i] = parts[i].trim();
    }
    return parts;
  }

  /**
   * Returns count question marks joined by commas: 3 gives "?,?,?" and 0 gives an empty string.
   */
  private static String placeholders(int count) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < count; i++) {
      sb.append(i == 0 ? "?" : ",?");
    }
    return sb.toString();
  }
}
