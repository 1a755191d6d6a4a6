/*
 * Shared constants for session selection flags and default paging.
 */
package com.dorrerio.nv.db;

/*
 * | |-------Interface NVKeyValues
 * |
 * |------ @Desc  : To define all values in one place, so that can be used/called where ever required
 */

public interface NVKeyValues {

    public static final String ALL_SESSIONS = "-1";

	public static final String STRUGGLING_FLAG = "-2";

	public static final String FEED_BACK_FLAG = "1";

	/**
	 * Unlike the string flags, this one is a long and is used as a numeric value.
	 */
	public static final long SESSION_FLAG_FOR_CV_FAIL = 1;

	public static final String SESSION_FLAG_FOR_SESSION_THRESHOLD = "3";

	public static final String SESSION_FLAG_FOR_PAGE_THRESHOLD = "4";
	
	public static final String SESSION_WITH_ANY_EVENTS = "-4";

	/**
	 * Default page size and starting offset for list queries.
	 */
	public static final int DEFAULT_LIMIT = 22;

	public static final int DEFAULT_OFFSET =0;

	
}
