/*
 * limit and offset have only getters and are set when the JSON is read. startTime and endTime have
 * only setters, so this class offers no way to read them back.
 */
package com.dorrerio.nv.webapi.resources.bean;

/**
 * Paging and time window shared by the JSON filter beans (NVSessionAttributeFilter extends it):
 * limit and offset of the rows asked for (0 = not given) and the start and end time, held as
 * ResourceFilterBean holds the same four values.
 */
public class NVFilters {

	private int limit;
	private int offset;
	private String startTime;
	private String endTime;

	public int getLimit() {
		return limit;
	}

	public int getOffset() {
		return offset;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
