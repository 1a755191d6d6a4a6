/*
 * Bean filled from the request body. Fields the body omits keep their defaults: limit and
 * pagecount stay 0, and sid, startTime and pages stay null.
 */
package com.dorrerio.nv.webapi.model;

import java.util.List;

/**
 * JSON body of POST /replay/events: the session (sid, startTime), the pages to replay and the
 * paging (limit, pagecount).
 */
public class NVReplayRequestDTO {

	private String sid;
	/**
	 * startTime stays text here; turning it into a time is up to the handler.
	 */
	private String startTime;
	private int limit;
	private int pagecount;
	/**
	 * The getter hands out the stored list itself, not a copy.
	 */
	private List<NVSessionPagesDTO> pages;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getPagecount() {
		return pagecount;
	}

	public void setPagecount(int pagecount) {
		this.pagecount = pagecount;
	}

	public List<NVSessionPagesDTO> getPages() {
		return pages;
	}

	public void setPages(List<NVSessionPagesDTO> pages) {
		this.pages = pages;
	}
}
