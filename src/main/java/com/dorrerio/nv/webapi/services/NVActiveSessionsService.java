/*
 * Turns a URL-encoded JSON filter into arguments for NVActiveSesssionsStat, runs an
 * active-session, session-count or page query, and reshapes the result into an NVRestStructure.
 * All three public entry points share one NVReportQuery, which carries the event-id list and
 * channel settings chosen before each query. They also share one NVRestStructure, which every call
 * changes and returns, so a count or data value from an earlier call can remain on the returned
 * object. getActivePages runs getActivePagesInternal to put raw NVPageTableDTO objects on that
 * shared structure, then replaces them with JSON objects.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVActiveSesssionsStat;
import com.dorrerio.nv.db.NVReportQuery;
import com.dorrerio.nv.dto.NVPageTableDTO;
import com.dorrerio.nv.dto.NVSessionsDTO;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;
import com.dorrerio.nv.webapi.model.NVRestStructure;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class NVActiveSessionsService {

  /**
   * Used only as the class-name argument to the logging calls.
   */
  String className = "NVActiveSessionsService";
  NVActiveSesssionsStat nvActiveSesssionsStat = null;
  NVReportQuery nvReportQueryObj = null;
  NVUtils nvUtils = null;
  private NVRestStructure nvRestStructure = null;

  /**
   * Builds the NVReportQuery first, because the stats object is constructed around that same
   * instance; the setters called later on nvReportQueryObj are how filter settings reach the
   * queries.
   */
  public NVActiveSessionsService() {
    nvReportQueryObj = new NVReportQuery();
    nvActiveSesssionsStat = new NVActiveSesssionsStat(nvReportQueryObj);
    nvRestStructure = new NVRestStructure();
    nvUtils = new NVUtils();
  }

  /**
   * Returns null when filterCriteria does not decode and parse to a JSON object; otherwise returns
   * the shared structure with data set to a JSONArray of per-session objects, possibly empty. A
   * non-null channel is required, since its equals call runs before any try block.
   */
  public NVRestStructure getActiveSessions(String filterCriteria, int limit, int offset, String sortOrder, boolean isAscending, String channel) {
    Log.debugLog(className, "getActiveSessions", "", "", "Method Start");
    JSONParser parser = new JSONParser();
    JSONObject jsonObject = null;

    try {
      // A null or unparsable filter, or JSON that is not an object, raises an exception here that
      // is swallowed, leaving jsonObject null.
      jsonObject = (JSONObject) parser.parse(URLDecoder.decode(filterCriteria));
    } catch (Exception e) {
    }
    if (jsonObject == null) {
      return null;
    }
    String loginID = null;
    String clientIP = null;
    String transactionID = null;
    String storeID = null;
    String terminalId = null;
    String sid = null;

    // Each filter stays null unless its key is present; a key holding a non-string value throws
    // ClassCastException, which this method does not catch.
    if (jsonObject.containsKey("loginId")) {
      loginID = (String) jsonObject.get("loginId");
    }
    if (jsonObject.containsKey("clientIP")) {
      clientIP = (String) jsonObject.get("clientIP");
    }
    if (jsonObject.containsKey("transactionid")) {
      transactionID = (String) jsonObject.get("transactionid");
    }
    if (jsonObject.containsKey("storeid")) {
      storeID = (String) jsonObject.get("storeid");
    }
    if (jsonObject.containsKey("terminalId")) {
      terminalId = (String) jsonObject.get("terminalId");
    }
    if (jsonObject.containsKey("sid")) {
      sid = (String) jsonObject.get("sid");
    }

    // When several of these keys are present, the last setter wins: sessionsWithSpecificEvents
    // over specificEventsNames over eventIdList. If none are present, nothing here resets the list
    // already on the shared query object.
    if (jsonObject.containsKey("eventIdList")) {
      nvReportQueryObj.setActiveEventIdList((String) jsonObject.get("eventIdList"));
    }

    if (jsonObject.containsKey("specificEventsNames")) {
      // Event names are first converted to an id list by the query object, then stored like the
      // other two keys.
      nvReportQueryObj.setActiveEventIdList(nvReportQueryObj.getEventIdList((String) jsonObject.get("specificEventsNames")));
    }
    if (jsonObject.containsKey("sessionsWithSpecificEvents")) {
      nvReportQueryObj.setActiveEventIdList((String) jsonObject.get("sessionsWithSpecificEvents"));
    }
    // The channel check is switched on for a non-empty channel and off for an empty one.
    if(!channel.equals("")) {
    nvReportQueryObj.setCheckChannel(true);
    nvReportQueryObj.setChannelValue(channel);
    } else {
    nvReportQueryObj.setCheckChannel(false);
    }
    Object[] obj = null;
    ArrayList<NVSessionsDTO> sessionList = null;
    JSONArray jsonArr = new JSONArray();
    try {

      // Only the count in obj[0] and the DTO list in obj[1] are read from the result.
      obj = nvActiveSesssionsStat.getActiveSessionDetails("127.0.0.1", "session", sortOrder, limit, offset, false, null, isAscending, loginID, clientIP, transactionID, storeID, terminalId, sid);

      if (obj != null) {
        // The count is only updated when both the count and the list are non-null, so otherwise
        // the shared structure keeps any count from an earlier call.
        if (obj[0] != null) {
          sessionList = (ArrayList<NVSessionsDTO>) obj[1];

          if (sessionList != null) {
            for (int i = 0; i < sessionList.size(); i++) {
              JSONObject json = new JSONObject();
              // Appending "" emits the session id as a string, while most other fields keep the
              // types their getters return.
              json.put("sid", sessionList.get(i).getSid() + "");
              json.put("pagecount", sessionList.get(i).getPageCount());
              json.put("channel", nvReportQueryObj.getChannelId(sessionList.get(i).getChannel()));
              json.put("useragent", sessionList.get(i).getUserAgent());
              // When the lookup gives 0, the raw screen-resolution value is sent; any other result
              // sends the looked-up id.
              if (nvReportQueryObj.getScreenResolutionId(sessionList.get(i).getScreenResolution()) == 0) {
                json.put("screenresolution", sessionList.get(i).getScreenResolution());
              } else {
                json.put("screenresolution", nvReportQueryObj.getScreenResolutionId(sessionList.get(i).getScreenResolution()));
              }
              // The platform string is URL-decoded before the OS id lookup.
              json.put("platform", nvReportQueryObj.getOSId(java.net.URLDecoder.decode(sessionList.get(i).getPlatform())));
              json.put("storeid", sessionList.get(i).getStoreId());
              json.put("ordertotal", sessionList.get(i).getOrderTotal());
              json.put("ordercount", sessionList.get(i).getOrderCount());
              json.put("devicetype", sessionList.get(i).getDevice());
              json.put("userSegment", sessionList.get(i).getUserSegment());
              json.put("duration", sessionList.get(i).getSessionDuration());
              json.put("trnum", sessionList.get(i).getTestRunNum());
              json.put("event", sessionList.get(i).getEventIdList());
              json.put("mobileappversion", sessionList.get(i).getBrowserVersion());
              json.put("browserlanguage", sessionList.get(i).getBrowserlanguage());
              json.put("browsercname", sessionList.get(i).getDecodedBrowserVersion());
              json.put("clientip", sessionList.get(i).getClientIP());
              json.put("sessionstarttime", sessionList.get(i).getSessionStartTime());

              json.put("sessionendtime", sessionList.get(i).getSessionEndTime());
              json.put("sessionexpirytime", sessionList.get(i).getSessionexpirytime());
              json.put("donottrack", sessionList.get(i).getDontrack());
              json.put("protocolVersion", sessionList.get(i).getInterestingSessionFlag());
              json.put("loginid", sessionList.get(i).getLoginID());
              json.put("appsessionid", sessionList.get(i).getAppsessionid());
              json.put("clientsessionid2", sessionList.get(i).getClientsessionid1());
              json.put("entrypage", nvReportQueryObj.getPageId(sessionList.get(i).getEntryPage()));
              json.put("exitpage", nvReportQueryObj.getPageId(sessionList.get(i).getLastPage()));
              json.put("terminalid", sessionList.get(i).getTerminalId());
              json.put("ff1", sessionList.get(i).getAssociateId());
              json.put("ff2", sessionList.get(i).getff2());
              json.put("ff3", sessionList.get(i).getValueForAndroid());
              json.put("sessionflag", sessionList.get(i).getSessionFlag());
              json.put("monitorcolordepth", sessionList.get(i).getMonitorColorDepth());
              json.put("monitorpixeldepth", sessionList.get(i).getMonitorPixelDepth());
              json.put("location", sessionList.get(i).getLocationId());
              json.put("browser", sessionList.get(i).getBrowserId());
              json.put("partitionID", sessionList.get(i).getPartitionId());
              json.put("formattedStartTime", sessionList.get(i).getFormatedSessionStartTime());
              // Always the character '-', whatever the session's end time.
              json.put("formattedEndTime", '-'); 
              json.put("flowpathinstances",  sessionList.get(i).getFlowPathInstanceID() );
              json.put("mobileosversion", sessionList.get(i).getMobileosversion());
              json.put("conType", sessionList.get(i).getConType());
              json.put("appStartTime", sessionList.get(i).getAppStartTime());
              jsonArr.add(json);
            }
            // The cast requires obj[0] to be an Integer here, while the other two methods accept
            // any value whose string form parses as a long.
            nvRestStructure.setCount((Integer) obj[0]);
          }
        }
      }
      // Data is always set, so an empty array signals no sessions rather than null.
      nvRestStructure.setData(jsonArr);
    } catch (Exception e) {
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
      // Any entries added before the exception stay in the array, so the caller can receive a
      // partial list.
      nvRestStructure.setData(jsonArr);
    }
    return nvRestStructure;
  }

  /**
   * Clearing data first matters because getActivePagesInternal returns the same shared structure
   * and leaves data untouched when it fails, so a stale list would otherwise be converted again.
   */
  public NVRestStructure getActivePages(int limit, int mode, String sortOrder, String filterCriteria) {
    nvRestStructure.setData(null);
    NVRestStructure nvRestStructureLocal = getActivePagesInternal(limit, mode, sortOrder, filterCriteria);
    if (nvRestStructureLocal.getData() == null) {
      return nvRestStructureLocal;
    }
    // Data here is the DTO list put there by getActivePagesInternal, before it is replaced with
    // JSON.
    ArrayList<NVPageTableDTO> pageList = (ArrayList<NVPageTableDTO>) nvRestStructureLocal.getData();

    JSONArray jsonArr = new JSONArray();

    for (int i = 0; i < pageList.size(); i++) {
      JSONObject json = new JSONObject();
      json.put("sessionId", pageList.get(i).getSid());
      json.put("pagename", pageList.get(i).getPageName());
      json.put("status", pageList.get(i).getStatus());
      // The epoch start time is sent twice: once formatted with this pattern and once raw.
      json.put("navigationstarttime", nvUtils.setDateFormatWithEpoch(" HH:mm:ss MM/dd/yy", pageList.get(i).getNavigationStartTime()));
      json.put("navigationstarttimestamp", pageList.get(i).getNavigationStartTime());
      json.put("redirectioncount", pageList.get(i).getRedirectionCount());
      json.put("redirectionduration", pageList.get(i).getRedirectionDuration());
      json.put("cachelookuptime", pageList.get(i).getCacheLookupTime());
      json.put("fetchtime", pageList.get(i).getFetchTime());
      json.put("dnstime", pageList.get(i).getDnsTime());
      json.put("connectiontime", pageList.get(i).getConTime());
      json.put("secureconnectiontime", pageList.get(i).getSecureConTime());
      json.put("firstbytetime", pageList.get(i).getFirstByteTime());
      json.put("responsetime", pageList.get(i).getRespTime());
      json.put("unloadtime", pageList.get(i).getUnloadTime());
      json.put("domtime", pageList.get(i).getDomTime());
      json.put("timetoload", pageList.get(i).getLoadTime());
      json.put("loadeventtime", pageList.get(i).getLoadEvntTime());
      json.put("timetodomcomplete", pageList.get(i).getDOMCompleteTime());
      json.put("navigationtype", pageList.get(i).getNavigationType());
      json.put("hostname", pageList.get(i).getHostName());
      json.put("url", pageList.get(i).getUrl());
      json.put("referrer", pageList.get(i).getReferrer());
      json.put("pageinstance", pageList.get(i).getPageInstance());
      json.put("pagehasfeedback", pageList.get(i).isPageHasFeedBack());
      json.put("flowpathinstances", pageList.get(i).getFlowPathInstanceID());
      // The event key is only added for pages that have an event-id list, and it holds the
      // resolved event names rather than the ids.
      if (pageList.get(i).getEventIdList() != null) {
        json.put("event", nvReportQueryObj.getEventsName(pageList.get(i).getEventIdList()));
      }
      json.put("interestingpageflag", pageList.get(i).getInterestingPageFlag());
      json.put("partitionId", pageList.get(i).getPartitionID());
      json.put("cookie", pageList.get(i).getCookies());
      json.put("contentloadtime", pageList.get(i).getContentLoadTime());
      json.put("navType", pageList.get(i).getNavType());
      json.put("perceivedRenderTime", pageList.get(i).getPerceivedRenderTime());
      json.put("transactionid", pageList.get(i).getTransactionId());
      json.put("domInteractiveTime", pageList.get(i).getDomInteractiveTime());
      json.put("bandWidth", pageList.get(i).getBandWidth());
      json.put("bytesIn", pageList.get(i).getBytesIn());
      json.put("firstpaint", pageList.get(i).getFirstPaint());
      json.put("firstcontentpaint", pageList.get(i).getFirstContentPaint());
      json.put("firstinputdelay", pageList.get(i).getFirstInputDelay());
      json.put("timetointeractive", pageList.get(i).getTimeToInteractive());
      json.put("otherMetrics", pageList.get(i).getOthermetrics());
      json.put("tabid", pageList.get(i).getTabid());
      jsonArr.add(json);
    }
    // This overwrites the DTO list on the shared structure, so a later getActivePagesInternal
    // result must go through this method again to be turned into JSON.
    nvRestStructureLocal.setData(jsonArr);
    return nvRestStructureLocal;
  }

  /**
   * Returns the shared structure in all cases; on failure it is returned unchanged and nothing is
   * thrown.
   */
  public NVRestStructure getActivePagesInternal(int limit, int mode, String sortOrder, String filterCriteria) {
    Log.debugLog(className, "getActivePages", "", "", "Method Start:filterCriteria=" + filterCriteria);

    ArrayList<NVPageTableDTO> pageArrList = null;
    Object[] obj = null;
    JSONParser parser = new JSONParser();
    JSONObject jsonObject = null;
    try {
      jsonObject = (JSONObject) parser.parse(URLDecoder.decode(filterCriteria));
    } catch (Exception e) {
    }

    try {
      if (jsonObject == null) {
        // Thrown on purpose so that a bad filter takes the same log-and-return path as any other
        // failure.
        throw new NullPointerException();
      }
      // A missing sid yields the text "null", which fails in parseLong and is caught below; both a
      // numeric and a string sid work.
      String strSessionId = "" + jsonObject.get("sid");
      // Search range of 7200 seconds on either side of the time held in the upper bits of the session id
      long startTime = ((Long.parseLong(strSessionId) >> 32) - 7200L);
      long endTime = ((Long.parseLong(strSessionId) >> 32) + 7200L);
      // limit is passed twice and mode is passed once; the sid goes to the query as a BigDecimal
      // built from its decimal text.
      obj = nvActiveSesssionsStat.getActiveSessionPageDetails("127.0.0.1", "page", limit, "data", limit, mode, new BigDecimal(strSessionId), "true", null, new StringBuffer(), startTime, endTime);

      if (obj != null) {
        if (obj[0] != null) {
          pageArrList = (ArrayList<NVPageTableDTO>) obj[1];
          if (pageArrList != null) {
            // String.valueOf followed by parseLong accepts an Integer or a Long in obj[0]; a null
            // there becomes "null" and is caught.
            nvRestStructure.setCount(Long.parseLong(String.valueOf(obj[0])));
            // A count of 0 clears data.
            if (nvRestStructure.getCount() > 0) {
              nvRestStructure.setData(pageArrList);
            } else {
              nvRestStructure.setData(null);
            }
            nvRestStructure.setLimit(limit);
            // The offset field receives the mode value.
            nvRestStructure.setOffset(mode);
          }
        }
      }

    } catch (Exception e) {
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
    }
    return nvRestStructure;

  }

  /**
   * Uses the same filter keys and shared-query settings as getActiveSessions but only records the
   * total count. Unlike there, a parse failure is logged, though it still returns null.
   */
  public NVRestStructure getActiveSessionCount(int noOfRecords, int offset, String sortOrder, String filterCriteria, String channel) {
    Log.debugLog(className, "getActiveSessionCount", "", "", "Method Start");
    JSONParser parser = new JSONParser();
    JSONObject jsonObject = null;

    try {
      jsonObject = (JSONObject) parser.parse(URLDecoder.decode(filterCriteria));
    } catch (Exception e) {
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
    }
    if (jsonObject == null) {
      return null;
    }

    String loginID = null;
    String clientIP = null;
    String transactionID = null;
    String storeID = null;
    String terminalId = null;
    String sid = null;

    if (jsonObject.containsKey("loginId")) {
      loginID = (String) jsonObject.get("loginId");
    }
    if (jsonObject.containsKey("clientIP")) {
      clientIP = (String) jsonObject.get("clientIP");
    }
    if (jsonObject.containsKey("transactionid")) {
      transactionID = (String) jsonObject.get("transactionid");
    }
    if (jsonObject.containsKey("storeid")) {
      storeID = (String) jsonObject.get("storeid");
    }
    if (jsonObject.containsKey("terminalId")) {
      terminalId = (String) jsonObject.get("terminalId");
    }
    if (jsonObject.containsKey("sid")) {
      sid = (String) jsonObject.get("sid");
    }

    if (jsonObject.containsKey("eventIdList")) {
      nvReportQueryObj.setActiveEventIdList((String) jsonObject.get("eventIdList"));
    }

    if (jsonObject.containsKey("specificEventsNames")) {
      nvReportQueryObj.setActiveEventIdList(nvReportQueryObj.getEventIdList((String) jsonObject.get("specificEventsNames")));
    }
    if (jsonObject.containsKey("sessionsWithSpecificEvents")) {
      nvReportQueryObj.setActiveEventIdList((String) jsonObject.get("sessionsWithSpecificEvents"));
    }
    if(!channel.equals("")) {
    nvReportQueryObj.setCheckChannel(true);
    nvReportQueryObj.setChannelValue(channel);
    } else {
    nvReportQueryObj.setCheckChannel(false);
    }

    // This initial array is replaced by the query result; if the query returns null, reading
    // obj[0] throws, and the catch leaves the count unchanged.
    Object[] obj = new Object[1];
    try {

      // Sorting is fixed to descending, and the session list in obj[1] is ignored.
      obj = nvActiveSesssionsStat.getActiveSessionDetails("127.0.0.1", "session", sortOrder, noOfRecords, offset, false, null, false, loginID,
              clientIP, transactionID, storeID, terminalId, sid);
      nvRestStructure.setCount(Long.parseLong(String.valueOf(obj[0])));
      Log.debugLog(className, "getActiveSessionCount", "", "", "Count:" + obj[0]);
    } catch (Exception e) {
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
    }
    return nvRestStructure;

  }

}
