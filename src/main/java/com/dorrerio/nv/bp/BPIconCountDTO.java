/*
 * Holds one named event with its count and icon path; only the count takes part in ordering, while
 * name and icon are carried for display and toString.
 */
package com.dorrerio.nv.bp;

import java.io.Serializable;

/**
 * An event of a BP page (exit, session-exit or transit event) with its count and the path of its
 * icon. Orders by count with higher counts first, as BPPageDTO and BPEntryPageDTO do.
 */
public class BPIconCountDTO implements Serializable, Comparable
{
  private static final long serialVersionUID = 2871548837734655172L;
  private String name = null;
  private long count = 0;
  private String icon = null;

  public BPIconCountDTO(String name, long count, String icon)
  {
    this.name = name;
    this.count = count;
    this.icon = icon;
  }

  public long getCount()
  {
    return count;
  }

  @Override
  public String toString()
  {
    return "name = " + name + ", count = " + count + ", icon = " + icon;
  }

  /**
   * Reversed comparison: counts 5 and 3 give -1, so 5 sorts first; a non-BPIconCountDTO argument
   * throws ClassCastException.
   */
  @Override
  public int compareTo(Object o)
  {
    long otherCount = ((BPIconCountDTO)o).getCount();
    if(count < otherCount)
      return 1;
    else if(count > otherCount)
      return -1;
    else
      return 0;
  }
}
