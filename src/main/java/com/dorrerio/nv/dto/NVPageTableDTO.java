/*
 * Serializable record of one page view within a session: navigation and network timings, page
 * identity, URL data, channel, paint metrics and several text fields. It holds state only, and
 * each accessor reads or writes one field with no conversion or validation. Values that look
 * related, such as a time and its InSec double or navigationType and navType, stay in step only if
 * the code that fills them keeps them so. Several accessors are named differently from their
 * fields, which matters to any code that maps values by name.
 */
package com.dorrerio.nv.dto;

import java.io.Serializable;

public class NVPageTableDTO implements Serializable {

  private static final long serialVersionUID = 1L;
  
  /**
   * String fields without an initializer start null. cookies, eventIdList,
   * formatedSessionStartTime and transactionId start as empty strings instead, so only those four
   * can be read before being set without a null check.
   */
  private String sid;
  
  private int pageInstance;
  /**
   * Primitive timing fields default to 0, so an unset timing cannot be told apart from a measured
   * zero. Only the paint metrics further down use -1 for that purpose.
   */
  private long navigationStartTime;
  private int redirectionCount;
  private long redirectionDuration;
  private long cacheLookupTime;
  private long fetchTime;
  private long dnsTime;
  private long conTime;
  private long secureConTime;
  private long firstByteTime;
  private long respTime;
  private long unloadTime;
  private long domTime;
  private long loadTime;
  private long loadEvntTime;
  private long DOMCompleteTime;
  private String pageName;
  /**
   * pageId defaults to 0 and pageName to null; the two are set separately and nothing here checks
   * that they match.
   */
  private int pageId;
  /**
   * navigationType and navType are separate fields with separate accessors; setting one never
   * changes the other.
   */
  private int navigationType;
  private String hostName;
  private String url;
  private String referrer;
  private int status;
  private long interestingPageFlag;
  /**
   * This boolean field carries an is prefix, while its accessors are isPageHasFeedBack and
   * setPageHasFeedBack, so the bean property is pageHasFeedBack.
   */
  private boolean isPageHasFeedBack;
  /**
   * Exposed as getFlowPathInstanceID and setFlowPathInstanceID rather than under the field name,
   * and held as a single String.
   */
  private String flowPathInstances;
  /**
   * Written by setPageHasAnyEvent and read by ispageHasEvent (lower-case p), so the setter and
   * getter do not form a matching property pair.
   */
  private boolean pageHasEvent;
  private long partitionId;
  private String cookies = "";
  /**
   * The field name starts upper case; it is reached only through getContentLoadTime and
   * setContentLoadTime.
   */
  private long ContentLoadTime;
  private String eventIdList = "";
  /**
   * -1 together with the channelName default "Others" is the state of a record whose channel was
   * never assigned. The two fields are set independently.
   */
  private short channelId = -1; 
  /**
   * These seconds values are stored as given. Setting firstByteTime, loadTime or domTime leaves
   * them unchanged, and the reverse also holds.
   */
  private double firstByteTimeInSec;
  private double loadTimeInSec;
  private double domTimeInSec;
  /**
   * This is an int, unlike the other timing fields, so a long timing must be narrowed by the
   * caller before it is stored.
   */
  private int domInteractiveTime;
  private String formatedSessionStartTime = "";
  private String channelName = "Others";
  private int navType;
  private long perceivedRenderTime;
  private String transactionId = "";
  /**
   * Both are held as text rather than numbers, so any arithmetic needs parsing by the caller.
   */
  private String bandWidth;
  private String bytesIn;
  private int tabid; 
  // Paint and interactivity metrics, -1 when not reported
  private long firstPaint = -1;
  private long firstContentPaint = -1;
  private long firstInputDelay = -1;
  private long timeToInteractive = -1;

  //other metrices
  private String othermetrics;
 /**
  * Stored as one String; no structure is parsed or checked here.
  */
 public String getOthermetrics() {
    return othermetrics;
  }

  public void setOthermetrics(String othermetrics) {
    this.othermetrics = othermetrics;
  }

public String getSid() {
    return sid;
  }

  public void setSid(String sid) {
    this.sid = sid;
  }
  public long getNavigationStartTime() {
    return navigationStartTime;
  }

  public void setNavigationStartTime(long navigationStartTime) {
    this.navigationStartTime = navigationStartTime;
  }
  
  public void setContentLoadTime(long ContentLoadTime) {
    this.ContentLoadTime = ContentLoadTime;
  }

  public long getContentLoadTime() {
    return ContentLoadTime; 
  }

  public int getRedirectionCount() {
    return redirectionCount;
  }

  public void setRedirectionCount(int redirectionCount) {
    this.redirectionCount = redirectionCount;
  }

  public long getRedirectionDuration() {
    return redirectionDuration;
  }

  public void setRedirectionDuration(long redirectionDuration) {
    this.redirectionDuration = redirectionDuration;
  }
  
  public long getCacheLookupTime() {
    return cacheLookupTime;
  }

  public void setCacheLookupTime(long cacheLookupTime) {
    this.cacheLookupTime = cacheLookupTime;
  }
  
  public long getFetchTime() {
    return fetchTime;
  }

  public void setFetchTime(long fetchTime) {
    this.fetchTime = fetchTime;
  }
  
  public long getDnsTime() {
    return dnsTime;
  }

  public void setDnsTime(long dnsTime) {
    this.dnsTime = dnsTime;
  }
  
  public long getConTime() {
    return conTime;
  }

  public void setConTime(long conTime) {
    this.conTime = conTime;
  }
  
  public long getSecureConTime() {
    return secureConTime;
  }

  public void setSecureConTime(long secureConTime) {
    this.secureConTime = secureConTime;
  }

  public long getFirstByteTime() {
    return firstByteTime;
  }

  public void setFirstByteTime(long firstByteTime) {
    this.firstByteTime = firstByteTime;
  }
  
  public long getRespTime() {
    return respTime;
  }

  public void setRespTime(long respTime) {
    this.respTime = respTime;
  }
  
  public long getUnloadTime() {
    return unloadTime;
  }

  public void setUnloadTime(long unloadTime) {
    this.unloadTime = unloadTime;
  }

  public long getDomTime() {
    return domTime;
  }

  public void setDomTime(long domTime) {
    this.domTime = domTime;
  }
  
  public long getLoadTime() {
    return loadTime;
  }

  public void setLoadTime(long loadTime) {
    this.loadTime = loadTime;
  }
  
  public long getLoadEvntTime() {
    return loadEvntTime;
  }

  public void setLoadEvntTime(long loadEvntTime) {
    this.loadEvntTime = loadEvntTime;
  }
  
  public long getDOMCompleteTime() {
    return DOMCompleteTime;
  }

  public void setDOMCompleteTime(long DOMCompleteTime) {
    this.DOMCompleteTime = DOMCompleteTime;
  }
   
  public int getNavigationType() {
    return navigationType;
  }

  public void setNavigationType(int navigationType) {
    this.navigationType = navigationType;
  }

  public String getHostName() {
    return hostName;
  }

  public void setHostName(String hostName) {
    this.hostName = hostName;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }
  
  public String getReferrer() {
    return referrer;
  }

  public void setReferrer(String referrer) {
    this.referrer = referrer;
  }
  
  public String getPageName() {
    return pageName;
  }
  
  public int getPageId() {
    return pageId;
  }

  public void setPageName(String pageName) {
    this.pageName = pageName;
  }
  
  public void setPageId(int pageId) {
    this.pageId = pageId;
  }

  public int getPageInstance() {
    return pageInstance;
  }

  public void setPageInstance(int pageInstance) {
    this.pageInstance = pageInstance;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }
  
  public long getInterestingPageFlag() {
    return interestingPageFlag;
  }

  public void setInterestingPageFlag(long interestingPageFlag) {
    this.interestingPageFlag = interestingPageFlag;
  }
  
  public boolean isPageHasFeedBack() {
    return isPageHasFeedBack;
  }
  
  public void setPageHasFeedBack(boolean isPageHasFeedBack) {
    this.isPageHasFeedBack = isPageHasFeedBack;
  }
  
  public String getFlowPathInstanceID() {
    return flowPathInstances;
  }
  
  public void setFlowPathInstanceID(String flowPathInstances) {
    this.flowPathInstances = flowPathInstances;
  }
  
  public void setPageHasAnyEvent(boolean pageHasEvent) {
    this.pageHasEvent = pageHasEvent;
  }
  
  public boolean ispageHasEvent() {
    return pageHasEvent;
  }
  
  /**
   * The accessor is spelled PartitionID while the field is partitionId.
   */
  public long getPartitionID() {
    return partitionId;
  }
  
  public void setPartitionID(long partitionId) {
    this.partitionId = partitionId;
  }
 
  public String getCookies() {
    return cookies;
  }

  public void setCookies(String cookies) {
    this.cookies = cookies;
  }
  
  public void setEventIdList(String eventIdList) {
      this.eventIdList = eventIdList;
    }

  public String getEventIdList() {
    return eventIdList;
  }
  
  public String getChannelName() {
    return channelName;
  }

  public void setChannelName(String channelName) {
    this.channelName = channelName;
  }
  
  public short getChannelId() {
    return channelId;
  }

  /**
   * Takes a short, so an int value needs a cast; passing -1 restores the initial unassigned value.
   */
  public void setChannelId(short channelId) {
    this.channelId = channelId;
  }
  
  /**
   * The parameter name differs from the field; the string is stored unchanged, and null replaces
   * the empty-string default.
   */
  public void setFormatedSessionStartTime(String sessionStartCopy) {
    this.formatedSessionStartTime = sessionStartCopy;
  }

  public String getFormatedSessionStartTime() {
      return formatedSessionStartTime;
    }
  
  public double getFirstByteTimeInSec() {
    return firstByteTimeInSec;
  }

  public void setFirstByteTimeInSec(double firstByteTimeInSec) {
    this.firstByteTimeInSec = firstByteTimeInSec;
  }
  
  public double getLoadTimeInSec() {
    return loadTimeInSec;
  }

  public void setLoadTimeInSec(double loadTimeInSec) {
    this.loadTimeInSec = loadTimeInSec;
  }

  public double getDomTimeInSec() {
    return domTimeInSec;
  }

  public void setDomTimeInSec(double domTimeInSec) {
    this.domTimeInSec = domTimeInSec;
  }
  
  public int getNavType() {
    return navType;
  }

  public void setNavType(int navType) {
    this.navType = navType;
  }
  
  public long getPerceivedRenderTime() {
    return perceivedRenderTime;
  }

  public void setPerceivedRenderTime(long perceivedRenderTime) {
    this.perceivedRenderTime = perceivedRenderTime;
  }
  
  public String getTransactionId() {
    return transactionId;
  }

  public void setTransactionId(String transactionId) {
    this.transactionId = transactionId;
  }
  
  public int getDomInteractiveTime() {
      return domInteractiveTime;
    }

  public void setDomInteractiveTime(int domInteractiveTime) {
      this.domInteractiveTime = domInteractiveTime;
    }
  
  public void setBandWidth(String bandWidth) {
      this.bandWidth = bandWidth;
    }

  public String getBandWidth() {
      return bandWidth;
    }
  
  public void setBytesIn(String bytesIn) {
      this.bytesIn = bytesIn;
    }

  public String getBytesIn() {
    return bytesIn;
  }
  
  public int getTabid() {
    return tabid;
  }

  public void setTabid(int tabid) {
    this.tabid = tabid;
  }
 
  public long getFirstPaint() {
    return firstPaint;
  }
  public void setFirstPaint(long firstPaint) {
    this.firstPaint = firstPaint;
  }
  
  public long getFirstContentPaint() {
    return firstContentPaint;
  }
  public void setFirstContentPaint(long firstContentPaint) {
    this.firstContentPaint = firstContentPaint;
  }
  
  public long getFirstInputDelay() {
    return firstInputDelay;
  }
  public void setFirstInputDelay(long firstInputDelay) {
    this.firstInputDelay = firstInputDelay;
  }
  
  public long getTimeToInteractive() {
    return timeToInteractive;
  }
  /**
   * Passing -1 restores the not-reported marker set by the field initializer.
   */
  public void setTimeToInteractive(long timeToInteractive) {
    this.timeToInteractive = timeToInteractive;
  }

}
