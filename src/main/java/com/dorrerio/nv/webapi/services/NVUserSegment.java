/*
 * Creates, lists, updates and deletes user segments and their rules in the client-specific
 * nvusersegmenttable and nvusersegmentrulestable. Names, descriptions and rule arguments are
 * quoted into the SQL text with single quotes doubled, while id lists are bound as parameters
 * through parseIdList, placeholders and bindIds. Most methods keep their connection, statement and
 * result set in the instance fields and pass them to closeDBResources in finally, so a nested call
 * reuses and releases the same fields. Each write is followed by a changestream event from
 * NVMetaDataUpdate, and the listings and rule writers reload NVDataContainer's segment data in
 * finally.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVDataContainer;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.webapi.model.NVUserSegmentDTO;
import com.dorrerio.nv.webapi.model.NVUserSegmentRuleDTO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.json.simple.JSONObject;

public class NVUserSegment extends NVReportUtilityService 
{
 //class name used in log messages
  private static final String className= "NVUserSegment";
  /**
   * Shared by every method except getUserSegmentRules; a nested call such as getAvailId inside
   * addNewUserSegment sets and releases them before the caller assigns its own.
   */
  private Connection con;
  private PreparedStatement pstmt;
  private ResultSet rs;
  private PreparedStatement pstmtCount;

  //doubles single quotes so a value can be placed inside a quoted SQL literal
  private static String escapeQuotes(String value)
  {
      // O'Brien becomes O''Brien, which SQL reads back as O'Brien inside a quoted literal.
      return value == null ? null : value.replace("'", "''");
  }

  //parses a comma separated list of numeric ids
  private static int[] parseIdList(String ids)
  {
      // " 3, 5" gives {3, 5}; an empty or non-numeric entry throws, and every caller catches that
      // and reports -1 or false.
      String[] parts = ids.split(",");
      int[] values = new int[parts.length];
      for (int i = 0; i < parts.length; i++)
          values[i] = Integer.parseInt(parts[i].trim());
      return values;
  }

  //builds a list of bind markers for an IN clause
  private static String placeholders(int count)
  {
      StringBuilder sb = new StringBuilder();
      // placeholders(3) gives "?, ?, ?", filled one to one by bindIds.
      for (int i = 0; i < count; i++)
      {
          if (i > 0)
              sb.append(", ");
          sb.append('?');
      }
      return sb.toString();
  }

  //binds the ids to consecutive parameters starting at the given index
  private static void bindIds(PreparedStatement stmt, int[] ids, int start) throws SQLException
  {
      // JDBC indexes start at 1; callers pass 1 because the ids are the only bind markers, every
      // other value being quoted into the text.
      for (int i = 0; i < ids.length; i++)
          stmt.setInt(start + i, ids[i]);
  }
  
 /**
	 * Add New UserSegment.
	 * To add  a information into DB 
	 *
	 * @param userSegmentName
	 * @param description
	 * @param iconName
	 * return JSONObject
	 *
	 */
public JSONObject addNewUserSegment(String userSegmentName,String description,String iconName)
{
    JSONObject topJsonObj = new JSONObject();
       try
        {
            //adding escape character to handle sql injection
            description = description.replaceAll("'", "''");
            Log.debugLog(className, "addNewUserSegment", "", "description", "Method starts :" +description);
            String query = "";
            // Getting the id to insert in the table
           int id = getAvailId();
           // getAvailId also returns -1 when its query fails, so this message appears in that case
           // too.
           if(id == -1)
           {
               topJsonObj.put("status", false);
               topJsonObj.put("error", "Max usersegment id can not be more than 52");
               return topJsonObj;
           }

            query = "INSERT INTO nvusersegmenttable_" +Config.getClientId() + " (id, name,description,icon) VALUES (" + id + ", '" + escapeQuotes(userSegmentName) + "', '" + description + "','" + escapeQuotes(iconName) + "')";
            
            con = DBConnectionManager.getConnection();
            Log.debugLogAlways(className, "addNewUserSegment", "", "", "Query - " + query);
            pstmt = con.prepareStatement(query);
            pstmt.executeUpdate();
            
            //Below method is created to generate changestream event in case of any change in meta-collections
            NVMetaDataUpdate nvMetaDataUpdate = new NVMetaDataUpdate();
            // An exception from the changestream call still reaches the catch and reports failure,
            // although executeUpdate has already run.
            nvMetaDataUpdate.updateMetaDataChangestream("user_segment","insert");
        }
        catch (Exception e) 
        {
            Log.stackTraceLog(className, "", "", "", "Exception - ", e);
            topJsonObj.put("status", false);
            topJsonObj.put("error", "Encountering an exception when adding a new usersegment id");
            return topJsonObj;
        } 
        finally 
        {
            closeDBResources(con, pstmt, rs);
        }
        topJsonObj.put("status", true);
        topJsonObj.put("error", "");
        return topJsonObj;
}

    /**
     * To get the available Id for User Segment from  DB
     * @return int
     */
    
public int getAvailId() {

    int id =-1;
    String availIdQuery = "";
        
        try 
       {
             // Left-joins the numbers 1 to 52 against the table and takes the smallest with no
             // row: with ids 1, 2 and 4 taken it yields 3. The aggregate always returns one row,
             // holding NULL when all 52 are used.
             availIdQuery = "SELECT  MIN(sid) AS avail_id FROM generate_series(1, 52) AS sid LEFT JOIN nvusersegmenttable_"+Config.getClientId()+" ON nvusersegmenttable_"+Config.getClientId()+".id = sid WHERE nvusersegmenttable_"+Config.getClientId()+".id IS NULL";
            
            con = DBConnectionManager.getConnection();
            pstmt = con.prepareStatement(availIdQuery);
            rs = pstmt.executeQuery();
            if (rs != null) 
            {
                while (rs.next()) 
                {
                    
                    // NULL means no free id in 1 to 52 and maps to -1.
                    if(rs.getObject(1)== null)
                    id =-1;
                    else
                    id = rs.getInt("avail_id");
                }
            }
           else 
            {
                id = -1;
            }
        } 
        catch (Exception e) 
        {
            Log.stackTraceLog(className, "", "", "", "Exception - ", e);
            id = -1;
        }
        finally
        {
            closeDBResources(con, pstmt, rs);
        }
      return id;
      }

public int getMaxId() {

    String query="";
        
        try 
       {
            // Next id is max(id) + 1; on an empty table max is NULL, getInt reads it as 0, and the
            // result is 1. The aggregate always returns a row, so -1 comes only from a failure.
            query = "select max(id) from nvusersegmenttable_"+Config.getClientId();
            
            Log.debugLog(className, "getMAxIdUserSegment", "", "","query-> "+query );
            con = DBConnectionManager.getConnection();
            pstmt = con.prepareStatement(query);
            rs = pstmt.executeQuery();
            if (rs == null) 
            {
                return 1;
            }
            // Check whether there are records or not
            if (!rs.next()) 
            {
                return -1;
            }
            int id = rs.getInt(1);
            id=id+1;

            return id;
        } 
        catch (Exception e) 
        {
            Log.stackTraceLog(className, "", "", "", "Exception - ", e);
            return -1;
        } 
       finally {
        closeDBResources(con, pstmt, rs);
      }
    }

public int getMaxRuleId() {

    String query="";
        
        try 
       {
            // Same scheme for rules: 1 on an empty table, otherwise max + 1, -1 on failure;
            // addAnotherUserRuleSegment takes its new rule id from here.
            query = "select max(id) from nvusersegmentrulestable_"+Config.getClientId();
            
            Log.debugLog(className, "ShowMaxIdRuleUserSegemntQuery", "", "","query-> "+query );
            con = DBConnectionManager.getConnection();
            pstmt = con.prepareStatement(query);
            rs = pstmt.executeQuery();
            if (rs == null) 
            {
                return 1;
            }
            // Check whether there are records or not
            if (!rs.next()) 
            {
                return -1;
            }
            int id = rs.getInt(1);
            id=id+1;

            return id;
        } 
        catch (Exception e) 
        {
            Log.stackTraceLog(className, "", "", "", "Exception - ", e);
            return -1;
        } 
       finally {
        closeDBResources(con, pstmt, rs);
      }
    }
 /**
     * To get the User Segment list from  DB in form of arraylist
     * @return ArrayList<NVUserSegmentDTO>
     */

    
public ArrayList<NVUserSegmentDTO>showUserSegment()
{
      
    ArrayList<NVUserSegmentDTO> segmentList=new ArrayList<>();
    String query="";
        
        try 
       {
            // The row with id 0 is left out of the list.
            query = "select * from nvusersegmenttable_"+Config.getClientId()+" where id != 0";
            
            Log.debugLog(className, "ShowUserSegemntQuery", "", "","query-> "+query );
            con = DBConnectionManager.getConnection();
            pstmt = con.prepareStatement(query);
            rs = pstmt.executeQuery();
            if (rs == null) 
            {
                return null;
            }
            
            while (rs.next()) 
            {
                NVUserSegmentDTO userSegmemt= new NVUserSegmentDTO();
                 userSegmemt.setName(rs.getString("name"));
                 userSegmemt.setEventDescription(rs.getString("description"));
                 userSegmemt.setIcons(rs.getString("icon"));
                 userSegmemt.setId(rs.getInt("id"));
                 // One extra query per segment; getUserSegmentRules uses its own local handles, so
                 // the rs being iterated here is not replaced.
                 userSegmemt.rules=getUserSegmentRules(rs.getInt("id"));
                 segmentList.add(userSegmemt);
            }
            
        } 
        catch (Exception e) 
        {
            Log.stackTraceLog(className, "", "", "", "Exception - ", e);
            
            // Null, not an empty list, on any failure, including a RuntimeException thrown by
            // getUserSegmentRules.
            return null;
        } 
       finally {
            // Reloads the cached segment data on every exit, success or failure, before the
            // resources are released.
            NVDataContainer.loadUserSegmentData();
            closeDBResources(con, pstmt, rs);
      }
      return segmentList;
    }

    
    
    private ArrayList<NVUserSegmentRuleDTO> getUserSegmentRules(int id)
{
      
    ArrayList<NVUserSegmentRuleDTO> segmentRuleList=new ArrayList<>();
    String query="";
        // These locals shadow the fields, so closing them in finally leaves the caller's open
        // result set untouched.
        Connection con = null;
           PreparedStatement pstmt = null;
           ResultSet rs = null;
        try 
       {
            // id is an int, so only digits are concatenated into the query.
            query = "select * from nvusersegmentrulestable_"+Config.getClientId()+" where usid ="+id;
            
            Log.debugLog(className, "ShowRuleUserSegemntQuery", "", "","query-> "+query );
            con = DBConnectionManager.getConnection();
            pstmt = con.prepareStatement(query);
            rs = pstmt.executeQuery();
           
            
            while (rs.next()) 
            {
               NVUserSegmentRuleDTO ruleObj=new NVUserSegmentRuleDTO();
                ruleObj.setType(rs.getString("type"));
                ruleObj.setArg1(rs.getString("arg1"));
                ruleObj.setArg2(rs.getString("arg2"));
                ruleObj.setPage(rs.getString("pageidlist"));
                ruleObj.setUsId(rs.getInt("usid"));
                ruleObj.setId(rs.getInt("id"));
                ruleObj.setPageUrlPattern(rs.getString("pageurlpattern"));
                segmentRuleList.add(ruleObj);
            }
           
            
        } 
        catch (Exception e) 
        {
            Log.stackTraceLog(className, "getUserSegmentRules", "", "", "Exception - ", e);
            // Rethrown unchecked, so showUserSegment's catch turns the whole listing into null.
            throw new RuntimeException(e);
            
        } 
       finally {
           // Runs on each call, so listing n segments reloads n + 1 times counting
           // showUserSegment's own reload.
           NVDataContainer.loadUserSegmentData();
            closeDBResources(con, pstmt, rs);
           

      }
      return segmentRuleList;
    }
    
    
    public ArrayList<NVUserSegmentRuleDTO>showUserRuleSegment()
{
      
    ArrayList<NVUserSegmentRuleDTO> segmentRuleList=new ArrayList<>();
    String query="";
        
        try 
       {
            // Every rule of every segment, with no filter on usid.
            query = "select * from nvusersegmentrulestable_"+Config.getClientId();
            
            Log.debugLog(className, "ShowRuleUserSegemntQuery", "", "","query-> "+query );
            con = DBConnectionManager.getConnection();
            pstmt = con.prepareStatement(query);
            rs = pstmt.executeQuery();
            if (rs == null) 
            {
                return null;
            }
            
            while (rs.next()) 
            {
               NVUserSegmentRuleDTO ruleObj=new NVUserSegmentRuleDTO();
                ruleObj.setType(rs.getString("type"));
                ruleObj.setArg1(rs.getString("arg1"));
                ruleObj.setArg2(rs.getString("arg2"));
                ruleObj.setPage(rs.getString("pageidlist"));
                ruleObj.setUsId(rs.getInt("usid"));
                ruleObj.setId(rs.getInt("id"));
                ruleObj.setPageUrlPattern(rs.getString("pageurlpattern"));
                Log.debugLog(className, "ShowRuleUserSegment", "", "","query-> "+ruleObj);
                segmentRuleList.add(ruleObj);
            }
            
        } 
        catch (Exception e) 
        {
            Log.stackTraceLog(className, "", "", "", "Exception - ", e);
            
            // Null rather than an empty list on failure.
            return null;
        } 
       finally {
           NVDataContainer.loadUserSegmentData();
            closeDBResources(con, pstmt, rs);
      }
      return segmentRuleList;
    }
  
    /**
     * Delete The user segment from the DB on the basis of ID
     * @param id
     * @return int return
     */
	public int DeleteUserSegment(String id){
		Log.debugLog(className, "DeleteUserSegment", "", "Mthod Start -- ", "ids :-- "+ id);
		String query = "";
		try {
			// Parsed before any connection is taken, so a bad id list returns -1 with nothing
			// deleted.
			int[] ids = parseIdList(id);
			query = "delete from nvusersegmenttable_" + Config.getClientId() + " where id in ( " + placeholders(ids.length) + ")";
			Log.debugLog(className, "DeleteUserSegment", "", "query -- ", query);

			con = DBConnectionManager.getConnection();
			pstmt = con.prepareStatement(query);
			bindIds(pstmt, ids, 1);
			pstmt.executeUpdate();
			// The first connection and statement are closed here before the fields are reassigned;
			// finally releases only the second pair.
			con.close();
			pstmt.close();

			// Rules go by usid, the owning segment's id, using the same list; this runs as a
			// separate statement on a separate connection, so a failure here returns -1 after the
			// segment delete has already executed.
			query = "delete from nvusersegmentrulestable_" + Config.getClientId() + " where usid in ( " + placeholders(ids.length) + ")";
			Log.debugLog(className, "DeleteUserSegmentRules ", "", "query -- ", query);

			con = DBConnectionManager.getConnection();
			pstmt = con.prepareStatement(query);
			bindIds(pstmt, ids, 1);
			pstmt.executeUpdate();
			
			//Below method is created to generate changestream event in case of any change in meta-collections
			NVMetaDataUpdate nvMetaDataUpdate = new NVMetaDataUpdate();
			nvMetaDataUpdate.updateMetaDataChangestream("user_segment", "delete");

		} catch (Exception e) {
			Log.errorLog(className, "DeleteUserSegment", "", "", "exception : "+ e);
			return -1;
		}
		finally 
        {
            closeDBResources(con, pstmt, rs);
            
           
        }
		// 1 means both statements ran; deleted row counts are not checked, so unknown ids also
		// give 1.
		return 1;
	}
	
	/**
     * Update the user segment from DB
     * @param name
     * @param description
     * @param icons
     * @param id
     * @return int return
     */
	public int UpdateUserSegment(String name,String description,String icons,String id)
{
        String query;
       
        try {
            int[] ids = parseIdList(id);
            // Every id in the list gets the same name, description and icon, so "2,5" updates both
            // rows; only the ids are bound, the text values are quoted into the query.
            query = "UPDATE nvusersegmenttable_" + Config.getClientId()
                + " SET    name ='" + escapeQuotes(name) + "',  description = '" + escapeQuotes(description)
                + "', icon = '" + escapeQuotes(icons) + "' where id in ( " + placeholders(ids.length) + ")";
        
            Log.debugLog(className, "updateUserSegemnt", "", "query -- ", query);

            con = DBConnectionManager.getConnection();
            pstmt = con.prepareStatement(query);
            bindIds(pstmt, ids, 1);
            pstmt.executeUpdate();
          
            //Below method is created to generate changestream event in case of any change in meta-collections
      		NVMetaDataUpdate nvMetaDataUpdate = new NVMetaDataUpdate();
      		nvMetaDataUpdate.updateMetaDataChangestream("user_segment", "update");

        } catch (Exception e) {
            Log.errorLog(className, "updateusersegment", "", "", "exception : " + e);
            Log.stackTraceLog(className, "", "", "", "Exception - ", e);
            return -1;
        }
        finally 
        {
           closeDBResources(con, pstmt, rs);
        }

        // 1 even when no row matched.
        return 1;

    }
	
	
	/**
     * Create More than one Condition for Rule
     *
     * @param type
     * @param arg1
     * @param arg2
     * @param pageidlist
     * @param usid
     * @param pageUrlPattern
     * @return 
     
     */
    public boolean addAnotherUserRuleSegment(String type,String arg1,String arg2,String pageidlist,String usid,String pageUrlPattern)
{
    Log.debugLog(className, "addNewEvent", "", "", "Method starts : ");
    String query = "";
       
        try
        {
          Log.debugLog(className, "addAnotherUserRuleSegment", "", "", "Method starts :");
        
     // getMaxRuleId releases the shared fields before they are reassigned below.
     int id = getMaxRuleId();
     
     
      // Every rule is stored with channel 0.
      int channel=0;

      // usid goes in as a quoted string literal, like the text arguments.
      query = "INSERT INTO nvusersegmentrulestable_" +Config.getClientId() + " (id,usid, type,arg1,arg2,pageidlist,channel,pageurlpattern) VALUES (" +id + ", '" + escapeQuotes(usid) + "' ,'" + escapeQuotes(type) + "', '" + escapeQuotes(arg1)+"','"+escapeQuotes(arg2)+"' ,'" + escapeQuotes(pageidlist) + "' , " + channel + ",'"+escapeQuotes(pageUrlPattern)+"')";
      con = DBConnectionManager.getConnection();
      Log.debugLogAlways(className, "addAnotherUserRuleSegment", "", "", "Query - " + query);
      pstmt = con.prepareStatement(query);
      pstmt.executeUpdate();
      
      //Below method is created to generate changestream event in case of any change in meta-collections
		NVMetaDataUpdate nvMetaDataUpdate = new NVMetaDataUpdate();
		nvMetaDataUpdate.updateMetaDataChangestream("user_segment", "insert");
        
        } 
       
        catch (Exception e)
        {
            // Failures are logged at debug level only and returned as false.
            Log.debugLog(className, "addAnotherUserRuleSegment", "", "", "Exception : " + e);
            return false;
        } 
        finally
        {
            NVDataContainer.loadUserSegmentData();
            closeDBResources(con, pstmt, rs);
        }

        return true;
    

    }
    
    
    //Delete After rule condition
    	public int DeleteRuleUserSegment(String id){
		Log.debugLog(className, "DeleteUserRuleSegment", "", "Mthod Start -- ", "ids :-- "+ id);
		String query = "";
		try {
		int[] ids = parseIdList(id);
		// Deletes rules by their own id, not by usid, so the segment's other rules remain.
		query = "delete from nvusersegmentrulestable_" + Config.getClientId() + " where id in ( " + placeholders(ids.length) + ")";
		Log.debugLog(className, "DeleteUserSegment", "", "query -- ", query);
		Log.debugLog(className, "DeleteUserSegmentRules ", "", "query -- ", query);

	    con = DBConnectionManager.getConnection();
	    pstmt = con.prepareStatement(query);
	    bindIds(pstmt, ids, 1);
	    pstmt.executeUpdate();
	    
	    //Below method is created to generate changestream event in case of any change in meta-collections
		NVMetaDataUpdate nvMetaDataUpdate = new NVMetaDataUpdate();
		nvMetaDataUpdate.updateMetaDataChangestream("user_segment", "delete");

	} catch (Exception e) {
		Log.errorLog(className, "DeleteUserRuleSegment", "", "", "exception : "+ e);
		return -1;
	}
         finally {
            NVDataContainer.loadUserSegmentData();
        closeDBResources(con, pstmt, rs);
    }

     return 1;
    }
    
    
    
    public boolean addupdateAnotherUserRuleSegment(String type,String arg1,String arg2,String pageidlist,String id,String pageUrlPattern)
{
    Log.debugLog(className, "addNewEvent", "", "", "Method starts : ");
    String query = "";
       
        try
        {
          Log.debugLog(className, "addAnotherUserRuleSegment", "", "", "Method starts :");

        // Updates existing rules only: ids with no row are not created, and channel is reset to 0.
        int channel=0;
        int[] ids = parseIdList(id);
        
        query = "UPDATE nvusersegmentrulestable_" + Config.getClientId()
                + " SET    type = '" + escapeQuotes(type) + "', arg1 = '" + escapeQuotes(arg1) + "', arg2 =  '" + escapeQuotes(arg2)
                + "', pageidlist = '" + escapeQuotes(pageidlist) + "',channel = " + channel + ",pageurlpattern = '"+escapeQuotes(pageUrlPattern)+"' where id in ( " + placeholders(ids.length) + ")";
        con = DBConnectionManager.getConnection();
        Log.debugLogAlways(className, "updateAnotherUserRuleSegment", "", "", "Query - " + query);
      pstmt = con.prepareStatement(query);
      bindIds(pstmt, ids, 1);
       pstmt.executeUpdate();
       
        //Below method is created to generate changestream event in case of any change in meta-collections
		NVMetaDataUpdate nvMetaDataUpdate = new NVMetaDataUpdate();
		nvMetaDataUpdate.updateMetaDataChangestream("user_segment", "update");

        } 
       
        catch (Exception e)
        {
            // As in addAnotherUserRuleSegment, a failure is logged at debug level and returned as
            // false.
            Log.debugLog(className, "updateAnotherUserRuleSegment", "", "", "Exception : " + e);
            return false;
        } 
        finally 
        {
            NVDataContainer.loadUserSegmentData();
            closeDBResources(con, pstmt, rs);
        }

        return true;
    

    }
    
}
