/*
 * Turns comma-separated "key:value" filter strings from web requests into SQL WHERE fragments or
 * NVReportQuery settings, and runs the database lookups behind several crash and mobile-session
 * endpoints. Every filter parser splits on commas, then on colons, switches on the lowercased key
 * and appends a clause that starts with a space, quoting string values through escapeLiteral and
 * resolving names to ids through NVReportQuery. Query methods add the client ID to each table
 * name, take a connection from DBConnectionManager and map rows into DTOs or JSON. The connection,
 * statement and result set are instance fields, so every call on one instance writes the same
 * three fields.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVDataContainer;
import com.dorrerio.nv.db.NVQueryStrings;
import com.dorrerio.nv.db.NVReportQuery;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVQueryUtils;
import com.dorrerio.nv.util.NVUtils;
import com.dorrerio.nv.webapi.db.NVDataBaseHandler;
import com.dorrerio.nv.webapi.model.NVAppNameandVersion;
import com.dorrerio.nv.webapi.model.NVGoalDTO;
import com.dorrerio.nv.webapi.model.NVRestStructure;
import com.dorrerio.nv.webapi.model.NVSessionAppCrashDTO;

import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class NVRestService {

  /**
   * Tag passed as the class argument of every Log call in this class.
   */
  private static String className = NVRestService.class.getSimpleName();

  /**
   * Created once in the constructor. Every call to getCrashRequestDetails reuses the same
   * NVRestStructure, so a field set by one call stays on the object until a later call overwrites
   * it.
   */
  private NVDataBaseHandler nvDataBaseHandler = null;
  private NVRestStructure nvRestStructure = null;
  private NVReportQuery nvReportQuery;
  /**
   * Shared by getApplicationDetails, getApplicationNameDetails, getlptabledata and getTerminalId,
   * each of which assigns a new connection here on entry.
   */
  private Connection con;
  private ResultSet rs;
  private PreparedStatement pstmt;
  /**
   * An empty string means not loaded yet; getClientId fills it on first use and returns the cached
   * value after that.
   */
  private String clientID = "";
  /**
   * Used only by getApplicationDetails to rewrite its session query for the requested time range.
   */
  private NVQueryTable nvquerytable = null;
  /**
   * Builds the helper objects only; no database work happens until a query method is called.
   */
  public NVRestService(){
    nvDataBaseHandler = new NVDataBaseHandler();
    nvRestStructure = new NVRestStructure();
    nvquerytable = new NVQueryTable();
  }
  
  /**
   * This method is used to prepare WHERE cause of query according to the applied filter to get session pages.
   * Filters will be apply in below format
   * {session:d1d1717c18b14c3a89d446ee04cb8b54,pageinstance:1},{session:d1d1717c18b14c3a89d446ee04cb8b54,pageinstance:2}......
   * @param filterCriteria
   * @param startTime
   * @param endTime
   * @return
   */
  private String parseSessionPageFilterCriteria(String filterCriteria, long startTime, long endTime) {
    
    // Each clause added below begins with " and ", so the result can follow an existing WHERE
    // condition directly. It stays empty when filterCriteria is null.
    String remappedFilterCriteria = "";
    String[] filterCriList = null;
    String filter = null;
    String eventId = "";
    String eventData = "";
    String eventList = "";
    
    // Converts milliseconds to whole seconds and subtracts the configured epoch offset. For
    // example, 1600000000500 ms becomes 1600000000 (integer division drops the 500 ms), minus
    // Config.getCavEpochDiff(). Only the customfilter clause uses these values.
    long st = startTime/1000 - Config.getCavEpochDiff();
    long et = endTime/1000 - Config.getCavEpochDiff();

    Log.debugLog(className, "parseSessionFilterCriteria", "", "", " ");
    // A fresh NVReportQuery for each call. It resolves names to ids, and it carries the custom
    // filter array from the JSON step below to the "customfilter" case of the switch.
    NVReportQuery nvQuery = new NVReportQuery();
    
    NVQueryStrings nvQueryStrings = new NVQueryStrings();
    
    // Entries are split on commas, so a value that contains a comma is cut off and its tail
    // becomes a separate, malformed entry.
    if (filterCriteria != null) {
      if (filterCriteria.contains(",")) {
        filterCriList = filterCriteria.split(",");
      } else {
        filterCriList = new String[1];
        filterCriList[0] = filterCriteria;
      }
      
      String key = "", val = "", upperBound = "", lowerBound = "", pageName = "";

      Log.debugLog(className, "parseSessionFilterCriteria0", "", "", " ");
      
      for (int i = 0; i < filterCriList.length; i++) {
        key = filterCriList[i].split(":")[0].toLowerCase().trim();
        val = filterCriList[i].split(":")[1].trim();
        Log.debugLog(className, "parseSessionFilterCriteria0", "", "", " key :" + key + "val " + val);
        // The customfilter entry is handled in two steps. This block stores the parsed JSON in
        // nvQuery, and the switch case of the same name then reads it back to build the clause.
        // The store must happen first for the case to see this entry's data.
        if (key.equals("customfilter")) {
          JSONParser jparser = new JSONParser();

          try {
            // Expects URL-encoded JSON of the form {"operator":..., "filters":[{filterName, opr,
            // val, type, clientdataid, dvalue}, ...]}. Every field is cast to String, so a numeric
            // JSON value throws ClassCastException and falls into the catch below.
            JSONObject jsonobject = (JSONObject) jparser.parse(java.net.URLDecoder.decode(val));
            JSONArray jarray = new JSONArray();
            jarray = (JSONArray) jsonobject.get("filters");
            String customData[][] = null;
            // With an empty "filters" array nothing is stored. A missing "filters" key gives a
            // null jarray, and the NullPointerException is caught below.
            if (jarray.size() > 0) {

              // Row 0 holds only the combining operator, in column 0. Each filter takes one row
              // from row 1 onward, so two filters give a 3x6 array.
              customData = new String[jarray.size() + 1][6];
              int row = 1;
              customData[0][0] = (String) jsonobject.get("operator");
              for (int indexval = 0; indexval < jarray.size(); indexval++, row++) {
                JSONObject obj = (JSONObject) jarray.get(indexval);
                customData[row][0] = (String) obj.get("filterName");
                customData[row][1] = (String) obj.get("opr");
                customData[row][2] = (String) obj.get("val");
                customData[row][3] = (String) (obj.get("type"));
                customData[row][4] = (String) obj.get("clientdataid");
                customData[row][5] = (String) obj.get("dvalue");

              }
              nvQuery.setAppliedCustomData(customData);
            }
          } catch (Exception ex) {
            // Parse failures are only printed. The switch still runs its customfilter case with
            // whatever nvQuery holds.
            System.out.println("exception " + ex);
          }
        }

        switch (key) {

          case "channel":
            // For mobile and web there are different channels, so both tables are filtered on the channel
            remappedFilterCriteria += " and a.channel =  " + nvQuery.getChannelId(val) + " and b.channel = "+ nvQuery.getChannelId(val);
          break;

          case "transactionid":
            // Values placed inside quotes go through escapeLiteral, so an embedded single quote is
            // doubled. Numeric keys such as sessionid and pageinstance are appended exactly as
            // received.
            remappedFilterCriteria += " and transactionid = '" + escapeLiteral(val) + "'";
          break;
          
          case "sessionid":
            remappedFilterCriteria += " and b.sid = " + val;
          break;
          
          case "pageinstance":
            remappedFilterCriteria += " and b.pageinstance = " + val;
          break;
          
          case "page":
            remappedFilterCriteria += " and b.pageid = " + nvQuery.getPageId(val);
          break;
          
          case "pageurl":
            remappedFilterCriteria += " and b.url LIKE '%" + escapeLiteral(val) + "%'";
          break;
          
          case "referrerurl":
            remappedFilterCriteria += " and b.referrer LIKE '%" + escapeLiteral(val) + "%'";
          break; 
          
          case "pageloadtime":
            // Range form: "<>100 500" gives lowerBound "100" and upperBound "500", which produces
            // " and b.timetoload >= 100 and b.timetoload <= 500". Any other value must carry its
            // own operator, for example "> 2000" gives " and b.timetoload > 2000".
            if(val.contains("<>")){
              lowerBound = val.split(" ")[0].replace("<>", "");
              upperBound = val.split(" ")[1];
              remappedFilterCriteria += " and b.timetoload >= " + lowerBound + " and b.timetoload <= " + upperBound ;
            }else{
              remappedFilterCriteria += " and b.timetoload " + val;
            }
          break;
          
          case "domcompletetime":
            if(val.contains("<>")){
              lowerBound = val.split(" ")[0].replace("<>", "");
              upperBound = val.split(" ")[1];
              remappedFilterCriteria += " and b.timetodomcomplete >= " + lowerBound + " and b.timetodomcomplete  <= " + upperBound ;
            }else{
            remappedFilterCriteria += " and b.timetodomcomplete " + val;
            }
          break;
          
          // backendtime, networktime and frontendtime are checked against the columns
          // InterestingPageFlag, responsetime and domtime, and val supplies both the operator and
          // the operand.
          case "backendtime":
            remappedFilterCriteria += " and b.InterestingPageFlag " + val;
          break;
          
          case "networktime":
            remappedFilterCriteria += " and b.responsetime " + val;
          break;
          
          case "frontendtime":
            remappedFilterCriteria += " and b.domtime " + val;
          break;
          
          case "perceivedrendertime":
            // Uses the same "<>low high" range form as pageloadtime, but checks the
            // b.flowpathinstance column.
            if(val.contains("<>")){
            lowerBound = val.split(" ")[0].replace("<>", "");
            upperBound = val.split(" ")[1];
            remappedFilterCriteria += " and b.flowpathinstance >= " + lowerBound + " and b.flowpathinstance  <= " + upperBound ;
            }else{
            remappedFilterCriteria += " and b.flowpathinstance " + val;
          }
          break;

          case "events":
            // Pipe-separated ids become a comma list for the IN clause added after the loop. For
            // example, "3|7" gives " AND eventid IN (3,7)".
            eventList = val.replaceAll("\\|", ",");
          break;
          
            
          case "dominteractivetime":
            if(val.contains("<>")){
            lowerBound = val.split(" ")[0].replace("<>", "");
            upperBound = val.split(" ")[1];
            remappedFilterCriteria += " and b.dominteractivetime >= " + lowerBound + " and b.dominteractivetime  <= " + upperBound ;
          }else{
            remappedFilterCriteria += " and b.dominteractivetime " + val;
          }
          break;

          case "loadeventtime":
            remappedFilterCriteria += " and b.loadeventtime " + val;
          break;
          
          case "contentloadtime":
            remappedFilterCriteria += " and b.contentloadtime " + val;
          break;
          
          case "cookie":
            remappedFilterCriteria += " and b.cookie LIKE '%" + escapeLiteral(val) + "%'";
          break;
          
          case "serviceurl":
            // Every literal "j12" in the value is replaced by "#". The result is then
            // percent-encoded by encodeURIComponent, so the LIKE compares against the encoded
            // text.
            remappedFilterCriteria += " and b.url LIKE '%" + escapeLiteral(encodeURIComponent(val.replaceAll("j12", "#"))) + "%'";
          break;

          case "redirectioncount":
            remappedFilterCriteria += " and b.redirectioncount " + val;
            break;
            
          case "redirectionduration":
            remappedFilterCriteria += " and b.redirectionduration " + val;
            break;
            
          case "cachelookuptime":
            remappedFilterCriteria += " and b.cachelookuptime " + val;
            break;
          
          case "fetchtime":
            remappedFilterCriteria += " and b.fetchtime " + val;
          break;
                  
          case "dnstime":
            remappedFilterCriteria += " and b.dnstime " + val;
          break;
          
          case "connectiontime":
            remappedFilterCriteria += " and b.connectiontime " + val;
          break;
          
          case "secureconnectiontime":
            remappedFilterCriteria += " and b.secureconnectiontime " + val;
          break;
          
          case "firstbytetime":
            
            // The value is "<operator> <seconds>", and the number is scaled to thousandths. ">
            // 1.5" becomes " and b.firstbytetime > 1500.0", because concatenating a Double keeps
            // its decimal part.
            String[] brekupVal = val.split(" ");
            Double dval = Double.parseDouble(brekupVal[1]);
            remappedFilterCriteria += " and b.firstbytetime " + brekupVal[0] + " " + (dval*1000);
          break;
          
          case "unloadtime":
            remappedFilterCriteria += " and b.unloadtime " + val;
            break;
          
          case "device":
            remappedFilterCriteria += " and devicetype= '" + escapeLiteral(val) + "'";
          break;
          
          case "storeid":
            remappedFilterCriteria += " and storeid=" + val;
          break;
         
          case "storename":
    
             remappedFilterCriteria += " and storeid=" + nvQuery.getConvertStoreNameToId(val);
          break;
          
          case "associateid":
            remappedFilterCriteria += " and ff1=" + val;
          break;
          
          case "terminalid":
            remappedFilterCriteria += " and terminalid=" + val;
          break;
          
          case "platform":
            // "name-version" matches the platform by name and the version by prefix. "Windows-10"
            // gives platform LIKE '%WINDOWS%' AND mobileosversion LIKE '10%'. Upper-casing applies
            // only to Windows in the dashed form, but to both Windows and Android in the plain
            // form. Only the first two dash-separated parts are used.
            if (val.contains("-")) {
                String[] mobileData = val.split("-");
                if (mobileData[0].trim().equals("Windows")) {
                  remappedFilterCriteria += " AND platform LIKE '%" + escapeLiteral(encodeURIComponent(mobileData[0].trim()).toUpperCase()) + "%' AND mobileosversion LIKE '" + escapeLiteral(mobileData[1]) + "%'";
                } else {
                  remappedFilterCriteria += " AND platform LIKE '%" + escapeLiteral(encodeURIComponent(mobileData[0].trim())) + "%' AND mobileosversion LIKE '" + escapeLiteral(mobileData[1]) + "%'";
                }
            } else if (val.equals("Windows") || val.equals("Android")) {
                remappedFilterCriteria += " AND platform LIKE '%" + escapeLiteral(encodeURIComponent(val.trim()).toUpperCase()) + "%'";//query fires on Upper Case Value
            } else {
              remappedFilterCriteria += " AND platform LIKE '%" + escapeLiteral(encodeURIComponent(val.trim())) + "%'";
            }
          break;
                
          case "locationid":
            remappedFilterCriteria += " and locationid=" + val;
          break;
          
          case "screenresolution":
            remappedFilterCriteria += " and screenresolution=" + nvQuery.getScreenResolutionId(val);
          break;
          
          case "browser":
            remappedFilterCriteria += " and browserid=" + nvQuery.getBrowserId(val);
          break;
          
          case "loginid":
            // The SQL takes the second dot-separated part of the stored loginid, decodes it from
            // Base64 as UTF-8, reverses it, and matches val as a substring.
            remappedFilterCriteria += " and reverse(convert_from(decode(split_part(loginid,'.',2), 'BASE64'),'UTF-8')) like '%" + escapeLiteral(val) + "%'";
          break;
          
          case "clientip":
            remappedFilterCriteria += " and clientip= '" + escapeLiteral(val) + "'";
          break;
          
          case "host":
            remappedFilterCriteria += " and b.hostname LIKE '%" + escapeLiteral(val) + "%'";
          break;
          
          case "usersegment":
            // Segment ids are separated by "r12" and parsed as int. A non-numeric id throws
            // NumberFormatException out of this method. NVUtils.getSegmentList combines the ids
            // with the mask values from NVDataContainer to build the IN list.
            int[] segmentIds=null;
            int[] memberArray= null;
            
            
            memberArray = NVDataContainer.getUserSegmentMaskValue();
            if(val.contains("r12")){
              String[] usersegmentids = val.split("r12");
              segmentIds = new int[usersegmentids.length];
              for(int j = 0; j < usersegmentids.length; j++){
                segmentIds[j] = Integer.parseInt(usersegmentids[j]);
              }
            }else{
              segmentIds = new int[1];
              segmentIds[0] = Integer.parseInt(val);
            }
            String bitSet = NVUtils.getSegmentList(memberArray, segmentIds);
            
            remappedFilterCriteria += " AND segmentmask IN ( " + bitSet+ " )";
          break;
          
          case "clientsessionid":
            remappedFilterCriteria += " and a.clientsessionid1 = '" + escapeLiteral(val) + "' ";
            break;

          case "connectiontype":
            remappedFilterCriteria += " and contype =" + nvQuery.getAccessId(val);
            break;

         case "navigationtype":
          // Only the exact value "soft" selects navtype 254. Any other value selects every other
          // navtype.
          if(val.equals("soft")) {
            remappedFilterCriteria += " and b.navtype = 254 ";
          }else{
           remappedFilterCriteria += " and b.navtype != 254 ";
          }
         break;
           
       case "customfilter":
          // Reads the array stored by the JSON step above and builds its clause with the
          // epoch-adjusted st and et.
          String[][] appliedCustomData = nvQuery.getAppliedCustomData();
          remappedFilterCriteria += nvQueryStrings.createDataFilterListQueryEx(appliedCustomData, st, et, true);
          
       break;

       case "funnelpage":
          remappedFilterCriteria += " and pageid = " + nvQuery.getPageId(val);
        break;

       case  "eventid":
          // eventid and eventdata are only recorded here, and their clauses are added after the
          // loop. If a key appears more than once, the last value wins.
          eventId = val;
          Log.debugLog(className,"parseSessionFilterCriteria0","","", " eventid"+eventId);
       break;

       case  "eventdata":
          // The value is URL-decoded and its backslashes doubled. escapeLiteral then doubles
          // quotes when the clause is built.
          eventData = java.net.URLDecoder.decode(val).replace("\\", "\\\\");
          Log.debugLog(className,"parseSessionFilterCriteria0","","", " eventdata"+eventData);
       break;

       default:
         // An unknown key is logged and skipped, and the remaining entries are still processed.
         Log.errorLog(className, "parseSessionPageFilterCriteria", "", "", "Wrong key: " + key);
      }
    }
    // Both an empty value and the literal text "null" count as absent.
    if(!eventId.equals("") && !eventId.equals("null")){
       remappedFilterCriteria += " and eventid = "+eventId;
    }
    if(!eventData.equals("") && !eventData.equals("null")){
       // The pattern has a leading wildcard only, so it matches eventdata values that end with the
       // given text.
       remappedFilterCriteria += " and eventdata LIKE '%"+ escapeLiteral(eventData) + "'";
    }
    // Added after any single eventid clause, so both conditions can apply together.
    if(!eventList.equals("")){
       remappedFilterCriteria += " AND eventid IN ("+eventList+")";
    }
     
  }
    Log.debugLog(className,"parseSessionFilterCriteria0","","", " queryFilter"+remappedFilterCriteria);
    return remappedFilterCriteria;
}
  
  /**
 * This method is used to prepare NVReportQuery which contains all applied filter such as Enterpage,exitpage,location,browser,
 * screesize,Channel,device type,loginid,page count,time to load,time to dom complete etc.
 * @param filterCriteria
 * @param query
 * @return
 */
private NVReportQuery parseSessionFilterCriteria(String filterCriteria, NVReportQuery query) {
    // Unlike the other parsers, this one builds no SQL. It stores each filter on the passed query
    // as a "prefix:value" string and returns the same object. Null filterCriteria leaves the query
    // unchanged.
    String[] filterCriList = null;
    String filter = null;

    Log.debugLog(className, "parseSessionFilterCriteria", "", "", " filterCriteria: " + filterCriteria);
    
    if (filterCriteria != null) {
      if (filterCriteria.contains(",")) {
        filterCriList = filterCriteria.split(",");
      } else {
        filterCriList = new String[1];
        filterCriList[0] = filterCriteria;
      }
      String key = "", val = "", firstPageExitPage = "", lastPageEntryPage = "", pageName = "";

      Log.debugLog(className, "parseSessionFilterCriteria0", "", "", " key :" + key + "val " + val);
      
      for (int i = 0; i < filterCriList.length; i++) {
        // Uses the same split rules as the page parser: the value is the second colon piece, and
        // an entry without a colon throws ArrayIndexOutOfBoundsException.
        key = filterCriList[i].split(":")[0].toLowerCase().trim();
        val = filterCriList[i].split(":")[1].trim();
        Log.debugLog(className, "parseSessionFilterCriteria1", "", "", " key :" + key + "val " + val);
        switch (key) {
          case "entrypage":
            // Page, location, browser, screen-size and channel names are resolved to ids by the
            // query object itself before the prefix is added.
            query.setEntryPageId("0:" + query.getPageId(val));
          break;

          case "exitpage":
            query.setExitPageId("0x:" + query.getPageId(val));
          break;

          case "location":
            query.setLocationId("2:" + query.getLocationId(val));
          break;

          case "browser":
            query.setBrowserId("1:" + query.getBrowserId(val));
          break;

          case "screensize":
            query.setScreenSizeId("4:" + query.getScreenResolutionId(val));
          break;

          case "channel":
            query.setChannelValue("12:" + query.getChannelId(val));
          break;
            
          case "devicetype":
            query.setDeviceType("19:" + val);
          break;

          case "containingpage":
            
            // containingpage and notcontainingpage share one "5:<containing>&<notcontaining>"
            // string, and each case keeps the other half. A half not yet set is the text "null".
            // Containing A then not-containing B gives "5:idsA&null", then "5:idsA&idsB". This
            // relies on the getter returning an empty string when nothing has been set.
            if(!query.getContainingAndNonContainingPageIds().equals("")){
              String[] prviousDATA = query.getContainingAndNonContainingPageIds().split("&");
              query.setContainingAndNonContainingPageIds("5:" + query.getPageIdesFromName(val) + "&" +prviousDATA[1]);
            }else{
              query.setContainingAndNonContainingPageIds("5:" + query.getPageIdesFromName(val) + "&" +null);
            }
            break;

          case "notcontainingpage":
            if(!query.getContainingAndNonContainingPageIds().equals("")){
              String[] previousData = query.getContainingAndNonContainingPageIds().split("&");
              query.setContainingAndNonContainingPageIds(previousData[0] + "&" +query.getPageIdesFromName(val));
            }else{
              query.setContainingAndNonContainingPageIds("5:" + null + "&" +query.getPageIdesFromName(val));
            }
            break;
            
          case "pageloadtime":
            // Spaces become commas, so "100 500" is stored as "22:100,500". The domomplete case
            // below does the same under its own prefix.
            String pageloadtime = val.replace(" ", ",");
            query.setTimeToLoad("22:" + pageloadtime);
            break;

          case "domomplete":
            String domCopmpleteTime = val.replace(" ", ",");
            query.setTimeToDomComplete("23:" + domCopmpleteTime);
            break;
            
          case "pagecount":
            // Spaces become "#", so "2 5" is stored as "17:2#5".
            String sessioncontaning = val.replace(" ", "#");
            query.setSessionContainingValue("17:" + sessioncontaning);
            break;
          
          case "responsesearch":
            query.setSearchDataValue(val);
            break;
          
          case "specificsid":
            query.setSid(val);
            break;
          
          case "pageurl":
            // pageurl and reffererurl share one "11:<pageurl>r12<referrer>" string in the same way
            // as the page pair above. An unset half is the text "null".
            if(!query.getUrlDataValues().equals("")){
              String[] urldata = query.getUrlDataValues().split("r12");
              query.setUrlDataValues("11:" + val + "r12" + urldata[1]);
            }else{
              query.setUrlDataValues("11:" + val + "r12" + null);
            }
            break;
            
          case "reffererurl":
            if(!query.getUrlDataValues().equals("")){
              String[] urldata = query.getUrlDataValues().split("r12");
              query.setUrlDataValues(urldata[0] + "r12" + val);
            }else{
              query.setUrlDataValues("11:" + null + "r12" + val);
            }
            break;  
          
          case "loginid":
            // getBytes uses the platform default charset, and the Base64 text is stored with the
            // "13:" prefix.
            byte[] encodedBytes = Base64.encodeBase64(val.getBytes());
            String enodedLoginId = new String(encodedBytes);
            query.setEncryptedLoginId("13:"+enodedLoginId);
            break;
            
          case "bpcompleted":
            // bpcompleted and bpbandonment both store val through setAbandonedBPValue. Only the
            // boolean flag they set differs.
            query.setCompletedBP(true);
            query.setAbandonedBPValue(val);
            break;
            
          case "bpbandonment":
            query.setAbandonedBP(true);
            query.setAbandonedBPValue(val);
            break;  
            
            case "bpxitpagelist":
              // bpxitpagelist and sessionexitpagelist share one "7:<bp>#<session>" string, and
              // each case keeps the other half.
              if(!query.getBPExitPage().equals("")){ 
                String[] inputData =  query.getBPExitPage().split("#");
                query.setBPExitPageValue("7:"+val+"#"+inputData[1]);
              }else{
                query.setBPExitPageValue("7:"+val+"#"+null);
              }
              break;
            
          case "sessionexitpagelist":
            if(!query.getBPExitPage().equals("")){
              String[] bpExitData =  query.getBPExitPage().split("#");
              query.setBPExitPageValue(bpExitData[0]+"#"+val);
            }else{
              query.setBPExitPageValue("7:"+null+"#"+val);
            }
            break;
            
            case "exitpageevent":
              // The three page-event keys share one "8:<exit>#<session>#<transit>" string, where
              // "-1" marks an empty slot. On the first of them the other slots start as "-1", for
              // example "8:<ids>#-1#-1".
              query.setExitPageEvent(true);
              if(query.getBPExitPageEvent().equals("")){
                query.setBPExitPageEventValue("8:"+query.getEventIdList(val)+"#"+"-1"+"#"+"-1");
              }else if(!query.getBPExitPageEvent().split("#")[1].equals("-1") && query.getBPExitPageEvent().split("#")[2].equals("-1")){
                query.setBPExitPageEventValue("8:"+query.getEventIdList(val)+"#"+query.getBPExitPageEvent().split("#")[1]+"#"+"-1");
              }else if(query.getBPExitPageEvent().split("#")[2].equals("-1")){
                query.setBPExitPageEventValue("8:"+query.getEventIdList(val)+"#"+"-1"+"#"+query.getBPExitPageEvent().split("#")[2]);
              }else{
                query.setBPExitPageEventValue("8:"+query.getEventIdList(val)+query.getBPExitPageEvent().split("#")[1]+"#"+query.getBPExitPageEvent().split("#")[2]);
              }
              break;
            
              case "sessionexitpageevent":
                query.setSessionExitPageEvents(true);
                if(query.getBPExitPageEvent().equals("")){
                  query.setBPExitPageEventValue("8:"+"-1"+"#"+query.getEventIdList(val)+"#"+"-1");
                }else if(!query.getBPExitPageEvent().split("#")[0].equals("-1") && query.getBPExitPageEvent().split("#")[1].equals("-1")){
                  query.setBPExitPageEventValue(query.getBPExitPageEvent().split("#")[0]+"#"+query.getEventIdList(val)+"#"+"-1");
                }else if(!query.getBPExitPageEvent().split("#")[2].equals("-1") && query.getBPExitPageEvent().split("#")[0].equals("-1")){
                  query.setBPExitPageEventValue("8:"+"-1"+"#"+query.getEventIdList(val)+"#"+query.getBPExitPageEvent().split("#")[1]);
                }else{
                  query.setBPExitPageEventValue("8:"+query.getEventIdList(val)+query.getBPExitPageEvent());
                }
              break;
            
              case "transitpageevent":
                query.setTransitPageEvents(true);
                if(query.getBPExitPageEvent().equals("")){
                  query.setBPExitPageEventValue("8:"+"-1"+"#"+"-1"+"#"+query.getEventIdList(val));
                }else{
                  // The first "#" piece already carries the "8:" prefix, so it is written back
                  // without adding it again.
                  query.setBPExitPageEventValue(query.getBPExitPageEvent().split("#")[0]+"#"+query.getBPExitPageEvent().split("#")[1]+"#"+query.getEventIdList(val));
                }
              break;
          default:
            // An unknown key is logged, and parsing continues with the next entry.
            Log.errorLog(className, "parseSessionFilterCriteria", "", "", "Wrong key: " + key);
        }
      }
    }

    return query;
  }

  /**
 * This method is used to parse filter criteria for flow path.
 * @param filterCriteria
 * @return
 */
private String parseSpecificFlowPathFilterCriteria(String filterCriteria) {
    String[] filterCriList = null;
    String filter = null;
    // Clauses refer to table aliases a and b, so the caller's query must define both. An empty
    // result means no extra condition.
    String remappedFilterCriteria = "";

    if (filterCriteria != null) {
      if (filterCriteria.contains(",")) {
        filterCriList = filterCriteria.split(",");
      } else {
        filterCriList = new String[1];
        filterCriList[0] = filterCriteria;
      }
      String key = "", val = "", firstPageExitPage = "", lastPageEntryPage = "", pageName = "";
      for (int i = 0; i < filterCriList.length; i++) {
        key = filterCriList[i].split(":")[0].toLowerCase().trim();
        val = filterCriList[i].split(":")[1].trim();

        switch (key) {

          case "trnum":
            remappedFilterCriteria += " and a.trnum = " + val;
          break;

          case "ndsessionid":
            // Uses the PostgreSQL array containment operator: a row matches when its
            // flowpathinstances array contains val.
            remappedFilterCriteria += " and b.flowpathinstances @> '{" + val + "}'::bigint[] ";
          break;

          case "pageinstance":
            // A pageinstance of zero or less adds no clause. A non-numeric value throws
            // NumberFormatException.
            if (Integer.parseInt(val.trim()) > 0) {
            remappedFilterCriteria += " and b.pageinstance = " + val;
          }
            break;
          
          case "nvsessionid":
            remappedFilterCriteria += " and a.sid = " + val;
          break;
           
          default:
            Log.errorLog(className, "parseSpecificFlowPathFilterCriteria", "", "", "Wrong key: " + key);
        }
      }
    }
    return remappedFilterCriteria;
  }
  
  /**
 * This method is used to encode a string the way JavaScript's encodeURIComponent does.
 * @param string
 * @return
 */
public static String encodeURIComponent(String string) {
    String result = null;
    try {
      // Takes the output of NVUtils.encodeAll, turns each "+" into "%20", and turns the sequences
      // for ! ' ( ) and ~ back into those characters. The result can therefore contain a single
      // quote, so callers still wrap it in escapeLiteral before quoting it in SQL.
      result = NVUtils.encodeAll(string)
            .replaceAll("\\+", "%20")
            .replaceAll("\\%21", "!")
            .replaceAll("\\%27", "'")
            .replaceAll("\\%28", "(")
            .replaceAll("\\%29", ")")
            .replaceAll("\\%7E", "~");
    
    } catch (Exception ex) {
      // On any exception the input is returned unchanged, not encoded.
      result = string;
    }
    return result;
  }

  /**
 * This method is used to double the single quotes of a value placed inside a SQL string literal.
 * @param value
 * @return
 */
static String escapeLiteral(String value) {
    // Doubles each single quote, so it's becomes it''s. Null is returned as null, and string
    // concatenation then writes the text "null" into the SQL.
    return value == null ? null : value.replace("'", "''");
  }

  /**
   * This method is used to get crash request details using the query parameters startTime, endTime and other filters
   */
  public NVRestStructure getCrashRequestDetails(String st, String et, int limit, int offSet, String filterCriteria) {

    try {
      Log.debugLog(className, "getCrashRequestDetails", "", "", "args: startTime- " + st + ", endTime- " + et + ", limit- " + limit + ", offset - " + offSet + ", filterCriteria: " + filterCriteria);
      String remappedFilterCriteria = "";

      if (filterCriteria != null) {
        // The crash clauses use the aliases d and e here, while getAggregateCrash uses a and b.
        remappedFilterCriteria = parseCrashFilterCriteria(filterCriteria, "d", "e");
      }

      // A missing time stays 0. A non-numeric time throws NumberFormatException, which the catch
      // below records as the error message.
      long stTime = 0;
      long etTime = 0;
      if (st != null) {
        stTime = Long.parseLong(st);
      }
      if (et != null) {
        etTime = Long.parseLong(et);
      }

      // A limit of 0 becomes 100. A negative limit is passed through as given.
      if (limit == 0) {
        limit = 100;  // default to 100 if limit is not specified
      }
      
      // The count is fetched first, and rows are fetched only when it is positive. With no
      // matches, data is null, not an empty list.
      nvRestStructure.setCount(nvDataBaseHandler.getCrashRequestPageCount(stTime, etTime, remappedFilterCriteria, nvRestStructure));

      if (nvRestStructure.getCount() > 0) {
        nvRestStructure.setData(nvDataBaseHandler.getCrashRequestData(stTime, etTime, limit, offSet, remappedFilterCriteria, nvRestStructure));
      } else {
        nvRestStructure.setData(null);
      }

      nvRestStructure.setLimit(limit);
      nvRestStructure.setOffset(offSet);

    } catch (Exception ex) {
      Log.stackTraceLog(className, "getCrashRequestPageDetails", "", "", "Exception-", ex);
      // Only the message is stored. Fields already set on the shared structure by this or an
      // earlier call stay as they were.
      nvRestStructure.setError(ex.getMessage());
    }

    // Returns the same instance field every time, not a new object.
    return nvRestStructure;
  }

  /**
 * This method is used to prepare Query filter using filter criteria.
 * @param filterCriteria
 * @param flagA
 * @param flagB
 * @return
 */
private String parseCrashFilterCriteria(String filterCriteria, String flagA, String flagB) {
    String filter;
    String[] filterCriList;
    // flagA and flagB are table aliases inserted into the sid and channel clauses. With "d" and
    // "e", "channel:2" gives " AND d.channelid = 2 AND e.channel = 2". sid, channel, location and
    // browser are parsed as numbers, so non-numeric input throws NumberFormatException to the
    // caller.
    String remappedFilterCriteria = "";
    NVReportQuery nvQuery = new NVReportQuery();

    if (filterCriteria != null) {
      if (filterCriteria.contains(",")) {
        filterCriList = filterCriteria.split(",");
      } else {
        filterCriList = new String[1];
        filterCriList[0] = filterCriteria;
      }
      String key = "", val = "";

      for (int i = 0; i < filterCriList.length; i++) {
        key = filterCriList[i].split(":")[0].toLowerCase().trim();
        val = filterCriList[i].split(":")[1].trim();

        switch (key) {
          
          case "sid":
            remappedFilterCriteria += " AND " + flagB + ".sid = " + Long.parseLong(val);
            break;
            
          case "pagename":
            remappedFilterCriteria += " AND pageid = " + nvQuery.getPageId(val);
            break;
            
          case "channel":
            remappedFilterCriteria += " AND " + flagA + ".channelid = " + Integer.parseInt(val) + " AND " + flagB + ".channel = " + Integer.parseInt(val);
            break;


          case "location":
            remappedFilterCriteria += " AND locationid = " + (Integer.parseInt(val));
            break;

          case "browser":
            remappedFilterCriteria += " AND browserid = " + (Integer.parseInt(val));
            break;

          case "os":
            // os and platform build the same clause. "name@version" matches the name as a
            // substring and the version as a prefix, and a value without "@" matches the name
            // alone.
            if (val.contains("@")) {
              String[] osData = val.split("@");
              remappedFilterCriteria += " AND os LIKE '%" + escapeLiteral(encodeURIComponent(osData[0].trim())) + "%' AND osversion LIKE '" + escapeLiteral(osData[1]) + "%'";
            } else {
              remappedFilterCriteria += " AND os LIKE '%" + escapeLiteral(encodeURIComponent(val.trim())) + "%'";
            }
            break;

          case "platform":
            if (val.contains("@")) {
              String[] osData = val.split("@");
              remappedFilterCriteria += " AND os LIKE '%" + escapeLiteral(encodeURIComponent(osData[0].trim())) + "%' AND osversion LIKE '" + escapeLiteral(osData[1]) + "%'";
            } else {
              remappedFilterCriteria += " AND os LIKE '%" + escapeLiteral(encodeURIComponent(val.trim())) + "%'";
            }
            break;

          case "filename":
            remappedFilterCriteria += " AND filename = '" + escapeLiteral(val) + "'";
            break;

          case "functionname":
            remappedFilterCriteria += " AND functionname = '" + escapeLiteral(val) + "'";
            break;

          case "exceptionname":
            remappedFilterCriteria += " AND exceptionname = '" + escapeLiteral(val) + "'";
            break;

          case "exceptionmessage":
            remappedFilterCriteria += " AND exceptionmessage = '" + escapeLiteral(val) + "'";
            break;

          case "appversion":
            // Selects the ids from the client's metadata table that have entity_type 202 and a
            // name containing val.
            remappedFilterCriteria += " AND applicationversion in (select id from nvdynamicmetadatatable_" + getClientId() + " where entity_type = 202 and name like '%" + escapeLiteral(val) + "%')";
            break;

          case "appname":
            // The app name, mobile carrier and connection type are turned into ids through
            // NVReportQuery before being compared.
            remappedFilterCriteria += " AND applicationid = " + nvQuery.getApplicationIdFromName(val);
            break;

          case "mobilecarrier":
            remappedFilterCriteria += " AND mobilecarrierid = " + nvQuery.getMobileCarrierId(val);
            break;


          case "connectiontype":
            remappedFilterCriteria += " AND connectiontypeid = " + nvQuery.getConnectionTypeId(val);
            break;

          case "devicetype":
            remappedFilterCriteria += " AND devicetype = '" + escapeLiteral(val) + "'";
            break;

          case "stacktraceid":
            remappedFilterCriteria += " AND stacktraceid = '" + escapeLiteral(val) + "'";
            break;
            
          default:
            Log.errorLog(className, "parseCrashFilterCriteria", "", "", "Wrong key: " + key);
        }
      }
    }
    return remappedFilterCriteria;
  }
  
  /**
 * This method is used to get time for last day.
 * @return
 */
private String getTimeForLastDay() {

    Calendar calendar = Calendar.getInstance();
    calendar.add(Calendar.DATE, -1);
    Date d = calendar.getTime();

    SimpleDateFormat st = new SimpleDateFormat("MM/dd/yyyy 00:00:00");
    SimpleDateFormat et = new SimpleDateFormat("MM/dd/yyyy 23:59:59");

    System.out.println(st.format(d) + " " + et.format(d));
    long start = new Date(st.format(d)).getTime();
    long end = new Date(et.format(d)).getTime();

    return start + ":" + end;
  }

  /**
 * This method is used to get time for last hour.
 * @return
 */
private String getTimeForLastHour() {
    int lastHourCount = 2;
    Calendar calendar = Calendar.getInstance();
    calendar.add(Calendar.HOUR, -lastHourCount);
    Date d = calendar.getTime();

    SimpleDateFormat st = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");

    long start = new Date(st.format(d)).getTime();
    long end = start + (60 * 60 * 1000);

    return start + ":" + end;
  }

  /**
 * This method is used to get client ID.
 * @return
 */
private String getClientId() {
	  // Reads and trims the client ID once, then serves the cached copy. If the configured value
	  // is empty, it is read again on every call. Every per-client table name in this class ends
	  // with this value.
	  if("".equals(clientID))
	    clientID = Config.getClientId().trim();
	  return clientID;
	  
  }
  
private void closeDBResources() {
  }
  
  /**
	 * This method is used to get the application details of a mobile app session
	 * @param st start time of the query
	 * @param et end time of the query
	 * @param sid session id
	 * @return the application details of the session
	 */
	
public ArrayList<NVSessionAppCrashDTO> getApplicationDetails(String st, String et, String sid) {
  NVSessionAppCrashDTO  nvsessionapp = new NVSessionAppCrashDTO();

  Log.debugLog(className, "getApplicationDetails", "", "", "Method starts");
  ArrayList<NVSessionAppCrashDTO> applicationDetails = new ArrayList<NVSessionAppCrashDTO>();

	  try {
		  
      // Base table name passed to getStnQuery with the query. The full name is this base plus "_"
      // and the client ID.
      String[]  rumSessiontable = {"rumSessionTableMobileApp"};
      long exectime = 0;
      long currenttime= 0;
			con = DBConnectionManager.getConnection();
			// sid, st and et are parsed as long before concatenation, so non-numeric input throws
			// and the method returns an empty list.
			String query = "select * from " + rumSessiontable[0]+"_"+ getClientId() +" where sid=" + Long.parseLong(sid.trim()) + " and timestamp" + " >= " + Long.parseLong(st) + " and timestamp <= " + Long.parseLong(et);
      // The statement is prepared from getStnQuery's rewrite of the query for the st to et range,
      // and no parameters are bound.
      pstmt = con.prepareStatement(nvquerytable.getStnQuery(query,Long.parseLong(st),Long.parseLong(et),rumSessiontable));
      // The timing covers executeQuery only. The log also records the requested span et minus st,
      // so st 1000 and et 61000 log a queryDuration of 60000.
      currenttime = System.currentTimeMillis();  
      ResultSet ars = pstmt.executeQuery();
      exectime = System.currentTimeMillis() - currenttime;
      long queryDuration = Long.parseLong(et) - Long.parseLong(st);
      Log.queryDurationLog(className, "getApplicationDetails", queryDuration, exectime, nvquerytable.getStnQuery(query,Long.parseLong(st),Long.parseLong(et),rumSessiontable));
      if(ars == null)
      {
        pstmt = con.prepareStatement(query);
        ars = pstmt.executeQuery();
      }
			// Columns are read by position 1 to 15, so the table's column order must match these
			// setters. Each row becomes a new DTO.
			while(ars.next()){
        nvsessionapp = new NVSessionAppCrashDTO();
        System.out.println(ars.getString(1));
        nvsessionapp.setSid(ars.getString(1));
        nvsessionapp.setChannel(ars.getInt(2));
        nvsessionapp.setOs(ars.getString(3));
        nvsessionapp.setOsversion(ars.getString(4));
        nvsessionapp.setTimestamp(ars.getInt(5));
        nvsessionapp.setApplicationId(ars.getInt(6));
        nvsessionapp.setApplicationVersionId(ars.getInt(7));
        nvsessionapp.setDevicemanufacturer(ars.getInt(8));
        nvsessionapp.setDevicemodel(ars.getInt(9));
        nvsessionapp.setMobilecarrierId(ars.getInt(10));
        nvsessionapp.setConnectiontypeId(ars.getInt(11));
        nvsessionapp.setGeoId(ars.getInt(12));
        nvsessionapp.setLocationId(ars.getInt(13));
        nvsessionapp.setOrdertotal(ars.getInt(14));
        nvsessionapp.setDevicetype(ars.getString(15));
        applicationDetails.add(nvsessionapp);
			}

		}catch(Exception ex) {
				// On a failure while reading rows, the rows already added are still returned.
				Log.stackTraceLog(className, "getApplicationDetails", "", "", "Exception :- ", ex);
			
		}finally{
			closeDBResources();

		}
  return applicationDetails;
}

public String getApplicationNameDetails(String applicationid) {
	NVSessionAppCrashDTO  nvsessionapp = new NVSessionAppCrashDTO();
  Log.debugLog(className, "getApplicationNameDetails", "", "", "Method starts");
  String applicationname  = null;
	  try {
			con = DBConnectionManager.getConnection();
			// The id is a bound parameter, parsed as long from the trimmed input. A non-numeric or
			// null id is caught below and the method returns null.
			String query = "select name from nvdynamicmetadatatable_" + getClientId() + " where entity_type= 202 and id = ?";
      pstmt = con.prepareStatement(query);
      pstmt.setLong(1, Long.parseLong(applicationid.trim()));
      ResultSet ars = pstmt.executeQuery();
			// If several rows match, the last name wins. If none match, the result stays null.
			while(ars.next()){
        applicationname = ars.getString(1);
			}

		}catch(Exception ex) {
				Log.stackTraceLog(className, "getApplicationNameDetails", "", "", "Exception :- ", ex);
			
		}finally{
			closeDBResources();

		}
  return applicationname;
}


	  /**
	 * This method is used to get the id and name of all application names and versions
	 * @return list of application names and versions
	 */
	public ArrayList<NVAppNameandVersion> getApplicationNameandVersionDetails(){
  	Log.debugLog(className, "getApplicationNameandVersionDetails", "", "", "Method starts");
    // Local variables hide the instance fields. con and preparedStatement stay null here, so only
    // the result set from DBConnectionManager.executeQuery is handed over non-null.
    Connection con = null;
  	PreparedStatement preparedStatement = null;
    ResultSet ars = null;
  	String query="";
    ArrayList<NVAppNameandVersion> applications = new ArrayList<NVAppNameandVersion>();
  	
		try{
      // Lists every id and name with entity_type 202 from the client's metadata table. On an
      // exception, the entries read so far are returned.
      query = "select id, name from nvdynamicmetadatatable_" + getClientId() + " where entity_type= 202" ;
  		Log.debugLog(className, "getApplicationNameandVersionDetails", "", "", "query:--"+query);
  		ars = DBConnectionManager.executeQuery(query);
  		while (ars.next()){
  		  NVAppNameandVersion apl = new NVAppNameandVersion();
  			apl.setId(ars.getInt("id"));
  			apl.setName(ars.getString("name"));        
        applications.add(apl);
  		}  		
    }catch (Exception ex) {
      Log.stackTraceLog(className, "getApplicationNameandVersionDetails", "", "", "Exception : ", ex);
    }finally {
      NVQueryUtils.closeDBResources(con,preparedStatement, ars);
    }
  	return applications;
	}

	/**
	 * This method is used to get the aggregate crash report
	 * @param st start time of the query
	 * @param et end time of the query
	 * @param filterCriteria applied filters
	 * @return aggregate crash data
	 */
	public JSONArray getAggregateCrash(String st, String et, String filterCriteria) {
    JSONArray retJSONArr = new JSONArray();
		Log.debugLog(className, "getAggregateCrashReport", "", "", "Method starts");
    String flagA = "a";
		String flagB = "b";
    try {
    	System.out.println("sai123");
		String remappedFilterCriteria = "";
     
      if (filterCriteria != null) {
        // Uses the aliases a and b for the sid and channel clauses of parseCrashFilterCriteria.
        remappedFilterCriteria = parseCrashFilterCriteria(filterCriteria, flagA, flagB);
      }

    long stTime = 0;
    long etTime = 0;
    if(st != null){
      // For example, 1600000000500 ms gives 1600000000 s minus the configured offset. A missing
      // time stays 0, without the offset applied.
      stTime = Long.parseLong(st)/1000 - Config.getCavEpochDiff(); // covnverted to second
    }
    if(et != null){
      etTime = Long.parseLong(et)/1000 - Config.getCavEpochDiff(); // covnverted to second
    }
    
    Log.debugLog(className, "getAggregateCrash", "", "", "calculated Time: st- " + stTime + ", et- " + etTime);
    
		Log.debugLog(className, "getAggregateCrashReport", "", "", remappedFilterCriteria);
		// NVDataContainer runs the report. Any exception leaves the empty array created above as
		// the result.
		retJSONArr = NVDataContainer.getAggregateCrashReport(stTime, etTime, remappedFilterCriteria);
			
		} catch (Exception ex) {
       Log.stackTraceLog(className, "getAggregateCrashReport", "", "", "Exception : ", ex);
       System.out.println("exception occured");
       Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
		} finally{
      closeDBResources();
    }

    return retJSONArr;
  }
  
  /**
 * This method is used to reload Meta Data.
 * @return
 */
public boolean reloadMetaData() {
    try {
      Log.debugLog(className, "ReloadMetaData", "", "", "Method starts");
      // Clears the cached properties first, then rebuilds metadata, then reloads the config file,
      // in that order.
      Config.configProp = null;

      NVDataContainer.initializeMetaData();
      Config.loadConfigFile();

      // Returns true only when all three steps finish. Any exception is logged and the method
      // returns false.
      return true;
    } catch (Exception ex) {
      Log.errorLog(className, "ReloadMetaData", "", "", "exception : " + ex);
    }
    return false;
  }

  /**
 * This method is used to get lp table data containing below fields
 * parsername,agglevel,progressinterval,starttime,endtime.
 * @return
 */
public JSONArray getlptabledata() {
    Log.debugLog(className, "getlptabledata", "", "", "Method starts");
    JSONArray metadatajsonArray = new JSONArray();
    try {
      con = DBConnectionManager.getConnection();
      String query = "select * from nvaggregatorlpttable_" + getClientId();
      pstmt = con.prepareStatement(query);
      ResultSet rs = pstmt.executeQuery();
      // Each value is turned into a string by concatenation, so a NULL text column becomes "null",
      // and a NULL integer column becomes "0" because getInt returns 0 for SQL NULL.
      while (rs.next()) {
        JSONObject metadatajsonObject = new JSONObject();
        metadatajsonObject.put("parsername", "" + rs.getString("parsername"));
        metadatajsonObject.put("agglevel", "" + rs.getInt("agglevel"));
        metadatajsonObject.put("progressinterval", "" + rs.getInt("progressinterval"));
        metadatajsonObject.put("starttime", "" + rs.getInt("starttime"));
        metadatajsonObject.put("endtime", "" + rs.getInt("endtime"));
        metadatajsonArray.add(metadatajsonObject);

      }

    } catch (Exception ex) {
      Log.stackTraceLog(className, "getlptabledata", "", "", "Exception :- ", ex);
    } finally {
      closeDBResources();
    }
    return metadatajsonArray;
  }

  public ArrayList<NVGoalDTO>  getTerminalId(String storeId) {

    String query;

    
    ArrayList<NVGoalDTO> terminalIds = new ArrayList<NVGoalDTO>();
    System.out.println("stioreeid "+storeId);
    Log.debugLog(className, "getterminaltabledata", "", "", "Method starts");
    try {
      // The store id is a bound parameter, parsed as long from the trimmed input. Each terminal_id
      // is stored in the goalid field of an NVGoalDTO.
      query = "select terminal_id from nvstoreterminaltable_" + getClientId()+ " where str_id = ?";
      Log.debugLog(className, "showGoals", "", "", "query-> "+query);
      con = DBConnectionManager.getConnection();
      pstmt = con.prepareStatement(query);
      pstmt.setLong(1, Long.parseLong(storeId.trim()));
      rs = pstmt.executeQuery();
      while(rs.next()) {
        NVGoalDTO nvGoalDTO = new NVGoalDTO();
        nvGoalDTO.setGoalid(rs.getInt("terminal_id"));
        terminalIds.add(nvGoalDTO);
      }
    } catch (Exception ex) {
      Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
      // Any failure, including a null or non-numeric storeId, returns null. A store with no
      // terminals returns an empty list instead.
      return null;
    } finally {
      closeDBResources();
    }
    return terminalIds;
  }

}
