/*
 * Holds one page's start time, id, title and load timings.
 */
package com.dorrerio.nv.db;

class harPage {

	String startedDateTime;
	String id;
	String title;  
	pageTiming pageTimings;
}
