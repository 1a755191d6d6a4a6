/*
 * Plain mutable bean for one event row; every setter stores its value unchecked.
 */
package com.dorrerio.nv.webapi.model;

/** A row of nveventstable: an event, its bit mask, icon, struggling flag and goal. */
public class NVEventDTO {

	private String name;
	private String eventDescription;
	/**
	 * mask is an int stored unchanged; how its bits are combined or tested is left to the code
	 * that reads it.
	 */
	private int mask;
	private String icon;
	/**
	 * strugglingEvent is text, not a boolean, so the row's flag value passes through as it is.
	 */
	private String strugglingEvent;
	private int goal;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEventDescription() {
		return eventDescription;
	}

	public void setEventDescription(String eventDescription) {
		this.eventDescription = eventDescription;
	}

	public int getMask() {
		return mask;
	}

	public void setMask(int mask) {
		this.mask = mask;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getStrugglingEvent() {
		return strugglingEvent;
	}

	public void setStrugglingEvent(String strugglingEvent) {
		this.strugglingEvent = strugglingEvent;
	}

	public int getGoal() {
		return goal;
	}

	public void setGoal(int goal) {
		this.goal = goal;
	}
}
