/*
 * Holds one entry page's name and its entry count as a serializable record whose natural order is
 * by count.
 */
package com.dorrerio.nv.bp;

import java.io.Serializable;

public class BPEntryPageDTO implements Serializable, Comparable
{
  private static final long serialVersionUID = -4913860078596336183L;
  private String pageName = null;
  private long entryCount = 0;

  public BPEntryPageDTO(long entryCount, String pageName)
  {
    this.entryCount = entryCount;
    this.pageName = pageName;
  }

  public long getEntryCount()
  {
    return entryCount;
  }

  public void setEntryCount(long entryCount)
  {
    this.entryCount = entryCount;
  }

  public String getPageName()
  {
    return pageName;
  }

  public void setPageName(String pageName)
  {
    this.pageName = pageName;
  }
  
  @Override
  public int compareTo(Object o)
  {
    // The signs are reversed, so sorting gives descending count, e.g. counts 5, 9, 2 sort to 9, 5,
    // 2; equal counts compare as 0 whatever the page names.
    long recordEntryCount = ((BPEntryPageDTO)o).getEntryCount();
    if(entryCount < recordEntryCount)
      return 1;
    else if(entryCount > recordEntryCount)
      return -1;
    else
      return 0; 
  }
}
