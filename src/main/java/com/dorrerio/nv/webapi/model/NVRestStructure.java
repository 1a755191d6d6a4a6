/*
 * Mutable envelope that a handler fills field by field before it is marshalled. data is an Object
 * so any payload fits, and count is a long while limit and offset are ints.
 */
package com.dorrerio.nv.webapi.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The envelope of the REST answers: the data, the total count, the page asked for (limit,
 * offset, scanoffset), whether the scan is complete, an error text ("NA" when there is none, as
 * NVRevenuedatastat reads it), the id of a cached result (UUID) and, for a session of another
 * cluster node, the URL that serves it.
 */
@XmlRootElement
public class NVRestStructure {

	private Object data;
	private long count;
	private int limit;
	private int offset;
	private int scanoffset;
	/**
	 * complete starts false, so a scan is reported as incomplete unless setComplete(true) is
	 * called.
	 */
	private boolean complete;
	/**
	 * Starting at "NA" lets an envelope that never gets a setError call report no error.
	 */
	private String error = "NA";
	/**
	 * With getUUID and setUUID the bean property is named UUID, not uUID, because a name whose
	 * first two letters are capitals is kept as it is.
	 */
	private String UUID;
	private String redirectUrl;

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getScanoffset() {
		return scanoffset;
	}

	public void setScanoffset(int scanoffset) {
		this.scanoffset = scanoffset;
	}

	public boolean isComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getUUID() {
		return UUID;
	}

	public void setUUID(String UUID) {
		this.UUID = UUID;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}
}
