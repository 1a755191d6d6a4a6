/*
 * Plain mutable bean for one agent settings row. Each field has an unchecked getter and setter, so
 * nothing here keeps the fields consistent with one another.
 */
package com.dorrerio.nv.webapi.model;

/**
 * A row of agentsettingentry: an agent profile, its channel, the folder of its config.js (path,
 * under the HPD root) and its times in seconds (lastEdit, created, lastActivated; 0 = never
 * activated).
 */
public class NVAgentSettingsDTO {

	private int id;
	private String name;
	/**
	 * channelId and channelName are stored independently; setting one never updates the other, so
	 * whoever fills the bean must set both from the same row.
	 */
	private int channelId;
	private String channelName;
	private String description;
	/**
	 * type is free text, and no set of allowed values is checked here.
	 */
	private String type;
	private long lastEdit;
	private long created;
	/**
	 * lastActivated keeps the default 0 until setLastActivated is called, and 0 reads the same as
	 * a profile that was never activated.
	 */
	private long lastActivated;
	private String path;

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

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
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

	public long getLastEdit() {
		return lastEdit;
	}

	public void setLastEdit(long lastEdit) {
		this.lastEdit = lastEdit;
	}

	public long getCreated() {
		return created;
	}

	public void setCreated(long created) {
		this.created = created;
	}

	public long getLastActivated() {
		return lastActivated;
	}

	public void setLastActivated(long lastActivated) {
		this.lastActivated = lastActivated;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
