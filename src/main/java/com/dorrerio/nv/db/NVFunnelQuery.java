/*
 * Holds the funnel screen's query selections as serializable strings plus one boolean flag. These
 * cover a preset view window, explicit start and end times, custom hours and minutes, and the
 * business process, channel and user segment names. Fields start at "1 Hour" and empty strings, so
 * an unset bean reads without nulls.
 */
package com.dorrerio.nv.db;

import java.io.Serializable;

/**
 * @Source : NVFunnelQuery
 */
public class NVFunnelQuery implements Serializable {

	String className="NVFunnelQuery";
	/**
	 * A fixed serialization version keeps serialized instances compatible while the field layout
	 * is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Default preset window, used until setLastViewHour is called.
	 */
	private String lastViewHour = "1 Hour";
	private String startTime = "";
	private String endTime = "";
	private String customHours = "";
	private String customMins = "";
	
	private String businessProcessName = "";
	private String channel = "";
	private String userSegment = "";
	/**
	 * False by default, and read through getTimeSelectionCriteria rather than an is-prefixed
	 * getter.
	 */
	private boolean timeSelectionCriteria=false;

	public String getLastViewHour() {
		return lastViewHour;
	}

	public void setLastViewHour(String lastViewHour) {
		this.lastViewHour = lastViewHour;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getBusinessProcessName() {
		return businessProcessName;
	}

	public void setBusinessProcessName(String businessProcessName) {
		this.businessProcessName = businessProcessName;
	}

	public String getCustomHours() {
		return customHours;
	}

	public void setCustomHours(String customHours) {
		this.customHours = customHours;
	}

	public String getCustomMins() {
		return customMins;
	}

	public void setCustomMins(String customMins) {
		this.customMins = customMins;
	}

	public boolean getTimeSelectionCriteria() {
		return timeSelectionCriteria;
	}

	public void setTimeSelectionCriteria(boolean timeSelectionCriteria) {
		this.timeSelectionCriteria = timeSelectionCriteria;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getUserSegment() {
		return userSegment;
	}

	public void setUserSegment(String userSegment) {
		this.userSegment = userSegment;
	}

}
