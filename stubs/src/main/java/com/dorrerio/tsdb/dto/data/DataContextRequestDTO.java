package com.dorrerio.tsdb.dto.data;

import com.dorrerio.tsdb.dto.common.Duration;

/**
 * Part of the time-series store stand-in (see TSDBAdapter): a data request. tr (test run), the
 * client, application and data-filter ids are carried as the callers send them; the stand-in
 * answers from its one sample folder and reads the operation type, graphs and duration.
 */
public class DataContextRequestDTO
{
  private int tr;
  private int opType;
  private int clientId;
  private int appId;
  private Cctx cctx;
  private Duration duration;
  private int[] dataFilter;
  private DataContext dataCtx;

  public void setTr(int tr) { this.tr = tr; }
  public int getOpType() { return opType; }
  public void setOpType(int opType) { this.opType = opType; }
  public void setClientId(int clientId) { this.clientId = clientId; }
  public void setAppId(int appId) { this.appId = appId; }
  public void setCctx(Cctx cctx) { this.cctx = cctx; }
  public Duration getDuration() { return duration; }
  public void setDuration(Duration duration) { this.duration = duration; }
  public void setDataFilter(int[] dataFilter) { this.dataFilter = dataFilter; }
  public DataContext getDataCtx() { return dataCtx; }
  public void setDataCtx(DataContext dataCtx) { this.dataCtx = dataCtx; }
}
