/*
 * Carries a crq string and a jsonString between callers through plain getter and setter pairs,
 * with no validation.
 */
package com.dorrerio.nv.webapi.resources.bean;

public class FormDataDTO 
{

	private String crq;
	private String jsonString;
	
	public String getCrq() {
		return crq;
	}
	public void setCrq(String crq) {
		this.crq = crq;
	}
	public String getJsonString() {
		return jsonString;
	}
	public void setJsonString(String jsonString) {
		this.jsonString = jsonString;
	}
	
	
}
