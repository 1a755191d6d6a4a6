package com.dorrerio.tsdb.dto.common;

/**
 * Part of the time-series store stand-in (see TSDBAdapter): one tag of a subject. In a request
 * mode 1 asks for samples whose tag key has exactly this value and mode 2 for every value of the
 * key, one series each. In a reply the tag holds the series' value and sName the series' name,
 * the values of all its tags joined with ">" in the order requested.
 */
public class SubjectTags
{
  private String key;
  private String value;
  private short mode;
  private String sName;

  public String getKey() { return key; }
  public void setKey(String key) { this.key = key; }
  public String getValue() { return value; }
  public void setValue(String value) { this.value = value; }
  public short getMode() { return mode; }
  public void setMode(short mode) { this.mode = mode; }
  public String getsName() { return sName; }
  public void setsName(String sName) { this.sName = sName; }
}
