/*
 * Records web sessions in a database table whose name ends with the last segment of the work path.
 * addUserSession inserts a row with the start time in seconds, updateUserName fills in the user
 * and IP address, and endUserSession sets the end time, while a static counter tracks active
 * sessions. checkAndCreateUserSessionTable creates the table when no table with that name exists,
 * endIncompletedSessions closes rows that have no end time, removeOldSession deletes old rows and
 * getUserSessionList pages through the rows. Every statement runs on a connection from
 * DBConnectionManager, either through runQuery or through a prepared statement built directly.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Date;

import javax.servlet.http.HttpSession;

public class NVUserSessionManager
{
  private static String className = "NVUserSessionManager";
  private static String controllerName;
  private static int totalActiveSessions;

  static {
    String workPath = Config.getWorkEnvPath();
    // For a work path /home/work/ctrl1 this gives ctrl1, so each controller keeps its own table.
    controllerName = workPath.substring(workPath.lastIndexOf("/") + 1);
  }
  
  /**
   * Returns null for updates, for queries with no rows, and when an SQLException is logged instead
   * of thrown; otherwise one String per cell, with rows in result order.
   */
  public static String[][] runQuery(String query, boolean isupdate) throws SQLException 
  {
    ResultSet rs;

    ResultSetMetaData rsmd;
    int count = 0;
    String[][] result = null;
    try(Connection con = DBConnectionManager.getConnection();
        PreparedStatement stmnt = con.prepareStatement(query, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE))
    {
      if(isupdate)
      {
        stmnt.executeUpdate();
      }
      else
      {
        rs = stmnt.executeQuery();
        rsmd = rs.getMetaData();

        // Rows are counted first and the cursor is rewound with beforeFirst, which needs the
        // scrollable result set requested above, so the array can be sized exactly.
        while(rs.next())
          count++;

        rs.beforeFirst();

        if(count > 0)
        {
          result = new String[count][rsmd.getColumnCount()];
          int r=0;
          int cl;
          
          while(rs.next() && r < count)
          {
            for(cl=0; cl < rsmd.getColumnCount(); cl++)
            {
              result[r][cl] = rs.getString(cl+1);
            }
            r++;
          }
        }
      }
    }
    catch (SQLException ex) 
    {
      Log.stackTraceLog(className, "runQuery", "", "", "Exception : ", ex);
    }
    return result;
  }

  // Doubles single quotes so a value can be placed inside an SQL string literal
  private static String escapeSql(String value)
  {
    // For example, it's becomes it''s; null passes through unchanged.
    return value == null ? null : value.replace("'", "''");
  }
  
  public static int getTotalActiveSession()
  {
    return totalActiveSessions;
  }
  public static void addUserSession(HttpSession session) throws SQLException 
  {
    String sessionId = session.getId();
    long startTime = ((new java.util.Date()).getTime() / 1000);
    // Changed under the class lock; the count is kept in memory and is never read from the table.
    synchronized (NVUserSessionManager.class) { totalActiveSessions++; }

    String ipaddress = (String)session.getAttribute("ipAddress");
    
    // startTime is in epoch seconds, and only it and the session id are stored here;
    // updateUserName and endUserSession fill in the other columns later.
    String query = "INSERT into NVUserSessionTable_" + controllerName  + " (startTime, sessionid) VALUES (" + startTime + ", '"+ sessionId + "')";
    Log.debugLogAlways(className, "SessionCreated", "", "", "Query - " + query);
    NVUserSessionManager.runQuery(query, true);
  }
  
  public static void updateUserName(HttpSession session) throws SQLException 
  {
    
    String user = (String)session.getAttribute("sesLoginName");
    String ipaddress = (String)session.getAttribute("ipAddress");


    String query = "update NVUserSessionTable_" + controllerName + " SET username = '"+ escapeSql(user) + "', " + "  ipaddress  = '"+ escapeSql(ipaddress) + "' where sessionid = '" + session.getId() + "'";

    Log.debugLogAlways(className, "updateUserName", "", "", "Query - " + query);
    NVUserSessionManager.runQuery(query, true);
  }
  
  public static void endUserSession(HttpSession session) throws SQLException 
  {
    //Compute endTime
    long endTime = session.getLastAccessedTime()/1000;
    synchronized (NVUserSessionManager.class) { totalActiveSessions--; }
    
    String query = "update  NVUserSessionTable_" + controllerName + " SET endTime = " + endTime + " where sessionid = '"+ session.getId() + "'";
    
    Log.debugLogAlways(className, "endUserSession", "", "", "Query - " + query);
    NVUserSessionManager.runQuery(query, true);
  }
  
  public static void checkAndCreateUserSessionTable() throws SQLException
  {
    //Check if table does not exists then create else do nothing
    String query = "SELECT * from information_schema.tables where table_name~*'^NVUserSessionTable_" + controllerName + "$'";
    String[][] result;
    
    // ~* is a case-insensitive regex, anchored at both ends. Only a table with exactly
    // this name counts as present.
    Log.debugLogAlways(className, "checkTable", "", "", "Query - " + query);

    // runQuery returns null both when no row matches and after a logged error; either case leads
    // to the CREATE TABLE.
    result = NVUserSessionManager.runQuery(query, false);
    if(result == null)
    {
      query = "CREATE TABLE NVUserSessionTable_" + controllerName + "(sessionId text, starttime bigint, endtime bigint, username text, ipAddress text)";
      NVUserSessionManager.runQuery(query, true);
    }
    else
    {
      Log.debugLogAlways(className, "checkTable", "", "", " NVUserSessionTable_" + controllerName + "table exits");
    }
  }
  
  public static void endIncompletedSessions() throws SQLException
  {
    //Complete all current active sessions
    
    long endTime = (new java.util.Date()).getTime()/1000;
    
    // Every row with a null endtime gets the current time in seconds.
    String query = "update NVUserSessionTable_" + controllerName + " set endtime = " + endTime + " where endtime is null";
    Log.debugLogAlways(className, "endIncompleteSessions", "", "", "Query - " + query);
    
    Log.debugLogAlways(className, "removeOldSessions", "", "", "Query - " + query);
    try(Connection con = DBConnectionManager.getConnection();
        PreparedStatement stmnt = con.prepareStatement(query))
    {
      stmnt.executeUpdate();
    } 
    catch (SQLException ex) 
    {
      Log.debugLog(className, "delete", "", "", "Exception : " + ex);
    }
  }
  
  public static void removeOldSession(int days) throws SQLException
  {
    //Days
    
    long endTime = (new java.util.Date()).getTime()/1000;
    // Cutoff in epoch seconds: for days 7 it is now minus 604800, and rows that started before it
    // are deleted.
    long startbefore = (new java.util.Date(System.currentTimeMillis())).getTime()/1000 - days * 24*3600;
    
    String query = "delete from NVUserSessionTable_" + controllerName + " where startTime < " + startbefore;

    Log.debugLogAlways(className, "removeOldSessions", "", "", "Query - " + query);
    try(Connection con = DBConnectionManager.getConnection();
        PreparedStatement stmnt = con.prepareStatement(query))
    {
      stmnt.executeUpdate();
    } 
    catch (SQLException ex) 
    {
      Log.debugLog(className, "delete", "", "", "Exception : " + ex);
    }
  }
  
  public static String[][] getUserSessionList(int limit, int offset) throws SQLException
  {
    // Newest sessions first; limit 20 with offset 40 returns the third page of 20.
    String query = "select * from NVUserSessionTable_" + controllerName + " order by startTime desc offset " + offset + " limit " + limit;
    Log.debugLogAlways(className, "userSessionList", "", "", "Query - " + query);
    return NVUserSessionManager.runQuery(query, false);
  }
}
