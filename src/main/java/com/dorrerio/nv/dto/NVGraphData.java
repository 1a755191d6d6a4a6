/*
 * Holder read through getCount and getTags; the tags array is stored as passed, not copied, so a
 * caller changing it changes this object.
 */
package com.dorrerio.nv.dto;

/**
 * One series of a TSDB reply as the business-process services keep it: the subject name, its
 * ">"-separated parts and the rounded sum of its samples.
 */
public class NVGraphData
{
  private String name;
  private String[] tags;
  private long count;

  public NVGraphData(String name, String[] tags, long count)
  {
    this.name = name;
    this.tags = tags;
    this.count = count;
  }

  public long getCount()
  {
    return count;
  }

  public String[] getTags()
  {
    return tags;
  }
}
