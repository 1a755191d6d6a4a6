/*
 * Bean filled from the POST body. Each setter stores its value unchecked, and every field,
 * including ids, is text that the handler must parse.
 */
package com.dorrerio.nv.webapi.resources.bean;

/**
 * JSON body of the user-segment rule POSTs (/addanotherrulesusersegment,
 * /addupdaterulesusersegment): the rule type, its two arguments, the page id list, the segment id
 * (add) or rule id (update) in ids, and the page URL pattern.
 */
public class UxConfigPOSTReqDTO {

	private String type;
	private String arg1;
	private String arg2;
	private String page;
	/**
	 * ids is one string for either kind of id, so the same bean serves both endpoints; which id it
	 * holds depends on the endpoint that read it.
	 */
	private String ids;
	private String pageUrlPattern;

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

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

	public String getPageUrlPattern() {
		return pageUrlPattern;
	}

	public void setPageUrlPattern(String pageUrlPattern) {
		this.pageUrlPattern = pageUrlPattern;
	}
}
