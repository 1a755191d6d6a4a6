package com.dorrerio.nv.dto;

class DotComWeeklyResponseTimeSummary48DTO {

	Double[] WeeklyBucketValues;// one value per bucket, the last one is the average
	String PageName;
	Double Goal;
	Double Baseline;

	public DotComWeeklyResponseTimeSummary48DTO() {
		// DotComWeeklyResponseTimeSummary48's constructor replaces this with numBuckets + 1
		// entries before use.
		WeeklyBucketValues = new Double[169];
		
	}
}
