/*
 * Stores, lists, changes and deletes page definitions in a per-client page metadata table whose
 * name ends with Config.getClientId(). Each public method opens a connection from
 * DBConnectionManager, runs one statement and releases the connection, statement and result set
 * through closeDBResources in its finally block. The insert, update and delete methods then signal
 * NVMetaDataUpdate with the "page" kind and the action name, and only after the statement
 * succeeded. Failures are logged and turned into false, -1 or null instead of being thrown.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.webapi.model.NVPageDTO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class NVPage extends NVReportUtilityService
{
  private final static String className = "NVPage";
  /**
   * The connection, statement and result set are held in fields shared by every method, so each
   * method overwrites them and closes them before returning.
   */
  private Connection con = null;
  private PreparedStatement pstmt = null;
  private ResultSet rs;
  private PreparedStatement pstmtCount;

  // Doubles single quotes so a value cannot end its SQL string literal; null stays null
  private static String escapeSql(String value)
  {
    // For example, O'Brien becomes O''Brien.
    return value == null ? null : value.replace("'", "''");
  }

  // Parses a comma separated list of page ids
  private static int[] parsePageIds(String pageids)
  {
    // For example, "3, 7" gives {3, 7}. A blank or non-numeric entry throws NumberFormatException,
    // and the callers catch it and return -1.
    String[] parts = pageids.split(",");
    int[] ids = new int[parts.length];
    for (int i = 0; i < parts.length; i++)
      ids[i] = Integer.parseInt(parts[i].trim());
    return ids;
  }

  // Builds "?, ?, ..." with one placeholder per id
  private static String placeholders(int count)
  {
    // For example, a count of 3 gives "?, ?, ?".
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < count; i++)
      sb.append(i == 0 ? "?" : ", ?");
    return sb.toString();
  }

  public boolean addNewPage(String pagename, String pagenamemethod, String pattern, String jsvariablename, String completeUrlFlag)
  {
    Log.debugLog(className, "addNewPage", "", "", "Method starts : ");

    try
    {
      Log.debugLog(className, "addNewPage", "", "", "Method starts :" + jsvariablename + pagenamemethod + pattern);
      String prop = null;
      String propVal = null;

      // A pattern without a group is wrapped as "/(pattern)/"
      if (!pattern.contains("("))
        pattern = "/(" + pattern + ")/";

      Log.debugLog(className, "addNewPage", "", "", "Method starts :" + pattern);
      String query = "";
      int execCount = 0;
      // This must run before con is assigned here, because getMaxPageid reuses the shared fields
      // and closes them in its own finally block.
      int pageid = getMaxPageid();
      query = "INSERT INTO nvpagemetadatatable_" + Config.getClientId() + " (pageid, pagename,pattern,pagenamemethod,completeurlflag,jsvariablename) VALUES (" + pageid + ", '" + escapeSql(pagename) + "', '" + escapeSql(pattern) + "', '" + escapeSql(pagenamemethod) + "','" + escapeSql(completeUrlFlag) + "' , '" + escapeSql(jsvariablename) + "' )";
      con = DBConnectionManager.getConnection();
      Log.debugLogAlways(className, "addNewPage", "", "", "Query - " + query);
      pstmt = con.prepareStatement(query);

      execCount = pstmt.executeUpdate();

      NVMetaDataUpdate nvMetaDataUpdate = new NVMetaDataUpdate();
      // This runs only after executeUpdate has returned without an exception.
      nvMetaDataUpdate.updateMetaDataChangestream("page", "insert");
    }
    catch (Exception exe)
    {
      Log.stackTraceLog(className, "addNewpage", "", "", "EXCEPTION", exe);
      return false;
    }
    finally
    {
      closeDBResources(con, pstmt, rs);
    }

    return true;
  }

  public int getMaxPageid()
  {
    String query = "";
    int nextPageId = -1;
    try
    {
      // Each nextval call advances the sequence, so every call takes a new id even when the
      // following insert fails.
      query = "select nextval('nvpagemetadatatable_" + Config.getClientId() + "_pageid_seq')";

      Log.debugLog(className, "getPageid", "", "", "query-> " + query);
      con = DBConnectionManager.getConnection();
      pstmt = con.prepareStatement(query);
      rs = pstmt.executeQuery();
      if (rs == null)
      {
        return 1;
      }

      if (rs.next())
      {
        nextPageId = rs.getInt(1);
      }
      else
        return -1;

    }
    catch (Exception ex)
    {
      Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
      return -1;
    }
    finally
    {
      closeDBResources(con, pstmt, rs);
    }

    return nextPageId;
  }

  public ArrayList<NVPageDTO> showPage()
  {

    String query = "";
    ArrayList<NVPageDTO> list = new ArrayList<NVPageDTO>();
    try
    {
      // Rows whose pageid is -1 are left out of the list.
      query = "select * from nvpagemetadatatable_" + Config.getClientId() + " where pageid != -1";

      Log.debugLog(className, "showapur", "", "", "query-> " + query);
      con = DBConnectionManager.getConnection();
      pstmt = con.prepareStatement(query);

      System.out.println("Setting ---:" + query);

      rs = pstmt.executeQuery();
      if (rs == null)
      {
        // A null result and any exception return null, while a table with no matching rows returns
        // an empty list.
        return null;
      }

      while (rs.next())
      {
        NVPageDTO nvpagedto = new NVPageDTO();
        nvpagedto.setPageMethod(rs.getString("pagenamemethod"));
        nvpagedto.setPattern(rs.getString("pattern"));
        nvpagedto.setVariableName(rs.getString("jsvariablename"));
        nvpagedto.setName(rs.getString("pagename"));
        nvpagedto.setCompleteUrlFlag(rs.getString("completeurlflag"));
        nvpagedto.setPageId(rs.getInt("pageid"));

        list.add(nvpagedto);
      }
    }
    catch (Exception ex)
    {
      Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
      return null;
    }
    finally
    {
      closeDBResources(con, pstmt, rs);
    }

    return list;
  }

  public int deletePage(String pageid)
  {
    String query = "";
    System.out.println("Setting ---:" + pageid);
    try
    {
      int[] ids = parsePageIds(pageid);
      // The ids are bound as integer parameters instead of being written into the SQL text, so
      // "3,7" deletes rows 3 and 7.
      query = "delete from nvpagemetadatatable_" + Config.getClientId() + " where pageid in ( " + placeholders(ids.length) + ")";
      Log.debugLog(className, "deletVariationList", "", "query -- ", query);

      con = DBConnectionManager.getConnection();
      pstmt = con.prepareStatement(query);
      for (int i = 0; i < ids.length; i++)
        pstmt.setInt(i + 1, ids[i]);
      pstmt.executeUpdate();

      NVMetaDataUpdate nvMetaDataUpdate = new NVMetaDataUpdate();
      nvMetaDataUpdate.updateMetaDataChangestream("page", "delete");
      // The method returns 1 once the statement runs, even when no row matched.
      return 1;
    }
    catch (Exception ex)
    {
      Log.errorLog(className, "deletePage", "", "", "exception : " + ex);
      Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
      return -1;
    }
    finally
    {
      closeDBResources(con, pstmt, rs);
    }
  }

  public int updatePage(String pagename, String pagenamemethod, String pattern, String jsvariablename, String pageid, String completeUrlFlag)
  {
    Log.debugLog(className, "updateEvents", "", "", "Method starts");
    try
    {
      String query = null;
      String prop = null;
      String propVal = null;
      // The same wrapping rule as addNewPage is applied, so a stored pattern always contains a
      // group.
      if (!pattern.contains("("))
        pattern = "/(" + pattern + ")/";
      int[] ids = parsePageIds(pageid);
      // The text fields are written into the statement with quotes doubled, so the only parameters
      // are the id placeholders, and binding them starts at index 1.
      query = "UPDATE nvpagemetadatatable_" + Config.getClientId() + " SET    pagename ='" + escapeSql(pagename) + "',  pagenamemethod = '" + escapeSql(pagenamemethod) + "', pattern = '" + escapeSql(pattern) + "', jsvariablename = '" + escapeSql(jsvariablename) + "',completeurlflag = '" + escapeSql(completeUrlFlag) + "'" + "  where pageid in ( " + placeholders(ids.length) + ")";
      Log.debugLog(className, "updateVariation", "", "", "query-> " + query);

      con = DBConnectionManager.getConnection();
      pstmt = con.prepareStatement(query);
      for (int i = 0; i < ids.length; i++)
        pstmt.setInt(i + 1, ids[i]);

      // Every listed page id receives the same five values.
      pstmt.executeUpdate();

      NVMetaDataUpdate nvMetaDataUpdate = new NVMetaDataUpdate();
      nvMetaDataUpdate.updateMetaDataChangestream("page", "update");
      return 1;
    }
    catch (Exception ex)
    {
      Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
      return -1;
    }
    finally
    {
      closeDBResources(con, pstmt, rs);
    }
  }
}
