/*
 * Read-only bean filled from JSON; regex defaults to false, so a value sent without that flag is
 * matched as a substring.
 */
package com.dorrerio.nv.webapi.resources.bean;

/**
 * One value of a cookie or HTTP header/body filter: the text to look for and whether it is a
 * regular expression (matched with ~*) rather than a substring (ILIKE).
 */
public class NVFilterValue {

	private String value;
	private boolean regex;

	public String getValue() {
		return value;
	}

	public boolean isRegex() {
		return regex;
	}
}
