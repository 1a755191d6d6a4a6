/*
 * Static helpers for query code: closing JDBC resources, post-processing URI-encoded text,
 * formatting numbers to two decimals, and building a month-based sub-client id from a time range.
 * The methods are independent and share only the class name used in log calls; the errors they
 * catch are logged or replaced by a fallback value.
 */
package com.dorrerio.nv.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NVQueryUtils 
{   
  static  String className = "NVQueryUtils";
     
  /**
   * Closes statement, result set and connection in that order, skipping nulls and an already
   * closed connection; all three share one try, so an SQLException from one close leaves the later
   * ones unclosed.
   */
  public static void closeDBResources(Connection conn, PreparedStatement pst, ResultSet rs) 
  {
    try
    {
      if (pst != null) pst.close();
      if (rs != null) rs.close();
      if(conn != null && !conn.isClosed()) conn.close();
    } catch (SQLException e)
    {
      Log.stackTraceLog(className, "closeDBResources", "", "", "Exception-", e);
    }
    Log.debugLog(className, "closeDBResources", "", "", "Close all connections");
  }
  
  /**
   * Post-processes NVUtils.encodeAll output: '+' becomes %20 and the escapes %21, %27, %28, %29
   * and %7E are turned back into ! ' ( ) ~. If anything throws, the input is returned unencoded.
   */
  public static String encodeURIComponent(String secureURIData)
  {
    String encodedURIData = null; 
    try
    {
      encodedURIData =  NVUtils.encodeAll(secureURIData).replaceAll("\\+", "%20")
                .replaceAll("\\%21", "!")
                .replaceAll("\\%27", "'")
                .replaceAll("\\%28", "(")
                .replaceAll("\\%29", ")")
                .replaceAll("\\%7E", "~");
    }catch(Exception e)
    {
     encodedURIData = secureURIData; 
    }
    
    return encodedURIData;
  } 
  
  /**
   * Formats the number with two decimals; null, empty, the text "null" and unparsable input all
   * give "0.00". For example "5" gives "5.00" and "3.14159" gives "3.14".
   */
  public static String mathRound(String numParam)
  {
   
   double numDouble = 0.0;
   
   try
   {
     if(numParam != null && !numParam.equals("") && !numParam.equals("null"))
       numDouble = Double.parseDouble(numParam);
   }
   catch(Exception e)
   {
     numDouble = 0.0;
     Log.stackTraceLog(className, "", "", "", "Exception - ", e);
   }
   DecimalFormat df = new DecimalFormat("#0.00");
   return  df.format(numDouble);
  }

  /**
   * startT and endT plus Config.getCavEpochDiff() are taken as seconds and formatted in the
   * default time zone. If both fall in the same month of the same year the id is
   * month_year_clientId, e.g. month 07 gives "07_" then the four-digit year, "_" and the client
   * id; otherwise, or on an exception, null is returned.
   */
  public static String getSubClientId(long startT, long  endT)
  {
    Log.debugLog(className, "getSubClientId", "", "", "startT:"+startT+" endT:"+endT);
    String SCId = null;
    try 
    {
      long diff = Config.getCavEpochDiff();
      DateFormat simpleDateFormat;
      simpleDateFormat =  new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
      String startTdate = simpleDateFormat.format(new Date((startT + diff) * 1000L));
      String endTdate = simpleDateFormat.format(new Date(((endT+diff) * 1000L)));
      String startMonth = startTdate.split(" ")[0].split("/")[1];
      String startYear = startTdate.split(" ")[0].split("/")[0];
      String endMonth = endTdate.split(" ")[0].split("/")[1];
      String endYear = endTdate.split(" ")[0].split("/")[0];
      
      // If Start and End time are in the same month and year
      if(startMonth.equals(endMonth) && startYear.equals(endYear))
      {
        SCId = startMonth+"_"+startYear+"_"+Config.getClientId();  
      }
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
    }
    
    return SCId;
  }
}
