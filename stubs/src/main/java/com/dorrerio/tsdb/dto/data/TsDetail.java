package com.dorrerio.tsdb.dto.data;

/**
 * Part of the time-series store stand-in (see TSDBAdapter): the time axis of a group of series:
 * the first slot's start (epoch ms), the slot length in seconds and the number of slots.
 */
public class TsDetail
{
  private long st;
  private int frequency;
  private int count;

  public TsDetail(long st, int frequency, int count)
  {
    this.st = st;
    this.frequency = frequency;
    this.count = count;
  }

  public int getFrequency() { return frequency; }
}
