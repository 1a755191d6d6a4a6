/*
 * Carries a server-timing entry's name, description and value as strings, all set once through the
 * constructor.
 */
package com.dorrerio.nv.db;

/**
 * One server-timing entry of a HAR entry (serverTimings), as the resource's server_timing text
 * gives it: metric name, description and value.
 */
class harServerTiming {

	String name;
	String desc;
	String value;

	public harServerTiming(String name, String desc, String value){
		this.name = name;
		this.desc = desc;
		this.value = value;
	}
}
