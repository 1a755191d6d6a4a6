package com.dorrerio.nv.specialreport;

/**
 * Same shape: a page name, eight weekly bucket values, baseline and goal.
 */
class DotComWeeklyResponseTimeSummaryHardDTO {


  String PageName;
  Double[] WeeklyBucketValues= new Double[8];
  Double Baseline;
  Double Goal;
}
