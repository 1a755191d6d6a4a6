/*
 * Holds the three parts of an error reply in fields that only the three-argument constructor sets.
 * There are no setters, so a bean built with the no-argument constructor keeps errorCode 0 and
 * null texts.
 */
package com.dorrerio.nv.webapi.model;

import javax.xml.bind.annotation.XmlRootElement;

/** The body of an error answer: the HTTP status, the error text and a pointer to documentation. */
@XmlRootElement
public class ErrorMessage {

	private int errorCode;
	private String errorMessage;
	private String documentation;

	public ErrorMessage() {
	}

	public ErrorMessage(int errorCode, String errorMessage, String documentation) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.documentation = documentation;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getDocumentation() {
		return documentation;
	}
}
