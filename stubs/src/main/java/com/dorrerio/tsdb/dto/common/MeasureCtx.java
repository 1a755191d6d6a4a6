package com.dorrerio.tsdb.dto.common;

/**
 * Part of the time-series store stand-in (see TSDBAdapter): a measure, that is a metric
 * (metric, metricId) of a measure group (mg, mgId), with its group type. The store selects
 * samples by mgId and metricId; the names are carried back in the reply.
 */
public class MeasureCtx
{
  private String mgType;
  private int mgTypeId;
  private String mg;
  private int mgId;
  private String metric;
  private int metricId;
  private short showTogether;

  public void setMgType(String mgType) { this.mgType = mgType; }
  public void setMgTypeId(int mgTypeId) { this.mgTypeId = mgTypeId; }
  public void setMg(String mg) { this.mg = mg; }
  public int getMgId() { return mgId; }
  public void setMgId(int mgId) { this.mgId = mgId; }
  public void setMetric(String metric) { this.metric = metric; }
  public int getMetricId() { return metricId; }
  public void setMetricId(int metricId) { this.metricId = metricId; }
  public void setShowTogether(short showTogether) { this.showTogether = showTogether; }
}
