/*
 * Holds the exit side of a page's funnel: the total exit count, the exit pages as BPPageDTO
 * entries, and a list of exit-page events, all written by Gson under their annotated keys. The
 * constructor only logs when debugLog is positive and keeps neither argument, so the exit page
 * name must be set separately through its setter.
 */
package com.dorrerio.nv.bp;

import com.dorrerio.nv.util.Log;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class BPPageExitCounts implements Serializable{

  private static final long serialVersionUID = 4105124162121838806L;

  @SerializedName("pageName")
  private String exitPageName = null;
  
  @SerializedName("TotalExitCount")
  private long totalExitCounts = 0;
  
  @SerializedName("BPExitPageEvents")
  private ArrayList<BPIconCountDTO> bpExitPageEvents;
   
   
  public ArrayList<BPIconCountDTO> getBpExitPageEvents() {
        return bpExitPageEvents;
    }

    public void setBpExitPageEvents(ArrayList<BPIconCountDTO> bpExitPageEvents) {
        this.bpExitPageEvents = bpExitPageEvents;
    }
    
    @SerializedName("ExitDetails")
  private ArrayList<BPPageDTO> exitBPPageList = new ArrayList<BPPageDTO>();
  
  public BPPageExitCounts(int debugLog, String bpPageName){
    if(debugLog > 0){
      Log.debugLogAlways("BPPageExitCounts", "constructor:", "", "", "method called, bpPageName =" + bpPageName);
    }
  }

  public String getExitPageName() {
    return exitPageName;
  }

  public void setExitPageName(String exitPageName) {
    this.exitPageName = exitPageName;
  }

  public long getTotalExitCounts() {
    return totalExitCounts;
  }

  public void setTotalExitCounts(long totalExitCounts) {
    this.totalExitCounts = totalExitCounts;
  }

  public ArrayList<BPPageDTO> getExitBPPageList() {
    return exitBPPageList;
  }

  public void setExitBPPageList(ArrayList<BPPageDTO> exitBPPageList) {
    this.exitBPPageList = exitBPPageList;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // The exit-page events list and the page name are not part of this text.
    sb.append("Total Exit Counts = ").append(totalExitCounts).append(", Page Details = ").append(exitBPPageList) ;
    return sb.toString();
  }
  
}
