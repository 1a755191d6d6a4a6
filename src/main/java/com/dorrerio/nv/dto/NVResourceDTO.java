/*
 * Plain bean for one resource entry: every field has a getter and setter, so a bean mapper can
 * fill it from JSON, while the public timing fields also allow direct reads. Times are doubles
 * because the browser reports fractional milliseconds.
 */
package com.dorrerio.nv.dto;

/**
 * One resource-timing entry of a page (the browser's Resource Timing fields, times in milliseconds
 * from navigation start, sizes in bytes, -1 when the browser gave none). The timing fields and
 * name are public: NVResourceHar.mergeAggregateResourceInfo reads them directly. responeStart is
 * spelled so in every use.
 */
public class NVResourceDTO {

	/**
	 * Names what started the fetch, such as script, img, css or xmlhttprequest in the browser's
	 * Resource Timing.
	 */
	private String initiatorType;
	public String name;
	/**
	 * The network protocol the browser reports for the fetch, such as http/1.1 or h2.
	 */
	private String nextHopProtocol;
	private String serverTiming;
	/**
	 * In Resource Timing, duration equals responseEnd minus startTime, and the phases run
	 * redirect, fetch, DNS, connect, request and response in that order.
	 */
	public double startTime;
	public double duration;
	public double redirectStart;
	public double redirectEnd;
	/**
	 * Phase lengths come from pairs: DNS is domainLookupEnd minus domainLookupStart, so 12.5 and
	 * 30.0 give 17.5 ms; connection works the same with connectStart and connectEnd.
	 */
	public double domainLookupStart;
	public double domainLookupEnd;
	public double fetchStart;
	public double connectStart;
	/**
	 * Falls between connectStart and connectEnd when TLS is used, so connectEnd minus
	 * secureConnectionStart is the TLS part.
	 */
	public double secureConnectionStart;
	public double connectEnd;
	/**
	 * Waiting time is responeStart minus requestStart; download time is responseEnd minus
	 * responeStart.
	 */
	public double requestStart;
	public double responeStart;
	public double responseEnd;
	/**
	 * transferSize counts what crossed the network including headers, encodedBodySize the body as
	 * sent, for example compressed, and decodedBodySize the body after decoding; a cache hit can
	 * show transferSize 0 with nonzero body sizes.
	 */
	private double transferSize;
	private double encodedBodySize;
	private double decodedBodySize;

	public String getInitiatorType() {
		return initiatorType;
	}

	public void setInitiatorType(String initiatorType) {
		this.initiatorType = initiatorType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNextHopProtocol() {
		return nextHopProtocol;
	}

	public void setNextHopProtocol(String nextHopProtocol) {
		this.nextHopProtocol = nextHopProtocol;
	}

	public String getServerTiming() {
		return serverTiming;
	}

	public void setServerTiming(String serverTiming) {
		this.serverTiming = serverTiming;
	}

	public double getStartTime() {
		return startTime;
	}

	public void setStartTime(double startTime) {
		this.startTime = startTime;
	}

	public double getDuration() {
		return duration;
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}

	public double getRedirectStart() {
		return redirectStart;
	}

	public void setRedirectStart(double redirectStart) {
		this.redirectStart = redirectStart;
	}

	public double getRedirectEnd() {
		return redirectEnd;
	}

	public void setRedirectEnd(double redirectEnd) {
		this.redirectEnd = redirectEnd;
	}

	public double getDomainLookupStart() {
		return domainLookupStart;
	}

	public void setDomainLookupStart(double domainLookupStart) {
		this.domainLookupStart = domainLookupStart;
	}

	public double getDomainLookupEnd() {
		return domainLookupEnd;
	}

	public void setDomainLookupEnd(double domainLookupEnd) {
		this.domainLookupEnd = domainLookupEnd;
	}

	public double getFetchStart() {
		return fetchStart;
	}

	public void setFetchStart(double fetchStart) {
		this.fetchStart = fetchStart;
	}

	public double getConnectStart() {
		return connectStart;
	}

	public void setConnectStart(double connectStart) {
		this.connectStart = connectStart;
	}

	public double getSecureConnectionStart() {
		return secureConnectionStart;
	}

	public void setSecureConnectionStart(double secureConnectionStart) {
		this.secureConnectionStart = secureConnectionStart;
	}

	public double getConnectEnd() {
		return connectEnd;
	}

	public void setConnectEnd(double connectEnd) {
		this.connectEnd = connectEnd;
	}

	public double getRequestStart() {
		return requestStart;
	}

	public void setRequestStart(double requestStart) {
		this.requestStart = requestStart;
	}

	/**
	 * The getter and setter carry the same spelling, so bean mappers see the property as
	 * responeStart, not responseStart.
	 */
	public double getResponeStart() {
		return responeStart;
	}

	public void setResponeStart(double responeStart) {
		this.responeStart = responeStart;
	}

	public double getResponseEnd() {
		return responseEnd;
	}

	public void setResponseEnd(double responseEnd) {
		this.responseEnd = responseEnd;
	}

	public double getTransferSize() {
		return transferSize;
	}

	public void setTransferSize(double transferSize) {
		this.transferSize = transferSize;
	}

	public double getEncodedBodySize() {
		return encodedBodySize;
	}

	public void setEncodedBodySize(double encodedBodySize) {
		this.encodedBodySize = encodedBodySize;
	}

	public double getDecodedBodySize() {
		return decodedBodySize;
	}

	public void setDecodedBodySize(double decodedBodySize) {
		this.decodedBodySize = decodedBodySize;
	}
}
