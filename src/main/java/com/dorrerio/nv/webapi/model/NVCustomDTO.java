/*
 * Plain mutable bean for one custom metric definition; values are stored as given, with no parsing
 * or checks.
 */
package com.dorrerio.nv.webapi.model;

/** A row of nvcustommetricsmetadatatable: a custom metric definition. */
public class NVCustomDTO {

	private int id;
	private String name;
	private String description;
	private String type;
	/**
	 * encryptflag is kept as text rather than a boolean, so whatever flag value the row holds
	 * passes through unchanged.
	 */
	private String encryptflag;
	private int channel;
	private String trendList;
	/**
	 * tagMask is an int stored as given; any bit meaning is applied by the code that reads it.
	 */
	private int tagMask;
	/**
	 * rules is raw text and is not parsed here.
	 */
	private String rules;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getEncryptflag() {
		return encryptflag;
	}

	public void setEncryptflag(String encryptflag) {
		this.encryptflag = encryptflag;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public String getTrendList() {
		return trendList;
	}

	public void setTrendList(String trendList) {
		this.trendList = trendList;
	}

	public int getTagMask() {
		return tagMask;
	}

	public void setTagMask(int tagMask) {
		this.tagMask = tagMask;
	}

	public String getRules() {
		return rules;
	}

	public void setRules(String rules) {
		this.rules = rules;
	}
}
