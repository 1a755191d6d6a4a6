/*
 * Holds a set of filter values: completedBP and abandonedBP flags, a bpName, two exit-page
 * strings, three event strings and a useSIDExpiry flag. Each is read and written through a plain
 * getter and setter, with no validation or checks across fields.
 */
package com.dorrerio.nv.webapi.resources.bean;

public class NVBPAttributeFilter {

	public NVBPAttributeFilter() {

	}

	/**
	 * Flags start false and strings start as empty strings, so getters return "" rather than null
	 * until a setter stores null.
	 */
	private boolean completedBP = false;
	private boolean abandonedBP = false;
	private String  bpName = "";
	private String  bpExitPage = "";
	private String  sessionExitPage = "";
	private String  bpExitPageEvent = "";
	private String  sessionExitPageEvent = "";
	private String  transitPageEvent = "";
	private boolean useSIDExpiry = false;

	public boolean isCompletedBP() {
		return completedBP;
	}

	public void setCompletedBP(boolean completedBP) {
		this.completedBP = completedBP;
	}
	
	public boolean isAbandonedBP() {
		return abandonedBP;
	}

	public void setAbandonedBP(boolean abandonedBP) {
		this.abandonedBP = abandonedBP;
	}

	public String getBpName() {
		return bpName;
	}

	public void setBpName(String bpName) {
		this.bpName = bpName;
	}

	public String getBpExitPage() {
		return bpExitPage;
	}

	public void setBpExitPage(String bpExitPage) {
		this.bpExitPage = bpExitPage;
	}

	public String getSessionExitPage() {
		return sessionExitPage;
	}

	public void setSessionExitPage(String sessionExitPage) {
		this.sessionExitPage = sessionExitPage;
	}

	public String getBpExitPageEvent() {
		return bpExitPageEvent;
	}

	public void setBpExitPageEvent(String bpExitPageEvent) {
		this.bpExitPageEvent = bpExitPageEvent;
	}

	public String getSessionExitPageEvent() {
		return sessionExitPageEvent;
	}

	public void setSessionExitPageEvent(String sessionExitPageEvent) {
		this.sessionExitPageEvent = sessionExitPageEvent;
	}
	
	public String getTransitPageEvent() {
		return transitPageEvent;
	}

	public void setTransitPageEvent(String transitPageEvent) {
		this.transitPageEvent = transitPageEvent;
	}

	public boolean getUseSIDExpiry() {
		return useSIDExpiry;
	}

	/**
	 * Takes a boxed Boolean that is auto-unboxed into the primitive field, so passing null throws
	 * a NullPointerException instead of storing a value.
	 */
	public void setUseSIDExpiry(Boolean useSIDExpiry) {
		this.useSIDExpiry = useSIDExpiry;
	}
	
}
