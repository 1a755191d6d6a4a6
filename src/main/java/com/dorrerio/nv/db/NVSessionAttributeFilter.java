/*
 * Holds one session search request's criteria as mutable fields on top of the NVFilters base, and
 * runs no queries itself. Callers fill it through setters or, for the public flags and
 * package-access fields, by writing the fields directly, then read it back through getters. No
 * method validates, trims, parses or combines values, so each getter returns exactly what was last
 * stored, or the field's starting value. Each accessor pair touches only its own field, except the
 * ff1 pair. Nothing is synchronized, so a filter that one thread is still filling should not be
 * read by another thread at the same time.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.webapi.resources.bean.NVFilterValue;
import com.dorrerio.nv.webapi.resources.bean.NVFilters;
import com.dorrerio.nv.webapi.resources.bean.NVSessionHttpFilter;

import java.util.List;

/**
 * Holds session search criteria on top of NVFilters. String criteria start as "" so their getters
 * return non-null until a setter stores null. The exceptions are pageWithEvent, cmFilterValue,
 * cookie and sessionHttpFilter, which start null.
 */
public class NVSessionAttributeFilter extends NVFilters{
  
  	/**
  	 * These six fields have package access, so other classes in com.dorrerio.nv.db can read or
  	 * write them without going through the getters.
  	 */
  	String channel = "";
    String page = "";
    String browser = "";
    String location = "";
    String device = "";
    String platform = "";
    /**
     * nvSessionId is kept apart from sid, appsessionid and the two clientSessionId fields. Each
     * has its own accessor pair, so storing one identifier leaves the others at whatever they held
     * before.
     */
    private String nvSessionId = "";
    /**
     * The four boolean criteria below start false, so each reads as off until its setter stores
     * true.
     */
    private boolean strugglingUserSessions =false;
    private boolean sessionsWithEvent =false;
    private boolean sessionWithND =false;
    private boolean sessionsWithReplay =false;
    /**
     * Unlike the boolean flags around it, this criterion is text, so its unset state is a string
     * value rather than false, and a caller testing it must compare strings.
     */
    private String sessionsWithSpecificEvents = "";
    private String sid= "";
    /**
     * Start and end times are held as text exactly as given. Nothing here parses them or checks
     * that the start comes before the end.
     */
    private String sessionstarttime= "";
    private String sessionendtime= "";
    private String entrypage= "";
    private String exitpage ="";
    private String duration ="";
    private String clientip ="";
    private String loginid ="";
    private String event ="";
    private String screenresolution = "";
    private String accesstype = "";
    private String monitorcolordepth = "";
    private String monitorpixeldepth = "";
    private String useragent = "";
    private String browserlanguage = "";
    private String browserplugins = "";
    private String browsercname = "";
    private String donottrack = "";
    /**
     * devicetype is a separate field from device. setDevice and setDevicetype each write only
     * their own field, so a value stored through one is never seen through the other's getter.
     */
    private String devicetype = "";
    private String mobileappversion = "";
    private String mobileosversion = "";
    /**
     * trnum and sessionflag default to 0, while storeid and terminalid default to -1. Any check
     * for "not set" has to use the matching value.
     */
    private int trnum;
    private String appsessionid = "";
    private String clientSessionId1 = "";
    private String clientSessionId2 = "";
    private String sessionexpirytime = "";
    private String pagecount = "";
    private int storeid = -1;
    /**
     * userSegment is text here, while NVScrollMap takes an int segmentId where 0 means no segment
     * filter. The two unset conventions differ, so a conversion between them has to handle the
     * empty string explicitly.
     */
    private String userSegment = "";
    private String protocolversion = "";
    private String ff3 = "";
    private String ff2= "";
    private String associateid = "";
    private String ordertotal = "";
    private int terminalid =-1;
    private int sessionflag;
    private String ordercount ="";
    private String conType ="";
    private String svcUrl ="";
    /**
     * pageUrl, page, pageNames, containingPage and nonContainingPage are independent text
     * criteria. No setter clears or checks another, so the same value can be stored in
     * containingPage and nonContainingPage at once.
     */
    private String pageUrl ="";
    private String referrerUrl ="";
    private String containingPage ="";
    private String nonContainingPage ="";
    /**
     * Timing criteria such as pageLoadTime and domCompleteTime are strings, so any numeric
     * comparison depends entirely on how the reader parses them.
     */
    private String pageLoadTime ="";
    private String domCompleteTime ="";
    private String platformVersion ="";
    /**
     * This is a flag despite its name; isSessionCount returns true or false, not a number of
     * sessions.
     */
    private boolean sessionCount = false;
    private String encryptedloginId ="";
    /**
     * eventData is distinct from event, sessionsWithSpecificEvents, specificEventsNames and
     * pageWithEvent. Each has its own accessors and none is derived from another.
     */
    private String eventData="";
    private String uxscore = "";
    private String applicationName = "";
    private String applicationVersion  = ""; 
    private String mobileCarrier = "";
    private String appStartTimeValue = "";
  /**
   * Unlike the other string criteria this starts null, so callers must check for null before
   * calling string methods on it.
   */
  private String pageWithEvent =null;
  /**
   * botSessions, authFailed, notAuth and crashSessions have no accessors and are used directly.
   * healthyUserSessions is public and also has accessors, and both paths touch the same field.
   */
  public boolean botSessions = false;
  public boolean authFailed = false;
  public boolean healthyUserSessions = false;
  public boolean notAuth = false;
  public boolean crashSessions =false;
  /**
   * useSIDExpiry is public as well and is read by getUseSIDExpiry, so a direct write to the field
   * and a call to setUseSIDExpiry change the same value.
   */
  public boolean useSIDExpiry =false;
  
  /**
   * This starts null and only setCookie fills it, so check it before iterating.
   */
  private List<NVFilterValue> cookie;
  /**
   * setSessionHttpFilter stores the caller's object itself, so later changes the caller makes to
   * that object show up through getSessionHttpFilter.
   */
  private NVSessionHttpFilter sessionHttpFilter;
  private String browserNames = "";
    private String specificEventsNames = "";
  /**
   * browserNames, specificEventsNames and pageNames each hold one String, stored as given. Nothing
   * here splits, trims or checks that text.
   */
  private String pageNames ="";
  
  
  /**
   * The flag and cmFilterValue are set independently. A true flag does not guarantee cmFilterValue
   * is non-null.
   */
  private boolean isCustomMetricEnabled = false;
  private String cmFilterValue;

  public String getCmFilterValue() {
    return cmFilterValue;
  }

  /**
   * Storing a value here leaves isCustomMetricEnabled unchanged, and setCustomMetricEnabled leaves
   * this value unchanged, so enabling custom metrics with a value takes both calls.
   */
  public void setCmFilterValue(String cmFilterValue) {
    this.cmFilterValue = cmFilterValue;
  }

  public boolean isCustomMetricEnabled() {
    return isCustomMetricEnabled;
  }

  public void setCustomMetricEnabled(boolean isCustomMetricEnabled) {
    this.isCustomMetricEnabled = isCustomMetricEnabled;
  }

  public String getBrowserNames() {
    return browserNames;
  }

  public void setBrowserNames(String browserNames) {
    this.browserNames = browserNames;
  }

  public String getSpecificEventsNames() {
    return specificEventsNames;
  }

  public void setSpecificEventsNames(String specificEventsNames) {
    this.specificEventsNames = specificEventsNames;
  }

  public String getPageNames() {
    return pageNames;
  }

  public void setPageNames(String pageNames) {
    this.pageNames = pageNames;
  }

  public NVSessionHttpFilter getSessionHttpFilter() {
    return  sessionHttpFilter;
  }

  public void setSessionHttpFilter( NVSessionHttpFilter sessionHttpFilter) {
    this.sessionHttpFilter = sessionHttpFilter;
  }
  
  /**
   * Returns the stored list itself, not a copy, so adding to or removing from the returned list
   * changes this filter's cookie criteria directly.
   */
  public List<NVFilterValue> getCookie() {
    return cookie;
  }

  /**
   * Keeps the caller's list reference, so later edits to that list still affect this filter.
   * Passing null puts the field back to its starting state.
   */
  public void setCookie(List<NVFilterValue> cookie) {
    this.cookie = cookie;
  }
  
  public String getapplicationName() {
    return applicationName;
  }

  public void setapplicationName(String applicationName) {
    this.applicationName = applicationName;
  }
  
  public String getapplicationVersion() {
    return applicationVersion;
  }

  public void setapplicationVersion( String applicationVersion) {
    this.applicationVersion = applicationVersion;
  }
  
  public String getmobileCarrier() {
    return mobileCarrier ;
  }

  public void setmobileCarrier(String mobileCarrier ) {
    this.mobileCarrier  = mobileCarrier ;
  }
  
  public String getappStartTimeValue() {
    return appStartTimeValue;
  }

  public void setappStartTimeValue(String appStartTimeValue) {
    this.appStartTimeValue = appStartTimeValue;
  }
  
    public String getNvSessionId() {
	return nvSessionId;
    }

    public void setNvSessionId(String nvSessionId) {
	this.nvSessionId = nvSessionId;
    }

    /**
     * strugglingUserSessions and healthyUserSessions are separate flags with separate setters, so
     * nothing here stops both from being true at the same time.
     */
    public boolean isStrugglingUserSessions() {
	return strugglingUserSessions;
    }

 
    public void setStrugglingUserSessions(boolean strugglingUserSessions) {
	this.strugglingUserSessions = strugglingUserSessions;
    }
    
    public boolean isHealthyUserSessions() {
	return healthyUserSessions;
    }

 
    public void setHealthyUserSessions(boolean healthyUserSessions) {
	this.healthyUserSessions = healthyUserSessions;
    }

    public boolean isSessionsWithEvent() {
	return sessionsWithEvent;
    }

   
    public void setSessionsWithEvent(boolean sessionsWithEvent) {
	this.sessionsWithEvent = sessionsWithEvent;
    }

    public boolean isSessionWithND() {
	return sessionWithND;
    }

    
    public void setSessionWithND(boolean sessionWithND) {
	this.sessionWithND = sessionWithND;
    }

    
    public boolean isSessionsWithReplay() {
	return sessionsWithReplay;
    }


    public void setSessionsWithReplay(boolean sessionsWithReplay) {
	this.sessionsWithReplay = sessionsWithReplay;
    }

  
    public String getSessionsWithSpecificEvents() {
	return sessionsWithSpecificEvents;
    }

    
    public void setSessionsWithSpecificEvents(String sessionsWithSpecificEvents) {
	this.sessionsWithSpecificEvents = sessionsWithSpecificEvents;
    }

    /**
     * Channel is text here, while NVScrollMap takes an int channel where -1 means no channel
     * filter. A value copied from one to the other needs its own parse and its own handling of the
     * unset case.
     */
    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }
    public String getuxscore() {
        return uxscore;
    }

    public void setuxscore(String uxscore) {
        this.uxscore = uxscore;
    }

    public String getBrowser() {
        return browser;
    }

    public void setBrowser(String browser) {
        this.browser = browser;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
    public String getSessionstarttime() {
        return sessionstarttime;
    }

    public void setSessionstarttime(String sessionstarttime) {
        this.sessionstarttime = sessionstarttime;
    }
    public String getSessionendtime() {
        return sessionendtime;
    }

    public void setSessionendtime(String sessionendtime) {
        this.sessionendtime = sessionendtime;
    }
    public String getEntrypage() {
        return entrypage;
    }

    public void setEntrypage(String entrypage) {
        this.entrypage = entrypage;
    }
    public String getExitpage() {
        return exitpage;
    }

    public void setExitpage(String exitpage) {
        this.exitpage = exitpage;
    }
    /**
     * duration is returned as the stored text. Any unit or number format is whatever the caller
     * that filled it used.
     */
    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
    public String getClientip() {
        return clientip;
    }

    public void setClientip(String clientip) {
        this.clientip = clientip;
    }
    public String getLoginid() {
        return loginid;
    }

    public void setLoginid(String loginid) {
        this.loginid = loginid;
    }
    
    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }
    
    
    public String getScreenresolution() {
       return screenresolution;
    }

    public void setScreenresolution(String screenresolution) {
        this.screenresolution = screenresolution;
    }
    public String getAccesstype() {
       return accesstype;
    }
    public void setAccesstype(String accesstype) {
        this.accesstype = accesstype;
    }
    public String getMonitorcolordepth() {
       return monitorcolordepth;
    }
    public void setMonitorcolordepth(String monitorcolordepth) {
        this.monitorcolordepth = monitorcolordepth;
    }
    public String getMonitorpixeldepth() {
       return monitorpixeldepth;
    }
    public void setMonitorpixeldepth(String monitorpixeldepth) {
        this.monitorpixeldepth = monitorpixeldepth;
    }
    public String getUseragent() {
       return useragent;
    }
    public void setUseragent(String useragent) {
        this.useragent = useragent;
    }
    
    public String getBrowserlanguage() {
       return browserlanguage;
    }
    public void setBrowserlanguage(String browserlanguage) {
        this.browserlanguage = browserlanguage;
    }
    public String getBrowserplugins() {
       return browserplugins;
    }

    public void setBrowserplugins(String browserplugins) {
        this.browserplugins = browserplugins;
    }
    public String getBrowsercname() {
       return browsercname;
    }

    public void setBrowsercname(String browsercname) {
        this.browsercname = browsercname;
    }
    public String getDonottrack() {
       return donottrack;
    }
    public void setDonottrack(String donottrack) {
        this.donottrack = donottrack;
    }
    public String getDevicetype() {
       return devicetype;
    }
    public void setDevicetype(String devicetype) {
        this.devicetype = devicetype;
    }
    public String getMobileappversion() {
       return mobileappversion;
    }
    public void setMobileappversion(String mobileappversion) {
        this.mobileappversion = mobileappversion;
    }
    public String getMobileosversion() {
       return mobileosversion;
    }
    public void setMobileosversion(String mobileosversion) {
        this.mobileosversion = mobileosversion;
    }
    public int getTrnum() {
       return trnum;
    }
    public void setTrnum(int trnum) {
        this.trnum = trnum;
    }
    
    public String getAppsessionid() {
       return appsessionid;
    }
    public void setAppsessionid(String appsessionid) {
        this.appsessionid = appsessionid;
    }
    public String getClientSessionId1() {
        return clientSessionId1;
     }
     public void setClientSessionId1(String clientSessionId1) {
         this.clientSessionId1 = clientSessionId1;
     }
     public String getClientSessionId2() {
        return clientSessionId2;
     }
     public void setClientSessionId2(String clientSessionId2) {
         this.clientSessionId2 = clientSessionId2;
     }
     /**
      * sessionexpirytime and the useSIDExpiry flag are separate fields. Storing an expiry time
      * does not turn the flag on, and setting the flag does not touch this value.
      */
     public String getSessionexpirytime() {
       return sessionexpirytime;
    }
     public void setSessionexpirytime(String sessionexpirytime) {
       this.sessionexpirytime = sessionexpirytime;
    }
     /**
      * pagecount is kept as text, unlike trnum, storeid and terminalid, which are ints, so
      * page-count checks compare strings unless the reader parses them.
      */
     public String getPagecount() {
       return pagecount;
    }
     public void setPagecount(String pagecount) {
       this.pagecount = pagecount;
    }
    
    public int getStoreid() {
       return storeid;
    }
     public void setStoreid(int storeid) {
       this.storeid = storeid;
    }
     
     public int getTerminalid() {
       return terminalid;
    }
     public void setTerminalid(int terminalid) {
       this.terminalid = terminalid;
    }
     /**
      * ordertotal and ordercount are both strings stored as given, so a caller must not assume
      * either holds a parseable number.
      */
     public String getOrdertotal() {
       return ordertotal;
    }
     public void setOrdertotal(String ordertotal) {
       this.ordertotal = ordertotal;
    }
     /**
      * getFf1 and setFf1 read and write associateid; there is no separate ff1 field, so ff1 and
      * associate id are always the same value.
      */
     public String getFf1() {
       return associateid;
    }
     public void setFf1(String ff1) {
       this.associateid = ff1;
    }
     public String getFf2() {
       return ff2;
    }
     public void setFf2(String ff2) {
       this.ff2 = ff2;
    }
     public String getFf3() {
       return ff3;
    }
     public void setFf3(String ff3) {
       this.ff3 = ff3;
    }
     public String getProtocolVersion() {
       return protocolversion;
    }
    
     public void setProtocolVersion(String protocolversion) {
       this.protocolversion = protocolversion;
    }
      public String getUserSegment() {
       return userSegment;
    }
     
     public void setUserSegment(String userSegment) {
       this.userSegment = userSegment;
    }
     public int getSessionflag() {
       return sessionflag;
    }
     public void setSessionflag(int sessionflag) {
       this.sessionflag = sessionflag;
    }
     
     public String getOrdercount() {
       return ordercount;
    }
     public void setOrdercount(String ordercount) {
       this.ordercount = ordercount;
    }
     
     public String getConType() {
       return conType;
    }
     public void setConType(String conType) {
       this.conType = conType;
    }
     public String getSvcUrl() {
       return svcUrl;
    }
     public void setSvcUrl(String svcUrl) {
       this.svcUrl = svcUrl;
    }
     public String getPageUrl() {
       return pageUrl;
    }
     public void setPageUrl(String pageUrl) {
       this.pageUrl = pageUrl;
    }
     public String getReferrerUrl() {
       return referrerUrl;
    }
     public void setReferrerUrl(String referrerUrl) {
       this.referrerUrl = referrerUrl;
    }
     
     public String getContainingPage() {
       return containingPage;
    }
     public void setContainingPage(String containingPage) {
       this.containingPage = containingPage;
    }
     
     public String getNonContainingPage() {
       return nonContainingPage;
    }
     public void setNonContainingPage(String nonContainingPage) {
       this.nonContainingPage = nonContainingPage;
    }
     
     public String getPageLoadTime() {
       return pageLoadTime;
    }
     public void setPageLoadTime(String pageLoadTime) {
       this.pageLoadTime = pageLoadTime;
    }
     
     public String getDomCompleteTime() {
       return domCompleteTime;
    }
     public void setDomCompleteTime(String domCompleteTime) {
       this.domCompleteTime = domCompleteTime;
    }
      public String getPlatformVersion() {
       return platformVersion;
    }
     public void setPlatformVersion(String platformVersion) {
       this.platformVersion = platformVersion;
    }
     
     public boolean isSessionCount() {
       return sessionCount;
    }

    
     public void setSessionCount(boolean sessionCount) {
        this.sessionCount = sessionCount;
    }
     /**
      * Reads the field that both setEncryptpedLoginid overloads write. encryptedloginId is
      * separate from loginid, so storing one never fills the other.
      */
     public String getEncryptpedLoginid() {
    	 return encryptedloginId;
     }
     public void setEncryptpedLoginid() {
    	 this.encryptedloginId = encryptedloginId;
     }
     public void setEncryptpedLoginid(String encryptedloginId) {
    	 this.encryptedloginId = encryptedloginId;
     }
     public String getEventData() {
    	 return eventData;
   }
    public void setEventData(String eventData) {
    	 this.eventData = eventData;
   }
    
    public String getPageWithEvent() {
  	  return pageWithEvent;
    }
    public void setPageWithEvent(String pageWithEvent) {
  	  this.pageWithEvent = pageWithEvent;
    }
  
    /**
     * The getter returns a primitive, while the setter takes a Boolean that is unboxed on
     * assignment. Passing null throws NullPointerException.
     */
    public boolean getUseSIDExpiry() {
      return useSIDExpiry;
    }
    public void setUseSIDExpiry(Boolean useSIDExpiry) {
      this.useSIDExpiry = useSIDExpiry;
    }

    
}
