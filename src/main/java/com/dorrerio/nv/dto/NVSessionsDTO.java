/*
 * Holds the attributes of one recorded session as a mutable, serializable bean: identity, timing,
 * browser and device details, page and order counts, flags, and display strings. Every method is a
 * plain getter or setter that reads or overwrites one field, with no checks, conversion or side
 * effects. Values can therefore be set in any order, and nothing keeps related fields consistent
 * with each other. Several fields start at -1 or an empty string instead of Java's 0 or null
 * defaults. A few accessors use names that differ from the field they reach.
 */
package com.dorrerio.nv.dto;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * The serialVersionUID is fixed at 1L, so adding or removing fields does not by itself stop older
 * serialized instances from loading. Fields missing from such a stream come back as 0, false or
 * null, because deserialization does not run this class's field initializers. For example, contype
 * would read 0 rather than -1, and channel would be null rather than empty.
 */
public class NVSessionsDTO implements Serializable {

  private static final long serialVersionUID = 1L;

  private String device; 
  /**
   * Held as a BigDecimal, so equals also compares scale: 5 and 5.0 are not equal under equals,
   * although compareTo returns 0 for them.
   */
  private BigDecimal sid;
  private long sessionStartTime;
  private long sessionEndTime;
  private String entryPage;
  private String browser;
  private String location;
  private int locationId;
  private int browserId;
  private String screenResolution;
  private long monitorColorDepth;
  private long monitorPixelDepth;
  private String platform;
  private String userAgent;
  private String clientIP;
  /**
   * Stored independently of sessionStartTime and sessionEndTime, and no setter derives one from
   * the others. Callers must keep the three values consistent themselves.
   */
  private long sessionDuration;
  private String lastPage;
  private String loginID;
  private String browserVersion;
  private long sessionStatus;
  private long interestingSessionFlag;
  /**
   * Bean introspection sees these three flags through isSessionHasFeedBack and
   * setSessionHasFeedBack style accessors. The property names are therefore sessionHasFeedBack and
   * so on, without the is prefix that the field names carry.
   */
  private boolean isSessionHasFeedBack;
  private boolean isSessionForStrugglingUser;
  private boolean isSessionHasAnyEvent;

  private int testRunNum;
  /**
   * Starts at -1 rather than 0, so an unset value is distinguishable from one set to 0. It is
   * reached through getConType and setConType despite the lower-case field name.
   */
  private int contype = -1;
  
  /**
   * Exposed as getPartitionId and setPartitionId, so the bean property name is partitionId even
   * though the field is partitionid.
   */
  private long partitionid = 0;
  private int pageCount = 0;
  private String[] filter;
  /**
   * These strings start empty rather than null, so they can be compared or concatenated without a
   * null check. That holds only until a setter is passed null.
   */
  private String mobileosversion = "";
  private String channel = "";
  private String appsessionid = "";
  private int dontrack = 0;

  private String browserlanguage = "";
  private String events = "";
  private String decodedBrowserVersion = "";
  private String decodedUserAgent = "";
  private String formatedSessionStartTime = "";
  private String formattedSessionDuration = "";
  private String decodedLoginId = "";

  private String eventIdList = "";
  /**
   * storeId starts at -1, while terminalId, orderTotal, associateId and version start at 0. An
   * unset storeId therefore reads -1, unlike the other ids.
   */
  private int storeId = -1;
  private int terminalId = 0;
  private int orderTotal = 0;

  private int associateId = 0;
  private int version = 0;
  
  /**
   * Reached only through getValueForAndroid and setValueForAndroid, whose names differ from the
   * field name.
   */
  private String valueandroid = "";
  private String userSegment = "";
  private long sessionFlag;
  /**
   * Kept as a single String, with nothing here splitting it or checking its format. It is null
   * until setFlowPathInstanceID is called, and it is read back through getFlowPathInstanceID.
   */
  private String flowPathInstances;
  private int orderCount = 0;
  /**
   * Set independently of sessionEndTime; no accessor compares or derives the two.
   */
  private long sessionexpirytime;
  private String clientsessionid1;
  private String ff2;

  /**
   * Starts at -1 and is read and written through getAppStartTime and setAppStartTime.
   */
  private int appstarttime = -1;
  
  // Getters and Setters
  public BigDecimal getSid() {
    return sid;
  }
  public void setSid(BigDecimal sid) {
    this.sid = sid;
  }
  public long getSessionStartTime() {
    return sessionStartTime;
  }
  public void setSessionStartTime(long sessionStartTime) {
    this.sessionStartTime = sessionStartTime;
  }
  public String getEntryPage() {
    return entryPage;
  }
  public void setEntryPage(String entryPage) {
    this.entryPage = entryPage;
  }
  public String getBrowser() {
    return browser;
  }
  public void setBrowser(String browser) {
    this.browser = browser;
  }
  public int getBrowserId() {
    return browserId;
  }
  public void setBrowserId(int browserId) {
    this.browserId = browserId;
  }
  public String getLocation() {
    return location;
  }
  public void setLocation(String location) {
    this.location = location;
  }
  public int getLocationId() {
    return locationId;
  }
  public void setLocationId(int locationId) {
    this.locationId = locationId;
  }
  public String getScreenResolution() {
    return screenResolution;
  }
  public void setScreenResolution(String screenResolution) {
    this.screenResolution = screenResolution;
  }
  public long getMonitorColorDepth() {
    return monitorColorDepth;
  }
  public void setMonitorColorDepth(long monitorColorDepth) {
    this.monitorColorDepth = monitorColorDepth;
  }
  public long getMonitorPixelDepth() {
    return monitorPixelDepth;
  }
  public void setMonitorPixelDepth(long monitorPixelDepth) {
    this.monitorPixelDepth = monitorPixelDepth;
  }
  public String getPlatform() {
    return platform;
  }
  public void setPlatform(String platform) {
    this.platform = platform;
  }
  public String getDevice() {
    return device;
  }
  public void setDevice(String device) {
    this.device = device;
  }
  public String getUserAgent() {
    return userAgent;
  }
  public void setUserAgent(String userAgent) {
    this.userAgent = userAgent;
  }
  public long getSessionEndTime() {
    return sessionEndTime;
  }
  public void setSessionEndTime(long sessionEndTime) {
    this.sessionEndTime = sessionEndTime;
  }
  public String[] getFilter() {
    return filter;
  }
  /**
   * Stores the caller's array reference without copying it, and getFilter returns that same
   * reference. Changing an element of either array changes this object's filter. The field stays
   * null until set.
   */
  public void setFilter(String[] filter) {
    this.filter = filter;
  }
  public String getClientIP() {
    return clientIP;
  }
  public void setClientIP(String clientIP) {
    this.clientIP = clientIP;
  }
  public long getSessionDuration() {
    return sessionDuration;
  }
  public void setSessionDuration(long sessionDuration) {
    this.sessionDuration = sessionDuration;
  }
  public String getLastPage() {
    return lastPage;
  }
  public void setLastPage(String lastPage) {
    this.lastPage = lastPage;
  }
  public String getLoginID() {
    return loginID;
  }
  public void setLoginID(String loginID) {
    this.loginID = loginID;
  }
  public String getBrowserVersion() {
    return browserVersion;
  }
  public void setBrowserVersion(String browserVersion) {
    this.browserVersion = browserVersion;
  }
  public long getSessionStatus() {
    return sessionStatus;
  }
  public void setSessionStatus(long sessionStatus) {
    this.sessionStatus = sessionStatus;
  }
  public long getInterestingSessionFlag() {
    return interestingSessionFlag;
  }
  public void setInterestingSessionFlag(long interestingSessionFlag) {
    this.interestingSessionFlag = interestingSessionFlag;
  }
  public boolean isSessionHasFeedBack() {
    return isSessionHasFeedBack;
  }
  public void setSessionHasFeedBack(boolean isSessionHasFeedBack) {
    this.isSessionHasFeedBack = isSessionHasFeedBack;
  }
  public boolean isSessionForStrugglingUser() {
    return isSessionForStrugglingUser;
  }
  public void setSessionForStrugglingUser(boolean isSessionForStrugglingUser) {
    this.isSessionForStrugglingUser = isSessionForStrugglingUser;
  }
  public int getTestRunNum() {
    return testRunNum;
  }
  public void setTestRunNum(int testRunNum) {
    this.testRunNum = testRunNum;
  }
  public boolean isSessionHasAnyEvent() {
    return isSessionHasAnyEvent;
  }
  public void setSessionHasAnyEvent(boolean isSessionHasAnyEvent) {
    this.isSessionHasAnyEvent = isSessionHasAnyEvent;
  }
  public long getPartitionId()
  {
    return partitionid;
  }
  public void setPartitionId(long partitionid)
  {
    this.partitionid = partitionid;
  }
   public int getPageCount() {
    return pageCount;
  }
  public void setPageCount(int pageCount) {
    this.pageCount = pageCount;
  }
  
	public void setMobileosversion(String mobileosversion)
	{
		this.mobileosversion = mobileosversion;
	}
	
	public String getMobileosversion()
	{
		return mobileosversion;
	}
	
	public void setChannel(String channel)
	{
		this.channel = channel;
	}
	
	public String getChannel()
	{
		return channel;
	}
	
	public void setAppsessionid(String appsessionid)
	{
		this.appsessionid = appsessionid;
	}
	
	public String getAppsessionid()
	{
		return appsessionid;
	}
	
	public void setDontrack(int dontrack)
	{
		this.dontrack = dontrack;
	}
	
	public int getDontrack()
	{
		return dontrack;
	}
	
	public void setBrowserlanguage(String browserlanguage)
	{
		this.browserlanguage = browserlanguage;
	}

	public String getBrowserlanguage()
	{
		return browserlanguage;
	}
	
	public String getEvents()
	{
		return events;
	}
	
	/**
	 * The parameter is named event, but the whole events string is replaced, not appended to.
	 */
	public void setEvents(String event)
	{
		events = event;
	}
	
	public void setDecodedBrowserVersion(String decodedBrowserVersion)
	{
		this.decodedBrowserVersion = decodedBrowserVersion;
	}
	
	public String getDecodedBrowserVersion()
	{
		return decodedBrowserVersion;
	}
	
	public void setDecodedUserAgent(String decodedUserAgent)
	{
		this.decodedUserAgent = decodedUserAgent;
	}
	
	public String getDecodedUserAgent()
	{
		return decodedUserAgent;
	}
	
	public void setFormatedSessionStartTime(String formatedSessionStartTime)
	{
		this.formatedSessionStartTime = formatedSessionStartTime;
	}
	
	public String getFormatedSessionStartTime()
	{
		return formatedSessionStartTime;
	}
	
	public void setFormattedSessionDuration(String formattedSessionDuration)
	{
		this.formattedSessionDuration = formattedSessionDuration;
	}
	
	public String getFormattedSessionDuration()
	{
		return formattedSessionDuration;
	}
	
	public void setDecodedLoginId(String decodedLoginId)
	{
		this.decodedLoginId = decodedLoginId;
	}
	
	public String getDecodedLoginId()
	{
		return decodedLoginId;
	}
	
	public void setEventIdList(String eventIdList)
	{
		this.eventIdList = eventIdList;
	}
	
	public String getEventIdList()
	{
		return eventIdList;
	}
	
	public void setStoreId(int storeId)
	{
		this.storeId = storeId;
	}
	
	public int getStoreId()
	{
		return storeId;
	}

	public void setTerminalId(int terminalId)
	{
		this.terminalId = terminalId;
	}
	
	public int getTerminalId()
	{
		return terminalId;
	}
	
	public void setOrderTotal(int orderTotal)
	{
		this.orderTotal = orderTotal;
	}
	
	public int getOrderTotal()
	{
		return orderTotal;
	}
	
	public int getAssociateId()
	{
	  return associateId;
	}
	public void setAssociateId(int associateId)
	{
	  this.associateId = associateId;
	}
	
	public int getVersion()
	{
	  return version;
	}
	public void setVersion(int version)
	{
	  this.version = version;
	}
	
	public String getValueForAndroid() {
    return valueandroid;
  }

  public void setValueForAndroid(String valueForAndroid) {
    this.valueandroid = valueForAndroid;
  }
  
  public String getUserSegment()
  {
    return userSegment;
  }
  
  public void setUserSegment(String userSegment)
  {
    this.userSegment = userSegment;
  }
  
  public void setSessionFlag(long sessionFlag)
  {
    this.sessionFlag = sessionFlag;
  }
  
  public long getSessionFlag()
  {
    return sessionFlag;
  }
  
  public String getFlowPathInstanceID()
  {
    return flowPathInstances;
  }
  
  public void setFlowPathInstanceID(String flowPathInstances)
  {
    this.flowPathInstances = flowPathInstances;
  }
  
  public void setConType(int contype)
	{
		this.contype = contype;
	}
	
	public int getConType()
	{
		return contype;
	}
	public int getOrderCount()
	{
	 return orderCount;
	}
	public void setOrderCount(int orderCount)
	{
	 this.orderCount= orderCount;
	}
	
  public long getSessionexpirytime() 
	  {
	    return sessionexpirytime;
	  }
  public void setSessionexpirytime(long sessionexpirytime)

	  {
	    this.sessionexpirytime = sessionexpirytime;
	  }
  public String getClientsessionid1()
	  {
	    return clientsessionid1;
	  }
  public void setClientsessionid1(String clientsessionid1)
  {
    this.clientsessionid1 = clientsessionid1;
  }
  public String getff2()
  {
    return ff2;
  }
  public void setff2(String ff2)
  {
    this.ff2 = ff2;
  }
  
  public void setAppStartTime(int appstarttime)
  {
	  this.appstarttime = appstarttime;
  }
  
  public int getAppStartTime()
  {
	  return appstarttime;
  }
    
}
