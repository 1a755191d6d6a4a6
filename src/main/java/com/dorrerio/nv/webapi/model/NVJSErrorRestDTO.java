/*
 * Plain holder for one script error report, with public fields read and written directly and a
 * constructor that gives every field a non-null default.
 */
package com.dorrerio.nv.webapi.model;

public class NVJSErrorRestDTO {

  public String timestamp;
  public String page;
  public String errormessage;
  public String filename;
  public long line;
  public long col;

  public long count;

  public String locationid;
  public String deviceType;
  public String browserid;
  public String platform;

  public String storeId;
  public String terminalId;

  public String stacktrace;
  public String sid;
  public String pageinstance;
  public String mobileappversion;
  public String mobileosversion;

  public NVJSErrorRestDTO() {
    timestamp = "";
    page = "";
    errormessage = "";
    filename = "";
    // Line and column start at -1 and count at 0, so an untouched object differs from one that
    // reports position zero.
    line = -1;
    col = -1;
    count = 0;
    locationid = "";
    deviceType = "";
    browserid = "";
    platform = "";
    storeId = "";
    terminalId = "";
    stacktrace = "";
    sid = "";
    pageinstance = "";
    mobileappversion = "";
    mobileosversion = "";
  }

}
