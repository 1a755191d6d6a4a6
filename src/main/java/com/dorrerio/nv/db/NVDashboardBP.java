/*
 * Builds the drill-down link from a dashboard widget to the business-process funnel page.
 * setFilter formats the time range in the chosen time zone and reads the channel, segment and
 * process name from the ">"-separated vectorMetaData and vectorName. It then fills an
 * NVFunnelQuery with these values. getDrilldownUrl stores that query in the HTTP session and
 * appends two JSON strings built from it as URL parameters. getFilterCriteria and
 * getshowFilterCriteria read nvFunnelQueryObj, so setFilter must run first, or they throw
 * NullPointerException.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.util.ExecutionDateTime;
import com.google.gson.JsonObject;

import java.util.TimeZone;

import javax.servlet.http.HttpSession;

import org.json.simple.JSONObject;

public class NVDashboardBP extends NVDashboardDrillDown 
{
  /**
   * Passes every argument to the parent; the field defaults below are set only after super
   * returns.
   */
  public NVDashboardBP(HttpSession session, long startTime, long endTime,
      boolean clusterReport, String dashboardId, String timeFilter,String groupFilters,String timezoneflag, 
      String groupBy, String metricBy, String metricName, String other,String ipaddr, String operation) { 
    super(session, startTime, endTime, clusterReport, dashboardId, timeFilter, groupFilters,timezoneflag, groupBy, metricBy, metricName, other, ipaddr,operation);
  }

  String startDateFormat;
  String endDateFormat;

  NVFunnelQuery nvFunnelQueryObj = null;
  String bpName = null;
  /**
   * These defaults stay when the vector is "NA" or the metadata lacks a Channel or SegmentName
   * level.
   */
  String channelName = "Overall";
  String userSegment = "Overall";
  String baseUrl = "nvBPFunnel.jsp";

  public boolean setFilter()
  {
    // TimeZone.getTimeZone returns GMT for an id it does not recognise, so a bad timezoneflag
    // quietly formats in GMT.
    startDateFormat = ExecutionDateTime.convertDateTimeStampToFormattedString(startTime, "MM/dd/yy HH:mm:ss", TimeZone.getTimeZone(timezoneflag));
    endDateFormat = ExecutionDateTime.convertDateTimeStampToFormattedString(endTime, "MM/dd/yy HH:mm:ss", TimeZone.getTimeZone(timezoneflag));

    String[] metaHierarchical = hierarchicalName.split(">");
    
    System.out.println("hierarchicalName- " + hierarchicalName);
    System.out.println("startDateFormat- " + startDateFormat);
    System.out.println("endDateFormat- " + endDateFormat);

    // Metadata levels and values are matched by position. For example, vectorMetaData
    // "Channel>BusinessProcess" with vectorName "Web>Checkout" gives channel "Web" and bpName
    // "Checkout", while the segment stays "Overall". If there are fewer values than levels, the
    // loop throws ArrayIndexOutOfBoundsException.
    if (!vectorName.equals("NA")) 
    {
      String[] metaName = vectorMetaData.split(">");
      String[] valueName = vectorName.split(">");

      for (int i = 0; i < metaName.length; i++) 
      {
        if (metaName[i].equals("Channel")) {
          channelName = valueName[i];
        } 
        else if (metaName[i].equals("SegmentName")) {
          userSegment = valueName[i];
        } 
        else if (metaName[i].equals("BusinessProcess")) {
          bpName = valueName[i];
        }
      }
    }

    // The fields live on the object, so this reset keeps values from an earlier call from carrying
    // over.
    if (vectorName.equals("NA")) {
      bpName = null;
      channelName = "Overall";
      userSegment = "Overall";
    }

    nvFunnelQueryObj = new  NVFunnelQuery();

    nvFunnelQueryObj.setBusinessProcessName(bpName);
    nvFunnelQueryObj.setTimeSelectionCriteria(true);
    nvFunnelQueryObj.setStartTime(startDateFormat);
    nvFunnelQueryObj.setEndTime(endDateFormat);
    nvFunnelQueryObj.setLastViewHour(null);
    nvFunnelQueryObj.setChannel(channelName);
    nvFunnelQueryObj.setUserSegment(userSegment);

    // Every path returns true, so failures here show up as exceptions rather than as false.
    return true;
  }

  @Override
  public String getDrilldownUrl(JsonObject dataObj)
  {
    if(setFilter() == false)
      return null;

    // The query object itself is put into the session, replacing any earlier one, and the JSON
    // data attribute is reset to empty.
    session.setAttribute("sessFunnelSessionObj", nvFunnelQueryObj );
    session.setAttribute("flow","session");
    session.setAttribute("sesFunnelJsonData","");

    // Assigned on each call, so this method never uses the field's starting value.
    baseUrl = "nvBPFunnelNew.jsp";

    String url;
    String filters = getFilterCriteria();
    String showfilter = getshowFilterCriteria();
    // The JSON strings are appended as they are, giving a URL such as
    // nvBPFunnelNew.jsp?filterCriteria={...}&showfilter={...}. The key order inside each JSON
    // string is not fixed.
    url = baseUrl +"?filterCriteria="+filters+"&showfilter="+showfilter;

    return url;

  }
  
  /**
   * Nests start and end under "timeFilter", with empty strings in place of null and a blank
   * "last"; a null bpname is written as JSON null.
   */
  public String getFilterCriteria() {
    String bpname = nvFunnelQueryObj.getBusinessProcessName();
    String channel = nvFunnelQueryObj.getChannel();
    String usersegment = nvFunnelQueryObj.getUserSegment();
    String startTime = nvFunnelQueryObj.getStartTime() == null ? "" : nvFunnelQueryObj.getStartTime();
    String endTime = nvFunnelQueryObj.getEndTime() == null ? "" : nvFunnelQueryObj.getEndTime();

    JSONObject jsonObj = new JSONObject();
    JSONObject timefilterson = new JSONObject();
    timefilterson.put("startTime", startTime);
    timefilterson.put("endTime", endTime);
    timefilterson.put("last", "");
    jsonObj.put("timeFilter", timefilterson);
    jsonObj.put("bpname", bpname);
    jsonObj.put("channel", channel);
    jsonObj.put("usersegment", usersegment);

    return jsonObj.toString();
  }

  public String getshowFilterCriteria() {
    String bpname = nvFunnelQueryObj.getBusinessProcessName();
    String channel = nvFunnelQueryObj.getChannel();
    String usersegment = nvFunnelQueryObj.getUserSegment();
    String startTime = nvFunnelQueryObj.getStartTime() == null ? "" : nvFunnelQueryObj.getStartTime();
    String endTime = nvFunnelQueryObj.getEndTime() == null ? "" : nvFunnelQueryObj.getEndTime();

    JSONObject jsonObj = new JSONObject();
    // "lastval" and "_timefilter" are fixed, whatever the range. Prefixing "" turns a null channel
    // into the text "null", while a null BPname stays JSON null.
    jsonObj.put("lastval", "1 Day");
    jsonObj.put("stime", ""+startTime);
    jsonObj.put("etime", ""+endTime);
    jsonObj.put("_timefilter", "false");
    jsonObj.put("channel", ""+channel);
    jsonObj.put("BPname", bpname);
    jsonObj.put("usersegment", usersegment);

    return jsonObj.toString();
  }
}
