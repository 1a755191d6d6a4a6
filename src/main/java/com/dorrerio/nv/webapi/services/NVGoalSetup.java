/*
 * Stores goal definitions in a per-client goal metadata table and links them to variations through
 * NVVariation.updateVariation. That call receives a URL-encoded JSON body naming a goalid and a
 * variationid condition. Every method shares the connection, statement and result-set fields,
 * opens its own connection and closes it in finally. Calls on one instance are therefore not meant
 * to overlap. In addGoal the nested lookups run before the insert opens its connection and after
 * it has been closed. Goal ids are allocated as the current maximum plus one, and table names get
 * the client id from Config appended.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.webapi.model.NVGoalDTO;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class NVGoalSetup extends NVReportUtilityService
{
  private static final String className = NVGoalSetup.class.getSimpleName();
  /**
   * Shared by every method; each assigns these before use and releases them through
   * closeDBResources.
   */
  private Connection con = null;
  private PreparedStatement pstmt = null;
  private PreparedStatement pstmtCount = null;
  private ResultSet rs = null;
  private ArrayList ar = null;
  /**
   * Writes goal links into the variation table; one instance serves all calls.
   */
  NVVariation variation = new NVVariation();

  /**
   * Inserts a goal under the next free id and links it to variationID. Returns how many goal ids
   * the variation then has, 0 if none, or -1 on any exception. name is not stored.
   */
  public int addGoal(String name, String type, String mode, String value1, String value2, int variationID,String pagelist)
  {
    int isCriteria = 0;
    int varid = 0;
    Log.debugLog(className, "addGoal", "", "", "Method starts : ");
    try
    {
      System.out.println("varID : "+variationID);
      int goalID = getMaxGoalId();
      String query = "", encodedData = "";
      query = "INSERT INTO nvgoalmetadatatable_" + Config.getClientId() + " (goalid,type,mode,value1,value2,pagelist ) VALUES ( " +
              goalID + ", ?, ?, ?, ?, ?)";
      Log.debugLog(className, "addNewGoal", "", "", "query-> " + query);

      con = DBConnectionManager.getConnection();
      pstmt = con.prepareStatement(query);
      pstmt.setString(1, type);
      pstmt.setString(2, mode);
      pstmt.setString(3, value1);
      pstmt.setString(4, value2);
      pstmt.setString(5, pagelist);
      pstmt.executeUpdate();
      // Closed here so the later goal-id lookup can open its own connection on the shared fields;
      // the finally block closes them again.
      closeDBResources(con, pstmt,rs);
      
      // For goal 7 and variation 3 the body {"goalid" : 7,"condition" : "variationid=3"} is
      // URL-encoded with the platform default charset before updateVariation gets it.
      encodedData += URLEncoder.encode("{\"goalid\" : "+goalID+",\"condition\" : \"variationid="+variationID+"\"}");
      Log.debugLog(className, "addGoal", "", "", "Updating variation table with data : " + encodedData);
      varid = variation.updateVariation(encodedData);
      Log.debugLog(className, "addGoal", "", "", "Updated variation table with var id : " + varid);
      
      // Counts the comma-separated ids, so "4,7,9" gives 3. A null result from a failed lookup
      // throws on equals, and the method then returns -1.
      String goalIds = getVariationGoalId(variationID);
      if(goalIds.equals(""))
        return 0;
      else
      {
        String []arr = goalIds.split(",");
        return arr.length;
      }
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
      isCriteria = -1;
    }
    finally
    {
      closeDBResources(con, pstmt,rs);
    }

    return isCriteria;
  }
  
  /**
   * Returns max(goalid)+1, with the loop returning on the first row. On an empty table max is SQL
   * NULL, which getInt reads as 0, giving 1. Returns -1 when the query throws or no row comes
   * back.
   */
  public int getMaxGoalId()
  {
    try
    {
      String query = "", mysqlQuery = "";
      query = "select max(goalid) from nvgoalmetadatatable_" + Config.getClientId();
      Log.debugLog(className, "getGoalId", "", "", "query-> " + query);

      con = DBConnectionManager.getConnection();

      pstmt = con.prepareStatement(query);

      rs = pstmt.executeQuery();
      if (rs == null)
      {
        return 1;
      }
      while (rs.next())
      {
        return rs.getInt(1)+1;
      }

    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
    }
    finally
    {
      closeDBResources(con, pstmt,rs);
    }
    return -1;
  }
  
  /**
   * Builds a comma-separated list of the goal ids stored for the variation, in result order.
   * Returns an empty string when there are no rows and null when the query throws; a NULL goalid
   * is read by getInt as 0.
   */
  public String getVariationGoalId(int variationId)
  {
    String goalId = "";
    try
    {
      String query = "", mysqlQuery = "";
      query = "select goalid from nvvariationmetadatatable_" + Config.getClientId()+" where variationid = "+variationId;
      Log.debugLog(className, "getVariationGoalId", "", "", "query-> " + query);

      con = DBConnectionManager.getConnection();

      pstmt = con.prepareStatement(query);

      rs = pstmt.executeQuery();
      if (rs == null)
      {
        return null;
      }
      while (rs.next())
      {
        // The first id is added without a comma, so 4 then 7 gives "4,7".
        if(goalId.equals(""))
          goalId += ""+rs.getInt("goalid");
        else
          goalId += ","+rs.getInt("goalid");
      }

    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
      return null;
    }
    finally
    {
      closeDBResources(con, pstmt,rs);
    }
    return goalId;
  }
  
  /**
   * Loads the goal rows linked to the variation and tags each with variationId as a string.
   * Returns null when either the id lookup or this query fails.
   */
  public ArrayList<NVGoalDTO> showGoals(int variationId)
  {
    String goalId = getVariationGoalId(variationId);
    ArrayList<NVGoalDTO> arr = new ArrayList<NVGoalDTO>();
    if(goalId == null)
      return null;
    
    try
    {
      String query = "", mysqlQuery = "";
      // goalId is built from ints in getVariationGoalId, so it holds only digits and commas.
      query = "select * from nvgoalmetadatatable_" + Config.getClientId()+" where goalid in ("+goalId+")";
      Log.debugLog(className, "showGoals", "", "", "query-> " + query);

      con = DBConnectionManager.getConnection();

      pstmt = con.prepareStatement(query);

      rs = pstmt.executeQuery();
      if (rs == null)
      {
        return null;
      }
      while (rs.next())
      {
        NVGoalDTO obj = new NVGoalDTO();
        obj.setGoalid(rs.getInt("goalid"));
        obj.setMode(rs.getString("mode"));
        obj.setType(rs.getString("type"));
        obj.setValue1(rs.getString("value1"));
        obj.setValue2(rs.getString("value2"));
        obj.setVarid(Integer.toString(variationId));
        obj.setPagelist(rs.getString("pagelist"));
        arr.add(obj);
      }

    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
      return null;
    }
    finally
    {
      closeDBResources(con, pstmt,rs);
    }
    return arr;
  }
  
  /**
   * Deletes the listed goal rows, then sends the variation table a null goalid for the variation.
   * Returns 0 on success and -1 on any failure, including an id that is not a whole number.
   */
  public int deleteGoals(String goalIds, int variationId)
  {
    int isDelete = 0;
    String query = null;
    String encodedData = "";

    String sql = null;
    String status = "";

    // One placeholder per id: "3, 8" yields "in ( ?, ?)" with 3 and 8 bound after trimming; a null
    // goalIds gives an empty list.
    String[] ids = goalIds == null ? new String[0] : goalIds.split(",");
    StringBuilder placeholders = new StringBuilder();
    for (int i = 0; i < ids.length; i++)
    {
      placeholders.append(i == 0 ? "?" : ", ?");
    }
    query = "delete from nvgoalmetadatatable_" + Config.getClientId() +
             " where goalid in ( " + placeholders + ")";
    Log.debugLog(className, "deleteGoals", "", "query -- ", query);
    try
    {
      int[] idValues = new int[ids.length];
      for (int i = 0; i < ids.length; i++)
      {
        idValues[i] = Integer.parseInt(ids[i].trim());
      }

      con = DBConnectionManager.getConnection();

      pstmt = con.prepareStatement(query);
      for (int i = 0; i < idValues.length; i++)
      {
        pstmt.setInt(i + 1, idValues[i]);
      }
      pstmt.executeUpdate();
      
      //Removing the goal id from variation table
        System.out.println("Setting goal id null");
        // Same body shape addGoal uses to link, but with a JSON null goalid and the same
        // variationid condition.
        encodedData += URLEncoder.encode("{\"goalid\" : null,\"condition\" : \"variationid=" + variationId + "\"}");
        Log.debugLog(className, "deleteGoals", "", "", "Updating variation table with data : " + encodedData);
        int varid = variation.updateVariation(encodedData);
        Log.debugLog(className, "deleteGoals", "", "", "Updated variation table with var id : " + varid);
      
      isDelete = 0;
    }
    catch (Exception e)
    {
      Log.errorLog(className, "deleteGoals", "", "", "exception : " + e);
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
      isDelete = -1;
    }
    finally
    {
      closeDBResources(con,pstmt,rs);
    }

    return isDelete;
  }
  
  /**
   * Rewrites the goal columns and then notifies the variation table. Returns true when both calls
   * finish and false on any exception; the shared resources are closed in finally either way.
   */
  public boolean updateGoal(String name, String type, String mode, String value1, String value2, int variationID,String pagelist)
  {
    int isCriteria = 0;
    int varid = 0;
    String encodedData = "";
    Log.debugLog(className, "updateGoal", "", "", "Method starts : ");
    try
    {
      System.out.println("varID : "+variationID);
      int goalID = getMaxGoalId();
      String query = "", encodeData = "";
      query = "UPDATE nvgoalmetadatatable_" + Config.getClientId() + " SET "+" type = ?, mode = ?, value1 = ?, value2 = ?, pagelist = ? where goalid in ( " + variationID + ")";
      Log.debugLog(className, "UpdateGoal", "", "", "query-> " + query);

      con = DBConnectionManager.getConnection();
      pstmt = con.prepareStatement(query);
      pstmt.setString(1, type);
      pstmt.setString(2, mode);
      pstmt.setString(3, value1);
      pstmt.setString(4, value2);
      pstmt.setString(5, pagelist);
      pstmt.executeUpdate();
      
      
      Log.debugLog(className, "updateGoal", "", "", "Updating variation table with data : " + encodedData);
      varid = variation.updateVariation(encodedData);
      Log.debugLog(className, "addGoal", "", "", "Updated variation table with var id : " + varid);
      
      
      return true;
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
      return false;
    }
    finally
    {
      closeDBResources(con, pstmt,rs);
    }
  }
}
