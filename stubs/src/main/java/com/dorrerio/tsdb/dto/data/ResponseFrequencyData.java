package com.dorrerio.tsdb.dto.data;

import java.util.List;

/**
 * Part of the time-series store stand-in (see TSDBAdapter): the series of a reply that share one
 * interval (tsDetail) and the series themselves.
 */
public class ResponseFrequencyData
{
  private TsDetail tsDetail;
  private List<ResponseMetricData> data;

  public ResponseFrequencyData(TsDetail tsDetail, List<ResponseMetricData> data)
  {
    this.tsDetail = tsDetail;
    this.data = data;
  }

  public TsDetail getTsDetail() { return tsDetail; }
  public List<ResponseMetricData> getData() { return data; }
}
