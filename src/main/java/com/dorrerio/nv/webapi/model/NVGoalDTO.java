/*
 * Plain mutable bean for one goal. The setters store values as given, and varid and pagelist are
 * strings, not parsed ids.
 */
package com.dorrerio.nv.webapi.model;

/**
 * A goal of a variation (nvgoalmetadatatable); /getTerminalId also answers terminal ids in goalid.
 */
public class NVGoalDTO {

	/**
	 * goalid is an int, so a terminal id carried in it must fit in the int range.
	 */
	private int goalid;
	private String type;
	private String mode;
	/**
	 * value1 and value2 are opaque texts; nothing here ties them to type or mode.
	 */
	private String value1;
	private String value2;
	private String varid;
	private String pagelist;

	public int getGoalid() {
		return goalid;
	}

	public void setGoalid(int goalid) {
		this.goalid = goalid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getValue1() {
		return value1;
	}

	public void setValue1(String value1) {
		this.value1 = value1;
	}

	public String getValue2() {
		return value2;
	}

	public void setValue2(String value2) {
		this.value2 = value2;
	}

	public String getVarid() {
		return varid;
	}

	public void setVarid(String varid) {
		this.varid = varid;
	}

	public String getPagelist() {
		return pagelist;
	}

	public void setPagelist(String pagelist) {
		this.pagelist = pagelist;
	}
}
