/*
 * Bean with getters and setters so a JSON mapper can fill from and to; the dates stay unparsed
 * strings here.
 */
package com.dorrerio.nv.dto;

/**
 * JSON body of POST /baseline: the first and last day (MM/dd/yyyy) the baseline is generated from.
 */
public class BaselineInputParam {

	private String from;
	private String to;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}
}
