package com.dorrerio.nv.dto;

class DotComWeeklyResponseTimeSummaryDTO {

	Double[] WeeklyBucketValues;// one value per bucket, the last one is the average
	String PageName;
	Double Goal;
	Double Baseline;

	public DotComWeeklyResponseTimeSummaryDTO() {
		// Holds one page's row; the array entries start null until a caller fills them.
		WeeklyBucketValues = new Double[169];
		
	}
}
