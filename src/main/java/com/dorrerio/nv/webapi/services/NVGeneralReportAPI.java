/*
 * Builds a general report response from a saved custom report definition. It checks the report
 * name and the dd/MM/yyyy dates, then reads the report's .crq JSON text from the work
 * environment's customreports directory. It appends a queryArg object (start and end time in
 * milliseconds, bucket hours) to that JSON and resolves the channel. The result goes to
 * NVCustomQueryBuilder. On failure the method returns a JSONObject that holds only errorString,
 * and that message is reset before each stage, so it names the stage that failed.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVCustomQueryBuilder;
import com.dorrerio.nv.db.NVReportQuery;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.ExecutionDateTime;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class NVGeneralReportAPI {
  public JSONObject getGeneralReportAPI(String startDate, String endDate, Boolean showFormattedFileSize, String bucketMode, String channelName, String reportName) {
    JSONObject jsonObject = new JSONObject();
    String jsonString = "";
    JSONParser parser = new JSONParser();
    JSONObject jsonObjectQuery = new JSONObject();
    try{
      try{
        if(reportName == null){
            Log.stackTraceLog("NVRestResource", "getGeneralReportData", "", "", "Exception - ", new Exception ("Report Name not Found"));
            jsonObject.put("errorString", "Report Name Not Found");
            return jsonObject;
          }  
         // query for startDateTime and endDateTime format must be correct.
          boolean isStartDateValid = NVUtils.validateDateTime(startDate, "dd/MM/yyyy");
          boolean isEndDateValid = NVUtils.validateDateTime(endDate, "dd/MM/yyyy");
          if(!isStartDateValid || !isEndDateValid) {
            Log.stackTraceLog("NVRestResource", "getGeneralReportData", "", "", "Exception - ", new Exception ("Invalid DateTime"));
            jsonObject.put("errorString", "Invalid DateTime");
            return jsonObject;  
          }
          jsonObject = new JSONObject();
          // Preset so that a failure while resolving or reading the file returns this message.
          jsonObject.put("errorString", "Report Not Found/ Invalid Report");
          String reportsPath = Config.getWorkEnvPath()+"/webapps/reports/customreports/";
          // Spaces become underscores, so "Daily Sales" resolves to reportsPath +
          // "Daily_Sales.crq".
          String fileName = reportsPath + reportName.replace(" ", "_") + ".crq";
          Log.debugLog("NVRestResource", "getGeneralReportData", "", "", "Report path - "+fileName);
          String reportsDirPath = new File(reportsPath).getCanonicalPath();
          // Canonical paths reject names that resolve outside customreports, such as "../x".
          // Adding the separator stops a sibling directory whose name starts with the same prefix
          // from matching.
          if (!new File(fileName).getCanonicalPath().startsWith(reportsDirPath + File.separator)) {
            Log.stackTraceLog("NVRestResource", "getGeneralReportData", "", "", "Exception - ", new Exception ("Invalid Report Name"));
            return jsonObject;
          }
          try (BufferedReader br = new BufferedReader(new FileReader(fileName))) {
            StringBuilder sb = new StringBuilder();
            String line = br.readLine();  
            while (line != null) {  
                // Lines are joined without newlines, so the JSON text must not rely on line
                // breaks.
                line = line.replace("%26", "&");    // convert encoded '&' back to '&'
                sb.append(line);    
                line = br.readLine();  
            }
            jsonString = sb.toString();
            if (Log.getDebugLevel() > 4) //When log level more then 4 than add log for debugLevel
              Log.debugLog("NVRestResource", "getGeneralReportData", "", "", "jsonString - "+jsonString);
          }  
        }catch(Exception e){
          Log.stackTraceLog("NVRestResource", "getGeneralReportData", "", "", "Exception - ", e);
          return jsonObject;
        }
        jsonObject = new JSONObject();
        jsonObject.put("errorString", "Invalid URL Format");
        int bucketHrs = 0;
        int bucketType = 0;
        // A null bucketMode throws NullPointerException, which the outer catch returns as "Invalid
        // URL Format". On an unknown mode both values stay 0, errorString becomes "Invalid
        // BucketMode" and processing continues.
        switch(bucketMode){
          case "Complete" :
            bucketHrs = 0;
            bucketType = 0;
            break;
          case "Hourly" :
            bucketHrs = 1;
            bucketType = 1;
            break;
          case "Daily" :
            bucketHrs = 24;
            bucketType = 2;
            break;
          case "Weekly" :
            bucketHrs = 24 * 7;
            bucketType = 3;
            break;
          case "Monthly" :
            // A month is taken as 30 days, which is 720 hours.
            bucketHrs = 24 * 30;
            bucketType = 4;
            break;
          default :
            jsonObject.put("errorString", "Invalid BucketMode");
            break;
        }
        Long queryString_startTime, queryString_endtime;
        String sTime = startDate;
        String eTime = endDate;
        //ConvertStringDateInMillis
        queryString_startTime = ExecutionDateTime.convertFormattedDateToMilliscond(sTime, "dd/MM/yyyy", ExecutionDateTime.getSystemTimeZoneUTCOffset());
        queryString_endtime = ExecutionDateTime.convertFormattedDateToMilliscond(eTime, "dd/MM/yyyy", ExecutionDateTime.getSystemTimeZoneUTCOffset());      
        String Key_Word = "\"queryArg\":{\"startTime\":"+queryString_startTime+", \"endTime\":"+queryString_endtime+", \"bucketHrs\":"+bucketHrs+" } ";
        char comma = ',';
        String replaceValue = comma + Key_Word + "";
        // insert the query arguments before the closing character of the report json
        jsonString = jsonString.substring(0, jsonString.length() - 1) + replaceValue + jsonString.charAt(jsonString.length() - 1);
        if (Log.getDebugLevel() > 4) //When log level more then 4 than add log for debugLevel
          Log.debugLog("NVRestResource", "getGeneralReportData", "", "", "jsonString response - "+jsonString);
        int channelType = -1;
         // "All" maps to -2. Any other name is looked up, and -1 means no matching channel. A null
         // name throws, and the outer catch handles it.
         if (!channelName.equals("All")){ 
           channelType = new NVReportQuery().getChannelId(channelName);
           if (channelType == -1)
             { jsonObject.put("errorString", "Invalid ChannelName"); return jsonObject;}
        } else
        channelType = -2;
         try {
           // The builder gets the same millisecond range, the size-format flag, the bucket type
           // code (0 to 4) and the channel id. Its JSON is returned unchanged.
           jsonObjectQuery = new NVCustomQueryBuilder(queryString_startTime, queryString_endtime, showFormattedFileSize, bucketType, channelType).createQueryJson(jsonString);      
           Log.debugLog("NVRestResource", "getGeneralReportData", "", "", "jsonObject - "+jsonObjectQuery);
           return jsonObjectQuery;
        }catch(Exception e ){
          Log.stackTraceLog("NVRestResource", "getGeneralReportData", "", "", "Exception - ", e);
          return jsonObject;
        }  
    }catch (Exception ex) {
      // Catches failures outside the inner try blocks, such as a null bucketMode or channelName or
      // an empty definition. It returns the errorString set most recently.
      Log.stackTraceLog("NVRestResource", "getGeneralReportData", "", "", "Exception - ", ex);
      return jsonObject;
    }     
  }
}
