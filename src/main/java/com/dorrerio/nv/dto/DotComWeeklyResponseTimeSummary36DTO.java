/*
 * Holds one page's row: name, goal, baseline, bucket values and average.
 */
package com.dorrerio.nv.dto;

class DotComWeeklyResponseTimeSummary36DTO {
	Double[] WeeklyBucketValues = new Double[24 * 7 + 1];
	String PageName;
	Double Baseline;
	Double Goal;
}
