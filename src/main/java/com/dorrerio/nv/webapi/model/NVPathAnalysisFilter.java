/*
 * Mutable filter for a path analysis request: string dimensions for browser, location, referrer,
 * OS and device, plus a dimension type, a page id, a threshold and a last-time flag. parseDimVal
 * copies one of the dimension strings into dimval, so callers set the dimension fields first and
 * call it before reading getDimVal.
 */
package com.dorrerio.nv.webapi.model;

public class NVPathAnalysisFilter {
  private  String browsers  =null;
  private String locations =null;
  private  String userSegments  =null;
  private  String channels  =null;
  private  String referrel  =null;
  private  String devices  =null;
  private  String platform  =null;
  private String dimval =null;

  private int dimType;
  private int pages;
  /**
   * Threshold starts at 25 rather than 0 unless setThreshold replaces it.
   */
  private int threshold = 25;
  private boolean lastTime =false;

  public NVPathAnalysisFilter() {
  }

  public String getBrowser(){
    return browsers;
  }

  public void setBrowser(String browsers){
    this.browsers = browsers;
  }
  
  public String getLocation(){
    return locations;
  }

  public void setLocation(String locations){
    this.locations = locations;
  }

  public  String getUserSegment(){
    return userSegments;
  }

  public  void setUserSegment( String userSegments){
    this.userSegments = userSegments;
  }

  public  String getChannel(){
    return channels;
  }

  public void setChannel(String channels){
    this.channels = channels;
  }

  public  String getReferrel(){
    return referrel;
  }

  public  void setReferrel( String referrel){
    this.referrel = referrel;
  }

  public  String getOs(){
    return platform;
  }
  /**
   * The os accessors write and read the platform field; there is no separate os field.
   */
  public  void setOs( String os){
    this.platform  = os ;
  }

  public  String getDevice(){
    return devices;
  }
  public  void setDevice( String devices){
    this.devices = devices;
  }

  public int getDimType(){
    return dimType;
  }

  public void setDimType( int dimType){
    this.dimType = dimType;
  }
  
  public void setDimVal(String dimval){
    this.dimval = dimval;
  }
  public String getDimVal(){
    return dimval;
  }

  public int getPageId(){
    return pages;
  }

  public void setPageId( int pages){
    this.pages = pages;
  }

  public int getThreshold(){
    return threshold;
  }

  public void setThreshold( int threshold){
    this.threshold = threshold;
  }

  /**
   * Later checks overwrite earlier ones, so the last non-null value in the order browser,
   * location, referrel, OS, device wins: with browser and device both set, dimval ends as the
   * device value. User segment and channel are never copied, and if all five are null dimval keeps
   * its old value.
   */
  public void parseDimVal() {
     if(getBrowser()!=null)this.setDimVal(getBrowser());
     if(getLocation()!=null)this.setDimVal(getLocation());
    if(getReferrel()!=null)this.setDimVal(getReferrel());
    if(getOs()!=null)this.setDimVal(getOs());
    if(getDevice()!=null)this.setDimVal(getDevice());

  }

   public boolean isLastTime() {
    return lastTime;
  }

  public void setLastTime( boolean lastTime) {
    this.lastTime = lastTime;
  }
}
