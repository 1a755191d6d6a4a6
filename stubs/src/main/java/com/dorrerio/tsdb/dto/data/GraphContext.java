package com.dorrerio.tsdb.dto.data;

import com.dorrerio.tsdb.dto.common.MeasureCtx;
import com.dorrerio.tsdb.dto.common.SubjectContext;

/**
 * Part of the time-series store stand-in (see TSDBAdapter): one requested graph, the samples of a
 * subject for one measure. glbMetricId is sent as "-1" and not read.
 */
public class GraphContext
{
  private SubjectContext subject;
  private MeasureCtx measure;
  private String glbMetricId;

  public SubjectContext getSubject() { return subject; }
  public void setSubject(SubjectContext subject) { this.subject = subject; }
  public MeasureCtx getMeasure() { return measure; }
  public void setMeasure(MeasureCtx measure) { this.measure = measure; }
  public void setGlbMetricId(String glbMetricId) { this.glbMetricId = glbMetricId; }
}
