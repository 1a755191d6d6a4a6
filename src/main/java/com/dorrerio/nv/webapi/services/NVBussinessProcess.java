/*
 * Answers a business-process data request described by a JSON filter. getbusinessData resolves the
 * time window from either explicit start and end times or a relative "last" value, and applies an
 * optional configured offset to the start. It then either fetches order information for one
 * process, with times in seconds shifted by the Cav epoch difference, or delegates to
 * BPDataProcessor by channel, segment and name. Failures are logged and yield an empty string.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.bp.BPDataProcessor;
import com.dorrerio.nv.db.NVBusinessProcess;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.ExecutionDateTime;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class NVBussinessProcess {

  public String getbusinessData(String filtercriteria) {
    JSONParser parser = new JSONParser();
    Config.getClientId().trim();
    Config.getCavEpochDiff();
    long timeAdjustment = 0;
    JSONObject filterArr = null;
    String datetype = "";
    String status = "";
    String jsonString = "";
    String channel = "";
    String bpname = "";
    String usersegment = "";
    JSONObject optionArr = null;
    JSONObject metArr = null;
    String output = "";
    String Session_id = "";
    String bpid = "";
    try {
      Object jsonObj = parser.parse(filtercriteria);
      JSONObject jsonObject = (JSONObject) jsonObj;
      JSONObject timeFilter = new JSONObject();
      Object timeFilterJson = jsonObject.get("timeFilter");
      timeFilter = (JSONObject) timeFilterJson;

      // bpquery.time.adjustment is a millisecond offset subtracted from the start only, which
      // widens the window backward. A value of 3600000 turns a start of 10:00:00 into 09:00:00
      // while the end stays the same.
      if (!Config.getValue("bpquery.time.adjustment").equals("")) {
        timeAdjustment = Long.parseLong(Config.getValue("bpquery.time.adjustment"));
      }

      String adjustedTime;
      // timeFilter must contain startTime, endTime and last. A missing object or key throws, and
      // the method returns an empty string.
      String startTime = timeFilter.get("startTime").toString();
      if (!startTime.equals("")) {
        Long startTimeInMilis = ExecutionDateTime.convertFormattedDateToMilliscond(startTime, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneUTCOffset());
        startTimeInMilis = startTimeInMilis - timeAdjustment;
        adjustedTime = ExecutionDateTime.convertDateTimeStampToFormattedString(startTimeInMilis, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneUTCOffset());
        startTime = adjustedTime;
      }

      String endTime = timeFilter.get("endTime").toString();
      if (!endTime.equals("")) {
        // The end time is parsed and re-formatted with no offset, which only normalizes its text.
        Long endTimeInMilis = ExecutionDateTime.convertFormattedDateToMilliscond(endTime, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneUTCOffset());
        adjustedTime = ExecutionDateTime.convertDateTimeStampToFormattedString(endTimeInMilis, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneUTCOffset());
        endTime = adjustedTime;
      }

      String last = timeFilter.get("last").toString();
      String order;
      String fstartTime = null;
      String fendTime = null;
      
      // A non-empty last overrides the explicit range. The start comes from NVUtils minus the
      // offset, and the end is the current time.
      if (!last.equals("")) {
        long lastInMilis = NVUtils.getLastViewStartTimeInMillis(last);
        lastInMilis = lastInMilis - timeAdjustment;
        adjustedTime = ExecutionDateTime.convertDateTimeStampToFormattedString(lastInMilis, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneUTCOffset());
        fstartTime = adjustedTime;
        Long endTimeInMi = System.currentTimeMillis();
        adjustedTime = ExecutionDateTime.convertDateTimeStampToFormattedString(endTimeInMi, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneUTCOffset());
        fendTime = adjustedTime;
      } else {
        fstartTime = startTime;
        fendTime = endTime;
      }
      if (jsonObject.containsKey("channel")) {
        channel = jsonObject.get("channel").toString();

      }
      if (jsonObject.containsKey("usersegment")) {
        usersegment = jsonObject.get("usersegment").toString();
      }

      if (jsonObject.containsKey("bpid")) {
        bpid = jsonObject.get("bpid").toString();
      }
      if (jsonObject.containsKey("bpname")) {
        bpname = jsonObject.get("bpname").toString();
      }
      // An absent order is treated as false. Only the exact text "true" selects the order branch.
      if (jsonObject.containsKey("order")) {
        order = jsonObject.get("order").toString();
      } else {
        order = "false";
      }

      // <editor-fold defaultstate="" desc="Order Information">
      if (order.equals("true")) {
        Long starttimeMiliseconds = ExecutionDateTime.convertFormattedDateToMilliscond(fstartTime, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneUTCOffset());
        Long endtimeMiliseconds = ExecutionDateTime.convertFormattedDateToMilliscond(fendTime, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneUTCOffset());

        // Milliseconds become seconds and are shifted by the Cav epoch difference, the unit
        // getOrderInformation takes. Integer division drops the sub-second part.
        Long leaststarttimeSecond = (starttimeMiliseconds / 1000) - Config.getCavEpochDiff();
        Long leastendtimeSecond = (endtimeMiliseconds / 1000) - Config.getCavEpochDiff();
        System.out.println("Starttime : " + leaststarttimeSecond);
        System.out.println("Endtime : " + leastendtimeSecond);

        NVBusinessProcess nvBusinessProcess = new NVBusinessProcess();
        // bpid, channel and usersegment must be integer strings here. If any was missing it is
        // still empty, so parseInt throws and the result is an empty string.
        output = nvBusinessProcess.getOrderInformation(Integer.parseInt(bpid), Integer.parseInt(channel), Integer.parseInt(usersegment), leaststarttimeSecond, leastendtimeSecond).toJSONString();

      } // </editor-fold>
      else {
        output = "";
        // The formatted window strings, not epoch values, are passed along with the raw channel,
        // segment and name.
        output = new BPDataProcessor(channel, usersegment, bpname, fstartTime, fendTime).getJsonData();

      }
    } catch (Exception ex) {
      Log.stackTraceLog("NVBusinessProcess", "createBusinessProcessPageListQuery", "", "", "", ex);
    }

    return output;
  }
}
