/*
 * Keeps the client's custom metric definition table in step with the web API: rows are inserted,
 * listed, updated and deleted with SQL built by string concatenation, where text values pass
 * through escape or literal and id lists through idList. Each write that succeeds is followed by a
 * "custom_data" change notice naming the operation. All methods keep one connection, statement and
 * result set in fields and release them in finally through closeDBResources, so calls on one
 * instance must not overlap.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.webapi.model.NVCustomDTO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class NVCustom extends NVReportUtilityService {

    private static final String className = "NVCustom";
    /**
     * Overwritten by every method; addCustom depends on getMaxMaskId finishing, and closing its
     * own resources, before a new connection is stored here.
     */
    private Connection con;
    private PreparedStatement pstmt;
    private ResultSet rs;
    private PreparedStatement pstmtCount;

    // Doubles single quotes so the value stays inside its SQL string literal; null stays null.
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    // Renders a value as a quoted SQL literal; null becomes NULL.
    private static String literal(String value) {
        return value == null ? "NULL" : "'" + escape(value) + "'";
    }

    // Normalizes a comma separated list of numeric ids; rejects anything that is not a number.
    private static String idList(String ids) {
        StringBuilder sb = new StringBuilder();
        for (String part : ids.split(",")) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(Long.parseLong(part.trim()));
        }
        return sb.toString();
    }

    /**
     * Returns true once the insert and change notice have run; any failure is logged and gives
     * false, including a null description, which throws before any SQL is built. The id comes from
     * getMaxMaskId, not from the database, and mask is written as a bare number.
     */
    public boolean addCustom(String name,String description,String type,String encryptFlag,String trendList,String channel,int mask,String rules) {
        try {
        	// Description is quoted here rather than through escape, so it must be non-null; the
        	// log line below already shows the doubled quotes.
        	description =  description.replaceAll("'","''");
            Log.debugLog(className, "addNewCustom", "", "description", "Method starts :" + description);
            // On an empty table this yields 1; on a failed query it yields -1, and that value goes
            // into the insert.
            int id = getMaxMaskId();
            // encryptFlag and channel go through literal, so null becomes SQL NULL; the other text
            // values are always wrapped in quotes.
            String query = "INSERT INTO  NVCustomMetricsMetaDataTable_" + Config.getClientId() + " ( id,name,description,type,encryptflag,channel,trend_list, tag_mask, rules) VALUES "
                    + "(" + id
                    + ", '" + escape(name) + "', '" + description + "', '" + escape(type) + "'," + literal(encryptFlag) + "," + literal(channel) +" , '"+ escape(trendList) + "', " + mask + ", '" + escape(rules) + "'" + ")";
            con = DBConnectionManager.getConnection();
            Log.debugLogAlways(className, "addNewCustomqueryext", "", "", "Query - " + query);
            pstmt = con.prepareStatement(query);
            pstmt.executeUpdate();
			// Reached only after executeUpdate returns, so a failed insert sends no notice.
			NVMetaDataUpdate alert = new NVMetaDataUpdate();
			alert.updateMetaDataChangestream("custom_data", "insert");
            return true;
        } catch (Exception e) {
            Log.stackTraceLog(className, "", "", "", "Exception - ", e);
        }finally{
            closeDBResources(con, pstmt, rs);
        }
        return false;
    }
    
    

    /**
     * Returns one more than the highest id, or -1 on failure. With ids 3 and 7 the result is 8; on
     * an empty table max(id) is SQL NULL, getInt reads it as 0, and the result is 1.
     */
    public int getMaxMaskId() {
        String query = "";
        try {
            query = "select max(id) from NVCustomMetricsMetaDataTable_" + Config.getClientId();
            Log.debugLog(className, "getMaxId", "", "", "query-> " + query);
            con = DBConnectionManager.getConnection();
            pstmt = con.prepareStatement(query);
            rs = pstmt.executeQuery();
                if(rs == null){
                    return 1;
                } else if(rs.next()){
                   return  rs.getInt(1)+1;
                }
        } catch (Exception e) {
            Log.stackTraceLog(className, "", "", "", "Exception - ", e);
        }finally{
            closeDBResources(con, pstmt, rs);
        }
        return -1;
    }

    
    /**
     * Maps every row to an NVCustomDTO; an empty table gives an empty list, a failed query gives
     * null, so callers must tell the two apart.
     */
    public ArrayList<NVCustomDTO> showCustom(){
        ArrayList<NVCustomDTO> list = new ArrayList<NVCustomDTO>();
        String query = "";
        try{  
            query = "select * from NVCustomMetricsMetaDataTable_" + Config.getClientId();
            Log.debugLog(className, "showapur", "", "", "query-> "+ query);
            con = DBConnectionManager.getConnection();
            pstmt = con.prepareStatement(query);
            rs = pstmt.executeQuery();
                if(rs == null){
                    return null;
                } else {
                    while(rs.next()){
                        NVCustomDTO customDto = new NVCustomDTO();
                        customDto.setId(rs.getInt("id"));
                        customDto.setName(rs.getString("name"));
                        customDto.setDescription(rs.getString("description"));
                        customDto.setType(rs.getString("type"));
                        customDto.setEncryptflag(rs.getString("encryptflag"));
                        customDto.setChannel(rs.getInt("channel"));
                        customDto.setTrendList((rs.getString("trend_list")));
                        customDto.setTagMask(rs.getInt("tag_mask"));
                        customDto.setRules(rs.getString("rules"));
                        list.add(customDto);
                    }
                }
        }catch(Exception e){
            Log.stackTraceLog(className, "", "", "", "Exception - ", e);
            // The finally block still closes the resources before this null is returned.
            return null;
        }finally{
            closeDBResources(con, pstmt, rs);
        }
        return list;
    }
    
    /**
     * Every id is parsed before a connection is opened, so an entry such as "4,,5" makes idList
     * throw and the method returns -1 without touching the table. Returns 1 even when no row
     * matched.
     */
    public int deleteCustom(String settings) {
        System.out.println("Setting ---:" +settings);
        try {
                String query = "delete from NVCustomMetricsMetaDataTable_" + Config.getClientId() + " where id in ( " + idList(settings) + ")";
                Log.debugLog(className, "deleteCustom", "", "query -- ", query);
                con = DBConnectionManager.getConnection();
                pstmt = con.prepareStatement(query);
                 pstmt.executeUpdate();
				NVMetaDataUpdate alert = new NVMetaDataUpdate();
				
				alert.updateMetaDataChangestream("custom_data", "delete");
                return 1;
        } catch (Exception e) {
            Log.errorLog(className, "deleteCustom", "", "", "exception : " + e);
            Log.stackTraceLog(className, "", "", "", "Exception - ", e);
            return -1;
        } finally {
            closeDBResources(con, pstmt, rs);
        }
}
    
    
    
    /**
     * Applies the same values to every listed id, so "2, 9" becomes "where id in ( 2,9)". Returns
     * 1 after the update and notice, and -1 if parsing, the connection or the update throws.
     */
    public int updateCustom(String name, String description, String type, String encryptFlag, String id, String trendList, String channel, int tagMask, String rules) {
        String query = "";
        Log.debugLog(className, "updateEvents", "", "", "Method starts" + encryptFlag + id);
        try {
            // Here description goes through escape, unlike in addCustom; type and channel use
            // literal, so null sets them to NULL.
            query = "UPDATE NVCustomMetricsMetaDataTable_" + Config.getClientId()
                    + " SET    name ='" + escape(name)
                    + "',  description = '" + escape(description)
                    + "', type = " + literal(type)
                    + ", encryptflag = '" + escape(encryptFlag) 
                    +"', trend_list = '" + escape(trendList)
                    + "',channel = " + literal(channel) + ", tag_mask = " + tagMask +", rules = '"+escape(rules)  
                    + "' where id in ( " + idList(id) + ")";
            con = DBConnectionManager.getConnection();
            Log.debugLog(className, "updatecustom", "", "", "query-> " + query);
            pstmt = con.prepareStatement(query);
            pstmt.executeUpdate();
			NVMetaDataUpdate alert = new NVMetaDataUpdate();
			alert.updateMetaDataChangestream("custom_data", "update");
            return 1;
        } catch (Exception e) {
            Log.stackTraceLog(className, "", "", "", "Exception - ", e);
        } finally {
            closeDBResources(con, pstmt, rs);
        }
        return -1;
    }
 
}
