/*
 * Carries one row of a ranked report: a rank, location labels, a value, weekly totals, count
 * statistics and exit rates. It is a plain mutable bean whose getters and setters copy one field
 * each, with no validation or computation. Figures such as totals, averages and rates must
 * therefore arrive already computed by the caller. Unlike NVSessionsDTO, it does not implement
 * Serializable.
 */
package com.dorrerio.nv.dto;

public class NVStandardReportDTO
{
  /**
   * Set by the caller; nothing here checks that ranks are unique or contiguous. An unset rank
   * reads 0.
   */
  private int rank; 
  private String store;
  private String city;
  private String state;
  private String region;
  private String distName;
  private double value;
  private double totalThisWeek;
  private double totalLastWeek;
  private long totalCount;
  private double avgCount;
  private long baseCountMin;
  private long baseCountAvg;
  private long baseCountMax;
  /**
   * baseUnkCount (a long) and baseUnCount (a double) are separate fields with similar names.
   * Setting one leaves the other unchanged.
   */
  private long baseUnkCount;
  private double baseUnCount;
  private long baseFirstCount;
  private double baseFirstAvg;
  /**
   * Both exit rates are stored exactly as given, and nothing limits them to a range such as 0 to 1
   * or 0 to 100.
   */
  private double shopingBagExitRate;
  private double checkoutExitRate;
  /**
   * Held as a double, so a whole-number total such as 120 comes back from getTotalSession as
   * 120.0.
   */
  private double totalSession;
   
  public String getCity()
  {
    return city;
  }
  public void setCity(String city)
  {
    this.city = city;
  }
  public String getState()
  {
    return state;
  }
  public void setState(String state)
  {
    this.state = state;
  }
  public String getRegion()
  {
    return region;
  }
  public void setRegion(String region)
  {
    this.region = region;
  }
  public String getDistName()
  {
    return distName;
  }
  public void setDistName(String distName)
  {
    this.distName = distName;
  }
  public double getValue()
  {
    return value;
  }
  public void setValue(double value)
  {
    this.value = value;
  }
  public int getRank()
  {
    return rank;
  }
  public void setRank(int rank)
  {
    this.rank = rank;
  }
  public String getStore()
  {
    return store;
  }
  public void setStore(String store)
  {
    this.store = store;
  }
  public double getTotalThisWeek()
  {
    return totalThisWeek;
  }
  public void setTotalThisWeek(double totalThisWeek)
  {
    this.totalThisWeek = totalThisWeek;
  }
  public double getTotalLastWeek()
  {
    return totalLastWeek;
  }
  public void setTotalLastWeek(double totalLastWeek)
  {
    this.totalLastWeek = totalLastWeek;
  }
  public long getTotalCount()
  {
    return totalCount;
  }
  public void setTotalCount(long totalCount)
  {
    this.totalCount = totalCount;
  }
  public double getAvgCount()
  {
    return avgCount;
  }
  public void setAvgCount(double avgCount)
  {
    this.avgCount = avgCount;
  }
  public long getBaseCountMin()
  {
    return baseCountMin;
  }
  public void setBaseCountMin(long baseCountMin)
  {
    this.baseCountMin = baseCountMin;
  }
  public long getBaseCountAvg()
  {
    return baseCountAvg;
  }
  /**
   * avgCount is a double but baseCountAvg is a long, so Java will not pass a double here
   * implicitly. A caller holding an average of 7.6 must cast it, which truncates it to 7.
   */
  public void setBaseCountAvg(long baseCountAvg)
  {
    this.baseCountAvg = baseCountAvg;
  }
  public long getBaseCountMax()
  {
    return baseCountMax;
  }
  public void setBaseCountMax(long baseCountMax)
  {
    this.baseCountMax = baseCountMax;
  }
  public long getBaseUnkCount()
  {
    return baseUnkCount;
  }
  public void setBaseUnkCount(long baseUnkCount)
  {
    this.baseUnkCount = baseUnkCount;
  }
  public double getBaseUnCount()
  {
    return baseUnCount;
  }
  public void setBaseUnCount(double baseUnCount)
  {
    this.baseUnCount = baseUnCount;
  }
  public long getBaseFirstCount()
  {
    return baseFirstCount;
  }
  public void setBaseFirstCount(long baseFirstCount)
  {
    this.baseFirstCount = baseFirstCount;
  }
  public double getBaseFirstAvg()
  {
    return baseFirstAvg;
  }
  public void setBaseFirstAvg(double baseFirstAvg)
  {
    this.baseFirstAvg = baseFirstAvg;
  }
  
  public double getShopingBagExitRate()
  {
    return shopingBagExitRate;
  }
  public void setShopingBagExitRate(double shopingBagExitRate)
  {
    this.shopingBagExitRate = shopingBagExitRate;
  }
  public double getCheckoutExitRate()
  {
    return checkoutExitRate;
  }
  public void setCheckoutExitRate(double checkoutExitRate)
  {
    this.checkoutExitRate = checkoutExitRate;
  }
  public double getTotalSession()
  {
    return totalSession;
  }
  public void setTotalSession(double totalSession)
  {
    this.totalSession = totalSession;
  }
  
}
