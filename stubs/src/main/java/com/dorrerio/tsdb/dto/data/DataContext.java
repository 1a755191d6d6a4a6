package com.dorrerio.tsdb.dto.data;

/**
 * Part of the time-series store stand-in (see TSDBAdapter): the graphs a data request asks for,
 * one GraphContext (subject and measure) each.
 */
public class DataContext
{
  private GraphContext[] gCtx;

  public GraphContext[] getgCtx() { return gCtx; }
  public void setgCtx(GraphContext[] gCtx) { this.gCtx = gCtx; }
}
