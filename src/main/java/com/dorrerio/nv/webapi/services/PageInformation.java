/*
 * Holds the figures computed for one page: its id and name, page views, a metric value and an
 * optimal value to compare it with, a slower-than-optimal percentage, a loss figure and a
 * RevenueGain. The fields are package-private, so code in this package can set them directly as
 * well as through the accessors. Every number starts at zero, and gain and pageName start null.
 */
package com.dorrerio.nv.webapi.services;

class PageInformation
{
  int pageid;
  double slowerOptimalPct;
  double optimalMetricValue = 0.0;
  double pageView;
  double raLoss;
  double metric; // txn time of page/ observed time of snapshot based on the metric selected
  RevenueGain gain;
  String pageName;

  public double getSlowerOptimalPct()
  {
    return slowerOptimalPct;
  }

  public void setSlowerOptimalPct(double slowerOptimalPct)
  {
    this.slowerOptimalPct = slowerOptimalPct;
  }

  public double getRaLoss()
  {
    return raLoss;
  }

  public void setRaLoss(double raLoss)
  {
    this.raLoss = raLoss;
  }

  public double getPageView()
  {
    return pageView;
  }

  public void setPageView(double pageView)
  {
    this.pageView = pageView;
  }

  public RevenueGain getGain()
  {
    return gain;
  }

  public void setGain(RevenueGain gain)
  {
    this.gain = gain;
  }


  public double getOptimalMetricValue()
  {
    return optimalMetricValue;
  }

  public void setOptimalMetricValue(double optimalMetricValue)
  {
    this.optimalMetricValue = optimalMetricValue;
  }


  public int getPageid()
  {
    return pageid;
  }

  public void setPageid(int pageid)
  {
    this.pageid = pageid;
  }


  public double getMetric()
  {
    return metric;
  }

  public void setMetric(double metric)
  {
    this.metric = metric;
  }
  
  public String getPageName()
    {
        return pageName;
    }
    
  public void setPageName(String pageName)
    {
        this.pageName = pageName;
    }
}
