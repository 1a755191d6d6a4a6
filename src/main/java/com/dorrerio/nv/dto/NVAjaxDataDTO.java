/*
 * Mutable record of one captured request: its resource and domain, status code, method, byte and
 * response-time figures, payload text, exception count and timestamp, plus the page and session
 * identifiers it belongs to. Fields are package-private with plain accessors and no validation.
 */
package com.dorrerio.nv.dto;

public class NVAjaxDataDTO {

  String resourcename;
  String domainname;
  int statuscode;
  String method;
  /**
   * Byte and response-time figures are int, so they top out at Integer.MAX_VALUE (2147483647); the
   * timestamp is the only long.
   */
  int bytestransferred;
  int responsetime;
  String data;

  int exceptioncount;
  long timestamp;

  /**
   * The only field given a default; it starts as "" while the other strings start as null.
   */
  String flowpathinstance = ""; 
  int pageinstance;
  int pageid;
  String sid;
  String correlationid;

  public String getResourcename() {
    return resourcename;
  }

  public void setResourcename(String resourcename) {
    this.resourcename = resourcename;
  }

  public String getDomainname() {
    return domainname;
  }

  public void setDomainname(String domainname) {
    this.domainname = domainname;
  }

  public int getStatuscode() {
    return statuscode;
  }

  public void setStatuscode(int statuscode) {
    this.statuscode = statuscode;
  }

  public String getMethod() {
    return method;
  }

  public void setMethod(String method) {
    this.method = method;
  }

  public int getBytestransferred() {
    return bytestransferred;
  }

  public void setBytestransferred(int bytestransferred) {
    this.bytestransferred = bytestransferred;
  }

  public int getResponsetime() {
    return responsetime;
  }

  public void setResponsetime(int responsetime) {
    this.responsetime = responsetime;
  }

  public String getData() {
    return data;
  }

  public void setData(String data) {
    this.data = data;
  }

  public int getExceptioncount() {
    return exceptioncount;
  }

  public void setExceptioncount(int exceptioncount) {
    this.exceptioncount = exceptioncount;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }
  
  /**
   * These accessors use camel case (FlowPathInstance, PageInstance, PageId) over all-lowercase
   * fields, so bean tooling sees properties such as flowPathInstance, not flowpathinstance.
   */
  public void setFlowPathInstance(String flowpathinstance) {
    this.flowpathinstance = flowpathinstance;
  }

  public String getFlowPathInstance() {
    return flowpathinstance;
  }

  public int getPageInstance() {
    return pageinstance;
  }

  public void setPageInstance(int pageinstance) {
    this.pageinstance = pageinstance;
  }

  public int getPageId() {
    return pageid;
  }

  public void setPageId(int pageid) {
    this.pageid = pageid;
  }
  
  /**
   * sid is a String here while the error holder keeps it as a BigDecimal, so moving it between
   * them needs a conversion.
   */
  public String getSid() {
    return sid;
  }

  public void setSid(String sid) {
    this.sid = sid;
  }

  public String getCorrelationid() {
    return correlationid;
  }

  public void setCorrelationid(String correlationid) {
    this.correlationid = correlationid;
  }

}
