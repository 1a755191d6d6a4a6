package com.dorrerio.tsdb.dto.data;

import java.util.List;

/**
 * Part of the time-series store stand-in (see TSDBAdapter): the series of a reply, grouped by
 * their interval. The stand-in returns every series at the one interval of the request, so the
 * list has one entry.
 */
public class ResponseGraphData
{
  private List<ResponseFrequencyData> mFrequency;

  public ResponseGraphData(List<ResponseFrequencyData> mFrequency) { this.mFrequency = mFrequency; }

  public List<ResponseFrequencyData> getMFrequency() { return mFrequency; }
}
