/*
 * Holds the totals and the page list of the revenue answer, filled through setters and written out
 * by Gson from its fields.
 */
package com.dorrerio.nv.webapi.services;

import java.util.ArrayList;

/**
 * Revenue answer of NVRevenueDataStats: total revenue, total page views and the per-page
 * information; serialized with Gson.
 */
class RevenueDataCollection
{
  double totalRevenue;
  double totalpageviews;
  ArrayList<PageInformation> pages;

  public void setTotalRevenue(double totalRevenue)
  {
    this.totalRevenue = totalRevenue;
  }

  public void setTotalpageviews(double totalpageviews)
  {
    this.totalpageviews = totalpageviews;
  }

  /**
   * Keeps the caller's list itself, so later changes to that list show up in the JSON.
   */
  public void setPages(ArrayList<PageInformation> pages)
  {
    this.pages = pages;
  }
}
