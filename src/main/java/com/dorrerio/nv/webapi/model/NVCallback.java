/*
 * Plain mutable bean for one custom callback row; every setter stores its value as given, with no
 * checks and no conversion between fields.
 */
package com.dorrerio.nv.webapi.model;

import org.json.simple.JSONObject;

/**
 * A row of nvcustomcallbacktable: a custom callback, its page and channel, and its definition
 * (jsondata).
 */
public class NVCallback {

	private int callbackid;
	private String name;
	private String description;
	/**
	 * type is an int code whose meaning is applied by the code that reads it.
	 */
	private int type;
	private String value;
	/**
	 * pageid and pageurlpattern are strings while callbackid, type and channel are ints, and no
	 * conversion happens here.
	 */
	private String pageid;
	private String pageurlpattern;
	private String profilename;
	/**
	 * jsondata is a json-simple JSONObject, which is a HashMap. The getter returns the stored map
	 * itself, so changes made through it change this bean, and it is null until setJsondata is
	 * called.
	 */
	private JSONObject jsondata;
	private int channel;

	public int getCallbackid() {
		return callbackid;
	}

	public void setCallbackid(int callbackid) {
		this.callbackid = callbackid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getPageid() {
		return pageid;
	}

	public void setPageid(String pageid) {
		this.pageid = pageid;
	}

	public String getPageurlpattern() {
		return pageurlpattern;
	}

	public void setPageurlpattern(String pageurlpattern) {
		this.pageurlpattern = pageurlpattern;
	}

	public String getProfilename() {
		return profilename;
	}

	public void setProfilename(String profilename) {
		this.profilename = profilename;
	}

	public JSONObject getJsondata() {
		return jsondata;
	}

	public void setJsondata(JSONObject jsondata) {
		this.jsondata = jsondata;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}
}
