package com.dorrerio.tsdb.dto.data;

import com.dorrerio.tsdb.dto.common.MeasureCtx;
import com.dorrerio.tsdb.dto.common.SubjectContext;

/**
 * Part of the time-series store stand-in (see TSDBAdapter): one series of a reply, for one
 * subject and measure: per slot the average of its samples (-1 for a slot without samples) and
 * their count, the store's native sample interval in seconds, and the summary over the range.
 */
public class ResponseMetricData
{
  private SubjectContext subject;
  private MeasureCtx measure;
  private double[] avg;
  private double[] count;
  private int nativeFreq;
  private SummaryData summary;

  public ResponseMetricData(SubjectContext subject, MeasureCtx measure, double[] avg, double[] count, int nativeFreq, SummaryData summary)
  {
    this.subject = subject;
    this.measure = measure;
    this.avg = avg;
    this.count = count;
    this.nativeFreq = nativeFreq;
    this.summary = summary;
  }

  public SubjectContext getSubject() { return subject; }
  public MeasureCtx getMeasure() { return measure; }
  public double[] getAvg() { return avg; }
  public double[] getCount() { return count; }
  public int getNativeFreq() { return nativeFreq; }
  public SummaryData getSummary() { return summary; }
}
