/*
 * Holds the three revenue figures of the annual revenue answer; setters fill it and Gson
 * serializes it from its fields.
 */
package com.dorrerio.nv.webapi.services;

import java.math.BigDecimal;

/**
 * Annual revenue answer of NVAnnualRevenue: revenue of the trailing month, the opportunity of one
 * month and of a year; serialized with Gson.
 */
class RevenueCollection
{
  /**
   * BigDecimal keeps the amounts exact, and the JSON keys are these field names exactly as
   * spelled.
   */
  BigDecimal oneMonthTrailing;
  BigDecimal oneMonthOpporuntiy;
  BigDecimal annulOpporunity;

  public void setOneMonthTrailing(BigDecimal oneMonthTrailing)
  {
    this.oneMonthTrailing = oneMonthTrailing;
  }

  public void setOneMonthOpporuntiy(BigDecimal oneMonthOpporuntiy)
  {
    this.oneMonthOpporuntiy = oneMonthOpporuntiy;
  }

  public void setAnnulOpporunity(BigDecimal annulOpporunity)
  {
    this.annulOpporunity = annulOpporunity;
  }
}
