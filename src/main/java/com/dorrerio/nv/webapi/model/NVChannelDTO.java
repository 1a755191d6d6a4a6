/*
 * Mutable bean with five String fields and an int entityid, read and written through plain getters
 * and setters.
 */
package com.dorrerio.nv.webapi.model;

public class NVChannelDTO{

    private String entityname;
	private String entitytype;
	private String subversion;
	private String subversiondisplayname;
	/**
	 * entityid reads 0 until setId is called.
	 */
	private int entityid;
	private String icons;
	
	
	public String getEntityname() {
		return entityname;
	}

	public void setEntityname(String entityname) {
		this.entityname = entityname;
	}

	public String getEntitytype() {
		return entitytype;
	}

	public void setEntitytype(String entitytype) {
		this.entitytype = entitytype;
	}

	public String getSubversion() {
		return subversion;
	}

	public void setSubversion(String subversion) {
		this.subversion = subversion;
	}

	public String getSubversiondisplayname() {
		return subversiondisplayname;
	}

	public void setSubversiondisplayname(String subversiondisplayname) {
		this.subversiondisplayname = subversiondisplayname;
	}

	/**
	 * Accessor names differ from the fields: getId/setId work on entityid and getIcon/setIcon on
	 * icons, so bean-based tools see properties id and icon.
	 */
	public int getId() {
		return entityid;
	}

	public void setId(int entityid) {
		this.entityid = entityid;
	}

	public String getIcon() {
		return icons;
	}

	public void setIcon(String icons) {
		this.icons = icons;
	}
	
	
}
