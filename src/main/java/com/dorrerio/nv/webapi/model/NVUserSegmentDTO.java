/*
 * Mutable bean for one user segment. The scalar fields have getters and setters, while the rule
 * list is reached only through the field.
 */
package com.dorrerio.nv.webapi.model;

import java.util.ArrayList;

/**
 * A row of nvusersegmenttable: a user segment (name, description, icon) with its rules, which
 * NVUserSegment.showUserSegment puts straight into the public field rules.
 */
public class NVUserSegmentDTO {

	private int id;
	private String name;
	private String eventDescription;
	private String icons;
	/**
	 * rules has no accessor, so it is null until assigned directly, and because it is typed
	 * ArrayList it accepts only that class.
	 */
	public ArrayList<NVUserSegmentRuleDTO> rules;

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

	public String getEventDescription() {
		return eventDescription;
	}

	public void setEventDescription(String eventDescription) {
		this.eventDescription = eventDescription;
	}

	public String getIcons() {
		return icons;
	}

	public void setIcons(String icons) {
		this.icons = icons;
	}
}
