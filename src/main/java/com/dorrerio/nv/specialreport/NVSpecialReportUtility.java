/*
 * Runs report SQL against the database and reshapes rows into json-simple arrays keyed "column<n>"
 * for display. The instance executeQuery first asks NVQueryTable.getStnQuery to rewrite the query
 * for the time window and table names. If that attempt throws before a result set exists, it
 * reruns the caller's query text unchanged. Each row becomes a JSONObject mapping column name to
 * string value. The instance field jsonArray is a shared buffer that transformResultant(String)
 * reads, so it must be filled before that call. The static executeNative/executeQuery pair returns
 * a CachedRowSetImpl copy, so rows stay readable after the connection is closed.
 */
package com.dorrerio.nv.specialreport;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.webapi.services.NVQueryTable;
import com.sun.rowset.CachedRowSetImpl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class NVSpecialReportUtility {

  /**
   * Row buffer created empty by the constructor; nothing in this class clears it, so whatever
   * callers add accumulates.
   */
  public  JSONArray jsonArray = null;
  /**
   * Cached client id; the empty string means it has not been loaded yet.
   */
  private String clientId="";

  public NVSpecialReportUtility() {
    jsonArray = new JSONArray();
  }

  /* Method purpose: change key "column number" in order to match information with header*/
  public JSONArray transformResultant(JSONArray jsonArray) {
    JSONArray jsonArrayTamp = new JSONArray();
    if(jsonArray.size() == 0)
      return jsonArrayTamp;

    // Only the first row is read: its values are re-keyed by position in key-set order, so a first
    // row {a:x, b:y} becomes [{column1:x, column2:y}]. An empty input returns an empty array
    // before this point.
    JSONObject jsonObj = (JSONObject) jsonArray.get(0);
    System.out.println("len==="+jsonObj);
    Object keys[] =  jsonObj.keySet().toArray();
    JSONObject jsonTamp = new JSONObject();
    JSONObject jsonObject1 = null;
    Object key;
    int i;

    for(i = 0; i < keys.length; i++){
      jsonObject1 = jsonObj;

      System.out.println("jsonObj ==" + jsonObject1);
      jsonTamp.put("column" + (i + 1), jsonObject1.get(keys[i]));
    }

    jsonArrayTamp.add(jsonTamp);
    System.out.println("jsonArrayTmp ==" + jsonArrayTamp);
    return jsonArrayTamp;
  }

  /**
   * Loads and trims the id from Config on the first call and returns the cached value afterwards;
   * a blank result is reloaded on every call, because the cache test is for the empty string.
   */
  public String getClientId()
  {
    if(clientId.equals(""))
    {
      clientId = Config.getClientId().trim();
    }
    return clientId;
  }

  /**
   * Closes the statement, then the result set, then the connection if it is not already closed,
   * skipping nulls. All three are in one try, so an SQLException from an earlier close is logged
   * and the later closes are not attempted.
   */
  private void closeDBResources(Connection conn, PreparedStatement prepstmt, ResultSet rs) {
    try {
      if (prepstmt != null)
        prepstmt.close();
      if (rs != null)
        rs.close();
      if (conn != null && (! conn.isClosed()))
        conn.close();
    } catch (SQLException mStmtEx) {
       Log.stackTraceLog("NVSpecialReportUtility", "closeDBResources", "", "", "Exception : ", mStmtEx);
    }
  }

  /**
   * Never throws; on failure it returns whatever rows were collected, possibly none. SQL NULL
   * values come back as null through getString.
   */
  public JSONArray executeQuery(String query, String strTime, String endTime, String tableNames[])
  {
    Log.debugLogAlways("NVSpecialReportUtility", "executeQuery", "", "", "query: " + query);

    PreparedStatement statement = null;
    ResultSet rs = null;
    JSONArray jsonArray = new JSONArray();
    Connection connection = null;
    try
    {
      connection = DBConnectionManager.getConnection();

      NVQueryTable queryInfo = new NVQueryTable();

      // Times are epoch milliseconds as strings: "1700000000000" becomes 1700000000 seconds, minus
      // Config.getCavEpochDiff(). Non-numeric input throws NumberFormatException, which lands in
      // the catch and triggers the fallback.
      statement = connection.prepareStatement(queryInfo.getStnQuery(query,Long.parseLong(strTime)/1000-Config.getCavEpochDiff(),Long.parseLong(endTime)/1000-Config.getCavEpochDiff(), tableNames));

      rs = statement.executeQuery();

      ResultSetMetaData rsmd = rs.getMetaData();
      int count = rsmd.getColumnCount();
      JSONObject jsonObject = null;
      while (rs.next()){
        jsonObject = new JSONObject();
        for(int j  = 1; j <= count; j++){
          // Keys come from getColumnName, so two result columns with the same name collapse into
          // one entry, and the later column wins.
          jsonObject.put(rsmd.getColumnName(j), rs.getString(j));
        }
        jsonArray.add(jsonObject);
      }
    }
    catch (Exception e) {
    Log.stackTraceLog("NVSpecialReportUtility", "executeQuery", "", "", "Exception : ", e);
      // Fall back to running the query without the time-based table substitution
      if (rs == null) {
        try {
          // Runs the caller's query text as given, without the time window or table-name
          // rewriting.
          statement = connection.prepareStatement(query);
          rs = statement.executeQuery();

          ResultSetMetaData rsmd = rs.getMetaData();
          int count = rsmd.getColumnCount();
          JSONObject jsonObject = null;
          while (rs.next()){
            jsonObject = new JSONObject();
            for(int j  = 1; j <= count; j++){
              jsonObject.put(rsmd.getColumnName(j), rs.getString(j));
            }
            jsonArray.add(jsonObject);
          }

        }catch(Exception e1) {
          Log.stackTraceLog("NVSpecialReportUtility", "executeQuery", "", "", "Exception : ", e1);
        }finally{
           closeDBResources(connection, statement, rs);
        }
      }
   } finally{
       closeDBResources(connection, statement, rs);
     }
     return jsonArray;
  }

  public JSONArray getJSONReportDetails(String reportName, String startTime, String endTime)
  {
    return null;
  }

  /* Method purpose: change key "column number" in order to match information with header*/
  public JSONArray transformResultant(String labelList) {
    Log.debugLog("NVSpecialReportUtility", "transformResultant", "", "", "jsonArray for before transpose: " + jsonArray);
    JSONArray jsonArrayTamp = new JSONArray();
    if(jsonArray.size() == 0)
      return jsonArrayTamp;

    // Transposes the buffer. The first row is treated as a label row, and its values are matched
    // against the comma-separated labelList to find which key holds each label. Output row i then
    // holds, under column0..columnN-1, the value of key strarr[i] from every buffered row, with
    // the label row itself as column0. Example: first row {k1:"B", k2:"A"} with labelList "A,B"
    // gives strarr ["k2","k1"], so output row 0 collects every row's k2.
    JSONObject jsonObj = (JSONObject) jsonArray.get(0);
    Object keys[] =  jsonObj.keySet().toArray();
    
    Log.debugLog("NVSpecialReportUtility", "transformResultant", "", "", "keyArr: " + keys);
    
    String labels[] = labelList.split(",");
    String strarr[] = new String[keys.length];
    
    Log.debugLog("NVSpecialReportUtility", "transformResultant", "", "", "strarr: " + strarr[0]);
    for(int i = 0; i<jsonObj.size(); i++)
    {
      // The cast relies on the values being strings, as executeQuery stores them through
      // getString. A label that does not appear in labelList leaves its strarr slot null, and that
      // output row then holds only nulls.
      String label = (String)jsonObj.get(keys[i]);
      for(int j = 0; j<labels.length; j++)
      {
        if(label.equals(labels[j]))
          strarr[j] = (String)keys[i];
      }
        
    }
    JSONObject jsonTamp = null;
    JSONObject jsonObject1 = null;
    int i;
    for(i = 0; i < jsonObj.size(); i++){
      JSONObject js = new JSONObject();
      
      Log.debugLog("NVSpecialReportUtility", "transformResultant", "", "", "key: " + strarr[i]);
      for(int j=0; j<jsonArray.size(); j++)
      {
        JSONObject jobj = (JSONObject) jsonArray.get(j);
        
        js.put("column" + j, jobj.get(strarr[i]));
      }
      
      jsonArrayTamp.add(js);
      
    }
    Log.debugLog("NVSpecialReportUtility", "transformResultant", "", "", "key: " + jsonArrayTamp);
    return jsonArrayTamp;
  }
  
  /* Method purpose: Convert the String data into JSON format */  
  public JSONArray convertJSONFormatData(String data[][])
  {
    // Row 0 of the grid becomes the single entry under "Response Page Report Header", and each
    // later row becomes one entry under "Response Page Report". Cells are keyed "column<index>"
    // and null cells are omitted. {{"Page","Time"},{"home",null}} gives header {column0:Page,
    // column1:Time} and data [{column0:home}]. A null or empty grid throws inside the try, which
    // is logged, and an empty array is returned.
    JSONArray jsonArray = new JSONArray();
    JSONObject jsonObject =null;
    JSONObject report = null;
    JSONArray dataArray = null; 
    JSONObject dataObj = null;
    int i;
    int j;
    try {
     report = new JSONObject();  
     dataArray = new JSONArray();
     dataObj = new JSONObject();
     
     for(i=0; i<data[0].length; i++)
     {
       if(data[0][i]!=null)
       {
         dataObj.put("column" + i , data[0][i]);
       }
     }
     dataArray.add(dataObj);
     report.put("Response Page Report Header", dataArray);
     
     dataArray = new JSONArray();
     for(i=1; i<data.length; i++)
     {
       jsonObject = new JSONObject();
      
      for(j=0; j<data[i].length; j++)
      {
        if(data[i][j] != null) 
        {
          jsonObject.put("column" +  j, data[i][j]);
        }
     }
      dataArray.add(jsonObject);
    }
    
    report.put("Response Page Report", dataArray);
    jsonArray.add(report);
    } 
    catch (Exception e) {
      Log.stackTraceLog("NVSpecialReportUtility", "convertJSONFormatData", "", "", "Exception : ", e);
    }
    System.out.println("jsonarr =="+jsonArray);
    return jsonArray;
  }

  /**
   * Applies the same window rewrite as the instance executeQuery, but returns a disconnected row
   * set and lets SQLException from preparing propagate. Returns null when no connection is
   * available; a failed driver load is only printed.
   */
  public static ResultSet executeNative(String query, String strTime, String endTime, String tableNames[]) throws SQLException{

    Connection connection = null;
    PreparedStatement statement = null;

    try {
      Class.forName("org.postgresql.Driver");
    } catch (ClassNotFoundException e) {   
      e.printStackTrace();
    }

    connection = DBConnectionManager.getConnection();
    if (connection == null) {
      return null;
    }

    NVQueryTable queryInfo = new NVQueryTable();
    statement = connection.prepareStatement(queryInfo.getStnQuery(query,Long.parseLong(strTime)/1000-Config.getCavEpochDiff(),Long.parseLong(endTime)/1000-Config.getCavEpochDiff(), tableNames));

    return executeQuery(connection, statement, query);
  }

  /**
   * Copies all rows into a CachedRowSetImpl because the finally block closes the result set,
   * statement and connection passed in, so the caller hands over ownership of both. If the first
   * execution fails before giving a result set, the raw query is prepared on the same connection
   * and tried once. If both attempts fail, crs stays null and null is returned.
   */
  public static ResultSet executeQuery(Connection connection, PreparedStatement statement, String query) throws SQLException
  {
    ResultSet resultSet = null;
    CachedRowSetImpl crs = null;

    try {
  
      resultSet = statement.executeQuery();
      crs = new CachedRowSetImpl();
      crs.populate(resultSet);
    } catch (Exception e) {
      Log.stackTraceLog("DBConnectionManager", "executeQuery", "", "","Failed to execute Query" , e);

      // Fall back to running the query without the time-based table substitution
      if (resultSet == null) {
        try {

          System.out.println("DBConnectionManager  query == : " + query);
          statement = connection.prepareStatement(query);
          resultSet = statement.executeQuery();
          crs = new CachedRowSetImpl();
          crs.populate(resultSet);
        }catch(Exception e1) {
            Log.stackTraceLog("DBConnectionManager", "executeQuery", "", "","Exception : " , e1);
        }finally{
      if (resultSet != null)
        resultSet.close();
      if (statement != null)
        statement.close();
      if (connection != null)
        connection.close();
      }

      }
    }finally{
    if (resultSet != null)
        resultSet.close();
      if (statement != null)
        statement.close();
      if (connection != null)
        connection.close();
    }
      
    return crs;
  }
  
}
