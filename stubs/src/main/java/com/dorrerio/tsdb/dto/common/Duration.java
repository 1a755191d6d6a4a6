package com.dorrerio.tsdb.dto.common;

/**
 * Part of the time-series store stand-in (see TSDBAdapter): the time range of a data request,
 * st and et in epoch milliseconds, viewBy the interval of the returned series in seconds (0 = the
 * store's native interval) and preset the range's name ("SPECIFIED_<st>_<et>").
 */
public class Duration
{
  private long st;
  private long et;
  private int viewBy;
  private String preset;

  public long getSt() { return st; }
  public void setSt(long st) { this.st = st; }
  public long getEt() { return et; }
  public void setEt(long et) { this.et = et; }
  public int getViewBy() { return viewBy; }
  public void setViewBy(int viewBy) { this.viewBy = viewBy; }
  public void setPreset(String preset) { this.preset = preset; }
}
