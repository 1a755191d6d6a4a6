/*
 * Accumulates positive (merge) or non-negative (mergeOnZero) samples, optionally weighted by a
 * multiplier, into a sum held in avg and a count. setAvg then turns the sum into an integer mean.
 */
package com.dorrerio.nv.util;

public class TimingInfo 
{
  public long count = 0;  
  public long avg = 0;

  public void merge(long value) 
  {
    if(value > 0)
    {
      avg += value;
      count += 1;
    }  
  }
  
  public void merge(long value, int multiplier) 
  {
    if(value > 0)
    {
      avg += value * multiplier;
      count += multiplier;
    }  
  }
  
  // Like merge, but zero values are counted as well; negative values are discarded
  public void mergeOnZero(long value, int multiplier) 
  {
    if(value >= 0)
    {
      avg += value * multiplier;
      count += multiplier;
    } 
  }
  
  public void mergeOnZero(long value) 
  {
    if(value >= 0)
    {
      avg += value; 
      count += 1;
    } 
  }
  
  /**
   * E.g. merge(10) and merge(20, 3) give 70 over 4, so avg becomes 17; calling it twice divides
   * again.
   */
  public void setAvg() 
  {
    if(count > 0)
      avg = avg / count;
  }
} //class TimingInfo
