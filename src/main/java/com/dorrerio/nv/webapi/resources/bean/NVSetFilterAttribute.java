/*
 * Bundles five attribute-filter objects into one holder. Four of them are created when the holder
 * is constructed, so their getters return a non-null object until a setter replaces it.
 * customAttributeFilter has no initializer and stays null until set. Setters store the passed
 * reference as is and accept null.
 */
package com.dorrerio.nv.webapi.resources.bean;

import com.dorrerio.nv.db.NVSessionAttributeFilter;
import com.dorrerio.nv.db.NVStoreFilter;

public class NVSetFilterAttribute {
	/**
	 * These fields are public, so code can assign them directly and skip the setters; both routes
	 * write the same field.
	 */
	public NVSessionAttributeFilter sessionAttributeFilter = new NVSessionAttributeFilter();
	public NVPageAttributeFilter pageAttributeFilter = new NVPageAttributeFilter();
	public NVStoreFilter storeFilter = new NVStoreFilter();
	public NVBPAttributeFilter bpAttributeFilter = new NVBPAttributeFilter();
	/**
	 * Unlike the other four fields, this one starts null, so code that reads it through
	 * getCustomAttributeFilter must check for null before dereferencing.
	 */
	public NVCustomAttributeFilter customAttributeFilter;

	public NVStoreFilter getStoreFilter() {
		return storeFilter;
	}

	public void setStoreFilter(NVStoreFilter storeFilter) {
		this.storeFilter = storeFilter;
	}

	public NVSessionAttributeFilter getSessionAttributeFilter() {
		return sessionAttributeFilter;
	}

	public void setSessionAttributeFilter(NVSessionAttributeFilter sessionAttributeFilter) {
		this.sessionAttributeFilter = sessionAttributeFilter;
	}

	public NVPageAttributeFilter getPageAttributeFilter() {
		return pageAttributeFilter;
	}

	public void setPageAttributeFilter(NVPageAttributeFilter pageAttributeFilter) {
		this.pageAttributeFilter = pageAttributeFilter;
	}

	public NVBPAttributeFilter getBpAttributeFilter() {
		return bpAttributeFilter;
	}

	public void setBpAttributeFilter(NVBPAttributeFilter bpAttributeFilter) {
		this.bpAttributeFilter = bpAttributeFilter;
	}

	public NVCustomAttributeFilter getCustomAttributeFilter() {
		return customAttributeFilter;
	}

	public void setCustomAttributeFilter(NVCustomAttributeFilter customAttributeFilter) {
		this.customAttributeFilter = customAttributeFilter;
	}
}
