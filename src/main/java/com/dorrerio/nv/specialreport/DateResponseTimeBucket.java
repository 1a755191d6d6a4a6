/*
 * Holds the page and filter settings for this report and keeps them once execute runs. execute
 * calls super.execute, then casts the context to the nested FilterCriteria and stores it in
 * filters; a context of any other type makes the cast throw ClassCastException. Inside this class
 * the name FilterCriteria means the nested type, not the FilterCriteria taken by the
 * NVFilters-based reports. The only value execute returns is null.
 */
package com.dorrerio.nv.specialreport;

import java.util.List;

import org.json.simple.JSONArray;

/*
This class is used to represent the data into bucket as per date
*/
public class DateResponseTimeBucket extends NVSpecialReport
{
  //This is a structure to store the filter values
  public static class FilterCriteria
  {
    //This is a structure to store Page wise filter
    public static class PageDetails
    {
      /**
       * pageid is -1 until set; trend and goal both start at 5.
       */
      String pageName = null;
      int pageid = -1;
      double trend = 5;
      double goal = 5;

      public String getPageName()
      {
        return pageName;
      }
      public void setPageName(String pageName)
      {
        this.pageName = pageName;
      }
      public int getPageid()
      {
        return pageid;
      }
      public void setPageid(int pageid)
      {
        this.pageid = pageid;
      }
      public double getTrend()
      {
        return trend;
      }
      public void setTrend(double trend)
      {
        this.trend = trend;
      }
      public double getGoal()
      {
        return goal;
      }
      public void setGoal(double goal)
      {
        this.goal = goal;
      }
    }

    /**
     * channel, osid and browser start at -1, and the string filters stay null until their setters
     * run.
     */
    int channel = -1;
    String devicetype = null;
    String usersegment = null;
    String location = null;
    /**
     * OS has a getter but no setter here; because it is package-private, it can only be assigned
     * directly from within this package.
     */
    String OS = null;
    int osid = -1;
    int browser = -1;
    String bucketMode = null;   //This is daily, weekly and monthly filter
    public int getBucketCounts() {
      return bucketCounts;
    }
    public void setBucketCounts(int bucketCounts) {
      this.bucketCounts = bucketCounts;
    }

    int bucketCounts = 0;   //This is the day count for daily filter and Hourly filter
    String navType = null;  //This is the filter type - apdex, ninety-third and average
    List<PageDetails> page;  //This is a list page level details

    public String getBucketMode() {
      return bucketMode;
    }
    public void setBucketMode(String bucketMode) {
      this.bucketMode = bucketMode;
    }
    public String getnavType() {
      return navType;
    }
    public void setnavType(String navType) {
      this.navType = navType;
    }

    boolean silver = false;
    /**
     * Stays TimeToLoad when setMetric is never called.
     */
    DateMetrics metric = DateMetrics.TimeToLoad;

    public DateMetrics getMetric()
    {
      return metric;
    }
    public void setMetric(DateMetrics metric)
    {
      this.metric = metric;
    }
    public int getChannel()
    {
      return channel;
    }
    public void setChannel(int channel)
    {
      this.channel = channel;
    }
    public String getDevicetype()
    {
      return devicetype;
    }
    public void setDevicetype(String devicetype)
    {
      this.devicetype = devicetype;
    }
    public String getUsersegment()
    {
      return usersegment;
    }
    public void setUsersegment(String usersegment)
    {
      this.usersegment = usersegment;
    }
    public String getLocation()
    {
      return location;
    }
    public void setLocation(String location)
    {
      this.location = location;
    }
    public String getOS()
    {
      return OS;
    }
    public int getOsid()
    {
      return osid;
    }
    public void setOsid(int osid)
    {
      this.osid = osid;
    }
    public boolean isSilver()
    {
      return silver;
    }
    public void setSilver(boolean silver)
    {
      this.silver = silver;
    }
    public int getBrowser()
    {
      return browser;
    }
    public void setBrowser(int browser)
    {
      this.browser = browser;
    }
    public List<PageDetails> getPage()
    {
      return page;
    }
    public void setPage(List<PageDetails> page)
    {
      this.page = page;
    }
  }

  private boolean validateFilters() 
  {
    return true;
  }
  FilterCriteria filters;
  enum DateMetrics 
  {
    DomComplete, TimeToLoad, FirstByteTime, PerceivedRenderTime, DomInteractiveTime
  }

  @Override
  public JSONArray execute(String startTime, String endTime, Object context){
    super.execute(startTime, endTime, context);    
    filters = (FilterCriteria) context;

    return null;
  }
}
