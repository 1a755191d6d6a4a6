/*
 * Mutable id-and-name pair with unchecked setters; until they are set, id reads as 0 and name as
 * null.
 */
package com.dorrerio.nv.webapi.model;

/**
 * An application name or version of nvdynamicmetadatatable (entity type 202): its id and name.
 */
public class NVAppNameandVersion {

	private int id;
	private String name;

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
}
