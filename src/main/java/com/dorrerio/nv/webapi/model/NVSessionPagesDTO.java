/*
 * Holds the data for one page view of a session as a JAXB root-element bean: session-wide
 * attributes such as start and end time, client IP, browser and device, next to per-page
 * navigation timing values. Every member is a plain field with accessors that only assign or
 * return, with no checks, parsing or derived values. Callers fill an instance through its setters
 * and read it through its getters or through JAXB marshalling. Some fields have only a setter, and
 * several accessors use a name that differs from the field they back.
 */
package com.dorrerio.nv.webapi.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB binds public getter/setter pairs by default, so the XML property names come from the
 * accessor names below, not from the field names.
 */
@XmlRootElement
public class NVSessionPagesDTO {

    /**
     * Read and written only through getSessionId and setSessionId, so the bean property is
     * sessionId even though the field is all lowercase.
     */
    private String sessionid;
    /**
     * The session times, the expiry time and the duration are kept as Strings and returned exactly
     * as stored. Nothing here parses them or checks their format.
     */
    private String sessionstarttime;
    private String sessionendtime;
    private String entrypage;
    private String exitpage;
    private String duration;
    private String clientip;
    private String location;
    private String loginid;
    /**
     * Independent of the events field, which is reached through getEventType and setEventType.
     * Setting one never changes the other.
     */
    private String event;
    private String browser;
    private String screenresolution;
    private String monitorcolordepth;
    private String monitorpixeldepth;
    private String platform;
    private String useragent;
    private String mobileappversion;
    private String donottrack;
    private String devicetype;
    /**
     * Numeric fields start at 0 and String fields start at null. A zero read back cannot be told
     * apart from a value that was never set.
     */
    private int trnum;
    private String appsessionid;
    private String channel;
    private String sessionexpirytime;
    private int storeid;
    private int terminalid;
    private int ordertotal;
    private String protocolversion;
    private String navigationstarttime;
    /**
     * The long timing fields from here through loadeventtime are stored as given. No check makes
     * them non-negative or keeps them in any order relative to each other.
     */
    private long firstbytetime;
    private long timetoload;
    private long timetodomcomplete;
    private int pageinstance;
    private long redirectioncount;
    private long redirectionduration;
    private long cachelookuptime;
    private long fetchtime;
    private long dnstime;
    private long connectiontime;
    private long secureconnectiontime;
    private long responsetime;
    private long unloadtime;
    private long domtime;
    private long contentloadtime;
    private long loadeventtime;
    private String pagename;
    private String referrer;
    private String url;
    private String hostname;
    /**
     * Kept separately from the int navType field. Each has its own accessors, and no code here
     * keeps the two in step.
     */
    private long navigationtype;
    private String cookie;
    /**
     * Has no accessor under its own name. getFf1 and setFf1 read and write it, so the bean
     * property is ff1.
     */
    private String associateid;
    /**
     * Only a setter is declared for accesstype, browserlanguage, browserplugins and browsercname.
     * They can be written but not read back through this class.
     */
    private String accesstype;
    private String browserlanguage;
    private String browserplugins;
    private String browsercname;
    private String mobileosversion;
    /**
     * clientsessionid2 and pagecount likewise have only setters here. NVSessionsDTO has both
     * accessors for its fields of the same names.
     */
    private String clientsessionid2;
    private int pagecount;
    /**
     * ff2 and ff3 have setters but no getters here, while ff1 maps onto associateid.
     */
    private String ff2;
    private String ff3;
    /**
     * Accessed through getFlowpathinstance and setFlowpathinstance, in the singular. NVSessionsDTO
     * exposes the same field name as flowpathinstances.
     */
    private String flowpathinstances;
    /**
     * Only setHttpresponsecode exists for this field, so the stored code cannot be read back
     * through this class.
     */
    private int httpresponsecode;
    private int status;
    /**
     * Starts as null here, whereas NVSessionsDTO starts its userSegment as an empty string.
     */
    private String userSegment;  
    private int navType;
    /**
     * sessionFlag is a long here but a String named sessionflag in NVSessionsDTO. Copying between
     * the two classes needs a conversion.
     */
    private long sessionFlag;
    private long interestingSessionFlag;
    private long interestingPageFlag;
    private long perceivedRenderTime;
    private String flowpathid;
    private String transactionid;
    /**
     * A String here but an int in NVSessionsDTO, though both classes expose it as getConType and
     * setConType.
     */
    private String contype;
    private long dominteractivetime;
    /**
     * The bean property is eventType, taken from getEventType and setEventType, not events.
     */
    private String events;
    /**
     * Bandwidth and bytes-in are held as Strings, with no numeric conversion or validation.
     */
    private String bandWidth;
    private String bytesIn;
    private int tabid;
    private long firstpaint;
    private long firstcontentpaint;
    private long firstinputdelay;
    private long timetointeractive;
    /**
     * A long that lives apart from the String navigationstarttime. Setting one leaves the other
     * unchanged.
     */
    private long navigationstarttimestamp;
    /**
     * A long here, while NVSessionsDTO keeps partitionID as a String, so moving a value between
     * them needs parsing or formatting.
     */
    private long partitionId; 
    /**
     * Stored as an opaque String. Nothing here interprets its contents.
     */
    private String otherMetrics;

    public long getPartitionId() {
    	  return partitionId;
    }

    public void setPartitionId(long partitionId) {
    	  this.partitionId = partitionId;
    }

    public String getOtherMetrics() {
        return otherMetrics;
    }

    public void setOtherMetrics(String otherMetrics) {
        this.otherMetrics = otherMetrics;
    }
    
    public String getSessionId() {
        return sessionid;
    }

    /**
     * The parameter is named sessionId but is stored in the lowercase sessionid field, the same
     * field getSessionId returns.
     */
    public void setSessionId(String sessionId) {
        this.sessionid = sessionId;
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

    /**
     * The only accessor for accesstype in this class.
     */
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

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getUseragent() {
        return useragent;
    }

    public void setUseragent(String useragent) {
         this.useragent = useragent;
    }

    public void setBrowserlanguage(String browserlanguage) {
        this.browserlanguage = browserlanguage;
    }

    public void setBrowserplugins(String browserplugins) {
        this.browserplugins = browserplugins;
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

    public void setClientsessionid2(String clientsessionid2) {
        this.clientsessionid2 = clientsessionid2;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
         this.channel = channel;
    }

    public String getSessionexpirytime() {
        return sessionexpirytime;
    }

    public void setSessionexpirytime(String sessionexpirytime) {
         this.sessionexpirytime = sessionexpirytime;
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

    public int getOrdertotal() {
        return ordertotal;
    }

    public void setOrdertotal(int ordertotal) {
         this.ordertotal = ordertotal;
    }

    /**
     * Returns associateid. The ff1 name exists only on these two accessors and has no field of its
     * own.
     */
    public String getFf1() {
        return associateid;
    }

    public void setFf1(String associateid) {
         this.associateid = associateid;
    }

    public void setFf2(String ff2) {
        this.ff2 = ff2;
    }

    public void setFf3(String ff3) {
         this.ff3 = ff3;
    }
    /**
     * The capital V makes the bean property protocolVersion, while the field is protocolversion.
     */
    public String getProtocolVersion() {
        return protocolversion;
    }

    public void setProtocolVersion(String protocolversion) {
         this.protocolversion = protocolversion;
    }
    
    public int getPageinstance() {
        return pageinstance;
    }

    public void setPageinstance(int pageinstance) {
         this.pageinstance = pageinstance;
    }
    
    public String getNavigationstarttime() {
        return navigationstarttime;
    }

    public void setNavigationstarttime(String navigationstarttime) {
         this.navigationstarttime = navigationstarttime;
    }

    public long getRedirectioncount() {
        return redirectioncount;
    }

    public void setRedirectioncount(long redirectioncount) {
         this.redirectioncount = redirectioncount;
    }
    
    public long getRedirectionduration() {
        return redirectionduration;
    }

    public void setRedirectionduration(long redirectionduration) {
         this.redirectionduration = redirectionduration;
    }
    
    public long getCachelookuptime() {
        return cachelookuptime;
    }

    public void setCachelookuptime(long cachelookuptime) {
         this.cachelookuptime = cachelookuptime;
    }
    
     public long getFetchtime() {
        return fetchtime;
    }

    public void setFetchtime(long fetchtime) {
         this.fetchtime = fetchtime;
    }
    
    
    public long getDnstime() {
        return dnstime;
    }

    public void setDnstime(long dnstime) {
         this.dnstime = dnstime;
    }
    
    public long getConnectiontime() {
        return connectiontime;
    }

    public void setConnectiontime(long connectiontime) {
         this.connectiontime = connectiontime;
    }
    
     public long getSecureconnectiontime() {
        return secureconnectiontime;
    }

    public void setSecureconnectiontime(long secureconnectiontime) {
         this.secureconnectiontime = secureconnectiontime;
    }

     public long getFirstbytetime() {
        return firstbytetime;
    }

    public void setFirstbytetime(long firstbytetime) {
         this.firstbytetime = firstbytetime;
    }
    
    public long getResponsetime() {
        return responsetime;
    }

    public void setResponsetime(long responsetime) {
         this.responsetime = responsetime;
    }
    
    public long getUnloadtime() {
        return unloadtime;
    }

    public void setUnloadtime(long unloadtime) {
         this.unloadtime = unloadtime;
    }
    
    public long getDomtime() {
        return domtime;
    }

    public void setDomtime(long domtime) {
         this.domtime = domtime;
    }
    
     public long getContentloadtime() {
        return contentloadtime;
    }

    public void setContentloadtime(long contentloadtime) {
         this.contentloadtime = contentloadtime;
    }
    
    
    public long getLoadeventtime() {
        return loadeventtime;
    }

    public void setLoadeventtime(long loadeventtime) {
         this.loadeventtime = loadeventtime;
    }
    
    
    public long getTimetoload() {
        return timetoload;
    }

    public void setTimetoload(long timetoload) {
         this.timetoload = timetoload;
    }
       
    public long getTimetodomcomplete() {
        return timetodomcomplete;
    }

    public void setTimetodomcomplete(long timetodomcomplete) {
         this.timetodomcomplete = timetodomcomplete;
    }
    
    public String getPagename() {
        return pagename;
    }

    public void setPagename(String pagename) {
         this.pagename = pagename;
    }

	  /**
	   * Returns the flowpathinstances String unchanged. No splitting into separate instances
	   * happens here.
	   */
	  public String getFlowpathinstance() {
        return flowpathinstances;
    }

    public void setFlowpathinstance(String flowpathinstances) {
         this.flowpathinstances = flowpathinstances;
    }

    public void setHttpresponsecode(int httpresponsecode) {
         this.httpresponsecode = httpresponsecode;
    }

    /**
     * Returns the long navigationtype, not the int navType that getNavType returns.
     */
    public long getNavigationtype(){
        return navigationtype;
    }

    public void setNavigationtype(long navigationtype) {
         this.navigationtype = navigationtype;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
         this.referrer = referrer;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
         this.url = url;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
         this.hostname = hostname;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
         this.status = status;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
         this.cookie = cookie;
    }

    public String getUserSegment() {
        return userSegment;
    }

    public void setUserSegment(String userSegment) {
         this.userSegment = userSegment;
    }

    /**
     * The int counterpart to the long navigationtype. The two getters can return different values
     * for the same instance.
     */
    public int getNavType() {
        return navType;
    }

    public void setNavType(int navType) {
         this.navType = navType;
    }

   public void setSessionFlag(long sessionFlag) {
         this.sessionFlag = sessionFlag;
    }

   public long getSessionFlag() {
        return sessionFlag;
    }

    public long getInterestingSessionFlag() {
        return interestingSessionFlag;
    }

    public void setInterestingSessionFlag(long interestingSessionFlag) {
         this.interestingSessionFlag = interestingSessionFlag;
    }

    public long getInterestingPageFlag() {
        return interestingPageFlag;
    }

    public void setInterestingPageFlag(long interestingPageFlag) {
         this.interestingPageFlag = interestingPageFlag;
    }

	    public long getPerceivedRenderTime() {
        return perceivedRenderTime;
    }

    public void setPerceivedRenderTime(long perceivedRenderTime) {
         this.perceivedRenderTime = perceivedRenderTime;
    }

	  public String getFlowpathid() {
        return flowpathid;
    }

    public void setFlowpathid(String flowpathid) {
         this.flowpathid = flowpathid;
    }

	 public String getTransactionid() {
        return transactionid;
    }

    public void setTransactionid(String transactionid) {
         this.transactionid = transactionid;
    }

	 public String getConType() {
        return contype;
    }
	public void setConType(String contype) {
         this.contype = contype;
    }
   
   public long getDomInteractiveTime() {
        return dominteractivetime;
    }
	public void setDomInteractiveTime(long dominteractivetime) {
         this.dominteractivetime = dominteractivetime;
    }

    /**
     * Returns the events field, not the single event field that getEvent returns.
     */
    public String getEventType() {
        return events;
    }

    public void setEventType(String events) {
         this.events = events;
    }

    public void setBandWidth(String bandWidth){
        this.bandWidth = bandWidth;           
       }
    public String getBandWidth(){
        return bandWidth;
       }
   
   public void setBytesIn(String bytesIn){
        this.bytesIn = bytesIn;           
       }
    public String getBytesIn(){
        return bytesIn;
       }

    public int getTabid(){
     return tabid;
    }
    public void setTabid(int tabid){
        this.tabid = tabid;
       }

    public long getFirstpaint(){
     return firstpaint;
    }
    public void setFirstpaint(long firstpaint){
        this.firstpaint = firstpaint;
       }

    public long getFirstcontentpaint(){
     return firstcontentpaint;
    }
    public void setFirstcontentpaint(long firstcontentpaint){
        this.firstcontentpaint = firstcontentpaint;
       }
    
    public long getFirstinputdelay(){
     return firstinputdelay;
    }
    public void setFirstinputdelay(long firstinputdelay){
        this.firstinputdelay = firstinputdelay;
       }

    public long getTimetointeractive(){
     return timetointeractive;
    }
    public void setTimetointeractive(long timetointeractive){
        this.timetointeractive = timetointeractive;
       }
      
    /**
     * Returns the numeric navigation start. The String form from getNavigationstarttime is stored
     * and set separately.
     */
    public long getNavigationstarttimestamp(){
     return navigationstarttimestamp;
    }
    public void setNavigationstarttimestamp(long navigationstarttimestamp){
        this.navigationstarttimestamp = navigationstarttimestamp;
       }
}
