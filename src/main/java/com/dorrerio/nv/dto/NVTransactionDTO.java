/*
 * Holds one transaction record: page and name, start time, duration split alongside server and
 * network time, a failure flag, and browser, device, location and connection details. Some fields
 * are public and read or written directly, in several cases with no accessor at all. The rest are
 * package-private behind plain getters and setters, so code outside this package must use those
 * accessors. No method computes or validates anything, and the class is not Serializable.
 */
package com.dorrerio.nv.dto;

import java.math.BigDecimal;

public class NVTransactionDTO {
    /**
     * The numeric ids start at -1, and os, osVersion and browserVersion start at "-", so unset
     * values read as these markers rather than 0 or null. browserid, locationid, device,
     * channelid, storeid, terminalid, os, osVersion, browserVersion and clientIp have no accessors
     * and are used directly.
     */
    public  int browserid = -1;
    public  int locationid = -1;
    public  String device =  "";
    
    public  String os =  "-";
    public  String osVersion =  "-";
    public  int channelid = -1;
    public  int storeid = -1;
    public  int terminalid=-1;
    public  String browserVersion =  "-";

    String pageName;
    BigDecimal sid;
    int pageInstance;
    long startTime;
    String name;
    double duration;
    /**
     * serverTime and networkTime start at 0 and are set separately from duration. Nothing here
     * checks how the three relate.
     */
    double serverTime = 0;
    double networkTime= 0;
    /**
     * Not derived from startTime; setFormattedStartTime stores whatever text it is given.
     */
    String _startTime = "";           //formated start time
    boolean failedTransaction = false;
    /**
     * Separate from the BigDecimal sid: setSid and setStringSid each change only their own field.
     * Callers must keep the number and its text form in step themselves.
     */
    String _sid = "";
    String data = "";
    public  String clientIp =  "";
    public String deviceType = "";
    /**
     * A String here, whereas NVSessionsDTO holds the connection type as an int defaulting to -1.
     * Copying between the two needs an explicit conversion.
     */
    public String conType = "";
    public String screenResolution = "";
    public String userSegments = "";

    public String getUserSegments() {
      return userSegments;
    }

    public void setUserSegments(String userSegments) {
      this.userSegments = userSegments;
    }

    public String getScreenResolution() {
      return screenResolution;
    }

    public void setScreenResolution(String screen) {
      screenResolution = screen;
    }

    public String getConType() {
      return conType;
    }

    public void setConType(String conType) {
      this.conType = conType;
    }

    public String getDeviceType() {
      return deviceType;
    }

    public void setDeviceType(String deviceType) {
      this.deviceType = deviceType;
    }

    public String getData() {
      return data;
    }

    public void setData(String data) {
      this.data = data;
    }

    public String getStringSid()
    {
      return _sid;
    }

    public void setStringSid(String s)
    {
      _sid = s;
    }

    public String getPageName()
    {
      return pageName;
    }

    public void setPageName(String pageName)
    {
      this.pageName = pageName;
    }

    public boolean isFailedTransaction() {
      return failedTransaction;
    }

    public void setFailedTransaction(boolean failedTransaction) {
      this.failedTransaction = failedTransaction;
    }

    public String getFormattedStartTime() {
      return _startTime;
    }

    public void setFormattedStartTime(String s) {
      _startTime = s;
    }

    /**
     * Returns pageInstance; the accessor pair for that field is named PI rather than after the
     * field.
     */
    public int getPI() {
      return pageInstance;
    }

    public void setPI(int pageInstance) {
      this.pageInstance = pageInstance;
    }

    public BigDecimal getSid() {
      return sid;
    }

    public void setSid(BigDecimal sid) {
      this.sid = sid;
    }

    public long getStartTime() {
      return startTime;
    }

    public void setStartTime(long startTime) {
      this.startTime = startTime;
    }

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public double getDuration() {
      return duration;
    }

    public void setDuration(double duration) {
      this.duration = duration;
    }

    public double getServerTime() {
      return serverTime;
    }

    public void setServerTime(double serverTime) {
      this.serverTime = serverTime;
    }

    public double getNetworkTime() {
      return networkTime;
    }

    public void setNetworkTime(double networkTime) {
      this.networkTime = networkTime;
    }

  }
