/*
 * Collects the many optional criteria one query can carry, on top of whatever state it inherits
 * from NVTimeFilter. These are include and exclude strings for devices, browsers, locations, pages
 * and more, OS filters with versions, and TimeMetricFilter values for onload, dom, dns, tcp and
 * other metrics. They also cover paging and grouping values and fields such as method, statuscode
 * and url. Every method is a plain getter or setter that returns or stores the value unchanged, so
 * no field depends on another and calls can come in any order. The class parses, checks and copies
 * nothing; the meaning of the stored strings and arrays is left to the code that reads the filter.
 */
package com.dorrerio.nv.webapi.resources.bean;

import com.dorrerio.nv.db.NVTimeFilter;

public class NVHttpFilterSPA extends NVTimeFilter {

/**
 * Leaves each field declared here at its initializer: a new instance has null strings, arrays and
 * TimeMetricFilter values, zero limit, offset and rollingWindow, false flags and a granularity of
 * 0.1.
 */
public NVHttpFilterSPA() {

}

/**
 * Each include filter is one String, not a list; nothing here splits or parses it, so any
 * separator or syntax inside is defined by the code that reads it.
 */
private String devices = null;
private String browsers = null;
private String locations = null;
private String usersegments = null;
private String pages = null;
private String events = null;
/**
 * Unlike the string filters, OS filters are arrays of OSFilterWithVersion, and the setter keeps
 * the caller's array reference rather than a copy, so later edits to that array show through
 * getOs.
 */
private OSFilterWithVersion[] os = null;
private String stores = null;
private String terminals = null;
private String associate = null;
private String conType = null;
private String connections = null;
private String domains = null;
private String bucket = null;
private String resource = null;
private String resourceId = null;
/**
 * Each exclude field mirrors an include field above; the two are stored independently, and nothing
 * here resolves a value that appears in both.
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
 * The only non-zero numeric default; setGranularity overwrites it with any double, including zero
 * or negatives, unchecked.
 */
private double granularity = 0.1;
/**
 * Separate from the package-private clientip field below: getClientIp and getClientip read
 * different fields, so setting one leaves the other unchanged.
 */
private String clientIp = null;
/**
 * An int with no initializer, so it reads 0 until set.
 */
private int rollingWindow;
private String responsetime;
private String accessId;


private String sid;
private String host;
private String referrerUrl;
private String pageUrl;
private String xhrGroup;
/**
 * These three are public, so other code can assign them directly as well as through their setters;
 * the remaining TimeMetricFilter fields are private and reachable only through accessors.
 */
public TimeMetricFilter onload = null;
public TimeMetricFilter domContentLoaded = null;
public TimeMetricFilter domInteractive = null;
private TimeMetricFilter dom = null;
private TimeMetricFilter perceivedRender = null;
private TimeMetricFilter unload = null;
private TimeMetricFilter dns = null;
private TimeMetricFilter tcp = null;
private TimeMetricFilter ssl = null;
private TimeMetricFilter wait = null;
private TimeMetricFilter download = null;
/**
 * Paging values default to 0 and accept any int, negative ones included.
 */
private int limit;
private int offset;
/**
 * groupBy, domainArray and resourceArray are kept by reference, like the OS arrays, so changing
 * the caller's array after setting it changes the filter too.
 */
private String[] groupBy;
private int[] domainArray;
private int[] resourceArray;
private boolean pageCount = false;
private boolean lastTime;
private String channel;

/**
 * Fields from here down have package access, so classes in this package can read or write them
 * without going through the setters.
 */
String domainname = null;
String resourcename = null;;
String method = null;;
String statuscode = null;;
String failureCode = null;;
String clientip = null;;
String correlationid = null;
String url = null;
String mobilecarrier = null;
String devicenameversion = null;
String platform = null;;
String sessionWithND = null;
/**
 * A boolean, unlike the String statuscode and failureCode beside it; it starts false.
 */
boolean errorCode=false;
String mobileosversion = null;

/**
 * Under JavaBeans naming these accessors expose the property deviceNameVersion, though the field
 * is spelt devicenameversion; mobileosversion below likewise maps to mobileOsVersion.
 */
public String getDeviceNameVersion() {
	return devicenameversion;
}

public void setDeviceNameVersion(String devicenameversion) {
	this.devicenameversion=devicenameversion;
}

public String getMobileOsVersion() {
	return mobileosversion;
}

public void setMobileOsVersion(String mobileosversion) {
	this.mobileosversion=mobileosversion;
}

public String getDevices() {
	return devices;
}

public void setDevices(String devices) {
	this.devices=devices;
}

public String getBrowsers() {
	return browsers;
}

public void setBrowsers(String browsers) {
	this.browsers=browsers;
}

public String getLocations() {
	return locations;
}

public void setLocations(String locations) {
	this.locations=locations;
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
	this.pages= pages;
}
public String getEvents() {
	return events;
}

public void setEvents(String events) {
	this.events=events;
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

/**
 * Returns the same public onload field, so a direct assignment to onload and a call to setOnload
 * are interchangeable.
 */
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
	this.perceivedRender= perceivedRender;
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
	this.download= download;
}
public int getLimit() {
	return limit;
}

public void setLimit(int limit) {
	this.limit= limit;
}

public int getOffset() {
	return offset;
}

public void setOffset(int offset) {
	this.offset= offset;
}

public String[] getGroupBy() {
	return groupBy;
}

/**
 * Stores the array as given, so a null groupBy stays null and the caller's later changes to the
 * array are visible here.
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

public String getBucket() {
	return bucket;
}

public void setBucket(String bucket) {
	this.bucket = bucket;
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
 * Returns null on a new instance, so iterating the result without a null check throws.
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
 * Returns the stored int array itself, so a caller that writes into the result changes this
 * filter's domainArray.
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
	this.pageCount= pageCount;
}


public String getMetricType(){
	return metricType;
}

public void setMetricType(String metricType){
	this.metricType=metricType;
}

public double getGranularity(){
	return granularity;
}

public void setGranularity(double granularity) {
	this.granularity=granularity;
}


public String getClientIp(){
	return clientIp;	
}

public void setClientIp(String clientIp){
this.clientIp=clientIp;	
}
public int getRollingWindow() {
	return rollingWindow;
}
public void setRollingWindow(int rollingWindow) {
	this.rollingWindow = rollingWindow;
}

/**
 * lastTime has no initializer and so reads false until setLastTime(true) is called.
 */
public boolean isLastTime() {
	return lastTime;
}
public void setLastTime(boolean lastTime) {
	this.lastTime = lastTime;
}

public String getDomainname() {
	return domainname;
}

public void setDomainname(String domainname) {
	this.domainname = domainname;
}

public String getResourcename() {
	return resourcename;
}

public void setResourcename(String resourcename) {
	this.resourcename = resourcename;
}

public String getMethod() {
	return method;
}

public void setMethod(String method) {
	this.method = method;
}

public String getStatuscode() {
	return statuscode;
}

public void setStatuscode(String statuscode) {
	this.statuscode = statuscode;
}

public String getFailureCode() {
	return failureCode;
}

public void setFailureCode(String failureCode) {
	this.failureCode = failureCode;
}

public String getClientip() {
	return clientip;
}

public void setClientip(String clientip) {
	this.clientip = clientip;
}

public String getCorrelationid() {
	return correlationid;
}

public void setCorrelationid(String correlationid) {
	this.correlationid = correlationid;
}

public String getUrl() {
	return url;
}

public void setUrl(String url) {
	this.url = url;
}

public String getMobilecarrier() {
	return mobilecarrier;
}

public void setMobilecarrier(String mobilecarrier) {
	this.mobilecarrier = mobilecarrier;
}


public String getPlatform() {
	return platform;
}

public void setPlatform(String platform) {
	this.platform = platform;
}

public String getChannel() {
	return channel;
}

public void setChannel(String channel) {
	this.channel = channel;
}

/**
 * Response time is held as a String, so any numeric comparison or range format is left to the
 * reader of this filter.
 */
public String getResponsetime() {
	return responsetime;
}

public void setResponsetime(String responsetime) {
	this.responsetime = responsetime;
}


public boolean isErrorCode() {
	return errorCode;
}

public void setErrorCode(boolean errorCode) {
	this.errorCode = errorCode;
}

public String getResourceId() {
	return resourceId;
}

public void setResourceId(String resourceId) {
	this.resourceId = resourceId;
}

public String getResource() {
	return resource;
}

public void setResource(String resource) {
	this.resource = resource;
}
public String getConType() {
	return conType;
}

public void setConType(String conType) {
	this.conType = conType;
}

public String getConnections() {
	return connections;
}

public void setConnections(String connections) {
	this.connections = connections;
}

public String getAccessId() {
	return accessId;
}

public void setAccessId(String accessId) {
	this.accessId = accessId;
}

public String getXhrGroup() {
	return xhrGroup;
}

public void setXhrGroup(String xhrGroup) {
	this.xhrGroup=xhrGroup;
}

public String getSessionWithND(){
	return sessionWithND; 
}

public void setSessionWithND(String sessionWithND){
this.sessionWithND=sessionWithND;
}

}
