/*
 * Serializable record of one breadcrumb entry: an id and label, a URL name, the paging, time range
 * and filter strings in force, a cached result array, feedback data and a page instance. Fields
 * start at sentinel values: -1 for ints, "" for strings, false for the cache flag and null for
 * arrays.
 */
package com.dorrerio.nv.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class NVBreadCrumbs implements Serializable{

  /**
   * Fixed identity for Java serialization; changing it makes earlier serialized instances fail to
   * read back with InvalidClassException.
   */
  public static final long serialVersionUID = 1L;
  
    private int breadCrumbId = -1;
    private String breadCrumbLabel = "";
    private String URLName = "";
    /**
     * With no setter for this list, changes go through the live list returned by
     * getBreadCrumbList.
     */
    private ArrayList<String> breadCrumbList = new ArrayList<String>();
    /**
     * Paging, time-range and count values are all kept as strings, so any numeric parsing falls to
     * whoever reads them.
     */
    private String limit = "";
    private String offset = "";
    private String startTime = "";
    private String endTime = "";
    private String filterName = "";
    private String activeSessionsCount = "";
    private String strFilterCriteria = "";
    /**
     * The accessors are named isFromCache and setFromCache, so bean tooling sees this as a
     * property called fromCache.
     */
    private boolean isFromCache = false;
    /**
     * An Object[] field is serialized element by element, so every element must itself be
     * Serializable or writing the crumb throws NotSerializableException.
     */
    private Object[] nvResult = null;
    private String[] nvFeedBackData = null;
    private int pageInstance = -1;
    
    public String getLimit() {
        return limit;
    }
    public void setLimit(String limit) {
        this.limit = limit;
    }
    public String getOffset() {
        return offset;
    }
    public void setOffset(String offset) {
        this.offset = offset;
    }
    public String getStartTime() {
        return startTime;
    }
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
    public String getEndTime() {
        return endTime;
    }
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
    public String getFilterName() {
        return filterName;
    }
    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }
    public String getActiveSessionsCount() {
        return activeSessionsCount;
    }
    public void setActiveSessionsCount(String activeSessionCount) {
        this.activeSessionsCount = activeSessionCount;
    }
    public int getBreadCrumbId() {
        return breadCrumbId;
    }
    public void setBreadCrumbId(int breadCrumbId) {
        this.breadCrumbId = breadCrumbId;
    }
    public String getBreadCrumbLabel() {
        return breadCrumbLabel;
    }
    public void setBreadCrumbLabel(String breadCrumbLabel) {
        this.breadCrumbLabel = breadCrumbLabel;
    }
    public ArrayList<String> getBreadCrumbList() {
        return breadCrumbList;
    }
  
    public String getURLName() {
        return URLName;
    }
    public void setURLName(String URLName) {
        this.URLName = URLName;
    }
  
    public boolean isFromCache() {
      return isFromCache;
    }
    public void setFromCache(boolean isFromCache) {
        this.isFromCache = isFromCache;
    }
    public Object[] getNvResult() {
        return nvResult;
    }
    public void setNvResult(Object[] nvResult) {
        this.nvResult = nvResult;
    }
    public String getStrFilterCriteria() {
      return strFilterCriteria;
    }
    public void setStrFilterCriteria(String strFilterCriteria) {
        this.strFilterCriteria = strFilterCriteria;
    }
    
    public int getPageInstance() {
        return pageInstance;
    }
    public void setPageInstance(int pageInstance) {
        this.pageInstance = pageInstance;
    }
    public String[] getNvFeedBackData() {
        return nvFeedBackData;
    }
    public void setNvFeedBackData(String[] nvFeedBackData) {
        this.nvFeedBackData = nvFeedBackData;
    }
}
