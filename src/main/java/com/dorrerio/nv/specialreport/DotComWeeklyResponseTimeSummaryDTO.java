package com.dorrerio.nv.specialreport;

/**
 * Holds one page's name, eight weekly bucket values, baseline and goal.
 */
class DotComWeeklyResponseTimeSummaryDTO {

  String PageName;
  Double[] WeeklyBucketValues= new Double[8];
  Double Baseline;
  Double Goal;
}
