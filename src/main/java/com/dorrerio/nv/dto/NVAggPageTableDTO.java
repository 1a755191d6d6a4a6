/*
 * Mutable holder for one page's aggregated timing row: a page id and name, a redirection count and
 * a set of long-valued timing figures. Each field is read and written only through its own getter
 * and setter, with no checks, conversion or cross-field logic. Numeric fields start at Java's
 * default of zero and pageName at null until set, so an unset timing reads the same as a measured
 * zero.
 */
package com.dorrerio.nv.dto;

public class NVAggPageTableDTO {

  /**
   * The only int among the figures; every timing is a long, so a caller holding the count as a
   * long must narrow it before setting.
   */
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
  /**
   * The only reference-typed field, so it stays null until setPageName is called while every
   * numeric field defaults to zero.
   */
  private String pageName;
  private  long contentLoadTime;
  /**
   * Held as a long, whereas the request and error holders in this package keep their page id as an
   * int, so copying between them needs a cast.
   */
  private long pageId;
  
  public long getPageId() {
    return pageId;
  }

  public void setPageId(long pageId) {
    this.pageId = pageId;
  }

  public long getContentLoadTime() {
    return contentLoadTime;
  }

  public void setContentLoadTime(long contentLoadTime) {
    this.contentLoadTime = contentLoadTime;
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

  /**
   * The parameter differs from the field only in the case of its first letter, so the bare
   * assignment below still targets the field without needing this.
   */
  public void setDOMCompleteTime(long dOMCompleteTime) {
    DOMCompleteTime = dOMCompleteTime;
  }

  public String getPageName() {
    return pageName;
  }

  public void setPageName(String pageName) {
    this.pageName = pageName;
  }

}
