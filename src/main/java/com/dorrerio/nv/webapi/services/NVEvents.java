/*
 * Manages the current client's events table, which is named by appending Config.getClientId() to
 * "nveventstable_". It can insert, list, update and delete event rows. Each public method gets a
 * connection from DBConnectionManager, runs one statement, and releases the connection, statement
 * and result set in finally through the inherited closeDBResources. Successful inserts, updates
 * and deletes then record the change with NVMetaDataUpdate.updateMetaDataChangestream("events",
 * operation). addNewEvent depends on getMaxMaskId to pick the new row's mask, while update and
 * delete choose rows from a comma-separated mask list that maskValues splits and maskPlaceholders
 * turns into bound IN parameters.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.webapi.model.NVEventDTO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class NVEvents extends NVReportUtilityService
{
  private static final String className = "NVEvents";
  
  /**
   * Returns true once the insert and the change-stream call both finish, and false if any step
   * throws; an exception from the change-stream call also yields false even though the row is
   * already written.
   */
  public boolean addNewEvent(String nametxt, String descriptiontxt, int strugglingFlag, String iconVal, int goalVal)
  {

    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    String qry;
    try
    {
      String desc_val = descriptiontxt;
      // The quote-doubled copy is only used in the debug log below; the insert binds the
      // unmodified descriptiontxt.
      desc_val = desc_val.replaceAll("'", "''");
      
      Log.debugLog(className, "addNewEvent", "", "", "Method starts :"+desc_val +strugglingFlag);
      
      Object result = null;
      String result2 = "";
      int grpid = 0;
      int mask = 1;
      // This value is stored in the mask column, while maskindex gets grpid (0) and type gets 1;
      // for example, an existing maximum mask of 7 gives the new row mask 8.
      int maxMaskVal = getMaxMaskId();
      // name, description and icon are bound as parameters
      qry = "INSERT INTO nveventstable_"+Config.getClientId()+" (maskindex,"
              + " name,mask,description,type,icon,goal,strugglingflag) VALUES (" + grpid +
              ", ?, '" + maxMaskVal + "', ?," + mask + ",?,"+goalVal +", " +strugglingFlag + ")";
      conn = DBConnectionManager.getConnection();
      Log.debugLogAlways(className, "addNewEvent", "", "", "Query - " + qry);
      // The three placeholders appear in the order name, description, icon, which matches
      // setString indexes 1 to 3; goalVal and strugglingFlag are concatenated into the SQL text
      // instead.
      ps = conn.prepareStatement(qry);
      ps.setString(1, nametxt);
      ps.setString(2, descriptiontxt);
      ps.setString(3, iconVal);
      ps.executeUpdate();
      NVMetaDataUpdate mu = new NVMetaDataUpdate();
      mu.updateMetaDataChangestream("events", "insert");
      
    }
    catch (Exception qe)
    {
      Log.errorLog(className, "addNewEvent", "", "", "exception : " + qe);
      return false;
    }
    finally
    {
      closeDBResources(conn, ps, rs);
    }
    return true;
  }

  /**
   * Returns one more than the largest mask in the table, or -1 if the query throws. The aggregate
   * always yields exactly one row, so the starting value of 15 is overwritten. On an empty table
   * MAX is SQL NULL, getInt reads it as 0, and the result is 1.
   */
  public int getMaxMaskId()
  {
    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    String qry = "";
    int maxMaskId = 15;
    try
    {
      qry = "select max(mask) from nveventstable_"+Config.getClientId();
      Log.debugLog(className, "getMaxMaskId", "", "", "query-> " + qry);
      conn = DBConnectionManager.getConnection();
      ps = conn.prepareStatement(qry);
      rs = ps.executeQuery();
      Log.debugLog(className, "getMaxMaskId", "", "", "rs-> " + rs);
      if (rs == null)
      {
        maxMaskId = 16;
        return maxMaskId;
      }
      while (rs.next())
      {
        maxMaskId = rs.getInt(1);
        
      }
      
      return( maxMaskId + 1);
    }
    catch (Exception ex)
    {
      Log.errorLog(className, "getMaxMaskId", "", "", "exception : " + ex);
      Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
      return -1;
    }
    finally
    {
      closeDBResources(conn, ps, rs);
    }
  }
  
  /**
   * Maps every row to an NVEventDTO in the order the database returns them. It returns an empty
   * list when the table has no rows and null when any exception occurs, so callers must handle
   * both cases.
   */
  public ArrayList<NVEventDTO> showEvents()
  {
    String qry = "";
    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    ArrayList<NVEventDTO> list = new ArrayList<>();
    String abc = "";
    try
    {
      qry = "select * from nveventstable_"+Config.getClientId()+"";
      Log.debugLog(className, "showapur", "", "", "query-> " + qry);
      conn = DBConnectionManager.getConnection();
      ps = conn.prepareStatement(qry);
      rs = ps.executeQuery();
      if (rs == null)
      {
        return null;
      }
      while (rs.next())
      {
        NVEventDTO dto = new NVEventDTO();
        dto.setMask(rs.getInt("mask"));
        dto.setName(rs.getString("name"));
        dto.setEventDescription(rs.getString("description"));
        // strugglingflag is inserted as an int but read back here as a string.
        dto.setStrugglingEvent(rs.getString("strugglingflag"));
        dto.setIcon(rs.getString("icon"));
        dto.setGoal(rs.getInt("goal"));
        list.add(dto);
      }
    } 
    catch (Exception ex)
    {
      Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
      return null;
    }
    finally
    {
      closeDBResources(conn, ps, rs);
    }
    return list;
  }
  
  /**
   * Deletes every row whose mask appears in the comma-separated input; for example, "3, 5" becomes
   * "mask in ( ?,? )" with 3 and 5 bound. Returns 1 on success and -1 on any exception, including
   * a NumberFormatException from a non-numeric mask.
   */
  public int deleteEvents(String input)
  {
    Connection con = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    System.out.println("Setting ---:"+input);
    String[] masks = maskValues(input);
    String deleteQuery = "delete from nveventstable_" + Config.getClientId() + " where mask in ( " + maskPlaceholders(masks.length) + ")";
    Log.debugLog(className, "deletVariationList", "", "query -- ", deleteQuery);
    try
    {
      con = DBConnectionManager.getConnection();
      ps = con.prepareStatement(deleteQuery);
      for (int i = 0; i < masks.length; i++)
      {
        // JDBC parameters are 1-based, so mask i is bound at index i + 1.
        ps.setInt(i + 1, Integer.parseInt(masks[i]));
      }
      ps.executeUpdate();
      NVMetaDataUpdate mu = new NVMetaDataUpdate();
      mu.updateMetaDataChangestream("events", "delete");
      
      return 1;
    }
    catch (Exception e)
    {
      Log.errorLog(className, "deleteEvents", "", "", "exception : " + e);
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
      return -1;
    }
    finally
    {
      closeDBResources(con, ps, rs);
    }
  }
  
  /**
   * Applies the same name, description, goal, struggling flag and icon to every row whose mask is
   * listed in input. Returns 1 on success and -1 on any exception.
   */
  public int updateEvents(String nametxt, String descriptiontxt, int strugglingFlag, String iconVal, int goalVal,String input)
  {
    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    Log.debugLog(className, "updateEvents", "", "", "Method starts");
    try
    { 
      Object result = null;
      String result2 = "";
      // name, description and icon are bound as parameters
      String[] masks = maskValues(input);
      String qry = "UPDATE nveventstable_"+Config.getClientId()+" SET " +  "   name = ?,  description = ?, goal = "+goalVal + ", strugglingflag = " + strugglingFlag + " , icon = ?  where mask in ( " + maskPlaceholders(masks.length) + ")";
      Log.debugLog(className, "updateVariation", "", "", "query-> " + qry);
      conn = DBConnectionManager.getConnection();
      ps = conn.prepareStatement(qry);
      ps.setString(1, nametxt);
      ps.setString(2, descriptiontxt);
      ps.setString(3, iconVal);
      // The mask placeholders follow the three string parameters, so they start at index 4; input
      // "2,9" binds 2 at index 4 and 9 at index 5.
      for (int i = 0; i < masks.length; i++)
      {
        ps.setInt(i + 4, Integer.parseInt(masks[i]));
      }
      ps.executeUpdate();
      NVMetaDataUpdate mu = new NVMetaDataUpdate();
      mu.updateMetaDataChangestream("events","update");
      return 1;
      
    } 
    catch (Exception qe)
    {
      Log.stackTraceLog(className, "", "", "", "Exception - ", qe);
      return -1;
    }
    finally
    {
      closeDBResources(conn, ps, rs);
    }
  }

  /**
   * Null or blank input gives an empty array; otherwise the input is split on commas and each
   * piece is trimmed, so " 4 , 6" becomes ["4", "6"]. An empty piece such as the middle of "4,,6"
   * is kept as "", which Integer.parseInt later rejects.
   */
  private static String[] maskValues(String input)
  {
    if (input == null || input.trim().isEmpty())
      return new String[0];
    String[] values = input.split(",");
    for (int i = 0; i < values.length; i++)
      values[i] = values[i].trim();
    return values;
  }

  /**
   * Builds a comma-joined run of "?" with one per mask, so count 3 gives "?,?,?" and count 0 gives
   * an empty string.
   */
  private static String maskPlaceholders(int count)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < count; i++)
    {
      if (i > 0)
        sb.append(',');
      sb.append('?');
    }
    return sb.toString();
  }
  
}
