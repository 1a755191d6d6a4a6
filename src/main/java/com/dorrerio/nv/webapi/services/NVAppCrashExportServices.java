/*
 * Builds a spreadsheet export for the first crash recorded against one session and streams it into
 * the HTTP response held since construction. getappcrashExportData loads crash rows and flattens
 * the first one, plus its URL-encoded JSON crash report, into a single map of export fields.
 * getCollection wraps that map with filter text, and getXLS hands the result to a report builder
 * found at runtime. Every failure is logged and swallowed, so the caller always gets the same
 * response object back, whether or not anything was written to it.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVReportQuery;
import com.dorrerio.nv.util.ExecutionDateTime;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.webapi.model.NVCrashRequestPageDTO;
import com.google.gson.Gson;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TimeZone;

import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class NVAppCrashExportServices {

  private final static String className = "NVAppCrashExportServices";
  /**
   * Owned by the caller. The report builder receives it in getXLS, and getappcrashExportData
   * returns it unchanged.
   */
  HttpServletResponse response = null;

  public NVAppCrashExportServices(HttpServletResponse response) {
    this.response = response;
  }

  public HttpServletResponse getappcrashExportData(String startTime, String endTime, String sessionid, String sessionduration, String timezone) {
    long tzs = 0L;
    try {
      Gson gson = new Gson();

      String templateFileName = "";
      NVCrashTab nvcrashTab = new NVCrashTab();
      ArrayList<NVCrashRequestPageDTO> crashDataOfSessionid = nvcrashTab.getCrashTabDetails(startTime, endTime, sessionid);
      // A null or empty crash list skips the export entirely and returns the response untouched.
      // Only the first row is used, even when several match.
      if (crashDataOfSessionid != null && crashDataOfSessionid.size() > 0) {
        NVReportQuery nvreportquery = new NVReportQuery();
        JSONArray data = new JSONArray();
        NVCrashRequestPageDTO nvcrashRequestPageDTO = crashDataOfSessionid.get(0);
        JSONObject maindata = new JSONObject();

        String ft = ExecutionDateTime.convertDateTimeStampToFormattedString(nvcrashRequestPageDTO.getCrashTime(), "MM/dd/yyyy HH:mm:ss", TimeZone.getTimeZone(timezone));
        maindata.put("crashtime", "" + ft);
        maindata.put("exceptionname", "" + nvcrashRequestPageDTO.getExceptionName());

        maindata.put("crashfile", "" + nvcrashRequestPageDTO.getCrashedFile());
        maindata.put("crashreasion", "" + nvcrashRequestPageDTO.getExceptionMessage());

        String appVname = nvcrashRequestPageDTO.getApplication();

        if (appVname != null && appVname.contains("/")) {
          // Keeps only the text before the first slash, so "Shop/2.1" gives appname "Shop". The
          // version comes from a separate field, not from the rest of the string.
          maindata.put("appname", "" + appVname.split("/")[0]);
          maindata.put("appversion", "" + nvcrashRequestPageDTO.getMobileappversion());
        } else {
          maindata.put("appname", "");
          maindata.put("appversion", "");
        }
        // The stored report is URL-encoded JSON. Decoding and then parsing it yields the object
        // whose keys feed the loops below. A report that is not a JSON object fails the cast and
        // aborts the export.
        String decodeURI = URLDecoder.decode(nvcrashRequestPageDTO.getCrashReport(), "UTF-8");
        JSONParser parser = new JSONParser();

        JSONObject jsonObject = (JSONObject) parser.parse(decodeURI);
        String channelId = nvcrashRequestPageDTO.getChannelid();
        // Channel and location ids are stored as text. A non-numeric value throws
        // NumberFormatException, which ends the export in the catch block.
        String channelName = nvreportquery.getChannelName(Integer.parseInt(channelId));
        maindata.put("channel", "" + channelName);
        maindata.put("manufacture", "" + nvcrashRequestPageDTO.getDeviceManufacturer());
        maindata.put("segment", "" + nvcrashRequestPageDTO.getOs());
        maindata.put("sidduration", "" + sessionduration);
        maindata.put("viewcount", "");

        maindata.put("platform", "" + nvcrashRequestPageDTO.getOs());

        int locationId = Integer.parseInt(nvcrashRequestPageDTO.getLocation());
        String locationName = nvreportquery.getLocationUsingLocationId(locationId);

        maindata.put("location", "" + locationName);

        // The session start is stored as "HH:mm:ss MM/dd/yy" in the system zone and is re-rendered
        // date-first in the caller's zone.
        String sessionStartTime = ExecutionDateTime.convertDateTimeStampToFormattedString(ExecutionDateTime.convertFormattedDateToMilliscond("" + nvcrashRequestPageDTO.getSessionstarttime(), "HH:mm:ss MM/dd/yy", ExecutionDateTime.getSystemTimeZoneUTCOffset()), "MM/dd/yy HH:mm:ss", TimeZone.getTimeZone(timezone));

        maindata.put("sidstarttime", "" + sessionStartTime);

        String exten = nvcrashRequestPageDTO.getOs();
        // Android and iOS pick different templates. iOS is checked last, so it wins if both match,
        // and any other OS leaves the name empty. A null OS throws here and stops the export.
        if (exten.contains("Android")) {
          templateFileName = "appcrashreport.xls";
        }
        if (exten.contains("iOS")) {
          templateFileName = "appcrashreportios.xls";
        }

        // These are parallel arrays: the report key at each index of stringsstack is exported
        // under the name at the same index of strings, so both must keep the same length and
        // order.
        String strings[] = {"stacktrace", "appversioncode", "device", "ssetting", "tracehash", "global", "threaddetail", "cashconf", "spreference", "appstartdate", "dropbox", "settingsecure"};
        String stringsstack[] = {"STACK_TRACE", "APP_VERSION_CODE", "DEVICE_FEATURES", "SETTINGS_SYSTEM", "STACK_TRACE_HASH", "SETTINGS_GLOBAL", "THREAD_DETAILS", "CRASH_CONFIGURATION", "SHARED_PREFERENCES", "USER_APP_START_DATE", "DROPBOX", "SETTINGS_SECURE"};

        // RAW_DATA is dropped first, so it reaches neither the mapped fields nor the leftover-key
        // loop.
        jsonObject.remove("RAW_DATA");
        for (int jk = 0; jk < strings.length; jk++) {
          String dataKey = strings[jk];
          String reportKey = stringsstack[jk];

          if (jsonObject.get(reportKey) != null) {
            // Newlines become spaces so that multi-line values such as stack traces stay in one
            // cell. The key is then removed so the loop below does not export it a second time
            // under its original name.
            maindata.put(dataKey, jsonObject.get(reportKey).toString().replaceAll("\n", " "));
            jsonObject.remove(reportKey);
          }
        }
        // Whatever report keys remain are copied verbatim under their own names, without newline
        // replacement. Null values stay null.
        Iterator keys = jsonObject.keySet().iterator();
        while (keys.hasNext()) {
          String key = keys.next() + "";
          Object jsonValue = jsonObject.get(key);
          String jsonSubobject = jsonValue == null ? null : jsonValue.toString();
          maindata.put(key, jsonSubobject);
        }
        maindata.put("appvername", "");
        data.add(maindata);
        // Two hours in milliseconds are taken off the end time, which is used only in the filter
        // caption. With the requested zone equal to the system zone, an end of 14:00:00 is shown
        // as 12:00:00.
        tzs = 2 * 60 * 60 * 1000L;
        endTime = ExecutionDateTime.convertDateTimeStampToFormattedString(ExecutionDateTime.convertFormattedDateToMilliscond(endTime, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneUTCOffset()) - tzs, "MM/dd/yy HH:mm:ss", TimeZone.getTimeZone(timezone));

        startTime = ExecutionDateTime.convertDateTimeStampToFormattedString(ExecutionDateTime.convertFormattedDateToMilliscond(startTime, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneUTCOffset()), "MM/dd/yy HH:mm:ss", TimeZone.getTimeZone(timezone));

        JSONObject coll = getCollection(data, " SessionId : " + sessionid + " StartTime : " + startTime + " EndTime : " + endTime);

        getXLS(templateFileName, coll);
      }
    } catch (Exception ex) {

      Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
    }
    return response;

  }

  /**
   * Wraps the rows as {"collection":[{"data":rows,"filterCriteria":[{"filter":"Filter Criteria :
   * "+filter}]}]}. This is the shape getXLS passes to a builder constructed with the name
   * "collection".
   */
  JSONObject getCollection(JSONArray data, String filter) {
    JSONObject finalCollectionJson = new JSONObject();
    finalCollectionJson.put("data", data);

    JSONArray filterCriteria = new JSONArray();
    JSONObject filterText = new JSONObject();
    filterText.put("filter", "Filter Criteria : " + filter);
    filterCriteria.add(filterText);
    finalCollectionJson.put("filterCriteria", filterCriteria);

    JSONArray collectionJson = new JSONArray();
    collectionJson.add(finalCollectionJson);

    JSONObject collection = new JSONObject();
    collection.put("collection", collectionJson);
    return collection;
  }

  /**
   * The builder class is resolved by name at runtime, so a missing class or a signature mismatch
   * appears only as a logged exception. It is built with the collection name, the template and an
   * empty string. exportReport then receives the JSON text, the response and the template name.
   */
  void getXLS(String templateName, JSONObject data) {
    try {
      Class template = Class.forName("com.dorrerio.template.jxls.NVTemplateReportBuilder");
      Constructor constructor = template.getDeclaredConstructor(new Class[]{String.class, String.class, String.class});
      Object object = constructor.newInstance("collection", templateName, "");
      Method method = template.getMethod("exportReport", new Class[]{String.class, HttpServletResponse.class, String.class});
      method.invoke(object, data.toJSONString(), response, templateName);
    } catch (Exception ex) {
      Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
    }
  }
}
