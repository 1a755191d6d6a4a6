/*
 * Mutable holder for one aggregated row of the page navigation query: the page, the page before
 * it, the depth in the path, the resolved dimension value, and the summed session and exit counts.
 * NVViewPathAnalysis fills one holder per row and treats prevPageId -2 at depth 1 as a path entry.
 */
package com.dorrerio.nv.webapi.services;

class NVViewPathDTO {
	private int pageId;

	private int prevPageId;

	private String dimVal;

	private long sessionCount;

	private long exitCount;

	private int depth;

	public NVViewPathDTO() {
		this.pageId = 0;
		this.prevPageId = 0;
		// dimVal starts as null and can remain null if the string column is null.
		this.dimVal = null;
		this.sessionCount = 0;
		this.exitCount = 0;
		this.depth = 0;
	}

	public int getPageId() {
		return pageId;
	}

	public void setPageId(int pageId) {
		this.pageId = pageId;
	}

	public int getPrevPageId() {
		return prevPageId;
	}

	public void setPrevPageId(int prevPageId) {
		this.prevPageId = prevPageId;
	}

	public String getDimVal() {
		return dimVal;
	}

	public void setDimVal(String dimVal) {
		this.dimVal = dimVal;
	}

	public long getSessionCount() {
		return sessionCount;
	}

	public void setSessionCount(long sessionCount) {
		this.sessionCount = sessionCount;
	}

	public long getExitCount() {
		return exitCount;
	}

	public void setExitCount(long exitCount) {
		this.exitCount = exitCount;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

}
