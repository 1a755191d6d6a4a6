/*
 * Bare name and value pair, set and read as package-level fields.
 */
package com.dorrerio.nv.db;

/**
 * One header of a request or response, with HAR key names.
 */
class Header {

	String name;
	String value;
}
