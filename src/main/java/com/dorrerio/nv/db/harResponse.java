/*
 * Holds a response's status, headers, cookies, redirect target and sizes, plus its content,
 * transfer and body sizes as doubles, and its next-hop protocol.
 */
package com.dorrerio.nv.db;

class harResponse {

	String status;
	String statusText;
	String httpVersion;
	Header headers[];
	harCookie cookies[];
	String redirectURL;
	int headersSize;
	int bodySize;
	double transferSize;
	double encodedBodySize;
	double decodedBodySize;
	harContent content;
	String nextHopProtocol; 
}
