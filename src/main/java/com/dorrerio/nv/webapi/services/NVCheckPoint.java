/*
 * Stores, lists, edits and deletes checkpoint rows in the per-client table
 * `nvcheckpointtable_<clientId>`. It uses values from JSON request bodies or a comma-separated id
 * list. Every method borrows a connection from DBConnectionManager and keeps it in the shared
 * con/pstmt/rs fields, then releases them through closeDBResources in its finally block.
 * Successful insert, update and delete calls each record a "checkpoint" change through
 * NVMetaDataUpdate. Failures come back as false, -1 or null rather than as exceptions, except for
 * missing numeric JSON keys.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.webapi.model.NVCheckPointDTO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.json.simple.JSONObject;

public class NVCheckPoint extends NVReportUtilityService
{
  private static final String className = "NVEvents";
  /**
   * Connection, statement and result set live in fields shared by every method, so one instance
   * must not run two of these methods at the same time.
   */
  private Connection con;
  private PreparedStatement pstmt;
  private ResultSet rs;
    private PreparedStatement pstmtCount;

  /**
   * Returns true once the row is inserted and the metadata change is recorded, and false if any
   * step inside the try block fails.
   */
  public boolean addNewCheckpoint(JSONObject jsonObject)
  {
    String active = (String) jsonObject.get("activech");
    String pgpages =  (String)jsonObject.get("pages");
    String pageUrllist = (String) jsonObject.get("pageUrllist");
    String CheckPName =  (String)jsonObject.get("cpname");
    String rules =  (String)jsonObject.get("rules");
    String match =  (String)jsonObject.get("match");
    String startString = (String) jsonObject.get("startstring");
    String eventName=(String)jsonObject.get("eventname");
    String endString=(String)jsonObject.get("endstring");
    String searchText = (String) jsonObject.get("searchtext");
    String scope = (String) jsonObject.get("scope");
    String startStringRegexp= (String) jsonObject.get("startstringregexp");
    String selector = (String) jsonObject.get("selector");
    // json-simple parses whole numbers as Long, so these keys must be present and integral. A
    // missing key or a wrong type throws here, before the try block, so the exception reaches the
    // caller instead of producing false.
    int searchRegexp = ((Long) jsonObject.get("searchregexp")).intValue();
    int fail = ((Long) jsonObject.get("fail")).intValue();
    int searchMode = ((Long) jsonObject.get("Radioval")).intValue();
    int opargs = ((Long) jsonObject.get("oparg")).intValue();
int searchIc = ((Long) jsonObject.get("searchic")).intValue();
int startStringIc = ((Long) jsonObject.get("startstringic")).intValue();
 String endstringregexp= (String) jsonObject.get("endstringregexp");
int endstringic = ((Long) jsonObject.get("endstringic")).intValue();
    
    Log.debugLog(className, "addNewCheckpoint", "", "", "Method starts : ");
    try
    {
        Log.debugLog(className, "addNewCheckpoint", "", "", "Method starts :"+scope);
        String query = "";
        int channel = 0;
        int maxVariationId = getMaxCpId();
        // The 23 placeholders follow this column list exactly, so adding or reordering a column
        // means renumbering every setter below.
        query =     "INSERT INTO nvcheckpointtable_"+Config.getClientId()+" (cpid, cpname,rules,match,fail, searchmode , searchtext, searchregexp,searchic,startstring,startstringregexp,startstringic,endstring,endstringregexp,endstringic,pages,eventname,active,scope,oparg, selector,channel,pageurlpattern)" +        
                " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        con = DBConnectionManager.getConnection();
        Log.debugLogAlways(className, "addNewCheckpoint", "", "", "Query - " + query);
        pstmt = con.prepareStatement(query);
        pstmt.setInt(1, maxVariationId);
        pstmt.setString(2, CheckPName);
        pstmt.setString(3, rules);
        pstmt.setString(4, match);
        pstmt.setInt(5, fail);
        pstmt.setInt(6, searchMode);
        pstmt.setString(7, searchText);
        pstmt.setInt(8, searchRegexp);
        pstmt.setInt(9, searchIc);
        pstmt.setString(10, startString);
        // The start and end regexp values arrive as strings but are stored as integers, or as SQL
        // NULL when the key is absent.
        setIntOrNull(pstmt, 11, startStringRegexp);
        pstmt.setInt(12, startStringIc);
        pstmt.setString(13, endString);
        setIntOrNull(pstmt, 14, endstringregexp);
        pstmt.setInt(15, endstringic);
        pstmt.setString(16, pgpages);
        pstmt.setString(17, eventName);
        pstmt.setString(18, active);
        pstmt.setString(19, scope);
        pstmt.setInt(20, opargs);
        pstmt.setString(21, selector);
        // Every new checkpoint is stored with channel 0, since nothing in the request sets it.
        pstmt.setInt(22, channel);
        pstmt.setString(23, pageUrllist);
        pstmt.executeUpdate();
        // Reached only after executeUpdate succeeds, so a failed insert records no metadata
        // change.
        NVMetaDataUpdate metaDataUpdate = new NVMetaDataUpdate();
        metaDataUpdate.updateMetaDataChangestream("checkpoint","insert");
    }
    catch (Exception ex)
    {
      Log.debugLog(className, "addNewCheckpoint", "", "", "Exception : " + ex);
      return false;
    }
    finally
    {
        closeDBResources (con, pstmt, rs);
    }
    return true;
  }

  /**
   * Binds a nullable integer held as text: null becomes an INTEGER NULL, and " 1 " is trimmed and
   * bound as 1. Non-numeric text throws NumberFormatException, which addNewCheckpoint catches and
   * turns into false.
   */
  private static void setIntOrNull(PreparedStatement ps, int index, String value) throws SQLException
  {
    if (value == null)
      ps.setNull(index, Types.INTEGER);
    else
      ps.setInt(index, Integer.parseInt(value.trim()));
  }
    
  /**
   * Returns the next free checkpoint id as the current maximum plus one. For example, a maximum
   * cpid of 7 gives 8. On an empty table MAX returns SQL NULL, getInt reads that as 0, and the
   * result is 1.
   */
  public int getMaxCpId()
  {
    int max = -1;
    String query = "";
    try
    {
      query =  "select max(cpid) from nvcheckpointtable_"+Config.getClientId();
      Log.debugLog(className, "getId", "", "", "query-> " + query);
      con = DBConnectionManager.getConnection();
      pstmt = con.prepareStatement(query);
      rs = pstmt.executeQuery();
      // A JDBC driver normally returns a result set rather than null, so in practice the value
      // comes from the rs.next() branch.
      if (rs == null)
        return 1;
      else if (rs.next())
        return rs.getInt(1)+1;
      else
        return -1;
    }
    catch (Exception ex)
    {
      Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
      // -1 on any failure, which addNewCheckpoint would then use as the new cpid.
      return max;
    }
    finally
    {
        closeDBResources (con, pstmt, rs);
    }
  }
  
   /**
    * Returns every checkpoint ordered by cpid ascending. The list is empty when the table has no
    * rows, and the result is null when a query or read fails.
    */
   public ArrayList<NVCheckPointDTO> showCheckPoint()
   {
     ArrayList<NVCheckPointDTO> showCheckPointlist = new ArrayList<NVCheckPointDTO>();
    String query = "";
    try
    {
        query = "select * from nvcheckpointtable_"+Config.getClientId()+" order by cpId asc";
      Log.debugLog(className, "showapur", "", "", "query-> " + query);
      con = DBConnectionManager.getConnection();
      pstmt = con.prepareStatement(query);
      rs = pstmt.executeQuery();
      if (rs == null)
        return null;
      while (rs.next())
      {
        NVCheckPointDTO nvCheckPointDto = new NVCheckPointDTO();
        nvCheckPointDto.setCpId(rs.getInt("cpid"));
        nvCheckPointDto.setCpName(rs.getString("cpname"));
        nvCheckPointDto.setRules(rs.getString("rules"));
        nvCheckPointDto.setMatch(rs.getString("match"));
        // Integer columns such as searchmode, fail and the regexp/ic flags are read with
        // getString, so the DTO receives their text form.
        nvCheckPointDto.setSearchMode(rs.getString("searchmode"));
        nvCheckPointDto.setSearchText(rs.getString("searchtext"));
        nvCheckPointDto.setStartString(rs.getString("startstring"));
        nvCheckPointDto.setEndString(rs.getString("endstring"));
        nvCheckPointDto.setPage(rs.getString("pages"));
        nvCheckPointDto.setPageUrlPattern(rs.getString("pageurlpattern"));
        nvCheckPointDto.setEventName(rs.getString("eventname"));
        nvCheckPointDto.setActive(rs.getString("active"));
        nvCheckPointDto.setScope(rs.getString("scope"));
        nvCheckPointDto.setOparg(rs.getString("oparg"));
        nvCheckPointDto.setChannel(rs.getInt("channel"));
        nvCheckPointDto.setFail(rs.getString("fail"));
        nvCheckPointDto.setSelector(rs.getString("selector"));
        nvCheckPointDto.setSearchregexp(rs.getString("searchregexp"));
        nvCheckPointDto.setSearchic(rs.getString("searchic"));
        nvCheckPointDto.setStartstringregexp(rs.getString("startstringregexp"));
        nvCheckPointDto.setStartstringic(rs.getString("startstringic"));
        nvCheckPointDto.setEndstringregexp(rs.getString("Endstringregexp"));
        nvCheckPointDto.setEndstringic(rs.getString("endstringic"));
         
        showCheckPointlist.add(nvCheckPointDto);
      }
    }
    catch (Exception ex)
    {
      Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
      return null;
    }
    finally
    {
        closeDBResources (con, pstmt, rs);
    }
    return showCheckPointlist;
  }
   
/**
 * Deletes all checkpoints whose ids appear in the comma-separated list. It returns 1 even when no
 * row matched and -1 on any error.
 */
public int deleteCheckPoint(String cpids) {
    System.out.println("Setting ---:"+cpids);    
    try {
        // For "3, 5,9" this builds "?, ?, ?" and binds 3, 5 and 9 in order. An empty string splits
        // to one blank id, which fails parseInt and gives -1; a null list throws inside the try
        // and also gives -1.
        String[] ids = cpids.split(",");
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            if (i > 0)
                placeholders.append(", ");
            placeholders.append("?");
        }
        String query = "delete from nvcheckpointtable_"+Config.getClientId()+" where cpid in ( "+placeholders+")";
        Log.debugLog(className, "deletCheckpoint", "", "query -- ", query);
        con = DBConnectionManager.getConnection();
        pstmt = con.prepareStatement(query);
        for (int i = 0; i < ids.length; i++) {
            // Each id is trimmed before parsing, so spaces after commas are accepted, but any
            // non-integer entry aborts the whole delete.
            pstmt.setInt(i + 1, Integer.parseInt(ids[i].trim()));
        }
        pstmt.executeUpdate();
        NVMetaDataUpdate metaDataUpdate = new NVMetaDataUpdate();
        metaDataUpdate.updateMetaDataChangestream("checkpoint", "delete");
        
    } catch (Exception ex) {
        Log.errorLog(className, "deletecheckpoint", "", "", "exception : " + ex);
        Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
        return -1;
    } finally {
        closeDBResources(con, pstmt, rs);
    }
    return 1;
}
   
/**
 * Rewrites the editable fields of the row with the JSON "id". The search text, start/end strings,
 * their regexp/ic flags and oparg are left unchanged.
 */
public int UpdateCheckpoint(JSONObject jsonObject) {

    String cpnames = (String) jsonObject.get("cpname");
    String cprules = (String) jsonObject.get("rules");
    String cpmatchs = (String) jsonObject.get("match");
    String cppages = (String) jsonObject.get("pages");
    String pageUrllist = (String) jsonObject.get("pageUrllist");
    String cpeventname = (String) jsonObject.get("eventname");
    String active = (String) jsonObject.get("activech");
    String scope = (String) jsonObject.get("scope");        
    String selector = (String) jsonObject.get("selector");    
    // Read outside the try block like the other numeric keys, so a missing "id" throws to the
    // caller rather than returning -1.
    int cpid = ((Long) jsonObject.get("id")).intValue();
    int fail = ((Long) jsonObject.get("fail")).intValue();
    int searchMode = ((Long) jsonObject.get("Radioval")).intValue();
    
    Log.debugLog(className, "updatecheckpoint", "", "", "Method starts");
    try {
        String query = "";
        int maxId = 0;
        // Placeholder order here is name, rules, match, fail, searchmode, pages, eventname,
        // active, scope, selector, pageurlpattern, then cpid, matching setters 1 to 12 below.
        query = "UPDATE nvcheckpointtable_"+Config.getClientId()+" SET   " + " cpname = ?, rules = ?,match = ?,  fail = ?, searchmode = ?, pages = ?,"
                + "eventname = ? , active = ? , scope = ?  , selector = ? , pageurlpattern = ? WHERE "
                + "cpid = ?";
        Log.debugLog(className, "updateVariation", "", "", "query-> " + query);
        con = DBConnectionManager.getConnection();
        pstmt = con.prepareStatement(query);
        pstmt.setString(1, cpnames);
        pstmt.setString(2, cprules);
        pstmt.setString(3, cpmatchs);
        pstmt.setInt(4, fail);
        pstmt.setInt(5, searchMode);
        pstmt.setString(6, cppages);
        pstmt.setString(7, cpeventname);
        pstmt.setString(8, active);
        pstmt.setString(9, scope);
        pstmt.setString(10, selector);
        pstmt.setString(11, pageUrllist);
        pstmt.setInt(12, cpid);
        pstmt.executeUpdate();
        NVMetaDataUpdate metaDataUpdate = new NVMetaDataUpdate();
        metaDataUpdate.updateMetaDataChangestream("checkpoint", "update");
    } catch (Exception ex) {
        Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
        return -1;
    } finally {
        closeDBResources(con, pstmt, rs);
    }
    // Returns 1 whenever the statement runs, even if no row has that cpid.
    return 1;
}

   
    
}
