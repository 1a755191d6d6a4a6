/*
 * Fetches custom metric values for one sid and one time window by joining this client's metrics
 * table with its metadata table, and turns each row into an NVCustomMetricsDTO.
 * createCustomDataQuery() builds the SQL. getCustomMetricsData() rewrites it through
 * NVQueryTable.getStnQuery(), runs it, falls back to the plain query when no result set comes
 * back, and collects the rows.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.webapi.services.NVQueryTable;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class NVCustomMetricsData {

  String className = "NVCustomMetricsData";
  NVQueryTable nvquerytable = new NVQueryTable();
  private Connection con;
  private Statement stmt;
  /**
   * Holds the latest result set in a field, so calls on the same instance share and overwrite it.
   */
  private ResultSet rs;
  private NVReportQuery nvReportQueryObj;

  /**
   * Plain holder for one joined row; empty strings and -1 ids are the defaults when nothing has
   * been set, and the timestamp defaults to 0.
   */
  public static class NVCustomMetricsDTO {

    private String name = "";
    private String type = "";
    private int pageid = -1;
    private long timestamp;
    private String value1 = "";
    private String value2 = "";
    private String value3 = "";
    private String value4 = "";
    private String encryptflag = "";
    private int pageinstance = -1;
    
    public String getName() {
      return name;
    }
    public void setName(String name) {
      this.name = name;
    }
    
    public String getType() {
      return type;
    }
    public void setType(String type) {
      this.type = type;
    }
    
    public int getPageid() {
      return pageid;
    }
    public void setPageid(int pageid) {
      this.pageid = pageid;
    }
    
    public long getTimestamp() {
      return timestamp;
    }
    public void setTimestamp(long timestamp) {
      this.timestamp = timestamp;
    }
    
    public String getValue1() {
      return value1;
    }
    public void setValue1(String value1) {
      this.value1 = value1;
    }
    
    public String getValue2() {
      return value2;
    }
    public void setValue2(String value2) {
      this.value2 = value2;
    }
    
    public String getValue3() {
      return value3;
    }
    public void setValue3(String value3) {
      this.value3 = value3;
    }
    
    public String getValue4() {
      return value4;
    }
    public void setValue4(String value4) {
      this.value4 = value4;
    }
    
    public String getEncryptflag() {
      return encryptflag;
    }
    public void setEncryptflag(String encryptflag) {
      this.encryptflag = encryptflag;
    }
    
    public int getPageInstance() {
      return pageinstance;
    }
    public void setPageInstance(int pageinstance) {
      this.pageinstance = pageinstance;
    }
  }
  
  /**
   * Both bounds are shifted by Config.getCavEpochDiff() before the rewrite, matching the shift
   * inside the query. A SQLException is logged and whatever rows were already read are returned,
   * possibly an empty list. getStnQuery() is called a second time only to log the query duration.
   */
  public ArrayList<NVCustomMetricsDTO> getCustomMetricsData(String gdfPath, int pageInstance, long from, long to) {
    Log.debugLog(className, "getCustomMetricsData", "", "", "Method starts");
    ArrayList<NVCustomMetricsDTO> data = new ArrayList<>();
    
    try {

      String query = createCustomDataQuery(gdfPath, pageInstance, from, to);
      
      String [] stnTableName = new String[1];
      stnTableName[0] = "NVCustomMetricsTable";
      long startTime = System.currentTimeMillis();
      //convert the query into an stn query for the time range
      rs = DBConnectionManager.executeQuery(NVQueryTable.getStnQuery(query, from - Config.getCavEpochDiff(), to - Config.getCavEpochDiff(), stnTableName));
      long queryDuration = System.currentTimeMillis() - startTime;
      long duration = to - from;
      Log.queryDurationLog(className, "getCustomMetricsData", duration, queryDuration, NVQueryTable.getStnQuery(query, from - Config.getCavEpochDiff(), to - Config.getCavEpochDiff(), stnTableName));
      
      // When the rewritten query yields no result set, the unrewritten query built above is run
      // instead.
      if(rs == null)
        rs = DBConnectionManager.executeQuery(query);
      
      while (rs.next()) {
        NVCustomMetricsDTO customMetricsData = new NVCustomMetricsDTO();
        customMetricsData.setName(rs.getString("name"));
        customMetricsData.setType(rs.getString("type"));
        customMetricsData.setPageid(rs.getInt("pageid"));
        customMetricsData.setTimestamp(rs.getLong("timestamp"));
        customMetricsData.setValue1(rs.getString("value1"));
        customMetricsData.setValue2(rs.getString("value2"));
        customMetricsData.setValue3(rs.getString("value3"));
        customMetricsData.setValue4(rs.getString("value4"));
        customMetricsData.setEncryptflag(rs.getString("encryptflag"));
        customMetricsData.setPageInstance(rs.getInt("pageinstance"));
        
        data.add(customMetricsData);
      }
      
    } catch (SQLException e) {
      Log.stackTraceLog(className, "getCustomMetricsData", "", "", "Exception : " , e);
    }
    
    return data;
  }
  
  /**
   * Doubles single quotes in gdfPath and shifts both bounds by the epoch difference, keeping the
   * window half-open. For example, a difference of 1000 with from 5000 and to 6000 gives
   * "timestamp >=4000 and timestamp < 5000".
   */
  public String createCustomDataQuery(String gdfPath, int pageInstance, long from, long to) {
    
    long cavDiffTime = Config.getCavEpochDiff();
    
    String query = "select tableA.name," + 
                                 "tableA.type," + 
                                 "tableB.pageid," + 
                                 "tableB.timestamp," + 
                                 "tableB.value1," + 
                                 "tableB.value2," + 
                                 "tableB.value3," + 
                                 "tableB.value4," +
                                 "tableA.encryptflag," +
                                 "tableB.pageinstance " +
                             "from NVCustomMetricsTable_" + Config.getClientId() + " as tableB , NVCustomMetricsMetaDataTable_" + Config.getClientId() + " as tableA " + 
                             "where tableB.clientdataid = tableA.id and sid='" + gdfPath.replace("'", "''") + "' and timestamp >=" + (from - cavDiffTime) + " and timestamp < " + (to - cavDiffTime);
    
    // A pageInstance of -1 adds no filter, so rows for every page instance are returned.
    if(pageInstance != -1)
      query = query + " and pageinstance = " + pageInstance;
    
    Log.debugLogAlways(className, "createCustomDataQuery", "", "", "Query - " + query);
    return query;
  }
}
