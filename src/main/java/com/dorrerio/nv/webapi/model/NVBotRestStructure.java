/*
 * JAXB root-element holder pairing an untyped session payload with an error text, both replaceable
 * through setters.
 */
package com.dorrerio.nv.webapi.model;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class NVBotRestStructure {

	private Object sessions;
	private String error;

	/**
	 * Seeds sessions with the literal text "null", not a null reference, and error with "NA", so
	 * an untouched instance carries values in both.
	 */
	public NVBotRestStructure() {
		this.sessions = "null";
		this.error = "NA";
	}
	public Object getSessions() {
		return sessions;
	}

	public void setSessions(Object sessions) {
		this.sessions = sessions;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}


}
