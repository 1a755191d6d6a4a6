/*
 * Abstract base for the dashboard drill-down builders. It keeps a graph's time window, vector,
 * group id and hierarchy in protected fields that subclasses read when they build a report URL.
 * The subclasses override getDrilldownUrl with their own filtering.
 */
package com.dorrerio.nv.db;

import com.google.gson.JsonObject;

import javax.servlet.http.HttpSession;

public abstract class NVDashboardDrillDown {
  protected long startTime;
  protected long endTime;
  protected boolean onlineMode;
  protected  String vectorName;
  /**
   * Crash and feedback builders pass null here.
   */
  protected String vectorMetaData;
  protected int groupId;
  protected String graphName;
  protected String hierarchicalName;
  protected String groupName;
  protected String graphId;
  protected String testRun;
  protected String filtertypeobj; 
  protected String timezoneflag;
  static String className="NVDashboardDrillDown";
  HttpSession session=null;
  /**
   * The base getDrilldownUrl forwards to this field; the shown subclasses override that method.
   */
  NVDashboardDrillDown target=null;
  
  public NVDashboardDrillDown(HttpSession session,long startTime,long endTime,boolean onlineMode,String vectorName,String groupId,String graphName,String hierarchicalName,String groupName,String graphId,String testRun,String filtertypeobj,String vectorMetaData,String timezoneflag){
    this.startTime=startTime;
    this.endTime=endTime;
    this.onlineMode=onlineMode;
    this.vectorName=vectorName;
    // The group id arrives as text, and parseInt throws NumberFormatException if it is null or not
    // a decimal integer.
    this.groupId=Integer.parseInt(groupId);
    this.graphName=graphName;
    this.hierarchicalName=hierarchicalName;
    this.groupName=groupName;
    this.graphId=graphId;
    this.testRun=testRun;
    this.session = session;
    this.filtertypeobj = filtertypeobj;
    this.vectorMetaData = vectorMetaData;
    this.timezoneflag=timezoneflag;
   	String[] menufield = hierarchicalName != null ? hierarchicalName.split(">") : new String[0];
  }
  
  public String getDrilldownUrl(JsonObject object){
	  return target.getDrilldownUrl(object);
  }
  
  
}
