/*
 * Mutable bean holding two int ids, a name, two boxed Long values and a json-simple JSONObject
 * payload, each stored and returned unchanged.
 */
package com.dorrerio.nv.webapi.model;

import org.json.simple.JSONObject;

public class NVCallbackVersion {
    
	private int versionid;
	private int callbackid;
	/**
	 * savedat and restoredat are boxed Long, so they stay null until set and unboxing them while
	 * unset throws NullPointerException.
	 */
	private Long savedat;
	private Long restoredat;
	private String versionname;
	private JSONObject jsondata;
	
	public int getVersionid() {
		return versionid;
	}
	public void setVersionid(int versionid) {
		this.versionid = versionid;
	}
	public int getCallbackid() {
		return callbackid;
	}
	public void setCallbackid(int callbackid) {
		this.callbackid = callbackid;
	}
	public Long getSavedat() {
		return savedat;
	}
	public void setSavedat(Long savedat) {
		this.savedat = savedat;
	}
	public Long getRestoredat() {
		return restoredat;
	}
	public void setRestoredat(Long restoredat) {
		this.restoredat = restoredat;
	}
	public String getVersionname() {
		return versionname;
	}
	public void setVersionname(String versionname) {
		this.versionname = versionname;
	}
	/**
	 * Returns the stored JSONObject reference itself, so changes a caller makes to it show through
	 * this object.
	 */
	public JSONObject getJsondata() {
		return jsondata;
	}
	public void setJsondata(JSONObject jsondata) {
		this.jsondata = jsondata;
	}
	
}
