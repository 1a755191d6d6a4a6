/*
 * Defines the filter settings for the page response time bucket report as a nested bean,
 * FilterCriteria with its per-page PageDetails, plus a report class that receives them through
 * execute. execute runs the base class's execute first, then casts config to FilterCriteria and
 * stores it in filters, and returns null rather than any data.
 */
package com.dorrerio.nv.specialreport;

import java.util.List;

import org.json.simple.JSONArray;

public class PageResponseTimeBucketReport extends NVSpecialReport
{
  /**
   * The metric choice for the report; FilterCriteria defaults to PageLoadTime.
   */
  enum PageMetrics {PageLoadTime, DomLoadTime};

  public static class FilterCriteria
  {
    /**
     * Describes one page to report on. A pageid of -1 means no specific page, and baseline and
     * goal both default to 5.0.
     */
    public static class PageDetails
    {
      String pageName = null;
      int pageid = -1;
      double baseline = 5.0;
      double goal = 5.0;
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
      public double getBaseline()
      {
        return baseline;
      }
      public void setBaseline(double baseline)
      {
        this.baseline = baseline;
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
     * -1 for int fields and null for string fields mark a filter as not set.
     */
    int channel = -1;
    String devicetype = null;
    int browser = -1;
    String usersegment = null;
    String location = null;
    String OS = null;
    int osid = -1;
    /**
     * Holds no list until setPage is called.
     */
    List<PageDetails> page;
    boolean silver = false;
    PageMetrics metric = PageMetrics.PageLoadTime;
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
    public int getBrowser()
    {
      return browser;
    }
    public void setBrowser(int browser)
    {
      this.browser = browser;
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
    public List<PageDetails> getPage()
    {
      return page;
    }
    public void setPage(List<PageDetails> page)
    {
      this.page = page;
    }
    public PageMetrics getMetric()
    {
      return metric;
    }
    public void setMetric(PageMetrics metric)
    {
      this.metric = metric;
    }
    
  }
  FilterCriteria filters;

  /**
   * Accepts every filter set, because it performs no checks.
   */
  private boolean validateFilters()
  {
    return true;
  }

  @Override
   public JSONArray execute(String start, String end, Object config)
  {
    JSONArray json = null;
    super.execute(start, end, config);
    // The cast throws ClassCastException when config is not a FilterCriteria; it runs after
    // super.execute, so the base class sees config before filters is assigned.
    filters = (FilterCriteria)config;
    
    // json is never assigned, so callers always receive null.
    return json;
  }
}
