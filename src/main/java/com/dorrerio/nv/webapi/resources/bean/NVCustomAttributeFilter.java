/*
 * Bean with getters only, so its two fields are filled by reflection when the JSON is read;
 * filters and operator stay null when the body leaves them out.
 */
package com.dorrerio.nv.webapi.resources.bean;

import com.google.gson.JsonArray;

/**
 * The customAttributeFilter of a session search: the custom-metric conditions (objects with
 * filterName, opr, val, type, clientdataid, dvalue, Operator) and the operator that joins them.
 * The conditions stay a JsonArray so their values keep the text they were sent as.
 */
public class NVCustomAttributeFilter {

	private JsonArray filters;
	private String operator;

	public JsonArray getFilters() {
		return filters;
	}

	public String getOperator() {
		return operator;
	}
}
