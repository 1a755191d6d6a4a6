/*
 * Baseline timings for one domain name (duration, dns, redirect, connection, secure connection,
 * wait and download) plus a regex flag, stored as given.
 */
package com.dorrerio.nv.dto;

public class NVDomainBaselineDTO {

  private String domain_name;
  /**
   * Timings are boxed Double, so each starts null; unboxing an unset one, as in double d =
   * getDns(), throws NullPointerException.
   */
  private Double duration;
  private Double dns;
  private Double redirect_time;
  private Double connection_time;
  private Double secure_connection_time;
  private Double wait;
  private Double download;
  /**
   * Primitive boolean, so unlike the timings it defaults to false, never null; nothing here uses
   * it to interpret domain_name.
   */
  private boolean regex;

  /**
   * Underscored names carry into the accessors, so bean tooling sees properties such as
   * domain_name and redirect_time.
   */
  public String getDomain_name() {
    return domain_name;
  }

  public void setDomain_name(String domain_name) {
    this.domain_name = domain_name;
  }

  public Double getDuration() {
    return duration;
  }

  public void setDuration(Double duration) {
    this.duration = duration;
  }

  public Double getDns() {
    return dns;
  }

  public void setDns(Double dns) {
    this.dns = dns;
  }

  public Double getRedirect_time() {
    return redirect_time;
  }

  public void setRedirect_time(Double redirect_time) {
    this.redirect_time = redirect_time;
  }

  public Double getConnection_time() {
    return connection_time;
  }

  public void setConnection_time(Double connection_time) {
    this.connection_time = connection_time;
  }

  public Double getSecure_connection_time() {
    return secure_connection_time;
  }

  public void setSecure_connection_time(Double secure_connection_time) {
    this.secure_connection_time = secure_connection_time;
  }

  public Double getWait() {
    return wait;
  }

  public void setWait(Double wait) {
    this.wait = wait;
  }

  public Double getDownload() {
    return download;
  }

  public void setDownload(Double download) {
    this.download = download;
  }

  public boolean isRegex() {
    return regex;
  }

  public void setRegex(boolean regex) {
    this.regex = regex;
  }

}
