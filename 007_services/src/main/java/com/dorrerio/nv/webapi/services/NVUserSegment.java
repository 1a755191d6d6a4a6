/*
 * Manages user segments and their rules in two per-client tables whose names end with
 * Config.getClientId(). It picks ids and then inserts, lists, updates and deletes rows through
 * prepared statements. The connection, statement and result set are instance fields shared by the
 * methods, and each method hands them to closeDBResources in its finally block. So
 * addNewUserSegment must let getAvailId finish before assigning its own connection. The read
 * methods and the rule writes call NVDataContainer.loadUserSegmentData in finally. Segment
 * inserts, updates and deletes call NVMetaDataUpdate.updateMetaDataChangestream instead.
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
import java.util.ArrayList;

import org.json.simple.JSONObject;

public class NVUserSegment extends NVReportUtilityService {    
	private static final String className = "NVUserSegment";
    private Connection con;
    private PreparedStatement pstmt;
    private ResultSet rs;
    private PreparedStatement pstmtCount;
    
    /**
     * Returns status true with an empty error on success. Otherwise it returns status false with a
     * message, including when the metadata update throws after the insert has run.
     */
    public JSONObject addNewUserSegment( String name, String description, String icons) {
    	JSONObject json=new JSONObject();
        try {
            Log.debugLog(className, "addNewUserSegment", "", "description", "Method starts :" + description);
            String query = "";
            // Must run before con is assigned below, because getAvailId uses and releases the same
            // shared fields.
            int id = getAvailId();
            // -1 also comes back when getAvailId's query fails, not only when all 52 ids are
            // taken.
            if(id ==-1){json.put("status",false); json.put("error","Max usersegment id can not be more than 52" ); return json;}
            // The id is an int from getAvailId, so it is concatenated; name, description and icon
            // are bound as parameters.
            query = "INSERT INTO nvusersegmenttable_" + Config.getClientId() + " (id, name,description,icon)"
                    + " VALUES (" + id + ", ?, ?,?)";             
            con = DBConnectionManager.getConnection();            
            Log.debugLogAlways(className, "addNewUserSegment", "", "", "Query - " + query);
            pstmt = con.prepareStatement(query);
            pstmt.setString(1, name);
            pstmt.setString(2, description);
            pstmt.setString(3, icons);
            pstmt.executeUpdate();
            
            // Update the meta data for user segment
            new NVMetaDataUpdate().updateMetaDataChangestream("user_segment", "insert");       
        } catch (Exception exception) {
            Log.stackTraceLog(className, "", "", "", "Exception - ", exception);
            json.put("status",false);
            json.put("error","Encountering an exception when adding a new usersegment id"); 
            return json;
            
        } finally {
            closeDBResources(con, pstmt, rs);
        }
        json.put("status",true);
        json.put("error","");  
        
        return json;
    }

	  /**
	   * Returns the smallest id from 1 to 52 that has no row in the segment table: existing ids 1,
	   * 2 and 4 give 3. Returns -1 when none is free or the query fails.
	   */
	  public int getAvailId() {
          int nxtId = -1;
          try {
                  // generate_series is PostgreSQL. The LEFT JOIN with id IS NULL keeps the numbers
                  // that have no row, and MIN yields one row that is NULL when none remain, which
                  // the loop turns into -1.
                  String query =  "SELECT  MIN(sid) AS avail_id FROM generate_series(1, 52) AS sid "
                                  + "LEFT JOIN nvusersegmenttable_" + Config.getClientId() + " ON nvusersegmenttable_" + Config.getClientId()+".id = sid "
                                  + "WHERE nvusersegmenttable_" + Config.getClientId()+".id IS NULL";
                  con = DBConnectionManager.getConnection();
                  pstmt = con.prepareStatement(query);

                  rs = pstmt.executeQuery();

                  if (rs != null) {
                          while (rs.next()) {
                                  if (rs.getObject(1) == null) {
                                          nxtId = -1;
                                          continue;

                                  }
                                  nxtId = rs.getInt("avail_id");

                          }
                  }else {
                          nxtId = -1;
                  }

          } catch (Exception exception) {
              Log.stackTraceLog(className, "", "", "", "Exception - ", exception);
              nxtId=-1;
          } finally {
              closeDBResources(con, pstmt, rs);
          } 

          return nxtId;
  }

     /**
      * Returns max(id) + 1, so ids 1 to 5 give 6. On an empty table max is NULL, getInt reads it
      * as 0 and the result is 1. Any exception gives -1.
      */
     public int getMaxId() {
        try {
            String query ="";
             query = "select max(id) from nvusersegmenttable_"+Config.getClientId();
            

            Log.debugLog(className, "getMAxIdUserSegment", "", "", "query-> " + query);
            con = DBConnectionManager.getConnection();
            pstmt = con.prepareStatement(query);
            
            rs = pstmt.executeQuery();
            if (rs == null) { return 1;}
            else {				  
				if (rs.next() == false) {
					return -1;
				}
				int maxid = rs.getInt(1);
				return (maxid + 1);
			}
        } catch (Exception exception) {
            Log.stackTraceLog(className, "", "", "", "Exception - ", exception);
            return (-1);
        } finally {
            closeDBResources(con, pstmt, rs);
        }
        

    }
     
     /**
      * Same calculation as getMaxId but on the rules table. addAnotherUserRuleSegment uses the
      * result as the new rule id.
      */
     public int getMaxRuleId() {
         try {
             String query ="";
              query = "select max(id) from nvusersegmentrulestable_"+Config.getClientId();  
             Log.debugLog(className, "ShowMaxIdRuleUserSegemntQuery", "", "", "query-> " + query);
             con = DBConnectionManager.getConnection();
             pstmt = con.prepareStatement(query);
             rs = pstmt.executeQuery();
             if (rs == null) { return 1;}
             else {				  
 				if (rs.next() == false) {
 					return -1;
 				}
 				int maxid = rs.getInt(1);
 				return (maxid + 1);
 			}
         } catch (Exception exception) {
             Log.stackTraceLog(className, "", "", "", "Exception - ", exception);
             return (-1);
         } finally {
             closeDBResources(con, pstmt, rs);
         }
         

     }
   
    /**
     * Lists every segment except id 0, each with its rules. Returns null on an exception.
     * loadUserSegmentData runs here and in each getUserSegmentRules call, so N segments trigger it
     * N + 1 times.
     */
    public ArrayList<NVUserSegmentDTO> showUserSegment(){
    	ArrayList<NVUserSegmentDTO> usList = new ArrayList<>();       	
    	String query = "";
    	try {
            
    		query = "select * from nvusersegmenttable_"+Config.getClientId()+" where id != 0";           
            
			Log.debugLog(className, "ShowUserSegemntQuery", "", "", "query-> " + query);
            con = DBConnectionManager.getConnection();
            pstmt = con.prepareStatement(query);
            rs = pstmt.executeQuery();            
            if (rs == null) return null;
            while (rs.next()) {
				NVUserSegmentDTO getData = new NVUserSegmentDTO();
				getData.setName(rs.getString("name"));
				getData.setEventDescription(rs.getString("description"));
				getData.setIcons(rs.getString("icon"));
				getData.setId(rs.getInt("id"));
				// Opens a separate connection for each segment while rs is still being read.
				getData.rules = getUserSegmentRules(rs.getInt("id"));
				usList.add(getData);
			}
		}catch (Exception exception) {
			Log.stackTraceLog(className, "", "", "", "Exception - ", exception);
			return null;
		} finally {
			NVDataContainer.loadUserSegmentData();
			closeDBResources(con, pstmt, rs);
		}

        return usList;
    }
    
    private ArrayList<NVUserSegmentRuleDTO> getUserSegmentRules(int usid){    	
    	ArrayList<NVUserSegmentRuleDTO> usList = new ArrayList<>();       	
    	String query = "";
    	// Local variables here let this method run while showUserSegment is still iterating the
    	// shared rs.
    	Connection subCon =null;
    	PreparedStatement subPstmt=null;
    	ResultSet subRs =null;
    	
    	try {
            
    		// usid is an int, so the concatenation adds only digits to the query.
    		query = "select * from nvusersegmentrulestable_"+Config.getClientId()+" where usid ="+usid;
            
			Log.debugLog(className, "ShowRuleUserSegemntQuery", "", "", "query-> " + query);
			subCon = DBConnectionManager.getConnection();
            subPstmt = subCon.prepareStatement(query);
            subRs = subPstmt.executeQuery();            
            
            while (subRs.next()) {
				NVUserSegmentRuleDTO getData = new NVUserSegmentRuleDTO();               	
				getData.setType(subRs.getString("type"));
				getData.setArg1(subRs.getString("arg1"));
				getData.setArg2(subRs.getString("arg2"));
				getData.setPage(subRs.getString("pageidlist"));
				getData.setUsId(subRs.getInt("usid"));
				getData.setId(subRs.getInt("id"));
				usList.add(getData);
			}
		}catch (Exception exception) {
			// Nothing is logged here; the rows read before the failure are returned, possibly an
			// empty list.
			exception.getStackTrace();			
		} finally {
			NVDataContainer.loadUserSegmentData();
			closeDBResources(subCon, subPstmt, subRs);
		}

        return usList;
    }
    
    /**
     * Returns every rule of every segment without reading the segment table, or null on an
     * exception.
     */
    public ArrayList<NVUserSegmentRuleDTO> showUserRuleSegment(){
    	ArrayList<NVUserSegmentRuleDTO> usList = new ArrayList<>();       	
    	String query = "";
    	
    	try {
            
    		query = "select * from nvusersegmentrulestable_"+Config.getClientId();            
            
			Log.debugLog(className, "ShowRuleUserSegemntQuery", "", "", "query-> " + query);
            con = DBConnectionManager.getConnection();
            pstmt = con.prepareStatement(query);
            rs = pstmt.executeQuery();            
            if (rs == null) return null;
            while (rs.next()) {
				NVUserSegmentRuleDTO getData = new NVUserSegmentRuleDTO();               	
				getData.setType(rs.getString("type"));
				getData.setArg1(rs.getString("arg1"));
				getData.setArg2(rs.getString("arg2"));
				getData.setPage(rs.getString("pageidlist"));
				getData.setUsId(rs.getInt("usid"));
				getData.setId(rs.getInt("id"));
				Log.debugLog(className, "ShowRuleUserSegment", "", "", "query-> " + getData);
				usList.add(getData);
			}
		}catch (Exception exception) {
			Log.stackTraceLog(className, "", "", "", "Exception - ", exception);
			return null;
		} finally {
			NVDataContainer.loadUserSegmentData();
			closeDBResources(con, pstmt, rs);
		}

        return usList;
    }
    
    /**
     * Deletes the listed segments and then the rules whose usid matches, each on its own
     * connection. Returns 1, or -1 when ids cannot be parsed or a statement fails; the steps after
     * the failure are skipped.
     */
    public int DeleteUserSegment(String ids) {
        Log.debugLog(className, "DeleteUserSegment", "", "Mthod Start -- ", "ids :-- " + ids);
        String query = "";
        try {
            int[] idList = parseIds(ids);
            // ids "3, 5,7" become [3, 5, 7], giving "id in ( ?, ?, ?)" with parameters 1 to 3.
            query = "delete from nvusersegmenttable_" + Config.getClientId() + " where id in ( " + placeholders(idList.length) + ")";
            Log.debugLog(className, "DeleteUserSegment", "", "query -- ", query);
            con = DBConnectionManager.getConnection();
            pstmt = con.prepareStatement(query);
            for (int i = 0; i < idList.length; i++) {
                pstmt.setInt(i + 1, idList[i]);
            }
            pstmt.executeUpdate();          
            // The first connection is closed before the second one is fetched into the same field.
            con.close();            
            pstmt.close();
            query = "delete from nvusersegmentrulestable_" + Config.getClientId() + " where usid in ( " + placeholders(idList.length) + ")";
            Log.debugLog(className, "DeleteUserSegmentRules ", "", "query -- ", query);
            con = DBConnectionManager.getConnection();
            pstmt = con.prepareStatement(query);
            for (int i = 0; i < idList.length; i++) {
                pstmt.setInt(i + 1, idList[i]);
            }
            pstmt.executeUpdate();
            
            // Update the meta data for user segment
            new NVMetaDataUpdate().updateMetaDataChangestream("user_segment", "delete");          
        } catch (Exception exception) {
            Log.errorLog(className, "DeleteUserSegment", "", "", "exception : " + exception);
            return (-1);
        } finally {
            closeDBResources(con, pstmt, rs);
        }

        
        return (1);
    }


    /**
     * Sets the same name, description and icon on every listed segment. Returns 1, or -1 on a
     * parse or SQL failure.
     */
    public int UpdateUserSegment(String name, String description, String icon, String ids) {
        try {
            int[] idList = parseIds(ids);
            String queryVal = "UPDATE nvusersegmenttable_" + Config.getClientId() + " SET    name = ?,  description = ?, icon = ? where id in ( " + placeholders(idList.length) + ")";
            Log.debugLog(className, "updateUserSegemnt", "", "query -- ", queryVal);
            con = DBConnectionManager.getConnection();         
            pstmt = con.prepareStatement(queryVal);
            pstmt.setString(1, name);
            pstmt.setString(2, description);
            pstmt.setString(3, icon);
            for (int i = 0; i < idList.length; i++) {
                // The three text values take parameters 1 to 3, so the ids start at index 4.
                pstmt.setInt(4 + i, idList[i]);
            }
            pstmt.executeUpdate();
            
            // Update the meta data for user segment
            new NVMetaDataUpdate().updateMetaDataChangestream("user_segment", "update");
            
            return 1;

        } catch (Exception exception) {
            Log.errorLog(className, "updateusersegment", "", "", "exception : " + exception);
            Log.stackTraceLog(className, "", "", "", "Exception - ", exception);
            return -1;
        } finally {
            closeDBResources(con, pstmt, rs);
        }
       
    }
    
    /**
     * Inserts one rule for segment usid with channel fixed at 0. Returns false when usid is not a
     * number or the insert fails; that case is logged only at debug level.
     */
    public boolean addAnotherUserRuleSegment(String type,String arg1,String arg2,String pageidlist,String usid) {
    	Log.debugLog(className, "addNewEvent", "", "", "Method starts : ");
        try {
            Log.debugLog(className, "addAnotherUserRuleSegment", "", "", "Method starts :");
            String query = "";  
            String channel = "";
            channel=String.valueOf(0);          	
            // Runs on its own connection before con is assigned for the insert.
            int id = getMaxRuleId();            
            query = "INSERT INTO nvusersegmentrulestable_" + Config.getClientId() + " (id,usid, type,arg1,arg2,pageidlist,channel)"
                    + " VALUES (" + id +", ?, ?, ?, ?, ?, " + channel +")";             
            con = DBConnectionManager.getConnection();
            
            Log.debugLogAlways(className, "addAnotherUserRuleSegment", "", "", "Query - " + query);
            pstmt = con.prepareStatement(query);
            // Leading and trailing spaces are trimmed; "7 " parses as 7.
            pstmt.setInt(1, Integer.parseInt(usid.trim()));
            pstmt.setString(2, type);
            pstmt.setString(3, arg1);
            pstmt.setString(4, arg2);
            pstmt.setString(5, pageidlist);
            pstmt.executeUpdate();
        } catch (Exception exception) {                                	
                Log.debugLog(className, "addAnotherUserRuleSegment", "", "", "Exception : " + exception);
                return false;        
        } finally {
        NVDataContainer.loadUserSegmentData();	
        closeDBResources(con, pstmt, rs);
        }
        return true;

    }

    /**
     * Deletes rules by their own id, not by segment id. Returns 1, or -1 on failure.
     */
    public int DeleteRuleUserSegment(String ids) {
        Log.debugLog(className, "DeleteUserRuleSegment", "", "Mthod Start -- ", "ids :-- " + ids);
        String query = "";
        try {
            int[] idList = parseIds(ids);
            query = "delete from nvusersegmentrulestable_" + Config.getClientId() + " where id in ( " + placeholders(idList.length) + ")";
            Log.debugLog(className, "DeleteUserSegment", "", "query -- ", query);
            query = "delete from nvusersegmentrulestable_" + Config.getClientId() + " where id in ( " + placeholders(idList.length) + ")";
            Log.debugLog(className, "DeleteUserSegmentRules ", "", "query -- ", query);
            con = DBConnectionManager.getConnection();
            pstmt = con.prepareStatement(query);
            for (int i = 0; i < idList.length; i++) {
                pstmt.setInt(i + 1, idList[i]);
            }
            pstmt.executeUpdate();          
        
        } catch (Exception exception) {
            Log.errorLog(className, "DeleteUserRuleSegment", "", "", "exception : " + exception);
            return (-1);
        } finally {
        	NVDataContainer.loadUserSegmentData();
            closeDBResources(con, pstmt, rs);
        }

        
        return (1);
    }
    /**
     * Updates the type, args and pages of each listed rule and resets channel to 0. Returns false
     * on a parse or SQL error.
     */
    public boolean addupdateAnotherUserRuleSegment(String type,String arg1,String arg2,String pageidlist,String ids) {
    	Log.debugLog(className, "addNewEvent", "", "", "Method starts : ");
        try {
            Log.debugLog(className, "addAnotherUserRuleSegment", "", "", "Method starts :");        
        
            String query = ""; 
            String channel = "";
            
            channel=String.valueOf(0);
            int[] idList = parseIds(ids);
            query = "UPDATE nvusersegmentrulestable_" + Config.getClientId() + " SET    type = ?, arg1 = ?, arg2 = ?, pageidlist = ?,channel = " + channel + " where id in ( " + placeholders(idList.length) + ")";            
            con = DBConnectionManager.getConnection();
            
            Log.debugLogAlways(className, "updateAnotherUserRuleSegment", "", "", "Query - " + query);
            pstmt = con.prepareStatement(query);
            pstmt.setString(1, type);
            pstmt.setString(2, arg1);
            pstmt.setString(3, arg2);
            pstmt.setString(4, pageidlist);
            for (int i = 0; i < idList.length; i++) {
                // Four text parameters come first, so the rule ids bind from index 5.
                pstmt.setInt(5 + i, idList[i]);
            }
            pstmt.executeUpdate();
        } catch (Exception exception) {                                	
                Log.debugLog(className, "updateAnotherUserRuleSegment", "", "", "Exception : " + exception);
                return false;        
        } finally {
        NVDataContainer.loadUserSegmentData();	
        closeDBResources(con, pstmt, rs);
        }
        return true;

    }

    /**
     * Splits on commas and trims each part. An empty or non-numeric part such as "1,,2" throws
     * NumberFormatException, and each caller's catch turns that into its failure result.
     */
    private static int[] parseIds(String ids) {
        String[] parts = ids.split(",");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Integer.parseInt(parts[i].trim());
        }
        return values;
    }

    /**
     * Returns count question marks joined by ", ": 3 gives "?, ?, ?" and 0 gives an empty string.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append('?');
        }
        return sb.toString();
    }
}
