/*
 * Carries query filter criteria as plain fields layered on the inherited NVTimeFilter state:
 * String filters for dimensions such as devices, browsers, locations and pages, exclusion
 * counterparts for several of them, OS filters as OSFilterWithVersion arrays, per-metric
 * TimeMetricFilter objects, and paging and grouping settings. Every method is a getter or setter
 * for exactly one field, with no validation, copying or cross-field logic. No call order is
 * required, and each getter/setter pair shares only its own field. Null, empty or duplicate input
 * is stored exactly as given, and unset fields keep their declared defaults.
 */
package com.dorrerio.nv.webapi.resources.bean;

import com.dorrerio.nv.db.NVTimeFilter;

/**
 * Extending NVTimeFilter means an instance also carries whatever that class declares, though none
 * of the methods here call super or touch inherited members.
 */
public class NVPageFilterSPA extends NVTimeFilter {
  /**
   * Every String filter field starts as null and stays null until its setter runs; this class
   * never trims, splits or checks the value it is given.
   */
  private String devices = null;
  private String browsers = null;
  private String browserversion = null;
  private String locations = null;
  private String screenresolution = null;
  private String channels = null;
  private String usersegments = null;
  private String pages = null;
  private String events = null;
  /**
   * OS is the only dimension held as typed arrays of OSFilterWithVersion rather than a String, and
   * the include and exclude OS fields use the same type.
   */
  private OSFilterWithVersion[] os = null;
  private String stores = null;
  private String terminals = null;
  private String associate = null;
  private String domains = null;
  private String bucket = null;
  private String resource = null;
  /**
   * Exclude fields exist only for channel, device, segment, location, page, browser and OS; other
   * dimensions such as stores or domains have no exclude counterpart here.
   */
  private String excludeChannel = null;
  private String excludeDevice = null;
  private String excludeSegment = null;
  private String excludeLocation = null;
  private String excludePage = null;
  private String excludeBrowser = null;
  private OSFilterWithVersion[] excludeOS = null;
  private String metricType;
  /**
   * Granularity is the only field with a non-zero numeric default, so getGranularity returns 0.1
   * until its setter is called, while limit, offset, scanoffset and rollingWindow read 0.
   */
  private double granularity = 0.1;
  private String clientIp = null;
  private int rollingWindow;
  /**
   * Separate from usersegments above despite the similar name: setuserSegments writes this field
   * and setUsersegments writes the other, and neither reads or copies the other's value.
   */
  private String userSegments;

  private String sid = null;
  private String host = null;
  private String referrerUrl = null;
  private String pageUrl = null;
  private String connections = null;

  /**
   * These seven metric filters are public as well as having accessors, so code can assign them
   * directly; a direct assignment and the setter write the same field, and whichever write comes
   * last wins.
   */
  public TimeMetricFilter onload = null;
  public TimeMetricFilter domContentLoaded = null;
  public TimeMetricFilter domInteractive = null;
  public TimeMetricFilter firstpaint = null;
  public TimeMetricFilter firstcontentpaint = null;
  public TimeMetricFilter firstinputdelay = null;
  public TimeMetricFilter timetointeractive = null;
  /**
   * The remaining eight metric filters are private and reachable only through their getters and
   * setters; all fifteen start null.
   */
  private TimeMetricFilter dom = null;
  private TimeMetricFilter perceivedRender = null;
  private TimeMetricFilter unload = null;
  private TimeMetricFilter dns = null;
  private TimeMetricFilter tcp = null;
  private TimeMetricFilter ssl = null;
  private TimeMetricFilter wait = null;
  private TimeMetricFilter download = null;

  /**
   * limit and offset start at 0, and the setters do no bounds check, so a zero or negative value
   * set by a caller is stored as given.
   */
  private int limit = 0;
  private int offset = 0;
  /**
   * groupBy, domainArray and resourceArray have no initializer and are null until set; domainArray
   * and resourceArray hold ints while domains and resource hold Strings, and no method converts
   * between the two forms.
   */
  private String[] groupBy;
  private int[] domainArray;
  private int[] resourceArray;
  private boolean pageCount = false;
  private boolean lastTime;
  private int scanoffset = 0;
  private boolean dataFlag = false;
  private String accessType;
  
  /**
   * Reads conType, which is declared further down; Java lets methods use a field regardless of
   * where it appears in the class body.
   */
  public String getConType() {
    return conType;
  }

  public void setConType(String conType) {
    this.conType = conType;
  }

  /**
   * uUID, transactionid, eventData, id, idtype and conType are all null until set, and
   * strictSequence starts false.
   */
  private String uUID = null;
  private boolean strictSequence = false;
  private String transactionid;
  private String eventData = null;
  private String id = null;
  private String idtype = null;
  private String conType;
  public String getAccessType() {
    return accessType;
  }

  public void setAccessType(String accessType) {
    this.accessType = accessType;
  }

  public String getDevices() {
    return devices;
  }

  public void setDevices(String devices) {
    this.devices = devices;
  }

  public String getBrowsers() {
    return browsers;
  }

  public void setBrowsers(String browsers) {
    this.browsers = browsers;
  }

  /**
   * The accessor name says BrowsersVersion while the field is browserversion; this getter and its
   * setter read and write that one field.
   */
  public String getBrowsersVersion() {
    return browserversion;
  }

  public void setBrowsersVersion(String browserversion) {
    this.browserversion = browserversion;
  }

  public String getLocations() {
    return locations;
  }

  public void setLocations(String locations) {
    this.locations = locations;
  }

  

  /**
   * Reads userSegments, the last-declared filter string, not the usersegments field returned by
   * getUsersegments.
   */
  public String getuserSegments() {
    return userSegments;
  }

  public void setuserSegments(String userSegments) {
    this.userSegments = userSegments;
  }

  
  public String getScreenresolution() {
    return screenresolution;
  }

  public void setScreenresolution(String screenresolution) {
    this.screenresolution = screenresolution;
  }

  public String getChannels() {
    return channels;
  }

  public void setChannels(String channels) {
    this.channels = channels;
  }

  public String getUsersegments() {
    return usersegments;
  }

  public void setUsersegments(String usersegments) {
    this.usersegments = usersegments;
  }

  public String getPages() {
    return pages;
  }

  public void setPages(String pages) {
    this.pages = pages;
  }
  
  public String getEvents() {
    return events;
  }

  public void setEvents(String events) {
    this.events = events;
  }

  public String getStores() {
    return stores;
  }

  public void setStores(String stores) {
    this.stores = stores;
  }

  public String getTerminals() {
    return terminals;
  }

  public void setTerminals(String terminals) {
    this.terminals = terminals;
  }

  public String getAssociate() {
    return associate;
  }

  public void setAssociate(String associate) {
    this.associate = associate;
  }

  public String getSid() {
    return sid;
  }

  public void setSid(String sid) {
    this.sid = sid;
  }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getReferrerUrl() {
        return referrerUrl;
    }

    public void setReferrerUrl(String referrerUrl) {
        this.referrerUrl = referrerUrl;
    }

    public String getPageUrl() {
        return pageUrl;
    } 

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }
    
    
  public TimeMetricFilter getOnload() {
    return onload;
  }

  public void setOnload(TimeMetricFilter onload) {
    this.onload = onload;
  }

  public TimeMetricFilter getDomContentLoaded() {
    return domContentLoaded;
  }

  public void setDomContentLoaded(TimeMetricFilter domContentLoaded) {
    this.domContentLoaded = domContentLoaded;
  }

  public TimeMetricFilter getDomInteractive() {
    return domInteractive;
  }

  public void setDomInteractive(TimeMetricFilter domInteractive) {
    this.domInteractive = domInteractive;
  }

  public TimeMetricFilter getDom() {
    return dom;
  }

  public void setDom(TimeMetricFilter dom) {
    this.dom = dom;
  }

  public TimeMetricFilter getPerceivedRender() {
    return perceivedRender;
  }

  public void setPerceivedRender(TimeMetricFilter perceivedRender) {
    this.perceivedRender = perceivedRender;
  }

  public TimeMetricFilter getUnload() {
    return unload;
  }

  public void setUnload(TimeMetricFilter unload) {
    this.unload = unload;
  }

  public TimeMetricFilter getDns() {
    return dns;
  }

  public void setDns(TimeMetricFilter dns) {
    this.dns = dns;
  }

  public TimeMetricFilter getTcp() {
    return tcp;
  }

  public void setTcp(TimeMetricFilter tcp) {
    this.tcp = tcp;
  }

  public TimeMetricFilter getSsl() {
    return ssl;
  }

  public void setSsl(TimeMetricFilter ssl) {
    this.ssl = ssl;
  }

  public TimeMetricFilter getWait() {
    return wait;
  }

  public void setWait(TimeMetricFilter wait) {
    this.wait = wait;
  }

  public TimeMetricFilter getDownload() {
    return download;
  }

  public void setDownload(TimeMetricFilter download) {
    this.download = download;
  }
  
  public TimeMetricFilter getFirstpaint() {
    return firstpaint;
  }

  public void setFirstpaint(TimeMetricFilter firstpaint) {
    this.firstpaint = firstpaint;
  }

public TimeMetricFilter getFirstcontentpaint() {
	return firstcontentpaint;
}

public void setFirstcontentpaint(TimeMetricFilter firstcontentpaint) {
	this.firstcontentpaint = firstcontentpaint;
}

public TimeMetricFilter getFirstinputdelay() {
	return firstinputdelay;
}

/**
 * The parameter is named filter, but it is stored into firstinputdelay, just as the other metric
 * setters store into their own fields.
 */
public void setFirstinputdelay(TimeMetricFilter filter) {
	this.firstinputdelay = filter;
}

public TimeMetricFilter getTimetointeractive() {
	return timetointeractive;
}

public void setTimetointeractive(TimeMetricFilter timetointeractive) {
	this.timetointeractive = timetointeractive;
}

  public int getLimit() {
    return limit;
  }

  public void setLimit(int limit) {
    this.limit = limit;
  }

  public int getOffset() {
    return offset;
  }

  public void setOffset(int offset) {
    this.offset = offset;
  }

  /**
   * Returns the stored array itself, not a copy, so a caller that changes an element also changes
   * this filter's grouping.
   */
  public String[] getGroupBy() {
    return groupBy;
  }

  /**
   * Keeps the caller's array reference, so later edits the caller makes to that array show up
   * here.
   */
  public void setGroupBy(String[] groupBy) {
    this.groupBy = groupBy;
  }

  public String getDomains() {
    return domains;
  }

  public void setDomains(String domains) {
    this.domains = domains;
  }

  public String getConnections() {
    return connections;
  }

  public void setConnections(String connections) {
    this.connections = connections;
  }

  public String getBucket() {
    return bucket;
  }

  public void setBucket(String bucket) {
    this.bucket = bucket;
  }

  public String getResource() {
    return resource;
  }

  public void setResource(String resource) {
    this.resource = resource;
  }

  public String getExcludeChannel() {
    return excludeChannel;
  }

  public void setExcludeChannel(String excludeChannel) {
    this.excludeChannel = excludeChannel;
  }

  public String getExcludeDevice() {
    return excludeDevice;
  }

  public void setExcludeDevice(String excludeDevice) {
    this.excludeDevice = excludeDevice;
  }

  public String getExcludeSegment() {
    return excludeSegment;
  }

  public void setExcludeSegment(String excludeSegment) {
    this.excludeSegment = excludeSegment;
  }

  public String getExcludeLocation() {
    return excludeLocation;
  }

  public void setExcludeLocation(String excludeLocation) {
    this.excludeLocation = excludeLocation;
  }

  public String getExcludePage() {
    return excludePage;
  }

  public void setExcludePage(String excludePage) {
    this.excludePage = excludePage;
  }

  public String getExcludeBrowser() {
    return excludeBrowser;
  }

  public void setExcludeBrowser(String excludeBrowser) {
    this.excludeBrowser = excludeBrowser;
  }

  /**
   * Like groupBy, the OS arrays are returned and stored by reference, and a null array is kept as
   * null.
   */
  public OSFilterWithVersion[] getOs() {
    return os;
  }

  public void setOs(OSFilterWithVersion[] os) {
    this.os = os;
  }

  public OSFilterWithVersion[] getExcludeOS() {
    return excludeOS;
  }

  public void setExcludeOS(OSFilterWithVersion[] excludeOS) {
    this.excludeOS = excludeOS;
  }

  /**
   * domainArray and resourceArray are also shared by reference, so mutating the returned int array
   * alters the filter.
   */
  public int[] getDomainArray() {
    return domainArray;
  }

  public void setDomainArray(int[] domainArray) {
    this.domainArray = domainArray;
  }

  public int[] getResourceArray() {
    return resourceArray;
  }

  public void setResourceArray(int[] resourceArray) {
    this.resourceArray = resourceArray;
  }

  public boolean isPageCount() {
    return pageCount;
  }

  public void setPageCount(boolean pageCount) {
    this.pageCount = pageCount;
  }

  public String getMetricType() {
    return metricType;
  }

  public void setMetricType(String metricType) {
    this.metricType = metricType;
  }

  public double getGranularity() {
    return granularity;
  }

  /**
   * There is no range check: a zero or negative granularity is stored as given and replaces the
   * 0.1 default.
   */
  public void setGranularity(double granularity) {
    this.granularity = granularity;
  }

  public String getClientIp() {
    return clientIp;
  }

  public void setClientIp(String clientIp) {
    this.clientIp = clientIp;
  }

  public int getRollingWindow() {
    return rollingWindow;
  }

  /**
   * rollingWindow has no initializer, so it reads 0 until this setter is called.
   */
  public void setRollingWindow(int rollingWindow) {
    this.rollingWindow = rollingWindow;
  }

  public boolean isLastTime() {
    return lastTime;
  }

  public void setLastTime(boolean lastTime) {
    this.lastTime = lastTime;
  }

  /**
   * The accessor name uses ScanOffset while the field is scanoffset, which starts at 0.
   */
  public int getScanOffset() {
    return scanoffset;
  }

  public void setScanOffset(int scanoffset) {
    this.scanoffset = scanoffset;
  }

  public boolean isDataFlag() {
    return dataFlag;
  }

  public void setDataFlag(boolean dataFlag) {
    this.dataFlag = dataFlag;
  }

  public String getuUID() {
    return uUID;
  }

  public void setuUID(String uUID) {
    this.uUID = uUID;
  }

  public String getTransactionid() {
    return transactionid;
  }

  /**
   * strictSequence defaults to false, so only an explicit setStrictSequence(true) turns it on.
   */
  public boolean isStrictSequence() {
    return strictSequence;
  }

  public void setStrictSequence(boolean strictSequence) {
    this.strictSequence = strictSequence;
  }

  public void setTransactionid(String transactionid) {
    this.transactionid = transactionid;
  }

  public String getEventData() {
    return eventData;
  }

  public void setEventData(String eventData) {
    this.eventData = eventData;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getIdtype() {
    return idtype;
  }

  public void setIdtype(String idtype) {
    this.idtype = idtype;
  }
}
