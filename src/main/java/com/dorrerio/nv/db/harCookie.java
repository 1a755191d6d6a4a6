/*
 * Holds one cookie's name, value, expiry, and httpOnly and secure flags.
 */
package com.dorrerio.nv.db;

class harCookie {

	String name;
	String value;
	String expires;
	boolean httpOnly;
	boolean secure;
}
