/*
 * Per-resource record that pairs identifying strings (name, domain, resource, initiator type,
 * next-hop protocol) and two int ids with fourteen TimingInfo slots. Every string starts as "" and
 * every TimingInfo slot is created at construction, so a fresh instance can be read without null
 * checks until a setter is passed null. The TimingInfo fields are public as well as having
 * accessors, so callers may mutate the held object in place or swap in a new one; both routes
 * reach the same field.
 */
package com.dorrerio.nv.dto;

import com.dorrerio.nv.util.TimingInfo;

public class NVAggResourceDTO {

  /**
   * These strings and the two ids below have package-private access, so classes in this package
   * can read or set them directly, bypassing the accessors.
   */
  String name = "";
  String domainName = "";
  String resourceName = "";
  String initiatorType = "";
  String nextHopProtocol = "";
  /**
   * Unlike the empty-string defaults above, the ids default to zero, so zero is what an unset id
   * reads as.
   */
  int domainId;
  int resourceId;

  /**
   * Each slot gets its own new TimingInfo, so changing one slot in place never affects another.
   */
  public TimingInfo startTime = new TimingInfo();
  public TimingInfo duration = new TimingInfo();
  public TimingInfo redirectStart = new TimingInfo();
  public TimingInfo redirect = new TimingInfo();
  public TimingInfo domainLookupStart = new TimingInfo();
  public TimingInfo domainLookup = new TimingInfo();
  public TimingInfo fetchStart = new TimingInfo();
  public TimingInfo connectionStart = new TimingInfo();
  public TimingInfo secureConnectionStart = new TimingInfo();
  public TimingInfo connection = new TimingInfo();
  public TimingInfo requestStart = new TimingInfo();
  public TimingInfo responseStart = new TimingInfo();
  public TimingInfo response = new TimingInfo();
  /**
   * Naming a field wait does not clash with Object.wait(), because Java keeps field and method
   * names in separate namespaces.
   */
  public TimingInfo wait = new TimingInfo();

  public String getInitiatorType() {
    return initiatorType;
  }

  public void setInitiatorType(String initiatorType) {
    this.initiatorType = initiatorType;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDomainName() {
    return domainName;
  }

  public void setDomainName(String domainName) {
    this.domainName = domainName;
  }

  public String getResourceName() {
    return resourceName;
  }

  public void setResourceName(String resourceName) {
    this.resourceName = resourceName;
  }

  /**
   * Getters return the held TimingInfo reference itself, so changes made through the returned
   * object show up in this record.
   */
  public TimingInfo getStartTime() {
    return startTime;
  }

  /**
   * Setters store the reference given, so later changes a caller makes to that object also change
   * this record.
   */
  public void setStartTime(TimingInfo startTime) {
    this.startTime = startTime;
  }

  public TimingInfo getDuration() {
    return duration;
  }

  public void setDuration(TimingInfo duration) {
    this.duration = duration;
  }

  public TimingInfo getRedirectStart() {
    return redirectStart;
  }

  public void setRedirectStart(TimingInfo redirectStart) {
    this.redirectStart = redirectStart;
  }

  public TimingInfo getRedirect() {
    return redirect;
  }

  public void setRedirect(TimingInfo redirect) {
    this.redirect = redirect;
  }

  public TimingInfo getDomainLookupStart() {
    return domainLookupStart;
  }

  public void setDomainLookupStart(TimingInfo domainLookupStart) {
    this.domainLookupStart = domainLookupStart;
  }

  public TimingInfo getDomainLookup() {
    return domainLookup;
  }

  public void setDomainLookup(TimingInfo domainLookup) {
    this.domainLookup = domainLookup;
  }

  public TimingInfo getFetchStart() {
    return fetchStart;
  }

  public void setFetchStart(TimingInfo fetchStart) {
    this.fetchStart = fetchStart;
  }

  public TimingInfo getConnectionStart() {
    return connectionStart;
  }

  public void setConnectionStart(TimingInfo connectionStart) {
    this.connectionStart = connectionStart;
  }

  public TimingInfo getSecureConnectionStart() {
    return secureConnectionStart;
  }

  public void setSecureConnectionStart(TimingInfo secureConnectionStart) {
    this.secureConnectionStart = secureConnectionStart;
  }

  public TimingInfo getConnection() {
    return connection;
  }

  public void setConnection(TimingInfo connection) {
    this.connection = connection;
  }

  public TimingInfo getRequestStart() {
    return requestStart;
  }

  public void setRequestStart(TimingInfo requestStart) {
    this.requestStart = requestStart;
  }

  public TimingInfo getResponseStart() {
    return responseStart;
  }

  public void setResponseStart(TimingInfo responseStart) {
    this.responseStart = responseStart;
  }

  public TimingInfo getResponse() {
    return response;
  }

  public void setResponse(TimingInfo response) {
    this.response = response;
  }

  public TimingInfo getWait() {
    return wait;
  }

  public void setWait(TimingInfo wait) {
    this.wait = wait;
  }

  public int getDomainId() {
    return domainId;
  }

  public void setDomainId(int domainId) {
    this.domainId = domainId;
  }

  public int getResourceId() {
    return resourceId;
  }

  public void setResourceId(int resourceId) {
    this.resourceId = resourceId;
  }

  public String getNextHopProtocol() {
    return nextHopProtocol;
  }

  public void setNextHopProtocol(String nextHopProtocol) {
    this.nextHopProtocol = nextHopProtocol;
  }

}
