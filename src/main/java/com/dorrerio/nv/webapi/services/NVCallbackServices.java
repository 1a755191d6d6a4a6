/*
 * Stores and reads custom callback definitions and their saved versions in per-client tables,
 * whose names are a base name followed by Config.getClientId(). Write methods parse a JSON string
 * and splice its fields into SQL text. Text fields have quotes doubled, numbers go through
 * BigDecimal, and jsondata is URL-encoded as UTF-8. The read methods URL-decode jsondata and parse
 * it back into a JSONObject. updateCallback writes the row first and then adds a version row
 * through saveCallbackVersion. Every public method catches all exceptions, logs them, and signals
 * failure with false or with whatever list it had built so far.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVQueryUtils;
import com.dorrerio.nv.webapi.model.NVCallback;
import com.dorrerio.nv.webapi.model.NVCallbackVersion;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class NVCallbackServices
{
  /**
   * Used as the class tag in most log calls.
   */
  String className = "NVCallbackServices";
  private String filePathstandard = Config.getWorkPath() + "/webapps/netvision/reports/callback_data.json";
  JSONObject forObj = new JSONObject();
  JSONArray callbackArray = new JSONArray();

  /**
   * Closes the statement, then the result set, then the connection if it is still open. If a close
   * throws SQLException, it is logged and the closes after it in this sequence are skipped.
   */
  private void closeDBResources(Connection conn, Statement st, ResultSet rs) 
  {
    try 
    {
      if (st != null) 
      {
        st.close();
      }
      if (rs != null) 
      {
        rs.close();
      }

      if (conn != null && !conn.isClosed()) 
      {
        conn.close();
      }
    } 
    catch (SQLException e) 
    {
      Log.stackTraceLog(className, "closeDBResources", "", "", "Exception-", e);
    }
  }

  // Doubles single quotes so a value can be placed inside a quoted SQL literal.
  private String escapeSql(Object value)
  {
    // String.valueOf turns a null into the text "null" rather than throwing; for example O'Brien
    // becomes O''Brien.
    return String.valueOf(value).replace("'", "''");
  }

  // Renders a value as a numeric SQL literal, or NULL when absent.
  private String sqlNumber(Object value)
  {
    if (value == null)
    {
      return "NULL";
    }
    // The trim allows surrounding spaces and BigDecimal accepts exponents: " 1e2 " becomes "100".
    // Non-numeric text throws NumberFormatException, which the callers catch and turn into false.
    return new java.math.BigDecimal(value.toString().trim()).toPlainString();
  }
  
  public boolean deleteCallback(int callbackId)
  {
    try 
    {
      Log.debugLog("NVCallbackServices", "deleteCallback", "", "", "Method Starts");
      // callbackId is an int, so it can be placed in the text directly. The method returns true
      // once updateQuery completes without throwing, whatever number of rows matched.
      String deleteCallbakByCallbackIdQuery = "DELETE FROM " + "nvcustomcallbacktable_" + Config.getClientId() + " WHERE callbackid = " + callbackId;
      DBConnectionManager.updateQuery(deleteCallbakByCallbackIdQuery);
      Log.debugLog(" NVCallbackService "," deleteCallback ","","", " -- delete -- " +  deleteCallbakByCallbackIdQuery); 
      return true;
    } 
    catch (Exception e) 
    {
      Log.stackTraceLog(className, "deleteCallback", "", "", "Exception : ", e);
      return false;
    }
  }
 
  public ArrayList<NVCallback> getCallBack()
  {
    Log.debugLog(className, "getCallBack", "","", "Method starts");
    Connection conn = null;
    PreparedStatement st = null;
    ResultSet rs = null;

    NVCallback callback = null;
    JSONParser parser = new JSONParser();
    ArrayList<NVCallback> arrCallback = new ArrayList<NVCallback>();
    try 
    {
      String getCallbackQuery = "select * from " + "nvcustomcallbacktable_"  + Config.getClientId();
      Log.debugLog(className, "getCallBack", "", "", "query:--" + getCallbackQuery);

      rs = (DBConnectionManager.executeQuery(getCallbackQuery));

      while (rs.next())
      {
        callback = new NVCallback();

        callback.setCallbackid(rs.getInt("callbackid"));
        callback.setName(rs.getString("name"));
        callback.setChannel(rs.getInt("channel"));  
        callback.setDescription(rs.getString("description"));  
        callback.setProfilename(rs.getString("profilename")); 
        callback.setPageid(rs.getString("pageid"));
        callback.setPageurlpattern(rs.getString("pageurlpattern"));     
        // jsondata is stored URL-encoded, so it is decoded before parsing. A null column or a
        // stored JSON array throws here, which ends the loop; callbacks read before that row are
        // still returned.
        callback.setJsondata((JSONObject)parser.parse(URLDecoder.decode(rs.getString("jsondata"), "UTF-8")));
        callback.setValue(rs.getString("value")); 
        callback.setType(rs.getInt("type"));  
     
        arrCallback.add(callback);
      }
    } catch (Exception e) {
      Log.stackTraceLog(className, "getCallBack", "", "", "Exception : ", e);
    } finally {
      // conn and st are never assigned here, so in effect only the result set is closed.
      NVQueryUtils.closeDBResources(conn, st, rs);
    }
    return arrCallback;
  }

  public boolean  addCallback(String newCallbackJson) 
  {
    Log.debugLog(className, "addCallback", "","", "Method starts");
    try 
    { 
      JSONParser parser = new JSONParser();
      JSONObject jobj = (JSONObject) parser.parse(newCallbackJson);
      JSONObject newCallback = jobj;

      // callbackid is left out of the column list and value is always inserted as an empty string.
      // If name, description, pageid, profilename or jsondata is missing, get returns null and
      // toString throws, so the method returns false. A missing pageurlpattern is stored as the
      // text "null", and a missing type or channel is stored as NULL. URLEncoder also encodes
      // quotes (' becomes %27), so jsondata needs no escaping: {"a":1} is stored as
      // %7B%22a%22%3A1%7D.
      String insertCallbackQuery = "insert into nvcustomcallbacktable_"+ Config.getClientId() + " (name, description , type , value , pageid , profilename , jsondata , channel ,pageurlpattern) values ('"+ escapeSql(newCallback.get("name").toString()) + "','" + escapeSql(newCallback.get("description").toString()) +"' ," + sqlNumber(newCallback.get("type")) + " , '' , '" + escapeSql(newCallback.get("pageid").toString()) + "' , '" + escapeSql(newCallback.get("profilename").toString()) + "' , '" + URLEncoder.encode(newCallback.get("jsondata").toString(), "UTF-8") + "' , " + sqlNumber(newCallback.get("channel")) + ", '" + escapeSql(newCallback.get("pageurlpattern")) + "' )";
      
      Log.debugLog(" NVCallbackService "," addCallback ","","", " --add-- " + insertCallbackQuery);
      
      System.out.println("NVCallbackServices addCallback query  "+insertCallbackQuery);
      DBConnectionManager.updateQuery(insertCallbackQuery); 
      return true;
    }
    catch (Exception e) 
    {
      Log.stackTraceLog(className, "addCallback", "", "", "Exception : ", e);
      return false;
    }
  
  }
  
  public boolean updateCallback(String updateCallbackJson)
  {
    Log.debugLog(" NVCallbackService "," updateCallback ","","", " Method Called");
      try 
      {
        JSONParser parser = new JSONParser();
        JSONObject jobj = (JSONObject) parser.parse(updateCallbackJson);
        JSONObject uCallback = jobj;
        // Only jsondata, description, type, pageid and pageurlpattern change; name, profilename
        // and channel keep their stored values. Without a callbackid the clause becomes
        // "callbackid = NULL", which in SQL matches no row.
        String updateCallback = "UPDATE nvcustomcallbacktable_" + Config.getClientId() + " SET jsondata = '" + URLEncoder.encode(uCallback.get("jsondata").toString(), "UTF-8") + "',  description = '" + escapeSql(uCallback.get("description").toString()) + "', type = " + sqlNumber(uCallback.get("type")) + ", pageid = '" + escapeSql(uCallback.get("pageid").toString()) + "' , pageurlpattern = '" + escapeSql(uCallback.get("pageurlpattern").toString()) + "'  WHERE callbackid =  " + sqlNumber(uCallback.get("callbackid"));
        Log.debugLog(" NVCallbackService "," updateCallback ","","", " -- update -- " +  updateCallback); 
      
        DBConnectionManager.updateQuery(updateCallback);
        
        // Runs only after the update succeeds and reuses the same JSON for callbackid and
        // jsondata. Its boolean result is ignored, so true is returned even if the version insert
        // fails.
        saveCallbackVersion(updateCallbackJson);
        return true;
      } 
      catch (Exception e) 
      {
        Log.stackTraceLog(className, "updateCallback", "", "", "Exception : ", e);
        return false;
      }
  }
  
  public ArrayList<NVCallbackVersion> getCallbackVersionList(int callbackId)
  {
    Log.debugLog(className, "getCallbackVersionList", "","", "Method starts");
    ResultSet rs = null;
    String query = null;
    NVCallbackVersion versionBean = null;
    JSONParser parser = new JSONParser();
    ArrayList<NVCallbackVersion> arrVersionList = new ArrayList<NVCallbackVersion>();
    
    try 
    {
      query = "SELECT * FROM " + "nvcallbackversiontable_" +Config.getClientId() +" WHERE callbackid = " + callbackId;
       
      rs = DBConnectionManager.executeQuery(query);
      Log.debugLog(className, "getCallbackVersionList", "","", "Query : " + query);
      while (rs.next()) 
      {
        versionBean = new NVCallbackVersion();
        
        versionBean.setVersionid(rs.getInt("versionid"));
        versionBean.setCallbackid(rs.getInt("callbackid"));
        // For SQL NULL columns, getLong returns 0. saveCallbackVersion never writes restoredat.
        versionBean.setSavedat(rs.getLong("savedat"));
        versionBean.setRestoredat(rs.getLong("restoredat"));
        // Names are URL-encoded by updateCallbackVersionName. A freshly saved version holds '',
        // which decodes to an empty name.
        versionBean.setVersionname(URLDecoder.decode(rs.getString("versionname"), "UTF-8"));
        versionBean.setJsondata((JSONObject)parser.parse(URLDecoder.decode(rs.getString("jsondata"), "UTF-8")));
        
        arrVersionList.add(versionBean);
      }
      
    }
    catch (Exception e) 
    {
       Log.stackTraceLog(className, "getCallbackVersionList", "", "", "Exception : ", e);
    }    
    finally
    {
      // Only the result set is passed, so no statement or connection is closed here.
      closeDBResources(null, null, rs);
    }
    return arrVersionList;  
  }
  
  public boolean saveCallbackVersion(String jsondata)
  {
    Log.debugLog(className, "saveCallbackVersion", "","", "Method starts");
    try 
    {      
      JSONParser parser = new JSONParser();
      JSONObject jobj = (JSONObject) parser.parse(jsondata);
      JSONObject callbackJsonObj = jobj;

      // savedat is epoch seconds from integer division: 12345 ms gives 12. The version name starts
      // empty, and a missing jsondata key makes toString throw, so the method returns false.
      String query = "insert into nvcallbackversiontable_" + Config.getClientId() + " (callbackid, savedat,versionname, jsondata ) values (" + sqlNumber(callbackJsonObj.get("callbackid")) + ", " + System.currentTimeMillis() / 1000 + ", '','" + URLEncoder.encode(callbackJsonObj.get("jsondata").toString(), "UTF-8") + "')";
      Log.debugLog(className, " saveCallbackVersion ", "", "", " Query : " + query);
      DBConnectionManager.updateQuery(query);
      return true;
    }
    catch (Exception e) 
    {
      Log.stackTraceLog(className, "saveCallbackVersion", "", "", "Exception : ", e);
      return false;
    }    
  }
  
  public boolean updateCallbackVersionName(int versionid, String versionname)
  {
    Log.debugLog(className, "updateCallbackVersionName", "","", "Method starts");
    try 
    {
      // Encoding matches the decode in getCallbackVersionList; "v 2" is stored as "v+2". A null
      // versionname throws, so the method returns false.
      String query = "UPDATE nvcallbackversiontable_" + Config.getClientId() + " SET versionname = '" + URLEncoder.encode(versionname.toString(), "UTF-8") + "' WHERE versionid = " + versionid;
      DBConnectionManager.updateQuery(query);
      return true;
    } 
    catch (Exception e) {
      Log.stackTraceLog(className, "updateCallbackVersionName", "", "", "Exception : ", e);
      return false;
    }
  }
}
