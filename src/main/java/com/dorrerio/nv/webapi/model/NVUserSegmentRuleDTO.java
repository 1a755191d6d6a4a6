/*
 * Plain mutable bean for one segment rule. Setters store each value unchecked, and arg1 and arg2
 * are opaque texts that nothing here interprets.
 */
package com.dorrerio.nv.webapi.model;

/**
 * A row of nvusersegmentrulestable: a rule (type, arg1, arg2, pages, page URL pattern) of the user
 * segment usId.
 */
public class NVUserSegmentRuleDTO {

	private int id;
	/**
	 * usId holds the id of the owning segment, the value NVUserSegmentDTO.id carries; id is the
	 * rule's own key.
	 */
	private int usId;
	private String type;
	private String arg1;
	private String arg2;
	/**
	 * page and pageUrlPattern are separate texts, and setting one does not change the other.
	 */
	private String page;
	private String pageUrlPattern;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUsId() {
		return usId;
	}

	public void setUsId(int usId) {
		this.usId = usId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getArg1() {
		return arg1;
	}

	public void setArg1(String arg1) {
		this.arg1 = arg1;
	}

	public String getArg2() {
		return arg2;
	}

	public void setArg2(String arg2) {
		this.arg2 = arg2;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getPageUrlPattern() {
		return pageUrlPattern;
	}

	public void setPageUrlPattern(String pageUrlPattern) {
		this.pageUrlPattern = pageUrlPattern;
	}
}
