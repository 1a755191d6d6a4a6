/*
 * Holds one flat record of request, session, client and timing values as a mutable bean that JAXB
 * marshals to XML and fills back from XML. Each private field has a public getter and setter pair.
 * The getter returns the stored value and the setter replaces it, with no parsing, validation or
 * cross-field logic, so callers may set any subset of fields in any order. No constructor is
 * declared, so the implicit no-argument constructor lets JAXB create an empty instance before
 * calling the setters during unmarshalling. Most values are text, with a group of int fields and
 * one long.
 */
package com.dorrerio.nv.webapi.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB binds this class as an XML root and takes element names from the public getter/setter
 * pairs. Renaming an accessor therefore renames the element, even when the field keeps its name.
 */
@XmlRootElement
public class NVHttpRequestPageDTO {

  /**
   * Int fields below read 0 and String fields read null until set. A 0 cannot be told apart from a
   * value that was never supplied.
   */
  private String sid;          
  /**
   * The start, end and expiry times (sessionexpirytime is further down) are three independent
   * strings. Nothing orders them, so an end time earlier than the start is stored exactly as
   * given.
   */
  private String sessionstarttime;
  private String sessionendtime;
  /**
   * The accessors are getPageName and setPageName, so the XML element is the camel-case pageName.
   * Neighbouring elements such as channelid or pageinstance come out all lowercase because their
   * accessors capitalise only the first letter.
   */
  private String pageName;
  /**
   * Held as an int here, while NVJSErrorRestDTO keeps pageinstance as a String. Moving the value
   * between them needs an explicit conversion.
   */
  private int pageinstance;
  private String channelid;
  private String domain;
  /**
   * resource here and resourceName and resourceid further down are separate fields. Setting one
   * leaves the others as they were.
   */
  private String resource;
  private String timestamp;
  /**
   * Holds a single status code for the record. It is not tallied into count2xx, count4xx or
   * count5xx; those counters change only through their own setters.
   */
  private int statuscode;
  /**
   * Stored as an int, so byte counts above 2147483647 do not fit.
   */
  private int bytestransferred;
  private String data;
  private int exceptioncount;
  private String flowpathinstance;
  private String entrypage;
  private String exitpage;
  /**
   * The duration and session times are kept as text. Nothing in this class parses or checks their
   * format.
   */
  private String duration;
  private String clientip;
  private String location;
  private String loginid;
  private String event;
  private String browser;
  private String screenresolution;
  private String accesstype;
  private String monitorcolordepth;
  private String monitorpixeldepth;
  /**
   * platform, os, osVersion and mobileosversion are four unrelated slots with no copying between
   * them. The XML carries whichever ones the producer filled, and JAXB by default leaves a null
   * String property out of the output entirely.
   */
  private String platform;
  private String useragent;
  private String browserlanguage;
  private String browserplugins;
  private String browsercname;
  private String donottrack;
  private String devicetype;
  private String mobileappversion;
  private String mobileosversion;
  /**
   * As an int, an unset trnum still marshals as an element with value 0, whereas an unset String
   * field produces no element at all.
   */
  private int trnum;
  private String appsessionid;
  private String clientsessionid2;
  private String sessionexpirytime;
  private int pagecount;
  private int storeid;
  private int terminalid;
  /**
   * Stored as an int, so only whole values fit.
   */
  private int ordertotal;
  private String associateid;
  /**
   * ff1, ff2 and ff3 are plain strings whose element names match the field names exactly, through
   * getFf1 to getFf3.
   */
  private String ff1;
  private String ff2;
  private String ff3;
  private String application;
  private String applicationVersion;
  private String mobileCarrier;
  /**
   * connectionType and contype are distinct fields with distinct element names, connectionType and
   * conType. A value set through one accessor pair never appears under the other.
   */
  private String connectionType;
  private String os;
  private String osVersion ;
  private String method;
  private String devicemanufacturer;
  private String flowpathid;


  private String contype;
  /**
   * This is the only long field. Values beyond the int range fit here but not in the int counters.
   */
  private long dominteractivetime;
  private String correlationid;
  
  /**
   * These four counters are set independently. Nothing here keeps count2xx, count4xx and count5xx
   * consistent with totalCount.
   */
  private  int totalCount;
  private  int count2xx;
  private  int count4xx;
  private  int count5xx;
  
  /**
   * There are two response-time fields: httpResponsetime as text and responsetime as an int.
   * Setting one does not update the other.
   */
  private String httpResponsetime;
  
  private int responsetime;
  /**
   * Minimum and maximum are stored as text, so comparing them as strings puts "9" after "10".
   */
  private String minresponse;
  private String maxresponse;
  private String resourceName;
  
  /**
   * resourceid and domainsubid are text, unlike storeid and terminalid, which are ints. Values
   * here keep leading zeros, so "007" stays "007", and non-numeric text is stored as well.
   */
  private String resourceid;
  private String domainsubid;
  
  /**
   * Like every accessor pair in the class, the getter returns the field as stored and the setter
   * overwrites it without checks. Passing null to a String setter clears that property.
   */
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
  public String getPageName() {
    return pageName;
  }
  public void setPageName(String pageName) {
    this.pageName = pageName;
  }
  public int getPageinstance() {
    return pageinstance;
  }
  public void setPageinstance(int pageinstance) {
    this.pageinstance = pageinstance;
  }
  public String getChannelid() {
    return channelid;
  }
  public void setChannelid(String channelid) {
    this.channelid = channelid;
  }
  public String getDomain() {
    return domain;
  }
  public void setDomain(String domain) {
    this.domain = domain;
  }
  public String getResource() {
    return resource;
  }
  public void setResource(String resource) {
    this.resource = resource;
  }
  public String getTimestamp() {
    return timestamp;
  }
  public void setTimestamp(String timestamp) {
    this.timestamp = timestamp;
  }
  public int getStatuscode() {
    return statuscode;
  }
  public void setStatuscode(int statuscode) {
    this.statuscode = statuscode;
  }
  /**
   * A caller holding a long byte count, for example 3000000000, must cast it to int before calling
   * the setter. That cast wraps the value to -1294967296 rather than failing.
   */
  public int getBytestransferred() {
    return bytestransferred;
  }
  public void setBytestransferred(int bytestransferred) {
    this.bytestransferred = bytestransferred;
  }
  public String getData() {
    return data;
  }
  public void setData(String data) {
    this.data = data;
  }


  public String getPlatform() {
    return platform;
  }
  public void setPlatform(String platform) {
    this.platform = platform;
  }
  public int getExceptioncount() {
    return exceptioncount;
  }
  public void setExceptioncount(int exceptioncount) {
    this.exceptioncount = exceptioncount;
  }
  public String getFlowpathinstance() {
    return flowpathinstance;
  }
  public void setFlowpathinstance(String flowpathinstance) {
    this.flowpathinstance = flowpathinstance;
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
  public String getLocation() {
    return location;
  }
  public void setLocation(String location) {
    this.location = location;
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
  public String getBrowser() {
    return browser;
  }
  public void setBrowser(String browser) {
    this.browser = browser;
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
  public String getClientsessionid2() {
    return clientsessionid2;
  }
  public void setClientsessionid2(String clientsessionid2) {
    this.clientsessionid2 = clientsessionid2;
  }
  public String getSessionexpirytime() {
    return sessionexpirytime;
  }
  public void setSessionexpirytime(String sessionexpirytime) {
    this.sessionexpirytime = sessionexpirytime;
  }
  public int getPagecount() {
    return pagecount;
  }
  public void setPagecount(int pagecount) {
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
   * Returns the whole number given to setOrdertotal. A caller holding 12.75 must round or truncate
   * it first, because Java does not narrow a double to an int implicitly.
   */
  public int getOrdertotal() {
    return ordertotal;
  }
  public void setOrdertotal(int ordertotal) {
    this.ordertotal = ordertotal;
  }
  public String getAssociateid() {
    return associateid;
  }
  public void setAssociateid(String associateid) {
    this.associateid = associateid;
  }

  public String getApplication(){
    return application;
  }

  public void setApplication(String application){
    this.application = application;
  }

  public String getApplicationVersion(){
    return applicationVersion;
  }

  public void setApplicationVersion(String applicationVersion){
    this.applicationVersion = applicationVersion;
  }

  public String getMobileCarrier(){
    return mobileCarrier;
  }

  public void setMobileCarrier(String mobileCarrier){
    this.mobileCarrier = mobileCarrier;
  }

  public String getConnectionType(){
    return connectionType;
  }

  public void setConnectionType(String connectionType){
    this.connectionType = connectionType;
  }

  public String getFf1() {
    return ff1;
  }

  public void setFf1(String ff1) {
    this.ff1 = ff1;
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

  public String getOs(){
    return os;
  }

  public void setOs(String os){
    this.os = os;
  }
  public String getOsVersion() {
    return osVersion;
  }
  public void setOsVersion(String osVersion) {
    this.osVersion = osVersion;
  }
  public String getMethod() {
    return method;
  }
  public void setMethod(String method) {
    this.method = method;
  }
  /**
   * The property name follows the accessor, deviceManufacturer, not the lowercase field name.
   */
  public String getDeviceManufacturer() {
    return devicemanufacturer;
  }
  public void setDeviceManufacturer(String devicemanufacturer) {
    this.devicemanufacturer = devicemanufacturer;
  }
  public String getFlowpathid() {
    return flowpathid;
  }
  public void setFlowpathid(String flowpathid) {
    this.flowpathid = flowpathid;
  }

  /**
   * The property is conType, taken from the accessor, while the field is contype.
   */
  public String getConType() {
    return contype;
  }
  public void setConType(String contype) {
    this.contype = contype;
  }
  /**
   * The accessors use domInteractiveTime, while the field keeps the lowercase name.
   */
  public long getDomInteractiveTime() {
    return dominteractivetime;
  }
  /**
   * An int argument widens to long automatically. Copying this value into an int field such as
   * responsetime needs an explicit cast, which keeps only the low 32 bits.
   */
  public void setDomInteractiveTime(long dominteractivetime) {
    this.dominteractivetime = dominteractivetime;
  }
  /**
   * Exposed as correlationId through the accessors, although the field is correlationid.
   */
  public String getCorrelationId() {
    return correlationid;
  }
  public void setCorrelationId(String correlationid) {
    this.correlationid = correlationid;
  }
  /**
   * With totalCount 10, count2xx 6, count4xx 3 and count5xx 0, all four values are stored as
   * given. The class neither derives the remaining 1 nor rejects the mismatch.
   */
  public int getTotalCount() {
    return totalCount;
  }
  public void setTotalCount(int totalCount) {
    this.totalCount = totalCount;
  }
  public int getCount2xx() {
    return count2xx;
  }
  public void setCount2xx(int count2xx) {
    this.count2xx = count2xx;
  }
  public int getCount4xx() {
    return count4xx;
  }
  public void setCount4xx(int count4xx) {
    this.count4xx = count4xx;
  }
  public int getCount5xx() {
    return count5xx;
  }
  public void setCount5xx(int count5xx) {
    this.count5xx = count5xx;
  }
  
  public int getResponsetime() {
    return responsetime;
  }
  public void setResponsetime(int responsetime) {
    this.responsetime = responsetime;
  }
  
  
  
  public String getHttpResponsetime() {
    return httpResponsetime;
  }
  public void setHttpResponsetime(String httpResponsetime) {
    this.httpResponsetime = httpResponsetime;
  }
  
  /**
   * Comparing getMinresponse() with getMaxresponse() as numbers requires parsing each string
   * first. A null or non-numeric value makes Integer.parseInt throw NumberFormatException, so
   * callers must handle that case.
   */
  public String getMinresponse() {
    return minresponse;
  }
  public void setMinresponse(String minresponse) {
    this.minresponse = minresponse;
  }
  public String getMaxresponse() {
    return maxresponse;
  }
  public void setMaxresponse(String maxresponse) {
    this.maxresponse = maxresponse;
  }
  
  public String getResourceName() {
    return resourceName;
  }
  public void setResourceName(String resourceName) {
    this.resourceName = resourceName;
  }
  
  public String getResourceid() {
    return resourceid;
  }
  public void setResourceid(String resourceid) {
    this.resourceid = resourceid;
  }
  
  
  /**
   * The class sets neither XmlType propOrder nor XmlAccessorOrder, so element order in the XML is
   * left to the JAXB implementation rather than fixed by the order of these accessors.
   */
  public String getDomainsubid() {
    return domainsubid;
  }
  public void setDomainsubid(String domainsubid) {
    this.domainsubid = domainsubid;
  }
  
}
