/*
 * Mutable bean for one cached scan. count is set on its own and is not derived from data.size(),
 * so whoever fills the bean must keep the two in step.
 */
package com.dorrerio.nv.webapi.model;

import java.util.List;

/**
 * A cached similar-session scan (by UUID): the matching sids, their count, the scan offset and the
 * time range scanned.
 */
public class NVSimilarSessionDTO {

	/**
	 * data is null until setData is called, and the getter returns the stored list itself.
	 */
	private List<String> data;
	private int count;
	private int scanoffset;
	private String UUID;
	/**
	 * The start-time bounds are longs, unlike count and scanoffset, which are ints.
	 */
	private long minStartTime;
	private long maxStartTime;

	public List<String> getData() {
		return data;
	}

	public void setData(List<String> data) {
		this.data = data;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getScanoffset() {
		return scanoffset;
	}

	public void setScanoffset(int scanoffset) {
		this.scanoffset = scanoffset;
	}

	public String getUUID() {
		return UUID;
	}

	public void setUUID(String UUID) {
		this.UUID = UUID;
	}

	public long getMinStartTime() {
		return minStartTime;
	}

	public void setMinStartTime(long minStartTime) {
		this.minStartTime = minStartTime;
	}

	public long getMaxStartTime() {
		return maxStartTime;
	}

	public void setMaxStartTime(long maxStartTime) {
		this.maxStartTime = maxStartTime;
	}
}
