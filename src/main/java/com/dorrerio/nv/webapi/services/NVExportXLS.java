/*
 * Builds the JSON behind a session export. getSessionDetailData reads the session row and formats
 * its summary fields, then calls getPageData. getPageData gathers every per-page section from the
 * db helper objects held in fields: page timings, navigation attributes, resources, cookies, user
 * timing, events, HTTP calls, JS errors, a merged activity timeline, custom metrics and user
 * actions. Each section array is filled in page order, so index n of every section refers to the
 * same page. getSessionDetailData stores the session start time and raw duration in instance
 * fields that getPageData reads later, so it must run first, and calls on one instance share that
 * state. Small helpers turn times, byte counts and id lists into display strings.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.AggregateActivityReport;
import com.dorrerio.nv.db.NVCustomMetricsData;
import com.dorrerio.nv.db.NVEventsData;
import com.dorrerio.nv.db.NVJSError;
import com.dorrerio.nv.db.NVPageStat;
import com.dorrerio.nv.db.NVReportQuery;
import com.dorrerio.nv.db.NVResourceHar;
import com.dorrerio.nv.db.NVSessionStat;
import com.dorrerio.nv.db.NVUserActionDetail;
import com.dorrerio.nv.db.NVUserTimingStats;
import com.dorrerio.nv.dto.NVAggregateActivityDTO;
import com.dorrerio.nv.dto.NVAjaxDataDTO;
import com.dorrerio.nv.dto.NVJSErrorDTO;
import com.dorrerio.nv.dto.NVPageTableDTO;
import com.dorrerio.nv.dto.NVResourceDTO;
import com.dorrerio.nv.dto.NVUserActionDTO;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.ExecutionDateTime;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;

import java.math.BigDecimal;
import java.net.URL;
import java.net.URLDecoder;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Holds one instance of each db helper, created with the object and reused by every call;
 * getSessionDetailData is the public entry point that drives the rest.
 */
public class NVExportXLS {

  /**
   * Tag passed as the class name to every Log call made here.
   */
  private static final String className = "NVExportXLS";
  //Object creation
  NVReportQuery nvReportQuery = new NVReportQuery();
  NVPageStat pageDetail = new NVPageStat();
  AggregateActivityReport aggactreport = new AggregateActivityReport();
  NVEventsData nveventdata = new NVEventsData();
  NVJSError nvjserror = new NVJSError();
  /**
   * nvuseractdetail and nvusertiming are built around the same nvReportQuery instance that the
   * methods below use for name lookups, so all of them share that one object.
   */
  NVUserActionDetail nvuseractdetail = new NVUserActionDetail(nvReportQuery);
  NVCustomMetricsData nvcustomdata = new NVCustomMetricsData();
  NVUserTimingStats nvusertiming = new NVUserTimingStats(nvReportQuery);
  NVQueryTable nvquerytable = new NVQueryTable();
//Declaration End

  String durations = "";
  /**
   * Written by getSessionDetailData for each session row, together with durations. getPageData
   * later reads sidStartTime as the origin of the activity timeline and durations as the range
   * argument of its per-page queries. Both keep the last row's values until the next call on the
   * same instance.
   */
  long sidStartTime = 0;

  /**
   * Returns a one-element array whose object holds "Sessions", itself a one-element array. Its
   * object has "data" (channel, duration, location, browser and order fields), "sessdata" (times,
   * entry and exit pages, login, device and version fields) and "Pages" from getPageData. Any
   * failure while reading rows is logged and the method still returns, with the page part built
   * from whatever start, end and page count were read, or zero if none.
   */
  public JSONArray getSessionDetailData(String sid, String timeZone) {

    Log.debugLog(className, "getSessionDetailData", "", "", "Method Start ");
    JSONArray detailData = new JSONArray();
    JSONObject data = new JSONObject();
    long sessionstarttime = 0;
    long sessionendtime = 0;
    int pageCount = 0;
    ArrayList aggregateActivityData = null;
    ArrayList userActionList = null;
    JSONArray datarr = new JSONArray();
    JSONArray detailarray = new JSONArray();
    JSONObject detaildata = new JSONObject();
    JSONArray sessdata = new JSONArray();

    // "Invalid date" is what the export shows for the agent and config versions when no row's ff2
    // carries a non-empty cv or cvf.
    String jsagentver = "Invalid date";
    String configver = "Invalid date";
    String cv = "";
    String cvf = "";

    String restype = "";
    String domain = "";

    String loginid = "";
    try {
      String query = "SELECT * FROM  rumsessiontable_" + Config.getClientId() + " WHERE  sid =" + sid;

      String[] nearestTable = {"rumsessiontable"};
      // The upper 32 bits of the sid are taken as a seconds value, and a window of 7200 s on
      // either side is handed to getStnQuery with the table base name. For upper bits of 1,000,000
      // the window runs from 992,800 to 1,007,200.
      long ts = (Long.parseLong(sid) >> 32) - (2 * 60 * 60);
      long ets = (Long.parseLong(sid) >> 32) + (2 * 60 * 60);
      String nearestQuery = NVQueryTable.getStnQuery(query, ts, ets, nearestTable);
      Log.debugLog(className, "getSessionDetailData", "", "", "session detail query ==" + nearestQuery);
      ResultSet rs = DBConnectionManager.executeQuery(nearestQuery);
      // Each row overwrites the start, end, page count and the shared fields, so with several rows
      // the last one wins, while every row still adds its own entries to datarr and sessdata.
      while (rs.next()) {
        sessionstarttime = rs.getLong("sessionstarttime");
        sidStartTime = sessionstarttime;
        sessionendtime = rs.getLong("sessionendtime");
        JSONObject data1 = new JSONObject();

        data1.put("channel", "" + nvReportQuery.getChannelName(rs.getInt("channel")));
        // The duration column is parsed as a long and formatted by calculateTime for display; the
        // raw string is also kept in durations for the per-page queries in getPageData.
        data1.put("duration", "" + NVUtils.calculateTime(Long.parseLong(rs.getString("duration"))));
        durations = rs.getString("duration");
        data1.put("location", "" + nvReportQuery.getLocationUsingLocationId(rs.getInt("locationid")) + " (" + rs.getString("clientip") + ")");
        data1.put("browser", "" + nvReportQuery.getBrowserName(rs.getInt("browserid")) + " (" + rs.getString("mobileappversion") + ")");
        data1.put("os", "" + rs.getString("platform") + " (" + rs.getString("mobileosversion") + ")");

        data1.put("device", "" + rs.getString("devicetype"));
        // ordertotal is read as an int and prefixed with "$", so any fractional part stored in the
        // column is not shown.
        data1.put("ordertotal", "$" + rs.getInt("ordertotal"));
        data1.put("ordercount", "" + rs.getInt("ordercount"));
        datarr.add(data1);
        pageCount = rs.getInt("pagecount");
        JSONObject sessData = new JSONObject();

        sessData.put("sid", "" + sid);
        
        // Times are first formatted from the epoch value, then moved from the server's UTC offset
        // into the requested zone by getTimeWithZone.
        sessData.put("startime", getTimeWithZone("" + NVUtils.setDateFormatWithEpoch("HH:mm:ss MM/dd/yy", rs.getLong("sessionstarttime")), timeZone));
        sessData.put("endtime", getTimeWithZone("" + NVUtils.setDateFormatWithEpoch("HH:mm:ss MM/dd/yy", rs.getLong("sessionendtime")), timeZone));

        // Page ids come back as strings and are parsed to int; a non-numeric value throws, and the
        // outer catch then ends the row loop.
        sessData.put("entrypage", nvReportQuery.getPageName(Integer.parseInt(rs.getString("entrypageid"))));
        sessData.put("exitpage", nvReportQuery.getPageName(Integer.parseInt(rs.getString("exitpageid"))));

        // Only the part after the first dot is used; a login id without a dot, or with nothing
        // after it, shows "-".
        if (rs.getString("loginid") == null) {
          sessData.put("loginid", "-" );
        } else if (rs.getString("loginid").contains(".")) {
          String[] userid = rs.getString("loginid").split("\\.");
          if (userid.length > 1) {
            // the login id is stored base64 encoded and reversed
            String login_id = NVUtils.base64Decode(userid[1]);
            // The decoded text is appended from its last character to its first, so a decoded
            // "cba" becomes "abc".
            int i = login_id.length()-1;
            while(i >= 0)
            {
              loginid += (login_id.charAt(i));
            i--;
            }
            sessData.put("loginid", "" +loginid);
            
          }else {
            sessData.put("loginid", "-" );
          }

        } else {
          sessData.put("loginid", "-");
        }
        sessData.put("screenres", "" + nvReportQuery.getScreenResolutionUsingId(Integer.parseInt(rs.getString("screenresolution"))));
        // "-1" is the stored sentinel for an unknown depth and is shown as "-", as are -1 store
        // and terminal ids below.
        sessData.put("monitorcolordepth", rs.getString("monitorcolordepth").equals("-1") ? "-": ""+rs.getString("monitorcolordepth"));
        sessData.put("monitorpixeldepth", rs.getString("monitorpixeldepth").equals("-1") ? "-": ""+rs.getString("monitorpixeldepth"));
        sessData.put("storeid", rs.getInt("storeid") == -1?"-":""+rs.getInt("storeid"));
        sessData.put("terminalid", rs.getInt("terminalid") ==-1? "-": ""+rs.getInt("terminalid"));
        // The user agent is URL-decoded as UTF-8; a null column shows "-".
        sessData.put("useragent", rs.getString("useragent")==null?"-": ""+URLDecoder.decode(rs.getString("useragent"),"UTF-8"));
        // A null or "-1" connection type gives ": Others"; otherwise " : " plus the name looked up
        // from the numeric id.
        sessData.put("contype", rs.getString("contype")!= null && (!rs.getString("contype").equals("-1") )? " : " +nvReportQuery.getConnectionTypeNameFromId(rs.getInt("contype")) : ": Others");

        String ff2 = rs.getString("ff2");
        System.out.println("sessionff2 : " + ff2);
        JSONParser parser = new JSONParser();
        // ff2 must hold JSON text for an object. Text that does not parse, or parses to something
        // else, throws here; the outer catch then skips the remaining fields of this row, so
        // sessdata gets no entry for it.
        JSONObject json = (JSONObject) parser.parse(ff2);

        String cv1 = (String) json.get("cv");
        String cvf1 = (String) json.get("cvf");
        // Only non-empty values overwrite cv and cvf, so a later row without them keeps the values
        // taken from an earlier row.
        if (cv1 != null && !cv1.equals("")) {
          cv = cv1;
        }
        if (cvf1 != null && !cvf1.equals("")) {
          cvf = cvf1;
        }

        if (cvf != null && !cvf.equals("")) {

          // config version is a hex count of minutes since the cav epoch
          int configVersionInHexa = Integer.parseInt(cvf, 16);
          // Example: cvf "3C" parses to 60 minutes, which is 3600 s. That plus getCavEpochDiff is
          // multiplied by 1000 for Date and printed as MM/dd/yyyy HH:mm in the JVM default zone,
          // since no zone is set on the format.
          long configVersionEpoch = (configVersionInHexa * 60) + Config.getCavEpochDiff();
          Date cfgdate = new Date(configVersionEpoch * 1000);
          SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
          String configfinaldate = sdf.format(cfgdate);
          configver = configfinaldate;

        }
        if (cv != null && !cv.equals("")) {

          // cv is read as "<prefix>_<hex minutes>", so "abc_3C" gives "abc " followed by the date
          // 3600 s after the cav epoch. A cv without "_" throws, and the outer catch skips the
          // rest of the row.
          String[] scripthexaVer = cv.split("_");
          int scriptVersionInHexa = Integer.parseInt(scripthexaVer[1], 16);
          long scriptVersionEpoch = (scriptVersionInHexa * 60) + Config.getCavEpochDiff();

          Date scriptdate = new Date(scriptVersionEpoch * 1000);
          SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd/yyyy HH:mm");
          String scriptfinaldate = sdf1.format(scriptdate);

          jsagentver = scripthexaVer[0] + " " + scriptfinaldate;

        }

        sessData.put("jsagentversion", "" + jsagentver);
        sessData.put("configversion", "" + configver);

        // The segment mask is turned into a comma list of ids, which getusersegmentFromId turns
        // into names.
        String usersegmentLst = nvReportQuery.getUserSegmentIdFromMask(rs.getString("segmentmask"));
        sessData.put("usersegment", "" + getusersegmentFromId(usersegmentLst));
        String sessionflag = rs.getString("sessionflag");
        // The text after "Attempted" comes from secureclientauth and is empty when the audit bit
        // is clear.
        sessData.put("secureclient", " : Attempted  " + secureclientauth(sessionflag));

        sessdata.add(sessData);

      }

    } catch (Exception e) {
      Log.stackTraceLog(className, "session data", "", "", "Exception", e);
    }
    detaildata.put("data", datarr);
    detaildata.put("sessdata", sessdata);

    JSONArray pageData = new JSONArray();
    // Runs after the try so the page sections are built even when reading the session failed;
    // start and end are then 0.
    pageData = getPageData(sid, sessionstarttime, sessionendtime, pageCount, timeZone);
    detaildata.put("Pages", pageData);
    detailarray.add(detaildata);
    data.put("Sessions", detailarray);
    detailData.add(data);
    Log.debugLog(className, "getPageDataMethod", "", "", "return session detail data== " + detailData);
    return detailData;
  }
  
  
   /**
    * Returns an empty string when the flag string is null or its bit 0x1000 is clear; otherwise a
    * " Status :" text followed by a result word. The flag must be a decimal int, or parseInt
    * throws to the caller.
    */
   private String secureclientauth(String sfString) {
     String var="";
     int audits = 0;
     int status = 0;
     int auditbit = 0x1000;
     if(sfString != null){
       int sflag = Integer.parseInt(sfString);
       int audit = sflag & auditbit;
       if(audit == 0){
           audits =0;
       }else{
           audits=1;
           status=1;
       }
      
     }else{
       audits = 0;
       status = 0;
     }
    if(audits == 1){
       var +=" Status :";
        if(status == 0){
         var +="Success";
       }else{
         var +="Failed";
       }
    } 
    return var;
   }

  /**
   * Returns a one-element array holding an object whose keys each map to an array with one element
   * per page. "page" and "navigationtime" follow the rows returned by getPagesDetail; the other
   * sections follow page numbers 1 to pageCount. The time windows passed to the helpers are
   * widened by one or two hours around the session bounds.
   */
  private JSONArray getPageData(String sid, Long sessionstarttime, Long sessionendtime, int pageCount, String timezone) {

    JSONArray detailData = new JSONArray();
    int pageLimit = 20;
    int pageOffset = 0;
    String sortOption = null;
    JSONArray nvstart = new JSONArray();
    int pageInstance = -1;
    String avepaint = null;

    BigDecimal sessionid = new BigDecimal(sid);

    JSONArray pageData = new JSONArray();
    JSONObject pageObject = new JSONObject();
    ArrayList hObject = new ArrayList();
    // Pages are requested with limit 20, offset 0, no sort and a window one hour wider on each
    // side; element 1 of the returned array is the page list.
    Object obj[] = pageDetail.getPagesDetail(sessionid, pageLimit, pageOffset, null, sessionstarttime - (1 * 60 * 60), sessionendtime + (1 * 60 * 60));
    ArrayList<NVPageTableDTO> nsInstances = null;

    System.out.println("timezoneflag : " + timezone);

    nsInstances = (ArrayList<NVPageTableDTO>) obj[1];

    // A -1 from a timing getter means the value was not captured and shows "-". Other values are
    // milliseconds divided by 1000, so 1530 becomes "1.53 sec"; the first-byte time is already in
    // seconds and is printed as it is.
    for (int i = 0; i < nsInstances.size(); i++) {
      NVPageTableDTO nsInstanceObj = nsInstances.get(i);
      JSONObject data = new JSONObject();

      data.put("startime", getTimeWithZone("" + NVUtils.setDateFormatWithEpoch("HH:mm:ss MM/dd/yy", nsInstanceObj.getNavigationStartTime()), timezone));
      data.put("pagename", "" + nsInstanceObj.getPageName());
      // A null event id list gives an empty string; otherwise the ids are expanded to names by
      // getEventsFromId.
      data.put("events", nsInstanceObj.getEventIdList() == null ? "" : "" + (getEventsFromId(nsInstanceObj.getEventIdList())));
      // check the value and append the relevant word for unit
        data.put("ttfb", nsInstanceObj.getFirstByteTimeInSec() * 1000 == -1 ? "-" : "" + (nsInstanceObj.getFirstByteTimeInSec()+ " sec"));
       data.put("onload", nsInstanceObj.getLoadTime() == -1 ? "-" : "" + (nsInstanceObj.getLoadTime() / 1000.0 + " sec"));
       data.put("ttdl", nsInstanceObj.getDOMCompleteTime() == -1 ? "-" : "" + (nsInstanceObj.getDOMCompleteTime() / 1000.0 + " sec"));
       data.put("prt", nsInstanceObj.getPerceivedRenderTime() == -1 ? "-" : "" + (nsInstanceObj.getPerceivedRenderTime() / 1000.0 + " sec"));   
       data.put("ttdi", nsInstanceObj.getDomInteractiveTime() == -1 ? "-" : "" + (nsInstanceObj.getDomInteractiveTime()/1000.0 + " sec"));   
       
       // A decode or parse failure below is logged and the partly filled row is still added, which
       // keeps rows aligned with pages.
       try{
      if(nsInstanceObj.getUrl() != null){
      
      data.put("url", "" + URLDecoder.decode(nsInstanceObj.getUrl(),"UTF-8"));
      }
      else{
        data.put("url","-");
      }
  
         data.put("referrerurl", "" + (nsInstanceObj.getReferrer() == null ? "-" : URLDecoder.decode(nsInstanceObj.getReferrer(), "UTF-8")));
         data.put("transactionid", "" + (nsInstanceObj.getTransactionId() == null ? "-" : nsInstanceObj.getTransactionId()));

      data.put("cache", nsInstanceObj.getCacheLookupTime()== -1 ? "-" :  nsInstanceObj.getCacheLookupTime()/1000.0 + " sec");
      data.put("dom",  nsInstanceObj.getDomTime()== -1 ? "-" :  nsInstanceObj.getDomTime()/1000.0 + " sec");
      data.put("dns", nsInstanceObj.getDnsTime()== -1 ? "-" :  nsInstanceObj.getDnsTime()/1000.0 + " sec");
      data.put("ssl", nsInstanceObj.getSecureConTime()== -1 ? "-" :  nsInstanceObj.getSecureConTime()/1000.0 + " sec");
      data.put("wait", nsInstanceObj.getInterestingPageFlag()== -1 ? "-" :  nsInstanceObj.getInterestingPageFlag()/1000.0 + " sec");
     data.put("loadevent", nsInstanceObj.getLoadEvntTime()== -1 ? "-" :  nsInstanceObj.getLoadEvntTime()/1000.0 + " sec");
     data.put("connect", nsInstanceObj.getConTime()== -1 ? "-" :  nsInstanceObj.getConTime()/1000.0 + " sec");
     // Unload has two sentinels, -2 and -1, and both show "-".
     data.put("unload", nsInstanceObj.getUnloadTime()== -2 ? "-" :  nsInstanceObj.getUnloadTime()== -1 ? "-" :  nsInstanceObj.getUnloadTime()/1000.0 + " sec");
     data.put("download", nsInstanceObj.getRespTime()== -1 ? "-" :  nsInstanceObj.getRespTime()/1000.0 + " sec");
     // A redirection duration of zero or less shows "-"; the count is printed as a double, so 2
     // becomes "2.0".
     data.put("redirectionsec" ,nsInstanceObj.getRedirectionDuration()<=0 ? "-" :  nsInstanceObj.getRedirectionDuration()/1000.0 + " sec");
     data.put("redirections" ,nsInstanceObj.getRedirectionCount()== -1 ? "-" :  "" + (nsInstanceObj.getRedirectionCount()*1.0));
  
       // negative values are shown as zero
       data.put("band", Integer.parseInt(nsInstanceObj.getBandWidth())<0 ? "0":"" +nsInstanceObj.getBandWidth()  );
       // Bandwidth and bytes in are parsed as int only to test the sign, and negative values show
       // "0". Bytes in is then parsed again as a float for getShowbytesIn. A non-integer string
       // throws, and the row keeps only the fields set before it.
       data.put("bytein",Integer.parseInt(nsInstanceObj.getBytesIn())<0 ? "0": ""+ getShowbytesIn(Float.parseFloat(nsInstanceObj.getBytesIn()))  );
       data.put("pageins", ""+nsInstanceObj.getPageInstance() );
       data.put("firstpaint", nsInstanceObj.getFirstPaint() ==-1 ? "-": "" + nsInstanceObj.getFirstPaint()/1000.0 + " sec" );   
       data.put("firstcontentpaint", nsInstanceObj.getFirstContentPaint() == -1 ? "-": "" + nsInstanceObj.getFirstContentPaint()/1000.0 + " sec"); 
       data.put("timetointeractive", nsInstanceObj.getTimeToInteractive() == -1? "-" : "" + nsInstanceObj.getTimeToInteractive()/1000.0 + " sec");   
       data.put("firstinputdelay",nsInstanceObj.getFirstInputDelay() == -1 ? "-":  "" + nsInstanceObj.getFirstInputDelay()/1000.0 + " sec");
     } catch (Exception e) {
       Log.stackTraceLog( className, "", "", "", "Exception - ", e);
     }
      pageData.add(data);
    }
    //-------------------------------------------------------

    JSONArray attributeData = new JSONArray();
    // The second pass builds navigation attributes. Unlike the page rows, missing values show "0
    // sec"; onload shows "0" and first paint "-". Unload treats only -2 as missing. It also
    // records each page's navigation start time in nvstart for the user action offsets further
    // down.
    for (int i = 0; i < nsInstances.size(); i++) {
      JSONArray attributeData1 = new JSONArray();
      NVPageTableDTO nsInstanceObj = nsInstances.get(i);
      JSONObject data = new JSONObject();
      JSONObject data1 = new JSONObject();
      // check the value and append the relevant word for unit
      data.put("domtime", nsInstanceObj.getDomTime() == -1 ? "0 sec" : "" + (nsInstanceObj.getDomTime() / 1000.0 + " sec"));
      data.put("ttfb", nsInstanceObj.getFirstByteTimeInSec() * 1000 == -1 ? "0 sec" : "" + (nsInstanceObj.getFirstByteTimeInSec() + " sec"));
      data.put("ttdl", nsInstanceObj.getDOMCompleteTime() == -1 ? "0 sec" : "" +(nsInstanceObj.getDOMCompleteTime() / 1000.0 + " sec"));
      data.put("prt", nsInstanceObj.getPerceivedRenderTime() == -1 ? "0 sec" : "" + (nsInstanceObj.getPerceivedRenderTime() / 1000.0 + " sec"));
      data.put("onload", nsInstanceObj.getLoadTime() == -1 ? "0" : "" + (nsInstanceObj.getLoadTime() / 1000.0 + " sec"));   
      data.put("ttdi", nsInstanceObj.getDomInteractiveTime()== -1 ? "0 sec" : "" + (nsInstanceObj.getDomInteractiveTime()/1000.0 +" sec"));
      data.put("dns", nsInstanceObj.getDnsTime()== -1 ? "0 sec" : "" + (nsInstanceObj.getDnsTime()/1000.0 +" sec"));
      data.put("connection", nsInstanceObj.getConTime()== -1 ? "0 sec" : "" + (nsInstanceObj.getConTime()/1000.0 +" sec"));
      data.put("ssl", nsInstanceObj.getSecureConTime()== -1 ? "0 sec" : "" + (nsInstanceObj.getSecureConTime()/1000.0 +" sec"));
      data.put("redirectiion", nsInstanceObj.getRedirectionDuration() == -1 ? "0 sec" : ""+(nsInstanceObj.getRedirectionDuration()/1000.0+" sec"));
      data.put("Server Response Time", nsInstanceObj.getInterestingPageFlag() == -1 ? "0 sec" : ""+ (nsInstanceObj.getInterestingPageFlag()/1000.0 +" sec"));
      data.put("unload", nsInstanceObj.getUnloadTime()== -2 ? "0 sec" : "" + (nsInstanceObj.getUnloadTime()/1000.0 +" sec"));  
      data.put("loadevent", nsInstanceObj.getLoadEvntTime()== -1 ? "0 sec" : "" + (nsInstanceObj.getLoadEvntTime()/1000.0 +" sec"));   
      data.put("cache", nsInstanceObj.getCacheLookupTime()== -1 ? "0 sec" : "" + (nsInstanceObj.getCacheLookupTime()/1000.0 +" sec"));   
      data.put("redirectioncount", nsInstanceObj.getRedirectionCount()== -1 ? "0" : "" + (nsInstanceObj.getRedirectionCount()*1.0));
      data.put("downloadtime", nsInstanceObj.getRespTime()== -1? "0 sec" : "" + (nsInstanceObj.getRespTime()/1000.0 +" sec"));
       data.put("firstpaint", nsInstanceObj.getFirstPaint() ==-1 ? "-": "" + nsInstanceObj.getFirstPaint()/1000.0 + " sec" );   
       data.put("firstcontentpaint", nsInstanceObj.getFirstContentPaint() == -1 ? "0 sec": "" + nsInstanceObj.getFirstContentPaint()/1000.0 +" sec"); 
       data.put("timetointeractive", nsInstanceObj.getTimeToInteractive() == -1? "0 sec" : "" + nsInstanceObj.getTimeToInteractive()/1000.0+" sec");   
       data.put("firstinputdelay",nsInstanceObj.getFirstInputDelay() == -1 ? "0 sec":  "" + nsInstanceObj.getFirstInputDelay()/1000.0+" sec");
      
      attributeData1.add(data);
      // Each page's attribute object is wrapped in its own one-element array.
      attributeData.add(attributeData1);
      nvstart.add(data1);
      // data1 is filled after it is added; nvstart holds the reference, so the value still appears
      // in it.
      data1.put("nvstart", nsInstanceObj.getNavigationStartTime());

    }

    //---------------------------------------------- resource Data------------------------------------------
    NVResourceHar hardata = new NVResourceHar();
    JSONArray resourceTimingData = new JSONArray();
    // Resources are fetched per page number from 1 to pageCount, with the window's end widened by
    // two hours.
    for (int j = 1; j <= pageCount; j++) {

      NVResourceDTO[] resTiming = hardata.getResources(sessionid, j, sessionstarttime, sessionendtime + (2 * 60 * 60));
      JSONArray resdata = new JSONArray();
      try {
        if (resTiming != null) {
          for (int i = 0; i < resTiming.length; i++) {
            JSONObject nres = new JSONObject();
            String filename = "";
            String host = "";
            String name = resTiming[i].getName();

            // URL throws for a name without a known protocol; that ends the loop for this page,
            // the catch below prints it, and this page's array is not added.
            URL url = new URL(name);
            String path = url.getPath();
            filename = path;
            String parsedName = filename.substring(filename.lastIndexOf('/') + 1);

            String domain = "";
            String protocol = "";
            filename = parsedName;
            domain = url.getHost();
            int pp = url.getPort();
            if (pp != 0 && pp != -1) {
              domain = domain + ":" + pp;
            }
            nres.put("filename", "" + filename);
            nres.put("host", "" + domain);
            nres.put("initiator", "" + resTiming[i].getInitiatorType());
            nres.put("startime", "" + (long) (resTiming[i].getStartTime()));
            nres.put("duration", "" + (long) (resTiming[i].getDuration()));
            // Phase durations are differences of resource timing marks. redirect and dns keep the
            // getter's type; the rest are cast to long, which drops fractions. Transfer size is
            // divided by 1000, so 2500 becomes "2.5 KB".
            nres.put("redirect", "" + (resTiming[i].getRedirectEnd() - resTiming[i].getRedirectStart()));
            nres.put("dns", "" + (resTiming[i].getDomainLookupEnd() - resTiming[i].getDomainLookupStart()));
             nres.put("cache", "" + (long) (resTiming[i].getDomainLookupStart() - resTiming[i].getFetchStart()));
            
             nres.put("tcp", "" + (long) (resTiming[i].getConnectEnd() - resTiming[i].getConnectStart()));
            nres.put("wait", "" + (long) (resTiming[i].getResponeStart() - resTiming[i].getRequestStart()));
            
            nres.put("download", "" + (long) (resTiming[i].getResponseEnd() - resTiming[i].getResponeStart()));
            nres.put("transfer", "" + (resTiming[i].getTransferSize() / 1000.0)+" KB" );
            resdata.add(nres);
          }
          resourceTimingData.add(resdata);
        } else {
          // A page with no resources gets a single empty object, so the array still has an entry
          // for that page number.
          resdata.add(new JSONObject());
          resourceTimingData.add(resdata);
        }
      } catch (Exception e1) {
        System.out.println("Exception ==" + e1);
      }
    }

    //---------------------------------------------- resource End------------------------------------------
    //--------------------------------------------- Cookies Start------------------------------------------
    JSONArray newcook = new JSONArray();

    for (int i = 0; i < nsInstances.size(); i++) {
      NVPageTableDTO nsInstanceObj = nsInstances.get(i);

      JSONArray newcook1 = new JSONArray();

      try {
        if (nsInstanceObj.getCookies() != null) {
          // The cookie string is decoded and split on ";", and names keep any space that followed
          // the ";". Splitting on "=" with a limit of 2 keeps later "=" in the value, so "a=b=c"
          // gives name "a" and value "b=c". A part without "=" becomes a name with an empty value.
          String[] cookkey = (URLDecoder.decode("" + nsInstanceObj.getCookies(), "UTF-8")).split(";");

          for (int k = 0; k < cookkey.length; k++) {
            JSONObject cookdata = new JSONObject();
            if (cookkey[k].contains("=")) {

              String[] cook = cookkey[k].split("=", 2);
              cookdata.put("cookiename", "" + cook[0]);
              cookdata.put("cookieval", "" + cook[1]);
            } else {
              cookdata.put("cookiename", "" + cookkey[k]);
              cookdata.put("cookieval", "");
            }
            newcook1.add(cookdata);
          }
        }
        // Added even when the page has no cookies, giving an empty array in that position.
        newcook.add(newcook1);

      } catch (Exception ex) {
        Log.stackTraceLog( className, "", "", "", "Exception - ", ex);
      }
    }
    //---------------------------------------------- Cookies End------------------------------------------
    //---------------------------------------------- User Timing Start------------------------------------------
    JSONArray midt = new JSONArray();

    for (int i = 1; i <= pageCount; i++) {
      ArrayList lstUserTimingDTOs = new ArrayList();
      int timingSortOption = 0;

      // The window runs from one hour before to two hours after the session start and is converted
      // to milliseconds by *1000; i is the page number.
      ArrayList aggregateActivityData = AggregateActivityReport.getAggregateActivityData(sessionid, (sessionstarttime - (1 * 60 * 60)) * 1000, (sessionstarttime + (2 * 60 * 60)) * 1000, i);

      JSONArray midt1 = new JSONArray();
      for (int j = 0; j < aggregateActivityData.size(); j++) {

        JSONObject actmdt = new JSONObject();
        NVAggregateActivityDTO nsAggactobj = (NVAggregateActivityDTO) aggregateActivityData.get(j);
        actmdt.put("actions", "" + nsAggactobj.getActionName());
        actmdt.put("avgduration", "" + nsAggactobj.getAvgDuration());
        actmdt.put("count", "" + nsAggactobj.getCount());
        actmdt.put("failedcount", "" + nsAggactobj.getFailedCount());

        // Type codes 0 to 3 map to labels; any other code leaves the "type" key out.
        int type = nsAggactobj.getType();
        if (type == 0) {
          actmdt.put("type", "Mark");
        } else if (type == 1) {
          actmdt.put("type", "Measure");
        } else if (type == 2) {
          actmdt.put("type", "Action");
        } else if (type == 3) {
          actmdt.put("type", "Transaction");
        }
        midt1.add(actmdt);

      }
      midt.add(midt1);

    }

    //---------------------------------------------- User Timing End------------------------------------------
    //---------------------------------------------- Event Start------------------------------------------
    JSONArray evenval = new JSONArray();

    for (int i = 1; i <= pageCount; i++) {
      ArrayList nsSessionObject = new ArrayList();

      int pageInstanceId = -1;

      String eventValue = null;
      // The raw duration kept by getSessionDetailData is reformatted for each page and passed with
      // page instance -1 and a null event value.
      String durationses = NVUtils.calculateTime(Long.parseLong(durations));

      nsSessionObject = nveventdata.getEvents(sid, durationses, pageInstanceId, i, eventValue);
      JSONArray evenval1 = new JSONArray();

      for (int j = 0; j < nsSessionObject.size(); j++) {
        JSONObject event = new JSONObject();
        NVEventsData.NVEventsDTO nvEvetnsaObj = (NVEventsData.NVEventsDTO) nsSessionObject.get(j);

        event.put("action", "" + nvEvetnsaObj.getEventData());
        event.put("eventname", "" + nvEvetnsaObj.getName());
        event.put("eventdesc", "" + nvEvetnsaObj.getDescription());
        evenval1.add(event);
      }
      evenval.add(evenval1);

    }

    //---------------------------------------------- Event End------------------------------------------
    //---------------------------------------------- Http Start------------------------------------------
    JSONArray httparr = new JSONArray();
    for (int i = 1; i <= pageCount; i++) {
      ArrayList ajaxDataArray = new ArrayList();

      ajaxDataArray = nvuseractdetail.getAjaxData(sessionid, i, durations);

      JSONArray httparr1 = new JSONArray();
      for (int z = 0; z < ajaxDataArray.size(); z++) {

        JSONObject httpdata = new JSONObject();
        NVAjaxDataDTO nsAjaxObj = (NVAjaxDataDTO) ajaxDataArray.get(z);
        httpdata.put("name", "" + nsAjaxObj.getResourcename());
        httpdata.put("method", "" + nsAjaxObj.getMethod());
        httpdata.put("status", "" + nsAjaxObj.getStatuscode());
        // The domain id string is parsed to int and its name looked up. A size of -1 shows "0 KB",
        // other sizes are divided by 1000, and the response time in ms is divided by 1000 and
        // suffixed "sec".
        httpdata.put("domain", "" + nvReportQuery.getDomainNameFromId(Integer.parseInt(nsAjaxObj.getDomainname())));
         httpdata.put("size", nsAjaxObj.getBytestransferred() == -1 ? "0 KB" : "" +  nsAjaxObj.getBytestransferred()/1000.0+ " KB");
         httpdata.put("timeline", "" + nsAjaxObj.getResponsetime()/1000.0 +"sec");
        httparr1.add(httpdata);
      }
      httparr.add(httparr1);

    }
    //---------------------------------------------- Http End------------------------------------------

    //---------------------------------------------- JS Error Start------------------------------------------
    JSONArray jsrror = new JSONArray();
      for (int u = 1; u <= pageCount; u++) {
      ArrayList listJSError = new ArrayList();

      listJSError = nvjserror.getJSErrorList(sessionid, u, durations);

      JSONArray jsrror1 = new JSONArray();
      for (int x = 0; x < listJSError.size(); x++) {

        JSONObject jsError = new JSONObject();
        NVJSErrorDTO jDto = (NVJSErrorDTO) listJSError.get(x);

        // JS error timestamps arrive as dd/MM/yy HH:mm:ss and are moved into the requested zone by
        // getTimeWithZoneF.
        jsError.put("time",getTimeWithZoneF("" + jDto.getTimestamp(), timezone));
        jsError.put("errormsg", "" + jDto.getErrormessage());
        jsError.put("jsfile", "" + jDto.getFilename());
        jsError.put("line", "" + jDto.getLinenumber());
        jsError.put("column", "" + jDto.getCol());
        jsrror1.add(jsError);
      }
      jsrror.add(jsrror1);

    }

    //---------------------------------------------- JS Error End------------------------------------------
    //---------------------------------------------- Session Analysis (timeline) Start------------------------------------------
    JSONArray usracton = new JSONArray();
    // Timeline: for each page, user actions, long tasks, JS errors, XHR calls and user timing
    // entries are merged into one list. Each entry gets an offset from the session start, then the
    // list is sorted and each entry is given its gap to the one before.
    for (int p = 1; p <= pageCount; p++) {
      ArrayList userActionList = new ArrayList();
      ArrayList userActionLongTaskList = new ArrayList();
      ArrayList ajaxDataArray = new ArrayList();
      ArrayList userTimingList = new ArrayList();
      ArrayList listJSError = new ArrayList();

      userActionList = nvuseractdetail.getUserActionList(sid, p, null, durations);
      // "-10" selects long tasks, which matches the event type -10 labelled "Long Task" below.
      userActionLongTaskList = nvuseractdetail.getUserActionList(sid, p, "-10", durations);
      ajaxDataArray = nvuseractdetail.getAjaxData(sessionid, p, durations);
      userTimingList = nvusertiming.getUserTiming(sessionid, p, -1, durations);
      listJSError = nvjserror.getJSErrorList(sessionid, p, durations);

      // firstTimestamp is in ms: sidStartTime plus the cav epoch difference, times 1000. User
      // action timestamps are already in ms, so only the difference times 1000 is added. With
      // sidStartTime 100 and an action timestamp of 100,500, the offset is 500, shown as
      // "00:00:00.500".
      long firstTimestamp = (sidStartTime + Config.getCavEpochDiff()) * 1000;
      JSONArray analdata2 = new JSONArray();

      long timestamps = 0;
      long offsetime = 0;
      for (int i = 0; i < userActionList.size(); i++) {

        JSONObject ans = new JSONObject();
        NVUserActionDTO nvUserActnObj = (NVUserActionDTO) userActionList.get(i);
        timestamps = nvUserActnObj.getTimestamp() + (Config.getCavEpochDiff() * 1000);

        offsetime = (timestamps) - firstTimestamp;
        ans.put("OffsetTime", "" + getmstoOffset((timestamps - firstTimestamp)));
        ans.put("timestamp", "" + (timestamps - firstTimestamp));
        // OffsetFromPrevious is left empty here and filled once the list is sorted.
        ans.put("OffsetFromPrevious", "");
        //To calculate response time 
        ans.put("ResponseTime", nvUserActnObj.getDuration() > 0 ? "" + nvUserActnObj.getDuration() + "ms" : "0ms");
        ans.put("ServerTime", "-");
        ans.put("NetworkTime", "-");
        ans.put("Type", (nvUserActnObj.getEventType() == -10) ? "Long Task" : "User Action");
        String actionText = "";
        // Event type codes map to action text; 1000 and any unlisted code give an empty action.
        if (nvUserActnObj.getEventType() == 0) {
          actionText = "Focus on " + nvUserActnObj.getElementType();
        } else if (nvUserActnObj.getEventType() == 1) {
          actionText = "Blur on " + nvUserActnObj.getElementType();
        } else if (nvUserActnObj.getEventType() == 2) {
          actionText = "Clicked on " + nvUserActnObj.getElementType();
        } else if (nvUserActnObj.getEventType() == 3) {
          actionText = nvUserActnObj.getElementType();
        } else if (nvUserActnObj.getEventType() == 1003) {
          actionText = "Scrolled Frame";
        } else if (nvUserActnObj.getEventType() == 1002) {
          actionText = "Resized Frame";
        } else if (nvUserActnObj.getEventType() == 1004) {
          actionText = "ORIENTATION Change";
        } else if (nvUserActnObj.getEventType() == -10) {
          actionText = "Long Task";
        } else if (nvUserActnObj.getEventType() == 1000) {
          actionText = "";
        }
        ans.put("Action", "" + actionText);

        analdata2.add(ans);

      }
      for (int i = 0; i < userActionLongTaskList.size(); i++) {

        JSONObject ans = new JSONObject();
        NVUserActionDTO nvUserActnObj = (NVUserActionDTO) userActionLongTaskList.get(i);
        timestamps = nvUserActnObj.getTimestamp() + (Config.getCavEpochDiff() * 1000);

        offsetime = (timestamps) - firstTimestamp;
        ans.put("OffsetTime", "" + getmstoOffset((timestamps - firstTimestamp)));
        ans.put("OffsetFromPrevious", "");
        ans.put("timestamp", "" + (timestamps - firstTimestamp));
        ans.put("ResponseTime", nvUserActnObj.getDuration() > 0 ? "" + nvUserActnObj.getDuration() + "ms" : "0ms");
        ans.put("ServerTime", "-");
        ans.put("NetworkTime", "-");
        ans.put("Type", (nvUserActnObj.getEventType() == -10) ? "Long Task" : "User Action");
        String actionText = "";
        // Long task entries use the element name as their action text.
        actionText = "" + nvUserActnObj.getElementName();
        ans.put("Action", "" + actionText);
        analdata2.add(ans);

      }
      //Now put the JS Error data
      for (int y = 0; y < listJSError.size(); y++) {
        JSONObject ansta = new JSONObject();
        NVJSErrorDTO jsErrObj = (NVJSErrorDTO) listJSError.get(y);
        long jsErrDate = 0;
        if (jsErrObj.getTimestamp() != null) {
          // swap day and month so that Date can parse it
          String[] mmddyy = jsErrObj.getTimestamp().split("/");
          String mystrdate = mmddyy[1] + "/" + mmddyy[0] + "/" + mmddyy[2];
          // Date(String) parses in the JVM default zone. A null timestamp leaves jsErrDate at 0,
          // so the offset equals minus firstTimestamp and the entry sorts first.
          jsErrDate = new Date(mystrdate).getTime();
        }
        offsetime = jsErrDate - firstTimestamp;
        ansta.put("OffsetTime", "" + getmstoOffset((jsErrDate - firstTimestamp)));
        ansta.put("OffsetFromPrevious", "");
        ansta.put("ResponseTime", "0ms");
        ansta.put("timestamp", "" + (jsErrDate - firstTimestamp));
        ansta.put("ServerTime", "-");
        ansta.put("NetworkTime", "-");
        ansta.put("Type", "JS Error");
        ansta.put("Action", "Error :" + jsErrObj.getErrormessage());
        // Add in final JSON Array
        analdata2.add(ansta);
      }
      for (int y = 0; y < ajaxDataArray.size(); y++) {

        JSONObject ansta = new JSONObject();
        NVAjaxDataDTO ajaxDataObj = (NVAjaxDataDTO) ajaxDataArray.get(y);
        // XHR timestamps are in seconds, so the epoch difference is added before multiplying by
        // 1000.
        long xhrTimestamp = (ajaxDataObj.getTimestamp() + Config.getCavEpochDiff()) * 1000;

        offsetime = xhrTimestamp - firstTimestamp;
        ansta.put("OffsetTime", "" + getmstoOffset((xhrTimestamp - firstTimestamp)));
        ansta.put("OffsetFromPrevious", "");
        ansta.put("timestamp", "" + (xhrTimestamp - firstTimestamp));
        ansta.put("ResponseTime", ajaxDataObj.getResponsetime() > 0 ? "" + ajaxDataObj.getResponsetime() + "ms" : "0ms");
        ansta.put("Type", "XHR");

        String url = "";
        JSONObject reqTimingObj = null;

        try {
          String decode = URLDecoder.decode(ajaxDataObj.getData(), "UTF-8");
          JSONParser parser = new JSONParser();
          JSONObject jobject = (JSONObject) parser.parse(decode);
          if (jobject != null) {
            url = "" + jobject.get("url");

          }

          String stime = "";
          String ndtime = "";

          // ServerTime is header_received minus requestStart. NetworkTime is done minus
          // header_received, or loadEventEnd minus header_received when done is absent. With
          // requestStart 100, header_received 340 and done 400 this gives "240 ms" and "60 ms". A
          // missing key leaves the number empty, giving " ms".
          if (jobject.containsKey("timings")) {
            reqTimingObj = (JSONObject) jobject.get("timings");
            
            
             if (reqTimingObj.containsKey("requestStart")  && reqTimingObj.containsKey("header_received")) {
                String fromTiming = "" + reqTimingObj.get("requestStart");
                String toTiming = "" + reqTimingObj.get("header_received");
                stime = "" + (Long.parseLong(toTiming) - Long.parseLong(fromTiming));
              }
             if (reqTimingObj.containsKey("header_received")  &&  reqTimingObj.containsKey("done")) {
                String fromTiming = "" + reqTimingObj.get("header_received");
                String toTiming = "" + reqTimingObj.get("done");
                ndtime = "" + (Long.parseLong(toTiming) - Long.parseLong(fromTiming));
              } else if (reqTimingObj.containsKey("header_received") && reqTimingObj.containsKey("loadEventEnd")) {
                String fromTiming = "" + reqTimingObj.get("header_received");
                String toTiming = "" + reqTimingObj.get("loadEventEnd");
                ndtime = "" + (Long.parseLong(toTiming) - Long.parseLong(fromTiming));
              }
          }
          ansta.put("ServerTime",""+stime+" ms");
          ansta.put("NetworkTime",""+ndtime+" ms");
          ansta.put("Action", "Ajax Call with URL" + url + ajaxDataObj.getStatuscode());
        } catch (Exception e) {
          // After a failure the entry is still added, but without ServerTime, NetworkTime and
          // Action.
          Log.stackTraceLog( className, "", "", "", "Exception - ", e);
        }

        // Add in final JSON Array
        analdata2.add(ansta);
      }

      for (int k = 0; k < userTimingList.size(); k++) {
        JSONObject ansutm = new JSONObject();
        NVUserTimingStats.NVUserTimingDTO nvutDataa = (NVUserTimingStats.NVUserTimingDTO) userTimingList.get(k);
        // Types other than 3 give one entry; type 1 gets an empty Type and Action.
        if (nvutDataa.getType() != 3) {
          timestamps = nvutDataa.getTimestamp() + (Config.getCavEpochDiff() * 1000);
          offsetime = timestamps - firstTimestamp;
          ansutm.put("OffsetTime", "" + getmstoOffset((offsetime)));
            ansutm.put("OffsetFromPrevious", "");

//To calculate response time 
          ansutm.put("ResponseTime", nvutDataa.getDuration() > 0 ? "" + nvutDataa.getDuration() + "ms" : "0ms");
         ansutm.put("ServerTime", "-");
          ansutm.put("timestamp", "" + (timestamps - firstTimestamp));
          ansutm.put("NetworkTime", "-");
          String type = "";
          String value = "";
          if (nvutDataa.getType() == 0) {
            type = "MARK";
            value = "mark" + nvutDataa.getActionName();
          } else if (nvutDataa.getType() == 2) {
            type = "Action";
            value = "Action" + nvutDataa.getActionName();
          } else if (nvutDataa.getType() == 1) {
            type = "";
            value = "";
          }

          ansutm.put("Type", "" + type);
          ansutm.put("Action", "" + value);
          analdata2.add(ansutm);
        } else {
          timestamps = nvutDataa.getTimestamp() + (Config.getCavEpochDiff() * 1000);
          offsetime = timestamps - firstTimestamp;
          ansutm.put("OffsetTime", "" + getmstoOffset((offsetime)));
           ansutm.put("OffsetFromPrevious", "");

//To calculate response time 
          ansutm.put("ResponseTime", nvutDataa.getDuration() > 0 ? "" + nvutDataa.getDuration() + "ms" : "0ms");
          ansutm.put("ServerTime", "-");
          ansutm.put("NetworkTime", "-");
          String type = "";
          String value = "";
          if (nvutDataa.getType() == 3) {
            type = "Transaction";
            value = "Transaction " + nvutDataa.getActionName();
          }

          ansutm.put("Type", "" + type);
          ansutm.put("Action", "" + (value + " Strated"));
          ansutm.put("timestamp", "" + (timestamps - firstTimestamp));
          analdata2.add(ansutm);

          // a transaction also gets an entry for its end
          JSONObject ansutm2 = new JSONObject();
          // A transaction's end entry sits at start plus duration, so with a duration of 250 it
          // lands 250 ms after the start entry. The "11" placeholder is replaced after sorting.
          timestamps = nvutDataa.getTimestamp() + (long) (nvutDataa.getDuration()) + (Config.getCavEpochDiff() * 1000);
          offsetime = timestamps - firstTimestamp;
          ansutm2.put("OffsetTime", "" + getmstoOffset((offsetime)));
          ansutm2.put("timestamp", "" + (timestamps - firstTimestamp));
           ansutm2.put("OffsetFromPrevious", "11");

          ansutm2.put("ResponseTime", nvutDataa.getDuration() > 0 ? "" + nvutDataa.getDuration() + "ms" : "0ms");
          ansutm2.put("ServerTime", "-");
          ansutm2.put("NetworkTime", "-");
          ansutm2.put("Type", "" + type);
          ansutm2.put("Action", "" + (value + " End"));

          analdata2.add(ansutm2);
        }

      }

      //Now sort the array by time stamp
      Collections.sort(analdata2, new Comparator<JSONObject>() {
        // Timestamps are stored as strings and parsed for comparison; a parse failure is logged
        // and the pair counts as equal. Collections.sort is stable, so equal timestamps keep
        // insertion order: user actions, long tasks, JS errors, XHR, then user timing.
        @Override
        public int compare(JSONObject json1, JSONObject json2) {
          int valB = 0;
          try {
            valB = Long.compare(Long.parseLong((String) json1.get("timestamp")), Long.parseLong((String) json2.get("timestamp")));
          } catch (Exception e) {

            Log.stackTraceLog( className, "", "", "", "Exception - ", e);
          }
          return valB;
        }
      });
      // Example: sorted timestamps 200, 450, 450 give "0ms", "250ms", "0ms". Whenever the previous
      // timestamp is zero or less, the next entry also gets "0ms".
      long previousTimestamp = 0;
      for (int l = 0; l < analdata2.size(); l++) {
        JSONObject entry = (JSONObject) analdata2.get(l);
        if (previousTimestamp > 0) {
          long currentTimestamp = Long.parseLong((String) entry.get("timestamp"));
          entry.put("OffsetFromPrevious", "" + (currentTimestamp - previousTimestamp) + "ms");
        }else
        {
          entry.put("OffsetFromPrevious", "0ms");
        }
        previousTimestamp = Long.parseLong((String) entry.get("timestamp"));

      }
      usracton.add(analdata2);

    }
    //---------------------------------------------- Session Analysis End------------------------------------------
    //---------------------------------------------- Custom Start------------------------------------------
    JSONArray cusmetrics = new JSONArray();
    for (int pageNumber = 1; pageNumber <= pageCount; pageNumber++) {
      ArrayList nsCustomMetricsLst = new ArrayList();
      // The custom metrics window is the session bounds, in seconds, shifted by the cav epoch
      // difference.
      nsCustomMetricsLst = nvcustomdata.getCustomMetricsData(sid, pageNumber, sessionstarttime + Config.getCavEpochDiff(), sessionendtime + Config.getCavEpochDiff());
      JSONArray cusmetrics1 = new JSONArray();
      for (int m = 0; m < nsCustomMetricsLst.size(); m++) {

        JSONObject custdata = new JSONObject();
        NVCustomMetricsData.NVCustomMetricsDTO customMetric = (NVCustomMetricsData.NVCustomMetricsDTO) nsCustomMetricsLst.get(m);

        custdata.put("pagename", "" + nvReportQuery.getPageName(customMetric.getPageid()));
        custdata.put("name", "" + customMetric.getName());
        custdata.put("value", "" + customMetric.getValue1());
        cusmetrics1.add(custdata);
      }
      cusmetrics.add(cusmetrics1);

    }
    //---------------------------------------------- Custom End------------------------------------------

    JSONArray usractncol = new JSONArray();
    for (int l = 1; l <= pageCount; l++) {
      ArrayList useraction = new ArrayList();

      // This overload takes a null filter with the page number last, unlike the timeline calls
      // above.
      useraction = nvuseractdetail.getUserActionList(sid, null, l);
      
      
      JSONArray usractncol1 = new JSONArray();
      for (int f = 0; f < useraction.size(); f++) {

        JSONObject usrdata = new JSONObject();
        NVUserActionDTO nvUserActionDTOObj = (NVUserActionDTO) useraction.get(f);
          
        long timestmp = 0;
        JSONObject obtm = new JSONObject();
        // The offset is the action timestamp divided by 1000, minus this page's navigation start
        // from nvstart at index l-1. When there are fewer page rows than pageCount, the offset
        // stays 0.
        if (nvstart.size() > l - 1) {
          obtm = (JSONObject) nvstart.get(l - 1);
              timestmp = (nvUserActionDTOObj.getTimestamp()/1000 -(Long.parseLong(obtm.get("nvstart").toString())));
        }
        usrdata.put("actions", "-");
        usrdata.put("offset", "" + timestmp);
        usrdata.put("action", "" + nvUserActionDTOObj.getEventName());
        usrdata.put("input", nvUserActionDTOObj.getElementType() == null ? "-" : ""+nvUserActionDTOObj.getElementType());
        usrdata.put("tag", nvUserActionDTOObj.getElementName() == null ? "-" : ""+nvUserActionDTOObj.getElementName());
        usrdata.put("value", nvUserActionDTOObj.getValue() == null ? "-" : "" + nvUserActionDTOObj.getValue());
        usrdata.put("position", "(" + nvUserActionDTOObj.getXpos() + "," + nvUserActionDTOObj.getYpos() + ")");
        usrdata.put("id", nvUserActionDTOObj.getId() == null ? "-" : "" + nvUserActionDTOObj.getId());
        usractncol1.add(usrdata);
      }
      usractncol.add(usractncol1);
    }
 
    //---------------------------------------------- User Action End ------------------------------------------
    pageObject.put("page", pageData);
    pageObject.put("navigationtime", attributeData);
    pageObject.put("resourcetiming", resourceTimingData);
    pageObject.put("usertiming", midt);
    pageObject.put("event", evenval);
    pageObject.put("cookie", newcook);
    pageObject.put("http", httparr);
    pageObject.put("jserror", jsrror);
    pageObject.put("custom", cusmetrics);
    pageObject.put("useraction", usractncol);
    pageObject.put("useractivity", usracton);
    

    detailData.add(pageObject);
    return detailData;
  }

  /**
   * Ids are deduplicated as HashMap keys, so names come out in the map's iteration order, not
   * input order; "3,5,3" yields two names joined by ",". Null returns "". A non-numeric id is
   * logged and the names built so far are returned.
   */
  private String getEventsFromId(String csvString) {
    NVSessionStat sessionstats = new NVSessionStat(null);
    HashMap uniqueValuesMap = new HashMap();
    String eventLst = "";

    try {
      if (csvString == null) {
        return eventLst;
      }
      String[] ids = csvString.split(",");
      for (int i = 0; i < ids.length; i++) {
        uniqueValuesMap.put(ids[i], String.valueOf(i));
      }
      String[] uniqueIds = new String[uniqueValuesMap.size()];
      int i = 0;
      for (Iterator it = uniqueValuesMap.keySet().iterator(); it.hasNext();) {
        uniqueIds[i] = (String) it.next();
        i++;
      }

      for (int m = 0; m < uniqueIds.length; m++) {
        if (eventLst.equals("")) {
          eventLst = (sessionstats.getEventnameFromMask(Long.valueOf(uniqueIds[m])));
        } else {
          eventLst = eventLst + "," + (sessionstats.getEventnameFromMask(Long.valueOf(uniqueIds[m])));
        }
      }
    } catch (Exception e) {
      Log.stackTraceLog( className, "getEventsFromId", "", "", "Exception:", e);
    }
    return eventLst;
  }

  /**
   * Works like getEventsFromId but joins names with ", ". A null list throws inside the try and
   * returns an empty string.
   */
  private String getusersegmentFromId(String csvString) {
    System.out.println("userseglist==" + csvString);
    HashMap uniqueValuesMap = new HashMap();
    String userSegLst = "";
    try {
      String[] ids = csvString.split(",");
      for (int i = 0; i < ids.length; i++) {
        uniqueValuesMap.put(ids[i], String.valueOf(i));
      }
      String[] uniqueIds = new String[uniqueValuesMap.size()];
      int i = 0;
      for (Iterator it = uniqueValuesMap.keySet().iterator(); it.hasNext();) {
        uniqueIds[i] = (String) it.next();
        i++;
      }

      for (int m = 0; m < uniqueIds.length; m++) {

        if (userSegLst.equals("")) {
          userSegLst = (nvReportQuery.getUserSegmentNameFromId(uniqueIds[m]));
        } else {
          userSegLst = userSegLst + ", " + (nvReportQuery.getUserSegmentNameFromId(uniqueIds[m]));
        }
      }
    } catch (Exception e) {
      Log.stackTraceLog( className, "getusersegmentFromId", "", "", "Exception:", e);
    }
    return userSegLst;
  }
  
  
  /**
   * Formats a millisecond count as a UTC clock, so 90,061 becomes "00:01:30.061". Counts of a day
   * or more wrap around, since only the hour of the day is printed.
   */
  public String getmstoOffset(long mseconds) {
    String input = "";
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    return sdf.format(new Date(mseconds));
    
  }
  
  
  
   /**
    * Reads "HH:mm:ss MM/dd/yy" at the server's UTC offset and prints the same pattern in timeZone.
    * TimeZone.getTimeZone falls back to GMT for an unknown id.
    */
   public String getTimeWithZone(String timewithoutzone, String timeZone){
    long crutime = 0;
    String country = "";
    crutime = ExecutionDateTime.convertFormattedDateToMilliscond(timewithoutzone, "HH:mm:ss MM/dd/yy", ExecutionDateTime.getSystemTimeZoneUTCOffset());
    return ExecutionDateTime.convertDateTimeStampToFormattedString(crutime, "HH:mm:ss MM/dd/yy", TimeZone.getTimeZone(timeZone));
   }
  
  
   /**
    * Same as getTimeWithZone, but the input pattern is "dd/MM/yy HH:mm:ss"; the output keeps
    * "HH:mm:ss MM/dd/yy".
    */
   public String getTimeWithZoneF(String timewithoutzone, String timeZone){
    long crutime = 0;
    String country = "";
    crutime = ExecutionDateTime.convertFormattedDateToMilliscond(timewithoutzone, "dd/MM/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneUTCOffset());
    return ExecutionDateTime.convertDateTimeStampToFormattedString(crutime, "HH:mm:ss MM/dd/yy", TimeZone.getTimeZone(timeZone));
   }

    /**
     * Example: 2048 gives "2.000 KB"; 2,097,152 is 2048 KB, above 1024, so it gives "2.000 MB".
     * Exactly 1 MB stays "1024.000 KB". String.format uses the default locale for the decimal
     * separator.
     */
    public String getShowbytesIn(float byteIn) {
    float inKB = byteIn/1024.0f;
    float inMB = byteIn/(1024.0f * 1024.0f);
    String txt = "";
    if(inKB > 1024){
      String bytes = String.format("%.3f", inMB);
      txt = bytes+" MB";
    }else{
      txt = (String.format("%.3f", inKB))+" KB";
    }
    return txt;
   }
  
     
}
