/*
 * Holds the filter and time-window settings of one session report query and turns them into ids,
 * tokens and epoch times for the query layer. The constructor loads shared metadata lists from
 * NVDataContainer, whose entries are colon-separated text with the numeric id first, and the many
 * lookup methods scan those lists to map names to ids and back. setStartTimeInMillis and
 * setEndTimeInMillis turn the relative window text or explicit start and end strings into
 * milliseconds, optionally shifted by a static adjustment shared by all instances.
 * getAppliedFilters gathers every non-blank filter value into an ordered token array, so the
 * setters must run before it.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.ExecutionDateTime;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class NVReportQuery implements Serializable
{
  /**
   * Used only as the source label passed to the Log calls in this class.
   */
  String className = "NVReportQuery";
  private static final long serialVersionUID = 1L;
  boolean isActive = false;
  /**
   * Event-type flags read by getActiveFilters: isAllSessions is checked first, then
   * struggling-user, then any-event, and only when none of these three is set are the feedback,
   * max-threshold and max-page-duration flags combined into the result.
   */
  boolean isStrugglingUserSessions = false;
  boolean isAllSessions = false;
  boolean isSessionsWithAnyEvent = false;
  boolean isSessionWithSpecificEvent = false;
  boolean isEventFeedbackSessions = false;
  boolean isEventFailedSession = false;
  boolean isEventMaxThresholdSession = false;
  boolean isEventMaxPageDurationThresholdSession = false;
  boolean isCompletedSessions = false; 
  boolean isFromDrilldown = false;
  /**
   * Kept as text with the default "100"; it is public, so callers can read or replace it without
   * the getter and setter.
   */
  public String  lastActiveSessions= "100";
  private String usersessionId;
  /**
   * Relative window read by setStartTimeInMillis: "<count> <unit>" with unit Minutes, Hour, Hours,
   * Day, Week, Month or Year, or "Custom" to use customHours and customMins, or blank to use
   * startTime. The default "15 Minutes" starts the window 900,000 ms before the current time.
   */
  private String lastViewHour = "15 Minutes";
  /**
   * startTime and endTime hold either raw epoch-millisecond digits or text in the "MM/dd/yy
   * HH:mm:ss" pattern; setStartTimeInMillis and setEndTimeInMillis try the number first and fall
   * back to the pattern.
   */
  private String startTime = "";
  private String endTime = "";
  private String entryPageName = "";
  private String exitPageName = "";
  /**
   * Stays -1 until setUxScore is called.
   */
  private int uxscorevalue = -1;
  private String screenSize = "";
  private String browserName = "";
  private String accessName = ""; 
  private String location = "";
  private String locationId = "";
  private String accessId = "";
  private String browserId = "";
  private String screenSizeId = "";
  private String entryPageId = "";
  private String exitPageId = "";
  /**
   * Filled by setContainingAndNonContainingPageIds with each id prefixed "0:", so an input id 3 is
   * stored as "0:3"; null means no list was given.
   */
  private String[] containingPageIds = null;
  private String containingPageNames = "";
  private String[] nonContainingPageIds = null;
  private long funnelcount = 0;
  private ArrayList<String> eventNames = null;
  private ArrayList<String> eventIds = null;
  /**
   * customHours and customMins are parsed with Integer.parseInt only when lastViewHour is
   * "Custom"; text that is not a number makes setStartTimeInMillis keep the current time as the
   * start.
   */
  private String customHours = "";
  private String customMins = "";
  /**
   * Rebuilt and overwritten on every getAppliedFilters call, so a value stored by
   * setAppliedFilters lasts only until the next such call.
   */
  private String[] appliedFilters = null;
  /**
   * Holds the four-character text "null", not a null reference; getDataFilters returns it and no
   * method here assigns it.
   */
  private String dataFilter = "null";
  /**
   * getAppliedFilters checks this only for null: any non-null array, even an empty one, adds the
   * single token "16:custom".
   */
  private String[][] appliedCustomData = null;
  private boolean sessionWithND = false;
  
  /**
   * initTimeStampAdjustment skips reading the configuration only while this static is positive.
   */
  private static long sessionExpiryTimeout = -1;
  private static long avgSessionDuration = 5 * 60 * 1000;// 5 minutes
  /**
   * Milliseconds, static and public, so every instance shares one value; it is the configured
   * seconds times 1000 and is subtracted from start times when adjustment is requested.
   */
  public static long timeStampAdjustment = 0;

  /**
   * Results of setStartTimeInMillis and setEndTimeInMillis; they stay 0 until those setters run,
   * because the getters only return the stored value.
   */
  private long startTimeInMillis = 0;
  private long endTimeInMillis = 0;
  
  private int autoRefreshTime = 5;
  
  /**
   * Metadata lists taken from NVDataContainer in the constructor; the lookup methods split each
   * entry on ':' on every call and read the numeric id from the first field.
   */
  private ArrayList<String> pageList = null; 
  private ArrayList<String> browserList = null; 
  private ArrayList<String> locationList = null;  
  private ArrayList<String> screenSizeList = null;
  private ArrayList<String> accessList = null;
  private ArrayList<String> channelList = null;
  private ArrayList<String> domainList = null;
  private ArrayList<String> resourceList = null;
  private ArrayList<String> platformList = null;
  private ArrayList<String> mobileCarrierList = null;
  private ArrayList<String> connectionTypeList = null;
  private ArrayList<String> applicationList = null;
  private ArrayList<String> applicationVersionList = null;
  private ArrayList<String> deviceNameVersionList = null;
  private ArrayList<String> userSegmentList = null;
  private ArrayList<String> manufacturedataList = null;
  private ArrayList<String> manufacturemodelList = null;
  /**
   * Store entries carry the numeric id in field 0 and the store name in field 3, so they need at
   * least four colon-separated fields.
   */
  private ArrayList<String> arrListForStoreData = null;
  
  private long interestingSessionFlag = 0;

  private String eventIdList = "";
  private String activeEventIdList = "";

  private long strugglingMask = 0;
  /**
   * Raw text "<prefix>:<containing ids>&<non-containing ids>", stored as given by its setter and
   * passed unchanged as one token by getAppliedFilters.
   */
  private String containingAndNonContainingPageIds = "";
  
  private String sid = ""; 
  boolean isSessionSid = false;
  boolean isSpecSession = false;
  boolean isAutoRefreshValue = true;
  private String completedBP = "";
  /**
   * getAppliedFilters appends this text to the "9:1#", "9:2#" or "9:3#" token, choosing the prefix
   * from the isCompletedBP and isAbandonedBP flags.
   */
  private String abandonedBP = "";
  /**
   * BPExitPage and BPExitPageEvent are added as whole tokens by getAppliedFilters, and only when
   * the abandoned flag is set without the completed flag.
   */
  private String BPExitPage="";
  private String BPExitPageEvent= "";
  private boolean isCompletedBP = false;
  private boolean isAbandonedBP = false;
  private boolean isBPExitPage = false;
  private boolean isSessionExitPage = false;
  private boolean isExitPageEvents = false;
  private boolean isSessionExitPageEvents = false;
  private boolean isTransitPageEvents = false;
  private boolean noExitPageEvents = false;
  private boolean noSessionExitPageEvents = false;
  private boolean noTransitPageEvents = false;
  private String userDataListValue = "";
  private String urlDataValues = "";
  /**
   * Expected as "<prefix>:<channel name>"; getAppliedFilters looks the name up with getChannelId
   * and emits "12:<id>", which is "12:-1" for an unknown name.
   */
  private String channelValue = "";
  private String EncryptedLoginId="";
  private String EncryptedCustomData="";
  private boolean isCheckPageUrl = false;
  private boolean isCheckReferrerUrl = false;
  private boolean isCheckChannel = false;
  private String loginID = "";
  private String sessionIdValue = "";
  private String clientIpValue = "";
  private boolean isLogin = false;
  private boolean isSessionId = false;
  private boolean isClientIp = false;
  private String sessionContainingValue = "";
  /**
   * Expected as "<prefix>:<condition>#<hours>#<minutes>#<seconds>"; getAppliedFilters turns it
   * into a total number of seconds.
   */
  private String sessionDurationValue="";
  private boolean isSessionContaining = false;
  private boolean isSessionDuration = false;
  private String searchValue = "";
  private boolean isSearchData = false;
  private String sourceData = "";
  private String deviceType = "";
  private boolean isDevice = false;
  
  private String storeName = "";
  private String storeNameValue = "";
  private String terminalId = "";
  private String storeId = "";
  private boolean isStoreName = false;
  private boolean isTerminalId = false;
  private String timeToLoad = "";
  private String timeToDomComplete = "";
  private boolean isTimeLoad = false;
  private boolean isDomComplete = false;
  private boolean isStoreId = false;
  private String sbcUrlData = "";
  private boolean isSbcUrl = false;
  private String associateId = "";
  private boolean isAssociateId = false;
  private boolean orderTotal = false;
  
  private String platform = "";
  private boolean isPlatform = false;
  
  /**
   * Plain stored value for getPageId() and setPageId; the getPageId(String) lookup neither reads
   * nor changes it.
   */
  private int pageId = -1;
  private String mobileOsVersion = "";
  String domTime = "";
  String redDuration = "";
  String cacheLookupTime = "";
  String fetchTime = "";
  String dnsTime = "";
  String connectionTime = "";
  String secureConnectionTime = "";
  String firstByteTime = "";
  String serverResponseTime = "";
  String responseTime = "";
  String unloadTime = "";
  String loadEventTime = "";
  
  private String userSegment = "";
  private boolean isUserSegment = false;
  
  private String sessReplayFlag = "";
  
  /**
   * Static, yet set through the instance method setNetvisionVersion, so one call changes the value
   * seen by every instance.
   */
  public static String nvVersion = "Not Available";
  
  private String transactionId = "";
  private boolean isTransactionId = false;
  
  String orderTotalvalue = "";
  String orderCountvalue = "";
  String applicationName = "";
  String mobileCarrier = "";
  String applicationVersion = "";
  String appStartTimeValue = "";
  
  public void setApplicationName(String applicationName) {
	  this.applicationName = applicationName;
  }
  
  public String getApplicationName() {
	  return applicationName;
  }
  
  public void setAppStartTimeValue(String appStartTimeValue) {
	  this.appStartTimeValue = appStartTimeValue;
  }
  
  public String getAppStartTimeValue() {
	  return appStartTimeValue;
  }

  public void setMobileCarrier(String mobileCarrier) {
	  this.mobileCarrier = mobileCarrier;
  }
  
  public String getMobileCarrier() {
	  return mobileCarrier;
  }
	  
  public void setApplicationVersion(String applicationVersion) {
	  this.applicationVersion = applicationVersion;
  }
  
  public String getApplicationVersion() {
	  return applicationVersion;
  }
  
	public void setCompletedSessions(boolean isCompletedSessions) {
		this.isCompletedSessions = isCompletedSessions;
	}
	
  public boolean isCompletedSessions() {
    return isCompletedSessions;
  }
  
  public void setActive(boolean isActive)
  {
    this.isActive = isActive;
  }
  
  public boolean isActive()
  {
    return isActive;
  }
  
  public void setAllSessions(boolean isAllSessions) {
    this.isAllSessions = isAllSessions;
  }
  
  public boolean isAllSessions() {
    return isAllSessions;
  }
  
  public void setFeedbackSessions(boolean isEventFeedbackSessions) {
    this.isEventFeedbackSessions = isEventFeedbackSessions;
  }
  
  public boolean isFeedbackSesions() {
    return isEventFeedbackSessions;
  }
  
  public void setFailedSession(boolean isEventFailedSession) {
    this.isEventFailedSession = isEventFailedSession;
  }
  
  public boolean isFailedSession() {
    return isEventFailedSession;
  }
  
  public void setisMaxPageDurationThresholdSession(boolean isEventMaxPageDurationThresholdSession) {
    this.isEventMaxPageDurationThresholdSession=isEventMaxPageDurationThresholdSession;
  }
  
  public boolean isMaxPageDurationThresholdSession() {
    return isEventMaxPageDurationThresholdSession;
  }
  
  public void setMaxThresholdSession(boolean isEventMaxThresholdSession) {
    this.isEventMaxThresholdSession = isEventMaxThresholdSession;
  }
  
  public boolean isMaxThresholdSession() {
    return isEventMaxThresholdSession;
  }
  
  public void setLastActiveSessions(String lastActiveSessions) {
    this.lastActiveSessions = lastActiveSessions;
  }
  
  public String getLastActiveSessions() {
    return lastActiveSessions;
  }
  
  public void setLastActiveTime(String lastViewHour) {
    this.lastViewHour = lastViewHour;
  }
  
  public String getLastActiveTime() {
    return lastViewHour;
  }
  
  public void setStartTime(String startTime) {
    this.startTime = startTime;
  }
  
  /**
   * Parses the text with the "MM/dd/yy HH:mm:ss" pattern in the system time zone, subtracts
   * timeStampAdjustment and formats it back with the same pattern and zone; with an adjustment of
   * 30,000 ms a time part of 10:00:30 is stored as 10:00:00.
   */
  public void setStartTimeWithAdjustment(String startTimeVal)
  {
    long timeVal = ExecutionDateTime.convertFormattedDateToMilliscond(startTimeVal, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneUTCOffset());
    
    timeVal = timeVal - timeStampAdjustment; 
     this.startTime = ExecutionDateTime.convertDateTimeStampToFormattedString(timeVal, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneUTCOffset());
  }
  
  public String getStartTime()
  {
    return startTime;
  }
  
  /**
   * Parses the text and formats it back with the same pattern and zone without subtracting
   * timeStampAdjustment, so the stored end time is the input rewritten in that pattern.
   */
  public void setEndTimeWithAdjustment(String endTimeVal)
  {
    long timeVal = ExecutionDateTime.convertFormattedDateToMilliscond(endTimeVal, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneUTCOffset());
    
    this.endTime = ExecutionDateTime.convertDateTimeStampToFormattedString(timeVal, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneUTCOffset());
  }
  
  public void setEndTime(String endTime) {
    this.endTime = endTime;
  }
  
    
  public String getEndTime () {
    return endTime;
  }

  public void setEntryPageName(String entryPageName) {
    this.entryPageName = entryPageName;
  }
  
  /**
   * Returns the entry page name set by setEntryPageName, not a name looked up from an id.
   */
  public String getPageName() {
    return entryPageName;
  }
  
  public void setScreenSize (String screenSize) {
    this.screenSize = screenSize;
  }
  
  public String getScreenSize() {
    return screenSize;
  }
  
      public void setBrowserName(String browserName) {
        this.browserName = browserName;
  }  
  
  public String getBrowserName () {
    return browserName;
  }
  
  public void setaccessName (String accessName) {
    this.accessName = accessName;
  }
  
  public String getaccessName() {
    return accessName;
  }
  
  public void setLocation (String location) {
    this.location = location;
  }
  
  public String getLocation() {
    return location;
  }
  
  /**
   * Loads the metadata first if the shared page list is empty, then takes each list from
   * NVDataContainer, then reads the time adjustment; every id and name lookup below relies on
   * these lists being set here.
   */
  public NVReportQuery() {
    // An empty page list is taken as the sign that metadata has not been loaded; initializing
    // before the getters run is what gives the lists below their entries.
    if(NVDataContainer.getPageList().size() == 0)
      NVDataContainer.initializeMetaData();

    pageList = NVDataContainer.getPageList();
    browserList = NVDataContainer.getBrowserList(); 
    screenSizeList =  NVDataContainer.getScreenSizeList();
    accessList = NVDataContainer.getAccessList();
    channelList = NVDataContainer.getChannelList();
    locationList = NVDataContainer.getLocationList();
    platformList = NVDataContainer.getPlatformList();
    domainList = NVDataContainer.getDomainNameList();
    resourceList = NVDataContainer.getResourceNameList();
    applicationList = NVDataContainer.getApplicationNameList();
    applicationVersionList = NVDataContainer.getApplicationVersionList();
    deviceNameVersionList = NVDataContainer.getDeviceNameVersionList();
    // Takes the same device name/version list as the line above, so getManufactureModelFromId and
    // getDeviceNameVersionIdFromName search the same entries.
    manufacturemodelList = NVDataContainer.getDeviceNameVersionList();
    mobileCarrierList = NVDataContainer.getMobileCarrierList();
    connectionTypeList = NVDataContainer.getConnectionTypeList();
    userSegmentList = NVDataContainer.getUserSegmentList();
    arrListForStoreData = NVDataContainer.getStoreDataList();
    // Runs last; it only touches static state, so its result is shared by every instance.
    initTimeStampAdjustment();
  }
  /**
   * Reads "bpquery.time.adjustment" as whole seconds and stores it in milliseconds, so "30"
   * becomes 30,000; a blank value leaves the previous static value. A value that is not a number
   * makes Long.parseLong throw, and since nothing here catches it, the constructor fails.
   */
  private void initTimeStampAdjustment()
  {
    if (sessionExpiryTimeout > 0) // already initialized
      return;

    if(!Config.getValue("bpquery.time.adjustment").equals(""))
      timeStampAdjustment = Long.parseLong(Config.getValue("bpquery.time.adjustment")) * 1000;

    Log.debugLogAlways(className, "initTimeStampAdjustment", "", "", "Adjusted Time  = " + timeStampAdjustment);
  }

  /**
   * Returns "none" for all sessions. Struggling-user and any-event queries give an empty string.
   * Otherwise the set flags are joined with commas, for example Feedback with the max-threshold
   * flag gives "Feedback,LongDurationSession". Exceptions are logged, and the text
   * built so far is returned.
   */
  public String getActiveFilters()
  {
    new NVSessionStat(null);

    String strActiveFilters = "";

    try
    {
      if (isAllSessions())
      { 
        strActiveFilters = strActiveFilters + "none";
      }
      else
      { 
        if (isStrugglingUserSessions())// default do nothing on client side
        { 
          strActiveFilters = strActiveFilters + "";
        }
        else if (isSessionsWithAnyEvent())
        {
          strActiveFilters = strActiveFilters + "";
        }
        else
        { // there might be sessions with multiple active filers :)
          // The tags are appended in a fixed order, Feedback, LongDurationSession, highpageresp,
          // with a comma only when text is already present, so all three flags together give
          // "Feedback,LongDurationSession,highpageresp" and only the max-page flag gives
          // "highpageresp".
          if (isFeedbackSesions())
             strActiveFilters = strActiveFilters + "Feedback";
          
          if(isMaxThresholdSession())
          {
            if(strActiveFilters.equals(""))
              strActiveFilters = strActiveFilters + "LongDurationSession";
            else
              strActiveFilters = strActiveFilters + ",LongDurationSession";
          }
          if(isMaxPageDurationThresholdSession())
          {
            if(strActiveFilters.equals(""))
              strActiveFilters = strActiveFilters + "highpageresp";
            else
              strActiveFilters = strActiveFilters + ",highpageresp";
          }
          
          if(getEventIdList() != null && !getEventIdList().equals(""))
          {
            String tempStr = "";
            if(strActiveFilters.trim().equals(""))
              strActiveFilters = tempStr;
            else
              strActiveFilters = strActiveFilters + "," + tempStr;
          }
        }
      }
    }
    catch (Exception e)
    {
      Log.debugLog(className, "getActiveFilters", "", "", "Error  " + e);
    }

    return strActiveFilters;
  }
   
  /**
   * Scans pageList for an exact, case-sensitive match on the name field and returns the first
   * match's id, or -1 when none matches. Entries with fewer than two fields are skipped; a
   * matching entry whose id is not a number is logged and also gives -1.
   */
  public int getPageId(String pageName) 
  { 
    int pageId = -1;
    
    try
    {
      for(String data : pageList)
      {
        String pagesData[] = data.split(":");
  
        if( 1 < pagesData.length)
        {
          if(pageName.equals(pagesData[1]))
          {
            pageId = Integer.parseInt(pagesData[0]);
            break;
          }
        }
      }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "getPageName", "", "", "Exception in getPageId", ex);
    }
    
    return pageId;
  }
  
  /**
   * Reverse of getPageId: parses each entry's id until one equals pageId and returns its name, or
   * "Others" when none matches. An entry whose id is not a number throws, which is caught and ends
   * the scan with "Others".
   */
  public String getPageName(int pageId)
  {
    String pageName = "Others";
    
    try
    {
      for(String data : pageList)
      {
        String pagesData[] = data.split(":");
  
        if( 1 < pagesData.length)
        {
          if(pageId == Integer.parseInt(pagesData[0]))
          {
            pageName = pagesData[1];
            break;
          }
        }
      }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "getPageName", "", "", "Exception in getPageName", ex);
    }
    
    return pageName;
  }
  
  /**
   * Same scan as getPageName(int) over browserList with the default "Others", but without a try
   * block, so an entry whose id is not a number passes the NumberFormatException to the caller.
   */
  public String getBrowserName(int browserId)
  {
    String location = "Others";
    
    for(String data : browserList)
    {
      String browserData[] = data.split(":");

      if( 1 < browserData.length)
      {
        if(browserId == Integer.parseInt(browserData[0]))
        {
          location = browserData[1];
          break;
        }
      }
    }
    return location;
  }
  
  /**
   * Same id-to-name scan over locationList; a parse failure is logged and ends the scan with
   * "Others".
   */
  public String getLocationUsingLocationId(int locationId)
  {
    String location = "Others";
    
    try{
    for(String data : locationList)
    {
      String locData[] = data.split(":");

      if( 1 < locData.length)
      {
        if(locationId == Integer.parseInt(locData[0]))
        {
          location = locData[1];
          break;
        }
      }
    }
    }catch(Exception ex){Log.stackTraceLog(className, "getLocationUsingLocationId", "", "", "getLocationUsingLocationId", ex);}
    return location;
  }
  
  /**
   * Returns as soon as an id matches; when the list has no entry for the id, the text comes from
   * NVUtils.getScreenResolutionOnNonMapping instead. A parse failure during the scan is logged and
   * returns "", because the fallback is then not reached.
   */
  public String getScreenResolutionUsingId(int screenResolutionId)
  {
    String screenResolution = "";
    
    
    try{
      
      for(String data : screenSizeList)
      {
        String res[] = data.split(":");
  
        if( 1 < res.length)
        {
          if(screenResolutionId == Integer.parseInt(res[0]))
          {
            screenResolution = res[1];
            return screenResolution;
          }
        }
      }
      
      // no mapping found for this id
      if(screenResolution.trim().equals(""))
        screenResolution = NVUtils.getScreenResolutionOnNonMapping(screenResolutionId);
    
    }catch(Exception ex){Log.debugLog("", "getScreenResolutionUsingId", "", "",  "Error in getting resolution");} 
    
    return screenResolution;
    
  }
 
  /**
   * Builds one query and calls a series of setters on it; nothing is printed or returned.
   * Construction needs NVDataContainer metadata and the configuration read by
   * initTimeStampAdjustment.
   */
  public static void main (String args[]){
    NVReportQuery obj = new NVReportQuery();
    obj.setActive(true);
    obj.setLastActiveSessions("100");
    obj.setCompletedSessions(false);
    obj.setStartTime("27/08/2014");
    obj.setEndTime("27/09/2014");
    obj.setaccessName("access");
    obj.setBrowserName("Internet Explorer");
    obj.setLocation("India");
    obj.setEntryPageName("Home");
    obj.setScreenSize("180px");
    obj.setAllSessions(false);
    obj.setFeedbackSessions(true);
    obj.setFailedSession(true);
    obj.setMaxThresholdSession(true);
    obj.setisMaxPageDurationThresholdSession(true); 
  }

  public String getLocationId() {
    return locationId;
  }

  public void setLocationId(String location) {
    this.locationId = location;
  }

  public String getAccessId() {
    return accessId;
  }

  public void setAccessId(String accessId) {
    this.accessId = accessId;
  }

  public String getBrowserId() {
    return browserId;
  }

  public void setBrowserId(String browserId) {
    this.browserId = browserId;
  }

  public String getScreenSizeId() {
    return screenSizeId;
  }

  public void setScreenSizeId(String screenSizeId) {
    this.screenSizeId = screenSizeId;
  }

  public String getEntryPageId() {
    return entryPageId;
  }

  public void setEntryPageId(String entryPageId) {
    this.entryPageId = entryPageId;
  }
  
  public String getExitPageId() {
    return exitPageId;
  }

  public void setExitPageId(String exitPageId) {
    this.exitPageId = exitPageId;
  }
  
  public String[] getContainingPageIds() {
    return containingPageIds;
  }

  public void setContainingPageIds(String[] containingPageIds) {
    this.containingPageIds = containingPageIds;
  }
  
  public String getContainingPageNames() {
    return containingPageNames;
  }

  public void setContainingPageNames(String containingPageNames) {
    this.containingPageNames = containingPageNames;
  }

  public ArrayList<String> getEventNames() {
    return eventNames;
  }

  public void setEventNames(ArrayList<String> eventNames) {
    this.eventNames = eventNames;
  }

  public ArrayList<String> getEventIds() {
    return eventIds;
  }

  public void setEventIds(ArrayList<String> eventIds) {
    this.eventIds = eventIds;
  }

  /**
   * Builds the token array by adding each non-blank value in a fixed order: entry page, browser,
   * location, access, screen size, exit page, page lists, business-process tokens, URL data, user
   * data, channel, login, session id, client IP, custom data, session-containing, duration,
   * device, store, terminal, load time, DOM time, store id, sbc URL, associate, platform, segment,
   * replay flag, transaction, order total and order count. All these string fields must be
   * non-null, since each is trimmed; the defaults are "", but a setter given null makes trim
   * throw.
   */
  public String[] getAppliedFilters() {
    
    ArrayList arrFilters = new ArrayList();
    
    if(!getEntryPageId().trim().equals(""))
      arrFilters.add(getEntryPageId());
    if(!getBrowserId().trim().equals(""))
      arrFilters.add(getBrowserId());
    if(!getLocationId().trim().equals(""))
      arrFilters.add(getLocationId());
    if(!getAccessId().trim().equals(""))
      arrFilters.add(getAccessId());
    if(!getScreenSizeId().trim().equals(""))
        arrFilters.add(getScreenSizeId());
    if(!getExitPageId().trim().equals("")) {
      arrFilters.add(getExitPageId()) ;
    }
    if(!getContainingAndNonContainingPageIds().trim().equals(""))
      arrFilters.add(getContainingAndNonContainingPageIds());
    
    // Completed-only adds "9:1#<abandonedBP>" only when that text is non-blank; abandoned-only
    // always adds "9:2#<abandonedBP>"; both flags add "9:3#<abandonedBP>"; neither flag adds no
    // business-process token.
    if(isCompletedBP() && !isAbandonedBP())
    {
      if(!getAbandonedBP().trim().equals("")) arrFilters.add("9:1#" + getAbandonedBP() );
    }
    else if(!isCompletedBP() && isAbandonedBP())
    {
      arrFilters.add("9:2#" + getAbandonedBP() );
      
      // Either exit-page flag adds the same BPExitPage text, and the else-if chain makes sure it
      // is added at most once.
      if(isBPExitPage())
      {
        arrFilters.add(getBPExitPage());
        
      }else if(isSessionExitPage())
      {
        arrFilters.add(getBPExitPage());
      }
      
      // The six event flags are tried in order and only the first one set adds a token; all six
      // add the same BPExitPageEvent text, so the token appears at most once.
      if(isExitPageEvents())
      {
        arrFilters.add(getBPExitPageEvent());
        
      }else if(isSessionExitPageEvents())
      {
        arrFilters.add(getBPExitPageEvent());
        
      }else if(isTransitPageEvents())
      {
        arrFilters.add(getBPExitPageEvent());
        
      }else if(isNoExitPageEvents())
      {
        arrFilters.add(getBPExitPageEvent());
        
      }else if(isNoSessionExitPageEvents())
      {
        arrFilters.add(getBPExitPageEvent());
        
      }else if(isNoTransitPageEvents())
      {
        arrFilters.add(getBPExitPageEvent());
      }
      
      
    }else if(isCompletedBP() && isAbandonedBP())
    {
      // With both flags set only the "9:3#" token is added; the exit-page and event checks that
      // follow add nothing in this case.
      arrFilters.add("9:3#" + getAbandonedBP());
      
      if(isBPExitPage())
      {
        
      }
      else if(isSessionExitPage())
      {
        
      }
      
      if(isExitPageEvents())
      {
        
      }
      else if(isSessionExitPageEvents())
      {
        
      }
      else if(isTransitPageEvents())
      {
        
      }
      else if(isNoExitPageEvents())
      {
        
      }
      else if(isNoSessionExitPageEvents())
      {
        
      }
      else if(isNoTransitPageEvents())
      {
        
      }
    }
    
    if(!getUrlDataValues().trim().equals(""))
    {
      arrFilters.add(getUrlDataValues());
    }
    
    if(!getUserDataListValue().trim().equals(""))
    {
      arrFilters.add(getUserDataListValue());
    }
    if(!getChannelValue().trim().equals("")) 
    {
      
      // Takes the text after the first ':' as the channel name and emits "12:<id>"; a value with
      // no ':' makes splitValue[1] throw, and nothing in this method catches it.
      String splitValue[] = getChannelValue().split(":");
      int channelId = getChannelId(splitValue[1]);
      arrFilters.add("12:" + channelId);
    }
    
    if(!getEncryptedLoginId().trim().equals(""))
      arrFilters.add(getEncryptedLoginId()) ;
    
    if(!getSessionIdValue().trim().equals(""))
    {
      arrFilters.add(getSessionIdValue());
    }
    if(!getClientIpValue().trim().equals(""))
    {
      arrFilters.add(getClientIpValue());
    }
    // The custom data itself is not put into the tokens, only the marker "16:custom".
    if(getAppliedCustomData() != null)
    { 
      arrFilters.add("16:custom");
    }
    if(!getSessionContainingValue().trim().equals(""))
    {
      arrFilters.add(getSessionContainingValue());
    }
    // session duration is given as condition#hours#mins#secs and sent as condition#totalSeconds
    if(!getSessionDurationValue().trim().equals("")){
      String arrSessionDuration[] = getSessionDurationValue().split(":");
      String sessionVal = arrSessionDuration[1];
      
      String splitvalue[] = sessionVal.split("#");
      String condition = splitvalue[0];
      long hours = Long.parseLong(splitvalue[1]);
      long mins = Long.parseLong(splitvalue[2]);
      long sec = Long.parseLong(splitvalue[3]);
      
      // Adds up the parts as seconds; for an input "x:gt#1#2#30" this is 3600 + 120 + 30 = 3750,
      // giving the token "18:gt#3750". Parts that are not numbers throw from Long.parseLong, and
      // nothing here catches it.
      long msec = (hours * 60 * 60) + (mins * 60) + sec;
           
      arrFilters.add("18:"+ condition + "#"+ msec);     
   }
     
    if(!getDeviceType().trim().equals("")){
      arrFilters.add(getDeviceType());
    }
    
    if(!getStoreName().trim().equals(""))
      arrFilters.add(getStoreName());
    
    if(!getTerminalId().trim().equals(""))
      arrFilters.add(getTerminalId());
    
    if(!getTimeToLoad().trim().equals(""))
      arrFilters.add(getTimeToLoad());
    
    if(!getTimeToDomComplete().trim().equals(""))
      arrFilters.add(getTimeToDomComplete());
    
    if(!getStoreId().trim().equals(""))
      arrFilters.add(getStoreId());
    
    if(!getSbcUrlData().trim().equals(""))
      arrFilters.add(getSbcUrlData());
      
    if(!getAssociateId().trim().equals(""))
    {
      arrFilters.add(getAssociateId());
    }
    
    if(!getPlatform().trim().equals("")) arrFilters.add(getPlatform());
    
    if(!getUserSegment().trim().equals("")) arrFilters.add(getUserSegment());
    
    if(!getSessReplayFlag().trim().equals("")) arrFilters.add(getSessReplayFlag());
    
    if(!getTransactionId().trim().equals("")) {
        arrFilters.add(getTransactionId());
    }
    
    if(!getOrderTotalValue().trim().equals("")) {
    	arrFilters.add(getOrderTotalValue());
    }
    
    if(!getOrderCountValue().trim().equals("")) {
    	arrFilters.add(getOrderCountValue());
    }
    
    // The converted array is also kept in appliedFilters before being returned.
    appliedFilters = NVUtils.convertArrayListToStrArray(arrFilters);
    
    return appliedFilters;
  }

  public void setAppliedFilters(String[] appliedFilters) {
    this.appliedFilters = appliedFilters;
  }

  public boolean isSessionsWithAnyEvent() {
    return isSessionsWithAnyEvent;
  }

  public void setSessionsWithAnyEvent(boolean isSessionsWithAnyEvent) {
    this.isSessionsWithAnyEvent = isSessionsWithAnyEvent;
  }

  public boolean isSessionWithSpecificEvent() {
    return isSessionWithSpecificEvent;
  }

  public void setSessionWithSpecificEvent(boolean isSessionWithSpecificEvent) {
    this.isSessionWithSpecificEvent = isSessionWithSpecificEvent;
  }

  public boolean isStrugglingUserSessions() {
    return isStrugglingUserSessions;
  }

  public void setStrugglingUserSessions(boolean isStrugglingUserSessions) {
    this.isStrugglingUserSessions = isStrugglingUserSessions;
  }
  
  public String getExitPageName() {
    return exitPageName;
  }

  public void setExitPageName(String exitPageName) {
    this.exitPageName = exitPageName;
  }

  public String getCustomHours() {
    return customHours;
  }

  public void setCustomHours(String customHours) {
    this.customHours = customHours;
  }

  public String getCustomMins() {
    return customMins;
  }

  public void setCustomMins(String customMins) {
    this.customMins = customMins;
  }

  public String[] getNonContainingPageIds() {
    return nonContainingPageIds;
  }

  public void setNonContainingPageIds(String[] nonContainingPageIds) {
    this.nonContainingPageIds = nonContainingPageIds;
  }

  public long getInterestingSessionFlag() {
    return interestingSessionFlag;
  }

  public void setInterestingSessionFlag(long interestingSessionFlag) {
    this.interestingSessionFlag = interestingSessionFlag;
  }

  public String getContainingAndNonContainingPageIds() {
    return containingAndNonContainingPageIds;
  }

  /**
   * Parses "<prefix>:<containing>&<non-containing>", where each side is a comma list of page ids,
   * "null" or blank. For "x:3,5&null" the containing ids become ["0:3","0:5"] and the
   * non-containing ids null; for "x:null&7" the non-containing ids become ["0:7"] and the
   * containing ids null; for "x:3&7" both are set. The input must be non-null, since it is trimmed
   * first.
   */
  public void setContainingAndNonContainingPageIds(String containingAndNonContainingPageIds) {
    if(!containingAndNonContainingPageIds.trim().equals("")) {
    String[] arrPageIds = containingAndNonContainingPageIds.split(":");
    // Text without a ':' skips all parsing, so the arrays keep their earlier values while the raw
    // text is still stored below.
    if(arrPageIds.length > 1) {
      // String.split drops trailing empty parts, so "x:3&" yields a single part; with fewer than
      // two parts neither array is changed.
      String []arrContainNonCOnatainPageIds = arrPageIds[1].split("&");
      if(arrContainNonCOnatainPageIds.length > 1) {
            String[] pageIds = null;
            for(int where =0 ; where < arrContainNonCOnatainPageIds.length; where++){
              
              pageIds = null;
              // A side equal to "null" or blank leaves pageIds null, so that side sets nothing in
              // the branches below.
              if (arrContainNonCOnatainPageIds[where] != null && !arrContainNonCOnatainPageIds[where].trim().equals("null") && !arrContainNonCOnatainPageIds[where].trim().equals("")) {  
                pageIds = arrContainNonCOnatainPageIds[where].split(",");
              }
              
              if (pageIds != null) {
                for(int i =0 ; i < pageIds.length; i++){
                  // Each id gets the "0:" prefix in place, so "3" becomes "0:3".
                  pageIds[i] = "0:" + pageIds[i];
                } 
                
                // The "null" test looks at the whole input text; when it holds, setting one side
                // also clears the other, and otherwise a side absent from the input keeps its
                // earlier array.
                if(where == 0 && containingAndNonContainingPageIds.contains("null")) {
                  setContainingPageIds(pageIds);
                  setNonContainingPageIds(null);
                } else if(where == 1 && containingAndNonContainingPageIds.contains("null")) {
                  setNonContainingPageIds(pageIds);
                  setContainingPageIds(null);                  
                } else if(where == 0 ){
                  setContainingPageIds(pageIds);                  
                } 
                else if(where == 1) {
                  setNonContainingPageIds(pageIds);
                }           
              
              }
            }            
          } 
        }       
          } else {
            // Blank input clears both arrays.
            setContainingPageIds(null);
            setNonContainingPageIds(null);
          }      
          // The raw text is always stored, blank or not, and getAppliedFilters later emits it
          // unchanged.
          this.containingAndNonContainingPageIds = containingAndNonContainingPageIds;
        }

  public long getStartTimeInMillis(){
    return startTimeInMillis;
  }

  public long getEndTimeInMillis(){
    return endTimeInMillis;
  }
  
  public void setStartTimeInMillis() {
    setStartTimeInMillis(false);
  }

  /**
   * Starts from the current time and works back from lastViewHour; timeStampAdjustment is
   * subtracted only when the flag is true and only in the Custom and relative cases, never for an
   * explicit startTime. If anything throws, the error is logged and the value reached so far,
   * usually the current time, is stored.
   */
  public void setStartTimeInMillis(boolean bTimeStampAdjustment) {
    Long startTimeInMillis = System.currentTimeMillis();

    try
    {
      if (lastViewHour.equals("") || lastViewHour.equals("Custom"))
      {
        if(lastViewHour.equals("Custom"))
        {
          // Custom subtracts (hours * 60 + minutes) minutes; for 1 hour 30 minutes that is 90 * 60
          // * 1000 = 5,400,000 ms before now.
          startTimeInMillis = startTimeInMillis - (((Integer.parseInt(getCustomHours()) * 60) + (Integer.parseInt(getCustomMins()))) * 60 * 1000);
          
          if(bTimeStampAdjustment)
             startTimeInMillis = startTimeInMillis - timeStampAdjustment; 
        }
        else
        {
          try
          {
            // Blank lastViewHour uses startTime: raw epoch digits are taken as they are, and any
            // other text goes through the "MM/dd/yy HH:mm:ss" pattern in the system zone.
            startTimeInMillis = Long.valueOf(startTime);
          }
          catch (Exception e)
          {
            startTimeInMillis = ExecutionDateTime.convertFormattedDateToMilliscond(startTime, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneUTCOffset());
          }
        }
      }
      else
      {
        // Splits on a single space; text without a space makes splitTime[1] throw, which the outer
        // catch logs, leaving the start at the current time. A unit not in the list below also
        // leaves the current time.
        String splitTime[] = lastViewHour.split(" ");

        if (splitTime[1].equals("Minutes"))
          startTimeInMillis = startTimeInMillis - (Integer.parseInt(splitTime[0]) * 60 * 1000);

        if (splitTime[1].equals("Hour"))
          startTimeInMillis = startTimeInMillis - (Integer.parseInt(splitTime[0]) * 60 * 60 * 1000);

        if (splitTime[1].equals("Hours"))
          startTimeInMillis = startTimeInMillis - (Integer.parseInt(splitTime[0]) * 60 * 60 * 1000);

        if (splitTime[1].equals("Day"))
          startTimeInMillis = startTimeInMillis - (Long.parseLong(splitTime[0]) * 24 * 60 * 60 * 1000);

        if (splitTime[1].equals("Week"))
          startTimeInMillis = startTimeInMillis - (Long.parseLong(splitTime[0]) * 7 * 24 * 60 * 60 * 1000);

        if (splitTime[1].equals("Month"))
          startTimeInMillis = NVUtils.getLastMonthInMillis(Integer.parseInt(splitTime[0]));

        if (splitTime[1].equals("Year"))
          startTimeInMillis = NVUtils.getLastYearInMillis(Integer.parseInt(splitTime[0]));

        if(bTimeStampAdjustment)
          startTimeInMillis = startTimeInMillis - timeStampAdjustment;
      }
    }
    catch (Exception e)
    {
      Log.debugLog(className, "setStartTimeInMillis", "", "", "Error " + e);
    }
    this.startTimeInMillis = startTimeInMillis;
  }

  public void setEndTimeInMillis() {
    setEndTimeInMillis(false);
  }

  /**
   * Blank endTime means the current time; otherwise raw epoch digits are tried first and other
   * text is parsed with the "MM/dd/yy HH:mm:ss" pattern in the system zone.
   */
  public void setEndTimeInMillis(boolean bTimeStampAdjustment) {
    long endTimeInMillis = 0;

    if (endTime.trim().equals(""))
    {
      endTimeInMillis = System.currentTimeMillis();
    }
    else
    {
      try
      {
        endTimeInMillis = Long.valueOf(endTime);
      }
      catch (Exception e)
      {
        endTimeInMillis = ExecutionDateTime.convertFormattedDateToMilliscond(endTime, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneUTCOffset());
      }
    }
    this.endTimeInMillis = endTimeInMillis;
  }
  
  public long getStrugglingMask() {
    return strugglingMask;
  }

  public void setStrugglingMask(long strugglingMask) {
    this.strugglingMask = strugglingMask;
  }

  public int getAutoRefreshTime() {
    return autoRefreshTime;
  }

  public void setAutoRefreshTime(int autoRefreshTime) {
    this.autoRefreshTime = autoRefreshTime;
  }
  
  /**
   * Only the stored name is lowercased before comparing, so the argument must already be lower
   * case to match; unlike getLocationIdForPage, this one searches locationList from the
   * constructor.
   */
  public int getLocationId(String location)
  {
    int locationId = -1;
    
    try
    {
      for(String data : locationList)
      {
        String locData[] = data.split(":");
  
        if( 1 < locData.length)
        {
          if(location.equals(locData[1].toLowerCase()))
          {
            locationId = Integer.parseInt(locData[0]);
            break;
          }
        }
      }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "getPageName", "", "", "Exception in getPageId", ex);
    }
    
    return locationId;
  }
  
  /**
   * Turns a comma-separated list of browser names into a comma-separated list of ids in the same
   * order, one getBrowserId call per name; with A mapped to 2 and B unknown, "A,B" gives "2,-1".
   */
  public String getBrowserIdList(String multiBrowser){
    String[] arrMultiBrowser = null;
    String browserId = "";
    if(multiBrowser.contains(",")){
      arrMultiBrowser = multiBrowser.split(",");
      for(int i =0; i < arrMultiBrowser.length; i++){
        if(browserId.equals("")){
          browserId = String.valueOf(getBrowserId(arrMultiBrowser[i]));
        }else{
          browserId = browserId + "," + String.valueOf(getBrowserId(arrMultiBrowser[i]));
        }
      }
      
    }else{
      browserId = String.valueOf(getBrowserId(multiBrowser));
    }
    
    return browserId;
  }
   
  /**
   * Exact, case-sensitive match on the browser name; the first match's id is returned, or -1 when
   * none matches.
   */
  public int getBrowserId(String browserName) 
  { 
    int browserId = -1;
    
    try
    {
      for(String data : browserList)
      {
        String browserData[] = data.split(":");
  
        if( 1 < browserData.length)
        {
          if(browserName.equals(browserData[1]))
          {
            browserId = Integer.parseInt(browserData[0]);
            break;
          }
        }
      }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "getPageName", "", "", "Exception in getPageId", ex);
    }
    
    return browserId;
  }
  
  public void setNetvisionVersion(String nvVersion)
  {
    NVReportQuery.nvVersion = nvVersion;
  }
  
  public String getSid()
  {
    return sid ;
  }
  
  public void setSid(String sid)
  {
    this.sid = sid;
  }
  
  public boolean isSessionSid()
  {
    return isSessionSid;
  }
  
  public void setSessionSid(boolean isSessionSid)
  {
    
    this.isSessionSid = isSessionSid;
  }
  
  public boolean isSpecificSession()
  {
    return isSpecSession;
  }
  
  public void setSpecificSession(boolean isSpecSession)
  {
    this.isSpecSession = isSpecSession;
  }
  
  public boolean isAutoRefresh()
  {
    return isAutoRefreshValue;
  }
  
  public void setAutoRefresh(boolean isAutoRefreshValue)
  {
    this.isAutoRefreshValue = isAutoRefreshValue;
  }
  

  public String getBPExitPage()
  {
    return BPExitPage;
  }
  
  public void setBPExitPageValue(String BPExitPage)
  {
    this.BPExitPage = BPExitPage ;
  }
  
  public String getBPExitPageEvent()
  {
    return BPExitPageEvent;
  }
  
  public void setBPExitPageEventValue(String BPExitPageEvent)
  {
    this.BPExitPageEvent =BPExitPageEvent;
  }
  
  public String getCompletedBP()
  {
    return completedBP;
  }
  
  public void setCompletedBPValue(String completedBP)
  {
    this.completedBP = completedBP ;
  }

  public String getAbandonedBP()
  {
    return abandonedBP;
  }
  
  public void setAbandonedBPValue(String abandonedBP)
  {
    this.abandonedBP = abandonedBP ;
  }
  
  public boolean isCompletedBP()
  {
    return isCompletedBP;
  }
  
  public void setCompletedBP(boolean isCompletedBP)
  {
    this.isCompletedBP = isCompletedBP ;
  }
  
  public boolean isAbandonedBP()
  {
    return isAbandonedBP;
  }
  
  public void setAbandonedBP(boolean isAbandonedBP)
  {
    this.isAbandonedBP = isAbandonedBP ;
  }
  
  public boolean isBPExitPage()
  {
    return isBPExitPage;
  }
  
  public void setBPExitPage(boolean isBPExitPage)
  {
    this.isBPExitPage = isBPExitPage ;
  }
  
  public boolean isSessionExitPage()
  {
    return isSessionExitPage;
  }
  
  public void setSessionExitPage(boolean isSessionExitPage)
  {
    this.isSessionExitPage = isSessionExitPage ;
  }
  
  public boolean isExitPageEvents()
  {
    return isExitPageEvents;
  }
  
  public void setExitPageEvent(boolean isExitPageEvents)
  {
    this.isExitPageEvents = isExitPageEvents ;
  }
  
  public boolean isSessionExitPageEvents()
  {
    return isSessionExitPageEvents;
  }
  
  public void setSessionExitPageEvents(boolean isSessionExitPageEvents)
  {
    this.isSessionExitPageEvents = isSessionExitPageEvents ;
  }

  public boolean isTransitPageEvents()
  {
    return isTransitPageEvents;
  }
  
  public void setTransitPageEvents(boolean isTransitPageEvents)
  {
    this.isTransitPageEvents = isTransitPageEvents ;
  }
  
  public boolean isNoExitPageEvents()
  {
    return noExitPageEvents;
  }
  public void setNoExitPageEvents(boolean noExitPageEvents)
  {
    this.noExitPageEvents = noExitPageEvents ;
  }
  
  public boolean isNoSessionExitPageEvents()
  {
    return noSessionExitPageEvents;
  }
  
  public void setNoSessionExitPageEvents(boolean noSessionExitPageEvents)
  {
    this.noSessionExitPageEvents = noSessionExitPageEvents ;
  }

  public boolean isNoTransitPageEvents()
  {
    return noTransitPageEvents;
  }
  
  public void setNoTransitPageEvents(boolean noTransitPageEvents)
  {
    this.noTransitPageEvents = noTransitPageEvents ;
  }

  public String getUsersessionId() {
    return usersessionId;
  }

  public void setUsersessionId(String usersessionId) {
    this.usersessionId = usersessionId;
  }

  public String getUserDataListValue() {
    return userDataListValue;
  }

  public void setUserDataListValue(String userDataListValue) {
    this.userDataListValue = userDataListValue;
  }

  public String getUrlDataValues() {
    return urlDataValues;
  }

  public void setUrlDataValues(String urlDataValues) {
    this.urlDataValues = urlDataValues;
  }

  public String getChannelValue() {
    return channelValue;
  }

  public void setChannelValue(String channelValue) {
    this.channelValue = channelValue;
  }

  public boolean isCheckPageUrl() {
    return isCheckPageUrl;
  }

  public void setCheckPageUrl(boolean isCheckPageUrl) {
    this.isCheckPageUrl = isCheckPageUrl;
  }

  public boolean isCheckReferrerUrl() {
    return isCheckReferrerUrl;
  }

  public void setCheckReferrerUrl(boolean isCheckReferrerUrl) {
    this.isCheckReferrerUrl = isCheckReferrerUrl;
  }

  public boolean isCheckChannel() {
    return isCheckChannel;
  }

  public void setCheckChannel(boolean isCheckChannel) {
    this.isCheckChannel = isCheckChannel;
  }

  public String getLoginID() {
    return loginID;
  }

  public void setLoginID(String loginID) {
    this.loginID = loginID;
  }

  public String getSessionIdValue() {
    return sessionIdValue;
  }

  public void setSessionIdValue(String sessionIdValue) {
    this.sessionIdValue = sessionIdValue;
  }

  public String getClientIpValue() {
    return clientIpValue;
  }

  public void setClientIpValue(String clientIpValue) {
    this.clientIpValue = clientIpValue;
  }
  
  public String getDataFilters() {
    return dataFilter;
  }

  public boolean isLogin() {
    return isLogin;
  }

  public void setLogin(boolean isLogin) {
    this.isLogin = isLogin;
  }

  public boolean isSessionId() {
    return isSessionId;
  }

  public void setSessionId(boolean isSessionId) {
    this.isSessionId = isSessionId;
  }

  public boolean isClientIp() {
    return isClientIp;
  }

  public void setClientIp(boolean isClientIp) {
    this.isClientIp = isClientIp;
  }

  /**
   * Exact, case-sensitive match on the channel name, returning -1 when none matches;
   * getAppliedFilters uses it to build its "12:" token.
   */
  public int getChannelId(String channelName) 
  { 
    int channelId = -1;
    
    try
    {
      for(String data : channelList)
      {
        String channelData[] = data.split(":");
  
        if( 1 < channelData.length)
        {
          if(channelName.equals(channelData[1]))
          {
            channelId = Integer.parseInt(channelData[0]);
            break;
          }
        }
      }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "getPageName", "", "", "Exception in getPageId", ex);
    }
    
    return channelId;
  }

  public String getSessionContainingValue()
  {
    return sessionContainingValue;
  }

  public void setSessionContainingValue(String sessionContaining)
  {
    this.sessionContainingValue = sessionContaining;
  }
  
  public String getSessionDurationValue()
  {
    return sessionDurationValue;
  }

  public void setSessionDurationValue(String sessionDurationValue)
  {
    this.sessionDurationValue = sessionDurationValue;
  }
  
  public int getUxScore()
  {
    return uxscorevalue;
  }

  public void setUxScore(int uxscorevalue)
  {
    this.uxscorevalue = uxscorevalue;
  }
  
  public boolean isSessionContaining()
  {
    return isSessionContaining;
  }

  public void setSessionContaining(boolean isSessionContaining)
  {
    this.isSessionContaining = isSessionContaining;
  }
  
  public boolean isSessionDuration()
  {
    return isSessionDuration;
  }

  public void setSessionDuration(boolean isSessionDuration)
  {
    this.isSessionDuration = isSessionDuration;
  }
  
  public long getFunnelCount()
  {
    return funnelcount;
  }

  public void setFunnelCount(long funnelcount)
  {
    this.funnelcount = funnelcount;
  }
  
  public String getSearchDataValue()
  {
    return searchValue;
  }

  public void setSearchDataValue(String searchValue)
  {
    this.searchValue = searchValue;
  }
  
  public boolean getSearchData()
  {
    return isSearchData;
  }

  public void setSearchData(boolean isSearchData)
  {
    this.isSearchData = isSearchData;
  }

  public void setSourceData(String sourceData)
  {
    this.sourceData = sourceData;
  }

  public String getSourceData()
  {
    return sourceData;
  }
  public boolean getSessionDrillDown()
  {
    return isFromDrilldown;
  }

  public void setSessionDrillDown(boolean isFromDrilldown)
  {
    this.isFromDrilldown = isFromDrilldown;
  }
  
  public String getDeviceType() {
    return deviceType;
  }
  
  public void setDeviceType(String deviceType) {
    this.deviceType = deviceType;
  }
  
  public boolean isDevice() {
    return isDevice;
  }

  public void setDevice(boolean isDevice) {
    this.isDevice = isDevice;
  }
  
  /**
   * Id-to-name scan over channelList; it returns "" rather than "Others" when nothing matches.
   */
  public String getChannelName(int channelId)
  {
    String channelName = "";
    
    try
    {
      for(String data : channelList)
      {
        String channelData[] = data.split(":");
  
        if( 1 < channelData.length)
        {
          if(channelId == Integer.parseInt(channelData[0]))
          {
            channelName = channelData[1];
            break;
          }
        }
      }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "getChannelName", "", "", "Exception- ", ex);
    }
    
    return channelName;
  }
  
  /**
   * Splits each entry at the first ':' only, so a name that itself holds colons stays whole:
   * "3:host:8080" gives "host:8080" for id 3.
   */
  public String getDomainNameFromId(int domainId)
  {
    String domainName = "";
    
    try
    {
      for(String domainData : domainList)
      {
        String groupNsession[] = domainData.split(":", 2);
  
        if( 1 < groupNsession.length)
        {
          if(domainId == Integer.parseInt(groupNsession[0]))
          {
            domainName = groupNsession[1];
            break;
          }
        }
      }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "getDomainNameFromId", "", "", "Exception- ", ex);
    }
    
    return domainName;
  }
  
  /**
   * Uses the same two-part split as getDomainNameFromId, so the name compared is everything after
   * the first ':'.
   */
  public int getDomainIdFromName(String domainName)
  {
    int domainId = -1;
    
    try
    {
      for(String domainData : domainList)
      {
        String groupNsession[] = domainData.split(":", 2);
  
        if( 1 < groupNsession.length)
        {
          if(domainName.equals(groupNsession[1]))
          {
            domainId = Integer.parseInt(groupNsession[0]);
            break;
          }
        }
      }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "getDomainIdFromName", "", "", "Exception- ", ex);
    }
    
    return domainId;
  }
  
  /**
   * Entries are split on every ':', so only the second field is compared with the name; -1 when
   * nothing matches.
   */
  public int getResourceIdFromName(String resourcename)
  {
    
    int resourceId = -1;
    
    try
    {
      for(String resData : resourceList)
      {
        String dataArr[] = resData.split(":");
        if(1 < dataArr.length)
        {
          if(resourcename.equals(dataArr[1]))
          {
            resourceId = Integer.parseInt(dataArr[0]);
            break;
          }
        }
      }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "getResourceIdFromName", "", "", "Exception- ", ex);
    }
    return resourceId;
  }
  
  /**
   * Returns the second field of the first entry whose id matches, or "" when none does.
   */
  public String getResourceNameFromId(int resId)
  {
    
    String resourcename = "";
     
      try
      {
        for(String resData : resourceList)
        {
          String dataArr[] = resData.split(":");
          if(1 < dataArr.length)
          {
            if(resId == Integer.parseInt(dataArr[0]))
            {
              resourcename = dataArr[1];
              break;
            }
          }
        }
      }
      catch(Exception ex)
      {
        Log.stackTraceLog(className, "getResourceNameFromId", "", "", "Exception- ", ex);
      }
        
    return resourcename;
  }
  
  /**
   * Id-to-name scan over applicationList, returning "" when nothing matches.
   */
  public String getApplicationNameFromId(int applicationId)
  {
    String applicationName = "";
    
    try
    {
      for(String appData : applicationList)
      {
        String pagesData[] = appData.split(":");
  
        if( 1 < pagesData.length)
        {
          if(applicationId == Integer.parseInt(pagesData[0]))
          {
            applicationName = pagesData[1];
            break;
          }
        }
      }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "getApplicationNameFromId", "", "", "Exception- ", ex);
    }
    
    return applicationName;
  }
  
  /**
   * Exact, case-sensitive match on the application name field, returning -1 when none matches.
   */
  public int getApplicationIdFromName(String applicationName)
  {
    int applicationId = -1;
    
    try
    {
      for(String appData : applicationList)
      {
        String applicationData[] = appData.split(":");
  
        if( 1 < applicationData.length)
        {
          if(applicationName.equals(applicationData[1]))
          {
            applicationId = Integer.parseInt(applicationData[0]);
            break;
          }
        }
      }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "getApplicationIdFromName", "", "", "Exception- ", ex);
    }
    
    return applicationId;
  }
  
  /**
   * Entries are "<id>:<name>/<version>" and only the part after '/' is compared, so version "2.1"
   * matches the first application that has that version, whatever its name. An entry without '/'
   * throws, which is caught and ends the search with -1.
   */
  public int getApplicationVersionIdFromName(String applicationVersion)
  {
    int applicationId = -1;
    
    try
    {
      for(String appData : applicationVersionList)
      {
        String applicationData[] = appData.split(":");
  
        if( 1 < applicationData.length)
        {
        	String appVer[] = applicationData[1].split("/");
          if(applicationVersion.equals(appVer[1]))
          {
            applicationId = Integer.parseInt(applicationData[0]);
            break;
          }
        }
      }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "getApplicationVersionIdFromName", "", "", "Exception- ", ex);
    }
    
    return applicationId;
  }

  /**
   * Compares the whole field after the first ':' with the argument, unlike
   * getApplicationVersionIdFromName, which compares only the version part.
   */
  public int getDeviceNameVersionIdFromName(String deviceNameVersion)
  {
    int applicationId = -1;
    
    try
    {
      for(String appData : deviceNameVersionList)
      {
        String applicationData[] = appData.split(":");
  
        if( 1 < applicationData.length)
        {
          if(deviceNameVersion.equals(applicationData[1]))
          {
            applicationId = Integer.parseInt(applicationData[0]);
            break;
          }
        }
      }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "getApplicationVersionIdFromName", "", "", "Exception- ", ex);
    }
    
    return applicationId;
  }
  
  /**
   * Returns the whole "<name>/<version>" field for the id, not only the version part that
   * getApplicationVersionIdFromName matches on.
   */
  public String getApplicationVersionFromId(int applicationId)
  {
    String applicationVersion = "";
    
    try
    {
      for(String appData : applicationVersionList)
      {
        String pagesData[] = appData.split(":");
  
        if( 1 < pagesData.length)
        {
          if(applicationId == Integer.parseInt(pagesData[0]))
          {
            applicationVersion = pagesData[1];
            break;
          }
        }
      }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "getApplicationVersionFromId", "", "", "Exception- ", ex);
    }
    
    return applicationVersion;
  }
 
  
  /**
   * Exact, case-sensitive carrier name match, returning -1 when none matches.
   */
  public int getMobileCarrierId(String carrier)
  {
    int carId = -1;
     
     try
     {
       
       for(String data : mobileCarrierList)
       {
         String carData[] = data.split(":");
   
         if( 1 < carData.length)
         {
           if(carrier.equals(carData[1]))
           {
             carId = Integer.parseInt(carData[0]);
             break;
           }
         }
       }
     
     }
     catch(Exception ex){Log.stackTraceLog(className, "getMobileCarrierId", "", "", "Exception in mobile carrier", ex);}
     
     return carId;
     
  }
  
  /**
   * Id-to-name scan over mobileCarrierList, returning "" when nothing matches.
   */
  public String getMobileCarrierName(int carId)
  {
    String carrier = "";
    
    try
    {
        
      for(String data : mobileCarrierList)
      {
        String carData[] = data.split(":");
        
        if( 1 < carData.length)
        {
          if(carId == Integer.parseInt(carData[0]))
          {
            carrier = carData[1];
            break;
          }
        }
      }
        
    }
    catch(Exception ex){Log.stackTraceLog(className, "getMobileCarrierName", "", "", "Exception in mobile carrier", ex);}    
    return carrier;  
  }
  
  /**
   * Exact, case-sensitive connection type match, returning -1 when none matches.
   */
  public int getConnectionTypeId(String conType)
  {
    int conId = -1;
     
     try
     {
       
       for(String data : connectionTypeList)
       {
         String conData[] = data.split(":");
   
         if( 1 < conData.length)
         {
           if(conType.equals(conData[1]))
           {
             conId = Integer.parseInt(conData[0]);
             break;
           }
         }
       }
     
     }
     catch(Exception ex){Log.stackTraceLog(className, "getConnectionTypeId", "", "", "Exception in connection Type", ex);}
     
     return conId;
     
  }
  
  /**
   * Id-to-name scan over connectionTypeList, returning "" when nothing matches.
   */
  public String getConnectionTypeNameFromId(int conId)
  {
    String conType = "";
    
    try
    {
        
      for(String data : connectionTypeList)
      {
        String conData[] = data.split(":");
        
        if( 1 < conData.length)
        {
          if(conId == Integer.parseInt(conData[0]))
          {
            conType = conData[1];
            break;
          }
        }
      }
        
    }
    catch(Exception ex){Log.stackTraceLog(className, "getConnectionTypeNameFromId", "", "", "Exception- ", ex);}    
    return conType;  
  }
  
  /**
   * Exact, case-sensitive segment name match, returning -1 when none matches.
   */
  public int getUserSegmentIdFromName(String segmentName)
  {
    int segId = -1;
     
     try
     {
       
       for(String data : userSegmentList)
       {
         String segData[] = data.split(":");
   
         if( 1 < segData.length)
         {
           if(segmentName.equals(segData[1]))
           {
             segId = Integer.parseInt(segData[0]);
             break;
           }
         }
       }
     
     }
     catch(Exception ex){Log.stackTraceLog(className, "getUserSegmentIdFromName", "", "", "Exception in getUserSegmentIdFromName()", ex);}
     
     return segId;
     
  }
  
  /**
   * Takes the id as text and compares it trimmed with the trimmed id field, so " 4" matches an
   * entry "4:..."; no number parsing happens here.
   */
  public String getUserSegmentNameFromId(String segId)
  {
    String segName = "";
    
    try
    {
        
      for(String data : userSegmentList)
      {
        String conData[] = data.split(":");
        
        if( 1 < conData.length)
        {
          if(segId.trim().equals(conData[0].trim()))
          {
            segName = conData[1];
            break;
          }
        }
      }
        
    }
    catch(Exception ex){Log.stackTraceLog(className, "getUserSegmentNameFromId", "", "", "Exception in user segment", ex);}    
    return segName;  
  }
  
  public String getEncryptedLoginId() {
    return EncryptedLoginId;
  }

  public void setEncryptedLoginId(String encryptedLoginId) {
    EncryptedLoginId = encryptedLoginId;
  }

  public String getEncryptedCustomData() {
    return EncryptedCustomData;
  }

  public String getEventIdList()
  {
    return eventIdList;
  }

  public void setEventIdList(String eventId)
  {
    this.eventIdList = eventId;
  }
  
  public String getActiveEventIdList()
  {
    return activeEventIdList;
  }

  public void setActiveEventIdList(String activeEventId)
  {
    this.activeEventIdList = activeEventId;
  }

  public void setAppliedCustomData(String[][] appliedCustomData)
  {
    this.appliedCustomData = appliedCustomData;
  }

  public String[][] getAppliedCustomData()
  {
    return appliedCustomData;
  }
  
  public String getStoreName()
  {
    return storeName;
  }
  
  public void setStoreName(String storeName)
  {
    this.storeName = storeName;
  }
  public String getTerminalId()
  {
    return terminalId;
  }
  
  public void setTerminalId(String terminalId)
  {
    this.terminalId =terminalId;
  }
  
  public boolean isStoreName()
  {
    return isStoreName;
  }
  
  /**
   * Overload of setStoreName(String): this one sets the isStoreName flag, while the String version
   * sets the store name that getAppliedFilters emits.
   */
  public void setStoreName(boolean isStoreName)
  {
    this.isStoreName = isStoreName ;
  }
  
  public boolean isTerminalId()
  {
    return isTerminalId;
  }
  
  /**
   * Overload of setTerminalId(String): this one sets only the flag, not the terminal id text.
   */
  public void setTerminalId(boolean isTerminalId)
  {
    this.isTerminalId = isTerminalId ;
  }

  public String getStoreNameValue() {
    return storeNameValue;
  }

  public void setStoreNameValue(String storeNameValue) {
    this.storeNameValue = storeNameValue;
  }

  public String getTimeToLoad() {
    return timeToLoad;
  }

  public void setTimeToLoad(String timeToLoad) {
    this.timeToLoad = timeToLoad;
  }

  public String getTimeToDomComplete() {
    return timeToDomComplete;
  }

  public void setTimeToDomComplete(String timeToDomComplete) {
    this.timeToDomComplete = timeToDomComplete;
  }

  public boolean isTimeLoad() {
    return isTimeLoad;
  }

  public void setTimeLoad(boolean isTimeLoad) {
    this.isTimeLoad = isTimeLoad;
  }
  
  public boolean isDomComplete() {
    return isDomComplete;
  }

  public void setDomComplete(boolean isDomComplete) {
    this.isDomComplete = isDomComplete;
  }
  
  public void setStoreId(boolean isStoreId)
  {
    this.isStoreId =isStoreId;
  }
  
  public boolean isStoreId()
  {
    return isStoreId;
  }

  /**
   * Sets the store id text that getAppliedFilters emits; setStoreId(boolean) sets only the flag.
   */
  public void setStoreIdValue(String storeId)
  {
    this.storeId =storeId;
  }
  
  public String getStoreId()
  {
    return storeId;
  }
  public String getSbcUrlData()
  {
    return sbcUrlData;
  }

  public void setSbcUrlData(String sbcUrlData)
  {
    this.sbcUrlData = sbcUrlData;
  }
  
  public boolean isSbcUrl()
  {
    return isSbcUrl;
  }

  public void setSbcUrl(boolean isSbcUrl)
  {
    this.isSbcUrl = isSbcUrl;
  }
  
  public String getAssociateId()
  {
    return associateId;
  }
  
  /**
   * Text setter behind getAssociateId; setAssociateId(boolean) sets only the flag.
   */
  public void setAssociateIdData(String associateId)
  {
    this.associateId = associateId;
  }
  
  public boolean isAssociateId()
  {
    return isAssociateId;
  }
  
  public void setAssociateId(boolean isAssociateId)
  {
    this.isAssociateId = isAssociateId;
  }

  public String getTransactionId() {
    return transactionId;
  }

  /**
   * Text setter behind getTransactionId; setTransactionId(boolean) sets only the flag.
   */
  public void setTransactionIdData(String transactionId) {
    this.transactionId = transactionId;
  }
  
  public void setTransactionId(boolean isTransactionId) {
    this.isTransactionId = isTransactionId;
  }
  
  public boolean isTransactionId() {
    return isTransactionId;
  }
  
  public boolean isOrderTotal()
  {
    return orderTotal;
  }
  
  public void setOrderTotal(boolean orderTotal)
  {
    this.orderTotal = orderTotal;
  }

  public String getPlatform() {
    return platform;
  }

  /**
   * Text setter behind getPlatform; setPlatform(boolean) sets only the flag.
   */
  public void setPlatformData(String platform) {
    this.platform = platform;
  }
  
  public boolean isPlatform() {
    return isPlatform;
  }

  public void setPlatform(boolean isPlatform) {
    this.isPlatform = isPlatform;
  }
  
  public int getPageId(){
    return pageId;
  }
  
  public void setPageId(int pageId){
    this.pageId = pageId;
  }
  
  public void setMobileOsVersion(String osVersion){
    this.mobileOsVersion = osVersion;
  }
  
  public String getDomTime(){
      return domTime;
  }
    
  public void setDomTime(String domTime){
      this.domTime = domTime;
  }
  
  public void setRedDuration(String redDuration) {
    this.redDuration = redDuration;
  }
  
  public void setCacheLookupTime(String cacheLookupTime) {
    this.cacheLookupTime = cacheLookupTime;
  }
  
  public void setFetchTime(String FT) {
    this.fetchTime = FT;
  }
  
  public void setDnsTime(String dnsTime) {
    this.dnsTime = dnsTime;
  }
  
  public void setConnectionTime(String conTime) {
    this.connectionTime = conTime;
  }
  public void setSecureConnectionTime(String scTime) {
    this.secureConnectionTime = scTime;
  }
  
  public void setFirstByteTime(String fbTime) {
    this.firstByteTime = fbTime;
  }
  
  public void setServerResponseTime(String SRT) {
    this.serverResponseTime = SRT;
  }
  
  public void setResponseTime(String ResTimeVal) {
    this.responseTime = ResTimeVal;
  }
  public void setUnloadTime(String UNT) {
    this.unloadTime = UNT;
  }
 
  public void setLoadEventTime(String loadTime) {
    this.loadEventTime = loadTime;
  }

    /**
     * The segment text emitted by getAppliedFilters; it is not looked up against userSegmentList.
     */
    public String getUserSegment() {
      return userSegment;
    }

    public void setUserSegment(String userSegment) {
      this.userSegment = userSegment;
    }
    
    public boolean isUserSegment() {
      return isUserSegment;
    }
  
    public void setUserSegmentBoolean(boolean isUserSegment) {
      this.isUserSegment = isUserSegment;
    }
    
    /**
     * This method returns Id of given screen resolution name
     * @param scrResolution
     * @return screenResolution Id
     */
    public int getScreenResolutionId(String scrResolution)
    {
      // Returns 0 rather than -1 when no entry matches, and also when a parse failure ends the
      // scan.
      int iscreenResolutionId = 0;
      
      
      try{
        
        for(String data : screenSizeList)
        {
          String res[] = data.split(":");
    
          if( 1 < res.length)
          {
            if(scrResolution.equals(res[1]))
            {
              iscreenResolutionId = Integer.parseInt(res[0]);
              break;
            }
          }
        }
      
      }catch(Exception ex){Log.debugLog("", "getScreenResolutionId", "", "",  "Error in getting resolution");} 
      
      return iscreenResolutionId;
    }
    
    
    /**
     * Comma-separated page names become comma-separated page ids in the same order, one getPageId
     * call per name, with -1 standing for any unknown name.
     */
    public String getPageIdesFromName(String pageName)
    {
      String[] arrPages = null;
      String pageId = "";
      if(pageName.contains(",")){
        arrPages = pageName.split(",");
        
        for(int i =0; i < arrPages.length; i++){
          if(pageId.equals("")){
            pageId = String.valueOf(getPageId(arrPages[i]));
          }else{
            pageId = pageId + "," + String.valueOf(getPageId(arrPages[i]));
          }
        }
        
      }else{
        pageId = String.valueOf(getPageId(pageName));
      }
      
      return pageId;
    }
    
    /**
     * Swaps the two fields of each "id:name" entry from NVDataContainer into "name:id", so
     * getEventIds can match on the first field. An entry without ':' makes arrTemp[1] throw, and
     * nothing here catches it.
     */
    public ArrayList<String> getAllEventandMasks()
    {
      Log.debugLog(className, "getAllEventandMasks", "", "", "Method starts");
      ArrayList<String> arrGetAllEventIds = new ArrayList<String>();
      ArrayList<String> arrEventNameList = NVDataContainer.getEventNameList();
      
      for(String event : arrEventNameList) 
      {
        String[] arrTemp = event.split(":");
        arrGetAllEventIds.add(arrTemp[1] + ":" + arrTemp[0]);
      }
      
      return arrGetAllEventIds;
    }
    
    /**
     * Maps each comma-separated event name through getEventIds. An unknown name yields "", so with
     * "a" known as 5 and "x" unknown, "a,x" gives "5," while "x,a" gives "5", because the comma is
     * added only after text exists.
     */
    public String getEventIdList(String eventnames)
    {
      String[] arrEvents = null;
      String eventIdList = "";
      if(eventnames.contains(",")){
        arrEvents = eventnames.split(",");
        
        for(int i =0; i < arrEvents.length; i++){
          if(eventIdList.equals("")){
            eventIdList = getEventIds(arrEvents[i]);
          }else{
            eventIdList = eventIdList + "," + getEventIds(arrEvents[i]);
          }
        }
        
      }else{
          eventIdList = getEventIds(eventnames);
      }
      return eventIdList;
    }
    
    /**
     * Rebuilds the full swapped list on each call and returns the id of the first exact name
     * match, or "" when none matches.
     */
    public String getEventIds(String eventName)
    {
      String retval = "";
      ArrayList<String> arrEventIds = getAllEventandMasks();
      
      for(int i=0; i < arrEventIds.size(); i++)
      {
        String arr = arrEventIds.get(i);
        String[] arrVal = arr.split(":");
        if (eventName.equals(arrVal[0]))
        {
          retval = arrVal[1];
          break;
        }
      }
      return retval;
    }
    
    /**
     * Id-to-name scan over platformList, returning "" when nothing matches.
     */
    public String getOSName(int OSId)
    {
      String OSName = "";
      
      try
      {
        for(String data : platformList)
        {
          String OSdata[] = data.split(":");
    
          if( 1 < OSdata.length)
          {
            if(OSId == Integer.parseInt(OSdata[0]))
            {
              OSName = OSdata[1];
              break;
            }
          }
        }
      }
      catch(Exception ex)
      {
        Log.stackTraceLog(className, "getOSName", "", "", "Exception-", ex);
      }
      
      return OSName;
    }
    
    /**
     * Case-insensitive name match with no break, so when several platform entries share the name,
     * the id of the last one is returned; "" when none matches.
     */
    public String getOSId(String OSName)
    {
      String OSIds = "";
      
      try
      {
        for(String data : platformList)
        {
          String OSdata[] = data.split(":");
    
          if( 1 < OSdata.length)
          {
            if(OSName.toLowerCase().equals(OSdata[1].toLowerCase()))
            {
              OSIds = OSdata[0];
            }
          }
        }
      }
      catch(Exception ex)
      {
        Log.stackTraceLog(className, "getOSId", "", "", "Exception-", ex);
      }
      
      return OSIds;
    }
    
    /**
     * Needs entries with a third version field and matches the name case-insensitively together
     * with that version; with no break the last match wins. An entry with only two fields throws,
     * which is caught and ends the search with what was found so far.
     */
    public int getOSIdForAggregate(String OSName, String versions)
    {
      int OSIds = -1;

      try
      {
        for(String data : platformList)
        {
          String OSdata[] = data.split(":");
    
          if( 1 < OSdata.length)
          {
            if(OSName.toLowerCase().equals(OSdata[1].toLowerCase()) && (versions.equals(OSdata[2]) || versions.toLowerCase().equals(OSdata[2].toLowerCase())))
            {
              OSIds = Integer.parseInt(OSdata[0]);
            }
          }
        }
      }
      catch(Exception ex)
      {
        Log.stackTraceLog(className, "getOSIdForAggregate", "", "", "Exception-", ex);
      }
      
      return OSIds;
    }
    
    
    /**
     * Function will provide list of Events name on the basis of Event Id List.
     * @param eventIdList
     * @return eventName
     */
    public String getEventsName(String eventIdList)
    {
      Log.debugLog(className, "getEventsName", "", "", "Method starts");
      String eventName = "";
      String[] arrEvent = null;
      
      if(eventIdList.contains(",")){
        // Removes repeated ids while keeping the first-seen order, so "4,7,4" is looked up as 4
        // then 7.
        String[] arr = eventIdList.split(","); // removed duplicates here
        ArrayList<String> alUniqueEvents = new ArrayList<String>();
         
        for(int i=0; i < arr.length; i++)
        {
          boolean Exist = false;
           for(int j=0; j < alUniqueEvents.size(); j++)
           {
             if(arr[i].equals(alUniqueEvents.get(j)))
               Exist = true;
           }
          
           if(!Exist)
             alUniqueEvents.add(arr[i]);
         }
          arrEvent = alUniqueEvents.toArray(new String[alUniqueEvents.size()]);
      }else{
          arrEvent = new String[1];
          arrEvent[0] =  eventIdList;
      }          
      
      try
      {
        ArrayList<String> arrEvents = NVDataContainer.getEventNameList();
        
        for(int i =0; i < arrEvent.length; i++)
        {
          // Each id takes the name of the first "id:name" entry that matches it; an id with no
          // entry adds nothing, so the result can hold fewer names than ids.
          for(int j=0; j < arrEvents.size(); j++)
          { 
            String arr = arrEvents.get(j);
            String[] arrVal = arr.split(":");
            if (arrEvent[i].equals(arrVal[0]))
            {
              if(eventName.equals("")){
                eventName = arrVal[1];
              }else{
                eventName = eventName + "," + arrVal[1];
              }
              break;
            }
          }
        }
      }catch(Exception ex){
        Log.stackTraceLog(className, "getEventsName", "", "", "Exception:-", ex);
      }
      return eventName;
    }
    
    public String getManufactureNameFromId(int manufacturenameid)
    {
      String manufactureId = "";
      
      try
      {
        for(String data : manufacturedataList)
        {
          String id[] = data.split(":");
   
          if( 1 < id.length)
          {
            if(manufacturenameid == Integer.parseInt(id[0]))
            {
              manufactureId = id[1];
              break;
            }
          }
        }
      }
      catch(Exception ex)
      {
        Log.stackTraceLog(className, "getManufactureNameFromId", "", "", "Exception- ", ex);
      }
      
      return manufactureId ;
    }
    
    /**
     * Searches manufacturemodelList, which the constructor fills from the device name/version
     * list, returning "" when nothing matches.
     */
    public String getManufactureModelFromId(int manufacturemodelId)
    {
      String modeId = "";
      
      try
      {
        for(String data : manufacturemodelList)
        {
          String id[] = data.split(":");
   
          if( 1 < id.length)
          {
            if(manufacturemodelId == Integer.parseInt(id[0]))
            {
              modeId = id[1];
              break;
            }
          }
        }
      }
      catch(Exception ex)
      {
        Log.stackTraceLog(className, "getManufactureNameFromId", "", "", "Exception- ", ex);
      }
      
      return modeId ;
    }
    
    /**
     * Exact, case-sensitive access name match, returning -1 when none matches.
     */
    public int getAccessId(String accessName) 
    { 
      int accessId = -1;
      
      try
      {
        for(String data : accessList)
        {
          String accessData[] = data.split(":");
    
          if( 1 < accessData.length)
          {
            if(accessName.equals(accessData[1]))
            {
              accessId = Integer.parseInt(accessData[0]);
              break;
            }
          }
        }
      }
      catch(Exception ex)
      {
        Log.stackTraceLog(className, "accessName", "", "", "Exception in accessId", ex);
      }
      
      return accessId;
    }
    
    /**
     * Id-to-name scan over accessList, returning "" when nothing matches.
     */
    public String getAccessName(int accessId)
    {
      String accessName = "";
      
      try
      {
        for(String data : accessList)
        {
          String accessData[] = data.split(":");
    
          if( 1 < accessData.length)
          {
            if(accessId == Integer.parseInt(accessData[0]))
            {
              accessName = accessData[1];
              break;
            }
          }
        }
      }
      catch(Exception ex)
      {
        Log.stackTraceLog(className, "accessName", "", "", "Exception in accessName", ex);
      }
      
      return accessName;
    }

    public String getSessReplayFlag() {
      return sessReplayFlag;
    }

    public void setSessReplayFlag(String sessReplayFlag) {
      this.sessReplayFlag = sessReplayFlag;
    }
    
  //For store names to convert Ids   
    public int getConvertStoreNameToId(String storename)
    {
     int storeId = -1;
      
      try
      {
        for(String data : arrListForStoreData)
        {
          String storeData[] = data.split(":");
  
          if( 1 < storeData.length)
          {
            if(storename.equals(storeData[3]))
            {
              storeId = Integer.parseInt(storeData[0]);
              break;
            }
          }
        }
      }
      catch(Exception ex)
      {
        Log.stackTraceLog(className, "getConvertStoreNameToId", "", "", "Exception:", ex);
      }
      
      return storeId;
    }
    
    /**
     * Returns field 3 of the first entry whose id matches, or "" when none does; a short entry
     * ends the search the same way as in getConvertStoreNameToId.
     */
    public String getConvertIdToStoreName(int storeid)
    {
      String storeName = "";
      
      try
      {
        for(String data : arrListForStoreData)
        {
          String storeData[] = data.split(":");
          if( 1 < storeData.length)
          {
            if(storeid == Integer.parseInt(storeData[0]))
            {
              storeName = storeData[3];
              break;
            }
          }
        }
      }
      catch(Exception ex)
      {
        Log.stackTraceLog(className, "getConvertIdToStoreName", "", "", "Exception- ", ex);
      }
      
      return storeName;
    }

    public void setSessionWithND(boolean sessionWithND) {
      this.sessionWithND = sessionWithND;
    }

    public boolean isSessionWithND() {
      return sessionWithND;
    }
    
    /**
     * Loads a separate location list from NVDataContainer on every call and compares both sides in
     * lower case, so unlike getLocationId(String) the argument's case does not matter.
     */
    public int getLocationIdForPage(String location)
    {
      int locationId = -1;
      ArrayList<String> arltemp = NVDataContainer.loadLocationMetaDataForPage();
      
      try{
        for(String data : arltemp)
        {
          String locData[] = data.split(":");
    
          if( 1 < locData.length)
          {
            if(location.toLowerCase().equals(locData[1].toLowerCase()))
            {
              locationId = Integer.parseInt(locData[0]);
              break;
            }
          }
        }
      }catch(Exception ex)
      {
        Log.errorLog(className, "getLocationIdForPage", "", "", "Exception: " + ex);
      }
      
      return locationId;
    }
    
    /**
     * Takes "name@version" or just "name" and matches the name case-insensitively. With a version,
     * the entry's third field must also match; without one, only an entry whose whole text
     * contains "null" is taken. The first match is returned, and "" comes back when nothing
     * matches or anything throws.
     */
    public String getOperatingSystemId(String operatingSystem){
      
      try{
        String[] arrOperatingSys = null;
        String id = "";
        if(operatingSystem.contains("@")){
          arrOperatingSys = operatingSystem.split("@");
        }else{
          arrOperatingSys = new String[1];
          arrOperatingSys[0] = operatingSystem;
        }
        
        for(String result : platformList)
        { 
            String[] arrPlatform = result.split(":");
            if (1 < arrPlatform.length)
            {
              if(arrOperatingSys[0].toLowerCase().equals(arrPlatform[1].toLowerCase()))
              {
                if(arrOperatingSys.length > 1){
                  if(arrOperatingSys[1].toLowerCase().equals(arrPlatform[2].toLowerCase())){
                    id = arrPlatform[0];
                    break;
                  }
                }else{
                  if(result.indexOf("null") > -1)
                  {
                    id = arrPlatform[0];
                    break;
                  }
                }
              }
            }
        }
        return id;
      }catch(Exception ex){ Log.stackTraceLog(className, "getOperatingSystem", "", "", "Exception-" , ex);}
      return "";
    }
	 public String getOrderTotalValue() {
		    return orderTotalvalue;
		  }
		  
		  public void setOrderTotalValue(String orderTotalvalue) {
		    this.orderTotalvalue = orderTotalvalue;
		  }
    
    public String getOrderCountValue() {
  	    return orderCountvalue;
  	  }
  	  
  	  public void setOrderCountValue(String orderCountvalue) {
  	    this.orderCountvalue = orderCountvalue;
  	  }
  	  
  	  /**
  	   * Treats the argument as a bit mask and adds every segment id n whose bit 2^n is set, in
  	   * list order; with segments 1, 2 and 3 listed, a mask of 10 (binary 1010) gives "1,3". A
  	   * mask that is not a number throws, which is caught and returns the ids collected so far.
  	   */
  	  public String getUserSegmentIdFromMask(String iSegValue){ 
  	    String segId = "";
  	   
  	    try
  	    {
  	          
  	      for(String data : userSegmentList)
  	      {
  	        String segData[] = data.split(":");
  	          
  	        if( 1 < segData.length)
  	        {
  	          int testVal = (int)Math.pow( 2, Integer.parseInt(segData[0]) );
  	                   
  	          if(( testVal& Integer.parseInt(iSegValue)) != 0)
  	          {
  	            if(segId.equals(""))
  	               segId += segData[0];
  	            else
  	                 segId += "," + segData[0];
  	          }
  	        }
  	       }
  	    }
  	    catch(Exception ex){
  	         Log.stackTraceLog(className, "getUserSegmentIdFromMask", "", "", "Exception in user segment", ex);}   
  	     
  	     return segId;
  	  }
}
