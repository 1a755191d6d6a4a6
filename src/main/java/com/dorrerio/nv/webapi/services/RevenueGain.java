/*
 * Holds a page's revenue gain at one, two and three seconds faster; Gson writes the three fields
 * as keys of that page's entry.
 */
package com.dorrerio.nv.webapi.services;

/**
 * Revenue a page would gain if it were 1, 2 or 3 seconds faster; serialized with Gson inside
 * PageInformation.
 */
class RevenueGain
{
  double revenueGain1s;
  double revenueGain2s;
  double revenueGain3s;

  public void setRevenueGain1s(double revenueGain1s)
  {
    this.revenueGain1s = revenueGain1s;
  }

  public void setRevenueGain2s(double revenueGain2s)
  {
    this.revenueGain2s = revenueGain2s;
  }

  public void setRevenueGain3s(double revenueGain3s)
  {
    this.revenueGain3s = revenueGain3s;
  }
}
