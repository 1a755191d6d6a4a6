package com.dorrerio.tsdb.dto.data;

/**
 * Part of the time-series store stand-in (see TSDBAdapter): the summary of one series over the
 * whole range: the number of samples, their sum and their average (-1 when there are none).
 */
public class SummaryData
{
  private double avg;
  private double count;
  private double sum;

  public SummaryData(double avg, double count, double sum)
  {
    this.avg = avg;
    this.count = count;
    this.sum = sum;
  }

  public double getAvg() { return avg; }
  public double getCount() { return count; }
  public double getSum() { return sum; }
}
