/*
 * Builds the crash list for one mobile-app session within a date range. It joins the per-client
 * native crash table with the mobile session table on sid. The start and end dates are converted
 * to the stored timestamp scale before querying. Each row is turned back into display values:
 * crash time in milliseconds, a formatted session start, a manufacturer name and an application
 * name looked up by id.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVDataContainer;
import com.dorrerio.nv.db.NVReportQuery;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.ExecutionDateTime;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;
import com.dorrerio.nv.webapi.model.NVCrashRequestPageDTO;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class NVCrashTab extends NVReportUtilityService
{
  private String className = "NVCrashTab";
  /**
   * Used once per result row to turn an application id into its name.
   */
  NVRestService nvRestService = new NVRestService();
  NVQueryTable nvquerytable = new NVQueryTable();
  private NVReportQuery nvReportQuery;
  private Connection con;
  private PreparedStatement pstmt;
  private PreparedStatement pstmtCount;
  private ResultSet rs;
  private ResultSet rsCount;
  
/**
 * Returns the crash DTOs for the session. Rows gathered before a failure are still returned, and
 * the result is null only when the result set itself is null.
 */
public ArrayList<NVCrashRequestPageDTO> getCrashTabDetails(String fromDate, String toDate, String sid)
  {
        ArrayList<NVCrashRequestPageDTO> pageCrashList = new ArrayList<NVCrashRequestPageDTO>();
        NVUtils nvutils = new NVUtils();
    try
    {
        
       long cavEpochDiff = Config.getCavEpochDiff();
      String query = "";
      String locationname = "";
      long starttimeinlongformat = 0L;
      long endtimeinlongformat = 0L;
      
      // Dates are parsed as "MM/dd/yy HH:mm:ss" in the system time zone, turned into seconds and
      // shifted by cavEpochDiff. For example, 1,000,000 s with a diff of 100 s gives a stored
      // value of 999,900.
      starttimeinlongformat = (ExecutionDateTime.convertFormattedDateToMilliscond(fromDate, "MM/dd/yy HH:mm:ss" , ExecutionDateTime.getSystemTimeZoneUTCOffset())/1000)-cavEpochDiff;
         endtimeinlongformat = (ExecutionDateTime.convertFormattedDateToMilliscond(toDate, "MM/dd/yy HH:mm:ss" , ExecutionDateTime.getSystemTimeZoneUTCOffset())/1000)-cavEpochDiff;
                
      // The sid is parsed as a BigInteger before it is placed into the SQL text, so a non-numeric
      // sid throws and the method returns the still-empty list.
      query="select * from nvnativeappcrashtable_"+Config.getClientId()+" d join rumsessiontablemobileapp_"+Config.getClientId()+ " e " + 
          "on e.sid = d.sid where d.timestamp >= " + starttimeinlongformat + " and d.timestamp <= " + endtimeinlongformat +" and e.sid ="+ new BigInteger(sid.trim()).toString();
        con = DBConnectionManager.getConnection();

        String[] table = {"nvnativeappcrashtable","rumsessiontablemobileapp"};
        
        Log.debugLogAlways(className, "showcrashtab", "", "", "query-> " + query);
        // The statement that runs is whatever getStnQuery produces from this query, the time range
        // and the two base table names.
        pstmt =con.prepareStatement(nvquerytable.getStnQuery(query,starttimeinlongformat, endtimeinlongformat, table));   
        PreparedStatement pstmtCount=null;
        rs = pstmt.executeQuery(); 
      if(rs==null)
      {
      return null;
      }
      while(rs.next())
      {
          NVCrashRequestPageDTO pageRequestDto = new NVCrashRequestPageDTO();
          pageRequestDto.setSid(rs.getString("sid"));
          pageRequestDto.setFunctionName(rs.getString("functionname"));
          pageRequestDto.setExceptionName(rs.getString("exceptionname"));
          pageRequestDto.setExceptionMessage(rs.getString("exceptionmessage"));
          pageRequestDto.setSymbolicated(rs.getString("symbolicatedordeobfuscated"));
          pageRequestDto.setCrashReport(rs.getString("crashreport"));
          // Reverses the conversion used for the range: adding cavEpochDiff back to the stored
          // seconds and multiplying by 1000 gives epoch milliseconds.
          pageRequestDto.setCrashTime((cavEpochDiff + Long.parseLong(rs.getString("timestamp")))*1000);
          pageRequestDto.setCrashedFile(rs.getString("filename"));
          pageRequestDto.setDeviceManufacturer(NVDataContainer.loadManufactureData("data", rs.getString("devicemanufacturer"), ""));
          pageRequestDto.setOs(rs.getString("os"));
          pageRequestDto.setChannelid(rs.getString("channel"));
          pageRequestDto.setLocation(rs.getString("locationid"));
          pageRequestDto.setMobileappversion(rs.getString("applicationversion"));
          // Column 17 is read by position from the joined "select *", so it depends on the column
          // order of both tables. It is expected to hold a stored-scale epoch value for the
          // session start.
          pageRequestDto.setSessionstarttime(NVUtils.setDateFormatWithEpoch("HH:mm:ss MM/dd/yy", Long.parseLong(rs.getString(17))));
          String appid = rs.getString("applicationid"); 
          pageRequestDto.setApplication(nvRestService.getApplicationNameDetails(appid));
          pageCrashList.add(pageRequestDto);
      }
      return pageCrashList;
      
    }
    catch (Exception ex)
    {
      Log.stackTraceLog(className, "getCrashDetails", "", "", "Exception :- ", ex);
      return pageCrashList ;
    }
    finally
    {
        closeDBResources (con, pstmt, rs);
    }
  }
 
}
