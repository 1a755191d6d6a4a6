/*
 * Read-only bean filled from JSON; both fields have only getters and stay null when omitted.
 */
package com.dorrerio.nv.webapi.resources.bean;

/**
 * An operating-system filter entry: the OS name and, optionally, its version (null = any version).
 */
public class OSFilterWithVersion {

	private String name;
	private String version;

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}
}
