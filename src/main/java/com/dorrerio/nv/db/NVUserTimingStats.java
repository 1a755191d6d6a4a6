/*
 * Fetches user timing rows for one session from the client's nvusertimingtable and returns them as
 * NVUserTimingDTO objects. The rows are limited to a time window around the session start, and
 * optionally to one type and one page instance. getUserTiming builds the SQL and first runs the
 * version that NVQueryTable.getStnQuery produces, then falls back to the plain query when that
 * gives no result set. The result set is kept in a field, and closeDBResources closes it along
 * with the statement and connection fields.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;
import com.dorrerio.nv.webapi.services.NVQueryTable;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class NVUserTimingStats {

    private String className = "NVUserTimingStats";
    private Connection con;
    NVQueryTable nvquerytable = new NVQueryTable();
    private Statement stmt;
    private ResultSet rs;
    private NVReportQuery nvReportQueryObj;

    private String clientID = "";

    public NVUserTimingStats(NVReportQuery nvReportQuery) {
        this.nvReportQueryObj = nvReportQuery;
    }

    /**
     * Reads the client id from Config on first use and caches it; it is the suffix of the table
     * name.
     */
    private String getClientId()
    {
      if("".equals(clientID))
        clientID = Config.getClientId().trim();

      return clientID;
    }

    /**
     * Plain holder with one field per column selected in getUserTiming.
     */
    public static class NVUserTimingDTO {

        private BigDecimal sid;
        private int pageId;
        private int pageInstance;
        private int channelId;
        private long timestamp;
        private String actionName;
        private int type;
        private double duration;
        private String actionData;

        public BigDecimal getSid() {
            return sid;
        }

        public void setSid(BigDecimal sid) {
            this.sid = sid;
        }

        public int getPageId() {
            return pageId;
        }

        public void setPageId(int pageId) {
            this.pageId = pageId;
        }

        public int getPageInstance() {
            return pageInstance;
        }

        public void setPageInstance(int pageInstance) {
            this.pageInstance = pageInstance;
        }

        public int getChannelId() {
            return channelId;
        }

        public void setChannelId(int channelId) {
            this.channelId = channelId;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public String getActionName() {
            return actionName;
        }

        public void setActionName(String actionName) {
            this.actionName = actionName;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public double getDuration() {
            return duration;
        }

        public void setDuration(double duration) {
            this.duration = duration;
        }

        public String getActionData() {
            return actionData;
        }

        public void setActionData(String actionData) {
            this.actionData = actionData;
        }
    }

    /**
     * Closes the statement, result set and connection in that order, skipping nulls; one
     * SQLException is logged and stops the remaining closes.
     */
    private void closeDBResources() {
        Log.debugLog(className, "closeDBResources", "", "", "Method starts");
        try {
            if (stmt != null) {
                stmt.close();
            }
            if (rs != null) {
                rs.close();
            }
            if (con != null && !con.isClosed()) {
                con.close();
            }
        } catch (SQLException ex) {
            Log.stackTraceLog(className, "closeDBResources", "", "", "Exception : ", ex);
        }
    }
    long getTimeFromSid(BigDecimal sessionId) {
        long tenMinStartTimeFromSid = 0;
        long secondStartTimeFromSid = 0;

        // Start time in seconds is kept in the upper 32 bits of the sid
        secondStartTimeFromSid = (sessionId.longValue() & 0xFFFFFFFF00000000L) >> 32;
        // For example, a sid of 0x5F00000000000001 gives 0x5F000000.
        return secondStartTimeFromSid;
    }

    /**
     * pageTime is a number of seconds given as a string, and a type or pageInstance of -1 leaves
     * that filter out. Any exception is logged, and the rows read so far are returned.
     */
    public ArrayList<NVUserTimingDTO> getUserTiming(BigDecimal sid, int pageInstance, int type , String pageTime){
        Log.debugLog(className, "getUserTiming", "", "", "Method starts");
        String query = "";
        ArrayList<NVUserTimingDTO> userTimingDTOList = new ArrayList<NVUserTimingDTO>();
        // get start time from sid
        long st = NVUtils.getSessionStartTimeFromSID(sid.toString());
        // The window starts 60 seconds before the session start and ends pageTime plus 600 seconds
        // after that. For a start of 1000 and a pageTime of 30, st is 940 and en is 1570, queried
        // as 940000 to 1570000.
        st -=60;
        long en = st + Integer.parseInt(pageTime);
        
        //timestamp is in milliseconds in table
        en += 10*60;    //window before load and after complete
        
        query = "select sid, pageid, pageinstance, channelid, timestamp, actionname, type, duration, actiondata"
                    + " from nvusertimingtable_" + getClientId() + " where sid="+sid;
        query += " and timestamp >="+st*1000
                                    +" and timestamp <="+en*1000;                                
        if(type != -1){
            query += " and type="+type;
        }
        if(pageInstance != -1){
            query += " and pageinstance="+pageInstance;
        }
        Log.debugLogAlways(className, "getUserTiming", "", "", "Query - " + query);
         try {
             NVUserTimingDTO userTiminDto;
             String[] requiredTable = {"nvusertimingtable"};
             long st1 = System.currentTimeMillis();
             // getStnQuery receives the window in seconds and the table list; the second call only
             // produces the text for the log.
             rs = DBConnectionManager.executeQuery(nvquerytable.getStnQuery(query, st, en, requiredTable));
             long eT = System.currentTimeMillis();
             // The window length in seconds, logged beside the elapsed milliseconds of the query.
             long duration = en - st;
             Log.queryDurationLog(className, "getUserTiming", duration, eT - st1 , nvquerytable.getStnQuery(query, st, en, requiredTable));

                            //if starttable support not found then run a simple query
                            if(rs == null)
                              rs = DBConnectionManager.executeQuery(query);
             
             // Each row becomes one DTO in result order; the column names must match the select
             // list above.
             while (rs.next()) {
                 userTiminDto = new NVUserTimingDTO();
                 userTiminDto.setSid(rs.getBigDecimal("sid"));
                 userTiminDto.setPageId(rs.getInt("pageid"));
                 userTiminDto.setPageInstance(rs.getInt("pageinstance"));
                 userTiminDto.setChannelId(rs.getInt("channelid"));
                 userTiminDto.setTimestamp(rs.getLong("timestamp"));
                 userTiminDto.setActionName(rs.getString("actionname"));
                 userTiminDto.setType(rs.getInt("type"));
                 userTiminDto.setDuration(rs.getDouble("duration"));
                 userTiminDto.setActionData(rs.getString("actiondata"));
                 userTimingDTOList.add(userTiminDto);
             }
         } catch (Exception ex) {
             Log.stackTraceLog(className, "getUserTiming", "", "", "Exception : ", ex);
         }

        return userTimingDTOList;
    }
}
