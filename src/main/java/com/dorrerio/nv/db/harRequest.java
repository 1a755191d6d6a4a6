/*
 * Holds a request's method, URL, version, headers, cookies, query parameters and sizes.
 */
package com.dorrerio.nv.db;

class harRequest {

	String method;
	String url;
	String httpVersion;
	Header headers[];
	harCookie cookies[];
	queryString queryString[];
	int headersSize;
	int bodySize;
}
