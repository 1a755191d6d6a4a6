/*
 * Plain mutable bean for one variation row. Every setter stores its value unchecked, and created
 * and lastedit are kept as text, unlike the long second counts of NVAgentSettingsDTO.
 */
package com.dorrerio.nv.webapi.model;

/**
 * A row of nvvariationmetadatatable: a variation, its goal, pages, URL, traffic share and times.
 */
public class NVVariationDTO {

	private int variationid;
	/**
	 * goalid refers to the variation's goal; it is an int, and nothing here checks that the goal
	 * exists.
	 */
	private int goalid;
	private String name;
	private int channel;
	/**
	 * command and comment are free texts with no checks.
	 */
	private String command;
	private String comment;
	private String url;
	private String pagelist;
	/**
	 * traffic is an int stored as given; this bean enforces no range on it.
	 */
	private int traffic;
	/**
	 * active is an int flag, not a boolean, so any integer the row holds passes through.
	 */
	private int active;
	private String created;
	private String lastedit;

	public int getVariationid() {
		return variationid;
	}

	public void setVariationid(int variationid) {
		this.variationid = variationid;
	}

	public int getGoalid() {
		return goalid;
	}

	public void setGoalid(int goalid) {
		this.goalid = goalid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPagelist() {
		return pagelist;
	}

	public void setPagelist(String pagelist) {
		this.pagelist = pagelist;
	}

	public int getTraffic() {
		return traffic;
	}

	public void setTraffic(int traffic) {
		this.traffic = traffic;
	}

	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getLastedit() {
		return lastedit;
	}

	public void setLastedit(String lastedit) {
		this.lastedit = lastedit;
	}
}
